/*
 * Base screen for the app. onCreate sets up full screen, the title mode, the background colour or
 * drawable, a gesture detector, and shortcuts to the application, its AppConfig and a
 * ResourceHelper. Back-key presses and menu choices open AlertDialogs whose listeners call back
 * into exitApp or the data wipe, and onPause and onResume report to the application's listener
 * holder. The public fields stay null until one of the onCreate variants has run initActivity, and
 * the keep-screen-on flag set by lockWake is cleared on every pause and on exit.
 */
package com.solrodex.sgp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrodex.sgp.common.ResourceHelper;
import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.sgp.util.SgpVersionUtils;

import java.util.Locale;

/**
 * 共通アクティビティ
 */
public abstract class BaseActivity extends Activity implements GestureDetector.OnGestureListener {

    /** タグ */
    static final String TAG = BaseActivity.class.getSimpleName();

    /** 自身のActivity */
    public BaseActivity mActivity = null;

    /**
     * onTouchEvent feeds every touch to this detector. It is created once in initActivity with
     * this activity as its listener, so the gesture callbacks below receive its results.
     */
    protected GestureDetector mGestureDetector = null;

    /** アプリケーション */
    public SgpApplication mApplication = null;

    /** アプリケーション設定 */
    public AppConfig mConfig = null;

    /** リソースヘルパ */
    public ResourceHelper mRes = null;

    /**
     * Debug tool hook after an EXP parameter was edited. The script engine reads the values from
     * the preferences each time, so there is nothing to push; the change is only logged.
     */
    public static void updateVariable(String expParams, String changedKey) {
        SgpLog.debug(TAG, "updateVariable " + changedKey + " : " + expParams);
    }

    /**
     * アプリ開放処理
     */
    protected void exitApp() {
        // These steps run before the process is killed because nothing after killProcess executes.
        // Later lifecycle callbacks are not expected to run on this path.
        releaseWake();
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * ボタンイベント
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back-key event is consumed, so the system never finishes the activity by itself.
        // Acting only on ACTION_UP keeps one press from firing twice through its DOWN and UP
        // events.
        boolean result = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
            case KeyEvent.ACTION_UP:
                backCallerActivity(); // 呼び出し元へ戻る
                break;
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * 初期化
     */
    private void initActivity(boolean isRequestWindow) {
        SgpLog.info(TAG, "initActivity isHideTitle = " + isRequestWindow);
        // The guards keep the detector and the ResourceHelper from being replaced if initActivity
        // runs again, while mActivity, mApplication and mConfig are reassigned each time.
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(this, this);
        }
        mActivity = this;
        mApplication = (SgpApplication) getApplication();
        mConfig = mApplication.getAppSettings();
        if (mRes == null) {
            mRes = new ResourceHelper(mApplication);
        }
        // Registration with the application is attempted only while getListenerHolder returns
        // null, so later screens skip it once a holder exists.
        if (mApplication.getListenerHolder() == null) {
            mApplication.registerListener(this);
        }
        // スクリーン設定
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // フルスクリーン指定
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // requestWindowFeature works only before any content is set, so subclasses must call
        // onCreate before setContentView. The plain onCreate always hides the title.
        if (isRequestWindow) { // タイトル非表示
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else { // カスタムタイトル
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        }
        // 表示
        View decorView = getWindow().getDecorView();
        // BACKGROUND_COLOR must be a string that Color.parseColor accepts, such as "#FF202020". An
        // empty or missing value falls back to opaque black 0xff000000.
        final String bgColor = mRes.getString("BACKGROUND_COLOR");
        if (!TextUtils.isEmpty(bgColor)) {
            decorView.setBackgroundColor(Color.parseColor(bgColor));
        } else {
            decorView.setBackgroundColor(0xff000000);
        }
        String bkImgName = mRes.getString("BACKGROUND_DRAWABLE");
        // When a drawable name is given and found, that drawable replaces the colour set above. A
        // name that resolves to no drawable leaves the colour in place.
        if (!TextUtils.isEmpty(bkImgName)) {
            Drawable drawable = mConfig.getDrawable(bkImgName);
            if (drawable != null) {
                decorView.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * 生成処理
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity(true);
    }

    /**
     * 生成処理2
     * 
     * @param savedInstanceState
     * @param isHideTitle
     *            タイトルバー 非表示= true/表示 = false
     */
    protected void onCreate(Bundle savedInstanceState, boolean isHideTitle) {
        super.onCreate(savedInstanceState);
        initActivity(isHideTitle);
    }

    /**
     * 終了処理
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 開放処理
     */
    @Override
    public void onPause() {
        // The screen-on flag is dropped on every pause, so a screen that called lockWake must call
        // it again after resuming.
        releaseWake();
        super.onPause();
        SgpLog.debug(TAG, "onPause");
        // The holder is checked each time because getListenerHolder may return null. deactivateApp
        // here pairs with activateApp in onResume.
        if (mApplication.getListenerHolder() != null) {
            mApplication.getListenerHolder().deactivateApp(mActivity);
        }
    }

    /**
     * 再構成処理
     */
    @Override
    public void onResume() {
        SgpLog.debug(TAG, "onResume");
        super.onResume();
        if (mApplication.getListenerHolder() != null) {
            mApplication.getListenerHolder().activateApp((Context) mActivity);
        }
    }

    /**
     * スタート処理
     */
    @Override
    protected void onStart() {
        super.onStart();
        SgpLog.debug(TAG, "onStart");
    }

    /**
     * ストップ処理
     */
    @Override
    protected void onStop() {
        super.onStop();
        SgpLog.debug(TAG, "onStop");
    }

    /**
     * 呼び出し元へ戻る
     * 
     * @param result
     * @param data
     */
    protected void returnCaller(int result, Intent data) {
        setResult(result, data);
        finish();
    }

    protected void backCallerActivity() {
        Intent parentIntent = getIntent();
        // A positive resultCode extra on the launching intent marks this screen as opened by
        // another one, so back returns RESULT_OK with no data. Without the extra, the default 0
        // leads to the exit confirmation.
        if (parentIntent.getIntExtra("resultCode", 0) > 0) {
            returnCaller(RESULT_OK, null);
            finish();
        } else {
            confirmExit();
        }
    }

    /**
     * 終了確認
     */
    protected void confirmExit() {
        // The listener calls exitApp only when the positive button is pressed.
        AlertDialogs.showConfirmDialog(this, new ExitDialogListener(this),
                mActivity.getString(R.string.SGP_MSG_CONFIRM_EXIT));
    }

    /**
     * 初期化確認
     */
    protected void confirmDelete() {
        // On confirmation the listener wipes data through SgpUtility.deleteData and then exits the
        // app.
        AlertDialogs.showConfirmDialog(this, new DeleteDialogListener(this),
                mActivity.getString(R.string.SGP_MSG_CONFIRM_INIT));
    }

    /**
     * ダイアログ表示
     * 
     * @param msg
     *            メッセージ
     */
    public void showMessageDialog(String msg) {
        AlertDialogs.showDialog(this, msg, null);
    }

    /**
     * オプションメニュー生成
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sgp_menu_layout, menu);
        // In debug mode an extra item with id 1 is added. onOptionsItemSelected does not match it
        // by id, so it lands in the delete branch.
        if (mConfig.isDebugMode()) {
            menu.add(0, 1, 0, getString(R.string.SGP_CAPTION_INIT)).setIcon(android.R.drawable.ic_menu_delete);
        }
        if (!mConfig.isDebugMode()) {
        }
        MenuItem historyItem = menu.findItem(R.id.sgpMenuItemHistory);
        if (historyItem != null) {
            // The history item from the inflated menu is always hidden.
            historyItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * オプションメニュー選択
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than About and Exit asks to delete data, including the debug item with id
        // 1 and any other inflated item.
        if (item.getItemId() == R.id.sgpMenuItemAbout) {
            viewVersion();
        } else if (item.getItemId() == R.id.sgpMenuItemExit) {
            confirmExit();
        } else {
            confirmDelete();
        }
        return true;
    }

    /**
     * タッチイベント
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the gesture detector first, and the default handling runs only when the
        // detector does not consume them.
        if (mGestureDetector == null || mGestureDetector.onTouchEvent(event) == false) {
            return super.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The gesture callbacks do nothing and return false, so subclasses can override the ones
        // they need.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * スリープ解除
     */
    public void lockWake() {
        // Keeps the screen on while this window is shown. releaseWake clears the flag, and onPause
        // and exitApp both call releaseWake.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * スリープ有効
     */
    public void releaseWake() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 設定情報取得
     * 
     * @return 設定情報
     */
    public AppConfig getConfig() {
        return mConfig;
    }

    /**
     * GSURL取得
     */
    public String getGsUrl() {
        return mApplication.getBaseUrl();
    }

    /**
     * バージョン情報表示
     */
    private void viewVersion() {
        // Builds a helper on this activity if initActivity has not created one.
        if (mRes == null) {
            mRes = new ResourceHelper(this);
        }
        try {
            String title = mRes.getString("APP_NAME");

            View versionView = LayoutInflater.from(this).inflate(R.layout.sgp_version_dialog_layout, null);
            SgpVersionUtils svu = SgpVersionUtils.getInstance(this);
            int buildNo = svu.getBuild();
            // For example, version "1.2" with build 34 shows "Version 1.2  (build 34)". The build
            // part is skipped when the build is 0 or less, and Locale.US keeps the digits ASCII.
            String version = String.format("Version %s", svu.getVersion());
            if (buildNo > 0) {
                version += String.format(Locale.US, "  (build %d)", buildNo);
            }
            ((TextView) versionView.findViewById(R.id.sgpVersionBuild)).setText(version);
            String invite = mApplication.getGameId();
            // When there is no game id, both the invite label and its container are hidden.
            if (invite != null && invite.length() > 0) {
                ((TextView) versionView.findViewById(R.id.sgpVersionInvite)).setText(invite);
            } else {
                ((TextView) versionView.findViewById(R.id.sgpVersionLabelInvite)).setVisibility(View.GONE);
                ((RelativeLayout) versionView.findViewById(R.id.sgpVersionInvitBase)).setVisibility(View.GONE);
            }
            String linked = mApplication.getOwnerNickname();
            TextView textLinkedView = ((TextView) versionView.findViewById(R.id.sgpVersionLinked));
            if (linked != null && linked.length() > 0) {
                textLinkedView.setText(linked);
            } else {
                ((TextView) versionView.findViewById(R.id.sgpVersionLabelLinked)).setVisibility(View.GONE);
                textLinkedView.setVisibility(View.GONE);
            }
            ((Button) versionView.findViewById(R.id.sgpVersionCopyButton)).setOnClickListener(new CopyClickListener(
                    this, invite));
            // The copy button set up above copies the game id. Any failure while building the
            // dialog is logged at debug level, and no dialog appears.
            AlertDialogs.createAndShowDialog(this, null, null, title, new String[] { getString(android.R.string.ok) },
                    versionView);
        } catch (Exception _ex) {
            SgpLog.debug(TAG, _ex.getMessage());
        }
    }

}
