/*
 * Builds the settings screen and keeps its selectable image buttons in step with the stored
 * scenario preferences. onCreate inflates the layout, styles the titles and name fields, looks up
 * the three speed and two sound buttons and gives them one shared click listener, then calls both
 * update methods. Each update method reads the current value from the ScenarioPrefs singleton,
 * swaps the on and off drawables so the chosen listed option shows as on, and resizes the buttons
 * to the new images. Both methods are package-visible, so other classes in the package can call
 * them to refresh the buttons after a preference changes.
 */
package com.solrodex.smap;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrodex.sgp.util.SgpImageUtil;
import com.solrodex.smap.scenario.ScenarioPrefs;

public class SettingsActivity extends SmapBaseActivity {

	static final String TAG = SettingsActivity.class.getSimpleName();
	
	/**
	 * Shared margin sets: one for the three section titles and the max-length note's neighbours,
	 * one for the change button.
	 */
	private static final int[] titleMargins = { 6, 10, 6, 15 };
	private static final int[] changeButtonMargins = { 85, 15, 85, 10};
	/** テキストスピードボタン表示
	 * 
	 */
	private ImageView normalSpeedButton;
	private ImageView fastSpeedButton;
	private ImageView instantSpeedButton;
	/** サウンドボタン表示
	 * 
	 */
	private ImageView soundOnButton;
	private ImageView soundOffButton;
	
	
	/**
	 * A single listener instance serves all five speed and sound buttons. It is created with this
	 * activity when the object is constructed, before onCreate runs.
	 */
	private View.OnClickListener buttonClickListener = new SettingsClickListener(this);
	
	/**
	 * Requires onCreate to have assigned the three speed button fields, which are null before
	 * then. A null SpeedMode makes the switch throw NullPointerException, and any value not listed
	 * below leaves the images as they were.
	 */
	final void updateSpeedButtons() {
		ScenarioPrefs.SpeedMode mode = ScenarioPrefs.getInstance().getTextSpeed();
		
		switch (mode) {

		case Normal: /* 普通 */

			normalSpeedButton.setImageResource(mConfig.getResourceId("x04_05_btn_normal_on", "drawable"));
			fastSpeedButton.setImageResource(mConfig.getResourceId("x04_05_btn_fast_off", "drawable"));
			instantSpeedButton.setImageResource(mConfig.getResourceId("x04_05_btn_instant_off", "drawable"));

			// Resizing follows the image swap because adjustImageView is passed each button's
			// current drawable, which must already be the new one. Each speed button gets a
			// quarter of the display width, for example 1080 / 4 = 270, with margins 0, 5, 0, 5.
			adjustImageView(normalSpeedButton, normalSpeedButton.getDrawable(), SgpImageUtil.getDispWidth(mActivity) / 4, new Integer[] { 0, 5, 0, 5 });
			adjustImageView(fastSpeedButton, fastSpeedButton.getDrawable(), SgpImageUtil.getDispWidth(mActivity) / 4, new Integer[] { 0, 5, 0, 5 });
			adjustImageView(instantSpeedButton, instantSpeedButton.getDrawable(), SgpImageUtil.getDispWidth(mActivity) / 4, new Integer[] { 0, 5, 0, 5 });
			break;

		case Fast: /* 早送り */

			// Fast lights only the middle button; the other two take their off images.
			normalSpeedButton.setImageResource(mConfig.getResourceId("x04_05_btn_normal_off", "drawable"));
			fastSpeedButton.setImageResource(mConfig.getResourceId("x04_05_btn_fast_on", "drawable"));
			instantSpeedButton.setImageResource(mConfig.getResourceId("x04_05_btn_instant_off", "drawable"));

			adjustImageView(normalSpeedButton, normalSpeedButton.getDrawable(), SgpImageUtil.getDispWidth(mActivity) / 4, new Integer[] { 0, 5, 0, 5 });
			adjustImageView(fastSpeedButton, fastSpeedButton.getDrawable(), SgpImageUtil.getDispWidth(mActivity) / 4, new Integer[] { 0, 5, 0, 5 });
			adjustImageView(instantSpeedButton, instantSpeedButton.getDrawable(), SgpImageUtil.getDispWidth(mActivity) / 4, new Integer[] { 0, 5, 0, 5 });
			break;

		case Batch: /* 即時 */

			// Batch lights only the third button, held in instantSpeedButton and looked up by the
			// full button id.
			normalSpeedButton.setImageResource(mConfig.getResourceId("x04_05_btn_normal_off", "drawable"));
			fastSpeedButton.setImageResource(mConfig.getResourceId("x04_05_btn_fast_off", "drawable"));
			instantSpeedButton.setImageResource(mConfig.getResourceId("x04_05_btn_instant_on", "drawable"));

			adjustImageView(normalSpeedButton, normalSpeedButton.getDrawable(), SgpImageUtil.getDispWidth(mActivity) / 4, new Integer[] { 0, 5, 0, 5 });
			adjustImageView(fastSpeedButton, fastSpeedButton.getDrawable(), SgpImageUtil.getDispWidth(mActivity) / 4, new Integer[] { 0, 5, 0, 5 });
			adjustImageView(instantSpeedButton, instantSpeedButton.getDrawable(), SgpImageUtil.getDispWidth(mActivity) / 4, new Integer[] { 0, 5, 0, 5 });
			break;
		}
	}

//*** Sound Button function ###################################################################################

	final void updateSoundButtons() {
		// Drives the two sound buttons from the auto-play setting. On lights the on button, Off
		// lights the off button, and a null value throws from the switch.
		ScenarioPrefs.ToggleState mode = ScenarioPrefs.getInstance().getAutoPlay();

		switch (mode) {
		case On:	/* オン */

			soundOnButton.setImageResource(mConfig.getResourceId("x04_05_btn_on_on", "drawable"));
			soundOffButton.setImageResource(mConfig.getResourceId("x04_05_btn_off_off", "drawable"));

			// Sound buttons take a third of the display width, for example 1080 / 3 = 360, so each
			// is wider than any of the three speed buttons.
			adjustImageView(soundOnButton, soundOnButton.getDrawable(), SgpImageUtil.getDispWidth(mActivity) / 3, new Integer[] { 0, 5, 0, 5 });
			adjustImageView(soundOffButton, soundOffButton.getDrawable(), SgpImageUtil.getDispWidth(mActivity) / 3, new Integer[] { 0, 5, 0, 5 });
			break;

		case Off:	/* オフ */

			soundOnButton.setImageResource(mConfig.getResourceId("x04_05_btn_on_off", "drawable"));
			soundOffButton.setImageResource(mConfig.getResourceId("x04_05_btn_off_on", "drawable"));

			adjustImageView(soundOnButton, soundOnButton.getDrawable(), SgpImageUtil.getDispWidth(mActivity) / 3, new Integer[] { 0, 5, 0, 5 });
			adjustImageView(soundOffButton, soundOffButton.getDrawable(), SgpImageUtil.getDispWidth(mActivity) / 3, new Integer[] { 0, 5, 0, 5 });
			break;
		}
	}

//*** 画面構成 ####################################################################################################

	int normalBtnId;
	int fastBtnId;
	int fullBtnId;
	int onBtnId;
	int offBtnId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The five button ids are resolved by resource name through mConfig. They are kept in
		// package-visible fields rather than locals, so they remain available after onCreate
		// returns.
		normalBtnId = mConfig.getResourceId("iv_nomalBtn", "id");
		fastBtnId = mConfig.getResourceId("iv_fastBtn", "id");
		fullBtnId = mConfig.getResourceId("iv_fullBtn", "id");
		onBtnId = mConfig.getResourceId("iv_onBtn", "id");
		offBtnId = mConfig.getResourceId("iv_offBtn", "id");
		
		LinearLayout layout_accounts, layout_other_accounts;
		ImageView line1, line2;
		ImageView speedTitle, BgmTitle, nameTitle;
		ImageView btnChange;
		ImageView first_name, last_name;
		ImageView max_length;
		EditText first_name_edit, last_name_edit;

		// setContentView must come before every findViewById below. Otherwise the lookups return
		// null and the calls that follow fail.
		setContentView(mConfig.getLayoutId("settings_activity_layout"));

		setToolbarBack("page_title_setting", null);
		setNavigationbar();

//*** TextSpeed UI ############################################################################################
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	// EditTextがフォーカスを持っても勝手にキーボードを表示させない
		// タイトル
		speedTitle = (ImageView) findViewById(getResourceIdTypeId("iv_speedTitle"));
		speedTitle.setImageDrawable(mConfig.getDrawable("x04_05_text_00"));
		// Each section title goes through adjustView with the same 308 and 14 and titleMargins, so
		// changing the array restyles all three titles together.
		adjustView(speedTitle, 308, 14, titleMargins);

		// ライン１
		line1 = (ImageView) findViewById(getResourceIdTypeId("iv_line1"));
		line1.setImageDrawable(mConfig.getDrawable("x02_01_line"));

		// タイトル
		BgmTitle = (ImageView) findViewById(getResourceIdTypeId("iv_bgmTitle"));
		BgmTitle.setImageDrawable(mConfig.getDrawable("x04_05_text_01"));
		adjustView(BgmTitle, 308, 14, titleMargins);

		// These lookups must run before the update calls at the end of onCreate, which use the
		// fields without null checks.
		normalSpeedButton			= (ImageView) findViewById(normalBtnId);
		fastSpeedButton				= (ImageView) findViewById(fastBtnId);
		instantSpeedButton			= (ImageView) findViewById(fullBtnId);
		soundOnButton				= (ImageView) findViewById(onBtnId);
		soundOffButton				= (ImageView) findViewById(offBtnId);

		// All five buttons share the one listener built in the field initializer, not a new
		// instance each.
		normalSpeedButton.setOnClickListener(buttonClickListener);
		fastSpeedButton.setOnClickListener(buttonClickListener);
		instantSpeedButton.setOnClickListener(buttonClickListener);
		soundOnButton.setOnClickListener(buttonClickListener);
		soundOffButton.setOnClickListener(buttonClickListener);

//*** Metaserver link layout ##################################################################################
		{
			// アカウント連携のレイアウトは非表示にする
			layout_accounts = (LinearLayout) findViewById(mConfig.getResourceId("layout_linkYourAccounts", "id"));
			// GONE rather than INVISIBLE, so the hidden account sections take up no space in the
			// layout.
			layout_accounts.setVisibility(View.GONE);
			layout_other_accounts = (LinearLayout) findViewById(mConfig.getResourceId("layout_useOtherAccount", "id"));
			layout_other_accounts.setVisibility(View.GONE);

			line2 = (ImageView) findViewById(getResourceIdTypeId("iv_line2"));
			line2.setImageDrawable(mConfig.getDrawable("x02_01_line"));

//*** Name Change Layout ######################################################################################

			// 名前変更
			nameTitle = (ImageView) findViewById(getResourceIdTypeId("iv_nameTitle"));
			nameTitle.setImageDrawable(mConfig.getDrawable("x04_05_text_02"));
			adjustView(nameTitle, 308, 14, titleMargins);

			first_name = (ImageView) findViewById(getResourceIdTypeId("iv_firstName"));
			first_name.setImageDrawable(mConfig.getDrawable("x01_09_first_name"));
			// Both name labels span the display width minus 24, for example 1080 - 24 = 1056. They
			// differ only in top margin: 10 for the first and 15 for the last.
			adjustImageView(first_name, first_name.getDrawable(), (SgpImageUtil.getDispWidth(mActivity) - 24), new Integer[] { 0, 10, 0, 0 });

			last_name = (ImageView) findViewById(getResourceIdTypeId("iv_lastName"));
			last_name.setImageDrawable(mConfig.getDrawable("x01_09_last_name"));
			adjustImageView(last_name, last_name.getDrawable(), (SgpImageUtil.getDispWidth(mActivity) - 24), new Integer[] { 0, 15, 0, 0 });

			first_name_edit = (EditText) findViewById(mConfig.getResourceId("et_firstName", "id"));
			// Both edit fields start with the names stored in ScenarioPrefs. Their text size is
			// set in pixel units from getTextSize(10), so no further sp scaling applies.
			first_name_edit.setText(ScenarioPrefs.getInstance().getFirstName());
			first_name_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(10));
			setViewMargin(first_name_edit, new int[] { 26, 10, 26, 0 });

			last_name_edit = (EditText) findViewById(mConfig.getResourceId("et_lastName", "id"));
			last_name_edit.setText(ScenarioPrefs.getInstance().getLastName());
			last_name_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(10));
			setViewMargin(last_name_edit, new int[] { 26, 10, 26, 0 });

			max_length = (ImageView) findViewById(getResourceIdTypeId("iv_maxlength"));
			max_length.setImageDrawable(mConfig.getDrawable("x01_09_text_01"));
			// The max-length note uses the title size but narrower margins of 6, 0, 6, 0, so it
			// sits tight under the fields.
			adjustView(max_length, 308, 14, new int[] { 6, 0, 6, 0 });

			/*** 変更する ***/
			btnChange = (ImageView) findViewById(mConfig.getResourceId("iv_changeBtn", "id"));
			btnChange.setImageDrawable(mConfig.getDrawable("x04_05_btn_change"));
			// Saving the names is left to SettingsNameSaveClickListener, which receives this
			// activity. Nothing in this class writes the edit field text back to the preferences.
			btnChange.setOnClickListener(new SettingsNameSaveClickListener(this));
			adjustView(btnChange, 150, 51, changeButtonMargins);
		}

//*** Sound Layout Setters ####################################################################################
		if (!isSoundType()) {
			((LinearLayout) findViewById(mConfig.getResourceId("layout_bgm", "id"))).setVisibility(View.GONE);
		}

		// 各ボタンに選択状態を反映させつつ、background を設定する。
		this.updateSpeedButtons();
		this.updateSoundButtons();
	}
}
