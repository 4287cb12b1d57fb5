/*
 * Shows the story category menu: a prologue button plus up to six category image buttons in a
 * staggered two-column grid inside a FrameLayout. onCreate must find contentLayout and load
 * storyCategories from LoadDataManager before it calls showCategories, because showCategories
 * reads both fields. Taps go to listeners built with this activity. makeToBuyStoryIntent builds
 * the Intent that carries a category and a title to BuyStoryCategoryInfoActivity.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrodex.sgp.BaseActivity;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.content.ScenarioDownloader;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.Chapter;
import com.solrodex.smap.support.CharacterHelper;

import java.util.List;

public class BuyStoryCategoryActivity extends SmapBaseActivity {
	// ログ表示用TAGメッセージ
	static final String TAG = BuyStoryCategoryActivity.class.getSimpleName();
	private final String categoryContentIdName = "storyCategoryContent";
	public BaseActivity activity = null;
	public boolean initialized = false;
	public List<Chapter> storyCategories = null;
	public FrameLayout contentLayout = null;

	/**
	 * The extra keys "category" and "title" must match the ones
	 * BuyStoryCategoryInfoActivity.onCreate reads with getStringExtra.
	 */
	public Intent makeToBuyStoryIntent(String category, String title) {
		SgpLog.debug(TAG, "makeToBuyStoryIntent category = " + category
				+ " titile = " + title);
		Intent intent = new Intent(getApplicationContext(),
				BuyStoryCategoryInfoActivity.class);
		intent.putExtra("category", category);
		intent.putExtra("title", title);
		return intent;
	}

	/**
	 * 公開中のカテゴリのボタンを2列に並べて表示する。
	 */
	public void showCategories(final List<Chapter> scList) {
		// Index sci picks the category and the grid slot.
		for (int sci = 0; sci < 6; sci++) {
			final String category = CharacterHelper.categoryAt(sci);
			boolean isShow = CharacterHelper.hasPublicationScenario(
					storyCategories, category);
			// A hidden category still uses up its index, so the other buttons keep their fixed
			// positions and leave a gap rather than moving up.
			if (!isShow) {
				SgpLog.debug(TAG, "!isShow contunie");
				continue;
			}
			// If the category matches none of the six checks, the ImageView is added with a null
			// drawable.
			Drawable bgImage = null;
			if (CharacterHelper.isPirateBL(category)) {
				bgImage = mConfig.getDrawable("x02_06_photo_ctegory_01");
			} else if (CharacterHelper.isNavyQC(category)) {
				bgImage = mConfig.getDrawable("x02_06_photo_ctegory_02");
			} else if (CharacterHelper.isNavySI(category)) {
				bgImage = mConfig.getDrawable("x02_06_photo_ctegory_03");
			} else if (CharacterHelper.isPirateGS(category)) {
				bgImage = mConfig.getDrawable("x02_06_photo_ctegory_04");
			} else if (CharacterHelper.isExtraHL(category)) {
				bgImage = mConfig.getDrawable("x02_06_photo_ctegory_05");
			} else if (CharacterHelper.isPAC(category)) {
				bgImage = mConfig.getDrawable("x02_06_photo_ctegory_06");
			}
			ImageView buttonImageView = new ImageView(this);
			buttonImageView.setImageDrawable(bgImage);
			// rest is the row and divisionCount is the column (sci modulo 2). Left-column buttons
			// start at top 10 and right-column buttons at top 96, and each row adds 121. For
			// example, sci 3 gives row 1, right column, margins 163, 217, 6, 0.
			int rest = sci / 2;
			int divisionCount = sci - (rest * 2);
			int marginLeft = 0;
			int marginTop = 0;
			int marginRight = 0;
			int marginBottom = 0;
			boolean isEvenNumber = 0 == divisionCount;
			if (isEvenNumber) {
				marginLeft = 6;
				marginTop = 10 + (121 * rest);
				marginRight = 0;
			} else {
				marginLeft = 163;
				marginTop = 96 + (121 * rest);
				marginRight = 6;
			}
			int[] margins = new int[] { marginLeft, marginTop, marginRight,
					marginBottom };
			contentLayout.addView(buttonImageView, CharacterHelper.wrapLayout);
			adjustFrameView(buttonImageView, 151, 115, margins);
			SgpLog.warning(TAG, "category = " + category);
			// PAC categories open through CharaHomeLauncherListener, and every other category
			// passes its index sci to CategoryClickListener.
			if (CharacterHelper.isPAC(category)) {
				buttonImageView
						.setOnClickListener(new CharaHomeLauncherListener(this));
			} else {
				buttonImageView.setOnClickListener(new CategoryClickListener(this, sci));
			}
		}
	}

	ScenarioDownloader.ScenarioListener purchaseListener = new ScenarioDownloadListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SgpLog.debug(TAG, "BuyStoryCategoryActivity onCreate");
		this.setContentView(mConfig.getLayoutId("story_category_activity_layout"));
		setNavigationbar();
		setToolbar("page_title_story_category", null);
		int layoutId = getResourceIdTypeId(categoryContentIdName);
		contentLayout = (FrameLayout) this.findViewById(layoutId);
		storyCategories = LoadDataManager.getInstance().getCategories();
		activity = BuyStoryCategoryActivity.this;

		// プロローグボタン
		ImageView imgView = (ImageView) findViewById(getResourceIdTypeId("story_prologue"));
		Drawable bgImage = null;
		bgImage = mConfig.getDrawable("x03_01_story_prologue");
		imgView.setImageDrawable(bgImage);
		// The prologue button is 151 by 80 and starts at top 10, like the first category row, with
		// left margin 157 and right margin 6.
		int marginLeft = 157;
		int marginTop = 10;
		int marginRight = 6;
		int marginBottom = 0;
		int width = 151;
		int height = 80;
		adjustFrameView(imgView, width, height, new int[] { marginLeft,
				marginTop, marginRight, marginBottom });
		imgView.setOnClickListener(new PrologueDownloadClickListener(this));
		showCategories(storyCategories);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
