/*
 * Turns an unsettled trade record passed in the intent into a booked entry. The user picks a card,
 * enters an amount, chooses a trade direction and, where allowed, a category, and the record is
 * then written back through BillDao. Three pickers supply the card, the direction and the
 * category, and their listener classes receive this activity. The package-visible fields
 * selectedCard, flowType, selectedProperty and selectedPropertyId are what submitAccount reads.
 * Returning from card selection with request code 77 reloads the cards and refreshes the labels,
 * and the ignore button shows a confirmation dialog instead of submitting.
 */
package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wangcai.R;
import com.android.wangcai.database.BillDao;
import com.android.wangcai.database.CardDao;
import com.android.wangcai.database.StatisticDao;
import com.android.wangcai.dialog.GridDialog;
import com.android.wangcai.dialog.OptionsDialog;
import com.android.wangcai.dialog.TextDialog;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.BankCard.CardType;
import com.android.wangcai.model.Category;
import com.android.wangcai.model.CreditCardSummary;
import com.android.wangcai.model.StatisticModel;
import com.android.wangcai.model.TradeRecord;
import com.android.wangcai.model.TradeRecord.TradeType;
import com.android.wangcai.widget.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * @ClassName: EnterAccountActivity
 * @Description: 记账界面
 * 
 */
public class EnterAccountActivity extends Activity implements View.OnClickListener,
		TitleBarLayout.TitleBarCallback
{
    public static final String EXTRA_ACCOUNT_DATA = "data";
    /**
     * Request code matched in onActivityResult for a returned card selection.
     */
    static final int REQUEST_CARD_SELECT = 77;
    TradeRecord account;
    ArrayList<BankCard> cards;
	private CardDao cardDao;
	BillDao accountDao;
	TextView cardText;
	private EditText moneyEdit;
	TextView tradeTypeText;
	TextView categoryText;
	private LinearLayout categoryLayout;
	String[] depositTradeTypes;
	String[] creditTradeTypes;
	String[] cardNames;
	OptionsDialog cardPicker;
	OptionsDialog tradeTypePicker;
	private GridDialog categoryPicker;
	BankCard selectedCard;
	/**
	 * Chosen trade direction. It is null until picked, and validateInput refuses to submit while
	 * it is null.
	 */
	TradeRecord.TradeType flowType;
	Category selectedProperty;
	/**
	 * Category id, written to the record's description as text. clearProperty sets it to -1.
	 */
	int selectedPropertyId;
	TextDialog ignoreDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.enter_account_layout);
		// The order matters. The account must be loaded before loadCards compares each card with
		// its bank id and card number, and the picker labels must exist before any click can open
		// a picker.
		loadAccount();
		initServicesAndTypes();
		initViews();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	private void loadAccount() 
	{
	    account = (TradeRecord) getIntent()
	            .getSerializableExtra(EXTRA_ACCOUNT_DATA);
	}
	
	private void initServicesAndTypes() 
	{
	    accountDao = BillDao.getInstance(this);
        cardDao = CardDao.getInstance(this);
		depositTradeTypes = new String[] {getString(R.string.income),
	            getString(R.string.outlay)};
	    creditTradeTypes = new String[] {getString(R.string.repayment),
	            getString(R.string.outlay)};
	    loadCards();
	}
	
	private void loadCards() 
	{
		cardNames = null;
	    cards = cardDao.getAllCards();
		// The array holds one fixed leading entry, so card i of cards sits at index i + 1; with
		// two cards the array has three entries. A card whose bank id and card number both equal
		// the record's becomes selectedCard, and if several match, the last one wins.
		cardNames = new String[cards.size() + 1];
		cardNames[0] = "添加新的银行卡";
		for (int i = 0; i < cards.size(); i++) 
		{
			BankCard card = cards.get(i);
			cardNames[i + 1] = card.getCardName() + card.getCardNum();
			if (card.getBankId().equals(account.getBankId()) &&
					card.getCardNum().equals(account.getCardNum())) 
			{
			    selectedCard = card;
			}
		}
	}
	
	private void initViews() 
	{
        TitleBarLayout titleLayout = (TitleBarLayout) findViewById(
                R.id.enter_account_title_layout);
	    TextView contentText = (TextView) findViewById(
                R.id.enter_account_content_tv);
		LinearLayout cardLayout = (LinearLayout) findViewById(
				R.id.enter_account_card_layout);
		cardText = (TextView) findViewById(
				R.id.enter_account_card_tv);
		moneyEdit = (EditText) findViewById(
				R.id.enter_account_money_et);
		LinearLayout tradeTypeLayout = (LinearLayout) findViewById(
				R.id.enter_account_trade_type_layout);
		tradeTypeText = (TextView) findViewById(
				R.id.enter_account_trade_type_tv);
		categoryLayout = (LinearLayout) findViewById(
                R.id.enter_account_category_layout);
		categoryText = (TextView) findViewById(
				R.id.enter_account_category_tv);
		
		Button enterAccountBtn = (Button) findViewById(R.id.enter_account_btn);
		Button ignoreAccountBtn = (Button) findViewById(R.id.ignore_btn);
		
		titleLayout.setBackVisible(true);
	    titleLayout.setTitleRes(R.string.uncertain_bill_enter_account);
	    titleLayout.setMoreVisible(false);
	    titleLayout.setTitleBarCallback(this);
	    contentText.setText(account.getContent());
		cardLayout.setOnClickListener(this);
		tradeTypeLayout.setOnClickListener(this);
	    categoryLayout.setOnClickListener(this);
		enterAccountBtn.setOnClickListener(this);
		ignoreAccountBtn.setOnClickListener(this);
	    // A stored amount of zero or less leaves the field empty for the user to type.
	    if (account.getMoney() > 0) 
	    {
	    	moneyEdit.setText(account.getMoney() + "");
	    }
	}
	
	/**
	 * Maps the card type and direction to a picker label. Income reads as the repayment label on a
	 * credit card and as the income label on a deposit card, while outlay uses the outlay label
	 * for both. If either argument is null or unmatched, the result is an empty string.
	 */
	final String tradeTypeLabel(CardType cardType, TradeType flowType) 
	{
	    String type = "";
	    if (cardType == null || flowType == null) 
	    {
	        return type;
	    }
	    switch (cardType) 
	    {
	        case DEPOSIT_CARD: 
	        {
	            switch (flowType) 
	            {
                    case INCOME: 
                    {
                        type = depositTradeTypes[0];
                        break;
                    }
                    case OUTLAY: 
                    {
                        type = depositTradeTypes[1];
                        break;
                    }
                }
	            break;
	        }
	        case CREDIT_CARD: 
	        {
	            switch (flowType)
	            {
	                case INCOME:
	                {
	                    type = creditTradeTypes[0];
	                    break;
	                }
	                case OUTLAY:
	                {
	                    type = creditTradeTypes[1];
	                    break;
	                }
	            }
	            break;
	        }
	    }
	    return type;
	}
	
	/** 交易类型为收入且选择的卡为信用卡时，不可以选择类别 */
	final void updateCategoryVisibility() 
    {
        ImageView categoryTopLine = (ImageView)findViewById(
                R.id.enter_account_last_line_iv);
	    // Credit-card income is a repayment, so the category row and its top line are hidden.
	    // submitAccount then skips the category because the row is not visible.
	    if (flowType == TradeType.INCOME && 
                selectedCard.getCardType() == CardType.CREDIT_CARD) 
	    {
	        categoryTopLine.setVisibility(View.GONE);
	        categoryLayout.setVisibility(View.GONE);
	    } 
	    else 
	    {
	        categoryTopLine.setVisibility(View.VISIBLE);
	        categoryLayout.setVisibility(View.VISIBLE);
	    }
	}
	
	private void showCardPicker()
	{
		cardPicker = new OptionsDialog(this, getString(R.string.choose_card)
				, cardNames);
		cardPicker.setOnItemClickListener(new EnterAccountItemClickListener(this));
		cardPicker.show();
	}
	
	private void showTradeTypePicker()
	{
	    String[] tradeTypes = null;
	    switch (selectedCard.getCardType()) 
	    {
            case DEPOSIT_CARD: 
            {
                tradeTypes = depositTradeTypes;
                break;
            }
            case CREDIT_CARD: 
            {
                tradeTypes = creditTradeTypes;
                break;
            }
        }
	    // The dialog is reused, so its options are swapped on each call to match the current
	    // card's type. Switching from a deposit card to a credit card changes the first option
	    // from income to repayment.
	    if (tradeTypePicker == null)
	    {
	        tradeTypePicker = new OptionsDialog(this, 
	                getString(R.string.please_choose_trade_type), tradeTypes);
	        tradeTypePicker.setOnItemClickListener(new AccountTypeItemClickListener(this));
	    }
	    else 
	    {
	        tradeTypePicker.setOptions(tradeTypes);
	    }
		tradeTypePicker.show();
	}
	
	final void clearProperty() 
	{
	    selectedProperty = null;
	    // -1 marks that no category id is chosen, and the label is cleared along with it.
	    selectedPropertyId = -1;
	    categoryText.setText("");
	}
	
	/** 显示类别选择对话框 */
	private void showCategoryPicker()
	{
		// Type 1 asks the grid dialog for income categories and type 2 for outlay ones. Any other
		// direction returns without showing a dialog, and onClick checks for null before calling
		// this method.
		int type = 0;
		String title = "";
		switch (flowType) 
		{
			case INCOME:
			{
			    type = 1;
				title = getString(R.string.please_choose_income_property);
				break;
			}
			case OUTLAY:
			{
			    type = 2;
				title = getString(R.string.please_choose_outlay_property);
				break;
			}
			default:
			    return;
		}
		// The dialog is created once. Later calls change its title and reload its items for the
		// new type instead of rebuilding it.
		if (categoryPicker == null) 
		{
			categoryPicker = new GridDialog(this, type);
			categoryPicker.setTitle(title);
			categoryPicker.setOnGridItemSelectedListener(new EnterAccountCallback(this));
		} 
		else 
		{
			categoryPicker.setTitle(title);
			categoryPicker.loadItems(type);
		}
		categoryPicker.show();
	}
	
	/** 记账 */
	private void submitAccount() 
    {
        if (validateInput()) 
        {
            account.setBankId(selectedCard.getBankId());
            account.setCardNum(selectedCard.getCardNum());
            // The text is parsed again here; validateInput has already confirmed that it parses.
            account.setMoney(Double.valueOf(moneyEdit.getText().toString()));
            account.setTradeType(flowType);
            // The category id is stored only when one was chosen and its row is visible, so a
            // credit-card repayment never carries one.
            if (selectedProperty != null && 
                    categoryLayout.getVisibility() == View.VISIBLE) 
            {
                account.setDescription(selectedPropertyId + "");
            }
            account.setProcessable(true);
            accountDao.updateBill(account);
            // A card that is not yet marked real becomes real once a bill is booked against it.
            if (!selectedCard.isRealCard()) 
            {
            	cardDao.setRealCard(selectedCard.getBankId(), selectedCard.getCardNum(), true);
            }
            // The card model is refreshed after the bill is stored, and the refreshed model
            // replaces selectedCard before updateCard saves it.
            selectedCard = CreditCardSummary.refreshModel(this, selectedCard);
            cardDao.updateCard(selectedCard);
            Toast.makeText(this, R.string.enter_account_successed, 
                    Toast.LENGTH_SHORT).show();
            logAction("click_uncertain_bill_enter_account");
            finish();
        }
    }
	
	/** 验证输入的相关信息是否有效 */
    private boolean validateInput() 
    {
    	// The checks run in the order card, non-empty amount, parsable amount, then direction, and
    	// only the first failure shows a toast. For example, "12.5" passes the parse, while
    	// "12..5" gets the invalid-money toast and returns false.
    	boolean success = false;
        if (selectedCard == null) 
        {
            Toast.makeText(this, R.string.please_choose_card,
                    Toast.LENGTH_SHORT).show();
        } 
        else if (TextUtils.isEmpty(moneyEdit.getText().toString())) 
        {
            Toast.makeText(this, R.string.please_input_money,
                    Toast.LENGTH_SHORT).show();
        } 
        else 
        {
        	// 判断输入的金额是合法还是非法
            try 
            {
                Double.valueOf(moneyEdit.getText().toString());
            } 
            catch (NumberFormatException e) 
            {
                Toast.makeText(this, R.string.please_input_valid_money,
                        Toast.LENGTH_SHORT).show();
                return success;
            }
            if (flowType == null) 
            {
                Toast.makeText(this, R.string.please_choose_trade_type,
                        Toast.LENGTH_SHORT).show();
            } 
            else 
            {
                success = true;
            }
        }
        return success;
    }
	
	/**
     * 返回事件
     */
	@Override
	public void onBackClick() 
	{
		finish();
	}

	/**
    * 菜单点击事件
    */
	@Override
	public void onMenuItemClick(int id) 
	{
	}
	
	public void showIgnoreDialog()
    {
        if (ignoreDialog == null)
        {
            ignoreDialog = new TextDialog(this);
            ignoreDialog.setTitle(getString(R.string.tip));
            ignoreDialog.setContentColor(getResources().getColor(R.color.text_color_black_252525));
            ignoreDialog.setContent(getString(R.string.are_you_sure_ignore_this_sms));
            ignoreDialog.showCancelButton(true);
            ignoreDialog.setDialogListener(new EnterAccountDialogListener(this));
        }
        ignoreDialog.show();
    }

	@Override
	public void onClick(View v) 
    {
        switch (v.getId()) 
        {
            case R.id.enter_account_card_layout: 
            {
                showCardPicker();
                break;
            }
            case R.id.ignore_btn: 
            {
                showIgnoreDialog();
                break;
            }
            case R.id.enter_account_btn: 
            {
                submitAccount();
                break;
            }
            case R.id.enter_account_trade_type_layout:
            {
                // The trade-type choices depend on the card type, so a card must be chosen first.
                if (selectedCard == null) 
            	{
                    Toast.makeText(this, "请先选择卡片", Toast.LENGTH_SHORT).show();
                } 
            	else 
            	{
                    showTradeTypePicker();
                }
                break;
            }
            case R.id.enter_account_category_layout:
            {
                // Categories depend on the direction, so the picker is refused until a direction
                // is chosen.
                if (flowType == null) 
                {
                    Toast.makeText(this, "请先选择收支属性", Toast.LENGTH_SHORT).show();
                } 
                else 
                {
                    showCategoryPicker();
                }
                break;
            }
		}
	}
	
	/** 统计 */
    void logAction(String event)
    {
        StatisticModel statisticModel = new StatisticModel(event);
        // The timestamp is the current epoch milliseconds, stored as a decimal string.
        Long time = System.currentTimeMillis();
        statisticModel.setTime(time + "");
        StatisticDao store = StatisticDao.getInstance(this);
        store.saveEvent(statisticModel);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        if (requestCode == REQUEST_CARD_SELECT && resultCode == RESULT_OK 
                && data != null) 
        {
            // Reloading rebuilds cardNames, so a card added during selection appears in the next
            // card picker. selectedCard is then overwritten by the returned card.
            loadCards();
            selectedCard = (BankCard) data.getSerializableExtra("cardModel");
            cardText.setText(selectedCard.getCardName() + selectedCard.getCardNum());
            // The same direction can need a different label when the card type changes, so the
            // text is recomputed for the returned card.
            if (flowType != null)
            {
                tradeTypeText.setText(tradeTypeLabel(selectedCard.getCardType(), flowType));
            }
            updateCategoryVisibility();
        }
    }
}
