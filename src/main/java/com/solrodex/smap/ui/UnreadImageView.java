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

	/** Shows the mark, blinking (MailCategoryActivity, MailCategoryInfoActivity, MyPage's mailbox badge). */
	public void startAnimation() {
		setVisibility(VISIBLE);
		android.view.animation.AlphaAnimation blink = new android.view.animation.AlphaAnimation(1f, 0.2f);
		blink.setDuration(500);
		blink.setRepeatMode(android.view.animation.Animation.REVERSE);
		blink.setRepeatCount(android.view.animation.Animation.INFINITE);
		startAnimation(blink);
	}
}
