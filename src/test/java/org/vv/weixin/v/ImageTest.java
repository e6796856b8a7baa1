/*
 * Tests the logo pipeline against a loopback HTTP server. A logo must be downloaded into the
 * external cache under the MD5 of its URL and then reused from that file and from memory. The
 * loader must honor image_mode and leave nothing behind after a failed download. The server counts
 * requests so each test can prove whether the network was used.
 */
package org.vv.weixin.v;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.vv.business.MD5Utils;
import org.vv.business.SDCardHelper;
import org.vv.vo.Weixin;
import org.vv.weixin.async.AsyncImageLoader;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {
	private HttpServer server;
	/**
	 * Incremented on the server's thread and read on the test thread, hence atomic.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	private byte[] png;
	private String base;

	@Before
	public void serveLogos() throws Exception {
		// A 10 by 10 PNG, so a width of 10 identifies the served logo.
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		png = out.toByteArray();
		// Port 0 lets the system pick a free port, which is read back into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			// Only paths under /logo/ succeed. Others get 404, and a length of -1 means no body is
			// sent.
			boolean found = exchange.getRequestURI().getPath().startsWith("/logo/");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
			try (OutputStream body = exchange.getResponseBody()) {
				if (found) {
					body.write(png);
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// hasSDCard returns true only for this state, so the cache directory counts as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static int width(Drawable drawable) {
		return ((BitmapDrawable) drawable).getBitmap().getWidth();
	}

	@Test
	public void detailsLogoIsDownloadedIntoTheCacheAndShown() throws Exception {
		Weixin weixin = new Weixin("小厨日记", "gh_0", "meishi01", "简介", base + "/logo/a.png",
				"code", 1001);
		DetailsActivity details = (DetailsActivity) App.start(new Intent(
				RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("weixin", weixin));
		ImageView logo = details.findViewById(R.id.iv_logo);
		// Waits until the shown drawable is the 10 pixel served image rather than a placeholder.
		App.until(() -> width(logo.getDrawable()) == 10);

		// Exactly one request, and exactly one cache file named by 32 hex digits plus .png that
		// holds the served bytes.
		assertEquals(1, requests.get());
		File[] cached = new File(SDCardHelper.getCacheDir()).listFiles();
		assertEquals(1, cached.length);
		assertTrue(cached[0].getName().matches("[0-9a-f]{32}\\.png"));
		assertArrayEquals(png, Files.readAllBytes(cached[0].toPath()));
	}

	@Test
	public void loadedLogoStaysInMemoryAndACachedFileIsReadWithoutDownload() throws Exception {
		String url = base + "/cached/b.png";
		// The file is placed where the loader looks, md5(url) + ".png". The server answers
		// /cached/ with 404, so any download would fail the test.
		File file = new File(SDCardHelper.getCacheDir() + MD5Utils.toMd5(url) + ".png");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), png);

		AsyncImageLoader loader = new AsyncImageLoader();
		AtomicReference<Drawable> loaded = new AtomicReference<Drawable>();
		// loadDrawable returns null while it loads and hands the result to the callback later.
		assertNull(loader.loadDrawable(url, true, (drawable, imageUrl) -> loaded.set(drawable)));
		App.until(() -> loaded.get() != null);
		assertEquals(10, width(loaded.get()));
		// A second call with no callback returns the same drawable object straight from memory,
		// still with zero requests.
		assertSame(loaded.get(), loader.loadDrawable(url, true, null));
		assertEquals(0, requests.get());
	}

	@Test
	public void imageModeOffLoadsNothingAndTheListShowsNoImage() {
		// With image_mode false, the static loader returns null without contacting the server.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Activity.MODE_PRIVATE).edit()
				.putBoolean("image_mode", false).commit();
		assertNull(AsyncImageLoader.loadImageFromUrl(base + "/logo/c.png", false, null));
		assertEquals(0, requests.get());

		Activity splash = App.splash();
		App.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		ListView list = App.start(new Intent(splash, WeixinListActivity.class)
				.putExtra("catelogId", 1001)).findViewById(R.id.lv_weixin);
		App.until(() -> list.getChildCount() > 0);
		ImageView logo = list.getChildAt(0).findViewById(R.id.iv_logo);
		// List rows must fall back to ic_no_img, and the cache directory must never be created.
		App.until(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() == R.drawable.ic_no_img);
		assertFalse(new File(SDCardHelper.getCacheDir()).exists());
	}

	@Test
	public void failedDownloadLeavesNoFileAndNoImage() {
		// A 404 costs one request and must return null.
		assertNull(AsyncImageLoader.loadImageFromUrl(base + "/missing/d.png", true, null));
		assertEquals(1, requests.get());
		// The cache directory must exist yet be empty; listFiles on a missing directory returns
		// null and the length check would throw.
		File[] cached = new File(SDCardHelper.getCacheDir()).listFiles();
		assertEquals(0, cached.length);
	}
}
