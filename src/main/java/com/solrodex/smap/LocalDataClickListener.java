/*
 * Dialog button handler for keeping the local bookmarks. It uploads the activity's array with a
 * fresh timestamp, stores the same array and timestamp in scenario preferences, and then refreshes
 * the labels.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

import com.solrodex.smap.content.BookmarkUploader;
import com.solrodex.smap.scenario.resources.ScenarioPrefs;

class LocalDataClickListener implements DialogInterface.OnClickListener {

    final BookmarkLoadListener parentListener;

    LocalDataClickListener(BookmarkLoadListener parent) {
        super();
        this.parentListener = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The upload and the stored date share one timestamp, so they match.
        long saveDate = System.currentTimeMillis();
        BookmarkUploader upload = new BookmarkUploader(
                parentListener.activity);
        upload.uploadBookmarks(null, parentListener.activity.bookmarks,
                String.valueOf(saveDate));
        // The stored term id is left as it is.
        ScenarioPrefs.getInstance().setBookmarkArray(parentListener.activity.bookmarks);
        ScenarioPrefs.getInstance().setBookmarkDate(String.valueOf(saveDate));
        parentListener.activity.refreshBookmarkLabels();
    }
}
