/*
 * Registers an invitation by posting identifier, auth code, invite id, first name and last name to
 * "invitation/index" on a background thread, then passes a status code and an isNew flag to the
 * callback. registerInvitationById fills in identifier "2" and the owner id.
 * registerInvitationWithName stores the listener in this object and starts InvitationRegisterTask.
 * The task writes isNew into this object in the background and handleResult reads it afterwards,
 * so overlapping registrations share both the listener and the flag.
 */
package com.solrodex.smap.content;

import android.os.AsyncTask;

import com.solrodex.sgp.BaseActivity;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.support.JsonUtils;
import com.solrodex.smap.support.NetworkClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招待状を登録するためのタスク。
 *
 */
public class InvitationRegistrar {

	public interface Callback {

		void onRegistered(int status, boolean isNew);
	}

	static final String TAG = InvitationRegistrar.class.getSimpleName();

	private BaseActivity context = null;
	private boolean isNew = false;

	private Callback listener = null;

	/**
	 * コンストラクタ
	 */
	public InvitationRegistrar(BaseActivity context) {

		this.context = context;
	}

	public void registerInvitationById(Callback listener, String inviteId, String firstName, String lastName) {

		registerInvitationWithName(listener, "2", ((SgpApplication) context
				.getApplication()).getOwnerId(), inviteId, firstName, lastName);
	}

	public void registerInvitationWithName(Callback listener, String identifier,
			String authCode, String inviteId, String firstName, String lastName) {

		this.listener = listener;
		new InvitationRegisterTask().execute(identifier, authCode, inviteId, firstName, lastName);
	}

	class InvitationRegisterTask extends AsyncTask<String, Integer, Integer> {

		protected Integer registerInBackground(String... args) {

			// Stays 9 when offline, when the HTTP code is neither 200 nor 500, when the body is
			// empty, or when parsing fails.
			int status = 9;

			try {

				NetworkClient networkClient = new NetworkClient(context);
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("identifier", args[0]));
				params.add(new BasicNameValuePair("authCode", args[1]));
				params.add(new BasicNameValuePair("invite_id", args[2]));
				params.add(new BasicNameValuePair("first_name", args[3]));
				params.add(new BasicNameValuePair("last_name", args[4]));

				if (SgpUtility.isNetworkConnected(context)) {

					String json = networkClient.postForm("invitation/index", params);
					int code = networkClient.getStatusCode();

					if (code == HttpStatus.SC_OK) {			// response 200 success

						if (StringUtils.isNotEmpty(json)) {

							JSONObject response = new JSONObject(json);

							boolean result = JsonUtils.getBooleanValue(response, "result");

							SgpLog.debug(TAG, "-------registInvitationInfo Response (" + result + ") : "
								+ "inviteId= " + args[2]);

							int resultStatus;
							// With result true the status comes from the JSON "status"; with false
							// it is 9. isNew is read in both cases.
							if (result) {
								resultStatus = JsonUtils.getIntValue(response, "status");
								isNew = JsonUtils.getBooleanValue(response, "new");
							} else {
								isNew = JsonUtils.getBooleanValue(response, "new");
								resultStatus = 9;
							}
							status = resultStatus;
						}

					} else if (code == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
						// response 500 error

						if (StringUtils.isNotEmpty(json)) {
							// A 500 reply that has a body still supplies its own status and new
							// flag.
							JSONObject response = new JSONObject(json);
							int resultStatus = JsonUtils.getIntValue(response, "status");
							isNew = JsonUtils.getBooleanValue(response, "new");
							status = resultStatus;
						}
					}
				}

			} catch (JSONException e) {
				// Errors are only logged, so the reported status is whatever was assigned before
				// the throw, or 9 if nothing was.
				SgpLog.error(TAG, e.getMessage());
			} catch (Exception e) {
				SgpLog.error(TAG, e.getMessage());
			}

			return status;
		}

		protected void handleResult(Integer status) {

			super.onPostExecute(status);

			// With no listener the result is dropped.
			if (listener != null) {
				listener.onRegistered(status, isNew);
			}
		}

		protected void reportProgress(Integer... status) {
			super.onProgressUpdate(status);
		}

		@Override
		protected Integer doInBackground(String... args) {
			return registerInBackground(args);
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
		}

		@Override
		protected void onProgressUpdate(Integer... status) {
			reportProgress(status);
		}
	}
}
