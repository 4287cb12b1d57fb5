/*
 * Creates the app's own SQLite schema the first time the database named by the db_name config
 * entry is created. onCreate builds five tables in one transaction. metadata_cache and
 * userdata_sync hold text values keyed per auth code; scenario_mailbox holds per-mail flags;
 * download_modified holds a last-modified time per product; send_incentive holds one check date
 * per auth code, terminal and event type. The version stays at 1 and onUpgrade only logs, so an
 * existing file is not altered.
 */
package com.solrodex.smap.loader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrodex.sgp.AppConfig;
import com.solrodex.sgp.log.SgpLog;

/**
 * アプリ用テーブルを作成するDBヘルパー
 */
public class UserDataDbHelper  extends SQLiteOpenHelper  {
	/**
	 * TAG
	 */
	static final String TAG = UserDataDbHelper.class.getSimpleName();

	/**
	 * コンストラクタ
	 */
	public UserDataDbHelper(final Context context) {
		// With schema version 1, SQLiteOpenHelper calls onCreate only when the file has no version
		// yet.
		super(context, AppConfig.getInstance(context).getString("db_name"), null, 1);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		SgpLog.info(TAG, "onCreate");
		// All five creates share one transaction, so they are committed together or not at all.
		db.beginTransaction();
		SgpLog.info(TAG, "beginTransaction");
		try {
			final StringBuilder createMetadataCacheSql = new StringBuilder();
			// SQL設定
			createMetadataCacheSql.append("create table metadata_cache( ");
			createMetadataCacheSql.append("id integer primary key autoincrement, ");// idをキーにする
			createMetadataCacheSql.append("auth_code text not null, ");// 認証コード
			createMetadataCacheSql.append("key text not null, ");// キー
			createMetadataCacheSql.append("value text, ");
			createMetadataCacheSql.append("updated_time integer not null, ");// 更新時間
			// The unique pair makes a plain insert of an existing auth code and key fail with a
			// constraint error.
			createMetadataCacheSql.append(" UNIQUE(auth_code, key) )");// キーをユニークにする

			SgpLog.debug(TAG, "SQL_metadata_cache [ " + createMetadataCacheSql.toString() + " ]");
			// テーブル作成
			db.execSQL(createMetadataCacheSql.toString());
			SgpLog.info(TAG, "createMetadataCacheSql = " + createMetadataCacheSql.toString());

			final StringBuilder createUserdataSyncSql = new StringBuilder();
			// SQL設定
			createUserdataSyncSql.append("create table userdata_sync( ");
			createUserdataSyncSql.append("id integer primary key autoincrement, ");// idをキーにする
			createUserdataSyncSql.append("auth_code text not null, ");// 認証コード
			createUserdataSyncSql.append("key text not null, ");// キー
			createUserdataSyncSql.append("value text, ");
			createUserdataSyncSql.append("updated_time integer not null, ");// 更新時間
			// Same columns and uniqueness rule as metadata_cache.
			createUserdataSyncSql.append(" UNIQUE(auth_code, key) )");// キーをユニークにする

			SgpLog.debug(TAG, "SQL_userdata_sync [ " + createUserdataSyncSql.toString() + " ]");
			// テーブル作成
			db.execSQL(createUserdataSyncSql.toString());
			SgpLog.info(TAG, "createUserdataSyncSql = " + createUserdataSyncSql.toString());

			final StringBuilder createMailboxSql = new StringBuilder();
			// SQL設定
			createMailboxSql.append("create table scenario_mailbox( ");
			createMailboxSql.append("id integer primary key autoincrement, ");// idをキーにする
			createMailboxSql.append("auth_code text not null, ");// 認証コード
			createMailboxSql.append("mail_id text not null, ");// メールID
			createMailboxSql.append("character_id text not null, ");
			createMailboxSql.append("scenario_id text not null, ");
			createMailboxSql.append("adv_name text not null, ");
			createMailboxSql.append("mail_title text, ");
			createMailboxSql.append("receiver_time integer, ");// 受信時間
			createMailboxSql.append("send_name text, ");// 送信相手
			// The three flags default to 0 when an insert omits them, so a new mail row starts
			// with read, delete and acquisition all at 0.
			createMailboxSql.append("read_flg integer DEFAULT 0, ");// 既読フラグ
			createMailboxSql.append("delete_flg integer DEFAULT  0, ");// 削除フラグ
			createMailboxSql.append("acquisition_flg integer DEFAULT  0, ");// 取得フラグ
			createMailboxSql.append("updated_time integer not null, ");// 更新時間
			// Uniqueness is per auth code and mail id, so one mail id may appear once for each
			// auth code.
			createMailboxSql.append(" UNIQUE(auth_code, mail_id) )");// キーをユニークにする

			SgpLog.debug(TAG, "SQL_scenario_mailbox [ " + createMailboxSql.toString() + " ]");
			// テーブル作成
			db.execSQL(createMailboxSql.toString());
			SgpLog.info(TAG, "createMailboxSql = " + createMailboxSql.toString());
			
			final StringBuilder createDownloadModifiedSql = new StringBuilder();
			// SQL設定
			createDownloadModifiedSql.append("create table download_modified( ");
			createDownloadModifiedSql.append("id integer primary key autoincrement, ");// idをキーにする
			createDownloadModifiedSql.append("productId text not null, ");// プロダクトID
			createDownloadModifiedSql.append("lastModified integer not null, ");// lastModified
			createDownloadModifiedSql.append("updated_time integer not null, ");// 更新時間
			// This table has no auth code, so each product id has a single row whatever the auth
			// code.
			createDownloadModifiedSql.append(" UNIQUE(productId) )");// キーをユニークにする
			db.execSQL(createDownloadModifiedSql.toString());
			SgpLog.info(TAG, "createDownloadModifiedSql = " + createDownloadModifiedSql.toString());

			final StringBuffer createIncentive = new StringBuffer();
			// SQL設定
			createIncentive.append("create table send_incentive( ");
			createIncentive.append("id integer primary key autoincrement, ");// idをキーにする
			createIncentive.append("auth_code text not null, ");// 認証コード
			createIncentive.append("term_id text not null, ");// 端末ID
			createIncentive.append("event_type text not null, ");// イベントタイプ
			createIncentive.append("check_date integer not null, ");
			// One row per auth code, terminal id and event type; check_date has no default and
			// must be supplied.
			createIncentive.append(" UNIQUE(auth_code, term_id, event_type) )");// キーをユニークにする

			SgpLog.debug(TAG, "SQL_send_incentive [ " + createIncentive.toString() + " ]");
			// テーブル作成
			db.execSQL(createIncentive.toString());
			SgpLog.info(TAG, "createIncentive = " + createIncentive.toString());
			// Reached only after every execSQL has returned; a throw jumps past it, so
			// endTransaction rolls back all five creates.
			db.setTransactionSuccessful();
			SgpLog.info(TAG, "setTransactionSuccessful");
		} catch (Exception e) {
			 // The exception is logged and not rethrown, so onCreate returns normally even when
			 // the rollback left no tables.
			 e.printStackTrace();
			 SgpLog.error(TAG, e.getMessage());
		} finally {
			db.endTransaction();
			SgpLog.info(TAG, "endTransaction");
			SgpLog.warning(TAG, "metadata_cache , userdata_sync , scenario_mailbox , download_modified , send_incentive , \u3092\u4f5c\u6210");
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Only logs the two versions; no table is changed.
		SgpLog.debug(TAG, "onUpgrade oldVersion = " + oldVersion + " newVersion = " + newVersion);
	}
}
