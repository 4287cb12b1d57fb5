/*
 * Registers a purchase by posting identifier, auth code, sid, signatureItems and signature to
 * purchase/scenario/ under the application's base URL through ApiClient, and
 * PurchaseResponseHandler reports the outcome. registerPurchase supplies a fixed identifier and
 * the application's owner id before delegating. The callback is stored in a package field that the
 * handler reads when the response arrives, so a later call replaces it for any pending request.
 */
package com.solrodex.smap.content;

import android.content.Context;

import com.solrodex.sgp.ApiClient;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.log.SgpLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PurchaseRegistrar {

    static final String TAG = PurchaseRegistrar.class.getSimpleName();

    public interface Callback {
        void onPurchaseRegistered(boolean succeeded, String productId);
    }

    private Context context = null;
    Callback listener = null;

    public PurchaseRegistrar(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerPurchase(Callback listener, String signedData, String signingData, String productId) {
        String identifier = "2";
        String authCode = ((SgpApplication)this.context.getApplicationContext()).getOwnerId();
        postPurchaseScenario(listener, identifier, authCode, signedData, signingData, productId);
    }

    /**
     * The parameter names differ from the caller's: signedData arrives as sid, signingData as
     * signature, and productId as signatureItems. The form fields carry those values. sid is also
     * given to the handler, which passes it as the second argument of onPurchaseRegistered.
     */
    public void postPurchaseScenario(Callback listener, String identifier, String authCode, String sid,
                                     String signature, String signatureItems) {

        this.listener = listener;
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("identifier", identifier));
        postData.add(new BasicNameValuePair("authCode", authCode));
        postData.add(new BasicNameValuePair("sid", sid));
        postData.add(new BasicNameValuePair("signatureItems", signatureItems));
        postData.add(new BasicNameValuePair("signature", signature));

        // The endpoint is built by appending a path to the value of getBaseUrl(), so that value
        // must end with a separator.
        String url = ((SgpApplication)context.getApplicationContext()).getBaseUrl() + "purchase/scenario/";

        SgpLog.debug(TAG, "url = " + url);

        // リクエストを実行
        ApiClient client = new ApiClient(context);
        client.request(new PurchaseResponseHandler(this, sid), url, postData);
    }
}
