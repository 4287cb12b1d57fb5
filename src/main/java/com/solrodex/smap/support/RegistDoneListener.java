/*
 * Handles each read-end registration reply by decrementing the manager's scenario counter. Once
 * both counters are zero, it proceeds if SmapDatabase holds no leftover scenario or still entries,
 * and otherwise shows the confirm dialog.
 */
package com.solrodex.smap.support;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.SmapBaseActivity;
import com.solrodex.smap.content.ScenarioReadEndApi;
import com.solrodex.smap.loader.SmapDatabase;

class RegistDoneListener implements ScenarioReadEndApi.Callback {
    final MigrationManager manager;
    final SmapBaseActivity callback;

    RegistDoneListener(MigrationManager manager, SmapBaseActivity callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onReadEndRegistered(boolean isSuccess) {
        // 中身は、LoadCounterListenerとほとんど同じ
        SgpLog.info(MigrationManager.TAG, "onRegistFinished result = " + isSuccess);

        // Decremented whether or not isSuccess is true; the result is only logged above.
        manager.sendScenarioCount--;
        if (manager.sendScenarioCount == 0 && manager.sendStillCount == 0) {
            if (SmapDatabase.getInstance().getEndScenarioList().size() == 0
                    && SmapDatabase.getInstance().getStillInfoList().size() == 0) {
                manager.proceed(callback);
            } else {
                manager.showConfirmDialog(callback);
            }
        }
    }

}
