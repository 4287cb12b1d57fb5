/*
 * Keeps a chain of ChainNodes between two sentinels, linked so that walking prev from head reaches
 * tail. The constructor's link leaves head.prev as tail and tail.next as head. append inserts each
 * new node right after tail, so the earliest appended node sits next to head. size and clear walk
 * prev from head until they reach tail.
 */
package com.solrodex.smap.scenario.view;

public class NodeChain {

	public static void link(final ChainNode next, final ChainNode prev) {
		final ChainNode old = next.getPrev();
		next.replacePrev(prev);
		prev.replacePrev(old);
		prev.replaceNext(next);
		if(null != old) {
			old.replaceNext(prev);
		}
	}

	/**
	 * Both neighbours must be non-null. A node whose runtime class has the given name is left in
	 * place.
	 */
	public static void unlink(final ChainNode toRemove) {
		if(!toRemove.getClass().getName().equals("com.solrodex.android.Novels.ChainsObjectManager.ChainsTerminal")) {
			final ChainNode next = toRemove.getNext();
			final ChainNode prev = toRemove.getPrev();
			next.replacePrev(prev);
			prev.replaceNext(next);
			toRemove.onRemove();
		}

	}

	public int size() {
		int count = 0;
		if( null != this.getHead()){
			ChainNode target = this.getHead().getPrev();
			while(target != null && target != this.getTail()){
				target = target.getPrev();
				++count;
			}
		}
		return count;
	}

	public boolean isEnd(final ChainNode value) {
		return this.getTail() == value;
	}

	public ChainNode getHead() {
		return head;
	}

	public boolean isHead(final ChainNode value) {
		return this.getHead() == value;
	}

	public ChainNode getTail() {
		return tail;
	}

	public void clear() {
		if(null != this.getHead()) {
			while(!this.isEnd(this.getHead().getPrev())) {
				unlink(this.getHead().getPrev());
			}
		}
		System.gc();
	}

	private ChainNode head = new Sentinel();
	private ChainNode tail = new Sentinel();

	public NodeChain() {
		this.head.insertAfter(tail);
	}
	
	public void append(ChainNode chainNode) {
		link(getTail().getNext(), chainNode);
	}

	private class Sentinel extends ChainNode {
		@Override
		public void onRemove() {
		}
	}

}
