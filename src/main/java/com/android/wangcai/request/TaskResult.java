/*
 * Subclasses set method and response in their constructors and supply an action and optional
 * extras; RequestTask then calls getQuery, getMethod and getData. buildQuery merges the common and
 * extra parameters, and encodeParams turns them into the escaped query and the unescaped text to
 * sign. makeSign hashes that text with the key appended. The server can verify checksign only by
 * rebuilding the identical string, so the order, separators and null handling are part of the
 * protocol.
 */
package com.android.wangcai.request;

import android.content.Context;

import com.android.wangcai.parser.ApiResponse;
import com.android.wangcai.util.DeviceInfo;
import com.android.wangcai.util.PreferenceStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every request to the server: the action, its parameters and the parser of the reply.
 * The query carries the action as m plus the common parameters, sorted by name, and ends with
 * checksign, the MD5 of the unescaped query followed by "&" and the sign key.
 */
public abstract class TaskResult {
    // 0 = GET with the query in the URL, 1 = POST with the query as form body
    protected int method;
    /**
     * Receives the reply stream. RequestTask parses into it and hands the whole request to the
     * listener, which reads the result through getData.
     */
    protected ApiResponse response;

    protected abstract String getAction();

    protected Map<String, String> getExtraParams(Context mContext) {
        return null;
    }

    protected String buildQuery(Context mContext) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("m", getAction());
        params.put("uid", PreferenceStore.getUid(mContext));
        params.put("version", DeviceInfo.getVersionName(mContext));
        params.put("channel", DeviceInfo.getChannel(mContext));
        Map<String, String> extraParams = getExtraParams(mContext);
        if (extraParams != null) {
            // putAll runs after the common entries, so an extra with the same name, uid for
            // instance, replaces the common value.
            params.putAll(extraParams);
        }
        String[] queryResult = encodeParams(params);
        // Example: signText a=1&m=x with key K hashes a=1&m=x&K. checksign is appended only after
        // signing, so it is never part of its own input.
        String checkSign = makeSign(queryResult[1] + "&" + DeviceInfo.getSignKey());
        return queryResult[0] + "&checksign=" + checkSign;
    }

    /**
     * Returns the query as sent (values URL-encoded) and the text to sign (values as they are),
     * both sorted by name. A null value is sent as "".
     */
    protected String[] encodeParams(Map<String, String> params) {
        List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(params.entrySet());
        // Both strings are built from this one sorted list, so they name the parameters in the
        // same order.
        Collections.sort(entries, new ParamComparator(this));
        StringBuilder query = new StringBuilder();
        StringBuilder signText = new StringBuilder();
        for (Map.Entry<String, String> entry : entries) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            if (query.length() > 0) {
                query.append('&');
                signText.append('&');
            }
            try {
                // Only the query is escaped. A value such as a b&c is sent as a+b%26c but signed
                // as a b&c.
                query.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            signText.append(entry.getKey()).append('=').append(value);
        }
        return new String[] { query.toString(), signText.toString() };
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes of the text.
     */
    protected String makeSign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0..255, and %02x keeps the leading zero: -1
                // gives ff and 5 gives 05, so the sign is always 32 characters.
                sign.append(String.format("%02x", b & 0xff));
            }
            return sign.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getMethod() {
        return method;
    }

    public String getQuery(Context mContext) {
        return buildQuery(mContext);
    }

    public ApiResponse getData() {
        return response;
    }
}
