package com.solrodex.smap;

import android.content.DialogInterface;

import com.solrodex.smap.content.Bookmark;

/**
 * Handles the "SERVER DATA" choice.
 */
class ServerDataClickListener implements DialogInterface.OnClickListener {

    final BookmarkLoadListener parentListener;
    final Bookmark result;

    ServerDataClickListener(BookmarkLoadListener parent, Bookmark result) {
        super();
        this.parentListener = parent;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the in-memory list changes; ScenarioPrefs keeps the old local array and date.
        parentListener.activity.bookmarks = result.getBookmarks();
        parentListener.activity.refreshBookmarkLabels();
    }

}
