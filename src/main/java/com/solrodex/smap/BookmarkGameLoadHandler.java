/*
 * Connects a finished scenario download to the bookmark screen. It clears the activity's static
 * loading flag, then loads the bookmarked game for the returned story code, whatever errorCode
 * holds.
 */
package com.solrodex.smap;

import com.solrodex.smap.content.ScenarioDownloader;

class BookmarkGameLoadHandler implements ScenarioDownloader.ScenarioListener {
	final LoadBookMarkActivity activity;

	BookmarkGameLoadHandler(LoadBookMarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScenarioResult(int errorCode, String storyCode,
	        String downloadId) {
		LoadBookMarkActivity.loadingStarted = false;
		activity.loadBookmarkGame(storyCode);
	}
}
