/*
 * Runs after an inventory query and consumes each purchase held in the billing helper's purchases
 * list through its billing service, one purchase token at a time. It then shows a dialog saying
 * whether consumption finished. The inventory argument itself is not read.
 */
package com.solrodex.smap;

import android.os.RemoteException;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.smap.billing.BaseActivity;
import com.solrodex.smap.billing.StoryItem;

import java.util.ArrayList;

/**
 * アプリ内課金アイテム消費処理リスナ
 *
 */
class ConsumeItemsListener
    implements
        BillingHelper.QueryInventoryListener {

    final BillingHelper manager;

    ConsumeItemsListener(
        BillingHelper manager) {

        this.manager = manager;
    }

    @Override
    public void onQueryFinished(
        BaseActivity activity,
        ArrayList<StoryItem> inventory) {

        // This stays true unless a RemoteException occurs. With an empty purchases list the loop
        // does nothing and the success dialog appears.
        boolean consumeFinished = true;

        // GooglePlay上の購入済リストを消費
        for (int i = 0; i < this.manager.purchases.size(); i++) {

            try {

                this.manager.service.consumePurchase(
                    3,
                    this.manager.getPackageName(),
                    this.manager.purchases.get(i).getPurchaseToken());
            }
            catch (RemoteException e) {

                // 消費失敗
                consumeFinished = false;
                // A RemoteException stops the loop at once, so the remaining purchases are not
                // attempted.
                break;
            }
            catch (Exception e) {

                // Other exceptions are reported through handleError, and the loop moves on to the
                // next purchase without clearing consumeFinished.
                this.manager.handleError(
                    -1008,
                    e.getMessage());
            }
        }

        if (consumeFinished) {

            // 成功
            AlertDialogs.showDialog(
                this.manager.mActivity,
                "すべてのアイテムを消費しました");
        }
        else {

            // 失敗
            AlertDialogs.showDialog(
                this.manager.mActivity,
                "エラーが発生しました。");
        }
    }
}
