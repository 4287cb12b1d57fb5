/*
 * Keeps IdentifiedNode children ordered by id, walking from the head side through getPrev until
 * isEnd. insertWithReplace stamps the child with the sort id. When asked, it swaps the child in
 * for a node with the same id; otherwise it links the child at the first node with a larger id, or
 * beside the tail. onHold updates every child.
 */
package com.solrodex.smap.scenario.tree;

import com.solrodex.smap.scenario.view.ChainNode;
import com.solrodex.smap.scenario.view.NodeChain;
import com.solrodex.smap.scenario.resources.CanvasPainter;

public class SortedNodeList extends NodeGroup
{
	public IdentifiedNode findById(int id)
	{
		IdentifiedNode node = null;
		// Returns the first match in walk order, or null when there is none; getHead() must be
		// non-null.
		for (ChainNode cursor = getHead().getPrev(); cursor != null
				&& !isEnd(cursor); cursor = cursor.getPrev())
		{
			IdentifiedNode idn = (IdentifiedNode) cursor;
			if (idn.getId() == id)
			{
				node = idn;
				break;
			}
		}
		return node;
	}
	
	public void insert(int sortId, IdentifiedNode child)
	{
		insertWithReplace(sortId, child, false);
	}
	
	public void insertWithReplace(int sortId, IdentifiedNode newChild,
			boolean eliminateReplacements)
	{
		/*
		 * Keep the list sorted by id; optionally replace a node that has the
		 * same id
		 */
		boolean linked = false;
		newChild.setId(sortId);
		if (eliminateReplacements)
		{
			for (ChainNode cursor = getHead().getPrev(); cursor != null
					&& !isEnd(cursor); cursor = cursor.getPrev())
			{
				// Ids grow along the walk, so once a larger id is reached no equal id can follow.
				if (((IdentifiedNode) cursor).getId() > sortId)
				{
					break;
				}
				if (((IdentifiedNode) cursor).getId() == sortId)
				{
					// Only the first node with an equal id is replaced; any later duplicates stay
					// in the list.
					NodeChain.unlink(cursor);
					NodeChain.link(cursor.getNext(), newChild);
					linked = true;
					break;
				}
			}
		}
		
		if (!linked)
		{
			for (ChainNode cursor = getHead().getPrev(); cursor != null
					&& !isEnd(cursor); cursor = cursor.getPrev())
			{
				if (((IdentifiedNode) cursor).getId() > sortId)
				{
					// With ids {1,3,5} and sortId 4, the scan stops at 5 and links the child
					// there.
					NodeChain.link(cursor.getNext(), newChild);
					linked = true;
					break;
				}
			}
			
			if (!linked)
			{
				/*
				 * No node with a larger id: link next to the tail
				 */
				NodeChain.link(getTail().getNext(), newChild);
			}
		}
	}
	
	@Override
	public boolean onHold(CanvasPainter painter)
	{
		// Unlike NodeGroup.onHold, every child is updated whatever its update returns, and the
		// result is always false.
		boolean result = false;
		ChainNode cursor = getHead().getPrev();
		while (cursor != null && !isEnd(cursor))
		{
			((IdentifiedNode) cursor).update(painter);
			cursor = cursor.getPrev();
		}
		return result;
	}
	
}
