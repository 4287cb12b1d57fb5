package com.solrodex.smap;

/** One asset image of the meta data; filePath is its URL. */
public class ArchiveEntry {
	String filePath, fileName;
	long fileSize, fileDate;

	public String getFilePath() { return filePath; }
	public long getFileSize() { return fileSize; }
	public long getFileDate() { return fileDate; }
	public String getFileName() { return fileName; }

	/** One item of the meta data "assets" list. */
	public static ArchiveEntry fromJson(org.json.JSONObject j) {
		ArchiveEntry e = new ArchiveEntry();
		// "url" goes to filePath and "file" to fileName. Missing keys give null, and a missing
		// size or date gives 0.
		e.filePath = j.optString("url", null);
		e.fileName = j.optString("file", null);
		e.fileSize = j.optLong("size");
		e.fileDate = j.optLong("date");
		return e;
	}
}
