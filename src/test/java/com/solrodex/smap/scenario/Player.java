package com.solrodex.smap.scenario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.support.GlobalPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the scenario player (MainView in StartActivity) as a device would: the surface callbacks
 * start MainView's own render thread; taps reach the view as MotionEvents on the main thread. Its
 * holder hands it a canvas on a bitmap only when the test lets it draw a frame (at most ~60 a
 * second), so the test sees a settled state between frames however slow the host, and each step
 * runs frames until what it relies on holds. The screen is the texts the last frame drew and where
 * (Robolectric's legacy canvas records them).
 */
public final class Player {
    static final int MAX_FRAMES = 20000, FRAME_MS = 60000; // safety bounds only: frames a wait runs, time a frame takes

    /** A surface holder as far as MainView uses it: a canvas per frame the test lets it draw, then the post. */
    static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        Bitmap surface;
        int frames, allowed; // posted; let draw
        boolean closed;
        List<ShadowCanvas.TextHistoryEvent> texts = new ArrayList<>();

        @Override
        public synchronized Canvas lockCanvas() {
            // The render thread blocks here until the test raises allowed past frames. Closing
            // releases it, and an interrupt gives up with null.
            while (frames >= allowed && !closed) try {
                wait();
            } catch (InterruptedException e) {
                return null;
            }
            // Once closed, no canvas is handed out even if frames were still allowed.
            return closed ? null : new Canvas(surface);
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            // The list is replaced rather than cleared, so it holds only the last posted frame. A
            // canvas without legacy text history leaves it empty.
            texts = new ArrayList<>();
            if (Shadow.extract(canvas) instanceof ShadowLegacyCanvas) {
                ShadowLegacyCanvas drawn = Shadow.extract(canvas);
                for (int i = 0; i < drawn.getTextHistoryCount(); i++) texts.add(drawn.getDrawnTextEvent(i));
            }
            // Only a post counts as a frame. frame() waits on this count.
            frames++;
            notifyAll();
        }
    }

    private final MainView view;
    private final Holder holder = new Holder();
    private final int width, height;
    private Thread loop;

    private Player(Activity activity) {
        view = (MainView) activity.findViewById(
                activity.getResources().getIdentifier("SurfaceView01", "id", activity.getPackageName()));
        width = activity.getResources().getDisplayMetrics().widthPixels;
        height = activity.getResources().getDisplayMetrics().heightPixels;
        holder.surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // MainView keeps the holder it took from getHolder() when it was made: it gets this one.
        ReflectionHelpers.setField(view, "holder", holder);
        // The callback is added after the holder is swapped in, so MainView only ever sees this
        // holder.
        holder.addCallback(view);
    }

    /** The player of a started StartActivity: its surface is created at the display's size, and the loop runs. */
    public static Player of(Activity activity) throws InterruptedException {
        Player player = new Player(activity);
        // surfaceCreated starts the render thread. The field is read only after that call, or it
        // would still be unset.
        for (SurfaceHolder.Callback c : player.holder.getCallbacks()) c.surfaceCreated(player.holder);
        player.loop = ReflectionHelpers.getField(player.view, "renderThread");
        // The size comes after creation, as on a device. The layout then uses the display's full
        // width and height.
        player.holder.emitSurfaceChanged(PixelFormat.RGBA_8888, player.width, player.height);
        // One frame is drawn, so drawn() and the checks have a first screen.
        return player.frames(1);
    }

    /** Lets the program draw one more frame, running what it posts to the main thread meanwhile. */
    private void frame() throws InterruptedException {
        Thread.sleep(16); // a display's pace: the program's timers (pauses, slides) go by the clock
        long end = System.currentTimeMillis() + FRAME_MS;
        synchronized (holder) {
            // Each call allows exactly one more frame. Idling the main looper every round lets
            // work the render thread posts there run, and wait(10) releases the lock so the thread
            // can lock and post.
            for (int target = ++holder.allowed; holder.frames < target; shadowOf(Looper.getMainLooper()).idle()) {
                // A dead render thread, or a frame that takes over FRAME_MS, fails at once instead
                // of hanging the test.
                if (!loop.isAlive() || System.currentTimeMillis() > end) throw failure("the player stopped drawing");
                holder.notifyAll();
                holder.wait(10);
            }
        }
    }

    private AssertionError failure(String why) {
        return new AssertionError(why + "; the screen shows " + drawn().stream().map(e -> e.text).toList());
    }

    /** Lets the program draw n more frames. */
    public Player frames(int n) throws InterruptedException {
        int[] left = { n };
        // The condition is checked before each frame, so n frames are drawn exactly. For n = 1:
        // check 1, no; one frame; check 0, yes. n = 0 draws none.
        return until(() -> left[0]-- == 0);
    }

    /** Runs frames until the condition holds (checked between frames, once what they posted to the main thread has run). */
    public Player until(BooleanSupplier condition) throws InterruptedException {
        // A condition already true returns with no frame. After MAX_FRAMES frames without it, the
        // run fails with the screen's texts.
        for (int i = 0; ; i++, frame()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return this;
            if (i == MAX_FRAMES) throw failure("not reached");
        }
    }

    /** A finger's tap at (x, y) in view pixels: down, a frame (that takes it), up, a frame. */
    public Player tap(float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // Both events share down time t, and a frame runs between them, so the view takes the
        // press before the release.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(1);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return frames(1);
    }

    /** A tap on the story (above the text window, clear of the buttons). */
    public Player tap() throws InterruptedException {
        return tap(width / 2f, height / 3f);
    }

    /** The text the story shows now. */
    public static String text() {
        // This reads the saved text preference, not the screen. It changes as soon as the script
        // moves on, before the page is typed out.
        return GlobalPreferences.getInstance().getPref(PrefKeys.PREFS_KEY_TEXT_LAST);
    }

    /** Whether the last frame shows the story's text whole (typed out to its end). */
    public boolean whole() {
        String all = drawn().stream().map(e -> e.text).collect(Collectors.joining());
        // Whitespace is dropped on both sides because a page is drawn as separate strings, one per
        // line.
        return all.replaceAll("\\s", "").contains(text().replaceAll("\\s", ""));
    }

    /** Taps on, once the text is shown whole (a tap on one still typed only completes it), to the next or the end (the screen finishes). */
    public Player next() throws InterruptedException {
        String shown = text();
        Activity screen = (Activity) view.getContext();
        // The text is captured before tapping. Waiting for the whole page first makes the tap go
        // on instead of only completing the typing.
        return until(this::whole).tap().until(() -> !shown.equals(text()) || screen.isFinishing());
    }

    /** Taps the choice whose label the screen shows: the menu comes on a tap on its question, and takes one once in place. */
    public Player choose(String label) throws InterruptedException {
        if (!shows(label)) until(this::whole).tap();
        ShadowCanvas.TextHistoryEvent row = still(label).drawn(label);
        // row.y is the baseline, so half the text size above it hits the row's middle. The +1
        // keeps x inside the row.
        return tap(row.x + 1, row.y - row.paint.getTextSize() / 2);
    }

    /** Runs frames until the text is drawn at rest (one place two frames running): what slides in takes input then. */
    public Player still(String text) throws InterruptedException {
        ShadowCanvas.TextHistoryEvent[] last = { null };
        return until(() -> {
            ShadowCanvas.TextHistoryEvent was = last[0], e = last[0] = drawn(text);
            // Two consecutive checks must find the text at the same place. A frame without it
            // starts the count over.
            return was != null && e != null && was.x == e.x && was.y == e.y;
        });
    }

    /** Runs frames until the program starts an activity, and gives its intent. */
    public Intent started() throws InterruptedException {
        var app = shadowOf(RuntimeEnvironment.getApplication());
        until(() -> app.peekNextStartedActivity() != null);
        // getNext consumes the intent, so a later started() waits for a new one.
        return app.getNextStartedActivity();
    }

    /** The texts the last frame drew, each with its place and paint. */
    public List<ShadowCanvas.TextHistoryEvent> drawn() {
        synchronized (holder) {
            // The copy is taken under the holder's lock because the render thread replaces the
            // list on each post.
            return new ArrayList<>(holder.texts);
        }
    }

    /** Whether the last frame drew this text (a whole drawn string: a line, a name, a label). */
    public boolean shows(String text) {
        return drawn(text) != null;
    }

    ShadowCanvas.TextHistoryEvent drawn(String text) {
        for (ShadowCanvas.TextHistoryEvent e : drawn()) {
            // Only an exact match counts. A substring of a drawn string does not.
            if (e.text.equals(text)) return e;
        }
        return null;
    }

    /** The surface goes away (as when the screen is left): the render loop ends. */
    public void close() throws InterruptedException {
        synchronized (holder) {
            // closed is set first, so a render thread waiting in lockCanvas wakes, gets no canvas
            // and can see the destroy. The join is bounded by FRAME_MS.
            holder.closed = true;
            holder.notifyAll();
        }
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceDestroyed(holder);
        loop.join(FRAME_MS);
    }
}
