package com.solrodex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.solrodex.sgp.SgpResourceIds;
import com.solrodex.sgp.activity.SgpSplashActivity;
import com.solrodex.sgp.activity.SgpWebviewActivity;
import com.solrodex.smap.OpeningMovieActivity;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.support.GlobalPreferences;

import java.lang.reflect.Field;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import server.GameServer;

/** Test helpers that follow the program from its start as a user would. */
public final class Flow {
    public static final String START_CLASS = "com.solrodex.smap.MyPageActivity";

    /** Starts (once) and clears the stand-in server, and mounts the external storage. */
    public static GameServer boot() throws InterruptedException {
        for (int i = 0; i < 200 && busy(); i++) Thread.sleep(50); // an earlier test's background work ends first
        GameServer server = GameServer.start();
        server.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the host plays every sound
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19); // and has 2 GB free
        newProcess();
        return server;
    }

    /** As after a process start: the game's singletons and its once-per-process "data loaded" flag are unset. */
    public static void newProcess() {
        if (com.solrodex.smap.scenario.resources.ScenarioDatabase.getInstance() != null) {
            com.solrodex.smap.scenario.resources.ScenarioDatabase.getInstance().close();
        }
        try {
            for (String name : new String[] { "loader.LoadDataManager.instance", "loader.SmapDatabase.instance",
                    "loader.StillCacheManager.instance", "support.GlobalPreferences.instance", "support.BgmManager.instance",
                    "support.DebugTool.instance",
                    "scenario.resources.ScriptReader.instance", "scenario.ScenarioPrefs.instance",
                    "scenario.resources.ScenarioPrefs.instance", "loader.LoadDataManager.callbackDone",
                    "MyPageActivity.isDownloading", "LoadBookMarkActivity.loadingStarted", "MailBoxActivity.pendingReload",
                    "PhotoDetailActivity.isPurchasePending", "PhotoDetailActivity.isLoadRequested" }) {
                int dot = name.lastIndexOf('.');
                Field f = Class.forName("com.solrodex.smap." + name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and background tasks) until an activity is started or time is up. */
    public static Intent next() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        for (int i = 0; i < 100 && System.currentTimeMillis() < deadline; i++) {
            Intent intent = shadowOf(app()).getNextStartedActivity();
            if (intent != null) return intent;
            run(100);
            if (busy()) i--; // background work still running: wait for it, not for the looper
        }
        return null;
    }

    /** Whether an AsyncTask is running or queued. */
    public static boolean busy() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /** Lets ms of main-looper time pass, giving background tasks a moment too. */
    public static void run(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(10);
    }

    public static AlertDialog dialog() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        for (int i = 0; i < 100 && System.currentTimeMillis() < deadline; i++) {
            run(100);
            // a result a background task has just posted is still to be shown
            boolean busy = busy() || !shadowOf(Looper.getMainLooper()).isIdle();
            if (!busy && ShadowAlertDialog.getLatestAlertDialog() != null) break;
            if (busy) i--; // the dialog may come when the background work ends
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String message(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }

    public static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    public static int id(String name) {
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** From the splash to the entry screen; the opening movie, when it comes, is touched to go on. */
    public static SgpWebviewActivity webview() throws Exception {
        Robolectric.buildActivity(SgpSplashActivity.class).setup();
        Intent intent = next();
        if (OpeningMovieActivity.class.getName().equals(intent.getComponent().getClassName())) {
            touch(start(OpeningMovieActivity.class, intent).findViewById(id("videoView")));
            intent = next();
        }
        assertEquals(SgpWebviewActivity.class.getName(), intent.getComponent().getClassName());
        return start(SgpWebviewActivity.class, intent);
    }

    /** A new user's first play: title, first-play screen, start button; returns the hand-off to the game. */
    public static Intent firstPlay() throws Exception {
        SgpWebviewActivity a = webview();
        touch(a.findViewById(SgpResourceIds.ViewIds.sgpTitleBase));
        a.findViewById(SgpResourceIds.ViewIds.sgpFirstBtnFFT).performClick();
        Intent intent = next();
        assertEquals(START_CLASS, intent.getComponent().getClassName());
        return intent;
    }

    /** A form POST to the stand-in server, as another terminal or the server's own records would see it. */
    public static org.json.JSONObject post(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:" + GameServer.PORT + "/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        try (java.io.InputStream in = c.getInputStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }
}
