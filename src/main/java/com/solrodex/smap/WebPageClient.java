package com.solrodex.smap;

import android.webkit.WebViewClient;

/**
 * WebViewClient of the character home page: links stay in the WebView (WebViewClient's default); the
 * page talks to the app through alert() (CharaHomeWebChromeClient).
 */
class WebPageClient extends WebViewClient {

	WebPageClient(CharaHomeActivity activity) {
		// No callbacks are overridden, so WebViewClient's defaults apply.
		super();
	}
}
