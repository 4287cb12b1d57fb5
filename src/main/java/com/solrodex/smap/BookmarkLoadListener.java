/*
 * Reconciles the activity's local bookmark array with the set fetched from the server once the
 * fetch finishes. There are four outcomes: adopt the server set when the local one is empty,
 * upload the local set when the server's is empty, keep the local set when it has the same term id
 * and is at least as new, or ask the user. The dialog's two buttons hand off to
 * LocalDataClickListener and ServerDataClickListener, which do the saving. ScenarioPrefs holds the
 * shared stored state: array, term id and date as a string.
 */
package com.solrodex.smap;

import android.app.AlertDialog;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.content.Bookmark;
import com.solrodex.smap.content.BookmarkFetcher;
import com.solrodex.smap.content.BookmarkUploader;
import com.solrodex.smap.scenario.resources.ScenarioPrefs;
import com.solrodex.smap.support.BookmarkTags;

import org.json.JSONException;
import org.json.JSONObject;

class BookmarkLoadListener implements BookmarkFetcher.Listener {

    final LoadBookMarkActivity activity;

    BookmarkLoadListener(LoadBookMarkActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onBookmarksLoaded(Bookmark result) {
        SgpLog.debug(LoadBookMarkActivity.TAG, "onLoadFinished");
        if (result != null) {
            SgpLog.warning(LoadBookMarkActivity.TAG,
                    "onLoadFinished result " + result.toString());
        }
        // The field is cleared after dismissing so a later callback does not dismiss the dialog
        // again.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        ScenarioPrefs inst = ScenarioPrefs.getInstance();
        // A set counts as empty when it is null, has length zero, or hasNoBookmarks reports it;
        // the same three-part test is applied to the server set.
        if (activity.bookmarks == null
                || activity.bookmarks.length() == 0
                || activity.hasNoBookmarks(activity.bookmarks)) {
            // When both sides are empty, nothing is stored and the labels are not refreshed.
            if (result != null
                    && result.getBookmarks() != null
                    && result.getBookmarks().length() != 0
                    && !activity.hasNoBookmarks(result.getBookmarks())) {
                inst.setBookmarkArray(result.getBookmarks());
                inst.setBookmarkTermId(result.getTermId());
                inst.setBookmarkDate(String.valueOf(result
                        .getBookmarkDate()));
                activity.bookmarks = result.getBookmarks();
                activity.refreshBookmarkLabels();
            }
        } else if (result == null
                || result.getBookmarks() == null
                || result.getBookmarks().length() == 0
                || activity.hasNoBookmarks(result.getBookmarks())) {
            // One timestamp is used for the upload and the stored date, so the saved date matches
            // the one sent with the upload.
            long saveDate = System.currentTimeMillis();
            BookmarkUploader upload = new BookmarkUploader(
                    activity);
            upload.uploadBookmarks(null, activity.bookmarks,
                    String.valueOf(saveDate));
            // The term id comes from the application, because result may be null in this branch.
            inst.setBookmarkTermId(activity.mApplication
                    .getTermId());
            inst.setBookmarkArray(activity.bookmarks);
            inst.setBookmarkDate(String.valueOf(saveDate));
            activity.refreshBookmarkLabels();
        } else if (inst.getBookmarkTermId().equals(result.getTermId())
                && (Long.parseLong(inst.getBookmarkDate())) >= result
                        .getBookmarkDate()) {
            // local bookmarks are as new as the server's
            activity.refreshBookmarkLabels();
        } else {
            // Reached when the term ids differ or the server date is newer. For example, a stored
            // date of 1000 against a server date of 2000 lands here, while 2000 against 1000 with
            // the same term id keeps the local set silently.
            String remoteBookmarkTitle = null;
            try {
                // Slots 0 to 2 are read. JSONArray.isNull is true for a missing index, so a short
                // array passes null to getBookmarkLabel for that slot.
                JSONObject bookmark1 = (result.getBookmarks()
                        .isNull(0)) ? null : result.getBookmarks()
                        .getJSONObject(0);
                JSONObject bookmark2 = (result.getBookmarks()
                        .isNull(1)) ? null : result.getBookmarks()
                        .getJSONObject(1);
                JSONObject bookmark3 = (result.getBookmarks()
                        .isNull(2)) ? null : result.getBookmarks()
                        .getJSONObject(2);
                // Labels are joined with newlines into three lines plus a trailing newline.
                remoteBookmarkTitle = BookmarkTags
                        .getBookmarkLabel(bookmark1, "1");
                remoteBookmarkTitle = remoteBookmarkTitle + "\n"
                        + BookmarkTags.getBookmarkLabel(bookmark2, "2");
                remoteBookmarkTitle = remoteBookmarkTitle + "\n"
                        + BookmarkTags.getBookmarkLabel(bookmark3, "3")
                        + "\n";
            } catch (JSONException e) {
                // If a slot cannot be read as an object, the exception is printed and the dialog
                // still shows, with no title text if this happens before the first assignment.
                e.printStackTrace();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    activity);
            builder.setTitle("Another Device's Save Detected");
            builder.setMessage("Server Saved Bookmarks are Following.\n\n");
            // The second setMessage replaces the first, so the body shows the label text.
            builder.setMessage(remoteBookmarkTitle);
            // The positive button uploads and keeps the local set; the negative button adopts the
            // result captured in ServerDataClickListener.
            builder.setPositiveButton("LOCAL DATA",
                    new LocalDataClickListener(this));
            builder.setNegativeButton("SERVER DATA",
                    new ServerDataClickListener(this, result));
            builder.show();
        }
    }
}
