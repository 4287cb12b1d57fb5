/*
 * Downloads the files described by ArchiveEntry objects on a background thread and reports success
 * or failure to a CompletionListener. onPreExecute marks the task running and may show a progress
 * dialog. doInBackground walks every entry and every DownloadType: selectFile copies the entry's
 * path, name, size and date into fields, and downloadFiles passes those fields to NetworkClient.
 * onPostExecute goes through handleResult, which dismisses the dialog, clears the running flag and
 * calls the listener. The selected-file fields are shared per-file state, valid only between
 * selectFile and the download that follows it.
 */
package com.solrodex.smap.content;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.AppConfig;
import com.solrodex.smap.ArchiveEntry;
import com.solrodex.smap.support.NetworkClient;
import com.solrodex.smap.ui.DialogUtils;

/**
 * 画像ダウンロードタスク.
 */
public class ImageDownloadTask extends AsyncTask {

    /**
     * 完了リスナーインタフェース.
     */
    public interface CompletionListener {
        /**
         * 成功したことを通知.
         */
        void onSuccess();

        /**
         * 失敗したことを通知.
         */
        void onFailure();
    };

    /**
     * リソースタイプ.
     */
    public enum DownloadType {
        /**
         * イメージ
         */
        IMG,
    };

    /**
     * Context.
     */
    private Context context = null;

    /**
     * App Config.
     */
    private AppConfig manager = null;

    /**
     * プログレスダイアログ.
     */
    private ProgressDialog progressDialog;

    /**
     * 動作中かどうか.
     */
    private boolean running = false;

    /**
     * プログレスダイアログを表示するかどうか.
     */
    private boolean showDialog = false;

    /**
     * 完了リスナー.
     */
    private CompletionListener listener = null;

    /**
     * ファイルサイズ.
     */
    private long fileSize;

    /**
     * 更新日時.
     */
    private long fileDate;

    /**
     * ダウンロードするファイルパス.
     */
    private String filePath;

    /**
     * ファイル名.
     */
    private String fileName;

    /**
     * コンストラクタ.
     * 
     * @param context
     *            作業をするシーンのコンテキスト
     * @param showDialog
     *            プログレスダイアログ表示
     * @param completionListener
     *            作業完了を受け取るリスナー
     */
    public ImageDownloadTask(final Context context, final boolean showDialog, final CompletionListener completionListener) {
        this.context = context;
        this.manager = AppConfig.getInstance(this.context);
        this.listener = completionListener;
        this.showDialog = showDialog;
    }

    /**
     * ダウンロードするファイル構造を選択する.
     * 
     * @param data
     *            ArchiveEntry
     * @param type
     *            リソースタイプ
     */
    private void selectFile(final ArchiveEntry data, final DownloadType type) {

        // filePath is reset to null so a type without a case leaves nothing to download. fileName
        // is not reset and keeps its previous value.
        this.filePath = null;
        this.fileSize = 0;
        this.fileDate = 0;

        switch (type) {
            case IMG:
                this.filePath = data.getFilePath();
                this.fileSize = data.getFileSize();
                this.fileDate = data.getFileDate();
                this.fileName = data.getFileName();
                break;

            default:
                break;

        }
    }

    /**
     * Resourceダウンロード実行.
     *
     * @param datas
     *            リソースデータ
     * @return 成功時true、失敗時false
     */
    protected Boolean downloadFiles(final ArchiveEntry... datas) {
        boolean result = true;
        final NetworkClient network = new NetworkClient(this.context);

        int dIdx = 0;
        // Cancellation is checked only before each entry, so a download already in progress
        // finishes first. An empty array skips the loop and returns true without any download.
        while (dIdx < datas.length && !isCancelled()) {
            // DownloadType.valuesLengthループ
            int durl = 0;
            final DownloadType[] durls = DownloadType.values();
            while (durl < durls.length) {
                // ダウンロードファイル選択
                selectFile(datas[dIdx], durls[durl]);

                // ダウンロード対象がある場合
                if (this.filePath != null) {
                    // The first failed download returns false at once, skipping the remaining
                    // types and entries. Earlier downloads are not undone here.
                    result = network.downloadFile(this.filePath, this.fileName, this.fileSize, this.fileDate);
                    if (!result) {
                        // 失敗時
                        return result;
                    }
                }

                durl++;
            }

            dIdx++;
        }

        return result;
    }

    /**
     * 処理結果によって後処理.
     * 
     * @param result
     *            処理結果成功失敗
     */
    protected void handleResult(Boolean result) {
        // Both branches dismiss the dialog and clear running before notifying. They differ only in
        // which listener method they call, and a null listener is skipped.
        super.onPostExecute(result);

        if (result) {
            // 通信成功時処理
            DialogUtils.dismissDialog(this.progressDialog);
            this.running = false;
            if (this.listener != null) {
                this.listener.onSuccess();
            }
        } else {
            // 通信失敗時処理
            DialogUtils.dismissDialog(this.progressDialog);
            this.running = false;
            if (this.listener != null) {
                this.listener.onFailure();
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast only succeeds when the array passed to execute has the runtime type
        // ArchiveEntry[]. Passing entries as separate varargs to the raw execute builds an
        // Object[] and throws ClassCastException.
        return downloadFiles((ArchiveEntry[]) params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.running = true;

        // The dialog is created at most once per task, and only when a context exists and
        // showDialog was requested. Its message text is read from AppConfig under the
        // dialog_msg_charahome key.
        if (this.progressDialog == null && this.context != null && this.showDialog) {
            this.progressDialog = DialogUtils.createProgressDialog(this.context, null, this.manager.getString("dialog_msg_charahome"), false);
            this.progressDialog.show();
        }
    }

}
