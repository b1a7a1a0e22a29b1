/*
 * Reads and writes bank card rows in the card table of the database that BillBankDbHelper opens.
 * Every public method takes the helper's ReentrantLock, opens a database, runs one statement or
 * one transaction, then closes cursor and database and releases the lock in finally, so threads
 * sharing that lock run these calls one at a time. Queries join card with bank to add the bank
 * name and build BankCard objects through readCard. Writes either replace every row (saveCards) or
 * touch the rows keyed by bankId and cardNum. The real_card flag separates real cards from test
 * data.
 */
package com.android.wangcai.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.wangcai.model.BankCard;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 银行卡数据库操作
 */
public class CardDao {

    static final String CARD_TABLE = "card";
    static final String ID_COLUMN = "_id";
    static final String BANK_ID = "bankId";
    static final String CARD_NUM = "cardNum";
    static final String CARD_TYPE = "cardType";
    static final String AMOUNT= "amount";
    static final String TOTAL_EXPENDITURE = "totalExpenditure";  //新增的花费,信用卡专属
    static final String CREDIT_LINE = "creditLine";
    static final String REMAINING_BALANCE = "remainingBalance";
    static final String REPAYMENT_DATE = "repaymentDate";  //还款日期
    static final String STATEMENT_DATE= "statementDate";  //账单日
    /**
     * Stored as 1 or 0; getCards, getCardsByType and getDepositTotal filter on it, and setRealCard
     * flips it.
     */
    static final String REAL_CARD = "real_card";
    /**
     * Carries BankCard's bankName: readCard reads it into setBankName, and every write stores
     * getBankName here.
     */
    static final String REMARK = "remark";
    /**
     * Stored as 1 or 0 and carried in BankCard as the enabled flag.
     */
    static final String IS_EDIT_CARD_TYPE = "isEditCardType";
    /**
     * Exposed in BankCard as sortIndex by readCard, saveCards and insertCard; resetNewBillCount
     * sets it back to 0.
     */
    static final String NEW_BILL_COUNT = "newBillCount";  //新账单数目
    /**
     * Carried in BankCard as lastTradeTime, stored as a long.
     */
    static final String AMOUNT_UPDATE_TIME = "amountUpdateTime";  //存款变动时间
    static final String REMAINING_BALANCE_UPDATE_TIME = "remainingBalanceUpdateTime"; //余额更新时间

    static final String RESERVED_1 = "reserved1"; //预留字段

    /**
     * Created lazily by the first getInstance call; the Context passed to any later call is
     * ignored.
     */
    private static CardDao instance;
    private BillBankDbHelper databaseHelper;
    /**
     * Taken from the helper, not created here, so it is held by whatever else uses the helper's
     * lock.
     */
    private ReentrantLock lock;

    private CardDao(Context conext) {
        databaseHelper = BillBankDbHelper.getInstance(conext);
        lock = databaseHelper.getLock();
    }

    public static CardDao getInstance(Context conext) {
        if (instance == null) {
            instance = new CardDao(conext);
        }
        return instance;
    }
    /**********
     * get操作
     **********/

    /**
     * 查询银行卡(同时取出银行名字),按银行Id排序
     * @param isRealData true时查询real_card=1的卡,false时查询real_card=0的卡
     */
    public ArrayList<BankCard> getCards(boolean isRealData) {
        ArrayList<BankCard> cardList = new ArrayList<>();
        // Taken before the try, so the finally that unlocks runs only once the lock is held;
        // exceptions from the query are not caught and reach the caller.
        lock.lock();
        String valueStr = isRealData ? "1" : "0";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = databaseHelper.getReadableDatabase();

            // Inner join on bankId LIKE bank.bankId: cards with no matching bank row are left out,
            // and SQLite LIKE ignores ASCII case and treats % and _ in bank.bankId as wildcards.
            // The selected bank.name column is what readCard reads as "name".
            cursor = db.rawQuery("SELECT bank.name,"+CARD_TABLE+".* FROM "+CARD_TABLE+",bank WHERE "
                    +CARD_TABLE+"."+BANK_ID+" LIKE bank.bankId AND "+REAL_CARD+"=?  ORDER BY "+BANK_ID ,new String[]{valueStr});
            while (cursor.moveToNext()) {
                BankCard card = readCard(cursor);
                cardList.add(card);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                // The database is closed after each call; the next call reopens it through the
                // helper.
                db.close();
            }
            lock.unlock();
        }
        return cardList;
    }
    /**
     * 查询所有银行卡,不区分真实数据及测试数据
     */
    public ArrayList<BankCard> getAllCards() {
        ArrayList<BankCard> cardList = new ArrayList<>();
        lock.lock();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = databaseHelper.getReadableDatabase();
            // Same join as getCards but without the real_card filter, so there are no bind
            // arguments.
            cursor = db.rawQuery("SELECT bank.name,"+CARD_TABLE+".* FROM "+CARD_TABLE+",bank WHERE "
                    +CARD_TABLE+"."+BANK_ID+" LIKE bank.bankId ORDER BY "+BANK_ID ,null);
            while (cursor.moveToNext()) {
                BankCard card = readCard(cursor);
                cardList.add(card);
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
        return cardList;
    }
    /**
     * 按照银行卡类别查询真实银行卡,按银行Id排序
     */
    public ArrayList<BankCard> getCardsByType(BankCard.CardType cardType) {
        ArrayList<BankCard> cardList = new ArrayList<>();
        lock.lock();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = databaseHelper.getReadableDatabase();

            // The enum code is turned into a string for binding, and real_card is fixed to 1, so
            // test cards are never returned; cardType must not be null.
            cursor = db.rawQuery("SELECT bank.name,"+CARD_TABLE+".* FROM "+CARD_TABLE+",bank WHERE "
                    +CARD_TABLE+"."+BANK_ID+" LIKE bank.bankId AND "+REAL_CARD+"=1 AND "+ CARD_TYPE +"=? ORDER BY "+BANK_ID ,new String[]{cardType.getCode()+""});
            while (cursor.moveToNext()) {
                BankCard card = readCard(cursor);
                cardList.add(card);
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
        return cardList;
    }

    /**
     * 根据bankId、cardNum查找对应的卡
     */

    public BankCard findCard(String bankId,String cardNum) {
        lock.lock();
        BankCard card =  null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = databaseHelper.getReadableDatabase();
            // bankId and cardNum are bound as LIKE patterns, not exact values, unlike hasCard
            // which uses =.
            cursor = db.rawQuery("SELECT bank.name,"+CARD_TABLE+".* FROM "+CARD_TABLE+",bank WHERE "+CARD_TABLE+"."+BANK_ID+" LIKE bank.bankId"
                    +" AND "+CARD_TABLE+"."+BANK_ID+" LIKE ? AND "+CARD_NUM +" LIKE ?",new String[]{bankId,cardNum});
            // Only the first matching row is read; when nothing matches, card stays null and null
            // is returned.
            if (cursor.moveToFirst()) {
                card =  readCard(cursor);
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
        return card;

    }
    /**
     * 获取储蓄卡总存款额度
     */
    public double getDepositTotal() {
        lock.lock();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        double total = 0;
        try {
            db = databaseHelper.getReadableDatabase();
            // Sums only real deposit cards with a positive amount: amounts 100, -20 and 50 give
            // 150. With no qualifying row SQL SUM yields NULL rather than a row-less result.
            cursor = db.rawQuery("SELECT SUM("+AMOUNT+") FROM "+CARD_TABLE+" WHERE "+CARD_TYPE+"=? AND "+REAL_CARD+"=1 AND "+AMOUNT +">0",new String[]{BankCard.CardType.DEPOSIT_CARD.getCode()+""});
            if (cursor.moveToFirst()) {
                total = cursor.getDouble(0);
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
        return total;
    }

    /**
     * 生成bankCard
     */
    private BankCard readCard(Cursor cursor) {
        // Columns are looked up by name, so the cursor must come from one of the bank-joined
        // queries that also select "name".
        BankCard card = new BankCard();
        card.setBankId(cursor.getString(cursor.getColumnIndex(BANK_ID)));
        // The bank's name from the joined table becomes the card name.
        card.setCardName(cursor.getString(cursor.getColumnIndex("name")));
        card.setCardNum(cursor.getString(cursor.getColumnIndex(CARD_NUM)));
        card.setCardType(BankCard.CardType.fromCode(cursor.getInt(cursor.getColumnIndex(CARD_TYPE))));
        card.setAmount(cursor.getDouble(cursor.getColumnIndex(AMOUNT)));
        card.setTotalExpenditure(cursor.getDouble(cursor.getColumnIndex(TOTAL_EXPENDITURE)));
        card.setCreditLine(cursor.getDouble(cursor.getColumnIndex(CREDIT_LINE)));
        card.setRemainingBalance(cursor.getDouble(cursor.getColumnIndex(REMAINING_BALANCE)));
        card.setRepaymentDate(cursor.getInt(cursor.getColumnIndex(REPAYMENT_DATE)));
        card.setStatementDate(cursor.getInt(cursor.getColumnIndex(STATEMENT_DATE)));
        // Any non-zero integer counts as true, matching the 1/0 that saveCards and insertCard
        // write.
        card.setEnabled(cursor.getInt(cursor.getColumnIndex(IS_EDIT_CARD_TYPE)) != 0);
        card.setBankName(cursor.getString(cursor.getColumnIndex(REMARK)));
        card.setRealCard(cursor.getInt(cursor.getColumnIndex(REAL_CARD)) != 0);
        // Together with the insert statements this keeps the column pairings symmetric, so a card
        // read, saved and read again keeps the same field values.
        card.setSortIndex(cursor.getInt(cursor.getColumnIndex(NEW_BILL_COUNT)));
        card.setLastTradeTime(cursor.getLong(cursor.getColumnIndex(AMOUNT_UPDATE_TIME)));
        card.setBalanceUpdateTime(cursor.getLong(cursor.getColumnIndex(REMAINING_BALANCE_UPDATE_TIME)));
        return card;
    }

    /**
     * 清除数据
     */

    public void deleteAllCards() {
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = databaseHelper.getWritableDatabase();
            // Removes every row, real and test; failures are only printed, and the caller gets no
            // result.
            db.execSQL("DELETE FROM " + CARD_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
    }

    /******
     * set操作
     *******/


    /**
     * 用列表替换表中全部银行卡
     */
    public boolean saveCards(List<BankCard> cardList) {
        // Null or empty input returns false before the lock is taken, leaving the table untouched.
        if (cardList == null || cardList.size() == 0) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = databaseHelper.getWritableDatabase();
            // Delete and inserts share one transaction: if any insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back, so the old rows
            // survive.
            db.beginTransaction();
            db.execSQL("DELETE FROM " + CARD_TABLE);//先删除已有数据
            for (int i=0;i<cardList.size();i++) {
                BankCard card = cardList.get(i);
                // Null entries are skipped without failing the batch; a card with a null type
                // throws inside getCode and rolls everything back.
                if (card == null) {
                    continue;
                }
                //保存
                db.execSQL("INSERT INTO " + CARD_TABLE + "(" + BANK_ID + "," + CARD_NUM + "," + CARD_TYPE + "," + AMOUNT + "," + TOTAL_EXPENDITURE + ","
                                + CREDIT_LINE + "," + REMAINING_BALANCE + "," + REPAYMENT_DATE + "," + STATEMENT_DATE + ","+ REAL_CARD +","+ REMARK + ","
                                + IS_EDIT_CARD_TYPE + "," + NEW_BILL_COUNT + "," + AMOUNT_UPDATE_TIME +","+REMAINING_BALANCE_UPDATE_TIME+")"
                                + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{card.getBankId(), card.getCardNum(), card.getCardType().getCode(), card.getAmount(), card.getTotalExpenditure(),
                                card.getCreditLine(), card.getRemainingBalance(), card.getRepaymentDate(), card.getStatementDate(), card.isRealCard() ? 1 : 0,
                                card.getBankName(), card.isEnabled() ? 1 : 0, card.getSortIndex(), card.getLastTradeTime(),card.getBalanceUpdateTime()}
                );
            }
            // Marks the transaction to commit; endTransaction in finally does the actual commit or
            // rollback.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                // Runs only when db was opened, which is also when beginTransaction was reached.
                db.endTransaction();
                db.close();
            }
            lock.unlock();
        }
        return true;
    }

    /**
     * 保存单个
     */
    public boolean insertCard(BankCard card) {
        if (card == null) {
            return false;
        }
        // Both key fields must be non-empty; hasCard and the update and delete methods find rows
        // by them.
        if (TextUtils.isEmpty(card.getBankId()) || TextUtils.isEmpty(card.getCardNum())) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = databaseHelper.getWritableDatabase();
            // No duplicate check is made here; hasCard does an exact-match lookup on the same two
            // keys. The fifteen values are bound in the same column order as saveCards.
            db.execSQL("INSERT INTO "+ CARD_TABLE + "(" + BANK_ID + "," + CARD_NUM + "," + CARD_TYPE + "," + AMOUNT + "," + TOTAL_EXPENDITURE + ","
                            + CREDIT_LINE + "," + REMAINING_BALANCE + "," + REPAYMENT_DATE + "," + STATEMENT_DATE + ","+ REAL_CARD +","+ REMARK + ","
                            + IS_EDIT_CARD_TYPE + "," + NEW_BILL_COUNT + "," + AMOUNT_UPDATE_TIME +","+REMAINING_BALANCE_UPDATE_TIME+")"
                            + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{ card.getBankId(), card.getCardNum(), card.getCardType().getCode(), card.getAmount(), card.getTotalExpenditure(),
                            card.getCreditLine(), card.getRemainingBalance(), card.getRepaymentDate(), card.getStatementDate(), card.isRealCard() ? 1 : 0,
                            card.getBankName(), card.isEnabled() ? 1 : 0, card.getSortIndex(), card.getLastTradeTime(),card.getBalanceUpdateTime()}
            );
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
        return true;
    }

    /**
     * 是否已有该卡
     */
    public boolean hasCard(String bankId,String cardNum) {
        if (TextUtils.isEmpty(bankId) || TextUtils.isEmpty(cardNum)) {
            return false;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            lock.lock();
            db = databaseHelper.getReadableDatabase();
            // Exact = comparison on both keys, unlike findCard's LIKE match.
            cursor = db.rawQuery("SELECT * FROM " + CARD_TABLE + " WHERE "+BANK_ID+"=? AND "+CARD_NUM+"=?",new String[]{bankId,cardNum});
            if (cursor.moveToFirst()) {
                // Returning from inside try still runs finally, so the cursor and database are
                // closed and the lock released.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
            if ((cursor != null) && !cursor.isClosed()) {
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
     * 更新(主要是更新信用卡及储蓄卡数据)
     */
    public boolean updateCard(BankCard card) {
        // The type decides which columns are written, so it must be set.
        if (card == null || card.getCardType() == null) {
            return false;
        }
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE " + CARD_TABLE + " SET ");

        // Credit cards get their spending, limit, balance, both dates and balance time written;
        // numbers are concatenated into the SQL, e.g. totalExpenditure 300.5 becomes
        // "totalExpenditure=300.5".
        if (card.getCardType() == BankCard.CardType.CREDIT_CARD) {// 信用卡
            sql.append(TOTAL_EXPENDITURE + "=" + card.getTotalExpenditure() + "," + CREDIT_LINE + "=" + card.getCreditLine() + ","
                    + REMAINING_BALANCE + "=" + card.getRemainingBalance() + "," + REPAYMENT_DATE + "='" + card.getRepaymentDate()
                    + "'," + STATEMENT_DATE + "='" + card.getStatementDate() + "'," + REMAINING_BALANCE_UPDATE_TIME+"='"+card.getBalanceUpdateTime()+"'");
        } else if (card.getCardType() == BankCard.CardType.DEPOSIT_CARD) { //储蓄卡
            // Deposit cards only get their amount and its change time written.
            sql.append(AMOUNT + "=" + card.getAmount()+","+ AMOUNT_UPDATE_TIME+"='"+card.getLastTradeTime()+"'");
        }
        //备注
        String bankName = TextUtils.isEmpty(card.getBankName()) ? "" : card.getBankName();
        // Each clause after the type-specific part starts with a comma, so it joins onto the
        // column list built above.
        sql.append(","+REMARK+"=?");
        //卡类型
        sql.append(","+IS_EDIT_CARD_TYPE+"="+(card.isEnabled() ? 1 : 0)+","+CARD_TYPE+"="+card.getCardType().getCode());
        sql.append(" WHERE "+BANK_ID+"=? AND "+CARD_NUM+"=?");
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = databaseHelper.getWritableDatabase();
            // Bind order matches the three placeholders: remark, then bankId and cardNum in the
            // WHERE clause.
            db.execSQL(sql.toString(), new Object[]{bankName,card.getBankId(),card.getCardNum()});
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
        // True means the statement ran, even if no row had that bankId and cardNum.
        return true;
    }

    /**
     * 更新是否为真实的卡
     */
    public boolean setRealCard(String bankId,String cardNum, boolean isRealCard) {
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = databaseHelper.getWritableDatabase();
            // Moves the card between the lists that getCards(true) and getCards(false) return;
            // returns true even when no row matches.
            db.execSQL("UPDATE " + CARD_TABLE + " SET "+REAL_CARD+"=? "+" WHERE "+BANK_ID+"=? AND "+CARD_NUM + "=?",
                    new Object[]{isRealCard ? 1 : 0,bankId,cardNum});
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
     * 重置新账单数目
     */
    public boolean resetNewBillCount(String bankId, String cardNum) {
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = databaseHelper.getWritableDatabase();
            // Sets the count to 0 for the matching card; readCard then shows 0 as its sortIndex.
            db.execSQL("UPDATE " + CARD_TABLE + " SET "+NEW_BILL_COUNT+"=0 "+" WHERE "+BANK_ID+"=? AND "+CARD_NUM + "=?",
                    new Object[]{bankId,cardNum});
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
     * 添加新的消费额
     */
    public void addExpenditure(String bankId,String cardNum,double expenditure){
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = databaseHelper.getWritableDatabase();
            // The addition happens inside SQL, so reading and writing the total is one statement
            // under the lock: 200 plus 50.5 stores 250.5, and a negative value lowers the total.
            db.execSQL("UPDATE " + CARD_TABLE + " SET "+TOTAL_EXPENDITURE+"="+TOTAL_EXPENDITURE+"+? WHERE " +BANK_ID+ "=? AND "+CARD_NUM +"=?"
                    , new Object[]{expenditure, bankId, cardNum});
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
     * 删除卡
     */
    public void deleteCard(String bankId,String cardNum) {
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = databaseHelper.getWritableDatabase();
            // Removes only rows matching both keys exactly; failures are only printed.
            db.execSQL("DELETE FROM " + CARD_TABLE +" WHERE "+BANK_ID+"=? AND "+CARD_NUM+"=? "
                    ,new Object[]{bankId,cardNum});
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
     * Counts every card row, real and test, without the bank join, so the number can differ from
     * getAllCards().size().
     */
    public int countCards() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int count = 0;
        try {
            lock.lock();
            db = databaseHelper.getReadableDatabase();
            // COUNT(*) always returns one row; count stays 0 only if the query throws.
            cursor = db.rawQuery("SELECT COUNT(*) FROM "+CARD_TABLE,null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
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
        return count;
    }

}
