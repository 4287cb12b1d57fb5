/*
 * Shows a waiting layout and, 1500 ms later, sends message 0 to a GoMyPageHandler built with this
 * activity.
 */
package com.solrodex.smap;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;

public class GoMyPageActivity extends SmapBaseActivity {
    static final String TAG = GoMyPageActivity.class.getSimpleName();

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mConfig.getLayoutId("go_mypage_activity_layout"));

        Handler handler = new GoMyPageHandler(this);
        handler.sendEmptyMessageDelayed(0, 1500);
    }
}
