/*
 * Robolectric tests of the watcher path for new bank SMS. Each test seeds the test SMS inbox with
 * a 48-hour-old message, runs one full SmsParser pass so the card 1234 and its first bill exist,
 * and only then creates and starts SmsContentWatcherService. It then adds a newer message and
 * fires change events on an SMS inbox URI. The first test checks that exactly one bill and one
 * notification result, that the card totals follow, and that the notification opens
 * SmsNotifyActivity, which leads on to WelcomeActivity. The second test checks a message that
 * names no card.
 */
package com.android.wangcai.service;

import static com.android.wangcai.SmsInbox.HOUR;
import static com.android.wangcai.SmsInbox.add;
import static com.android.wangcai.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.SmsInbox;
import com.android.wangcai.activity.SmsNotifyActivity;
import com.android.wangcai.activity.WelcomeActivity;
import com.android.wangcai.database.BillDao;
import com.android.wangcai.database.CardDao;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.sms.SmsParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Issue 4: a bank SMS that arrives while SmsContentWatcherService runs is stored once and notified. */
@RunWith(RobolectricTestRunner.class)
public class SmsWatcherTest {

    @Test
    public void newSmsIsStoredOnceAndNotified() throws Exception {
        SmsInbox.install();
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // The full parse of this message sets the card's starting figures (balance 3,421.50, spend
        // 256.00), which the later assertions build on.
        add("95588", "您尾号1234卡10月5日14:20网上银行支出(消费)256.00元，余额3,421.50元。【工商银行】", now - 48 * HOUR);
        new SmsParser(app).parse(app);
        // The service starts after the first parse, so the old message is already stored when it
        // begins watching.
        Robolectric.buildService(SmsContentWatcherService.class).create().startCommand(0, 1);

        String sms = "您尾号1234卡10月9日09:12消费100.00元。【工商银行】";
        add("95588", sms, now);
        // The provider reports one new message as several changes.
        for (int i = 0; i < 3; i++) {
            app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox/7"), null);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        // Waiting on an empty task gives the parses that the extra change events queued on
        // parseExecutor time to run before bills and notifications are counted. If the task does
        // not finish within 10 seconds, get throws TimeoutException and the test fails.
        SmsContentWatcherService.parseExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        waitFor(() -> true);

        BankCard card = CardDao.getInstance(app).findCard("1", "1234");
        // Two bills: the old 256.00 spend and the new 100.00 one.
        assertEquals(2, BillDao.getInstance(app).queryBills(card).size());
        // The new SMS carries no balance, so the expected balance is derived from the old one:
        // 3,421.50 - 100.00 = 3,321.5.
        assertEquals(3321.5, card.getAmount(), 0.001);
        // 256.00 + 100.00 = 356.0.
        assertEquals(356.0, card.getTotalExpenditure(), 0.001);
        assertEquals(1, card.getSortIndex()); // one new bill for the card list badge

        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification shows the amount as a double (100.0), not as the SMS wrote it (100.00).
        assertEquals("您尾号为1234的储蓄卡消费100.0，已入账！", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent returns the intent inside the notification's PendingIntent. Opening the
        // activity with it checks that the intent carries the raw SMS text and the card
        // description.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        SmsNotifyActivity notify = Robolectric.buildActivity(SmsNotifyActivity.class, open).setup().get();
        assertEquals(sms, ((TextView) notify.findViewById(R.id.sms_bill_tv)).getText().toString());
        assertEquals("已记入储蓄卡1234的账单",
                ((TextView) notify.findViewById(R.id.sms_notify_content_tv)).getText().toString());
        notify.findViewById(R.id.sms_notify_ok_btn).performClick();
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(notify).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsWithoutCardNumberIsNotifiedForTheBanksOnlyCard() throws Exception {
        SmsInbox.install();
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        add("95588", "您尾号1234卡10月5日14:20网上银行支出(消费)256.00元，余额3,421.50元。【工商银行】", now - 48 * HOUR);
        new SmsParser(app).parse(app);
        Robolectric.buildService(SmsContentWatcherService.class).create().startCommand(0, 1);

        add("95588", "您的账户10月9日09:12消费50.00元。【工商银行】", now);
        app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox/8"), null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals("您尾号为1234的储蓄卡消费50.0，已入账！",
                shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
