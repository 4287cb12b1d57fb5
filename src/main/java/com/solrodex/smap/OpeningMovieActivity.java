/*
 * Plays the bundled raw video named op in a VideoView and decides which screen follows. onCreate
 * may skip playback entirely and call startMypage. Otherwise it wires the prepared, completion,
 * touch and error listeners, each given this activity. proceedToNextScreen picks the next screen
 * from the request_code extra, the always-webview setting and whether the prologue has been read.
 * onDestroy stops playback.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.solrodex.sgp.activity.SgpWebviewActivity;
import com.solrodex.sgp.util.SgpImageUtil;
import com.solrodex.smap.loader.LoadDataManager;

/** 
 * オープニングムービーを再生する画面。
 * 
 * <p>オープニングムービーを再生します。</p>
 * 
 *
 */
public class OpeningMovieActivity extends SmapBaseActivity {
	/** ログタグ */
	static final String logTag = OpeningMovieActivity.class.getSimpleName();

	/** オープニングムービー ビューオブジェクト */
	VideoView videoView = null;

	/**
	 * VideoViewの サイズ調整
	 * 
	 * <p>videoViewのサイズを画面サイズと動画サイズ(1280x720)を基準に調整します。</p>
	 * 
	 */
	private void adjustVideoLayout() {
		// 画面サイズ取得(縦横、画素数)
		int dispHeight = SgpImageUtil.getDispHeight(this);
		int dispWidth  = SgpImageUtil.getDispWidth(this);

		// 画像サイズ(縦横、画素数)
		int imageHeight = 1280;
		int imageWidth = 720;

		// 画面のアスペクト比に合わせた画像サイズでパラメータ生成
		LinearLayout.LayoutParams parms = null;
		// With dispHeight 1920, this gives 1920 / 1280 * 720 = 1080. Since 1920 > 1080, the first
		// branch runs, and with dispWidth 1080 the width becomes 1280 * (1080 / 720) = 1920, with
		// height 1920. Float arithmetic avoids integer division before each cast.
		int width = (int) (dispHeight * 1.0F / imageHeight * imageWidth);
		if(dispHeight > width) {
			parms = new LinearLayout.LayoutParams((int) (imageHeight * (dispWidth * 1.0F / imageWidth)),dispHeight);
		} else {
			parms = new LinearLayout.LayoutParams(width, dispWidth);
		}
		videoView.setLayoutParams(parms);
	}

	/**
	 * ムービーの再生が終わった際の処理
	 * 
	 * <p>request_codeが1の場合はそのまま終了します。<br>
	 * 常時Webviewの場合、またはプロローグ未読の場合は、
	 * Webview画面に遷移して終了します。</p>
	 * 
	 */
	final void proceedToNextScreen() {
		final int NON_SHOW_MOVIE = 1;
		Intent intent = this.getIntent();

		// A request_code extra of 1 only finishes this screen and starts nothing. A missing extra
		// reads as 0 and goes on to the checks below.
		if (intent.getIntExtra("request_code", 0) == NON_SHOW_MOVIE) {
			finish();
			return;
		}

		// The webview screen is chosen whenever always-webview is set or the prologue is unread;
		// startMypage is used only when neither holds.
		if (mApplication.isAlwaysWebview() || !isReadPrologue()) {
			intent = new Intent(getApplication(), SgpWebviewActivity.class);
			startActivity(intent);
			finish();
		} else {
			startMypage(null);
			finish();
		}
	}
	
	/**
	 * ムービー再生のActivity作成のコールバックです。
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 常時Webviewでなく、プロローグ既読で、コールバックが完了していなければ、mypageを起動する。
		if (!mApplication.isAlwaysWebview()) {
			if (isReadPrologue()){
				LoadDataManager manager = LoadDataManager.getInstance();
				// Playback is skipped only when always-webview is off, the prologue has been read
				// and isCallbackDone() is false. Returning right after finish() keeps the layout
				// and video from being set up.
				if (manager.isCallbackDone() == false) {
					startMypage(null);
					finish();
					return;
				}
			}
		}

		setContentView(mConfig.getLayoutId("opening_movie_activity_layout"));

		// ムービー再生
		videoView = (VideoView) findViewById(mConfig.getResourceId("videoView","id"));
		// videoView のパディングを除去
		videoView.setPadding(0, 0, 0, 0);
		videoView.setOnPreparedListener(new OpeningMoviePreparedListener(this));
		videoView.setOnCompletionListener(new OpeningMovieCompletionListener(this));
		videoView.setOnTouchListener(new OpeningMovieTouchListener(this));
		videoView
				.setOnErrorListener(new OpeningMovieErrorListener(this));
		// The URI points at the raw resource op inside this app's own package.
		Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/raw/op");
		videoView.setVideoURI(uri);
		adjustVideoLayout();
	}

	/**
	 * 当Activityが破棄されたときに呼び出されます。
	 * 
	 */
	@Override
	protected final void onDestroy() {
		// The null check covers the early-return path in onCreate, where videoView is never
		// assigned.
		if(this.videoView != null){
			videoView.stopPlayback();
			videoView = null;
		}
		super.onDestroy();
	}

}
