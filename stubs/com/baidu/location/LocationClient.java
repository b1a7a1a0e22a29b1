/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), which no package
 * registry serves. This machine has no location service: the client can be started and stopped, but
 * it never obtains a fix, so registered listeners are never called.
 */
package com.baidu.location;

import android.content.Context;

public class LocationClient {

	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	/** No fix ever comes, so the listener is never called. */
	public void registerLocationListener(BDLocationListener listener) {
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
