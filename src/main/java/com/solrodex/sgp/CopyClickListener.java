/*
 * Copies a fixed text to the clipboard when its view is clicked, then shows a dialog saying so.
 * BaseActivity attaches it to the version dialog's copy button with the game id.
 */
package com.solrodex.sgp;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import com.solrodex.sgp.dialog.AlertDialogs;

class CopyClickListener implements View.OnClickListener {

    /** 親アクティビティ */
    private final BaseActivity activity;

    /** コピーするテキスト */
    private final String text;

    /**
     * Constructor.
     * 
     * @param parent 親アクティビティ
     * @param text コピーするテキスト
     */
    CopyClickListener(BaseActivity parent, String text) {
        activity = parent;
        this.text = text;
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Goes through the parent's mActivity field, which initActivity sets, so the parent must
        // have been created first.
        ClipboardManager cm = (ClipboardManager) activity.mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(text);
        AlertDialogs.showDialog(activity.mActivity,
                activity.mActivity.getString(R.string.SGP_MSG_INFO_COPIED_CLIPBOARD));
    }

}
