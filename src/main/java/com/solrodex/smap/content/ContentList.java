/*
 * Wraps a list of chapters and returns that same list reference unchanged.
 */
package com.solrodex.smap.content;

import com.solrodex.smap.Chapter;

import java.util.List;

public final class ContentList {

	private final List<Chapter> items;

	public ContentList(List<Chapter> list) {
		items = list;
	}

	public List<Chapter> getItems() {
		return items;
	}
}
