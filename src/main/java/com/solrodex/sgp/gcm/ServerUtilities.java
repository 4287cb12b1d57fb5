/*
 * Sends the device's GCM registration id to the app server as a form POST, retrying with
 * randomized exponential backoff, and records success with GCMRegistrar so later unregister
 * callbacks know whether the server holds the token. post does one HTTP request and throws
 * IOException for any status other than 200 or 201; register decides from that exception's message
 * whether to retry. Unregistering only clears the local flag.
 */
package com.solrodex.sgp.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.log.SgpLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Helper class used to communicate with the server.
 */
public final class ServerUtilities {

	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();

	private static final  String TAG = "ServerUtilities";

	private static void post(String endpoint, Map<String, String> params)
			throws IOException {

		URL url;
		try {
			url = new URL(endpoint);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("invalid url: " + endpoint);
		}
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

		// constructs the POST body using the parameters
		while (iterator.hasNext()) {
			Map.Entry<String, String> param = iterator.next();
			// Keys and values are appended as-is, with no URL encoding, joined by & with no
			// trailing separator.
			bodyBuilder.append(param.getKey()).append('=')
			.append(param.getValue());
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		String body = bodyBuilder.toString();
		byte[] bytes = body.getBytes();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Fixed-length streaming needs the exact byte count up front, which is why the body is
			// fully built before connecting.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			// post the request
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();			
			// handle the response
			int status = conn.getResponseCode();
			// Any other status, including other 2xx codes, becomes an IOException whose message
			// ends with the code, which register inspects.
			if (status != 200 && status != 201 ) {
				throw new IOException("Post failed with error code " + status);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Register this account/device pair within the server.
	 *
	 */
	public static boolean register(final Context context, final String registrationId) {
		// A null or blank id counts as success without contacting the server.
		if (registrationId == null) return true;
		if (registrationId.trim().length() == 0) return true;
		
		String authCode = null;
		String termId = null;
		
		SgpApplication app = (SgpApplication)context.getApplicationContext();
		if (app != null) {
			authCode = app.getOwnerId();
			termId = app.getTermId();
		}
		SgpLog.debug(TAG, "registering device (regId = " + registrationId + ")");
		// The endpoint is built from getPostUrl(); app is dereferenced here even though the null
		// check above allows null.
		String serverUrl = app.getPostUrl() + "device_token_regist/";
		SgpLog.debug(TAG, "registering device (serverUrl = " + serverUrl + ")");
		Map<String, String> params = new HashMap<String, String>();
		params.put("registrationId", registrationId);
		
		//GooglePlay
		params.put("marketType", "2");
		
		if (authCode != null) {
			params.put("authCode", authCode);
		}
		
		if (termId != null) {
			params.put("termId", termId);
		}
		// The first delay is 2000 to 2999 ms; with a random draw of 400 the waits are 2400, 4800,
		// 9600 and 19200 ms between the five attempts, and none follows the last.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			// Connectivity is rechecked before each attempt, so going offline mid-retry returns
			// false at once.
			if (!SgpUtility.isNetworkConnected(context)) {
				// network is currently offline: return even if not registered successfully
				SgpLog.error(TAG, "Failed to register: network offline");
				return false;
			}
			SgpLog.error(TAG, "Attempt #" + i + " to register");
			try {
				post(serverUrl, params);
				// Only a successful post marks the device registered on the server, which
				// onUnregistered checks.
				GCMRegistrar.setRegisteredOnServer(context, true);
				return true;
			} catch (IOException e) {
				// A message-less exception stops retrying; messages containing the listed texts,
				// such as the " 404" that post appends, count as permanent and also end the loop
				// with false.
				if (e.getMessage() == null) break;
				SgpLog.error(TAG, "Failed: " + e.getMessage());
				if (e.getMessage().indexOf("No authentication challenges found") >= 0 ||
						e.getMessage().indexOf(" 400") > 0 ||
						e.getMessage().indexOf(" 403") > 0 ||
						e.getMessage().indexOf(" 404") > 0 ||
						e.getMessage().indexOf(" 437") > 0 ||
						e.getMessage().indexOf(" 500") > 0
						){
					break;
				}
				SgpLog.error(TAG, "Failed to register on attempt " + i + ": " + e.getMessage());
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					SgpLog.debug(TAG, "Sleeping for " + backoff + " ms before retry");
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Interrupted while waiting - exit.
					SgpLog.debug(TAG, "Thread interrupted: abort remaining retries!");
					// Restoring the interrupt flag lets the caller's thread still see the
					// interruption after the early return.
					Thread.currentThread().interrupt();
					return false;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
		}
		return false;
	}

	/**
	 * Unregister this account/device pair within the server.
	 */
	static void unregister(final Context context, final String registrationId) {
		try {
			GCMRegistrar.setRegisteredOnServer(context, false);
		} catch (Exception e) {

		}
	}

}
