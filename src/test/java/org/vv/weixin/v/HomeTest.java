/*
 * Exercises MainActivity's own behavior: the sliding menu behind the home button, catalog picks
 * and their highlighting, and the settings screen with its image_mode preference. It also covers
 * the about panel, the double back that exits, and back or up on every other screen. back sends a
 * lone key down event, and the tests expect that event alone to act.
 */
package org.vv.weixin.v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.vv.vo.Catelog;
import org.vv.vo.Weixin;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static int color(View view) {
		// Assumes the background is a plain ColorDrawable; any other drawable throws
		// ClassCastException.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void homeButtonOpensAndClosesTheSlidingMenu() {
		MainActivity main = App.launch();
		View menu = main.findViewById(R.id.lv_menu);
		// The home item toggles the menu: it starts hidden, one click shows it, and a second click
		// hides it.
		assertFalse(menu.isShown());
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertTrue(menu.isShown());
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertFalse(menu.isShown());
	}

	@Test
	public void pickingACatalogClosesTheMenuHighlightsItAndListsItsSubCatalogs() {
		MainActivity main = App.launch();
		ListView menu = main.findViewById(R.id.lv_menu);
		ListView list = main.findViewById(R.id.lv_sub_catelog);
		shadowOf(main).clickMenuItem(android.R.id.home);
		// The four root catalogs must be laid out before a row can be clicked.
		App.until(() -> menu.getChildCount() == 4);

		// Picking the second root closes the menu. Home's list is then replaced by that root's two
		// sub catalogs, starting with 手机, which arrive asynchronously, hence the wait.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		assertFalse(menu.isShown());
		App.until(() -> "手机".equals(((Catelog) list.getAdapter().getItem(0)).getName()));
		assertEquals(2, list.getAdapter().getCount());

		// Freshly built menu rows show the highlight: the picked row gets the holo blue light
		// background and a 0xFFFF6D43 color bar, while other rows get 0xFF666666.
		View picked = menu.getAdapter().getView(1, null, menu);
		View other = menu.getAdapter().getView(0, null, menu);
		assertEquals(main.getResources().getColor(R.color.abs__holo_blue_light), color(picked));
		assertEquals(0xFFFF6D43, color(picked.findViewById(R.id.tv_color)));
		assertEquals(0xFF666666, color(other.findViewById(R.id.tv_color)));
	}

	@Test
	public void settingsOpenAfterTheMenuClosesAndStoreTheImageModeThatAPickReads() {
		MainActivity main = App.launch();
		shadowOf(main).clickMenuItem(android.R.id.home);
		main.findViewById(R.id.iv_settings).performClick();
		assertFalse(main.findViewById(R.id.lv_menu).isShown());
		// After 300 ms of looper time, settings must still not have started, so the start is
		// delayed past the menu closing. App.next then waits for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertNull(shadowOf(main).peekNextStartedActivity());
		Activity settings = App.next(main);
		assertTrue(settings instanceof SettingsActivity);

		// image_mode defaults to true, and one click must write false into the config preferences
		// at once.
		CheckBox imageMode = settings.findViewById(R.id.ckb_image_mode);
		assertTrue(imageMode.isChecked());
		imageMode.performClick();
		assertFalse(settings.getSharedPreferences("config", Activity.MODE_PRIVATE).getBoolean("image_mode", true));
		// Home keeps its cached imageMode until a catalog is picked, and the pick rereads the
		// preference.
		assertTrue(main.imageMode);
		ListView menu = main.findViewById(R.id.lv_menu);
		shadowOf(main).clickMenuItem(android.R.id.home);
		App.until(() -> menu.getChildCount() == 4);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		assertFalse(main.imageMode);

		// A new settings screen reads the stored false back into the checkbox.
		Activity again = App.start(new Intent(main, SettingsActivity.class));
		assertFalse(((CheckBox) again.findViewById(R.id.ckb_image_mode)).isChecked());
	}

	@Test
	public void aboutShowsTheWelcomePanelAndBackBringsTheListBack() {
		MainActivity main = App.launch();
		View welcome = main.findViewById(R.id.ll_welcome);
		View list = main.findViewById(R.id.lv_sub_catelog);
		// About swaps the list for the welcome panel, and back undoes that without the exit toast.
		shadowOf(main).clickMenuItem(R.id.action_about);
		assertTrue(welcome.isShown());
		assertFalse(list.isShown());
		back(main);
		assertTrue(list.isShown());
		assertFalse(welcome.isShown());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void backToastsAndASecondBackWithinTwoSecondsExits() throws InterruptedException {
		MainActivity main = App.launch();
		// The first back only toasts. After 2.1 s, the next back counts as a new first back, so it
		// toasts again and home does not finish.
		back(main);
		assertEquals("再按一次返回键退出应用", ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100);
		back(main);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());

		// A back within two seconds of the last one must finish home and call System.exit. This
		// manager turns the exit into a SecurityException, so the test survives and can check
		// isFinishing.
		SecurityManager exitBlocker = new SecurityManager() {
			// Left empty so every other permission, including removing this manager in finally, is
			// granted.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(exitBlocker);
		try {
			back(main);
			fail("the app did not exit");
		} catch (SecurityException expected) {
			assertTrue(main.isFinishing());
		} finally {
			System.setSecurityManager(null);
		}
	}

	@Test
	public void backAndUpCloseTheOtherScreens() {
		App.launch();
		Class<?>[] screens = { WeixinListActivity.class, DetailsActivity.class,
				CameraActivity.class, SettingsActivity.class };
		Weixin weixin = new Weixin("小厨日记", "gh_0", "meishi01", "简介", "http://logo.invalid/a.png",
				"code", 1001);
		// Each screen gets both extras any of them might read, and it must finish both on back and
		// on the up item.
		for (Class<?> screen : screens) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
					.putExtra("weixin", weixin).putExtra("catelogId", 1001);
			Activity activity = App.start(intent);
			back(activity);
			assertTrue(screen.getSimpleName(), activity.isFinishing());
			activity = App.start(intent);
			shadowOf(activity).clickMenuItem(android.R.id.home);
			assertTrue(screen.getSimpleName(), activity.isFinishing());
		}
	}

	@Test
	public void homeIsDestroyedWithoutACrash() {
		App.launch();
		// A second MainActivity set up and destroyed while the first still exists must not throw.
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
	}
}
