/*
 * Finishes a mail open that MailBoxItemClickListener started. It clears the static download flag,
 * then starts the activity's stored intent with the downloaded file path.
 */
package com.solrodex.smap;

import android.content.Intent;

import com.solrodex.smap.content.ScenarioDownloader;

class MailDownloadCallback implements ScenarioDownloader.ScenarioListener {

    final MailBoxItemClickListener parentListener;

    MailDownloadCallback(MailBoxItemClickListener parent) {
        super();
        this.parentListener = parent;
    }

    @Override
    public void onScenarioResult(int rt, String filePath, String publics) {
        // The flag is cleared before the path check, so a failed download still lets the next tap
        // try again.
        MailBoxActivity.pendingReload = false;
        // A null path opens nothing.
        if (filePath != null) {
            Intent intent = parentListener.activity.getIntent();
            intent.putExtra("filePath", filePath);
            parentListener.activity.startActivity(intent);
        }
    }
}
