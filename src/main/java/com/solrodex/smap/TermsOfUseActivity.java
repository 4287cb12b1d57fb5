/*
 * Shows the terms of use in a WebView. It prefers a copy at policy/html_tou.html under the files
 * directory and falls back to a page named in the config when that file does not exist. onDestroy
 * dismantles the WebView in the same order as the guide detail screen, before the base class is
 * destroyed.
 */
package com.solrodex.smap;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.solrodex.sgp.log.SgpLog;

import java.io.File;

public class TermsOfUseActivity extends SmapBaseActivity {

	static final String TAG = TermsOfUseActivity.class.getSimpleName();

	WebView	termsWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(mConfig.getLayoutId("webview_layout"));

		setToolbarMypage("page_title_term_of_use", null);
		setNavigationbar();

		termsWebView = (WebView) findViewById(getResourceIdTypeId("wv_mainView"));
		File pathCheck = new File(getFilesDir().getAbsolutePath() + "/policy/html_tou.html");
		SgpLog.debug(TAG, "Path [ " + pathCheck.getAbsolutePath() + " ]");
		// The existence check only picks the URL. The local file's absolute path goes into the
		// policy format string, while the fallback string from the config is loaded exactly as
		// given.
		if (pathCheck.exists()) {
			SgpLog.debug(TAG, "files/policy/に" + "ファイル" + "が存在");
			termsWebView.loadUrl(String.format(mConfig.getString("html_file_path_policy_format"), pathCheck.getAbsolutePath()));
		} else {
			SgpLog.debug(TAG, "assetsに" + "ファイル" + "が存在");
			termsWebView.loadUrl(mConfig.getString("html_file_path_term_of_use_guide"));
		}
	}

	@Override
	public void onDestroy() {
		RelativeLayout webBaseView;

		// Looked up before super.onDestroy, while the layout is still attached. A null result
		// skips only the removeView call.
		webBaseView = (RelativeLayout) findViewById(getResourceIdTypeId("layout_webViweBase"));

		// WebViewの破棄
		if (termsWebView != null) {
			termsWebView.stopLoading();
			termsWebView.clearCache(true);
			termsWebView.destroyDrawingCache();
			termsWebView.setWebChromeClient(null);
			termsWebView.setWebViewClient(null);
			if (webBaseView != null) {
				webBaseView.removeView(termsWebView);
			}
			termsWebView.removeAllViews();
			termsWebView.destroy();
			termsWebView = null;
		}
		super.onDestroy();
	}
}
