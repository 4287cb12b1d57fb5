/*
 * Draws a full-screen rectangle in the effect color whose alpha tweens from 255 down to 0 over the
 * effect's length, so the color clears away to show what lies beneath. draw starts the tween on
 * its first call and marks done when it ends. update unlinks the node only once done and finished
 * are both set.
 */
package com.solrodex.smap.scenario.effect;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.scenario.view.RectTween;
import com.solrodex.smap.scenario.resources.CanvasPainter;

public class FadeOutEffect extends EffectBase
{
	private RectTween	timer	= null;
	private boolean		done	= false;
	
	FadeOutEffect(int id)
	{
		super(id);
	}
	
	@Override
	public void draw(CanvasPainter painter, PointF childPos)
	{
		long now = painter.getFrameTime();
		if (timer == null)
		{
			timer = new RectTween();
			timer.setTime(now, RectTween.framesToMillis((long) getId()));
			timer.setRangeXY(0xff, 0x00);
		}
		
		// The alpha is sampled from the frame time, not from a count of draw calls.
		int alpha = timer.getX(now);
		Paint paint = new Paint();
		paint.setColor(getColor());
		paint.setAlpha(alpha);
		
		painter.drawRectArea(new Rect(0, 0, PrefKeys.screenWidth, PrefKeys.screenHeight), paint);
		
		if (timer.isDone(now))
		{
			setDone(true);
		}
	}
	
	public boolean isDone()
	{
		return done;
	}
	
	@Override
	public boolean update(CanvasPainter painter)
	{
		if (isDone() && isFinished()) unlink();
		return false;
	}
	
	@Override
	public void onRemove()
	{
	}
	
	public void setDone(boolean done)
	{
		this.done = done;
	}
}
