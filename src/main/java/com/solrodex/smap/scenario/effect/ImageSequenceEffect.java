/*
 * Plays an 11-frame bitmap animation by tweening a frame index from 0 to 10 over the effect's
 * length. draw loads a frame's bitmap only when the index changes, recycling the previous one, and
 * paints it at the child position shifted down 160 pixels. update starts the tween if draw has not
 * done so, sets done when it ends and unlinks once finished is also set. onRemove recycles the
 * last bitmap.
 */
package com.solrodex.smap.scenario.effect;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.solrodex.smap.scenario.view.RectTween;
import com.solrodex.smap.scenario.resources.BitmapLoader;
import com.solrodex.smap.scenario.resources.CanvasPainter;

public class ImageSequenceEffect extends EffectBase
{
	public static final String[]	framePaths		=
													{
			"commons/effect.png", "commons/effect2.png", "commons/effect3.png",
			"commons/effect4.png", "commons/effect5.png", "commons/effect6.png",
			"commons/effect7.png", "commons/effect8.png", "commons/effect9.png",
			"commons/effect10.png", "commons/effect11.png" };
	private RectTween				timer			= null;
	private Bitmap					frame			= null;
	/**
	 * -1 matches no index, so the first draw always loads a frame.
	 */
	private int						frameIndex		= -1;
	private boolean					done			= false;
	public ImageSequenceEffect(int id)
	{
		super(id);
	}
	
	private void initTimer(long time)
	{
		timer = new RectTween();
		timer.setTime(time, RectTween.framesToMillis((long) getId()));
		timer.setRangeXY(0, framePaths.length - 1);
	}
	
	@Override
	public void draw(CanvasPainter painter, PointF childPos)
	{
		long time = painter.getFrameTime();
		if (timer == null)
		{
			initTimer(time);
		}
		
		int frame = timer.getX(time);
		if (frame != frameIndex)
		{
			/* Load the bitmap only when the frame changes */
			frameIndex = frame;
			// The old frame is recycled before it is replaced, so this effect holds at most one
			// bitmap.
			if (this.frame != null) this.frame.recycle();
			this.frame = null;
			this.frame = BitmapLoader.getInstance().loadBitmapWithMapper(framePaths[frameIndex]);
		}
		painter.drawBitmapAt(this.frame, (int) (0 + childPos.x), (int) (0 + childPos.y + 160), null);
	}
	
	public boolean isDone()
	{
		return done;
	}
	
	@Override
	public boolean update(CanvasPainter painter)
	{
		long time = painter.getFrameTime();
		if (timer == null)
		{
			initTimer(time);
		}
		
		if (timer.isDone(time))
		{
			done = true;
		}
		
		if (isDone() && isFinished())
		{
			unlink();
		}
		return false;
	}
	
	@Override
	public void onRemove()
	{
		if (this.frame != null)
		{
			this.frame.recycle();
			frame = null;
		}
	}
}
