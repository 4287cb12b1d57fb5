/*
 * Tests the migration of an older install's unsent records when a data load ends. upgradedInstall
 * boots a process and takes the first-play intent, then writes the prefs and three send_ tables
 * the old version left: two scenario rows and one prologue row for the owner. One test lets the
 * load run online and checks the rows were applied to the catalogue, uploaded or dropped. The
 * other takes the network away and walks the dialogs from the connection prompt to a cancel that
 * deletes the rows. awaitLoad and dialogSaying poll with run(100) because the load advances only
 * as the looper runs.
 */
package com.solrodex.smap.support;

import static com.solrodex.Flow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.solrodex.sgp.SgpApplication;
import com.solrodex.smap.MyPageActivity;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.loader.UserDataDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Data migration from the old app version at the end of a data load. */
@RunWith(RobolectricTestRunner.class)
public class MigrationJobsTest {
    static final String FREE = "pirep.scenario.00001.01";

    /** After a first play, the terminal as the old version left it: its prefs and its unsent rows. */
    static Intent upgradedInstall() throws Exception {
        // Boots first so app() and its owner id exist before rows are written under that id.
        Host.newProcess();
        Intent handOff = firstPlay();
        String owner = ((SgpApplication) app()).getOwnerId();
        GlobalPreferences prefs = GlobalPreferences.init(app());
        // These prefs are written before the hand-off intent starts, so the load sees them on its
        // first read.
        prefs.putPref("isFirstStarting", "false");
        prefs.putPref("pref_key_loading_data_downloaded", "true");
        prefs.putPref("read_news_list", "n1\n");
        SQLiteDatabase db = new UserDataDbHelper(app()).getWritableDatabase();
        // The tables are created by hand with the columns the migration reads; auth_code carries
        // the owner id.
        db.execSQL("create table send_scenarios(id integer primary key autoincrement, auth_code text, scenario_id text)");
        db.execSQL("create table send_stills(id integer primary key autoincrement, auth_code text, still_id text)");
        db.execSQL("create table send_prologue(id integer primary key autoincrement, auth_code text)");
        db.execSQL("insert into send_scenarios(auth_code, scenario_id) values (?, ?)", new Object[] { owner, FREE });
        // Unlike FREE, this serial is not applied to the catalogue in the online test, so it
        // exercises the upload-and-delete path.
        db.execSQL("insert into send_scenarios(auth_code, scenario_id) values (?, ?)", new Object[] { owner, "pirep.scenario.00009.01" });
        db.execSQL("insert into send_prologue(auth_code) values (?)", new Object[] { owner });
        db.close();
        return handOff;
    }

    static void awaitLoad() throws InterruptedException {
        // Up to 200 rounds of run(100); callers assert isCallbackDone afterwards, so a timeout
        // shows up as a failed assertion.
        for (int i = 0; i < 200 && !LoadDataManager.getInstance().isCallbackDone(); i++) run(100);
    }

    /** Waits for an alert with this message (progress dialogs come and go meanwhile). */
    static AlertDialog dialogSaying(String text) throws InterruptedException {
        // The bound is 20 seconds of wall-clock time, checked between run(100) rounds, not a count
        // of rounds.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
            AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            // The latest dialog must be showing and carry exactly this message; any other dialog
            // seen meanwhile is skipped.
            if (d != null && d.isShowing() && text.equals(message(d))) return d;
            run(100);
        }
        fail("no dialog: " + text);
        // Never reached because fail throws; the method still needs a return statement.
        return null;
    }

    @Test
    public void oldRowsAreAppliedAtTheEndOfTheLoadAndTheRestUploaded() throws Exception {
        start(upgradedInstall());
        awaitLoad();
        assertTrue(LoadDataManager.getInstance().isCallbackDone());
        SmapDatabase db = SmapDatabase.getInstance();
        assertEquals(1, LoadDataManager.getInstance().findItemBySerial(FREE).getReadendFlg()); // applied to the catalogue
        assertTrue(db.getEndScenarioList().isEmpty()); // the unknown one was sent and its row deleted
        assertFalse(db.hasTable("send_prologue"));
        assertEquals(1, LoadDataManager.getInstance().getCommonPrologueFlag());
        assertTrue(GlobalPreferences.getInstance().isMigrationUnread()); // the read-state migration ran
    }

    @Test
    public void offlineTheChoiceIsProceedOrCancelAndCancelCanDeleteTheRows() throws Exception {
        Intent handOff = upgradedInstall();
        // With no active network set before the start, the load finds the device offline from its
        // first check.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(handOff);
        AlertDialog need = dialogSaying(((SgpApplication) app()).getAppSettings().getString("dialog_msg_need_internet_access"));
        click(need, DialogInterface.BUTTON_POSITIVE);
        AlertDialog fail = dialogSaying("Internet connection failed. Game data was not migrated.");
        // The negative button on the failure dialog leads to a confirmation of cancelling.
        click(fail, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog cancel = dialogSaying("Are you sure you want to cancel? Game data will be erased.");
        assertFalse(LoadDataManager.getInstance().isCallbackDone());
        // Before the cancel is answered, the load is unfinished and getEndScenarioList still
        // returns one entry.
        assertEquals(1, SmapDatabase.getInstance().getEndScenarioList().size());
        click(cancel, DialogInterface.BUTTON_NEGATIVE);
        // Answering the cancel dialog with its negative button drops the send_scenarios table and
        // lets the load complete.
        assertFalse(SmapDatabase.getInstance().hasTable("send_scenarios"));
        assertTrue(LoadDataManager.getInstance().isCallbackDone());
    }
}
