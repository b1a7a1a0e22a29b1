/*
 * Keeps received push messages in the push table, keyed by the message id held in PushExtrasModel.
 * savePush inserts a new message, or overwrites the row with the same id, and marks it unread
 * either way. queryAll rebuilds PushModel objects with their extras, and countUnread counts rows
 * whose isRead is 0. The other methods change the read flag or delete rows. Each method takes the
 * shared BillBankDbHelper lock and closes the database before releasing the lock.
 */
package com.android.wangcai.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.wangcai.model.PushExtrasModel;
import com.android.wangcai.model.PushModel;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class PushDao {

    /**
     * Public because BillBankDbHelper builds the push table from these constants.
     */
    public static final String TABLE_NAME = "push";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_MSG_ID = "msgId";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_LINK_URL = "linkUrl";
    public static final String COLUMN_IS_READ = "isRead";
    public static final String COLUMN_RESERVER = "reserver";


    private static PushDao instance;

    private BillBankDbHelper dbHelper;

    private ReentrantLock lock;

    private PushDao(Context context) {
        dbHelper = BillBankDbHelper.getInstance(context);
        lock = dbHelper.getLock();
    }

    public static PushDao getInstance(Context context) {
        if (instance == null) {
            instance = new PushDao(context);
        }
        return instance;
    }

    /**
     * Needs extras because the msgId, time and link come from it. Returns true after the update or
     * insert, and false for null input or any SQL error.
     */
    public boolean savePush(PushModel push) {
        if (push == null || push.getExtras() == null) {
            return false;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            lock.lock();
            db = dbHelper.getWritableDatabase();
            // Example: saving msgId m1 twice leaves one row, with the title, message and time from
            // the second save and isRead set back to 0.
            cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_MSG_ID + "=?", new String[] {
                    push.getExtras().getMsg_id()
            });
            if (cursor.moveToFirst()) {
                db.execSQL("UPDATE " + TABLE_NAME + " SET " + COLUMN_TITLE + "=?,"
                        + COLUMN_MESSAGE + "=?," + COLUMN_TYPE + "=?," + COLUMN_TIME + "=?," + COLUMN_LINK_URL
                        + "=?," + COLUMN_IS_READ + "=?" + " WHERE " + COLUMN_MSG_ID + "=?",
                        new Object[]{
                                push.getTitle(), push.getMessage(), push.getContentType(), push.getExtras().getMsg_time(),
                                push.getExtras().getLink_url(), 0, push.getExtras().getMsg_id()
                        });
            } else {
                db.execSQL("INSERT INTO " + TABLE_NAME + "(" + COLUMN_TITLE + "," + COLUMN_MESSAGE + ","
                        + COLUMN_TYPE + "," + COLUMN_MSG_ID + "," + COLUMN_TIME + "," + COLUMN_LINK_URL + ","
                        + COLUMN_IS_READ + ") " + " VALUES(?,?,?,?,?,?,?)",
                        new Object[]{
                                push.getTitle(), push.getMessage(), push.getContentType(), push.getExtras().getMsg_id(),
                                push.getExtras().getMsg_time(), push.getExtras().getLink_url(), 0
                        });
            }
            return true;
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
        return false;
    }

    /**
     * Has no catch, so a database error reaches the caller, after the finally block has closed the
     * cursor and database and released the lock.
     */
    public int countUnread(){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int size;
        try {
            lock.lock();
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + COLUMN_IS_READ + "=0", null);
            // COUNT(*) yields one row even on an empty table, so the else branch only covers an
            // empty cursor.
            if (cursor.moveToFirst()) {
                size = cursor.getInt(0);
            } else {
                size = 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
        return size;
    }

    /**
     * The SELECT has no ORDER BY, so the list follows whatever order SQLite returns. It is empty,
     * not null, when the table has no rows, and database errors reach the caller as in
     * countUnread.
     */
    public ArrayList<PushModel> queryAll() {
        ArrayList<PushModel> pushList = new ArrayList<PushModel>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            lock.lock();
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            while (cursor.moveToNext()) {
                PushModel push = new PushModel();
                PushExtrasModel extras = new PushExtrasModel();
                push.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
                push.setMessage(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE)));
                push.setContentType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
                // isRead is stored as 0 or 1, and any nonzero value reads back as true.
                push.setRead(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_READ)) != 0);
                extras.setMsg_id(cursor.getString(cursor.getColumnIndex(COLUMN_MSG_ID)));
                extras.setMsg_time(cursor.getString(cursor.getColumnIndex(COLUMN_TIME)));
                extras.setLink_url(cursor.getString(cursor.getColumnIndex(COLUMN_LINK_URL)));
                push.setExtras(extras);
                pushList.add(push);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
        return pushList;
    }

    /**
     * A null or empty msgId is ignored. An id with no matching row updates nothing, and SQL errors
     * are only printed, so the caller learns of neither.
     */
    public void updateReadStatus(String msgId, boolean isRead){
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = dbHelper.getWritableDatabase();
            db.execSQL("UPDATE " + TABLE_NAME + " SET " + COLUMN_IS_READ + "=?" + " WHERE " + COLUMN_MSG_ID + "=?",
                    new Object[] { isRead ? 1 : 0, msgId });
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
    }

    /**
     * Returns true whenever the DELETE runs, even if no row had that msgId. Returns false only for
     * an empty id or an SQL error.
     */
    public boolean deleteByMsgId(String msgId){
        if (TextUtils.isEmpty(msgId)) {
             return false;
        }
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_MSG_ID + "=?",
                    new Object[] { msgId });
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

    /**
     * The return in catch still runs the finally block, so the database is closed and the lock
     * released before false is returned.
     */
    public boolean deleteAll(){
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM " + TABLE_NAME);
        } catch (Exception e){
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
        return true;
    }
}
