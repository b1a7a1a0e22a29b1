/*
 * Binds each bank card in the list to a row showing its name and number, bank icon, a count badge,
 * the newest trade and four labelled figures. getView reuses a recycled row through its view
 * holder and fills the shared parts. It then hands off to bindCreditCard or bindDepositCard by
 * card type. Both bind methods set the same views, so a row recycled from the other card type is
 * fully overwritten. The date and amount formatters are fields reused for every row.
 */
package com.android.wangcai.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wangcai.R;
import com.android.wangcai.util.ImageLoader;
import com.android.wangcai.model.BankCard;
import com.android.wangcai.model.TradeRecord;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BankCardAdapter extends BaseListAdapter<BankCard> {

    /**
     * The pattern gives a four-digit year and a two-digit month and day, joined by hyphens.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Gives one decimal place and at least one integer digit: 1234 prints as 1234.0, and 0.25
     * prints as 0.2 because DecimalFormat rounds half-even by default.
     */
    private DecimalFormat amountFormat = new DecimalFormat("0.0");
    private ImageLoader imageLoader;

    public BankCardAdapter(Context context, List<BankCard> data) {
        super(context, data);
        // Fetched once per adapter and reused for every row's bank icon.
        imageLoader = ImageLoader.getInstance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BankCardViewHolder holder = null;
        // A null convertView means there is no row to recycle. The layout is inflated, and its
        // child views are looked up once and cached in the holder stored as the view's tag.
        if (convertView == null) {
            holder = new BankCardViewHolder();
            convertView = getInflater().inflate(R.layout.bank_card_item_layout, null);

            holder.newBillCountTv = (TextView) convertView.findViewById(R.id.bank_card_item_new_bill_count_tv);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.bank_card_item_icon_iv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.bank_card_item_title_tv);
            holder.cardTypeTv = (TextView) convertView.findViewById(R.id.bank_card_item_card_type_tv);
            holder.hintTv = (TextView) convertView.findViewById(R.id.bank_card_item_hint_tv);

            holder.dateLabelTv = (TextView) convertView.findViewById(R.id.bank_card_item_label_date_tv);
            holder.dateTv = (TextView) convertView.findViewById(R.id.bank_card_item_date_tv);

            holder.outlayLabelTv = (TextView) convertView.findViewById(R.id.bank_card_item_label_outlay_of_month_tv);
            holder.outlayTv = (TextView) convertView.findViewById(R.id.bank_card_item_outlay_of_month_tv);
            holder.incomeLabelTv = (TextView) convertView.findViewById(R.id.bank_card_item_label_income_of_month_tv);
            holder.incomeTv = (TextView) convertView.findViewById(R.id.bank_card_item_income_of_month_tv);
            holder.totalOutlayLabelTv = (TextView) convertView.findViewById(R.id.bank_card_item_label_total_outlay_tv);
            holder.totalOutlayTv = (TextView) convertView.findViewById(R.id.bank_card_item_total_outlay_tv);
            holder.totalIncomeLabelTv = (TextView) convertView.findViewById(R.id.bank_card_item_label_total_income_tv);
            holder.totalIncomeTv = (TextView) convertView.findViewById(R.id.bank_card_item_total_income_tv);
            holder.newestDateTv = (TextView) convertView.findViewById(R.id.bank_card_item_newest_date_tv);
            holder.newestTradeTypeTv = (TextView) convertView.findViewById(R.id.bank_card_item_newest_tradetype_tv);
            holder.newestMoneyTv = (TextView) convertView.findViewById(R.id.bank_card_item_newest_money_tv);

            holder.remarkTv = (TextView) convertView.findViewById(R.id.bank_card_item_card_remark_tv);
            holder.interestFreeIv = (ImageView) convertView.findViewById(R.id.longest_interest_free_image);
            convertView.setTag(holder);
        } else {
            // A recycled row carries its holder in the tag, which skips the lookups. Every view
            // bound below must be set again, since it still shows the previous row's values.
            holder = (BankCardViewHolder) convertView.getTag();
        }

        BankCard model = data.get(position);

        // A sort index of 0 hides the badge; any other value, for example 3, is shown as the text
        // "3".
        if (model.getSortIndex() == 0) {
            holder.newBillCountTv.setVisibility(View.GONE);
        } else {
            holder.newBillCountTv.setVisibility(View.VISIBLE);
            holder.newBillCountTv.setText("" + model.getSortIndex());
        }

        // The name and number are concatenated with no separator between them.
        holder.titleTv.setText(model.getCardName() + model.getCardNum());
        // The icon is looked up by the card's bank id, passing the default list icon drawable.
        imageLoader.displayBank(context, model.getBankId(), holder.iconIv, R.drawable.default_list_icon);

        // Only CREDIT_CARD takes the credit binding; every other card type is bound as a deposit
        // card.
        if (model.getCardType() == BankCard.CardType.CREDIT_CARD) {
            bindCreditCard(holder, model);
        } else {
            bindDepositCard(holder, model);
        }

        // The remark view shows the bank name and is hidden when that name is null or empty.
        if (TextUtils.isEmpty(model.getBankName())) {
            holder.remarkTv.setVisibility(View.GONE);
        } else {
            holder.remarkTv.setText(model.getBankName());
            holder.remarkTv.setVisibility(View.VISIBLE);
        }

        // getSummary() must not return null here. A null last trade clears the three newest-trade
        // fields, so a recycled row does not keep another card's trade.
        TradeRecord newTradeRecord = model.getSummary().getLastTrade();
        if (newTradeRecord != null) {
            holder.newestDateTv.setText(dateFormat.format(new Date(newTradeRecord.getTime())));
            // The type label reads income only for INCOME; any other trade type is shown as
            // expense. The time is read as epoch milliseconds.
            holder.newestTradeTypeTv.setText(newTradeRecord.getTradeType() == TradeRecord.TradeType.INCOME ? context.getString(R.string.income) : context.getString(R.string.expense));
            holder.newestMoneyTv.setText(amountFormat.format(newTradeRecord.getMoney()));
        } else {
            holder.newestDateTv.setText("");
            holder.newestTradeTypeTv.setText("");
            holder.newestMoneyTv.setText("");
        }

        return convertView;
    }

    /**
     * 绑定信用卡的视图
     */
    private void bindCreditCard(BankCardViewHolder holder, BankCard model) {
        holder.cardTypeTv.setBackgroundResource(R.drawable.card_type_bg_credit);
        holder.cardTypeTv.setText(R.string.credit_card);

        // The hint takes the days until the statement as its format argument. It is made visible
        // here because the deposit binding hides it.
        holder.hintTv.setVisibility(View.VISIBLE);
        holder.hintTv.setText(context.getString(R.string.Interest_free_hint, model.getSummary().getDaysToStatement()));

        // The count-down value is always red for credit cards, while the label turns red only on
        // the due day itself.
        holder.dateTv.setTextColor(context.getResources().getColor(R.color.text_color_red_e04113));
        // Zero days to repayment shows only the today label and hides the number. Five days shows
        // the count-down label with "5天".
        if (model.getSummary().getDaysToRepayment() == 0) {
            holder.dateLabelTv.setText(R.string.today_repayment);
            holder.dateLabelTv.setTextColor(context.getResources().getColor(R.color.text_color_red_e04113));
            holder.dateTv.setVisibility(View.GONE);
        } else {
            holder.dateLabelTv.setText(R.string.repayment_count_down);
            holder.dateLabelTv.setTextColor(context.getResources().getColor(R.color.text_color_black_2e2e2e));
            holder.dateTv.setVisibility(View.VISIBLE);
            holder.dateTv.setText(model.getSummary().getDaysToRepayment() + "天");
        }
        //最长免息期显示
        if (model.getSummary().isGracePeriodDay()) {
            holder.interestFreeIv.setVisibility(View.VISIBLE);
        } else {
            holder.interestFreeIv.setVisibility(View.GONE);
        }
        // For credit cards the four slots hold current repayment, minimum repayment, unbilled
        // spending and remaining balance. These reuse the views that a deposit card fills with
        // monthly and total figures.
        holder.outlayLabelTv.setText(R.string.repay_of_current_colon);
        holder.outlayTv.setText(amountFormat.format(model.getSummary().getCreditAmount()));
        holder.incomeLabelTv.setText(R.string.minimum_repayment_colon);
        // The minimum repayment is derived as 10% of the credit amount: 1234.0 gives 123.4.
        holder.incomeTv.setText(amountFormat.format(model.getSummary().getCreditAmount() * 0.1));
        holder.totalOutlayLabelTv.setText(R.string.not_out_bill_colon);
        holder.totalOutlayTv.setText(amountFormat.format(model.getSummary().getCreditOutlay()));
        holder.totalIncomeLabelTv.setText(R.string.remaining_balance_colon);
        // The remaining balance is read from the card itself, not from its summary.
        double remainingBalance = model.getRemainingBalance();
        if (remainingBalance < 0) {
            //如果余额小于0，则显示未知
            holder.totalIncomeTv.setText(R.string.unknown);
        } else {
            holder.totalIncomeTv.setText(amountFormat.format(remainingBalance));
        }
    }

    /**
     * 绑定借记卡的视图
     */
    private void bindDepositCard(BankCardViewHolder holder, BankCard model) {
        holder.cardTypeTv.setBackgroundResource(R.drawable.card_type_bg_diposit);
        holder.cardTypeTv.setText(R.string.diposit_card);

        // Resets what the credit binding changes: the hint and grace image are hidden, the date
        // colours go back to black, and the date value is visible again.
        holder.hintTv.setVisibility(View.GONE);
        holder.interestFreeIv.setVisibility(View.GONE);

        holder.dateLabelTv.setTextColor(context.getResources().getColor(R.color.text_color_black_2e2e2e));
        holder.dateLabelTv.setText(R.string.month);

        holder.dateTv.setVisibility(View.VISIBLE);
        holder.dateTv.setTextColor(context.getResources().getColor(R.color.text_color_black_2e2e2e));
        Calendar date = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added: January (0) shows as 1. This is the
        // current month, not a month taken from the card.
        holder.dateTv.setText("" + (date.get(Calendar.MONTH) + 1));

        holder.outlayLabelTv.setText(R.string.outlay_of_month_colon);
        // Monthly outlay and income come from the summary, while total expenditure and deposit
        // amount come from the card.
        holder.outlayTv.setText(amountFormat.format(model.getSummary().getOutlayAmount()));

        holder.incomeLabelTv.setText(R.string.income_of_month_colon);
        holder.incomeTv.setText(amountFormat.format(model.getSummary().getIncomeAmount()));

        holder.totalOutlayLabelTv.setText(R.string.total_outlay_colon);
        holder.totalOutlayTv.setText(amountFormat.format(model.getTotalExpenditure()));

        holder.totalIncomeLabelTv.setText(R.string.total_diposit_colon);
        double amount = model.getAmount();
        // A negative amount shows the unknown string; zero and above are formatted, so 0 prints as
        // 0.0.
        if (amount < 0) {
            holder.totalIncomeTv.setText(R.string.unknown);
        } else {
            holder.totalIncomeTv.setText(amountFormat.format(amount));
        }
    }


    /**
     * Caches one row's child views; one instance is created per inflated row and stays with it
     * through recycling.
     */
    private static class BankCardViewHolder {
        TextView newBillCountTv;
        ImageView iconIv;
        TextView titleTv;
        TextView cardTypeTv;
        TextView hintTv;

        TextView dateLabelTv;
        TextView dateTv;

        TextView outlayLabelTv;
        TextView outlayTv;
        TextView incomeLabelTv;
        TextView incomeTv;

        TextView totalOutlayLabelTv;
        TextView totalOutlayTv;
        TextView totalIncomeLabelTv;
        TextView totalIncomeTv;

        TextView newestDateTv;
        TextView newestTradeTypeTv;
        TextView newestMoneyTv;
        TextView remarkTv;
        ImageView interestFreeIv;
    }
}
