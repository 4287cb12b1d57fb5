/*
 * Opens the mail box for a tapped chapter's character, but only when the chapter's mail info is
 * not blank.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrodex.smap.Chapter;

import org.apache.commons.lang.StringUtils;

class MailInfoItemClickListener implements AdapterView.OnItemClickListener {

    final MailInfoActivity activity;

    MailInfoItemClickListener(MailInfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position,
            long arg3) {
        Chapter item = (Chapter) parent
                .getItemAtPosition(position);
        // isNotBlank rejects null, empty and whitespace-only text, so such chapters, like a null
        // item, give no response.
        if (item != null && StringUtils.isNotBlank(item.getMailInfo())) {
            Intent intent = new Intent(
                    activity.getApplication(),
                    MailBoxActivity.class);
            intent.putExtra("characterId",
                    item.getCharacterId());
            activity.startActivity(intent);
        }
    }
}
