/*
 * Registers a push registration id with the app server on a background thread. PushManager starts
 * this task when the id exists but is not yet registered on the server, and a failed registration
 * unregisters the id from GCM.
 */
package com.solrodex.sgp;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;
import com.solrodex.sgp.gcm.ServerUtilities;

class RegisterTask extends AsyncTask<Void, Void, Void> {

    final PushManager manager;
    final Context context;
    final String registrationId;


    RegisterTask(PushManager manager, Context context, String registrationId) {
        this.manager = manager;
        this.context = context;
        this.registrationId = registrationId;
    }

    /**
     * 登録処理実行
     */
    @Override
    protected Void doInBackground(Void... params) {
        boolean registered = ServerUtilities.register(context, registrationId);
        // サーバ登録に失敗した場合は登録解除する
        if (!registered) {
            GCMRegistrar.unregister(context);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Clears the manager's handle so that unregister does not cancel a finished task.
        // AsyncTask skips this method after a cancel.
        manager.registerTask = null;
    }

}
