/*
 * Its click only hides the DebugTool panel passed to the constructor.
 */
package com.solrodex.smap.support;

import android.view.View;

class OkClickListener implements View.OnClickListener {

    final DebugTool host;

    OkClickListener(DebugTool host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.hidePanel();
    }
}
