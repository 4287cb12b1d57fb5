/*
 * Receives the result of unpacking the tar archive. The progress dialog is dismissed in either
 * case. On success it runs the post-unpack file steps; on failure it shows an error dialog whose
 * button exits the app.
 */
package com.solrodex.smap;

import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.support.FileStorageUtil;

class UnpackTarCallback implements FileStorageUtil.ResultListener {

    final MyPageActivity activity;
    final SgpApplication application;

    UnpackTarCallback(MyPageActivity activity, SgpApplication application) {
        super();
        this.activity = activity;
        this.application = application;
    }

    @Override
    public void onResult(boolean result) {
        SgpLog.debug(MyPageActivity.TAG, "FileUtils.unpackTar onFinish result = " + result);
        activity.dismissDialog();

        if (result) {
            // ファイル展開完了
            FileStorageUtil.renamePrologueFiles(application);
            FileStorageUtil.movePolicyHtml(application);
            FileStorageUtil.moveTouHtml(application);
            // mActivity is cast to SmapBaseActivity, so the page's host activity must be one.
            FileStorageUtil.setMetaData((SmapBaseActivity) activity.mActivity,
                    application.getOwnerId());
        } else {
            // ファイル展開失敗
            AlertDialogs.ButtonListener listener = new UnpackErrorDialogListener(this);
            SgpLog.error(MyPageActivity.TAG, "DIALOG_MSG_FILE_DEPLOYMENT_ERROR");
            AlertDialogs.showDialog(
                    activity.mActivity,
                    listener,
                    activity.mConfig.getString("dialog_msg_file_deployment_error"),
                    "Error");
        }
    }
}
