/*
 * Downloads the outline and story files of every scenario item in every chapter of a ContentList
 * on a background AsyncTask, optionally behind a progress dialog, and tells the callback whether
 * all downloads succeeded. loadEntry copies one item's URL, size, checksum and local path for one
 * Kind into instance fields. downloadInBackground then passes those fields to
 * NetworkClient.downloadFile, so they are scratch state used only on the worker thread. The first
 * failed download stops the run with failure. A cancelled task goes to onCancelled instead of
 * onPostExecute, so the callback is not called.
 */
package com.solrodex.smap.content;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.AppConfig;
import com.solrodex.smap.Chapter;
import com.solrodex.smap.ScenarioItem;
import com.solrodex.smap.support.NetworkClient;
import com.solrodex.smap.ui.DialogUtils;

public class ScenarioImageTask extends AsyncTask<ContentList, Integer, Boolean> {

    public enum Kind {
        Outline,
        Story
    }

    public interface Callback {
        void onDownloadSucceeded();
        void onDownloadFailed();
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

    public ScenarioImageTask(Context context, boolean showDialog, Callback listener) {

        this.context = context;
        this.sgpManager = AppConfig.getInstance(this.context);
        this.listener = listener;
        this.showDialog = showDialog;
    }

    /**
     * All four fields are reset first so values from the previous item or kind cannot carry over.
     * A null URL from the getter then means there is nothing to fetch.
     */
    private void loadEntry(ScenarioItem entry, Kind kind) {

        this.remoteUrl = null;
        this.fileSize = 0l;
        this.checksum = 0l;
        this.localPath = null;

        switch (kind) {
            case Outline:
                remoteUrl = entry.getOutlineUrl();
                fileSize = entry.getOutlineFileSize();
                checksum = entry.getOutlineChecksum();
                localPath = entry.getOutlinePath();
                break;
            case Story:
                remoteUrl = entry.getStoryUrl();
                fileSize = entry.getStoryFileSize();
                checksum = entry.getStoryChecksum();
                localPath = entry.getStoryPath();
                break;
        }
    }

    /**
     * Only params[0] is read. For example, two chapters, one with no items and one with an item
     * whose story URL is null, produce a single outline download. succeeded starts true, so a list
     * with nothing to fetch reports success.
     */
    protected Boolean downloadInBackground(ContentList... params) {
        boolean succeeded = true;

        NetworkClient client = new NetworkClient(this.context);

        ContentList contentList = params[0];
        for (Chapter chapter : contentList.getItems()) {

            if (chapter.getScenarioItems() == null || chapter.getScenarioItems().size() == 0) {
                continue;
            }

            for (ScenarioItem entry : chapter.getScenarioItems()) {

                // Checked once per item, so once an item starts, both its outline and story
                // downloads run. The break leaves this chapter, and each later chapter breaks at
                // the same check.
                if (isCancelled()) {
                    break;
                }

                for (Kind kind : Kind.values()) {

                    loadEntry(entry, kind);
                    if (remoteUrl == null) {
                        continue;
                    }

                    succeeded = client.downloadFile(this.remoteUrl, this.localPath, this.fileSize, this.checksum);

                    if (!succeeded) {
                        return succeeded;
                    }
                }
            }
        }

        return succeeded;
    }

    /**
     * Runs on the UI thread: dismisses the dialog, clears running, then calls onDownloadSucceeded
     * or onDownloadFailed if a listener is set.
     */
    protected void finishDownload(Boolean succeeded) {

        super.onPostExecute(succeeded);

        DialogUtils.dismissProgressDialog(this.progressDialog);

        this.running = false;

        if (succeeded) {
            if (this.listener != null) {
                this.listener.onDownloadSucceeded();
            }
        } else {
            if (this.listener != null) {
                this.listener.onDownloadFailed();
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
                    this.sgpManager.getString("dialog_msg_scenario_image"), false);
            this.progressDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(ContentList... params) {
        return this.downloadInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean succeeded) {
        this.finishDownload(succeeded);
    }
}
