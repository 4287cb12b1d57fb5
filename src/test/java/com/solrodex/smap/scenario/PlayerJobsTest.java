/*
 * Drives the scenario player from the story shop the way a user would, one test per behaviour.
 * Each test boots through Flow, opens the free or paid scenario from the character's home, wraps
 * the started StartActivity in a Player, and then taps at positions computed from the display
 * size. It checks either the page text the story stores or the texts the last frame drew. The
 * helpers scale every layout number by s, because the player lays out on a 640-wide base. tearDown
 * closes whichever player the test made last, so its render thread ends before the next test
 * boots.
 */
package com.solrodex.smap.scenario;

import static com.solrodex.Flow.*;
import static com.solrodex.smap.StoryJobsTest.bookmarks;
import static com.solrodex.smap.StoryJobsTest.home;
import static com.solrodex.smap.StoryJobsTest.myPage;
import static com.solrodex.smap.StoryJobsTest.owner;
import static com.solrodex.smap.StoryJobsTest.page;
import static com.solrodex.smap.scenario.Player.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.solrodex.Flow;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.smap.CharaHomeActivity;
import com.solrodex.smap.GoMyPageActivity;
import com.solrodex.smap.LoadBookMarkActivity;
import com.solrodex.smap.MailBoxActivity;
import com.solrodex.smap.MenuListActivity;
import com.solrodex.smap.MyPageActivity;
import com.solrodex.smap.StoryJobsTest;
import com.solrodex.smap.YouHaveGotMailActivity;
import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.scenario.ScenarioPrefs.SpeedMode;
import com.solrodex.smap.scenario.resources.CanvasPainter;
import com.solrodex.smap.scenario.resources.ScriptReader;
import com.solrodex.smap.support.BgmManager;
import com.solrodex.smap.support.GlobalPreferences;

import java.io.File;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import server.GameServer;

/** The scenario player's controls on the story scenario (src/main/pack/story), from the story shop. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    /**
     * FREE opens without a purchase; PAID is opened only after its purchase is added in the
     * side-effects test.
     */
    static final String FREE = "pirep.scenario.00001.01", PAID = "pirep.scenario.00001.02";
    /**
     * These are the scenario's pages as text() stores them, compared after trim(); shows() needs
     * an exact drawn string, so these also match single drawn lines.
     */
    static final String FIRST = "So you came to the ship after all, Alex.", CREW = "The crew has waited three days for a fair wind.",
            QUESTION = "Will you sail with us?", HOLD = "The hold is full of rope, sailcloth and salted fish.", LAST = "I will write to you. End of chapter one.";
    GameServer server;
    StartActivity story;
    Player player;
    /**
     * w and h are in display pixels, read after boot so that they are the running app's metrics.
     */
    int w, h;
    /**
     * Example: a 720-wide display gives s = 1.125, so a 110-unit footer button is (int) 123.75 =
     * 123 px wide.
     */
    float s;

    @Before
    public void setUp() throws Exception {
        server = Flow.boot();
        w = app().getResources().getDisplayMetrics().widthPixels;
        h = app().getResources().getDisplayMetrics().heightPixels;
        s = w / 640f; // the player lays out on a 640-wide base
    }

    @After
    public void tearDown() throws InterruptedException {
        // player stays null when a test fails before making one, or never makes one (the
        // missing-file test). Closing releases the render thread waiting in lockCanvas and joins
        // it.
        if (player != null) player.close();
    }

    /** A new user: story shop → character 00001's home → tap the scenario; the player on its first page. */
    Player play(String scenarioId) throws Exception {
        // The user starts as a new user on my page, goes to the home of character 00001, and taps
        // the scenario's tile there.
        CharaHomeActivity home = home(myPage());
        page(home, "charahome:tap:" + scenarioId);
        story = (StartActivity) start(next());
        // Player.of waits for only one frame, so the next line waits until the first page's text
        // has actually been read.
        player = Player.of(story);
        return player.until(() -> text().startsWith("So you came"));
    }

    /** Taps on until the story shows this page. */
    void reach(String page) throws InterruptedException {
        // Each next() waits until the page changes or the screen finishes. The 40-step cap keeps a
        // missed page from looping forever; the assertEquals then reports where the story stopped.
        for (int i = 0; i < 40 && !page.equals(text().trim()); i++) player.next();
        assertEquals(page, text().trim());
    }

    /** A tap on footer button n (1 history, 2 bookmark, 3 my page, 4 menu). */
    void footer(int n) throws InterruptedException {
        // Four buttons 110*s wide share the width with five equal gaps. Button n's centre is gap*n
        // + width*(n-1) + width/2: for w=640 and s=1, width=110, gap=(640-440)/5=40, and n=2 gives
        // 80+110+55=245.
        int width = (int) (110 * s), gap = (w - width * 4) / 5;
        // y sits half of getBreakIndex() up from the bottom edge.
        player.tap(gap * n + width * (n - 1) + width / 2f, h - prefs().getBreakIndex() / 2f);
    }

    /** A tap on the button whose label the screen shows (inside it, below the label's baseline). */
    void press(String label) throws InterruptedException {
        // A sliding button is tapped only once still() finds its label at the same place on two
        // frames running; a tap during the slide could miss it.
        ShadowCanvas.TextHistoryEvent e = player.still(label).drawn(label); // slid in
        // e.y is the label's baseline; one pixel right of its start keeps x inside the button too.
        player.tap(e.x + 1, e.y + 4);
    }

    /** The dialog the player opens, once it shows. */
    AlertDialog ask() throws InterruptedException {
        // The latest dialog can exist before it shows, so both are checked; each check runs
        // between frames.
        player.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void back() {
        // Only the key-up event is sent; the activity handles Back on it.
        story.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static void assertStarts(Class<?> type, Intent intent) {
        // Intents are compared by their component's class name, so an intent for the same class
        // with other extras still matches.
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    /** The user's bookmarks on the stand-in server. */
    static String served() {
        // It reads the bookmarks back through the server's get endpoint for this owner. A checked
        // exception becomes an AssertionError so that the call can sit inside until(), whose
        // BooleanSupplier cannot throw.
        try { return post("r2/bookmark_data/get/", "identifier=2&authCode=" + owner()).toString(); }
        catch (Exception e) { throw new AssertionError(e); }
    }

    /**
     * This ScenarioPrefs, from the resources package, holds the bookmarks and layout values. It is
     * fully qualified because the imported ScenarioPrefs of this package holds the text speed.
     */
    static com.solrodex.smap.scenario.resources.ScenarioPrefs prefs() {
        return com.solrodex.smap.scenario.resources.ScenarioPrefs.getInstance();
    }

    /**
     * It looks a string resource up by its name, so the test compares against the same text the
     * app shows.
     */
    static String str(String name) {
        return app().getString(app().getResources().getIdentifier(name, "string", app().getPackageName()));
    }

    // ---- jobs ----

    @Test
    public void aTapFinishesTheTypedOutPageAndTheNextTapGoesOnAtTheSetSpeed() throws Exception {
        play(FREE);
        // It is set after play() so that it applies from the second page on.
        ScenarioPrefs.getInstance().setTextSpeed(SpeedMode.Normal); // the settings' text speed: half a character a frame
        player.until(player::whole).tap(); // the first page is shown whole: the tap goes on
        // text() holds the new page as soon as it is read, before any character of it is drawn;
        // that is why the page is not yet shown whole.
        player.until(() -> text().trim().equals(CREW));
        assertFalse(player.shows(CREW)); // still being typed
        // A tap on a page still being typed completes it at once instead of going on.
        player.tap();
        assertTrue(player.shows(CREW));
        assertEquals(CREW, text().trim());
        player.tap(); // a pause, then the next page is typed
        player.until(() -> text().trim().equals(HOLD));
        // HOLD is already the stored text, yet typing it has only begun.
        assertFalse(player.shows(HOLD));
    }

    @Test
    public void autoGoesOnByItselfPastThePauseUntilATapStopsIt() throws Exception {
        play(FREE);
        // At s=1 the tap lands at (w-59, 38).
        player.tap(w - 59 * s, 38 * s); // the auto button, top right
        player.until(() -> text().trim().equals(HOLD)); // past the page before the 60-frame pause without a tap
        player.tap().frames(20); // stops it (a page already let go of may come)
        // Twenty further frames without a change show that the auto mode really stopped.
        String stopped = text().trim();
        player.frames(20);
        assertEquals(stopped, text().trim());
        // Reaching the question would mean the tap never stopped auto mode.
        assertFalse(stopped, stopped.equals(QUESTION)); // stopped before the choice
    }

    @Test
    public void aLongPressHidesTheMessageWindowAndATapShowsItAgain() throws Exception {
        play(FREE);
        player.until(() -> player.shows(FIRST));
        View view = story.findViewById(id("SurfaceView01"));
        long t = SystemClock.uptimeMillis();
        // The offsets are measured up from the bottom: with s=1 the tap is at h-98-10-78 = h-186.
        float y = h - (int) (98 * s) - 10 - 78 * s; // the middle of the message window
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 2f, y, 0));
        Thread.sleep(1600); // held past the view's long press (1.5 s by the clock)
        run(1600); // the view's long-press timer
        // Neither the page nor the speaker's name is drawn once the window is hidden.
        player.until(() -> !player.shows(FIRST) && !player.shows("Captain"));
        // The up event comes 1.7 s after the down, on the same spot, so it is the end of the long
        // press and not a new tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1700, MotionEvent.ACTION_UP, w / 2f, y, 0));
        player.frames(5);
        // Releasing the long press must not bring the window back.
        assertFalse(player.shows(FIRST));
        player.tap();
        player.until(() -> player.shows(FIRST));
        // The text still starts the first page, so the showing tap did not go on.
        assertTrue(text().startsWith("So you came")); // shown again, not gone on
    }

    @Test
    public void theChosenRowIsTakenTheStoryGoesOnAfterItAndHistoryRecordsIt() throws Exception {
        play(FREE);
        reach(QUESTION);
        player.choose("Stay ashore");
        player.until(() -> text().trim().equals("Then wave to us from the pier."));
        // History keeps the chosen label under a [choices] line.
        assertTrue(GlobalPreferences.getInstance().getPref(PrefKeys.HISTORY_KEY).contains("[choices]\nStay ashore"));
        player.next();
        assertEquals(LAST, text().trim()); // after the choices' block
    }

    @Test
    public void aPressDraggedOffTheChoicesAndReleasedThereTakesNoRow() throws Exception {
        play(FREE);
        reach(QUESTION);
        // The tap on the whole question opens the menu, and still() waits for the row to stop
        // sliding before its place is read.
        ShadowCanvas.TextHistoryEvent row = player.until(player::whole).tap().still("Stay ashore").drawn("Stay ashore");
        View view = story.findViewById(id("SurfaceView01"));
        long t = SystemClock.uptimeMillis();
        // The press lands on the row's vertical middle: its baseline minus half its text size.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.x + 1, row.y - row.paint.getTextSize() / 2, 0));
        player.frames(1);
        // y=2 lies above the choice list, so the finger leaves every row before it lifts.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w / 2f, 2, 0)); // above the list
        player.frames(1);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w / 2f, 2, 0));
        player.frames(3);
        // Both rows must still be offered, or the next choose() would find no row.
        assertTrue(player.shows("Stay ashore") && player.shows("Join the crew")); // the menu still offers both
        player.choose("Join the crew");
        player.until(() -> text().trim().startsWith("Good."));
    }

    @Test
    public void historyShowsThePagesReadAndClosesByItsButtonHistoryAgainOrBack() throws Exception {
        play(FREE);
        player.next();
        footer(1);
        // The backlog draws each line with a trailing space, which tells its copy of the first
        // page apart from the page itself. "[Captain]" has to stop sliding before the close button
        // is tapped.
        player.until(() -> player.shows(FIRST + " ")).still("[Captain]"); // the backlog's lines, in place
        // The close button's width and height come from getPendingCount() and getRetryCount(),
        // scaled by s.
        float close = GlobalPreferences.getInstance().getPendingCount() * s, closeH = GlobalPreferences.getInstance().getRetryCount() * s;
        // The tap hits the button's centre; its right edge is 17*s from the right side and its top
        // 14*s from the top.
        player.tap(w - 17 * s - close / 2, 14 * s + closeH / 2);
        player.until(() -> !player.shows("[Captain]"));
        // Footer 1 toggles the history: this opens it, the next tap closes it, and the one after
        // reopens it for Back.
        footer(1);
        player.still("[Captain]");
        footer(1);
        player.until(() -> !player.shows("[Captain]"));
        footer(1);
        player.until(() -> player.shows("[Captain]"));
        back();
        player.until(() -> !player.shows("[Captain]"));
        // Opening and closing the history must not move the story on.
        assertEquals(CREW, text().trim());
    }

    @Test
    public void saveStoresTheSlotLocallyAndOnTheServerAndTheSlotResumesThatPage() throws Exception {
        play(FREE);
        player.next();
        assertEquals(CREW, text().trim());
        footer(2);
        press("BookMark 1");
        player.still("Data saved successfully!"); // its OK takes a tap
        // Slot 0 records which scenario database the save came from.
        assertEquals(FREE, prefs().getBookmarkArray()
                .getJSONObject(0).getString(PrefKeys.nowAdvDbName));
        // The upload runs while frames go by, so the test waits for it rather than checking once.
        player.until(() -> served().contains(FREE)); // the upload
        String got = served();
        // The upload carries this device's term id, which the other-device test relies on.
        assertTrue(got, got.contains(((SgpApplication) app()).getTermId()));
        player.tap(w / 2f, h / 2f); // OK
        player.until(() -> !player.shows("Data saved successfully!") && !player.shows("BookMark 1"));
        // The story moves past the saved page, so a resume that merely kept the current page would
        // fail the last assertion.
        reach(HOLD);
        // The first player must end before a new StartActivity gets its own render thread.
        player.close();

        MyPageActivity my = start(MyPageActivity.class, new Intent(app(), MyPageActivity.class));
        my.findViewById(id("iv_bookmarkBtn")).performClick();
        LoadBookMarkActivity screen = (LoadBookMarkActivity) start(next());
        while (busy()) run(100); // the slots are fetched
        run(100);
        screen.findViewById(id("tv_bookmark1")).performClick();
        // The positive button of the confirm dialog loads the slot and starts the player again.
        Flow.click(dialog(), AlertDialog.BUTTON_POSITIVE);
        story = (StartActivity) start(next());
        player = Player.of(story);
        player.until(() -> player.shows(CREW));
        assertEquals(CREW, text().trim());
    }

    @Test
    public void anotherDevicesSaveAsksLocalDataUploadsOursServerDataTakesTheirs() throws Exception {
        play(FREE);
        var prefs = prefs();
        // The local slot holds our term id and date 1, while the server gets another term id and a
        // later date, so opening the bookmarks asks which to keep.
        prefs.setBookmarkArray(bookmarks("Bart", FREE, "17"));
        prefs.setBookmarkTermId(((SgpApplication) app()).getTermId());
        prefs.setBookmarkDate("1");
        post("r2/bookmark_data/set/", "identifier=2&authCode=" + owner() + "&termId=other&bookmark_date=2&bookmarks="
                + URLEncoder.encode(bookmarks("Quinn", FREE, "5").toString(), "UTF-8"));
        footer(2);
        AlertDialog ask = ask();
        assertTrue(message(ask).contains("Quinn"));
        Flow.click(ask, AlertDialog.BUTTON_POSITIVE); // LOCAL DATA
        // Keeping the local data uploads it, after which the panel opens on the local slot.
        player.until(() -> served().contains("Bart")).still("BookMark 1"); // the upload; the panel in place
        back(); // closes the bookmark panel
        player.until(() -> !player.shows("BookMark 1"));

        // A still later date on the server raises the question again on the next open.
        post("r2/bookmark_data/set/", "identifier=2&authCode=" + owner() + "&termId=other&bookmark_date=3&bookmarks="
                + URLEncoder.encode(bookmarks("Silas", FREE, "5").toString(), "UTF-8"));
        footer(2);
        ask = ask();
        assertTrue(message(ask).contains("Silas"));
        Flow.click(ask, AlertDialog.BUTTON_NEGATIVE); // SERVER DATA
        player.until(() -> player.shows("Silas")); // in slot 1
        assertTrue(prefs.getBookmarkArray().toString().contains("Silas"));
        // Taking the server data also takes its term id.
        assertEquals("other", prefs.getBookmarkTermId());
    }

    @Test
    public void footerMenuOpensTheMenuAndMyPageLeavesForMyPage() throws Exception {
        play(FREE);
        footer(4);
        assertStarts(MenuListActivity.class, player.started());
        // The menu started first left the story open, so its footer can still be tapped.
        footer(3);
        Intent intent = player.started();
        assertStarts(GoMyPageActivity.class, intent);
        // Leaving for my page finishes the story, and the GoMyPage screen then starts
        // MyPageActivity.
        assertTrue(story.isFinishing());
        start(intent);
        assertStarts(MyPageActivity.class, next());
    }

    @Test
    public void backClosesAnOpenPanelElseAsksToExit() throws Exception {
        play(FREE);
        footer(2);
        player.until(() -> player.shows("BookMark 1"));
        back();
        player.until(() -> !player.shows("BookMark 1"));
        // Closing the panel with Back leaves the screen: nothing is started.
        assertNull(shadowOf(app()).getNextStartedActivity());
        back();
        // With no panel open, Back asks for confirmation instead of leaving.
        assertEquals(str("SGP_MSG_CONFIRM_EXIT"), message(dialog()));
    }

    @Test
    public void chapterEndStoresThePendingMailAndTellsOfItSkipReturnsGoOpensTheMailbox() throws Exception {
        play(FREE);
        reach(QUESTION);
        player.choose("Join the crew");
        player.until(() -> text().trim().startsWith("Good."));
        reach(LAST);
        // The tap on the last page ends the chapter and starts the mail notice.
        Intent notice = player.tap().started();
        assertStarts(YouHaveGotMailActivity.class, notice);
        assertEquals("00001", notice.getStringExtra("characterId"));
        // The mail waiting to be received is stored for this character before the notice shows.
        assertEquals(1, SmapDatabase.getInstance().getAcquisitionMails(owner(), "00001").size());
        YouHaveGotMailActivity got = start(YouHaveGotMailActivity.class, notice);
        got.findViewById(id("iv_skipMailBoxBtn")).performClick();
        assertTrue(got.isFinishing());
        got = start(YouHaveGotMailActivity.class, notice);
        got.findViewById(id("iv_gotoMailBoxBtn")).performClick();
        assertStarts(MailBoxActivity.class, next());
    }

    @Test
    public void scriptSideEffectsSoundVariablesMailClearAndTheStillShown() throws Exception {
        StoryJobsTest.play();
        // The purchase is cleared in finally, so no other test sees PAID as bought.
        InAppBillingService.addPurchase(PAID);
        try {
            CharaHomeActivity home = home(myPage());
            page(home, "charahome:tap:" + PAID); // registered as bought
            // The first tap on the tile brings up a dialog, which the test only waits for; the
            // second tap starts the player.
            dialog();
            page(home, "charahome:tap:" + PAID);
            story = (StartActivity) start(next());
            player = Player.of(story);
            player.until(() -> text().startsWith("So you came"));
            // The scenario's opening sound plays on player channel 1.
            assertEquals("se_waves.m4a", BgmManager.getInstance().getPlayers()[1].getCurrentSound());
            assertEquals("se_waves.m4a", GlobalPreferences.getInstance().getPref(PrefKeys.PREFS_KEY_SOUND_SRC[1])); // looping: kept for a resume
            reach(QUESTION);
            player.choose("Join the crew");
            player.until(() -> text().trim().startsWith("Good."));
            // Joining the crew sets the variable CREW to "1".
            assertEquals("1", GlobalPreferences.getInstance().getExpParam("CREW"));
            ScriptReader.ScenarioScript script = ScriptReader.getInstance().getScenario();
            script.processTag(new CanvasPainter(), "<EXP EXP=\"MATE=CREW\">");
            assertEquals("1", GlobalPreferences.getInstance().getExpParam("MATE")); // the value, not the name
            script.processTag(new CanvasPainter(), "<EXP EXP=\"ROUTE=left\">");
            // The IF tag is checked by where the reader stands: a true condition must leave
            // readLine unchanged.
            int at = ReflectionHelpers.getField(ScriptReader.getInstance(), "readLine");
            script.processTag(new CanvasPainter(), "<IF COND=\"ROUTE==left\">");
            assertEquals(at, (int) ReflectionHelpers.getField(ScriptReader.getInstance(), "readLine")); // true: nothing skipped
            reach(LAST);
            // The chapter's mail and its title are stored once the last page is reached.
            assertEquals("A letter from the ship", SmapDatabase.getInstance().getMail(owner(), "m0001").getTitle());
            assertEquals("1", GlobalPreferences.getInstance().getPref(PrefKeys.PREFS_KEY_CLEAR_COUNT));
            assertEquals(1, LoadDataManager.getInstance().findItemBySerial(PAID).getReadEndFlag());
            // Resetting the detail's status makes the next tap show the still again and set it
            // back to 1.
            LoadDataManager.getInstance().findItemBySerial(PAID).getDetails().get(0).setStatus(0); // as if not yet seen
            assertStarts(YouHaveGotMailActivity.class, player.tap().started()); // the still, then the chapter end
            assertEquals(1, LoadDataManager.getInstance().findItemBySerial(PAID).getDetails().get(0).getStatus());
        } finally {
            InAppBillingService.clearPurchases();
        }
    }

    @Test
    public void aScenarioFileThatCannotBeOpenedSaysSoAndThePlayerCloses() throws Exception {
        CharaHomeActivity home = home(myPage());
        page(home, "charahome:tap:" + FREE);
        Intent intent = next();
        // assertTrue also proves that the downloaded file existed before it was deleted.
        assertTrue(new File(intent.getStringExtra("db_file_path")).delete()); // gone since the download
        story = start(StartActivity.class, intent);
        // The error dialog is taken from the latest dialog shown, right after the activity starts.
        AlertDialog d = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(str("dialog_msg_download_error"), message(d));
        Flow.click(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(story.isFinishing()); // the prologue is read: the player only closes
    }

    // ---- rules ----

    @Test
    public void aCalledScriptShowsItsOwnPagesThenTheCallerGoesOn() throws Exception {
        play(FREE);
        reach("Day one: fair weather.\nDay two: the cook lost his hat.");
        player.next();
        // After the called script's last page the caller goes on with its next line.
        assertEquals("The wind is rising from the west.", text().trim());
    }

    @Test
    public void aSaveWithoutNetworkKeepsTheSlotLocally() throws Exception {
        play(FREE);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // No active network makes the upload impossible, so the slot can only be kept locally.
        shadowOf(cm).setActiveNetworkInfo(null);
        footer(2);
        press("BookMark 1");
        player.until(() -> player.shows("Data saved successfully!") && !busy()); // the read-back after the save finds no network
        // Slot 0 is filled although the save never reached the server.
        assertFalse(prefs().getBookmarkArray().isNull(0));
    }

    @Test
    public void aFontTagColoursTheRestOfItsLineAndIsNotShown() throws Exception {
        play(FREE);
        reach("We sail past the lighthouse\nand out to the open sea.");
        player.until(player::whole); // the coloured page is drawn a character at a time
        // The tag's markup never reaches the screen, in no drawn string.
        assertFalse(player.drawn().stream().anyMatch(e -> e.text.contains("FONT")));
        assertTrue(player.shows("Captain")); // the name is not coloured
        // Each line is drawn with its own paint, set to each character's colour in turn: the first
        // line ends in the scenario's text colour, the second (its last word coloured) in red.
        assertEquals(GlobalPreferences.getInstance().getStillCount(), colour("W"));
        // The colour is the one the line's paint had when it was recorded, so the last character
        // decides it.
        assertEquals(Color.RED, colour("."));
    }

    @Test
    public void aWordWiderThanTheTextWindowStaysShown() throws Exception {
        play(FREE);
        ScenarioPrefs.getInstance().setTextSpeed(SpeedMode.Batch); // the settings' text speed: a page at once
        // The word is "Yo" repeated w times, 2*w characters (1440 for w=720), so it is wider than
        // the text window whatever the font.
        String word = "Yo".repeat(w);
        ScriptReader.getInstance().getScenario().setText(word); // the page's text
        player.frames(10); // laid out and drawn frame after frame
        // The word must be drawn as a single string, neither broken into pieces nor dropped.
        assertTrue(player.drawn().stream().anyMatch(e -> e.text.trim().equals(word)));
    }

    int colour(String character) {
        // The first drawn string equal to the character gives its paint's colour; if none is
        // drawn, the test fails and names the character.
        for (ShadowCanvas.TextHistoryEvent e : player.drawn()) if (e.text.equals(character)) return e.paint.getColor();
        throw new AssertionError(character + " not drawn");
    }
}
