/*
 * Draws horizontal bands in the effect color that thin out and vanish over the effect's length,
 * the reverse of the expanding wipe. The tween counts progress down from 80 to 0. draw starts it
 * on its first call and sets done at the end, and update unlinks the node only when done and
 * finished are both set.
 */
package com.solrodex.smap.scenario.effect;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.scenario.view.RectTween;
import com.solrodex.smap.scenario.resources.CanvasPainter;

public class ShrinkWipeEffect extends EffectBase
{
	private RectTween	timer			= null;
	private int			bandHeight		= PrefKeys.screenHeight / 80;
	private boolean		done			= false;
	private int			direction		= 0;
	
	public ShrinkWipeEffect(int id, int action)
	{
		super(id);
		this.direction = action;
	}
	
	@Override
	public void draw(CanvasPainter painter, PointF childPos)
	{
		long now = painter.getFrameTime();
		if (timer == null)
		{
			timer = new RectTween();
			timer.setTime(now, RectTween.framesToMillis((long) getId()));
			timer.setRangeXY(80, 0);
		}
		
		int progress = timer.getX(now);
		
		if (direction == 0)
			for (int i = 0; i < progress; ++i)
			{
				Paint paint = new Paint();
				paint.setColor(getColor());
				paint.setAlpha(0xff);
				// Direction 0 keeps the bands counted from the top. At progress 40 with bandHeight
				// 24, bands 0 to 39 are drawn 12 pixels tall, so both their count and their
				// thickness shrink.
				int top = i * bandHeight;
				int bottom = (int) (top + bandHeight * (progress / 80.f));
				
				Rect rect = new Rect();
				rect.set(0, top, PrefKeys.screenWidth, bottom);
				
				painter.drawRectArea(rect, paint);
			}
		else if (direction == 1)
		{
			for (int i = 0; i < progress; ++i)
			{
				Paint paint = new Paint();
				paint.setColor(getColor());
				paint.setAlpha(0xff);
				// Direction 1 keeps the same bands counted up from the bottom.
				int top = (79 - i) * bandHeight;
				int bottom = (int) (top + bandHeight * (progress / 80.f));
				
				Rect rect = new Rect();
				rect.set(0, top, PrefKeys.screenWidth, bottom);
				
				painter.drawRectArea(rect, paint);
			}
		}
		
		if (timer.isDone(now))
		{
			done = true;
		}
	}
	
	public boolean isDone()
	{
		return done;
	}
	
	@Override
	public boolean update(CanvasPainter painter)
	{
		if (isDone() && isFinished())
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
