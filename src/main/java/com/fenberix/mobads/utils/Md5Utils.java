/*
 * Computes MD5 digests as lowercase hex for strings and for file contents. For strings,
 * digestBytes encodes the text and passes the bytes to md5Digest, which uses one shared, lazily
 * created MessageDigest guarded by the class lock; toHexString then turns each byte into two
 * characters. File hashing streams the file in 1 KB reads into a fresh MessageDigest and formats
 * the result with BigInteger. md5StringHex builds its own digest on each call.
 */
package com.fenberix.mobads.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	private static MessageDigest digester;
	private static final char[] 
			hexDigits = {'0', '1', '2', '3', '4','5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	private static String md5Hex(String str) throws RuntimeException {
		byte[] digest = null;

		digest = digestBytes(str, null);
		return toHexString(digest);
	}

	private static String md5HexWithCharset(String str, String charsetName)
			throws RuntimeException {
		byte[] digest = null;

		digest = digestBytes(str, charsetName);
		return toHexString(digest);
	}

	private static byte[] digestBytes(String str, String charsetName)
			throws RuntimeException {
		byte[] original;
		try {
			if (charsetName == null) {
				// With no charset given, ISO-8859-1 maps each char up to U+00FF to one byte, and
				// higher chars become '?'.
				original = str.getBytes("ISO-8859-1");
			} else {
				original = str.getBytes(charsetName);
			}
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name is rethrown as an unchecked RuntimeException that carries
			// only the message text.
			throw new RuntimeException(e.toString());
		}
		byte[] digest = md5Digest(original);
		return digest;
	}

	private static byte[] md5Digest(byte[] s) throws RuntimeException {
		byte[] digest = null;
		// MessageDigest is not thread-safe, so creating the shared instance and digesting both
		// happen under the class lock; digest() also resets it for the next caller.
		synchronized (Md5Utils.class) {
			if (digester == null) {
				try {
					digester = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException e) {
					throw new RuntimeException(e.toString());
				}
			}
			digest = digester.digest(s);
		}
		return digest;
	}

	private static String toHexString(byte digest[]) {
		int i, j = 0;
		int length = digest.length;
		// Output has two chars per byte, so the 16 MD5 bytes give 32 chars.
		char[] outChar = new char[length << 1];
		for (i = 0; i < length; i++) {
			// For example, byte 0xA7 gives 'a' from its high nibble and '7' from its low nibble.
			outChar[j++] = hexDigits[(digest[i] & 0xf0) >> 4 & 0xf];
			outChar[j++] = hexDigits[digest[i] & 0xf];
		}
		return new String(outChar);
	}
	private static String fileMd5(String fileName) throws Exception{
		
		File file=new File(fileName);
		if(file.exists()){
			InputStream fis = new FileInputStream(file);
	    
	        byte[] buffer = new byte[1024];
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        int numRead = 0;
	        // read returns -1 at end of file, and the loop also stops on 0.
	        while ((numRead = fis.read(buffer)) > 0) {
	            digest.update(buffer, 0, numRead);
	        }
	         byte [] b = digest.digest();
	         
	         // Signum 1 reads the bytes as unsigned, but toString(16) drops leading zeros, so a
	         // digest starting with 0x0F gives 31 chars instead of 32.
	         String md5Val=new BigInteger(1, b).toString(16);
	         fis.close();
	         return md5Val;
		}else{
			// A missing file yields an empty string instead of an exception.
			return "";
		}
	}
	private static String fileMd5Alt(String fileName,String tempChars) throws Exception{
		
		File file=new File(fileName);
		if(file.exists()){
			InputStream fis = new FileInputStream(file);
	    
	        byte[] buffer = new byte[1024];
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        int numRead = 0;
	        while ((numRead = fis.read(buffer)) > 0) {
	            digest.update(buffer, 0, numRead);
	        }
	         byte [] b = digest.digest();
	         
	         String md5Val=new BigInteger(1, b).toString(16);
	         fis.close();
	         return md5Val;
		}else{
			return "";
		}
	}
	
	
	
	
	/**
	 * 计算文件的md5值
	 */
	private static String fileDigest(File file) throws Exception{
		
		// A missing file throws FileNotFoundException here, while fileMd5 returns an empty string.
		InputStream fis = new FileInputStream(file);
	    
        byte[] buffer = new byte[1024];
        MessageDigest digest = MessageDigest.getInstance("MD5");
        int numRead = 0;
        while ((numRead = fis.read(buffer)) > 0) {
            digest.update(buffer, 0, numRead);
        }
         byte [] b = digest.digest();
         
         String md5Val=new BigInteger(1, b).toString(16);
         fis.close();
         return md5Val;
		
	}
	/**
	 * 计算文件的md5值
	 */
	private static String fileDigestWithTag(File file,String chars) throws Exception{
		
		InputStream fis = new FileInputStream(file);
	    
        byte[] buffer = new byte[1024];
        MessageDigest digest = MessageDigest.getInstance("MD5");
        int numRead = 0;
        while ((numRead = fis.read(buffer)) > 0) {
            digest.update(buffer, 0, numRead);
        }
         byte [] b = digest.digest();
         
         String md5Val=new BigInteger(1, b).toString(16);
         fis.close();
         return md5Val;
		
	}
	
	
	
	
	
	public static String md5StringHex(String s)
	{
		final char[] md5chars = 
			{'0', '1', '2', '3', '4','5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		String re = null;
		try
		{
			// getBytes() uses the platform default charset, so for non-ASCII text the hash can
			// differ from md5Hex's ISO-8859-1 result.
			byte[] bt = s.getBytes();
			
			MessageDigest md = MessageDigest.getInstance("MD5");
			
			md.update(bt);
			
			byte[] oplist = md.digest();
			
			int length = oplist.length;
			char outToHex[] = new char[length << 1];
			int index = 0;
			for(int i=0; i<length; i++)
			{
				byte tt = oplist[i];
				outToHex[index++] = md5chars[(tt & 0xf0) >> 4 & 0xf];
				outToHex[index++] = md5chars[tt & 0xf];
			}
			re = new String(outToHex);
		}
		catch(Exception e)
		{
			// Any failure, including a NullPointerException from a null s, returns null instead of
			// throwing.
			return null;
		}
		return re;
	}
	
	
}
