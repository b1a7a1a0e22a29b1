package com.android.wangcai.activity;

import static com.android.wangcai.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.wangcai.R;
import com.android.wangcai.StubServerRule;
import com.android.wangcai.database.CardDao;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.util.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Issue 5: the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule public StubServerRule server = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void probe() throws Exception {
        MainActivity main = startApp();
        ListView list = main.findViewById(R.id.bank_layout_listview);
        System.out.println("count=" + list.getAdapter().getCount());
    }

    private MainActivity startApp() throws Exception {
        long t0 = System.currentTimeMillis();
        PreferenceStore.setScanDone(app, true);
        CardDao cards = CardDao.getInstance(app);
        cards.insertCard(card("6", "5678", BankCard.CardType.CREDIT_CARD));
        cards.insertCard(card("1", "1234", BankCard.CardType.DEPOSIT_CARD));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("welcome " + (System.currentTimeMillis() - t0));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("main " + (System.currentTimeMillis() - t0));
        ListView list = main.findViewById(R.id.bank_layout_listview);
        waitFor(() -> list.getAdapter() != null);
        System.out.println("list " + (System.currentTimeMillis() - t0));
        return main;
    }

    private static BankCard card(String bankId, String num, BankCard.CardType type) {
        BankCard card = new BankCard();
        card.setBankId(bankId);
        card.setCardNum(num);
        card.setCardType(type);
        card.setCreditLine(10000);
        card.setRemainingBalance(8000);
        card.setAmount(3000);
        card.setRepaymentDate(25);
        card.setStatementDate(5);
        card.setRealCard(true);
        return card;
    }
}
