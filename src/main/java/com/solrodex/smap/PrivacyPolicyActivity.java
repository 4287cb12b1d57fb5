/*
 * Shows the privacy policy in a WebView, preferring a copy stored under the app's files directory
 * and otherwise loading the address configured in resources. onDestroy tears the WebView down
 * before the superclass teardown runs.
 */
package com.solrodex.smap;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.solrodex.sgp.log.SgpLog;

import java.io.File;

public class PrivacyPolicyActivity extends SmapBaseActivity {
    static final String TAG = PrivacyPolicyActivity.class.getSimpleName();

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(mConfig.getLayoutId("webview_layout"));

        setToolbarBack("page_title_privacy_policy", null);
        setNavigationbar();

        webView = (WebView) findViewById(getResourceIdTypeId("wv_mainView"));
        // A file at files/policy/html_policy.html takes precedence, and its absolute path is
        // inserted into the configured format string to build the URL.
        File ppFile = new File(getFilesDir().getAbsolutePath() + "/policy/html_policy.html");
        SgpLog.debug(TAG, "Path [ " + ppFile.getAbsolutePath() + " ]");
        if (ppFile.exists()) {
            SgpLog.debug(TAG, "files/policy/にファイルが存在");
            webView.loadUrl(String.format(
                    mConfig.getString("html_file_path_policy_format"),
                    ppFile.getAbsolutePath()));
        } else {
            SgpLog.debug(TAG, "assetsにファイルが存在");
            // Used when no stored copy exists; the debug log marks this as the copy in assets.
            webView.loadUrl(mConfig.getString("html_file_path_policy"));
        }
    }

    @Override
    public void onDestroy() {
        // The parent layout is looked up before the WebView is destroyed, so the view can first be
        // removed from it.
        RelativeLayout layBase = (RelativeLayout)findViewById(getResourceIdTypeId("layout_webViweBase"));

        if (webView != null) {
            webView.stopLoading();
            // Passing true clears the disk cache as well as the memory cache.
            webView.clearCache(true);
            webView.destroyDrawingCache();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);

            if (layBase != null)
                layBase.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            // Setting the field to null makes a repeated call skip the teardown through the null
            // check.
            webView = null;
        }
        super.onDestroy();
    }

}
