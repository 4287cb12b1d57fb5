/*
 * Displays one FAQ entry as a local HTML file in a WebView, and also serves as the target of a
 * VIEW link that opens an email app with a prefilled inquiry. onCreate checks the launching intent
 * for the mail link first, then inflates the layout and loads the page named by the "faqId" extra.
 * onDestroy takes the WebView apart before the base class's onDestroy runs.
 */
package com.solrodex.smap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.sgp.util.SgpVersionUtils;

import java.util.Locale;

public class FaqDetailActivity extends SmapBaseActivity {
    static final String TAG = FaqDetailActivity.class.getSimpleName();
    WebView webView;

    /* 問い合わせメール送信.
     */
    private void sendInquiryMail() {
        String ver = String.valueOf(SgpVersionUtils.getInstance(this).getVersion());

        String inviteCode = this.getInviteCode();

        String device_name = Build.MANUFACTURER + " " + Build.MODEL;
        String os_version = Build.VERSION.RELEASE;

        String country = Locale.getDefault().getCountry();

        // The configured format receives five values in this order: invite code, manufacturer plus
        // model, OS release, app version, country. The format string must use them in that order.
        String contents = String.format(
                mConfig.getString("inquiry_mail_text_format"),
                inviteCode,
                device_name,
                os_version,
                ver,
                country);

        try {
            // SENDTO with a bare "mailto:" URI lets only email apps answer, and the address goes
            // in EXTRA_EMAIL as a one-element array. When no such app is installed, the exception
            // is caught and a dialog is shown instead.
            Intent intent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    mConfig.getString("inquiry_mail_address")});
            intent.putExtra(Intent.EXTRA_TEXT, contents);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertDialogs.showDialog(mActivity,
                    mRes.getString("dialog_msg_invite_call_mailer_error"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 問い合わせメール送信
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            String packageName = getPackageName();
            // Every "test" and "dev" substring is removed, so for example "com.example.apptest"
            // becomes "com.example.app" and a link using the plain name still matches.
            packageName = packageName.replace("test", "");
            packageName = packageName.replace("dev", "");
            SgpLog.debug(TAG, "replace packageName = " + packageName);
            // Two link shapes trigger the mail: host "mailto", or host equal to the stripped
            // package name with path "/mailto". finish() only schedules closing, so the layout
            // setup and page load below still run in this call.
            if (uri != null && uri.getHost().equals("mailto")) {
                sendInquiryMail();
                this.finish();
            } else if (uri != null && uri.getHost().equals(packageName)
                    && "/mailto".equals(uri.getPath())) {
                sendInquiryMail();
                this.finish();
            }
        }

        setContentView(mConfig.getLayoutId("webview_layout"));
        setToolbarMypage("page_title_faq", null);
        setNavigationbar();

        String id = getIntent().getStringExtra("faqId");

        webView = (WebView) findViewById(mConfig.getResourceId("wv_mainView", "id"));
        // The URL comes from the configured format filled with the files directory's content
        // folder and the id. A missing extra is formatted as the text "null".
        webView.loadUrl(String.format(
                mConfig.getString("html_file_path_faq_format"),
                this.getFilesDir() + "/content/",
                id));
    }

    @Override
    public void onDestroy() {
        // オブジェクトの開放
        RelativeLayout wvBase = (RelativeLayout) findViewById(getResourceIdTypeId("layout_webViweBase"));
        // Loading is stopped and both clients are detached before destroy(), and the view is
        // removed from its parent first. clearCache(true) also deletes disk cache files, and
        // nulling the field makes a repeated call skip this block.
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.destroyDrawingCache();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            if (wvBase != null) {
                wvBase.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
