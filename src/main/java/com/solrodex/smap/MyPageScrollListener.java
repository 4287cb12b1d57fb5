/*
 * Passes each scroll of the page's observable scroll view on to its banner. The banner is looked
 * up by the resource name bv_Banner on every call rather than cached.
 */
package com.solrodex.smap;

import com.solrodex.smap.ui.BannerView;
import com.solrodex.smap.ui.ObservableScrollView;

class MyPageScrollListener implements ObservableScrollView.OnScrollListener {

    final MyPageActivity activity;

    MyPageScrollListener(MyPageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onScrolled() {
        BannerView banner = (BannerView) activity
                .findViewById(activity.getResourceIdTypeId("bv_Banner"));
        banner.handleScroll();

    }
}
