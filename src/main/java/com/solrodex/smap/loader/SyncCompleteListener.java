/*
 * Ends the data sync step. Success and failure are handled the same way: save the connect count,
 * then run the migration check on the manager's activity.
 */
package com.solrodex.smap.loader;

import com.solrodex.smap.content.AppUpdateTask;
import com.solrodex.smap.support.MigrationManager;

/**
 * データ同期のリスナー
 */
class SyncCompleteListener implements AppUpdateTask.Callback {
	final LoadDataManager owner;
	
	SyncCompleteListener(final LoadDataManager manager) {
		owner = manager;
	}

	/**
	 * 成功
	 */
	@Override
	public void onSuccess() {
		owner.saveConnectCount();
		MigrationManager step02 = new MigrationManager();
		step02.checkMigration(owner.activity);
	}
	
	/**
	 * 失敗
	 */
	@Override
	public void onFailure(final int code) {
		owner.saveConnectCount();
		MigrationManager step02 = new MigrationManager();
		step02.checkMigration(owner.activity);
	}
}
