package com.solrodex.smap.support;

import static com.solrodex.Flow.*;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.solrodex.sgp.SgpApplication;
import com.solrodex.smap.MyPageActivity;
import com.solrodex.smap.ResourceIds;

import java.io.File;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

/** Test helpers for the sound, storage and debug jobs: the host's sounds and storage, the debug swipe and overlay. */
public final class Host {

    /** Boots as a new process does (Flow.boot), with the app's raw sounds playable. */
    public static void newProcess() throws Exception {
        boot();
        // The sounds are registered after boot, once the app's resources are available.
        sounds();
    }

    /** The host can play the app's raw sounds (MediaPlayer.create opens them by resource URI). */
    public static void sounds() {
        String pkg = app().getPackageName();
        // Only these two raw sounds are registered; others stay unplayable.
        for (String name : new String[] { "x00_theme", "x_nosound" }) {
            int id = app().getResources().getIdentifier(name, "raw", pkg);
            // Robolectric's MediaInfo takes a duration of 1000 ms and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** The storage the game keeps downloads on has room (StatFs reports nothing free otherwise). */
    public static void storage() {
        // Registers blocks, free blocks and available blocks, all 100000, for the storage path.
        ShadowStatFs.registerStats(new File(((SgpApplication) app()).getStoragePath()), 100000, 100000, 100000);
    }

    /** A swipe from the left edge to past a third of the width. */
    public static void swipe(Activity a) {
        // Down at x 1, moves at 10 ms and 20 ms, up at 30 ms; for a width of 480 the moves reach
        // 240 and 360.
        int w = a.getResources().getDisplayMetrics().widthPixels;
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 100, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, w / 2, 100, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, w * 3 / 4, 100, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, w * 3 / 4, 100, 0));
    }

    /** The debug overlay added to the activity's window manager, or null. */
    public static View overlay(Activity a) {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
            // Only the debug overlay holds btn_close; the first view that does is returned.
            if (v.findViewById(ResourceIds.ViewIds.btn_close) != null) return v;
        }
        return null;
    }

    /** A new player's way to a loaded My page: name registration, the debug tool's prologue skip, the load. */
    public static MyPageActivity loadedMyPage() throws Exception {
        start(firstPlay());
        Activity names = start(next());
        swipe(names);
        // The read flag set here skips the prologue, so the next activity is the initial load.
        overlay(names).findViewById(ResourceIds.ViewIds.btn_read_flg_on).performClick();
        start(next()); // InitialDataLoadActivity
        return (MyPageActivity) start(next());
    }
}
