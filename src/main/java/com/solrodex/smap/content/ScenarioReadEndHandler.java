/*
 * Handles the scenario/readend/ response. Only a status of 200 lets the boolean result be read,
 * and a true result calls deleteEndScenario on the local database with the owner's auth code and
 * sid. The callback then receives that result. It receives false for a null body, a missing or
 * non-200 status, or any exception.
 */
package com.solrodex.smap.content;

import com.solrodex.sgp.ApiClient;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.support.JsonUtils;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

class ScenarioReadEndHandler implements ApiClient.Callback {

    final ScenarioReadEndApi owner;

    ScenarioReadEndHandler(ScenarioReadEndApi owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {

        boolean isRegistered = false;

        try {

            // ステータスコード
            int status = 0;
            if (jsonObject != null && jsonObject.has("status")) {
                status = (Integer) jsonObject.get("status");
            }

            // Status defaults to 0 when the body is null or has no status field, which skips this
            // branch and reports false.
            if (status == HttpStatus.SC_OK) {

                boolean result = JsonUtils.getBooleanValue(jsonObject, "result");

                SgpLog.debug(ScenarioReadEndApi.TAG, "-------registScenarioReadend Response (" + result + ")" + this.owner.sid);

                if (result) {
                    SmapDatabase.getInstance().deleteEndScenario(this.owner.authCode, this.owner.sid);
                }

                isRegistered = result;
            }
        } catch (JSONException e) {
            SgpLog.error(ScenarioReadEndApi.TAG, e.getMessage());
        } catch (Exception e) {
            SgpLog.error(ScenarioReadEndApi.TAG, e.getMessage());
        }

        if (this.owner.listener != null) {
            this.owner.listener.onReadEndRegistered(isRegistered);
        }
    }
}
