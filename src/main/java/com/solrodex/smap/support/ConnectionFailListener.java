/*
 * Dialog button listener that, whichever button is pressed, reopens the migration manager's
 * connection-failure dialog for the same activity.
 */
package com.solrodex.smap.support;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.smap.SmapBaseActivity;

class ConnectionFailListener implements AlertDialogs.ButtonListener {
    final MigrationManager manager;
    final SmapBaseActivity activity;

    ConnectionFailListener(MigrationManager manager, SmapBaseActivity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onResult(int which) {
        // The button index is ignored; every choice leads back to the same dialog.
        this.manager.showConnectionFailDialog(this.activity);
    }
}
