/*
 * Handles taps on story stills. The tag gives the position in storyPhotos. Status-0 or locked
 * items only release the tap guard. Unlocked items open the enlarged view when a cached thumbnail
 * exists; otherwise they download the scenario again, one download at a time under the static
 * isPurchasePending flag.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.content.ScenarioDownloader;
import com.solrodex.smap.ItemDetailData;
import com.solrodex.smap.support.FileStorageUtil;

/**
 * ストーリースチルクリックイベントのリスナ
 */
class PhotoDetailStoryClickListener implements View.OnClickListener {
    /**
     * Package-visible so PhotoDetailScenarioCallback can reach the activity through it.
     */
    final PhotoDetailActivity.StoryPhotoListAdapter holder;
    private final PhotoDetailActivity activity;
    
    PhotoDetailStoryClickListener(PhotoDetailActivity.StoryPhotoListAdapter holder, PhotoDetailActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        
        // refreshPending blocks repeated taps. The status-0 and locked branches clear it again.
        // Opening the enlarged view leaves it set until this screen resumes; the download's
        // callback clears it.
        if (holder.activity.refreshPending == true) {
            SgpLog.debug(PhotoDetailActivity.logTag, "mIsClickEvent return");
            return;
        }
        holder.activity.refreshPending = true;
        
        // A tag of "4" selects storyPhotos.get(4).
        ItemDetailData item = holder.storyPhotos.get(Integer.parseInt(v.getTag().toString()));
        if (item.getStatus() == 0) {
            holder.activity.refreshPending = false;
        } else {
            if (item.isLocked() == true) {
                holder.activity.refreshPending = false;
            } else {
                // キャッシュファイルのチェック
                if (FileStorageUtil.decodeBitmapStream(item.getFileName(), 
                        holder.activity.getCacheDir().getAbsolutePath() + "/stillCache/Thumbnail/") != null) {
                    // サムネイル画像が存在する場合のみタップ時に拡大画面に遷移
                    Intent intent = new Intent(holder.activity.getApplicationContext(), PhotoEnlargeActivity.class);
                    // Story taps pass the title, message and file name along with the ids.
                    intent.putExtra("still_type", "story");
                    intent.putExtra("photo_still_id", item.getStillId());
                    intent.putExtra("photo_character_id", holder.activity.characterId);
                    intent.putExtra("photo_title", item.getTitle());
                    intent.putExtra("photo_message", item.getMessage());
                    intent.putExtra("photo_file_name", item.getFileName());
                    holder.activity.startActivity(intent);
                    // 詳細画面で見たと同等にする
                    item.setViewStatus(1);
                } else {
                    // サムネイル画像を再取得
                    if (PhotoDetailActivity.isPurchasePending == false) {
                        // Set before the download, so a second missing-thumbnail tap does not
                        // start another; the callback clears it. If a download is already pending,
                        // nothing starts here and refreshPending stays set until that callback
                        // runs.
                        PhotoDetailActivity.isPurchasePending = true;

                        // The callback gets this listener and reaches the activity through holder.
                        ScenarioDownloader downloader = new ScenarioDownloader(holder.activity.mActivity,
                                new PhotoDetailScenarioCallback(this));
                        downloader.downloadScenario(item.getScenarioId());
                    }
                }
            }
        }
    }
}
