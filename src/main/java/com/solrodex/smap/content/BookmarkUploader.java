/*
 * Sends a bookmark list to the server as a form post and hands the outcome to a ResultListener.
 * uploadBookmarks stores the listener on the instance, builds the name/value pairs and posts
 * through ApiClient. The post carries a BookmarkCallback that reads the stored listener when the
 * reply arrives. The short overload passes the literal identifier "2" and takes the auth code and
 * term id from the SgpApplication.
 */
package com.solrodex.smap.content;

import android.content.Context;

import com.solrodex.sgp.ApiClient;
import com.solrodex.sgp.SgpApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class BookmarkUploader {

    /**
     * インターフェース<br>
     * ブックマークポスト結果取得.
     */
    public interface ResultListener {
        /**
         * @param isSuccess
         *            送信結果.
         */
        public void onResult(boolean isSuccess);

    }

    /**
     * コンテキスト
     */
    private Context context = null;

    /**
     * アプリケーションクラス
     */
    private SgpApplication application = null;

    /**
     * クライアントインターフェース
     */
    ResultListener callback = null;


    static final String TAG = BookmarkUploader.class.getSimpleName();

    /**
     * コンストラクタ
     */
    public BookmarkUploader(Context context) {
        // Both fields hold the application context, not the caller's context. The application
        // object must be an SgpApplication, or the cast on the next line throws
        // ClassCastException.
        this.context = context.getApplicationContext();
        this.application = (SgpApplication) context.getApplicationContext();
    }

    /**
     * ブックマークをポスト.
     * 
     * @param callback
     *            結果インターフェース.
     * @param identifier
     *            認証ID.
     * @param authcode
     *            認証コード.
     * @param termId
     *            termId.
     * @param addressArray
     *            ブックマーク.
     * @param bookmarkDate
     *            日付.
     */
    public void uploadBookmarks(ResultListener callback, final String identifier, final String authcode, final String termId, JSONArray addressArray, final String bookmarkDate) {
        // The listener lives on the instance and each call replaces it. If a second upload starts
        // before the first reply arrives, both replies are reported to the second listener.
        this.callback = callback;
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("identifier", identifier));
        params.add(new BasicNameValuePair("authCode", authcode));
        params.add(new BasicNameValuePair("termId", termId));
        // The array is sent as its JSON text in a single field. A null array throws
        // NullPointerException here, before any request is made.
        params.add(new BasicNameValuePair("bookmarks", addressArray.toString()));
        params.add(new BasicNameValuePair("bookmark_date", bookmarkDate));
        // The endpoint is the application's base URL with the bookmark-set path appended, so the
        // base URL must end in a separator.
        final String url = application.getBaseUrl() + "r2/bookmark_data/set/";
        final ApiClient apiClient = new ApiClient(context);
        apiClient.post(new BookmarkCallback(BookmarkUploader.this), url, params);
    }

    /**
     * ブックマークをポスト.
     * 
     * @param callback
     *            結果インターフェース.
     * @param arrBookmarkJson
     *            ブックマーク
     * @param bookmarkStrDate
     *            日付.
     */
    public void uploadBookmarks(ResultListener callback, JSONArray arrBookmarkJson, final String bookmarkStrDate) {
        uploadBookmarks(callback, "2", application.getOwnerId(), application.getTermId(), arrBookmarkJson, bookmarkStrDate);
    }
}
