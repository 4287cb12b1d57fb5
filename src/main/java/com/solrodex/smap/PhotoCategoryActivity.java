package com.solrodex.smap;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.support.CharacterHelper;
import com.solrodex.smap.ui.UnreadImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo categories (from My page's photo button): one tile per category with a published
 * scenario, in the story shop's staggered two-column grid, with an unread mark when a character
 * of the category has an unseen still. A tile opens the category's characters; the PAC tile opens
 * its photos directly.
 */
public class PhotoCategoryActivity extends SmapBaseActivity {
	static final String TAG = PhotoCategoryActivity.class.getSimpleName();
	/** False when the tiles must be drawn again (first resume, or after a tile was opened). */
	boolean contentLoaded = false;
	private FrameLayout contentLayout;

	public Intent createInfoIntent(String category, String title) {
		Intent intent = new Intent(getApplicationContext(), PhotoCategoryInfoActivity.class);
		intent.putExtra("category", category);
		intent.putExtra("title", title);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mConfig.getLayoutId("photo_category_activity_layout"));
		setNavigationbar();
		setToolbarBack("page_title_photo_info", null);
		contentLayout = (FrameLayout) findViewById(getResourceIdTypeId("photoCategoryContent"));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!contentLoaded) {
			contentLayout.removeAllViews();
			showCategories(LoadDataManager.getInstance().getCategories());
			contentLoaded = true;
		}
	}

	private void showCategories(List<Chapter> categories) {
		// Six fixed slots by index. A category without a published scenario leaves its slot empty
		// instead of shifting the others.
		for (int i = 0; i < 6; i++) {
			String category = CharacterHelper.categoryAt(i);
			if (!CharacterHelper.hasPublicationScenario(categories, category)) {
				continue;
			}
			// The drawable suffix runs 01 to 06 from i + 1.
			Drawable image = mConfig.getDrawable("x02_06_photo_ctegory_0" + (i + 1));
			ImageView tile = new ImageView(this);
			tile.setImageDrawable(image);
			int row = i / 2;
			boolean left = i % 2 == 0;
			// The row pitch is 121, and the right column sits 86 lower. i=0 gives {6,10}, i=1
			// {163,96}, i=2 {6,131}, i=3 {163,217}. With a width of 151, the left tile ends at
			// 157, 6 short of the right tile.
			int[] margins = left ? new int[] { 6, 10 + 121 * row, 0, 0 } : new int[] { 163, 96 + 121 * row, 6, 0 };
			contentLayout.addView(tile, CharacterHelper.wrapLayout);
			adjustFrameView(tile, 151, 115, margins);

			ArrayList<String> characterIds = new ArrayList<String>();
			for (Chapter chapter : CharacterHelper.filterByCategory(categories, category)) {
				characterIds.add(chapter.getCharacterId());
			}
			if (CharacterHelper.hasExtractedStill(characterIds)) {
				// The mark sits 3 inside the tile's top-right corner.
				UnreadImageView unread = makeUnreadImageView(this);
				contentLayout.addView(unread, CharacterHelper.wrapLayout);
				// x = left + 134; for i=0 the mark sits at 140, 13.
				adjustFrameView(unread, 14, 14, new int[] { margins[0] + 151 - 14 - 3, margins[1] + 3, 0, 0 });
				unread.startBlink();
			}

			if (CharacterHelper.isPAC(category)) {
				tile.setOnClickListener(new PhotoCategoryDetailClickListener(this));
			} else {
				// The listener gets the slot index i, not the category name.
				tile.setOnClickListener(new PhotoCategoryItemClickListener(this, i));
			}
			SgpLog.debug(TAG, "category = " + category);
		}
	}
}
