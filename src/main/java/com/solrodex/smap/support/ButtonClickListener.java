/*
 * Click handler that disables the clicked button and then starts a DebugTool.TextChecker load task
 * bound to the held text and scroll views.
 */
package com.solrodex.smap.support;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

class ButtonClickListener implements View.OnClickListener {

	final TextView textView;
	final ScrollView scrollView;
	final DebugTool owner;

	ButtonClickListener(DebugTool owner, TextView view, ScrollView scroll) {
		this.owner = owner;
		textView = view;
		scrollView = scroll;
	}

	@Override
	public void onClick(View view) {
		// A disabled view gets no further clicks, so this button cannot start a second task until
		// something re-enables it.
		view.setEnabled(false);
		owner.new TextChecker(textView, scrollView, (Button) view).runLoadTask();
	}

}
