/*
 * Fetches the detail of each FAQ item from the server on a background thread, writes each one as
 * an .html file in the cache temp directory, and reports a status to a callback. fetchFaqs stores
 * the listener, dialog flag and item list in this object, then starts FaqFetchTask with the
 * identifier and auth code. The task reads those shared fields, so a new fetch started before the
 * last one ends replaces them. Items already fresh under the files content directory are skipped,
 * and the first non-200 reply stops the loop. The callback gets onSuccess only for status 200.
 */
package com.solrodex.smap.content;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.AppConfig;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.FaqItem;
import com.solrodex.smap.ui.DialogUtils;
import com.solrodex.smap.support.FileStorageUtil;
import com.solrodex.smap.support.NetworkClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * FAQを取得・保存するためのタスク。
 *
 */
public class FaqLoader {

	static final String TAG = FaqLoader.class.getSimpleName();

	public interface Callback {

		void onSuccess();
		void onFailure(int status);
	}

	private Context context = null;
	private AppConfig sgpHelper = null;

	private boolean showDialog = false;
	private List<FaqItem> faqs = null;
	private Callback listener = null;

	private ProgressDialog progressDialog;

	/**
	 * コンストラクタ
	 */
	public FaqLoader(Context context) {

		this.context = context;
		sgpHelper = AppConfig.getInstance(context);
	}

	/**
	 * FAQ詳細を取得する。
	 */
	public void fetchFaqs(Callback listener, String id, String code, List<FaqItem> list, boolean showDialog) {

		this.listener = listener;
		this.showDialog = showDialog;
		this.faqs = list;
		new FaqFetchTask().execute(id, code);
	}

	/**
	 * FAQ詳細を取得する。
	 */
	public void fetchFaqsForCurrentUser(Callback listener, List<FaqItem> list, boolean showDialog) {

		// Uses the application's owner id as the auth code, with identifier "2".
		fetchFaqs(listener, "2",
				((SgpApplication)context.getApplicationContext()).getOwnerId(), list, showDialog);
	}

	/**
	 * FAQ詳細を取得して一時ディレクトリに保存する。
	 * JSONエラーは424、その他のエラーは900を返す。
	 *
	 */
	class FaqFetchTask extends AsyncTask<String, Integer, Integer> {

		protected Integer fetchInBackground(String... args) {

			int status = 0;
			JSONArray response = null;

			try {

				String baseDir = context.getFilesDir().getAbsolutePath() + "/content/";
				String tempDir = context.getCacheDir().getAbsolutePath() + "/temp/";
				NetworkClient networkClient = new NetworkClient(context);

				// Counts items found fresh in the content directory; if every item is fresh, the
				// final status is forced to 200.
				int datchedCount = 0;
				String destName = null;
				for (FaqItem item : faqs) {

					// 保存済みならスキップ
					destName = item.getHtmlName() + ".html";
					if (FileStorageUtil.isFileFresh(destName, baseDir, item.getDetailVersion())) {
						datchedCount++;
						continue;
					}

					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("identifier", args[0]));
					params.add(new BasicNameValuePair("authCode", args[1]));
					params.add(new BasicNameValuePair("faq_id", item.getId()));


					if (SgpUtility.isNetworkConnected(context)) {

						String json = networkClient.postForm("faq/detail/", params);
						status = networkClient.getStatusCode();

						// The first non-200 reply ends the loop and is the status returned, since
						// at least this item was not counted as fresh.
						if (status != HttpStatus.SC_OK) {
							break;
						}

						// ダウンロード
						response = null;
						// The body is parsed only when the temp copy for this version is not
						// already fresh and the body is non-empty; a malformed body jumps to the
						// JSONException branch and yields 424.
						Boolean result = FileStorageUtil.isFileFresh(destName, tempDir, item.getDetailVersion());
						if (!result && StringUtils.isNotEmpty(json)) {
							response = new org.json.JSONArray(json);
						}
					} else {
						// When offline, the item counts as 200 and nothing is written.
						status = HttpStatus.SC_OK;
						response = null;
					}

					if (response != null) {

						// Writes the first element of the array as text; optString gives null when
						// there is none.
						FileStorageUtil.writeTextFile(destName, tempDir, item.getDetailVersion(), response.optString(0, null));
					}
				}

				// For example, three items that are all fresh give 3 == 3 and status 200 even
				// though no request ran; an empty list gives 0 == 0 and also 200.
				if (datchedCount == faqs.size()) {
					status = HttpStatus.SC_OK;
				}

			} catch (JSONException e) {
				SgpLog.error(TAG, e.getMessage());
				status = 424;
			} catch (Exception e) {
				SgpLog.error(TAG, e.getMessage());
				status = 900;
			}

			return status;
		}

		protected void handleResult(Integer status) {

			super.onPostExecute(status);

			DialogUtils.dismiss(progressDialog);

			if (status == HttpStatus.SC_OK) {

				if (listener != null) {
					listener.onSuccess();
				}

			} else {

				if (listener != null) {
					listener.onFailure(status);
				}
			}
		}

		protected void reportProgress(Integer... status) {
			super.onProgressUpdate(status);
		}

		@Override
		protected Integer doInBackground(String... args) {
			return fetchInBackground(args);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer status) {
			handleResult(status);
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			if (progressDialog == null && context != null) {
				if (showDialog) {
					progressDialog = DialogUtils.createProgressDialog(context, null,
							sgpHelper.getString("dialog_msg_faq"), false);
					progressDialog.show();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... status) {
			reportProgress(status);
		}
	}
}
