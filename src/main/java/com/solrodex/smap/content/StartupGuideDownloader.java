/*
 * Fetches startup guide pages for a list of event entries on a background AsyncTask and reports
 * one overall status to the callback. An entry is skipped if a fresh <pageName>.html already
 * exists in the content folder under the files dir. Otherwise the task posts identifier, auth code
 * and guide id to startupguid/detail/ and writes the first element of the returned JSON array into
 * a temp folder under the cache dir. startDownload stores the callback, dialog flag and item list
 * in fields shared with the inner Task before starting it. downloadStartupGuide fills in a fixed
 * identifier and the application's owner id.
 */
package com.solrodex.smap.content;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.AppConfig;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.EventEntry;
import com.solrodex.smap.support.FileStorageUtil;
import com.solrodex.smap.support.NetworkClient;
import com.solrodex.smap.ui.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class StartupGuideDownloader {

    static final String TAG = StartupGuideDownloader.class.getSimpleName();

    public interface Callback {
        void onSuccess();
        void onFailure(int statusCode);
    }

    private Context context = null;
    private AppConfig sgpManager = null;
    private ProgressDialog progressDialog;
    private boolean showDialog = false;
    /**
     * Read on the worker thread; a null list throws inside fetchGuides and ends with status 900
     * through the generic catch.
     */
    private List<EventEntry> items = null;
    private Callback listener = null;

    public StartupGuideDownloader(Context context) {
        this.context = context;
        this.sgpManager = AppConfig.getInstance(this.context);
    }

    public void startDownload(Callback listener, String identifier, String authCode,
                              List<EventEntry> items, boolean showDialog) {
        this.listener = listener;
        this.showDialog = showDialog;
        this.items = items;

        Task task = new Task();
        task.execute(identifier, authCode);
    }

    public void downloadStartupGuide(Callback listener, List<EventEntry> items, boolean showDialog) {

        String identifier = "2";
        String authCode = ((SgpApplication)this.context.getApplicationContext()).getOwnerId();

        startDownload(listener, identifier, authCode, items, showDialog);
    }

    class Task extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // プログレスダイアログを表示
            if (progressDialog == null && context != null && showDialog == true) {
                progressDialog = DialogUtils.showProgressDialog(context, null,
                        sgpManager.getString("dialog_msg_startup_guide"), false);
                progressDialog.show();
            }
        }

        /**
         * Returns 200 when every entry was already fresh, when there was no network, or when every
         * request answered 200. The first non-200 answer stops the loop, and that status is
         * returned. 424 marks a JSON parse failure and 900 marks any other exception.
         */
        protected Integer fetchGuides(String... params) {

            int status = 0;

            try {
                // ベース内のフォルダまでの絶対パス
                String location = context.getFilesDir().getAbsolutePath() + "/content/";
                // スタートアップガイドフォルダ
                String tempLocation = context.getCacheDir().getAbsolutePath() + "/temp/";

                NetworkClient client = new NetworkClient(context);
                JSONArray array = null;
                String url = null;
                String fileName = null;

                // Counts entries already fresh in the content folder. When the count equals
                // items.size(), status is forced to 200, which also covers an empty list where no
                // request sets it.
                int up = 0;

                for (EventEntry entry : items) {

                    fileName = entry.getPageName() + ".html";
                    boolean hasFile = FileStorageUtil.isFileFresh(fileName, location, entry.getModifiedTime());
                    if (hasFile) {
                        up++;
                        continue;
                    }

                    List<BasicNameValuePair> params2 = new ArrayList<BasicNameValuePair>();
                    params2.add(new BasicNameValuePair("identifier", params[0]));
                    params2.add(new BasicNameValuePair("authCode", params[1]));
                    params2.add(new BasicNameValuePair("startupguid_id", entry.getGuideId()));

                    if (SgpUtility.isNetworkConnected(context)) {
                        url = "startupguid/detail/";
                        String response = client.postForm(url, params2);
                        status = client.getStatusCode();
                        if (status == HttpStatus.SC_OK) {
                            // The body is parsed only when the temp copy is not already fresh, so
                            // a page already staged in temp is not rewritten, although the request
                            // is still sent.
                            if (!FileStorageUtil.isFileFresh(fileName, tempLocation, entry.getModifiedTime()) && StringUtils.isNotEmpty(response)) {
                                array = new JSONArray(response);
                            }
                        } else {
                            break;
                        }
                    } else {
                        // With no network the entry is passed over with status 200, so an offline
                        // run reports success without writing anything.
                        status = HttpStatus.SC_OK;
                    }

                    if (array != null) {
                        // optString(0, null) returns the first array element as text, or null if
                        // there is none. array is reset so a later entry that skips parsing cannot
                        // write this content again.
                        FileStorageUtil.writeTextFile(fileName, tempLocation, entry.getModifiedTime(), array.optString(0, null));
                        array = null;
                    }
                }

                if (up == items.size()) {
                    status = HttpStatus.SC_OK;
                }
            } catch (JSONException e) {
                status = 424;
                SgpLog.error(TAG, e.getMessage());
            } catch (Exception e) {
                status = 900;
                SgpLog.error(TAG, e.getMessage());
            }

            return status;
        }

        /**
         * Dismisses the dialog, then calls onSuccess only for 200 and passes any other status,
         * such as 424 or 900, to onFailure.
         */
        protected void finishDownload(Integer status) {
            super.onPostExecute(status);

            // プログレスダイアログを非表示
            DialogUtils.dismissProgressDialog(progressDialog);

            if (status.intValue() == HttpStatus.SC_OK) {
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                if (listener != null) {
                    listener.onFailure(status.intValue());
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Integer doInBackground(String... params) {
            return fetchGuides(params);
        }

        @Override
        protected void onPostExecute(Integer status) {
            finishDownload(status);
        }

        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }
    }
}
