/*
 * Draws its owner with a vertical offset that shrinks from the screen height to zero over 10
 * frames, with the tween timed from the first update's frame time. Once the tween is done, it
 * calls setOwner(null) on the owner node and detaches, so further updates draw nothing. It reports
 * itself as blocking.
 */
package com.solrodex.smap.scenario.view.effect;

import android.graphics.PointF;

import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.scenario.view.RectTween;
import com.solrodex.smap.scenario.resources.CanvasPainter;
import com.solrodex.smap.scenario.tree.Node;

public class FadeEffect extends Effect {

	public FadeEffect(Node node) {
		super(node);
	}
	private RectTween tween;
	
	private void initTween(long currentTime) {
		tween = new RectTween();
		tween.setTime(currentTime, RectTween.framesToMillis(10));
		tween.setRangeXY(PrefKeys.screenHeight,0);
	}

	
	@Override
	public void update(CanvasPainter painter, PointF offsetPoint) {
		long currentTime = painter.getFrameTime();
		if(tween == null){
			initTween(currentTime);
		}
		tween.getX(currentTime);
		super.update(painter, new PointF(offsetPoint.x,offsetPoint.y + tween.getX(currentTime)));
		
		if(tween.isDone(currentTime)){
			if(this.getOwner() != null){
				this.getOwner().setOwner(null);
			}
			this.detach();
		}
		
		
	}
	
	@Override
	public boolean isBlocking() {
		return true;
	}
	
}
