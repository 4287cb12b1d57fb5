/*
 * Draws the scenario screen on a SurfaceView from its own render thread and feeds it touch input.
 * The UI thread converts each touch to image coordinates with the shared ViewportMapper and leaves
 * the point in fields. The loop started in surfaceCreated reads those fields once per frame into a
 * fresh CanvasPainter and passes it to the footer controller, and to the layer scene when the
 * controller reports it handled. It then draws both. The scene and controller are built lazily on
 * the loop's first pass.
 */
package com.solrodex.smap.scenario;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solrodex.smap.scenario.bookmark.StoryScene;
import com.solrodex.smap.scenario.resources.BitmapLoader;
import com.solrodex.smap.scenario.resources.CanvasPainter;
import com.solrodex.smap.scenario.resources.LayerTraverser;
import com.solrodex.smap.scenario.resources.ScenarioPrefs;
import com.solrodex.smap.scenario.resources.ViewportMapper;
import com.solrodex.smap.support.GlobalPreferences;

public class MainView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    static final String TAG = MainView.class.getSimpleName();
    /**
     * The render loop keeps going only while renderThread is the thread running it. Clearing it in
     * surfaceDestroyed stops the loop at its next check.
     */
    private SurfaceHolder holder = null;
    /**
     * Volatile so the render thread sees the null written by surfaceDestroyed on the UI thread.
     */
    private volatile Thread renderThread = null;

    private ViewportMapper renderer = null;

    /**
     * Set by a down or up on the UI thread and cleared by the loop once a frame takes the point,
     * so each event reaches one frame.
     */
    private boolean touchDown = false;
    private boolean touchUp = false;

    /**
     * Down time from ScenarioPrefs.now(); reset to 0 on up and after a frame reports a long press.
     */
    long holdStartTime = 0;
    boolean longPressed = false;

    private float downX = 0;
    private float downY = 0;
    private float upX = 0;
    private float upY = 0;
    private float lastX = 0;
    private float lastY = 0;

    private FooterMenuScene controller = null;
    private LayerTraverser scene = null;
    /**
     * Painter of the previous frame; the next frame copies its color runs and enabled flag from
     * here.
     */
    private CanvasPainter frame = new CanvasPainter();
    private boolean pendingStart = false;

    private Handler handler = new Handler();
    /**
     * Layer reported by the last frame; when nonzero, the next frame moves to (0, 0) once and
     * clears it.
     */
    private int pendingScroll = 0;

    // ロングタップ時間を変更する場合は変更
    int longPressDelay = 1500;

    /**
     * Posted longPressDelay ms after each down and removed on up, so it only runs when a press is
     * held that long.
     */
    private Runnable longPressTask = new LongTouchRunnable(this);

    public MainView(Context context) {
        super(context);

        initRenderer(context);

    }

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderer(context);
    }

    public MainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initRenderer(context);
    }

    private void initRenderer(Context context) {
        GlobalPreferences prefs = GlobalPreferences.init(context.getApplicationContext());
        renderer = new ViewportMapper();
        renderer.setViewSize(prefs.getState(), prefs.getMode());
        renderer.setImageSize(prefs.getState(), prefs.getMode());

        BitmapLoader.getInstance().setMapper(renderer);

        holder = getHolder();
        holder.addCallback(this);
    }

    public boolean isIdle() {
        // True only when both calls return false; closeBookmarkScene runs only if
        // closeHistoryScene returned false. controller exists only after the loop's first pass.
        return !controller.closeHistoryScene() && !controller.closeBookmarkScene();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        PointF mapped = renderer.toImage(event.getX(), event.getY());

        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_MOVE) {
            lastX = mapped.x;
            lastY = mapped.y;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = mapped.x;
            downY = mapped.y;
            this.touchDown = true;
            holdStartTime = ScenarioPrefs.now();
            longPressed = false;

            // Cancelling first keeps at most one long-press task pending across repeated downs.
            if (this.handler != null) this.handler.removeCallbacks(longPressTask);
            // 何かおされていたらキルして、改めてスタート
            handler.postDelayed(longPressTask, longPressDelay);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = mapped.x;
            upY = mapped.y;
            this.touchUp = true;

            if (this.handler != null) handler.removeCallbacks(longPressTask);
            holdStartTime = 0;
            longPressed = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

        }

        // Returning true for DOWN keeps the gesture's later MOVE and UP events coming here.
        return true;
    }

    @Override
    public void run() {
        while (this.renderThread == Thread.currentThread()) {
            // lockCanvas can return null; scene and controller are still built, then the loop
            // leaves at the null check below.
            Canvas canvas = holder.lockCanvas();
            if (this.scene == null) {
                this.scene = new LayerTraverser();
                StoryScene scenario = new StoryScene();

                // Read only when the scene is first built, so just that first scenario is marked
                // resume pending.
                if (this.pendingStart) {
                    scenario.setResumePending(true);
                    this.pendingStart = false;
                }

                this.scene.append(scenario);
            }

            CanvasPainter frame = new CanvasPainter();
            if (this.frame.getColorRuns() != null) {
                frame.setColorRuns(this.frame.getColorRuns());
            }
            frame.setCanvas(canvas);
            frame.setScreenMapper(renderer);
            frame.setEnabled(this.frame.isEnabled());
            if (this.controller == null) {
                this.controller = new FooterMenuScene(scene);
            }

            if (canvas == null) {
                // Ends the render thread; a new one starts only on the next surfaceCreated.
                break;
            }

            canvas.drawColor(Color.BLACK);

            if (this.touchDown) {
                this.touchDown = false;
                frame.setPointerDown(downX, downY);
            }

            if (this.touchUp) {
                this.touchUp = false;
                frame.setPointerUp(upX, upY);
            }

            // A long press reaches exactly one frame, then is cleared along with the hold start.
            frame.setReady(longPressed);
            frame.setIdleTime(holdStartTime);

            if (longPressed) {
                longPressed = false;
                holdStartTime = 0;
            }

            // after a layer change, the move position is reset once
            if (pendingScroll == 0) {
                frame.setPointerMove(lastX, lastY);
            } else {
                lastX = 0;
                lastY = 0;
                frame.setPointerMove(lastX, lastY);
                pendingScroll = 0;
            }

            // Milliseconds, e.g. 2,500,000,000 ns gives 2500.
            frame.setFrameTime(System.nanoTime() / 1000000);
            boolean handled = controller.update(frame);

            // When not handled, any touch flagged on the UI thread since this frame read the flags
            // is discarded.
            if (handled) {
                if (this.scene == null) {
                    this.scene = new LayerTraverser();
                    this.scene.append(new StoryScene());
                }
                this.scene.onHold(frame);
            } else {
                this.touchDown = false;
                this.touchUp = false;
            }

            // レイヤーの変更操作が発生したら

            if (frame.getLayer() != 0) {
                pendingScroll = frame.getLayer();

            }

            this.scene.drawChildren(frame, new PointF(0, 0));
            this.controller.draw(frame, new PointF(0, 0));

            holder.unlockCanvasAndPost(canvas);

            this.frame = frame;

            try {
                Thread.sleep(1);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.renderThread = new Thread(this);
        this.pendingStart = true;
        this.renderThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.renderThread = null;
    }

}
