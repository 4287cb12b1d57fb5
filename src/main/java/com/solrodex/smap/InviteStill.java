/*
 * Holds one invitation still parsed by fromJson. Several getters and setters with different names
 * share the lock and read-end fields, so a write through any setter is seen by every matching
 * getter.
 */
package com.solrodex.smap;

/** One invitation bonus still. lock flag 1 = unlocked; read-end flag 0 = unread. */
public class InviteStill {
	String stillId, extraId, fileName, imageUrl, title, episodeName, message;
	long size, timestamp;
	int lockFlag, readEndFlag;

	public String getStillId() { return stillId; }
	public String getId() { return stillId; }
	public String getItemId() { return stillId; }
	public String getExtraId() { return extraId; }
	public String getFileName() { return fileName; }
	public String getImageUrl() { return imageUrl; }
	public long getSize() { return size; }
	public long getTimestamp() { return timestamp; }
	public String getTitle() { return title; }
	public String getEpisodeName() { return episodeName; }
	public String getMessage() { return message; }
	public int getLockFlg() { return lockFlag; }
	public void setLockFlag(int flag) { lockFlag = flag; }
	/**
	 * isLocked and hasNotice give the same answer: true only when the lock flag is 0, so a flag of
	 * 2 counts as unlocked.
	 */
	public boolean isLocked() { return lockFlag == 0; }
	public boolean hasNotice() { return lockFlag == 0; }
	public int getReadEndFlag() { return readEndFlag; }
	public int getReadendFlg() { return readEndFlag; }
	public void setReadEndFlag(int flag) { readEndFlag = flag; }
	public void setReadFlg(int flag) { readEndFlag = flag; }
	public void setViewStatus(int flag) { readEndFlag = flag; }
	/**
	 * isUnread and isRead are exact opposites; any nonzero read-end flag counts as read.
	 */
	public boolean isUnread() { return readEndFlag == 0; }
	public boolean isRead() { return readEndFlag != 0; }

	/** One invitation still of the meta data settings. */
	public static InviteStill fromJson(org.json.JSONObject j) {
		InviteStill s = new InviteStill();
		s.stillId = j.optString("id", null);
		s.imageUrl = j.optString("url", null);
		s.fileName = j.optString("file", null);
		s.size = j.optLong("size");
		s.timestamp = j.optLong("time");
		// Missing flags give 0, so a still with no lock_flg or readend_flg key parses as locked
		// and unread.
		s.lockFlag = j.optInt("lock_flg");
		s.readEndFlag = j.optInt("readend_flg");
		s.title = j.optString("title", null); s.episodeName = j.optString("episode_name", null); s.message = j.optString("message", null);
		return s;
	}
}
