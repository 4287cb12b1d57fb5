package com.solrodex.smap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.support.CharacterHelper;
import com.solrodex.smap.support.FileStorageUtil;
import com.solrodex.smap.ui.UnreadImageView;

import java.util.List;

/**
 * The characters of one mail category (extras "category", "title", from
 * MailCategoryActivity.createCategoryIntent): one tile per character, laid out like the
 * category screen; a tile opens that character's mailbox (MailCategoryInfoClickListener).
 */
public class MailCategoryInfoActivity extends SmapBaseActivity {
    static final String LOG_TAG = MailCategoryInfoActivity.class.getSimpleName();
    /** Double-tap guard, set by the click listener and cleared on resume. */
    boolean needsRefresh;
    /** Cleared by the click listener; the tiles are drawn again (unread marks) on the next resume. */
    boolean displayed;
    String category;
    FrameLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mConfig.getLayoutId("mail_category_info_activity_layout"));
        setNavigationbar();
        setToolbarBack("page_title_mail_category", null);
        category = getIntent().getStringExtra("category");
        contentLayout = (FrameLayout) findViewById(getResourceIdTypeId("mail_category_info_content"));
        // Draws once here. Because this sets displayed, the first onResume does not draw again.
        showCharacters();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the double-tap guard whenever the screen comes back.
        needsRefresh = false;
        if (!displayed) {
            showCharacters();
        }
    }

    void showCharacters() {
        // Old tiles are removed first, so a redraw replaces them instead of stacking new ones on
        // top.
        contentLayout.removeAllViews();
        String ownerId = mApplication.getOwnerId();
        String contentPath = getFilesDir().getAbsolutePath() + "/content/";
        List<Chapter> chapters = CharacterHelper.filterByCategory(LoadDataManager.getInstance().getCategories(), category);
        int count = 0;
        for (Chapter chapter : chapters) {
            // Skipped characters take no slot, so count numbers only the tiles shown.
            if ("PAC".equals(chapter.getType()) || !isCharacterDisplay(chapter)) {
                continue;
            }
            // Two columns, 151x115 tiles, as on the category screen.
            int left = (count % 2 == 0) ? 6 : 163;
            // Rows are 121 apart, which is the 115 tile height plus a 6 gap. Example: count 2 is
            // at left 6, top 131, and count 3 is at left 163, top 131.
            int top = 10 + 121 * (count / 2);
            ImageView tile = new ImageView(this);
            Bitmap bmp = FileStorageUtil.loadBitmapIfExists(chapter.getMailInfo(), contentPath);
            tile.setImageBitmap(bmp);
            tile.setContentDescription(chapter.getName());
            contentLayout.addView(tile, CharacterHelper.wrapLayout);
            adjustFrameView(tile, 151, 115, new int[] { left, top, 0, 0 });
            tile.setOnClickListener(new MailCategoryInfoClickListener(this, chapter.getCharacterId()));
            if (CharacterHelper.hasUnreadAcquisitionMail(ownerId, chapter.getCharacterId())) {
                UnreadImageView unread = makeUnreadImageView(this);
                // Added after the tile so the mark is drawn on top of it.
                contentLayout.addView(unread, CharacterHelper.wrapLayout);
                // The 14x14 mark sits 3 px inside the tile's top-right corner: x = left + 134, y =
                // top + 3.
                adjustFrameView(unread, 14, 14, new int[] { left + 151 - 14 - 3, top + 3, 0, 0 });
                unread.startAnimation();
            }
            count++;
        }
        SgpLog.debug(LOG_TAG, "characters = " + count);
        // Set only after drawing, so onResume skips redrawing until the click listener clears the
        // flag.
        displayed = true;
    }
}
