/*
 * Receives the outcome of registering a scenario purchase for the character home. On success it
 * shows a completion dialog and sets the purchase status of the item with the given serial to 1.
 * It then pushes fresh scenario JSON into the page through UpdateScenarioJson. On failure it shows
 * the purchase error instead.
 */
package com.solrodex.smap;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.content.PurchaseRegistrar;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.ScenarioItem;

/**
 * シナリオ購入登録リスナ
 *
 */
class RegistFinishListener implements PurchaseRegistrar.Callback {

	final CharaHomeActivity activity;

	RegistFinishListener(
        CharaHomeActivity activity) {

		this.activity = activity;
	}


	@Override
	public void onPurchaseRegistered(
        boolean result,
        String serial) {

		SgpLog.debug(
            CharaHomeActivity.TAG2,
            "onRegistFinished: result: " + result);

        if (result) {

            //登録の成功
            AlertDialogs.showDialog(
                this.activity.mActivity,
                this.activity.mConfig.getString("dialog_msg_purchase_complete"));

            ScenarioItem item = LoadDataManager.getInstance().findItemBySerial(serial);
            item.setPurchaseStatus(1);

            // webView処理 start
            String characterId = item.getCharacterId();
            // The JSON is built from the item's character ID and passed as a literal argument to
            // the page's UpdateScenarioJson function.
            String action = this.activity.createScenarioJson(characterId).toString();
            String setJson = "javascript:UpdateScenarioJson(" + action + ");";
            this.activity.webView.loadUrl(setJson);
            // webView処理 end
        }
        else {

            this.activity.showPurchaseError();
        }

    	// This runs after either branch, so both a true and a false result close the progress
    	// display.
    	this.activity.dismissProgress();
	}
}
