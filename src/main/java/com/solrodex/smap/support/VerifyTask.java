/*
 * Runs FileStorageUtil.extractAssetPack on a background thread and hands its Boolean result to the
 * ResultListener on the UI thread.
 */
package com.solrodex.smap.support;

import android.content.Context;
import android.os.AsyncTask;

final class VerifyTask extends AsyncTask<Void, Void, Boolean> {

    final Context context;
    final FileStorageUtil.ResultListener callback;

    VerifyTask(Context context, FileStorageUtil.ResultListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return FileStorageUtil.extractAssetPack(context);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        callback.onResult(result);
    }
}
