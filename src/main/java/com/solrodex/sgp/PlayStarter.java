/*
 * Starts a play session by posting to the server. Depending on the auth code, it either asks to
 * create a new terminal entry or fetches an existing one, builds the form parameters for that
 * case, and always adds marketType and the warning-device code. The listener, URL and parameters
 * of the latest request are kept in fields, and the response goes to a TermEntryHandler built with
 * this instance. When the device is offline on the continue path and a listener is given,
 * onConnectionUnavailable is called and nothing is posted.
 */
package com.solrodex.sgp;

import android.text.TextUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.solrodex.sgp.api.ServerUrls;
import com.solrodex.sgp.log.SgpLog;

/**
 * プレイ開始処理
 */
public class PlayStarter {

	static final String TAG = PlayStarter.class.getSimpleName();

	BaseActivity activity = null;

    /**
     * コンストラクタ
     * @param act 呼び出し元アクティビティ
     */
    public PlayStarter(BaseActivity act){
		activity = act;
	}

    PlayListener listener = null;
    /**
     * リスナ
     */
    public interface PlayListener {

        public void onDialogResult(int which);

        /**
         * ネット接続出来ない場合に実行
         * @param termID 端末ID
         * @param authCode 認証コード
         */
        public void onConnectionUnavailable(String termID, String authCode);
    }

    String url = null;

    ArrayList<NameValuePair> params = null;

    /**
     * プレイ開始
     * @param act リスナ実装クラス
     * @param termID 端末ID
     * @param authCode 認証コード
     * @param googleID Google ID
     */
    public void startPlay(PlayListener act, String termID, String authCode, String googleID) {
        SgpLog.debug(TAG, "startPlay");
        // Passing isCreate false means an empty authCode always takes the create path.
        startPlayWithOptions(act, termID, authCode, googleID, null, false);
    }

    /**
     * プレイ開始（拡張）
     * @param act リスナ実装クラス
     * @param termID 端末ID
     * @param authCode 認証コード
     * @param googleID Google ID
     * @param invitationCode 招待者コード
     * @param isCreate true の場合は認証コードが空でも新規作成しない
     */
    public void startPlayWithOptions(PlayListener act, String termID, String authCode, String googleID, String invitationCode, boolean isCreate) {

    	SgpLog.info(TAG, "startPlay");
        ServerUrls serverUrs = new ServerUrls(activity);
        try{
            listener = act;
            ApiClient client = new ApiClient(activity);
            //サーバ接続処理
            params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("marketType", "2"));

            // For example, isCreate false with authCode "" posts to the create URL with termId,
            // plus googleId and invitationCode when they are present. isCreate true or a non-empty
            // authCode takes the continue path.
            if( !isCreate && TextUtils.isEmpty(authCode) ) {
                url = serverUrs.getCreateUrl();
                SgpLog.debug(TAG, "startPlay CREATE mUrl = " + url);
                params.add(new BasicNameValuePair("termId", termID));
                if (!TextUtils.isEmpty(googleID)) {
                    params.add(new BasicNameValuePair("googleId", googleID));
                }
                if (!TextUtils.isEmpty(invitationCode)) {
                    params.add(new BasicNameValuePair("invitationCode", invitationCode));
                }
            } else {
                SgpLog.debug(TAG, "続きからプレイ");
                // Connectivity is checked only on the continue path; the create path posts without
                // checking it.
                if (!SgpUtility.isNetworkConnected(activity)) {
                    // ネットワークに接続できていない場合
                    if(listener != null) {
                        listener.onConnectionUnavailable(termID, authCode);
                        SgpLog.debug(TAG, "!isConnected listener.onStart");
                        return;
                    }
                } else {
                    url = serverUrs.getGetUrl();
                    SgpLog.debug(TAG, "mUrl = " + url);
                    params.add(new BasicNameValuePair("termId", termID));
                    // This branch is reached with an empty authCode only when isCreate is true,
                    // and the server then gets googleId in its place.
                    if (TextUtils.isEmpty(authCode)) {
                        params.add(new BasicNameValuePair("googleId", googleID));
                    } else {
                        params.add(new BasicNameValuePair("authCode", authCode));
                    }
                }
            }
            // 警告端末コードを追加
            params.add(new BasicNameValuePair("warningDevice", activity.getConfig().getWarningDeviceCode(activity)));
            SgpLog.info(TAG, "startPlay[" + url + "]");
            client.post(responseListener, url, params);
            SgpLog.debug(TAG, "to post");

        } catch(Exception e) {
            // Any failure while building or sending the request is only printed, and the listener
            // is not told.
            e.printStackTrace();
        }
    }

    /**
     * 非同期処理で利用する処理
     */
    public ApiClient.Callback responseListener = new TermEntryHandler(this);

}
