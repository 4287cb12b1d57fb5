/*
 * Downloads the button image of each EventEntry passed to execute on a background AsyncTask,
 * optionally behind a progress dialog, and reports success or failure to the callback. loadEntry
 * copies one entry's URL, size, checksum and local path for a Kind into instance fields, and
 * downloadInBackground passes them to NetworkClient.downloadFile. Entries whose button URL is null
 * are skipped, and the first failed download ends the run with failure.
 */
package com.solrodex.smap.content;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.AppConfig;
import com.solrodex.smap.EventEntry;
import com.solrodex.smap.support.NetworkClient;
import com.solrodex.smap.ui.DialogUtils;

public class StartupImageTask extends AsyncTask<EventEntry, Integer, Boolean> {

    public enum Kind {
        Button
    }

    public interface Callback {
        void onSuccess();
        void onFailure();
    }

    private Context context = null;
    private AppConfig sgpManager = null;
    private ProgressDialog progressDialog;
    private boolean running = false;
    private boolean showDialog = false;
    private Callback listener = null;

    private String remoteUrl;
    private Long fileSize;
    private long checksum;
    private String localPath;

    public StartupImageTask(Context context, boolean showDialog, Callback listener) {

        this.context = context;
        this.sgpManager = AppConfig.getInstance(this.context);
        this.listener = listener;
        this.showDialog = showDialog;
    }

    /**
     * The fields are cleared before being filled so nothing from the previous entry is reused;
     * Kind has only Button, so the switch sets all four fields from the button getters.
     */
    private void loadEntry(EventEntry entry, Kind kind) {
        this.remoteUrl = null;
        this.fileSize = 0l;
        this.checksum = 0l;
        this.localPath = null;

        switch (kind) {
            case Button:
                remoteUrl = entry.getButtonUrl();
                fileSize = entry.getButtonFileSize();
                checksum = entry.getButtonChecksum();
                localPath = entry.getButtonPath();
                break;
        }
    }

    /**
     * Cancellation is checked before each entry, and a cancelled task goes to onCancelled instead
     * of onPostExecute, so no callback fires. With no entries, succeeded stays true and onSuccess
     * is called.
     */
    protected Boolean downloadInBackground(EventEntry... params) {
        boolean succeeded = true;

        NetworkClient client = new NetworkClient(this.context);

        for (int i = 0; i < params.length; i++) {
            if (isCancelled()) {
                break;
            }

            for (Kind kind : Kind.values()) {

                EventEntry entry = params[i];

                loadEntry(entry, kind);
                if (remoteUrl == null) {
                    continue;
                }

                succeeded = client.downloadFile(remoteUrl, localPath, fileSize, checksum);
                if (!succeeded) {
                    return succeeded;
                }
            }
        }

        return succeeded;
    }

    /**
     * Runs on the UI thread after downloadInBackground: dismisses the dialog, clears running, then
     * calls onSuccess or onFailure if a listener is set.
     */
    protected void finishDownload(Boolean succeeded) {

        super.onPostExecute(succeeded);

        // プログレスダイアログを非表示
        DialogUtils.dismissProgressDialog(this.progressDialog);

        this.running = false;

        if (succeeded) {
            if (this.listener != null) {
                this.listener.onSuccess();
            }
        } else {
            if (this.listener != null) {
                this.listener.onFailure();
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        this.running = true;

        // プログレスダイアログを表示
        if (this.progressDialog == null && this.context != null && this.showDialog) {
            this.progressDialog = DialogUtils.showProgressDialog(this.context, null,
                    this.sgpManager.getString("dialog_msg_startup_image"), false);
            this.progressDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(EventEntry... params) {
        return this.downloadInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean succeeded) {
        this.finishDownload(succeeded);
    }
}
