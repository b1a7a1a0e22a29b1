/*
 * Builds the signed query string for the "auto_register" action. It gathers the app version,
 * channel, device id and a fixed target, and passes them through the base encodeParams. The second
 * encoded string, joined with the sign key, goes into makeSign, and the result is appended to the
 * first string as checksign.
 */
package com.android.wangcai.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.wangcai.parser.AutoRegisterResponse;
import com.android.wangcai.util.DeviceInfo;
import com.android.wangcai.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AutoRegisterRequest extends TaskResult {
    private static final String TAG          = AutoRegisterRequest.class.getSimpleName();

    public AutoRegisterRequest() {
        method = 0;
        response = new AutoRegisterResponse();
    }

    @Override
    protected String getAction() {
        return "auto_register";
    }

    @Override
    protected String buildQuery(Context mContext) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("m", getAction());
        params.put("version", DeviceInfo.getVersionName(mContext));
        String channel = DeviceInfo.getChannel(mContext);
        try {
            // If encoding throws, the catch is empty and the unencoded channel is kept.
            channel = URLEncoder.encode(channel, "UTF-8");
        } catch (Exception e) {
        }
        params.put("channel", channel);
        String imei = DeviceInfo.getImei(mContext);
        // The fallback id is used only when getImei returns null; an empty string from getImei is
        // kept as it is.
        if (imei == null) {
            imei = DeviceInfo.getFallbackDeviceId(mContext);
        }
        // Encoding is skipped for a null or empty id, so that value goes into the map unchanged.
        if (!TextUtils.isEmpty(imei)) {
            try {
                imei = URLEncoder.encode(imei, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        params.put("imei", imei);
        params.put("target", "va");
        Map<String, String> extraParams = getExtraParams(mContext);
        if (extraParams != null) {
            // Entries added here replace any base entry with the same key. This class returns
            // null, so nothing is added.
            params.putAll(extraParams);
        }
        // Element 0 becomes the returned query, and element 1 is the text that gets signed.
        String[] queryResult = encodeParams(params);
        // 计算签名
        String signText = queryResult[1] + "&" + DeviceInfo.getSignKey();
        String checkSign = makeSign(signText);
        // checksign is appended after signing, so it is not part of the signed text.
        queryResult[0] = queryResult[0] + "&checksign=" + checkSign;
        Logger.error(TAG, "params:" + queryResult[0]);
        return queryResult[0];
    }

    @Override
    protected Map<String, String> getExtraParams(Context mContext) {
        return null;
    }

}
