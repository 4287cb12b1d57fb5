/*
 * Runs a touch-driven menu that draws one button per entry of an ordered label-to-value map, lets
 * the user pick one, flashes the pick and then reports it. update() and draw() recompute the same
 * vertically centred layout from topOffset, itemSpacing, bottomMargin and the shared static
 * itemRect, so hit tests line up with what is drawn. The first update() creates itemsAnim, which
 * slides the buttons up from below the screen, and touch input is read only after that slide ends.
 * A completed tap sets resultValue and resultText and switches to the expanded state, where
 * blinkAnim runs. When blinkAnim finishes, confirmed becomes true and getSelectedIndex() starts
 * returning the pick.
 */
package com.solrodex.smap.scenario.bookmark;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.scenario.view.RectTween;
import com.solrodex.smap.scenario.resources.BitmapLoader;
import com.solrodex.smap.scenario.resources.CanvasPainter;
import com.solrodex.smap.scenario.resources.LayerNode;
import com.solrodex.smap.support.GlobalPreferences;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class ChoiceMenu extends LayerNode {
    private LinkedHashMap<String, Integer> items = new LinkedHashMap<>();
    private PointF touchPoint = new PointF();
    private Bitmap backgroundBitmap = null;
    private boolean pressed = false;
    private boolean wasPressed = false;
    private boolean expanded = false;
    private int selectedIndex = -1;
    private int resultValue = -1;
    private String resultText = "";
    private int topOffset = 0;
    private int itemSpacing = 0;
    private int bottomMargin = 0;
    private Bitmap offBitmap = null;
    private Bitmap onBitmap = null;
    private boolean resetRequested = false;
    private boolean confirmed = false;
    private float fontScale = 0.0f;
    private RectTween itemsAnim = null;
    private RectTween blinkAnim = null;
    private static final Rect fullRect = new Rect(0, 0, PrefKeys.WIDTH, PrefKeys.HEIGHT);
    /**
     * Full-width hit and layout box whose height is that of the "off" button bitmap, loaded once
     * when the class initialises; because top is 0, itemRect.bottom is that height.
     */
    private static final Rect itemRect = new Rect(0, 0, PrefKeys.WIDTH, BitmapLoader.getInstance().loadBitmapCover("commons/x00_01_btn_select_off_android.png").getHeight());

    public ChoiceMenu() {
        reset();
    }

    /**
     * Converts a font size given against a 480-wide design to pixels for the real width, then
     * returns the font's full line height (metrics bottom minus top); draw() lifts each button by
     * a quarter of this.
     */
    private float measureTextHeight(float fontSize) {
        float pixelSize = (((float) PrefKeys.WIDTH) / 480.0f) * fontSize;
        Paint messagePaint = new Paint();
        messagePaint.setTextSize(pixelSize);
        return messagePaint.getFontMetrics().bottom - messagePaint.getFontMetrics().top;
    }

    /**
     * Reloads both button bitmaps and rescales the layout from the preferences, rounding to the
     * nearest pixel against a 960-high design; for example, a mode value of 960 gives topOffset 50
     * and itemSpacing 40, and a state of 640 gives bottomMargin 98 and fontScale about 23.7.
     */
    public void reset() {
        this.resetRequested = false;
        this.offBitmap = BitmapLoader.getInstance().loadBitmapCover("commons/x00_01_btn_select_off_android.png");
        this.onBitmap = BitmapLoader.getInstance().loadBitmapCover("commons/x00_01_btn_select_on_android.png");
        this.fontScale = (((float) GlobalPreferences.getInstance().getState()) * 1.0f) / 27.0f;
        int gHeight = GlobalPreferences.getInstance().getMode();
        this.topOffset = (int) ((50.0f * ((float) gHeight)) / 960 + 0.5d);
        this.itemSpacing = (int) ((((float) gHeight) * 40.0f) / 960 + 0.5d);
        this.bottomMargin = (int) ((((float) GlobalPreferences.getInstance().getState()) * 1.0f) / 640.0f * 98.0f);
    }

    @Override
    public void draw(CanvasPainter painter, PointF offset) {
        // Centres the list in the free band when it fits; for example, available 600 and spacing
        // 400 move yOffset down by 100, while a list taller than the band keeps yOffset at
        // topOffset.
        int yOffset = this.topOffset;
        int count = this.items.size();
        int available = PrefKeys.HEIGHT - this.bottomMargin - this.topOffset;
        int spacing = count * (this.itemSpacing + this.itemRect.bottom);
        if (available > spacing) {
            yOffset += (available - spacing) / 2;
        }
        long frameTime = painter.getFrameTime();
        Paint paint = new Paint();
        painter.drawBitmapAt(this.backgroundBitmap, 720, 120, null);
        // Nothing but the background is drawn until update() has created itemsAnim.
        if (this.itemsAnim != null) {
            paint.setColor(0);
            paint.setAlpha(0);
            paint.setAntiAlias(true);
            RectF itemsRect = this.itemsAnim.getRect(frameTime);
            painter.getCanvas().drawRect(itemsRect, paint);
            Paint paint2 = new Paint();
            paint2.setColor(GlobalPreferences.getInstance().getScenarioCount());
            paint2.setAlpha(ALPHA_FULL);
            paint2.setAntiAlias(true);
            paint2.setTextSize(30.0f);
            paint2.setTypeface(Typeface.SERIF);
            int l = (int) measureTextHeight(this.fontScale);
            painter.drawStringCentered("", (fullRect.right / 2) - (((int) paint2.measureText("")) / 2), ((int) paint2.getTextSize()) + fullRect.top + ((int) itemsRect.top), paint2);
            int itemIndex = 0;
            boolean drawBlink = true;
            for (String key : this.items.keySet()) {
                // While collapsed every entry is drawn; once expanded only the chosen entry is
                // drawn.
                if (!this.expanded || (this.expanded && itemIndex == this.selectedIndex)) {
                    int itemY = 0;
                    if (this.offBitmap != null) {
                        if (!this.expanded && itemIndex == this.selectedIndex) {
                            itemY = (yOffset - (l / 4)) + ((this.itemSpacing + this.itemRect.bottom) * itemIndex) + ((int) itemsRect.top);
                            painter.drawBitmapAt(this.onBitmap, this.itemRect.left, itemY, paint2);
                        } else {
                            itemY = (yOffset - (l / 4)) + ((this.itemSpacing + this.itemRect.bottom) * itemIndex) + ((int) itemsRect.top);
                            painter.drawBitmapAt(this.offBitmap, this.itemRect.left, itemY, paint2);
                        }
                    }
                    paint2 = new Paint();
                    paint2.setColor(GlobalPreferences.getInstance().getScenarioCount());
                    paint2.setAlpha(ALPHA_FULL);
                    paint2.setAntiAlias(true);
                    paint2.setTypeface(Typeface.SERIF);
                    // During the confirm phase the chosen entry is drawn with the "on" bitmap, and
                    // its label is shown only while blinkAnim's x value divided by 30 is even,
                    // which makes it flicker.
                    if (this.expanded && this.blinkAnim != null) {
                        drawBlink = (this.blinkAnim.getX(frameTime) / 30) % 2 == 0;
                        painter.drawBitmapAt(this.onBitmap, this.itemRect.left, (yOffset - (l / 4)) + ((this.itemSpacing + this.itemRect.bottom) * itemIndex) + ((int) itemsRect.top), paint2);
                    }
                    if (drawBlink) {
                        paint2.setTextSize(this.fontScale);
                        // The regex "\\n" matches a literal backslash followed by n, not a
                        // newline, so labels mark their line breaks with that two-character
                        // sequence.
                        String[] lines = key.toString().split("\\\\n");
                        GlobalPreferences pref = GlobalPreferences.getInstance();
                        float yLine = 0.0f;
                        float offset2 = 0.0f;
                        for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
                            if (lineIndex == 0) {
                                // The first line sits lower in the button when the label has one
                                // line than when it has two; the second line adds a state/20
                                // offset; each later line adds 1.25 times the text size to the
                                // running offset.
                                offset2 = lines.length == 1 ? (((float) pref.getState()) * 1.0f) / 9.4f : (((float) pref.getState()) * 1.0f) / 13.0f;
                                yLine = 0.0f;
                            } else if (lineIndex == 1) {
                                yLine = (((float) pref.getState()) * 1.0f) / 20.0f;
                            }
                            painter.drawStringSized(lines[lineIndex], GlobalPreferences.getInstance().getState() / 16, (int) ((((float) itemY) + offset2) + yLine), paint2, 0, this.fontScale);
                            yLine += (float) (((int) paint2.getTextSize()) + (((int) paint2.getTextSize()) / 4));
                        }
                    }
                }
                itemIndex++;
            }
        }
    }

    public void setItems(LinkedHashMap<String, Integer> items2) {
        this.items = items2;
    }

    /**
     * Edges count as inside; the point is truncated to int, and the rectangle is shifted by the
     * offsets before the comparison.
     */
    public boolean hitTest(Rect rect, PointF absPoint, int offsetX, int offsetY) {
        return rect.left + offsetX <= ((int) absPoint.x) && rect.right + offsetX >= ((int) absPoint.x) && rect.top + offsetY <= ((int) absPoint.y) && rect.bottom + offsetY >= ((int) absPoint.y);
    }

    @Override
    public boolean update(CanvasPainter painter) {
        int yOffset = this.topOffset;
        int count = this.items.size();
        int available = PrefKeys.HEIGHT - this.bottomMargin - this.topOffset;
        int spacing = count * (this.itemSpacing + this.itemRect.bottom);
        if (available > spacing) {
            yOffset += (available - spacing) / 2;
        }
        long frameTime = painter.getFrameTime();
        // The previous frame's press state is saved before it is updated, so the branches below
        // can detect press, hold and release as transitions.
        this.wasPressed = this.pressed;
        int screenWidth = painter.getCanvas().getWidth();
        int screenHeight = painter.getCanvas().getHeight();
        if (this.itemsAnim == null) {
            this.itemsAnim = new RectTween();
            this.itemsAnim.setTime(frameTime, RectTween.framesToMillis(10L));
            // The slide runs over 10 frames, from a screen-sized rectangle one screen height down
            // to the screen itself; draw() adds its top to every button's y.
            this.itemsAnim.setRectRange(new RectF(0.0f, (float) screenHeight, (float) screenWidth, (float) (screenHeight * 2)), new RectF(0.0f, 0.0f, (float) screenWidth, (float) screenHeight));
        }
        if (this.itemsAnim.isDone(frameTime)) {
            if (this.resetRequested) {
                reset();
            } else if (painter.hasPointer()) {
                this.pressed = true;
                // A pointer and a pointer-up in the same frame leave the menu unpressed.
                if (painter.hasPointerUp()) {
                    this.pressed = false;
                }
            } else if (painter.hasPointerUp()) {
                this.pressed = false;
            }
        }
        this.touchPoint = painter.getPointerMove();
        // Once a choice is made, input is ignored, and the 180-frame blink runs before the choice
        // is confirmed.
        if (this.expanded) {
            if (this.blinkAnim == null) {
                this.blinkAnim = new RectTween();
                this.blinkAnim.setTime(frameTime, RectTween.framesToMillis(180L));
                this.blinkAnim.setRangeXY(0, 180);
            }
            if (this.blinkAnim.isDone(frameTime)) {
                this.confirmed = true;
                return false;
            }
        } else if (!this.wasPressed && this.pressed) {
            for (int i = 0; i < this.items.size(); i++) {
                if (hitTest(this.itemRect, this.touchPoint, 0, ((this.itemSpacing + this.itemRect.bottom) * i) + yOffset)) {
                    this.selectedIndex = i;
                    return false;
                }
            }
            return false;
        } else if (this.wasPressed && this.pressed) {
            int lastSelection = this.selectedIndex;
            this.selectedIndex = -1;
            for (int i = 0; i < this.items.size(); i++) {
                if (hitTest(this.itemRect, this.touchPoint, 0, ((this.itemSpacing + this.itemRect.bottom) * i) + yOffset)) {
                    this.selectedIndex = i;
                    break;
                }
            }
            if (lastSelection != this.selectedIndex) {
                this.selectedIndex = -1;
            }
            return false;
        } else if (this.wasPressed && !this.pressed && this.selectedIndex > -1) {
            int index = 0;
            Iterator<String> it = this.items.keySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                String key = it.next();
                if (index == this.selectedIndex) {
                    this.resultValue = this.items.get(key).intValue();
                    this.resultText = key + "\n";
                    break;
                }
                index++;
            }
            this.expanded = true;
            return false;
        }
        return false;
    }

    /**
     * Reports the choice only after the blink has finished, and -1 before that.
     */
    public int getSelectedIndex() {
        if (this.confirmed && this.selectedIndex != -1) {
            return this.selectedIndex;
        }
        return -1;
    }

    public int getResultValue() {
        return this.resultValue;
    }

    @Override
    public void onRemove() {
        this.offBitmap = null;
        this.onBitmap = null;
        this.backgroundBitmap = null;
        System.gc();
    }

    public String getResultText() {
        return this.resultText;
    }
}
