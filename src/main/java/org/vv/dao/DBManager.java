/*
 * Serves category and entry lists from a local SQLite database through one shared instance. The
 * constructor opens a writable connection via DBHelper. Each query first calls check(), which
 * reopens that connection if closeDB closed it, while connectDB swaps in a fresh helper and
 * connection. Queries map cursor rows into Catelog or Weixin objects and close the cursor before
 * returning the list.
 */
package org.vv.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Random;

import org.vv.vo.Catelog;
import org.vv.vo.Weixin;

public class DBManager {
	private DBHelper helper;

	private SQLiteDatabase db;

	private static final String TAG = "DBManager";

	/**
	 * Created lazily on the first getInstance call, so the context passed then is the one the
	 * helper keeps, and contexts passed later are ignored.
	 */
	private static DBManager instance;

	public static DBManager getInstance(Context context) {
		if (instance == null) {
			instance = new DBManager(context);
		}
		return instance;
	}

	private DBManager(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * Closes any open connection, builds a new helper from the given context, and blocks the
	 * calling thread in 500 ms steps until the new database reports itself open.
	 */
	public void connectDB(Context context) {
		if (db != null && db.isOpen()) {
			db.close();
		}
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
		while (!db.isOpen()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检查数据库是否保持连接，没有则重新连接
	 */
	private void check() {
		if (db == null || !db.isOpen()) {
			db = helper.getWritableDatabase();
		}
	}

	public ArrayList<Catelog> getRootCatelog() {
		check();
		ArrayList<Catelog> alist = new ArrayList<Catelog>();
		// pid=0 marks top-level categories, and sort sets their order; each one is built with
		// parent id 0.
		Cursor c = db.rawQuery("SELECT * FROM tb_catelog WHERE pid=0 ORDER BY sort", null);
		while (c.moveToNext()) {
			int cid = c.getInt(c.getColumnIndex("id"));
			String cname = c.getString(c.getColumnIndex("name"));
			Catelog bean = new Catelog(cid, cname, 0);
			alist.add(bean);
		}
		c.close();
		return alist;
	}

	public ArrayList<Catelog> getSubCatelog(int pid) {
		check();
		ArrayList<Catelog> alist = new ArrayList<Catelog>();
		Cursor c = db.rawQuery("SELECT * FROM tb_catelog WHERE pid=?", new String[] { pid + "" });
		while (c.moveToNext()) {
			int cid = c.getInt(c.getColumnIndex("id"));
			String cname = c.getString(c.getColumnIndex("name"));
			Catelog bean = new Catelog(cid, cname, pid);
			alist.add(bean);
		}
		c.close();
		return alist;
	}

	public ArrayList<Weixin> getWeixinRandom(int catelogId) {
		check();
		ArrayList<Weixin> wxList = new ArrayList<Weixin>();
		int count = getWeixinCount(catelogId);
		if (count < 4) {
			System.out.println(catelogId);
		}
		// fewer than 4 entries: start at the beginning instead of a random offset
		int offset = count < 4 ? 0 : new Random().nextInt(count - 3);
		Cursor c = db.rawQuery("select * from tb_weixin where tb_weixin.catelog_id=? LIMIT 4 OFFSET "
				+ offset, new String[] { catelogId + "" });
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("id"));
			String oid = c.getString(c.getColumnIndex("oid"));
			String name = c.getString(c.getColumnIndex("name"));
			String intro = c.getString(c.getColumnIndex("intro"));
			String logo = c.getString(c.getColumnIndex("logo"));
			String code = c.getString(c.getColumnIndex("code"));
			Weixin wx = new Weixin(name, oid, id, intro, logo, code, catelogId);
			wxList.add(wx);
		}
		c.close();
		return wxList;
	}

	public int getWeixinCount(int catelogId) {
		check();
		// count(*) always returns exactly one row, so moveToFirst succeeds and an empty category
		// gives 0.
		Cursor c = db.rawQuery("SELECT count(*) FROM tb_weixin WHERE catelog_id=?", new String[] { catelogId
				+ "" });
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	/**
	 * Unlike getWeixinRandom, returns every entry of the category, each tagged with the passed
	 * catelogId.
	 */
	public ArrayList<Weixin> getWeixins(int catelogId) {
		check();
		ArrayList<Weixin> wxList = new ArrayList<Weixin>();
		Cursor c = db.rawQuery("SELECT * FROM tb_weixin WHERE catelog_id=?", new String[] { catelogId + "" });
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("id"));
			String oid = c.getString(c.getColumnIndex("oid"));
			String name = c.getString(c.getColumnIndex("name"));
			String intro = c.getString(c.getColumnIndex("intro"));
			String logo = c.getString(c.getColumnIndex("logo"));
			String code = c.getString(c.getColumnIndex("code"));
			Weixin wx = new Weixin(name, oid, id, intro, logo, code, catelogId);
			wxList.add(wx);
		}
		c.close();
		return wxList;
	}

	/**
	 * Later queries still work, since check() reopens the database through the same helper.
	 */
	public void closeDB() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
