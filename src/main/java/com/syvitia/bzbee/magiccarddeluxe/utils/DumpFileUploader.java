/*
 * Uploads each regular *.dmp file in a folder to a URL, one HTTP POST per file, through one shared
 * instance. uploadDumpFiles lists the folder, calls uploadFile for each file and acts on the
 * returned status. uploadFile builds a multipart body from a header part, the raw file bytes and a
 * closing boundary. It returns only the status code and never reads the answer's body. Failures
 * are logged and never thrown to the caller.
 */
package com.syvitia.bzbee.magiccarddeluxe.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the game's crash dumps (*.dmp) to the upload address. A file is deleted once the server
 * answers 200; otherwise it stays for the next try.
 */
public class DumpFileUploader {

	public static final String TAG = "DumpFileUploader";
	public static final String DUMP_FILE_EXT = ".dmp";
	/**
	 * Milliseconds: 15 s to open the connection, 30 s for each wait on the answer.
	 */
	public static final int CONNECT_TIMEOUT = 15000;
	public static final int READ_TIMEOUT = 30000;

	/**
	 * Created when the class loads, so getInstance never returns null and every caller shares the
	 * lock that uploadDumpFiles takes.
	 */
	private static DumpFileUploader s_Instance = new DumpFileUploader();

	public static DumpFileUploader getInstance() {
		return s_Instance;
	}

	/**
	 * Synchronized, so a slow upload and the next tick do not send the same file twice.
	 */
	public synchronized void uploadDumpFiles(String strDir, String strUrl) {
		File[] files = new File(strDir).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(DUMP_FILE_EXT);
			}
		});
		// listFiles returns null when strDir is not a readable folder. An empty folder gives an
		// empty array, and the loop does nothing.
		if (files == null) {
			return;
		}

		for (File file : files) {
			// The filter matches names only, so a folder named like x.dmp is skipped here.
			if (!file.isFile()) {
				continue;
			}
			try {
				int code = uploadFile(file, strUrl);
				if (code == HttpURLConnection.HTTP_OK) {
					Log.d(TAG, "uploaded " + file.getName());
					if (!file.delete()) {
						Log.d(TAG, "could not delete " + file.getName());
					}
				} else {
					Log.d(TAG, "upload of " + file.getName() + " answered " + code);
				}
			} catch (IOException e) {
				// An IOException on one file is logged, and the loop goes on with the next file.
				Log.e(TAG, "upload of " + file.getName() + " failed", e);
			}
		}
	}

	/**
	 * POSTs the file as multipart/form-data field "file" and returns the answer's status code.
	 */
	private int uploadFile(File file, String strUrl) throws IOException {
		// The boundary includes the current time, so it differs between requests. The server
		// splits the parts on it.
		String boundary = "----DumpFileBoundary" + System.currentTimeMillis();
		byte[] head = ("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n"
				+ "\r\n").getBytes("UTF-8");
		byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The declared length must equal exactly what is written below, or the write fails.
			// For example, a 1000-byte dump with a 150-byte head and a 40-byte tail declares 1190.
			// Fixed-length mode sends the length up front instead of buffering the whole dump.
			conn.setFixedLengthStreamingMode((int) (head.length + file.length() + tail.length));

			OutputStream out = conn.getOutputStream();
			try {
				out.write(head);
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int nRead;
					while ((nRead = in.read(buffer)) != -1) {
						out.write(buffer, 0, nRead);
					}
				} finally {
					in.close();
				}
				out.write(tail);
			} finally {
				out.close();
			}

			int code = conn.getResponseCode();
			// From 400 upward the answer comes on the error stream, which may be null. Either
			// stream is closed unread.
			InputStream answer = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (answer != null) {
				answer.close();
			}
			return code;
		} finally {
			// disconnect runs even when writing, reading or getResponseCode throws.
			conn.disconnect();
		}
	}
}
