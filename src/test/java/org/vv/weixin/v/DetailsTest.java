/*
 * Tests the account details screen and the follow action shown on three screens. A fixed Weixin is
 * passed in as the weixin extra. Assertions then read back the views, the clipboard, the toasts
 * and the intents the activity records in place of starting them. Static helpers decode the shown
 * QR bitmap with ZXing, fake an installed Weixin package in the shadow package manager, and check
 * that a follow intent targets Weixin's QR info activity with the account's code in its data.
 */
package org.vv.weixin.v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.vv.dao.DBManager;
import org.vv.vo.Weixin;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * code is the account's QR payload, and the tests expect it both in the QR image and in the
	 * follow intent's data.
	 */
	private final Weixin weixin = new Weixin("小厨日记", "gh_1", "meishi01", "每天一道家常菜",
			"http://logo.invalid/meishi01.png", "Ab3dE5gH7jK9mN1pQ3sT", 1001);

	private DetailsActivity details() {
		return (DetailsActivity) App.start(new Intent(app, DetailsActivity.class)
				.putExtra("weixin", weixin));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Reads the QR code in the image view back with ZXing. */
	static String decode(ImageView view) throws Exception {
		// Throws ClassCastException if the view does not hold a BitmapDrawable.
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// Copies ARGB pixels row by row, with a stride equal to the width, as RGBLuminanceSource
		// expects.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// HybridBinarizer turns luminance into black and white before decoding, and decode throws
		// if it finds no code.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)))).getText();
	}

	static void installWeixin() {
		// A bare PackageInfo holding only the package name is enough for the follow tests to treat
		// Weixin as installed.
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weixin);
	}

	static void assertFollows(Intent intent, String code) {
		// A follow must name this explicit component and carry the code after the qr prefix as its
		// data.
		assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
		assertEquals("com.tencent.mm.ui.qrcode.GetQRCodeInfoUI", intent.getComponent().getClassName());
		assertEquals("weixin://qr/" + code, intent.getDataString());
	}

	@Test
	public void detailsShowTheAccountAndItsQrCodeAsWideAsTheScreenLess100() throws Exception {
		// The name, id and intro appear with their labels. The QR image must be exactly the screen
		// width minus 100 pixels wide and decode to a scan address that ends with the account's
		// code.
		DetailsActivity details = details();
		assertEquals("小厨日记", text(details, R.id.tv_name));
		assertEquals("微信号：meishi01", text(details, R.id.tv_id));
		assertEquals("功能介绍：每天一道家常菜", text(details, R.id.tv_intro));
		ImageView code = details.findViewById(R.id.iv_code);
		App.until(() -> code.getDrawable() != null);
		assertEquals(details.getResources().getDisplayMetrics().widthPixels - 100,
				code.getDrawable().getIntrinsicWidth());
		assertEquals("http://weixin.qq.com/r/Ab3dE5gH7jK9mN1pQ3sT", decode(code));
	}

	@Test
	public void tappingTheIdCopiesIt() {
		DetailsActivity details = details();
		// The bare id, without its label, goes to the clipboard, followed by a confirmation toast.
		details.findViewById(R.id.tv_id).performClick();
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("meishi01", clip.getText().toString());
		assertEquals("已复制微信号", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOpensAChooserForTheAccount() {
		DetailsActivity details = details();
		// Share wraps an ACTION_SEND of type text/html in a chooser titled weixin_share. The body
		// only has to mention the account name.
		details.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(app.getString(R.string.weixin_share),
				chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/html", send.getType());
		assertEquals(app.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("小厨日记"));
	}

	@Test
	public void followOpensWeixinsQrScreenFromDetailsListAndWelcomePanel() {
		// With Weixin faked as installed, follow works in three places. Details uses the account's
		// code, the about panel on home uses one fixed code, and a list row's follow text uses
		// that row's code from the database.
		installWeixin();
		DetailsActivity details = details();
		details.findViewById(R.id.btn_attention).performClick();
		assertFollows(shadowOf(details).getNextStartedActivity(), "Ab3dE5gH7jK9mN1pQ3sT");

		MainActivity main = App.launch();
		shadowOf(main).clickMenuItem(R.id.action_about);
		main.findViewById(R.id.btn_attention).performClick();
		assertFollows(shadowOf(main).getNextStartedActivity(), "Q3Xs41jE0Wauh0mAnyBn");

		((ListView) main.findViewById(R.id.lv_sub_catelog)).getChildAt(0)
				.findViewById(R.id.iv_more).performClick();
		// Row 0's more icon belongs to 美食, so this list is catalog 1001, and its row 1 must match
		// the second entry of getWeixins(1001).
		Activity list = App.next(main);
		ListView rows = list.findViewById(R.id.lv_weixin);
		App.until(() -> rows.getChildCount() > 1);
		rows.getChildAt(1).findViewById(R.id.tv_attention).performClick();
		assertFollows(shadowOf(list).getNextStartedActivity(),
				DBManager.getInstance(list).getWeixins(1001).get(1).getCode());
	}

	@Test
	public void withoutWeixinFollowSaysItIsNotInstalled() {
		DetailsActivity details = details();
		// Without the package installed, follow starts nothing and shows AlertNoInstall with the
		// not-installed message. Its positive button must close it, which the test confirms by
		// waiting until the dialog stops showing.
		details.findViewById(R.id.btn_attention).performClick();
		assertNull(shadowOf(details).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AlertNoInstall);
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.weixin_not_installed),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.until(() -> !dialog.isShowing());
	}
}
