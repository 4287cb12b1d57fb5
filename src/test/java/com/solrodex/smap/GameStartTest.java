/*
 * Checks how the game starts from the launcher, first for a new user and then for a returning user
 * online and offline. setUp boots the server and resets per-process state before each test.
 * toNameRegistration and loadFirstData are also GameScreensTest's setup, so a change to either
 * reaches those tests too. metaData reads the stored meta data JSON, whose session_id tells the
 * asset pack's data ("offline") apart from the server's.
 */
package com.solrodex.smap;

import static com.solrodex.Flow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.solrodex.Flow;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.activity.SgpSplashActivity;
import com.solrodex.sgp.activity.SgpWebviewActivity;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.support.GlobalPreferences;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;

/** The game's start, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    GameServer server;

    @Before
    public void setUp() throws Exception {
        server = Flow.boot();
    }

    static String metaData() {
        // Reads the meta data row stored for this owner under the get path. The caller parses it
        // as JSON.
        return SmapDatabase.getInstance().getMetadataValue(((SgpApplication) app()).getOwnerId(), "r2/meta_data/get/");
    }

    /** A new user up to name registration (the first start's My page unpacks the asset pack). */
    static void toNameRegistration() throws Exception {
        // The hand-off intent from the first play is started as My page. Name registration must be
        // the next screen it starts.
        start(firstPlay());
        assertEquals(NameRegistrationActivity.class.getName(), next().getComponent().getClassName());
    }

    /** The first start's data load, where the prologue's end goes; it ends on My page. */
    static MyPageActivity loadFirstData() throws Exception {
        // The data load screen is built directly rather than reached through the name registration
        // button.
        start(InitialDataLoadActivity.class, new Intent(app(), InitialDataLoadActivity.class));
        Intent intent = next();
        assertEquals(MyPageActivity.class.getName(), intent.getComponent().getClassName());
        return (MyPageActivity) start(intent);
    }

    @Test
    public void newUserUnpacksThePackThenLoadsTheServerData() throws Exception {
        toNameRegistration();
        File files = app().getFilesDir();
        assertTrue(new File(files, "meta_data_get.json").isFile());
        assertEquals("offline", new JSONObject(metaData()).getString("session_id")); // the pack's meta data
        loadFirstData();
        assertNotEquals("offline", new JSONObject(metaData()).getString("session_id")); // the server's
        // The server's data gives the first category three scenarios.
        assertEquals(3, LoadDataManager.getInstance().getCategories().get(0).getScenarios().size());
        assertTrue(new File(files, "content/00001_character.png").isFile());
        for (String f : new String[] { "news_n1.html", "faq_f1.png", "faq_f1.html", "guide_g1.html", "inv_basic01.png", "mypage_bg.png" }) {
            assertTrue(f, new File(files, "content/" + f).isFile()); // each step of the chain
        }
        assertTrue(LoadDataManager.getInstance().isCallbackDone());
    }

    @Test
    public void returningUserGoesStraightToMyPageOnlineAndOffline() throws Exception {
        toNameRegistration();
        // Must be set before loadFirstData so the load counts the prologue as finished.
        GlobalPreferences.getInstance().putPref("isCommonPrologue", "true"); // as the prologue's end
        loadFirstData();
        String authCode = ((SgpApplication) app()).getOwnerId();
        // Tells the server the common prologue was read to its end, as the prologue would for a
        // returning user.
        post("scenario/readend/", "identifier=2&authCode=" + authCode + "&sid=pirep.prologue.0common.android");

        // The same start runs twice, first online and then offline. newProcess before each pass
        // makes the load run from scratch.
        for (boolean online : new boolean[] { true, false }) {
            newProcess();
            if (!online) {
                // A null active network is how ConnectivityManager reports no connection. It stays
                // set, which is safe only because offline is the last pass.
                shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            }
            Robolectric.buildActivity(SgpSplashActivity.class).setup();
            Intent intent = next(); // no opening movie
            assertEquals(SgpWebviewActivity.class.getName(), intent.getComponent().getClassName());
            start(SgpWebviewActivity.class, intent);
            intent = next();
            assertEquals(START_CLASS, intent.getComponent().getClassName());
            MyPageActivity my = (MyPageActivity) start(intent);
            // Waits up to 100 steps of 100 ms for the data load's callback before the checks.
            for (int i = 0; i < 100 && !LoadDataManager.getInstance().isCallbackDone(); i++) run(100);
            assertTrue(LoadDataManager.getInstance().isCallbackDone());
            assertEquals(3, LoadDataManager.getInstance().getCategories().get(0).getScenarios().size());
            // A click listener on the start button shows that My page finished setting up with the
            // loaded data.
            assertTrue(my.findViewById(my.getResourceIdTypeId("iv_startBtn")).hasOnClickListeners());
        }
    }
}
