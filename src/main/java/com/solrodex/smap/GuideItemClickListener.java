/*
 * List click handler that opens the guide detail screen for the tapped entry.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.EventEntry;

class GuideItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    GuideItemClickListener(StartupGuideListActivity startupguidelistactivity)
    {
        super();
        activity = startupguidelistactivity;
    }

    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        EventEntry evententry = (EventEntry)adapterview.getItemAtPosition(i);
        // A position with no entry leaves the click ignored.
        if(evententry != null)
        {
            // The detail activity reads the entry id from the "guideId" extra; the intent is built
            // from the application context and started from the list activity.
            Intent intent = new Intent(activity.getApplication(), StartupGuideDetailActivity.class);
            intent.putExtra("guideId", evententry.getId());
            activity.startActivity(intent);
        }
    }

    final StartupGuideListActivity activity;
}
