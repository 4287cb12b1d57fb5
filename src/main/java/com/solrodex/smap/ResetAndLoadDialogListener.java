/*
 * Dialog button version of reset-and-load: it resets game data, loads the named save, and closes
 * the dialog it was clicked in, leaving activity.mDialog unchanged.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

class ResetAndLoadDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    ResetAndLoadDialogListener(SmapBaseActivity smapbaseactivity, String s)
    {
        super();
        activity = smapbaseactivity;
        saveName = s;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.setGameDataInit();
        activity.loadGame(saveName);
        dialoginterface.dismiss();
    }

    final SmapBaseActivity activity;
    final String saveName;
}
