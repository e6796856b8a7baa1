/*
 * Loads drawables for image URLs off the UI thread, keeping soft references in memory and image
 * files in the SD card cache directory. loadDrawable returns a cached drawable at once. Otherwise
 * it returns null and starts a thread that runs loadImageFromUrl, stores the result and posts it
 * to a Handler, which calls the ImageCallback. loadImageFromUrl prefers the cached file, downloads
 * it when allowed and there is room, and otherwise reads from the network.
 */
package org.vv.weixin.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.vv.business.DownloadService;
import org.vv.business.MD5Utils;
import org.vv.business.SDCardHelper;

/**
 * @ClassName: AsyncImageLoader
 * @Description: 加载图片实现类
 */
public class AsyncImageLoader {
	/**
	 * Keyed by URL; the garbage collector may clear entries under memory pressure, and a cleared
	 * entry just causes a reload.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<>();

	/**
	 * Call on a thread with a Looper: the Handler binds to the calling thread, and the callback
	 * runs there later.
	 */
	public synchronized Drawable loadDrawable(final String imageUrl,
			final boolean imageMode, final ImageCallback imageCallback) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				// Same code as obtainMessage in the worker thread.
				case 12288:
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
					break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl, imageMode,
						imageCallback);
				// A null result is cached too; its reference is already empty, so the next call
				// for this URL loads again. The lock is the one loadDrawable reads the map under.
				synchronized (AsyncImageLoader.this) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				Message message = handler.obtainMessage(12288,
						drawable);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	public static Drawable loadImageFromUrl(String imageUrl,
			boolean imageMode, final ImageCallback imageCallback) {
		// The URL must contain a '.': for ".../logo.png" the suffix is ".png", stored as the URL's
		// MD5 text plus ".png".
		String imgSuffix = imageUrl.substring(imageUrl.lastIndexOf("."));
		String storeName = MD5Utils.toMd5(imageUrl) + imgSuffix;
		// 是否有sdcard
		Drawable drawable = null;
		if (SDCardHelper.hasSDCard()) {
			// 获取本地图片文件的路径
			String imgNamePath = SDCardHelper.getCacheDir() + storeName;
			File file = new File(imgNamePath);
			// 检查本地是否存在当前图片
			if (file.exists()) {
				drawable = getDrawableFromSDCard(imgNamePath);
			} else {
				// With imageMode false and no cached file, nothing is fetched and null is
				// returned.
				if (imageMode) {
					System.out.println("从网络下载");
					if (SDCardHelper
							.isAvailableSpace(1048576L)) {
						new DownloadService().downloadFileByRandomAccess(
								imageUrl, SDCardHelper.getCacheDir(), storeName);
						// Success is judged by the file existing, so a failed download leaves the
						// drawable null.
						File cacheFile = new File(imgNamePath);
						if (cacheFile.exists()) {
							drawable = getDrawableFromSDCard(imgNamePath);
						}
					} else {
						drawable = loadImageWithoutCache(imageUrl);
					}
				}
			}
		} else {
			drawable = loadImageWithoutCache(imageUrl);
		}

		return drawable;
	}

	public static Drawable loadImageWithoutCache(String imgUrl) {
		InputStream input = null;
		Drawable drawable = null;
		try {
			URL url = new URL(imgUrl);
			// A malformed URL or I/O error returns null; finally still closes the stream.
			input = (InputStream) url.getContent();
			drawable = Drawable.createFromStream(input, "src");
		} catch (MalformedURLException e) {
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return drawable;
	}

	private static Drawable getDrawableFromSDCard(String filePath) {
		System.out.println("从SD卡中读取");
		// RGB_565 uses two bytes per pixel and no alpha; sample size 1 keeps full resolution.
		Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = bitmapConfig;
		// 当系统内存不够时候图片自动被回收
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inSampleSize = 1;
		Bitmap myBitmap = BitmapFactory.decodeFile(filePath, opts);
		Drawable drawable = new BitmapDrawable(myBitmap);
		return drawable;
	}

	/**
	 * Gets the drawable, or null on failure, with its requested URL.
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
