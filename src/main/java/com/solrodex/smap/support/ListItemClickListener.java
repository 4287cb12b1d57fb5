/*
 * Item click handler for TextView rows: it hides the DebugTool panel and starts the scenario named
 * on the row's first line.
 */
package com.solrodex.smap.support;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class ListItemClickListener implements AdapterView.OnItemClickListener {

	final DebugTool owner;

	ListItemClickListener(DebugTool paramDebugTool) {
		owner = paramDebugTool;
	}

	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int paramInt, long paramLong) {
		String script = ((TextView) paramView).getText().toString();
		owner.hidePanel();
		// Only the text before the first newline is passed, so a row reading "s01\nTitle" starts
		// "s01".
		owner.startScenario(script.split("\n")[0]);
	}

}
