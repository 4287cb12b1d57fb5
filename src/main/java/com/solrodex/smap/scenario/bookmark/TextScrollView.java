/*
 * Shows a scrollable overlay of text taken from the SCROLL_TEXT preference, with a close button.
 * layout() builds the TextLine list with fixed y positions, sizes a FlickScroller to the content
 * height and sets up the button once. draw() paints a translucent backdrop, clips, draws the lines
 * that fall inside the window at the scroller's offset and then draws the button outside the clip.
 * update() advances the scroller and the button, and choosing the button hands the view to a
 * SlideEffect.
 */
package com.solrodex.smap.scenario.bookmark;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.scenario.view.FlickScroller;
import com.solrodex.smap.scenario.view.effect.SlideEffect;
import com.solrodex.smap.scenario.resources.BitmapLoader;
import com.solrodex.smap.scenario.resources.CanvasPainter;
import com.solrodex.smap.scenario.resources.LayerNode;
import com.solrodex.smap.scenario.resources.SelectionController;
import com.solrodex.smap.scenario.widget.StateButton;
import com.solrodex.smap.support.GlobalPreferences;

import java.util.LinkedList;

public class TextScrollView extends LayerNode {
    private SelectionController buttonGroup;
    private FlickScroller scroller;
    protected LinkedList<TextLine> lines;
    private int lineSpacing;
    private float lineHeight;
    private float textScale;

    protected class TextLine {
        private String text;
        private float y;

        public TextLine(float y2, String text2) {
            this.text = text2;
            this.y = y2;
        }

        /**
         * A line is drawn only when its y lies strictly between the scroll position and that
         * position plus bottom; it is indented 16 scaled units, placed one lineHeight below its
         * scrolled y, and its last argument is the state width minus the indent.
         */
        public void drawLine(CanvasPainter painter, int scrolledPos, int bottom, PointF offset) {
            float lineY = this.y;
            if (((float) scrolledPos) < lineY && lineY < ((float) (scrolledPos + bottom))) {
                int lineX = (int) (16.0f * TextScrollView.this.textScale);
                painter.drawStringAligned(this.text, lineX, ((int) (lineY - ((float) scrolledPos) + offset.y)) + ((int) TextScrollView.this.lineHeight), null, 0, TextScrollView.this.lineHeight, false, GlobalPreferences.getInstance().getState() - lineX);
            }
        }
    }

    public TextScrollView() {
        layout();
    }

    public void layout() {
        GlobalPreferences prefs = GlobalPreferences.getInstance();
        this.lines = new LinkedList<>();
        // The button is created only once, so calling layout again keeps it, while the line list
        // is rebuilt on every call.
        if (this.buttonGroup == null) {
            this.buttonGroup = new SelectionController();
            float scale = (((float) prefs.getState()) * 1.0f) / 640.0f;
            int buttonW = (int) (prefs.getPendingCount() * scale);
            int buttonH = (int) (prefs.getRetryCount() * scale);
            // Places the button with its right edge 17 scaled units in from the state width and
            // its top 14 scaled units down.
            this.buttonGroup.addItem(1, new StateButton((prefs.getState() - ((int) (17.0f * scale))) - buttonW, 0 + ((int) (14.0f * scale)), buttonW, buttonH));
        }
        this.lineHeight = (((float) prefs.getState()) * 1.0f) / 27.0f;
        this.textScale = (((float) GlobalPreferences.getInstance().getState()) * 1.0f) / 640.0f;
        this.lineSpacing = (int) (13.0f * this.textScale);
        setupCloseButton();
        // Only one level of blank lines is collapsed: "a\n\n\nb" becomes "a\n\nb" and splits into
        // "a", "" and "b"; split also drops trailing empty strings.
        String[] text = prefs.getPref(PrefKeys.SCROLL_TEXT).replaceAll("\n\n", "\n").split("\n");
        // Two empty lead lines take y = lineHeight and 2·lineHeight; text line l then sits at
        // (l+1)·(lineHeight+lineSpacing), so with state 540 (lineHeight 20, lineSpacing 10) the
        // first text line is at 60 and the next at 90.
        for (int i = 0; i <= 1; i++) {
            addLine(((float) (i + 1)) * this.lineHeight, "");
        }
        for (int l = 1; l < text.length + 1; l++) {
            addLine(((float) (l + 1)) * (this.lineHeight + ((float) this.lineSpacing)), text[l - 1]);
        }
        // Content height is the line count times the line pitch plus 5% of the screen height; if
        // that fits above HEIGHT-108, the scroll range is 0, otherwise it is yMax+108-HEIGHT.
        float yMax = ((float) this.lines.size()) * (this.lineHeight + ((float) this.lineSpacing)) + ((float) ((int) (PrefKeys.HEIGHT * 0.05d)));
        float flickerHeight = yMax < ((float) (PrefKeys.HEIGHT - 108)) ? ((float) PrefKeys.HEIGHT) : yMax + 108.0f;
        this.scroller = new FlickScroller();
        this.scroller.setSize(0, (int) (flickerHeight - ((float) PrefKeys.HEIGHT)));
        this.scroller.setBounds(new Rect(0, 72, PrefKeys.WIDTH, PrefKeys.HEIGHT - 108));
        this.scroller.reset(new PointF(0.0f, flickerHeight - ((float) PrefKeys.HEIGHT)));
    }

    protected void addLine(float y, String text) {
        this.lines.add(new TextLine(y, text));
    }

    @Override
    public void draw(CanvasPainter painter, PointF offset) {
        // Despite their names, top takes the x offset and bottom the y offset.
        int top = (int) offset.x;
        int bottom = (int) offset.y;
        PointF pos = new PointF(offset.x, offset.y);
        Rect r = new Rect(top, bottom, PrefKeys.WIDTH + top, PrefKeys.HEIGHT + bottom);
        Paint paint = new Paint();
        // Opaque black, then set to the three-quarter alpha for the backdrop.
        paint.setColor(-16777216);
        paint.setAlpha(ALPHA_THREE_QUARTER);
        painter.drawRectArea(r, paint);
        // The clip starts 20 pixels below the y offset, and it is restored before the button is
        // drawn so the button is not clipped.
        painter.clipToRect(new Rect(0, bottom + 20, PrefKeys.WIDTH, PrefKeys.HEIGHT));
        for (int l = 0; l < this.lines.size(); l++) {
            float scrolledPos = -1.0f * this.scroller.getScrollOffset().y;
            this.lines.get(l).drawLine(painter, (int) scrolledPos, PrefKeys.HEIGHT, pos);
        }
        painter.restoreCanvas();
        if (this.buttonGroup != null) {
            this.buttonGroup.drawChildren(painter, offset);
        }
    }

    @Override
    public boolean update(CanvasPainter painter) {
        if (this.scroller != null) {
            this.scroller.update(painter, null);
        }
        if (this.buttonGroup != null) {
            this.buttonGroup.onHold(painter);
        }
        // The close selection is checked only while buttonGroup exists, since onRemove clears
        // it.
        if (this.buttonGroup != null && this.buttonGroup.getSelectedId() == 1) {
            painter.setLayer(1);
            showCloseAction();
        }
        return false;
    }

    /**
     * Expects item 1 to exist in buttonGroup, which layout creates first; both button states get
     * the same close image, scaled by textScale.
     */
    protected void setupCloseButton() {
        BitmapLoader bmlLoader = BitmapLoader.getInstance();
        StateButton button = (StateButton) this.buttonGroup.findItem(1);
        button.setImage(0, bmlLoader.scaleAssetBitmap("commons/x00_01_close_android.png", this.textScale));
        button.setImage(1, bmlLoader.scaleAssetBitmap("commons/x00_01_close_android.png", this.textScale));
    }

    public void showCloseAction() {
        setOwner(new SlideEffect(this));
    }

    @Override
    public void onRemove() {
        if (this.buttonGroup != null) {
            this.buttonGroup.clear();
            this.buttonGroup = null;
        }
        System.gc();
    }

    @Override
    public boolean isChainActive() {
        return true;
    }
}
