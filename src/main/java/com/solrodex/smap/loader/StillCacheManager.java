/*
 * Keeps one process-wide read-only handle to a still-image database and extracts its files into
 * the app cache. getInstance returns null until init runs, and again after close. Both list
 * methods read rows whose first column is a file name and whose second is a blob. They write each
 * blob to the cache's stillCache folder, cache a thumbnail for each file that saved, and return
 * the names.
 */
package com.solrodex.smap.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.support.FileStorageUtil;

import java.util.ArrayList;
import java.util.List;

public class StillCacheManager{

	/**
	 * TAG
	 */
	static final String TAG = StillCacheManager.class.getSimpleName();

	private static StillCacheManager instance = null;

	private DatabaseOpener openHelper;
	private SQLiteDatabase database;
	private Context context= null;

	/**
	 * コンストラクタ
	 */
	private StillCacheManager() {}

	public static void init(Context context, String fileName){
		instance= new StillCacheManager();

		instance.open(context, fileName);
	}

	public static StillCacheManager getInstance(){
		return instance;
	}

	public void close() {
		// The static instance is cleared before the database closes, so getInstance returns null
		// from here on.
		instance= null;
		if( database!= null ){
			database.close();
		}
	}

	/**
	 * @param context
	 * @param db_name 
	 */
	public void open(Context context, String db_name) {
		try {
			this.context= context;
			openHelper = new DatabaseOpener(context, db_name);
			database = openHelper.openDatabase(db_name);
			// openDatabase can return null instead of throwing, so null becomes an SQLException
			// here; the catch rethrows it, and init passes the failure on to its caller.
			if(database == null)
				throw new SQLException();
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * DBからEVの一覧を取得
	 * 
	 * @return List<String>
	 */
	public List<String> listEventFiles() {
		// Selects names starting with ev or cv. SQLite LIKE ignores ASCII case, so EV and CV names
		// match as well.
		final String query= "select * from file where name like 'ev%' or name like 'cv%'";
		// results stays null if the query itself fails. A failure inside the loop returns the
		// names added so far, including the one whose save threw.
		List<String> results= null;
		Cursor cursor= null;
		try {
			cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			results = new ArrayList<String>();
			while (cursor.isAfterLast() == false) {
				String fileName= cursor.getString(0);
				results.add(fileName);
				boolean isSuccess= FileStorageUtil.saveStillFile(cursor.getBlob(1), fileName, context.getCacheDir().getAbsolutePath()+"/stillCache/"); 
				if(isSuccess)
					FileStorageUtil.cacheThumbnail(context, fileName);

				cursor.moveToNext();
			}

		} catch (Exception e) {
			SgpLog.error(TAG, e.getMessage());
		} finally {
			if( cursor!= null )
				cursor.close();
		}


		return results;
	}
	
	/**
	 * DBからアルバムの一覧を取得
	 * 
	 * @return List<String>
	 */
	public List<String> listAlbumFiles() {
		// Same extraction as listEventFiles, but over every row of the album table.
		final String query= "select * from album";
		List<String> results= null;
		Cursor cursor= null;
		try {
			cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			results = new ArrayList<String>();
			while (cursor.isAfterLast() == false) {
				String fileName= cursor.getString(0);
				results.add(fileName);
				boolean isSuccess= FileStorageUtil.saveStillFile(cursor.getBlob(1), fileName, context.getCacheDir().getAbsolutePath()+"/stillCache/"); 
				if(isSuccess)
					FileStorageUtil.cacheThumbnail(context, fileName);

				cursor.moveToNext();
			}

		} catch (Exception e) {
			SgpLog.error(TAG, e.getMessage());
		} finally {
			if( cursor!= null )
				cursor.close();
		}


		return results;
	}
}
