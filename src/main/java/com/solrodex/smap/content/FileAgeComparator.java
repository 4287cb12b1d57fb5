package com.solrodex.smap.content;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts files oldest first (by last-modified time), so the downloaders delete files[0], the oldest
 * download, when storage runs short. The task argument (the calling download task) is unused.
 */
class FileAgeComparator implements Comparator<File> {

	FileAgeComparator(Object task) {
	}

	@Override
	public int compare(File a, File b) {
		// Long.compare avoids subtraction overflow; a missing file reads as time 0 and sorts
		// first.
		return Long.compare(a.lastModified(), b.lastModified());
	}
}
