/*
 * Handles taps on stills in the album list. The view's tag gives the position in the adapter's
 * photos. A status-0 still with a cached thumbnail opens the enlarged view. A status-0 still
 * without one calls buyItem with its product id. Any other status does nothing.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.AlbumStill;
import com.solrodex.smap.support.FileStorageUtil;

/**
 * 購入済み写真クリックイベントのリスナ
 */
class PhotoDetailAlbumItemClickListener implements View.OnClickListener {
    private final PhotoDetailActivity.PhotoListAdapter holder;
    private final PhotoDetailActivity activity;
    
    PhotoDetailAlbumItemClickListener(PhotoDetailActivity.PhotoListAdapter holder, PhotoDetailActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // A tag of "2" selects photos.get(2); a non-numeric tag throws NumberFormatException.
        AlbumStill still = holder.photos.get(Integer.parseInt(v.getTag().toString()));
        
        // 購入済みの場合は、拡大画面に遷移
        if (still.getStatus() == 0) {
            // キャッシュファイルのチェック
            if (FileStorageUtil.decodeBitmapStream(still.getFileName(), 
                    holder.activity.getCacheDir().getAbsolutePath() + "/stillCache/Thumbnail/") != null) {
                // サムネイル画像が存在する場合のみタップ時に拡大画面に遷移
                Intent intent = new Intent(holder.activity.getApplicationContext(), PhotoEnlargeActivity.class);
                // Album enlargements carry the product id as well as the still and character ids.
                intent.putExtra("still_type", "album");
                intent.putExtra("photo_still_id", still.getStillId());
                intent.putExtra("photo_product_id", still.getProductId());
                intent.putExtra("photo_character_id", holder.activity.characterId);
                holder.activity.startActivity(intent);
                // 詳細画面で見たと同等にする
                still.setViewStatus(1);
            } else {
                // A missing cached thumbnail leads to buyItem with the still's product id instead
                // of the enlarged view.
                holder.activity.buyItem(still.getProductId());
                SgpLog.debug(PhotoDetailActivity.logTag, "ProductId: " + still.getProductId());
            }
        } else if (still.getStatus() == 1) {
            // 既にタップされている場合、拡大には遷移しない
        }

    }
}
