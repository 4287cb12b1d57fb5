/*
 * Starts TermsOfUseActivity from the policies activity on click, using the application object as
 * the intent's context and adding no extras.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/**
 * 利用規約ボタンのリスナー
 */
class PoliciesTermsClickListener implements View.OnClickListener {

	final PoliciesActivity activity;
	
	PoliciesTermsClickListener(PoliciesActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onClick(View v) {
        // 利用規約画面へ
        final Intent intent = new Intent(activity.getApplication(), TermsOfUseActivity.class);
        activity.startActivity(intent);
    }
}
