/*
 * Opens the character home screen for the character ID given at construction. The activity's
 * shared isReturning flag decides the outcome: the first click while the flag is false starts the
 * screen, and later clicks only log.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;

class CharaHomeClickListener implements View.OnClickListener {

    final BuyStoryCategoryInfoActivity activity;
    final String characterId;

	CharaHomeClickListener(BuyStoryCategoryInfoActivity activity, String characterId) {
		this.activity = activity;
		this.characterId = characterId;
	}

	@Override
	public void onClick(View v) {

        if (this.activity.isReturning) {

            SgpLog.debug(BuyStoryCategoryInfoActivity.TAG, "mIsClickEvent return");
        }
        else {

            // The flag is set before the activity starts, so a second tap that arrives before the
            // transition takes the logging branch above.
            this.activity.isReturning = true;

            Intent intent = new Intent(
                this.activity.getApplication(),
                CharaHomeActivity.class);

            intent.putExtra("characterId", this.characterId);

            this.activity.startActivity(intent);
        }
	}
}
