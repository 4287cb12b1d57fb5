/*
 * Handler that ends the app from the page: any message it receives first clears the
 * illegal-transition flag in global preferences, then calls exitApp.
 */
package com.solrodex.smap;

import android.os.Handler;
import android.os.Message;

import com.solrodex.smap.support.GlobalPreferences;

class ExitAppHandler extends Handler {

    final MyPageActivity activity;

    ExitAppHandler(MyPageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        GlobalPreferences.getInstance().setIllegalTransition(false);
        activity.exitApp();
        super.handleMessage(message);
    }
}
