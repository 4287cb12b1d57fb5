/*
 * Checks the restart path. OK on the restart dialog schedules a reboot alarm, kills the app's own
 * process and finishes My page. Firing that alarm then lets RebootReceiver launch the splash
 * screen. The alarm is taken from the shadow AlarmManager and fired by hand, so both halves run
 * inside one test.
 */
package com.solrodex.smap;

import static com.solrodex.Flow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;

import com.solrodex.sgp.activity.SgpSplashActivity;
import com.solrodex.smap.support.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

/** The restart dialog on My page: its OK schedules the reboot broadcast and exits; the receiver relaunches. */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {

    @Test
    public void okSchedulesTheRebootAndExitsThenTheReceiverStartsTheLauncher() throws Exception {
        Host.newProcess();
        MyPageActivity page = Host.loadedMyPage();
        // Only the positive button is wired, with RestartDialogListener, so the click exercises
        // that listener alone.
        AlertDialog restart = new AlertDialog.Builder(page)
                .setPositiveButton(android.R.string.ok, new RestartDialogListener(page)).show();
        click(restart, DialogInterface.BUTTON_POSITIVE);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reboot = alarms.peekNextScheduledAlarm();
        // The alarm's PendingIntent must carry the reboot action, which is what the receiver's
        // filter matches.
        assertEquals("com.solrodex.smap.action.REBOOT_APPLICATION", shadowOf(reboot.operation).getSavedIntent().getAction());
        // Robolectric records killProcess instead of ending the JVM, so the kill can be checked
        // here.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(page.isFinishing());

        // Robolectric registers the manifest's receivers without their <data> element, so it would
        // not match the broadcast's data URI; the device's filter (AndroidManifest.xml) has it.
        IntentFilter manifestFilter = new IntentFilter("com.solrodex.smap.action.REBOOT_APPLICATION");
        // Because the filter has a data scheme, the broadcast matches only if its data URI uses
        // the package name as its scheme.
        manifestFilter.addDataScheme(app().getPackageName());
        app().registerReceiver(new RebootReceiver(), manifestFilter);
        alarms.fireAlarm(reboot);
        // Gives the delivered broadcast time to reach the receiver before the started activities
        // are read.
        run(100);
        Intent launch = shadowOf(app()).getNextStartedActivity();
        assertEquals(SgpSplashActivity.class.getName(), launch.getComponent().getClassName());
    }
}
