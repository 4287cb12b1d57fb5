package com.solrodex.smap.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The "unread" mark image (drawable x02_01_unread), made in code by
 * SmapBaseActivity.makeUnreadImageView or inflated from the uiv_* views of the layouts.
 */
public class UnreadImageView extends ImageView {

	public UnreadImageView(Context context) {
		super(context);
	}

	public UnreadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
