/*
 * Handles Google Cloud Messaging callbacks: registration and unregistration go to ServerUtilities
 * so the app server learns or drops the device token, while an incoming message is broadcast for
 * display, saved under key message in private preferences named pref, and shown as a notification.
 * Errors and deleted-message notices are only logged. The class is abstract, so a subclass must
 * supply the sender id through the constructor.
 */
package com.solrodex.sgp.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.solrodex.sgp.ApiClient;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.log.SgpLog;

/**
 * IntentService responsible for handling GCM messages.
 */
public abstract class GCMIntentService extends GCMBaseIntentService {

	public final static String EXTRA_MESSAGE = "message";

	@SuppressWarnings("unused")
	static final String TAG = "GCMIntentService";

	public GCMIntentService(String senderId){
		super(senderId);
	}

	@Override
	public void onError(Context context, String errorId) {
		SgpLog.error(TAG, "Received error: " + errorId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		SgpLog.debug(TAG, "Device registered: regId = " + registrationId);
		ServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		SgpLog.debug(TAG, "Device unregistered");
		// Server unregistration is only attempted when the registrar recorded a successful server
		// registration; otherwise the callback is just logged.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId);
		} else {
			SgpLog.debug(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		SgpLog.debug(TAG, "Received message");
		String message = null;
		try {
			message = intent.getStringExtra("message");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(message != null) {
			SgpUtility.sendDisplayMessage(context, message);
			new ApiClient(context);
			SharedPreferences settings = getSharedPreferences("pref", Context.MODE_PRIVATE);
			// apply writes asynchronously, so the stored message may not be on disk yet when the
			// notification appears.
			settings.edit().putString("message", message).apply();
			// Notify user about the new message
			SgpUtility.showNotification(context, message);
		}		

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		SgpLog.debug(TAG, "Received deleted messages notification");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		SgpLog.error(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

}
