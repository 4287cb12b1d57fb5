/*
 * Jumps from the category screen to the character home for the fixed character ID "00031" on
 * click. It then finishes the category activity, so that screen is closed instead of left under
 * the new one.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;

class CharaHomeLauncherListener implements View.OnClickListener {

    final BuyStoryCategoryActivity activity;

    CharaHomeLauncherListener(
        BuyStoryCategoryActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(
        View v) {

        Intent intent = new Intent(this.activity.getApplicationContext(), CharaHomeActivity.class);
		intent.putExtra("characterId", "00031");

		SgpLog.debug(
            BuyStoryCategoryActivity.TAG,
            "to CharaHomeActivity");

		this.activity.startActivity(intent);
		this.activity.finish();
    }
}
