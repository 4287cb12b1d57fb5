package com.solrodex.smap.scenario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.support.GlobalPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the scenario player (MainView in StartActivity) on Robolectric as a device would: the view's
 * surface is created and sized through the holder callbacks the host calls, so MainView's own
 * render thread runs its frame loop; taps reach the view as MotionEvents on the main thread.
 * Robolectric's holder (ShadowSurfaceView.FakeSurfaceHolder) gives no canvas, so the view is handed
 * what a device's holder gives: a double-buffered surface (two bitmaps of the display's size),
 * paced like the display (~60 frames a second). The last posted frame is the screen: its pixels
 * (under {@code @GraphicsMode(NATIVE)}) or, under the default legacy graphics, the texts it drew
 * and where (Robolectric's canvas records them), which shows() and choose() read.
 */
public final class Player {
    /** How long a wait for the program may take (the host may be slow). */
    static final long TIMEOUT_MS = 60000;

    /** A device's surface holder as far as MainView uses it: a canvas per frame, then the post. */
    static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        Bitmap back, front;
        int frames;
        /** The texts the last posted frame drew, where Robolectric's (legacy) canvas records them. */
        List<ShadowCanvas.TextHistoryEvent> texts = new ArrayList<>();
        long last;

        @Override
        public Canvas lockCanvas() {
            long wait = last + 16 - SystemClock.uptimeMillis();
            try {
                if (wait > 0) Thread.sleep(wait);
            } catch (InterruptedException e) {
                return null;
            }
            synchronized (this) {
                return back == null ? null : new Canvas(back);
            }
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            Bitmap shown = back;
            back = front;
            front = shown;
            texts = new ArrayList<>();
            if (Shadow.extract(canvas) instanceof ShadowLegacyCanvas) {
                ShadowLegacyCanvas drawn = Shadow.extract(canvas);
                for (int i = 0; i < drawn.getTextHistoryCount(); i++) texts.add(drawn.getDrawnTextEvent(i));
            }
            last = SystemClock.uptimeMillis();
            frames++;
            notifyAll();
        }

        @Override
        public synchronized Rect getSurfaceFrame() {
            return new Rect(0, 0, front.getWidth(), front.getHeight());
        }
    }

    private final MainView view;
    private final Holder holder = new Holder();
    private final int width, height;

    private Player(Activity activity) {
        view = (MainView) activity.findViewById(
                activity.getResources().getIdentifier("SurfaceView01", "id", activity.getPackageName()));
        width = activity.getResources().getDisplayMetrics().widthPixels;
        height = activity.getResources().getDisplayMetrics().heightPixels;
        holder.back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        holder.front = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // MainView keeps the holder it took from getHolder() when it was made: it gets this one.
        ReflectionHelpers.setField(view, "holder", holder);
        holder.addCallback(view);
    }

    /** The player of a started StartActivity: its surface is created at the display's size, and the loop runs. */
    public static Player of(Activity activity) throws InterruptedException {
        Player player = new Player(activity);
        for (SurfaceHolder.Callback c : player.holder.getCallbacks()) c.surfaceCreated(player.holder);
        player.holder.emitSurfaceChanged(PixelFormat.RGBA_8888, player.width, player.height);
        return player.frames(1);
    }

    /** Lets the program draw n more frames, running what it posts to the main thread meanwhile. */
    public Player frames(int n) throws InterruptedException {
        final int target;
        synchronized (holder) {
            target = holder.frames + n;
        }
        return until(() -> {
            synchronized (holder) {
                return holder.frames >= target;
            }
        });
    }

    /** Runs frames until the condition holds (checked between frames). */
    public Player until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            synchronized (holder) {
                holder.wait(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                synchronized (holder) {
                    List<String> texts = new ArrayList<>();
                    for (ShadowCanvas.TextHistoryEvent e : holder.texts) texts.add(e.text);
                    throw new AssertionError((SystemClock.uptimeMillis() - holder.last > 5000
                            ? "the player stopped drawing" : "not reached") + "; the screen shows " + texts);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** A finger's tap at (x, y) in view pixels: down, a few frames, up, a few frames. */
    public Player tap(float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(3);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return frames(3);
    }

    /** A tap on the story (above the text window, clear of the buttons). */
    public Player tap() throws InterruptedException {
        return tap(width / 2f, height / 3f);
    }

    /** The text the story shows now. */
    public static String text() {
        return GlobalPreferences.getInstance().getPref(PrefKeys.PREFS_KEY_TEXT_LAST);
    }

    /**
     * Taps on to the next text, or past the last to the story's end (its screen finishes): a first
     * tap may only show the rest of a text still being typed.
     */
    public Player next() throws InterruptedException {
        String shown = text();
        Activity screen = (Activity) view.getContext();
        for (int i = 0; i < 2 && shown.equals(text()) && !screen.isFinishing(); i++) tap();
        if (shown.equals(text()) && !screen.isFinishing()) throw new AssertionError("two taps did not go on from: " + shown);
        return this;
    }

    /**
     * Taps the choice whose label the screen shows. The menu comes after its question is read: the
     * story is tapped on (at most twice, as for next()) until the menu shows, and once it is in place
     * (it slides in and takes no input until then) the label is tapped.
     */
    public Player choose(String label) throws InterruptedException {
        for (int i = 0; i < 2 && !shows(label); i++) tap();
        until(() -> shows(label));
        frames(15);
        ShadowCanvas.TextHistoryEvent row = drawn(label);
        return tap(row.x + 1, row.y - row.paint.getTextSize() / 2);
    }

    /** The texts the last frame drew, each with its place and paint. */
    public List<ShadowCanvas.TextHistoryEvent> drawn() {
        synchronized (holder) {
            return new ArrayList<>(holder.texts);
        }
    }

    /** Whether the last frame drew this text (a whole drawn string: a line, a name, a label). */
    public boolean shows(String text) {
        return drawn(text) != null;
    }

    private ShadowCanvas.TextHistoryEvent drawn(String text) {
        synchronized (holder) {
            for (ShadowCanvas.TextHistoryEvent e : holder.texts) {
                if (e.text.equals(text)) return e;
            }
        }
        return null;
    }

    /** A copy of what is on the surface now (the last frame the program posted). */
    public Bitmap screen() {
        synchronized (holder) {
            return holder.front.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    /** The surface goes away (as when the screen is left): the render loop ends. */
    public void close() throws InterruptedException {
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceDestroyed(holder);
        Thread.sleep(100);
    }
}
