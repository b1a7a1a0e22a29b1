/*
 * Stores one RegexConfig as a single row of the rule table, together with a version number.
 * replaceRule deletes every row and inserts the new one inside a transaction. saveRule wraps
 * replaceRule by opening and then closing a writable database. queryRule and queryVersion read the
 * first row back. Every method takes the lock shared from BillBankDbHelper, so it runs one at a
 * time with the other DAOs.
 */
package com.android.wangcai.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.wangcai.model.RegexConfig;

import java.util.concurrent.locks.ReentrantLock;

public class MatchRuleDao {

    /**
     * BillBankDbHelper creates the table under this string. Changing it affects only new installs,
     * because onUpgrade does not recreate this table for versions 14 and above.
     */
    static final String TABLE_NAME = "matcheRule";

    static final String COLUMN_ID = "_id";
    static final String COLUMN_FUZZY_CARD_NUM = "fuzzyCardNum";
    static final String COLUMN_FUZZY_MONEY = "fuzzyMoney";
    static final String COLUMN_INCOME = "income";
    static final String COLUMN_OUTLAY = "outlay";
    static final String COLUMN_FUZZY_AMOUNT = "fuzzyAmount";
    static final String COLUMN_CARD_TYPE = "cardType";
    static final String COLUMN_FILTER = "filter";
    static final String COLUMN_CARD_NUM = "cardNum";
    static final String COLUMN_CARD_NUM_TAIL = "cardNumTail";
    static final String COLUMN_MONEY_TAIL = "moneyTail";
    static final String COLUMN_MONEY = "money";
    static final String COLUMN_VERSION = "version";
    static final String COLUMN_RESERVED1 = "reserved1";

    private static MatchRuleDao instance;

    private BillBankDbHelper dbHelper;

    private ReentrantLock lock;

    private MatchRuleDao(Context context) {
        dbHelper = BillBankDbHelper.getInstance(context);
        lock = dbHelper.getLock();
    }

    /**
     * Keeps the first helper it builds; context arguments on later calls are ignored.
     */
    public static MatchRuleDao getInstance(Context context) {
        if (instance == null) {
            instance = new MatchRuleDao(context);
        }
        return instance;
    }

    /**
     * Holds the shared lock across open, replace and close. replaceRule locks again, which the
     * reentrant lock allows, so the hold count goes to two and back to one. After db is closed
     * here, the next getWritableDatabase or getReadableDatabase call reopens the database.
     */
    public boolean saveRule(RegexConfig bean, int version) {
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = dbHelper.getWritableDatabase();
            return replaceRule(bean, version, db);
        } finally {
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
    }

    /**
     * Works on a db the caller has already opened, and neither opens nor closes it. Returns false
     * for null input without locking. Returns false on any SQL exception, with the transaction
     * rolled back, and returns true only after the transaction is marked successful.
     */
    public boolean replaceRule(RegexConfig bean, int version, SQLiteDatabase db) {
        if (bean == null || db == null) {
            return false;
        }
        try {
            lock.lock();
            db.beginTransaction();
            // Deleting first keeps the table at one row, so the readers can take just the first
            // row. Because this runs inside the transaction, a failed insert leaves the old row in
            // place.
            db.execSQL("DELETE FROM " + TABLE_NAME);
            // Each rule goes to the column named like it without "Regex", except the bill amount
            // rule, which goes to reserved1. queryRule() reads back with the same mapping,
            // so any change here must be made there too.
            db.execSQL("INSERT INTO "
                            + TABLE_NAME
                            + "("
                            + COLUMN_FUZZY_CARD_NUM
                            + ","
                            + COLUMN_FUZZY_MONEY
                            + ","
                            + COLUMN_INCOME
                            + ","
                            + COLUMN_OUTLAY
                            + ","
                            + COLUMN_FUZZY_AMOUNT
                            + ","
                            + COLUMN_CARD_TYPE
                            + ","
                            + COLUMN_FILTER
                            + ","
                            + COLUMN_CARD_NUM
                            + ","
                            + COLUMN_MONEY
                            + ","
                            + COLUMN_CARD_NUM_TAIL
                            + ","
                            + COLUMN_MONEY_TAIL
                            + ","
                            + COLUMN_VERSION
                            + ","
                            + COLUMN_RESERVED1
                            + ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] { bean.getFuzzyCardNumRegex(), bean.getFuzzyMoneyRegex(),
                            bean.getIncomeKeyword(), bean.getOutlayKeyword(),
                            bean.getFuzzyAmountRegex(), bean.getCardTypeRegex(),
                            bean.getFilterRegex(), bean.getCardNumRegex(),
                            bean.getMoneyRegex(), bean.getCardNumTailRegex(),
                            bean.getMoneyTailRegex(), version, bean.getFuzzyBillAmountRegex() });
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // db cannot be null here, since the null check returned early. endTransaction commits
            // if setTransactionSuccessful ran and rolls back otherwise.
            if (db != null) {
                db.endTransaction();
            }
            lock.unlock();
        }
        return false;
    }

    /**
     * Returns null when the table is empty or any read fails. Otherwise it fills every RegexConfig
     * field from the first row, taking the fuzzy bill amount rule from reserved1 to mirror
     * replaceRule.
     */
    public RegexConfig queryRule() {
        RegexConfig bean = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            if (cursor.moveToFirst()) {
                bean = new RegexConfig();
                bean.setFuzzyCardNumRegex(cursor.getString(cursor.getColumnIndex(COLUMN_FUZZY_CARD_NUM)));
                bean.setCardNumRegex(cursor.getString(cursor.getColumnIndex(COLUMN_CARD_NUM)));
                bean.setCardTypeRegex(cursor.getString(cursor.getColumnIndex(COLUMN_CARD_TYPE)));
                bean.setFilterRegex(cursor.getString(cursor.getColumnIndex(COLUMN_FILTER)));
                bean.setFuzzyAmountRegex(cursor.getString(cursor.getColumnIndex(COLUMN_FUZZY_AMOUNT)));
                bean.setFuzzyMoneyRegex(cursor.getString(cursor.getColumnIndex(COLUMN_FUZZY_MONEY)));
                bean.setIncomeKeyword(cursor.getString(cursor.getColumnIndex(COLUMN_INCOME)));
                bean.setMoneyRegex(cursor.getString(cursor.getColumnIndex(COLUMN_MONEY)));
                bean.setOutlayKeyword(cursor.getString(cursor.getColumnIndex(COLUMN_OUTLAY)));
                bean.setCardNumTailRegex(cursor.getString(cursor.getColumnIndex(COLUMN_CARD_NUM_TAIL)));
                bean.setMoneyTailRegex(cursor.getString(cursor.getColumnIndex(COLUMN_MONEY_TAIL)));
                bean.setFuzzyBillAmountRegex(cursor.getString(cursor.getColumnIndex(COLUMN_RESERVED1)));
            } else {
                bean = null;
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
        return bean;
    }

    /**
     * Returns 0 when no rule row exists or the read fails, so a stored version of 0 and having no
     * rules look the same to callers.
     */
    public int queryVersion() {
        Cursor cursor = null;
        int version = 0;
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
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
