/*
 * Robolectric tests of SmsParser against the match rule and bank data seeded in the database. The
 * first test runs a full parse over a mix of messages from one bank: spend, repayment, bill
 * reminder, spend without a card number, and a one-time password. It then checks the card, the
 * bills, the reminder and the bank service rows. The other two tests cover input the parser must
 * get through without throwing: a money match that is not a number, and a card inserted by hand
 * that has no trades yet.
 */
package com.android.wangcai.sms;

import static com.android.wangcai.SmsInbox.HOUR;
import static com.android.wangcai.SmsInbox.add;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.android.wangcai.SmsInbox;
import com.android.wangcai.database.BankServiceDao;
import com.android.wangcai.database.BillDao;
import com.android.wangcai.database.CardDao;
import com.android.wangcai.database.MatchRuleDao;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.RegexConfig;
import com.android.wangcai.model.TradeRecord;
import com.android.wangcai.model.TradeRecord.TradeType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Issue 4: the seeded match rule and bank data, and the parser's faults on odd input. */
@RunWith(RobolectricTestRunner.class)
public class SmsRulesTest {
    private Application app;
    /**
     * JUnit creates a new instance for each test, so every test gets its own now and its message
     * times are relative to it.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        SmsInbox.install();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void seededRulesReadRepaymentsRemindersAndBillsWithoutACardNumber() {
        // Two sender numbers, yet one card is expected, so both senders must map to the same bank
        // (招商银行).
        add("1065795555", "您尾号5678的招行信用卡10月06日消费人民币88.50元，可用额度9,911.50元。", now - 96 * HOUR);
        add("95555", "您尾号5678的信用卡10月20日还款1,000.00元已入账，可用额度10,911.50元。", now - 72 * HOUR);
        add("95555", "您尾号5678信用卡本期应还款2,345.00元，最低还款234.50元，到期还款日11月25日。", now - 48 * HOUR);
        add("95555", "您的招行信用卡10月21日消费200.00元。", now - 24 * HOUR); // no card number
        // Of the five messages, three become bills, the reminder goes to the reminder table, and
        // the password message must yield nothing. queryUnprocessed being empty shows that none
        // was left without a card.
        add("95555", "您的动态密码为654321，请勿告诉他人。", now - HOUR);
        new SmsParser(app).parse(app);

        ArrayList<BankCard> cards = CardDao.getInstance(app).getCards(true);
        assertEquals(1, cards.size());
        BankCard card = cards.get(0);
        assertEquals("招商银行", card.getCardName());
        BillDao bills = BillDao.getInstance(app);
        ArrayList<TradeRecord> trades = bills.queryBills(card);
        // The indexes assume queryBills lists bills oldest first: 88.50 at -96 h, the 1,000.00
        // repayment at -72 h, and the 200.00 spend at -24 h.
        assertEquals(3, trades.size());
        assertEquals(TradeType.INCOME, trades.get(1).getTradeType());
        assertEquals(1000.0, trades.get(1).getMoney(), 0.001);
        assertEquals(TradeType.OUTLAY, trades.get(2).getTradeType());
        // The reminder keeps the full amount due (2,345.00), not the minimum payment (234.50).
        assertEquals(2345.0, bills.queryBillReminders(card).get(0).getMoney(), 0.001);
        assertEquals(0, bills.queryUnprocessed().size());

        // Bank services: the phone row (type 38) the card and reminder screens dial, and SMS services.
        BankServiceDao services = BankServiceDao.getInstance(app);
        assertEquals("95555", services.getBankService("6", 38).getPhone());
        assertEquals("余额查询", services.getPrimaryBankServices("6").get(0).getServiceTypeName());
        // The seeded bank list holds 13 banks.
        assertEquals(13, services.getBanks().size());
    }

    @Test
    public void anAmountThatIsNoNumberLeavesTheBillUnprocessed() {
        // Trace with this rule: in 消费.,元 the fuzzy regex stops before 元 and matches 消费.,. The
        // money regex then takes ".,", which is not a number.
        RegexConfig rule = MatchRuleDao.getInstance(app).queryRule();
        rule.setFuzzyMoneyRegex("(消费|支出)[^元]{0,8}");
        rule.setMoneyRegex("[0-9.,]+");
        MatchRuleDao.getInstance(app).saveRule(rule, 1);
        add("95588", "您尾号1234卡消费.,元，余额100.00元。", now - HOUR);

        new SmsParser(app).parse(app); // threw NumberFormatException on the scan thread

        TradeRecord bill = BillDao.getInstance(app).queryUnprocessed().get(0);
        // The unreadable amount is stored as -1 and the bill stays unprocessed. The balance 100.00
        // in the same SMS is still read.
        assertEquals(-1, bill.getMoney(), 0.001);
        assertEquals(100.0, bill.getAmount(), 0.001);
    }

    @Test
    public void rescanPlacesABillOnACardAddedByHand() {
        // The card is inserted directly with balance 500 and no trades. The 95599 message names no
        // card number, so it must land on this card, the only one of bank "2".
        BankCard card = new BankCard();
        card.setBankId("2");
        card.setCardNum("3333");
        card.setCardType(BankCard.CardType.DEPOSIT_CARD);
        card.setAmount(500);
        card.setRealCard(true);
        CardDao.getInstance(app).insertCard(card);
        add("95599", "您的账户10月9日消费50.00元，余额450.00元。【农业银行】", now - HOUR);

        // parseNew is used here, not parse, so the rescan path has to cope with a card that has no
        // prior trade.
        new SmsParser(app).parseNew(app); // threw IndexOutOfBounds: the card has no trades

        BankCard stored = CardDao.getInstance(app).findCard("2", "3333");
        // 450.0 is the SMS's own balance figure; it also equals 500 - 50.
        assertEquals(450.0, stored.getAmount(), 0.001);
        assertEquals(50.0, BillDao.getInstance(app).queryBills(stored).get(0).getMoney(), 0.001);
    }
}
