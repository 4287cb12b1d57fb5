/*
 * Runs when a file storage step finishes. If the step succeeded and a data version is known, it
 * saves that version as metadata and, on a successful save, applies and then resets the manager's
 * meta fields. It then either asks the user to update the app or continues with checkSavedData.
 */
package com.solrodex.smap.loader;

import com.solrodex.sgp.SgpApplication;
import com.solrodex.smap.MetaDataRequest;
import com.solrodex.smap.support.FileStorageUtil;

import org.apache.commons.lang.StringUtils;

/**
 * メタデータ受信リスナー
 */
class MetaDataFetchListener implements FileStorageUtil.FinishListener {
	final LoadDataManager owner;
	final int index;
	
	MetaDataFetchListener(final LoadDataManager manager, final int num) {
		owner = manager;
		index = num;
	}
	
	/**
	 * メタデータ保存
	 */
	@Override
	public void onFinished(final boolean result) {
		if (result && StringUtils.isNotEmpty(owner.dataVersion)) { // バージョンがあるときのみ保存
			// A missing token falls back to the application's owner id, which is also written back
			// to the manager for later steps.
			if (owner.dataToken == null)
				owner.dataToken = (((SgpApplication)owner.activity.getApplication()).getOwnerId());
			MetaDataRequest entity = new MetaDataRequest();
			entity.setAuthCode(owner.dataToken);
			entity.setPath("r2/meta_data/get/");
			entity.setValue(owner.dataVersion);
			SmapDatabase db = SmapDatabase.getInstance();
			if (db.saveMetadata(entity)) {
				owner.applyMetaFields();
				owner.resetMetaFields();
			}
		}
		if (owner.isBuildBelow(owner.getMinBuild(), index)) { // アプリをバージョンアップするように通知
			owner.showNewVersionDialog(owner.activity);
		} else {
			owner.checkSavedData();
		}
	}
}
