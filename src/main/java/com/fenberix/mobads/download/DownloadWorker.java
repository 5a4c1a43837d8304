/*
 * Downloads one URL into dir/apkName.apk by splitting it into equal byte ranges fetched on
 * parallel threads. A HEAD request first learns the length and the name suffix, cached for later
 * calls. download then sizes the file to that length, so each part seeks to its own offset and
 * writes through its own RandomAccessFile. A shared counter sums the bytes of all parts for
 * progress, and the volatile cancelled flag, set by cancel or an interrupted join, stops each
 * part's read loop.
 */
package com.fenberix.mobads.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads one file in several ranged parts at once into dir/apkName.apk.
 */
public class DownloadWorker {
	private static final int TIMEOUT = 15 * 1000;
	private String url;
	private File file;
	private int threads;
	private String fileSuffix;
	private int totalSize = -1;
	private volatile boolean cancelled = false;

	public DownloadWorker(Context context, String url, File dir, int threads, String apkName,
			String defaultName) {
		this.url = url;
		this.file = new File(dir, apkName + ".apk");
		// At least one part, so a count of 0 or less still downloads in a single range.
		this.threads = Math.max(1, threads);
	}

	/** The suffix of the served file's name, such as ".apk"; empty when it has none. */
	public String getFileSuffix() throws IOException {
		readHeaders();
		return fileSuffix;
	}

	/** The served file's length in bytes, -1 when the server does not tell it. */
	public int getTotalSize() throws IOException {
		readHeaders();
		return totalSize;
	}

	private void readHeaders() throws IOException {
		// fileSuffix is set by the first completed HEAD, so later calls reuse its answer;
		// totalSize cannot mark this, since -1 is both its start value and a possible answer.
		if (fileSuffix != null) {
			return;
		}
		HttpURLConnection conn = open(null);
		conn.setRequestMethod("HEAD");
		try {
			totalSize = conn.getContentLength();
			String name = conn.getURL().getPath();
			name = name.substring(name.lastIndexOf('/') + 1);
			// For a path ending /files/game.apk the last segment is game.apk and the suffix .apk;
			// a segment without a dot gives an empty string.
			fileSuffix = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
		} finally {
			conn.disconnect();
		}
	}

	private HttpURLConnection open(String range) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (range != null) {
			conn.setRequestProperty("Range", range);
		}
		return conn;
	}

	/**
	 * Blocks until every part is written. Reports the bytes done so far and the file's path after
	 * each write, or onCancel once on cancel or failure.
	 */
	public void download(final DownloadCallback callback) throws IOException {
		readHeaders();
		if (totalSize <= 0) {
			throw new IOException("unknown size: " + url);
		}
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		out.setLength(totalSize);
		out.close();
		final AtomicInteger done = new AtomicInteger();
		final AtomicInteger failed = new AtomicInteger();
		// Ceiling division: 10 bytes over 3 threads gives parts of 4, so the ranges are 0-3, 4-7
		// and 8-9.
		int partSize = (totalSize + threads - 1) / threads;
		Thread[] parts = new Thread[threads];
		for (int i = 0; i < threads; i++) {
			final int start = i * partSize;
			final int end = Math.min(totalSize, start + partSize) - 1;
			parts[i] = new Thread() {
				@Override
				public void run() {
					try {
						fetchPart(start, end, done, callback);
					} catch (IOException e) {
						e.printStackTrace();
						failed.incrementAndGet();
					}
				}
			};
			parts[i].start();
		}
		for (Thread part : parts) {
			try {
				part.join();
			} catch (InterruptedException e) {
				cancelled = true;
			}
		}
		if (cancelled || failed.get() > 0) {
			callback.onCancel();
		}
	}

	private void fetchPart(int start, int end, AtomicInteger done, DownloadCallback callback)
			throws IOException {
		// Too many threads for the size leave empty tail parts: 2 bytes over 3 threads gives a
		// third range of 2 to 1, skipped here.
		if (start > end) {
			return;
		}
		HttpURLConnection conn = open("bytes=" + start + "-" + end);
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		try {
			// Without a 206 answer the server sent the whole file, which written at this part's
			// offset would overlap the other parts.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("no range support: " + conn.getResponseCode());
			}
			out.seek(start);
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int left = end - start + 1;
			int read;
			// Reading at most left bytes keeps a part from writing into the next part's range.
			while (left > 0 && !cancelled && (read = in.read(buffer, 0, Math.min(buffer.length, left))) != -1) {
				out.write(buffer, 0, read);
				left -= read;
				callback.onProgress(done.addAndGet(read), file.getAbsolutePath(), file.getName());
			}
			if (left > 0 && !cancelled) {
				throw new IOException("short part: " + left + " bytes missing");
			}
		} finally {
			out.close();
			conn.disconnect();
		}
	}

	public void cancel() {
		cancelled = true;
	}
}
