/*
 * Posts form-encoded parameters on an AsyncTask and hands the reply to a Callback. post and
 * request each create a RequestTask. Its doInBackground builds the body, sends it with the app's
 * user agent, reads the reply and adds the HTTP status. Its onPostExecute then calls the callback
 * with that object, or with null after any exception.
 */
package com.solrodex.sgp;

import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.log.SgpLog;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * サーバAPIを非同期にPOSTで呼び出すクライアント.
 * 応答の本文(JSON)に HTTPステータスを "status" (Integer) として加えてメインスレッドで返す。
 * 応答がないときは null を返す。
 */
public class ApiClient {
	static final String TAG = ApiClient.class.getSimpleName();

	public interface Callback {
		void onResponse(JSONObject response);
	}

	private final Context context;

	public ApiClient(Context context) {
		// Keeps the application context, so a task that outlives an Activity does not hold on to
		// that Activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Each call starts a new task. The callback must not be null, since onPostExecute calls it
	 * unconditionally.
	 */
	public void post(Callback callback, String url, List<? extends NameValuePair> params) {
		new RequestTask(callback, url, params).execute();
	}

	/** 登録・更新系の要求(送り方は post と同じ) */
	public void request(Callback callback, String url, List<? extends NameValuePair> params) {
		post(callback, url, params);
	}

	class RequestTask extends AsyncTask<Void, Void, JSONObject> {
		final Callback callback;
		final String url;
		final List<? extends NameValuePair> params;

		RequestTask(Callback callback, String url, List<? extends NameValuePair> params) {
			this.callback = callback;
			this.url = url;
			this.params = params;
		}

		@Override
		protected JSONObject doInBackground(Void... v) {
			try {
				StringBuilder body = new StringBuilder();
				if (params != null) {
					for (NameValuePair p : params) {
						if (body.length() > 0) body.append('&');
						body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
						// A null value is sent as an empty string; for example [("a","x
						// y"),("b",null)] gives "a=x+y&b=".
						body.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
					}
				}
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				// Connecting may take up to 10 s and each read up to 30 s. A timeout throws, and
				// the callback then gets null.
				con.setConnectTimeout(10000);
				con.setReadTimeout(30000);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				String ua = SgpUtility.getUserAgent(context);
				con.setRequestProperty("User-Agent", ua);
				con.setRequestProperty("X-SOL-UA", ua);
				OutputStream out = con.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
				int status = con.getResponseCode();
				// Statuses of 400 and above are read from the error stream, so a server error body
				// still reaches the callback.
				InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				if (in != null) {
					byte[] b = new byte[4096];
					for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
					in.close();
				}
				String text = buf.toString("UTF-8").trim();
				// A body that does not start with "{", including an empty one, becomes an object
				// holding only status. Malformed JSON throws, and the callback gets null.
				JSONObject json = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
				json.put("status", Integer.valueOf(status));
				return json;
			} catch (Exception e) {
				SgpLog.error(TAG, "request failed " + url + " : " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			callback.onResponse(result);
		}
	}
}
