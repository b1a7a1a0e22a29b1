/*
 * Turns bank SMS messages into trade bills and bank cards and stores them through the card and
 * bill DAOs. Messages come from the SMS content provider and are kept only when the sender matches
 * a known bank number. Each one is run through the RegexConfig patterns to pull out card number,
 * card type, money, direction and balance, then converted to a TradeRecord bill. Bills with a card
 * number become cards merged into the cards list; the others wait in pendingBills until
 * attachPendingBills can hand them to their bank's single real card. parse rebuilds everything,
 * parseNew adds only unseen messages and parseMessage handles one message, and each call clears
 * and refills the shared cards and pendingBills lists.
 */
package com.android.wangcai.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.android.wangcai.database.BankStorage;
import com.android.wangcai.database.BillDao;
import com.android.wangcai.database.CardDao;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.BankDetail;
import com.android.wangcai.model.RegexConfig;
import com.android.wangcai.model.SmsMessage;
import com.android.wangcai.model.TradeRecord;
import com.android.wangcai.model.TradeRecord.TradeType;
import com.android.wangcai.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsParser {
    private static final String TAG = "SmsParser";

    /**
     * Selects which notifier dispatchProgress posts: a ProgressNotifier for each message or a
     * ListResultNotifier at the end.
     */
    private static final int TYPE_PROGRESS = 0;
    private static final int TYPE_FINISHED = 1;

    /**
     * Sorts ascending by the provider's date column, so messages are handled oldest first and a
     * later message's balance replaces an earlier one in mergeCard.
     */
    private static final String SORT_ORDER = "date";

    private static final int STATE_IDLE = 0;
    private static final int STATE_BUSY = 1;

    private static final int MAX_RETRY = 3;

    private static final Uri SMS_URI = Uri.parse("content://sms");
    /**
     * readInbox reads address, date and body by the indexes noted here, so the order must stay as
     * listed.
     */
    private static final String[] SMS_PROJECTION = new String[] {
            "address",  // 0
            "date",     // 1
            "read",     // 2
            "body"      // 3
        };
    /**
     * Created when the class loads, so it is bound to the looper of that thread; every progress
     * and result notifier is posted here and runs there.
     */
    private static Handler mainHandler = new Handler();

    /**
     * Shared RegexConfig whose patterns are compiled once in the constructor; any of them may be
     * null, which the extract methods treat as no match.
     */
    private RegexConfig config = null;

    /**
     * Alternation of the known bank sender numbers; readInbox and createMessage keep only senders
     * it matches.
     */
    private Pattern bankPattern = null;

    /**
     * Maps the matched sender number to bank details; toBill drops a message whose number has no
     * entry.
     */
    private HashMap<String, BankDetail> bankMap = null;

    /**
     * Bills that have no card number yet; attachPendingBills moves those it can place onto a card,
     * and saveAll stores the rest unattached.
     */
    private List<TradeRecord> pendingBills = new ArrayList<TradeRecord>();

    /**
     * Working card list for the current call; parse starts it empty, while parseNew and
     * parseMessage replace it with the stored cards.
     */
    private List<BankCard> cards = new ArrayList<BankCard>();

    public interface ParseListener{
        /**
         * on progress made
         *
         * @param total number of messages handled so far
         * @param count number of cards found
         * @param content sms content
         */
        public void onProgress(int total, int count, String content);

        /**
         * on parse finished
         *
         * @param total number of handled bills or messages
         * @param count number of cards found
         * @param cardList names of the cards found, or null
         */
        public void onComplete(int total, int count, List<String> cardList);

    }

    ParseListener listener = null;

    /**
     * Patterns are compiled before the bank pattern and map are built, and all three stay fixed
     * for this instance's life, so bank numbers added to storage later need a new SmsParser.
     */
    public SmsParser(Context context) {
        config = RegexConfig.getInstance(context);
        config.compilePatterns();
        bankPattern = buildBankPattern(context);
        bankMap = loadBankMap(context);
    }

    /**
     * Turns the comma-joined sender numbers into a regex alternation, e.g. "A,B" becomes "A|B";
     * callers use find(), so a number also matches inside a longer address such as one with a
     * prefix.
     */
    private Pattern buildBankPattern(Context context) {
        String bankNumbers = BankStorage.getInstance(context).joinPhoneNumbers();
        return Pattern.compile(bankNumbers.replace(",", "|"), Pattern.CASE_INSENSITIVE);
    }

    private HashMap<String, BankDetail> loadBankMap(Context context) {
        return BankStorage.getInstance(context).loadBankMap();
    }

    public void setListener(ParseListener listener) {
        this.listener = listener;
    }

    /**
     * Stamps every trade with its card's current number. It must run after merging, because
     * findMatchingCard can lengthen a card's number (stored "7890", new "1234567890" makes the
     * card "1234567890") while trades merged earlier still hold the short form.
     */
    private void linkBillsToCards(List<BankCard> cards) {
        if (null != cards) {
            for (int i = 0; i < cards.size(); i++) {
                BankCard card = cards.get(i);

                ArrayList<TradeRecord> trades = card.getTrades();
                if (null != trades) {
                    for (int j = 0; j < trades.size(); j++) {
                        TradeRecord trade = trades.get(j);
                        trade.setCardNum(card.getCardNum());
                    }
                }
            }
        }
    }

    /**
     * Full rebuild: stored cards and bills are deleted first, then every bank message is parsed
     * oldest first. Each message yields at most one bill; bills with a card number pass through
     * createCard and mergeCard, and the rest wait in pendingBills.
     */
    public void parse(Context context) {
        pendingBills.clear();
        cards.clear();

        // clear data in local database
        CardDao.getInstance(context).deleteAllCards();
        BillDao.getInstance(context).deleteAll();

        List<SmsMessage> messages = readInbox(context);

        // An empty or unreadable inbox still sends one finished report with zeros and a null card
        // list, after the stored data has already been deleted.
        if (null == messages || 0 == messages.size()) {
            dispatchProgress(TYPE_FINISHED,
                    0,
                    0,
                    null,
                    null);
            return;
        }

        for (int i = 0; i < messages.size(); i++) {
            // Counts real cards before this message is parsed, so the progress figure lags by one
            // message.
            int count = 0;
            for (BankCard card : cards) {
                if (card.isRealCard()) {
                    ++ count;
                }
            }

            dispatchProgress(TYPE_PROGRESS,
                    i + 1,
                    count,
                    messages.get(i).getContent(),
                    null);

            TradeInfo account = parseSms(messages.get(i));
            if (null != account) {
                TradeRecord bill = toBill(account);
                if (null != bill) {
                    // Without a card number the bill cannot become a card yet and is kept for
                    // attachPendingBills.
                    if (null == bill.getCardNum()) {
                        pendingBills.add(bill);
                    } else {
                        BankCard card = createCard(bill);
                        if (null != card) {
                            mergeCard(card);
                        }
                    }
                }
            }
        }

        // Order matters: attaching pending bills needs the merged cards, linking must follow the
        // last card-number change, updateCardBalances only fills balances still at -1 after
        // attachment, and saving comes last.
        attachPendingBills();
        linkBillsToCards(cards);
        updateCardBalances();
        saveAll(context);

        // The finished report counts processable trades across all cards, not messages, and names
        // each real card as its card name followed by its card number.
        int count = 0;
        int total = 0;

        List<String> cardList = new ArrayList<String>();
        for (BankCard card : cards) {
            if (card.isRealCard()) {
                cardList.add(card.getCardName() + card.getCardNum());

                ++ count;
            }

            for (TradeRecord trade : card.getTrades()) {
                if (trade.isProcessable()) {
                    ++ total;
                }
            }
        }

        dispatchProgress(TYPE_FINISHED,
                total,
                count,
                null,
                cardList);
    }

    /**
     * Incremental run: stored cards and their bills are loaded, and only messages whose hash is
     * not already stored as a bill are parsed. The reported figures are the number of new messages
     * and the number of real cards gained in this run; the finished report carries no card list.
     */
    public void parseNew(Context context) {
        pendingBills.clear();
        cards.clear();

        List<SmsMessage> messages = readInbox(context);

        // Returns before touching storage when the inbox has no bank messages.
        if (null == messages || 0 == messages.size()) {
            dispatchProgress(TYPE_FINISHED,
                    0,
                    0,
                    null,
                    null);
            return;
        }

        BillDao billDao = BillDao.getInstance(context);
        // Runs before the stored cards and bills are loaded and before any message is checked with
        // existsBill.
        billDao.deleteUnprocessed();

        CardDao cardDao = CardDao.getInstance(context);
        cards = cardDao.getAllCards();

        // Real cards at the start; newCards below is measured against this count.
        int count = 0;
        for (BankCard card : cards) {
            ArrayList<TradeRecord> trades = billDao.queryBills(card);
            card.getTrades().addAll(trades);

            if (card.isRealCard()) {
                ++ count;
            }
        }

        int total = 0;
        int newCards = 0;
        for (SmsMessage message : messages) {
            // Same value toBill stores as the bill id, so the check is against the id a bill from
            // this message would carry.
            int hashCode = smsHash(message);

            if (true == billDao.existsBill(hashCode)) continue;
            // total counts every message not skipped, whether or not it yields a bill.
            ++ total;

            int cardCount = 0;
            for (BankCard card : cards) {
                if (card.isRealCard()) {
                    ++ cardCount;
                }
            }

            // This is counted before the current message is parsed, so a progress report reflects
            // cards added by earlier messages only; the finished report counts again below.
            newCards = cardCount - count;
            dispatchProgress(TYPE_PROGRESS,
                    total,
                    newCards,
                    message.getContent(),
                    null);

            TradeInfo account = parseSms(message);
            if (null == account) continue;

            TradeRecord bill = toBill(account);
            if (null == bill) continue;

            // Same routing as in parse, except that cards now starts with the stored cards, so a
            // new bill can merge into one of them.
            if (null == bill.getCardNum()) {
                pendingBills.add(bill);
            } else {
                BankCard card = createCard(bill);
                if (null == card) continue;
                mergeCard(card);
            }
        }

        attachPendingBills();
        linkBillsToCards(cards);
        updateCardBalances();
        saveAll(context);

        // Recount after saving: real cards now minus real cards at the start. Example: 3 at start
        // and 4 now reports 1.
        newCards = -count;
        for (BankCard card : cards) {
            if (card.isRealCard()) ++ newCards;
        }
        dispatchProgress(TYPE_FINISHED,
                total,
                newCards,
                null,
                null);
    }

    /**
     * Handles one incoming message against the stored cards. Returns the parsed TradeInfo when the
     * bill is tied to a card, and null when the message is filtered, yields no bill or stays
     * unattached; in the incomplete branches the bill is still saved.
     */
    public TradeInfo parseMessage(Context context, SmsMessage message) {
        pendingBills.clear();
        cards.clear();

        // The lists are cleared even for a null message, so a null call still drops the previous
        // working state.
        if (null == message) return null;

        TradeInfo account = parseSms(message);
        if (null == account) return null;

        TradeRecord bill = toBill(account);
        if (null == bill) return null;

        CardDao cardDao = CardDao.getInstance(context);
        // Cards are loaded only after the message yields a bill, so filtered messages never reach
        // the database.
        cards = cardDao.getAllCards();

        for (BankCard card : cards) {
            BillDao billDao = BillDao.getInstance(context);
            ArrayList<TradeRecord> trades = billDao.queryBills(card);
            card.getTrades().addAll(trades);
        }

        // An incomplete bill is attached here only when the card number is the sole gap, with
        // money and trade type both known; any other gap saves the bill unattached and returns
        // null.
        if (true == isIncomplete(account)) {
            if (null != account.getCardNum() || -1 == account.getMoney()
                    || null == account.getTradeType()) {
                if (false == saveBill(context, bill)) {
                    Logger.error(TAG, "insert bill error : 1");
                }

                return null;
            } else {
                // Attaching needs exactly one real card of this bank; zero or several leave the
                // bill unattached.
                BankCard card = findSingleRealCard(bill.getBankId());

                if (null == card) {
                    if (false == saveBill(context, bill)) {
                        Logger.error(TAG, "insert bill error : 2");
                    }
                    return null;
                } else {
                    bill.setCardNum(card.getCardNum());
                    bill.setProcessable(true);

                    // A credit-card message upgrades the card's type only while isEnabled() is
                    // false; enabled cards keep their type.
                    if (bill.getCardType() == BankCard.CardType.CREDIT_CARD
                            && false == card.isEnabled()) {
                        card.setCardType(BankCard.CardType.CREDIT_CARD);
                    }

                    if (bill.getTradeType() == TradeType.OUTLAY) {
                        card.setTotalExpenditure(
                                card.getTotalExpenditure() + bill.getMoney());
                    }

                    // A balance in the message replaces both balance fields directly; otherwise
                    // the signed money adjusts each known field. Example: amount 1000 and an
                    // outlay of 250 with no balance in the text gives 750, and a result below zero
                    // is clamped to 0.
                    if (-1 != bill.getAmount()) {
                        card.setAmount(bill.getAmount());
                        card.setRemainingBalance(bill.getAmount());

                        card.setLastTradeTime(bill.getTime());
                        card.setBalanceUpdateTime(bill.getTime());
                    } else {
                        // Types other than OUTLAY and INCOME leave amount at 0.0, so a bill
                        // reminder only refreshes the trade times.
                        double amount = 0.0;
                        if (bill.getTradeType() == TradeType.OUTLAY) {
                            amount = -1 * bill.getMoney();
                        } else if (bill.getTradeType() == TradeType.INCOME) {
                            amount = bill.getMoney();
                        }

                        // -1 marks an unknown balance; an unknown field stays unknown rather than
                        // starting from zero.
                        if (-1 != card.getAmount()) {
                            card.setAmount(card.getAmount() + amount);
                            card.setLastTradeTime(bill.getTime());
                            if (card.getAmount() < 0) {
                                card.setAmount(0.0);
                            }
                        }

                        if (-1 != card.getRemainingBalance()) {
                            card.setRemainingBalance(
                                    amount + card.getRemainingBalance());
                            card.setBalanceUpdateTime(bill.getTime());
                            if (card.getRemainingBalance() < 0) {
                                card.setRemainingBalance(0.0);
                            }
                        }

                    }

                    // sortIndex grows by one for each message attached here.
                    card.setSortIndex(card.getSortIndex() + 1);

                    // The bill is saved on its own and is not added to card.getTrades(); saveCards
                    // then stores every loaded card.
                    saveBill(context, bill);
                    cardDao.saveCards(cards);

                    account.setCardNum(card.getCardNum());
                    account.setCardType(card.getCardType());
                    return account;
                }
            }
        }

        // A complete account always has a card number, so createCard returns null here only when
        // that number is empty.
        BankCard card = createCard(bill);
        if (null == card) return null;

        // With sortIndex 1 on the new card, mergeCard adds exactly one to a matching stored card's
        // sortIndex.
        card.setSortIndex(1);
        mergeCard(card);

        linkBillsToCards(cards);
        // saveAll writes back all loaded cards and every trade they hold, not only the new bill.
        saveAll(context);

        return account;
    }

    /**
     * Fills in balances that no message supplied. Deposit cards sum every processable trade with
     * known money; credit cards sum only trades since computeCycleStart and take the net spend off
     * the credit line.
     */
    private void updateCardBalances() {
        for (BankCard card : cards) {
            // Skips a deposit card with a known amount or a credit card with a known remaining
            // balance, since -1 means unknown.
            if ((card.getCardType() == BankCard.CardType.DEPOSIT_CARD && -1 != card.getAmount())
                    || (card.getCardType() == BankCard.CardType.CREDIT_CARD && -1 != card.getRemainingBalance())) {
                continue;
            }

            ArrayList<TradeRecord> trades = card.getTrades();
            if (card.getCardType() == BankCard.CardType.DEPOSIT_CARD) {
                double total = 0.0;
                TradeRecord lastTrade = null;
                for (TradeRecord trade : trades) {
                    if (true == trade.isProcessable()
                            && -1 != trade.getMoney()) {
                        if (trade.getTradeType() == TradeType.OUTLAY) {
                            total -= trade.getMoney();
                        } else if (trade.getTradeType() == TradeType.INCOME) {
                            total += trade.getMoney();
                        }

                        // lastTrade is the last counted trade in list order, and its time becomes
                        // the card's last trade time.
                        lastTrade = trade;
                    }
                }

                // If no trade counted, the amount stays -1. Example: income 500 then outlay 200
                // gives 300, while a lone outlay of 200 gives -200, which is clamped to 0.
                if (null != lastTrade) {
                    if (total < 0) {
                        total = 0.0;
                    }
                    card.setAmount(total);
                    card.setLastTradeTime(lastTrade.getTime());
                }

                continue;
            }

            long cycleStart = computeCycleStart(card, System.currentTimeMillis());
            double total = 0.0;
            TradeRecord lastTrade = null;
            for (TradeRecord trade : trades) {
                if (true == trade.isProcessable()
                        && -1 != trade.getMoney()
                        && trade.getTime() >= cycleStart) {
                    if (trade.getTradeType() == TradeType.OUTLAY) {
                        total -= trade.getMoney();
                    } else if (trade.getTradeType() == TradeType.INCOME) {
                        total += trade.getMoney();
                    }

                    lastTrade = trade;
                }
            }

            if (total > 0) {
                total = 0.0;
            }

            card.setRemainingBalance(total + card.getCreditLine());
            // With no trade in the cycle, the balance is dated at the cycle start.
            if (null == lastTrade) {
                card.setBalanceUpdateTime(cycleStart);
            } else {
                card.setBalanceUpdateTime(lastTrade.getTime());
            }

            if (card.getRemainingBalance() < 0) {
                card.setRemainingBalance(0.0);
            }
        }
    }

    /**
     * Returns midnight of the day after the latest repayment day on or before now. Example:
     * repayment day 25 and now the 10th: the 25th of this month is later, so the calendar steps
     * back a month, takes that month's day from computeRepaymentDate with the zero-based Calendar
     * month, and returns the start of the following day. With now the 28th, it returns the 26th of
     * this month at 00:00.
     */
    private long computeCycleStart(BankCard card, long now) {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(now);

        Calendar repayment = (Calendar) current.clone();
        repayment.set(Calendar.DAY_OF_MONTH, card.getCurrentRepaymentDate());
        if (repayment.after(current)) {
            repayment.add(Calendar.MONTH, -1);
            int repaymentDate = card.computeRepaymentDate(
                    repayment.get(Calendar.YEAR),
                    repayment.get(Calendar.MONTH));
            repayment.set(Calendar.DAY_OF_MONTH, repaymentDate);
        }

        repayment.add(Calendar.DAY_OF_MONTH, 1);
        repayment.set(Calendar.HOUR_OF_DAY, 0);
        repayment.set(Calendar.MINUTE, 0);
        repayment.set(Calendar.SECOND, 0);
        repayment.set(Calendar.MILLISECOND, 0);
        return repayment.getTimeInMillis();
    }

    /**
     * Wraps one bill in a list for saveBills and passes its result back; callers only log a false
     * result.
     */
    private boolean saveBill(Context context, TradeRecord bill) {
        BillDao billDao = BillDao.getInstance(context);

        List<TradeRecord> bills = new ArrayList<TradeRecord>();
        bills.add(bill);
        return billDao.saveBills(bills);
    }

    /**
     * Stores pending bills and every card's trades in one saveBills call, then all cards. Empty
     * lists skip the DAO call, and a failure is only logged, so callers carry on.
     */
    private void saveAll(Context context) {
        ArrayList<TradeRecord> bills = new ArrayList<TradeRecord>();
        bills.addAll(pendingBills);

        for (BankCard card : cards) {
            bills.addAll(card.getTrades());
        }

        if (0 != bills.size()) {
            if (false == BillDao.getInstance(context).saveBills(bills)) {
                Logger.error(TAG, "insert bill error...");
            }
        }

        if (0 != cards.size()) {
            if (false == CardDao.getInstance(context).saveCards(cards)) {
                Logger.error(TAG, "insert cards error...");
            }
        }
    }

    /**
     * Returns the card only when exactly one real card of the given bank exists; that unique match
     * is the only way a bill without a card number gets attributed.
     */
    private BankCard findSingleRealCard(String bankId) {
        BankCard card = null;
        int count = 0;

        for (BankCard item : cards) {
            if (false == item.getBankId().equals(bankId)
                    || false == item.isRealCard()) {
                continue;
            }

            card = item;
            ++ count;
        }

        if (null != card && 1 == count) {
            return card;
        }

        return null;
    }

    /**
     * Gives each pending bill that has money and trade type but no card number to its bank's
     * single real card, then sets the card number and marks the bill processable. Balances change
     * only for bills newer than the card's latest trade.
     */
    private void attachPendingBills() {
        ArrayList<TradeRecord> removedList = new ArrayList<TradeRecord>();

        for (TradeRecord bill : pendingBills) {
            if (null != bill.getCardNum()
                    || -1 == bill.getMoney()
                    || null == bill.getTradeType()) {
                continue;
            }

            BankCard card = findSingleRealCard(bill.getBankId());
            if (null == card) continue;

            bill.setCardNum(card.getCardNum());
            bill.setProcessable(true);

            if (bill.getCardType() == BankCard.CardType.CREDIT_CARD
                    && false == card.isEnabled()) {
                card.setCardType(BankCard.CardType.CREDIT_CARD);
            }

            if (bill.getTradeType() == TradeType.OUTLAY) {
                card.setTotalExpenditure(
                        card.getTotalExpenditure() + bill.getMoney());
            }

            // The last trade is treated as the most recent one. A stored card may hold none (a
            // card added by hand), and then the bill counts as newer.
            TradeRecord lastBill = card.getTrades().isEmpty() ? null : card.getTrades().get(
                    card.getTrades().size() - 1);

            // An older bill joins the history without touching balances or trade times, since a
            // later trade already set them; its outlay was still added to total expenditure above.
            if (null != lastBill && bill.getTime() <= lastBill.getTime()) {
                card.getTrades().add(bill);
                removedList.add(bill);

                Collections.sort(card.getTrades(), new TradeComparator());
                continue;
            }

            if (-1 != bill.getAmount()) {
                card.setAmount(bill.getAmount());
                card.setRemainingBalance(bill.getAmount());

                card.setLastTradeTime(bill.getTime());
                card.setBalanceUpdateTime(bill.getTime());
            } else {
                // Here every type other than OUTLAY adds its money, bill reminders included,
                // whereas mergeCard and parseMessage add money only for INCOME.
                double amount = 0.0;
                if (bill.getTradeType() == TradeType.OUTLAY) {
                    amount = -1 * bill.getMoney();
                } else {
                    amount = bill.getMoney();
                }

                if (-1 != card.getAmount()) {
                    card.setAmount(card.getAmount() + amount);
                    card.setLastTradeTime(bill.getTime());
                    if (card.getAmount() < 0) {
                        card.setAmount(0.0);
                    }
                }

                if (-1 != card.getRemainingBalance()) {
                    card.setRemainingBalance(
                            amount + card.getRemainingBalance());
                    card.setBalanceUpdateTime(bill.getTime());
                    if (card.getRemainingBalance() < 0) {
                        card.setRemainingBalance(0.0);
                    }
                }
            }

            card.getTrades().add(bill);
            removedList.add(bill);

            Collections.sort(card.getTrades(), new TradeComparator());
        }

        // Removal waits until after the loop because removing from pendingBills while iterating it
        // would throw ConcurrentModificationException; bills left over stay pending and are saved
        // by saveAll.
        for (TradeRecord bill : removedList) {
            pendingBills.remove(bill);
        }
    }

    /**
     * Builds a message the same way readInbox does, for callers that already have the text, sender
     * and time. Returns null for empty text or sender, a non-positive date, or a sender with no
     * bank number in it; the key phone number is the first bank number found in the sender.
     */
    public SmsMessage createMessage(String content, String addr, long date) {
        SmsMessage msg = null;

        if (TextUtils.isEmpty(content)
                || TextUtils.isEmpty(addr)
                || date <= 0) {
            return msg;
        }

        Matcher matcher = bankPattern.matcher(addr);
        if (matcher.find()) {
            String keyPhoneNumber = matcher.group(0);
            msg = new SmsMessage(content, addr, date, keyPhoneNumber);
        }
        return msg;
    }

    private List<SmsMessage> readInbox(Context context) {
        Cursor cursor = context.getContentResolver().query(
                SMS_URI, SMS_PROJECTION, null, null, SORT_ORDER);
        if (null == cursor) {
            return null;
        }

        if (0 == cursor.getCount()) {
            cursor.close();
            return null;
        }

        List<SmsMessage> messages = new ArrayList<SmsMessage>();

        while (cursor.moveToNext()) {
            String address = cursor.getString(0);
            long date = cursor.getLong(1);
            String content = cursor.getString(3);

            // Rows with no sender or body, or with a date of -1, are skipped.
            if (TextUtils.isEmpty(address)
                    || TextUtils.isEmpty(content)
                    || -1 == date) {
                continue;
            }

            Matcher matcher = bankPattern.matcher(address);
            if (matcher.find()) {
                String keyPhoneNumber = matcher.group(0);
                SmsMessage msg = new SmsMessage(
                        content, address, date, keyPhoneNumber);
                messages.add(msg);
            }
        }
        cursor.close();

        return messages;
    }

    /**
     * Returns null only for a null or filtered message; otherwise it returns a TradeInfo whose
     * fields may all be unknown, which toBill later rejects through isEmpty.
     */
    private TradeInfo parseSms(SmsMessage source) {
        if (null == source) {
            return null;
        }

        if (true == matchesFilter(source)) {
            return null;
        }

        TradeInfo account = new TradeInfo();
        account.setMessage(source);

        extractCardNum(source, account);

        extractCardType(source, account);

        // The repayment check runs first because on failure it writes -1 into money, which
        // extractAmount then overwrites; a reminder keeps the bill amount as its money and gets no
        // direction.
        if (true == extractRepayment(source, account)) {
            account.setTradeType(TradeType.BILLREMINDER);
        } else {
            extractAmount(source, account);

            extractDirection(source, account);
        }

        // The balance is read for every message, reminders included.
        extractBalance(source, account);

        return account;
    }

    /**
     * A bill counts as complete, and so processable, only when card number, money and trade type
     * are all known.
     */
    private boolean isIncomplete(TradeInfo account) {
        if (null == account) {
            return true;
        }

        if (null == account.getCardNum()
                || -1 == account.getMoney()
                || null == account.getTradeType()) {
            return true;
        }

        return false;
    }

    /**
     * Concatenates the content with the receive time in milliseconds and takes String.hashCode, so
     * the same message read twice yields the same id.
     */
    public int smsHash(SmsMessage source) {
        String str = source.getContent() + source.getReceiveTime();

        return str.hashCode();
    }

    /**
     * Rejects accounts with nothing extracted and those whose sender number has no bank entry. The
     * bank name goes into bankId and the bank code into cardName, and the bill is processable
     * exactly when isIncomplete is false.
     */
    private TradeRecord toBill(TradeInfo account) {
        if (null == account) {
            return null;
        }

        if (true == isEmpty(account)) {
            return null;
        }

        BankDetail detail = bankMap.get(account.getMessage().getKeyPhoneNumber());
        if (null == detail) {
            return null;
        }

        TradeRecord target = new TradeRecord();
        target.setBankId(detail.getBankName());
        target.setCardName(detail.getBankCode());

        target.setId(smsHash(account.getMessage()));
        target.setCardNum(account.getCardNum());
        target.setContent(account.getMessage().getContent());
        target.setTime(account.getMessage().getReceiveTime());
        target.setPhoneNum(account.getMessage().getPhoneNumber());
        target.setProcessable(false == isIncomplete(account) ? true : false);

        target.setTradeType(account.getTradeType());
        target.setMoney(account.getMoney());
        target.setAmount(account.getAmount());
        target.setTradeTypeStr(account.getTradeString());
        target.setDescription(null);
        target.setSendable(true);
        target.setCardType(account.getCardType());
        return target;
    }

    /**
     * Finds a card of the same bank whose number equals the new one or ends with it, or whose
     * number is a suffix of the new one, in which case the stored card takes the longer number.
     * Example: stored "5550001234" and new "1234" give offset 6, and indexOf from 6 finds "1234"
     * at 6, so they match.
     */
    private BankCard findMatchingCard(BankCard card) {
        for (BankCard item
                : cards) {
            if (false == item.getBankId().equals(card.getBankId())) {
                continue;
            }

            String storedNum = item.getCardNum();
            String newNum = card.getCardNum();

            if (storedNum.equals(newNum)) {
                return item;
            }

            if (storedNum.length() > newNum.length()) {
                int offset = storedNum.length() - newNum.length();
                // indexOf from offset can only return offset, since exactly newNum.length()
                // characters remain there, so this is an ends-with test.
                int index = storedNum.indexOf(newNum, offset);
                if (index == offset) {
                    return item;
                }
            } else if (storedNum.length() < newNum.length()) {
                int offset = newNum.length() - storedNum.length();
                int index = newNum.indexOf(storedNum, offset);
                if (index == offset) {
                    item.setCardNum(newNum);
                    return item;
                }

            }
        }

        return null;
    }

    /**
     * True means drop the message. Without a filter pattern every message is dropped.
     */
    private boolean matchesFilter(SmsMessage source) {
        if (TextUtils.isEmpty(source.getContent())) {
            return true;
        }

        Pattern filterPattern = config.getFilterPattern();
        if (null == filterPattern) {
            return true;
        }

        Matcher matcher = filterPattern.matcher(source.getContent());
        if (true == matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * Missing text or a missing pattern sets the card number to null, which leaves the bill
     * incomplete.
     */
    private void extractCardNum(SmsMessage source, TradeInfo account) {
        if (TextUtils.isEmpty(source.getContent())) {
            account.setCardNum(null);
            return;
        }

        Pattern fuzzyCardNumPattern = config.getFuzzyCardNumPattern();
        Pattern cardNumPattern = config.getCardNumPattern();
        if (null == fuzzyCardNumPattern
                || null == cardNumPattern) {
            account.setCardNum(null);
            return;
        }

        // Two stages: fuzzyCardNumPattern finds a fragment, and cardNumPattern takes the number
        // from it. No match leaves the card number as it was.
        Matcher matcher = fuzzyCardNumPattern.matcher(source.getContent());
        if (true == matcher.find()) {
            matcher = cardNumPattern.matcher(matcher.group(0));
            if (true == matcher.find()) {
                String whole = matcher.group(0);
                account.setCardNum(whole);
            }
        }
    }

    /**
     * A card-type-pattern match marks a credit card. Everything else, including missing text or a
     * missing pattern, counts as a deposit card.
     */
    private void extractCardType(SmsMessage source, TradeInfo account) {
        if (TextUtils.isEmpty(source.getContent())) {
            account.setCardType(BankCard.CardType.DEPOSIT_CARD);
            return;
        }

        Pattern cardTypePattern = config.getCardTypePattern();
        if (null == cardTypePattern) {
            account.setCardType(BankCard.CardType.DEPOSIT_CARD);
            return;
        }

        Matcher matcher = cardTypePattern.matcher(source.getContent());
        if (true == matcher.find()) {
            account.setCardType(BankCard.CardType.CREDIT_CARD);
        } else {
            account.setCardType(BankCard.CardType.DEPOSIT_CARD);
        }
    }

    /**
     * Same two-stage match as the card number: the fuzzy pattern finds a fragment and moneyPattern
     * takes the number from it. Every failure path stores -1.
     */
    private void extractAmount(SmsMessage source, TradeInfo account) {
        if (TextUtils.isEmpty(source.getContent())) {
            account.setMoney(-1);
            return;
        }

        Pattern fuzzyMoneyPattern = config.getFuzzyMoneyPattern();
        Pattern moneyPattern = config.getMoneyPattern();
        if (null == fuzzyMoneyPattern || null == moneyPattern) {
            account.setMoney(-1);
            return;
        }

        Matcher matcher = fuzzyMoneyPattern.matcher(source.getContent());
        if (true == matcher.find()) {
            matcher = moneyPattern.matcher(matcher.group(0));
            if (true == matcher.find()) {
                String whole = matcher.group(0);
                // Both comma forms and any minus sign are stripped, so parsed values are never
                // negative and -1 stays free as the "unknown" marker. Example: "1,234.50" gives
                // 1234.5 and "-88.00" gives 88.0. Text that is still not a number gives -1.
                double money = toMoney(whole);
                account.setMoney(money);
                return;
            }
        }

        account.setMoney(-1);
    }

    /**
     * True only when the bill amount pattern yields an amount, which marks the message as a repayment
     * reminder.
     */
    private boolean extractRepayment(SmsMessage source, TradeInfo account) {
        if (TextUtils.isEmpty(source.getContent())) {
            account.setMoney(-1);
            return false;
        }

        // Uses the same moneyPattern as extractAmount, reached through the bill amount pattern
        // instead.
        Pattern fuzzyBillAmountPattern = config.getFuzzyBillAmountPattern();
        Pattern moneyPattern = config.getMoneyPattern();
        if (null == fuzzyBillAmountPattern || null == moneyPattern) {
            account.setMoney(-1);
            return false;
        }

        Matcher matcher = fuzzyBillAmountPattern.matcher(source.getContent());
        if (true == matcher.find()) {
            matcher = moneyPattern.matcher(matcher.group(0));
            if (true == matcher.find()) {
                String whole = matcher.group(0);
                double money = toMoney(whole);
                account.setMoney(money);
                return true;
            }
        }

        account.setMoney(-1);
        return false;
    }

    /**
     * Decides income or outlay from which keyword pattern matches, and stores the matched words as
     * the trade string.
     */
    private void extractDirection(SmsMessage source, TradeInfo account) {
        if (TextUtils.isEmpty(source.getContent())) {
            account.setTradeType(null);
            account.setTradeString(null);
            return;
        }

        Pattern incomePattern = config.getIncomePattern();
        Pattern outlayPattern = config.getOutlayPattern();

        if (null == incomePattern || null == outlayPattern) {
            account.setTradeType(null);
            account.setTradeString(null);
            return;
        }

        String incomeWords = null;
        Matcher matcher = incomePattern.matcher(source.getContent());
        if (true == matcher.find()) {
            incomeWords = matcher.group(0);
        }

        String outlayWords = null;
        matcher = outlayPattern.matcher(source.getContent());
        if (true == matcher.find()) {
            outlayWords = matcher.group(0);
        }

        // When both match, only the fixed income literal here resolves to OUTLAY with the outlay
        // words; any other pair is ambiguous and left unknown.
        if (null != incomeWords && null != outlayWords) {
            if (true == incomeWords.equals("还款")) {
                account.setTradeType(TradeType.OUTLAY);
                account.setTradeString(outlayWords);
            } else {
                account.setTradeType(null);
                account.setTradeString(null);
            }
        } else if (null != incomeWords && null == outlayWords) {
            account.setTradeType(TradeType.INCOME);
            account.setTradeString(incomeWords);
        } else if (null == incomeWords && null != outlayWords) {
            account.setTradeType(TradeType.OUTLAY);
            account.setTradeString(outlayWords);
        } else {
            account.setTradeType(null);
            account.setTradeString(null);

            String content = source.getContent();

            // && binds tighter than ||, so the fallback runs when the text holds both of the first
            // two fixed phrases, or the third alone.
            if (content.contains("中国农业银行")
                    && content.contains("交易")
                        || content.contains("江苏农行")) {
                Pattern fuzzyMoneyPattern = config.getFuzzyMoneyPattern();
                Pattern moneyPattern = config.getMoneyPattern();
                if (null == fuzzyMoneyPattern || null == moneyPattern) {
                    return;
                }

                Matcher billMatcher = fuzzyMoneyPattern.matcher(content);
                if (true == billMatcher.find()) {
                    matcher = moneyPattern.matcher(billMatcher.group(0));
                    if (true == matcher.find()) {
                        String whole = matcher.group(0);
                        // The sign is read from the raw match, before toMoney strips it: "-88.00"
                        // makes an outlay and "88.00" an income, while money stays 88.0 either
                        // way.
                        int index = whole.indexOf('-');
                        if (0 == index) {
                            account.setTradeType(TradeType.OUTLAY);
                            account.setTradeString(null);
                        } else {
                            account.setTradeType(TradeType.INCOME);
                            account.setTradeString(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same two-stage match, through the fuzzy amount pattern; the result goes to amount, with -1
     * when absent.
     */
    private void extractBalance(SmsMessage source, TradeInfo account) {
        if (TextUtils.isEmpty(source.getContent())) {
            account.setAmount(-1);
            return;
        }

        Pattern fuzzyAmountPattern = config.getFuzzyAmountPattern();
        Pattern moneyPattern = config.getMoneyPattern();
        if (null == fuzzyAmountPattern || null == moneyPattern) {
            account.setAmount(-1);
            return;
        }

        Matcher matcher = fuzzyAmountPattern.matcher(source.getContent());
        if (true == matcher.find()) {
            matcher = moneyPattern.matcher(matcher.group(0));
            if (true == matcher.find()) {
                String whole = matcher.group(0);
                double amount = toMoney(whole);
                account.setAmount(amount);
                return;
            }
        }

        account.setAmount(-1);
    }

    private static double toMoney(String whole) {
        try {
            return Double.valueOf(whole.replace(",", "")
                    .replace("，","").replace("-", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Builds a one-trade card from a bill with a non-empty card number, and returns null
     * otherwise. Both balance fields take the message balance (-1 when absent), total expenditure
     * is the money of an outlay and 0.0 otherwise, credit line, repayment and statement dates get
     * fixed defaults, and the card counts as real only when the bill is processable.
     */
    private BankCard createCard(TradeRecord bill) {
        BankCard card = null;
        if (null != bill && !TextUtils.isEmpty(bill.getCardNum())) {
            card = new BankCard();

            card.setBankId(bill.getBankId());
            card.setCardName(bill.getCardName());
            card.setCardNum(bill.getCardNum());
            card.setCardType(bill.getCardType());

            card.setCreditLine(10000.0);
            card.setAmount(bill.getAmount());
            card.setRemainingBalance(bill.getAmount());

            if (bill.getTradeType() == TradeType.OUTLAY) {
                card.setTotalExpenditure(bill.getMoney());
            } else {
                card.setTotalExpenditure(0.0);
            }

            card.setRepaymentDate(25);
            card.setStatementDate(5);

            card.setBankName(null);
            card.setEnabled(false);

            if (true == bill.isProcessable()) {
                card.setRealCard(true);
            } else {
                card.setRealCard(false);
            }

            card.getTrades().add(bill);
        }

        return card;
    }

    /**
     * Adds the card when no stored card of the same bank matches; otherwise moves its trades into
     * the match. Balances, expenditure and sortIndex are merged only for a real card, and a
     * balance is taken only when its trade is newer than the one that last set that field.
     */
    private void mergeCard(BankCard card) {
        if (null == card) {
            return;
        }

        if (cards.size() == 0) {
            cards.add(card);
            return;
        }

        BankCard matchingCard = findMatchingCard(card);
        if (null == matchingCard) {
            cards.add(card);
            return;
        }

        if (matchingCard.getCardType() == BankCard.CardType.DEPOSIT_CARD
                && card.getCardType() == BankCard.CardType.CREDIT_CARD
                    && false == matchingCard.isEnabled()) {
            matchingCard.setCardType(BankCard.CardType.CREDIT_CARD);
        }

        matchingCard.getTrades().addAll(card.getTrades());

        if (false == card.isRealCard()) return;
        matchingCard.setRealCard(true);
        // createCard puts exactly one bill in a new card, so the first trade is that bill.
        TradeRecord record = card.getTrades().get(0);

        double money = 0.0;
        if (record.getTradeType() == TradeType.OUTLAY) {
            money = -1 * record.getMoney();
        } else if (record.getTradeType() == TradeType.INCOME) {
            money = record.getMoney();
        }

        // Example: stored amount 1000 dated t0; an outlay of 300 at t1 > t0 with no balance in the
        // text gives 700, while one stating a balance of 650 sets 650.
        if (-1 != card.getAmount()) {
            if (record.getTime() > matchingCard.getLastTradeTime()) {
                matchingCard.setAmount(card.getAmount());
                matchingCard.setLastTradeTime(record.getTime());
            }
        } else if (-1 != matchingCard.getAmount()) {
            if (record.getTime() > matchingCard.getLastTradeTime()) {
                matchingCard.setAmount(matchingCard.getAmount() + money);
                matchingCard.setLastTradeTime(record.getTime());
                if (matchingCard.getAmount() < 0) {
                    matchingCard.setAmount(0.0);
                }
            }
        }

        if (-1 != card.getRemainingBalance()) {
            if (record.getTime() > matchingCard.getBalanceUpdateTime()) {
                matchingCard.setRemainingBalance(card.getRemainingBalance());
                matchingCard.setBalanceUpdateTime(record.getTime());
            }
        } else if (-1 != matchingCard.getRemainingBalance()) {
            if (record.getTime() > matchingCard.getBalanceUpdateTime()) {
                matchingCard.setRemainingBalance(
                        money + matchingCard.getRemainingBalance());
                matchingCard.setBalanceUpdateTime(record.getTime());
                if (matchingCard.getRemainingBalance() < 0) {
                    matchingCard.setRemainingBalance(0.0);
                }
            }
        }

        // An outlay with unknown money arrives here as -1 from createCard and is not added.
        if (card.getTotalExpenditure() != -1) {
            matchingCard.setTotalExpenditure(
                    matchingCard.getTotalExpenditure()
                        + card.getTotalExpenditure());
        }

        matchingCard.setSortIndex(
                matchingCard.getSortIndex() + card.getSortIndex());
    }

    /**
     * Sleeps 15 ms on the calling thread, so each message costs at least that long, then posts the
     * matching notifier to mainHandler. Content is sent only with progress reports, and the card
     * list only with the finished report.
     */
    private void dispatchProgress(
            int type,
            int total,
            int count,
            String content,
            List<String> cardList) {
        try {
            Thread.sleep(15);
        } catch (Exception e) {
            // ignore exception
        }

        if (type == TYPE_FINISHED) {
            mainHandler.post(
                    new ListResultNotifier(
                        this, total, count, cardList));
        } else {
            mainHandler.post(
                    new ProgressNotifier(
                        this, total, count, content));
        }
    }

    /**
     * True only when card number, money, trade type and balance are all unknown; a message with
     * just a balance still becomes an unprocessable bill.
     */
    private boolean isEmpty(TradeInfo account) {
        if (null == account) {
            return true;
        }

        if (null != account.getCardNum()
                || -1 != account.getMoney()
                || null != account.getTradeType()
                || -1 != account.getAmount()) {
            return false;
        }

        return true;
    }
}
