/*
 * Holds an SMS template for a bank service and tracks which fill-in placeholders it contains as
 * bit flags. setTemplate scans the text and sets the flags, plus the format inside a %t...%
 * placeholder. fillTemplate later substitutes caller values for flagged placeholders, and
 * hasAnyFlag tells callers whether any input is needed before sending. Flags can also be edited
 * directly, and fillTemplate replaces a placeholder only while its flag is set.
 */
package com.android.wangcai.model;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信模板
 *
 */
public class SmsTemplate implements Serializable {
	private static final long serialVersionUID = -5637762505746079304L;

	public static final String PLACEHOLDER_CB4 = "%cb4%";
	public static final String PLACEHOLDER_CB6 = "%cb6%";
	public static final String PLACEHOLDER_CBA = "%cba%";
	public static final String PLACEHOLDER_E = "%e%";
	public static final String PLACEHOLDER_P = "%p%";
	/**
	 * Unlike the other placeholders, which are matched with contains(), this one is a regex. It
	 * matches "%t", any format text, and the first closing '%'.
	 */
	public static final String PLACEHOLDER_T = "%t.*?%";

	/**
	 * Each placeholder has its own bit so several combine in one int; %e% and %p% together give
	 * 0x8 | 0x10 = 0x18.
	 */
	public static final int FLAG_CB4 = 0x1;
	public static final int FLAG_CB6 = 0x1 << 1;
	public static final int FLAG_CBA = 0x1 << 2;
	public static final int FLAG_E = 0x1 << 3;
	public static final int FLAG_P = 0x1 << 4;
	public static final int FLAG_T = 0x1 << 5;

	private String serviceName = null;
	private String serviceDetail = null;
	private String phone = null;
	private String template = null;
	private int flags = 0;
	/**
	 * Format taken from inside the first %t...% match; stays null when the template has none.
	 */
	private String tParam = null;

	/**
	 * @return 获取 %t...%占位符中的日期格式
	 */
	public String getTParam() {
		return tParam;
	}
	
	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceDetail() {
		return serviceDetail;
	}

	public void setServiceDetail(String serviceDetail) {
		this.serviceDetail = serviceDetail;
	}

	/**
	 * @return 获取 接收短信的手机号
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @param phone
	 *            设置 接收短信的手机号
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @return 获取 短信模板，可包含%cb4%、%cb6%、%cba%、%e%、%p%、%t...%等占位符
	 */
	public String getTemplate() {
		return template;
	}

	/**
	 * @param template
	 *            设置 短信模板，并根据其中的占位符设置flags
	 */
	public void setTemplate(String template) {
		// The field must be stored before parsing, since parseTemplate reads it. Flags from an
		// earlier template are only added to, never cleared.
		this.template = template;
		parseTemplate();
	}

	/**
	 * @return 获取 数据填充标记
	 */
	public int getFlags() {
		return flags;
	}

	/**
	 * @param flags 设置 数据填充标记
	 */
	public void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * 增加flag
	 */
	public void addFlag(int newFlag) {
		this.flags |= newFlag;
	}

	/**
	 * 移除flag
	 */
	public void removeFlag(int flag) {
		this.flags &= ~flag;
	}

	/**
	 * 确定是否有指定flag
	 */
	public boolean hasFlag(int checkFlag) {
		// True only if every bit of checkFlag is set, so a combined mask needs all of them;
		// hasFlag(0) is always true.
		int flag = flags & checkFlag;
		return flag == checkFlag;
	}

	/**
	 * 根据模板中的占位符设置flags
	 */
	private void parseTemplate() {
		// A null or empty template leaves flags and tParam unchanged.
		if (template == null || template.length() == 0) {
			return;
		}
		// Only one card-number flag is set, checked in the order %cb4%, %cb6%, %cba%; a template
		// with both %cb4% and %cb6% gets FLAG_CB4 alone.
		if (template.contains(PLACEHOLDER_CB4)) {
			addFlag(FLAG_CB4);
		}
		else if (template.contains(PLACEHOLDER_CB6)) {
			addFlag(FLAG_CB6);
		}
		else if (template.contains(PLACEHOLDER_CBA)) {
			addFlag(FLAG_CBA);
		}
		if (template.contains(PLACEHOLDER_E)) {
			addFlag(FLAG_E);
		}
		if (template.contains(PLACEHOLDER_P)) {
			addFlag(FLAG_P);
		}
		Pattern pattern = Pattern.compile(PLACEHOLDER_T);
		Matcher matcher = pattern.matcher(template);
		if (matcher.find()) {
			addFlag(FLAG_T);
			tParam = matcher.group(0);
			// Example: a match of %tYYYY-MM-dd% loses its leading %t and trailing %, giving
			// YYYY-MM-dd, and the Y replacement yields yyyy-MM-dd.
			tParam = tParam.substring(2, tParam.length() - 1);
			tParam = tParam.replaceAll("Y", "y");
		}
	}

	/**
	 * 填充模板生成短信内容
	 *
	 * @param left4
	 *            替换%cb4%的4位字符串
	 * @param right6
	 *            替换%cb6%的6位字符串
	 * @param cba
	 *            替换%cba%的字符串
	 * @param amount
	 *            替换%e%的字符串
	 * @param place
	 *            替换%p%的字符串
	 * @param tDate
	 *            替换%t...%的字符串
	 * @return 短信内容
	 */
	public String fillTemplate(String left4, String right6, String cba, String amount, String place, String tDate) {
		String smsBody = this.template;
		// At most one card-number value is substituted, in parseTemplate's order. left4 must be
		// exactly 4 characters and right6 exactly 6, otherwise the next branch is tried. replace
		// swaps every occurrence.
		if (left4 != null && left4.length() == 4 && hasFlag(FLAG_CB4) && this.template.contains(PLACEHOLDER_CB4)) {
			smsBody = smsBody.replace(PLACEHOLDER_CB4, left4);
		}
		else if (right6 != null && right6.length() == 6 && hasFlag(FLAG_CB6) && this.template.contains(PLACEHOLDER_CB6)) {
			smsBody = smsBody.replace(PLACEHOLDER_CB6, right6);
		}
		else if (cba != null && cba.length() > 0 && hasFlag(FLAG_CBA) && this.template.contains(PLACEHOLDER_CBA)) {
			smsBody = smsBody.replace(PLACEHOLDER_CBA, cba);
		}
		// An argument that is null or empty, or whose flag is unset, leaves its placeholder text
		// in the body.
		if (amount != null && amount.length() > 0 && hasFlag(FLAG_E) && this.template.contains(PLACEHOLDER_E)) {
			smsBody = smsBody.replace(PLACEHOLDER_E, amount);
		}
		if (place != null && place.length() > 0 && hasFlag(FLAG_P) && this.template.contains(PLACEHOLDER_P)) {
			smsBody = smsBody.replace(PLACEHOLDER_P, place);
		}
		if (tDate != null && tDate.length() > 0 && hasFlag(FLAG_T)) {
			Pattern pattern = Pattern.compile(PLACEHOLDER_T);
			// The %t placeholder is located in the unfilled template, and its exact text is then
			// replaced everywhere it appears in the body.
			Matcher matcher = pattern.matcher(template);
			if (matcher.find()) {
				smsBody = smsBody.replace(matcher.group(0), tDate);
			}
		}
		return smsBody;
	}

	/**
	 * 是否有任何flag
	 */
	public boolean hasAnyFlag() {
		// Checks only the six known bits, so other bits set through setFlags do not count.
		return hasFlag(FLAG_CB4) || hasFlag(FLAG_CB6) || hasFlag(FLAG_CBA) || hasFlag(FLAG_E) || hasFlag(FLAG_P) || hasFlag(FLAG_T);
	}

}
