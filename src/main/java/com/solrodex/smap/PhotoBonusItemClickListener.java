/*
 * Opens the enlarged view for a tapped gallery still. The view's tag holds the cell position as
 * text. That position indexes both the adapter's photos and categories lists, so the two lists
 * must line up. Stills that report hasNotice are not opened.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.smap.InviteStill;

/**
 * ギャラリー一覧画像クリックイベントのリスナ
 */
class PhotoBonusItemClickListener implements View.OnClickListener {
    private final PhotoBonusActivity.PhotoBonusAdapter holder;
    private final PhotoBonusActivity activity;
    
    PhotoBonusItemClickListener(PhotoBonusActivity.PhotoBonusAdapter holder, PhotoBonusActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // A tag of "3" picks photos.get(3); a tag that is not an integer throws
        // NumberFormatException.
        InviteStill illust = holder.photos.get(Integer.parseInt(v.getTag().toString()));
        
        if (!illust.hasNotice()) {
            // タップ時に拡大画面に遷移
            Intent intent = new Intent(holder.activity.getApplicationContext(), PhotoEnlargeActivity.class);
            intent.putExtra("photo_still_id", illust.getStillId());
            // A category equal to the activity's inviter label sends "inviter"; any other
            // category, null included, sends "invitee".
            if (holder.activity.inviterLabel.equals(holder.categories.get(Integer.parseInt(v.getTag().toString())))) {
                intent.putExtra("still_type", "inviter");
            }else {
                intent.putExtra("still_type", "invitee");
            }
            // Started through the adapter's activity reference, not the activity field.
            holder.activity.startActivity(intent);
            // 詳細画面で見たと同等にする
            illust.setViewStatus(1);
        }
    }
}
