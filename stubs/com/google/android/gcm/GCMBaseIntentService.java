// Stand-in for GCMBaseIntentService of the GCM client library (com.google.android.gcm), which
// can't be had here. It reads the push service's intents (REGISTRATION, RECEIVE) and calls the
// app's callbacks. To push a message, start the app's <package>.GCMIntentService with action
// "com.google.android.c2dm.intent.RECEIVE" and the message as extras.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Dispatches each intent by action: registration replies store or clear the id through
 * GCMRegistrar before the matching callback, and received messages reach onMessage or
 * onDeletedMessages.
 */
public abstract class GCMBaseIntentService extends IntentService {

    private static final String TAG = "GCMBaseIntentService";
    private static final long RETRY_DELAY_MS = 3000;

    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        this.senderIds = senderIds;
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /** true = retry the registration later. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            handleRegistration(context, intent);
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                int total = 0;
                try {
                    total = Integer.parseInt(String.valueOf(intent.getStringExtra("total_deleted")));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "bad total_deleted");
                }
                onDeletedMessages(context, total);
            } else {
                onMessage(context, intent);
            }
        } else {
            Log.w(TAG, "ignored intent " + action);
        }
    }

    private void handleRegistration(final Context context, Intent intent) {
        String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
        String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
        if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
            if (regId == null || regId.isEmpty()) {
                regId = GCMRegistrar.getRegistrationId(context);
            }
            GCMRegistrar.setRegistrationId(context, "");
            onUnregistered(context, regId);
        } else if (error != null) {
            if ("SERVICE_NOT_AVAILABLE".equals(error) && onRecoverableError(context, error)) {
                Log.d(TAG, "retrying registration in " + RETRY_DELAY_MS + " ms");
                // Retries once after a fixed delay on the main looper, unlike the GCM library,
                // which backs off exponentially and schedules its retry with AlarmManager.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GCMRegistrar.register(context, senderIds);
                    }
                }, RETRY_DELAY_MS);
            } else {
                onError(context, error);
            }
        } else if (regId != null) {
            GCMRegistrar.setRegistrationId(context, regId);
            onRegistered(context, regId);
        } else {
            Log.w(TAG, "registration intent without id or error");
        }
    }
}
