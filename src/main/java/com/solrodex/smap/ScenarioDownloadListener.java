/*
 * Handles the end of a scenario download on the category screen. It clears the activity's
 * initialized flag, which re-enables the prologue download click. When a file path came back, it
 * builds a still on status 200 and loads the game with true as the second argument.
 */
package com.solrodex.smap;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.content.ScenarioDownloader;

import org.apache.commons.lang.StringUtils;

class ScenarioDownloadListener
    implements
        ScenarioDownloader.ScenarioListener {

    final BuyStoryCategoryActivity activity;

    ScenarioDownloadListener(BuyStoryCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScenarioResult(int status, String filePath, String scenarioId) {

        SgpLog.debug(
            BuyStoryCategoryActivity.TAG,
            "cenario onDownloadFinished = status = " + status +
            " filePath = " + filePath + " scenarioId " + scenarioId);

        this.activity.initialized = false;

        // A null or empty path skips loading entirely. A path with any status other than 200 still
        // loads the game, only without creating the still.
        if (StringUtils.isNotEmpty(filePath)) {

            if (status == 200) {

                this.activity.createScenarioStill(filePath);
            }

            SgpLog.debug(
                BuyStoryCategoryActivity.TAG,
                "to loadGame true filePath = " + filePath);

            this.activity.loadGame(filePath, true);
        }
    }
}
