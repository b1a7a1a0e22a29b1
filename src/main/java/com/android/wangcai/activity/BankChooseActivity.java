/*
 * Lets the user pick a bank from a full list or by typing in an auto-complete box, and returns the
 * choice to the caller. onCreate sets up the title bar and hands the activity to a
 * BankChooseLoadTask on a new thread. loadBanks fills banks and stores each bank's pinyin code in
 * its remark. initSearch and initList bind banks to the search box and the list, so loadBanks must
 * run before them. returnResult sends the chosen BankDetail back under BANK_MODEL_KEY with
 * RESULT_OK and closes the screen.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.android.wangcai.R;
import com.android.wangcai.adapter.BankChooseAdapter;
import com.android.wangcai.adapter.BankSearchAdapter;
import com.android.wangcai.database.BankServiceDao;
import com.android.wangcai.model.BankDetail;
import com.android.wangcai.util.PinyinUtils;
import com.android.wangcai.widget.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BankChooseActivity extends Activity implements TitleBarLayout.TitleBarCallback {

    static Handler handler = new Handler();

    ArrayList<BankDetail> banks = null;
    AutoCompleteTextView searchView;
	/**
	 * Extra key under which returnResult stores the chosen bank; the caller reads the result with
	 * the same key.
	 */
	public static final String BANK_MODEL_KEY = "bankModel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede setContentView, as the platform rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bank_choose_layout);

        // 初始化TitleBar
        initTitleBar();
        
        new Thread(new BankChooseLoadTask(this)).start();
    }

    @Override
    protected void onPause() {
    	super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
    	super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 初始化TitleBar
     */
    private void initTitleBar() {
    	TitleBarLayout titleBarLayout = findViewById(R.id.bank_choose_title_layout);
		titleBarLayout.setBackVisible(true);
		titleBarLayout.setTitle(getResources().getString(R.string.bank_choose));
		titleBarLayout.setTitleBarCallback(this);
		titleBarLayout.setMoreVisible(false);
	}

	@Override
	public void onBackClick() {
		// No result is set on this path, so the caller receives the platform's default
		// RESULT_CANCELED.
		finish();
	}

	@Override
	public void onMenuItemClick(int which) {
	}

    /**
     * 从数据库读取全部银行
     */
    final void loadBanks() {
        // Each bank code becomes an array of pinyin syllables, which are joined with no separator
        // into the bank's remark, overwriting it; for example ["ab", "cd"] becomes "abcd".
        banks = BankServiceDao.getInstance(this).getBanks();
        for (int index = 0; index < banks.size(); index++) {
           String[] pinyins = PinyinUtils.toPinyinArray(banks.get(index).getBankCode());
           // 16 is only the initial capacity, and longer codes grow the builder.
           StringBuilder pinyinCode = new StringBuilder(16);
           for (int j = 0; j < pinyins.length; j++) {
               pinyinCode.append(pinyins[j]);
           }
           banks.get(index).setBankRemark(pinyinCode.toString());
        }
    }

    /**
     * 装载AutoCompleteTextView中的字典数据
     */
    final void initSearch() {
        searchView = findViewById(R.id.bank_choose_auto_complete_tv);
        searchView.setOnItemClickListener(new BankChooseDropdownListener(this));
        searchView.setDropDownBackgroundResource(R.drawable.dropdown_bg);
        // Suggestions start after a single typed character.
        searchView.setThreshold(1);
        BankSearchAdapter adapter = new BankSearchAdapter(this, banks);
        searchView.setAdapter(adapter);
    }

    /**
     * 初始化银行列表
     */
    final void initList() {
        ListView listView = findViewById(R.id.bank_choose_listview);
        // The invisible header and footer, together with enabled header and footer dividers, give
        // the first and last banks a divider. They also shift each bank's list position one past
        // its index in banks.
        View headerView = new View(this);
        View footerView = new View(this);
        headerView.setVisibility(View.INVISIBLE);
        footerView.setVisibility(View.INVISIBLE);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
        BankChooseAdapter adapter = new BankChooseAdapter(this, banks);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new BankChooseListListener(this));
    }

	/**
	 * 把所选银行作为结果返回
	 */
	void returnResult(BankDetail bankModel) {
		Intent intent = new Intent();
		intent.putExtra(BANK_MODEL_KEY, bankModel);
		// RESULT_OK with the bank under BANK_MODEL_KEY tells the caller a choice was made; finish
		// then returns to it.
		setResult(RESULT_OK, intent);
		finish();
	}
}
