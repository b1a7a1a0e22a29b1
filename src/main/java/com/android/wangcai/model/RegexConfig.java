package com.android.wangcai.model;

import android.content.Context;

import com.android.wangcai.database.MatchRuleDao;

import java.util.regex.Pattern;

/**
 * 短信匹配规则。字段名与规则属性的对应见 MatchRuleParser，与数据库列的对应见 MatchRuleDao。
 * The patterns are null until compilePatterns() runs, and stay null for an empty rule.
 */
public class RegexConfig {
	private String billStart; // fuzzyCardNumRegex: 卡号所在片段
	private String bankName; // cardNumRegex: 片段中的卡号
	private String refundKeyword; // cardTypeRegex: 信用卡标识
	private String transferKeyword; // filterRegex: 需过滤的短信
	private String cardKeyword; // fuzzyAmountRegex: 余额所在片段
	private String cardBillStart; // fuzzyMoneyRegex: 交易金额所在片段
	private String incomeKeyword; // incomeRegex: 收入关键字
	private String outlayKeyword; // outlayRegex: 支出关键字
	private String separator; // moneyRegex: 片段中的金额
	private String billEnd; // cardNumTailRegex
	private String cardEnd; // moneyTailRegex
	private String tailText; // fuzzyBillAmountRegex: 账单金额所在片段

	private Pattern transferPattern;
	private Pattern billPattern;
	private Pattern bankPattern;
	private Pattern refundPattern;
	private Pattern cardBillPattern;
	private Pattern separatorPattern;
	private Pattern tailPattern;
	private Pattern incomePattern;
	private Pattern outlayPattern;
	private Pattern cardPattern;

	/**
	 * Reads the stored rule on every call, so an updated rule is seen by the next parser. An empty
	 * table gives an empty rule, never null.
	 */
	public static RegexConfig getInstance(Context context) {
		RegexConfig config = MatchRuleDao.getInstance(context).queryRule();
		if (config == null) {
			config = new RegexConfig();
		}
		return config;
	}

	public void compilePatterns() {
		transferPattern = compile(transferKeyword);
		billPattern = compile(billStart);
		bankPattern = compile(bankName);
		refundPattern = compile(refundKeyword);
		cardBillPattern = compile(cardBillStart);
		separatorPattern = compile(separator);
		tailPattern = compile(tailText);
		incomePattern = compile(incomeKeyword);
		outlayPattern = compile(outlayKeyword);
		cardPattern = compile(cardKeyword);
	}

	/**
	 * An empty regex would match every text, so it counts as no pattern.
	 */
	private static Pattern compile(String regex) {
		if (regex == null || regex.length() == 0) {
			return null;
		}
		return Pattern.compile(regex);
	}

	public Pattern getTransferPattern() {
		return transferPattern;
	}

	public Pattern getBillPattern() {
		return billPattern;
	}

	public Pattern getBankPattern() {
		return bankPattern;
	}

	public Pattern getRefundPattern() {
		return refundPattern;
	}

	public Pattern getCardBillPattern() {
		return cardBillPattern;
	}

	public Pattern getSeparatorPattern() {
		return separatorPattern;
	}

	public Pattern getTailPattern() {
		return tailPattern;
	}

	public Pattern getIncomePattern() {
		return incomePattern;
	}

	public Pattern getOutlayPattern() {
		return outlayPattern;
	}

	public Pattern getCardPattern() {
		return cardPattern;
	}

	public String getBillStart() {
		return billStart;
	}

	public void setBillStart(String billStart) {
		this.billStart = billStart;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getRefundKeyword() {
		return refundKeyword;
	}

	public void setRefundKeyword(String refundKeyword) {
		this.refundKeyword = refundKeyword;
	}

	public String getTransferKeyword() {
		return transferKeyword;
	}

	public void setTransferKeyword(String transferKeyword) {
		this.transferKeyword = transferKeyword;
	}

	public String getCardKeyword() {
		return cardKeyword;
	}

	public void setCardKeyword(String cardKeyword) {
		this.cardKeyword = cardKeyword;
	}

	public String getCardBillStart() {
		return cardBillStart;
	}

	public void setCardBillStart(String cardBillStart) {
		this.cardBillStart = cardBillStart;
	}

	public String getIncomeKeyword() {
		return incomeKeyword;
	}

	public void setIncomeKeyword(String incomeKeyword) {
		this.incomeKeyword = incomeKeyword;
	}

	public String getOutlayKeyword() {
		return outlayKeyword;
	}

	public void setOutlayKeyword(String outlayKeyword) {
		this.outlayKeyword = outlayKeyword;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public String getBillEnd() {
		return billEnd;
	}

	public void setBillEnd(String billEnd) {
		this.billEnd = billEnd;
	}

	public String getCardEnd() {
		return cardEnd;
	}

	public void setCardEnd(String cardEnd) {
		this.cardEnd = cardEnd;
	}

	public String getTailText() {
		return tailText;
	}

	public void setTailText(String tailText) {
		this.tailText = tailText;
	}
}
