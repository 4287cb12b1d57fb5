/*
 * Holds one scenario still parsed by fromJson. Groups of getters and setters with different names
 * read or write the same lock and read-end fields.
 */
package com.solrodex.smap;

/** One story still of a scenario. lock flag 1 = obtained; read-end flag 0 = unread. */
public class ItemDetailData {
	String stillId, fileName, scenarioId, title, episodeName, message;
	int contentStatus, lockFlag, readEndFlag;

	public String getStillId() { return stillId; }
	public String getItemId() { return stillId; }
	public String getDetailId() { return stillId; }
	public String getName() { return stillId; }
	public String getFileName() { return fileName; }
	public String getThumbnailName() { return fileName; }
	public String getScenarioId() { return scenarioId; }
	public String getTitle() { return title; }
	public String getPhotoTitle() { return title; }
	public String getEpisodeName() { return episodeName; }
	public String getMessage() { return message; }
	public int getContentStatus() { return contentStatus; }

	public int getLockFlag() { return lockFlag; }
	public int getLockFlg() { return lockFlag; }
	/**
	 * Here getStatus returns the lock flag, not contentStatus, unlike AlbumStill.getStatus;
	 * setStatus writes the lock flag too.
	 */
	public int getStatus() { return lockFlag; }
	public void setLockFlag(int flag) { lockFlag = flag; }
	public void setLockFlg(int flag) { lockFlag = flag; }
	public void setStatus(int flag) { lockFlag = flag; }
	/**
	 * Only a lock flag of 0 counts as locked; any other value is treated as obtained.
	 */
	public boolean isLocked() { return lockFlag == 0; }

	public int getReadEndFlag() { return readEndFlag; }
	public int getReadendFlg() { return readEndFlag; }
	public void setReadEndFlag(int flag) { readEndFlag = flag; }
	public void setReadFlg(int flag) { readEndFlag = flag; }
	public void setReadFlag(int flag) { readEndFlag = flag; }
	public void setViewStatus(int flag) { readEndFlag = flag; }
	/**
	 * Any nonzero read-end flag counts as read, so isUnread and isRead are always opposite.
	 */
	public boolean isUnread() { return readEndFlag == 0; }
	public boolean isRead() { return readEndFlag != 0; }

	/** One still of a scenario in the meta data. */
	public static ItemDetailData fromJson(org.json.JSONObject j) {
		ItemDetailData d = new ItemDetailData();
		d.stillId = j.optString("id", null);
		// The file name comes from the "name" key. Missing keys give null strings and 0 flags, so
		// by default a still parses as locked and unread.
		d.fileName = j.optString("name", null);
		d.lockFlag = j.optInt("lock_flg");
		d.readEndFlag = j.optInt("readend_flg");
		d.title = j.optString("title", null); d.episodeName = j.optString("episode_name", null); d.message = j.optString("message", null);
		d.contentStatus = j.optInt("content_status");
		return d;
	}
}
