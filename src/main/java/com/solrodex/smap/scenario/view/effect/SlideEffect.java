/*
 * Draws its owner with a vertical offset that grows from zero to the screen height over 10 frames,
 * timed from the first update. When the tween is done, it calls onAttach with itself, then
 * setOwner(null), then unlink on the owner node. It then detaches, so later updates draw nothing.
 * It reports itself as blocking.
 */
package com.solrodex.smap.scenario.view.effect;

import android.graphics.PointF;

import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.scenario.view.RectTween;
import com.solrodex.smap.scenario.resources.CanvasPainter;
import com.solrodex.smap.scenario.tree.Node;

public class SlideEffect extends Effect {

	public SlideEffect(Node node) {
		super(node);
	}
	private RectTween tween;
	
	private void initTween(long currentTime) {
		tween = new RectTween();
		tween.setTime(currentTime, RectTween.framesToMillis(10));
		tween.setRangeXY(0,PrefKeys.screenHeight);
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
				this.getOwner().onAttach(this);
				this.getOwner().setOwner(null);
				this.getOwner().unlink();
			}
			this.detach();
		}
		
		
	}
	
	@Override
	public boolean isBlocking() {
		return true;
	}
	
}
