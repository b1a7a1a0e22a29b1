/*
 * Persists the bank table, where each row holds a bank's name, its code, a comma-separated phone
 * list and the version it was saved under. Each database method takes the lock from the shared
 * BillBankDbHelper before touching the database and releases it in finally, so these calls never
 * overlap with other holders of that lock. saveBanks replaces the whole table in one transaction.
 * The read methods return a map from each single phone to its bank, all phones joined into one
 * string, the first bank whose phones contain a value, or the stored version.
 */
package com.android.wangcai.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.wangcai.model.BankDetail;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * 实现银行标签数据表CRUD操作。
 */
public class BankStorage {
    private ReentrantLock lock;
    private BillBankDbHelper dbHelper;
    static final String TABLE_NAME = "bank";
    /**
     * The bankId column stores the BankDetail bank name, and the name column stores its bank code.
     * The writer and both readers that build BankDetail objects use this same mapping, so it must
     * change in all of them together.
     */
    static final String COLUMN_BANK_ID = "bankId";
    static final String COLUMN_PHONES = "phones";
    static final String COLUMN_NAME = "name";
    /**
     * A save call writes one value into every row, which is why getStoredVersion can read it from
     * any single row.
     */
    static final String COLUMN_VERSION = "version";
    static final String COLUMN_RESERVED1 = "reserved1";

    private static BankStorage instance;

    private BankStorage(Context context) {
        this.dbHelper = BillBankDbHelper.getInstance(context);
        this.lock = dbHelper.getLock();
    }

    /**
     * Creates the single instance on the first call. Later calls return that instance and ignore
     * the context passed in.
     */
    public static BankStorage getInstance(Context context) {
        if (instance == null) {
            instance = new BankStorage(context);
        }
        return instance;
    }

    /**
     * Owns the database handle: it opens the database writable, runs the save, and closes it in
     * finally after saveBanksInTransaction has ended its transaction. The lock is reentrant, so
     * the delegate's second lock call on the same thread does not block, and each lock call is
     * paired with its own unlock.
     */
    public boolean saveBanks(List<BankDetail> bankDetails, int version) {
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = dbHelper.getWritableDatabase();
            return saveBanksInTransaction(bankDetails, version, db);
        } finally {
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
    }

    public boolean saveBanksInTransaction(List<BankDetail> bankDetails,
                                          int version, SQLiteDatabase db) {
        boolean result = false;
        // A null list or a null database returns false without touching the table.
        if (bankDetails == null || db == null) {
            // 非法参数
        } else {
            // The DELETE and all the inserts share one transaction. If anything throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back, which keeps the
            // previous rows and returns false.
            try {
                lock.lock();
                // 开启事务
                db.beginTransaction();
                // 删除数据
                db.execSQL("DELETE FROM " + TABLE_NAME);
                // 存入数据
                Iterator<BankDetail> iterator = bankDetails.iterator();
                while (iterator.hasNext()) {
                    BankDetail next = iterator.next();
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_BANK_ID, next.getBankName());
                    values.put(COLUMN_NAME, next.getBankCode());
                    values.put(COLUMN_PHONES, next.getBankPhone());
                    values.put(COLUMN_VERSION, version);
                    // SQLiteDatabase.insert reports a failed row by returning -1 rather than
                    // throwing, so such a row neither rolls back the transaction nor changes the
                    // true result.
                    db.insert(TABLE_NAME, null, values);
                }
                // 设置事务成功
                db.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    // 结束事务
                    db.endTransaction();
                }
                lock.unlock();
            }
        }
        return result;
    }

    /**
     * Keys the map by single phone numbers. It returns null rather than an empty map when the
     * table has no rows or any exception occurs, so callers must check for null.
     */
    public HashMap<String, BankDetail> loadBankMap() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        HashMap<String, BankDetail> dataMap = new HashMap<String, BankDetail>();
        try {
            lock.lock();
            db = dbHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                String phones;
                BankDetail bankDetail = null;
                do {
                    bankDetail = new BankDetail();
                    phones = cursor.getString(cursor
                            .getColumnIndex(COLUMN_PHONES));
                    bankDetail.setBankName(cursor.getString(cursor
                            .getColumnIndex(COLUMN_BANK_ID)));
                    bankDetail.setBankCode(cursor.getString(cursor
                            .getColumnIndex(COLUMN_NAME)));
                    // Each key gets its own BankDetail holding its own phone: phones 10,20 give
                    // keys 10 and 20 with phones 10 and 20. A later row with the same phone
                    // replaces the earlier one.
                    String[] split = Pattern.compile(",").split(phones);
                    for (String phoneShort : split) {
                        dataMap.put(phoneShort, new BankDetail(bankDetail.getBankName(),
                                bankDetail.getBankCode(), phoneShort));
                    }
                } while (cursor.moveToNext());
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
        return dataMap;
    }

    public String joinPhoneNumbers() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        try {
            lock.lock();
            db = dbHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            // An empty table skips the loop and yields an empty string. If every row's phones
            // value is empty, nothing is appended and deleteCharAt(-1) throws; the catch logs the
            // exception and the result is still the empty string.
            if (cursor.moveToFirst()) {
                do {
                    String phone = cursor.getString(cursor
                            .getColumnIndex(COLUMN_PHONES));
                    // Example: rows "+123" and "45,67" produce "123,45,67". Each appended value
                    // gets a trailing comma, and the step after the loop removes the last one.
                    if (!TextUtils.isEmpty(phone)) {
                        if (phone.contains("+")) {
                            phone = phone.replace("+", "");
                        }
                        builder.append(phone);
                        builder.append(",");
                    }
                } while (cursor.moveToNext());
                // 去掉最后一个,
                builder.deleteCharAt(builder.length() - 1);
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
        return builder.toString();
    }

    public BankDetail findBankByPhone(String phone) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String[] columns = new String[]{COLUMN_BANK_ID, COLUMN_NAME, COLUMN_PHONES};
        StringBuilder selection = new StringBuilder();
        selection.append(COLUMN_PHONES).append(" like ?");
        // LIKE with % on both sides matches any row whose stored list contains the argument as a
        // substring, so "45" matches "45,67". Only the first matching row is read, and its whole
        // stored list becomes the phone. The method returns null when nothing matches or the query
        // throws.
        String[] selectionArgs = new String[]{"%" + phone + "%"};
        BankDetail bankDetail = null;
        try {
            lock.lock();
            db = dbHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME, columns, selection.toString(),
                    selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                bankDetail = new BankDetail();
                bankDetail.setBankName(cursor.getString(cursor
                        .getColumnIndex(COLUMN_BANK_ID)));
                bankDetail.setBankCode(cursor.getString(cursor
                        .getColumnIndex(COLUMN_NAME)));
                bankDetail.setBankPhone(cursor.getString(cursor
                        .getColumnIndex(COLUMN_PHONES)));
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
        return bankDetail;
    }

    public int getStoredVersion() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // The version column is read from whichever row the LIMIT 1 query returns. A result of 0
        // means the table is empty or the read failed.
        int version = 0;
        try {
            lock.lock();
            db = dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM " + TABLE_NAME + " LIMIT 1";
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                version = cursor.getInt(cursor.getColumnIndex(COLUMN_VERSION));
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
        return version;
    }
}
