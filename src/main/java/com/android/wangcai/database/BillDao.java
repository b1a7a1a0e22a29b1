/*
 * Stores trade records in the bill table and reads them back per bank card as lists, counts, money
 * sums and report groupings. Each database method takes the lock supplied by BillBankDbHelper,
 * opens the database and runs its SQL. In a finally block it closes the cursor and database before
 * unlocking, so these calls run one at a time. queryStatements and buildCardSummaries both go
 * through buildStatements, which walks a card's records newest first. It buckets them by calendar
 * month or by credit-card billing cycle, stepping back with monthsBetween or
 * countMonthsOutsidePeriod, while queryMonthlyAmounts walks outlay records of all cards forward
 * month by month.
 */
package com.android.wangcai.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.wangcai.model.AmountEntry;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.BillSummary;
import com.android.wangcai.model.FinanceRecord;
import com.android.wangcai.model.MonthlyTotal;
import com.android.wangcai.model.ReportGroup;
import com.android.wangcai.model.TradeRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 账单的dao类
 * 信用卡账单是按账单周期而定的而不是1号到最后一天
 */

public class BillDao {

    /**
     * Column names used to build every SQL string below; readBill looks columns up by these names,
     * so it works only on queries that select all of them, and each of its callers uses SELECT *.
     */
    static final String TABLE_NAME = "bill";
    static final String COLUMN_ID = "id";
    static final String COLUMN_CONTENT = "content";
    static final String COLUMN_TIME = "time";
    static final String COLUMN_PHONE = "phone";
    static final String COLUMN_BANK_ID = "bankId";
    static final String COLUMN_CARD_NUM = "cardNum";
    /**
     * Stored as 1 or 0; the lists, counts and reports filter on 1, while rows with 0 and a NULL
     * reserved1 are what queryUnprocessed returns and deleteUnprocessed removes.
     */
    static final String COLUMN_PROCESSABLE = "processable";
    /**
     * Holds TradeType.getCode(), or -1 when saveBills gets a record with no type; bill reminders
     * are told apart from ordinary records only by this code.
     */
    static final String COLUMN_TRADE_TYPE = "tradeType";
    static final String COLUMN_MONEY = "money";
    static final String COLUMN_AMOUNT = "amount";
    static final String COLUMN_TRADE_TYPE_STR = "tradeTypeStr";
    /**
     * Written by saveBills as the inverse of processable and never changed by updateBill, so
     * querySent returns rows that were not processable when first inserted.
     */
    static final String COLUMN_SEND = "send";
    /**
     * Receives the record's description on insert and on update.
     */
    static final String COLUMN_MARK = "mark";
    /**
     * Not written by saveBills; markReserved sets it to 1, which takes a row out of
     * queryUnprocessed and deleteUnprocessed since both require it to be NULL.
     */
    static final String COLUMN_RESERVED1 = "reserved1";

    private BillBankDbHelper dbHelper;
    /**
     * Lock obtained from the helper rather than created here; every method that holds it also
     * closes the database before unlocking, so open/close pairs from different threads do not
     * interleave through this class.
     */
    private ReentrantLock lock;

    /**
     * Created on the first getInstance call and reused afterwards; later calls ignore the Context
     * they pass.
     */
    private static BillDao instance;

    // 电子账单的日期格式
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("MM.dd", Locale.CHINA);
    /**
     * Two-digit month used as the AmountEntry name in queryMonthlyAmounts; dayFormat supplies the
     * MM.dd titles and remarks of report sections. Both are static and shared by all callers.
     */
    private static SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.CHINA);

    /**
     * Private so instances come only from getInstance; the lock is taken from the helper.
     */
    private BillDao(Context context) {
        dbHelper = BillBankDbHelper.getInstance(context);
        lock = dbHelper.getLock();
    }

    public static BillDao getInstance(Context context) {
        if (instance == null) {
            instance = new BillDao(context);
        }
        return instance;

    }

    /**
     * 删除账单表所有数据
     */
    public void deleteAll() {
        // Removes every row regardless of card, flags or reserved1; any SQL error is printed and
        // swallowed, and the lock is still released in finally.
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM " + TABLE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
    }

    /**
     * 保存账单
     * 有事务开启
     *
     * @param records
     * @return
     */
    public boolean saveBills(List<TradeRecord> records) {
        // Null or empty input returns false without opening the database.
        if (records == null || records.size() == 0) {
            return false;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            lock.lock();
            db = dbHelper.getWritableDatabase();
            // One transaction covers the whole list: if any statement throws,
            // setTransactionSuccessful is skipped and endTransaction in finally rolls everything
            // back, so the method returns false and nothing from this call is kept.
            db.beginTransaction();
            for (int i = 0; i < records.size(); i++) {
                TradeRecord trade = records.get(i);
                // Null elements are skipped without affecting the result.
                if (trade != null) {
                    // Looks the id up first, so saving the same record twice never inserts a
                    // second row.
                    cursor = db.rawQuery("SELECT " + COLUMN_ID + " FROM " + TABLE_NAME
                            + " WHERE " + COLUMN_ID + "=?", new String[]{trade.getId() + ""});

                    if (cursor.moveToNext()) {
                        // The cursor is closed before each write because the same variable is
                        // reused for the next record; the finally block only deals with one left
                        // open by an exception.
                        cursor.close();
                        // 已存在的账单只更新卡号
                        db.execSQL("UPDATE " + TABLE_NAME + " SET "
                                        + COLUMN_CARD_NUM + "=? WHERE " + COLUMN_ID + "=?",
                                new Object[]{trade.getCardNum(), trade.getId()});
                        continue;
                    }

                    cursor.close();
                    // New rows store processable as 1/0, send as its inverse, a missing trade type
                    // as -1 and the description in the mark column; reserved1 is not listed.
                    // Example: a processable OUTLAY record gets processable=1 and send=0.
                    db.execSQL("INSERT INTO "
                            + TABLE_NAME
                            + "("
                            + COLUMN_ID + ","
                            + COLUMN_CONTENT + ","
                            + COLUMN_TIME + ","
                            + COLUMN_PHONE + ","
                            + COLUMN_BANK_ID + ","
                            + COLUMN_CARD_NUM + ","
                            + COLUMN_PROCESSABLE + ","
                            + COLUMN_TRADE_TYPE + ","
                            + COLUMN_MONEY + ","
                            + COLUMN_AMOUNT + ","
                            + COLUMN_TRADE_TYPE_STR + ","
                            + COLUMN_SEND + ","
                            + COLUMN_MARK + ")" +
                            " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{trade.getId(),
                            trade.getContent(),
                            trade.getTime(), trade.getPhoneNum(),
                            trade.getBankId(), trade.getCardNum(),
                            trade.isProcessable() ? 1 : 0,
                            trade.getTradeType() == null ? -1 : trade.getTradeType().getCode(),
                            trade.getMoney(),
                            trade.getAmount(),
                            trade.getTradeTypeStr(),
                            trade.isProcessable() ? 0 : 1,
                            trade.getDescription()});

                }
            }

            db.setTransactionSuccessful();
            // Returning here still runs finally, where endTransaction commits because the
            // transaction was marked successful.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // db is null only if opening failed, in which case no transaction was begun and
            // endTransaction must not be called.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            lock.unlock();
        }

        // Reached only after an exception was caught and printed.
        return false;
    }


    /**
     * 删除不可处理且未标记的账单
     */
    public void deleteUnprocessed() {
        // Deletes the same set of rows queryUnprocessed lists: processable=0 and reserved1 still
        // NULL, so rows marked by markReserved survive.
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE "
                    + COLUMN_PROCESSABLE + "=0 AND "
                    + COLUMN_RESERVED1 + " IS NULL");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }


    }

    /**
     * 查询某张卡的所有符合账单生成条件的账单
     *
     * @param card
     * @return
     */
    public ArrayList<TradeRecord> queryBills(BankCard card) {
        // A null card gives null, while a card with no matching rows gives an empty list; callers
        // need to handle both.
        if (card == null) {
            return null;
        }

        ArrayList<TradeRecord> items = new ArrayList<>();
        // Only processable rows that are not bill reminders, oldest first; there is no catch here,
        // so a SQL error propagates after finally closes the cursor and database and unlocks.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "
                + COLUMN_BANK_ID + "=? AND "
                + COLUMN_CARD_NUM + "=? AND "
                + COLUMN_PROCESSABLE + "=1 AND "
                + COLUMN_TRADE_TYPE + "!=" + TradeRecord.TradeType.BILLREMINDER.getCode() + " "
                + "ORDER BY " + COLUMN_TIME;

        lock.lock();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{card.getBankId(), card.getCardNum()});

            while (cursor.moveToNext()) {
                items.add(readBill(cursor));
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
        return items;
    }

    public int countBills(BankCard card) {
        // Counts the same rows queryBills would return; a null card counts as 0.
        if (card == null) {
            return 0;
        }

        String sql = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE "
                + COLUMN_BANK_ID + "=? AND "
                + COLUMN_CARD_NUM + "=? AND "
                + COLUMN_PROCESSABLE + "=1 AND "
                + COLUMN_TRADE_TYPE + "!=" + TradeRecord.TradeType.BILLREMINDER.getCode();

        lock.lock();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int count = 0;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{card.getBankId(), card.getCardNum()});
            if (cursor.moveToFirst()) {
                // COUNT(*) without GROUP BY always yields one row, so moveToFirst succeeds
                // whenever the query runs.
                count = cursor.getInt(0);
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
        return count;
    }

    /**
     * 查询某个账单周期内当前卡的账单
     *
     * @param card
     * @param start
     * @param end
     * @return
     */
    public ArrayList<TradeRecord> queryBillsInPeriod(BankCard card, long start, long end) {
        // Same filter as queryBills plus a time between start and end with both ends included,
        // newest first; start and end are epoch milliseconds, matching the time column.
        if (card == null) {
            return null;
        }

        ArrayList<TradeRecord> items = new ArrayList<>();
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "
                + COLUMN_BANK_ID + "=? AND "
                + COLUMN_CARD_NUM + "=? AND "
                + COLUMN_PROCESSABLE + "=1 AND "
                + COLUMN_TIME + ">=? AND "
                + COLUMN_TIME + "<=? "
                + " AND "
                + COLUMN_TRADE_TYPE + "!=" + TradeRecord.TradeType.BILLREMINDER.getCode()
                + " ORDER BY " + COLUMN_TIME + " DESC";

        lock.lock();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{card.getBankId(), card.getCardNum(), start + "", end + ""});

            while (cursor.moveToNext()) {
                items.add(readBill(cursor));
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
        return items;
    }

    /**
     * 根据账单类型和卡找到某张卡的账单提醒
     *
     * @param card
     * @return
     */
    public ArrayList<TradeRecord> queryBillReminders(BankCard card) {
        // Returns only bill-reminder rows of the card, newest first; null for a null card.
        if (card == null) {
            return null;
        }

        ArrayList<TradeRecord> items = new ArrayList<>();
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "
                + COLUMN_BANK_ID + "=? AND "
                + COLUMN_CARD_NUM + "=? AND "
                + COLUMN_PROCESSABLE + "=1 AND "
                + COLUMN_TRADE_TYPE + "=" + TradeRecord.TradeType.BILLREMINDER.getCode()
                + " ORDER BY " + COLUMN_TIME + " DESC";

        lock.lock();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{card.getBankId(), card.getCardNum()});

            while (cursor.moveToNext()) {
                items.add(readBill(cursor));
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


        return items;
    }


    /**
     * 查找该卡的指定账单周期内的账单提醒
     *
     * @param card
     * @param start
     * @param end
     * @return
     */
    public TradeRecord queryBillReminderInPeriod(BankCard card, long start, long end) {
        // Because rows are ordered newest first, only the latest reminder inside [start, end] is
        // returned, or null when none falls in the range.
        if (card == null) {
            return null;
        }

        TradeRecord billReminder = null;

        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "
                + COLUMN_BANK_ID + "=? AND "
                + COLUMN_CARD_NUM + "=? AND "
                + COLUMN_PROCESSABLE + "=1 AND "
                + COLUMN_TIME + ">=? AND "
                + COLUMN_TIME + "<=? "
                + " AND "
                + COLUMN_TRADE_TYPE + "=" + TradeRecord.TradeType.BILLREMINDER.getCode()
                + " ORDER BY " + COLUMN_TIME + " DESC";

        lock.lock();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{card.getBankId(), card.getCardNum(), start + "", end + ""});

            if (cursor.moveToFirst()) {
                billReminder = readBill(cursor);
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
        return billReminder;
    }

    /**
     * 查询所有报表;
     *
     * @param card
     * @return
     */
    public ArrayList<ReportGroup> queryStatements(BankCard card) {
        // Passing false makes credit cards group by billing cycle; deposit cards use calendar
        // months either way.
        return buildStatements(card, false);
    }

    /**
     * @param card
     * @param onlyMonth 是否对信用卡也按自然月统计
     * @return
     */
    private ArrayList<ReportGroup> buildStatements(BankCard card, boolean onlyMonth) {
        // Returns one ReportGroup per year, newest first, each holding BillSummary sections newest
        // first whose items are in descending time order; null for a null card or card type, and
        // an empty list when no rows match. The open section starts at today and records arrive
        // newest first, so each record either joins the open section or forces a step back one
        // section at a time; skipped months or cycles become sections with empty item lists.
        if (card == null || card.getCardType() == null) {
            return null;
        }

        ArrayList<ReportGroup> groups = new ArrayList<>();
        ArrayList<BillSummary> sums = new ArrayList<>();
        ArrayList<TradeRecord> items = new ArrayList<>();
        ReportGroup group = null;
        BillSummary section = null;

        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "
                + COLUMN_BANK_ID + "=? AND "
                + COLUMN_CARD_NUM + "=? AND "
                + COLUMN_PROCESSABLE + "=1 AND "
                + COLUMN_TRADE_TYPE + "!=" + TradeRecord.TradeType.BILLREMINDER.getCode() + " "
                + "ORDER BY " + COLUMN_TIME + " DESC";

        lock.lock();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{card.getBankId(), card.getCardNum()});

            // True while the open credit-card cycle ends today and this month's statement date has
            // already passed, so the first step back only pulls the end to this month's statement
            // date instead of moving it a month earlier.
            boolean firstRecord;

            Calendar calendar = Calendar.getInstance();
            // Calendar-month mode: calendar starts at now and moves back one month per step as
            // older records arrive.
            if (card.getCardType() == BankCard.CardType.DEPOSIT_CARD || onlyMonth) {
                while (cursor.moveToNext()) {
                    TradeRecord trade = readBill(cursor);
                    // The first group and section are opened lazily on the first row, so a card
                    // with no rows produces no groups at all.
                    if (group == null) {
                        group = new ReportGroup();
                        group.setPeriod(calendar.get(Calendar.YEAR));
                        section = buildMonthSection(calendar);
                    }
                    // monthsBetween returns the unsigned month distance from the open month; 0
                    // means the record belongs to it.
                    int monthsAway = monthsBetween(trade, calendar);
                    if (monthsAway == 0) {
                        items.add(trade);
                    } else if (monthsAway > 0) {
                        // Each step closes the open section and opens the previous month. Example:
                        // open month March, record from the previous November gives 4, so sections
                        // for March, February, January and December are closed, the step from
                        // January to December also closes the year group, and the record goes into
                        // a new November section.
                        for (int i = 0; i < monthsAway; i++) {
                            calendar.add(Calendar.MONTH, -1);
                            // Comparing the stepped month's year with the group's year decides
                            // whether only the section closes or the whole year group closes and a
                            // new one starts.
                            if (calendar.get(Calendar.YEAR) == group.getPeriod()) {
                                section.setItems(items);
                                sums.add(section);
                                items = new ArrayList<>();
                                section = buildMonthSection(calendar);
                            } else {
                                // 新的一年要构建新的年度报表分组
                                section.setItems(items);
                                sums.add(section);
                                group.setSummaries(sums);
                                groups.add(group);

                                items = new ArrayList<>();
                                sums = new ArrayList<>();
                                section = buildMonthSection(calendar);
                                group = new ReportGroup();
                                group.setPeriod(calendar.get(Calendar.YEAR));
                            }

                            // Only the last step adds the record, so intermediate months keep
                            // empty item lists.
                            if (i == monthsAway - 1) {
                                items.add(trade);
                            }
                        }
                    }

                }
            } else {
                // Billing-cycle mode for other card types: tempStart and tempEnd bound the open
                // cycle, beginning with the one that contains today.
                Calendar tempStart = (Calendar) calendar.clone();
                // 设置当前账单日
                tempStart.set(Calendar.DAY_OF_MONTH, card.getCurrentStatementDate());
                // 如果今天不晚于本月账单日 则周期从上个月账单日的次日开始
                // 否则从本月账单日的次日开始

                if (!tempStart.before(calendar)) {
                    // tempStart still carries the current time of day, so today being the
                    // statement day itself also lands here. Example: statement day 10, today the
                    // 5th: the cycle starts the day after last month's statement date and
                    // firstRecord is false. With today the 20th the else branch keeps this month's
                    // 10th, so the cycle runs from the 11th to today.
                    tempStart.add(Calendar.MONTH, -1);
                    tempStart.set(Calendar.DAY_OF_MONTH, card.computeStatementDate(tempStart.get(Calendar.YEAR), tempStart.get(Calendar.MONTH)));
                    firstRecord = false;
                } else {
                    firstRecord = true;
                }

                // The cycle begins the day after the statement date at 00:00:00.000 and ends today
                // at 23:59:59.999, so the inclusive checks in countMonthsOutsidePeriod cover whole
                // days.
                tempStart.add(Calendar.DAY_OF_MONTH, 1);
                clampToStartOfDay(tempStart);

                Calendar tempEnd = (Calendar) calendar.clone();
                clampToEndOfDay(tempEnd);
                while (cursor.moveToNext()) {
                    TradeRecord trade = readBill(cursor);
                    // The group year comes from the cycle start, so a cycle spanning two years is
                    // filed under the year it began.
                    if (group == null) {
                        group = new ReportGroup();
                        group.setPeriod(tempStart.get(Calendar.YEAR));
                        section = buildPeriodSection(tempStart, tempEnd);
                    }
                    // 在当前账单周期内则直接加入
                    // 否则逐个周期向前推进 每推进一个周期建立新的子组 账单加入最后一个周期
                    int index = countMonthsOutsidePeriod(trade, tempStart, tempEnd);
                    // countMonthsOutsidePeriod gives 0 inside the open cycle, otherwise the number
                    // of cycles to step back.
                    if (index == 0) {
                        items.add(trade);
                    } else if (index > 0) {
                        for (int i = 0; i < index; i++) {
                            // Moving tempStart back a day lands on the current statement date;
                            // going back a month, setting that month's statement date and adding a
                            // day gives the previous cycle's start. Example with statement day 10
                            // in both months: a start on the 11th of month M becomes the 11th of
                            // M-1.
                            tempStart.add(Calendar.DAY_OF_MONTH, -1);
                            tempStart.add(Calendar.MONTH, -1);
                            tempStart.set(Calendar.DAY_OF_MONTH, card.computeStatementDate(tempStart.get(Calendar.YEAR), tempStart.get(Calendar.MONTH)));
                            tempStart.add(Calendar.DAY_OF_MONTH, 1);

                            // The end normally moves back a month to the previous statement date;
                            // on the first step from a cycle ending today it stays in this month
                            // and only snaps to this month's statement date, keeping 23:59:59.999.
                            // Example: today the 20th, statement day 10: the first step ends the
                            // cycle on the 10th of this month, later steps on the 10th of each
                            // earlier month.
                            if (!firstRecord) {
                                tempEnd.add(Calendar.MONTH, -1);
                            } else {
                                firstRecord = false;
                            }
                            tempEnd.set(Calendar.DAY_OF_MONTH, card.computeStatementDate(tempEnd.get(Calendar.YEAR), tempEnd.get(Calendar.MONTH)));

                            // Same year test as the month branch, using the cycle start.
                            if (tempStart.get(Calendar.YEAR) == group.getPeriod()) {
                                section.setItems(items);
                                sums.add(section);
                                items = new ArrayList<>();
                                section = buildPeriodSection(tempStart, tempEnd);
                            } else {
                                section.setItems(items);
                                sums.add(section);
                                group.setSummaries(sums);
                                groups.add(group);

                                items = new ArrayList<>();
                                sums = new ArrayList<>();
                                section = buildPeriodSection(tempStart, tempEnd);
                                group = new ReportGroup();
                                group.setPeriod(tempStart.get(Calendar.YEAR));

                            }

                            if (i == index - 1) {
                                items.add(trade);
                            }
                        }
                    }
                }

            }

            // Closes the section and group still open after the last row; skipped when there were
            // no rows, leaving groups empty.
            if (group != null) {
                section.setItems(items);
                sums.add(section);
                group.setSummaries(sums);
                groups.add(group);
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

        return groups;
    }

    /**
     * Turns year groups into one flat list: for each group in order, a BillSummary whose type is
     * set to the year, followed by that year's sections. getOutlay(true) is called on each
     * section, with its result unused, before the section is added.
     */
    private ArrayList<BillSummary> flattenStatements(ArrayList<ReportGroup> monthlyStatements) {
        ArrayList<BillSummary> sums = new ArrayList<>();
        for (int i = 0; i < monthlyStatements.size(); i++) {
            ReportGroup group = monthlyStatements.get(i);
            BillSummary year = new BillSummary();
            year.setType(group.getPeriod());
            sums.add(year);

            for (int m = 0; m < group.getSummaries().size(); m++) {
                group.getSummaries().get(m).getOutlay(true);
                sums.add(group.getSummaries().get(m));
            }
        }

        return sums;
    }

    /**
     * Builds one MonthlyTotal per row position across all cards; null for null or empty input.
     * Statements are built with onlyMonth true so credit cards also use calendar months, then
     * flattened per card.
     */
    public ArrayList<MonthlyTotal> buildCardSummaries(ArrayList<BankCard> cards) {
        if (cards == null || cards.size() == 0) {
            return null;
        }

        ArrayList<MonthlyTotal> monthlyTotals = new ArrayList<>();
        Map<BankCard, ArrayList<BillSummary>> cardTotals = new LinkedHashMap<>();

        int maxRows = 0;
        ArrayList<SortKey> keys = new ArrayList<>();
        ArrayList<ArrayList<BillSummary>> sums = new ArrayList<>();

        for (int i = 0; i < cards.size(); i++) {
            ArrayList<ReportGroup> monthlyStatements = buildStatements(cards.get(i), true);

            if (monthlyStatements != null && monthlyStatements.size() > 0) {
                ArrayList<BillSummary> summaries = flattenStatements(monthlyStatements);
                if (summaries != null && summaries.size() > 0) {
                    if (maxRows < summaries.size()) maxRows = summaries.size();
                    SortKey key = new SortKey();
                    key.size = summaries.size();
                    key.index = i;
                    keys.add(key);
                    sums.add(summaries);
                }
            } else {
                // A card without statements still gets a size-0 key and an empty list, so it takes
                // part in every row with amount 0.
                SortKey key = new SortKey();
                key.size = 0;
                key.index = i;
                keys.add(key);
                sums.add(new ArrayList<BillSummary>());
            }
        }

        // SortKey orders by size descending and Collections.sort is stable, so cards with equally
        // long lists keep their input order; the LinkedHashMap keeps this order for the row loop,
        // putting longer lists first.
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            SortKey key = keys.get(i);
            cardTotals.put(cards.get(key.index), sums.get(key.index));
        }

        double rowTotal = 0;
        MonthlyTotal total = null;
        // Row i combines entry i of every card's flattened list; rows are matched by position, not
        // by month value.
        for (int i = 0; i < maxRows; i++) {
            // 每一行汇总所有卡在同一位置的摘要
            for (Map.Entry<BankCard, ArrayList<BillSummary>> bankCardTotal : cardTotals.entrySet()) {
                int row = i;
                ArrayList<BillSummary> billSummaries = bankCardTotal.getValue();
                BankCard bankCard = bankCardTotal.getKey();

                if (billSummaries.size() > row) {
                    BillSummary summary = billSummaries.get(row);
                    // A type above 0 marks a year entry from flattenStatements. If no total exists
                    // yet, the row becomes a MonthlyTotal carrying only the year and the loop
                    // breaks, so year rows get no records or sum; a year entry met after the total
                    // exists adds nothing for that card.
                    if (summary.getType() > 0) {
                        // 年份
                        if (total == null) {
                            total = new MonthlyTotal();
                            total.setYear(summary.getType());
                            break;
                        }
                    } else if (total == null) {
                        // 非年份处理
                        total = new MonthlyTotal();
                        // The first month entry of the row starts the total, taking its month from
                        // getDay and the card's outlay as the first record.
                        total.setMonth(summary.getDay());
                        ArrayList<FinanceRecord> amounts = new ArrayList<>();
                        amounts.add(buildFinanceRecord(bankCard, summary));
                        total.setRecords(amounts);
                        rowTotal += summary.getOutlay(true);
                    } else {
                        // Later cards add their outlay to rowTotal and a record of their own.
                        rowTotal += summary.getOutlay(true);
                        total.getRecords().add(buildFinanceRecord(bankCard, summary));
                    }
                } else {
                    // 没有对应的摘要则金额记为0
                    if (total != null) {
                        // A card whose list is shorter than the row index gets a record with
                        // amount 0.
                        total.getRecords().add(buildFinanceRecord(bankCard, null));
                    }
                }

                // The running sum is rewritten after each card, so once the inner loop ends it
                // holds the row's full total.
                total.setTotal(rowTotal);
            }

            // total and rowTotal are reset so the next row starts fresh.
            monthlyTotals.add(total);
            total = null;
            rowTotal = 0;
        }
        return monthlyTotals;

    }

    /**
     * Copies the card's bank id, name and number into a FinanceRecord; a null section yields
     * amount 0.
     */
    private FinanceRecord buildFinanceRecord(BankCard card, BillSummary section) {
        FinanceRecord rec = new FinanceRecord();
        rec.setBankId(card.getBankId());
        rec.setCardName(card.getCardName());
        rec.setCardNum(card.getCardNum());
        if (section != null) {
            rec.setAmount(section.getOutlay(true));
        } else {
            rec.setAmount(0);
        }
        return rec;
    }


    /**
     * Earliest time over processable rows of all cards; 0 when the cursor has no row.
     */
    public long queryEarliestTime() {
        long earliestTime = 0;
        String sql = "SELECT MIN(" + COLUMN_TIME + ") FROM " + TABLE_NAME
                + " WHERE " + COLUMN_PROCESSABLE + "=1";
        lock.lock();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                earliestTime = cursor.getLong(0);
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
        return earliestTime;
    }


    /**
     * 查询所有不可处理且未标记的账单
     *
     * @return
     */
    public ArrayList<TradeRecord> queryUnprocessed() {
        // Lists rows of all cards that are not processable and not yet marked by markReserved,
        // newest first.
        ArrayList<TradeRecord> items = new ArrayList<>();

        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "
                + COLUMN_PROCESSABLE + "=0 " + "AND "
                + COLUMN_RESERVED1 + " IS NULL " + "ORDER BY "
                + COLUMN_TIME + " DESC";

        lock.lock();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                items.add(readBill(cursor));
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

        return items;
    }

    /**
     * Rows with send=1 from all cards, newest first; processable and reserved1 are not checked.
     */
    public ArrayList<TradeRecord> querySent() {
        ArrayList<TradeRecord> items = new ArrayList<>();

        String sql = "SELECT * FROM " + TABLE_NAME +
                " WHERE " + COLUMN_SEND + "=1 ORDER BY " + COLUMN_TIME + " DESC";

        lock.lock();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                TradeRecord item = readBill(cursor);
                items.add(item);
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

        return items;
    }

    /**
     * 查询某张卡不限周期内某类型账单的金额总和
     *
     * @param card
     * @param tradeType 账单类型
     * @return
     */
    public double sumMoneyByType(BankCard card, TradeRecord.TradeType tradeType) {
        // Sums money over all time for the card and type, counting only rows with money above 0;
        // processable is not checked, so unprocessable rows of that type are included. SQL errors
        // are printed and give 0.
        if (card == null) {
            return 0;
        }

        double money = 0;
        String sql = "SELECT SUM(" + COLUMN_MONEY + ") FROM " + TABLE_NAME
                + " WHERE " + COLUMN_BANK_ID + "=? AND " + COLUMN_CARD_NUM + "=? AND "
                + COLUMN_TRADE_TYPE + "=? AND " + COLUMN_MONEY + ">0";

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            lock.lock();
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{card.getBankId(), card.getCardNum(), tradeType.getCode() + ""});
            if (cursor.moveToFirst()) {
                money = cursor.getDouble(0);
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


        return money;
    }

    /**
     * 查询某张卡当前账单周期的某类型账单金额总和
     *
     * @param card
     * @param tradeType
     * @return
     */
    public double sumMoneyInBillingCycle(BankCard card, TradeRecord.TradeType tradeType) {
        // Sums positive money of one type from the start of the current cycle onward, with no
        // upper time bound; a null card or card type gives 0.
        double money = 0;
        if (card == null || card.getCardType() == null) {
            return money;
        }
        long start;
        Calendar calendar = Calendar.getInstance();
        // 如果是信用卡
        if (card.getCardType() == BankCard.CardType.CREDIT_CARD) {
            Calendar tempStart = (Calendar) calendar.clone();
            tempStart.set(Calendar.DAY_OF_MONTH, card.getCurrentStatementDate());
            // The day-of-month test makes the statement day itself, at any time of day, belong to
            // the cycle that ends on it. Example: statement day 10 in both months; on the 5th or
            // the 10th the start is the 11th of last month at 00:00, on the 20th it is the 11th of
            // this month.
            if (calendar.before(tempStart) || calendar.get(Calendar.DAY_OF_MONTH) == tempStart.get(Calendar.DAY_OF_MONTH)) {
                // 今天不晚于账单日 周期从上个月账单日的次日开始
                tempStart.add(Calendar.MONTH, -1);
                tempStart.set(Calendar.DAY_OF_MONTH, card.computeStatementDate(
                        tempStart.get(Calendar.YEAR),
                        tempStart.get(Calendar.MONTH)
                ));
                tempStart.add(Calendar.DAY_OF_MONTH, 1);
                clampToStartOfDay(tempStart);
                start = tempStart.getTimeInMillis();
            } else {
                // Today is past the statement date, so the cycle starts the day after this month's
                // statement date.
                tempStart.add(Calendar.DAY_OF_MONTH, 1);
                clampToStartOfDay(tempStart);
                start = tempStart.getTimeInMillis();
            }

        } else {
            // 其他卡从本月1号开始
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // Other card types count from the 1st of this month at 00:00.
            clampToStartOfDay(calendar);
            start = calendar.getTimeInMillis();
        }

        // As in sumMoneyByType, processable is not filtered here.
        String sql = "SELECT SUM(" + COLUMN_MONEY + ") FROM " + TABLE_NAME
                + " WHERE " + COLUMN_BANK_ID + "=? AND " + COLUMN_CARD_NUM + "=? AND "
                + COLUMN_TRADE_TYPE + "=? AND " + COLUMN_TIME + ">=? "
                + "AND " + COLUMN_MONEY + ">0";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            lock.lock();
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql,
                    new String[]{card.getBankId(), card.getCardNum(),
                            tradeType.getCode() + "", start + ""});

            if (cursor.moveToFirst()) {
                money = cursor.getDouble(0);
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

        return money;
    }

    /**
     * 查询一个周期的总和
     *
     * @param card
     * @param start
     * @param end
     * @param type
     * @return
     */
    public double sumMoneyInPeriod(BankCard card, long start, long end, TradeRecord.TradeType type) {
        // Inclusive [start, end] sum of positive money for one type; processable is not filtered,
        // a null card returns 0 and SQL errors give 0 after printing.
        if (card == null) {
            return 0;
        }

        double money = 0;
        String sql = "SELECT SUM(" + COLUMN_MONEY + ") FROM " + TABLE_NAME +
                " WHERE " + COLUMN_BANK_ID + "=? AND " + COLUMN_CARD_NUM + "=? AND "
                + COLUMN_TRADE_TYPE + "=? AND "
                + COLUMN_TIME + ">=? AND "
                + COLUMN_TIME + "<=? "
                + "AND " + COLUMN_MONEY + ">0";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            lock.lock();
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql,
                    new String[]{card.getBankId(), card.getCardNum(),
                            type.getCode() + "", start + "", end + ""});

            if (cursor.moveToFirst()) {
                money = cursor.getDouble(0);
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

        return money;
    }

    /**
     * 查询当前卡最新的一条账单
     *
     * @param card
     * @return
     */
    public TradeRecord queryLatestBill(BankCard card) {
        // Newest processable non-reminder row of the card, or null; errors are printed and also
        // give null.
        TradeRecord trade = null;
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "
                + COLUMN_BANK_ID + "=? AND "
                + COLUMN_CARD_NUM + "=? AND "
                + COLUMN_PROCESSABLE + "=1 AND "
                + COLUMN_TRADE_TYPE + "!=" + TradeRecord.TradeType.BILLREMINDER.getCode() + " "
                + "ORDER BY " + COLUMN_TIME + " DESC LIMIT 1";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            lock.lock();
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{card.getBankId(), card.getCardNum()});

            if (cursor.moveToFirst()) {
                trade = readBill(cursor);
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

        return trade;
    }


    /**
     * Rewrites bank, card number, processable, trade type, money, amount, type text and mark for
     * the row with the record's id; content, time, phone, send and reserved1 keep their stored
     * values. Returns true even when no row has that id, because execSQL reports no row count.
     */
    public boolean updateBill(TradeRecord trade) {
        if (trade == null) {
            return false;
        }

        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = dbHelper.getWritableDatabase();
            db.execSQL("UPDATE " + TABLE_NAME + " SET "
                            + COLUMN_BANK_ID + "=?,"
                            + COLUMN_CARD_NUM + "=?,"
                            + COLUMN_PROCESSABLE + "=?,"
                            + COLUMN_TRADE_TYPE + "=?,"
                            + COLUMN_MONEY + "=?,"
                            + COLUMN_AMOUNT + "=?,"
                            + COLUMN_TRADE_TYPE_STR + "=?,"
                            + COLUMN_MARK + "=? WHERE " + COLUMN_ID + "=?",
                    new Object[]{trade.getBankId(), trade.getCardNum(),
                            trade.isProcessable(), trade.getTradeType().getCode(),
                            trade.getMoney(), trade.getAmount(), trade.getTradeTypeStr(),
                            trade.getDescription(), trade.getId()});
        } catch (Exception e) {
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


    /**
     * Selects whole rows only to test whether one exists; returning true inside try still runs
     * finally, which closes the cursor and database and unlocks.
     */
    public boolean existsBill(int id) {
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + "=?";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            lock.lock();
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{id + ""});
            if (cursor.moveToNext()) {
                return true;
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

        return false;
    }

    /**
     * Builds an AmountEntry named by the month text with the given total.
     */
    private AmountEntry createMonthlyAmount(String month, double total) {
        AmountEntry amount = new AmountEntry();
        amount.setAmount(total);
        amount.setName(month);
        return amount;
    }

    /**
     * Returns 12 entries: the last `months` calendar months ending with the current one, holding
     * outlay totals across all cards, followed by 12 - months later months marked selected; null
     * unless 1 <= months <= 12.
     */
    public ArrayList<AmountEntry> queryMonthlyAmounts(int months) {
        final ArrayList<AmountEntry> totals;
        if (months <= 0 || months > 12) {
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        // Starts at the 1st, 00:00, of the month months-1 back; with months 3 and today in month M
        // the first month is M-2.
        calendar.add(Calendar.MONTH, -(months - 1));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        clampToStartOfDay(calendar);

        totals = new ArrayList<>();
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "
                + COLUMN_PROCESSABLE + "=1 AND "
                + COLUMN_TRADE_TYPE + "=? AND "
                + COLUMN_TIME + ">=?"
                + " ORDER BY " + COLUMN_TIME;

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            lock.lock();
            db = dbHelper.getReadableDatabase();
            // Only processable OUTLAY rows at or after the start, oldest first, so calendar only
            // ever moves forward.
            cursor = db.rawQuery(sql, new String[]{TradeRecord.TradeType.OUTLAY.getCode() + "", calendar.getTimeInMillis() + ""});

            boolean newSection = true;
            double total = 0;
            TradeRecord trade;
            while (cursor.moveToNext()) {
                trade = readBill(cursor);
                int index = monthsBetween(trade, calendar);

                if (index == 0) {
                    total += trade.getMoney();
                    newSection = false;
                } else {
                    if (index > 0) {
                        // Each step emits the open month's total, 0 for skipped months, moves to
                        // the next month and on the last step starts the new month's total with
                        // this record. Example: 15 spent in M-2, then a record of 7 in M: index 2
                        // emits M-2:15 and M-1:0, leaving total 7 pending for M.
                        for (int i = 0; i < index; i++) {
                            totals.add(createMonthlyAmount(monthFormat.format(calendar.getTime()), total));
                            total = 0;
                            if (i == index - 1) {
                                total += trade.getMoney();
                            }
                            calendar.add(Calendar.MONTH, 1);
                            newSection = true;
                        }
                    }
                }

            }
            // 最后一个月份的合计尚未加入时补上
            if (!newSection) {
                // Emits the open month when its last record arrived without a step; after a step
                // the pending total is instead emitted by the next entry below.
                totals.add(createMonthlyAmount(monthFormat.format(calendar.getTime()), total));
                total = 0;
                calendar.add(Calendar.MONTH, 1);
            }

            // 补足到要显示的月份数
            int filled = totals.size();
            // Pads with later months up to `months` entries; the first padded entry carries any
            // pending total, then total is reset. Continuing the example with months 3: M is
            // emitted with 7, giving three entries.
            for (int i = 0; i < months - filled; i++) {
                totals.add(createMonthlyAmount(monthFormat.format(calendar.getTime()), total));
                total = 0;
                calendar.add(Calendar.MONTH, 1);
            }

            // 剩下的月份补足到12个月并标记
            for (int i = 0; i < 12 - months; i++) {
                // The remaining 12 - months entries are the months after the window, flagged with
                // setSelected(true); for months 3 and current month M that is M+1 through M+9.
                AmountEntry entry = createMonthlyAmount(monthFormat.format(calendar.getTime()), total);
                entry.setSelected(true);
                totals.add(entry);
                calendar.add(Calendar.MONTH, 1);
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


        return totals;
    }

    /**
     * Returns true even if no row had that id; false only when the SQL throws.
     */
    public boolean deleteById(int id) {
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + "=?",
                    new Object[]{id});
        } catch (Exception e) {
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

    /**
     * Setting reserved1 removes the row from queryUnprocessed and deleteUnprocessed without
     * changing processable.
     */
    public boolean markReserved(int id) {
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = dbHelper.getWritableDatabase();
            db.execSQL("UPDATE " + TABLE_NAME + " SET " + COLUMN_RESERVED1 + "=1 WHERE "
                    + COLUMN_ID + "=?", new Object[]{id});
        } catch (Exception e) {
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

    /**
     * 删除某张卡的所有账单
     *
     * @param bankId
     * @param cardNum
     * @return
     */
    public boolean deleteByCard(String bankId, String cardNum) {
        // Removes every row of the card, including reminders and unprocessable rows; a null bankId
        // or cardNum binds NULL, which matches no row under '='.
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE "
                            + COLUMN_BANK_ID + "=? AND "
                            + COLUMN_CARD_NUM + "=?",
                    new Object[]{bankId, cardNum});
        } catch (Exception e) {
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


///////////////////////////////////////////////////////////////////////////////////////////////////
/////////////////////////////////// 私有方法区///////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 将时分秒毫秒置零 即一天的开始
     *
     * @param calendar
     */
    private void clampToStartOfDay(Calendar calendar) {
        // Used so range starts include the whole first day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * 一天的结尾 也就是23:59:59.999
     *
     * @param calendar
     */
    private void clampToEndOfDay(Calendar calendar) {
        // Gives the inclusive end of the open cycle in buildStatements.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }

    /**
     * 构建按自然月的账单摘要
     *
     * @param calendar
     * @return
     */
    private BillSummary buildMonthSection(Calendar calendar) {
        // day holds the 1-based month; the title is the 1st of that month formatted as MM.dd.
        BillSummary section = new BillSummary();
        Calendar tempCalendar = (Calendar) calendar.clone();
        section.setDay(tempCalendar.get(Calendar.MONTH) + 1);
        tempCalendar.set(Calendar.DAY_OF_MONTH, 1);
        section.setTitle(dayFormat.format(tempCalendar.getTime()));
        // Adding a month then subtracting a day yields the month's last day; the copy keeps
        // calendar's time of day for the comparison with now.
        tempCalendar.add(Calendar.MONTH, 1);
        tempCalendar.add(Calendar.DAY_OF_MONTH, -1);
        Calendar now = Calendar.getInstance();
        // 月末晚于今天时 结束日取今天
        if (tempCalendar.after(now)) {
            section.setRemark(dayFormat.format(now.getTime()));
        } else {
            section.setRemark(dayFormat.format(tempCalendar.getTime()));
        }
        return section;
    }

    private BillSummary buildPeriodSection(Calendar start, Calendar end) {
        BillSummary section = new BillSummary();
        // The month number comes from the cycle start, so a cycle from the 11th of month 5 to the
        // 10th of month 6 is labelled 5.
        section.setDay(start.get(Calendar.MONTH) + 1);
        section.setTitle(dayFormat.format(start.getTime()));
        section.setRemark(dayFormat.format(end.getTime()));
        return section;
    }


    /**
     * 计算一条账单与给定月份相差的月份数
     *
     * @param trade
     * @param calendar
     * @return
     */
    private int monthsBetween(TradeRecord trade, Calendar calendar) {
        // Unsigned month distance between the record's month and calendar's month, counting across
        // years. Example: calendar in March (2), record in November (10) of the previous year:
        // (2+1) + (12-10-1) + 0 = 4. In the same year, January against April gives 3.
        int index;
        Calendar c = Calendar.getInstance();
        Calendar now = (Calendar) calendar.clone();
        c.setTimeInMillis(trade.getTime());

        int curYear = now.get(Calendar.YEAR);
        int recYear = c.get(Calendar.YEAR);
        int curMonth = now.get(Calendar.MONTH);
        int recMonth = c.get(Calendar.MONTH);
        if (curYear == recYear) {
            if (curMonth == recMonth) {
                index = 0;
            } else {
                index = Math.abs(curMonth - recMonth);
            }
        } else {
            if (curYear > recYear) {
                index = (curMonth + 1) + (12 - recMonth - 1)
                        + (curYear - recYear - 1) * 12;
            } else {
                index = (12 - curMonth - 1) + (recMonth + 1)
                        + (recYear - curYear - 1) * 12;
            }
        }
        return index;
    }

    /**
     * 计算一条账单与账单周期相差的周期数
     *
     * @param trade
     * @param start
     * @param end
     * @return
     */
    private int countMonthsOutsidePeriod(TradeRecord trade, Calendar start, Calendar end) {
        // Returns 0 when the record lies in [start, end] inclusive. Older records step a copy of
        // start back one calendar month at a time until the record is at or after it, counting
        // steps, and newer ones step end forward; statement dates are not recomputed. Example:
        // start on the 11th of month M, record on the 5th of M-2: start goes to the 11th of M-1,
        // M-2, then M-3, giving 3.
        int index = 0;
        Calendar c = Calendar.getInstance();
        Calendar periodStart = (Calendar) start.clone();
        Calendar periodEnd = (Calendar) end.clone();
        c.setTimeInMillis(trade.getTime());

        if ((c.before(periodEnd) && c.after(periodStart))
                || c.equals(periodStart) || c.equals(periodEnd)) {
            index = 0;
        } else if (c.before(periodStart)) {
            do {
                periodStart.add(Calendar.MONTH, -1);
                index++;
            } while (!c.after(periodStart) && !c.equals(periodStart));
        } else {
            do {
                periodEnd.add(Calendar.MONTH, 1);
                index++;
            } while (!c.before(periodEnd) && !c.equals(periodEnd));
        }

        return index;
    }


///////////////////////////////////////////////////////////////////////////////////////////////////
//////////////////////////////////// 私有类区///////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////////////////


    private TradeRecord readBill(Cursor cursor) {
        // Maps one SELECT * row into a TradeRecord; processable becomes true only for 1, trade
        // type is resolved with fromCode, and send and reserved1 are not read.
        TradeRecord trade = new TradeRecord();
        trade.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
        trade.setBankId(cursor.getString(cursor.getColumnIndex(COLUMN_BANK_ID)));
        trade.setCardNum(cursor.getString(cursor.getColumnIndex(COLUMN_CARD_NUM)));
        trade.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
        trade.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_TIME)));
        trade.setPhoneNum(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)));
        trade.setProcessable(cursor.getInt(cursor.getColumnIndex(COLUMN_PROCESSABLE)) == 1 ? true : false);
        trade.setTradeType(TradeRecord.TradeType.fromCode(cursor.getInt(cursor.getColumnIndex(COLUMN_TRADE_TYPE))));
        trade.setMoney(cursor.getDouble(cursor.getColumnIndex(COLUMN_MONEY)));
        trade.setAmount(cursor.getDouble(cursor.getColumnIndex(COLUMN_AMOUNT)));
        trade.setTradeTypeStr(cursor.getString(cursor.getColumnIndex(COLUMN_TRADE_TYPE_STR)));
        trade.setDescription(cursor.getString(cursor.getColumnIndex(COLUMN_MARK)));
        return trade;
    }

    /**
     * Pairs a card's flattened list size with its position in the input list so buildCardSummaries
     * can reorder cards by size.
     */
    private class SortKey implements Comparable {
        public Integer size;
        public Integer index;

        @Override
        public int compareTo(Object another) {
            return compareBySize((SortKey) another);
        }

        /**
         * Negating the ascending comparison sorts larger sizes first; equal sizes compare as 0.
         */
        public int compareBySize(SortKey another) {
            int ret = this.size > another.size ? 1 :
                    (this.size < another.size ? -1 : 0);
            return -ret;
        }
    }


}
