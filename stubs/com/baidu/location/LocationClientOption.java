/*
 * Stand-in for the Baidu location SDK's request options (com.baidu.location.LocationClientOption):
 * coordinate type, whether an address is wanted, and the scan interval (below 1000 ms = one fix).
 * The stand-in client obtains no fix, so it ignores them.
 */
package com.baidu.location;

public class LocationClientOption {

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
