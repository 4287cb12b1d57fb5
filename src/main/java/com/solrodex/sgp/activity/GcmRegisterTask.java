package com.solrodex.sgp.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;
import com.solrodex.sgp.gcm.ServerUtilities;

/**
 * GCM登録<br>
 *
 */
class GcmRegisterTask extends AsyncTask<Void, Void, Void> {

	/**
	 * アクティビティ
	 */
    final SgpSplashActivity splash;
    
    /**
     * コンテキスト
     */
    final Context context;
    
    /**
     * 登録ID
     */
    final String regId;

    GcmRegisterTask(SgpSplashActivity splash, Context context, String regId) {
    	this.splash = splash;
        this.context = context;
        this.regId = regId;
    }

    /*
     * (非 Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Void... params) {
    	// Runs on a background thread because registration involves a server request.
    	boolean registered = ServerUtilities.register(context, regId);
        // Registration with the app server failed, so unregister the device from GCM.
        if (!registered) {
            // Unregistering on failure keeps the device from staying registered with GCM when the
            // app server has no record of it.
            GCMRegistrar.unregister(context);
        }
        return null;
    }

    /*
     * (非 Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Void result) {
    	// Clearing the reference on the main thread tells the splash activity the task is over.
    	splash.registrationTask = null;
    }
}
