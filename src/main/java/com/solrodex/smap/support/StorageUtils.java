/*
 * Free-space queries through StatFs, computed as available blocks times block size; -1 means no
 * size was computed.
 */
package com.solrodex.smap.support;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class StorageUtils {

    /**
     * 利用可能な外部ストレージ空き容量を取得します。
     * @return 空き容量 (バイト)
     */
    public static long getFreeExternalBytes() {
    	long freeSpace = -1;
    	File file = Environment.getExternalStorageDirectory();
        if (file != null) {
	       StatFs statFs = new StatFs(file.getPath());
	       long blockSize = statFs.getBlockSize();
	       long availableBlocks = statFs.getAvailableBlocks();
	       // For example, 1000 available blocks of 4096 bytes give 4,096,000 bytes.
	       freeSpace = availableBlocks * blockSize;
        }
        return freeSpace;
    }

    public static long getFreeBytes(String path) {
    	long freeSpace = -1;
    	File file = new File(path);
        if (file != null) {
	       StatFs statFs = new StatFs(file.getPath());
	       long blockSize = statFs.getBlockSize();
	       long availableBlocks = statFs.getAvailableBlocks();
	       freeSpace = availableBlocks * blockSize;
        }
        return freeSpace;
    }

	public static boolean hasSpace(long size, String path) {
		// A size exactly equal to the free space counts as enough.
		return size <= getFreeBytes(path);
	}

	public static long getFreeMegabytes(String path) {
		// Integer division truncates, so 3,500,000 bytes give 3 and a result of -1 gives 0.
		return getFreeBytes(path) / 1024 / 1024;
	}
}
