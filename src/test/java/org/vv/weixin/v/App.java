/*
 * Drives the app under Robolectric the way the system would. The splash starts from the launcher
 * intent, and each later screen is built from the intent its predecessor recorded. until pumps the
 * main looper so that worker threads can post their results. launch chains these steps: splash,
 * then home, then a wait for the first list rows.
 */
package org.vv.weixin.v;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.vv.dao.DBManager;

/** Runs the app as Android does: from the launcher, and each screen from the intent it got. */
final class App {
	private App() {
	}

	/** Runs the main looper while the app's worker threads finish, until the condition holds. */
	static void until(BooleanSupplier condition) {
		// Twenty seconds is the hard limit. Each round advances 50 ms of looper time and sleeps 10
		// ms of real time so background threads can run.
		long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				fail("timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Creates and shows the activity that the intent names. */
	static Activity start(Intent intent) {
		try {
			// setup runs create, start and resume with the given intent, so the activity sees the
			// same extras a real launch would deliver.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the activity starts another one, and starts that. */
	static Activity next(Activity from) {
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** Starts the manifest's launcher, the splash; the database of an earlier test is dropped. */
	static Activity splash() {
		// DBManager keeps a static instance. Clearing it makes the next launch open this test's
		// database instead of a handle left over from an earlier test.
		ReflectionHelpers.setStaticField(DBManager.class, "instance", null);
		return start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("org.vv.weixin.v"));
	}

	/** Follows the splash to the home screen with its list filled. */
	static MainActivity launch() {
		MainActivity main = (MainActivity) next(splash());
		ListView list = main.findViewById(R.id.lv_sub_catelog);
		until(() -> list.getChildCount() > 0);
		return main;
	}
}
