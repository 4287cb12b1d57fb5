package com.solrodex.smap;

/** One startup-guide page and its list button image. */
public class EventEntry {
	String guideId, pageName, buttonUrl, buttonPath;
	long modifiedTime, buttonFileSize, buttonChecksum;

	public String getId() { return guideId; }
	public String getGuideId() { return guideId; }
	public String getPageName() { return pageName; }
	public long getModifiedTime() { return modifiedTime; }
	public String getImageName() { return buttonPath; }
	public String getButtonUrl() { return buttonUrl; }
	public long getButtonFileSize() { return buttonFileSize; }
	public long getButtonChecksum() { return buttonChecksum; }
	public String getButtonPath() { return buttonPath; }
}
