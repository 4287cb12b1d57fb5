/*
 * Holds state shared by scene-graph effects: an id that subclasses pass to
 * RectTween.framesToMillis as the effect's length, a fill color, a fixed alpha and a finished
 * flag.
 */
package com.solrodex.smap.scenario.effect;

import com.solrodex.smap.scenario.tree.Node;

public abstract class EffectBase extends Node
{
	private int		id;
	/**
	 * Opaque black as ARGB.
	 */
	private int		color		= 0xff000000;
	private int		alpha		= 0xff;
	private boolean	finished	= false;
	
	EffectBase(int id)
	{
		this.id = id;
	}
	
	public void setColor(int color)
	{
		this.color = color;
	}
	
	public void setFinished(boolean finished)
	{
		this.finished = finished;
	}
	
	public int getId()
	{
		return id;
	}
	
	public int getColor()
	{
		return color;
	}
	
	public int getAlpha()
	{
		return alpha;
	}
	
	public boolean isFinished()
	{
		return finished;
	}
	
	
	
}
