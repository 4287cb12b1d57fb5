/*
 * Opens the photo detail screen for the character id given when the listener was built. Taps do
 * nothing without an id or with an empty label. The activity's resumed field blocks further taps
 * once one screen has started.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;

/**
 * 詳細表示クリックリスナ
 */
class PhotoCategoryInfoClickListener implements View.OnClickListener {
    private final PhotoCategoryInfoActivity activity;
    private final String characterId;
    private final String label;

    PhotoCategoryInfoClickListener(PhotoCategoryInfoActivity activity, String characterId, String label) {
        this.activity = activity;
        this.characterId = characterId;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        if (null == characterId) {
            return;
        }

        // TextUtils.isEmpty treats null and "" alike, so both stop the tap.
        if (TextUtils.isEmpty(label)) {
            return;
        }

        // 連続で画面遷移させないためチェック
        if (activity.resumed) {
            SgpLog.debug(PhotoCategoryInfoActivity.TAG, "mIsClickEvent return");
            return;
        }

        // お知らせの消去も兼ねて更新有無フラグをON
        activity.resumed = true;
        activity.contentLoaded = false;
        Intent intent = new Intent(activity.getApplication(), PhotoDetailActivity.class);
        // IDを付与する
        intent.putExtra("characterId", characterId);
        // The characterId extra matches the key used by the other photo detail launchers.
        activity.startActivity(intent);
    }
}
