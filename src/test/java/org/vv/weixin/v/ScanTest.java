/*
 * Drives CameraActivity's scan flow under Robolectric with no camera: the launch of the scanner is
 * caught, and a scan result is handed back with receiveResult. The first test reaches the screen
 * through MainActivity's camera menu item and feeds in a scanned link. It then checks that the
 * text is shown and that the QR image decodes back to the same text. It also checks that the
 * follow button becomes enabled and, once Weixin is installed, starts the follow intent, and that
 * a click on the text copies it and shows a toast. The second test starts CameraActivity directly,
 * cancels the scan, and checks that the button, the hint and the image stay as they were.
 */
package org.vv.weixin.v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	private static final String SCANNED = "http://weixin.qq.com/r/Zx9Yw8Vu7Ts6Rq5Po4Nm";

	/**
	 * Clicking iv_camera must start something for a result, and that must be CaptureActivity. The
	 * caught request is returned so that its intent can be passed back to receiveResult, which
	 * matches the result to that request.
	 */
	private static IntentForResult openScanner(Activity camera) {
		camera.findViewById(R.id.iv_camera).performClick();
		IntentForResult scan = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		return scan;
	}

	@Test
	public void scanShowsTheTextAndItsQrCodeAndFollowsOrCopiesIt() throws Exception {
		MainActivity main = App.launch();
		shadowOf(main).clickMenuItem(R.id.action_camera);
		Activity camera = App.next(main);
		assertTrue(camera instanceof CameraActivity);
		assertFalse(camera.findViewById(R.id.btn_add_weixin).isEnabled());

		// The "result" extra is the key under which the CaptureActivity stub returns its text.
		shadowOf(camera).receiveResult(openScanner(camera).intent, Activity.RESULT_OK,
				new Intent().putExtra("result", SCANNED));
		TextView result = camera.findViewById(R.id.tv_code_result);
		// The screen is polled until the text appears, rather than checked at once.
		App.until(() -> SCANNED.equals(result.getText().toString()));
		assertEquals(SCANNED, DetailsTest.decode((ImageView) camera.findViewById(R.id.iv_code)));
		assertTrue(camera.findViewById(R.id.btn_add_weixin).isEnabled());

		DetailsTest.installWeixin();
		camera.findViewById(R.id.btn_add_weixin).performClick();
		// The expected id is the part of SCANNED after "/r/".
		DetailsTest.assertFollows(shadowOf(camera).getNextStartedActivity(), "Zx9Yw8Vu7Ts6Rq5Po4Nm");

		result.performClick();
		ClipboardManager clip = (ClipboardManager) camera.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(SCANNED, clip.getText().toString());
		assertEquals("已复制文本内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelledScanChangesNothing() {
		Activity camera = App.start(new Intent(RuntimeEnvironment.getApplication(),
				CameraActivity.class));
		// A cancelled result carries no data, so null stands in for the intent.
		shadowOf(camera).receiveResult(openScanner(camera).intent, Activity.RESULT_CANCELED, null);
		App.until(() -> true);
		assertFalse(camera.findViewById(R.id.btn_add_weixin).isEnabled());
		assertEquals(camera.getString(R.string.scan_hint),
				((TextView) camera.findViewById(R.id.tv_code_result)).getText().toString());
		// With no scan, no QR bitmap may have been set on the image.
		assertNull(((ImageView) camera.findViewById(R.id.iv_code)).getDrawable());
	}
}
