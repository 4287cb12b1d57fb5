/*
 * Starts PrivacyPolicyActivity from the policies activity when its button is clicked, building the
 * intent with the application object as context.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

/**
 * プライバシーポリシーボタンのリスナー
 */
class PoliciesPrivacyClickListener implements View.OnClickListener {

	final PoliciesActivity activity;
	
	PoliciesPrivacyClickListener(PoliciesActivity activity) {
		this.activity = activity;
	}
    @Override
    public void onClick(View v) {
        // プライバシーポリシー画面へ
        final Intent intent = new Intent(activity.getApplication(), PrivacyPolicyActivity.class);
        activity.startActivity(intent);
    }
}
