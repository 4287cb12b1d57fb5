/*
 * Base for clickable UI items. It keeps an id, a bounds rectangle and a visibility flag. Drawing
 * goes through the subclass's drawState, and hit tests check whether a point falls inside the
 * bounds once an offset is removed.
 */
package com.solrodex.smap.scenario.widget;

import android.graphics.PointF;
import android.graphics.Rect;

import com.solrodex.smap.scenario.resources.CanvasPainter;
import com.solrodex.smap.scenario.tree.Node;

/**
 * UIウィジットの基底クラス
 */
public abstract class BaseWidget extends Node {
    private int id;
    private Rect bounds;
    private float scale = 1.0f;
    private boolean visible = true;
    
    public void setId(int id) {
        this.id = id;
    }
    
    public void setBounds(int x, int y, int w, int h) {
        this.setBounds(new Rect(x, y, x + w, y + h));
    }
    
    protected abstract void drawState(int state, CanvasPainter pntr, PointF offset);
    
    public void setBounds(Rect r) {
        // Copies the rectangle, so later changes to the caller's Rect do not move the widget.
        this.bounds = new Rect(r);
    }
    
    @Override
    public final void draw(CanvasPainter pntr, PointF offset) {
        if(this.isVisible()) {
            // Plain draw always uses state 0; other states are drawn through renderState.
            this.drawState(0, pntr, offset);
        }
    }
    
    public final boolean hitTest(float x, float y) {
        return hitTest(x, y, new PointF(0.0f, 0.0f));
    }
    
    protected boolean hitTest(float x, float y, PointF offset) {
        boolean res = false;
        if(this.isVisible()) {
            // Subtracting the offset turns a screen point into the coordinates of the bounds.
            float wx = x - offset.x;
            float wy = y - offset.y;
            Rect r = this.getBounds();
            // Edges count as inside: with bounds (10, 10, 110, 60) and a zero offset, the point
            // (110, 60) is a hit.
            res = r.left <= wx && wx <= r.right
                && r.top <= wy && wy <= r.bottom;
        }
        return res;
    }
    
    public final void renderState(int state, CanvasPainter pntr, PointF offset) {
        if(this.isVisible()) {
            this.drawState(state, pntr, offset);
        }
    }
    
    public final boolean isHit(float x, float y, PointF point) {
        return this.hitTest(x, y, point);
    }
    
    public boolean isVisible() {
        return visible;
    }
    
    public int getId() {
        return id;
    }
    
    public Rect getBounds() {
        return bounds;
    }
}
