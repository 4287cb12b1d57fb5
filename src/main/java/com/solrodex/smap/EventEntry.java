/*
 * Holds one startup guide parsed by fromJson, with its page name, modified time and button image
 * fields.
 */
package com.solrodex.smap;

/** One startup-guide page and its list button image. */
public class EventEntry {
	String guideId, pageName, buttonUrl, buttonPath;
	/**
	 * buttonChecksum holds the button's "time" value, not a computed checksum.
	 */
	long modifiedTime, buttonFileSize, buttonChecksum;

	public String getId() { return guideId; }
	public String getGuideId() { return guideId; }
	public String getPageName() { return pageName; }
	public long getModifiedTime() { return modifiedTime; }
	/**
	 * getImageName returns the button's file name, the same value as getButtonPath.
	 */
	public String getImageName() { return buttonPath; }
	public String getButtonUrl() { return buttonUrl; }
	public long getButtonFileSize() { return buttonFileSize; }
	public long getButtonChecksum() { return buttonChecksum; }
	public String getButtonPath() { return buttonPath; }

	/** One item of the meta data "startup_guides" list. */
	public static EventEntry fromJson(org.json.JSONObject j) {
		EventEntry e = new EventEntry();
		e.guideId = j.optString("guide_id", null);
		e.pageName = j.optString("page_name", null);
		e.modifiedTime = j.optLong("modified");
		org.json.JSONObject o = j.optJSONObject("button");
		// Without a button object, all four button fields stay null or 0.
		if (o != null) {
			e.buttonUrl = o.optString("url", null); e.buttonPath = o.optString("file", null); e.buttonFileSize = o.optLong("size"); e.buttonChecksum = o.optLong("time");
		}
		return e;
	}
}
