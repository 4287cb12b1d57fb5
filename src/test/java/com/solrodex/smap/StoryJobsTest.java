/*
 * Walks the story features for a freshly registered user: the story shop and its categories, the
 * character home page, free and billed scenarios, autosave and resume prompts, and the bookmark
 * screen with its server sync. Each test boots the game server and reaches a loaded My page
 * through myPage. It then clicks views and reads the next started Intent through click, and
 * assertPlays checks that an Intent opens the scenario player on a downloaded file. The character
 * home is a WebView: page feeds its alert messages to the app's chrome client, and the app answers
 * by loading javascript: URLs, which the tests read back. Suspended scenarios, bookmarks and
 * purchases are written straight into preferences, the local server or the billing service before
 * the action under test.
 */
package com.solrodex.smap;

import static com.solrodex.Flow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.solrodex.Flow;
import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.scenario.StartActivity;
import com.solrodex.smap.support.GlobalPreferences;

import java.io.File;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.GameServer;

/** Story shop, character home, purchases, scenario play, bookmarks and resume, each from the start. */
@RunWith(RobolectricTestRunner.class)
public class StoryJobsTest {
    /**
     * FREE plays without a purchase; PAID goes through billing, which refuses it unless a purchase
     * for it has been added.
     */
    static final String FREE = "pirep.scenario.00001.01", PAID = "pirep.scenario.00001.02";
    GameServer server;

    @Before
    public void setUp() throws Exception {
        server = Flow.boot();
    }

    /** A new user past the name entry and the common prologue, on a loaded My page. */
    public static MyPageActivity myPage() throws Exception {
        start(firstPlay());
        // The activity is started but no names are typed, because the end of the prologue is
        // triggered directly on the next line.
        NameRegistrationActivity reg = start(NameRegistrationActivity.class, next());
        reg.endCommonPrologue(); // what the prologue's end does
        start(next()); // the initial data load
        // The third Intent after registration must be My page; the cast fails if that order
        // changes.
        return (MyPageActivity) start(next());
    }

    /**
     * Clicks the view and returns the Intent the click started, waiting for it through next.
     */
    static Intent click(View v) throws InterruptedException {
        v.performClick();
        return next();
    }

    static void nothingStarted() throws InterruptedException {
        // Waits 500 before checking, so a start that happens late still counts as a failure.
        run(500);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    static void assertStarts(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    /** The scenario player is started on this scenario's file. */
    static void assertPlays(String scenarioId, Intent intent) {
        assertStarts(StartActivity.class, intent);
        assertEquals(scenarioId, intent.getStringExtra("DB_NAME"));
        // The file path extra must name an existing file, so the scenario was fetched or copied
        // before the player was launched.
        assertTrue(new File(intent.getStringExtra("db_file_path")).isFile());
    }

    /** Story shop → the category → its character's home. */
    public static CharaHomeActivity home(MyPageActivity my) throws Exception {
        BuyStoryCategoryActivity shop = (BuyStoryCategoryActivity) start(click(my.findViewById(id("iv_startBtn"))));
        // Child 0 of the shop's content layout is the prologue tile, so index 1 is the first
        // category.
        BuyStoryCategoryInfoActivity chars = (BuyStoryCategoryInfoActivity) start(click(shop.contentLayout.getChildAt(1)));
        return (CharaHomeActivity) start(click(chars.contentLayout.getChildAt(1))); // after the title image
    }

    /** The page's alert("charahome:...") reaches the program's own chrome client, as the page would. */
    public static void page(CharaHomeActivity home, String message) {
        // Calls onJsAlert on the chrome client the activity set on its WebView, with an empty URL
        // and a JsResult whose callback does nothing.
        shadowOf(home.webView).getWebChromeClient().onJsAlert(home.webView, "", message, new JsResult(r -> { }));
        // Runs the work the handler posted to the main looper, so its dialogs, page loads and
        // Intents are in place when the call returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Google Play is on the device (the billing stand-in answers for it). */
    public static void play() {
        ComponentName play = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        // Registers a service under the Play package and lets it resolve the billing bind action,
        // so binding to billing finds InAppBillingService.
        shadowOf(app().getPackageManager()).addServiceIfNotPresent(play);
        shadowOf(app().getPackageManager()).addIntentFilterForService(play, new IntentFilter(InAppBillingService.ACTION_BIND));
    }

    static String str(String name) {
        return app().getString(app().getResources().getIdentifier(name, "string", app().getPackageName()));
    }

    static GlobalPreferences prefs() {
        return GlobalPreferences.getInstance();
    }

    /** A scenario left in the middle, as the player leaves it. */
    static void suspended(String scenarioId, String line) {
        // Writes the three values the player leaves behind: the scenario id, the read line as a
        // string, and the resume flag.
        prefs().putPref(PrefKeys.SUSPENDED_SCENARIO, scenarioId);
        prefs().putPref(PrefKeys.PREF_KEY_READ_INDEX, line);
        com.solrodex.smap.scenario.ScenarioPrefs.getInstance().setResumeStoryFlag(true);
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, ConnectivityManager reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static String post(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:" + GameServer.PORT + "/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next return the whole response body as one token; an empty
            // body would throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    public static String owner() {
        return ((com.solrodex.sgp.SgpApplication) app()).getOwnerId();
    }

    public static JSONArray bookmarks(String character, String scenarioId, String line) throws Exception {
        // Builds three slots: the first holds the character, title, chapter, scenario and line,
        // and the other two are JSONObject.NULL as empty slots, which is why slot 3 of the
        // bookmark screen is empty.
        return new JSONArray().put(new JSONObject().put("NOW_ADV_CHARACTER", character).put(PrefKeys.nowAdvTitle, "The first voyage")
                .put(PrefKeys.nowAdvChapter, "1").put(PrefKeys.nowAdvDbName, scenarioId).put(PrefKeys.nowAdvSubtitle, line))
                .put(JSONObject.NULL).put(JSONObject.NULL);
    }

    static Button button(AlertDialog d, String text) {
        return find((ViewGroup) d.getWindow().getDecorView(), text);
    }

    static Button find(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
            // Searches depth-first and returns the first Button whose whole text matches; a group
            // without such a button yields null and the loop goes on.
            if (v instanceof ViewGroup && find((ViewGroup) v, text) != null) return find((ViewGroup) v, text);
        }
        // Returns null when no Button has this text, so a missing button fails at the caller's
        // click or assertNotNull.
        return null;
    }

    // ---- jobs ----

    @Test
    public void storyShopShowsPublishedCategoriesPlaysPrologueAndLeadsToCharacterHome() throws Exception {
        MyPageActivity my = myPage();
        assertStarts(BuyStoryCategoryActivity.class, click(my.findViewById(id("ib_buyStoryBtn")))); // footer
        // The start button leads to the same shop, which is kept here so its tiles can be
        // inspected.
        BuyStoryCategoryActivity shop = (BuyStoryCategoryActivity) start(click(my.findViewById(id("iv_startBtn"))));
        assertEquals(2, shop.contentLayout.getChildCount()); // prologue tile + the one published category
        // The prologue tile plays the common prologue scenario directly.
        assertPlays("pirep.prologue.0common.android", click(shop.findViewById(id("story_prologue"))));
        Intent intent = click(shop.contentLayout.getChildAt(1));
        assertEquals("PirateBL", intent.getStringExtra("category"));
        BuyStoryCategoryInfoActivity chars = (BuyStoryCategoryInfoActivity) start(intent);
        intent = click(chars.contentLayout.getChildAt(1));
        assertStarts(CharaHomeActivity.class, intent);
        // The first character tile after the title image opens the home of character 00001.
        assertEquals("00001", intent.getStringExtra("characterId"));
    }

    @Test
    public void characterHomePlaysFreeScenarioBillsUnboughtOneAndNavigates() throws Exception {
        play();
        CharaHomeActivity home = home(myPage());
        String url = shadowOf(home.webView).getLastLoadedUrl();
        // The home page is loaded from the app's files directory and named by the character id,
        // and that file must exist.
        assertEquals("file://" + app().getFilesDir() + "/content/00001.html", url);
        assertTrue(new File(url.substring("file://".length())).isFile());
        page(home, "charahome:loaded");
        // After the page reports it has loaded, it requests the scenario list for 00001; the app
        // answers by loading a javascript:SetScenarioJson call that lists both scenarios.
        page(home, "charahome:request_scenario:00001");
        String json = shadowOf(home.webView).getLastLoadedUrl();
        assertTrue(json, json.startsWith("javascript:SetScenarioJson({") && json.contains(FREE) && json.contains(PAID));

        page(home, "charahome:tap:" + FREE);
        // A free tap first shows a progress dialog while the scenario is prepared; then the player
        // starts.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertPlays(FREE, next());

        page(home, "charahome:tap:" + PAID); // billing answers unpaid
        // The refused purchase shows the generic error and starts nothing.
        assertEquals(str("SGP_MSG_ERR_OTHER"), message(dialog()));
        nothingStarted();

        // Each go: message maps to one screen; chara_list returns to the category's character list
        // and carries the category extra.
        page(home, "charahome:go:mypage");
        assertStarts(MyPageActivity.class, next());
        page(home, "charahome:go:men");
        assertStarts(MenActivity.class, next());
        page(home, "charahome:go:chara_list");
        Intent intent = next();
        assertStarts(BuyStoryCategoryInfoActivity.class, intent);
        assertEquals("PirateBL", intent.getStringExtra("category"));
    }

    @Test
    public void autosaveOfTheSameSceneAsksContinueOrReplayOtherwiseOverwrite() throws Exception {
        CharaHomeActivity home = home(myPage());
        // An autosave counts as the same scene when the last auto-play path equals this scenario's
        // path under files/prologue.
        String path = app().getFilesDir() + "/prologue/" + FREE;
        suspended(FREE, "42");
        prefs().putPref(PrefKeys.PREF_KEY_LAST_AUTO_PLAY_SCENE, path);
        page(home, "charahome:tap:" + FREE);
        AlertDialog ask = dialog();
        assertNotNull(button(ask, "Replay from Ch.1"));
        // Continue keeps the saved line, so the read index stays 42.
        button(ask, "Continue").performClick();
        assertPlays(FREE, next());
        assertEquals("42", prefs().getPref(PrefKeys.PREF_KEY_READ_INDEX));

        prefs().putPref(PrefKeys.PREF_KEY_LAST_AUTO_PLAY_SCENE, "another scene");
        page(home, "charahome:tap:" + FREE);
        AlertDialog overwrite = dialog();
        assertTrue(message(overwrite).startsWith(str("dialog_msg_overwhite_confirm")));
        Flow.click(overwrite, AlertDialog.BUTTON_POSITIVE);
        assertPlays(FREE, next());
        assertEquals("0", prefs().getPref(PrefKeys.PREF_KEY_READ_INDEX));
    }

    @Test
    public void storyButtonResumesASuspendedScenarioAndContinueGoesOnToItsCharacter() throws Exception {
        myPage();
        suspended(FREE, "42");
        // My page is started again after the suspension is written, so its story button sees the
        // suspended scenario.
        MyPageActivity my = start(MyPageActivity.class, new Intent(app(), MyPageActivity.class));
        assertPlays(FREE, click(my.findViewById(id("iv_startBtn"))));
        assertEquals("42", prefs().getPref(PrefKeys.PREF_KEY_READ_INDEX));
        // character 00001's continue goes to the story shop (ContinueScenarioClickListener)
        assertStarts(BuyStoryCategoryActivity.class, click(my.findViewById(id("iv_mypage"))));
    }

    @Test
    public void bookmarkScreenUploadsLocalSlotsAndLoadsAChosenOneAtItsLine() throws Exception {
        MyPageActivity my = myPage();
        com.solrodex.smap.scenario.resources.ScenarioPrefs.getInstance().setBookmarkArray(bookmarks("Bart", FREE, "17"));
        suspended(PAID, "3"); // a story in progress: loading asks first
        LoadBookMarkActivity screen = (LoadBookMarkActivity) start(click(my.findViewById(id("iv_bookmarkBtn"))));
        // Opening the screen uploads the local slots; this polls for up to 50 rounds of run(100)
        // until the server's copy names Bart.
        for (int i = 0; i < 50 && !post("r2/bookmark_data/get/", "identifier=2&authCode=" + owner()).contains("Bart"); i++) run(100);
        assertTrue(post("r2/bookmark_data/get/", "identifier=2&authCode=" + owner()).contains(FREE));
        TextView slot1 = screen.findViewById(id("tv_bookmark1"));
        assertTrue(slot1.getText().toString().contains("Bart"));
        // Counts the dialogs shown so far, so the test can check that the empty-slot click raises
        // none.
        int shown = ShadowDialog.getShownDialogs().size();
        screen.findViewById(id("tv_bookmark3")).performClick(); // empty slot: nothing happens
        nothingStarted();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        slot1.performClick();
        // Because a story is suspended, loading asks first; accepting plays FREE at the bookmark's
        // line and closes the screen.
        Flow.click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertPlays(FREE, next());
        assertEquals("17", prefs().getPref(PrefKeys.PREF_KEY_READ_INDEX));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutNetworkDownloadShowsItsErrorAndBookmarksStay() throws Exception {
        MyPageActivity my = myPage();
        CharaHomeActivity home = home(my);
        JSONArray local = bookmarks("Bart", FREE, "17");
        com.solrodex.smap.scenario.resources.ScenarioPrefs.getInstance().setBookmarkArray(local);
        // Without a network, the free tap cannot download its scenario.
        offline();
        page(home, "charahome:tap:" + FREE);
        assertEquals(str("dialog_msg_need_internet_access"), message(dialog()));
        nothingStarted();
        // Reset so that My page handles the next click on it.
        my.mIsClickEvent = false;
        LoadBookMarkActivity screen = (LoadBookMarkActivity) start(click(my.findViewById(id("iv_bookmarkBtn"))));
        run(500);
        assertTrue(((TextView) screen.findViewById(id("tv_bookmark1"))).getText().toString().contains("Bart"));
        // Offline, the local bookmarks are shown and kept unchanged, and nothing from the server
        // replaces them.
        assertEquals(local.toString(), com.solrodex.smap.scenario.resources.ScenarioPrefs.getInstance().getBookmarkArray().toString());
    }

    // ---- rules ----

    @Test
    public void anotherDevicesSaveIsAskedAboutAndServerDataIsAdopted() throws Exception {
        MyPageActivity my = myPage();
        com.solrodex.smap.scenario.resources.ScenarioPrefs prefs = com.solrodex.smap.scenario.resources.ScenarioPrefs.getInstance();
        prefs.setBookmarkArray(bookmarks("Bart", FREE, "17"));
        // The local copy is marked as this device's and dated 1.
        prefs.setBookmarkTermId("this-device");
        prefs.setBookmarkDate("1");
        // The server copy comes from another term, carries the later date 2 and names Quinn, so
        // opening the screen asks which copy to keep.
        post("r2/bookmark_data/set/", "identifier=2&authCode=" + owner() + "&termId=other&bookmark_date=2&bookmarks="
                + java.net.URLEncoder.encode(bookmarks("Quinn", FREE, "5").toString(), "UTF-8"));
        LoadBookMarkActivity screen = (LoadBookMarkActivity) start(click(my.findViewById(id("iv_bookmarkBtn"))));
        AlertDialog ask = dialog();
        assertTrue(message(ask).contains("Quinn"));
        Flow.click(ask, AlertDialog.BUTTON_NEGATIVE); // SERVER DATA
        // Choosing the server data replaces both the shown slot and the locally stored array.
        assertTrue(((TextView) screen.findViewById(id("tv_bookmark1"))).getText().toString().contains("Quinn"));
        assertTrue(prefs.getBookmarkArray().toString().contains("Quinn"));
    }

    @Test
    public void anAlreadyBoughtScenarioIsRegisteredAgainAndThePageUpdated() throws Exception {
        play();
        // Adds a purchase to the billing service's static list; the finally block clears it so
        // later tests see no purchase.
        InAppBillingService.addPurchase(PAID);
        try {
            CharaHomeActivity home = home(myPage());
            page(home, "charahome:tap:" + PAID);
            // A scenario that billing already owns is registered again instead of bought: the
            // purchase message shows and the page gets an UpdateScenarioJson call.
            assertEquals(str("dialog_msg_purchase_complete"), message(dialog()));
            assertTrue(shadowOf(home.webView).getLastLoadedUrl().startsWith("javascript:UpdateScenarioJson({"));
            page(home, "charahome:tap:" + PAID); // now bought: downloaded and played
            // The second tap finds the scenario bought and plays it.
            assertPlays(PAID, next());
        } finally {
            InAppBillingService.clearPurchases();
        }
    }
}
