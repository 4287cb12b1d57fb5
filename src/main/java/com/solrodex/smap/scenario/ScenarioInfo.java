/*
 * Holds a scenario's title, page count and ready flag; only the page count has a getter.
 */
package com.solrodex.smap.scenario;

public class ScenarioInfo {
	private String title = "";
	private int pages = 0;
	private boolean ready = false;
	
	public int getPages() {
		return pages;
	}
	public void setPages(int pages) {
		this.pages = pages;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setReady(boolean ready) {
		this.ready = ready;
	}
	
}
