/*
 * Button widget that draws one of three bitmaps chosen by state index. When no bitmap is set it
 * falls back to a coloured rectangle with a text label. Disabling it forces the third image and
 * blocks hits.
 */
package com.solrodex.smap.scenario.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solrodex.smap.scenario.resources.CanvasPainter;

/**
 * 状態を持つボタンを扱うWidget
 */
public class StateButton extends BaseWidget {
    private Bitmap[] images;
    private String[] labels;
    
    /**
     * Only 0 or 2 is ever assigned, through setEnabled; 2 means disabled.
     */
    private int state = 0;
    
    public StateButton(){
        super();
        // Starts as a 20 by 20 square at the origin until setBounds is called.
        setBounds(0, 0, 20, 20);
        initialize();
    }
    
    public StateButton(int x, int y, int w, int h) {
        super();
        setBounds(x, y, w, h);
        initialize();
    }
    
    public void initialize() {
        images = new Bitmap[3];
        labels = new String[]{
            "通常",
            "押下",
            "不可"
        };
    }
    
    public void setImage(int mode, Bitmap bm) {
        switch(mode) {
        // Modes outside 0 to 2 are ignored without an error.
        case 0: case 1: case 2:
            if(images[mode] != null) {
                images[mode] = null;
                System.gc();
            }
            images[mode] = bm;
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void drawState(int index, CanvasPainter pntr, PointF offset) {
        float ox = offset == null ? 0: offset.x;
        float oy = offset == null ? 0 : offset.y;
        
        if(!this.isEnabled()) {
            // A disabled button always draws index 2, whatever state was requested.
            index = 2;
        }
        int idx = index;
        // If the index has no image, image 0 is used; if that is missing too, the rectangle is
        // drawn instead.
        if(images[idx] == null) {
            idx = 0;
        }
        
        // 代替描画・仮ボタン描画用
        Paint p = new Paint();
        p.setColor(Color.RED);
        Rect r = this.getBounds();
        int l = (int)Math.floor(r.left + ox);
        int t = (int)Math.floor(r.top + oy);
        int ri = (int)Math.floor(r.right + ox);
        int b = (int)Math.floor(r.bottom + oy);
        
        if(images[idx] != null) {
            // The bitmap is drawn at its own size from the top-left corner, not scaled to the
            // bounds.
            pntr.drawBitmapAt(images[idx], l, t, null);
            
        } else {
            switch(index) {
            case 0:
                p.setColor(Color.BLUE);
                break;
            case 1:
                p.setColor(Color.RED);
                break;
            default:
                p.setColor(Color.GRAY);
                break;
            }
            pntr.drawRectArea(new Rect(l, t, ri, b), p);
            p.setColor(Color.WHITE);
            // The label is chosen by the state field, not by index, and placed 20 px below the
            // top.
            pntr.drawString(labels[state], l, t + 20, p);
        }
    }
    
    public void setEnabled(boolean b) {
        state = b ? 0 : 2;
    }
    
    @Override
    protected boolean hitTest(float x, float y, PointF offset) {
        // A disabled button never reports a hit, even inside its bounds.
        return this.isEnabled() && super.hitTest(x, y, offset);
    }
    
    @Override
    public boolean update(CanvasPainter pntr) {
        return false;
    }
    
    public boolean isEnabled() {
        return state != 2;
    }
    
    @Override
    public void onRemove() {
        for(int i = 0;i < 3;i++)
            images[i] = null;
    }
}
