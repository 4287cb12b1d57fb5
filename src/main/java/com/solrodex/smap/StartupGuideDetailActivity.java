/*
 * Shows one startup guide page in a WebView. The guide id from the launching intent and the app
 * files directory plus /content/ are fed into a URL format string from the config. onDestroy tears
 * the WebView down before the base class finishes destruction.
 */
package com.solrodex.smap;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.solrodex.sgp.log.SgpLog;

public class StartupGuideDetailActivity extends SmapBaseActivity {

	static final String TAG = StartupGuideDetailActivity.class.getSimpleName();

	WebView guideWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SgpLog.debug(TAG, "onCreate");

		setContentView(mConfig.getLayoutId("webview_layout"));

		setToolbarBack("page_title_guide", null);
		setNavigationbar();

		String guideId = getIntent().getStringExtra("guideId");

		guideWebView = (WebView) findViewById(mConfig.getResourceId("wv_mainView", "id"));
		// Without a guideId extra, getStringExtra returns null, and String.format puts the text
		// null into the URL.
		guideWebView.loadUrl(String.format(mConfig.getString("html_file_path_startup_guide_format"), getFilesDir() + "/content/", guideId));
	}

	@Override
	public void onDestroy() {
		RelativeLayout webBaseView;
		// The base view is looked up before super.onDestroy, so the WebView can still be removed
		// from it. A missing base skips only that removal step.
		webBaseView = (RelativeLayout) findViewById(getResourceIdTypeId("layout_webViweBase"));

		// WebViewの破棄
		if (guideWebView != null) {
			guideWebView.stopLoading();
			guideWebView.clearCache(true);
			guideWebView.destroyDrawingCache();
			guideWebView.setWebChromeClient(null);
			guideWebView.setWebViewClient(null);
			if (webBaseView != null) {
				webBaseView.removeView(guideWebView);
			}
			guideWebView.removeAllViews();
			guideWebView.destroy();
			guideWebView = null;
		}
		super.onDestroy();
	}
}
