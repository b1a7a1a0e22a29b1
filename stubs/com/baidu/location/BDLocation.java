/*
 * Stand-in for the Baidu location SDK's result (com.baidu.location.BDLocation), which no package
 * registry serves. Holds a result type (61 GPS, 161 network, 65/66/68 cached/offline fixes, others
 * failures) and the city of the fix.
 */
package com.baidu.location;

public class BDLocation {

	private int locType;
	private String city;

	public BDLocation(int locType, String city) {
		this.locType = locType;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public String getCity() {
		return city;
	}
}
