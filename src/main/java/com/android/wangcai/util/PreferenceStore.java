/*
 * Stores the app's persistent settings and state in the default SharedPreferences: login and scan
 * flags, the saved phone number and password, uid and device id, refresh times and has-data flags
 * per content section, reminder switches and counts, and last-upload times. Every accessor reaches
 * the store through getPrefs, which hands out one SharedPreferences instance cached in a static
 * field, so all methods read and write the same store. Each setter builds its own editor and
 * commits it before returning. The password and values given to putEncryptedString pass through
 * PasswordCipher with DEFAULT_KEY on write and are decrypted by the matching getter on read.
 */
package com.android.wangcai.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceStore {
	
	/**
	 * Set once from the first Context handed to any accessor; contexts passed in later calls are
	 * not used for the lookup.
	 */
	private static SharedPreferences cachedPrefs = null;
	
	/**
	 * Tests the cache before the class lock and again inside it, so only one thread performs the
	 * lookup; calls made after the value is set take no lock.
	 */
	private static SharedPreferences getSharedPrefs(Context context) {
		if (cachedPrefs == null) {
			synchronized (PreferenceStore.class) {
				if (cachedPrefs == null) {
					cachedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
				}
			}
		}
		return cachedPrefs;	
	}
	
	/**
	 * The strings below are the names under which values sit on disk; renaming one leaves existing
	 * data under the old name, and its getter then returns the default.
	 */
	private static final String LOGIN_KEY = "login";
	
	private static final String SCAN_DONE_KEY = "scanDone_new";

	private static final String ENTER_PWD_KEY = "enter_pwd";
	
	private static final String PHONE_NUM_KEY = "phoneNum";
	
	private static final String DEVICE_ID_KEY = "deviceId";
	
	private static final String UID_KEY = "uid";
	
	private static final String ENCY_LAST_REFRESH_TIME_KEY = "encyLastRefreshTime";
	
	private static final String KNACK_LAST_REFRESH_TIME_KEY = "knackLastRefreshTime";
	
	private static final String STRATEGY_LAST_REFRESH_TIME_KEY = "strategyLastRefreshTime";
	
	private static final String ENCY_HAS_DATA_KEY = "encyHasData";
	
	private static final String KNACK_HAS_DATA_KEY = "knackHasData";
	
	private static final String STRATEGY_HAS_DATA_KEY = "strategyHasData";
	
	private static final String TOPIC_LAST_REFRESH_TIME_KEY = "topicLastRefreshTime";
	
	private static final String TOPIC_DETAIL_LAST_REFRESH_TIME_KEY = "topicDetailLastRefreshTime";
	
	private static final String TOPIC_HAS_CACHE_DATA_KEY = "topicHasCacheData";
	
	private static final String TOPIC_DETAIL_HAS_CACHE_DATA_KEY = "topicDetailHasCacheData";
	
	private static final String CFG_UPDATE_TIME_KEY = "cfgUpdateTime";
	
	private static final String CFG_UPDATE_RESULT_KEY = "cfgUpdateResult";
	
	private static final String SMS_REMINDER_KEY = "smsReminder";
	
	private static final String SMS_SOUND_KEY = "smsSound";	

	private static final String REPAYMENT_REMINDER_KEY = "repaymentReminder";
	
	private static final String REPAYMENT_SOUND_KEY = "repaymentSound";
	
	private static final String AD_SWITCH_KEY = "adSwitch";

	private static final String REPAYMENT_DAYS_KEY = "repaymentDays";
	
	private static final String REPAYMENT_TIMES_KEY = "repaymentTimes";
	
	private static final String LATELY_REMINDER_TIME_KEY = "latelyReminderTime";
	
	private static final String UPLOAD_TRADE_OF_MONTH_TIME_KEY = "uploadTradeOfMonthTime";
	
	private static final String UPLOAD_CARD_INFO_TIME_KEY = "uploadCardInfoTime";

	private static final String UPLOAD_CARD_AMOUNT_TIME_KEY = "uploadCardAmountTime";

	private static final String UPLOAD_SMS_TIME_KEY = "uploadSmsTime";

	private static final String UPLOAD_TRADE_LATELY_TIME_KEY = "uploadTradeLatelyTime";
	
	private static final String SJ_STATISTIC_KEY = "sj_statistic";
	
	private static final String MAIN_UPLOAD_STATISTIC_KEY = "main_upload_statistic";
	
	private static final String MENU_ITEM_UPDATE_TIME_KEY = "menuItemUpdateTime";

	private static final String GRACE_PERIOD_REMINDER_KEY = "gracePeriodReminder";
	
	private static final String GRACE_PERIOD_SOUND_KEY = "gracePeriodSound";
	
	private static final String GRACE_PERIOD_TIMES_KEY = "gracePeriodTimes";
	
	private static final String LATELY_GRACE_PERIOD_TIME_KEY = "latelygracePeriodTime";
	
	/**
	 * Single route to the store for every public method, so any change to where the data lives
	 * belongs here or in getSharedPrefs.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return getSharedPrefs(context);
	}
	
	/**
	 * Returns "" rather than null when unset, which hasDeviceId counts as absent.
	 */
	private static String getDeviceId(Context context) {
		return getPrefs(context).getString(DEVICE_ID_KEY, "");
	}
	
	/**
	 * Replaces any earlier id; getUid returns this value whenever no non-empty uid is stored.
	 */
	public static void setDeviceId(Context context, String id) {
		getPrefs(context).edit().putString(DEVICE_ID_KEY, id).commit();
	}
	
	// Falls back to the device id when no uid has been stored
	public static String getUid(Context context) {
		String none = "";
		SharedPreferences prefs = getPrefs(context);
		String uid = prefs.getString(UID_KEY, none);
		// isEmpty covers both a missing key and a stored "", so setUid(c, "") also makes this
		// return the device id; with neither key set the result is "".
		if (TextUtils.isEmpty(uid))
			return prefs.getString(DEVICE_ID_KEY, none);
		else
			return uid;
	}
	
	public static void setUid(Context context, String uid) {
		getPrefs(context).edit().putString(UID_KEY, uid).commit();
	}
	
	/**
	 * Once the uid is removed, getUid falls back to the device id again.
	 */
	public static void removeUid(Context context) {
		getPrefs(context).edit().remove(UID_KEY).commit();
	}
	
	/**
	 * False both when the key is missing and when an empty id was stored.
	 */
	public static boolean hasDeviceId(Context context) {
		String id = getDeviceId(context);
		return !TextUtils.isEmpty(id);
	}
	
	public static void setLogin(Context context, boolean value) {
		getPrefs(context).edit().putBoolean(LOGIN_KEY, value).commit();
	}
	
	public static boolean isLogin(Context context) {
		return getPrefs(context).getBoolean(LOGIN_KEY, false);
	}

	public static void setScanDone(Context context, boolean value) {
		getPrefs(context).edit().putBoolean(SCAN_DONE_KEY, value).commit();
	}
	
	public static boolean isScanDone(Context context) {
		return getPrefs(context).getBoolean(SCAN_DONE_KEY, false);
	}
	
	/**
	 * Phone number and password go into one editor and one commit, so both are written together.
	 */
	public static void saveAccount(Context context, String phoneNum, String pwd) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putString(PHONE_NUM_KEY, phoneNum);
		// Only the output of PasswordCipher.encrypt is kept, so getEnterPwd must decrypt with this
		// same key.
		editor.putString(ENTER_PWD_KEY, PasswordCipher.encrypt(pwd, PasswordCipher.DEFAULT_KEY));
		editor.commit();
	}
	
	/**
	 * Returns null, not "", when no account was saved.
	 */
	public static String getPhoneNum(Context context) {
		return getPrefs(context).getString(PHONE_NUM_KEY, null);
	}
	
	/**
	 * Returns null when nothing is saved; otherwise the stored text is passed to
	 * PasswordCipher.decrypt with the key saveAccount used.
	 */
	public static String getEnterPwd(Context context) {
		String value = getPrefs(context).getString(ENTER_PWD_KEY, null);
		return value != null ? PasswordCipher.decrypt(value, PasswordCipher.DEFAULT_KEY) : null;
	}

	/**
	 * Checks only that a value is stored, without decrypting it.
	 */
	public static boolean hasEnterPwd(Context context) {
		return getPrefs(context).getString(ENTER_PWD_KEY, null) != null;
	}
	
	/**
	 * Works under any caller-chosen key; read the value back only with getEncryptedString, since
	 * the plain getters would return the encrypted text.
	 */
	public static void putEncryptedString(Context c, String key, String value) {
		getPrefs(c).edit().putString(key, PasswordCipher.encrypt(value, PasswordCipher.DEFAULT_KEY)).commit();
	}
	
	/**
	 * Returns null for a missing key, otherwise the decrypted value; the key should have been
	 * written by putEncryptedString so that decrypt receives encrypted text.
	 */
	public static String getEncryptedString(Context c, String key) {
		String value = getPrefs(c).getString(key, null);
		return value != null ? PasswordCipher.decrypt(value, PasswordCipher.DEFAULT_KEY) : null;
	}

	public static void setCfgUpdateTime(Context c, long value) {
		getPrefs(c).edit().putLong(CFG_UPDATE_TIME_KEY, value).commit();
	}

	/**
	 * Defaults to -1, so "never updated" stays distinct from a stored 0; the upload times below
	 * default to 0 instead.
	 */
	public static long getCfgUpdateTime(Context c) {
		return getPrefs(c).getLong(CFG_UPDATE_TIME_KEY, -1);
	}

	public static void setCfgUpdateResult(Context c, String value) {
		getPrefs(c).edit().putString(CFG_UPDATE_RESULT_KEY, value).commit();
	}

	/**
	 * Returns null until setCfgUpdateResult has been called.
	 */
	public static String getCfgUpdateResult(Context c) {
		return getPrefs(c).getString(CFG_UPDATE_RESULT_KEY, null);
	}
	
	/**
	 * This switch and the other reminder, sound and ad switches all default to true in their
	 * getters, so they read as on until set to false.
	 */
	public static void setSmsReminder(Context c, boolean value) {
		getPrefs(c).edit().putBoolean(SMS_REMINDER_KEY, value).commit();
	}
	
	public static boolean isSmsReminder(Context c) {
		return getPrefs(c).getBoolean(SMS_REMINDER_KEY, true);
	}
	
	public static void setSmsSound(Context c, boolean value) {
		getPrefs(c).edit().putBoolean(SMS_SOUND_KEY, value).commit();
	}
	
	public static boolean isSmsSound(Context c) {
		return getPrefs(c).getBoolean(SMS_SOUND_KEY, true);
	}
	
	public static void setRepaymentReminder(Context c, boolean value) {
		getPrefs(c).edit().putBoolean(REPAYMENT_REMINDER_KEY, value).commit();
	}
	
	public static boolean isRepaymentReminder(Context c) {
		return getPrefs(c).getBoolean(REPAYMENT_REMINDER_KEY, true);
	}
	
	public static void setRepaymentSound(Context c, boolean value) {
		getPrefs(c).edit().putBoolean(REPAYMENT_SOUND_KEY, value).commit();
	}
	
	public static boolean isRepaymentSound(Context c) {
		return getPrefs(c).getBoolean(REPAYMENT_SOUND_KEY, true);
	}
	
	public static void setRepaymentDays(Context c, int value) {
		getPrefs(c).edit().putInt(REPAYMENT_DAYS_KEY, value).commit();
	}
	
	/**
	 * Defaults to 3 when never set.
	 */
	public static int getRepaymentDays(Context c) {
		return getPrefs(c).getInt(REPAYMENT_DAYS_KEY, 3);
	}
	
	public static void setRepaymentTimes(Context c, int value) {
		getPrefs(c).edit().putInt(REPAYMENT_TIMES_KEY, value).commit();
	}
	
	/**
	 * Defaults to 12 when never set, the same default getGracePeriodTimes uses.
	 */
	public static int getRepaymentTimes(Context c) {
		return getPrefs(c).getInt(REPAYMENT_TIMES_KEY, 12);
	}
	
	/**
	 * Kept as a string in whatever format the caller passes; the getter returns null until one is
	 * stored.
	 */
	public static void setLatelyReminderTime(Context c, String value) {
		getPrefs(c).edit().putString(LATELY_REMINDER_TIME_KEY, value).commit();
	}
	
	public static String getLatelyReminderTime(Context c) {
		return getPrefs(c).getString(LATELY_REMINDER_TIME_KEY, null);
	}
	
	public static void setUploadTradeOfMonthTime(Context c, long value) {
		getPrefs(c).edit().putLong(UPLOAD_TRADE_OF_MONTH_TIME_KEY, value).commit();
	}
	
	/**
	 * Returns 0 when no upload has been recorded; the same holds for the other upload time
	 * getters.
	 */
	public static long getUploadTradeOfMonthTime(Context c) {
		return getPrefs(c).getLong(UPLOAD_TRADE_OF_MONTH_TIME_KEY, 0);
	}
	
	public static void setUploadCardInfoTime(Context c, long value) {
		getPrefs(c).edit().putLong(UPLOAD_CARD_INFO_TIME_KEY, value).commit();
	}
	
	public static long getUploadCardInfoTime(Context c) {
		return getPrefs(c).getLong(UPLOAD_CARD_INFO_TIME_KEY, 0);
	}

	public static void setUploadCardAmountTime(Context c, long value) {
		getPrefs(c).edit().putLong(UPLOAD_CARD_AMOUNT_TIME_KEY, value).commit();
	}

	public static long getUploadCardAmountTime(Context c) {
		return getPrefs(c).getLong(UPLOAD_CARD_AMOUNT_TIME_KEY, 0);
	}

	public static void setUploadSmsTime(Context c, long value) {
		getPrefs(c).edit().putLong(UPLOAD_SMS_TIME_KEY, value).commit();
	}

	public static long getUploadSmsTime(Context c) {
		return getPrefs(c).getLong(UPLOAD_SMS_TIME_KEY, 0);
	}

	public static void setUploadTradeLatelyTime(Context c, long value) {
		getPrefs(c).edit().putLong(UPLOAD_TRADE_LATELY_TIME_KEY, value).commit();
	}

	public static long getUploadTradeLatelyTime(Context c) {
		return getPrefs(c).getLong(UPLOAD_TRADE_LATELY_TIME_KEY, 0);
	}
	
	public static void setSjStatistic(Context c, boolean value) {
		getPrefs(c).edit().putBoolean(SJ_STATISTIC_KEY, value).commit();
	}

	/**
	 * Returns false until set, like isMainUploadStatistic.
	 */
	public static boolean isSjStatistic(Context c) {
		return getPrefs(c).getBoolean(SJ_STATISTIC_KEY, false);
	}
	
	// type: 1 = ency, 2 = knack, 3 = strategy
	public static long getLastRefreshTime(Context c, int type) {
		// Default for a missing key, so a section that was never refreshed reads as 0.
		long none = 0;
		long lastRefreshTime = 0;
		SharedPreferences prefs = getPrefs(c);
		
		// A type outside 1 to 3 matches no case and returns 0, the same value as a section that
		// was never refreshed.
		switch(type) {
		case 1:
			lastRefreshTime = prefs.getLong(ENCY_LAST_REFRESH_TIME_KEY, none);
			break;
		case 2:
			lastRefreshTime = prefs.getLong(KNACK_LAST_REFRESH_TIME_KEY, none);
			break;
		case 3:
			lastRefreshTime = prefs.getLong(STRATEGY_LAST_REFRESH_TIME_KEY, none);
			break;
		}
		return lastRefreshTime;
	}
	
	public static void setLastRefreshTime(Context c, long lastRefreshTime, int type) {
		SharedPreferences prefs = getPrefs(c);

		// A type outside 1 to 3 matches no case, so nothing is written; each case commits its own
		// editor.
		switch(type) {
		case 1:
			prefs.edit().putLong(ENCY_LAST_REFRESH_TIME_KEY, lastRefreshTime).commit();
			break;
		case 2:
			prefs.edit().putLong(KNACK_LAST_REFRESH_TIME_KEY, lastRefreshTime).commit();
			break;
		case 3:
			prefs.edit().putLong(STRATEGY_LAST_REFRESH_TIME_KEY, lastRefreshTime).commit();
			break;
		}
	}
	
	public static boolean hasData(Context c, int type) {
		boolean hasData = false;
		SharedPreferences prefs = getPrefs(c);
		
		// Uses the same type mapping as getLastRefreshTime; an unknown type gives false.
		switch (type) {
		case 1 :
			hasData = prefs.getBoolean(ENCY_HAS_DATA_KEY, false);
			break;
		case 2 :
			hasData = prefs.getBoolean(KNACK_HAS_DATA_KEY, false);
			break;
		case 3 :
			hasData = prefs.getBoolean(STRATEGY_HAS_DATA_KEY, false);
			break;
		}
		return hasData;
	}
	
	public static void setHasData(Context c,
			boolean hasData, int type) {
		SharedPreferences prefs = getPrefs(c);
		
		// An unknown type matches no case and writes nothing.
		switch (type) {
		case 1 :
			prefs.edit().putBoolean(ENCY_HAS_DATA_KEY, hasData).commit();
			break;
		case 2 :
			prefs.edit().putBoolean(KNACK_HAS_DATA_KEY, hasData).commit();
			break;
		case 3 :
			prefs.edit().putBoolean(STRATEGY_HAS_DATA_KEY, hasData).commit();
			break;
		}
	}
	
	public static long getTopicLastRefreshTime(Context c) {
		return getPrefs(c).getLong(TOPIC_LAST_REFRESH_TIME_KEY, 0);
	}
	
	public static void setTopicLastRefreshTime(Context c, long value) {
		getPrefs(c).edit().putLong(TOPIC_LAST_REFRESH_TIME_KEY, value).commit();
	}
	
	public static long getTopicDetailLastRefreshTime(Context c, int whichOne) {
		// The key is the base name with whichOne appended as decimal text, e.g. whichOne 2 reads
		// topicDetailLastRefreshTime2, so each index has its own entry; returns 0 when unset.
		return getPrefs(c).getLong(TOPIC_DETAIL_LAST_REFRESH_TIME_KEY + whichOne, 0);
	}
	
	/**
	 * Must receive the same whichOne as the matching getter, since the index is part of the key.
	 */
	public static void setTopicDetailLastRefreshTime(Context c, long value, int whichOne) {
		getPrefs(c).edit().putLong(TOPIC_DETAIL_LAST_REFRESH_TIME_KEY + whichOne, value).commit();
	}
	
	public static boolean hasTopicCacheData(Context c) {
		return getPrefs(c).getBoolean(TOPIC_HAS_CACHE_DATA_KEY, false);
	}
	
	public static void setTopicHasCacheData(Context c, boolean value) {
		getPrefs(c).edit().putBoolean(TOPIC_HAS_CACHE_DATA_KEY, value).commit();
	}
	
	public static boolean hasTopicDetailCacheData(Context c, int whichOne) {
		// Uses the same per-index key scheme as getTopicDetailLastRefreshTime, e.g. whichOne 5
		// reads topicDetailHasCacheData5; returns false when unset.
		return getPrefs(c).getBoolean(TOPIC_DETAIL_HAS_CACHE_DATA_KEY + whichOne, false);
	}
	
	public static void setTopicDetailHasCacheData(Context c, boolean value, int whichOne) {
		getPrefs(c).edit().putBoolean(TOPIC_DETAIL_HAS_CACHE_DATA_KEY + whichOne, value).commit();
	}
	
	public static void setMenuItemUpdateTime(Context c, long value) {
		getPrefs(c).edit().putLong(MENU_ITEM_UPDATE_TIME_KEY, value).commit();
	}
	
	public static long getMenuItemUpdateTime(Context c) {
		// Returns -1 when never set, like getCfgUpdateTime.
		return getPrefs(c).getLong(MENU_ITEM_UPDATE_TIME_KEY, -1);
	}
	
	public static void setMainUploadStatistic(Context c, boolean value) {
		getPrefs(c).edit().putBoolean(MAIN_UPLOAD_STATISTIC_KEY, value).commit();
	}
	
	public static boolean isMainUploadStatistic(Context c) {
		return getPrefs(c).getBoolean(MAIN_UPLOAD_STATISTIC_KEY, false);
	}
	
	public static void setGracePeriodReminder(Context c, boolean value) {
		getPrefs(c).edit().putBoolean(GRACE_PERIOD_REMINDER_KEY, value).commit();
	}
	
	public static boolean isGracePeriodReminder(Context c) {
		return getPrefs(c).getBoolean(GRACE_PERIOD_REMINDER_KEY, true);
	}
	
	public static void setGracePeriodSound(Context c, boolean value) {
		getPrefs(c).edit().putBoolean(GRACE_PERIOD_SOUND_KEY, value).commit();
	}
	
	public static boolean isGracePeriodSound(Context c) {
		return getPrefs(c).getBoolean(GRACE_PERIOD_SOUND_KEY, true);
	}
	
	public static void setGracePeriodTimes(Context c, int value) {
		getPrefs(c).edit().putInt(GRACE_PERIOD_TIMES_KEY, value).commit();
	}
	
	public static int getGracePeriodTimes(Context c) {
		return getPrefs(c).getInt(GRACE_PERIOD_TIMES_KEY, 12);
	}
	
	public static void setLatelyGracePeriodTime(Context c, String value) {
		getPrefs(c).edit().putString(LATELY_GRACE_PERIOD_TIME_KEY, value).commit();
	}
	
	public static String getLatelyGracePeriodTime(Context c) {
		// Returns null until setLatelyGracePeriodTime stores a value.
		return getPrefs(c).getString(LATELY_GRACE_PERIOD_TIME_KEY, null);
	}
	
	public static void setAdSwitch(Context c, boolean value) {
		getPrefs(c).edit().putBoolean(AD_SWITCH_KEY, value).commit();
	}
	
	public static boolean isAdSwitch(Context c) {
		return getPrefs(c).getBoolean(AD_SWITCH_KEY, true);
	}
	
}
