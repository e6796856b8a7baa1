/*
 * Settings screen with one checkbox bound to the boolean image_mode in the private "config"
 * preferences, which defaults to true. The stored value is read once in onCreate, and each toggle
 * is written back at once. Both the up button and the Back key close the screen, but each uses a
 * different exit animation pair.
 */
package org.vv.weixin.v;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class SettingsActivity extends SherlockActivity {

	ActionBar actionBar;
	
	CheckBox ckbImageMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		ckbImageMode = (CheckBox)findViewById(R.id.ckb_image_mode);
		
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setTitle(R.string.action_settings);
		
		
		
		// The file name, key and default true match those read in WeixinListActivity, so both
		// screens see the same setting.
		boolean imageMode = getSharedPreferences("config", Activity.MODE_PRIVATE).getBoolean("image_mode", true);
		ckbImageMode.setChecked(imageMode);
		// The listener is attached after setChecked, so loading the initial value does not write
		// it back.
		ckbImageMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override 
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences sharedPreferences = getSharedPreferences("config", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("image_mode", isChecked);
				// commit writes synchronously before returning.
				editor.commit();
			}
		});
		
	}

	// ///////////////////////////////////////////////////////////
	// 菜单部分
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			// Up leaves with the left-move animations, unlike the Back key below, which uses the
			// right-move pair.
			overridePendingTransition(R.anim.view_move_left_show,
					R.anim.view_move_left_hide);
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
		// Back is consumed here so that the custom exit animation runs instead of the default one.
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

}
