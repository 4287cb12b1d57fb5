/*
 * A chain node carrying a mutable integer id, which SortedNodeList overwrites with the sort key on
 * insertion.
 */
package com.solrodex.smap.scenario.tree;

public abstract class IdentifiedNode extends Node
{
	private int	id;
	
	@SuppressWarnings("unused")
	private IdentifiedNode() {
	}
	
	public IdentifiedNode(int id) 
	{
		this.id = id;
	}
	
	public int getId()
	{
		return id;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
}
