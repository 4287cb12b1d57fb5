/*
 * Downloads, on a background thread, every image that a set of chapters lists under each content
 * type, then reports success or failure to a callback. onPreExecute may show a progress dialog.
 * doInBackground hands the chapters to processAll, which for each chapter walks the ContentType
 * values. For each type, loadFields copies that type's URL, size, timestamp and file name into
 * shared instance fields, and processAll passes them to NetworkClient.downloadFile. The first
 * failed download ends the run with false. onPostExecute goes through handleResult, which
 * dismisses the dialog and calls onSuccess or onFailure.
 */
package com.solrodex.smap.content;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.AppConfig;
import com.solrodex.smap.Chapter;
import com.solrodex.smap.ui.DialogUtils;
import com.solrodex.smap.support.NetworkClient;

/**
 * コンテンツ画像を一括ダウンロードするためのタスク。
 *
 */
public class ContentImageTask extends AsyncTask<Chapter, Integer, Boolean> {

	private Context context = null;
	private AppConfig sgpHelper = null;

	private boolean loading = false;
	private boolean showDialog = false;
	private Callback callback = null;

	private ProgressDialog progressDialog;

	public interface Callback {

		void onSuccess();
		void onFailure();
	}

	/**
	 * Each constant selects one image group of a chapter in loadFields, and the declaration order
	 * is the order in which processAll downloads them.
	 */
	public enum ContentType {

		Prologue,
		PhotoStory,
		Character,
		CharacterInfo,
		StoryInfo,
		Mailbox,
		MayPage,
		Notyet,
		CharacterIntro,
	}

	public ContentImageTask(Context ctx, boolean showDialog, Callback listener) {

		context = ctx;
		sgpHelper = AppConfig.getInstance(context);
		callback = listener;
		this.showDialog = showDialog;
	}

	/**
	 * Scratch values filled by loadFields and read right away by processAll on the background
	 * thread; they only describe the type most recently loaded.
	 */
	private String imageUrl;
	private Long size;
	private long timestamp;
	private String fileName;

	private void loadFields(Chapter chapter, ContentType type) {

		// Cleared first so that a type with no URL leaves imageUrl null, which processAll treats
		// as nothing to download.
		imageUrl = null;
		size = 0L;
		timestamp = 0L;
		fileName = null;

		switch (type) {

			case Prologue:
				imageUrl = chapter.getPrologueImageUrl();
				size = chapter.getPrologueImageSize();
				timestamp = chapter.getPrologueImageTimestamp();
				fileName = chapter.getPrologueImageName();
				break;
			case PhotoStory:
				imageUrl = chapter.getPhotoStoryImageUrl();
				size = chapter.getPhotoStoryImageSize();
				timestamp = chapter.getPhotoStoryImageTimestamp();
				fileName = chapter.getPhotoStoryImageName();
				break;
			case Character:
				imageUrl = chapter.getCharacterImageUrl();
				size = chapter.getCharacterImageSize();
				timestamp = chapter.getCharacterImageTimestamp();
				fileName = chapter.getCharacterImageName();
				break;
			case CharacterInfo:
				imageUrl = chapter.getCharacterInfoImageUrl();
				size = chapter.getCharacterInfoImageSize();
				timestamp = chapter.getCharacterInfoImageTimestamp();
				fileName = chapter.getCharacterInfoImageName();
				break;
			case StoryInfo:
				imageUrl = chapter.getStoryInfoImageUrl();
				size = chapter.getStoryInfoImageSize();
				timestamp = chapter.getStoryInfoImageTimestamp();
				fileName = chapter.getStoryInfoImageName();
				break;
			case Mailbox:
				imageUrl = chapter.getMailboxImageUrl();
				size = chapter.getMailboxImageSize();
				timestamp = chapter.getMailboxImageTimestamp();
				fileName = chapter.getMailboxImageName();
				break;
			case MayPage:
				imageUrl = chapter.getMayPageImageUrl();
				size = chapter.getMayPageImageSize();
				timestamp = chapter.getMayPageImageTimestamp();
				fileName = chapter.getMayPageImageName();
				break;
			case Notyet:
				imageUrl = chapter.getNotyetImageUrl();
				size = chapter.getNotyetImageSize();
				timestamp = chapter.getNotyetImageTimestamp();
				fileName = chapter.getNotyetImageName();
				break;
			case CharacterIntro:
				imageUrl = chapter.getCharacterIntroImageUrl();
				size = chapter.getCharacterIntroImageSize();
				timestamp = chapter.getCharacterIntroImageTimestamp();
				fileName = chapter.getCharacterIntroImageName();
				break;
		}
	}

	/**
	 * コンテンツデータの件数分ダウンロードを施す。
	 * 失敗した時点で中断する。
	 *
	 */
	protected Boolean processAll(Chapter... chapters) {
		boolean success = true;
		NetworkClient networkClient = new NetworkClient(context);

		int total = chapters.length;
		for (int i = 0; i < total; i++) {

			// Cancellation is checked only between chapters, so a chapter already started still
			// goes through all of its types.
			if (isCancelled()) {
				break;
			}

			ContentType[] types = ContentType.values();
			for (int j = 0; j < types.length; j++) {

				loadFields(chapters[i], types[j]);
				if (imageUrl == null) {
					continue;
				}

				// For example, with three chapters, a failed Character image in the second returns
				// false at once and the third chapter is never tried; an empty chapters array
				// returns true.
				success = networkClient.downloadFile(imageUrl, fileName, size, timestamp);
				if (!success) {
					return success;
				}
			}
		}
		return success;
	}

	protected void handleResult(Boolean result) {

		super.onPostExecute(result);

		DialogUtils.dismiss(progressDialog);
		loading = false;

		if (result) {
			if (callback != null) {
				callback.onSuccess();
			}
		} else {
			if (callback != null) {
				callback.onFailure();
			}
		}
	}

	@Override
	protected Boolean doInBackground(Chapter... chapters) {
		return processAll(chapters);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		handleResult(result);
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();

		loading = true;

		// The dialog is built at most once per task, and only when a context exists and the caller
		// asked for it.
		if (progressDialog == null && context != null) {
			if (showDialog) {

				progressDialog = DialogUtils.createProgressDialog(context, null,
						sgpHelper.getString("dialog_msg_character_image"), false);
				progressDialog.show();
			}
		}
	}
}
