/*
 * Opens the info screen for one category button. The index given when the listener was built picks
 * the prefix from CharacterHelper.categoryPrefixes and sets the label number.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.smap.support.CharacterHelper;

/**
 * カテゴリボタン画像クリックリスナ
 */
class PhotoCategoryItemClickListener implements View.OnClickListener {
    private final PhotoCategoryActivity activity;
    private final int index;

    PhotoCategoryItemClickListener(PhotoCategoryActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // For example, index 0 passes categoryPrefixes[0] and "カテゴリ 1". index must be within the
        // array, or the access throws.
        Intent intent = activity.createInfoIntent(CharacterHelper.categoryPrefixes[index], "カテゴリ " + (index + 1));

        // カテゴリボタン画像タップ時イベント生成
        activity.startActivity(intent);

        // お知らせの消去も兼ねて更新有無フラグをON
        activity.contentLoaded = false;
    }
}
