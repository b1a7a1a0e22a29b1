/*
 * Records which info items have been read, one ReadInfo row per InfoId. markInfoRead inserts an id
 * only after isInfoRead finds no row for it, and both take the lock shared through
 * BillBankDbHelper.
 */
package com.android.wangcai.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.concurrent.locks.ReentrantLock;

public class ReadInfoDao {

    public static final String TABLE_NAME = "ReadInfo";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_INFO_ID = "InfoId";

    private static ReadInfoDao instance;

    private BillBankDbHelper dbHelper;

    private ReentrantLock lock;

    private ReadInfoDao(Context context) {
        dbHelper = BillBankDbHelper.getInstance(context);
        lock = dbHelper.getLock();
    }

    public static ReadInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new ReadInfoDao(context);
        }
        return instance;
    }

    /**
     * Returns true only if a row with this id exists. Any query error is printed and reported as
     * not read.
     */
    public boolean isInfoRead(String id){
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_INFO_ID + "=?", new String[] {
                    id
            });
            return cursor.moveToFirst();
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
        return false;
    }

    public boolean markInfoRead(String id){
        // The table has no unique constraint on InfoId, so this isInfoRead check is what keeps ids
        // from repeating. isInfoRead takes and releases the lock itself before the insert locks
        // again. Returns false for empty ids and for ids already read.
        if (TextUtils.isEmpty(id) || isInfoRead(id)) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = dbHelper.getWritableDatabase();
            db.execSQL("INSERT INTO " + TABLE_NAME + "(" + COLUMN_INFO_ID
                     + ") VALUES(?)",
                    new Object[]{
                           id
                    });
            return true;
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
        return false;
    }

}
