/*
 * Resumes the suspended story by downloading the scenario whose serial is stored in global
 * preferences, and the page's mListener receives the result.
 */
package com.solrodex.smap;

import android.view.View;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.content.ScenarioDownloader;
import com.solrodex.smap.support.GlobalPreferences;

class ResumeStoryClickListener implements View.OnClickListener {

    final MyPageActivity activity;

    ResumeStoryClickListener(MyPageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SgpLog.debug(MyPageActivity.TAG, "ResumeStory onClick isDownloading = " + MyPageActivity.isDownloading);
        // for Double Click
        if (!MyPageActivity.isDownloading) {
            // isDownloading is static, so it applies across page instances; this class sets it but
            // never clears it.
            MyPageActivity.isDownloading = true;

            SgpLog.debug(MyPageActivity.TAG, "ストーリー再開");
            // System.gc only requests a collection before the download starts.
            System.gc();
            new ScenarioDownloader(activity, activity.mListener).downloadScenario(GlobalPreferences
                    .getInstance().getPref(PrefKeys.SUSPENDED_SCENARIO));
        }

    }

}
