/*
 * Reads the get_matche_rule_v2 XML reply into a RegexConfig and a config version number. After
 * handleInfo accepts the info tag, the matche_rule tag supplies twelve pattern strings and
 * cfg_version as attributes. getMatchRule and getConfigVersion expose them after parseStream. A
 * second matche_rule tag in the same reply replaces the earlier object.
 */
package com.android.wangcai.parser;

import android.util.Xml;

import com.android.wangcai.model.RegexConfig;
import com.android.wangcai.util.Logger;

import java.io.InputStream;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class MatchRuleParser extends ApiResponse {
	private static final String TAG = MatchRuleParser.class.getSimpleName();
	/**
	 * Null until a matche_rule tag is reached.
	 */
	private RegexConfig matchRule;
	/**
	 * Stays 0 until a matche_rule tag supplies cfg_version.
	 */
	private int configVersion;

	public RegexConfig getMatchRule() {
		return matchRule;
	}

	public int getConfigVersion() {
		return configVersion;
	}

	@Override
	public String getApiName() {
		return "get_matche_rule_v2";
	}

	@Override
	public boolean parseStream(InputStream stream) {
		try {
			// Create a new PullParser instance
			XmlPullParser parser = Xml.newPullParser();

			// Parse the input stream
			parser.setInput(stream, "UTF-8");

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (cancelled)
					return false;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("info")) {
						if (!handleInfo(parseAttributes(parser))) {
							Logger.debug(TAG, "parseInfoTag error...");
							return false;
						}
					} else if ("matche_rule".equals(name)) {
						// The replace works on the attribute text as parseAttributes returns it;
						// for example, a value read as x&lt;y is stored as x<y.
						final String ESCAPED_LT = "&lt;";
						final String LT = "<";
						// Every value has each literal "&lt;" turned into "<". Any missing
						// attribute makes replace run on null and throw, so the whole parse
						// returns false and matchRule is left half set.
						Map<String, String> attributes = parseAttributes(parser);
						matchRule = new RegexConfig();
						matchRule.setCardNumRegex(attributes.get("cardNumRegex")
								.replace(ESCAPED_LT, LT));
						matchRule.setCardTypeRegex(attributes
								.get("cardTypeRegex").replace(ESCAPED_LT, LT));
						matchRule.setFilterRegex(attributes
								.get("filterRegex").replace(ESCAPED_LT, LT));
						matchRule.setFuzzyAmountRegex(attributes
								.get("fuzzyAmountRegex").replace(ESCAPED_LT, LT));
						matchRule.setFuzzyCardNumRegex(attributes
								.get("fuzzyCardNumRegex").replace(ESCAPED_LT, LT));
						matchRule.setFuzzyMoneyRegex(attributes
								.get("fuzzyMoneyRegex").replace(ESCAPED_LT, LT));
						// The incomeRegex and outlayRegex attributes are stored through the
						// keyword setters.
						matchRule.setIncomeKeyword(attributes.get("incomeRegex")
								.replace(ESCAPED_LT, LT));
						matchRule.setOutlayKeyword(attributes.get("outlayRegex")
								.replace(ESCAPED_LT, LT));
						matchRule.setMoneyRegex(attributes.get("moneyRegex")
								.replace(ESCAPED_LT, LT));
						matchRule.setCardNumTailRegex(attributes.get("cardNumTailRegex")
								.replace(ESCAPED_LT, LT));
						matchRule.setMoneyTailRegex(attributes.get("moneyTailRegex")
								.replace(ESCAPED_LT, LT));
						matchRule.setFuzzyBillAmountRegex(attributes.get("fuzzyBillAmountRegex")
								.replace(ESCAPED_LT, LT));

						// cfg_version goes through the same replace and then Integer.valueOf. A
						// non-numeric value throws only after all twelve patterns are set, so
						// matchRule is complete while configVersion keeps its old value, and the
						// parse returns false.
						configVersion = Integer.valueOf(attributes.get("cfg_version")
								.replace(ESCAPED_LT, LT));
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug(TAG, "parseXml error:" + e.toString());
			return false;
		}
		return true;
	}
}
