/*
 * Dialog button handler that closes the dialog it was clicked in, whichever button index was
 * pressed.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

class DismissDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    DismissDialogListener(SmapBaseActivity smapbaseactivity)
    {
        super();
        activity = smapbaseactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }

    final SmapBaseActivity activity;
}
