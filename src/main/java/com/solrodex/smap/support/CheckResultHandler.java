/*
 * Runs on its looper's thread and, on message 100, copies the checker's log into its text view and
 * scrolls down.
 */
package com.solrodex.smap.support;

import android.os.Handler;
import android.os.Message;

class CheckResultHandler extends Handler {

    final DebugTool.TextChecker owner;

    CheckResultHandler(DebugTool.TextChecker owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 100: show the current check log and scroll to its end
        if (msg.what == 100) {
            // Until scrollView is set the log only builds up in owner.text.
            if (owner.scrollView != null) {
                owner.textView.setText(owner.text);
                owner.scrollView.smoothScrollTo(0, owner.textView.getBottom() + 50);
            }
        }
    }
}
