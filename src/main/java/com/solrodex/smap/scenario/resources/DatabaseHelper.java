/*
 * Opens scenario database files read-only through SQLiteDatabase.openDatabase, either from a full
 * path or from a name inside the prologue folder of the app files directory. The SQLiteOpenHelper
 * base gets version 1 and empty create and upgrade hooks, and neither open method goes through the
 * base class's own opening.
 */
package com.solrodex.smap.scenario.resources;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrodex.sgp.log.SgpLog;

public class DatabaseHelper extends SQLiteOpenHelper {

    static final String tag = DatabaseHelper.class.getSimpleName();

	private SQLiteDatabase database;
	private Context context = null;

	public DatabaseHelper(Context context, String path) {
        super(context, path, null, 1);
	    this.context = context;
	}

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	/**
	 * データベースを開きます.
	 */
	public SQLiteDatabase open(String dbFilePath) throws SQLException {
        try {
            // On SQLiteException the message is logged and the field is returned; on a freshly
            // built helper that value is null, which ScenarioDatabase turns into an SQLException.
            database = SQLiteDatabase.openDatabase(dbFilePath, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            if (database != null) {
                database.close();
            }
            SgpLog.error(tag, e.getMessage());
        }
		return database;
	}

	public SQLiteDatabase openPrologue(String dbFileName) throws SQLException {
        // Example: the name s.db resolves to the files directory path followed by /prologue/s.db.
        String dir = context.getFilesDir().getAbsolutePath() + "/prologue/";
        String dbFilePath = dir + dbFileName;

        try {
            database = SQLiteDatabase.openDatabase(dbFilePath, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            if (database != null) {
                database.close();
            }
            SgpLog.error(tag, e.getMessage());
        }
        return database;
    }
}
