/*
 * Runnable that builds and shows an alert dialog reporting bookmarks saved by another device, with
 * the server's bookmark text appended to the message. Its two buttons hand this object to
 * listeners that either sync the local bookmarks or restore the server ones.
 */
package com.solrodex.smap.scenario;

import android.app.AlertDialog;

import com.solrodex.smap.scenario.bookmark.BookmarkScene;

class SaveConflictDialog implements Runnable {
	final StartActivity activity;
	final String message;
	final BookmarkScene saveData;
	
	SaveConflictDialog (StartActivity activity, String message, BookmarkScene saveData) {
		this.activity = activity;
		this.message = message;
		this.saveData = saveData;
	}
	
	@Override
	public void run () {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity.mActivity);
		builder.setTitle("Another Device's Save Detected");
		builder.setMessage("Server Saved Bookmarks are Following.\n\n" + message);
		builder.setPositiveButton(
				"LOCAL DATA",
				new LocalDataClickListener(this));
		builder.setNegativeButton(
				"SERVER DATA",
				new ServerDataClickListener(this));
		builder.show();
	}
}
