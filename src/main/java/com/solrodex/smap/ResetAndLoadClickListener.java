/*
 * Click handler that resets game data, loads the named save, then dismisses and clears the
 * activity's current dialog.
 */
package com.solrodex.smap;

import android.view.View;

class ResetAndLoadClickListener
    implements android.view.View.OnClickListener
{

    ResetAndLoadClickListener(SmapBaseActivity smapbaseactivity, String s)
    {
        super();
        activity = smapbaseactivity;
        saveName = s;
    }

    public void onClick(View view)
    {
        activity.setGameDataInit();
        activity.loadGame(saveName);
        if(activity.mDialog != null)
        {
            // Clearing the reference lets later null checks on mDialog see that no dialog is open.
            activity.mDialog.dismiss();
            activity.mDialog = null;
        }
    }

    final SmapBaseActivity activity;
    final String saveName;
}
