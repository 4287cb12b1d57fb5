/*
 * Base class for the game's screens, shared through inheritance. It handles moving between the
 * top-level screens, and at lifecycle points it resumes background music, sends stored incentive
 * records, checks the installed build and saves user data. Its header, footer and dialog helpers
 * scale sizes from a 320-pixel-wide design to the real screen width with getSize, and they read
 * names, strings and drawables through the inherited mConfig. Feature switches come from config
 * strings or GlobalPreferences values. Game launches go through loadGame(String, boolean): it
 * checks the auto-save flag, may ask the user through a dialog, and finally starts StartActivity
 * with the scenario file path.
 */
package com.solrodex.smap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrodex.sgp.AppConfig;
import com.solrodex.sgp.BaseActivity;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.sgp.util.SgpImageUtil;
import com.solrodex.sgp.util.SgpVersionUtils;
import com.solrodex.smap.constants.GameConstants;
import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.content.IncentiveRegistrar;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.loader.StillCacheManager;
import com.solrodex.smap.loader.UserDataSaver;
import com.solrodex.smap.Chapter;
import com.solrodex.smap.IncentiveInfo;
import com.solrodex.smap.ScenarioItem;
import com.solrodex.smap.scenario.ScenarioPrefs;
import com.solrodex.smap.scenario.StartActivity;
import com.solrodex.smap.support.BgmManager;
import com.solrodex.smap.support.GlobalPreferences;
import com.solrodex.smap.ui.UnreadImageView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

/**
 * Subclasses get the inherited mConfig, mApplication and mActivity fields through BaseActivity,
 * and every helper below reads them. Screen checks in this class compare getClass().getName() with
 * fixed activity classes, so a subclass of one of those screens does not match the check.
 */
public abstract class SmapBaseActivity extends BaseActivity
{
	/**
	 * Also used by the static helpers, which have no instance to log from.
	 */
	static final String TAG = SmapBaseActivity.class.getSimpleName();
	/**
	 * Holds only the continue-or-replay dialog from showConfirmDialog. The overwrite dialog is
	 * kept in a local variable instead.
	 */
	AlertDialog mDialog;
	/**
	 * Stays null until onCreate finishes, which is why dispatchTouchEvent checks it before use.
	 */
	GestureDetector       mDebugEvent;
	/**
	 * Built when the field is initialised and bound to this activity. onCreate then wraps it in
	 * mDebugEvent.
	 */
	GestureDetector.OnGestureListener mDebugGestureListener = new DebugGestureListener(this);
	/**
	 * Set to true in onResume when the lock screen is up, and cleared in onWindowFocusChanged once
	 * focus returns with the lock screen gone. Music is resumed exactly at that moment.
	 */
	private boolean mBgmResumePending = false;
	
	/**
	 * マイページへの遷移処理
	 *
	 */
	public void startMypage(View v) {
		
		// 現在のActivityを取得
		String thisClassName = getClass().getName();
		// There are three outcomes. From StartActivity it goes to GoMyPageActivity. From
		// MyPageActivity itself nothing happens. From any other screen it goes to MyPageActivity
		// and clears the illegal-transition flag.
		SgpLog.info(TAG, "startMypage thisClassName = " + thisClassName);
		// 現在のActivityがStartActivityの場合は
		if(thisClassName.equals(StartActivity.class.getName())) {
			
			SgpLog.info(TAG, "現在のActivityがStartActivity");
			System.gc();
			// マイページに遷移
			SgpLog.info(TAG, "startMypage to GoMyPageActivity");
			Intent intent = new Intent(getApplicationContext(),
					GoMyPageActivity.class);
			// CLEAR_TOP finishes any activities stacked above an existing GoMyPageActivity instead
			// of adding a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		// 現在のActivityがMyPageActivityではない場合は
		} else if(!thisClassName.equals(MyPageActivity.class.getName())) {
		    
			SgpLog.info(TAG, "現在のActivityがMyPageActivityでない場合");
			System.gc();
			// マイページに遷移
			SgpLog.info(TAG, "startMypage to MyPageActivity");
			Intent intent = new Intent(getApplicationContext(),
                    MyPageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Only this branch clears the illegal-transition flag. The StartActivity branch leaves
			// the flag as it was.
			startActivity(intent);
			// 不正遷移フラグを解除
			GlobalPreferences.getInstance().setIllegalTransition(false);
		}

	}
	
	/**
	 * ストーリーを購入する画面へ遷移
	 *
	 */
	public void startBuyStory(View v) {
		
		// 現在開かれているActivityが購入カテゴリ選択画面ではない場合
		if(!this.getClass().getName().equals(BuyStoryCategoryActivity.class.getName())) {
			
			// 購入カテゴリ選択画面に遷移
			Intent intent = 
					new Intent(getApplicationContext(), BuyStoryCategoryActivity.class);
			// No flags are set, so the category screen is pushed on top of this one and Back
			// returns here.
			startActivity(intent);
		}
	}
	
	/**
	 * メニュー画面へ遷移
	 *
	 */
	public void startMenu(View v) {
	    
		// 現在開かれているActivityがメニュー画面ではない場合
		if(!this.getClass().getName().equals(MenuListActivity.class.getName())) {
		    
			// メニュー画面に遷移
			Intent intent = new Intent(getApplicationContext(), MenuListActivity.class);
			// With CLEAR_TOP, any screens above an existing menu instance are removed, so repeated
			// taps do not grow the back stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	
	/**
	 * ストーリーの最初へ遷移
	 * 
	 */
	public void startPrologue() {
	    
		// ストーリーの最初に遷移
		SgpLog.debug(TAG, "startPrologue to StartActivity");
		Intent intent = new Intent(getApplicationContext(),
				StartActivity.class);
		// StartActivity is started without flags, and this screen finishes right after.
		startActivity(intent);
		// Finishing here means Back from the story start does not return to the calling screen.
		finish();
	}
	
	
	/**
	 * アプリ終了時に呼び出される
	 * 
	 */
	@Override
	public void exitApp () {
		
		// Releases the wake lock, the preference, data and music singletons, moves the task to the
		// background, and then ends this process by its pid.
		releaseWake();
		GlobalPreferences.getInstance().release();
		LoadDataManager.getInstance().reset();
		BgmManager.getInstance().clearInstance();
		moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
		System.gc();
		finish();
	}
	
	/**
	 * The confirm dialog text comes from the config key SGP_MSG_CONFIRM_EXIT. ExitDialogListener
	 * receives this activity to act on the answer.
	 */
	@Override
	protected void confirmExit() {
		
		// アプリ終了確認ダイアログ出力
		AlertDialogs.showConfirmDialog(this, new ExitDialogListener(this),
				mConfig.getString("SGP_MSG_CONFIRM_EXIT"));
	}
	
	/**
	 * アルバムフラグメント用のスチルを生成するマネージャクラス作成
	 * 
	 */
	public List<String> createPhotoAlbumStill(String fileName) {
		
		// スチルキャッシュマネージャクラスのインスタンス確認
		if (StillCacheManager.getInstance() != null) {
			
			// スチルキャッシュマネージャを解放
			StillCacheManager.getInstance().close();
		}
		
		// スチルキャッシュマネージャを生成
		StillCacheManager.init(getApplicationContext(), fileName);
		// スチルリスト取得
		List<String> imgNames = 
				StillCacheManager.getInstance().listAlbumFiles();
		// Any open StillCacheManager is closed before init, so only one cache, bound to fileName,
		// is live. The list returned is the album file listing.
		return imgNames;
	}
	
	/**
	 * シナリオフラグメント用のスチルを生成するマネージャクラス作成
	 * 
	 */
	public List<String> createScenarioStill(String fileName) {
		
		// スチルキャッシュマネージャクラスのインスタンス確認
		if (StillCacheManager.getInstance() != null) {
			
			// スチルキャッシュマネージャを解放
			StillCacheManager.getInstance().close();
		}
		
		// スチルキャッシュマネージャを生成
		StillCacheManager.init(getApplicationContext(), fileName);
		// スチルリスト取得
		List<String> imgNames = 
				StillCacheManager.getInstance().listEventFiles();
		// Same close-then-init sequence as createPhotoAlbumStill, but it returns the event file
		// listing of the new cache.
		return imgNames;
	}
	
	
	/**
	 * キー押下イベントを検出
	 * 
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    
		// バックキーを押した場合
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			
			// Only the key release calls onBack, so one press of Back runs it once. Returning
			// false stops the key-up from reaching super. The key-down still falls through to
			// super below.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				
				// 戻るボタン押下扱い
				onBack(null);
				return false;
			} 
		}
		
		// Every key other than Back, and the Back key-down, is handled by the default dispatch.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * タッチイベントを検出
	 * デバッグ用ジェスチャ検出に渡した後、通常どおり配信する
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch goes to the debug gesture detector first and then reaches the views as
		// usual.
		if (mDebugEvent != null) {
			// The detector's return value is ignored, so a recognised debug gesture never consumes
			// the touch.
			mDebugEvent.onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}
 

	/**
	 * 前の画面へ戻る
	 * 
	 */
	public void onBack(View v) {

		// Clears the illegal-transition flag, then hands RESULT_OK with no result data to
		// returnCaller. Both the hardware Back key and toolbar buttons reach here.
		SgpLog.debug(TAG, "onBack");

		// 不正遷移フラグを解除
		GlobalPreferences.getInstance().setIllegalTransition(false);
		// 前の画面へ戻る
		returnCaller(Activity.RESULT_OK, null);
	}
	
	
	/**
	 * メインレイアウトに画像をセットする
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first, so the inherited fields used below are ready.
		super.onCreate(savedInstanceState);
		
		SgpLog.info(TAG, "onCreate");
		
		// The database singleton is created only once per process. Later screens reuse the
		// instance the first screen created.
		if (SmapDatabase.getInstance() == null) {
		    
			// DatabaseManagerを生成
			SmapDatabase.init(getApplicationContext());
			SgpLog.info(TAG, "onCreate DatabaseManager.getInstance");
		}
		
		
		// DNSキャッシュ時間を変更
		System.setProperty("networkaddress.cache.ttl", "600");
		
		// Each new screen sets itself as the music manager's context. The JVM-wide DNS setting
		// just above keeps successful lookups for 600 seconds.
		BgmManager.getInstance().setContext((Context) this);
		
		// These class names pick out the screens that keep their own window background.
		String thisClassName = getClass().getName();
		String openingMovieClassName = OpeningMovieActivity.class.getName();
		String startActivityClassName = StartActivity.class.getName();
		String goMypageActivityClassName = GoMyPageActivity.class.getName();
		String initialDataLoadActivityClassName = InitialDataLoadActivity.class.getName();
		String youHaveGotMailActivityClassName = YouHaveGotMailActivity.class.getName();
		View view;
		// The shared background is placed on the decor view, behind the content view that each
		// subclass inflates.
		view = getWindow().getDecorView();

        // オープニングムービーの場合
        if( thisClassName.equals(openingMovieClassName) || 
        		// チュートリアルの場合
        		thisClassName.equals(startActivityClassName) ||
        		// 画面遷移先がマイページの場合
        		thisClassName.equals(goMypageActivityClassName) ||
        			// 画面遷移先が初期データダウンロード画面の場合
        			thisClassName.equals(initialDataLoadActivityClassName) ||
        				// メール受信画面の場合
        				thisClassName.equals(youHaveGotMailActivityClassName)) {
        
        	// The opening movie, story start, go-to-my-page, initial data load and mail screens
        	// leave the window background as it is.
        	SgpLog.info(TAG, "何もしない");
            
        } else {
      
        	// Every other screen gets the drawable named x02_01_base as its window background.
        	view.setBackgroundResource(getResourceIdTypeDrawable("x02_01_base"));
        }
        
        // Ice Cream Sandwich 以降は Status Bar を目立たなくする
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
        	// Also re-applied on every focus gain in onWindowFocusChanged.
        	changeLowProfileMode();	
        }

        // Created last. Touches that arrive before this point are only passed on to the views.
        mDebugEvent = new GestureDetector(getApplicationContext(), mDebugGestureListener);
	}
	
	/**
	 * Sets the low-profile system UI flag on the content view, which dims the status bar. Both
	 * onCreate and onWindowFocusChanged call it.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void changeLowProfileMode() {
		SgpLog.debug(TAG,"changeLowProfileMode");
		ViewGroup mContentView = (ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content);
		mContentView.setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}
	
	/**
	 * メインレイアウトの画像などを解放する
	 * 
	 */
	@Override
	protected void onDestroy() {
		// Only the first child of the content view is walked. That is the root inflated by
		// setContentView.
		super.onDestroy();
		
		ViewGroup rootViewGroup = 
				(ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content);
		
		if (rootViewGroup != null) {
		    
			// rootViewGroupに要素が存在する場合のみ処理
			if (rootViewGroup.getChildCount() != 0) {

				// レイアウト配下の画像を解放
				cleanupView(rootViewGroup.getChildAt(0));
			}
		}

		// GC呼び出し
		System.gc();
	}
	
	
	/////////////////////////////
	//	Bitmapおよび画像解放処理	//
	/////////////////////////////
	/**
	 * レイアウト配下の画像を解放する
	 * 
	 */
	private final void cleanupView(View view) {
		
		// ViewオブジェクトがNullでない場合のみ処理
		if (view != null) {

			// 背景Drawableを取得
			Drawable drawable = view.getBackground();

			// 背景Drawableが存在する場合のみ処理
			if (drawable != null) {
			    
				// 背景Drawableのコールバックをnullに設定（Recycle前処理）
				drawable.setCallback(null);
			}

			// cleanupView clears the background callback first, then the drawables for the view's
			// type, then the background itself, and then visits ViewGroup children depth-first.
			// ImageButton is tested before ImageView and SeekBar before TextView because they are
			// subclasses of those types.
			Drawable  imageDrawable;
			// ImageButtonの場合は
			if (view instanceof ImageButton) {
				
				// ボタン画像を空に差し替え
				((ImageButton) view).setImageDrawable(null);
				// ボタン画像Drawableを取得
				imageDrawable = ((ImageButton) view).getDrawable();
				// 画像解放
				ResycleDrawable(imageDrawable);
				
			} else if (view instanceof ImageView) {

				// 画像を空に差し替え
				((ImageView) view).setImageDrawable(null);
				// 画像Drawableを取得
				imageDrawable = ((ImageView) view).getDrawable();
				// 画像解放
				ResycleDrawable(imageDrawable);
				
			} else if (view instanceof SeekBar) {

				// シークバーDrawable(progressDrawable)を空に差し替え
				((SeekBar) view).setProgressDrawable(null);
				// シークバーDrawable(thumb)を空に差し替え
				((SeekBar) view).setThumb(null);
				// シークバーDrawableを取得(progressDrawable)
				imageDrawable = ((SeekBar) view).getProgressDrawable();
				// 画像解放
				ResycleDrawable(imageDrawable);
				
			} else if (view instanceof TextView) {

				// 背景画像を空に差し替え
				((TextView) view).setBackgroundDrawable(null);
				// 背景Drawableを取得
				imageDrawable = ((TextView) view).getBackground();
				// 画像解放
				ResycleDrawable(imageDrawable);
				
			} else if (view instanceof Button) {

				// 背景画像を空に差し替え
				((Button) view).setBackgroundDrawable(null);
				// 背景Drawableを取得
				imageDrawable = ((Button) view).getBackground();
				// 画像解放
				ResycleDrawable(imageDrawable);
			}

			// レイアウトの背景を空に差し替え
			view.setBackgroundDrawable(null);

			// The child count is read once. Children are handled in index order, each with its
			// whole subtree before the next.
			if (view instanceof ViewGroup) {

				// レイアウト内のViewGroupを
				ViewGroup group = (ViewGroup) view;

				// ViewGroupが有するViewの数を取得し
				int count = group.getChildCount();
				// 配下のViewに対しても画像開放を試みる。
				for (int i = 0; i < count; i++)
					cleanupView(group.getChildAt(i));
			}
		}
	}
	
	/**
	 * 画像のリソースをRecycleする
	 * 
	 */
	private final void ResycleDrawable(Drawable drawable) {
		
		// DrawableがNULLでない場合のみ処理
		if(drawable != null){
			
			// Bitmap解放
			RecycleBitmap(((BitmapDrawable) drawable).getBitmap());
		}
	}
	
	
	/**
	 * Bitmapのリソースを解放する
	 * bitmap : 解放するbitmap
	 */
	private final void RecycleBitmap(Bitmap bitmap) {
		
		// Bitmapチェック
		if (bitmap != null) {
			// recycle frees the pixel memory, and drawing a recycled bitmap afterwards throws.
			// This path is reached only from onDestroy.
			bitmap.recycle();
		}
	}
	
	
	/**
	 * 画面復帰時処理
	 */
	@Override
	public void onResume() {
		// super.onResume runs first. The music steps below apply only when the config value
		// sound_type is "1".
		super.onResume();
		
		if (isSoundType()) {
            
            //ロック画面表示中はフォーカス取得時まで音声の復帰を保留する
            KeyguardManager keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
            // While the keyguard restricts input, the pending flag is set and resuming is left to
            // onWindowFocusChanged. Otherwise music resumes at once and the flag stays false.
            mBgmResumePending = keyguardManager.inKeyguardRestrictedInputMode();
            if (!keyguardManager.inKeyguardRestrictedInputMode()) { //ロック画面表示中以外
               //音声の復帰処理
                BgmManager.getInstance().onActivityResume(this);
            }
		}
		
		// An intent carrying the extra exit=true skips all of the checks below. Only the music
		// handling above still runs.
		if (!getIntent().getBooleanExtra("exit", false)) {
			
			// 不正遷移チェック
			if (isIlligalTransition()) {
				// During an illegal transition it returns early, skipping the incentive sends, the
				// expiry handling and the version check.
				SgpLog.error(TAG, "不正遷移の場合 return");
				return;
			} 

			// Nothing below runs while the first-start preference is "true".
			if (!isFirstStarting()) {
				SgpLog.debug(TAG, "!isFirstStarting");
				
				//インセンティブイベント送信処理
				List<IncentiveInfo> incentiveList = SmapDatabase.getInstance().getIncentiveList();
				// Each stored incentive is sent through its own IncentiveRegistrar with the fixed
				// type "2", its ids and its original send time. An empty list sends nothing.
				for(int i = 0; i < incentiveList.size(); i++) {
					
					IncentiveInfo incentive = incentiveList.get(i);
					SgpLog.debug(TAG, "-----game incentive send : " + incentive.toString());
					new IncentiveRegistrar(this).sendRegistration("2",
							incentive.getCharacterId(), incentive.getScenarioId(),
							incentive.getEventId(), incentive.getSendTime());
				}
				
				//ロールの有効期限切れの場合
				if(GlobalPreferences.getInstance().isSyncExpired()){
					
					// Runs only when the sync has expired. The class name decides whether this
					// screen takes part.
					String thisClassName = getClass().getName();
					SgpLog.debug(TAG, "現在のクラス名 : " + thisClassName);
					
					String nameRegClassName = NameRegistrationActivity.class.getName();
					String openingMovieClassName = OpeningMovieActivity.class.getName();
					String startActivityClassName = StartActivity.class.getName();
					String youHaveGotMailActivityClassName = YouHaveGotMailActivity.class.getName();
					String initialDataLoadActivityClassName = InitialDataLoadActivity.class.getName();
					
					// NameRegistrationActivity
					// OpeningMovieActivity
					// StartActivity
					// YouHaveGotMailActivity
					// InitialDataLoadActivity
					// 上記以外
					if(!thisClassName.equals(openingMovieClassName) && 
							!thisClassName.equals(startActivityClassName) &&
								!thisClassName.equals(youHaveGotMailActivityClassName) &&
									!thisClassName.equals(nameRegClassName) &&
										!thisClassName.equals(initialDataLoadActivityClassName)) {
					
						// For any screen outside the five excluded ones: if LoadDataManager's
						// callback has not finished, it goes to my page; otherwise it starts a
						// reload bound to this activity.
						if(!LoadDataManager.getInstance().isCallbackDone()){
							
							// マイページ遷移
							startMypage(null);
							
						} else {
							
							LoadDataManager.getInstance().beginReload(this);
						}
					}
				}
				// Runs on every resume that passes the exit, illegal-transition and first-start
				// checks, whether or not the sync has expired.
				checkVersion();
			}
		}
	}
	
	/**
	 * ver、minVerチェック
	 * 
	 */
	private void checkVersion() {
		
		// Gets the minimum build from the loaded data and the installed build number. If
		// isBuildBelow reports the installed build is older, it shows the new-version dialog.
		LoadDataManager dataManager = LoadDataManager.getInstance();
		
		SgpVersionUtils versionUtil = SgpVersionUtils.getInstance(this);
		String minVer = dataManager.getMinBuild();
		int ver = versionUtil.getBuild();
		if(dataManager.isBuildBelow(minVer, ver)) {
			
			dataManager.showNewVersionDialog(this);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * 画面停止時処理
     */
	@Override
	public void onPause() {	
		// The music check is scheduled on every pause, including for the opening movie screen.
		super.onPause();
		
		BgmManager.getInstance().scheduleBgmCheck(this);
		
		// User data is saved only when this is not exactly OpeningMovieActivity and the app is not
		// in its first start. The class test uses equals, so subclasses of that screen still save.
		if(!this.getClass().equals(OpeningMovieActivity.class) && 
		        isFirstStarting() != true) {
	        // 端末へユーザデータを保存
	        UserDataSaver saver = new UserDataSaver(mApplication.getOwnerId());
	        // A new saver is built on each pause, keyed by the application's owner id.
	        saver.saveUserData();
		}
	}
	
	//////////////////////////////
	//	画面状態保持プロセスの保持		//
	//////////////////////////////
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Copies up to eleven string extras from the launching intent into outState, each under
		// its own key name. Null or empty values are skipped. onRestoreInstanceState writes them
		// back into the intent so that a recreated screen sees the same extras.
		super.onSaveInstanceState(outState);
		SgpLog.info(TAG, "onSaveInstanceState");
		
		Intent intent = getIntent();
		
		// Without an intent nothing is stored beyond what super saved.
		if(intent != null) {
		    
			// インテントからcharacterIdを抽出
			String characterId = 
					intent.getStringExtra("characterId");
			
			if (!TextUtils.isEmpty(characterId)) {
				
				SgpLog.info(TAG,
						"onSaveInstanceState " +
								"INTENT_KEY_CHARACTER_ID characterId = " + characterId);
				// The bundle key matches the intent extra key, so the restore step can put it back
				// unchanged.
				outState.putString("characterId", characterId);
			}
			
			// インテントからscenarioIdを抽出
			String scenarioId = 
					intent.getStringExtra("scenarioId");
			
			if (!TextUtils.isEmpty(scenarioId)) {
				
				SgpLog.info(TAG,
						"onSaveInstanceState " +
								"INTENT_KEY_SCENARIO_ID scenarioId = " + scenarioId);
				outState.putString("scenarioId", scenarioId);
			}
			
			// インテントからmailIdを抽出
			String mailId = 
					intent.getStringExtra("mailId");
			
			if (!TextUtils.isEmpty(mailId)) {
				
				SgpLog.info(TAG,
						"onSaveInstanceState " +
								"INTENT_KEY_MAIL_ID mailId = " + mailId);
				outState.putString("mailId", mailId);
			}
			
			// インテントからguideIdを抽出
			String guideId = 
					intent.getStringExtra("guideId");
			
			if (!TextUtils.isEmpty(guideId)) {
				
				SgpLog.info(TAG,
						"onSaveInstanceState " +
								"INTENT_KEY_GUIDE_ID guideId = " + guideId);
				outState.putString("guideId", guideId);
			}
			
			// インテントからnewsIdを抽出
			String newsId = 
					intent.getStringExtra("newsId");
			
			if (!TextUtils.isEmpty(newsId)) {
			    
				SgpLog.info(TAG,
						"onSaveInstanceState " +
								"INTENT_KEY_NEWS_ID newsId = " + newsId);
				outState.putString("newsId", newsId);
			}
			
			// インテントからfaqIdを抽出
			String faqId = 
					intent.getStringExtra("faqId");
			
			if (!TextUtils.isEmpty(faqId)) {
				
				SgpLog.info(TAG,
						"onSaveInstanceState " +
								"INTETN_KEY_FAQ_ID faqId = " + faqId);
				outState.putString("faqId", faqId);
			}
			
			// インテントからfilePathを抽出
			String filePath = 
					intent.getStringExtra("filePath");
			
			if (!TextUtils.isEmpty(filePath)) {
				
				SgpLog.info(TAG,
						"onSaveInstanceState " +
								"INTETN_KEY_FILE_PATH filePath = " + filePath);
				outState.putString("filePath", filePath);
			}
			
			// インテントからscenarioKbnを抽出
            String scenarioKbn = 
                    intent.getStringExtra("scenarioKbn");
            
            if (!TextUtils.isEmpty(scenarioKbn)) {
                
                SgpLog.info(TAG,
                        "onSaveInstanceState " +
                                "INTENT_KEY_SCENARIO_KBN scenarioKbn = " + scenarioKbn);
                outState.putString("scenarioKbn", scenarioKbn);
            }
            
            // インテントからtitleを抽出
            String title = 
                    intent.getStringExtra("title");
            
            if (!TextUtils.isEmpty(title)) {
                
                SgpLog.info(TAG,
                        "onSaveInstanceState " +
                                "INTENT_KEY_TITLE title = " + title);
                outState.putString("title", title);
            }
            
            // インテントからdbNameを抽出
            String dbName = 
                    intent.getStringExtra("DB_NAME");

            if (!TextUtils.isEmpty(dbName)) {
                
                SgpLog.info(TAG,
                        "onSaveInstanceState " +
                                "INTENT_KEY_DB_NAME dbName = " + dbName);
                // DB_NAME and db_file_path are the two extras that loadGame puts on the
                // StartActivity intent.
                outState.putString("DB_NAME", dbName);
            }
            
            // インテントからdbFilePathを抽出
            String dbFilePath = 
                    intent.getStringExtra("db_file_path");

            if (!TextUtils.isEmpty(dbFilePath)) {
                
                SgpLog.info(TAG,
                        "onSaveInstanceState " +
                                "INTENT_KEY_DB_FILE_PATH dbFilePath = " + dbFilePath);
                outState.putString("db_file_path", dbFilePath);
            }
		}
	}

	/**
	 * 保存された内容をインテントに戻す
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// super restores view state first. Then each non-empty saved value is added back into
		// getIntent.
		super.onRestoreInstanceState(savedInstanceState);
		SgpLog.info(TAG, "onRestoreInstanceState");
        
        // 保存された内容からcharacterIdを抽出
		String characterId = 
				savedInstanceState.getString("characterId");

        if (!TextUtils.isEmpty(characterId)) {
            
            SgpLog.info(TAG,
                    "onRestoreInstanceState " +
                            "INTENT_KEY_CHARACTER_ID characterId = " + characterId);
            // putExtra changes the intent object that getIntent returns, so later reads of this
            // extra in the same activity see the restored value.
            getIntent().putExtra("characterId", characterId);
        }
        
        // 保存された内容からscenarioIdを抽出
        String scenarioId = 
        		savedInstanceState.getString("scenarioId");
        
        if (!TextUtils.isEmpty(scenarioId)) {
            
            SgpLog.info(TAG,
                    "onRestoreInstanceState " +
                            "INTENT_KEY_SCENARIO_ID scenarioId = " + scenarioId);
            getIntent().putExtra("scenarioId", scenarioId);
        }
        
        // 保存された内容からmailIdを抽出
        String mailId = 
        		savedInstanceState.getString("mailId");
        
        if (!TextUtils.isEmpty(mailId)) {
            
            SgpLog.info(TAG,
                    "onRestoreInstanceState " +
                            "INTENT_KEY_MAIL_ID mailId = " + mailId);
            getIntent().putExtra("mailId", mailId);
        }
        
        // 保存された内容からguideIdを抽出
        String guideId = 
        		savedInstanceState.getString("guideId");
        
        if (!TextUtils.isEmpty(guideId)) {
            
            SgpLog.info(TAG,
                    "onRestoreInstanceState " +
                            "INTENT_KEY_GUIDE_ID guideId = " + guideId);
            getIntent().putExtra("guideId", guideId);
        }
        
        // 保存された内容からnewsIdを抽出
        String newsId = 
        		savedInstanceState.getString("newsId");
        
        if (!TextUtils.isEmpty(newsId)) {
            
            SgpLog.info(TAG,
                    "onRestoreInstanceState " +
                            "INTENT_KEY_NEWS_ID newsId = " + newsId);
            getIntent().putExtra("newsId", newsId);
        }
        
        // 保存された内容からfaqIdを抽出
        String faqId = 
        		savedInstanceState.getString("faqId");
        
        if (!TextUtils.isEmpty(faqId)) {
            
            SgpLog.info(TAG,
                    "onRestoreInstanceState " +
                            "INTETN_KEY_FAQ_ID faqId = " + faqId);
            getIntent().putExtra("faqId", faqId);
        }
        
        // 保存された内容からfilePathを抽出
        String filePath = 
        		savedInstanceState.getString("filePath");
        
        if (!TextUtils.isEmpty(filePath)) {
            
            SgpLog.info(TAG,
                    "onRestoreInstanceState " +
                            "INTETN_KEY_FILE_PATH filePath = " + filePath);
            getIntent().putExtra("filePath", filePath);
        }
        
        // 保存された内容からscenarioKbnを抽出
        String scenarioKbn = 
        		savedInstanceState.getString("scenarioKbn");
        
        if (!TextUtils.isEmpty(scenarioKbn)) {
            
            SgpLog.info(TAG,
                    "onRestoreInstanceState " +
                            "INTENT_KEY_SCENARIO_KBN scenarioKbn = " + scenarioKbn);
            getIntent().putExtra("scenarioKbn", scenarioKbn);
        }
        
        // 保存された内容からtitleを抽出
        String title = 
        		savedInstanceState.getString("title");
        
        if (!TextUtils.isEmpty(title)) {
            
            SgpLog.info(TAG,
                    "onRestoreInstanceState " +
                            "INTENT_KEY_TITLE title = " + title);
            getIntent().putExtra("title", title);
        }
        
        // 保存された内容からdbNameを抽出
        String dbName = 
                savedInstanceState.getString("DB_NAME");

        if (!TextUtils.isEmpty(dbName)) {
            
            SgpLog.info(TAG,
                    "onRestoreInstanceState " +
                            "INTENT_KEY_DB_NAME dbName = " + dbName);
            getIntent().putExtra("DB_NAME", dbName);
        }
        
        // 保存された内容からdbFilePathを抽出
        String dbFilePath = 
                savedInstanceState.getString("db_file_path");

        if (!TextUtils.isEmpty(dbFilePath)) {
            
            SgpLog.info(TAG,
                    "onRestoreInstanceState " +
                            "INTENT_KEY_DB_FILE_PATH dbFilePath = " + dbFilePath);
            getIntent().putExtra("db_file_path", dbFilePath);
        }
	}

	@Override
	protected final void onStop() {
		// Declared final, so subclasses cannot hook onStop.
		super.onStop();
	}

    /**
     * 初期データダウンロードの画面へ遷移
     */
    public void onInitialDataLoad() {
    	
        // Starts the initial data load screen without flags, then finishes this one so Back does
        // not return to it.
        SgpLog.debug(TAG, "onInitialDataLoad");
        
        // 初期データダウンロードの画面へ遷移
        Intent intent = new Intent(getApplicationContext(),
              InitialDataLoadActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	// Runs after super, on both focus gain and focus loss.
    	super.onWindowFocusChanged(hasFocus);

        // Music resumes only if a resume was deferred, the window has focus, and the keyguard no
        // longer restricts input. The flag is cleared first, so a later focus change cannot resume
        // twice.
        if (hasFocus && mBgmResumePending && !((KeyguardManager)getSystemService(KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
            mBgmResumePending = false;
            BgmManager.getInstance().onActivityResume(this);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	// Re-applies low-profile mode each time focus changes.
        	changeLowProfileMode();
        }
    }

    public void inisialize() {
    	// Only writes a debug log line.
    	SgpLog.debug(TAG, "inisialize");
    }
   
    /**
     * Sets the title, the back button and then the background. Every toolbar variant assumes the
     * current layout contains layout_header, tv_pagetitle and the buttons it touches.
     */
    protected void setToolbarBack(String text, Object[] cmdList) {
    	
        setToolbarTitle (text, cmdList);
        setToolbarBackBtn();
        setToolbarBackground();
    }
  
    /**
     * The plain header: background and title only, with no buttons.
     */
    protected void setToolbar(String text, Object[] cmdList) {
        
        setToolbarBackground();
        setToolbarTitle (text, cmdList);
    }

    /**
     * Header with back and save buttons. The save button may end up invisible, depending on
     * photo_save_type.
     */
    protected void setToolbarSave (String text, Object[] cmdList) {
        
        setToolbarBackground();
        setToolbarTitle (text, cmdList);
        setToolbarBackBtn();
        setToolbarSaveBtn();
    }   

    /**
     * Same as setToolbarSave, but the title is padded, kept on one line and cut at its end with an
     * ellipsis.
     */
    protected void setToolbarEllipSize (String text, Object[] cmdList) {
        
        setToolbarBackground();
        setToolbarTitleEllipSize (text, cmdList );
        setToolbarBackBtn();
        setToolbarSaveBtn();
    }
    
    /**
     * Header with back and delete buttons.
     */
    protected void setToolbarDelete (String text, Object[] cmdList) {
        
        setToolbarBackground();
        setToolbarTitle (text, cmdList );
        setToolbarBackBtn();
        setToolbarDeleteBtn();
    }
    
    /**
     * Header with back and my-page buttons. The my-page button here is 40 design pixels wide
     * instead of 47.
     */
    protected void setToolbarMypage (String text, Object[] cmdList) {
        
        setToolbarBackground();
        setToolbarTitle (text, cmdList);
        setToolbarBackBtn();
        setToolbarMypageBtn();
    }
    
    /**
     * Sets the footer background and the three button images by resource name. Unlike
     * setNavigationbar_old, it does not resize anything.
     */
    protected void setNavigationbar() {

        /* ナビゲーションバー設定 */
        LinearLayout layout_navibutton 
        	= (LinearLayout) findViewById(getResourceIdTypeId("layout_navibutton"));
       	
        layout_navibutton.setBackgroundResource(getResourceIdTypeDrawable("x00_00_footer"));
        
        /* ストーリーボタン */
        ImageButton ibBuyStoryBtn 
    		= (ImageButton) findViewById(getResourceIdTypeId("ib_buyStoryBtn"));
        
        ibBuyStoryBtn.setImageDrawable(mConfig.getDrawable("navigation_f_buystory_selector"));
        
        /* マイページボタン */
        ImageButton ibMypageBtn 
        	= (ImageButton) findViewById(getResourceIdTypeId("ib_mypageBtn"));
        
        ibMypageBtn.setImageDrawable(mConfig.getDrawable("navigation_f_mypage_selector"));
        
        /* メニューボタン */
        ImageButton menuBtn 
        	= (ImageButton) findViewById(getResourceIdTypeId("ib_menuBtn"));
        
        menuBtn.setImageDrawable(mConfig.getDrawable("navigation_f_menu_selector"));   
        
        return;
    }

    /**
     * ボタンサイズ調整付きのナビゲーションバー設定
     */
    protected void setNavigationbar_old() {

        /* ナビゲーションバー設定 */
        LinearLayout layout_navibutton 
        	= (LinearLayout) findViewById(getResourceIdTypeId("layout_navibutton"));
        layout_navibutton.setBackgroundResource(getResourceIdTypeDrawable("x00_00_footer"));
        // The footer is sized from a 320x49 design. For example, on a 720-pixel-wide screen the
        // width is 720 and the height is 49*720/320+0.5 = 110.75, truncated to 110.
        adjustView (layout_navibutton, 320, 49, new int[]{0, 0, 0, 0});

        /* ストーリーボタン */
        ImageButton ibBuyStoryBtn 
    		= (ImageButton) findViewById(getResourceIdTypeId("ib_buyStoryBtn"));
        ibBuyStoryBtn.setImageDrawable(mConfig.getDrawable("navigation_f_buystory_selector"));
        // Each footer button is 55x42 design pixels, with margins of 5, 4, 5 and 3 for left, top,
        // right and bottom, all scaled by getSize.
        adjustView (ibBuyStoryBtn, 55, 42, new int[]{5, 4, 5, 3});

        /* マイページボタン */
        ImageButton ibMypageBtn 
        	= (ImageButton) findViewById(getResourceIdTypeId("ib_mypageBtn"));
        ibMypageBtn.setImageDrawable(mConfig.getDrawable("navigation_f_mypage_selector"));
        adjustView (ibMypageBtn, 55, 42, new int[]{5, 4, 5, 3});

        /* メニューボタン */
        ImageButton menuBtn 
        	= (ImageButton) findViewById(getResourceIdTypeId("ib_menuBtn"));
        menuBtn.setImageDrawable(mConfig.getDrawable("navigation_f_menu_selector"));
        adjustView (menuBtn, 55, 42, new int[]{5, 4, 5, 3});
    }
    
    /**
     * Gives the header the full 320-pixel design width at 44 high, using LinearLayout params built
     * by adjustView.
     */
    private void setToolbarBackground () {
        
        RelativeLayout layout_header
            = (RelativeLayout) findViewById(getResourceIdTypeId("layout_header"));
        layout_header.setBackgroundResource(getResourceIdTypeDrawable("x00_00_header_android"));
        adjustView (layout_header, 320, 44, new int[]{0, 0, 0, 0});
    }
    
    private void setToolbarBackBtn() {
        
        ImageButton ibBakkBtn = (ImageButton) findViewById(getResourceIdTypeId("ib_backBtn"));
        ibBakkBtn.setImageResource(getResourceIdTypeDrawable("x00_00_back_android"));
        // Resizes the back button to 47x44 design pixels by editing its existing layout params.
        adjustToolbarButton (ibBakkBtn, 47, 44);
    }
    
    private void setToolbarSaveBtn () {
        
        ImageButton ibSave = (ImageButton) findViewById(getResourceIdTypeId("ib_saveBtn"));

        ibSave.setImageDrawable(mConfig.getDrawable("x00_00_save_android"));
        adjustToolbarButton (ibSave, 47, 44);

		// A config value of "0" hides the save button with INVISIBLE, so it still takes its space
		// in the header.
		if ("0".equals(mConfig.getString("photo_save_type"))) {
			// オフなので非表示
	        ibSave.setVisibility(View.INVISIBLE);
		}
    }

    private void setToolbarDeleteBtn() {
        
        ImageButton ibDelete = (ImageButton) findViewById(getResourceIdTypeId("ib_deleteBtn"));

        ibDelete.setImageDrawable(mConfig.getDrawable("x00_00_delete_android"));
        // Same 47x44 design size as the back and save buttons.
        adjustToolbarButton (ibDelete, 47, 44);
    }
    
    private void setToolbarMypageBtn() {
        
        ImageButton ibMypageBtn = (ImageButton) findViewById(getResourceIdTypeId("ib_mypageBtn"));

        ibMypageBtn.setImageDrawable(mConfig.getDrawable("x00_00_mypage_btn_android"));
        // Uses the ib_mypageBtn id, the same id as the footer's my-page button, so the layout in
        // use decides which view is found.
        adjustToolbarButton (ibMypageBtn, 40, 44);
    }
    
    private void setToolbarTitle (String text, Object[] cmdList) {
        
        TextView  tvPageTitle 
    		= (TextView) findViewById(getResourceIdTypeId("tv_pagetitle"));
        
        // The title size is 13 design units, converted to pixels by getTextSize.
        tvPageTitle.setTextSize (TypedValue.COMPLEX_UNIT_PX, getTextSize(13));
        
		// When cmdList is null the config string is shown as is. Otherwise it is used as a format
		// pattern, so % characters in it become specifiers.
		if (cmdList == null) {
			
			tvPageTitle.setText(mConfig.getString(text));
		} else {
			
			tvPageTitle
			.setText(String.format(mConfig.getString(text), cmdList));
		}
		// getResourceIdTypeColor returns the parsed ARGB value, not a resource id, so it goes
		// straight to setTextColor.
		int pageTitleColor = getResourceIdTypeColor("header_title_color");  
		tvPageTitle.setTextColor(pageTitleColor);
    }
    
    private void setToolbarTitleEllipSize (String text, Object[] cmdList) {
        TextView  tvPageTitle = (TextView) findViewById(getResourceIdTypeId("tv_pagetitle"));
        
        tvPageTitle.setTextSize (TypedValue.COMPLEX_UNIT_PX, getTextSize(13));
        
		if (cmdList == null) {
			
			tvPageTitle.setText(mConfig.getString(text));
		} else {
			
			tvPageTitle.setText(String.format(mConfig.getString(text), cmdList));
		}
        
        // The 100-pixel left padding is in raw pixels and is not scaled like the other sizes.
        tvPageTitle.setPadding(100, 0, 0, 0);
        tvPageTitle.setEllipsize(TextUtils.TruncateAt.END); // 語尾に…をつける
        // Horizontal scrolling keeps the title on one line, so the END ellipsis cuts off the
        // overflow.
        tvPageTitle.setHorizontallyScrolling(true);
        int pageTitleColor = getResourceIdTypeColor("header_title_color");  
		tvPageTitle.setTextColor(pageTitleColor);
    }

    /**
	 * 画面幅をデザイン上のサイズで割った値を返す
	 * 
	 * @param designSize デザイン（320px）上のサイズ
	 */
	public float getTextSizetoPicsel (int designSize) {
	    
	    // Divides the screen width by designSize and truncates to int before returning it as a
	    // float. For example, 720 / 13 = 55.38 returns 55.0.
	    return (int)(SgpImageUtil.getDispWidth(this) * 1.0f / designSize);
	}
    
   /**
	 * デザイン（320px）上のサイズからテキストサイズ(px)を求める
	 * 
	 * @param designSize
	 *            デザイン（320px）上のサイズ
	 * @return 実サイズ
	 */
	public float getTextSize(int designSize) {

		// First scales designSize to real pixels. For example, 13 on a 720-pixel-wide screen gives
		// 13*720/320+0.5 = 29.75, truncated to 29.
		float size = (float) getSize(designSize);

		// This throwaway Paint keeps its default text size. Only the ratio of line height to
		// ascent is used, and that ratio is greater than 1, so the returned size is larger than
		// the scaled size.
		Paint tmpPaint = new Paint();
        tmpPaint.setAntiAlias( true );
        tmpPaint.setTypeface(Typeface.SERIF);

		// 行の高さ
		float m_lineHeight = (tmpPaint.descent() - tmpPaint.ascent());

		// ascentに対する行の高さの比率で補正する
		float newTextSize = size / -tmpPaint.ascent() * m_lineHeight;

		return newTextSize;
	}
	
	/**
     * ボタンサイズとマージン計算 
     * width,height :　画像の元サイズ
     * l,t,r,b 　　:　マージン　left,top,right,bottom
     */
    public void adjustView (View view, int width, int height, int l,int t,int r,int b) {
    	// A null view is ignored. Width, height and all four margins are scaled by getSize, and
    	// the view gets new LinearLayout params.
    	if (view == null) {
    		return;
    	}
    	
    	try {
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getSize(width), getSize(height));
    		// 次に、そのViewのレイアウトMarginを設定する。
    		params.setMargins(getSize(l), getSize(t), getSize(r), getSize(b));
    		// レイアウトの設定を反映する。
    		view.setLayoutParams(params);
    	} catch (ClassCastException e) {
    	    // A ClassCastException is printed and the method carries on.
    	    e.printStackTrace();
    	}
    }
    
    public void adjustView (View view, int width, int height, int[] param) {
        // The margins array must hold exactly four entries (left, top, right, bottom). Otherwise
        // the view is left unchanged.
        if (view == null || param.length != 4)
            return;
    	try {
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getSize(width), getSize(height));
    		// 次に、そのViewのレイアウトMarginを設定する。(left, top, right, bottom)
    		params.setMargins(getSize(param[0]), getSize(param[1]), getSize(param[2]), getSize(param[3]));
    		// レイアウトの設定を反映する。
    		view.setLayoutParams(params);
    	} catch (ClassCastException e) {
    		e.printStackTrace();
    	}    	
    }
    
    /**
     * Same as the array version of adjustView, but it builds FrameLayout params for views placed
     * in a FrameLayout.
     */
    public void adjustFrameView(View view, int width, int height, int[] param) {
        if (view == null || param.length != 4)
            return;
    	try {
    		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getSize(width), getSize(height));
    		// 次に、そのViewのレイアウトMarginを設定する。(left, top, right, bottom)
    		params.setMargins(getSize(param[0]), getSize(param[1]), getSize(param[2]), getSize(param[3]));
    		// レイアウトの設定を反映する。
    		view.setLayoutParams(params);
    	} catch (ClassCastException e) {
    		e.printStackTrace();
    	}    	
    }

    /**
     * 既存のLayoutParamsのマージンを設定する (left, top, right, bottom)
     */
    public void setViewMargin(View view, int[] param) {
        if (view == null || param.length != 4)
            return;
        // Changes the margins on the view's existing params without setting them again. The cast
        // succeeds only when those params are LinearLayout params; otherwise the error is printed.
        try {
            ((LinearLayout.LayoutParams) view.getLayoutParams())
                    .setMargins(getSize(param[0]), getSize(param[1]), getSize(param[2]), getSize(param[3]));
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Setting Button size 
     * 
     */
    private void adjustToolbarButton (ImageButton view, int width, int height) {

        // A null button is ignored. Otherwise only the width and height of its current params
        // change, and the new size applies at the next layout pass.
        if (view == null)
            return;
        
        try {
            ViewGroup.LayoutParams params = view.getLayoutParams();

            params.width = getSize(width);
            params.height = getSize(height);

        } catch (ClassCastException e) {
            e.printStackTrace();
        }     
    }
    
    public void adjustImageView (ImageView view, Drawable b, int DesignedWidth, Integer[] param) {
        // Uses centred gravity, both horizontally and vertically, by default.
        adjustImageView(view, b, DesignedWidth, param, Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
    }
    
    public void adjustImageView (ImageView view, Drawable b, int DesignedWidth, Integer[] param, int gravity) {
        if (view == null || b == null || param == null || param.length != 4)
            return;
        int ib_BgImgWidth;
		int ib_BgImgHeight;
		try {
	        ib_BgImgWidth = DesignedWidth;
	        // The height keeps the drawable's aspect ratio at the given width. For example, a
	        // width of 300 and a 600x200 drawable give 300/600*200+0.5 = 100.5, truncated to 100.
	        // The width and margins are raw pixels, not scaled by getSize.
	        ib_BgImgHeight = (int) ((1f * ( float ) ib_BgImgWidth / ( float ) b.getIntrinsicWidth() )
	                * ( float ) b.getIntrinsicHeight() + 0.5);
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ib_BgImgWidth, ib_BgImgHeight);
	        params.setMargins(param[0], param[1], param[2], param[3]);
			params.gravity = gravity;
	        view.setLayoutParams(params);
		} catch (ClassCastException e) {
		}
		
    }
    
    /**
     * Resolves a view id by name through mConfig, using the resource type "id".
     */
    public int getResourceIdTypeId(String resName) {
        return mConfig.getResourceId(resName, "id");
   }
    
    /**
     * Same lookup as getResourceIdTypeId, using the resource type "drawable".
     */
    public int getResourceIdTypeDrawable(String resName) {
        return mConfig.getResourceId(resName, "drawable");
    }
    
    public int getResourceIdTypeColor(String resName) {
        // Reads the color resource as a string and parses it with Color.parseColor, so the
        // resource must give a string that parseColor accepts.
        return Color.parseColor(getString(mConfig.getResourceId(resName, "color")));
    }
    
    
    /**
     * 画面の対角線が7インチ以上か判定する
     */
    @SuppressLint("NewApi")
	public boolean isOver7Inch() {
    	
        // まず、端末の画面サイズをピクセルで取得します。
        int widthPx = 0;
        // The pixel size comes from one of three sources by SDK level, while the dpi values always
        // come from the display metrics read just below.
        int heightPx = 0;
        double diagonalInches = 0;
        DisplayMetrics d_metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(d_metrics);
        
        Display disp = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        // On API 17 and above, getRealSize includes the areas taken by the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // SDK_INT >= 17    Jelly Bean MR-1    4.2 のとき
        	disp.getRealSize(size);
            widthPx = size.x;
            heightPx = size.y;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // SDK_INT >= 13    Honeycomb MR-2     3.2 のとき
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                try {
                    // On API 13 to 16, the raw size is read by reflection. If that fails, both
                    // sizes stay 0, the diagonal is 0, and the result is false.
                    widthPx = (Integer) mGetRawW.invoke(disp);
                    heightPx = (Integer) mGetRawH.invoke(disp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
        	widthPx = d_metrics.widthPixels;
        	heightPx = d_metrics.heightPixels;
        }
        
        // 次に、端末のDPI（Dots per inch）を取得します。
        float xdpi = d_metrics.xdpi;
        float ydpi = d_metrics.ydpi;
        
        // ピクセルとDPIから、画面の幅と高さをそれぞれインチで求めます。
        float widthIn = widthPx / xdpi;
        // For example, a 1200x1920 screen at 216 dpi on both axes is 5.56 by 8.89 inches. The
        // diagonal is the square root of 109.87, about 10.48 inches, so the result is true.
        float heightIn = heightPx / ydpi;
        
        // 三平方の定理より、対角線のインチを求めます。
        diagonalInches = Math.sqrt((widthIn * widthIn) + (heightIn * heightIn));
        
        SgpLog.debug(TAG, "widthPx: " + widthPx + ", heightPx: " + heightPx);
        SgpLog.debug(TAG, "xdpi: " + xdpi + ", ydpi: " + ydpi);
        SgpLog.debug(TAG, "widthIn: " + widthIn + ", heightIn: " + heightIn);
        SgpLog.debug(TAG, "inch: " + String.valueOf(diagonalInches));
        
        // inch >= 7 ならタブレットと判断
        if(7.0 <= diagonalInches) {
        	
        	SgpLog.debug(TAG, "this device is tablet");
        	return true;
        }
        
        SgpLog.debug(TAG, "this device is smartphone");
        return false;
    }
    
    public UnreadImageView makeUnreadImageView(Activity thisActivity) {
        // The image comes from the config drawable x02_01_unread. The caller places the view in
        // its layout.
        UnreadImageView unread = new UnreadImageView(thisActivity);
		unread.setImageDrawable(mConfig.getDrawable("x02_01_unread"));
		return unread;
    }
    

    public static String encodeUrl(String param) throws UnsupportedEncodingException {
        
        // Uses form encoding, so spaces become + and other reserved characters become %XX escapes.
        return URLEncoder.encode(param, "UTF-8");
    }

    private String createTwitterText(String inviteCode) {
        
        // The config format takes two arguments in order: the invite code, then the download URL.
        String message
            = String.format(mConfig.getString("share_twitter_submit_text_format"),
                            inviteCode,
                            mConfig.getString("share_download_url"));
        return message;
    }
    
    private String createMailText(String inviteCode) {

        String message
            = String.format(mConfig.getString("share_mail_text_format"),
                            inviteCode,
                            mConfig.getString("share_download_url"));
        return message;
    }

    public String getInviteCode() {
    	
        // The application's game id is preferred. The stored invite code is used only when that id
        // is null or empty.
        String inviteCode = mApplication.getGameId();
        if (inviteCode == null || inviteCode.length() == 0) {
        	
        	inviteCode = ScenarioPrefs.getInstance().getInviteCode();
        }
        return inviteCode;
    }

    public void callTwitter (){
        String twitterText;
        String twitterUrl;
        try {
            // The share text is URL-encoded before it goes into the share URL format, so it is a
            // valid query value.
            twitterText = encodeUrl(createTwitterText(getInviteCode()));
            twitterUrl = String.format(mConfig.getString("share_twitter_submit_url_format"),
                                       twitterText);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
            startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            
            // An encoding failure and a missing browser each show their own config message, using
            // mActivity as the dialog context.
            AlertDialogs.showDialog(mActivity,
                                    mConfig.getString("dialog_msg_invite_unkonwn_error"));
        } catch(ActivityNotFoundException e) {
            
            AlertDialogs.showDialog(mActivity,
                                    mConfig.getString("dialog_msg_invite_call_twitter_error"));
        }
    }

    public void callFacebookLike (){

        try {
            String facebooklikeUrl;
            // The page URL is read from config and opened with ACTION_VIEW. If no app can handle
            // it, the shared error message is shown.
            facebooklikeUrl = mConfig.getString("share_facebook_like");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebooklikeUrl));
            startActivity(intent);
        } catch(ActivityNotFoundException e) {
            AlertDialogs.showDialog(mActivity,
                                    mConfig.getString("dialog_msg_invite_call_facebook_error"));
        }
    }

    public void callFacebook (){

        try {
            String facebooklikeUrl;
            // Same flow as callFacebookLike, but with the share_facebook_top URL.
            facebooklikeUrl = mConfig.getString("share_facebook_top");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebooklikeUrl));
            startActivity(intent);

        } catch(ActivityNotFoundException e) {
            AlertDialogs.showDialog(mActivity,
                                    mConfig.getString("dialog_msg_invite_call_facebook_error"));
        }
    }

    public void callShareMailer() {

        SgpLog.info(TAG, "callShareMailer");
        try {
        	
            // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps. The subject
            // and body are passed as extras, and the body carries the invite code.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, mConfig.getString("share_mail_subject"));
            intent.putExtra(Intent.EXTRA_TEXT, createMailText(getInviteCode()));
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            
            AlertDialogs.showDialog(mActivity,
                                    mConfig.getString("dialog_msg_invite_call_mailer_error"));
        }
    }

    /**
     * デザイン（320px幅）上のサイズを画面幅に合わせた実サイズに変換する
     *
     * @param designSize デザイン上のサイズ
     * @return 実サイズ
     */
    public int getSize (int designSize) {
        
        // Scales a 320-wide design value to the screen width, rounding half up. For example, 44 on
        // a 1080-pixel-wide screen gives 1080*44/320+0.5 = 149.0, which becomes 149.
        int dispSize = (int) ((SgpImageUtil.getDispWidth(this) * (designSize * 1.0f) / 320) + 0.5);
        return dispSize;
    }
    
    public boolean isCharacterDisplay(Chapter chapter) {
    	
        // A chapter is shown when the check list is missing or empty, or when its character is not
        // on the list. A listed character is shown only if one of its scenarios has display flag
        // 1.
        boolean ret = false;
        String[] ids = mConfig.getStringArray("PURCHASE_CHECK_ID_LIST");
        
        // IDsが存在しない場合
		if (ids == null || ids.length == 0) {
		    
			// If the config has no list, there is no purchase check, so every chapter is shown.
			return true;
		}
		
		// 表示対象か判断する
		boolean isTarget = false;
		for (int i = 0; i < ids.length; i++) {
			
			if (ids[i].equals(chapter.getCharacterId())) {
				
				isTarget = true;
				break;
			}
		}
		
		// 購入チェック対象の場合
		if (isTarget) {
		    
			// The first scenario with display flag 1 is enough. An empty scenario list leaves ret
			// false.
			for(ScenarioItem item : chapter.getScenarioList()){
				
				// シナリオの表示がONの場合
				if (1 == item.getDisplayFlag()) {
					ret = true;
					break;
				}
			}
		} else {
			// Characters not on the list are always shown.
			ret = true;
		}
		
		SgpLog.debug(TAG, "***バナー表示可否 = " + ret
				+ " / characterId = " + chapter.getCharacterId());
		
        return ret;
    }

   /**
    * 設定ファイルのプロローグ表示設定を取得する
    *
    * @return true：プロローグにキャラ名を含める　false：含めない
    */
    public boolean isPrologueCharaDisplayType() {

        // The default true is kept when the key is missing. Otherwise only "true", in any letter
        // case, gives true; "1" gives false.
        boolean display = true;

        String displayValue = mConfig.getString("prologue_chara_display");
        SgpLog.debug(TAG, "isPrologueCharaDisplayType: " + displayValue);

        if(displayValue != null) {
        	
            display = Boolean.parseBoolean(displayValue);
        }

        return display;
    }

   /**
    * 設定ファイルのプロローグ表示設定を取得する
    *
    * @return true：プロローグにキャラ名を含める　false：含めない
    */
    public static boolean isPrologueCharaDisplayType(Context context) {

        String displayValue = AppConfig.getInstance(context).getString("prologue_chara_display");
        SgpLog.debug(TAG, "isPrologueCharaDisplayType: " + displayValue);

        // Same rule as the instance version, but it reads AppConfig through a Context so callers
        // without this activity can use it.
        return displayValue == null ? true : Boolean.parseBoolean(displayValue);
    }

    /**
     * 共通プロローグ既読状態
     */
    public boolean isReadPrologue() {

    	// Returns true only when the stored isCommonPrologue value parses as true. A missing value
    	// defaults to "false".
    	GlobalPreferences gp = GlobalPreferences.init(this);
        return Boolean.parseBoolean(
                gp.getPrefOrDefault(
                        "isCommonPrologue", "false"));
    }
    
    /**
     * 設定ファイルのサウンド設定を取得する
     */
	public boolean isSoundType() {
		
		// Only an exact "1" turns sound on. A missing value or any other value turns it off.
		return "1".equals(mConfig.getString("sound_type"));
	}

    /**
     * 設定ファイルのサウンド設定を取得する
     */
	public static boolean isSoundType(Context context) {
		
		return "1".equals(AppConfig.getInstance(context).getString("sound_type"));
	}
	
    /**
     * 写真保存機能の設定を取得する
     * 
     * @return 写真保存機能表示(true:表示あり　false:表示なし)
     */
	public boolean isPhotoSaveType() {
		
		// Same exact-"1" rule as isSoundType. setToolbarSaveBtn hides the save button only for
		// "0", so a missing value hides nothing there but returns false here.
		return "1".equals(mConfig.getString("photo_save_type"));
	}

    /**
     * アルバム機能の設定を取得する
     * 
     * @return アルバム機能表示(true:表示あり　false:表示なし)
     */
	public boolean isPhotoAlbumType() {
		
        return "1".equals(mConfig.getString("photo_album_type"));
	}
	
	public boolean isCollectionShowGuidance() {
	    // The config key is spelled colleaction_show_guidance, and lookups must use that exact
	    // spelling.
	    return "1".equals(mConfig.getString("colleaction_show_guidance"));
	}
	
    public boolean isCollectionShowGlossary() {
        // Reads colleaction_show_glossary with the same exact-"1" rule.
        return "1".equals(mConfig.getString("colleaction_show_glossary"));
    }
	
    public boolean isCollectionShowMen() {
        // Reads collection_show_men, spelled differently from the two keys above.
        return "1".equals(mConfig.getString("collection_show_men"));
    }

    /**
     * メール機能の設定を取得する
     * 
     * @return メール機能表示(true:表示あり　false:表示なし)
     */
	public boolean isMailType() {
		
        // Mail features are on only for an exact "1".
        return "1".equals(mConfig.getString("mail_type"));
	}
	
    /**
     * メール送信先の設定を取得する
     */
	public boolean isMailSendToType() {
		
        // Reverses the usual test: anything other than "0", including a missing value, gives true.
        return !"0".equals(mConfig.getString("mail_sendTo_type"));
	}

    /**
     * バナー機能の設定を取得する
     * 
     * @return バナー表示設定(true:表示あり　false:表示なし)
     */
	public boolean isBannerType() {
		
        // Banners are on only for an exact "1".
        return "1".equals(mConfig.getString("banner_type"));
	}
	
	/**
	 * シナリオをダウンロードするディレクトリのパスを取得
	 */
	public String getDownloadPathForScenario() {

		// The storage root comes from the application object reached through mActivity, not from
		// this activity's own getApplication.
		SgpApplication sgpApp = (SgpApplication) mActivity.getApplication();
		// The path has the form "<storage path>/<package><SCENARIO_DIR>".
		String filePath = sgpApp.getStoragePath() + "/";
		// Logs the storage root before the package name and scenario directory are added to it.
		SgpLog.debug(TAG, "getSDCardPath : " + filePath);

		// パッケージ名を付け足し
		filePath += getPackageName() + GameConstants.SCENARIO_DIR;

		return filePath;
	}
	
    /**
     * 初回起動状態を取得する
     */
	public boolean isFirstStarting() {
		
		// A missing preference is treated as not first start.
		GlobalPreferences gp = GlobalPreferences.init(this);
		
		return Boolean.parseBoolean(gp.getPrefOrDefault(
						"isFirstStarting", "false"));
	}

    /**
     * 不正遷移状態を取得する
     */
	public boolean isIlligalTransition() {
		// Reads the flag from the GlobalPreferences singleton, so it must already be initialised.
		return GlobalPreferences.getInstance().isIllegalTransition();
	}
	
	/**
	 * Tarファイルが解凍済みか確認する
	 * @return true:解凍済み false:未解凍
	 */
	public boolean isTarFileUnpacked() {

		SgpLog.info(TAG, "isTarFileUnpacked");

		SgpVersionUtils versionUtils = SgpVersionUtils.getInstance(this);

		// アプリのバージョンを取得
		String version =  versionUtils.getVersion();

		// The marker holds the app version name, so a new version makes this false until
		// setTarFileUnPaced stores the new marker.
		String verStr = "unpacked_" + version;

		GlobalPreferences gp = GlobalPreferences.init(this);
		//端末に保持しているバージョン値を利用
		String prefStr = gp.getPref("pref_key_tar_file_unpacked");

		// Only an exact match with the current version's marker counts as unpacked.
		return prefStr.equals(verStr);
	}

	/**
	 * Tarファイルを解凍完了状態にする
	 */
	public void setTarFileUnPaced() {

	    SgpLog.info(TAG, "setTarFileUnPaced");

		SgpVersionUtils versionUtils = SgpVersionUtils.getInstance(this);

		// アプリのバージョンを取得
		String version =  versionUtils.getVersion();


		String verStr =  "unpacked_" + version;

        GlobalPreferences gp = GlobalPreferences.init(this);
        // Stores the same "unpacked_" plus version string that isTarFileUnpacked compares against.
        gp.putPref("pref_key_tar_file_unpacked", verStr);
	}

	public boolean isLoadingDataDownloaded() {

		GlobalPreferences gp = GlobalPreferences.init(this);
		// A missing preference counts as not downloaded.
		return Boolean.parseBoolean(gp.getPrefOrDefault(
				"pref_key_loading_data_downloaded", "false"));
	}

	public boolean checkNameFormat(String name) {

		// Accepts 1 to 10 characters inclusive, counted as UTF-16 units. An empty name is
		// rejected.
		if(name.length() <= 10 && name.length() >= 1)
			return true;
		else
			return false;

	}

	public boolean checkNameFormat(String firstName, String lastName) {

		if(firstName.length() <= 10 && firstName.length() >= 1)
		{
			// Both names must be 1 to 10 characters. The last name is checked only when the first
			// name passes.
			if(lastName.length() <= 10 && lastName.length() >= 1)
				return true;
			else
				return false;
		}
		else
			return false;
	}


	public boolean checkFirstNameNgWord(String firstName) {
		LoadDataManager loadDataManager = LoadDataManager.getInstance();
		// The first name is checked against getLabels, and the last name against getTagNames. A
		// match is a whole-string comparison that ignores case, not a substring test, and an empty
		// list accepts any name.
		List<String> ngLabels = loadDataManager.getLabels();
		for(int i =0 ; i < ngLabels.size() ; i++) {
			//NGワードの場合、NGとする。
			if(ngLabels.get(i).toString().compareToIgnoreCase(firstName) == 0) {
				return false;
			}
		}
		return true;
	}

	public boolean checkLastNameNGWord(String lastName) {
        LoadDataManager loadDataManager = LoadDataManager.getInstance();
        List<String> ngLabels = loadDataManager.getTagNames();
        for(int i =0 ; i < ngLabels.size() ; i++) {
			//NGワードの場合、NGとする。
			if(ngLabels.get(i).toString().compareToIgnoreCase(lastName) == 0) {
				return false;
			}
		}
		return true;
	}

	public void resaveRestartApplication(){
		// Schedules a one-shot broadcast to this package one second from now, then clears the
		// illegal-transition flag. It does not end the current process itself.
		SgpLog.debug(TAG, "resaveRestartApplication");

		//再起動処理

		// アプリ起動用Intentを用意
		Intent i = new Intent("com.solrodex.smap.action.REBOOT_APPLICATION");
		// Data URIに名前空間を指定
		Uri.Builder builder = new Uri.Builder();
		// 名前空間にはパッケージ名を使用
		builder.scheme(getPackageName());
		// The data URI carries only a scheme equal to the package name, and setPackage limits
		// delivery to receivers in this app.
		i.setData(builder.build());
		i.setPackage(getPackageName());
		// With request code 0 and FLAG_ONE_SHOT, the pending intent can be fired only once.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 0, i,
				PendingIntent.FLAG_ONE_SHOT);

		// The alarm time is the current time plus 1000 ms. RTC_WAKEUP fires it even when the
		// device is asleep.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// 1秒後の設定
		calendar.add(Calendar.MILLISECOND, 1000);

		// AlarmManagerを取得
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// アラームをかける
		alarmManager.set(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), pendingIntent);

		GlobalPreferences gp =  GlobalPreferences.init(this);
		gp.setIllegalTransition(false);
	}

	/**
	 * ゲーム開始時にpref情報をクリアする
	 */
	public void setGameDataInit() {
		SgpLog.debug(TAG, "setGameDataInit");

		// Uses getInstance, so GlobalPreferences must already be initialised, for example by an
		// earlier init call.
		GlobalPreferences gp = GlobalPreferences.getInstance();
		// pref
		gp.putPref(PrefKeys.PREF_KEY_GYRO_SWITCH, "");
		gp.putPref(PrefKeys.PREF_KEY_SKIP_SWITCH, "0");
		gp.putPref(PrefKeys.PREF_KEY_BACKGORUND_COLOR, String.valueOf(Color.BLACK));
		//背景情報
		int layerCount = Integer.parseInt(mConfig.getString("layer_count"));
		// layer_count must parse as an integer, or this throws. Each of the four background key
		// lists is read at the same index, so they must be at least as long as keysBgResId.
		List<String> keysBgResId = PrefKeys.getBgResIdKeys(layerCount);
		List<String> keysBgParam = PrefKeys.getBgParamKeys(layerCount);
		List<String> keysBgFlipX = PrefKeys.getBgFlipXKeys(layerCount);
		List<String> keysBgFlipY = PrefKeys.getBgFlipYKeys(layerCount);
		for(int i=0; i<keysBgResId.size(); i++){
			gp.putPref(keysBgResId.get(i), "");
			gp.putPref(keysBgFlipX.get(i), "0");
			gp.putPref(keysBgFlipY.get(i), "0");
			gp.putPref(keysBgParam.get(i), "");
		}

		//キャラクター情報
		for(int i=0; i<PrefKeys.PREF_KEYS_CHARA_PARAM.length; i++){
			// The loop runs over PREF_KEYS_CHARA_PARAM, so the other four character key arrays
			// must be at least that long.
			gp.putPref(PrefKeys.PREF_KEYS_CHARA_RES_ID[i], "");
			gp.putPref(PrefKeys.PREF_KEYS_CHARA_PARAM[i], "");
			gp.putPref(PrefKeys.PREF_KEYS_CHARA_FACE[i], "");
			gp.putPref(PrefKeys.PREF_KEYS_CHARA_POSITION[i], "");
			gp.putPref(PrefKeys.PREF_KEYS_CHARA_EFFECT[i], "");
		}

		gp.putPref(PrefKeys.PREF_KEY_AUTO_FLAG, "false");
		gp.putPref(PrefKeys.PREF_KEY_READ_INDEX, "0");
		gp.putPref(PrefKeys.PREF_KEY_BGM_NAME, "");

		gp.putPref(PrefKeys.PREF_KEY_SE_NAME, "");
		gp.putPref(PrefKeys.PREF_KEY_VOICE_NAME, "");
		gp.putPref(PrefKeys.PREF_KEY_MESSAGE_TEXT, "");
		gp.putPref(PrefKeys.PREF_KEY_SPEAKER_NAME, "");
		gp.putPref("exp_params", "");
		gp.putPref(PrefKeys.PREF_KEY_STILL_NAME, "");

		gp.putPref("pref_key_mail_acquisition_screen", "");
		gp.putPref("pref_key_mail_auth_code", "");
		gp.putPref("pref_key_mail_id", "");
		gp.putPref("pref_key_mail_character_id", "");
		gp.putPref("pref_key_mail_scenairo_id", "");
		gp.putPref("pref_key_mail_adv_name", "");
		gp.putPref("pref_key_mail_title", "");
		gp.putPref("pref_key_mail_recive_time", "");
		gp.putPref("pref_key_mail_send_name", "");

		// These screen-effect values go through putAutoSaveValue rather than putPref. screen_time
		// is reset to "0", and the others are reset to empty.
		gp.putAutoSaveValue("screen_effect", "");
		gp.putAutoSaveValue("screen_dir", "");
		gp.putAutoSaveValue("screen_time", "0");
		gp.putAutoSaveValue("screen_color", "");


	    System.gc();

	}

    /**
     * 保存されたゲームを読み込んで現在の画面を終了する
     */
    public void loadBookmarkGame(String filePath) {
        
        SgpLog.debug(TAG, "loadBookmarkGame filePath = " + filePath);
        
        // Starts the game, then finishes this screen, so Back from the story does not return to
        // the bookmark list.
        loadGame(filePath);
        
        this.finish();
    }
    
    /**
     * ゲームを開始する
     */
    public void loadGame(String filePath) {
    	SgpLog.debug(TAG, "loadGame filePath = " + filePath);
    	
        // A null path only writes a log line, and no screen starts.
        if(filePath != null) {
            // 指定されたファイルを読み込んでゲームを開始する
            Intent intent = new Intent(this, StartActivity.class);
            // The DB name is the last path segment. For example, "a/b/c.db" gives "c.db", a path
            // with no slash gives the whole string, and "a/b/" gives "b" because split drops
            // trailing empty strings.
            String scenarioId = filePath.split("/")[filePath.split("/").length -1];
            intent.putExtra("DB_NAME", scenarioId);
            intent.putExtra("db_file_path", filePath);
            SgpLog.info(TAG, "to StartActivity scenarioId = " + scenarioId
                        + " filePath = " + filePath);
            startActivity(intent);
        } else {
        	
        	SgpLog.debug(TAG, "再生するシナリオのファイルパスが未設定です。");
        }
    }
    
    /**
     * オートセーブの有無を確認してゲームを開始する
     */
    public void loadGame(String filePath, boolean isFree) {
    	SgpLog.debug(TAG, "loadGame filePath = " + filePath
    			+ " isFree = "
    			+ isFree);

        // オートセーブ存在チェック
        if (isAutoSave()) {
        	// An auto-save exists. The user is asked before anything is reset.
        	SgpLog.debug(TAG, "loadGame オートセーブ存在");
        	if (!isFree) {
        		SgpLog.info(TAG, "loadGame !isFree");
        		// オートセーブと同じシナリオの場合は続きから再生するか確認する
            	String ps = GlobalPreferences.getInstance().getPref(PrefKeys.PREF_KEY_LAST_AUTO_PLAY_SCENE);
            	// The same scenario as the last auto-play scene offers continue or replay. A
            	// different scenario asks whether to overwrite.
            	if(filePath.equals(ps)) {
            		showConfirmDialog(filePath);
            	}else {
            		showOverWhiteConfirmDialog(filePath);
                }
        	} else {
                SgpLog.info(TAG, "loadGame isFree 上書き確認");
                
            	// For free play, only the overwrite dialog is offered, even for the same scenario.
            	showOverWhiteConfirmDialog(filePath);
            }
        } else {
        	// オートセーブが存在しない場合はpref情報をクリアして開始する
            SgpLog.info(TAG, "to loadGame オートセーブ無し");
            // With no auto-save, the game preferences are reset first, and then the scenario
            // starts at once.
            setGameDataInit();
            
            SgpLog.info(TAG, "loadGame setGameDataInit");
			loadGame(filePath);
        }
    }
    
    /**
     * オートセーブの存在確認
     */
    private boolean isAutoSave() {
    	
		// The auto-save check is only ScenarioPrefs' resume-story flag.
		if (ScenarioPrefs.getInstance().isResumeStoryFlag() == true) {
			return true;
		}
		return false;
    }

    /**
     * The dialog is kept in mDialog. Its content comes from createConrfimDialogView, and only a
     * cancel button is added here.
     */
    private void showConfirmDialog(final String filePath) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm");
        builder.setView(createConrfimDialogView(filePath));
        builder.setNegativeButton(android.R.string.cancel, new DialogDismissClickListener(this));
        mDialog = builder.create();
        mDialog.show();
    }

    private View createConrfimDialogView(String filePath) {
        SgpLog.info(TAG, "createConrfimDialogView");
        
        // A vertical, centred container holds two full-width buttons, continue first.
        LinearLayout view = new LinearLayout(this);
        Button btnContinue = new Button(this);
        Button btnResetAndLoad = new Button(this);
        view.addView(btnContinue);
        view.addView(btnResetAndLoad);
        view.setGravity(Gravity.CENTER);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                           LinearLayout.LayoutParams.WRAP_CONTENT));
        btnContinue.setText("Continue");
        btnContinue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT));
        // Continue loads the file as is, through LoadGameClickListener.
        btnContinue.setOnClickListener(new LoadGameClickListener(this, filePath));
        btnResetAndLoad.setText("Replay from Ch.1");
        btnResetAndLoad.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                      LinearLayout.LayoutParams.WRAP_CONTENT));
        // This second button hands the same path to ResetAndLoadClickListener, which replays from
        // the start.
        btnResetAndLoad.setOnClickListener(new ResetAndLoadClickListener(this, filePath));
        
        return view;
    }
    
    private void showOverWhiteConfirmDialog(final String filePath) {
    	SgpLog.info(TAG, "showOverWhiteConfirmDialog filePath = " + filePath);
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        GlobalPreferences gp = GlobalPreferences.getInstance();
        
        String message = "";
        // A chapter number of "0" marks a prologue, so the chapter line is left out of the
        // message.
        if (gp.getPref(PrefKeys.PREF_KEY_CHAPTER_NO).equals("0")) {
        	SgpLog.info(TAG, "showOverWhiteConfirmDialog"
        			+ " ScenarioConstants.CHAPTER_NO).equals(0)");
            // プロローグ読込時
            if(isPrologueCharaDisplayType()) {
            	SgpLog.info(TAG, "プロローグにキャラ名を含める");
                  // For example, the stored character "A" and scenario "B" give " A\n B". The
                  // non-prologue case adds "\n Chapter: " and the chapter number.
                  message = String.format(" %s\n %s",
                		  gp.getPref("NOW_ADV_CHARACTER"),
                  // scenarioName
                      gp.getPref(PrefKeys.PREF_KEY_NOW_ADV_SCENARIO_NAME));
            } else {
                SgpLog.info(TAG, "プロローグにキャラ名を含めない");
                message = String.format("%s",
                  // scenarioName
                  gp.getPref(PrefKeys.PREF_KEY_NOW_ADV_SCENARIO_NAME));
            }
        } else {
        	SgpLog.info(TAG, "showOverWhiteConfirmDialog"
        			+ " !ScenarioConstants."
        			+ "CHAPTER_NO).equals(0)");
            // 通常シナリオ
            message = String.format(" %s\n %s\n Chapter: %s",
                    gp.getPref("NOW_ADV_CHARACTER"),
                    // scenarioName
                    gp.getPref(PrefKeys.PREF_KEY_NOW_ADV_SCENARIO_NAME),
                    // chapter
                    gp.getPref(PrefKeys.PREF_KEY_CHAPTER_NO));
        }
        
        // The config message, a blank line, and then the scenario details built above.
        builder.setMessage(mConfig.getString("dialog_msg_overwhite_confirm") + "\n\n" + message);        
		// キャンセルクリック時の処理
        builder.setNegativeButton(android.R.string.cancel, new DismissDialogListener(this));
        // OKクリック時の処理
        builder.setPositiveButton(android.R.string.ok, new ResetAndLoadDialogListener(this, filePath));
        
        AlertDialog dialog = builder.create();
        dialog.show();
	}

	public String getCategoryTitle(ScenarioItem item) {
    	String categoryTitleWithName;
    	// Prologue titles leave out the character name when isPrologueCharaDisplayType is false.
    	// Every other case gives "name title", for example "A B" for name "A" and title "B".
    	if(item.isPrologue()) {
    		// プロローグ
    		if(isPrologueCharaDisplayType() == false) {
    			categoryTitleWithName = item.getTitle();
    		} else {
    			categoryTitleWithName = String.format("%s %s", item.getCharacterName(), item.getTitle());
    		}
    	} else {
    		categoryTitleWithName = String.format("%s %s", item.getCharacterName(), item.getTitle());
    	}
    	
    	return categoryTitleWithName;
    }
}
