/*
 * Holds one news item parsed by fromJson. The read-status getters and setters with different names
 * all share readStatus.
 */
package com.solrodex.smap;

/** One news item (the "rewards" list). Read status 0 = unread. */
public class Mail {
	/**
	 * fromJson sets name and title to the same value.
	 */
	String newsId, baseName, title, name;
	long timestamp;
	int readStatus, count;
	boolean flagged;

	public String getNewsId() { return newsId; }
	public String getId() { return newsId; }
	public String getItemId() { return newsId; }
	public String getBaseName() { return baseName; }
	public long getTimestamp() { return timestamp; }
	public String getTitle() { return title; }
	public String getName() { return name; }
	public int getCount() { return count; }
	public boolean isFlagged() { return flagged; }
	public int getReadStatus() { return readStatus; }
	public int getReadEndFlag() { return readStatus; }
	public int getReadendFlg() { return readStatus; }
	public void setReadStatus(int flag) { readStatus = flag; }
	public void setReadEndFlag(int flag) { readStatus = flag; }
	public void setReadFlg(int flag) { readStatus = flag; }
	public void setStatus(int flag) { readStatus = flag; }

	/** One item of the meta data "news" list. */
	public static Mail fromJson(org.json.JSONObject j) {
		Mail m = new Mail();
		// news_id takes precedence and id is the fallback: {"id":"7"} gives newsId 7, and with
		// neither key it is null.
		m.newsId = j.optString("news_id", j.optString("id", null));
		m.name = m.title = j.optString("name", null);
		m.count = j.optInt("count");
		m.baseName = j.optString("base_name", null);
		m.timestamp = j.optLong("timestamp");
		// readStatus comes from readend_flg and is 0 when the key is missing, which marks the item
		// unread.
		m.readStatus = j.optInt("readend_flg");
		return m;
	}
}
