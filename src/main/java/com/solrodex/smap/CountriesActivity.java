/*
 * Shows a single countries image under a toolbar with a back button. adjustImageView scales it to
 * the display width with zero margins and aligns it top-center. If the configured drawable is
 * missing, the ImageView keeps what the layout gives it and is not resized.
 */
package com.solrodex.smap;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;

import com.solrodex.sgp.util.SgpImageUtil;

public class CountriesActivity extends SmapBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    this.setContentView(mConfig.getLayoutId("countries_activity_layout"));
	    this.setToolbarBack("page_title_countries", null);

	    ImageView image = (ImageView)findViewById(getResourceIdTypeId("iv_countries"));
	    
	    Drawable drawable = mConfig.getDrawable("x02_01_countries_image");
		if (null != drawable) {
			image.setImageDrawable(drawable);
			int width = SgpImageUtil.getDispWidth(mActivity);
			this.adjustImageView(image, image.getDrawable(), width, new Integer[]{0,0,0,0}, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		}
	}
}
