/*
 * Stores statistic events in SQLite and returns them oldest first by id, so a caller can load a
 * batch, upload it and then delete the same count. Every method takes the lock obtained from
 * BillBankDbHelper and opens and closes its own database. Errors are printed and swallowed; after
 * an error, loadEvents returns whatever it had read before the failure.
 */
package com.android.wangcai.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.wangcai.model.StatisticModel;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 统计事件表。页面记录事件，MainActivity按存入顺序批量上传，上传成功后删掉已上传的条数。
 */
public class StatisticDao {

    static final String TABLE_NAME = "statistic";
    static final String COLUMN_ID = "id";
    static final String COLUMN_EVENT = "event";
    static final String COLUMN_KEYS = "keys";
    static final String COLUMN_VALUES = "value_s";
    // 事件时间存在预留列reserved1中
    static final String COLUMN_TIME = "reserved1";

    /**
     * Created on the first getInstance call and kept afterwards; the Context is used only to reach
     * the helper.
     */
    private static StatisticDao instance;

    private BillBankDbHelper dbHelper;

    /**
     * Taken from the helper rather than created here, so this class is serialised with any other
     * code that locks dbHelper.getLock().
     */
    private ReentrantLock lock;

    private StatisticDao(Context context) {
        dbHelper = BillBankDbHelper.getInstance(context);
        lock = dbHelper.getLock();
    }

    public static StatisticDao getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticDao(context);
        }
        return instance;
    }

    /**
     * 保存一条事件
     */
    public void saveEvent(StatisticModel model) {
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = dbHelper.getWritableDatabase();
            // Bound parameters carry the values; the id column is left to the database, and the
            // time goes into the reserved1 column.
            db.execSQL("INSERT INTO " + TABLE_NAME + "(" + COLUMN_EVENT + "," + COLUMN_KEYS + ","
                    + COLUMN_VALUES + "," + COLUMN_TIME + ") VALUES(?,?,?,?)",
                    new Object[] {
                            model.getEvent(), model.getKeys(), model.getValues(), model.getTime()
                    });
        } catch (Exception e) {
            // Errors are not rethrown, so the caller gets no sign of a failed insert.
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
    }

    /**
     * 最早存入的至多max条事件，按存入顺序；没有时为空列表
     */
    public ArrayList<StatisticModel> loadEvents(int max) {
        ArrayList<StatisticModel> events = new ArrayList<StatisticModel>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = dbHelper.getReadableDatabase();
            // ORDER BY id with LIMIT picks the oldest rows. For example, with ids 3, 7 and 9
            // stored and max 2, rows 3 and 7 come back. max must not be negative, because SQLite
            // treats a negative LIMIT as no limit.
            cursor = db.rawQuery("SELECT " + COLUMN_EVENT + "," + COLUMN_KEYS + "," + COLUMN_VALUES + ","
                    + COLUMN_TIME + " FROM " + TABLE_NAME + " ORDER BY " + COLUMN_ID + " LIMIT ?",
                    new String[] {
                            String.valueOf(max)
                    });
            while (cursor.moveToNext()) {
                // Column indexes follow the SELECT list: event, keys, values, time.
                StatisticModel model = new StatisticModel(cursor.getString(0));
                model.setKeys(cursor.getString(1));
                model.setValues(cursor.getString(2));
                model.setTime(cursor.getString(3));
                events.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
        return events;
    }

    /**
     * 删除最早存入的count条事件(即loadEvents(count)读出的那些)
     */
    public void deleteRecords(int count) {
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = dbHelper.getWritableDatabase();
            // The subquery picks the same lowest-id rows as loadEvents, so deleteRecords(2) after
            // the example above removes 3 and 7 and keeps 9. Zero deletes nothing, and a negative
            // count deletes every row because SQLite reads it as no limit.
            db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " IN (SELECT " + COLUMN_ID
                    + " FROM " + TABLE_NAME + " ORDER BY " + COLUMN_ID + " LIMIT ?)",
                    new Object[] {
                            count
                    });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
    }

}
