/*
 * Dialog button handler that adopts the server bookmark result captured when the dialog was built.
 * It stores the array, term id and date in scenario preferences, makes the array the activity's
 * local bookmarks, and then refreshes the labels.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

import com.solrodex.smap.content.Bookmark;
import com.solrodex.smap.scenario.resources.ScenarioPrefs;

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
        // The server set is adopted as the local one, so a slot loaded next restores what is shown.
        ScenarioPrefs.getInstance().setBookmarkArray(result.getBookmarks());
        ScenarioPrefs.getInstance().setBookmarkTermId(result.getTermId());
        // The date is stored as a string, which BookmarkLoadListener later reads with
        // Long.parseLong when comparing against a server date.
        ScenarioPrefs.getInstance().setBookmarkDate(String.valueOf(result.getBookmarkDate()));
        parentListener.activity.bookmarks = result.getBookmarks();
        parentListener.activity.refreshBookmarkLabels();
    }

}
