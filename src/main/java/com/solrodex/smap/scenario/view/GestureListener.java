package com.solrodex.smap.scenario.view;

import android.graphics.PointF;

import com.solrodex.smap.scenario.resources.CanvasPainter;

/**
 * Callbacks from FlickScroller: onDrag or onHold each frame before input is read, and onFlick on
 * qualifying touches.
 */
public interface GestureListener {
	public boolean onHold(CanvasPainter painter);
	public boolean onDrag(CanvasPainter painter, PointF offset);
	public void onFlick();
}
