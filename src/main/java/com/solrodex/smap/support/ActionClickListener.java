/*
 * Click handler that hides the owning DebugTool's panel whenever the bound view is clicked.
 */
package com.solrodex.smap.support;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

	final DebugTool owner;

	ActionClickListener(DebugTool parent) {
		owner = parent;
	}

	public void onClick(View view) {
		owner.hidePanel();
	}

}
