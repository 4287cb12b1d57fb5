/*
 * Opens a mail by downloading its scenario first. The detail intent is kept as the activity's
 * intent, and MailDownloadCallback later adds the file path and starts it. The static
 * pendingReload flag lets only one download run at a time.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.MailInfo;
import com.solrodex.smap.content.ScenarioDownloader;

class MailBoxItemClickListener implements AdapterView.OnItemClickListener {

    final MailBoxActivity activity;

    MailBoxItemClickListener(MailBoxActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MailInfo mail = activity.mails.get(position);
        Intent intent = new Intent(activity.getApplication(), MailDetailActivity.class);

        String characterId = mail.getCharacterId();

        intent.putExtra("characterId", characterId);
        intent.putExtra("mailId", mail.getMailId());
        // setIntent keeps the intent on the activity so the callback can read it back with
        // getIntent.
        activity.setIntent(intent);
        // シナリオダウンロード
        if (!MailBoxActivity.pendingReload) {
            MailBoxActivity.pendingReload = true;
            new ScenarioDownloader(activity.mActivity, new MailDownloadCallback(this))
                    .downloadScenario(mail.getScenarioSerial());
        }
    }

}
