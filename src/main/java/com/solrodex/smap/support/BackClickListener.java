/*
 * Hides the DebugTool panel on any click of the view it is set on.
 */
package com.solrodex.smap.support;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final DebugTool host;

    BackClickListener(DebugTool host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.hidePanel();
    }
}
