/*
 * Lets the user pick a card's statement day, either a fixed day of the month or the end of the
 * month, and hands it back to the caller as an activity result. The incoming value arrives as an
 * int extra and sets both the radio state and selectedDay. The day list comes from a string array
 * and is shown in a reusable options dialog. Saving writes the choice under the same extra key
 * with RESULT_OK and finishes, while backing out finishes with no result set.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wangcai.R;
import com.android.wangcai.dialog.OptionsDialog;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.widget.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

public class ChooseStatementDateActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, TitleBarLayout.TitleBarCallback {
	public static final String STATEMENT_DATE_EXTRA = "statementDate";
	public static final String STATEMENT_DATE_KEY = "statementDate";
	/**
	 * Statement day read from the intent: 0 means none set, a value above 0 is a fixed day, and
	 * BankCard.END_OF_MONTH marks the end-of-month choice.
	 */
	private int statementDate = 0;
	RadioButton fixedDateRadio;
	private RadioButton endOfMonthRadio;
	TextView fixedDateText;
	String[] dayOptions;
	OptionsDialog dayPickerDialog;
	/**
	 * Fixed day to save. It stays 0 until it is seeded from a positive statementDate or picked,
	 * and 0 blocks saving while the fixed radio is checked.
	 */
	int selectedDay = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_statement_date_layout);
		// The intent value must be read before initViews, which uses it to set the radios and the
		// label.
		loadStatementDate();
		loadDayOptions();
		initTitleBar();
		initViews();
	}

	@Override
    protected void onResume() 
	{
        super.onResume();
		MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() 
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	private void loadStatementDate() {
		statementDate = getIntent().getIntExtra(STATEMENT_DATE_EXTRA, 0);
	}

	private void loadDayOptions() {
		dayOptions = getResources().getStringArray(R.array.day_selection);
	}

	// 初始化标题栏
	private void initTitleBar() {
		TitleBarLayout titleBarLayout = findViewById(R.id.choose_statement_date_title_layout);
		titleBarLayout.setBackVisible(true);
		titleBarLayout.setMoreVisible(false);
		titleBarLayout.setTitleBarCallback(this);
		titleBarLayout.setTitleRes(R.string.statement_setting);
	}

	private void initViews() {
		fixedDateRadio = findViewById(R.id.choose_statement_date_radio_1);
		endOfMonthRadio = findViewById(R.id.choose_statement_date_radio_2);
		fixedDateText = findViewById(R.id.choose_statement_date_fixed_tv);
		LinearLayout fixedDateLayout = findViewById(R.id.choose_statement_date_fixed_layout);
		LinearLayout endOfMonthLayout = findViewById(R.id.choose_statement_date_end_of_month_layout);
		Button saveBtn = findViewById(R.id.choose_statement_date_save_btn);
		// Any value of zero or more checks the fixed radio, so a card with 0 starts on the
		// fixed-date choice with an empty label. A value equal to BankCard.END_OF_MONTH that fails
		// this test checks the other radio, and any other value leaves both radios as they are.
		// For example, 15 shows 15 followed by the R.string.sun text and sets selectedDay to 15.
		if (statementDate >= 0) {
			fixedDateRadio.setChecked(true);
			endOfMonthRadio.setChecked(false);
			if (statementDate > 0) {
				fixedDateText.setText(statementDate + getString(R.string.sun));
				selectedDay = statementDate;
			}
		} else if (statementDate == BankCard.END_OF_MONTH) {
			fixedDateRadio.setChecked(false);
			endOfMonthRadio.setChecked(true);
		}
		fixedDateLayout.setOnClickListener(this);
		endOfMonthLayout.setOnClickListener(this);
		saveBtn.setOnClickListener(this);

		// The listeners are attached after the initial setChecked calls, so setting up the radios
		// does not run onCheckedChanged.
		fixedDateRadio.setOnCheckedChangeListener(this);
		endOfMonthRadio.setOnCheckedChangeListener(this);
	}

	private void showDayPicker() {
		// The dialog is built on the first tap and then reused, since the day list never changes.
		if (dayPickerDialog == null) {
			dayPickerDialog = new OptionsDialog(this,
					getString(R.string.statement_date), dayOptions);
			dayPickerDialog
					.setOnItemClickListener(new StatementDateItemClickListener(
							this));
		}
		dayPickerDialog.show();
	}

	private void saveStatementDate() {
		// This stays 0 if neither radio is checked, so the caller then receives 0.
		int newDate = 0;
		if (fixedDateRadio.isChecked()) {
			// selectedDay is seeded from the incoming statementDate, so only an empty fixed date
			// has to be picked before saving.
			if (selectedDay == 0) {
				Toast.makeText(this, R.string.please_choose_date,
						Toast.LENGTH_SHORT).show();
				return;
			}
			newDate = selectedDay;
		} else if (endOfMonthRadio.isChecked()) {
			newDate = BankCard.END_OF_MONTH;
		}
		Intent resultData = new Intent();
		resultData.putExtra(STATEMENT_DATE_EXTRA, newDate);
		setResult(RESULT_OK, resultData);
		finish();
	}

	/**
	 * 返回事件
	 */
	@Override
	public void onBackClick() {
		finish();
	}

	/**
	 * 菜单点击事件
	 */
	@Override
	public void onMenuItemClick(int id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_statement_date_fixed_layout:
			showDayPicker();
			break;
		case R.id.choose_statement_date_end_of_month_layout:
			endOfMonthRadio.setChecked(true);
			break;
		case R.id.choose_statement_date_save_btn:
			saveStatementDate();
			break;
		}
	}

	/** RadioButton只有两个，其中一个被选中则另一个自动取消选择 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts. The setChecked(false) it triggers calls back with
		// isChecked false and is ignored, so the two calls cannot loop.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.choose_statement_date_radio_1:
				endOfMonthRadio.setChecked(false);
				break;
			case R.id.choose_statement_date_radio_2:
				fixedDateRadio.setChecked(false);
				break;
			}
		}
	}
}
