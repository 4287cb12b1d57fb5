/*
 * Walks the program from its launcher activity through each screen it starts on its own, and
 * records every screen reached. start() builds the splash activity. It then idles the main looper
 * in 200 ms steps until the application records a newly started activity, builds that activity and
 * repeats, for up to 20 screens or until nothing new starts. Before each move, show() prints the
 * screen's visible texts and any showing dialog's texts, and draws the decor view into a 480x800
 * PNG. find() and texts() walk the view tree depth first.
 */
package com.solrodex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.solrodex.sgp.activity.SgpSplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.GameServer;

/**
 * The program's start on its host: the stand-in game server runs, the launcher activity starts, and
 * the program goes from screen to screen by itself. Each screen reached is printed (activity and
 * texts) and pictured under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    /**
     * The test has no assertions, so it fails only when a step throws.
     */
    @Test
    public void start() throws Exception {
        GameServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity activity = Robolectric.buildActivity(SgpSplashActivity.class).setup().get();
        // Each pass handles one screen, and n both numbers the pictures and caps the walk at 20
        // screens, so a program that keeps starting activities still ends.
        for (int n = 1; activity != null && n <= 20; n++) {
            Intent next = null;
            VideoView video = find(activity.getWindow().getDecorView(), VideoView.class);
            // At most 50 waits of 200 ms of looper time, about 10 s, are spent per screen. The
            // VideoView is looked up once, before the waiting starts.
            for (int i = 0; i < 50 && next == null; i++) {
                // The completion callback is fired by hand on the tenth wait, after 2 s of looper
                // time, with no MediaPlayer argument.
                if (video != null && i == 10) {
                    shadowOf(video).getOnCompletionListener().onCompletion(null); // the host played the movie to its end
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                // The real sleep lets background threads post their results before the next check
                // for a started activity.
                Thread.sleep(20);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // The picture shows the screen as it stood when it started the next activity or when
            // the waits ran out, e.g. "3-MyPageActivity.png".
            show(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
            // The next activity's class comes from the started intent's component, and the intent
            // is passed in too. A null intent ends the walk.
            activity = next == null ? null : (Activity) Robolectric
                    .buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }

    static void show(Activity activity, File png) throws Exception {
        System.out.println("== " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        texts(root);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may belong to an earlier screen, so only one still showing is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            texts(dialog.getWindow().getDecorView());
        }
        // An exact measure and a layout give every view a size before drawing, since the decor
        // view is never attached to a real window here.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png);
    }

    /**
     * The search goes depth first in pre-order and may return the view itself. It gives null when
     * nothing in the subtree matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static void texts(View view) {
        // Buttons extend TextView, so their labels are printed too. isShown() skips texts inside
        // hidden parents even though the walk still enters them.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
