/*
 * Reconciles the bookmark list held by a BookmarkScene with a list that has just been loaded, by
 * reading and writing the scene's bookmarks and savedBookmarks fields. When only the local list
 * has entries, it is saved. When only the loaded list has entries, it is stored in ScenarioPrefs
 * and adopted by the scene. When both have entries and the loaded one has a different term id or a
 * newer date, the loaded list is kept aside and a three-line summary is posted to the current
 * StartActivity. In every other case, including when both lists are absent, nothing happens.
 */
package com.solrodex.smap.scenario.bookmark;

import com.solrodex.smap.content.Bookmark;
import com.solrodex.smap.content.BookmarkFetcher;
import com.solrodex.smap.scenario.StartActivity;
import com.solrodex.smap.scenario.resources.ScenarioPrefs;
import com.solrodex.smap.support.BookmarkTags;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener that reconciles the bookmark list held by the scene with the list just loaded. A list
 * counts as present only when it is non-null, non-empty and not judged empty by
 * BookmarkScene.isAllNull.
 */
class ScenarioResponseHandler implements BookmarkFetcher.Listener {

    /**
     * Scene whose bookmark fields this listener reads and replaces.
     */
    final BookmarkScene scene;

    ScenarioResponseHandler(BookmarkScene scene) {
        this.scene = scene;
    }

    @Override
    public void onBookmarksLoaded(Bookmark bookmarkApi) {
        if ((scene.bookmarks != null && scene.bookmarks.length() != 0 && !scene.isAllNull(scene.bookmarks)) || (bookmarkApi.getBookmarks() != null && bookmarkApi.getBookmarks().length() != 0 && !scene.isAllNull(bookmarkApi.getBookmarks()))) {
            // Inside the outer test, this is false only when the local list is absent and the
            // loaded list is present, which routes to the final else.
            if ((scene.bookmarks != null && scene.bookmarks.length() != 0 && !scene.isAllNull(scene.bookmarks)) || bookmarkApi.getBookmarks() == null || bookmarkApi.getBookmarks().length() == 0 || scene.isAllNull(bookmarkApi.getBookmarks())) {
                if (scene.bookmarks != null && scene.bookmarks.length() != 0 && !scene.isAllNull(scene.bookmarks) && (bookmarkApi.getBookmarks() == null || bookmarkApi.getBookmarks().length() == 0 || scene.isAllNull(bookmarkApi.getBookmarks()))) {
                    // Only the local list has entries: push it
                    scene.saveBookmarks(scene.bookmarks);
                } else if (scene.bookmarks != null && scene.bookmarks.length() != 0 && !scene.isAllNull(scene.bookmarks) && bookmarkApi.getBookmarks() != null && bookmarkApi.getBookmarks().length() != 0 && !scene.isAllNull(bookmarkApi.getBookmarks()) && (!ScenarioPrefs.getInstance().getBookmarkTermId().equals(bookmarkApi.getTermId()) || Long.parseLong(ScenarioPrefs.getInstance().getBookmarkDate()) < bookmarkApi.getBookmarkDate())) {
                    // Both lists have entries and they differ: let the user see the loaded ones
                    scene.savedBookmarks = bookmarkApi;
                    // Stays null if reading any entry throws, and postSceneUpdate then receives null.
                    String msg = null;
                    // org.json's isNull is true for a missing index too, so lists shorter than
                    // three entries pass null for the absent slots; the labels are numbered 1 to 3
                    // and each is followed by a newline.
                    try {
                        JSONObject para1 = null;
                        JSONObject para2 = null;
                        JSONObject para3 = null;
                        if (!bookmarkApi.getBookmarks().isNull(0)) {
                            para1 = bookmarkApi.getBookmarks().getJSONObject(0);
                        }
                        if (!bookmarkApi.getBookmarks().isNull(1)) {
                            para2 = bookmarkApi.getBookmarks().getJSONObject(1);
                        }
                        if (!bookmarkApi.getBookmarks().isNull(2)) {
                            para3 = bookmarkApi.getBookmarks().getJSONObject(2);
                        }
                        msg = BookmarkTags.getBookmarkLabel(para1, "1");
                        msg = msg + "\n";
                        msg = msg + BookmarkTags.getBookmarkLabel(para2, "2");
                        msg = msg + "\n";
                        msg = msg + BookmarkTags.getBookmarkLabel(para3, "3");
                        msg = msg + "\n";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ((StartActivity) StartActivity.getCurrentActivity()).postSceneUpdate(scene.scene, msg);
                }
            } else {
                // Only the loaded list has entries: store it locally
                ScenarioPrefs.getInstance().setBookmarkArray(bookmarkApi.getBookmarks());
                // The term id and date are stored together with the array, so the next comparison
                // in the else-if above tests against this load.
                ScenarioPrefs.getInstance().setBookmarkTermId(bookmarkApi.getTermId());
                ScenarioPrefs.getInstance().setBookmarkDate(String.valueOf(bookmarkApi.getBookmarkDate()));
                scene.bookmarks = bookmarkApi.getBookmarks();
            }
        }
    }
}
