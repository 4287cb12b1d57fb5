/*
 * Relates a view rectangle to an image scaled to cover it. Setting either size recomputes the
 * display rectangle, the centered part of the image that is visible in the view. getScale needs
 * both sizes set, and the two conversions return (0,0) until they are. toScreen maps view
 * coordinates into that rectangle in image coordinates, and toImage performs the inverse.
 */
package com.solrodex.smap.scenario.resources;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class ViewportMapper {

    private RectF viewSize = null;
    private RectF imageSize = null;
    /**
     * Null until both sizes are set; measured in image pixels.
     */
    private Rect displayRect = null;

    /**
     * Example: a 1000x500 view and a 400x400 image give a scale of 2.5, a visible size of 400x200,
     * and the rectangle (0,100,400,300), centered vertically.
     */
    private void computeDisplayRect() {
        if (viewSize!=null && imageSize!=null) {
            float scale = getScale();

            float dispSizeX = viewSize.width() / scale;
            float dispSizeY = viewSize.height() / scale;

            PointF dispPos = new PointF(
                    (imageSize.width() - dispSizeX) / 2,
                    (imageSize.height() - dispSizeY) / 2);

            displayRect = new Rect(
                    (int) dispPos.x,
                    (int) dispPos.y,
                    (int) (dispSizeX+dispPos.x),
                    (int) (dispSizeY+dispPos.y));
        }
    }

    // the larger of the two view-to-image ratios
    public float getScale(){
        float scaleX = viewSize.width()/imageSize.width();
        float scaleY = viewSize.height()/ imageSize.height();
        // Taking the larger ratio makes the image cover the view in both directions, so one axis
        // overflows and is cropped.
        return (scaleX<scaleY)?scaleY:scaleX;
    }

    public void setViewSize(float width, float height){
        viewSize = new RectF(0, 0, width, height);
        computeDisplayRect();
    }

    public void setImageSize(float width, float height){
        imageSize = new RectF(0, 0, width, height);
        computeDisplayRect();
    }

    /**
     * With the example rectangle, the view point (500,250) maps to (200,200).
     */
    public PointF toScreen(float x, float y) {
        PointF pos = new PointF(0,0);
        if (imageSize != null && viewSize != null) {
            float valueX = displayRect.width() * x / viewSize.width();
            float valueY = displayRect.height() * y / viewSize.height();
            pos = new PointF(valueX + displayRect.left, valueY+displayRect.top);
        }
        return pos;
    }

    /**
     * Inverse of toScreen: with the example rectangle, (200,200) maps back to (500,250).
     */
    public PointF toImage(float x, float y) {
        PointF pos = new PointF(0,0);
        if (imageSize != null && viewSize != null) {
            float valueX = viewSize.width() * (x- displayRect.left) / displayRect.width();
            float valueY = viewSize.height() * (y- displayRect.top) / displayRect.height();
            pos.set(valueX, valueY);
        }
        return pos;
    }
}
