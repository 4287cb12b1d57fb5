/*
 * Fills the whole screen with the effect color at the base alpha for the effect's length, then
 * removes itself. The tween only measures time, and whichever of draw or update runs first starts
 * it. update unlinks the node as soon as the tween ends, without waiting for the finished flag.
 */
package com.solrodex.smap.scenario.effect;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.scenario.view.RectTween;
import com.solrodex.smap.scenario.resources.CanvasPainter;

public class FadeEffect extends EffectBase
{
	private RectTween	timer	= null;
	private boolean		done	= false;
	
	public FadeEffect(int id)
	{
		super(id);
	}
	
	/**
	 * Sets no range, so only the duration and isDone are used.
	 */
	private void initTimer(long time)
	{
		timer = new RectTween();
		timer.setTime(time, RectTween.framesToMillis((long) getId()));
	}
	
	@Override
	public void draw(CanvasPainter painter, PointF childPos)
	{
		long now = painter.getFrameTime();
		if (timer == null) initTimer(now);
		
		Paint paint = new Paint();
		paint.setColor(getColor());
		paint.setAlpha(getAlpha());
		
		Rect rect = new Rect();
		rect.set(0, 0, PrefKeys.screenWidth, PrefKeys.screenHeight);
		painter.drawRectArea(rect, paint);
	}
	
	public boolean isDone()
	{
		return done;
	}
	
	@Override
	public boolean update(CanvasPainter painter)
	{
		long now = painter.getFrameTime();
		if (timer == null) initTimer(now);
		if (timer.isDone(now)) done = true;
		
		if (isDone())
		{
			unlink();
		}
		return false;
	}
	
	@Override
	public void onRemove()
	{
	}
	
}
