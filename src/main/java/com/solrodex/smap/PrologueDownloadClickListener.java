/*
 * Starts a direct download of the common prologue scenario on click. The activity's initialized
 * flag guards the download: while it is true, further clicks do nothing.
 */
package com.solrodex.smap;

import android.view.View;

import com.solrodex.smap.content.ScenarioDownloader;

class PrologueDownloadClickListener implements View.OnClickListener {

    final BuyStoryCategoryActivity activity;

    PrologueDownloadClickListener(
        BuyStoryCategoryActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(
        View v) {

        if (! this.activity.initialized) {

            this.activity.initialized = true;

            System.gc();

            this.activity.initialized = true;

            // Download results are delivered to the activity's purchaseListener.
            ScenarioDownloader downloader = new ScenarioDownloader(
                this.activity.activity,
                this.activity.purchaseListener);

            // Prologueデータを直接ダウンロード
            String scenarioId = "pirep.prologue.0common.android";
            downloader.downloadScenario(scenarioId);
        }
    }
}
