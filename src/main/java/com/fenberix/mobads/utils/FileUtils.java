/*
 * Small file and string helpers: an MD5 hex digest, a chmod through the shell, single-file
 * deletion and appending lines to one error log under the SDK's root path. Each method prints or
 * swallows its own exceptions.
 */
package com.fenberix.mobads.utils;

import com.fenberix.mobads.constants.FenberixAdsConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileUtils {

	/**
	 * Hashes the string's bytes in the platform default charset; null or empty input returns "",
	 * and if MD5 is unavailable the decimal hashCode string is returned instead.
	 */
	public static String md5(String str) {
		if(str == null || str.length() == 0)
			return "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(str.getBytes());
			byte[] messageDigest = digest.digest();
			return toHex(messageDigest);
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(str.hashCode());
		}
	}
	
	public static void chmodFile(String filePath){
		try {
			String command = "chmod 644 "+filePath;  
            Runtime runTime = Runtime.getRuntime();
            runTime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Masks each byte to 0–255 and pads single digits, so byte -1 becomes "ff" and 10 becomes
	 * "0a", two characters per byte.
	 */
	private static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		String tmp = null;
		for (int n = 0; n < data.length; n++) {
			tmp = (Integer.toHexString(data[n] & 0XFF));
			if (tmp.length() == 1) {
				sb.append('0');
			}
			sb.append(tmp);
		}
		return sb.toString();
	}
	
	/**
	 * A null or empty path or a missing file counts as already deleted and returns true; a
	 * directory is left alone and returns false.
	 */
	public static boolean deleteFile(String path) {
		if(path == null || path.length() <= 0){
			return true;
		}
		boolean flag = false;
		try {
			File file = new File(path);
			if(!file.exists()){
				return true;
			}
			if (file.isFile()) {
				flag = file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	@SuppressWarnings("unused")
	private static boolean clearPicCache() {
		File dir = new File(FenberixAdsConstants.pic_path);
		boolean flag = false ;
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files.length >0) {
				for (File file : files) {
					if (file.isFile()) {
						file.delete() ;
					}
				}
			}
			flag = true ;
		}
		return flag ;
	}
	
	public  static void writeLog( String fileName , String info ){
		FileWriter fileWriter =null ;
		BufferedWriter writer =null ;
		// Only the "win_error_log" name is written and any other name is ignored; the file opens
		// in append mode, one line per call.
		if ( fileName != null && fileName.equals("win_error_log")){
			try{
				File rootFile = new File(FenberixAdsConstants.ROOT_PATH);
				if(!rootFile.exists()){
					rootFile.mkdirs();
				}
				fileWriter = new FileWriter(FenberixAdsConstants.ROOT_PATH + "/" + fileName + ".txt",true);
				writer = new BufferedWriter(fileWriter);
				writer.write(info + "\n" );
				writer.flush();
				writer.close();
				fileWriter.close();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// Closing again covers the case where write threw before the earlier close;
				// closing an already closed BufferedWriter has no effect.
				try {
					if (writer != null) {
						writer.close() ;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
