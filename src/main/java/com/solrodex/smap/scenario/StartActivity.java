/*
 * Hosts the scenario screen. onCreate stores display size and asset metrics in GlobalPreferences
 * and PrefKeys, sets the illegal-transition flag, then chooses the scenario database: if the
 * common prologue is unread it builds the list of remaining prologue ids, or goes on to
 * InitialDataLoadActivity when none remain; otherwise it takes the database name and path from the
 * intent. It then opens ScenarioDatabase and inflates the layout holding MainView. A static
 * currentActivity lets scene code such as the footer reach the running instance; onDestroy clears
 * it only while it still points here. Storage and database failures end in dialogs from
 * onCreateDialog.
 */
package com.solrodex.smap.scenario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.sgp.util.SgpImageUtil;
import com.solrodex.smap.InitialDataLoadActivity;
import com.solrodex.smap.SmapBaseActivity;
import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.content.IncentiveRegistrar;
import com.solrodex.smap.loader.StillCacheManager;
import com.solrodex.smap.scenario.bookmark.BookmarkScene;
import com.solrodex.smap.scenario.resources.ScenarioDatabase;
import com.solrodex.smap.scenario.resources.ScenarioPrefs;
import com.solrodex.smap.support.FileStorageUtil;
import com.solrodex.smap.support.GlobalPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class StartActivity extends SmapBaseActivity {

	static final String TAG = StartActivity.class.getSimpleName();

	private static Activity currentActivity = null;
	private MainView mainView;

	GlobalPreferences settings = null;

	/**
	 * Static holder read by scene code; it stays null before any onCreate and after onDestroy of
	 * the current instance.
	 */
	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	private boolean isSdCardMounted() {
		String s = Environment.getExternalStorageState();
		return s.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Posting to the main looper makes SaveConflictDialog run on the UI thread even when this is
	 * called from elsewhere.
	 */
	public void postSceneUpdate(BookmarkScene scene, String orgScenId) {
		new Handler(Looper.getMainLooper()).post(new SaveConflictDialog(this,
				orgScenId, scene));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key release: exit is confirmed only when MainView is idle, and false
		// is returned either way so the default back handling never runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (mainView.isIdle()) {
				confirmExit();
			}

			return false;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected synchronized void onCreate(Bundle savedInstanceState) {
		SgpLog.info(TAG, "onCreate");

		// Registered before super.onCreate so the static reference is set as early as possible in
		// creation.
		setCurrentActivity(this);

		super.onCreate(savedInstanceState);

		settings = GlobalPreferences.getInstance();
		settings.attachContext(this);

		// Display width and height are stored both in preferences and in PrefKeys (under every name
		// the scenario code reads them by); baseWidth takes the width too.
		int width = SgpImageUtil.getDispWidth(getApplicationContext());
		int height = SgpImageUtil.getDispHeight(getApplicationContext());
		settings.setState(width);
		settings.setMode(height);
		PrefKeys.dispWidth = PrefKeys.SCREEN_WIDTH = PrefKeys.screenWidth = PrefKeys.WIDTH = PrefKeys.sScreenW = PrefKeys.referenceWidth = PrefKeys.BASE_WIDTH = width;
		PrefKeys.dispHeight = PrefKeys.SCREEN_HEIGHT = PrefKeys.screenHeight = PrefKeys.HEIGHT = PrefKeys.sScreenH = PrefKeys.BASE_HEIGHT = height;
		PrefKeys.baseWidth = width;

		settings.setStillCount(getResourceIdTypeColor("scenario_color"));

		settings.setScenarioCount(getResourceIdTypeColor("scenario_choices"));

		settings.setPrologueCount(getResourceIdTypeColor("bookmark_color"));
		InputStream is = null;

		BitmapFactory.Options options = null;
		try {
			SgpLog.debug(TAG, "*****History画面の閉じるボタンを取得*****");
			options = new BitmapFactory.Options();
			// inJustDecodeBounds makes decodeStream fill only outWidth and outHeight without
			// allocating the bitmap.
			options.inJustDecodeBounds = true;

			is = getResources().getAssets().open("commons/x00_01_close_android.png");
			BitmapFactory.decodeStream(is, null, options);

			SgpLog.debug(TAG, "HistoryCloseBtn_width: " + options.outWidth
					+ " | HistoryCloseBtn_height: " + options.outHeight);
			settings.setPendingCount(options.outWidth);
			settings.setRetryCount(options.outHeight);
		} catch (IOException e0) {

			// A failure to open the asset or to close it falls back to 31 for both stored sizes.
			settings.setPendingCount(31);
			settings.setRetryCount(31);
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					settings.setPendingCount(31);
					settings.setRetryCount(31);
				}
		}

		SgpLog.debug(TAG, "異常遷移フラグを立てる");
		GlobalPreferences.getInstance().setIllegalTransition(true);

		String db_file_path = null;
		// SDカードのチェック
		if (isSdCardMounted()) {
			try {
				String db_name = null;
				// 共通プロローグ読了済みフラグで共通プロローグ表示制御
				boolean isReadPrologue = settings.getPref("isCommonPrologue")
						.equals("true");
				SgpLog.info(TAG, "isReadPrologue = " + isReadPrologue);
				if (!isReadPrologue) {
					List<String> prologue_list = new ArrayList<String>();

					boolean flg = false;
					// An empty interrupt marker includes every prologue id; otherwise ids are
					// taken from the matching one onward, so ids [a, b, c] with marker b give [b,
					// c], and a marker that matches no id gives an empty list.
					String s = ScenarioPrefs.getInstance()
							.getReadBreakCommonPrologue();

					// 共通プロローグ表示用のプロローグを選定
					// 共通プロローグ読了中断フラグが空の場合
					if (StringUtils.isEmpty(s) == true) {
						flg = true;
					}

					String[] ids = FileStorageUtil
							.getPrologueIds(getApplicationContext());
					if (ids != null) {
						for (int i = 0; i < ids.length; i++) {
							String sPrologueId = ids[i];
							if (ScenarioPrefs.getInstance()
									.getReadBreakCommonPrologue()
									.equals(sPrologueId)) {
								flg = true;
							}
							if (flg) {
								prologue_list.add(sPrologueId);
							}
						}
					}
					db_name = null;
					// Each pass closes the previous StillCacheManager and reinitializes it on that
					// prologue's directory, so after the loop it points at the last prologue; the
					// first id becomes db_name.
					for (int j = 0; j < prologue_list.size(); j++) {
						if (StillCacheManager.getInstance() != null) {
							StillCacheManager.getInstance().close();
						}

						String sDirPath = getApplicationContext().getFilesDir()
								.getAbsolutePath()
								+ "/prologue/"
								+ prologue_list.get(j);
						StillCacheManager.init(getApplicationContext(),
								sDirPath);
						SgpLog.debug(TAG, "DIR_COMMON_PROLOGUE path = "
								+ sDirPath);
						StillCacheManager.getInstance().listEventFiles();

						if (j == 0) {
							db_name = prologue_list.get(0);
							SgpLog.debug(
									TAG,
									"共通プロローグを読む為にとりあえず、最初のシナリオが必要");
						}
					}

					// No prologue left: the marker is cleared, the read flag is saved both ways,
					// completion is registered and the activity moves on to
					// InitialDataLoadActivity.
					if (prologue_list.size() == 0) {
						// 共通プロローグ読了終了時にフラグを建てる
						ScenarioPrefs.getInstance()
								.setReadBreakCommonPrologue("");
						SgpLog.debug(TAG, "共通プロローグ読了フラグをたてる");
						settings.putPref("isCommonPrologue", "true");
						settings.putAutoSavePref("isCommonPrologue", "true");

						// 共通プロローグ終了を登録
						IncentiveRegistrar incen = new IncentiveRegistrar(
								getApplicationContext());
						incen.register("2", System.currentTimeMillis());
						SgpLog.debug(TAG,
								"共通プロローグ終了の初回起動データ読込画面へ遷移");
						// 共通プロローグ全表示完了後初回遷移
						Intent startIntent = new Intent(
								getApplicationContext(),
								InitialDataLoadActivity.class);
						startActivity(startIntent);
						finish();
						// Returning here skips opening a database and setting the layout.
						return;
					}

					// 共通プロローグ表示用のシナリオを変数に格納
					prologue_list.remove(0);
					SgpLog.debug(TAG, "共通プロローグは複数のシナリオを連続で読む為リストで保存しDBファイル名にセット出来たものは除去する。");
					ScenarioPrefs.getInstance().setCommonPrologueList(
							prologue_list);
					ScenarioPrefs.getInstance()
							.setReadBreakCommonPrologue(db_name);
				} else {
					// For a read prologue the database name and file path come from the launching
					// intent; in the unread branch db_file_path stays null.
					Intent intent = getIntent();
					db_name = intent.getStringExtra("DB_NAME");
					db_file_path = intent.getStringExtra("db_file_path");
					SgpLog.info(TAG, "db_name = " + db_name
							+ " dbFilePath = " + db_file_path);

				}

				// Both values are stored even when null.
				settings.putPref(PrefKeys.KEY_DB_NAME, db_name);
				settings.putPref(PrefKeys.KEY_DB_FILE_PATH, db_file_path);

				// Any open database is closed before a new instance is created for the chosen
				// mode.
				if (ScenarioDatabase.getInstance() != null) {
					ScenarioDatabase.getInstance().close();
				}
				if (!isReadPrologue) {
					SgpLog.info(TAG, "プロローグ未読 createInstanceCommonPlorogue");
					ScenarioDatabase
							.createPrologueInstance(getApplicationContext());
				} else {
					SgpLog.info(TAG, "プロローグ既読 createInstance");
					ScenarioDatabase
							.createInstance(getApplicationContext());
				}

				setContentView(mConfig.getLayoutId("main"));

				mainView = (MainView) findViewById(mConfig.getResourceId(
						"SurfaceView01", "id"));
			} catch (SQLException e1) {
				// On a database error the file at the given path, if any, is deleted, game data is
				// reset and error dialog 2 is shown.
				if (db_file_path != null) {
					File file = new File(db_file_path);
					file.delete();
				}
				setGameDataInit();
				SgpLog.info(TAG, "setGameDataInit");

				onCreateDialog(2).show();
			}
		} else {
			// Without mounted external storage, dialog 1 is shown and no view is set up.
			onCreateDialog(1).show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case 1: // SDカードがマウントされていない
			String dialog_title_media_not_found = mConfig
					.getString("dialog_title_media_not_found");
			String dialog_msg_media_not_found = mConfig
					.getString("dialog_msg_media_not_found");
			dialog = new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle(dialog_title_media_not_found)
					.setMessage(dialog_msg_media_not_found)
					.setPositiveButton(getString(android.R.string.ok),
							new ExitClickListener(this)).create();
			break;
		case 2:
			String msg = "";
			String title = "";
			// Only the read-prologue case sets a title; the unread case shows a message with an
			// empty title.
			if (isReadPrologue()) {
				title = mConfig.getString("dialog_title_download_error");
				msg = mConfig.getString("dialog_msg_download_error");
			} else {
				msg = mConfig.getString("dialog_msg_invite_unkonwn_error");
			}
			dialog = new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle(title)
					.setMessage(msg)
					.setPositiveButton(getString(android.R.string.ok),
							new FinishOrExitClickListener(this)).create();
			break;
		}
		return dialog;
	}

	@Override
	protected synchronized void onDestroy() {
		this.mainView = null;
		if ((getCurrentActivity() != null)
				&& (getCurrentActivity().equals(this))) {
			// Cleared only when the static still refers to this instance, so a newer activity that
			// has already registered keeps its entry.
			setCurrentActivity(null);
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// mainView is null when onCreate ended in a dialog or a redirect, hence the null checks
		// here and in onResume.
		if (this.mainView != null) {
			this.mainView.setVisibility(View.GONE);
		}
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.mainView != null)
			this.mainView.setVisibility(View.VISIBLE);
	}
}
