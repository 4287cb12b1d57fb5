/*
 * Despite the retry name, a click here just hides the DebugTool panel.
 */
package com.solrodex.smap.support;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final DebugTool host;

    RetryClickListener(DebugTool host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.hidePanel();
    }
}
