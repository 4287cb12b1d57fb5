/*
 * Closes the DebugTool panel when clicked, and does nothing more.
 */
package com.solrodex.smap.support;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final DebugTool host;

    CloseClickListener(DebugTool host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.hidePanel();
    }
}
