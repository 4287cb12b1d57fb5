/*
 * Fetches the detail HTML of each news item in a caller-supplied list on an AsyncTask and reports
 * one overall result to a NewsListener. fetchNews stores the listener, dialog flag and list in
 * fields and passes the identifier and auth code to the task; fetchNewsDefault supplies "2" and
 * the app's owner ID. For each item the task skips those already fresh in the files "content"
 * folder. It posts the rest to "news/detail/" and writes the first element of the returned JSON
 * array to a "temp" folder under the cache directory. Status 200 leads to onSuccess; any other
 * status is passed to onFailure.
 */
package com.solrodex.smap.content;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.AppConfig;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.Mail;
import com.solrodex.smap.support.FileStorageUtil;
import com.solrodex.smap.support.NetworkClient;
import com.solrodex.smap.ui.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * お知らせをAPIから取得するクラス.
 *
 */
public class NewsLoader {
	static final String TAG = NewsLoader.class.getSimpleName();

	public interface NewsListener {
		public void onSuccess();

		public void onFailure(int status);

	}

	private Context context = null;
	private AppConfig strings = null;
	private boolean showDialog = false;
	/**
	 * Items to fetch; iterated by the background task.
	 */
	private List<Mail> newsList = null;
	private NewsListener listener = null;
	private ProgressDialog progressDialog;

	/**
	 * コンストラクタ.
	 *
	 * @param context
	 *            コンテキスト
	 */
	public NewsLoader(Context context) {
		this.context = context;
		strings = AppConfig.getInstance(context);
	}

	/**
	 * お知らせの詳細情報を取得する.
	 *
	 * @param listener
	 *            リスナー
	 * @param identifier
	 *            プラットフォーム識別子
	 * @param authCode
	 *            認証コード
	 * @param newsList
	 *            お知らせリスト
	 * @param showDialog
	 *            取得中ダイアログの表示可否
	 */
	public void fetchNews(NewsListener listener, String identifier,
			String authCode, List<Mail> newsList, boolean showDialog) {
		this.listener = listener;
		this.showDialog = showDialog;
		this.newsList = newsList;
		new NewsTask().execute(identifier, authCode);
	}

	/**
	 * お知らせの詳細情報を取得する.
	 *
	 * @param listener
	 *            リスナー
	 * @param newsList
	 *            お知らせリスト
	 * @param showDialog
	 *            取得中ダイアログの表示可否
	 */
	public void fetchNewsDefault(NewsListener listener, List<Mail> newsList,
			boolean showDialog) {
		fetchNews(listener, "2", ((SgpApplication) context
				.getApplicationContext()).getOwnerId(), newsList, showDialog);
	}

	class NewsTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * メインスレッドから呼ばれ、非同期処理の前に行いたい処理を実行する.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog appears only when the caller asked for it through showDialog.
			if (progressDialog == null && context != null && showDialog) {
				// プログレス・ダイアログを表示する
				progressDialog = DialogUtils.createProgressDialog(context,
						null, strings.getString("dialog_msg_news"), false);
				progressDialog.show();
			}
		}

		/**
		 * バックグラウンドスレッドで行いたい処理を実行する.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			return downloadNews(params);
		}

		@Override
		protected void onProgressUpdate(Integer... p) {
			onNewsProgress(p);
		}

		@Override
		protected void onPostExecute(Integer status) {
			onNewsFetched(status);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * プログレス更新後の処理.
		 * 
		 * @param p
		 */
		protected void onNewsProgress(Integer[] p) {
			super.onProgressUpdate(p);
		}

		/**
		 * お知らせ取得時の処理.
		 *
		 * @param status
		 *            結果ステータス
		 */
		protected void onNewsFetched(Integer status) {
			super.onPostExecute(status);
			DialogUtils.dismissProgress(progressDialog);

			// Only 200 counts as success; every other status, including 0, 424 and 900, goes to
			// onFailure.
			if (status == HttpStatus.SC_OK) {
				// 正常にお知らせがダウンロードされた場合
				if (listener != null) {
					listener.onSuccess();
				}

			} else {
				// エラーの処理
				if (listener != null) {
					listener.onFailure(status);
				}

			}

		}

		/**
		 * お知らせの詳細情報を取得する.
		 *
		 * @param params
		 *            プラットフォーム識別子と認証コードが格納されている文字列の配列
		 * @return 結果ステータス
		 */
		protected Integer downloadNews(String... params) {
			// 結果ステータス
			int status = 0;
			try {

				String path = context.getFilesDir().getAbsolutePath()
						+ "/content/";
				SgpLog.debug(TAG, "NewsTask path = " + path);
				String tempPath = context.getCacheDir().getAbsolutePath()
						+ "/temp/";
				SgpLog.debug(TAG, "NewsTask tempPath = " + tempPath);
				NetworkClient client = new NetworkClient(context);
				// Counts items already fresh locally; when it equals the list size, including an
				// empty list, the result is forced to 200.
				int down = 0;
				// リソース存在確認
				for (Mail mail : newsList) {
					String fileName = mail.getBaseName()
							+ ".html";
					SgpLog.info(TAG, "NewsTask fileName = " + fileName);
					long timestamp = mail.getTimestamp();
					// A fresh file in the content folder means no request is made for this item.
					if (FileStorageUtil.isFileFresh(fileName, path, timestamp)) {
						down++;
						continue;
					}
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("identifier",
							params[0]));
					parameters.add(new BasicNameValuePair("authCode",
							params[1]));
					parameters.add(new BasicNameValuePair("news_id_c", mail
							.getNewsId()));

					JSONArray json = null;

					// ネットワークチェック
					if (SgpUtility.isNetworkConnected(context)) {
						String ret = client.postForm("news/detail/", parameters);
						status = client.getStatusCode();
						// The first non-200 response stops the loop and is returned as is.
						if (status != HttpStatus.SC_OK) {
							break;
						}
						// The response is parsed, and later written, only when the temp copy is
						// not already fresh for this timestamp.
						if (!FileStorageUtil.isFileFresh(fileName, tempPath,
								timestamp)) {
							// 一時ファイルが新しい場合は保存しない
							if (StringUtils.isNotEmpty(ret)) {
								json = new JSONArray(ret);
							}

						}
					} else {
						// Offline, the item counts as 200 without writing anything, and the final
						// status is that of the last item processed.
						status = HttpStatus.SC_OK;
					}
					if (json != null) {
						// Writes element 0 of the array as a string, or null if there is no
						// element 0.
						FileStorageUtil.writeTextFile(fileName, tempPath, 
								timestamp, json.optString(0, null));
					}

				}
				if (down == newsList.size()) {
					// すべてのお知らせが保存済みなので正常とする
					status = HttpStatus.SC_OK;
				}

			} catch (JSONException e) {
				SgpLog.error(TAG, e.getMessage());
				// Malformed JSON yields 424 (SC_FAILED_DEPENDENCY); any other exception yields
				// 900.
				status = HttpStatus.SC_FAILED_DEPENDENCY;

			} catch (Exception e) {
				SgpLog.error(TAG, e.getMessage());
				status = 900;

			}

			return status;
		}

	}

}
