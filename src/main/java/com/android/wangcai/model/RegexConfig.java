/*
 * Holds the SMS match rule as regex strings and turns them into compiled Patterns. getInstance
 * reads the stored rule through MatchRuleDao, or makes an empty one. compilePatterns then compiles
 * each non-empty regex, and the pattern getters serve those to the SMS parser. The strings and the
 * patterns are kept separately, so a setter changes nothing a pattern getter returns until
 * compilePatterns runs again.
 */
package com.android.wangcai.model;

import android.content.Context;

import com.android.wangcai.database.MatchRuleDao;

import java.util.regex.Pattern;

/**
 * 短信匹配规则。字段名取自规则属性(见 MatchRuleParser)，与数据库列的对应见 MatchRuleDao。
 * The patterns are null until compilePatterns() runs, and stay null for an empty rule.
 */
public class RegexConfig {
	private String fuzzyCardNumRegex; // 卡号所在片段
	private String cardNumRegex; // 片段中的卡号
	private String cardTypeRegex; // 信用卡标识
	private String filterRegex; // 需过滤的短信
	private String fuzzyAmountRegex; // 余额所在片段
	private String fuzzyMoneyRegex; // 交易金额所在片段
	/**
	 * Compiled as a regex, not matched literally, so any regex metacharacters in the keyword keep
	 * their regex meaning.
	 */
	private String incomeKeyword; // 收入关键字
	private String outlayKeyword; // 支出关键字
	private String moneyRegex; // 片段中的金额
	/**
	 * This and moneyTailRegex are stored and read back as strings, but compilePatterns makes no
	 * Pattern from them.
	 */
	private String cardNumTailRegex;
	private String moneyTailRegex;
	private String fuzzyBillAmountRegex; // 账单金额所在片段

	/**
	 * Each pattern is set only by compilePatterns, from the string field of the same name.
	 */
	private Pattern filterPattern;
	private Pattern fuzzyCardNumPattern;
	private Pattern cardNumPattern;
	private Pattern cardTypePattern;
	private Pattern fuzzyMoneyPattern;
	private Pattern moneyPattern;
	private Pattern fuzzyBillAmountPattern;
	private Pattern incomePattern;
	private Pattern outlayPattern;
	private Pattern fuzzyAmountPattern;

	/**
	 * Reads the stored rule on every call, so an updated rule is seen by the next parser. An empty
	 * table gives an empty rule, never null.
	 */
	public static RegexConfig getInstance(Context context) {
		// Whether the returned rule already has compiled patterns depends on queryRule; a rule
		// made here has none until compilePatterns is called.
		RegexConfig config = MatchRuleDao.getInstance(context).queryRule();
		if (config == null) {
			config = new RegexConfig();
		}
		return config;
	}

	/**
	 * Must run after the setters and before any pattern getter. Each call recompiles from the
	 * current strings. Pattern.compile throws PatternSyntaxException on a bad regex; the fields
	 * assigned before it keep their new patterns and the later ones are left as they were.
	 */
	public void compilePatterns() {
		filterPattern = compile(filterRegex);
		fuzzyCardNumPattern = compile(fuzzyCardNumRegex);
		cardNumPattern = compile(cardNumRegex);
		cardTypePattern = compile(cardTypeRegex);
		fuzzyMoneyPattern = compile(fuzzyMoneyRegex);
		moneyPattern = compile(moneyRegex);
		fuzzyBillAmountPattern = compile(fuzzyBillAmountRegex);
		// The keywords become patterns too, so "收入" compiles to a pattern found anywhere in a
		// message.
		incomePattern = compile(incomeKeyword);
		outlayPattern = compile(outlayKeyword);
		fuzzyAmountPattern = compile(fuzzyAmountRegex);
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

	/**
	 * Null when the filter regex is empty or unset, so callers must check for null before
	 * matching. The same holds for every pattern getter below.
	 */
	public Pattern getFilterPattern() {
		return filterPattern;
	}

	public Pattern getFuzzyCardNumPattern() {
		return fuzzyCardNumPattern;
	}

	public Pattern getCardNumPattern() {
		return cardNumPattern;
	}

	public Pattern getCardTypePattern() {
		return cardTypePattern;
	}

	public Pattern getFuzzyMoneyPattern() {
		return fuzzyMoneyPattern;
	}

	public Pattern getMoneyPattern() {
		return moneyPattern;
	}

	public Pattern getFuzzyBillAmountPattern() {
		return fuzzyBillAmountPattern;
	}

	public Pattern getIncomePattern() {
		return incomePattern;
	}

	public Pattern getOutlayPattern() {
		return outlayPattern;
	}

	public Pattern getFuzzyAmountPattern() {
		return fuzzyAmountPattern;
	}

	public String getFuzzyCardNumRegex() {
		return fuzzyCardNumRegex;
	}

	public void setFuzzyCardNumRegex(String fuzzyCardNumRegex) {
		this.fuzzyCardNumRegex = fuzzyCardNumRegex;
	}

	public String getCardNumRegex() {
		return cardNumRegex;
	}

	public void setCardNumRegex(String cardNumRegex) {
		this.cardNumRegex = cardNumRegex;
	}

	public String getCardTypeRegex() {
		return cardTypeRegex;
	}

	public void setCardTypeRegex(String cardTypeRegex) {
		this.cardTypeRegex = cardTypeRegex;
	}

	public String getFilterRegex() {
		return filterRegex;
	}

	public void setFilterRegex(String filterRegex) {
		this.filterRegex = filterRegex;
	}

	public String getFuzzyAmountRegex() {
		return fuzzyAmountRegex;
	}

	public void setFuzzyAmountRegex(String fuzzyAmountRegex) {
		this.fuzzyAmountRegex = fuzzyAmountRegex;
	}

	public String getFuzzyMoneyRegex() {
		return fuzzyMoneyRegex;
	}

	public void setFuzzyMoneyRegex(String fuzzyMoneyRegex) {
		this.fuzzyMoneyRegex = fuzzyMoneyRegex;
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

	public String getMoneyRegex() {
		return moneyRegex;
	}

	public void setMoneyRegex(String moneyRegex) {
		this.moneyRegex = moneyRegex;
	}

	public String getCardNumTailRegex() {
		return cardNumTailRegex;
	}

	public void setCardNumTailRegex(String cardNumTailRegex) {
		this.cardNumTailRegex = cardNumTailRegex;
	}

	public String getMoneyTailRegex() {
		return moneyTailRegex;
	}

	public void setMoneyTailRegex(String moneyTailRegex) {
		this.moneyTailRegex = moneyTailRegex;
	}

	public String getFuzzyBillAmountRegex() {
		return fuzzyBillAmountRegex;
	}

	public void setFuzzyBillAmountRegex(String fuzzyBillAmountRegex) {
		this.fuzzyBillAmountRegex = fuzzyBillAmountRegex;
	}
}
