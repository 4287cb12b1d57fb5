/*
 * Opens PhotoDetailActivity for a tapped list row whose Chapter has a non-blank photo id, passing
 * that chapter's character id as an extra.
 */
package com.solrodex.smap;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.Chapter;

import org.apache.commons.lang.StringUtils;

/**
 * リストビューの選択を行う。<br>
 */
class PhotoInfoItemClickListener implements AdapterView.OnItemClickListener {

	final PhotoInfoActivity activity;
	
	PhotoInfoItemClickListener(PhotoInfoActivity photoInfoActivity) {
		this.activity = photoInfoActivity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view/*not use*/, int position, long id/*not use*/) {
        /* リストビューの選択されたitem情報を取得 */
        final Chapter chapter = (Chapter) parent.getItemAtPosition(position);
        // A null row item, or a photo id that is null, empty or only whitespace, ends the click
        // with no transition.
        if (chapter != null) {
        	/* 写真一覧画面へ遷移 */
        	final String photoId = chapter.getPhotoId();
        	if (StringUtils.isNotBlank(photoId)) {
            	final Context context = activity.getApplicationContext();
        		final Intent intent = new Intent(context, PhotoDetailActivity.class);
                // The photo id only decides whether to navigate; the extra sent is the character
                // id under the key characterId.
                intent.putExtra("characterId", chapter.getCharacterId());
        		activity.startActivity(intent);
        	}
        }
	}

}
