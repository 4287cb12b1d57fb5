/*
 * Forwards a tap to the page activity's callFacebook; there is no click-flag guard.
 */
package com.solrodex.smap;

import android.view.View;

class FacebookClickListener implements View.OnClickListener {

    final MyPageActivity activity;

    FacebookClickListener(MyPageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.callFacebook();
    }
}
