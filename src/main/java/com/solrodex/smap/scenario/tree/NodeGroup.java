package com.solrodex.smap.scenario.tree;

import android.graphics.PointF;

import com.solrodex.smap.scenario.view.ChainNode;
import com.solrodex.smap.scenario.view.NodeChain;
import com.solrodex.smap.scenario.resources.CanvasPainter;

public class NodeGroup extends NodeChain
{
	/**
	 * Always returns false. The walk starts at the tail's next link and stops at null or the head.
	 */
	public boolean onHold(CanvasPainter painter)
	{
		if (getTail() != null)
		{
			ChainNode node = getTail().getNext();
			/* The cursor advances while each node's update returns true */
			while (node != null && node != getHead() && ((Node) node).update(painter))
			{
				node = node.getNext();
			}
		}
		return false;
	}
	
	public void drawChildren(CanvasPainter painter, PointF childPos)
	{
		/* Draw every node from the head side up to the tail */
		if (getHead() != null)
		{
			// Follows prev links from the head, so nodes are drawn in the reverse of the onHold
			// direction.
			ChainNode node = getHead().getPrev();
			while (node != null && node != getTail())
			{
				((Node) node).draw(painter, childPos);
				node = node.getPrev();
			}
		}
	}
}
