/*
 * Item click handler that passes the full text of the clicked TextView row to
 * DebugTool.startPlayback.
 */
package com.solrodex.smap.support;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class ListItemSelectListener implements AdapterView.OnItemClickListener {

	final DebugTool owner;

	ListItemSelectListener(DebugTool dtool) {
		owner = dtool;
	}

	public void onItemClick(AdapterView<?> av, View v, int n, long lv) {
		// The row view must be a TextView, or this cast throws ClassCastException.
		String source = ((TextView) v).getText().toString();
		owner.startPlayback(source);
	}

}
