/*
 * Builds SmsNotifyActivity with its SMS and card-info extras and checks that creating it writes
 * exactly one statistic event, named open_sms_notification, with a positive time. setUp resets the
 * database, so the single row loadEvents returns can only be this screen's.
 */
package com.android.wangcai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.wangcai.SmsInbox;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.StatisticModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Issue 2: an event a screen saves is stored with its time and read back for MainActivity's upload. */
@RunWith(RobolectricTestRunner.class)
public class StatisticEventsTest {

    @Before
    public void setUp() throws Exception {
        SmsInbox.install();
    }

    @Test
    public void screenEventIsStoredForTheUpload() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsNotifyActivity.class)
                .putExtra(SmsNotifyActivity.SMS_DATA_EXTRA, "sms").putExtra(SmsNotifyActivity.CARD_INFO_EXTRA, "card");
        Robolectric.buildActivity(SmsNotifyActivity.class, intent).setup();

        ArrayList<StatisticModel> batch = StatisticDao.getInstance(RuntimeEnvironment.getApplication()).loadEvents(100);
        assertEquals(1, batch.size());
        assertEquals("open_sms_notification", batch.get(0).getEvent());
        // The time is stored as a millisecond string; a non-numeric value would make parseLong
        // throw and fail the test.
        assertTrue(Long.parseLong(batch.get(0).getTime()) > 0);
    }
}
