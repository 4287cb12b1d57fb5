package com.solrodex.smap;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;

import com.solrodex.sgp.util.SgpImageUtil;

/**
 * Lovers list screen, opened from my page (iv_menBtn) and from the character
 * home page (charahome:go:men): one image at the display width, like CountriesActivity.
 */
public class MenActivity extends SmapBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(mConfig.getLayoutId("men_activity_layout"));
		this.setToolbarBack("page_title_men", null);

		ImageView image = (ImageView) findViewById(getResourceIdTypeId("iv_men"));

		Drawable drawable = mConfig.getDrawable("x02_01_men_image");
		// Without the drawable, the image stays empty and is not resized.
		if (null != drawable) {
			image.setImageDrawable(drawable);
			int width = SgpImageUtil.getDispWidth(mActivity);
			// Zero margins, scaled to the full display width and anchored at the top centre.
			this.adjustImageView(image, image.getDrawable(), width, new Integer[]{0,0,0,0}, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		}
	}
}
