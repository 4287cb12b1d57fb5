/*
 * Performs blocking HTTP work for the app: form POSTs against the application's base URL, and file
 * downloads into a cache temp directory. downloadFileWithAuth uses a host-bound basic-auth
 * Authenticator for its downloads. fetchStatusAsync hands a bare status check to StatusCheckTask,
 * which reports back through ResultCallback. The instance methods block and need the constructor's
 * Context for the base URL, the user agent and the storage directories. postForm also stores the
 * last HTTP status for getStatusCode.
 */
package com.solrodex.smap.support;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.log.SgpLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * HTTP通信処理を容易に行うためのクライアント
 */
public final class NetworkClient {
    /**
     * Also used as the log tag by StatusCheckTask.
     */
    static final String TAG = NetworkClient.class.getSimpleName();

    /**
     * 非同期リクエストの結果を通知するためのコールバック<br>
     */
    public interface ResultCallback {
        /**
         * onResult
         * @brief 結果通知
         *
         * @return void
         * @param[in] b 結果（true: 成功, false: 失敗）
         */
        void onResult(boolean b);
    }

    /** コンテキスト情報 */
    private Context context = null;
    /** ステータス */
    private int statusCode;

    /**
     * NetworkClient
     * @brief コンストラクタ
     */
    public NetworkClient(Context ctx) {
        context = ctx;
        // Stays 0 until postForm reads a status, and keeps its previous value if a later read
        // fails.
        statusCode = 0;
    }

    /**
     * fetchStatusAsync
     * @brief 引数に指定されたURLへ非同期でPOSTし、読み込み終了を待たず処理する<br>
     *
     * @param[in] url URL
     * @param[in] callback コールバック
     */
    public static void fetchStatusAsync(String url, ResultCallback callback) {
        // Static and asynchronous; the callback receives true only for an HTTP 200 answer to a
        // POST on url as given, with no base URL added.
        new StatusCheckTask(callback, url).execute();
    }

    /**
     * getStatusCode
     * @brief ステータスの返送
     *
     * @return int ステータス
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * postForm
     * @brief 同期して指定したURLからレスポンスを得る<br>
     *
     * @return String 文字列
     * @param httpUrl URL
     * @param httpPostParams 送信内容
     */
    public String postForm(String httpUrl, List<? extends NameValuePair> httpPostParams) {
        // The base URL is prepended, not appended; httpUrl must continue it directly, e.g.
        // base URL "a" plus "/b" gives "a/b".
        String baseUrl = ((SgpApplication)context.getApplicationContext()).getBaseUrl();
        // The full URL is written to the debug log below.
        final String fullHttpUrl = baseUrl + httpUrl;
        HttpPost httpPost = new HttpPost(fullHttpUrl);
        SgpLog.debug(TAG, "post url = " + fullHttpUrl);
        // With null params the POST is sent without a body.
        if (httpPostParams != null) {
            try {
                // Parameters are form-encoded as UTF-8; if encoding fails, the error is logged and
                // the request goes out without a body.
                httpPost.setEntity(new UrlEncodedFormEntity(httpPostParams, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e1) {
                SgpLog.error(TAG, e1.getMessage());
            }
        }
        // HTTPクライアント生成
        AndroidHttpClient hclient = AndroidHttpClient.newInstance(System.getProperty("http.agent"));
        try {
            // The app user agent is set as the client's agent and also sent as the X-SOL-UA
            // header.
            hclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, SgpUtility.getUserAgent(context));
            ArrayList<Header> headerdatas = new ArrayList<Header>();
            headerdatas.add(new BasicHeader("X-SOL-UA", SgpUtility.getUserAgent(context)));
            // Default headers apply to every request made by this client instance.
            hclient.getParams().setParameter("http.default-headers", headerdatas);

            final HttpResponse resp = hclient.execute(httpPost);
            try {
                // ステータス
                statusCode = resp.getStatusLine().getStatusCode();
            } catch (Exception e) {
                SgpLog.error(TAG, e.getMessage());
            }
            // The status is only logged and stored. A non-200 response still returns its body, so
            // callers must check getStatusCode themselves.
            SgpLog.debug(TAG, "status: " + statusCode);
            try {
                // 通信結果
                String msg = EntityUtils.toString(resp.getEntity(), HTTP.UTF_8);
                // 空のレスポンスは空文字にする
                if (msg == null) {
                    msg = "";
                } else if (msg.length() == 2 && msg.startsWith("[")) {
                    // A two-character body starting with "[", such as an empty JSON array, is
                    // treated as no content.
                    msg = "";
                }
                // Only \n is stripped, so "a\nb" becomes "ab", while \r characters remain.
                msg = msg.replaceAll("\n", "");
                return msg;
            } catch (Exception e) {
                SgpLog.error(TAG, e.getMessage());
            }
            // Reached when reading the body throws; callers get null, not an empty string.
            return null;
        } catch (IOException e) {
            SgpLog.error(TAG, e.getMessage());
        } finally {
            if (hclient != null) {
                // A new client is created per call and closed here on every path.
                hclient.close();
            }
        }
        return null;
    }

    /**
     * isInsideDir
     * @brief 指定した名前のファイルが指定ディレクトリ配下に収まるかを判定する
     *
     * @return boolean 配下であればtrue
     * @param dir ディレクトリ
     * @param name 名前
     */
    private static boolean isInsideDir(String dir, String name) throws IOException {
        // Canonical paths resolve ".." segments. For dir "/x/temp/" and name "../a", the target
        // "/x/a" does not start with "/x/temp/", so the result is false; the name "a" gives
        // "/x/temp/a" and true.
        String base = new File(dir).getCanonicalPath();
        String target = new File(dir, name).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * Downloads url into the cache temp directory under name and returns true when a usable copy
     * exists. That is the case if content already holds a fresh copy, if temp already holds a
     * valid one, or if the new file's length check passes. The file is left in temp, not moved to
     * content. Any exception is logged and gives false.
     */
    public boolean downloadFile(String url, String name, long filesize, long timestamp) {
        HttpURLConnection con = null;
        boolean ret = false;
        try {
            // name is checked against both directories because it is looked up under content and
            // written under temp.
            final String contentdir = context.getFilesDir().getAbsolutePath()+"/content/";
            final String tempdir = context.getCacheDir().getAbsolutePath() + "/temp/";
            // Rejecting names that escape either directory happens before any network access.
            if (!isInsideDir(tempdir, name) || !isInsideDir(contentdir, name)) {
                ret = false;
                return ret;
            }
            // 同名ファイルが存在する場合は更新チェック
            if (FileStorageUtil.isFileFresh(name, contentdir, timestamp)) {
                // コンテンツにファイルが存在し、最新の場合はそのまま利用
                ret = true;
                return ret;
            }
            URL u = new URL(url);
            SgpLog.debug(TAG, String.format("url: %s", u.toString()));
            con = (HttpURLConnection)u.openConnection();
            con.setRequestProperty("X-SOL-UA", SgpUtility.getUserAgent(context));
            con.setRequestMethod("GET");
            con.setInstanceFollowRedirects(true);
            // 通信開始
            con.connect();
            // Stays 0 if reading the code throws, which then fails the 200 check below.
            int status = 0;
            try {
                // ステータス
                status = con.getResponseCode();
            } catch (Exception e) {
                SgpLog.error(TAG, e.getMessage());
            }
            SgpLog.debug(TAG, String.format("status: %s", status));
            if (status != 200) {
                ret = false;
                return ret;
            }
            // This temp check runs only after the connection has been made and returned 200.
            if (FileStorageUtil.isFileValid(name, tempdir, timestamp, filesize)) {
                ret = true;
                return ret;
            }
            File tf = new File(tempdir);
            if( ! tf.exists() ){
                tf.mkdirs();
            }
            InputStream is = con.getInputStream();
            // false opens the file for overwrite, replacing any earlier partial copy.
            FileOutputStream os = new FileOutputStream(tempdir+name, false);
            try {
                // Copies in 1024-byte chunks until read returns -1.
                byte[] b = new byte[1024];
                int mark = 0;
                while((mark = is.read(b)) > 0){
                    os.write(b, 0, mark);
                }
                os.flush();
            } finally {
                if(is != null){
                    is.close();
                }
                if(os != null) {
                    os.close();
                }
            }
            File ff = new File(tempdir, name);
            if (!ff.exists()) {
                ret = false;
            } else {
                // The expected filesize and the written length are passed to isSameTimestamp. A
                // false result deletes the temp file, so no mismatched copy is left behind.
                boolean sameTimestamp = FileStorageUtil.isSameTimestamp(filesize, ff.length());
                if (sameTimestamp) {
                    ret = true;
                } else {
                    ff.delete();
                    ret = false;
                }
            }
        } catch (MalformedURLException e) {
            SgpLog.error(TAG, e.getMessage());
        } catch (ProtocolException e) {
            SgpLog.error(TAG, e.getMessage());
        } catch (IOException e) {
            SgpLog.error(TAG, e.getMessage());
        } catch (Exception e) {
            SgpLog.error(TAG, e.getMessage());
        } finally {
            // Runs on early returns too, so every opened connection is released.
            if (con != null) {
                con.disconnect();
            }
        }
        return ret;
    }

    /**
     * downloadFileWithAuth
     * @brief 同期してBASIC認証を使って指定したURLからファイルをダウンロードできるようにする<br>
     *
     * @return boolean 状態
     * @param url URL
     * @param name 名前
     * @param filesize ファイルサイズ
     * @param timestamp タイムスタンプ
     */
    public boolean downloadFileWithAuth(String url, String name, long filesize, long timestamp) {
        // Same flow as downloadFile, with three differences: basic auth through the default
        // Authenticator, no X-SOL-UA header, and on a length match the result comes from
        // cacheTempThumbnail.
        HttpURLConnection con = null;
        boolean ret = false;
        try {
            final String contentdir = context.getFilesDir().getAbsolutePath()+"/content/";
            final String tempdir = context.getCacheDir().getAbsolutePath()+"/temp/";
            if (!isInsideDir(tempdir, name) || !isInsideDir(contentdir, name)) {
                ret = false;
                return ret;
            }
            // 同名ファイルが存在する場合は更新チェック
            if (FileStorageUtil.isFileFresh(name, contentdir, timestamp)) {
                // コンテンツにファイルが存在し、最新の場合はそのまま利用
                ret = true;
                return ret;
            }
            URL u = new URL(url);
            // Sets the process-wide default Authenticator; it answers only this download's host.
            Authenticator.setDefault(new CredentialAuthenticator(this, u.getHost()));
            SgpLog.debug(TAG, String.format("url: %s", u.toString()));
            // Credentials come from the Authenticator set just above, only when this host
            // challenges.
            con = (HttpURLConnection)u.openConnection();
            con.setRequestMethod("GET");
            con.setInstanceFollowRedirects(true);
            // 通信開始
            con.connect();
            int status = 0;
            try {
                // ステータス
                status = con.getResponseCode();
            } catch (Exception e) {
                SgpLog.error(TAG, e.getMessage());
            }
            SgpLog.debug(TAG, String.format("status: %s", status));
            if (status != 200) {
                ret = false;
                return ret;
            }
            if (FileStorageUtil.isFileValid(name, tempdir, timestamp, filesize)) {
                ret = true;
                return ret;
            }
            File tf = new File(tempdir);
            if( ! tf.exists() ){
                tf.mkdirs();
            }
            InputStream is = con.getInputStream();
            FileOutputStream os = new FileOutputStream(tempdir+name, false);
            try {
                byte[] b = new byte[1024];
                int mark = 0;
                while((mark = is.read(b)) > 0){
                    os.write(b, 0, mark);
                }
                os.flush();
            } finally {
                if(is != null){
                    is.close();
                }
                if(os != null) {
                    os.close();
                }
            }
            File ff = new File(tempdir, name);
            if (!ff.exists()) {
                ret = false;
            } else {
                boolean sameTimestamp = FileStorageUtil.isSameTimestamp(filesize, ff.length());
                if (sameTimestamp) {
                    // The result is decided by caching the thumbnail, so a complete download can
                    // still return false.
                    ret = FileStorageUtil.cacheTempThumbnail(context, name, timestamp);
                } else {
                    ff.delete();
                    ret = false;
                }
            }
        } catch (MalformedURLException e) {
            SgpLog.error(TAG, e.getMessage());
        } catch (ProtocolException e) {
            SgpLog.error(TAG, e.getMessage());
        } catch (IOException e) {
            SgpLog.error(TAG, e.getMessage());
        } catch (Exception e) {
            SgpLog.error(TAG, e.getMessage());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return ret;
    }
}
