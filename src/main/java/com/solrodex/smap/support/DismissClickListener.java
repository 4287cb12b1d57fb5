/*
 * On click, asks its DebugTool host to hide the panel; nothing else happens.
 */
package com.solrodex.smap.support;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final DebugTool host;

    DismissClickListener(DebugTool host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.hidePanel();
    }
}
