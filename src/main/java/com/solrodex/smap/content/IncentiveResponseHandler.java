/*
 * Handles the incentive API reply: statuses 200, 201 and 404 clear the stored record for the
 * owner's values, and anything else saves the record locally.
 */
package com.solrodex.smap.content;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.loader.SmapDatabase;

import org.json.JSONException;
import org.json.JSONObject;

class IncentiveResponseHandler implements com.solrodex.sgp.ApiClient.Callback {

	final IncentiveRegistrar owner;
	

	IncentiveResponseHandler(IncentiveRegistrar registrar) {

		owner = registrar;
	}

	@Override
	public void onResponse(JSONObject json) {

		int status = 0;
		String result = null;

		try {

			if (json != null && json.has("status")) {
				// A missing reply or status leaves 0, and a non-Integer status throws into the
				// generic catch; both cases save the record locally.
				status = (Integer)json.get("status");
			}
			SgpLog.debug(IncentiveRegistrar.TAG, "registIncentiveInfo onPostFinished status = " + status);
			if (status != 200 && status != 201 && status != 404) {	// 200 or 201か404なら成功として扱う
				owner.saveIncentiveLocally();
				return;
			}

			// A missing "result" throws JSONException, which also saves the record locally.
			result = json.getString("result");
			SgpLog.debug(IncentiveRegistrar.TAG, "-------registIncentiveInfo Response (" + result + ")");
			SmapDatabase.getInstance().deleteSendIncentive(owner.authCode, owner.termId, owner.eventType);

			if ("false".equals(result)) {
				// 結果がfalseなら未登録として保存し直す
				owner.saveIncentiveLocally();
			}

		} catch (JSONException e) {

			SgpLog.error(IncentiveRegistrar.TAG, e.getMessage());
			owner.saveIncentiveLocally();
			return;

		} catch (Exception e) {

			SgpLog.error(IncentiveRegistrar.TAG, e.getMessage());
			owner.saveIncentiveLocally();
			return;
		}
	}
}
