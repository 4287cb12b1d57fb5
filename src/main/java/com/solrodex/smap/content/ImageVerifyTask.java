/*
 * Downloads the sample image of every album item in a content list on a background thread, then
 * reports the outcome to a ResultListener on the UI thread. onPreExecute sets the running flag and
 * may show a progress dialog. doInBackground hands off to verifySamples, which for each item calls
 * loadSample to fill the shared image fields and then passes them to NetworkClient.downloadFile.
 * onPostExecute hands off to handleResult, which dismisses the dialog, clears the running flag and
 * calls onSuccess or onFailure.
 */
package com.solrodex.smap.content;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.AppConfig;
import com.solrodex.smap.AlbumItem;
import com.solrodex.smap.Chapter;
import com.solrodex.smap.support.NetworkClient;
import com.solrodex.smap.ui.DialogUtils;

public class ImageVerifyTask extends AsyncTask<ContentList, Long, Boolean> {
	private Context context = null;
	private AppConfig sgpManager = null;
	private ProgressDialog progressDialog;
	private boolean running = false;
	private boolean showProgress = false;
	private ResultListener listener = null;
	
	private String imageName;
	private Long imageSize;
	private long imageTime;
	private String imagePath;
	
	public enum SampleType {
		Sample
	}
	
	public interface ResultListener {
		void onSuccess();
		void onFailure();
	}
	
	public ImageVerifyTask(Context context, boolean showProgress, ResultListener listener) {
		super();
		
		this.context = context;
		this.sgpManager = AppConfig.getInstance(context);
		this.listener = listener;
		this.showProgress = showProgress;
	}
	
	// Fills the current image fields from the item for the given sample type
	private void loadSample(AlbumItem item, SampleType type) {
		// The fields are reset first, so a type with no case leaves imageName null and
		// verifySamples skips that item.
		imageName = null;
		imageSize = 0L;
		imageTime = 0L;
		imagePath = null;
		
		switch(type) {
		case Sample:
			imageName = item.getImageName();
			imageSize = item.getImageSize();
			imageTime = item.getImageTime();
			imagePath = item.getImagePath();
			break;
		default:
			break;
		}
	}
	
	protected Boolean verifySamples(ContentList... catalog) {
		NetworkClient client = new NetworkClient(context);
		boolean result = true;
		
		// Only the first ContentList argument is read. Chapters whose album list is null or empty
		// are skipped, and an empty catalog returns true.
		for(Chapter chapter : catalog[0].getItems()) {
			if(chapter.getAlbumItems() == null || chapter.getAlbumItems().size() == 0) {
				continue;
			}
			
			for(AlbumItem item : chapter.getAlbumItems()) {
				// Cancelling leaves only this chapter's item loop. Each later chapter checks again
				// at its first item.
				if(isCancelled()) {
					break;
				}
				
				// A null item ends the rest of this chapter's items, not just that item. The next
				// chapter is still processed.
				if(item == null) {
					break;
				}

				for(SampleType smpl : ImageVerifyTask.SampleType.values()) {
					loadSample(item, smpl);
					if(imageName != null) {
						result = client.downloadFile(imageName, imagePath, imageSize, imageTime);
						// The first failed download returns false at once, and later items are not
						// tried.
						if(!result) {
							return result;
						}
					}
				}
				
			}
		}
	
		return result;
	}
	
	/**
	 * Runs on the UI thread after the background work. The listener is optional.
	 */
	protected void handleResult(Boolean result) {
		super.onPostExecute(result);
		
		DialogUtils.dismissProgressDialog(progressDialog);
		running = false;

		if(result == true) {
			if(listener != null) {
				listener.onSuccess();
			}
		} else {
			if(listener != null) {
				listener.onFailure();
			}
		}
	}
	
	// ********************************************************************************
	// override methods
	// ********************************************************************************
	@Override
	protected Boolean doInBackground(ContentList... params) {
		return verifySamples(params);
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
		
		running = true;
		
		// The dialog is created only once per task, and only when a context is present and
		// showProgress was requested.
		if(progressDialog == null && context != null && showProgress == true) {
			progressDialog = DialogUtils.showProgressDialog(context,
					null,
					sgpManager.getString("dialog_msg_album_image"),
					false);
			
			progressDialog.show();
		}
	}
}
