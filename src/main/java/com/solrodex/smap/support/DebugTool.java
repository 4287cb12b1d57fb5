package com.solrodex.smap.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.sgp.util.SgpImageUtil;
import com.solrodex.sgp.util.SgpVersionUtils;
import com.solrodex.smap.BillingHelper;
import com.solrodex.smap.CharaHomeActivity;
import com.solrodex.smap.NameRegistrationActivity;
import com.solrodex.smap.ResourceIds;
import com.solrodex.smap.SmapBaseActivity;
import com.solrodex.smap.Chapter;
import com.solrodex.smap.ItemDetailData;
import com.solrodex.smap.ScenarioItem;
import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.content.ScenarioDownloader;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.scenario.StartActivity;
import com.solrodex.smap.scenario.resources.CanvasPainter;
import com.solrodex.smap.scenario.resources.ScenarioDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * デバッグツールのオーバーレイをView上に表示する。
 */
public class DebugTool implements View.OnClickListener {
	static final String TAG = DebugTool.class.getSimpleName();
	
	private static final int PAIN_ID_EXP_PARAM = 0;						//EXPパラメータ設定画面ID
	private static final int PAIN_ID_BLEAK_POINT = 1;					//ブレイクポイント設定画面ID
	private static final int PAIN_ID_CHECK_TEXT = 2;					//4行超えチェック画面ID
	private static final int PAIN_ID_SHOW_SCENARIO_LIST = 3;			//シナリオ選択＆ダウンロード画面ID
	private static final int PAIN_ID_SELECT_SCENARIO = 4;				//シナリオ再生画面ID
	private static final int PAIN_ID_USER_INFO = 5;						//アプリ情報表示画面ID
	private static final int PAIN_ID_EXP_PARAM_INFO = 6;				//EXPパラメータ表示画面ID
	private static final int PAIN_ID_CHARA_LISTVIEW = 7;				//キャラクタ選択画面ID

	private LinearLayout rootLayout;
	static private DebugTool instance=null;

	private LoadDataManager dataManager;
	private List<String> recentNames;
	// Activity
	SmapBaseActivity baseActivity = null;

	//test用データ
	String selectedScenario;
	ScenarioDownloader.ScenarioListener downloadCallback = null;
	private AdapterView.OnItemClickListener charaItemClickListener;
	private AdapterView.OnItemClickListener downloadItemClickListener;
	ScenarioDownloader.ScenarioListener playCallback = null;
	private AdapterView.OnItemClickListener playItemClickListener;
	private int currentPain = -1;
	private String currentScenario;

	/**
	 * コンストラクタ
	 * @param activity
	 */
	private DebugTool(SmapBaseActivity activity) {
		this.currentPain = -1;

		charaItemClickListener = new PrologueItemClickListener(this);
		downloadItemClickListener = new ListItemClickListener(this);
		downloadCallback = new PurchaseCheckCallback(this);
		playItemClickListener = new ListItemSelectListener(this);
		playCallback = new LoadGameCallback(this);

		baseActivity = activity;
		// dataManager is always null at this point in a new object, so it is always fetched here.
		if (dataManager == null) {
			dataManager = LoadDataManager.getInstance();
		}
		// The first five chapter names are read only after loading has finished. Otherwise
		// recentNames stays null.
		if(dataManager.isCallbackDone()) {
			// 先頭の5個までを取得
			List<Chapter> items = dataManager.getCategories();
			this.recentNames = new ArrayList<String>();
			// The count is capped at 5, so a catalog with 3 chapters gives 3 names and one with 8
			// gives 5.
			int count = Math.min(items.size(), 5);
			for(int i = 0; i < count; i++) {
				recentNames.add(items.get(i).getName());
			}
		}
	}

	/**
	 * DBG Toolのインスタンスを取得する。
	 * 別のActivityから呼ばれた場合は作り直す。
	 * @param activity 呼出し元Activity
	 */
	public static DebugTool getInstance(SmapBaseActivity activity) {
		// One instance is kept per calling Activity. A call from a different Activity releases the
		// old overlay before a new one is built.
		if(instance==null){
			instance =new DebugTool(activity);
		}else{
			if(!instance.baseActivity.equals(activity)){
				instance.release();
				instance =new DebugTool(activity);
			}
		}
		return instance;
	}


	/**
	 * 副画面を表示する。
	 * @param id 副画面id
	 */
	private void showPainMenu(int id){
		// When a panel is already open, clicking the same button again just closes it, except for
		// the selection panels, which are closed and then rebuilt. Clicking a different button
		// closes the open panel before the new one is shown.
		if(this.currentPain != -1 ){
			if(currentPain == id) {
				if (this.currentPain == PAIN_ID_SELECT_SCENARIO
						|| this.currentPain == PAIN_ID_SHOW_SCENARIO_LIST
						|| this.currentPain == PAIN_ID_CHARA_LISTVIEW) {
					//選択系の画面は閉じてから開き直す
					this.hidePanel();
				} else {
					//同じ画面なら閉じるだけ
					this.hidePanel();
					return;
				}
			} else {
				//開いてる画面をまず閉じる
				this.hidePanel();
			}
		}

		// Only these ids open a panel from here. The scenario list and scenario play panels are
		// opened by their own methods.
		switch (id){
			case PAIN_ID_EXP_PARAM: 			//Expパラメータ設定
				System.out.println("PAIN_ID_EXP_PARAM");
				this.showExpParamPanel();
				break;
			case PAIN_ID_BLEAK_POINT:	//ブレイクポイント
				System.out.println("PAIN_ID_BLEAK_POINT");
				this.showBleakPointPanel();
				break;
			case PAIN_ID_CHECK_TEXT:	//4行超えチェック
				System.out.println("PAIN_ID_CHECK_TEXT");
				this.showLineCheckPanel();
				break;
			case PAIN_ID_USER_INFO:		//アプリ情報表示
				System.out.println("PAIN_ID_USER_INFO");
				this.showAppInfoPanel();
				break;
			case PAIN_ID_EXP_PARAM_INFO:		//EXP情報表示
				System.out.println("PAIN_ID_EXP_PARAM_INFO");
				this.showExpInfoPanel();
				break;
			case PAIN_ID_CHARA_LISTVIEW:		//キャラクタ選択画面
				System.out.println("PAIN_ID_CHARA_LISTVIEW");
				this.showCharaSelectPanel();
				break;
			default:
				break;
		}
	}


	/**
	 * ScenarioList<br>
	 * ScenarioListの一覧とダンロード
	 */
	final void showScenarioDownloadPanel(String serial){
		FrameLayout pain = (FrameLayout) this.rootLayout.findViewById(ResourceIds.ViewIds.fl_sub_pain);
		//表示領域の設定
		LinearLayout.LayoutParams frpm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0);
		frpm.weight = 2f;
		pain.setLayoutParams(frpm);

		LinearLayout panel = new LinearLayout(baseActivity.getApplicationContext());
		LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		panel.setLayoutParams(param);
		panel.setOrientation(LinearLayout.VERTICAL);

		TextView textTitle = new TextView(baseActivity.getApplicationContext());
		LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textTitle.setLayoutParams(layout);
		textTitle.setText("シナリオ選択＆ダウンロード");
		textTitle.setGravity(Gravity.CENTER_HORIZONTAL); // 文字置きたい場所を指定
		textTitle.setBackgroundColor(baseActivity.getResourceIdTypeColor("debug_overLay_title_bg_color"));
		textTitle.setTextColor(baseActivity.getResourceIdTypeColor("debug_overLay_title_color"));
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());

		ListView listview =new ListView(baseActivity.getApplicationContext());
		LinearLayout.LayoutParams fparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		fparam.weight = 1f;
		listview.setLayoutParams(fparam);
		//ダウンロードリスト
		ArrayList<String> data = this.createScenarioItems(serial);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(baseActivity.getApplicationContext(), android.R.layout.simple_list_item_1, data);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(downloadItemClickListener);

		LinearLayout buttonlist = new LinearLayout(baseActivity.getApplicationContext());
		LayoutParams buttonparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		//横にボタン並べるための設定
		buttonlist.setOrientation(LinearLayout.HORIZONTAL);

		//ボタン
		Button exit= new Button(baseActivity.getApplicationContext());
		LinearLayout.LayoutParams ext = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		ext.weight = 1f;
		exit.setLayoutParams(ext);
		//テキスト追加
		exit.setText(android.R.string.cancel);
		//ボタンイベント追加
		exit.setOnClickListener(new RetryClickListener(this));

		//ビューの組み立て
		panel.addView(textTitle);
		panel.addView(listview);
		//ボタンスペース
		panel.addView(buttonlist);
		buttonlist.addView(exit);
		pain.addView(panel);
		pain.invalidate();
		this.currentPain = PAIN_ID_SHOW_SCENARIO_LIST;
	}
	final void startScenario(String serial){
		if(dataManager == null) {
			dataManager = LoadDataManager.getInstance();
		}
		ScenarioItem item = dataManager.findItemBySerial(serial);
		if (item != null) {
			// Downloaded items and purchased items both go to the downloader. An unknown serial,
			// where item is null, is passed through as well. Only known items that are neither
			// downloaded nor purchased show the not-purchased dialog.
			if(item.isDownloaded()) {
				ScenarioDownloader downloader = new ScenarioDownloader(baseActivity, this.downloadCallback);
				downloader.downloadScenario(serial);
			} else if(item.isPurchased()) {
				ScenarioDownloader downloader = new ScenarioDownloader(baseActivity, this.downloadCallback);
				downloader.downloadScenario(serial);
			} else {
				AlertDialogs.showDialog(baseActivity, "このシナリオは未購入です。");
			}
		} else {
			ScenarioDownloader downloader = new ScenarioDownloader(baseActivity, this.downloadCallback);
			downloader.downloadScenario(serial);
		}
	}
	/**
	 * 一覧表示<br>
	 * シナリオ一覧の表示・実行
	 * @param serial
	 */
	final void showScenarioPlayPanel(String serial) {
		//実行するシナリオのIDを保持
		this.currentScenario = serial;
	    FrameLayout pain = (FrameLayout) this.rootLayout.findViewById(ResourceIds.ViewIds.fl_sub_pain);
		//表示領域の設定
		LinearLayout.LayoutParams frpm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0);
		frpm.weight = 2f;
		pain.setLayoutParams(frpm);

		LinearLayout panel = new LinearLayout(baseActivity.getApplicationContext());
		LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		panel.setLayoutParams(param);
		panel.setOrientation(LinearLayout.VERTICAL);

		TextView textTitle = new TextView(baseActivity.getApplicationContext());
		LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textTitle.setLayoutParams(layout);
		textTitle.setText("シナリオ再生");
		textTitle.setGravity(Gravity.CENTER_HORIZONTAL); // 文字置きたい場所を指定
		textTitle.setBackgroundColor(baseActivity.getResourceIdTypeColor("debug_overLay_title_bg_color"));
		textTitle.setTextColor(baseActivity.getResourceIdTypeColor("debug_overLay_title_color"));
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());

		//ListViewの設定
		ListView resullist = new ListView(baseActivity.getApplicationContext());
		LinearLayout.LayoutParams rparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		//全画面を埋め尽くす感じにする
		rparam.weight = 1f;
		resullist.setLayoutParams(rparam);
		List<String> data = this.loadScenarioList(serial);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(baseActivity.getApplicationContext(), android.R.layout.simple_list_item_1, data);
		resullist.setAdapter(adapter);
		resullist.setOnItemClickListener(playItemClickListener);

		//横にボタン並べるための設定
		LinearLayout buttonlist = new LinearLayout(baseActivity.getApplicationContext());
		LayoutParams buttonparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonlist.setOrientation(LinearLayout.HORIZONTAL);


		Button exit= new Button(baseActivity.getApplicationContext());
		LinearLayout.LayoutParams ext = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		ext.weight = 1f;
		exit.setLayoutParams(ext);
		exit.setText(android.R.string.cancel);
		exit.setOnClickListener(new CloseClickListener(this));

		//ビューの組み立て
		panel.addView(textTitle);
		panel.addView(resullist);

		//ボタンスペース
		panel.addView(buttonlist);
		buttonlist.addView(exit);
		pain.addView(panel);
		pain.invalidate();
		this.currentPain = PAIN_ID_SELECT_SCENARIO;
	}
		/**
		 * 副画面を閉じる。
		 */
		final void hidePanel() {
			//画面のクリアだけ
			FrameLayout pain = (FrameLayout) this.rootLayout.findViewById(ResourceIds.ViewIds.fl_sub_pain);
			// Resets the sub panel to wrap its content, which removes the weight of 2 given by the
			// list panels, and clears currentPain back to -1.
			pain.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			pain.removeAllViews();
			pain.invalidate();
			System.gc();
			this.currentPain = -1;
		}
		/**
		 * The chosen scenario name is stored before the download starts so the play callback can
		 * read it. The downloaded file is currentScenario, which was set by showScenarioPlayPanel.
		 */
		final void startPlayback(String selectScenario) {
			this.selectedScenario = selectScenario;
			baseActivity.setGameDataInit();
			ScenarioDownloader downloader = new ScenarioDownloader(baseActivity, this.playCallback);
			downloader.downloadScenario(this.currentScenario);
		}

	/**
	 * ScenarioListを生成する
	 * @return
	 */
	private ArrayList<String> createScenarioItems(String serial) {
		ArrayList<String> list= new ArrayList<String>();
		if(dataManager == null) {
			dataManager = LoadDataManager.getInstance();
		}
		//指定されたIDのアイテムリストを取得する。
		List<ScenarioItem> items = dataManager.listItems(serial);
		//データがない場合は空で終了
		if(items == null || items.size()==0){
			return list;
		}
		for (int index = 0; index < items.size(); index++) {
			// リストアイテムに内容を設定
			list.add(items.get(index).getName()+"\n"+items.get(index).getDescription());
		}
		return list;
	}

		/**
		 * 4行超えチェック画面を表示する。
		 */
		private void showLineCheckPanel() {
			FrameLayout pain = (FrameLayout) this.rootLayout.findViewById(ResourceIds.ViewIds.fl_sub_pain);
			//表示領域の設定
			LinearLayout.LayoutParams frpm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0);
			frpm.weight = 2f;
			pain.setLayoutParams(frpm);

			LinearLayout panel = new LinearLayout(baseActivity.getApplicationContext());
			LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			panel.setLayoutParams(param);
			panel.setOrientation(LinearLayout.VERTICAL);

			TextView textTitle = new TextView(baseActivity.getApplicationContext());
			LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textTitle.setLayoutParams(layout);
			textTitle.setText("4行超えチェック");
			textTitle.setGravity(Gravity.CENTER_HORIZONTAL); // 文字置きたい場所を指定
			textTitle.setBackgroundColor(baseActivity.getResourceIdTypeColor("debug_overLay_title_bg_color"));
			textTitle.setTextColor(baseActivity.getResourceIdTypeColor("debug_overLay_title_color"));
			textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());

			TextView textView = new TextView(baseActivity.getApplicationContext());
			LayoutParams laytxt = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(laytxt);
			textView.setText("WindowTextが4行超えに自動改行される。シナリオを検出します。\n"
							+ "※DL済みの全シナリオをチェックします。");

			//パネルの追加
			ScrollView scroll = new ScrollView(baseActivity.getApplicationContext());
			LinearLayout.LayoutParams fparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
			fparam.weight = 1f;
			scroll.setLayoutParams(fparam);

			//スクロールのビュー
			LinearLayout panelBox = new LinearLayout(baseActivity.getApplicationContext());
			panelBox.setOrientation(LinearLayout.VERTICAL);

			//結果表示用領域
			TextView textResult = new TextView(baseActivity.getApplicationContext());

			//横にボタン並べるための設定
			LinearLayout buttonlist = new LinearLayout(baseActivity.getApplicationContext());
			LayoutParams buttonparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			//横にボタン並べるための設定
			buttonlist.setOrientation(LinearLayout.HORIZONTAL);
			//ボタンの追加
			Button exec= new Button(baseActivity.getApplicationContext());
			LinearLayout.LayoutParams ext = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			ext.weight = 1f;
			exec.setLayoutParams(ext);
			exec.setText("開始");
			exec.setOnClickListener(new ButtonClickListener(this,textResult,scroll));

			//ボタンの追加
			Button exit= new Button(baseActivity.getApplicationContext());
			LinearLayout.LayoutParams exit1 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			exit1.weight = 1f;
			exit.setLayoutParams(exit1);
			exit.setText(android.R.string.cancel);
			exit.setOnClickListener(new BackClickListener(this));

			//ビューの組み立て
			panel.addView(textTitle);
			panel.addView(textView);
			//スクロール
			panel.addView(scroll);
			panel.addView(buttonlist);
			scroll.addView(panelBox);
			//-----------------------------------------
			panelBox.addView(textResult);
			//-----------------------------------------
			//ボタンスペース
			buttonlist.addView(exec);
			buttonlist.addView(exit);

			pain.addView(panel);
			pain.invalidate();
			this.currentPain = PAIN_ID_CHECK_TEXT;
		}
	/**
	 * ScenarioListを生成する
	 * @return
	 */
	private List<String> loadScenarioList(String selectScenario) {
		//対象のファイルの絶対パスを取得
		String path = resolveScenarioPath(selectScenario);
		// Closes the shared ScenarioDatabase before reopening it on the selected file. The path
		// may be null when neither location has the file.
		if(ScenarioDatabase.getInstance() != null) {
			ScenarioDatabase.getInstance().close();
		}
		ScenarioDatabase.createInstance(baseActivity, path);
		List<String> data = ScenarioDatabase.getInstance().listAdvScenarios();
		if(data == null || data.size()==0){
			data = new ArrayList<String>();
		}
		return data;
	}
	/**
	 * アプリ情報画面<br>
	 * アプリ情報の表示
	 */
	private void showAppInfoPanel() {
		FrameLayout pain = (FrameLayout) this.rootLayout.findViewById(ResourceIds.ViewIds.fl_sub_pain);

		//APに登録されているデータを取得
		SgpApplication baseApp = (SgpApplication) baseActivity.getApplication();
		SgpVersionUtils svu = SgpVersionUtils.getInstance(baseActivity);
		String nVersionName = svu.getVersion();
		int nBuildNumber = svu.getBuild();

		LinearLayout panel = new LinearLayout(baseActivity.getApplicationContext());
		LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		panel.setLayoutParams(param);
		panel.setOrientation(LinearLayout.VERTICAL);

		TextView textTitle = new TextView(baseApp);
		LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textTitle.setLayoutParams(layout);
		textTitle.setText("アプリ情報");
		textTitle.setGravity(Gravity.CENTER_HORIZONTAL); // 文字置きたい場所を指定
		textTitle.setBackgroundColor(baseActivity.getResourceIdTypeColor("debug_overLay_title_bg_color"));
		textTitle.setTextColor(baseActivity.getResourceIdTypeColor("debug_overLay_title_color"));
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());

		LinearLayout mainlist = new LinearLayout(baseApp);
		LayoutParams param1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mainlist.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout leftlist = new LinearLayout(baseApp);
		LinearLayout.LayoutParams  leftpm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		leftpm.leftMargin=50;
		leftpm.rightMargin=50;
		leftlist.setLayoutParams(leftpm);
		leftlist.setOrientation(LinearLayout.VERTICAL);

		TextView wconfirmCode = new TextView(baseApp);
		LayoutParams layoutf1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wconfirmCode.setLayoutParams(layoutf1);
		wconfirmCode.setText("認証コード");

		TextView wterminalId = new TextView(baseApp);
		LayoutParams layoutf2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wterminalId.setLayoutParams(layoutf2);
		wterminalId.setText("端末ID");

		TextView wTermIdCode = new TextView(baseApp);
		LayoutParams layouttc = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wTermIdCode.setLayoutParams(layouttc);
		wTermIdCode.setText("招待コード");

		TextView wbuilder = new TextView(baseApp);
		LayoutParams layoutf3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wbuilder.setLayoutParams(layoutf3);
		wbuilder.setText("バージョンコード");

		TextView wversionName = new TextView(baseActivity.getApplicationContext());
		LayoutParams layoutf4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wversionName.setLayoutParams(layoutf4);
		wversionName.setText("バージョン名");

		TextView wgsplitUrl = new TextView(baseApp);
		LayoutParams layoutf = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wgsplitUrl.setLayoutParams(layoutf);
		wgsplitUrl.setText("サーバー");

		LinearLayout rightlist = new LinearLayout(baseApp);
		LayoutParams rightpm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		rightlist.setLayoutParams(rightpm);
		rightlist.setOrientation(LinearLayout.VERTICAL);

		TextView confirmCode = new TextView(baseApp);
		LayoutParams layoutg1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		confirmCode.setLayoutParams(layoutg1);
		confirmCode.setText(baseApp.getOwnerId());

		TextView terminalId = new TextView(baseApp);
		LayoutParams layoutg2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		terminalId.setLayoutParams(layoutg2);
		terminalId.setText(baseApp.getTermId());

		TextView termIdCode= new TextView(baseApp);
		LayoutParams layoutgc = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		termIdCode.setLayoutParams(layoutgc);
		termIdCode.setText(baseApp.getGameId());

		TextView builder = new TextView(baseApp);
		LayoutParams layoutg3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		builder.setLayoutParams(layoutg3);
		builder.setText(String.valueOf(nBuildNumber));

		TextView versionName = new TextView(baseApp);
		LayoutParams layoutg4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		versionName.setLayoutParams(layoutg4);
		versionName.setText(nVersionName);

		TextView gsplitUrl = new TextView(baseApp);
		LayoutParams layoutg = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		gsplitUrl.setLayoutParams(layoutg);
		gsplitUrl.setText(baseActivity.getGsUrl());

		LinearLayout buttonlist = new LinearLayout(baseApp);
		LayoutParams buttonparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonlist.setOrientation(LinearLayout.HORIZONTAL);

		Button exit= new Button(baseApp);
		LinearLayout.LayoutParams ext = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		ext.weight = 1f;
		exit.setLayoutParams(ext);
		exit.setText(android.R.string.cancel);
		exit.setOnClickListener(new OkClickListener(this));

		panel.addView(textTitle);
		panel.addView(mainlist);
		mainlist.addView(leftlist);
		leftlist.addView(wconfirmCode);
		leftlist.addView(wterminalId);
		leftlist.addView(wTermIdCode);
		leftlist.addView(wbuilder);
		leftlist.addView(wversionName);
		leftlist.addView(wgsplitUrl);

		mainlist.addView(rightlist);
		rightlist.addView(confirmCode);
		rightlist.addView(terminalId);
		rightlist.addView(termIdCode);
		rightlist.addView(builder);
		rightlist.addView(versionName);
		rightlist.addView(gsplitUrl);

		panel.addView(buttonlist);
		buttonlist.addView(exit);

		pain.addView(panel);
		pain.invalidate();
		this.currentPain = PAIN_ID_USER_INFO;
	}
	/**
	 * シナリオFiles名を取得する。
	 * @param selectScenario シナリオID
	 */
	private String resolveScenarioPath(String selectScenario){
		// The download directory is checked first and "/prologue/" under the app files directory
		// second. The method returns null when neither file exists.
		String result = baseActivity.getDownloadPathForScenario() + selectScenario;
		//まず　ファイルをロードしてみる DataFilesを確認
		File file = new File(result);
		if (file.exists()) {

		} else {
			result = baseActivity.getFilesDir().getAbsolutePath() + "/prologue/" + selectScenario;
			//チェック
			file = new File(result);
			if (!file.exists()) {
				//シナリオファイルなし
				result = null;
			}
		}
		return result;
	}
		//--------------------------------------------------------------------------------------------------------------------------------------------------
		//画面処理関連
		//--------------------------------------------------------------------------------------------------------------------------------------------------
		/**
		 * ブレイクポイント設定画面を表示する。
		 */
		private void showBleakPointPanel() {
			SgpApplication baseApp = (SgpApplication) this.baseActivity.getApplication();
			FrameLayout pain = (FrameLayout) rootLayout.findViewById(ResourceIds.ViewIds.fl_sub_pain);

			LinearLayout panel = new LinearLayout(baseActivity.getApplicationContext());
			LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			panel.setLayoutParams(param);
			panel.setOrientation(LinearLayout.VERTICAL);

			TextView textTitle = new TextView(baseApp);
			LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textTitle.setLayoutParams(layout);
			textTitle.setText("ブレイクポイント設定");
			textTitle.setGravity(Gravity.CENTER_HORIZONTAL); // 文字置きたい場所を指定
			textTitle.setBackgroundColor(baseActivity.getResourceIdTypeColor("debug_overLay_title_bg_color"));
			textTitle.setTextColor(baseActivity.getResourceIdTypeColor("debug_overLay_title_color"));
			textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());

			TextView textView = new TextView(baseApp);
			LayoutParams laytxt = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(laytxt);
			textView.setText("テキストウインドウの1行目に該当文字列が表示されると、早送りが解除されます。\n" +
					"※一度、早送りが解除されると、ブレークポイントは削除されます。");

			EditText quest = new EditText(baseApp);
			LayoutParams laytxts = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			quest.setLayoutParams(laytxts);
			quest.setText(GlobalPreferences.getInstance().getDebugBreakPointText());

			//横にボタン並べるための設定
			LinearLayout buttonlist = new LinearLayout(baseApp);
			LayoutParams buttonparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			//ボタンスペース
			buttonlist.setOrientation(LinearLayout.HORIZONTAL);

			//ボタンの追加
			Button ok = new Button(baseActivity.getApplicationContext());
			LinearLayout.LayoutParams ok1 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			ok1.weight=1f;
			ok.setLayoutParams(ok1);
			ok.setText(android.R.string.ok);
			ok.setOnClickListener(new ValueSaveListener(this, quest));

			//ボタンの追加
			Button exit = new Button(baseApp);
			LinearLayout.LayoutParams exit1 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			exit1.weight=1f;
			exit.setLayoutParams(exit1);
			exit.setText(android.R.string.cancel);
			exit.setOnClickListener(new ReloadClickListener(this));

			panel.addView(textTitle);
			panel.addView(textView);
			panel.addView(quest);
			panel.addView(buttonlist);

			buttonlist.addView(ok);
			buttonlist.addView(exit);

			pain.addView(panel);
			pain.invalidate();
			this.currentPain = PAIN_ID_BLEAK_POINT;
		}
		//課金リセットの処理only Debug
		private void resetPurchase() {
			((BillingHelper)baseActivity).queryInventory();
		}

		/**
		 * EXPパラメータ表示画面を表示する。
		 */
		private void showExpInfoPanel() {
			FrameLayout pain = (FrameLayout) this.rootLayout.findViewById(ResourceIds.ViewIds.fl_sub_pain);
			//表示領域の設定
			LinearLayout.LayoutParams frpm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0);
			frpm.weight = 2f;
			pain.setLayoutParams(frpm);

			LinearLayout panel = new LinearLayout(baseActivity.getApplicationContext());
			LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			panel.setLayoutParams(param);
			panel.setOrientation(LinearLayout.VERTICAL);

			TextView textTitle = new TextView(baseActivity.getApplicationContext());
			LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textTitle.setLayoutParams(layout);
			textTitle.setText("EXPパラメータ表示");
			textTitle.setGravity(Gravity.CENTER_HORIZONTAL); // 文字置きたい場所を指定
			textTitle.setBackgroundColor(baseActivity.getResourceIdTypeColor("debug_overLay_title_bg_color"));
			textTitle.setTextColor(baseActivity.getResourceIdTypeColor("debug_overLay_title_color"));
			textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());

			//スクロール
			ScrollView scroll = new ScrollView(baseActivity.getApplicationContext());
			LinearLayout.LayoutParams fparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			fparam.weight = 1f;
			scroll.setLayoutParams(fparam);

			//スクロールのビュー
			LinearLayout panelBox = new LinearLayout(baseActivity.getApplicationContext());
			//縦に並べる
			panelBox.setOrientation(LinearLayout.VERTICAL);

			TextView textResult = new TextView(baseActivity.getApplicationContext());
			textResult.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			//ロードされているGlobalなExpパラメータを取得する
			String result = this.getExpParam();
			textResult.setText(result);

			//横にボタン並べるための設定
			LinearLayout buttonlist = new LinearLayout(baseActivity.getApplicationContext());
			LayoutParams buttonparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			//横にボタン並べるための設定
			buttonlist.setOrientation(LinearLayout.HORIZONTAL);

			//ボタンの追加
			Button exit= new Button(baseActivity.getApplicationContext());
			LinearLayout.LayoutParams exit1 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			exit1.weight = 1f;
			exit.setLayoutParams(exit1);
			exit.setText(android.R.string.cancel);
			exit.setOnClickListener(new DismissClickListener(this));

			//ビューの組み立て
			//表示
			panel.addView(textTitle);
			//スクロール
			panel.addView(scroll);
			//ボタンスペース
			panel.addView(buttonlist);

			//スクロール
			scroll.addView(panelBox);
			//-----------------------------------------
			panelBox.addView(textResult);
			//-----------------------------------------
			buttonlist.addView(exit);

			pain.addView(panel);
			pain.invalidate();
			this.currentPain = PAIN_ID_EXP_PARAM_INFO;
		}
	/**
	 * EXPパラメータの一覧を「名前 : 値」の文字列にする。
	 * @return
	 */
	private String getExpParam() {
		String text = "";
		GlobalPreferences pref = GlobalPreferences.getInstance();
		JSONObject jobj = GlobalPreferences.getInstance().getExpParams();
		if(jobj != null && jobj.names() != null){
			// The entries are in the order returned by names(), which is not necessarily sorted.
			// Each value is looked up again through GlobalPreferences.
			for(int i =0; i < jobj.names().length(); i++){
				String param = jobj.names().optString(i);
				text = text + param + " : " + pref.getExpParam(param) +"\n";
			}
		}
		return text;
	}
	//For Debug 端末リセット
	private void resetGameData() {
		// The game data is initialized first, then the prefs and both data areas are cleared and
		// the app exits. Any exception ends the reset quietly partway through.
		baseActivity.setGameDataInit();
		try {
			//設定の消去とデータ削除
			GlobalPreferences.getInstance().clearPrefs();
			SgpUtility.deleteData(baseActivity, null, true);
			SgpUtility.deleteData(baseActivity, null, false);
			baseActivity.exitApp();
		} catch (Exception e) {
			//終了
			return;
		}
	}
	//共通プロローグを飛ばす。
	private void skipCommonPrologue() {
		((NameRegistrationActivity)baseActivity).endCommonPrologue();
		this.release();
	}
	/**
	 * 未ダウンロードで状態が1のシナリオを0に戻し、詳細の既読フラグを0にする。
	 */
	private void clearScenarioStatus() {
		//Catalogの取得
		List<Chapter> list = dataManager.getCategories();
		//Catalogの一覧を読む
		for (int i = 0; i < list.size(); i++) {
			//子供のチャプターデータを取得する
			Chapter c = list.get(i);
			List<ScenarioItem> items = c.getItems();
			for (int j = 0; j < items.size(); j++) {
				ScenarioItem l = items.get(j);
				//未ダウンロードで 状態として 途中のものを
				if(l.isDownloaded()){
					// no proc.
				}else{
					// Only items that are not downloaded and are read to the end are reset to unread, and all
					// of their details are marked unread again.
					if(l.getReadEndFlag()==1) {
						l.setReadEndFlag(0);
						for (int k = 0; k < l.getDetails().size(); k++) {
							ItemDetailData detailData = (ItemDetailData) l.getDetails().get(k);
							detailData.setReadFlag(0);
						}
					}
				}
			}
		}
		// onResume is called so the Activity redraws with the changed status, and then the overlay
		// is closed.
		baseActivity.onResume();
		//終了
		this.release();
	}
	/**
	 * 副画面　キャラクターセレクト画面を表示する。
	 */
	private void showCharaSelectPanel() {
		FrameLayout pain = (FrameLayout) this.rootLayout.findViewById(ResourceIds.ViewIds.fl_sub_pain);
		//表示領域の設定
		LinearLayout.LayoutParams frpm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0);
		frpm.weight = 2f;
		pain.setLayoutParams(frpm);

		LinearLayout panel = new LinearLayout(baseActivity.getApplicationContext());
		LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		panel.setLayoutParams(param);
		panel.setOrientation(LinearLayout.VERTICAL);

		TextView textTitle = new TextView(baseActivity.getApplicationContext());
		LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textTitle.setLayoutParams(layout);
		textTitle.setText("キャラクタ選択");
		textTitle.setGravity(Gravity.CENTER_HORIZONTAL); // 文字置きたい場所を指定
		textTitle.setBackgroundColor(baseActivity.getResourceIdTypeColor("debug_overLay_title_bg_color"));
		textTitle.setTextColor(baseActivity.getResourceIdTypeColor("debug_overLay_title_color"));
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());

		ListView listview =new ListView(baseActivity.getApplicationContext());
		LinearLayout.LayoutParams fparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		fparam.weight = 1f;
		listview.setLayoutParams(fparam);
		//キャラクタリスト
		ArrayList<String> data = this.createCharaItems();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(baseActivity.getApplicationContext(), android.R.layout.simple_list_item_1, data);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(charaItemClickListener);

		LinearLayout buttonlist = new LinearLayout(baseActivity.getApplicationContext());
		LayoutParams buttonparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		//横にボタン並べるための設定
		buttonlist.setOrientation(LinearLayout.HORIZONTAL);

		//ボタンの追加
		Button exit= new Button(baseActivity.getApplicationContext());
		LinearLayout.LayoutParams ext = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		ext.weight = 1f;
		exit.setLayoutParams(ext);
		//テキスト追加
		exit.setText(android.R.string.cancel);
		//ボタンイベント追加
		exit.setOnClickListener(new ActionClickListener(this));

		//ビューの組み立て
		panel.addView(textTitle);
		//リスト
		panel.addView(listview);
		//ボタン
		panel.addView(buttonlist);
		buttonlist.addView(exit);
		pain.addView(panel);
		pain.invalidate();
		this.currentPain = PAIN_ID_CHARA_LISTVIEW;
	}
	/**
	 * キャラクタ一覧を生成する。<br/>
	 * ※名前＋サブタイトルのセットアップ
	 * @return
	 */
	private ArrayList<String> createCharaItems() {
		ArrayList<String> list= new ArrayList<String>();

		if(dataManager == null) {
			dataManager = LoadDataManager.getInstance();
		}
		//チャプタ一覧の取得
		List<Chapter> chapters = dataManager.getCategories();

		//データがない場合は空で終了
		if(chapters == null || chapters.size()==0){
			return list;
		}
		for (int index = 0; index < chapters.size(); index++) {
			// リストアイテムに内容を設定
			list.add(chapters.get(index).getId()+":"+chapters.get(index).getSubtitle());
		}
		return list;
	}

	//--------------------------------------------------------------------------------------------------------------------------------------------------
	//テキストチェック関連
	//--------------------------------------------------------------------------------------------------------------------------------------------------
	class TextChecker{
		final DebugTool tool = DebugTool.this;
		TextView textView;
		ScenarioDatabase scenarioReader;
		Button button;
		String text;
		ScrollView scrollView;
		public TextChecker(TextView textView, ScrollView scrollView,Button button){
			this.textView = textView;
			this.scrollView = scrollView;
			this.button = button;
			this.text = "";
		}

		@SuppressLint("HandlerLeak")
		Handler handler = new CheckResultHandler(this);

		/**
		 * 行のワードラップを整形する。<br/>
		 * 1行づつ改行させる。<br/>
		 * @param txt
		 * @param txpt
		 * @param maxWidth
		 * @return
		 */
		private String wrapLine(
				String txt,
				Paint txpt,
				int padding_left,
				int maxWidth){
			String wraptext = "";
			// Wrapping is done on single spaces only. A text with no spaces stays one token and is
			// never broken, however wide it is.
			String[] wtxtLine = txt.split(" ");
			String wtxt = "";

			for (int j = 0; j < wtxtLine.length; j++) {
				String mwtxt = wtxt+wtxtLine[j]+ " ";
				float txlen = txpt.measureText(mwtxt);
				// When adding this word would pass maxWidth, the words collected so far are
				// flushed as one line and this word starts the next line.
				if(padding_left + txlen > maxWidth) {
					if(wtxt.length() > 0){
						wraptext += wtxt +"\n";
					}
					wtxt = wtxtLine[j] + " ";
					// If the overflowing word is also the last one, it is written out here as its
					// own line, because the loop ends without another flush.
					if(wtxtLine.length-1==j){
						wraptext += wtxtLine[j]+ " " +"\n";
					}
				}else{
					// When the last word still fits, the whole pending line including that word is
					// flushed. Any other word that fits is only appended to the pending line.
					if(wtxtLine.length-1==j){
						wraptext +=mwtxt+"\n";
					}else{
						wtxt +=  wtxtLine[j]+ " ";
					}
				}
			}

			txt =wraptext;
			return txt;
		}



		/**
		 * 指定されたシナリオファイルを読み込み、ノード名とテキストの対応を返す。<br/>
		 * ノード名の一覧は"advList"に格納する。<br/>
		 * @param path
		 */
		final Map<String, Object> loadScenarioData(String path) {

			Map<String, Object> result = new HashMap<String, Object>();
			// Only one ScenarioDatabase instance exists at a time, so the previous one is closed
			// before a new one is created for this path.
			if(ScenarioDatabase.getInstance() != null) {
				ScenarioDatabase.getInstance().close();
			}
			ScenarioDatabase.createInstance(baseActivity.getApplicationContext(), path);
			//データベース取得
			scenarioReader = ScenarioDatabase.getInstance();
			List<String> advScenarios = scenarioReader.listAdvScenarios();
			// Each node name maps to its text. The list of names is also stored under the
			// "advList" key, so a node actually named "advList" would be overwritten by the list.
			for(String nodeName : advScenarios) {
				result.put(nodeName, scenarioReader.readText(nodeName));
			}
			//構築された辞書をセット
			result.put("advList", advScenarios);
			return result;
		}

		//正規表現インタフェース
		private boolean regex(String convReg,String inputLineDt){
			Pattern pattern = Pattern.compile(convReg);
			Matcher matcher = pattern.matcher(inputLineDt);
			return matcher.find();
		}
		/**
		 * 超過とみなす行数
		 */
		private final static int MAX_LINE_NUMBER = 5;
		/**
		 * <WINDOW>ワード取得
		 */
		private final static String WINDOW_REG = "^<WINDOW.*>$";
		/**
		 * <コマンドワード取得
		 */
		private final static String COMMAND_REG ="^<.*>$";
		/**
		 * <コメントワード
		 */
		private final static String COMMA_REG ="^;";
		/**
		 * 現在のUniqueNameに対する<WIndow>を丸ごと持ってくる
		 * @param sceneName
		 * @return
		 */
		final List<String> extractDialogue(String sceneName) {
			//ソーステキストに対する　分解結果を格納
			String[] lines = sceneName.split("\n");;
			/**
			 * 現在のテキスト内で
			 */
			String tempTxt="";
			List<String> result = new ArrayList<String>();
			//行単位の分解
			for(int i =0; i < lines.length; i++){
				//ウインドウセットアップ発見
				if (regex(WINDOW_REG,lines[i])){
					// A window or command tag closes the current block of dialogue. Blocks that
					// are empty after trimming are dropped and never added to the result.
					if(tempTxt.trim().length()==0){
						//現在の行はゼロ行
					}else{
						result.add(tempTxt.trim());
					}
					tempTxt ="";
					continue;
				}
				if (regex(COMMAND_REG,lines[i])){
					if(tempTxt.trim().length()==0){
						//現在の行はゼロ行
					}else{
						result.add(tempTxt.trim());
					}
					tempTxt ="";
					continue;
				}
				//コメントの場合は無視
				if (regex(COMMA_REG,lines[i])){
					continue;
				}
				//空行は無視
				if(lines[i].trim().length()==0){
					continue;
				}
				//コマンドを除去
				tempTxt +=handleCmWord(lines[i])+"\n";
			}
			// Text that follows the last tag and is not closed by another tag is never added, so
			// only blocks ended by a tag are returned.
			return result;
		}
		/**
		 * Reluctant ".*?" removes each FONT or KEYWAIT tag on its own. Greedy ".*" would also
		 * delete any text between two tags on the same line.
		 */
		static final String REG_CMWORD1 = "<FONT.*?>";
		static final String REG_CMWORD2 = "<KEYWAIT.*?>";
		/**
		 * コマンド除去
		 */
		private String handleCmWord(String inText) {
			String text = inText;
			text = text.replaceAll(REG_CMWORD1, "");//<FONT>タグを除去
			text = text.replaceAll(REG_CMWORD2, "");//<KEYWAIT>タグを除去
			return text;
		}
		/**
		 * 折り返し後の行数が上限以上かを判定する。
		 * @return OK or NO
		 */
		final boolean exceedsLines(String line){
			int length = countLines(line);
			// A text counts as exceeding at MAX_LINE_NUMBER (5) wrapped lines or more, which means
			// any text longer than four lines is flagged.
			return length>=MAX_LINE_NUMBER;
		}
		/**
		 * 現在のテキストボックスを改行しつつ数える
		 */
		private int countLines(String text){
			String map ="";
			StringBuilder txout = new StringBuilder(map);
			String[] txtLine =text.split("\n");
			// The font size is scaled from a 480 px reference. For example, a referenceWidth of
			// 960 doubles DEFAULT_TEXT_SIZE, so the measurement follows the scaled size and not
			// the raw default.
			float textSize = CanvasPainter.DEFAULT_TEXT_SIZE
					* (PrefKeys.referenceWidth / 480.0F);
			Paint txpt = new Paint();
			txpt.setColor(GlobalPreferences.getInstance().getStillCount());
			txpt.setAntiAlias(true);
			txpt.setTextSize(textSize);
			txpt.setTypeface(Typeface.SERIF);
			// Usable text width is the display width minus 26 px of margin (16 + 10), and the left
			// padding of 26 is added on top when a line is measured. On a 1080 px wide display a
			// line wraps once 26 + measured width exceeds 1054.
			int maxWidth = SgpImageUtil.getDispWidth(baseActivity)- 16 -10;			//マージン
			int padding_left = 26;

			for (int i = 0; i < txtLine.length; i++) {
				float txlen =txpt.measureText(txtLine[i]);
				//２６ピクセルのマージンか行
				if(padding_left + txlen > maxWidth) {
					txout.append(wrapLine(txtLine[i],txpt, padding_left,maxWidth));
				}else{
					txout.append(txtLine[i]+"\n");
				}
			}
			String cmout =txout.toString();
			// The count is the number of pieces after splitting on newlines. Trailing empty
			// strings are dropped by String.split, so a final "\n" does not add a line.
			return cmout.split("\n").length;
		}

		//非同期スレッドの生成
		public void runLoadTask() {
			CheckTextTask task = new CheckTextTask(this);
			task.execute();
		}
	}
	//--------------------------------------------------------------------------------------------------------------------------------------------------
	//画面処理関連
	//--------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * シナリオファイル格納のリストを読み込む
	 * @return シナリオファイルのパス一覧
	 */
	final List<String> collectScenarioPaths() {
		// Walks every item of every chapter from the data manager. The chapter list must not be
		// null here.
		List<String> result = new ArrayList<String>();
		//Catalogの構築
		if(dataManager == null) {
			dataManager = LoadDataManager.getInstance();
		}
		//Catalogの取得
		List<Chapter> list = dataManager.getCategories();
		//Catalogの一覧を読む
		for(Chapter c : list) {
			//子供のチャプターデータを取得する
			List<ScenarioItem> items = c.getItems();
			for(ScenarioItem l : items) {
				//シナリオ名からファイルパスを算出する。
				String item = resolveScenarioPath(l.getName());
				// Scenarios with no file in either location are skipped, so only files already on
				// the device are checked.
				if (item != null) {
					result.add(item);
				}
			}
		}
		return result;
	}
	/**
	 * Expパラメータ設定
	 * Expパラメータを選択する
	 * 副画面上に表示する
	 */
	private void showExpParamPanel() {
		FrameLayout pain = (FrameLayout) this.rootLayout.findViewById(ResourceIds.ViewIds.fl_sub_pain);

		LinearLayout panel = new LinearLayout(baseActivity.getApplicationContext());
		LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		panel.setLayoutParams(param);
		panel.setOrientation(LinearLayout.VERTICAL);

		TextView textTitle = new TextView(baseActivity.getApplicationContext());
		LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textTitle.setLayoutParams(layout);
		textTitle.setText("EXPパラメータ設定");
		textTitle.setGravity(Gravity.CENTER_HORIZONTAL); // 文字置きたい場所を指定
		textTitle.setBackgroundColor(baseActivity.getResourceIdTypeColor("debug_overLay_title_bg_color"));
		textTitle.setTextColor(baseActivity.getResourceIdTypeColor("debug_overLay_title_color"));
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());

		Spinner spnr = new Spinner(baseActivity);
		LayoutParams fpl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		spnr.setLayoutParams(fpl);
		ArrayAdapter<String> arrayadapter = new ArrayAdapter<String>(baseActivity, android.R.layout.simple_spinner_item ,this.createExpParamList());
		arrayadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnr.setAdapter(arrayadapter);
		spnr.setPrompt("EXPパラメータ");
		spnr.setOnItemSelectedListener(new SpinnerItemListener(this,spnr));

		//掲示・ボタン構築
		LinearLayout buttonlist = new LinearLayout(baseActivity.getApplicationContext());
		LayoutParams buttonparam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		//横にボタン並べるための設定
		buttonlist.setOrientation(LinearLayout.HORIZONTAL);

		//ボタンの追加
		Button no= new Button(baseActivity.getApplicationContext());
		LinearLayout.LayoutParams ext2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		ext2.weight = 1f;
		no.setLayoutParams(ext2);
		no.setText(android.R.string.cancel);
		no.setOnClickListener(new ClearClickListener(this));

		//組み立て
		//表示・ボタン
		panel.addView(textTitle);
		panel.addView(spnr);
		//横並べ
		panel.addView(buttonlist);
		buttonlist.addView(no);

		pain.addView(panel);
		pain.invalidate();
		this.currentPain = PAIN_ID_EXP_PARAM;
	}

	private List<String> createExpParamList() {
		List<String> lst = new ArrayList<String>();
		GlobalPreferences pref = GlobalPreferences.getInstance();
		JSONObject jobj = pref.getExpParams();
		if(jobj != null && jobj.names() != null){
			for(int i =0; i < jobj.names().length(); i++){
				String param = jobj.names().optString(i);
				lst.add(param);
			}
		}
		// The two fixed entries are inserted at positions 0 and 1 after the parameter names, so
		// each name's adapter position is its index in names() plus 2.
		lst.add(0,"選択してください");
		lst.add(1,"新規追加");

		return lst;
	}

	/**
	 * 文字サイズの取得
	 * 一応、画面サイズに依存して文字サイズを決める
	 *
	 * @return
	 */
	private float getTextSize(){
		Context context = baseActivity.getApplicationContext();
		int dispW = SgpImageUtil.getDispWidth(context);
		// The text size is one twentieth of the display width, truncated to a whole number. For
		// example, a 1080 px display gives 54 px.
		int size = (int)(dispW * 1.0F / 20.0F);
		return  (float)size;
	}

	//////////////////////////////////////////////////////////////////////////////
	// Local method
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Releases the member data.
	 */
	public void release() {
		// The overlay is removed while baseActivity is still set, because removeOverlay needs it
		// to reach the WindowManager.
		removeOverlay();
		baseActivity =null;
		instance=null;
		dataManager = null;
	}

	/**
	 * Overlay表示を消す。
	 */
	public void removeOverlay(){
		if(rootLayout != null){
			try{
				((WindowManager) baseActivity.getSystemService(Context.WINDOW_SERVICE)).removeView(rootLayout);
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}
			rootLayout =null;
		}
	}

	/**
	 * Overlay表示を表示。 root
	 */
	@SuppressLint("InflateParams")
	public synchronized void show() {
		// 表示
		Log.d("DebugUtils", "mBaseAct:::: " + baseActivity.getClass().getName());
		// The overlay is built only once. Further calls while rootLayout exists do nothing.
		if (rootLayout == null) {
			WindowManager wm = (WindowManager) baseActivity.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
					// ウインドウのタイプ（アプリケーションパネル）
					WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					// ウインドウ外へのタッチを通知
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					// OSに依存した透過スタイル（透過率や色調は選べない）
					PixelFormat.TRANSLUCENT);

			LayoutInflater inflater = (LayoutInflater) baseActivity.getLayoutInflater();
			rootLayout = (LinearLayout)inflater.inflate(ResourceIds.LayoutIds.debug_tool_view_layout, null);

			//ボタン名・イベントの登録
			//close画面
			Button closeButton = (Button) rootLayout.findViewById(ResourceIds.ViewIds.btn_close);
			closeButton.setText("close");
			closeButton.setOnClickListener(this);
			//端末リセット
			Button resetButton = (Button) rootLayout.findViewById(ResourceIds.ViewIds.btn_reset);
			resetButton.setText("端末リセット");
			resetButton.setOnClickListener(this);
			//アプリ情報表示
			Button userInfoButton = (Button) rootLayout.findViewById(ResourceIds.ViewIds.btn_user_info);
			userInfoButton.setText("アプリ情報表示");
			userInfoButton.setOnClickListener(this);
			//共通プロローグスキップ
			Button readFlgButton = (Button) rootLayout.findViewById(ResourceIds.ViewIds.btn_read_flg_on);
			readFlgButton.setText("共通プロローグスキップ");
			readFlgButton.setOnClickListener(this);
			readFlgButton.setEnabled(false);
			//シナリオ選択
			Button scenarioButton = (Button) rootLayout.findViewById(ResourceIds.ViewIds.btn_select_scenario);
			scenarioButton.setText("シナリオ選択");
			scenarioButton.setOnClickListener(this);
			scenarioButton.setEnabled(true);
			//Expパラメータ変更
			Button exparamButton = (Button) rootLayout.findViewById(ResourceIds.ViewIds.btn_exp_param);
			exparamButton.setText("Expパラメータ編集");
			exparamButton.setOnClickListener(this);
			exparamButton.setEnabled(false);
			//ExpParam
			Button infoParamButton = (Button) rootLayout.findViewById(ResourceIds.ViewIds.btn_exp_info_param);
			infoParamButton.setText("Expパラメータ確認");
			infoParamButton.setOnClickListener(this);
			infoParamButton.setEnabled(false);
			//ブレークポイントの設定
			Button breakporint = (Button) rootLayout.findViewById(ResourceIds.ViewIds.btn_bleak_point);
			breakporint.setText("ブレークポイント設定");
			breakporint.setOnClickListener(this);
			//4行以上のチェック
			Button linecheck = (Button) rootLayout.findViewById(ResourceIds.ViewIds.btn_check_text);
			linecheck.setText("4行超えチェック");
			linecheck.setOnClickListener(this);
			//シナリオ審査中解除
			Button reset = (Button) rootLayout.findViewById(ResourceIds.ViewIds.btn_status);
			reset.setText("シナリオ審査中解除");
			reset.setOnClickListener(this);
			//課金リセット
			Button creset = (Button) rootLayout.findViewById(ResourceIds.ViewIds.btn_consume_purchase);
			creset.setText("購入状態リセット");
			creset.setOnClickListener(this);
			creset.setEnabled(false);

			// The per-Activity enable rules below run after the view has been added and override
			// the defaults set above.
			wm.addView(rootLayout, params);

			//呼出し元ごとの有効・無効
			String className = baseActivity.getClass().getName();
			if (StartActivity.class.getName().equals(className)){
				Log.d("DebugUtils", "StartActivityから呼出し");
				scenarioButton.setEnabled(false);
				exparamButton.setEnabled(true);
				infoParamButton.setEnabled(true);
			} else if(NameRegistrationActivity.class.getName().equals(className)){
				Log.d("DebugUtils", "NameRegistrationActivityから呼出し");
				readFlgButton.setEnabled(true);

			} else if(CharaHomeActivity.class.getName().equals(className)){
				Log.d("DebugUtils", "BaseBillingActivityから呼出し");
				creset.setEnabled(true);
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// Event listener
	//////////////////////////////////////////////////////////////////////////////
	@Override
	public void onClick(View v) {
		// Each button on the overlay is routed by its view id. Panel buttons toggle their panel
		// through showPainMenu.
		int id = v.getId();
		if (id == ResourceIds.ViewIds.btn_close) {
			release();
		} else if (id == ResourceIds.ViewIds.btn_reset) {
			resetGameData();
		} else if (id == ResourceIds.ViewIds.btn_user_info) {
			showPainMenu(PAIN_ID_USER_INFO);
		}else if (id == ResourceIds.ViewIds.btn_read_flg_on) {
			skipCommonPrologue();
		}else if (id == ResourceIds.ViewIds.btn_status) {
			clearScenarioStatus();
		}else if (id == ResourceIds.ViewIds.btn_consume_purchase) {
			resetPurchase();
		}else if (id == ResourceIds.ViewIds.btn_select_scenario) {
			showPainMenu(PAIN_ID_CHARA_LISTVIEW);
		}else if (id == ResourceIds.ViewIds.btn_exp_param) {
			showPainMenu(PAIN_ID_EXP_PARAM);
		}else if (id == ResourceIds.ViewIds.btn_bleak_point) {
			showPainMenu(PAIN_ID_BLEAK_POINT);
		}else if (id == ResourceIds.ViewIds.btn_check_text) {
			showPainMenu(PAIN_ID_CHECK_TEXT);
		}else if (id == ResourceIds.ViewIds.btn_exp_info_param) {
			showPainMenu(PAIN_ID_EXP_PARAM_INFO);
		}

	}
}
