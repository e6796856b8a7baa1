/*
 * Lists the Weixin entries of one catelog, chosen by the catelogId extra (default 1), with
 * catelogName as the title. onCreate reads image_mode from preferences and starts loadData. Its
 * background thread fills list from DBManager, then posts MSG_LOAD_LIST_COMPLETE, and the handler
 * builds a WeixinAdapter over that list and sets it on the ListView. Tapping a row opens
 * DetailsActivity with the chosen Weixin. The adapter's attention callback opens an external app's
 * QR code screen for the entry's code, or shows AlertNoInstall when CheckWeixin reports that app
 * missing.
 */
package org.vv.weixin.v;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import org.vv.business.CheckWeixin;
import org.vv.dao.DBManager;
import org.vv.vo.Weixin;
import org.vv.weixin.async.WeixinAdapter;

public class WeixinListActivity extends SherlockActivity {

	ActionBar actionBar;
	ListView lvWeixin;
	WeixinAdapter adapter;
	/**
	 * Replaced as a whole by the loader thread. The handler reads it only after
	 * MSG_LOAD_LIST_COMPLETE, which is sent after the assignment.
	 */
	ArrayList<Weixin> list = new ArrayList<Weixin>();
	int catelogId = 1;
	/**
	 * Read once in onCreate, so a change made in SettingsActivity takes effect only when this
	 * screen is created again.
	 */
	boolean imageMode = true;

	private static final int MSG_LOAD_LIST_START = 0x2000;
	private static final int MSG_LOAD_LIST_COMPLETE = 0x2001;
	Handler handler = new Handler(new MyHandlerCallback());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixin_list);
		
		SharedPreferences sharedPreferences = getSharedPreferences("config", Activity.MODE_PRIVATE);
		imageMode = sharedPreferences.getBoolean("image_mode", true);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.ic_launcher);

		lvWeixin = (ListView) findViewById(R.id.lv_weixin);

		// Must be read before loadData, since the loader thread queries with it.
		catelogId = getIntent().getIntExtra("catelogId", 1);
		actionBar.setTitle(getIntent().getStringExtra("catelogName"));

		lvWeixin.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Weixin weixin = (Weixin) parent.getAdapter().getItem(position);
				Intent intent = new Intent(WeixinListActivity.this,
						DetailsActivity.class);
				// Putting the object as an extra requires Weixin to be Serializable or Parcelable.
				intent.putExtra("weixin", weixin);
				startActivity(intent);
				overridePendingTransition(R.anim.view_move_left_show,
						R.anim.view_move_left_hide);
			}
		});

		loadData();
	}

	private void loadData() {
		// The start message reaches the handler, which takes no action for it.
		handler.sendEmptyMessage(MSG_LOAD_LIST_START);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread. The assignment finishes before the complete message is
				// sent, so the handler sees the loaded list.
				list = DBManager.getInstance(WeixinListActivity.this)
						.getWeixins(catelogId);
				handler.sendEmptyMessage(MSG_LOAD_LIST_COMPLETE);
			}
		}).start();
	}

	// ///////////////////////////////////////////////////////////
	// 菜单部分
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.weixin_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			overridePendingTransition(R.anim.view_move_right_show,
					R.anim.view_move_right_hide);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	// ///////////////////////////////////////////////////////////
	// 按键部分
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.view_move_right_show,
					R.anim.view_move_right_hide);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	// ///////////////////////////////////////////////////////////
	// 消息处理
	class MyHandlerCallback implements Handler.Callback {

		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_LIST_START:
				break;
			case MSG_LOAD_LIST_COMPLETE:
				// A new adapter is built for each completed load, and the list view and imageMode
				// are passed in for its own use.
				adapter = new WeixinAdapter(WeixinListActivity.this, list,
						lvWeixin, imageMode, new WeixinAdapter.IWeixinAdapterListener() {

							@Override
							public void attention(Weixin weixin) {
								CheckWeixin checkWeixin = new CheckWeixin();
								if (checkWeixin.isInstalled(WeixinListActivity.this)) {
									Intent intent = new Intent();
									ComponentName cmp = new ComponentName(
											"com.tencent.mm",
											"com.tencent.mm.ui.qrcode.GetQRCodeInfoUI");
									intent.setAction("com.tencent.mm.ui.qrcode.GetQRCodeInfoUI");
									intent.addCategory("android.intent.action.VIEW");
									Uri data = Uri.parse("weixin://qr/"
											+ weixin.getCode());
									intent.setData(data);
									// NEW_TASK lets the external activity start in its own task.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setComponent(cmp);
									startActivity(intent);
									overridePendingTransition(
											R.anim.view_move_left_show,
											R.anim.view_move_left_hide);
								} else {
									new AlertNoInstall(
											WeixinListActivity.this).show();
								}
							}
						});
				lvWeixin.setAdapter(adapter);
				break;
			}
			return true;
		}
	}
	

}
