/*
 * Builds the player-name entry screen and, once registration is finished, commits the entered
 * names and moves on to initial data loading. onCreate sets the layout and fills the title, the
 * two name frames, the length notice and the register button with configured images. It also seeds
 * both EditTexts with configured default text and attaches a NameRegistrationSubmitListener to the
 * button. endCommonPrologue reads the same two EditTexts, so it depends on the layout set in
 * onCreate being the content view. dispatchKeyEvent replaces the default back behaviour with an
 * exit confirmation.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.sgp.util.SgpImageUtil;
import com.solrodex.smap.content.IncentiveRegistrar;
import com.solrodex.smap.scenario.ScenarioPrefs;
import com.solrodex.smap.support.GlobalPreferences;

/**
 * 名前登録画面アクティビティ
 */
public class NameRegistrationActivity extends SmapBaseActivity {
	/** ロギングモジュール識別文字列 */
	static final String TAG = NameRegistrationActivity.class.getSimpleName();
	
	/** ボタンのパディング値(上,右,下,左, 画像比率基準) */
	private final static int[] buttonPadding = {6, 15, 6, 15};
	/** タイトルのパディング値(上,右,下,左, 画像比率基準) */
	private final static int[] titlePadding  = {6, 15, 6, 15};
	 
	/**
	 * 共通プロローグの再生完了処理を行います。<br>
	 * 入力された文字列をプレイヤー名として登録して共通プロローグの再生完了を設定し、
	 * その後InitialDataLoadActivityの起動を行います。
	 */
	public void endCommonPrologue() {
		SgpLog.info(TAG, "endCommonPrologue");
		GlobalPreferences prefs = GlobalPreferences.getInstance();
		// Both fields are looked up by resource name again rather than held in fields, so this
		// method works only while the layout containing et_firstName and et_lastName is shown.
		EditText firstName = (EditText) findViewById(this.getResourceIdTypeId("et_firstName"));
		EditText lastName  = (EditText) findViewById(this.getResourceIdTypeId("et_lastName"));
		
		// The text is taken exactly as typed; this method does no trimming or emptiness check
		// before storing it.
		String firstNameStr = firstName.getText().toString();
		String lastNameStr  = lastName.getText().toString();
		
		// プレイヤー名として登録
		ScenarioPrefs.getInstance().setPlayerName(firstNameStr, lastNameStr);
		// 共通プロローグ終了フラグを立てる
		prefs.putPref("isCommonPrologue", "true");
		// The same key and value go to both putPref and putAutoSavePref, so keep the two writes in
		// step if the key changes.
		prefs.putAutoSavePref("isCommonPrologue", "true");
		
		// インセンティブの登録
		IncentiveRegistrar incentiveRegistrar = new IncentiveRegistrar(this);
		// Two incentives, ids "1" and "2", are registered, and each call takes its own
		// System.currentTimeMillis() reading, so the two timestamps may differ by a few
		// milliseconds.
		incentiveRegistrar.register("1", System.currentTimeMillis());
		incentiveRegistrar.register("2",System.currentTimeMillis());

		// InitialDataLoadActivityに遷移
		SgpLog.info(TAG, "endCommonPrologue to InitialDataLoadActivity");
		// finish() after startActivity removes this screen from the back stack, so leaving
		// InitialDataLoadActivity does not return to name entry.
		Intent intent = new Intent(this.getApplicationContext(), InitialDataLoadActivity.class);
		startActivity(intent);
		// 自アクティビティ終了
		this.finish();
	}
	
	/**
	 * ハードウェアキーが押下された際のイベントを処理します。
	 * <ul>
	 * <li>BACKキー : 終了確認ダイアログの表示を行います。</li>
	 * <li>それ以外 : 標準の処理を行います。</li>
	 * </ul>
	 * 
	 * @param event ハードウェアキー押下イベント
	 * @return 処理結果
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the ACTION_UP of the back key is consumed: it shows the exit confirmation and
		// returns false without calling super, so the default back handling does not run. The
		// ACTION_DOWN of back and every other key fall through to super.dispatchKeyEvent.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// ＢＡＣＫキー判定
			if (event.getAction() == KeyEvent.ACTION_UP) {
				// 終了確認ダイアログの表示
				confirmExit();
				return false;
			}
			break;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Activity生成時に呼び出されます。
	 * プレイヤー名の入力を促す画面を作成・表示します。<br>
	 * 画面の各要素は以下の通りです。
	 * <ul>
	 * <li>タイトル画像</li>
	 * <li>名前入力枠(名・姓)</li>
	 * <li>名前登録ボタン</li>
	 * </ul>
	 * 
	 * @param savedInstanceState 再起動時のActivity情報
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		SgpLog.info(TAG,"onCreate");
		
		// 画面構築処理
		setContentView(mConfig.getLayoutId("name_registration_activity_layout"));

		// タイトル画像を表示
		ImageView title = (ImageView) findViewById(this.getResourceIdTypeId("iv_title"));
		title.setImageDrawable(mConfig.getDrawable("x01_09_text_00"));
		adjustView(title, 308, 77,titlePadding);
		
		// 名前入力枠(名)を表示
		ImageView firstNameBase = (ImageView) findViewById(this.getResourceIdTypeId("iv_firstName"));
		firstNameBase.setImageDrawable(mConfig.getDrawable("x01_09_first_name"));
		Drawable firstNameDrawable = firstNameBase.getDrawable();
		// Each frame is fitted to the display width minus 24 (8*3). The first-name frame's array
		// has 30 in its second slot, where the last-name and notice frames have 20.
		adjustImageView(
				firstNameBase,
				firstNameDrawable,
				SgpImageUtil.getDispWidth(mActivity) - 8*3,
				new Integer[]{0,30,0,20}
		);
		
		// 名前入力枠(姓)を表示
		ImageView lastNameBase = (ImageView) findViewById(this.getResourceIdTypeId("iv_lastName"));
		lastNameBase.setImageDrawable(mConfig.getDrawable("x01_09_last_name"));
		Drawable lastNameDrawable = lastNameBase.getDrawable();
		adjustImageView(
				lastNameBase,
				lastNameDrawable,
				SgpImageUtil.getDispWidth(mActivity) - 8*3,
				new Integer[]{0,20,0,20}
		);

		// 最大文字数文言を表示
		ImageView maxLengthBase = (ImageView) findViewById(this.getResourceIdTypeId("iv_maxlength"));
		maxLengthBase.setImageDrawable(mConfig.getDrawable("x01_09_text_01"));
		Drawable maxLengthDrawable = maxLengthBase.getDrawable();
		adjustImageView(
				maxLengthBase,
				maxLengthDrawable,
				SgpImageUtil.getDispWidth(mActivity) - 8*3,
				new Integer[]{0,20,0,20}
		);
		
		// 名前入力領域（名）の表示設定
		EditText firstName = (EditText) findViewById(this.getResourceIdTypeId("et_firstName"));
		// The field starts filled with the configured first_name string, so if the player leaves
		// it unchanged, that text is what endCommonPrologue registers.
		firstName.setText(mConfig.getString("first_name"));
		firstName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTextSize(10));
		// 8*3.3 is 26.4, and the int cast truncates it to 26 for both outer slots of the margin
		// array.
		int[] firstNameMargin = {(int)(8*3.3),0,(int)(8*3.3),0};
		setViewMargin(firstName,firstNameMargin);
		
		// 名前入力領域（姓）の表示設定
		EditText lastName = (EditText) findViewById(this.getResourceIdTypeId("et_lastName"));
		lastName.setText(mConfig.getString("last_name"));
		lastName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTextSize(10));
		int[] lastNameMargin = {(int)(8*3.3),0,(int)(8*3.3),0};
		setViewMargin(lastName,lastNameMargin);

		// 名前登録ボタンを表示
		ImageView registButton = (ImageView) findViewById(this.getResourceIdTypeId("iv_registBtn"));
		registButton.setImageDrawable(mConfig.getDrawable("x01_09_btn_registration"));
		adjustView(registButton, 308, 44,buttonPadding);
		registButton.setOnClickListener(new NameRegistrationSubmitListener(this));
		
		// SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the soft keyboard closed whenever the window gains
		// focus.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}
}
