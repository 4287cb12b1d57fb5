/*
 * Wraps SQLiteOpenHelper only to open an existing database file read-only. onCreate and onUpgrade
 * do nothing, so the helper never builds or migrates a schema.
 */
package com.solrodex.smap.loader;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrodex.sgp.log.SgpLog;

public class DatabaseOpener extends SQLiteOpenHelper {
	/**
	 * TAG
	 */
	final static String TAG = DatabaseOpener.class.getSimpleName(); 

	private SQLiteDatabase database;

	public DatabaseOpener(Context context, String dbname) {
		super(context, dbname, null, 1); 
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		//do nothing...
	}
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		//do nothing...
	}

	/**
	 * ローカルデータベースを読み取り専用で開く
	 */
	public SQLiteDatabase openDatabase(final String db_name) throws SQLException {
		SgpLog.warning(TAG, "openDataBase db_name = " + db_name);
		// An SQLiteException is logged and not rethrown. The caller then receives the field's
		// earlier value, which is null on a first call; StillCacheManager.open turns that null
		// into an SQLException.
		try {
			database = SQLiteDatabase.openDatabase(db_name, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			if (database != null)
				database.close();
			SgpLog.error(TAG, e.getMessage());
		}
		return database;
	}
}
