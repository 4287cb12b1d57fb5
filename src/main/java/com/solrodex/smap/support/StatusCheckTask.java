/*
 * Runs a single POST to a fixed URL on a background thread and reports on the UI thread whether
 * the server answered HTTP 200. NetworkClient.fetchStatusAsync creates and starts it.
 */
package com.solrodex.smap.support;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.solrodex.sgp.log.SgpLog;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * POSTリクエストのステータスを返す非同期タスク
 */
final class StatusCheckTask extends AsyncTask<String, Integer, Boolean> {
    /** POSTリクエストの結果を通知するコールバック */
    final com.solrodex.smap.support.NetworkClient.ResultCallback callback;
    /** リクエスト先URL */
    final String url;

    /**
     * StatusCheckTask
     * @brief コンストラクタ
     */

    StatusCheckTask(com.solrodex.smap.support.NetworkClient.ResultCallback resultcallback, String s) {
        super();
        callback = resultcallback;
        url = s;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The execute arguments are passed through but never read; the URL comes from the
        // constructor.
        return requestStatus(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // AsyncTask calls this on the main thread, so the callback runs there.
        notifyResult(result);
    }

    /**
     * requestStatus
     * @brief 指定されたURLへPOSTし、ステータスが200かどうかを返す<br>
     *
     * @return boolean 状態
     * @param params 実行時引数（使用しない）
     */
    protected Boolean requestStatus(String... params) {
        boolean ret = false;
        int status = 0;
        HttpPost hpost = new HttpPost(url);
        AndroidHttpClient hclient = AndroidHttpClient.newInstance(System.getProperty("http.agent"));
        try {
            // HTTPリクエスト受信
            final HttpResponse resp = hclient.execute(hpost);
            // ステータス
            status = resp.getStatusLine().getStatusCode();
            SgpLog.debug(NetworkClient.TAG, "status: " + status + ", url: " + url);
            // Only 200 counts as success. Any other status, or any exception such as a network
            // failure, leaves false.
            if (status == HttpURLConnection.HTTP_OK) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (hclient != null) {
                // A new client is built for each check and closed afterwards.
                hclient.close();
            }
        }
        return ret;
    }

    /**
     * notifyResult
     * @brief コールバック経由で結果を通知する
     *
     * @return void
     * @param result cmd送出結果
     */
    protected void notifyResult(Boolean result) {
        super.onPostExecute(result);
        // The result is never null here, because requestStatus always returns a boolean.
        callback.onResult(result);
    }

}
