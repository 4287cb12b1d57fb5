/*
 * Opens the character home for a tapped chapter row and passes the chapter's character ID as the
 * "characterId" extra.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.Chapter;

import org.apache.commons.lang.StringUtils;

class StoryInfoItemClickListener implements AdapterView.OnItemClickListener {

    final BuyStoryInfoActivity activity;

    StoryInfoItemClickListener(
        BuyStoryInfoActivity activity) {

        this.activity = activity;
    }

    @Override 
	public void onItemClick(
        AdapterView<?> parent, 
        View view, 
        int position, 
        long id) {

        Chapter chapter = (Chapter) parent.getItemAtPosition(position);

        if (chapter != null) {

            // isNotBlank rejects null, empty and whitespace-only text, so chapters without home
            // info ignore taps, as do rows where the adapter returns null.
            if (StringUtils.isNotBlank(chapter.getHomeInfo())) {

                Intent intent = new Intent(
                    this.activity.getApplication(),
                    CharaHomeActivity.class);

                intent.putExtra("characterId", chapter.getCharacterId());

                this.activity.startActivity(intent);
            }
        }
    }
}
