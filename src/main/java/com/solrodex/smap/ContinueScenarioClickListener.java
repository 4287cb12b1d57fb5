/*
 * Resumes the suspended scenario by looking up its item from the serial stored in global
 * preferences, then routes by the item's character id. Unlike most page listeners, it neither
 * checks nor sets the click flag.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.ScenarioItem;
import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.support.GlobalPreferences;

class ContinueScenarioClickListener implements View.OnClickListener {

    final MyPageActivity activity;

    ContinueScenarioClickListener(MyPageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SgpLog.debug(MyPageActivity.TAG, "中断中のシナリオのキャラクタIDを取得");
        ScenarioItem item;
        item = LoadDataManager.getInstance().findItemBySerial(
                GlobalPreferences.getInstance().getPref(PrefKeys.SUSPENDED_SCENARIO));
        // When no item matches the stored serial, the tap ends with only a log line.
        if (item == null) {
            SgpLog.debug(MyPageActivity.TAG, "scenarioItem -- null");
            return;
        }

        SgpLog.debug(MyPageActivity.TAG, "中断中のシナリオのキャラクタIDを取得 scenarioItem.getCharacterId() = "
                + item.getCharacterId());
        // The character id "00001" goes to the purchase category screen. Any other id opens that
        // character's home screen and passes the id as the characterId extra.
        if (item.getCharacterId().equals("00001")) {

            Intent intent = new Intent(activity.getApplicationContext(),
                    BuyStoryCategoryActivity.class);
            activity.startActivity(intent);
        } else {
            Intent chara = new Intent(activity.getApplicationContext(), CharaHomeActivity.class);
            chara.putExtra("characterId", item.getCharacterId());
            activity.startActivity(chara);
        }
    }
}
