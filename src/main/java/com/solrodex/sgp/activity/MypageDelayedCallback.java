/*
 * Dialog button listener that ignores buttonId and posts a new WebviewLauncher of the given
 * my-page activity, on a fresh Handler, to run 100 ms later.
 */
package com.solrodex.sgp.activity;

import android.os.Handler;

import com.solrodex.sgp.dialog.AlertDialogs;

/**
 * 遅延させる<br>
 *
 */
class MypageDelayedCallback implements AlertDialogs.ButtonListener {

    final SgpMypageActivity mypage;

    MypageDelayedCallback(SgpMypageActivity mypage) {
        this.mypage = mypage;
    }

    @Override
    public void onResult(int buttonId) {
        Handler h = new Handler();
        h.postDelayed(mypage.new WebviewLauncher(), 100);
    }
}
