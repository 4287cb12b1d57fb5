/*
 * Shows one news item by loading a local HTML file into a WebView, then tears that WebView down
 * when the screen is destroyed. onCreate builds the path from the configured format string, the
 * app files directory plus "/content/", and the newsId intent extra. onDestroy detaches and
 * destroys the WebView held in the webView field.
 */
package com.solrodex.smap;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * ニュースリストで選択された詳細を表示する画面。<br>
 * WebViewによってHTMLファイルを読み込み、表示します。<br>
 */
public class NewsDetailActivity extends SmapBaseActivity {

	/** ニュース詳細表示用WebView */
	WebView webView;
	
	/**
	 * アクティビティが生成された時に呼び出される処理。
	 * <ul>
	 * <li>画面レイアウトに従って画面が作成されます。</li>
	 * <li>ツールバーの生成と設定を行います。</li>
	 * <li>指定されたHTMLファイルをロードしてWebViewに表示します。</li>
	 * </ul>
	 * 
	 * @param savedInstanceState アクティビティの状態を保持したデータ
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(mConfig.getLayoutId("webview_layout"));

		// ツールバーを生成する
		setToolbarBack("page_title_news_detail", null);
		setNavigationbar();
		
		// ニュースの共通IDを取得する
		String newsId = this.getIntent().getStringExtra("newsId");
		
		// Web Viewをレイアウトから取得
		webView = (WebView)this.findViewById(mConfig.getResourceId("wv_mainView", "id"));
		
		// HTMLのファイルを直接ロード
		webView.loadUrl(String.format(
				mConfig.getString("html_file_path_news_format"),
				this.getFilesDir() +"/content/" , newsId
		));
	}
	
	/**
	 * アクティビティが廃棄される時、あるいは終了される時に呼び出される処理。
	 * ロードされたWebViewのリソースを解放します。
	 * 
	 */
	@Override
	public void onDestroy() {
		
		// The base layout is looked up first so the WebView can be removed from its parent; that
		// removal is skipped when the layout is not found.
		RelativeLayout viewBase = (RelativeLayout)this.findViewById(getResourceIdTypeId("layout_webViweBase"));
		
		if(webView != null){
			webView.stopLoading();
			webView.clearCache(true);
			webView.destroyDrawingCache();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			
			if(viewBase != null){
				viewBase.removeView(webView);
			}
			
			webView.removeAllViews();
			// destroy() runs only after loading is stopped, clients are cleared and the view is
			// detached. The field is then nulled, so the null check above skips all of this on any
			// later call.
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
