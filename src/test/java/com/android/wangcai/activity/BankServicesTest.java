/*
 * Tests the bank-service screens reached from the home title menu: the bank list, a bank's phone
 * and SMS tabs, and the screen that fills placeholders in an SMS command before sending it. Data
 * comes from the seeded service table in a fresh database, which a test replaces when it needs its
 * own rows. Screens are chained by taking each activity's next started intent from its shadow and
 * building the target from it. The main looper is drained so fragments attach and tab changes
 * apply.
 */
package com.android.wangcai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.SmsInbox;
import com.android.wangcai.database.BankServiceDao;
import com.android.wangcai.fragment.BankPhoneFragment;
import com.android.wangcai.fragment.BankSmsFragment;
import com.android.wangcai.model.BankDetail;
import com.android.wangcai.model.BankServiceModel;
import com.android.wangcai.model.NamedOption;
import com.android.wangcai.requesttask.RequestTask;
import com.android.wangcai.widget.TitleBarLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Issue 11: bank services from the home title menu, phone numbers, SMS commands. */
@RunWith(RobolectricTestRunner.class)
public class BankServicesTest {
    private String savedUrl;

    @Before
    public void setUp() throws Exception {
        SmsInbox.install(); // fresh database and preferences
        // The previous URL is kept so tearDown can restore it, matching BankCardsTest.
        savedUrl = System.setProperty(RequestTask.SERVER_URL_PROPERTY, ReminderSettingsTest.NO_SERVER);
    }

    @After
    public void tearDown() {
        ReminderSettingsTest.restoreServerUrl(savedUrl);
    }

    @Test
    public void homeMenuListsSeededBanksAndOpensDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TitleBarLayout bar = (TitleBarLayout) main.findViewById(R.id.home_page_title_layout);
        bar.getChildAt(3).performClick(); // the "more" button opens the title menu
        // The menu is a PopupWindow, not a dialog, so it is fetched from the application's shadow.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) menu.getContentView();
        // Row 2 of the menu is the bank-service entry, and clicking it starts the list screen.
        assertEquals("银行服务", ((NamedOption) rows.getItemAtPosition(2)).getName());
        rows.performItemClick(null, 2, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(BankSeriviceActivity.class, intent).setup().get();

        ListView listView = (ListView) list.findViewById(R.id.bank_service_listview);
        List<String> names = new ArrayList<>();
        int cmb = -1;
        for (int i = 1; i < listView.getCount() - 1; i++) { // invisible header and footer
            BankDetail bank = (BankDetail) listView.getItemAtPosition(i);
            names.add(bank.getBankCode());
            // Remembers the row of the bank whose detail is opened below; its id is "6".
            if ("招商银行".equals(bank.getBankCode())) {
                cmb = i;
            }
        }
        assertEquals(13, names.size());
        assertTrue(names.toString(), names.contains("中国工商银行") && cmb > 0);

        listView.performItemClick(null, cmb, cmb);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(BankServiceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("招商银行", detail.getStringExtra("name"));
        // The detail screen receives the bank's name and id as string extras.
        assertEquals("6", detail.getStringExtra("id"));
    }

    @Test
    public void emptyServiceTableShowsEmptyList() {
        // An empty table leaves only the list's invisible header and footer, which gives a count
        // of 2.
        BankServiceDao.getInstance(RuntimeEnvironment.getApplication())
                .replaceBankServices(new ArrayList<BankServiceModel>(), 2);
        Activity list = Robolectric.buildActivity(BankSeriviceActivity.class).setup().get();
        assertEquals(2, ((ListView) list.findViewById(R.id.bank_service_listview)).getCount());
    }

    @Test
    public void phoneTapAsksThenDials() {
        BankServiceDetailActivity detail = openDetail("招商银行", "6");
        ListView phones = list(detail, BankPhoneFragment.class);
        assertEquals(4, phones.getCount()); // type 38 and 39 + header and footer

        // Position 1 is the first phone after the header.
        phones.performItemClick(null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要拨打 95555 ?", text(dialog, R.id.simple_text_dialog_content_tv));
        // No call starts until the dialog is confirmed.
        assertNull(shadowOf(detail).getNextStartedActivity());
        dialog.findViewById(R.id.simple_text_dialog_confirm_btn).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:95555", call.getDataString());
    }

    @Test
    public void smsCommandsOpenSmsAppPlainOrFilled() {
        BankServiceDetailActivity detail = openDetail("招商银行", "6");
        detail.findViewById(R.id.bank_tab_sms_tv).performClick();
        idle();
        // Clicking the SMS tab changes currentPage only after the looper runs.
        assertEquals(1, detail.currentPage);
        ListView commands = list(detail, BankSmsFragment.class);
        commands.performItemClick(null, 1, 1);
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:95555", sms.getDataString());
        // A command with no placeholders opens the SMS app directly, with the service's number and
        // the command as the body.
        assertEquals("#YE", sms.getStringExtra("sms_body"));

        detail = openDetail("中国工商银行", "1");
        list(detail, BankSmsFragment.class).performItemClick(null, 1, 1); // "CXYE#%cb4%"
        Intent fill = shadowOf(detail).getNextStartedActivity();
        // A command with a placeholder goes to BankSmsSendActivity so it can be filled, instead of
        // opening the SMS app.
        assertEquals(BankSmsSendActivity.class.getName(), fill.getComponent().getClassName());
        Activity send = Robolectric.buildActivity(BankSmsSendActivity.class, fill).setup().get();
        EditText last4 = (EditText) send.findViewById(R.id.bank_sms_card_back_4_et);
        // Fewer than four digits are refused: the field gets an animation and no intent starts.
        last4.setText("12");
        send.findViewById(R.id.sms_send_btn).performClick();
        assertNotNull(last4.getAnimation()); // the shake
        assertNull(shadowOf(send).getNextStartedActivity());

        last4.setText("1234");
        send.findViewById(R.id.sms_send_btn).performClick();
        sms = shadowOf(send).getNextStartedActivity();
        assertEquals("smsto:95588", sms.getDataString());
        // The placeholder in the command is replaced by the four typed digits.
        assertEquals("CXYE#1234", sms.getStringExtra("sms_body"));
    }

    @Test
    public void smsCommandWithDateBeforeCardFillsBoth() {
        // Builds one SMS service row for bank "1" whose content has a date placeholder before the
        // card placeholder. Replacing the table makes it that bank's only command.
        BankServiceModel service = new BankServiceModel();
        service.setBankId("1");
        service.setType(1);
        service.setServiceTypeId(5);
        service.setPhone("95588");
        service.setContent("MXCX#%tyyyyMMdd%#%cb4%");
        List<BankServiceModel> services = new ArrayList<>();
        services.add(service);
        BankServiceDao.getInstance(RuntimeEnvironment.getApplication()).replaceBankServices(services, 2);

        BankServiceDetailActivity detail = openDetail("中国工商银行", "1");
        list(detail, BankSmsFragment.class).performItemClick(null, 1, 1);
        Intent fill = shadowOf(detail).getNextStartedActivity();
        Activity send = Robolectric.buildActivity(BankSmsSendActivity.class, fill).setup().get();
        ((EditText) send.findViewById(R.id.bank_sms_card_back_4_et)).setText("1234");
        ((EditText) send.findViewById(R.id.bank_sms_date_et)).setText("20240105");
        send.findViewById(R.id.sms_send_btn).performClick();
        Intent sms = shadowOf(send).getNextStartedActivity();
        // Each placeholder is filled with its own field, in the order it appears in the content.
        assertEquals("MXCX#20240105#1234", sms.getStringExtra("sms_body"));
    }

    /**
     * Starts the detail through its static start helper from a plain host activity, so the intent
     * is the one that helper builds. It then idles so the fragments attach.
     */
    private static BankServiceDetailActivity openDetail(String name, String id) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BankServiceDetailActivity.start(from, name, id);
        Intent intent = shadowOf(from).getNextStartedActivity();
        BankServiceDetailActivity detail = Robolectric.buildActivity(BankServiceDetailActivity.class, intent)
                .setup().get();
        idle();
        return detail;
    }

    /**
     * Both fragments hold their list under the same id, bank_phone_listview, so the fragment's
     * type decides which list is returned. If no fragment of that type exists, the test fails.
     */
    private static ListView list(BankServiceDetailActivity detail, Class<? extends Fragment> type) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (ListView) f.getView().findViewById(R.id.bank_phone_listview);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
