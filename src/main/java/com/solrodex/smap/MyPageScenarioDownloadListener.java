/*
 * Receives the result of a scenario download made from the my page. It clears the static
 * MyPageActivity.isDownloading flag and passes the scenario name to the activity's loadGame.
 */
package com.solrodex.smap;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.content.ScenarioDownloader;

/**
 * マイページ画面のシナリオダウンロード完了リスナ
 */
class MyPageScenarioDownloadListener implements ScenarioDownloader.ScenarioListener {
    private final MyPageActivity activity;

    MyPageScenarioDownloadListener(MyPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScenarioResult(int resultId, String scenarioName, String scenarioData) {
        SgpLog.debug(MyPageActivity.TAG, "OnScenarioDownloadFinishedListener onDownloadFinished status = " + resultId
                + " filePath = " + scenarioName + " scenarioId = " + scenarioData);

        // Cleared first so another download may start. The flag is static, so all MyPageActivity
        // instances share it.
        MyPageActivity.isDownloading = false;

        // resultId is only logged; loadGame runs for every result code with scenarioName as given.
        activity.loadGame(scenarioName);
    }
}
