/*
 * Converts text to pinyin one char at a time through pinyin4j, in lower case, without tone marks
 * and with ü written as v. The returned array lines up with the input, so entry i always belongs
 * to text.charAt(i).
 */
package com.android.wangcai.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）
 */
public class PinyinUtils {

	private static final String TAG = "PinyinUtils";

	/**
	 * One entry per character: the first toneless lowercase reading of a Han character, any
	 * other character as itself in lower case. A null text gives an empty array.
	 */
	public static String[] toPinyinArray(String text) {
		if (text == null)
			return new String[0];
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		String[] pinyins = new String[text.length()];
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] readings = null;
			try {
				// pinyin4j gives null for a char that is not a Han character, and that falls to
				// the else branch. A format exception is only logged and ends the same way. For
				// "A1" the result is {"a", "1"}.
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				Logger.debug(TAG, "toPinyinArray error:" + e.toString());
			}
			if (readings != null && readings.length > 0) {
				// A Han character with several readings keeps only the first.
				pinyins[i] = readings[0];
			} else {
				pinyins[i] = String.valueOf(c).toLowerCase();
			}
		}
		return pinyins;
	}
}
