/*
 * Shows a character's home page as local HTML in a WebView and handles scenario purchase and
 * download for that character. onCreate hides the title and navigation bars, reads the characterId
 * extra, and loads a page built from a configured format, the content directory and that id.
 * parseCharaHomeUrl splits charahome: URLs, createScenarioJson builds the scenario state as JSON,
 * and purchaseScenario chooses between a download, an external app link and in-app billing.
 * onPurchaseResult registers a finished purchase through PurchaseRegistrar, and onDestroy tears
 * the WebView down.
 */
package com.solrodex.smap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.content.PurchaseRegistrar;
import com.solrodex.smap.content.ScenarioDownloader;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.ScenarioItem;
import com.solrodex.smap.support.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * キャラホーム表示
 */
public class CharaHomeActivity extends BillingHelper {

	// ログ表示用TAGメッセージ
	static final String TAG2 = CharaHomeActivity.class.getSimpleName();

	/**
	 * WEBページ領域
	 */
	WebView webView;

	/**
	 * キャラクターID
	 */
	String characterId = null;

	/**
	 * 購入中判定フラグ(trueの場合、購入中)
	 */
	boolean purchaseInProgress = false;

	/**
	 *  購入済み判定フラグ（ture:購入済）
	 */
	boolean isPurchased = false;

	/**
	 * 購入リスナー
	 */
	ScenarioDownloader.ScenarioListener purchaseListener = new CharaHomeDownloadListener(this);

	/**
	 * JavaScript is enabled, but the page may not open windows by itself or use multiple windows.
	 * Navigation and chrome events go to WebPageClient and CharaHomeWebChromeClient, both given
	 * this activity.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {

		// 垂直スクロールバー非表示
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalScrollbarOverlay(true);

		// 設定
		WebSettings settings = webView.getSettings();

		// JavaScriptの利用
		settings.setJavaScriptEnabled(true);

		// ウィンドウを自動的に開く
		settings.setJavaScriptCanOpenWindowsAutomatically(false);

		// 複数のウィンドウを許可
		settings.setSupportMultipleWindows(false);

		// Web画面のコントロール
		webView.setWebViewClient(new WebPageClient(this));
		webView.setWebChromeClient(new CharaHomeWebChromeClient(this));
	}

	/**
	 * WEBViewの画面サイズを取得する。
	 * <P>画面サイズをdpで返却するためdpiを元に計算する。</P>
	 * 
	 * @return height,widthの順でレンジ0-1に格納されて格納されている配列。
	 */
	private int[] getScreenDp() {
		int[] screenSize = new int[2];

		DisplayMetrics
		metrics = new DisplayMetrics();
		// Pixel size is divided by density to give dp units. For example, 1080 px at
		// density 3.0 gives 360.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Width and height come from the Display getters on the same default display whose density
		// was read above.
		Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = disp.getWidth();
		int height = disp.getHeight();

		// The cast truncates, so 1794 px at density 2.625 gives 683, not 683.43.
		height = (int) (height / metrics.density);
		width = (int) (width / metrics.density);

		screenSize[0] = height;
		screenSize[1] = width;
		return screenSize;
	}

	/**
	 * 指定したURL文字列をキャラホームスキームの形式にパースし、配列を返却する。
	 * <p>
	 * 指定したリロバンスURLではない場合は、null値を返却する。
	 * </p>
	 * 
	 * @param url
	 *            パース対象のURL文字列
	 * @return 指定したURL文字列をSmapスキームの形式にパースしたものを格納した配列
	 */
	final String[] parseCharaHomeUrl(String url) {

		if (!StringUtils.isNotEmpty(url)) {
			return null;
		}

		if (!url.startsWith("charahome:")) {
			return null;
		}

		// Splitting on every colon keeps the scheme as element 0, so "charahome:buy:12" gives
		// {"charahome", "buy", "12"}. String.split drops trailing empty parts, so "charahome:"
		// gives a one-element array.
		String[] urlFormat = url.split(":");
		return urlFormat;
	}

	/**
	 * 指定したキャラクターのシナリオ情報と端末の画面サイズをJSONにまとめる。
	 * シナリオがない場合は空のJSONを返却する。
	 */
	final JSONObject createScenarioJson(final String characterId) {
		SgpLog.debug(TAG2, "createScenarioJson id = " + characterId);

		JSONObject result = null;
		JSONObject meta = null;
		JSONObject user = null;
		JSONObject device = null;

		Map userScenarioMap = new HashMap();
		JSONArray scenarioArray = new JSONArray();

		LoadDataManager dataManager = LoadDataManager.getInstance();
		List<ScenarioItem> scenarioList = dataManager.listItems(characterId);
		if (null == scenarioList || 0 == scenarioList.size()) {
			return new JSONObject();
		}

		try {

			// Each item is written twice: into the meta array as id and status, and into the user
			// map under its id with its purchased and read-end flags. A duplicate id adds two
			// array entries, but only the last map entry survives.
			for (ScenarioItem item : scenarioList) {
				JSONObject tmpScenarioJsonObject = new JSONObject();
				tmpScenarioJsonObject.put("id", item.getId());
				tmpScenarioJsonObject.put("status", item.getStatus());

				scenarioArray.put(tmpScenarioJsonObject);

				JSONObject tmpUserScenarioJsonObject = new JSONObject();
				tmpUserScenarioJsonObject.put("purchased_flg", item.getPurchasedFlag());
				tmpUserScenarioJsonObject.put("readend_flg", item.getReadEndFlag());

				userScenarioMap.put(item.getId(), tmpUserScenarioJsonObject);
			}

			meta = new JSONObject();
			meta.put("scenario", scenarioArray);

			user = new JSONObject();
			user.put("scenario", new JSONObject(userScenarioMap));

			// getScreenDp always returns two values, so device is always filled here.
			int screenSize[] = getScreenDp();
			if (null != screenSize && 2 == screenSize.length) {
				device = new JSONObject();
				device.put("height", screenSize[0]);
				device.put("width", screenSize[1]);
			}

			// The result has three keys: meta holds the scenario array, user holds the per-id flag
			// map, and device holds height and width in dp.
			result = new JSONObject();
			result.put("meta", meta);
			result.put("user", user);
			result.put("device", device);
		} catch (JSONException e) {
			e.printStackTrace();
			result = new JSONObject();
		}

		return result;
	}

	/**
	 * シナリオの状態に応じてダウンロード、アプリLinkへの遷移、または購入処理を行う。
	 */
	final void purchaseScenario(final String serialId) {
		SgpLog.debug(TAG2, "purchaseScenario id = " + serialId);

		// The serial must match an item known to LoadDataManager, because the result is used
		// straight away.
		ScenarioItem scenarioItem = LoadDataManager.getInstance().findItemBySerial(serialId);
		// There are three cases. An item already downloaded (isPurchased true) or a purchased
		// status-0 item (isPurchased false) starts a ScenarioDownloader download. An unpurchased
		// status-0 item goes to an app link or to buyItem. Any other status is only logged.
		if (scenarioItem.isDownloaded()) {
			isPurchased = true;
			// purchaseInProgress is set before the download starts, so a repeated request while it
			// is still true starts no second download. This method never clears it.
			if (false == purchaseInProgress) {
				purchaseInProgress = true;
				ScenarioDownloader downloader = new ScenarioDownloader(this, purchaseListener);
				downloader.downloadScenario(scenarioItem.getId());
			}
		} else if (0 == scenarioItem.getStatus()) {
			SgpLog.debug(TAG2, "item.isPurchaseFlg() = " + scenarioItem.isPurchaseFlg());
			if (scenarioItem.isPurchaseFlg()) {
				SgpLog.debug(TAG2, "購入済みの場合");
				isPurchased = false;
				if (false == purchaseInProgress) {
					purchaseInProgress = true;
					ScenarioDownloader downloader = new ScenarioDownloader(this, purchaseListener);
					downloader.downloadScenario(scenarioItem.getId());
				}
			} else {
				SgpLog.debug(TAG2, "未購入の場合");

				if (isAppLinkCheckTarget(scenarioItem.getCharacterId())) {
					// アプリLink有り対象
					String appLinkUrl = mConfig.getString("applink_url");
					SgpLog.debug(TAG2, "購入チェック対象キャラの場合、指定URLへ遷移");
					if (StringUtils.isEmpty(appLinkUrl)) {
						// アプリLinkを取得できない場合は、全アプリ一覧のURLを使用する
						appLinkUrl = mConfig.getString("banner_url_see_all_apps");
					}
					SgpLog.debug(TAG2, "アプリLink有り : appLinkUrl = " + appLinkUrl);
					// Whichever URL was chosen is opened with an ACTION_VIEW Intent.
					Uri uri = Uri.parse(appLinkUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else {
					// アプリLinkを持たないキャラの場合に購入処理へ
					SgpLog.debug(TAG2, "シナリオ購入処理");
					// The scenario id is passed to buyItem as the product id.
					buyItem(scenarioItem.getId());
					SgpLog.debug(TAG2, "Buy item productId: " + scenarioItem.getId());
				}

				
			}
		} else {
			SgpLog.debug(TAG2, "審査中の場合");
		}
	}

	/**
	 * アプリLinkチェック対象リスト
	 * @param characterID
	 * @return APP_LINK_CHECK_ID_LIST 登録字列に含まれる場合は、trueを返す。
	 */
	private boolean isAppLinkCheckTarget(String characterID) {
		boolean isTarget = false;
		// Matching is exact and case-sensitive against the configured array. A missing or empty
		// array means no character is a target.
		final String[] APP_LINK_CHECK_ID_LIST = mConfig.getStringArray("APP_LINK_CHECK_ID_LIST");

		if (null == APP_LINK_CHECK_ID_LIST || 0 == APP_LINK_CHECK_ID_LIST.length) {
			isTarget = false;
		} else {
			int count = 0;
			while (count < APP_LINK_CHECK_ID_LIST.length) {
				if (APP_LINK_CHECK_ID_LIST[count].equals(characterID)) {
					isTarget = true;
					break;
				}
				count++;
			}
		}
		return isTarget;
	}

	@Override
	public void onPurchaseResult(String orderId, String signature) {
		SgpLog.debug(TAG2, "onIabSuccess");

		RegistFinishListener reglistener = new RegistFinishListener(this);

		try {

			// The orderId argument is parsed as a JSON object only to read productId. The full
			// string, the signature and productId then go to PurchaseRegistrar together with
			// RegistFinishListener. If the string is not valid JSON, only the stack trace is
			// printed and nothing is registered.
			JSONObject billingResJson = new JSONObject(orderId);
			String productId = JsonUtils.getStringValue(billingResJson, "productId");

			final String log = "PurchaseRegistScenarioApi: productId: " + productId;
			SgpLog.debug(TAG2, log);
			PurchaseRegistrar purchaseTool = new PurchaseRegistrar(this);
			purchaseTool.registerPurchase(reglistener, productId, signature, orderId);

			SgpLog.debug(TAG2, "registPurchaseScenario = " + productId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * ストーリー購入カテゴリ画面へのインテントを生成する。
	 */
	public Intent createCategoryIntent(String category, String title) {
		// Uses the same extras as BuyStoryCategoryActivity.makeToBuyStoryIntent, and
		// BuyStoryCategoryInfoActivity.onCreate reads both.
		Intent intent = new Intent(getApplicationContext(), BuyStoryCategoryInfoActivity.class);

		intent.putExtra("category", category);
		intent.putExtra("title", title);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mConfig.getLayoutId("webview_layout"));
		findViewById(mConfig.getResourceId("titleBar", "id")).setVisibility(View.GONE);
		findViewById(mConfig.getResourceId("navigationBar", "id")).setVisibility(View.GONE);
		Intent intent = getIntent();
		characterId = intent.getStringExtra("characterId");
		webView = (WebView) findViewById(mConfig.getResourceId("wv_mainView", "id"));
		setupWebView();
		final String CHARADETAIL_WEB_URL_FORMAT =  mConfig.getString("html_file_path_charahome_format");
		// The format receives the content directory path first and the character id second.
		String CHARADETAIL_WEB_URL = String.format(CHARADETAIL_WEB_URL_FORMAT, this.getFilesDir() + "/content/", characterId);
		webView.loadUrl(CHARADETAIL_WEB_URL);
	}

	@Override
	public void onDestroy() {
		// Teardown runs in order: stop loading and clear the cache, detach both clients so no
		// further callbacks reach this activity, remove the view from its parent if the base
		// layout is found, then destroy it and drop the reference.
		RelativeLayout layout = (RelativeLayout) findViewById(getResourceIdTypeId("layout_webViweBase"));
		if (null != webView) {
			webView.stopLoading();
			// キャッシュを全クリア
			webView.clearCache(true);
			webView.destroyDrawingCache();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			if (null != layout) {
				layout.removeView(webView);
			}
			webView.removeAllViews();

			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
