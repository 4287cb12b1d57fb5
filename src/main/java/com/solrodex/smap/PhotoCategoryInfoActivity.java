package com.solrodex.smap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.support.CharacterHelper;
import com.solrodex.smap.support.FileStorageUtil;
import com.solrodex.smap.ui.UnreadImageView;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The characters of one photo category (extras "category", "title"): one tile per character,
 * its photo-story image from files/content/, with an unread mark when it has an unseen still.
 * A tile opens the character's photos (PhotoDetailActivity).
 */
public class PhotoCategoryInfoActivity extends SmapBaseActivity {
	static final String TAG = PhotoCategoryInfoActivity.class.getSimpleName();
	/** Guards against a second tap while the next screen starts; cleared on resume. */
	boolean resumed = false;
	/** False when the tiles must be drawn again. */
	boolean contentLoaded = false;
	String category;
	private FrameLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mConfig.getLayoutId("photo_category_info_activity_layout"));
		category = getIntent().getStringExtra("category");
		setNavigationbar();
		setToolbarBack("page_title_photo_info", null);
		contentLayout = (FrameLayout) findViewById(getResourceIdTypeId("photo_category_info_content"));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reset on each resume so taps work again after coming back.
		resumed = false;
		if (!contentLoaded) {
			contentLayout.removeAllViews();
			showCharacters(LoadDataManager.getInstance().getCategories());
			contentLoaded = true;
		}
	}

	@Override
	public void onBack(View v) {
		// Opens a new category screen rather than only closing this one.
		startActivity(new Intent(getApplicationContext(), PhotoCategoryActivity.class));
		finish();
	}

	private void showCharacters(List<Chapter> categories) {
		String contentPath = getFilesDir().getAbsolutePath() + "/content/";
		// Counts only the tiles placed, so skipped chapters leave no gap.
		int count = 0;
		for (Chapter chapter : CharacterHelper.filterByCategory(categories, category)) {
			String label = chapter.getPhotoId();
			// PAC chapters, chapters without a photo id and chapters not displayed get no tile.
			if ("PAC".equals(chapter.getType()) || StringUtils.isBlank(label) || !isCharacterDisplay(chapter)) {
				continue;
			}
			ImageView tile = new ImageView(this);
			Bitmap bmp = FileStorageUtil.loadBitmapIfExists(chapter.getImageFileName(), contentPath);
			tile.setImageBitmap(bmp);
			// Two columns, the right one 90 lower, with a row pitch of 125 (as the story shop's).
			int row = count / 2;
			// count 0 gives {6,10}, 1 {163,100}, 2 {6,135}, 3 {163,225}.
			int[] margins = count % 2 == 0 ? new int[] { 6, 10 + 125 * row, 0, 0 } : new int[] { 163, 100 + 125 * row, 6, 0 };
			contentLayout.addView(tile, CharacterHelper.wrapLayout);
			adjustFrameView(tile, 151, 115, margins);
			// Unread is checked by the chapter id, not the character id.
			if (LoadDataManager.getInstance().hasUnreadCategory(chapter.getId())) {
				UnreadImageView unread = makeUnreadImageView(this);
				contentLayout.addView(unread, CharacterHelper.wrapLayout);
				adjustFrameView(unread, 14, 14, new int[] { margins[0] + 151 - 14 - 3, margins[1] + 3, 0, 0 });
				unread.startBlink();
			}
			tile.setOnClickListener(new PhotoCategoryInfoClickListener(this, chapter.getCharacterId(), label));
			count++;
		}
	}
}
