/*
 * Reports a photo still as set by posting identifier, auth code and photo id to the still/set/
 * path under the application's base URL through ApiClient. The photo id, auth code and callback
 * are kept in package-visible fields because PhotoStillSetHandler reads them back from this object
 * when the response arrives. A later call on the same instance therefore replaces what a pending
 * handler reads.
 */
package com.solrodex.smap.content;

import android.content.Context;

import com.solrodex.sgp.ApiClient;
import com.solrodex.sgp.SgpApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PhotoStillSetApi {

    static final String TAG = PhotoStillSetApi.class.getSimpleName();

    public interface Callback {
        void onStillSetRegistered(boolean succeeded);
    }

    private Context context = null;
    String photoId = null;
    String authCode = null;
    PhotoStillSetApi.Callback listener = null;

    public PhotoStillSetApi(Context context) {
        // Only the application context is kept, not the one passed in.
        this.context = context.getApplicationContext();
    }

    public void registerPhotoStill(String identifier, String authCode, String photoId, PhotoStillSetApi.Callback listener) {

        this.photoId = photoId;
        this.authCode = authCode;
        this.listener = listener;

        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("identifier", identifier));
        postData.add(new BasicNameValuePair("authCode", this.authCode));
        postData.add(new BasicNameValuePair("pid", this.photoId));

        // The path is appended to getBaseUrl(), as in the other request builders.
        String url = ((SgpApplication)this.context.getApplicationContext()).getBaseUrl() + "still/set/";

        // リクエストを実行
        ApiClient client = new ApiClient(this.context);
        client.request(new PhotoStillSetHandler(this), url, postData);
    }
}
