/*
 * Converts the purchase registration response into a call on the owner's callback, tagged with the
 * sid this handler was created with. Statuses 200, 201 and 437 count as answered, and for those
 * the string result field is parsed as a boolean. Any other status, a missing result field, or any
 * exception reports false.
 */
package com.solrodex.smap.content;

import com.solrodex.sgp.ApiClient;
import com.solrodex.sgp.log.SgpLog;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

class PurchaseResponseHandler implements ApiClient.Callback {

    final PurchaseRegistrar owner;
    final String sid;

    PurchaseResponseHandler(PurchaseRegistrar owner, String sid) {
        this.owner = owner;
        this.sid = sid;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {

        SgpLog.debug(PurchaseRegistrar.TAG, "onPostFinished jsonObject " + jsonObject);

        try {
            // ステータスコード
            int status = 0;
            if (jsonObject != null && jsonObject.has("status")) {
                status = (Integer) jsonObject.get("status");
            }

            // A null or status-less body leaves status at 0 and takes the else branch, so
            // jsonObject is non-null inside this branch.
            if (status == HttpStatus.SC_OK
                    || status == HttpStatus.SC_CREATED
                    || status == 437) {

                // getString throws JSONException when result is absent. parseBoolean returns true
                // only for "true", ignoring case, so any other text reports false.
                String result = jsonObject.getString("result");
                boolean isPurchaseScenario = Boolean.parseBoolean(result);

                SgpLog.debug(PurchaseRegistrar.TAG, "-------registPurchaseScenario Response (" + isPurchaseScenario + ")");

                if (this.owner.listener != null) {
                    this.owner.listener.onPurchaseRegistered(isPurchaseScenario, this.sid);
                }
            } else {
                // サーバーエラー
                SgpLog.debug(PurchaseRegistrar.TAG, "サーバーエラー [status：" + status + "]");

                if (this.owner.listener != null) {
                    this.owner.listener.onPurchaseRegistered(false, this.sid);
                }
            }
        } catch (JSONException e) {
            SgpLog.error(PurchaseRegistrar.TAG, e.getMessage());

            if (this.owner.listener != null) {
                this.owner.listener.onPurchaseRegistered(false, this.sid);
            }
        } catch (Exception e) {
            SgpLog.error(PurchaseRegistrar.TAG, e.getMessage());

            if (this.owner.listener != null) {
                this.owner.listener.onPurchaseRegistered(false, this.sid);
            }
        }
    }
}
