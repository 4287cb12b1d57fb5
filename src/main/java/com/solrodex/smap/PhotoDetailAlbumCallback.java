/*
 * Finishes a photo purchase once the album download returns. It clears the static isLoadRequested
 * flag. When a result message came back, it adds the still and rebuilds the photo list. Then it
 * always calls onPurchaseCompleted.
 */
package com.solrodex.smap;

import com.solrodex.smap.content.AlbumDownloader;

/**
 * アルバムダウンロード完了リスナ
 */
class PhotoDetailAlbumCallback implements AlbumDownloader.DownloadListener {
    /**
     * The activity is reached through this listener's package-visible activity field.
     */
    private final PhotoDetailPurchaseListener purchaseListener;
    
    PhotoDetailAlbumCallback(PhotoDetailPurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }
    
    @Override
    public void onDownloaded(int resultId, String resultMessage, String albumId) {
        // Cleared first so a later purchase can start another download.
        PhotoDetailActivity.isLoadRequested = false;
        // それぞれ処理を行う
        if (null != resultMessage) {
            // スチルをアルバムに登録する
            purchaseListener.activity.createPhotoAlbumStill(resultMessage);
            // リストを更新する
            purchaseListener.activity.photoListView.setAdapter(purchaseListener.activity.buildPhotoAdapter());
        }
        
        // 購入完了の処理へ
        purchaseListener.activity.onPurchaseCompleted();
    }
}
