/*
 * Wraps a Baidu LocationClient that the constructor sets up for a single fix with address data, in
 * the given coordinate system. start() and stop() drive the client, and the client calls back into
 * onReceiveLocation. Each non-null fix goes to the callback with a running id, and a null one is
 * logged and reported through onLocationFailed.
 */
package com.android.wangcai.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位。封装百度定位客户端，只定位一次（带地址，用于取城市），结果交给回调。
 */
public class LocationHelper implements BDLocationListener {

	private static final String TAG = LocationHelper.class.getSimpleName();

	public interface LocationCallback {
		void onLocationReceived(int id, BDLocation location);

		void onLocationFailed();
	}

	private LocationClient locationClient;
	private LocationCallback callback;
	/** 已收到的定位结果数，作为回调的id. */
	private int locationCount = 0;

	/**
	 * @param coorType 坐标系，如"bd09ll"
	 */
	public LocationHelper(Context context, LocationCallback callback, String coorType) {
		this.callback = callback;
		LocationClientOption option = new LocationClientOption();
		option.setCoorType(coorType);
		// 需要地址信息（城市）
		option.setIsNeedAddress(true);
		// 间隔小于1000ms时只定位一次
		option.setScanSpan(0);
		locationClient = new LocationClient(context.getApplicationContext());
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(this);
	}

	public void start() {
		locationClient.start();
	}

	public void stop() {
		locationClient.stop();
	}

	public boolean isStarted() {
		return locationClient.isStarted();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			Logger.debug(TAG, "location is null");
			callback.onLocationFailed();
			return;
		}
		// Ids start at 0 and rise by one for each delivered fix; a null result does not advance
		// them.
		callback.onLocationReceived(locationCount++, location);
	}
}
