package com.solrodex.smap.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The my-page banner (bv_Banner). MyPageScrollListener tells it when the page scrolls; it then
 * draws itself again at its new place.
 */
public class BannerView extends ImageView {

	public BannerView(Context context) {
		super(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void handleScroll() {
		// invalidate only asks for a redraw on the next frame; it neither moves the view nor
		// requests a new layout.
		invalidate();
	}
}
