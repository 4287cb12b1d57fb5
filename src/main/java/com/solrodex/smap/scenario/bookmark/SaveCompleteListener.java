package com.solrodex.smap.scenario.bookmark;

import com.solrodex.smap.content.Bookmark;
import com.solrodex.smap.content.BookmarkFetcher;
import com.solrodex.smap.scenario.resources.ScenarioPrefs;

class SaveCompleteListener implements BookmarkFetcher.Listener {
    final SaveCompleteScene owner;
    
    SaveCompleteListener(SaveCompleteScene scene) {
        this.owner = scene;
    }
    
    @Override
    public void onBookmarksLoaded(Bookmark bookmark) {
        // Stores the fetched bookmarks in ScenarioPrefs; the owner scene is not touched here.
        // Offline (an empty set) or with no set on the server (null) the saved slots are kept.
        if (bookmark.getBookmarks() != null && bookmark.getBookmarks().length() != 0) {
            ScenarioPrefs.getInstance().setBookmarkArray(bookmark.getBookmarks());
        }
    }
}
