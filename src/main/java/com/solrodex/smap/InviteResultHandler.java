/*
 * Turns the result code of an invitation registration into one alert on the invite activity,
 * looking up each message by key in the activity's config. Code 0 is the only branch that also
 * changes stored state.
 */
package com.solrodex.smap;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.smap.content.InvitationRegistrar;
import com.solrodex.smap.support.GlobalPreferences;

class InviteResultHandler implements InvitationRegistrar.Callback {
    final InviteActivity activity;

    InviteResultHandler(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRegistered(int errorCode, boolean hasMessage) {
        // Each known code picks its own message key. Code 9 and every unlisted code share the
        // generic error text, so a code of 3 shows the same alert as 9.
        switch (errorCode) {
            case 0: {
                AlertDialogs.showDialog(activity.mActivity, activity.mConfig.getString("dialog_msg_invite_photo_unlock"));

                // On success the stored last sync time is overwritten with -1, replacing whatever
                // time was kept before.
                GlobalPreferences.getInstance().setLastSyncTime(-1l);
            }
            break;

            case 2: {
                AlertDialogs.showDialog(activity.mActivity, activity.mConfig.getString("dialog_msg_invite_id_input_error"));
            }
            break;

            case 1: {
                AlertDialogs.showDialog(activity.mActivity, activity.mConfig.getString("dialog_msg_invite_linked_error"));
            }
            break;

            case 4: {
                AlertDialogs.showDialog(activity.mActivity, activity.mConfig.getString("dialog_msg_invite_notbuy_error"));
            }
            break;

            case 9: {
                AlertDialogs.showDialog(activity.mActivity, activity.mConfig.getString("SGP_MSG_ERR_OTHER"));
            }
            break;

            default: {
                AlertDialogs.showDialog(activity.mActivity, activity.mConfig.getString("SGP_MSG_ERR_OTHER"));
            }
            break;
        }
    }
}
