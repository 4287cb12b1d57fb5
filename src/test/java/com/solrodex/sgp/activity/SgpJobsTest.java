/*
 * Drives the platform layer end to end under Robolectric, starting each test from a fresh boot and
 * moving through real activities from the splash screen onward. Flow.boot waits for earlier
 * background tasks, resets the GameServer and clears the game's per-process singletons. Flow's
 * next() and dialog() advance the main looper and wait for AsyncTask work, so each assertion sees
 * the state after the server has answered. Tests set up server state through its hooks (failNext,
 * setStatus, reset) or with plain HTTP form posts to its port. They then check what the server
 * recorded, what the terminal stored, and which dialog or activity followed.
 */
package com.solrodex.sgp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solrodex.game.android.pirep.GCMIntentService;
import com.solrodex.sgp.PushManager;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.SgpResourceIds;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.common.SgpInstallReceiver;
import com.solrodex.smap.OpeningMovieActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import server.GameServer;

import com.solrodex.Flow;
import static com.solrodex.Flow.*;

/** The platform layer's jobs, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class SgpJobsTest {
    /**
     * Returned by Flow.boot already reset; tests read accounts from it by auth code and arm
     * one-off failures on it.
     */
    GameServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built: it waits out earlier tests' AsyncTasks, clears
        // the game's singletons and mounts external storage.
        server = Flow.boot();
        app = RuntimeEnvironment.getApplication();
    }

    /** An account made on the server and stored on the terminal, as after a first play. */
    String returningUser() throws Exception {
        Flow.firstPlay();
        // firstPlay has already asserted the hand-off to the game, so the owner id read here is
        // the auth code that play created and stored.
        return ((SgpApplication) app).getOwnerId();
    }

    @Test
    public void newUserSeesSplashThenOpeningMovieThenTitle() throws Exception {
        // setup() runs the splash's lifecycle but not its delayed posts, so nothing has been
        // started yet; next() then advances the looper until the splash starts the opening movie.
        SgpSplashActivity splash = Robolectric.buildActivity(SgpSplashActivity.class).setup().get();
        View base = splash.findViewById(SgpResourceIds.ViewIds.sgpSplashBase);
        // 0xFFFFFFFF as an ARGB int is fully opaque white.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) base.getBackground()).getColor());
        assertNotNull(((android.widget.ImageView) splash.findViewById(SgpResourceIds.ViewIds.sgpSplashLogo)).getDrawable());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(OpeningMovieActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // webview() builds a second splash and touches the movie to skip it, ending on the entry
        // screen.
        SgpWebviewActivity web = webview();
        assertNotNull(web.findViewById(SgpResourceIds.ViewIds.sgpTitleImageTap));
    }

    @Test
    public void firstPlayCreatesAccountAndHandsOff() throws Exception {
        String authCode = returningUser();
        // account returns null when the server holds no account for this auth code.
        Map<String, String> account = server.account(authCode);
        assertNotNull(account);
        // Both ids are in the store that libSgpUtility writes.
        String stored = SgpUtility.readData(app, null, true);
        // The stored text is the terminal id line followed by package=authCode entries.
        assertTrue(stored.startsWith(account.get("termId") + "\n"));
        assertTrue(stored.contains(app.getPackageName() + "=" + authCode));
    }

    @Test
    public void theAuthCodeIsStoredEvenWhenAStoreIsEmptyOrGone() throws Exception {
        // The false store gets a terminal line with no package entry, so the application reports
        // its owner id as missing.
        SgpUtility.writeData(app, null, false, "not-an-id\n"); // a damaged store without an account
        assertTrue(((SgpApplication) app).isOwnerIdMissing());
        // A missing owner must not be written back as the literal "=null".
        assertFalse(SgpUtility.readData(app, null, false).contains("=null"));
        String authCode = returningUser();
        SgpUtility.deleteData(app, null, true); // the external store is gone when the owner is next saved
        ((SgpApplication) app).updateOwner(authCode, "g0001");
        // Expected text: the server's termId, a newline, then "<package>=<authCode>\tg0001\n",
        // where g0001 is the game id handed to updateOwner.
        String pair = server.account(authCode).get("termId") + "\n" + app.getPackageName() + "=" + authCode + "\tg0001\n";
        assertEquals(pair, SgpUtility.readData(app, null, false));
        // Both stores end up identical, so updateOwner rewrites the damaged store and recreates
        // the deleted one.
        assertEquals(pair, SgpUtility.readData(app, null, true));
    }

    @Test
    public void returningUserIsFetchedOnlineAndContinuesOffline() throws Exception {
        String authCode = returningUser();
        // The server has no read-end record yet, so this start goes through the opening movie
        // before reaching the entry screen.
        webview(); // prologue unread on the server: through the opening movie
        assertEquals(START_CLASS, next().getComponent().getClassName());
        // Records the read end on the server directly, as another terminal would.
        post("scenario/readend/", "identifier=2&authCode=" + authCode + "&sid=pirep.prologue.0common.android");
        Robolectric.buildActivity(SgpSplashActivity.class).setup();
        Intent intent = next(); // read: straight to the entry screen
        assertEquals(SgpWebviewActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(SgpWebviewActivity.class, intent).setup();
        assertEquals(START_CLASS, next().getComponent().getClassName());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the terminal counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // After this reset the server holds neither the account nor the read record, so the next
        // start can succeed only from stored data.
        server.reset(); // an offline start must not need the server
        Robolectric.buildActivity(SgpSplashActivity.class).setup();
        intent = next(); // offline the stored flag decides
        assertEquals(SgpWebviewActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(SgpWebviewActivity.class, intent).setup();
        assertEquals(START_CLASS, next().getComponent().getClassName());
        // The owner id read from storage survives the offline start unchanged.
        assertEquals(authCode, ((SgpApplication) app).getOwnerId());
    }

    /**
     * Reads no body, unlike Flow.post; it only asserts that the server answered 200.
     */
    static void post(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:" + GameServer.PORT + "/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void noReplyOffersRetryAndRetrySendsAgain() throws Exception {
        // Status 0 arms the next term/create/ call to fail with no HTTP reply, which the client
        // reports as a network error.
        server.failNext("term/create/", 0);
        SgpWebviewActivity a = webview();
        // playNew stands in for the title touch that firstPlay makes before the start button is
        // pressed.
        a.playNew();
        a.findViewById(SgpResourceIds.ViewIds.sgpFirstBtnFFT).performClick();
        AlertDialog retry = dialog();
        assertEquals(app.getString(SgpResourceIds.StringIds.SGP_MSG_ERR_NETWORK), message(retry));
        // The positive button resends term/create/; only the first call was armed to fail, so this
        // one reaches the server and the game starts.
        click(retry, AlertDialog.BUTTON_POSITIVE);
        assertEquals(START_CLASS, next().getComponent().getClassName());
    }

    @Test
    public void errorCodeEndsTheTryAndFreesTheButton() throws Exception {
        // A 500 answer ends the attempt without a retry dialog.
        server.failNext("term/create/", 500);
        SgpWebviewActivity a = webview();
        a.playNew();
        a.findViewById(SgpResourceIds.ViewIds.sgpFirstBtnFFT).performClick();
        // buttonNo is 1 while the request for the pressed button runs and returns to 0 once the
        // attempt ends.
        assertEquals(1, a.buttonNo);
        // next() waits until the background work has ended; null means nothing was started.
        assertNull(next());
        assertEquals(0, a.buttonNo);
    }

    @Test
    public void missingStorageAndPlayLimitShowTheirErrors() throws Exception {
        // With storage removed, the entry screen shows the storage error, and its OK button kills
        // the process (ShadowProcess only records the kill).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SgpWebviewActivity a = webview();
        AlertDialog d = dialog();
        assertEquals(app.getString(SgpResourceIds.StringIds.SGP_MSG_ERR_EXTERNAL_STORAGE), message(d));
        click(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String authCode = returningUser();
        // Status "1" on the account makes the next start stop at the play-limit dialog.
        server.setStatus(authCode, "1");
        // Clears the earlier storage dialog so dialog() cannot return it in place of the new one.
        ShadowAlertDialog.reset();
        webview();
        assertEquals(app.getString(SgpResourceIds.StringIds.SGP_MSG_ERR_LIMIT_PLAY), message(dialog()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void optionsMenuAboutExitInitAndBack() throws Exception {
        returningUser();
        SgpWebviewActivity a = Robolectric.buildActivity(SgpWebviewActivity.class).setup().get();
        // Consumes the hand-off started by this entry screen, so later calls to next() see only
        // new starts.
        next();
        a.onOptionsItemSelected(new RoboMenuItem(SgpResourceIds.ViewIds.sgpMenuItemAbout));
        AlertDialog about = dialog();
        // The about dialog's invite field shows the game id; its copy button puts that id on the
        // clipboard and opens a confirmation dialog.
        String invite = ((SgpApplication) app).getGameId();
        assertEquals(invite, ((TextView) about.findViewById(SgpResourceIds.ViewIds.sgpVersionInvite)).getText().toString());
        about.findViewById(SgpResourceIds.ViewIds.sgpVersionCopyButton).performClick();
        ClipboardManager cb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(invite, cb.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(SgpResourceIds.StringIds.SGP_MSG_INFO_COPIED_CLIPBOARD), message(dialog()));

        // A BACK key-up asks for confirmation before exiting; the negative button cancels, so no
        // kill is recorded.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(SgpResourceIds.StringIds.SGP_MSG_CONFIRM_EXIT), message(dialog()));
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(!ShadowProcess.wasKilled(android.os.Process.myPid()));

        // The menu item with id 1 brings up the init confirmation; confirming empties the true
        // store and kills the process.
        a.onOptionsItemSelected(new RoboMenuItem(1));
        AlertDialog init = dialog();
        assertEquals(app.getString(SgpResourceIds.StringIds.SGP_MSG_CONFIRM_INIT), message(init));
        click(init, AlertDialog.BUTTON_POSITIVE);
        assertEquals("", SgpUtility.readData(app, null, true));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void pushRegistersTokenAndMessageOpensMypage() throws Exception {
        String authCode = returningUser();
        Robolectric.buildActivity(SgpSplashActivity.class).setup();
        // Running the splash's posts starts the push service, which runService then carries
        // through until the server has the registration id.
        shadowOf(Looper.getMainLooper()).idle();
        runService(shadowOf(app).getNextStartedService());
        assertNotNull(server.account(authCode).get("registrationId"));

        // A push message delivered to the same service posts a notification; its content intent
        // opens SgpMypageActivity, which shows the message and, after OK, starts the entry screen.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New chapter!");
        runService(push);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SgpMypageActivity.class.getName(), open.getComponent().getClassName());
        // Clears earlier starts so next() sees only what the mypage activity starts.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(SgpMypageActivity.class, open).setup();
        AlertDialog d = dialog();
        assertEquals("New chapter!", message(d));
        click(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals(SgpWebviewActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aMessageSentWhileThePushReceiverIsRegisteredIsShownOnItsScreen() throws Exception {
        // create() alone keeps the splash from moving on; register must come before the broadcast,
        // whose delivery on idle() shows the message in a dialog on this screen.
        Activity splash = Robolectric.buildActivity(SgpSplashActivity.class).create().get();
        PushManager push = new PushManager(splash);
        push.register();
        SgpUtility.sendDisplayMessage(app, "New chapter!");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New chapter!", message(dialog()));
        push.unregister();
    }

    /**
     * Starts the service with the intent, then gives it 100 rounds of 100 ms looper time and a 20
     * ms sleep: 10 s of looper time and at least 2 s of real time.
     */
    void runService(Intent intent) throws InterruptedException {
        ServiceController<GCMIntentService> c = Robolectric.buildService(GCMIntentService.class, intent).create();
        c.startCommand(0, 1);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void installReferrerIsKeptAndHandedToTheTracker() throws Exception {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test");
        // The manifest must route this broadcast to SgpInstallReceiver as its first receiver.
        assertTrue(shadowOf(app).getReceiversForIntent(referrer).get(0) instanceof SgpInstallReceiver);
        app.sendBroadcast(referrer);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver keeps the intent in the application's private pendingIntent field, which
        // reflection reads back here.
        java.lang.reflect.Field f = SgpApplication.class.getDeclaredField("pendingIntent");
        f.setAccessible(true);
        assertEquals("utm_source=test", ((Intent) f.get(app)).getStringExtra("referrer"));

        Robolectric.buildActivity(SgpWebviewActivity.class).setup(); // registers the tracker
        // The install activity, given the referrer, finishes itself within 20 ms of looper time
        // and logs "installed" through the tracker.
        Activity install = Robolectric.buildActivity(SgpInstallActivity.class, referrer).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(install.isFinishing());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "installed".equals(l.msg)));
    }
}
