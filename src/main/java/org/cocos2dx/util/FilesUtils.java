/*
 * Resolves the app's internal files directory and stores Base64-encoded strings in a folder under
 * external storage. It also extracts zip archives into a directory. writeSdcard and readSdCard are
 * a pair: one encodes before writing, and the other decodes after reading. unZipFile deletes the
 * archive once every entry has been processed.
 */
package org.cocos2dx.util;

import android.content.ContextWrapper;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.http.util.EncodingUtils;

import biz.source_code.base64Coder.Base64Coder;

public class FilesUtils {

	/**
	 * Returns the internal files directory path whatever the external storage state is.
	 */
	public static String getSDPath(ContextWrapper cw) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// 返回存放应用程序所创建的长期文件的目录的绝对路径
		return cw.getFilesDir().toString();
	}

	/**
	 * 创建文件并写入数据
	 * 
	 * @param fileName
	 *            -- 文件名
	 * @param writeStr
	 *            -- 写入的内容
	 */
	public static void writeSdcard(String fileName, String writeStr) {
		// Base64-encodes the text so that readSdCard can decode it back.
		String resultCode = Base64Coder.encodeString(writeStr.toString());
		FileOutputStream fos = null;
		try {
			// When external storage is not mounted, nothing is written and no error is reported.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory()
						+ RouteData.SAVE_ROUTE;
				File file = null, home = new File(path);
				if (!home.exists()) // 检测是否有外部存储文件夹
				{
					home.mkdirs(); // 新建SD卡下的外部存储文件夹
				}
				file = new File(path, fileName);
				// Opening a FileOutputStream truncates any existing file of that name.
				fos = new FileOutputStream(file);
				fos.write(resultCode.getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭输出流
			if (fos != null) {
				try {
					fos.close();
					fos = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取SD卡上的文件
	 * 
	 * @param fileName
	 *            -- 文件名
	 */
	public static String readSdCard(String fileName) {
		String result = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory()
					+ RouteData.SAVE_ROUTE;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(path + fileName);
				// Sizes the buffer from available() and fills it with a single read.
				int length = fis.available(); // 获取文件长度
				byte[] buffer = new byte[length]; // 创建byte数组
				fis.read(buffer);// 读取文件中的内容到byte数组中
				fis.close(); // 关闭输入流
				String resultStr = EncodingUtils.getString(buffer, "UTF-8");
				result = Base64Coder.decodeString(resultStr);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returns null when storage is not mounted or reading or decoding throws.
		return result;
	}

	/**
	 * 解压Zip文件
	 * 
	 * @param archive
	 *            ：压缩文件的绝对路径
	 * @param decompressDir
	 *            ：目标目录的绝对路径
	 */
	@SuppressWarnings("unchecked")
	public static void unZipFile(String archive, String decompressDir)
			throws IOException, FileNotFoundException, ZipException {
		BufferedInputStream bi;
		ZipFile zf = new ZipFile(archive);
		// The target is made canonical so that each entry's resolved path can be compared against
		// it.
		String targetDir = new File(decompressDir).getCanonicalPath();
		Enumeration e = zf.entries();
		while (e.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) e.nextElement();
			String entryName = entry.getName();
			String path = decompressDir + "/" + entryName;
			// 跳过解压到目标目录之外的条目
			String entryPath = new File(path).getCanonicalPath();
			// Confines output to the target. With target /data/out, the entry "../x" resolves to
			// /data/x and is skipped. The separator suffix also stops /data/outside from passing
			// the prefix test.
			if (!entryPath.equals(targetDir) && !entryPath.startsWith(targetDir + File.separator)) {
				continue;
			}
			if (entry.isDirectory()) {
				File decompressDirFile = new File(path);
				if (!decompressDirFile.exists()) {
					System.out.println("正在创建解压目录 - " + entryName);
					decompressDirFile.mkdirs();
				}
			} else {
				// The parent directory is everything before the last "/". It is created before the
				// file is opened.
				String fileDir = path.substring(0, path.lastIndexOf("/"));
				File fileDirFile = new File(fileDir);
				if (fileDirFile.exists()) {
					fileDirFile.delete();
				}
				System.out.println("正在创建解压文件 - " + entryName);

				File dirFile = new File(fileDir);
				dirFile.mkdirs();

				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(decompressDir + "/" + entryName));

				bi = new BufferedInputStream(zf.getInputStream(entry));
				// Copies the entry in 1 KB chunks until read returns -1.
				byte[] readContent = new byte[1024];
				int readCount = bi.read(readContent);
				while (readCount != -1) {
					bos.write(readContent, 0, readCount);
					readCount = bi.read(readContent);
				}
				bos.close();
			}
		}
		// An IOException thrown earlier propagates before this point, so in that case the archive
		// is not deleted.
		zf.close();

		// 删除zip包
		File f = new File(archive);
		if (f.exists()) {
			f.delete();
		}

	}
}
