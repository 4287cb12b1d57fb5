/*
 * Counts down still-set registration replies on the shared MigrationManager. When both the
 * scenario and still counters reach zero, it chooses between proceeding and asking the user, based
 * on what SmapDatabase still lists.
 */
package com.solrodex.smap.support;

import com.solrodex.smap.SmapBaseActivity;
import com.solrodex.smap.content.PhotoStillSetApi;
import com.solrodex.smap.loader.SmapDatabase;

class LoadCounterListener implements PhotoStillSetApi.Callback {
    final MigrationManager manager;
    final SmapBaseActivity callback;

    LoadCounterListener(MigrationManager manager, SmapBaseActivity callback) {
        this.manager = manager;
        this.callback = callback;
    }

    /**
     * isSuccess is not read. Failures are judged only from the database lists, and the counter
     * drops on every reply. Example: with the scenario count at 0 and the still count at 2, only
     * the second reply decides.
     */
    @Override
    public void onStillSetRegistered(boolean isSuccess) {
        // カウンタ減算
        manager.sendStillCount--;
        // 全てのイベントを送信完了したら内部処理
        if (manager.sendScenarioCount == 0 && manager.sendStillCount == 0) {
            // エラーになっているものが無ければ次の処理へ
            if (SmapDatabase.getInstance().getEndScenarioList().size() == 0
                    && SmapDatabase.getInstance().getStillInfoList().size() == 0) {
                manager.proceed(callback);

            } else {
                // エラーになったものがあれば選択肢表示
                manager.showConfirmDialog(callback);
            }
        }
    }

}
