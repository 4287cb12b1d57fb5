/*
 * Registers a photo purchase with the server by posting identifier "2", the application's owner id
 * as authCode, the purchase id, the signed items and the signature to the base URL plus
 * "purchase/photo/". The listener is stored in a field before the post is sent. A
 * PurchaseResponseHandler2 created for that request reads the field later to report the result. A
 * second send before the first response arrives replaces the field, so both responses then go to
 * the newer listener.
 */
package com.solrodex.smap.content;

import android.content.Context;

import com.solrodex.sgp.ApiClient;
import com.solrodex.sgp.AppConfig;
import com.solrodex.sgp.SgpApplication;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class PhotoPurchaseRegistrar {

    /**
     * Shared with PurchaseResponseHandler2 so that its log lines carry this class's tag.
     */
    static final String logTag = PhotoPurchaseRegistrar.class.getSimpleName();

    // ********************************************************************************
    // member variables
    // ********************************************************************************
    private Context appContext = null;
    private AppConfig sgpManager = null;
    /**
     * Package-private so the response handler can read it, and overwritten by every send.
     */
    RegistrationListener listener = null;

    public PhotoPurchaseRegistrar(Context context) {
        super();
        // Keeps the application context rather than the caller's context, since the instance
        // outlives the call while the request is pending.
        appContext = context.getApplicationContext();
        sgpManager = AppConfig.getInstance(context);
    }

    /**
     * 購入通知の受けとり動作インターフェース
     */
    public interface RegistrationListener {
        public void onRegistered(boolean result, String aid);
    }

    public void registerPurchasePhoto(RegistrationListener listener, String aid, String signature, String sItems){
        String id = "2"; // identifierは写真は2
        // The application object must be an SgpApplication, or the cast throws ClassCastException.
        String authCode = ((SgpApplication) appContext.getApplicationContext()).getOwnerId();
        sendPurchasePhoto(listener, id, authCode, aid, signature, sItems);
    }



    /**
     * 写真の購入情報をサーバーに送信する
     */
    public void sendPurchasePhoto(RegistrationListener listener, String id,String authCode,String aid, String signature, String sItems){

        // リスナーを保存します
        this.listener = listener;

        ArrayList<BasicNameValuePair> extraHeaders = new ArrayList<BasicNameValuePair>();

        //purchaseApiに送るパラメータ
        extraHeaders.add(new BasicNameValuePair("identifier", id));
        extraHeaders.add(new BasicNameValuePair("authCode", authCode));
        extraHeaders.add(new BasicNameValuePair("aid", aid));
        extraHeaders.add(new BasicNameValuePair("signatureItems", sItems));
        extraHeaders.add(new BasicNameValuePair("signature", signature));

        String baseUrl = ((SgpApplication) appContext.getApplicationContext()).getBaseUrl();
        // The endpoint is the base URL with "purchase/photo/" appended, so the base URL must end
        // in a form that accepts this suffix.
        String url = baseUrl + "purchase/photo/";

        // The handler is given the aid, so the listener learns which purchase the response belongs
        // to.
        new ApiClient(appContext).post(new PurchaseResponseHandler2(this, aid), url, extraHeaders);
    }
}
