/*
 * Opens the FAQ detail screen for a tapped list row. It reads the FaqItem from the adapter at the
 * tapped position and passes its ID as the "faqId" extra.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.FaqItem;

class FaqItemClickListener
    implements
        AdapterView.OnItemClickListener {

    final FaqListActivity activity;

    FaqItemClickListener(
        FaqListActivity activity) {

        this.activity = activity;
    }

    @Override 
	public void onItemClick(
        AdapterView<?> parent, 
        View view, 
        int pos, 
        long id) {

        FaqItem item = (FaqItem) parent.getItemAtPosition(pos);

        // If the adapter returns null at that position, the tap is ignored.
        if (item != null) {

            Intent intent = new Intent(
                this.activity.getApplication(),
                FaqDetailActivity.class);

            intent.putExtra("faqId", item.getFaqId());

            this.activity.startActivity(intent);
        }
    }
}
