/*
 * Streams one HTTP resource into a file through a 4 KB buffer. Any non-200 status or I/O failure
 * is caught here, printed, and answered by deleting the target, so callers can tell failure only
 * by the file being absent.
 */
package org.vv.business;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService {
	/**
	 * 下载url到dir目录下的fileName，目录不存在时创建；下载失败不留下文件
	 */
	public void downloadFileByRandomAccess(String url, String dir, String fileName) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, fileName);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// Any status other than 200 takes the same catch path, which deletes whatever sits at
			// the target path.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			try (InputStream is = conn.getInputStream();
					RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
				// Clears bytes left by an earlier download, which mode "rw" alone would keep
				// beyond the new length.
				raf.setLength(0);
				byte[] buffer = new byte[4096];
				int length;
				while ((length = is.read(buffer)) != -1) {
					raf.write(buffer, 0, length);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
