/*
 * Requests the "get_banks_service" action with a BankServiceResponse as its response object. The
 * only extra parameter it adds is the caller's cfg_version.
 */
package com.android.wangcai.request;

import android.content.Context;

import com.android.wangcai.parser.BankServiceResponse;

import java.util.HashMap;
import java.util.Map;

public class BanksServiceRequest extends TaskResult {
	
	private int cfgVersion;

	public BanksServiceRequest(int cfgVersion) {
		this.cfgVersion = cfgVersion;
		super.method = 0;
		super.response = new BankServiceResponse();
	}

	@Override
	protected String getAction() {
		return "get_banks_service";
	}

	@Override
	protected Map<String, String> getExtraParams(Context mContext) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cfg_version", cfgVersion + "");
		return params;
	}

}
