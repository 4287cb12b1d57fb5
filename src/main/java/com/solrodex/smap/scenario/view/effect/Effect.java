/*
 * Base for per-frame decorations attached to a Node. update draws the owner at the given offset
 * while one is set, and detach drops the owner so later updates draw nothing. isBlocking defaults
 * to false.
 */
package com.solrodex.smap.scenario.view.effect;

import android.graphics.PointF;

import com.solrodex.smap.scenario.resources.CanvasPainter;
import com.solrodex.smap.scenario.tree.Node;

public abstract class Effect {

	private boolean active = false;

	public Effect(Node owner) {
		this.setOwner(owner);
	}

	public void update(CanvasPainter painter, PointF offsetPoint) {
		if (getOwner() != null) {
			getOwner().draw(painter, offsetPoint);
		}
	}

	protected void setOwner(Node owner) {
		this.owner = owner;
	}

	public boolean isBlocking() {
		return false;
	}

	public Node getOwner() {
		return owner;
	}

	public void detach() {
		setOwner(null);
	}

	private Node owner = null;

}
