/*
 * Abstract node of a doubly linked chain. replaceNext and replacePrev each swap one link and
 * return the old one, while insertAfter and unlink hand the rewiring of neighbours to NodeChain.
 * Subclasses supply onRemove, which also runs at finalization.
 */
package com.solrodex.smap.scenario.view;

public abstract class ChainNode {

	private ChainNode next = null;
	private ChainNode prev = null;

	public final ChainNode replaceNext(final ChainNode newNext) {
		final ChainNode old = next;
		this.next = newNext;
		return old;
	}

	public final ChainNode replacePrev(final ChainNode newPrev) {
		final ChainNode old = prev;
		this.prev = newPrev;
		return old;
	}

	public final void insertAfter(final ChainNode prev) {
		NodeChain.link(this, prev);
	}

	public abstract void onRemove();

	public final ChainNode getNext() {
		return next;
	}

	public final ChainNode getPrev() {
		return prev;
	}

	@Override
	protected void finalize() throws Throwable {
		onRemove();
		this.prev = null;
		this.next = null;
		super.finalize();
	}

	public final void unlink() {
		NodeChain.unlink(this);
	}

}
