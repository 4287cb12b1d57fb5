/*
 * Turns per-frame pointer input from a CanvasPainter into a scroll position with drag, fling
 * inertia and clamping. updateWithOffset runs once per frame. A press inside bounds starts a drag,
 * and moves shift position by the pointer travel since the press. Release commits that travel to
 * offset and derives a fling velocity, and idle frames then coast on that velocity or ease toward
 * target. offset is the committed scroll and position the displayed one; both are clamped to
 * 0..width and 0..height.
 */
package com.solrodex.smap.scenario.view;

import android.graphics.PointF;
import android.graphics.Rect;

import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.scenario.resources.CanvasPainter;

public class FlickScroller {

	private Rect bounds;
	private long touchTime = 0;
	private PointF touchStart;
	private PointF offset;
	private PointF position;
	private PointF lastPoint;
	private PointF velocity;
	private int height = 0;
	private int width = 0;
	private PointF target = null;

	public FlickScroller() {
		bounds = new Rect(0, 0, PrefKeys.screenWidth, PrefKeys.screenHeight);
		offset = new PointF(0, 0);
		position = new PointF(0, 0);
		lastPoint = null;
		velocity = new PointF(0, 0);
	}

	private boolean isInside(float tx, float ty) {
		Rect b = this.bounds;
		return b.left <= tx && tx <= b.right && b.top <= ty && ty <= b.bottom;
	}

	public PointF getScrollOffset() {
		return new PointF(-1.0f * position.x, -1.0f * position.y);
	}

	public void setSize(int w, int h) {
		this.width = w;
		this.height = h;
	}

	public void reset(PointF targetOffset) {
		this.offset = new PointF(targetOffset.x, targetOffset.y);
		this.position = new PointF(targetOffset.x, targetOffset.y);
		this.lastPoint = null;
		this.velocity = new PointF(0, 0);
		this.target = null;
	}

	public void setBounds(Rect bounds) {
		this.bounds = bounds;
	}

	public void update(CanvasPainter painter, GestureListener listener) {
		updateWithOffset(painter, listener, true);
	}

	public void updateWithOffset(CanvasPainter painter, GestureListener listener, boolean isHasOffset) {

		final PointF point = painter.getPointerMove();
		if (listener != null) {
			if (isHasOffset) {
				// The listener sees the negated position, matching getScrollOffset.
				listener.onDrag(painter, new PointF(-position.x, -position.y));
			} else {
				listener.onHold(painter);
			}
		}


		if (painter.hasPointer()) {
			boolean isInFlag = isInside(point.x, point.y);
			// A press inside bounds snaps position back to the committed offset and records the
			// down point as the drag origin.
			if (isInFlag) {
				touchTime = painter.getFrameTime();
				lastPoint = painter.getPointerDown();
				position.x = offset.x;
				position.y = offset.y;
				touchStart = new PointF(point.x, point.y);
			} else if (listener != null) {
				listener.onFlick();
			}
		}

		if (lastPoint != null) {

			// Position follows the pointer inversely: with offset.x 100, the press at x 50 and the
			// pointer at 80, position.x becomes 70.
			position.x = (offset.x - (point.x - lastPoint.x));
			position.y = (offset.y - (point.y - lastPoint.y));
			// Moving more than 30 pixels on either axis, or holding longer than 500 ms, reports a
			// flick on every such frame.
			if (Math.abs((point.x - lastPoint.x)) > 30 || Math.abs((point.y - lastPoint.y)) > 30 || painter.getFrameTime() - touchTime > 500) {
				if (listener != null) {
					listener.onFlick();
				}
			}
		}

		if (painter.hasPointerUp()) {
			if (lastPoint != null) {

				offset.x = (offset.x - (point.x - lastPoint.x));
				offset.y = (offset.y - (point.y - lastPoint.y));

				// Velocity is the reversed total displacement in pixels per second scaled by 0.1,
				// then applied per frame, so 200 pixels over 250 ms gives 80. A zero elapsed time
				// keeps the raw displacement.
				float vx = -(point.x - touchStart.x);
				float vy = -(point.y - touchStart.y);
				long delaT = painter.getFrameTime() - touchTime;
				if (delaT != 0) {
					vx = ((vx * 1000) / delaT) * 0.1f;
					vy = ((vy * 1000) / delaT) * 0.1f;
				}

				velocity = new PointF(vx, vy);

			}

			lastPoint = null;
			target = null;
		}

		if (lastPoint == null) {

			if (target != null) {
				// Each frame closes one eighth of the remaining distance and cancels any velocity.
				offset.x += (target.x - offset.x) / 8.0f;
				offset.y += (target.y - offset.y) / 8.0f;

				position.x += (target.x - position.x) / 8.0f;
				position.y += (target.y - position.y) / 8.0f;
				velocity.x *= 0.0f;
				velocity.y *= 0.0f;
				if (offset.x == target.x && offset.y == target.y && position.x == target.x && position.y == target.y) {
					target = null;
				}

			} else {
				offset.x += velocity.x;
				offset.y += velocity.y;

				position.x += velocity.x;
				position.y += velocity.y;
				// Inertia loses a fifth of its speed each frame.
				velocity.x *= 0.80;
				velocity.y *= 0.80;

			}

			if (Float.isNaN(position.x) || Float.isNaN(position.y)) {
				position.x = 0.0f;
				position.y = 0.0f;
			}

		}

		float maxY = height;
		float maxX = width;

		position.x = position.x < 0.0f ? 0.0f : position.x;
		position.x = position.x > maxX ? maxX : position.x;
		offset.x = offset.x < 0.0f ? 0.0f : offset.x;
		offset.x = offset.x > maxX ? maxX : offset.x;
		position.y = position.y < 0.0f ? 0.0f : position.y;
		position.y = position.y > maxY ? maxY : position.y;
		offset.y = offset.y < 0.0f ? 0.0f : offset.y;
		offset.y = offset.y > maxY ? maxY : offset.y;
	}

}
