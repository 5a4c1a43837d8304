/*
 * Reports total and available space in whole megabytes, using StatFs, for external storage and for
 * the internal data partition. The summary joins external free and total sizes as "free,total" and
 * falls back to "0,0" when external storage is not mounted. The external size helpers return -1
 * when storage is unmounted, and any helper returns -1 when StatFs fails.
 */
package com.fenberix.mobads.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class StorageInfo {
	
	
	private static String getStorageSizeSummary(){
		//外置内存总大小
		long externalTotalSize = -1;
		//外置内存可用大小
		long externalUsableSize = -1;
		// Unmounted storage reports "0,0" rather than the helpers' -1 values.
		String sizeSummary = "0,0";
		if(isExternalStorageMounted()){
			externalUsableSize = getExternalStorageFreeMb();
			externalTotalSize = getExternalStorageTotalMb();
			// Free space comes first; for example, 1024 MB free of 8192 MB gives "1024,8192".
			sizeSummary = externalUsableSize + "," +externalTotalSize;
			
		}

		return sizeSummary;
	}
	
	private static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private static long getExternalStorageTotalMb() {
		long totalSize = -1;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			totalSize = getTotalMb(Environment.getExternalStorageDirectory());
		}
		return totalSize;
	}

	private static long getInternalStorageTotalMb() {
		return getTotalMb(Environment.getDataDirectory());
	}
	
	private static long getExternalStorageFreeMb() {
		long usableSize = -1;
		if (isExternalStorageMounted()) {
			usableSize = getAvailableMb(Environment
					.getExternalStorageDirectory());
		}
		return usableSize;
	}

	private static long getInternalStorageFreeMb() {
		return getAvailableMb(Environment.getDataDirectory());
	}
	
	
	@SuppressWarnings("deprecation")
	private static long getTotalMb(File path) {
		long totalSize = -1;
		StatFs stat = null;
		try {
			stat = new StatFs(path.getPath());
			int version = Build.VERSION.SDK_INT;
			// API 18 added the long getters; older releases fall back to the int versions.
			if (version >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				long blockSize = stat.getBlockSizeLong();
				long totalBlocks = stat.getBlockCountLong();
				// For example, 2,000,000 blocks of 4096 bytes is 8,192,000,000 bytes, which
				// divided by 1024 twice gives 7812 MB after truncation.
				totalSize = totalBlocks * blockSize / 1024 / 1024;
			} else {
				int blockSize = stat.getBlockSize();
				int totalBlocks = stat.getBlockCount();
				// Casting to long before multiplying keeps the int product from overflowing on
				// volumes above 2 GB.
				totalSize = (long) totalBlocks * blockSize / 1024 / 1024;
			}

		} catch (Exception e) {

		}
		// Any exception from StatFs is swallowed, which leaves the -1 result.
		return totalSize;
	}
	
	@SuppressWarnings("deprecation")
	private static long getAvailableMb(File path) {
		long availableSize = -1;
		StatFs stat = null;
		try {
			stat = new StatFs(path.getPath());
			int version = Build.VERSION.SDK_INT;
			if (version >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				long blockSize = stat.getBlockSizeLong();
				// Available blocks count only the space open to apps, excluding blocks reserved
				// for root.
				long availableBlocks = stat.getAvailableBlocksLong();
				availableSize = availableBlocks * blockSize / 1024 / 1024;
			} else {
				int blockSize = stat.getBlockSize();
				int availableBlocks = stat.getAvailableBlocks();
				availableSize = (long) availableBlocks * blockSize / 1024 / 1024;
			}

		} catch (Exception e) {

		}
		// As in getTotalMb, any StatFs failure returns -1.
		return availableSize;
	}
	

}
