package com.android.wangcai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.model.StatisticModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Issue 2: events saved by screens are read back oldest first for the upload, which then deletes only those. */
@RunWith(RobolectricTestRunner.class)
public class StatisticEventsTest {

    @Test
    public void screenEventIsUploadedFirstAndOnlyUploadedRowsAreDeleted() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsNotifyActivity.class)
                .putExtra(SmsNotifyActivity.SMS_DATA_EXTRA, "sms").putExtra(SmsNotifyActivity.CARD_INFO_EXTRA, "card");
        Robolectric.buildActivity(SmsNotifyActivity.class, intent).setup();

        StatisticDao dao = StatisticDao.getInstance(RuntimeEnvironment.getApplication());
        StatisticModel later = new StatisticModel("click_rescan");
        later.setKeys("value");
        later.setValues("1");
        later.setTime("2");
        dao.saveEvent(later);

        ArrayList<StatisticModel> batch = dao.loadEvents(1);
        assertEquals(1, batch.size());
        assertEquals("open_sms_notification", batch.get(0).getEvent());
        assertTrue(Long.parseLong(batch.get(0).getTime()) > 0);

        dao.deleteRecords(batch.size()); // what MainActivity does after a successful upload
        ArrayList<StatisticModel> left = dao.loadEvents(100);
        assertEquals(1, left.size());
        StatisticModel kept = left.get(0);
        assertEquals("click_rescan|value|1|2",
                kept.getEvent() + "|" + kept.getKeys() + "|" + kept.getValues() + "|" + kept.getTime());
    }
}
