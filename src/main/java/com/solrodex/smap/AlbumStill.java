/*
 * Holds one album still parsed by fromJson. Several getters and setters with different names read
 * or write the same fields, so a change made through any of them is seen through all of them.
 */
package com.solrodex.smap;

/** One still of an album; groupId is the owning album's id (= its product id). */
public class AlbumStill {
	/**
	 * fromJson does not read groupId; AlbumItem.fromJson sets it to the album's id after parsing.
	 */
	String stillId, groupId, fileName, title, episodeName, message;
	int contentStatus, readEndFlag, value;

	public String getStillId() { return stillId; }
	public String getName() { return stillId; }
	public String getGroupId() { return groupId; }
	public String getProductId() { return groupId; }
	public String getFileName() { return fileName; }
	public String getThumbnailName() { return fileName; }
	public String getTitle() { return title; }
	public String getPhotoTitle() { return title; }
	public String getEpisodeName() { return episodeName; }
	public String getMessage() { return message; }
	public int getContentStatus() { return contentStatus; }
	public int getStatus() { return contentStatus; }
	public int getValue() { return value; }
	public int getReadEndFlag() { return readEndFlag; }
	public int getReadendFlg() { return readEndFlag; }
	public void setReadEndFlag(int flag) { readEndFlag = flag; }
	public void setReadFlg(int flag) { readEndFlag = flag; }
	public void setViewStatus(int flag) { readEndFlag = flag; }
	/**
	 * Any nonzero read-end flag counts as read, so a value of 2 makes isUnread false and isRead
	 * true.
	 */
	public boolean isUnread() { return readEndFlag == 0; }
	public boolean isRead() { return readEndFlag != 0; }

	/** One still of an album in the meta data. */
	public static AlbumStill fromJson(org.json.JSONObject j) {
		AlbumStill st = new AlbumStill();
		st.stillId = j.optString("id", null);
		st.value = j.optInt("value");
		st.readEndFlag = j.optInt("readend_flg");
		// Missing string keys give null and missing number keys give 0.
		st.fileName = j.optString("name", null); st.contentStatus = j.optInt("content_status");
		st.title = j.optString("title", null); st.episodeName = j.optString("episode_name", null); st.message = j.optString("message", null);
		return st;
	}
}
