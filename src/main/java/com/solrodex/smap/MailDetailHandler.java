/*
 * Handler that lays out the mail detail text once it receives message code 1; other codes are
 * ignored. For picture mails it hides the text and base layouts. For other mails the activity
 * builds the lines into them and both layouts are shown.
 */
package com.solrodex.smap;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

class MailDetailHandler extends Handler {

    final MailDetailActivity activity;

    MailDetailHandler(MailDetailActivity mailDetailActivity) {
        this.activity = mailDetailActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            // Both layouts are looked up by resource name on every message rather than kept in
            // fields.
            LinearLayout mTextLayout = (LinearLayout) activity
                    .findViewById(activity.getResourceIdTypeId("layout_text"));
            LinearLayout mBaseLayout = (LinearLayout) activity
                    .findViewById(activity.getResourceIdTypeId("layout_base"));
            LinearLayout baseLayoutContainer = mBaseLayout;

            if (activity.isPictureMail) {
                mTextLayout.setVisibility(View.GONE);
                baseLayoutContainer.setVisibility(View.GONE);
            } else {
                // The lines are built before the layouts become visible, so the layouts appear
                // already filled.
                activity.buildBaseLines(mTextLayout, mBaseLayout);
                mTextLayout.setVisibility(View.VISIBLE);
                baseLayoutContainer.setVisibility(View.VISIBLE);
            }
        }
    }

}
