/*
 * Tests drive the software settings and the repayment, grace-period and SMS reminders, with
 * request tasks pointed by system property at an address where no server answers. setUp pins both
 * reminder hours to the current hour and builds WelcomeActivity so the app arms its alarms; each
 * test opens screens from the main screen's system grid, flips switches, fires the armed alarm by
 * starting the target service from the alarm's saved intent, and reads the posted notifications
 * from Robolectric's notification manager. tearDown puts back the server property that setUp
 * replaced.
 */
package com.android.wangcai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.net.Uri;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.SmsInbox;
import com.android.wangcai.database.BillDao;
import com.android.wangcai.database.CardDao;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.requesttask.RequestTask;
import com.android.wangcai.service.RepaymentWarnService;
import com.android.wangcai.service.SmsContentWatcherService;
import com.android.wangcai.util.PreferenceStore;
import com.android.wangcai.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Issue 8: software settings, repayment, grace-period and SMS reminders, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ReminderSettingsTest {
    /** No server answers here, so the start's config requests keep the seeded data. */
    static final String NO_SERVER = "http://127.0.0.1:9/api";
    private static final String CARD_NUM = "6225880012345678"; // bankId + number overflows an int
    /**
     * The property value that setUp replaced, or null when none was set; tearDown restores it.
     */
    private String savedUrl;
    private Application app;

    @Before
    public void setUp() throws Exception {
        SmsInbox.install();
        savedUrl = System.setProperty(RequestTask.SERVER_URL_PROPERTY, NO_SERVER);
        app = RuntimeEnvironment.getApplication();
        // The reminder hours are this hour, so the alarm finds them reached whatever the time of day.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Both hours equal the current hour, so a reminder alarm run during the test counts as
        // reaching its hour.
        PreferenceStore.setRepaymentTimes(app, hour);
        PreferenceStore.setGracePeriodTimes(app, hour);
        // The app's start arms the reminder alarm.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
    }

    @After
    public void tearDown() {
        restoreServerUrl(savedUrl);
    }

    @Test
    public void settingsRowsOpenEachScreen() {
        SoftwareSettingActivity settings = openSettings();
        assertOpens(settings, R.id.repayment_reminder_layout, RepaymentReminderAcitivity.class);
        assertOpens(settings, R.id.sms_reminder_layout, SmsReminderActivity.class);
        assertOpens(settings, R.id.grace_period_layout, GracePeriodReminderActivity.class);
        Intent about = assertOpens(settings, R.id.about_us_layout, AboutUsActivity.class);
        Intent rescan = assertOpens(settings, R.id.rescan_btn, SmsScanActivity.class);
        // The rescan intent must carry scan_type 1; the default of -1 makes a missing extra fail.
        assertEquals(1, rescan.getIntExtra("scan_type", -1));

        settings.findViewById(R.id.problems_layout).performClick(); // feedback stand-in: no screen
        settings.findViewById(R.id.update_layout).performClick();
        // Idling lets the update check reply before its toast is read.
        idle();
        assertEquals("您当前已经是最新版本", ShadowToast.getTextOfLatestToast());

        // Built from the intent the settings screen sent to check the version label.
        Activity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertEquals("版本：1.0", text(aboutUs, R.id.software_version));
    }

    @Test
    public void repaymentAlarmNotifiesDueCardPerSettings() {
        Calendar now = Calendar.getInstance();
        // Days ahead chosen so that the due day stays in this month.
        int days = now.get(Calendar.DATE) + 3 <= now.getActualMaximum(Calendar.DATE) ? 3 : 0;
        addCreditCard(now.get(Calendar.DATE) + days, now.get(Calendar.DATE)); // no grace notice today

        Activity screen = open(openSettings(), R.id.repayment_reminder_layout);
        screen.findViewById(R.id.day_relativeLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        AbsListView options = (AbsListView) dialog.findViewById(R.id.options_dialog_list);
        // The option index equals the day count, and the same index picks the label shown on the
        // screen.
        options.performItemClick(null, days, days);
        assertEquals(days, PreferenceStore.getRepaymentDays(app));
        assertEquals(screen.getResources().getStringArray(R.array.repayment_day_selection)[days],
                text(screen, R.id.repayment_reminder_day_tv));

        SwitchButton reminder = (SwitchButton) screen.findViewById(R.id.repayment_reminder_switchbutton);
        SwitchButton sound = (SwitchButton) screen.findViewById(R.id.repayment_reminder_sound_switchbutton);
        // Turning the reminder off keeps the sound setting true but disables the sound switch and
        // hides the day row.
        reminder.performClick();
        idle();
        assertFalse(PreferenceStore.isRepaymentReminder(app));
        assertTrue(PreferenceStore.isRepaymentSound(app));
        assertFalse(sound.isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.day_relativeLayout).getVisibility());
        // With the reminder off, an alarm run posts nothing.
        runReminderAlarm();
        assertEquals(0, notifications().size());

        reminder.performClick();
        idle();
        // The sound switch is enabled again after the reminder comes back on, so this click turns
        // sound off.
        sound.performClick();
        idle();
        assertTrue(PreferenceStore.isRepaymentReminder(app));
        assertFalse(PreferenceStore.isRepaymentSound(app));
        runReminderAlarm();
        runReminderAlarm(); // once a day
        assertEquals(1, notifications().size());

        Notification n = notifications().getAllNotifications().get(0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(RepaymentNotifyActivity.class.getName(), tap.getComponent().getClassName());
        Activity notify = Robolectric.buildActivity(RepaymentNotifyActivity.class, tap).setup().get();
        // The expected text is "今天" when days is 0, otherwise the day count followed by "天后".
        String due = CARD_NUM + "将于" + (days == 0 ? "今天" : days + "天后") + "到还款日";
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).contains(due));
        assertTrue(text(notify, R.id.notify_content_tv).contains(due));
        notify.findViewById(R.id.notiry_phone_query_layout).performClick();
        Intent call = shadowOf(notify).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:95555", call.getDataString());
    }

    @Test
    public void gracePeriodNoticeListsCardsPerItsOwnSwitch() {
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DATE);
        // Repayment day 28 with the statement yesterday; on the 1st, yesterday is END_OF_MONTH.
        addCreditCard(28, today == 1 ? BankCard.END_OF_MONTH : today - 1); // statement day: yesterday
        PreferenceStore.setSmsReminder(app, false); // the grace screen shows its own setting, not this one

        Activity screen = open(openSettings(), R.id.grace_period_layout);
        SwitchButton reminder = (SwitchButton) screen.findViewById(R.id.grace_period_reminder_layout_switchbutton);
        // The grace reminder starts on.
        assertTrue(reminder.isChecked());
        reminder.performClick();
        idle();
        assertFalse(PreferenceStore.isGracePeriodReminder(app));
        runReminderAlarm();
        // Notification id 1 is the grace notice, read back by that id below.
        assertNull(notifications().getNotification(1));

        reminder.performClick();
        idle();
        runReminderAlarm();
        Notification n = notifications().getNotification(1);
        assertNotNull(n);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        Activity notice = Robolectric.buildActivity(GracePeriodNotifyActivity.class, tap).setup().get();
        String content = text(notice, R.id.grace_period_content_tv);
        // The notice must name the card and a number of days.
        assertTrue(content, content.contains(CARD_NUM) && content.contains("天"));
    }

    @Test
    public void smsNotificationFollowsSmsSwitch() throws Exception {
        Activity screen = open(openSettings(), R.id.sms_reminder_layout);
        SwitchButton reminder = (SwitchButton) screen.findViewById(R.id.sms_reminder_layout_switchbutton);
        reminder.performClick();
        idle();
        assertFalse(PreferenceStore.isSmsReminder(app));
        // Starts the SMS watcher through its armed alarm so it observes the inbox while the switch
        // is off.
        runAlarm(SmsContentWatcherService.class);

        // Each message has its own date, so the two bills get different ids.
        receiveSms("您尾号1234卡10月5日14:20网上银行支出(消费)256.00元，余额3,421.50元。【工商银行】", 1000000L);
        assertEquals(0, notifications().size());

        reminder.performClick();
        idle();
        receiveSms("您尾号1234卡10月6日09:10网上银行支出(消费)88.00元，余额3,333.50元。【工商银行】", 2000000L);
        assertEquals(1, notifications().size());
    }

    private void addCreditCard(int repaymentDay, int statementDay) {
        // A real credit card of bank 6 with the fixed card number and only the two given days.
        BankCard card = new BankCard();
        card.setBankId("6");
        card.setCardNum(CARD_NUM);
        card.setCardType(BankCard.CardType.CREDIT_CARD);
        card.setRepaymentDate(repaymentDay);
        card.setStatementDate(statementDay);
        card.setRealCard(true);
        // The insert must report success, or the reminder tests would run with no card.
        assertTrue(CardDao.getInstance(app).insertCard(card));
    }

    private SoftwareSettingActivity openSettings() {
        // A fresh main screen opens the settings through the first cell of its system grid.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AbsListView grid = (AbsListView) main.findViewById(R.id.system_grid_view);
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SoftwareSettingActivity.class, intent).setup().get();
    }

    private static Intent assertOpens(Activity from, int viewId, Class<?> target) {
        from.findViewById(viewId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The target activity class is resolved from the intent's component name.
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void runReminderAlarm() {
        runAlarm(RepaymentWarnService.class);
    }

    /** Fires the alarm the app armed for the service and runs the service it starts. */
    private void runAlarm(Class<? extends Service> service) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Takes the first scheduled alarm whose saved intent names the service and fails when none
        // does.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (service.getName().equals(intent.getComponent().getClassName())) {
                // Creates the service and sends one start command with flags 0 and start id 1.
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
                return;
            }
        }
        fail("the app armed no alarm for " + service.getSimpleName());
    }

    /** A new inbox row and the change the SMS app signals; waits until the watcher stored its bill. */
    private void receiveSms(String body, long date) throws Exception {
        SmsInbox.add("95588", body, date);
        // Signals a change on the SMS inbox URI, which the watcher observes.
        app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        // Polls until a bill whose id is the hash code of the body followed by the date exists.
        SmsInbox.waitFor(() -> BillDao.getInstance(app).existsBill((body + date).hashCode()));
        // The short pause and the idle let work queued after the bill save run before
        // notifications are counted.
        Thread.sleep(50);
        idle();
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        // Robolectric's view of the notification manager, used to count and read posted
        // notifications.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static void restoreServerUrl(String url) {
        // System.setProperty rejects a null value, so an unset property is cleared instead.
        if (url == null) {
            System.clearProperty(RequestTask.SERVER_URL_PROPERTY);
        } else {
            System.setProperty(RequestTask.SERVER_URL_PROPERTY, url);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
