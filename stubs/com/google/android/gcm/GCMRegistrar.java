// Stand-in for GCMRegistrar of the GCM client library (com.google.android.gcm), which can't be had
// here. There is no push service behind it: it makes the registration id itself and hands it to
// the app's <package>.GCMIntentService the way the push service would (a REGISTRATION intent).
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {

    static final String TAG = "GCMRegistrar";
    // The push service's wire format, understood by GCMBaseIntentService.
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_UNREGISTERED = "unregistered";

    private static final String PREFS = "com.google.android.gcm.standin";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
        // The library also requires the Google Services Framework package; this stub does not
        // check for it.
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API level 8 (is " + Build.VERSION.SDK_INT + ")");
        }
    }

    /** The app must declare <pkg>.permission.C2D_MESSAGE and the service <pkg>.GCMIntentService. */
    public static void checkManifest(Context context) {
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        String permission = pkg + ".permission.C2D_MESSAGE";
        try {
            pm.getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        try {
            // The library checks for broadcast receivers of the push actions; this stub looks for
            // the service instead.
            pm.getServiceInfo(new ComponentName(pkg, pkg + ".GCMIntentService"), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("No service " + pkg + ".GCMIntentService in the manifest");
        }
    }

    /** The stored registration id, or "" when there is none. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    /** Asynchronous: the id is made, stored and delivered to the app's service later, on the main looper. */
    public static void register(Context context, final String... senderIds) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean valid = senderIds != null && senderIds.length > 0;
                for (int i = 0; valid && i < senderIds.length; i++) {
                    valid = senderIds[i] != null && !senderIds[i].trim().isEmpty();
                }
                Intent reply = new Intent(ACTION_REGISTRATION);
                // Missing or blank sender ids come back as an INVALID_SENDER error, whereas the
                // library throws on an empty list.
                if (!valid) {
                    reply.putExtra(EXTRA_ERROR, "INVALID_SENDER");
                } else {
                    // Only URL-safe characters: ServerUtilities posts the id without encoding it.
                    String sender = String.join(",", senderIds).replaceAll("[^A-Za-z0-9_-]", "");
                    String regId = "standin-" + sender + "-" + UUID.randomUUID();
                    setRegistrationId(app, regId);
                    reply.putExtra(EXTRA_REGISTRATION_ID, regId);
                }
                deliver(app, reply);
            }
        });
    }

    /** Clears the id now; the app's service is told (onUnregistered) asynchronously. */
    public static void unregister(Context context) {
        final Context app = context.getApplicationContext();
        final String old = getRegistrationId(app);
        setRegistrationId(app, "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(app, new Intent(ACTION_REGISTRATION)
                        .putExtra(EXTRA_UNREGISTERED, app.getPackageName())
                        .putExtra(EXTRA_REGISTRATION_ID, old));
            }
        });
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(KEY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).apply();
    }

    /** Nothing is held between calls, so there is nothing to release; pending deliveries still happen. */
    public static void onDestroy(Context context) {
        Log.d(TAG, "onDestroy");
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(KEY_REG_ID, regId).apply();
    }

    private static void deliver(Context app, Intent intent) {
        intent.setClassName(app, app.getPackageName() + ".GCMIntentService");
        try {
            app.startService(intent);
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot start " + intent.getComponent(), e);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
