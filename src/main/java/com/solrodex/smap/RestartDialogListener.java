/*
 * Restart confirmation: dismisses the dialog, has the page resave and restart the application,
 * then posts message 0 to a RestartHandler that calls exitApp.
 */
package com.solrodex.smap;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;

class RestartDialogListener implements DialogInterface.OnClickListener {

    final MyPageActivity activity;

    RestartDialogListener(MyPageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        activity.resaveRestartApplication();
        // Because the exit is posted rather than called here, exitApp runs on a later pass of the
        // looper, after this click handler returns.
        Handler handler = new RestartHandler(this);
        handler.sendEmptyMessage(0);
    }

}
