/*
 * Checks the game screens of a user who has finished the first data load. setUp boots the server
 * and resets process state, takes a new user to name registration, marks the common prologue done,
 * and runs the first data load to My page, so every test starts from that state. The tests cover
 * the footer and header buttons and the exit confirmation, then what MyPageActivity's pause and
 * resume do with saved user data, pending incentives, sync timing and the server's minimum build.
 * start() and next() from Flow build activities and run the main looper between steps.
 */
package com.solrodex.smap;

import static com.solrodex.Flow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.solrodex.Flow;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.SgpResourceIds;
import com.solrodex.smap.content.IncentiveRegistrar;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.scenario.ScenarioPrefs;
import com.solrodex.smap.support.GlobalPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import server.GameServer;

/** What every game screen does, on a returning user's My page and the screens its footer opens. */
@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {
    /**
     * The server returned by Flow.boot. Tests use it to make requests fail and to raise the
     * minimum build.
     */
    GameServer server;

    @Before
    public void setUp() throws Exception {
        server = Flow.boot();
        GameStartTest.toNameRegistration();
        GlobalPreferences.getInstance().putPref("isCommonPrologue", "true"); // as the prologue's end
        GameStartTest.loadFirstData();
    }

    static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void footerHeaderAndExit() throws Exception {
        MyPageActivity my = (MyPageActivity) start(new Intent(app(), MyPageActivity.class));
        my.findViewById(id("ib_menuBtn")).performClick();
        Intent intent = next();
        assertEquals(MenuListActivity.class.getName(), name(intent));
        MenuListActivity menu = (MenuListActivity) start(intent);
        menu.findViewById(id("ib_buyStoryBtn")).performClick();
        intent = next();
        assertEquals(BuyStoryCategoryActivity.class.getName(), name(intent));
        BuyStoryCategoryActivity shop = (BuyStoryCategoryActivity) start(intent);
        // Only the started intent is checked here; no second My page activity is built.
        shop.findViewById(id("ib_mypageBtn")).performClick();
        assertEquals(MyPageActivity.class.getName(), name(next()));

        // The mailbox is built directly with character "00001". Its header back button must finish
        // it rather than start another screen.
        MailBoxActivity mails = start(MailBoxActivity.class, new Intent(app(), MailBoxActivity.class).putExtra("characterId", "00001"));
        mails.findViewById(id("ib_backBtn")).performClick(); // header back
        assertTrue(mails.isFinishing());

        // A fake menu item carrying the exit id stands in for the user's choice in the options
        // menu.
        menu.onOptionsItemSelected(new RoboMenuItem(SgpResourceIds.ViewIds.sgpMenuItemExit));
        AlertDialog exit = dialog();
        assertEquals(app().getString(SgpResourceIds.StringIds.SGP_MSG_CONFIRM_EXIT), message(exit));
        click(exit, AlertDialog.BUTTON_POSITIVE);
        intent = next(); // through My page, which ends the program
        // The intent to My page carries the boolean extra "exit". Starting it and running the
        // looper for 100 ms is expected to kill the process, which ShadowProcess records.
        assertTrue(intent.getBooleanExtra("exit", false));
        start(intent);
        run(100);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    static String userData() {
        // Reads the JSON saved for the owner under the sync path, which is what pause writes and
        // the next sync sends.
        return SmapDatabase.getInstance().getUserdataValue(((SgpApplication) app()).getOwnerId(), "r2/user_data/sync/");
    }

    @Test
    public void pauseSavesTheUserStateThatTheNextSyncSendsAndResumeResendsIncentives() throws Exception {
        ActivityController<MyPageActivity> my = Robolectric.buildActivity(MyPageActivity.class).setup();
        ScenarioPrefs.getInstance().setPlayerName("Ann", "Lee");
        my.pause();
        JSONObject saved = new JSONObject(userData());
        assertEquals("Ann", saved.getJSONObject("user").getString("first_name"));
        // The prologue flag is "1" because setUp set isCommonPrologue before the first load.
        assertEquals("1", saved.getJSONObject("user").getString("prologue_comp_flg"));
        assertTrue(saved.getJSONObject("news").has("n1"));

        // The first incentive request gets a 500 reply, so the incentive stays in the local list
        // until a later attempt succeeds.
        server.failNext("incentive/index/", 500); // kept on the terminal until it is sent
        new IncentiveRegistrar(my.get()).register("1", System.currentTimeMillis());
        // Up to 50 steps of 100 ms for the failed incentive to be stored. After resume, the same
        // bound applies for it to be sent and removed.
        for (int i = 0; i < 50 && SmapDatabase.getInstance().getIncentiveList().isEmpty(); i++) run(100);
        assertEquals(1, SmapDatabase.getInstance().getIncentiveList().size());
        my.resume();
        for (int i = 0; i < 50 && !SmapDatabase.getInstance().getIncentiveList().isEmpty(); i++) run(100);
        assertTrue(SmapDatabase.getInstance().getIncentiveList().isEmpty());

        ScenarioPrefs.getInstance().setPlayerName("", ""); // the next start syncs: the server keeps the name, the terminal takes it back
        // Resetting the singletons and the callbackDone flag makes the new My page run the whole
        // data load again, as after a process start.
        newProcess();
        Robolectric.buildActivity(MyPageActivity.class).setup();
        for (int i = 0; i < 100 && !LoadDataManager.getInstance().isCallbackDone(); i++) run(100);
        assertEquals("Ann", ScenarioPrefs.getInstance().getFirstName());
        String auth = ((SgpApplication) app()).getOwnerId(); // the server has it too
        // identifier=2 and the owner id as authCode read the server's own copy of the user data.
        assertEquals("Ann", post("r2/user_data/sync/", "identifier=2&authCode=" + auth).getJSONObject("user").getString("first_name"));
    }

    @Test
    public void expiredSyncReloadsTheDataAndAnOldBuildIsAskedToUpdate() throws Exception {
        ActivityController<MyPageActivity> my = Robolectric.buildActivity(MyPageActivity.class).setup();
        String session = new JSONObject(GameStartTest.metaData()).getString("session_id");
        // The earlier dialogs are cleared so that the null check below sees only dialogs raised by
        // this resume.
        ShadowAlertDialog.reset(); // the load's progress dialogs
        my.pause();
        my.resume(); // synced a moment ago: nothing
        run(1000);
        // An unchanged session id shows that no new sync ran.
        assertEquals(session, new JSONObject(GameStartTest.metaData()).getString("session_id"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        server.setMinBuild("2");
        // A last sync six minutes ago (360000 ms) makes the next resume sync again, and with
        // minimum build "2" the test expects the update notice and a new session id.
        GlobalPreferences.getInstance().setLastSyncTime(System.currentTimeMillis() - 6 * 60 * 1000);
        my.pause();
        my.resume();
        AlertDialog update = dialog();
        assertEquals(app().getString(SgpResourceIds.StringIds.SGP_MSG_INFO_USE_NEW_VERSION), message(update));
        assertNotEquals(session, new JSONObject(GameStartTest.metaData()).getString("session_id"));
        ShadowAlertDialog.reset();
        my.pause();
        my.resume(); // and on every resume after
        // The latest dialog is read right after resume without running the looper, so the notice
        // is expected to be shown during resume itself.
        assertEquals(app().getString(SgpResourceIds.StringIds.SGP_MSG_INFO_USE_NEW_VERSION), message(ShadowAlertDialog.getLatestAlertDialog()));
    }
}
