/*
 * Requests the "get_banks_info" action with a BanksInfoResponse as its response object. The only
 * extra parameter it adds is the caller's cfg_version.
 */
package com.android.wangcai.request;

import android.content.Context;

import com.android.wangcai.parser.BanksInfoResponse;

import java.util.HashMap;
import java.util.Map;

public class BanksInfoRequest extends TaskResult {

	private int cfgVersion;

	public BanksInfoRequest(int cfgVersion) {
		this.cfgVersion = cfgVersion;
		super.method = 0;
		super.response = new BanksInfoResponse();
	}

	@Override
	protected String getAction() {
		return "get_banks_info";
	}

	@Override
	protected Map<String, String> getExtraParams(Context mContext) {
		Map<String, String> params = new HashMap<>();
		params.put("cfg_version", cfgVersion + "");
		return params;
	}

}
