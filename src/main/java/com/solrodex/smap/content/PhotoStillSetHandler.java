/*
 * Handles the still/set/ response by reading an integer status from the JSON. Only for 200 does it
 * read the boolean result, and a true result deletes the matching still from the local database
 * using the owner's auth code and photo id. The callback receives that result. It receives false
 * for a null body, a missing or non-200 status, or any thrown exception.
 */
package com.solrodex.smap.content;

import com.solrodex.sgp.ApiClient;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.support.JsonUtils;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

class PhotoStillSetHandler implements ApiClient.Callback {

    final PhotoStillSetApi owner;

    PhotoStillSetHandler(PhotoStillSetApi owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {

        boolean isRegistered = false;

        try {

            // ステータスコード
            int status = 0;
            if (jsonObject != null && jsonObject.has("status")) {
                // The cast expects status to be stored as an Integer; any other type throws, and
                // the handler reports false.
                status = (Integer) jsonObject.get("status");
            }

            if (status == HttpStatus.SC_OK) {

                boolean result = JsonUtils.getBooleanValue(jsonObject, "result");

                SgpLog.debug(PhotoStillSetApi.TAG, "-------registPhotoStillSet Response (" + result + ")" + this.owner.photoId);

                if (result) {
                    SmapDatabase.getInstance().deleteStill(this.owner.authCode, this.owner.photoId);
                }

                isRegistered = result;
            }
        } catch (JSONException e) {
            SgpLog.error(PhotoStillSetApi.TAG, e.getMessage());
        } catch (Exception e) {
            SgpLog.error(PhotoStillSetApi.TAG, e.getMessage());
        }

        if (this.owner.listener != null) {
            this.owner.listener.onStillSetRegistered(isRegistered);
        }
    }
}
