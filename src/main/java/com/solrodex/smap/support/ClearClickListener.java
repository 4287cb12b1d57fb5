/*
 * Click handler whose only action is to hide the DebugTool panel it was built with.
 */
package com.solrodex.smap.support;

import android.view.View;

class ClearClickListener implements View.OnClickListener {

    final DebugTool host;

    ClearClickListener(DebugTool host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.hidePanel();
    }
}
