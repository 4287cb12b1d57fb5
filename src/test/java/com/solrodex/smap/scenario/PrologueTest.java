/*
 * Drives a new user through the common prologue in the scenario player, then checks what follows
 * it. The checks cover the hero's name in the text, a choice written to the history pref, the
 * prologue-read incentive reaching the test game server, and the hand-off through the initial data
 * load to My page with its data. prologue() reaches the player by name registration. Each test
 * keeps its Player in a field so tearDown can close it if an assertion fails midway. A second test
 * removes external storage before the player starts and expects a dialog whose positive button
 * finishes it.
 */
package com.solrodex.smap.scenario;

import static com.solrodex.Flow.*;
import static com.solrodex.smap.scenario.Player.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.solrodex.Flow;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.smap.InitialDataLoadActivity;
import com.solrodex.smap.MyPageActivity;
import com.solrodex.smap.NameRegistrationTest;
import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.support.GlobalPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import server.GameServer;

/** The common prologue plays in the scenario player (StartActivity) after name registration. */
@RunWith(RobolectricTestRunner.class)
public class PrologueTest {
    /**
     * Set in setUp from Flow.boot(); the first test asks it for the incentives recorded against
     * the owner id.
     */
    GameServer server;
    Player player;

    @Before
    public void setUp() throws Exception {
        server = Flow.boot();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Tests that close their player themselves leave this null, so only a player still open
        // after a failure is closed here.
        if (player != null) player.close();
    }

    /** A new user's way into the prologue: first play, my page, name registration. */
    static StartActivity prologue() throws Exception {
        NameRegistrationTest.register(NameRegistrationTest.names(), "Ann", "Lee");
        // The activity reached after registration is cast to StartActivity, so the test fails here
        // if registration leads anywhere else.
        return (StartActivity) start(next());
    }

    @Test
    public void thePrologueIsReadToItsEndAndMyPageFollowsWithItsData() throws Exception {
        StartActivity story = prologue();
        player = Player.of(story);
        player.until(() -> player.shows("Welcome aboard, Ann.")); // the hero's name in the text
        player.next();
        assertEquals("Which way will you go?", text().trim());
        player.choose("To the hills");
        player.until(() -> player.shows("You climb up the hills."));
        // The choice goes into the HISTORY_KEY pref after a [choices] marker line, and it is there
        // before the next page is shown.
        assertTrue(GlobalPreferences.getInstance().getPref(PrefKeys.HISTORY_KEY).contains("[choices]\nTo the hills"));
        player.next();
        assertEquals("The prologue ends here.", text().trim());
        player.next();
        assertTrue(story.isFinishing());
        player.close();
        // Clearing the field keeps tearDown from closing the same player a second time.
        player = null;

        assertEquals("true", GlobalPreferences.getInstance().getPref("isCommonPrologue"));
        SgpApplication app = (SgpApplication) app();
        String readEnd = app.getTermId() + "/2"; // the incentive "common prologue read"
        // The incentive may reach the server after the player has closed, so this polls up to 50
        // times with run(100) between checks before the assertion below decides.
        for (int i = 0; i < 50 && !server.incentives(app.getOwnerId()).contains(readEnd); i++) run(100);
        assertTrue(server.incentives(app.getOwnerId()).contains(readEnd));
        Intent intent = next();
        assertEquals(InitialDataLoadActivity.class.getName(), intent.getComponent().getClassName());
        start(intent);
        intent = next();
        for (int i = 0; i < 3 && intent == null; i++) intent = next(); // the data's downloads take real time
        assertEquals(MyPageActivity.class.getName(), intent.getComponent().getClassName());
        MyPageActivity mypage = (MyPageActivity) start(intent);
        run(100);
        // The server's data, in which the prologue is read, is on the screen's buttons.
        assertEquals(1, LoadDataManager.getInstance().findItemBySerial("pirep.prologue.0common.android").getReadEndFlag());
        assertTrue(mypage.findViewById(id("iv_startBtn")).hasOnClickListeners());
        // The registered name stays through the first load.
        assertEquals("Ann Lee", ScenarioPrefs.getInstance().getFirstName() + " " + ScenarioPrefs.getInstance().getLastName());
    }

    @Test
    public void withoutStorageThePlayerSaysSoAndCloses() throws Exception {
        // The state is set before the activity starts, so the player sees removed storage from its
        // first launch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        StartActivity story = start(StartActivity.class, new Intent(app(), StartActivity.class));
        AlertDialog d = dialog();
        // The expected message is looked up by its resource name, so the test follows whatever
        // text the app's strings hold.
        assertEquals(app().getString(app().getResources().getIdentifier("dialog_msg_media_not_found", "string",
                app().getPackageName())), message(d));
        click(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(story.isFinishing());
    }
}
