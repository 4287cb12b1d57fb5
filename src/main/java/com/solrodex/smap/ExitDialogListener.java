/*
 * Handles the exit confirmation dialog, and only the positive button acts. From the start or
 * menu-list screen, it sends the user back to the page activity with an exit extra and finishes
 * itself; from any other screen, it calls exitApp directly.
 */
package com.solrodex.smap;

import android.content.DialogInterface;
import android.content.Intent;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.smap.scenario.StartActivity;

class ExitDialogListener implements AlertDialogs.ButtonListener {

    final SmapBaseActivity parent;

    ExitDialogListener(SmapBaseActivity parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onResult(int result) {
        if (result == DialogInterface.BUTTON_POSITIVE) {
            // The class checked is that of parent.mActivity, compared by name with the two screen
            // classes.
            String name = parent.mActivity.getClass().getName();
            String startActivityName = StartActivity.class.getName();
            String menuListActivityName = MenuListActivity.class.getName();
            if (name.equals(startActivityName) || name.equals(menuListActivityName)) {
                Intent myPageActivity = new Intent(parent.getApplicationContext(),
                        MyPageActivity.class);

                // CLEAR_TOP removes the screens above an existing page activity in the task, so
                // the intent is delivered to that page.
                myPageActivity.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Sets the exit extra to true for the page activity to read.
                myPageActivity.putExtra("exit", true);
                parent.startActivity(myPageActivity);
                parent.finish();
            } else {
                parent.exitApp();
            }
        }
    }
}
