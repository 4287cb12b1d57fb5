/*
 * On any message, whose content is not read, it requests a garbage collection and starts MyPage.
 * It then clears the global illegal-transition flag before passing the message to the base
 * Handler.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.support.GlobalPreferences;

class GoMyPageHandler extends Handler {

    final GoMyPageActivity activity;

    GoMyPageHandler(
        GoMyPageActivity activity) {

        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(
        Message msg) {

        System.gc();

        Intent intent = new Intent(this.activity.getApplicationContext(), MyPageActivity.class);
        // NEW_TASK lets the start work from the application context. CLEAR_TOP closes screens
        // above an existing MyPage instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.activity.startActivity(intent);

        GlobalPreferences.getInstance().setIllegalTransition(false);
        SgpLog.debug(GoMyPageActivity.TAG, "setIlligalTransition false");

        super.handleMessage(msg);
    }
}
