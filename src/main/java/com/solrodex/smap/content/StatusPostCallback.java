/*
 * Logs the reply to a status post. A status of 200 logs the parsed result, any other status logs
 * only the code, and exceptions are logged as errors. Nothing is passed back to the poster or its
 * caller.
 */
package com.solrodex.smap.content;

import com.solrodex.sgp.ApiClient;
import com.solrodex.sgp.log.SgpLog;

import org.json.JSONException;
import org.json.JSONObject;

class StatusPostCallback implements ApiClient.Callback {

	final StatusPoster poster;

	/**
	 * コンストラクタ
	 */
	StatusPostCallback(StatusPoster m) {
		this.poster = m;
	}

	/**
	 * ステータス引数から結果処理.
	 */
	@Override
	public void onResponse(JSONObject responseObject) {
		int status = 0;
		try {
			if (responseObject != null) {
				if (responseObject.has("status")) {
					// A null reply or a missing status key leaves 0, which takes the else branch.
					// A non-Integer status throws ClassCastException, which the generic catch
					// logs.
					status = (Integer) responseObject.get("status");
				}
			}

			if (status == 200) {
				boolean result = Boolean.parseBoolean(responseObject.getString("result"));
				SgpLog.debug(StatusPoster.TAG, "status: " + status + " | result: " + result);
			} else {
				SgpLog.debug(StatusPoster.TAG, "status: " + status);
			}
		} catch (JSONException e) {
			SgpLog.error(StatusPoster.TAG, e.getMessage());
		} catch (Exception e) {
			SgpLog.error(StatusPoster.TAG, e.getMessage());
		}
	}
}
