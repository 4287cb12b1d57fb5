/*
 * Posts key/value status values to the server. postStatusValue wraps one pair in a map and calls
 * postStatus. postStatus calls postStatusWithAuth with the literal identifier "2" and the
 * application's owner id as auth code. postStatusWithAuth builds form pairs and posts them through
 * ApiClient, and StatusPostCallback only logs the reply.
 */
package com.solrodex.smap.content;

import android.content.Context;

import com.solrodex.sgp.ApiClient;
import com.solrodex.sgp.SgpApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StatusPoster {

	static final String TAG = StatusPoster.class.getSimpleName();

	/**
	 * コンテキスト
	 */
	private Context context = null;

	/**
	 * アプリケーションクラス
	 */
	private SgpApplication application = null;

	/**
	 * コンストラクタ
	 */
	public StatusPoster(Context context) {
		this.context = context;
		// The context is kept as passed, not reduced to the application context. The cast requires
		// the application object to be an SgpApplication.
		this.application = (SgpApplication) context.getApplicationContext();
	}

	/**
	 * 状況値をPost.
	 * 
	 * @param key
	 *            状況値種別
	 * @param value
	 *            状況値
	 */
	public void postStatusValue(final String key, final String value) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put(key, value);
		postStatus(params);
	}

	/**
	 * 状況値をPost.
	 * 
	 * @param identifier
	 *            認証ID
	 * @param authCode
	 *            認証コード
	 * @param params
	 *            状況値
	 */
	public void postStatusWithAuth(final String identifier, final String authCode, final Map<String, String> params) {
		final List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("identifier", identifier));
		postParams.add(new BasicNameValuePair("authCode", authCode));
		// Map entries follow the two auth pairs in HashMap iteration order, which is unspecified.
		// A map key named identifier or authCode adds a second pair with that name rather than
		// replacing the first.
		for (Map.Entry<String, String> param : params.entrySet()) {
			postParams.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}

		// The endpoint is built by appending the path to getBaseUrl().
		final String url = application.getBaseUrl() + "status/post/";
		final ApiClient apiClient = new ApiClient(context);
		apiClient.post(new StatusPostCallback(StatusPoster.this), url, postParams);
	}

	/**
	 * 状況値をPost.
	 * 
	 * @param params
	 *            状況値
	 */
	public void postStatus(final Map<String, String> params) {
		postStatusWithAuth("2", application.getOwnerId(), params);
	}

}
