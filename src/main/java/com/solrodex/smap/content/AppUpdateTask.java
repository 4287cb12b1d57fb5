/*
 * Posts the locally saved user data to the sync endpoint on a background thread. Back on the main
 * thread, it dismisses the optional progress dialog and either applies the server reply, which was
 * already stored during the background step, or reports the failure code. checkUpdate stores the
 * callback and dialog flag in fields that SyncTask reads, so they are set before execute. The
 * application's owner id serves as the auth code for both the request and the stored row.
 */
package com.solrodex.smap.content;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.AppConfig;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.MetaDataRequest;
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.support.NetworkClient;
import com.solrodex.smap.ui.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User data sync: sends the saved user data (userdata_sync row written by UserDataSaver) to
 * r2/user_data/sync/, stores the server's merged reply in its place and applies it (UserDataSync).
 * Failure codes as in the sibling loaders: the HTTP status, 424 for bad JSON, 900 otherwise.
 */
public class AppUpdateTask {
	static final String TAG = AppUpdateTask.class.getSimpleName();
	static final String KEY = "r2/user_data/sync/";

	public interface Callback {
		void onSuccess();

		void onFailure(int code);
	}

	private Context context;
	private Callback callback;
	private boolean showDialog;
	private ProgressDialog progressDialog;

	public AppUpdateTask(Context ctx) {
		context = ctx;
	}

	public void checkUpdate(Callback cb, boolean showDialog) {
		this.callback = cb;
		this.showDialog = showDialog;
		// These become params[0], the fixed identifier, and params[1], the auth code. The cast
		// assumes the application context is an SgpApplication.
		new SyncTask().execute("2", ((SgpApplication) context.getApplicationContext()).getOwnerId());
	}

	class SyncTask extends AsyncTask<String, Integer, Integer> {
		JSONObject reply;
		String authCode;

		@Override
		protected void onPreExecute() {
			if (progressDialog == null && context != null && showDialog) {
				progressDialog = DialogUtils.createProgressDialog(context, null,
						AppConfig.getInstance(context).getString("dialog_msg_user_data"), false);
				progressDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Holds the HTTP status once postForm returns. A failure after a 200, for instance in
			// saveUserdataSync, replaces it with 900, so onPostExecute reports failure even though
			// reply is already set.
			int status = 0;
			try {
				authCode = params[1];
				SmapDatabase db = SmapDatabase.getInstance();
				List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
				parameters.add(new BasicNameValuePair("identifier", params[0]));
				parameters.add(new BasicNameValuePair("authCode", authCode));
				// When no row is saved yet for this auth code, user_data is left out and only
				// identifier and authCode are posted.
				String saved = db.getUserdataValue(authCode, KEY);
				if (saved != null) {
					parameters.add(new BasicNameValuePair("user_data", saved));
				}
				NetworkClient client = new NetworkClient(context);
				String body = client.postForm(KEY, parameters);
				status = client.getStatusCode();
				if (status == HttpStatus.SC_OK) {
					// Parsed before storing, so a body that is not JSON throws here, is neither
					// stored nor applied, and gives 424.
					reply = new JSONObject(body);
					MetaDataRequest row = new MetaDataRequest();
					row.setAuthCode(authCode);
					row.setPath(KEY);
					row.setValue(body);
					db.saveUserdataSync(row);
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
			if (status == HttpStatus.SC_OK && reply != null) {
				// Applied here, on the main thread, since it changes the shared LoadDataManager data.
				new UserDataSync(HttpStatus.SC_OK, reply, authCode);
				if (callback != null) callback.onSuccess();
			} else if (callback != null) {
				callback.onFailure(status);
			}
		}
	}
}
