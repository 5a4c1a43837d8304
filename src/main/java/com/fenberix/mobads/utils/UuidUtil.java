/*
 * Keeps one random identifier per storage location. getOrCreateUuid picks a base folder on
 * external storage when it is mounted, or the app's internal files directory otherwise. It reads
 * the first line of phone_uuid.tmp under the uuinfo subfolder, and creates and saves a new value
 * only when that read returns null or empty. Because the folder follows the current mount state,
 * the same device can read a different file, and get a different identifier, when storage
 * availability changes.
 */
package com.fenberix.mobads.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public final class UuidUtil {

	private static final String UUID_FILE_NAME = "phone_uuid.tmp";
	private static final String UUID_DIR_NAME = "/uuinfo";

	public static String getOrCreateUuid(Context ctx) {
		boolean exist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); 
		String sdkDir = exist ? (Environment.getExternalStorageDirectory()
				.getPath().toString()
				+ File.separator + "fenberix_ads_sdk") : (ctx.getFilesDir()
				.getAbsolutePath() + File.separator + "fenberix_ads_sdk");
		String uuDir = sdkDir + UUID_DIR_NAME;
		String phone_uuid = readFirstLine(uuDir, UUID_FILE_NAME);
		if (phone_uuid == null || phone_uuid.length() == 0) {
			phone_uuid = generateUuid();
			writeToFile(uuDir, phone_uuid, UUID_FILE_NAME);
		}
		return phone_uuid;
	}

	public static String generateUuid() {
		// A random UUID with its hyphens removed, which leaves 32 lowercase hex characters.
		return UUID.randomUUID().toString().replaceAll("-", "").trim();
	}

	@SuppressWarnings("unused")
	private static String getSdkDirectory(Context ctx) {
		boolean exist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); 
		return exist ? (Environment.getExternalStorageDirectory().getPath()
				.toString() + File.separator + "fenberix_ads_sdk") : (ctx
				.getFilesDir().getAbsolutePath()
				+ File.separator + "fenberix_ads_sdk");
	}

	/**
	 * Creates the directory chain if needed and overwrites the file. Write errors are only logged,
	 * so getOrCreateUuid still returns the new value even when it was not saved.
	 */
	private static void writeToFile(String dir, String strWrite, String fileName) {
		File phoneUUID = new File(dir);
		if (!phoneUUID.exists())
			phoneUUID.mkdirs(); 
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(dir + File.separator
					+ fileName));
			bw.write(strWrite);
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bw != null)
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Returns "" when the file is missing, null when it exists but is empty, and otherwise its
	 * first line. Both empty cases make the caller generate and write a new identifier.
	 */
	private static String readFirstLine(String dir, String fileName) {
		String result = "";
		BufferedReader br = null;
		try {
			File file = new File(dir + File.separator + fileName);
			if (!file.exists())
				return result;
			br = new BufferedReader(new FileReader(file));
			result = br.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return result;
	}
}
