/*
 * Opens the photo detail screen for one fixed character id, on every tap and with no repeat-tap
 * guard.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/**
 * カテゴリの各詳細位置画面遷移タップリスナ
 */
class PhotoCategoryDetailClickListener implements View.OnClickListener {
    private final PhotoCategoryActivity activity;

    PhotoCategoryDetailClickListener(PhotoCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 詳細画面遷移
        Intent intent = new Intent(activity.getApplication(), PhotoDetailActivity.class);
        // IDを付与する
        intent.putExtra("characterId", "00031");
        // Each tap starts a new screen, so fast taps can open it more than once.
        activity.startActivity(intent);
    }
}
