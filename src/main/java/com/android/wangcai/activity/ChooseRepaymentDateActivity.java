/*
 * Lets the user choose how a card's repayment day is set and returns that choice to the caller as
 * one int. The options are a fixed day of the month, a number of days, or the end of the month.
 * The incoming value decides which of the three radio buttons starts checked and seeds the
 * matching selection. Pickers and the end-of-month row change the choice, and onCheckedChanged
 * unchecks the other buttons whenever one becomes checked. saveSelection checks that the checked
 * option has a value, then sets RESULT_OK with it and finishes.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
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

public class ChooseRepaymentDateActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		TitleBarLayout.TitleBarCallback {
	RadioButton fixedDayRadio, lateRadio;
	private RadioButton endOfMonthRadio;

	TextView fixedDayText, daysText;

	/**
	 * Both keys hold the same string, so a caller reading EXTRA_REPAYMENT_DATE receives the result
	 * written under EXTRA_REPAYMENT_DATE_VALUE.
	 */
	public static final String EXTRA_REPAYMENT_DATE = "repaymentDate";
	public static final String EXTRA_REPAYMENT_DATE_VALUE = "repaymentDate";

	/**
	 * The day received from the caller, or 0 when the extra is absent.
	 */
	private int initialDate = 0;


	/**
	 * 0 means nothing has been picked yet. bindViews seeds them from initialDate, so an unchanged
	 * day can be saved again.
	 */
	int selectedDate = 0;
	int selectedDays = 0;

	/**
	 * dayOptions comes from a string array resource and feeds the fixed-day picker; dayNumbers
	 * holds the texts 1 to 31 for the days picker.
	 */
	String[] dayOptions;
	private String[] dayNumbers;

	OptionsDialog fixedDayDialog;
	OptionsDialog daysDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_repayment_date_layout);
		readIntent();
		initDayLists();
		setupTitleBar();
		bindViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void readIntent() {
		initialDate = getIntent().getIntExtra(EXTRA_REPAYMENT_DATE, 0);
	}

	private void initDayLists() {
		Resources resources = getResources();
		dayOptions = resources.getStringArray(R.array.day_selection);

		// Entry i holds i + 1, so index 0 is 1 and index 30 is 31.
		dayNumbers = new String[31];

		for (int i = 0; i < 31; i++) {
			dayNumbers[i] = (i + 1) + "";
		}
	}

	private void setupTitleBar() {
		TitleBarLayout titleBarLayout = findViewById(R.id.choose_repayment_date_title_layout);
		titleBarLayout.setBackVisible(true);
		titleBarLayout.setMoreVisible(false);
		titleBarLayout.setTitleBarCallback(this);
		titleBarLayout.setTitleRes(R.string.repayment_setting);
	}

	private void bindViews() {
		fixedDayRadio = findViewById(R.id.choose_repayment_date_radio_1);
		lateRadio = findViewById(R.id.choose_repayment_date_radio_2);
		endOfMonthRadio = findViewById(R.id.choose_repayment_date_radio_3);

		fixedDayText = findViewById(R.id.choose_repayment_date_fixed_tv);
		daysText = findViewById(R.id.choose_repayment_date_days_tv);

		LinearLayout fixedDayLayout = findViewById(R.id.choose_repayment_date_fixed_layout);
		LinearLayout lateLayout = findViewById(R.id.choose_repayment_date_late_layout);
		LinearLayout endOfMonthLayout = findViewById(R.id.choose_repayment_date_end_of_month_layout);

		Button saveButton = findViewById(R.id.choose_repayment_date_save_btn);

		// Non-negative values select the fixed-day option, with 0 leaving no day chosen. Otherwise
		// BankCard.END_OF_MONTH selects the end-of-month option, and any other value selects the
		// days option. That option shows the absolute value while selectedDays keeps the sign, so
		// -3 shows 3 and is returned as -3 if left unchanged.
		if (initialDate >= 0) {
			fixedDayRadio.setChecked(true);
			lateRadio.setChecked(false);
			endOfMonthRadio.setChecked(false);

			if (initialDate > 0) {
				fixedDayText.setText(initialDate + getString(R.string.sun));
				selectedDate = initialDate;
			}
		} else if (initialDate == BankCard.END_OF_MONTH) {
			fixedDayRadio.setChecked(false);
			lateRadio.setChecked(false);
			endOfMonthRadio.setChecked(true);
		} else {
			fixedDayRadio.setChecked(false);
			lateRadio.setChecked(true);
			endOfMonthRadio.setChecked(false);
			daysText.setText(Math.abs(initialDate) + "");
			selectedDays = initialDate;
		}

		fixedDayLayout.setOnClickListener(this);
		lateLayout.setOnClickListener(this);
		endOfMonthLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		// Listeners are attached after the initial checks above, so setting the starting state
		// fires no callbacks.
		fixedDayRadio.setOnCheckedChangeListener(this);
		lateRadio.setOnCheckedChangeListener(this);
		endOfMonthRadio.setOnCheckedChangeListener(this);
	}

	private void showFixedDayPicker() {
		// Each picker dialog is built on first use and then reused.
		if (fixedDayDialog == null) {
			fixedDayDialog = new OptionsDialog(this,
					getString(R.string.repayment_date), dayOptions);
			fixedDayDialog.setOnItemClickListener(new RepaymentDateItemClickListener(this));
		}

		fixedDayDialog.show();
	}

	private void showDaysPicker() {
		if (daysDialog == null) {
			daysDialog = new OptionsDialog(this,
					getString(R.string.please_choose_days), dayNumbers);
			daysDialog.setOnItemClickListener(new RepaymentDayItemClickListener(this));
		}

		daysDialog.show();
	}

	/**
	 * The checked option decides the result. A fixed-day or days option with nothing picked (0)
	 * shows a toast and keeps the screen open. If no option is checked, the result is 0.
	 */
	private void saveSelection() {
		int date = 0;

		if (fixedDayRadio.isChecked()) {
			if (selectedDate == 0) {
				Toast.makeText(this, R.string.please_choose_date,
						Toast.LENGTH_SHORT).show();
				return;
			} else
				date = selectedDate;
		} else if (lateRadio.isChecked()) {
			if (selectedDays == 0) {
				Toast.makeText(this, R.string.please_choose_days,
						Toast.LENGTH_SHORT).show();
				return;
			} else
				date = selectedDays;
		} else if (endOfMonthRadio.isChecked()) {
			date = BankCard.END_OF_MONTH;
		}

		Intent data = new Intent();
		data.putExtra(EXTRA_REPAYMENT_DATE_VALUE, date);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onMenuItemClick(int id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_repayment_date_fixed_layout:
			showFixedDayPicker();
			break;
		case R.id.choose_repayment_date_late_layout:
			showDaysPicker();
			break;
		case R.id.choose_repayment_date_end_of_month_layout:
			// Checking this radio fires onCheckedChanged, which unchecks the other two.
			endOfMonthRadio.setChecked(true);
			break;

		case R.id.choose_repayment_date_save_btn:
			saveSelection();
			break;
		}
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a newly checked button acts. The setChecked(false) calls re-enter this method with
		// isChecked false and do nothing, so there is no loop.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.choose_repayment_date_radio_1:
				lateRadio.setChecked(false);
				endOfMonthRadio.setChecked(false);
				break;
			case R.id.choose_repayment_date_radio_2:
				fixedDayRadio.setChecked(false);
				endOfMonthRadio.setChecked(false);
				break;
			case R.id.choose_repayment_date_radio_3:
				fixedDayRadio.setChecked(false);
				lateRadio.setChecked(false);
				break;
			}
		}
	}

}
