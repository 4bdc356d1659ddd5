package com.dordetia.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Storage Utility
 * 
 */

public class StorageUtils {
	
	/**
	 * Returns the free space on external storage in units of 1.5 MB
	 * 
	 * @return Free space
	 */
	public static int getFreeSpaceMb() {
		int result = 0;
		try {
			String sdcard = Environment.getExternalStorageDirectory().toString();
			StatFs stats = new StatFs(sdcard);
			float blocks = stats.getAvailableBlocks();
			float size = stats.getBlockSize();
			result = (int)(blocks*size / 1.5E06F); 
			return result;
		} catch (Exception ex) {
			return 0;
		}
	}
}
