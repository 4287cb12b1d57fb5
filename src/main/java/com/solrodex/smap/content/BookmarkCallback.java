/*
 * Turns the server's reply to a bookmark upload into one boolean for the listener stored on the
 * owning BookmarkUploader. A status of 200 reports the parsed result field. Any other status, a
 * null reply or any thrown exception reports false.
 */
package com.solrodex.smap.content;

import com.solrodex.sgp.ApiClient;
import com.solrodex.sgp.log.SgpLog;

import org.json.JSONException;
import org.json.JSONObject;

class BookmarkCallback implements ApiClient.Callback {

    final BookmarkUploader uploader;

    /**
     * コンストラクタ
     */
    BookmarkCallback(BookmarkUploader u) {
        uploader = u;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            int status = 0;
            if (response != null) {
                if (response.has("status")) {
                    // Status stays 0 when the reply is null or has no status key, and 0 falls to
                    // the default branch. A status value that is not an Integer throws
                    // ClassCastException, which the generic catch turns into false.
                    status = (Integer) response.get("status");
                }
            }
            switch (status) {
                case 200:
                    // Boolean.parseBoolean is true only for the text true in any case, so a result
                    // of "1" gives false. A missing result key throws JSONException.
                    final boolean isSuccess = Boolean.parseBoolean(response.getString("result"));
                    SgpLog.debug(BookmarkUploader.TAG, "-------registBookmark Response (" + isSuccess + ")");
                    if (uploader.callback != null) {
                        uploader.callback.onResult(isSuccess);
                    }
                    break;
                default:
                    SgpLog.debug(BookmarkUploader.TAG, "サーバーエラー" + " [status：" + status + "]");
                    if (uploader.callback != null) {
                        uploader.callback.onResult(false);
                    }
                    break;
            }
        } catch (JSONException e) {
            SgpLog.error(BookmarkUploader.TAG, e.getMessage());
            if (uploader.callback != null) {
                uploader.callback.onResult(false);
            }
        } catch (Exception e) {
            SgpLog.error(BookmarkUploader.TAG, e.getMessage());
            if (uploader.callback != null) {
                uploader.callback.onResult(false);
            }
        }
    }

}
