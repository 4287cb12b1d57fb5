/*
 * Posts an identifier and auth code as a form to the bookmark endpoint on a background AsyncTask.
 * A 200 response with a non-empty body is parsed into a JSONObject, and a Bookmark built from the
 * status and that object goes to the registered listener on the UI thread. fetchBookmarks fills in
 * a fixed identifier and the application's owner id, then calls requestBookmarks. requestBookmarks
 * stores the listener in a field that the inner task reads, then starts the task. A second request
 * started before the first finishes replaces the listener that both results are delivered to.
 */
package com.solrodex.smap.content;

import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.AppConfig;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.support.NetworkClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkFetcher {

    private Context context = null;
    private AppConfig sgpManager = null;
    private Listener listener = null;

    public BookmarkFetcher(Context context) {
        this.context = context;
        this.sgpManager = AppConfig.getInstance(this.context);
    }

    public void fetchBookmarks(Listener listener) {
        String identifier = "2";
        // The owner id held by the application object is sent as the auth code.
        String authCode = ((SgpApplication)this.context.getApplicationContext()).getOwnerId();

        requestBookmarks(listener, identifier, authCode);
    }

    public void requestBookmarks(Listener listener, String identifier, String authCode) {

        // Set before execute because deliverResult reads this field later on the UI thread.
        this.listener = listener;

        FetchTask task = new FetchTask();
        task.execute(identifier, authCode);
    }

    class FetchTask extends AsyncTask<String, Integer, Bookmark> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the worker thread. With no network, status stays 0 and the object stays null. A
         * non-200 status or an empty body keeps the server status with a null object. A JSON parse
         * failure sets 424 and any other exception sets 900, so every outcome yields a Bookmark
         * instead of a thrown exception.
         */
        protected Bookmark loadBookmark(String... params) {
            int status = 0;
            JSONObject object = null;

            try {
                NetworkClient client = new NetworkClient(context);
                String url = null;

                List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
                formParams.add(new BasicNameValuePair("identifier", params[0]));
                formParams.add(new BasicNameValuePair("authCode", params[1]));

                if (SgpUtility.isNetworkConnected(context)) {
                    url = "r2/bookmark_data/get/";
                    String response = client.postForm(url, formParams);
                    status = client.getStatusCode();
                    if (status == HttpStatus.SC_OK && StringUtils.isNotEmpty(response)) {
                        object = new JSONObject(response);
                    }
                }
            } catch (JSONException e) {
                status = 424;
                SgpLog.error("BookmarkApi", e.getMessage());
            } catch (Exception e) {
                status = 900;
                SgpLog.error("BookmarkApi", e.getMessage());
            }

            return new Bookmark(status, object);
        }

        /**
         * Called from onPostExecute on the UI thread; with no listener set, the result is dropped.
         */
        protected void deliverResult(Bookmark bookmark) {
            super.onPostExecute(bookmark);

            if (listener != null) {
                listener.onBookmarksLoaded(bookmark);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Bookmark doInBackground(String... params) {
            return loadBookmark(params);
        }

        @Override
        protected void onPostExecute(Bookmark apiResponse) {
            deliverResult(apiResponse);
        }

        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }
    }

    public interface Listener {
        void onBookmarksLoaded(Bookmark bookmark);
    }
}
