/*
 * Click handler that closes the given mail notice activity, using the in_down and out_down
 * animation resources.
 */
package com.solrodex.smap;

import android.view.View;

class FinishClickListener
    implements android.view.View.OnClickListener
{

    FinishClickListener(YouHaveGotMailActivity youhavegotmailactivity)
    {
        super();
        activity = youhavegotmailactivity;
    }

    public void onClick(View view)
    {
        activity.finish();
        // Called right after finish() so these animations replace the default closing transition.
        activity.overridePendingTransition(activity.mConfig.getResourceId("in_down", "anim"), activity.mConfig.getResourceId("out_down", "anim"));
    }

    final YouHaveGotMailActivity activity;
}
