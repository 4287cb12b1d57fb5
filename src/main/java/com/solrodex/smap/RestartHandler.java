/*
 * Handler that exits the app for RestartDialogListener on any message, reaching the page activity
 * through the listener's field.
 */
package com.solrodex.smap;

import android.os.Handler;
import android.os.Message;

class RestartHandler extends Handler {

    final RestartDialogListener parentListener;

    RestartHandler(RestartDialogListener parentListener) {
        super();
        this.parentListener = parentListener;
    }

    @Override
    public void handleMessage(Message msg) {
        parentListener.activity.exitApp();
        super.handleMessage(msg);
    }

}
