/*
 * Base for scene-graph nodes: a chain link that groups update and draw in turn, with an optional
 * owning Effect set from outside.
 */
package com.solrodex.smap.scenario.tree;

import android.graphics.PointF;

import com.solrodex.smap.scenario.view.ChainNode;
import com.solrodex.smap.scenario.view.effect.Effect;
import com.solrodex.smap.scenario.resources.CanvasPainter;

public abstract class Node extends ChainNode
{
	public abstract boolean update(CanvasPainter painter);
	
	public abstract void draw(CanvasPainter painter, PointF childPos);
	
	public void onAttach(Effect effect)
	{
	}
	
	private Effect	owner	= null;
	
	public void setOwner(Effect owner)
	{
		this.owner = owner;
	}
	
	public Effect getOwner()
	{
		return owner;
	}
}
