/*
 * Handles the result of a still purchase registration. On success it shows a completion dialog,
 * marks the group item purchased in LoadDataManager and starts at most one album download, whose
 * callback finishes the purchase. On failure it calls onPurchaseFailed.
 */
package com.solrodex.smap;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.content.AlbumDownloader;
import com.solrodex.smap.content.PhotoPurchaseRegistrar;
import com.solrodex.smap.loader.LoadDataManager;

/**
 * スチル購入時のリスナ
 */
class PhotoDetailPurchaseListener implements PhotoPurchaseRegistrar.RegistrationListener {
    /**
     * Package-visible so that PhotoDetailAlbumCallback can reach the activity.
     */
    final PhotoDetailActivity activity;
    
    PhotoDetailPurchaseListener(PhotoDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onRegistered(boolean isSucceeded, String albumId) {
        SgpLog.debug(PhotoDetailActivity.logTag, "onRegistFinished: result: " + isSucceeded);
        
        // The success path never calls onPurchaseFailed; completion comes later from the download
        // callback.
        if (isSucceeded) {
            // 購読完了ダイアログを表示
            AlertDialogs.showDialog(activity.mActivity, activity.mConfig.getString("dialog_msg_purchase_complete"));
            //購入済みステータスに更新
            LoadDataManager.getInstance().findGroupItem(activity.characterId, albumId).setPurchaseStatus(1);

            // アルバムダウンロード
            if ((!PhotoDetailActivity.isLoadRequested)) {
                // The static flag is set before download, so a second success does not start a
                // parallel download; PhotoDetailAlbumCallback clears it.
                PhotoDetailActivity.isLoadRequested = true;
                // The callback keeps this listener and reaches the activity through it.
                AlbumDownloader downloader = new AlbumDownloader(activity.mActivity, new PhotoDetailAlbumCallback(this));
                downloader.download(albumId);

            }
        } else {
            //購読に失敗
            activity.onPurchaseFailed();
        }
    }
}
