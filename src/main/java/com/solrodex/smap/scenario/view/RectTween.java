/*
 * Linearly tweens a RectF between two endpoints over a millisecond window set by setTime; a range
 * must be set before getRect. isDone, and so every getRect, getPoint and getX call, consumes one
 * addRepeat count whenever the window has passed, and reports not done until the counts run out.
 * getX and getPoint read the right and bottom edges, where setRange and setRangeXY store their
 * values.
 */
package com.solrodex.smap.scenario.view;

import android.graphics.PointF;
import android.graphics.RectF;

import com.solrodex.sgp.log.SgpLog;

public class RectTween {

	final static String TAG = RectTween.class.getSimpleName();
	
	private long startTime = 0;
	private long limitTime = 0;
	private int remaining = 0;

	private RectF fromRect = null;
	private RectF toRect = null;

	private float interpolate(long startTime,long now, long limit, float ff, float tf) {
		// With from 0, to 100, start 1000, limit 100 and now 1050, the result is 50. A zero limit
		// gives a float division whose result the next check replaces with tf.
		float result = (float) (ff + (tf - ff) * (now - startTime) / limit);
		if (limit == 0 || startTime + limit < now) {
			result = tf;
		}
		return result;
	}

	public static long framesToMillis(long frames) {
		// At 60 frames per second, 10 frames gives floor(166.67) = 166 ms.
		return (long) Math.floor(frames * 1000.0f / 60.0f);
	}

	private boolean isElapsed(long startTime,long now, long limit) {
		boolean elapsed = false;
		if (limit == 0) {
			elapsed = true;
		} else if (startTime + limit < now) {
			elapsed = true;
		}
		if (elapsed && remaining > 0) {
			--remaining;
			elapsed = false;
		}
		return elapsed;
	}

	public void addRepeat(int infinit) {
		this.remaining += infinit;

	}

	public void setRangeXY(int fx, int tx) {
		setRange(new PointF(fx, 0), new PointF( tx, 0));
	}

	public void setTime(long startTime, long limitTime){
		SgpLog.debug(TAG, "setStartTime startTime = " + startTime  + " limitTime = " + limitTime);
		this.startTime = startTime;
		this.limitTime = limitTime;
	}
	

	public void setRange(PointF from, PointF to) {
		this.fromRect = new RectF(0,0,from.x,from.y);
		this.toRect = new RectF(0,0,to.x,to.y);
	}
	public void setRectRange(RectF from, RectF to) {
		this.fromRect = new RectF(from);
		this.toRect =  new RectF(to);
	}

	
	public boolean isDone(long nowTime){
		return isElapsed(startTime, nowTime, limitTime);
	}


	public RectF getRect(long nowTime) {

		RectF img;

		if (isDone(nowTime)) {
			img = new RectF(toRect);
		} else {
			float nl = interpolate(startTime, nowTime, limitTime, fromRect.left, toRect.left);
			float nt = interpolate(startTime, nowTime, limitTime,fromRect.top, toRect.top);
			float nr = interpolate(startTime, nowTime, limitTime,fromRect.right, toRect.right);
			float nb = interpolate(startTime, nowTime, limitTime,fromRect.bottom, toRect.bottom);
			img = new RectF(nl, nt, nr, nb);
		}

		return img;
	}
	public PointF getPoint(long nowTime) {
		RectF rc = getRect(nowTime);
		PointF img = new PointF(rc.right,rc.bottom);
		return img;
	}

	public int getX(long nowTime) {
		RectF rc = getRect(nowTime);
		int img = (int) rc.right;
		return img;
	}
	
}
