/*
 * Forwards every scroll position change to one optional listener after the ScrollView has updated
 * itself. The listener gets no offsets, so it must read the position from the view if it needs it.
 */
package com.solrodex.smap.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener (my page: MyPageScrollListener) when it scrolls
 * (osv_scrollView).
 */
public class ObservableScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScrolled();
	}

	private OnScrollListener listener;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any earlier listener; passing null stops the notifications.
	 */
	public void setOnScrollListener(OnScrollListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onScrolled();
		}
	}
}
