/*
 * Sends HTTP POSTs with a URL-encoded form body and returns the answer's body as a UTF-8 string.
 * Both public methods pass their fields to postForm. httpPost forwards a caller's map and turns
 * any IOException into an empty string. registerGcmFromPost builds a fixed set of registration
 * fields and lets the IOException reach its caller. The methods share no state.
 */
package com.syvitia.bzbee.magiccarddeluxe.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form posts to the game's servers.
 */
public class NetTool {

	public static final String TAG = "NetTool";
	public static final int CONNECT_TIMEOUT = 15000;
	/**
	 * Both limits are 15 000 ms. A timeout surfaces from postForm as an IOException.
	 */
	public static final int READ_TIMEOUT = 15000;

	/**
	 * Posts the parameters as a form and returns the answer's body, or "" when the request fails.
	 */
	public static String httpPost(String strUrl, HashMap<String, String> params) {
		try {
			// postForm also throws on a non-2xx answer. The caller therefore gets "" for a network
			// failure, for a refused request and for an empty 200 body alike.
			return postForm(strUrl, params);
		} catch (IOException e) {
			Log.e(TAG, "httpPost failed: " + strUrl, e);
			return "";
		}
	}

	/**
	 * Posts a device's push registration and returns the answer's body.
	 */
	public static String registerGcmFromPost(String strUrl, String iggId, String gameId, String platform,
			String regId, String timeZone, String country, String language, String adId, String androidId,
			String imei, String serial, String mac) throws IOException {
		// A LinkedHashMap keeps insertion order, so the fields appear in the body in exactly this
		// order. A null argument is posted as an empty value.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("iggid", iggId);
		params.put("gameid", gameId);
		params.put("platform", platform);
		params.put("reg_id", regId);
		params.put("time_zone", timeZone);
		params.put("country", country);
		params.put("language", language);
		params.put("ad_id", adId);
		params.put("android_id", androidId);
		params.put("imei", imei);
		params.put("serial_no", serial);
		params.put("mac_address", mac);
		return postForm(strUrl, params);
	}

	/**
	 * Posts the parameters URL-encoded in UTF-8 (a null value is sent as ""). Throws when the
	 * request fails or the answer is not 2xx.
	 */
	private static String postForm(String strUrl, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		// Pairs are joined with '&' and no leading separator. For {a=1, b="x y"} the body is
		// a=1&b=x+y, because URLEncoder turns a space into '+'. An empty map gives a zero-length
		// body.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			String value = entry.getValue() != null ? entry.getValue() : "";
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			body.append('=');
			body.append(URLEncoder.encode(value, "UTF-8"));
		}
		byte[] data = body.toString().getBytes("UTF-8");

		Log.d(TAG, "post " + strUrl);
		HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// data.length counts UTF-8 bytes, not characters, so values with non-ASCII text still
			// match the declared length.
			conn.setFixedLengthStreamingMode(data.length);

			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}

			int code = conn.getResponseCode();
			// Any status outside 200–299 that reaches this point becomes an IOException before the
			// body is read.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " from " + strUrl);
			}

			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int nRead;
				while ((nRead = in.read(buffer)) != -1) {
					result.write(buffer, 0, nRead);
				}
				// The bytes are collected first and decoded once at the end. A multi-byte
				// character split across two 4096-byte reads is therefore still decoded correctly.
				return result.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
