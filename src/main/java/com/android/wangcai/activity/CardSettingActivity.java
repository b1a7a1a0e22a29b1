/*
 * Edits one bank card passed in the launching intent and writes it back through CardDao. It shows
 * the card's type, credit line, repayment and statement days, balance amount and remark, and lets
 * the user pick a new type and new dates. Startup runs in a fixed order, because loadData and
 * setupViews both read the card that loadCardFromIntent deserializes. Date picks go out to
 * separate screens through startActivityForResult and come back in onActivityResult, which writes
 * them straight into the card. Other edits stay in the views and in selectedType until saveCard
 * validates them, copies them onto the card and closes the screen after a successful update.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wangcai.R;
import com.android.wangcai.database.BankServiceDao;
import com.android.wangcai.database.CardDao;
import com.android.wangcai.dialog.OptionsDialog;
import com.android.wangcai.dialog.TextDialog;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.BankCard.CardType;
import com.android.wangcai.model.BankServiceModel;
import com.android.wangcai.model.CreditCardSummary;
import com.android.wangcai.widget.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

/**
 * 账单设置<br/>
 */
public class CardSettingActivity extends Activity implements View.OnClickListener,
		TitleBarLayout.TitleBarCallback {

	/**
	 * Request codes that onActivityResult matches to tell which picker returned, so the two must
	 * stay distinct.
	 */
	private static final int REQUEST_REPAYMENT_DATE = 80;
	private static final int REQUEST_STATEMENT_DATE = 81;

	/**
	 * Intent key under which start stores the card and loadCardFromIntent reads it back.
	 */
	private static final String DATA_EXTRA_KEY = "data";

	private BankCard card;

	private LinearLayout creditCardLayout, depositCardLayout;

	private TextView repaymentDateText, statementDateText;
	private EditText creditLineEdit, amountEdit;
	private EditText remarkEdit;

	/**
	 * Formats money fields with exactly two decimals, so 1234.5 is shown as 1234.50.
	 */
	private DecimalFormat moneyFormat = new DecimalFormat("0.00");

	/**
	 * These defaults are shown for cards that are not credit cards. saveCard writes them to a card
	 * saved as a credit card while its days are still 0.
	 */
	private static final int DEFAULT_STATEMENT_DATE = 5;
	private static final int DEFAULT_REPAYMENT_DATE = 25;

	/**
	 * Values shown when the screen opened. saveCard compares against them to decide whether the
	 * credit summary must be recomputed and whether the credit line is recorded.
	 * originalCreditLine stays 0 when the card had no positive credit line.
	 */
	private double originalCreditLine;
	private int originalRepaymentDate;

	private String[] cardTypeNames;
	private CardDao cardDao;

	TextView typeText;

	/**
	 * The type the user has chosen. It starts as the card's own type and is copied onto the card
	 * only in saveCard.
	 */
	CardType selectedType;

	OptionsDialog typeDialog;

	TextDialog glossaryDialog;

	/**
	 * Service info for the card's bank. showGlossary offers a call button only when this is
	 * non-null.
	 */
	BankServiceModel bank;

	/**
	 * Does nothing for a null card, so onCreate never runs without a card; loadData dereferences
	 * it right away.
	 */
	public static void start(Context context, BankCard card) {
		if (card != null) {
			Intent intent = new Intent(context, CardSettingActivity.class);
			intent.putExtra(DATA_EXTRA_KEY, card);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.card_setting_layout);
		loadCardFromIntent();
		loadData();
		setupViews();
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

	private void loadCardFromIntent() {
		card = (BankCard) getIntent().getSerializableExtra(DATA_EXTRA_KEY);
	}

	private void loadData() {
		cardDao = CardDao.getInstance(this);
		selectedType = card.getCardType();
		// A null result is allowed here and is handled in showGlossary.
		bank = BankServiceDao.getInstance(this).getBankService(
				card.getBankId(), 38);

		Resources res = getResources();
		// Order matters: index 0 is the credit card name and index 1 the deposit card name.
		// typeName relies on this order, and the type picker lists the names in it.
		cardTypeNames = new String[] { res.getString(R.string.credit_card),
				res.getString(R.string.diposit_card) };
	}

	private void setupViews() {
		setupTitleBar();
		bindFields();
		setupHintClicks();
	}

	private void setupTitleBar() {
		TitleBarLayout titleBarLayout = findViewById(R.id.card_setting_title_layout);
		titleBarLayout.setBackVisible(true);
		titleBarLayout.setMoreVisible(false);
		titleBarLayout.setTitleBarCallback(this);
		titleBarLayout.setTitleRes(R.string.card_setting);
	}

	private void bindFields() {
		LinearLayout typeLayout = findViewById(R.id.card_setting_type_layout);
		typeText = findViewById(R.id.card_setting_type_tv);
		creditLineEdit = findViewById(R.id.card_setting_credit_line_et);

		LinearLayout repaymentLayout = findViewById(R.id.card_setting_repayment_date_layout);
		repaymentDateText = findViewById(R.id.card_setting_repayment_date_tv);
		LinearLayout statementLayout = findViewById(R.id.card_setting_statement_date_layout);
		statementDateText = findViewById(R.id.card_setting_statement_date_tv);

		remarkEdit = findViewById(R.id.card_setting_remark_et);
		amountEdit = findViewById(R.id.card_setting_amount_et);

		Button saveButton = findViewById(R.id.card_setting_save_btn);

		creditCardLayout = findViewById(R.id.card_setting_credit_card_layout);
		depositCardLayout = findViewById(R.id.card_setting_deposit_card_layout);

		typeLayout.setOnClickListener(this);
		repaymentLayout.setOnClickListener(this);
		statementLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		typeText.setText(typeName(card.getCardType()));

		// Only a positive credit line is prefilled and remembered, so a card with a line of 0
		// shows an empty field.
		if (card.getCreditLine() > 0) {
			creditLineEdit.setText(moneyFormat.format(card.getCreditLine()));
			originalCreditLine = card.getCreditLine();
			creditLineEdit.clearFocus();
		}

		// Non-credit cards show the default days with the day suffix, and originalRepaymentDate is
		// set to 25. saveCard also turns a repayment day of 0 into 25, so when such a card becomes
		// a credit card the date counts as unchanged.
		if (card.getCardType() == CardType.CREDIT_CARD) {
			repaymentDateText.setText(BankCard.formatRepaymentDay(this,
					card.getRepaymentDate()));
			statementDateText.setText(BankCard.formatStatementDay(this,
					card.getStatementDate()));

			originalRepaymentDate = card.getRepaymentDate();
		} else {
			String defaultRepaymentDate = DEFAULT_REPAYMENT_DATE + ""
					+ getString(R.string.sun);
			repaymentDateText.setText(defaultRepaymentDate);

			String defaultStatementDate = DEFAULT_STATEMENT_DATE + ""
					+ getString(R.string.sun);
			statementDateText.setText(defaultStatementDate);

			originalRepaymentDate = DEFAULT_REPAYMENT_DATE;
		}

		if (card.getAmount() > 0) {
			amountEdit.setText(moneyFormat.format(card.getAmount()));
			amountEdit.clearFocus();
		}

		// The remark field edits the card's bank name, and saveCard writes whatever text is here
		// back to it.
		remarkEdit.setText(card.getBankName());

		showLayoutForType(card.getCardType());
	}

	private void setupHintClicks() {
		LinearLayout creditLineHintLayout = findViewById(R.id.card_setting_credit_line_hint_iv);

		LinearLayout repaymentDateHintLayout = findViewById(R.id.card_setting_repayment_date_hint_iv);
		LinearLayout statementDateHintLayout = findViewById(R.id.card_setting_statement_date_hint_iv);

		creditLineHintLayout.setOnClickListener(this);
		repaymentDateHintLayout.setOnClickListener(this);
		statementDateHintLayout.setOnClickListener(this);

		creditLineHintLayout.setClickable(true);
		repaymentDateHintLayout.setClickable(true);
		statementDateHintLayout.setClickable(true);
	}

	/**
	 * Maps a type to its display name from cardTypeNames; any other type yields an empty string.
	 */
	String typeName(CardType cardType) {
		String typeName = "";
		switch (cardType) {
		case CREDIT_CARD:
			typeName = cardTypeNames[0];
			break;
		case DEPOSIT_CARD:
			typeName = cardTypeNames[1];
			break;
		default:
			break;
		}
		return typeName;
	}

	/**
	 * Types other than the two handled here leave the visibility of both sections as it was.
	 */
	final void showLayoutForType(CardType cardType) {
		switch (cardType) {
		case CREDIT_CARD:
			creditCardLayout.setVisibility(View.VISIBLE);
			depositCardLayout.setVisibility(View.GONE);
			break;
		case DEPOSIT_CARD:
			creditCardLayout.setVisibility(View.GONE);
			depositCardLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog is built once and reused, so later calls only show it again.
	 */
	private void showTypePicker() {
		if (typeDialog == null) {
			typeDialog = new OptionsDialog(this,
					getString(R.string.choose_card_type), cardTypeNames);
			typeDialog.setOnItemClickListener(new CardTypeItemClickListener(this));
		}
		typeDialog.show();
	}

	/**
	 * Does nothing unless validateInput passes, so the Double.valueOf calls below only see text it
	 * has already parsed for the same selectedType.
	 */
	private void saveCard() {
		if (validateInput()) {
			// A changed type is copied onto the card, and the card is re-enabled.
			if (card.getCardType() != selectedType) {
				card.setEnabled(true);
				card.setCardType(selectedType);
			}

			if (selectedType == CardType.DEPOSIT_CARD) {
				String value = amountEdit.getText().toString();
				if (!TextUtils.isEmpty(value)) {
					double amount = Double.valueOf(value);
					card.setAmount(amount);
				}
			} else {
				String value = creditLineEdit.getText().toString();
				double creditLine = Double.valueOf(value);
				card.setCreditLine(creditLine);
				// Days still at 0 take the defaults before the comparison below, so a card that
				// never had a repayment day compares as 25.
				if (card.getRepaymentDate() == 0) {
					card.setRepaymentDate(DEFAULT_REPAYMENT_DATE);
				}
				if (card.getStatementDate() == 0) {
					card.setStatementDate(DEFAULT_STATEMENT_DATE);
				}

				// If the line and the repayment day are unchanged, only a remaining balance of 0
				// or less is reset to the full line; for example, a line of 10000 with a balance
				// of 0 becomes a balance of 10000. Any change instead replaces card with the
				// result of CreditCardSummary.refreshModel.
				if (creditLine == originalCreditLine
						&& originalRepaymentDate == card.getRepaymentDate()) {
					if (card.getRemainingBalance() <= 0) {
						card.setRemainingBalance(creditLine);
					}
				} else {
					card = CreditCardSummary.refreshModel(this, card);
				}
			}

			// Applies to both types, so a cleared remark field stores an empty bank name.
			card.setBankName(remarkEdit.getText().toString());

			boolean saved = cardDao.updateCard(card);

			if (saved) {
				Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT)
						.show();
				// A changed credit line on a credit card goes to recordAverageCreditLine only
				// after the update succeeds; for example, raising 10000 to 12000 records 12000.
				if (card.getCardType() == CardType.CREDIT_CARD
						&& card.getCreditLine() != originalCreditLine) {
					AddBankCardActivity.recordAverageCreditLine(this, cardDao,
							card.getCreditLine());
				}
				finish();
			} else {
				// On failure the screen stays open with the edits intact, so the user can retry.
				Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Returns true when the field for selectedType parses. A credit card needs a non-empty numeric
	 * credit line, while a deposit card accepts an empty amount or a numeric one. Each failure
	 * shows one toast and returns false.
	 */
	private boolean validateInput() {
		if (selectedType == CardType.CREDIT_CARD) {
			String strCreditLine = creditLineEdit.getText().toString();
			if (TextUtils.isEmpty(strCreditLine)) {
				Toast.makeText(this, R.string.please_input_credit_line,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					Double.valueOf(strCreditLine);
					return true;
				} catch (NumberFormatException e) {
					Toast.makeText(this, R.string.please_input_valid_credit_line,
							Toast.LENGTH_SHORT).show();
				}
			}

		} else {

			String strAmount = amountEdit.getText().toString();
			try {
				if (!TextUtils.isEmpty(strAmount))
					Double.valueOf(strAmount);

				return true;
			} catch (NumberFormatException e) {
				Toast.makeText(this, R.string.please_input_valid_amount,
						Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}

	/**
	 * The dialog is created once and reused, so every call resets the title, colour, content,
	 * buttons and listener. Without a bank it shows content2 with a single acknowledge button;
	 * with a bank it shows content1, an acknowledge cancel button and a call button.
	 */
	private void showGlossary(String title, String content1, String content2) {
		if (glossaryDialog == null) {
			glossaryDialog = new TextDialog(this);
		}

		glossaryDialog.setTitle(title);
		glossaryDialog.setContentColor(getResources().getColor(
				R.color.text_color_black_252525));

		if (bank == null) {
			glossaryDialog.setContent(content2);
			glossaryDialog.showCancelButton(false);
			glossaryDialog.setConfirmText(getString(R.string.i_known));
			glossaryDialog.setDialogListener(new CardSettingCancelListener(this));
		} else {
			glossaryDialog.setContent(content1);
			glossaryDialog.setCancelButton(true, getString(R.string.i_known));
			glossaryDialog.setConfirmText(getString(R.string.call_phone));
			glossaryDialog.setDialogListener(new CardSettingCallListener(this));
		}
		glossaryDialog.show();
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
		Resources res = getResources();
		switch (v.getId()) {
		case R.id.card_setting_type_layout:
			showTypePicker();
			break;
		case R.id.card_setting_credit_line_hint_iv:
			showGlossary(res.getString(R.string.what_is_the_credit_line),
					res.getString(R.string.glossary_credit_line_1),
					res.getString(R.string.glossary_credit_line_2));
			break;

		// The picker receives the card's current repayment day and returns the chosen one to
		// onActivityResult under REQUEST_REPAYMENT_DATE.
		case R.id.card_setting_repayment_date_layout:
			Intent chooseRepaymentDate = new Intent(
					CardSettingActivity.this,
					ChooseRepaymentDateActivity.class);
			chooseRepaymentDate.putExtra(
					ChooseRepaymentDateActivity.EXTRA_REPAYMENT_DATE,
					card.getRepaymentDate());
			startActivityForResult(chooseRepaymentDate,
					REQUEST_REPAYMENT_DATE);
			break;
		case R.id.card_setting_repayment_date_hint_iv:
			showGlossary(res.getString(R.string.what_is_the_repayment_date),
					res.getString(R.string.glossary_repayment_date_1),
					res.getString(R.string.glossary_repayment_date_2));
			break;
		case R.id.card_setting_statement_date_layout:
			Intent chooseStatementDate = new Intent(CardSettingActivity.this,
					ChooseStatementDateActivity.class);
			// The statement day travels under the literal key statementDate, the same key
			// onActivityResult reads back.
			chooseStatementDate.putExtra("statementDate",
					card.getStatementDate());
			startActivityForResult(chooseStatementDate,
					REQUEST_STATEMENT_DATE);
			break;
		case R.id.card_setting_statement_date_hint_iv:
			showGlossary(res.getString(R.string.what_is_the_statement_date),
					res.getString(R.string.glossary_statement_date_1),
					res.getString(R.string.glossary_statement_date_2));
			break;

		case R.id.card_setting_save_btn:
			saveCard();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK leave the card untouched. The chosen day goes into the card
		// at once, so reopening the picker starts from it, but it is persisted only when saveCard
		// runs; a missing extra yields 0. The repayment picker writes under
		// EXTRA_REPAYMENT_DATE_VALUE, which holds the same string as the key read here.
		if (requestCode == REQUEST_REPAYMENT_DATE
				&& resultCode == Activity.RESULT_OK) {
			// update user data
			int date = data.getIntExtra(
					ChooseRepaymentDateActivity.EXTRA_REPAYMENT_DATE, 0);
			card.setRepaymentDate(date);

			repaymentDateText.setText(BankCard.formatRepaymentDay(this, date));
		} else if (requestCode == REQUEST_STATEMENT_DATE
				&& resultCode == Activity.RESULT_OK) {
			int date = data.getIntExtra("statementDate", 0);
			card.setStatementDate(date);

			statementDateText.setText(BankCard.formatStatementDay(this, date));
		}
	}

}
