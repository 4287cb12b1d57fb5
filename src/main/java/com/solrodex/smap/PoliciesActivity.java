/*
 * Sets up the policies menu screen with two image buttons, one for the privacy policy and one for
 * the terms of use. Each button gets its drawable, a 308x37 size and its own padding array through
 * adjustView, and its own click listener.
 */
package com.solrodex.smap;

import android.os.Bundle;
import android.widget.ImageView;

public class PoliciesActivity extends SmapBaseActivity {

    /**
     * The two padding sets passed to adjustView differ only in the second value, 10 for privacy
     * against 6 for terms.
     */
    public static final int[] privacyPadding = { 6, 10, 6, 0 };
    public static final int[] termsPadding = { 6, 6, 6, 0 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(mConfig.getLayoutId("policies_activity_layout"));
        setToolbarBack("page_title_policy", null);
        setNavigationbar();

        ImageView privacyButton = (ImageView) findViewById(getResourceIdTypeId("iv_privavyBtn"));
        privacyButton.setImageDrawable(mConfig.getDrawable("x04_11_btn_privacy"));
        adjustView(privacyButton, 308, 37, PoliciesActivity.privacyPadding);
        privacyButton.setOnClickListener(new PoliciesPrivacyClickListener(this));

        ImageView termsButton = (ImageView) findViewById(getResourceIdTypeId("iv_termsOfUseBtn"));
        termsButton.setImageDrawable(mConfig.getDrawable("x04_11_btn_term"));
        adjustView(termsButton, 308, 37, PoliciesActivity.termsPadding);
        termsButton.setOnClickListener(new PoliciesTermsClickListener(this));
    }

}
