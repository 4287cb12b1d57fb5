/*
 * Handles the scenario download that fetches a story still's thumbnail again. It clears the
 * pending flags, saves the still for result codes 200 and 803, and rebuilds the story list while
 * keeping the scroll position.
 */
package com.solrodex.smap;

import android.widget.Toast;

import com.solrodex.smap.content.ScenarioDownloader;

/**
 * シナリオダウンロード完了リスナ
 */
class PhotoDetailScenarioCallback implements ScenarioDownloader.ScenarioListener {
    private final PhotoDetailStoryClickListener parent;
    
    PhotoDetailScenarioCallback(PhotoDetailStoryClickListener parent) {
        this.parent = parent;
    }
    
    @Override
    public void onScenarioResult(int resultId, String resultData, String scenarioData) {
        // The flags are cleared first, so another download (or tap) can start whatever the result.
        PhotoDetailActivity.isPurchasePending = false;
        parent.holder.activity.refreshPending = false;

        // Null result data skips both saving and the list refresh.
        if (null == resultData) {
            return;
        }
        switch (resultId) {
        // 200 saves silently; 803 shows a short toast and then saves. Any other code saves nothing
        // but still rebuilds the list.
        case 200:
            // キャッシュファイルへ保存処理
            parent.holder.activity.createScenarioStill(resultData);
            break;
        case 803:
            // キャッシュファイルへ保存処理
            Toast.makeText(parent.holder.activity.mActivity,
                    parent.holder.activity.mConfig.getString("dialog_msg_photo_detail_thmbnails"), Toast.LENGTH_SHORT).show();
            parent.holder.activity.createScenarioStill(resultData);
            break;
        default:
            break;
        }

        // リストビューの位置を記憶して更新する
        if (parent.holder.activity.photoListView.getChildAt(0) == null) {
            return;
        }
        // For example, first visible row 5 scrolled up 30 px gives index 5 and top -30.
        // setSelectionFromTop restores that after the new adapter resets scrolling.
        int index = parent.holder.activity.photoListView.getFirstVisiblePosition();
        int top = parent.holder.activity.photoListView.getChildAt(0).getTop();

        parent.holder.activity.photoListView.setAdapter(parent.holder.activity.buildStoryAdapter());
        parent.holder.activity.photoListView.setSelectionFromTop(index, top);
    }
}
