/*
 * Receives the outcome of a DataCheckTask load for a LoadDataManager. On success it copies each
 * loaded list, version and token into the manager and continues with syncCategoryList. On failure
 * it shows a retry dialog while a download is pending; that dialog's positive button restarts with
 * fetchMetaData. Otherwise it falls back to checkSavedData.
 */
package com.solrodex.smap.loader;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.smap.content.DataCheckTask;
import com.solrodex.smap.AlbumData;
import com.solrodex.smap.ArchiveEntry;
import com.solrodex.smap.Chapter;
import com.solrodex.smap.EventEntry;
import com.solrodex.smap.FaqItem;
import com.solrodex.smap.Mail;

import java.util.List;

/**
 * ロード完了リスナー
 */
class DataLoadListener implements DataCheckTask.LoadListener {
	final LoadDataManager owner;
	
	DataLoadListener(final LoadDataManager manager) {
		owner = manager;
	}
	
	@Override
	public void onFailure(final int code) {
		if (owner.downloadPending) {
			AlertDialogs.showDialog(owner.activity, new ReloadDialogListener(this), owner.networkErrorMessage, null, owner.retryCaptions);
		} else {
			owner.checkSavedData();
		}
	}

	@Override
	public void onLoaded(final List<Chapter> categoryList, final AlbumData settings, final List<Mail> rewards, //
			final List<EventEntry> items, final List<FaqItem> bannerList, final String metaVersion, //
			final String metaToken, final List<String> menuList, final String dataVersion, //
			final String dataToken, final List<String> stringList, final List<String> noticeTexts, //
			final List<ArchiveEntry> assetList) {
		// Every field is assigned before syncCategoryList runs, so that step sees this load's
		// values. Some names differ: stringList lands in hiddenNames and items in pageItems.
		owner.metaVersion = metaVersion;
		owner.metaToken = metaToken;
		owner.categoryQueue = categoryList;
		owner.settingsDelta = settings;
		owner.rewardQueue = rewards;
		owner.pageItems = items;
		owner.bannerList = bannerList;
		owner.dataVersion = dataVersion;
		owner.dataToken = dataToken;
		owner.hiddenNames = stringList;
		owner.noticeTexts = noticeTexts;
		owner.assetList = assetList;
		owner.syncCategoryList();
	}
}
