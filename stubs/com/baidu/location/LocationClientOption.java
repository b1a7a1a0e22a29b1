/*
 * Stand-in for the Baidu location SDK's request options (com.baidu.location.LocationClientOption):
 * coordinate type, whether an address is wanted, and the scan interval (below 1000 ms = one fix).
 */
package com.baidu.location;

public class LocationClientOption {

	private String coorType;
	private boolean needAddress;
	private int scanSpan;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
