/*
 * Opens PhotoBonusActivity when the bonus button is clicked, reaching the activity through the
 * adapter it was built with.
 */
package com.solrodex.smap;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * ボーナスボタンのリスナー
 */
class PhotoInfoBonusClickListener implements View.OnClickListener {
	
	final PhotoInfoActivity.PhotoListAdapter footer;

	PhotoInfoBonusClickListener(PhotoInfoActivity.PhotoListAdapter photoListAdapter) {
		this.footer = photoListAdapter;
	}
	
	@Override
	public void onClick(View v) {
		// The intent is built with the application context but started from the activity itself,
		// and it carries no extras.
		final Context context = footer.activity.getApplicationContext();
		final Intent intent = new Intent(context, PhotoBonusActivity.class);
		footer.activity.startActivity(intent);
	}
}
