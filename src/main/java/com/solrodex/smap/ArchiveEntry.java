package com.solrodex.smap;

/** One asset image of the meta data; filePath is its URL. */
public class ArchiveEntry {
	String filePath, fileName;
	long fileSize, fileDate;

	public String getFilePath() { return filePath; }
	public long getFileSize() { return fileSize; }
	public long getFileDate() { return fileDate; }
	public String getFileName() { return fileName; }
}
