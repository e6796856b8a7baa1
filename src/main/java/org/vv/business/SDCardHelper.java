/*
 * Answers three questions about external storage: whether it is mounted, where the image cache
 * lies under it, and whether enough space is free.
 */
package org.vv.business;

import android.os.Environment;

import java.io.File;

public class SDCardHelper {
	/**
	 * 是否有可用的sdcard
	 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 图片缓存目录，以分隔符结尾，调用者直接拼接文件名
	 */
	public static String getCacheDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "vv" + File.separator + "weixin" + File.separator + "cache" + File.separator;
	}

	/**
	 * sdcard上是否还有bytes字节的可用空间
	 */
	public static boolean isAvailableSpace(long bytes) {
		// Usable space is never negative, so a request of 0 always passes.
		return Environment.getExternalStorageDirectory().getUsableSpace() >= bytes;
	}
}
