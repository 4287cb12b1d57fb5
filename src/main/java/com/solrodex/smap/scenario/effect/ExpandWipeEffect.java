/*
 * Covers the screen with horizontal bands in the effect color that appear and thicken over the
 * effect's length. draw starts the tween on its first call, with progress rising from 0 to 80
 * bands, and sets done when the tween ends. update unlinks the node only once done and the
 * finished flag are both set, so the covered screen stays drawn until then.
 */
package com.solrodex.smap.scenario.effect;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.scenario.view.RectTween;
import com.solrodex.smap.scenario.resources.CanvasPainter;

public class ExpandWipeEffect extends EffectBase
{
	private RectTween	timer			= null;
	/**
	 * Splits the screen into 80 band slots; integer division drops any leftover rows.
	 */
	private int			bandHeight		= PrefKeys.screenHeight / 80;
	private boolean		done			= false;
	private int			direction		= 0;
	
	public ExpandWipeEffect(int id, int action)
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
			timer.setRangeXY(0, 80);
		}
		
		int progress = timer.getX(now);
		
		if (direction == 0)
		{
			for (int i = 0; i < progress; ++i)
			{
				Paint paint = new Paint();
				paint.setColor(getColor());
				paint.setAlpha(0xff);
				// Direction 0 counts bands up from the bottom. Each band's height is its slot
				// scaled by progress/80: with bandHeight 24 and progress 40, bands 79 down to 40
				// are drawn 12 pixels tall.
				int top = (79 - i) * bandHeight;
				int bottom = (int) (top + bandHeight * (progress / 80.f));
				
				Rect rect = new Rect();
				rect.set(0, top, PrefKeys.screenWidth, bottom);
				
				painter.drawRectArea(rect, paint);
			}
		}
		else if (direction == 1)
		{
			for (int i = 0; i < progress; ++i)
			{
				Paint paint = new Paint();
				paint.setColor(getColor());
				paint.setAlpha(0xff);
				// Direction 1 stacks the same bands from the top down.
				int top = i * bandHeight;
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
