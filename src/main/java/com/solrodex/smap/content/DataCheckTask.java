/*
 * Fetches the meta data in an AsyncTask. doInBackground posts the fixed identifier and the
 * application's owner id, then parses a 200 reply into a MetaResponse. onPostExecute, back on the
 * main thread, dismisses the optional progress dialog and calls the listener. checkData stores the
 * listener and dialog flag before the task runs; with no listener, the result is dropped once the
 * dialog is closed.
 */
package com.solrodex.smap.content;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.AppConfig;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.AlbumData;
import com.solrodex.smap.ArchiveEntry;
import com.solrodex.smap.Chapter;
import com.solrodex.smap.EventEntry;
import com.solrodex.smap.FaqItem;
import com.solrodex.smap.Mail;
import com.solrodex.smap.support.NetworkClient;
import com.solrodex.smap.ui.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the meta data (r2/meta_data/get/) and hands it to the listener as model lists, with the
 * raw body (stored as the metadata cache row) and the auth code it was fetched for.
 * Failure codes as in the sibling loaders: the HTTP status, 424 for bad JSON, 900 otherwise.
 */
public class DataCheckTask {
	static final String TAG = DataCheckTask.class.getSimpleName();

	public interface LoadListener {
		void onFailure(int code);

		void onLoaded(List<Chapter> categoryList, AlbumData settings, List<Mail> rewards,
				List<EventEntry> items, List<FaqItem> bannerList,
				String metaVersion, String metaToken, List<String> menuList,
				String dataVersion, String dataToken,
				List<String> stringList, List<String> noticeTexts, List<ArchiveEntry> assetList);
	}

	private Context context;
	private LoadListener listener;
	private boolean showDialog;
	private ProgressDialog progressDialog;

	public DataCheckTask(Context ctx) {
		context = ctx;
	}

	public void checkData(LoadListener l, boolean showDialog) {
		this.listener = l;
		this.showDialog = showDialog;
		// The cast assumes the application context is an SgpApplication. Its owner id becomes the
		// auth code that is sent and later passed back to the listener.
		new CheckTask().execute("2", ((SgpApplication) context.getApplicationContext()).getOwnerId());
	}

	class CheckTask extends AsyncTask<String, Integer, Integer> {
		MetaResponse response;
		String body;
		String authCode;

		@Override
		protected void onPreExecute() {
			if (progressDialog == null && context != null && showDialog) {
				progressDialog = DialogUtils.createProgressDialog(context, null,
						AppConfig.getInstance(context).getString("dialog_msg_meta_data"), false);
				progressDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			int status = 0;
			try {
				authCode = params[1];
				List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
				parameters.add(new BasicNameValuePair("identifier", params[0]));
				parameters.add(new BasicNameValuePair("authCode", authCode));
				NetworkClient client = new NetworkClient(context);
				// Kept as a field so onPostExecute can pass the raw text on alongside the parsed
				// lists.
				body = client.postForm("r2/meta_data/get/", parameters);
				status = client.getStatusCode();
				if (status == HttpStatus.SC_OK) {
					// The response is built only for a 200. For any other status it stays null,
					// and onPostExecute reports that status through onFailure.
					response = new MetaResponse(status, new JSONObject(body), body, authCode);
				}
			} catch (JSONException e) {
				SgpLog.error(TAG, e.getMessage());
				status = HttpStatus.SC_FAILED_DEPENDENCY;
			} catch (Exception e) {
				SgpLog.error(TAG, e.getMessage());
				status = 900;
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer status) {
			DialogUtils.dismiss(progressDialog);
			if (listener == null) {
				return;
			}
			if (status == HttpStatus.SC_OK && response != null) {
				// Arguments map by position: session id as metaVersion, min build as metaToken,
				// null for menuList, raw body as dataVersion, auth code as dataToken, first-name
				// NG words as stringList and last-name NG words as noticeTexts.
				listener.onLoaded(response.getCategories(), response.getSettings(), response.getRewards(),
						response.getPageList(), response.getCardList(), response.getSessionId(),
						response.getMinBuild(), null, body, authCode,
						response.getLabels(), response.getTagNames(), response.getAssetPool());
			} else {
				listener.onFailure(status);
			}
		}
	}
}
