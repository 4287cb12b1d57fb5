package com.solrodex.sgp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;
import com.solrodex.sgp.common.ResourceHelper;

/**
 * プッシュ通知処理
 */
public class PushManager {
	/**
	 * アプリケーション
	 */
	private Context context = null;

	/**
	 * The screen that started push: a pushed message's dialog is shown on it
	 */
	Context screen = null;

	/**
	 * 利用中のAsyncTask
	 */
	AsyncTask<Void, Void, Void> registerTask;

	/**
	 * Constructor
	 * @param appContext アプリケーションコンテキスト
	 */
	public PushManager(Context appContext) {
		context = appContext.getApplicationContext();
		screen = appContext;
	}

	/**
	 * プッシュ通知処理 開始
	 */
	public String register() {
		// Returns the stored registration id; it stays empty when a new registration has just been
		// requested and completes asynchronously.
		String regId = null;
		try {
			// プッシュ通知動作可/不可チェック
			GCMRegistrar.checkDevice(context);

			// プッシュ通知動作時に AndroidManifest で必要なパーミッション設定の確認
			GCMRegistrar.checkManifest(context);

			// プッシュ通知受信時の処理を定義
			String actionName = context.getApplicationContext()
					.getPackageName() + ".DISPLAY_MESSAGE";
			// プッシュ通知受信クラス登録
			context.registerReceiver(messageReceiver, new IntentFilter(
					actionName));

			// 端末に保持されている RegistrationID を取得
			regId = GCMRegistrar.getRegistrationId(context);
			// An empty id means the device has no registration yet, so one is requested with the
			// sender id from resources.
			if (regId.equals("")) {
				// RegistrationID 取得に使用する Google から提供される番号を取得
				ResourceHelper rc = new ResourceHelper(context);
				String projectNumber = rc.getString("GCM_SENDER_ID");
				// RegistrationID を取得
				GCMRegistrar.register(context, projectNumber);
			} else {
				// アプリケーションサーバ登録済みか判定
				if (!GCMRegistrar.isRegisteredOnServer(context)) {
					// RegisterTask を実行してアプリケーションサーバへ登録し、
					// 失敗した場合は GCMRegistrar.unregister を呼ぶ
					registerTask =  new RegisterTask(this, context,
							regId);
					// Server registration runs off the main thread; the task reference is kept so
					// unregister can cancel it.
					registerTask.execute(null, null, null);

				} else {
					// RegistrationIDが取得でき、 登録済みの場合は処理なし
				}
			}
		} catch (Exception _ex) {
			_ex.printStackTrace();
		}
		return regId;

	}

	/**
	 * プッシュ通知処理 終了
	 */
	public void unregister() {
		// Cancels any pending server registration before dropping the receiver; unregistering a
		// receiver that was never registered throws and is only logged.
		try {
			// 登録タスクがあればcancelをキック
			if (registerTask != null) {
				registerTask.cancel(true);
			}

			// プッシュ通知受信クラスの登録破棄
			context.unregisterReceiver(messageReceiver);

			// プッシュ通知全処理終了
			GCMRegistrar.onDestroy(context);
		} catch (Exception _ex) {
			_ex.printStackTrace();
		}
	}

	/**
	 * プッシュ通知受信クラス
	 */
	private final BroadcastReceiver messageReceiver = new PushMessageReceiver(this);

}
