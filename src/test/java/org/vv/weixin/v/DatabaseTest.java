/*
 * Checks the database from end to end. The splash must build weixin.db from seven asset pieces,
 * stay put when the copy fails, and reuse the file on later launches. The home list, the menu and
 * the catalog screen must then show what DBManager reads. Every test boots through App, which
 * drops the DBManager singleton first. Expected names, ids and counts come from the bundled data.
 */
package org.vv.weixin.v;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.vv.dao.DBManager;
import org.vv.vo.Catelog;
import org.vv.vo.Weixin;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Accounts are compared by name because Weixin defines no equals, so separately loaded objects
	 * would never be equal.
	 */
	private static List<String> names(List<Weixin> weixins) {
		List<String> names = new ArrayList<String>();
		for (Weixin weixin : weixins) {
			names.add(weixin.getName());
		}
		return names;
	}

	@Test
	public void splashJoinsTheSevenPiecesInOrderAndOpensHome() throws Exception {
		// The test treats the start of MainActivity as the sign that the copy is done, and
		// isFinishing shows the splash closed itself when handing over.
		Activity splash = App.splash();
		App.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// weixin_1.db through weixin_7.db, joined in numeric order, must match the installed file
		// byte for byte. Another order or a skipped piece fails the comparison.
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (int i = 1; i <= 7; i++) {
			try (InputStream in = app.getAssets().open("weixin_" + i + ".db")) {
				in.transferTo(joined);
			}
		}
		assertArrayEquals(joined.toByteArray(),
				Files.readAllBytes(app.getDatabasePath("weixin.db").toPath()));
	}

	@Test
	public void laterSplashKeepsTheDatabaseAndWaitsTwoSeconds() throws Exception {
		// The first launch creates the database, and its modification time is kept to show that
		// the second splash does not copy it again.
		App.launch();
		File db = app.getDatabasePath("weixin.db");
		long modified = db.lastModified();

		Activity splash = App.splash();
		// One real second after starting, the splash must not yet have opened home, even though no
		// copy is needed.
		Thread.sleep(1000);
		App.until(() -> true);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		// Once the splash does move on, an unchanged lastModified proves the file was reused.
		App.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(modified, db.lastModified());
	}

	@Test
	public void failedCopyToastsAndStaysOnTheSplash() throws Exception {
		// Replacing the databases directory with a plain file makes writing weixin.db impossible,
		// which forces the copy's failure path.
		File dir = app.getDatabasePath("weixin.db").getParentFile();
		dir.delete();
		assertTrue(dir.createNewFile());

		Activity splash = App.splash();
		// The failure must show the db_copy_error toast and keep the splash on screen without
		// starting home.
		App.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.db_copy_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash).peekNextStartedActivity());
		assertFalse(new File(dir, "weixin.db").exists());
	}

	@Test
	public void homeListShowsSubCatalogsOf1000AndOpensTheirAccountsAndLists() {
		// Home lists three sub catalogs in the order 美食, 旅行, 读书. Each carries four accounts, and
		// every one of them must belong to its catalog's full list.
		MainActivity main = App.launch();
		ListView list = main.findViewById(R.id.lv_sub_catelog);
		DBManager db = DBManager.getInstance(main);
		assertEquals(3, list.getAdapter().getCount());
		String[] expected = { "美食", "旅行", "读书" };
		for (int i = 0; i < expected.length; i++) {
			Catelog catelog = (Catelog) list.getAdapter().getItem(i);
			assertEquals(expected[i], catelog.getName());
			assertEquals(4, catelog.getWeixins().size());
			assertTrue(names(db.getWeixins(catelog.getId())).containsAll(names(catelog.getWeixins())));
		}
		// Row 0 draws 美食, and its slot 2, the third slot, shows the name of the third attached
		// account.
		View row = list.getChildAt(0);
		Catelog first = (Catelog) list.getAdapter().getItem(0);
		assertEquals("美食", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(first.getWeixins().get(2).getName(),
				((TextView) row.findViewById(R.id.tv_weixin_name_2)).getText().toString());

		// Tapping that slot's logo opens DetailsActivity with the same account as the weixin
		// extra, matched by id.
		row.findViewById(R.id.iv_top_logo_2).performClick();
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(first.getWeixins().get(2).getId(),
				((Weixin) details.getSerializableExtra("weixin")).getId());

		// The more icon opens the full list with the catalog id, 1001 for 美食, and its name as
		// extras.
		row.findViewById(R.id.iv_more).performClick();
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals(WeixinListActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(1001, more.getIntExtra("catelogId", 0));
		assertEquals("美食", more.getStringExtra("catelogName"));
	}

	@Test
	public void homeRowOfACatalogWithThreeAccountsLeavesTheFourthSlotEmpty() {
		// lvxing04 is deleted after the copy but before home is built, so home reads 旅行 with one
		// account fewer.
		Activity splash = App.splash();
		App.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("weixin.db").getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		db.delete("tb_weixin", "id=?", new String[] { "lvxing04" });
		db.close();
		MainActivity main = (MainActivity) App.start(shadowOf(splash).getNextStartedActivity());
		ListView list = main.findViewById(R.id.lv_sub_catelog);
		App.until(() -> list.getChildCount() > 1);

		// Row 1 is 旅行 with three accounts left in slots 0 to 2. Slot 3 must show an empty name and
		// no logo, and a tap on it must start nothing.
		View row = list.getChildAt(1);
		assertEquals("古镇笔记", ((TextView) row.findViewById(R.id.tv_weixin_name_2)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.tv_weixin_name_3)).getText().toString());
		assertNull(((ImageView) row.findViewById(R.id.iv_logo_3)).getDrawable());
		row.findViewById(R.id.iv_top_logo_3).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void randomAccountsAreFourConsecutiveRowsOfTheCatalog() {
		// Catalog 1003 has six accounts, so a random window of four rows in catalog order can
		// start at offset 0, 1 or 2, since 6 - 4 + 1 = 3.
		DBManager db = DBManager.getInstance(App.launch());
		List<String> all = names(db.getWeixins(1003));
		assertEquals(6, all.size());
		Set<Integer> offsets = new HashSet<Integer>();
		// Sixty draws must hit all three offsets. If the start were uniform, the chance of never
		// drawing a given offset is (2/3)^60, far below one in a million.
		for (int i = 0; i < 60; i++) {
			List<String> four = names(db.getWeixinRandom(1003));
			assertEquals(4, four.size());
			int offset = all.indexOf(four.get(0));
			assertEquals(all.subList(offset, offset + 4), four);
			offsets.add(offset);
		}
		assertEquals(Set.of(0, 1, 2), offsets);
		// For 1002 the pick must equal the whole catalog list in order. An unknown id such as 9999
		// must give an empty list rather than null.
		assertEquals(names(db.getWeixins(1002)), names(db.getWeixinRandom(1002)));
		assertTrue(db.getWeixinRandom(9999).isEmpty());
	}

	@Test
	public void menuShowsRootCatalogsInSortOrder() {
		MainActivity main = App.launch();
		ListView menu = main.findViewById(R.id.lv_menu);
		// The menu adapter may fill later than the home list, so the test waits before reading it.
		App.until(() -> menu.getAdapter().getCount() > 0);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			shown.add(((Catelog) menu.getAdapter().getItem(i)).getName());
		}
		// The root catalogs must appear exactly in this order.
		assertEquals(List.of("精选推荐", "科技数码", "生活服务", "文化娱乐"), shown);
	}

	@Test
	public void catalogListShowsEveryAccountAndOpensDetails() {
		MainActivity main = App.launch();
		// Child 2 of home is 读书, whose more icon opens WeixinListActivity for that catalog.
		ListView home = main.findViewById(R.id.lv_sub_catelog);
		home.getChildAt(2).findViewById(R.id.iv_more).performClick();
		WeixinListActivity activity = (WeixinListActivity) App.next(main);
		ListView list = activity.findViewById(R.id.lv_weixin);
		App.until(() -> list.getChildCount() > 0);

		// The action bar title must be the catalog name, and the list must hold all six accounts
		// of 1003 in DBManager's order.
		assertEquals("读书", activity.getSupportActionBar().getTitle());
		List<Weixin> expected = DBManager.getInstance(activity).getWeixins(1003);
		assertEquals(6, list.getAdapter().getCount());
		View row = list.getChildAt(1);
		assertEquals(expected.get(1).getName(),
				((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(expected.get(1).getIntro(),
				((TextView) row.findViewById(R.id.tv_intro)).getText().toString());

		// Clicking list position 1 must open details for the second account, matched by id.
		list.performItemClick(row, 1, list.getAdapter().getItemId(1));
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(expected.get(1).getId(),
				((Weixin) details.getSerializableExtra("weixin")).getId());
	}
}
