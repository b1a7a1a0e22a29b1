/*
 * Static lookups that the request layer puts into every query (version name and channel), plus
 * device identifiers and the key that TaskResult appends before hashing checksign. The package and
 * phone lookups return "" or null instead of throwing.
 */
package com.android.wangcai.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * What the requests tell the server about the app and the device, and the key they are signed
 * with.
 */
public final class DeviceInfo {
	private static final String TAG = DeviceInfo.class.getSimpleName();

	/** The setting that holds the sign key; the server signs with the same one. */
	public static final String SIGN_KEY_PROPERTY = "wangcai.sign.key";
	public static final String DEFAULT_SIGN_KEY = "wangcai-local-sign-key";
	// The distribution channel, a meta-data entry of the application in the manifest
	private static final String CHANNEL_META_DATA = "UMENG_CHANNEL";

	private DeviceInfo() {
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The empty name still lets the query be built; encodeParams sends it as version=.
			return "";
		}
	}

	/**
	 * Returns null when the manifest names no channel.
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// A manifest with no meta-data at all gives a null Bundle. Both that case and a
			// missing key return null, which buildQuery sends as an empty channel.
			return info.metaData == null ? null : info.metaData.getString(CHANNEL_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The phone's IMEI, or null when the device does not give it.
	 */
	public static String getImei(Context context) {
		try {
			TelephonyManager telephony = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId throws SecurityException when the phone-state permission is missing; the
			// catch below turns that into null.
			return telephony == null ? null : telephony.getDeviceId();
		} catch (SecurityException e) {
			Logger.error(TAG, "no device id: " + e);
			return null;
		}
	}

	public static String getFallbackDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getSignKey() {
		// Read on every signing, so a changed property applies from the next request on.
		return System.getProperty(SIGN_KEY_PROPERTY, DEFAULT_SIGN_KEY);
	}
}
