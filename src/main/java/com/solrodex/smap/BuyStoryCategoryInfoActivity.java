/*
 * Lists the chapters of one story category as a staggered two-column grid of thumbnails. onCreate
 * reads the category and title extras, picks the header image for that category, resolves the
 * content directory and the FrameLayout, then calls showCharacters with LoadDataManager's
 * chapters. showCharacters filters the chapters, loads each thumbnail from the content directory
 * and places it by a running count of tiles already placed. onBack returns by starting
 * BuyStoryCategoryActivity afresh and finishing this activity.
 */
package com.solrodex.smap;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.Chapter;
import com.solrodex.smap.support.CharacterHelper;
import com.solrodex.smap.support.FileStorageUtil;
import com.solrodex.smap.support.GlobalPreferences;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 商品購入リスト表示
 */
public class BuyStoryCategoryInfoActivity extends SmapBaseActivity {
    // ログ表示用TAGメッセージ
    static final String TAG = BuyStoryCategoryInfoActivity.class.getSimpleName();
    private final String contentIdName = "buy_story_category_content";
    boolean isReturning = false;
    public String category = null;
    public String title = null;
    public FrameLayout contentLayout = null;
    public List<Chapter> storyItems = null;
    public String contentPath = null;

    public BuyStoryCategoryInfoActivity() {
        super();
    }

    @SuppressLint("NewApi")
    public void showCharacters(final List<Chapter> css) {
        // filterByCategory narrows the list first, and the loop below still checks the PAC type,
        // an empty category and the prefix match. A chapter must pass every one of these checks to
        // get a tile.
        final List<Chapter> list = CharacterHelper
                .filterByCategory(css, category);
        // count numbers only the tiles actually placed, unlike sci, so skipped chapters leave no
        // gap in the grid.
        int count = 0;
        int sci = 0;
        int thumbSize = list.size();
        for (; sci < thumbSize; sci++) {
            Chapter chapter = list.get(sci);
            if (chapter.getType().equals("PAC")) {
                // PACコンテンツは、処理をスキップする。
                continue;
            }
            if (StringUtils.isEmpty(chapter.getCategory())) {
                continue;
            }

            if (!chapter.getCategory().startsWith(category)) {
                continue;
            }
            // isRead holds the result of hasUnreadChapter. When it is true the tile needs a bitmap
            // and gets a CharaHomeClickListener for the chapter id. When it is false the tile is
            // shown without a listener, even if bmp is null.
            boolean isRead = CharacterHelper.hasUnreadChapter(chapter);
            String imagePath = chapter.getImagePath();
            if (StringUtils.isNotBlank(imagePath)) {
                boolean isDisplay = isCharacterDisplay(chapter);
                if (isDisplay) {
                    ImageView liView = new ImageView(this);
                    final String characterId = chapter.getId();
                    Bitmap bmp = FileStorageUtil.loadBitmapIfExists(imagePath,
                            contentPath);
                    // A tile that would get a listener but has no bitmap is skipped before count
                    // advances, so it takes no slot.
                    if (null == bmp && isRead) {
                        SgpLog.error(TAG, "bitmap null");
                        continue;
                    } else {
                        liView.setImageBitmap(null);
                        if (!isRead) {
                            liView.setImageBitmap(bmp);
                            liView.setVisibility(View.VISIBLE);
                        } else {
                            liView.setImageBitmap(bmp);
                            liView.setVisibility(View.VISIBLE);
                            liView.setOnClickListener(new CharaHomeClickListener(
                                    this, characterId));
                        }
                    }
                    // For count 0 and 1, rest and divisionCount stay 0. From 2 on, rest is the row
                    // and divisionCount is the column (count modulo 2). Left tiles sit at top 10 +
                    // 125 × row with left margin 6, and right tiles sit at top 100 + 125 × row
                    // with margins 163 and 6. For example, count 5 gives row 2, right column, top
                    // 350.
                    int divisionCount = 0;
                    int rest = 0;
                    if (count >= 2) {
                        rest = count / 2;
                        divisionCount = count - (rest * 2);
                    }
                    SgpLog.debug(TAG, "count = " + count + " rest = " + rest
                            + " divisionCount = " + divisionCount);
                    // The first two cases give tops 10 and 100, the same values the general branch
                    // computes for row 0.
                    if (count == 0) {
                        // （左上）1タイトル
                        int margin_Height = 10 + (divisionCount * 125);
                        SgpLog.info(TAG, "キャラ1番目(左上) height = " + margin_Height);
                        contentLayout
                                .addView(liView, CharacterHelper.wrapLayout);
                        adjustFrameView(liView, 151, 115,
                                new int[] { 6, margin_Height, 0, 0 });
                    } else if (count == 1) {
                        // （右上）
                        int margin_Height = 100 + (divisionCount * 125);
                        SgpLog.info(TAG, "キャラ2番目(右上) height = " + margin_Height);
                        contentLayout
                                .addView(liView, CharacterHelper.wrapLayout);
                        adjustFrameView(liView, 151, 115,
                                new int[] { 163, margin_Height, 6, 0 });
                    } else {
                        // 偶数の場合
                        if (divisionCount == 0) {
                            // 【左】
                            int margin_Height = 10 + (rest * 125);
                            SgpLog.debug(TAG, "以後偶数 height = " + margin_Height);
                            contentLayout.addView(liView,
                                    CharacterHelper.wrapLayout);
                            adjustFrameView(liView, 151, 115,
                                    new int[] { 6, margin_Height, 0, 0 });
                        } else if (divisionCount == 1) {
                            // 【右】
                            // 奇数の場合（右側の場合だけ、横方向にマージンを+方向する）
                            contentLayout
                                    .addView(liView, CharacterHelper.wrapLayout);
                            adjustFrameView(liView, 151, 115,
                                    new int[] { 163, 100 + (rest * 125), 6, 0 });
                        }
                    }
                    // count rises only here, after a tile has been added, which is what packs the
                    // grid.
                    contentLayout.invalidate();
                    count++;
                }
            }
        }
    }

    @Override
    public void onBack(View v) {
        // Returns by starting a new BuyStoryCategoryActivity and finishing this one instead of
        // using the back stack. The illegal-transition preference is cleared between the two
        // steps.
        final Intent intent = new Intent(getApplicationContext(),
                BuyStoryCategoryActivity.class);
        startActivity(intent);
        GlobalPreferences.getInstance().setIllegalTransition(false);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mConfig.getLayoutId("story_category_info_activity_layout"));
        Intent intent = getIntent();
        // These extras come from makeToBuyStoryIntent or CharaHomeActivity.createCategoryIntent.
        // category then drives the header choice below and the prefix match in showCharacters.
        category = intent.getStringExtra("category");
        title = intent.getStringExtra("title");
        setNavigationbar();
        setToolbarBack("page_title_buy_story", null);
        LoadDataManager datagManager = LoadDataManager.getInstance();
        storyItems = datagManager.getCategories();
        // FileStorageUtil.loadBitmapIfExists resolves each chapter's image path against this
        // directory.
        contentPath = this.getFilesDir().getAbsolutePath() + "/content/";

        Drawable bachgroundImage = null;
        ImageView imgView = (ImageView) findViewById(getResourceIdTypeId("buy_category_title_image"));
        // Only five categories have a header image here. For any other category, including PAC,
        // the layout's own drawable stays, but the view is still resized below.
        if (CharacterHelper.isPirateBL(category)) {
            bachgroundImage = mConfig.getDrawable("x03_01_ctitle_01");
        } else if (CharacterHelper.isNavyQC(category)) {
            bachgroundImage = mConfig.getDrawable("x03_01_ctitle_02");
        } else if (CharacterHelper.isNavySI(category)) {
            bachgroundImage = mConfig.getDrawable("x03_01_ctitle_03");
        } else if (CharacterHelper.isPirateGS(category)) {
            bachgroundImage = mConfig.getDrawable("x03_01_ctitle_04");
        } else if (CharacterHelper.isExtraHL(category)) {
            bachgroundImage = mConfig.getDrawable("x03_01_ctitle_05");
        }
        if (null != bachgroundImage) {
            imgView.setImageDrawable(bachgroundImage);
            imgView.invalidate();
        }
        adjustFrameView(imgView, 151, 90, new int[] { 157, 0, 6, 0 });

        // contentLayout must be assigned before showCharacters runs, because every tile is added
        // to it.
        int layoutId = getResourceIdTypeId(contentIdName);
        contentLayout = (FrameLayout) this.findViewById(layoutId);
        showCharacters(storyItems);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isReturning = false;
    }
}
