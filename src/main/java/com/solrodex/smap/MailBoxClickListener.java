/*
 * Click handler that moves from the mail notice to the mailbox screen, passing on the characterId
 * extra from the notice's own launching intent.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.smap.scenario.StartActivity;

class MailBoxClickListener
    implements android.view.View.OnClickListener
{

    MailBoxClickListener(YouHaveGotMailActivity youhavegotmailactivity)
    {
        super();
        activity = youhavegotmailactivity;
    }

    public void onClick(View view)
    {
        Intent intent = new Intent(activity.getApplicationContext(), MailBoxActivity.class);
        intent.putExtra("characterId", activity.getIntent().getStringExtra("characterId"));
        ((StartActivity)StartActivity.getCurrentActivity()).finish();
        // finish() only requests closing, so this activity can still start the mailbox intent
        // afterwards.
        activity.finish();
        activity.startActivity(intent);
    }

    final YouHaveGotMailActivity activity;
}
