/*
 * Draws text, bitmaps and rectangles onto the current Android Canvas, converting every scenario
 * coordinate through a ViewportMapper before drawing. It also holds per-frame input state that
 * layers read while updating: the pointer down, up and move points, frame time, layer, and the
 * ready and enabled flags. A caller sets the canvas and mapper first, and the drawing methods then
 * use both. The public string methods all route to two private text routines that size the text,
 * optionally shrink it to a width and optionally centre it. clipToRect saves the canvas, so each
 * call needs a matching restoreCanvas.
 */
package com.solrodex.smap.scenario.resources;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.scenario.ScenarioInfo;
import com.solrodex.smap.support.GlobalPreferences;

import java.util.List;

/**
 * Canvas描画を行う処理をまとめたクラス
 */
public class CanvasPainter {

    /**
     * Sentinel for maxWidth meaning no width limit; any other value turns on the shrink loop in
     * both text routines.
     */
    public static int NO_MAX_WIDTH = -1;
    public static int DEFAULT_TEXT_SIZE = 18;
    public static float BASELINE_RATIO = 0.6f;

    // Scaleやオフセットを考慮した座標値を返すマッピング機能付き
    private ViewportMapper screenMapper = null;
    private Canvas canvas = null;

    private PointF pointerDown = null;
    private PointF pointerUp = null;
    private PointF pointerMove = null;
    private long frameTime = 0;

    /**
     * Per-row, per-character colour entries, read only by drawTextColored when its colored flag is
     * set; the outer index is the text row and the inner index is the character.
     */
    private List<List<ScenarioInfo>> runs = null;

    private boolean isReady = false;
    private long idleTime = 0;
    private int layer = 0;
    private boolean enabled = false;


    /**
     * Scales textSize by screen width over 480 unless pre-running, so on a 960-wide screen size 18
     * becomes 36, and the row gap 0.6 * 36 * row puts row 2 at 43.2 pixels below sy. A passed
     * paint is changed in place (size and typeface). The returned value is the size actually used
     * after any shrinking, so a pre-run pass can measure without drawing or touching the canvas.
     */
    private float drawTextSingle(
            final String text, int sx, int sy, Paint paint, int row,
            float textSize, boolean halfWidthOff, int maxWidth, boolean isPreRun)
    {
        if( !isPreRun )
            textSize *= ( PrefKeys.sScreenW * 1.0f / 480.0f );
        float rowGap = BASELINE_RATIO * textSize * row;

        if( paint == null )
        {
            paint = new Paint();
            paint.setColor(GlobalPreferences.getInstance().getScenarioCount());
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
        }
        else
        {
            paint.setTextSize(textSize);
        }

        paint.setTypeface(Typeface.SERIF);

        // Shrinks the size one unit at a time until the text is narrower than the limit; on screen
        // the limit is maxWidth divided by the mapper's scale, so with maxWidth 300 and scale 1.5
        // the text must measure under 200.
        if( maxWidth != NO_MAX_WIDTH )
        {
            float scale = (isPreRun) ? maxWidth : maxWidth / screenMapper.getScale();
            while( paint.measureText(text) >= scale )
                paint.setTextSize(paint.getTextSize() - 1);
        }

        // When set, shifts the start left by half the measured width so that sx marks the text's
        // centre.
        float xOffset = (halfWidthOff) ? paint.measureText(text) / 2 : 0;

        if( !isPreRun )
        {
            PointF point = screenMapper.toScreen(sx, sy);
            canvas.drawText(text, point.x - xOffset, point.y + rowGap, paint);
        }

        return paint.getTextSize();
    }

    /**
     * Uses the same sizing and shrinking as drawTextSingle but without the screen-width scaling,
     * and places rows 1.4 font sizes apart, so at size 20, row 3 sits 84 pixels below sy. Returns
     * the final text size.
     */
    private float drawTextColored(final String text, int sx, int sy, Paint paint, int row, float fontSize, boolean halfWidthOn, int maxWidth, boolean isPreRun, boolean colored)
    {
        float rowGap = 1.4f * fontSize * row;

        if( paint == null )
        {
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setTextSize(fontSize);
        }
        else
        {
            paint.setTextSize(fontSize);
        }

        paint.setTypeface(Typeface.SERIF);

        if( maxWidth != NO_MAX_WIDTH )
        {
            float scale = (isPreRun) ? maxWidth : maxWidth / screenMapper.getScale();
            while( paint.measureText(text) >= scale )
            {
                paint.setTextSize(paint.getTextSize() - 1);
            }
        }

        float xOffset = (halfWidthOn) ? paint.measureText(text) / 2 : 0;

        if( !isPreRun )
        {
            PointF point = screenMapper.toScreen(sx,  sy);

            // With colour runs set, every character of the message text (colored) is drawn on
            // its own in the colour at runs[row][i] (-1: the paint's own colour); runs must
            // cover this row and every character of the text, or get throws.
            if( colored && runs != null && !runs.isEmpty() )
            {
                // Kept so that -1 entries fall back to the paint's starting colour; afterwards the
                // paint is left holding the last character's colour.
                int base = paint.getColor();
                for( int i = 0; i < text.length(); ++i ) {
                    int color = runs.get(row).get(i).getPages();
                    paint.setColor(color == -1 ? base : color);
                    // Each later character starts after the measured width of the text before it,
                    // so the separately drawn pieces line up as one string.
                    if( i == 0 )
                        canvas.drawText(String.valueOf(text.charAt(i)), point.x - xOffset, point.y + rowGap, paint);
                    else
                        canvas.drawText(String.valueOf(text.charAt(i)), point.x - xOffset + paint.measureText(text.substring(0, i)), point.y + rowGap, paint);
                }
            }
            else
            {
                canvas.drawText(text, point.x - xOffset, point.y + rowGap, paint);
            }

        }

        return paint.getTextSize();
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void setPointerDown(float x, float y) {
        pointerDown = new PointF(x, y);
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setFrameTime(long time) {
        frameTime = time;
    }

    /**
     * Draws the bitmap unscaled with its top-left at the mapped point, truncated to whole pixels;
     * a null bitmap draws nothing.
     */
    public void drawBitmapAt(Bitmap bmp, int sx, int sy, Paint paint) {
        if( bmp != null )
        {
            if( paint == null )
                paint = new Paint();

            PointF point = getScreenMapper().toScreen(sx, sy);
            canvas.drawBitmap(bmp, (int)point.x, (int)point.y, paint);
        }
    }

    /**
     * Maps both dest corners and stretches the source region into that screen rectangle; bitmap
     * filtering is switched on in the passed paint.
     */
    public void drawBitmapScaled(Bitmap bmp, Rect source, Rect dest, Paint paint) {
        if( bmp != null )
        {
            if( paint == null )
                paint = new Paint();
            paint.setFilterBitmap(true);

            PointF lu = getScreenMapper().toScreen(dest.left, dest.top);
            PointF rb = getScreenMapper().toScreen(dest.right, dest.bottom);

            canvas.drawBitmap(bmp, source, new Rect((int)lu.x, (int)lu.y, (int)rb.x, (int)rb.y), paint);
        }
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void setColorRuns(List<List<ScenarioInfo>> runs) {
        this.runs = runs;
    }

    public void setReady(boolean isReady) {
        this.isReady = isReady;
    }

    /**
     * Saves the canvas state before clipping to the mapped rectangle, so restoreCanvas must follow
     * to lift the clip.
     */
    public void clipToRect(Rect rect) {
        this.canvas.save();

        PointF point1 = screenMapper.toScreen(rect.left, rect.top);
        PointF point2 = screenMapper.toScreen(rect.right, rect.bottom);

        canvas.clipRect(new RectF(point1.x, point1.y, point2.x, point2.y));
    }

    /**
     * Draws the mapped rectangle at whole-pixel corners, filled or outlined according to the
     * paint's style, and turns bitmap filtering off in the passed paint.
     */
    public void drawRectArea(Rect rect, Paint paint) {
        if( paint == null )
            paint = new Paint();
        paint.setFilterBitmap(false);

        PointF point1 = screenMapper.toScreen(rect.left, rect.top);
        PointF point2 = screenMapper.toScreen(rect.right, rect.bottom);

        canvas.drawRect((int)point1.x, (int)point1.y, (int)point2.x, (int)point2.y, paint);
    }

    public void setScreenMapper(ViewportMapper mapper) {
        this.screenMapper = mapper;
    }

    /**
     * Draws at the default size 18, left-aligned, with no width limit and no colour runs.
     */
    public void drawString(final String text, int sx, int sy, Paint paint) {
        drawTextColored(text, sx, sy, paint, 0, DEFAULT_TEXT_SIZE, false, NO_MAX_WIDTH, false, false);
    }

    /**
     * The only public path that sets colored, so the colour runs apply to text drawn here.
     */
    public void drawStringSized( final String text, int sx, int sy, Paint paint, int row, float fontSize) {
        drawTextColored(text, sx, sy, paint, row, fontSize, false, NO_MAX_WIDTH, false, true);
    }


    public void drawStringAligned( final String text, int sx, int sy, Paint paint, int row, float fontSize,
                                   boolean halfTextWidth, int maxWidth )
    {
        // halfTextWidth is passed on, so this text is centred when it is set.
        drawTextColored(text, sx, sy, paint, row, fontSize, halfTextWidth, maxWidth, false, false);
    }

    /**
     * Goes through drawTextSingle, so the default size is scaled by screen width; the text starts
     * at sx because the centring flag passed is false.
     */
    public void drawStringCentered( final String text, int sx, int sy, Paint paint ) {
        drawTextSingle(text, sx, sy, paint, 0, DEFAULT_TEXT_SIZE, false, NO_MAX_WIDTH, false);
    }

    /**
     * Centres the text on sx through drawTextColored, with no width limit.
     */
    public void drawStringCenteredSized( final String text, int sx, int sy, Paint paint, int row, float font)
    {
        drawTextColored(text, sx, sy, paint, row, font, true, NO_MAX_WIDTH, false, false);
    }


    /**
     * True only while a pointer-down point exists and lies within the box, edges included; for x
     * 10 and width 20, a press at x 30 counts as inside.
     */
    public boolean isPointerInside(float x, float y, float width, float height) {
        return (hasPointer() &&
                (x <= pointerDown.x && pointerDown.x <= x + width)
                && (y <= pointerDown.y && pointerDown.y <= y + height) ) ? true : false;
    }

    public ViewportMapper getScreenMapper() {
        return this.screenMapper;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPointerUp(float x, float y) {
        pointerUp = new PointF(x, y);;
    }

    public void setIdleTime(long idleTime) {
        this.idleTime = idleTime;
    }

    public boolean hasPointer() {
        return (pointerDown != null);
    }

    public void setPointerMove(float x, float y) {
        pointerMove = new PointF(x, y);
    }

    public boolean hasPointerUp() {
        return (pointerUp != null);
    }

    /**
     * The move point is left in place, so getPointerMove stays usable after clearing.
     */
    public void clearPointers() {
        pointerDown = null;
        pointerUp = null;
    }

    public PointF getPointerDown() {
        return pointerDown;
    }

    public PointF getPointerUp() {
        return pointerUp;
    }

    public PointF getPointerMove() {
        return pointerMove;
    }

    public long getFrameTime() {
        return frameTime;
    }

    public void restoreCanvas() {
        this.canvas.restore();
    }



    public List<List<ScenarioInfo>> getColorRuns() {
        return runs;
    }

    public boolean isReady() {
        return isReady;
    }

    public int getLayer() {
        return layer;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
