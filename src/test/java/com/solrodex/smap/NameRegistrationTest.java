/*
 * Drives a new user from the first play to the name registration screen and checks both outcomes
 * of registering. Valid names are saved, an incentive reaches the server and the scenario player
 * starts; invalid names only raise a message. Each test boots a fresh game server through
 * Flow.boot in setUp. The static helpers names and register are public, so other tests can reuse
 * the same path to this screen.
 */
package com.solrodex.smap;

import static com.solrodex.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.solrodex.Flow;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.smap.scenario.ScenarioPrefs;
import com.solrodex.smap.scenario.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.GameServer;

/** A new user names the hero after the first play; the prologue follows. */
@RunWith(RobolectricTestRunner.class)
public class NameRegistrationTest {
    /**
     * The server booted for the test; the tests read the incentives it has recorded for the
     * application's owner.
     */
    GameServer server;

    @Before
    public void setUp() throws Exception {
        server = Flow.boot();
    }

    /** A new user's way to the name registration screen: first play, then my page. */
    public static NameRegistrationActivity names() throws Exception {
        start(firstPlay());
        // The second started activity is cast to the registration screen, so the cast fails with a
        // ClassCastException if the first play leads anywhere else.
        return (NameRegistrationActivity) start(next());
    }

    /** Types the names and presses the registration button. */
    public static void register(NameRegistrationActivity a, String first, String last) {
        ((EditText) a.findViewById(id("et_firstName"))).setText(first);
        ((EditText) a.findViewById(id("et_lastName"))).setText(last);
        // Clears Robolectric's record of alert dialogs before the click, so a dialog read
        // afterwards is the one this click raised and not one left from an earlier attempt.
        ShadowAlertDialog.reset();
        a.findViewById(id("iv_registBtn")).performClick();
    }

    @Test
    public void theNameIsSavedTheIncentiveSentAndThePrologueStarts() throws Exception {
        register(names(), "Ann", "Abcdefghij");
        assertEquals(StartActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("Ann", ScenarioPrefs.getInstance().getFirstName());
        assertEquals("Abcdefghij", ScenarioPrefs.getInstance().getLastName());
        SgpApplication app = (SgpApplication) app();
        // The incentive is sent in the background, so this polls for up to 50 rounds of run(100)
        // and stops as soon as the server holds any incentive for the owner.
        for (int i = 0; i < 50 && server.incentives(app.getOwnerId()).isEmpty(); i++) run(100);
        // Exactly one incentive must arrive, keyed as the term id followed by "/1"; a second one
        // or a different event number fails the set comparison.
        assertEquals(java.util.Set.of(app.getTermId() + "/1"), server.incentives(app.getOwnerId()));
    }

    @Test
    public void anEmptyTooLongOrNgWordNameShowsItsMessage() throws Exception {
        NameRegistrationActivity a = names();
        String length = string("dialog_msg_settings_name_change_error");
        String ng = string("dialog_msg_settings_name_ngword_error");
        register(a, "", "Lee");
        assertEquals(length, message(dialog()));
        // Ten letters pass, as "Abcdefghij" shows in the first test, while this eleven-letter last
        // name gets the same length message as the empty first name.
        register(a, "Ann", "Abcdefghijk");
        assertEquals(length, message(dialog()));
        register(a, "Admin", "Lee"); // the server's NG words: first names, then last names
        assertEquals(String.format(ng, "Admin"), message(dialog()));
        register(a, "Ann", "ADMIN");
        assertEquals(String.format(ng, "ADMIN"), message(dialog()));
        // None of the four rejected attempts may save a name, start an activity or send an
        // incentive.
        assertFalse(ScenarioPrefs.getInstance().hasPlayerName());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(server.incentives(((SgpApplication) app()).getOwnerId()).isEmpty());
    }

    static String string(String name) {
        // Looks up a string resource by its name, so the expected messages follow the app's
        // resources and not copies of their text.
        return app().getString(app().getResources().getIdentifier(name, "string", app().getPackageName()));
    }
}
