/*
 * Routes clicks on the invite screen by comparing the clicked view's ID with the button IDs stored
 * on the activity. Each match calls the activity's copy, Facebook, Twitter, mail, photo bonus or
 * send action.
 */
package com.solrodex.smap;

import android.view.View;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.dialog.AlertDialogs;

class InviteClickListener implements View.OnClickListener {

    final InviteActivity activity;

    InviteClickListener(
        InviteActivity activity) {

        this.activity = activity;
    }

	//各種ボタンイベント
	@Override
	public void onClick(View v) {
    	// IDs are checked in order and the first match wins. A view with none of these IDs does
    	// nothing.
    	int vid = v.getId();
    	if (vid == this.activity.copyButtonId) {

			this.activity.copyInviteCode();
		}
    	else if (vid == this.activity.facebookButtonId) {

			this.activity.callFacebook();
		}
    	else if (vid == this.activity.twitterButtonId) {

			this.activity.callTwitter();
		}
    	else if (vid == this.activity.mailButtonId) {

			this.activity.callShareMailer();
		}
    	else if (vid == this.activity.bonusButtonId) {

			this.activity.openPhotoBonus();
		}
    	else if (vid == this.activity.okButtonId) {

    		// Sending needs a network connection. Without one, an error message read from the
    		// config is shown and nothing is sent.
    		if (SgpUtility.isNetworkConnected(this.activity.getApplicationContext())) {
                //通信接続している場合
                this.activity.sendInvitation();
            }
            else {

    			AlertDialogs.showDialog(
                    this.activity.mActivity,
                    this.activity.mConfig.getString("dialog_msg_invite_connect_error"));
    		}
		}
	}
}
