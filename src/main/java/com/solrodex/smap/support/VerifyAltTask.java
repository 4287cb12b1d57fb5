/*
 * Runs FileStorageUtil.applyTempFiles on a background thread and hands its Boolean result to the
 * FinishListener on the UI thread.
 */
package com.solrodex.smap.support;

import android.content.Context;
import android.os.AsyncTask;

final class VerifyAltTask extends AsyncTask<Void, Void, Boolean> {

    final Context context;
    final FileStorageUtil.FinishListener callback;

    VerifyAltTask(Context context, FileStorageUtil.FinishListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return FileStorageUtil.applyTempFiles(context);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        callback.onFinished(result);
    }
}
