/*
 * Click handler that loads the named save, then dismisses and clears the activity's current
 * dialog.
 */
package com.solrodex.smap;

import android.view.View;

class LoadGameClickListener
    implements android.view.View.OnClickListener
{

    LoadGameClickListener(SmapBaseActivity smapbaseactivity, String s)
    {
        super();
        activity = smapbaseactivity;
        saveName = s;
    }

    public void onClick(View view)
    {
        activity.loadGame(saveName);
        if(activity.mDialog != null)
        {
            activity.mDialog.dismiss();
            // Cleared so later null checks on mDialog treat no dialog as open.
            activity.mDialog = null;
        }
    }

    final SmapBaseActivity activity;
    final String saveName;
}
