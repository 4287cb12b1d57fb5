package com.solrodex.smap.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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

	/** Shows the mark, blinking. */
	public void startBlink() {
		setVisibility(View.VISIBLE);
		AlphaAnimation blink = new AlphaAnimation(1.0f, 0.0f);
		// Fades 1 to 0 in 500 ms, then back, so one full blink lasts 1 s and repeats until
		// stopBlink.
		blink.setDuration(500);
		blink.setRepeatMode(Animation.REVERSE);
		blink.setRepeatCount(Animation.INFINITE);
		// This is View.startAnimation(Animation); the no-argument startAnimation() below is a
		// different overload, so there is no loop.
		startAnimation(blink);
	}

	/** Stops the blinking and hides the mark. */
	public void stopBlink() {
		// clearAnimation ends the endless repeat before hiding.
		clearAnimation();
		setVisibility(View.GONE);
	}

	public void show() { startBlink(); }

	public void hide() { stopBlink(); }

	public void showUnread() { startBlink(); }

	public void hideUnread() { stopBlink(); }

	/** Shows the mark, blinking (the mail screens and MyPage's mailbox badge). */
	public void startAnimation() { startBlink(); }
}
