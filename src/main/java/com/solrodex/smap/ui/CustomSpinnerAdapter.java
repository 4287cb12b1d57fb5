package com.solrodex.smap.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** The photo screens' filter spinner: each entry in the TextView textViewId of layoutId (custam_spinner_item). */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

	public CustomSpinnerAdapter(Context context, int layoutId, int textViewId, List<String> items) {
		// The adapter keeps items as its backing list; later changes to it need
		// notifyDataSetChanged to show.
		super(context, layoutId, textViewId, items);
	}
}
