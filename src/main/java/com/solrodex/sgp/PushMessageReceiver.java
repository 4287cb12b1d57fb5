package com.solrodex.sgp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrodex.sgp.dialog.AlertDialogs;

/**
 * プッシュ通知受信クラス
 */
class PushMessageReceiver extends BroadcastReceiver {

	final PushManager owner;

	/**
	 * Constructor
	 * @param newOwner 拡張対象インスタンス
	 */
	PushMessageReceiver(PushManager newOwner) {
		owner = newOwner;
	}


    /**
     * プッシュ通知を受信すると呼ばれる
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver is registered on the application context, so the dialog goes to the screen
        // that started push. A missing extras bundle or a screen that is not an Activity is caught
        // and only logged.
        try {
            // データ抽出
            String newMessage = intent.getExtras().getString("message");
            // ダイアログ表示
            Activity activity = (Activity) owner.screen;
            AlertDialogs.showDialog(activity, newMessage);
        } catch (Exception _ex) {
            _ex.printStackTrace();
        }
    }

}
