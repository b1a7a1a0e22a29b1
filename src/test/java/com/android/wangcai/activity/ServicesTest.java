/*
 * Drives the browser, terms-of-use, financial-services and credit-card-offer screens, and the main
 * screen's menu grids, against the HTTP server held by the StubServerRule field. Each test builds
 * an activity, clicks one of its views, takes the intent it started from
 * shadowOf(...).getNextStartedActivity() and builds the next screen from that intent, so the click
 * must come before the read. Loading runs off the main thread, so the tests poll with waitFor
 * until an adapter appears, a wait view turns clickable or a preference changes. setUp resets the
 * database and preferences before each test, so stored events and update times never carry over.
 */
package com.android.wangcai.activity;

import static com.android.wangcai.StubServerRule.waitFor;
import static com.android.wangcai.activity.ContentTest.footer;
import static com.android.wangcai.activity.ContentTest.loadMoreShown;
import static com.android.wangcai.activity.ContentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.SmsInbox;
import com.android.wangcai.StubServerRule;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.CreditCardItem;
import com.android.wangcai.model.FinancialServicesModel;
import com.android.wangcai.service.MenuItemUpdateService;
import com.android.wangcai.util.PreferenceStore;
import com.android.wangcai.widget.TitleBarLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Issue 10: browser, terms of use, financial services, credit-card offers, the side menu's grids. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * JUnit requires a public field here; the tests switch the server off and on through it to
     * reach each screen's retry path.
     */
    @Rule
    public StubServerRule server = new StubServerRule();
    private Application app;

    @Before
    public void setUp() throws Exception {
        SmsInbox.install(); // fresh database and preferences
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void browserShowsPageNavigatesDialsAndRetries() throws Exception {
        // services() returns only once the grid has an adapter; without that wait,
        // performItemClick would find no item at position 1, which opens the loan page checked
        // below.
        FinancialServicesActivity services = services();
        ((GridView) services.findViewById(R.id.financial_services_gridview)).performItemClick(null, 1, 1);
        // Building the browser from the captured intent hands it the URL and title extras the
        // services screen set.
        ActivityController<BrowserActivity> ctl = Robolectric.buildActivity(BrowserActivity.class,
                shadowOf(services).getNextStartedActivity()).setup();
        BrowserActivity browser = ctl.get();
        WebView web = (WebView) browser.findViewById(R.id.browser_layout_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/page/loan.html"));
        TitleBarLayout bar = (TitleBarLayout) browser.findViewById(R.id.bank_title_layout);
        assertEquals("个人贷款", ((TextView) bar.getChildAt(1)).getText().toString());

        // The shadow WebView loads nothing and fires no callbacks itself, so the test calls the
        // client's page events directly and checks what the activity does with each.
        WebViewClient client = shadowOf(web).getWebViewClient();
        View wait = browser.findViewById(R.id.wait_layout);
        client.onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.browser_stop_button).getVisibility());
        client.onPageFinished(web, url);
        assertEquals(View.GONE, wait.getVisibility());
        // History is marked as available first, so the back button has a page to return to; one
        // click must produce exactly one goBack.
        shadowOf(web).setCanGoBack(true);
        browser.findViewById(R.id.browser_go_back_button).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        browser.findViewById(R.id.browser_refresh_button).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // Returning true keeps the WebView from loading the tel: link; the activity starts a dial
        // intent instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:95555"));
        Intent dial = shadowOf(browser).getNextStartedActivity();
        // Action and data are joined so that one assertion checks both.
        assertEquals(Intent.ACTION_DIAL + " tel:95555", dial.getAction() + " " + dial.getData());

        // After an error, the following onPageFinished must leave the wait layout visible with the
        // retry text, rather than hiding it as it did on the successful load above.
        client.onReceivedError(web, -2, "down", url);
        client.onPageFinished(web, url);
        assertEquals(View.VISIBLE, wait.getVisibility());
        assertEquals(browser.getString(R.string.loaded_failed_please_retry),
                ((TextView) browser.findViewById(R.id.browser_layout_textview)).getText().toString());
        // Tapping the wait layout reloads the page, so the reload count goes from 1 to 2, and the
        // layout then stops being clickable.
        wait.performClick();
        assertEquals(2, shadowOf(web).getReloadInvocations());
        assertFalse(wait.isClickable());
        ctl.recreate(); // e.g. rotated: the restored page alone
        // Exactly one fragment must remain after recreation, which rules out a newly added
        // fragment sitting next to the restored one.
        assertEquals(1, ctl.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void termsOfUseFromRegistrationShowsGivenPage() {
        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        register.findViewById(R.id.pwd_protection_registe_policy_tv).performClick();
        ActivityController<TermOfUseActivity> ctl = Robolectric.buildActivity(TermOfUseActivity.class,
                shadowOf(register).getNextStartedActivity()).setup();
        TermOfUseActivity terms = ctl.get();
        WebView web = (WebView) terms.findViewById(R.id.browser_layout_webview);
        // The expected prefix is the API URL with "/api" swapped for "/": for "base/api" that is
        // "base/", the server root.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.server().getApiUrl().replace("/api", "/")));
        // The terms screen reuses the browser layout but hides its back, refresh and stop toolbar.
        assertEquals(View.GONE, terms.findViewById(R.id.browser_layout_toolbar).getVisibility());
        TitleBarLayout bar = (TitleBarLayout) terms.findViewById(R.id.bank_title_layout);
        assertEquals(terms.getString(R.string.term_use_title), ((TextView) bar.getChildAt(1)).getText().toString());
        ctl.recreate();
        assertEquals(1, ctl.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void financialServicesRetryThenOpenOffersOrPage() throws Exception {
        // The server is off before the screen is built, so the first load fails and the wait view
        // becomes the clickable retry target.
        server.makeUnreachable();
        FinancialServicesActivity services = Robolectric.buildActivity(FinancialServicesActivity.class).setup().get();
        View wait = services.findViewById(R.id.financial_services_waitview);
        waitFor(() -> wait.isClickable());
        server.makeReachable();
        wait.performClick();
        final GridView grid = (GridView) services.findViewById(R.id.financial_services_gridview);
        waitFor(() -> grid.getAdapter() != null);
        // The server lists four entries; position 0 opens the offers list, and position 2 opens a
        // page in the browser through the extra_request_url extra.
        assertEquals(4, grid.getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals(ApplyForCreditCardActivity.class.getName(),
                shadowOf(services).getNextStartedActivity().getComponent().getClassName());
        grid.performItemClick(null, 2, 2);
        assertTrue(shadowOf(services).getNextStartedActivity().getStringExtra("extra_request_url")
                .endsWith("/page/fund.html"));
    }

    @Test
    public void creditCardOffersRetryPageAndOpenInBrowser() throws Exception {
        server.makeUnreachable();
        ApplyForCreditCardActivity offers = Robolectric.buildActivity(ApplyForCreditCardActivity.class).setup().get();
        View wait = offers.findViewById(R.id.bank_card_waitview);
        waitFor(() -> wait.isClickable());
        server.makeReachable();
        wait.performClick();
        final ListView list = (ListView) offers.findViewById(android.R.id.list);
        // The first page shows 6 rows; the footer loads the second and last page, which brings the
        // list to 8 and hides the load-more footer.
        waitFor(() -> rows(list) == 6);
        footer(list).performClick();
        waitFor(() -> rows(list) == 8);
        assertFalse(loadMoreShown(list));

        list.performItemClick(null, 1, 1);
        Intent page = shadowOf(offers).getNextStartedActivity();
        assertEquals("招商银行", page.getStringExtra("extra_title"));
        assertTrue(page.getStringExtra("extra_request_url").endsWith("/apply/cmb.html"));
        // Opening an offer also records a statistic event; loadEvents(1) reads that single event
        // back.
        assertEquals("goto_apply_credit_card_detail", StatisticDao.getInstance(app).loadEvents(1).get(0).getEvent());
    }

    @Test
    public void menuGridsShowDefaultsUntilUpdateServiceRetriesAndRewritesThem() throws Exception {
        // WelcomeActivity starts several services, and the loop skips ahead to the update
        // service's intent; if none were queued, getNextStartedService would return null and the
        // loop would throw.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent start = shadowOf(welcome).getNextStartedService();
        while (!MenuItemUpdateService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(welcome).getNextStartedService();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before any update has run, the business grid has no adapter and the card grid is empty.
        assertNull(((GridView) main.findViewById(R.id.business_grid_view)).getAdapter());
        assertEquals(0, ((GridView) main.findViewById(R.id.apply_card_grid_view)).getCount());

        server.makeUnreachable();
        // startCommand takes the flags and a start id; the second run below uses start id 2.
        ServiceController<MenuItemUpdateService> service = Robolectric.buildService(MenuItemUpdateService.class, start)
                .create().startCommand(0, 1);
        // The shadow AlarmManager keeps every scheduled alarm; an alarm whose PendingIntent
        // targets the service marks a finished run, whether or not that run succeeded.
        final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        waitFor(() -> { // the run ended: the service re-armed its own alarm
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                if (alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().getComponent()
                        .getClassName().equals(MenuItemUpdateService.class.getName())) {
                    return true;
                }
            }
            return false;
        });
        // A failed run leaves the update time at -1, the unset value.
        assertEquals(-1, PreferenceStore.getMenuItemUpdateTime(app));

        server.makeReachable();
        service.startCommand(0, 2);
        // The update time changing from -1 is the sign that the second run stored the new menu
        // data.
        waitFor(() -> PreferenceStore.getMenuItemUpdateTime(app) != -1);
        // A new MainActivity is built so that both grids fill from the rewritten data.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView business = (GridView) main.findViewById(R.id.business_grid_view);
        assertEquals(3, business.getCount()); // 4 entries less the credit-card one, which has its own grid
        assertEquals("个人贷款", ((FinancialServicesModel) business.getItemAtPosition(0)).getName());
        GridView cards = (GridView) main.findViewById(R.id.apply_card_grid_view);
        assertEquals(6, cards.getCount());
        assertEquals("招商银行", ((CreditCardItem) cards.getItemAtPosition(0)).getBankName());
    }

    /**
     * Builds the services screen and waits until its grid is filled from the server, so callers
     * can click items right away.
     */
    private FinancialServicesActivity services() throws Exception {
        FinancialServicesActivity services = Robolectric.buildActivity(FinancialServicesActivity.class).setup().get();
        final GridView grid = (GridView) services.findViewById(R.id.financial_services_gridview);
        waitFor(() -> grid.getAdapter() != null);
        return services;
    }
}
