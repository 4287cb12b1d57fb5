/*
 * Holds one bookmark record parsed from a JSON object. The constructor sets defaults first, then
 * load overwrites the term id, date and bookmark array from the keys termId, bookmark_date and
 * bookmarks. A null object keeps the defaults, so the getters return null, 0 and an empty array.
 */
package com.solrodex.smap.content;

import com.solrodex.smap.support.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Bookmark {

    /**
     * ブックマークID.
     */
    private final int bookmarkId;

    /**
     * termId.
     */
    private String termId;

    /**
     * ブックマーク日付.
     */
    private long bookmarkDate;

    /**
     * ブックマーク.
     */
    private JSONArray bookmarks;

    /**
     * ブックマークを作成
     * 
     * @param bookmarkId
     *            ブックマークＩＤ.
     * @param jsonObject
     *            jsonObject.
     */
    public Bookmark(final int bookmarkId, final JSONObject jsonObject) {
        this.bookmarkId = bookmarkId;
        termId = null;
        bookmarkDate = 0;
        bookmarks = new JSONArray();
        load(jsonObject);
    }

    /**
     * ブックマークを解析する
     * 
     * @param jsonObject
     *            jsonObject.
     */
    private void load(final JSONObject jsonObject) {
        // Only these three keys are read. Whatever JsonUtils returns for a missing key replaces
        // the default, so getBookmarks is not guaranteed to return the empty array set in the
        // constructor.
        if (jsonObject != null) {
            termId = JsonUtils.getStringValue(jsonObject, "termId");
            bookmarkDate = JsonUtils.getLongValue(jsonObject, "bookmark_date");
            bookmarks = JsonUtils.getJsonArray(jsonObject, "bookmarks");
        }
    }

    /**
     * @return termId
     */
    public String getTermId() {
        return termId;
    }

    /**
     * @return bookmarkDate
     */
    public long getBookmarkDate() {
        return bookmarkDate;
    }

    /**
     * @return the bookmarks
     */
    public JSONArray getBookmarks() {
        return bookmarks;
    }

}
