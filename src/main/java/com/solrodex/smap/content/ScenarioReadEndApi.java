/*
 * Tells the server that a scenario has been read to the end by posting identifier, auth code and
 * sid to scenario/readend/ under the application's base URL through ApiClient. The sid, auth code
 * and callback are held in package fields that ScenarioReadEndHandler reads back when the response
 * arrives. A later call on the same instance therefore replaces what a pending handler sees.
 */
package com.solrodex.smap.content;

import android.content.Context;

import com.solrodex.sgp.ApiClient;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.log.SgpLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * シナリオを読み終わったことを通知する
 */
public class ScenarioReadEndApi {

    static final String TAG = ScenarioReadEndApi.class.getSimpleName();

    public interface Callback {
        void onReadEndRegistered(boolean succeeded);
    }

    private Context context = null;
    String sid = null;
    String authCode = null;
    Callback listener = null;

    public ScenarioReadEndApi(Context context) {
        // Only the application context is kept.
        this.context = context.getApplicationContext();
    }

    /**
     * シナリオ読み終わりを登録する
     */
    public void registerScenarioReadEnd(String identifier, String authCode, String sid, Callback listener) {

        // Logged at warning level, as is the URL below.
        SgpLog.warning(TAG, "registScenarioReadend");

        this.sid = sid;
        this.authCode = authCode;
        this.listener = listener;

        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("identifier", identifier));
        postData.add(new BasicNameValuePair("authCode", this.authCode));
        postData.add(new BasicNameValuePair("sid", this.sid));

        // The path is appended to getBaseUrl(), as in the other request builders.
        String url = ((SgpApplication)this.context.getApplicationContext()).getBaseUrl() + "scenario/readend/";

        SgpLog.warning(TAG, "registScenarioReadend url = " + url);

        // リクエストを実行
        ApiClient client = new ApiClient(this.context);
        client.request(new ScenarioReadEndHandler(this), url, postData);
    }
}
