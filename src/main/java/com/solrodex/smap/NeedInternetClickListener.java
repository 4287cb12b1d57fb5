/*
 * Shows a plain dialog with the config text dialog_msg_need_internet_access, hosted on the page's
 * mActivity. The tap starts nothing else and uses no click flag.
 */
package com.solrodex.smap;

import android.view.View;

import com.solrodex.sgp.dialog.AlertDialogs;

class NeedInternetClickListener implements View.OnClickListener {

    final MyPageActivity activity;

    NeedInternetClickListener(MyPageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertDialogs.showDialog(activity.mActivity, activity.mConfig
                .getString("dialog_msg_need_internet_access"));
    }
}
