/*
 * Hosts the main screen: a sliding side menu of categories beside a list of sub-categories. A
 * worker thread loads each sub-category from DBManager together with random entries. Picking a
 * category in MenuFragment rereads the image_mode preference and reloads the list. The worker
 * posts its finished list through handler, whose callback builds a new SubCatelogAdapter with
 * listeners that open WeixinListActivity or DetailsActivity; the same handler also opens
 * SettingsActivity after a short delay. The about action swaps the list for a welcome panel, and
 * the back key either swaps it back or, on a second press within two seconds, ends the process.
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
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.adsmogo.adview.AdsMogoLayout;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

import org.vv.business.CheckWeixin;
import org.vv.dao.DBManager;
import org.vv.vo.Catelog;
import org.vv.vo.Weixin;
import org.vv.weixin.async.SubCatelogAdapter;

public class MainActivity extends SlidingFragmentActivity {
	
	private final static String TAG = "MainActivity";
	
	private final static int MSG_LOAD_SUB_CATELOG_START = 0x2000;
	private final static int MSG_LOAD_SUB_CATELOG_COMPLETE = 0x2001;
	
	/**
	 * Not a load stage; the settings menu callback sends it to open SettingsActivity.
	 */
	private final static int MSG_TO_SETTINGS = 0x2002;

	ActionBar actionBar;
	MenuFragment menuFragment;
	ListView lvSubCatelog;
	/**
	 * Each loader thread fills its own list and hands it over in MSG_LOAD_SUB_CATELOG_COMPLETE;
	 * the handler sets this from that message and builds a new adapter from it.
	 */
	ArrayList<Catelog> list = new ArrayList<Catelog>();
	SubCatelogAdapter adapter;
	LinearLayout llWelcome;
	Button btnAttention;
	
	/**
	 * Created during field initialisation on the main thread, so callbacks run on the UI thread
	 * and may touch lvSubCatelog.
	 */
	Handler handler = new Handler(new MyHandlerCallback());
	
	class MyHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_LOAD_SUB_CATELOG_COMPLETE:
				// Replaces the field with the worker's fresh list; the adapter is rebuilt rather
				// than refreshed, using the current value of imageMode.
				list = (ArrayList<Catelog>) msg.obj;
				adapter = new SubCatelogAdapter(MainActivity.this, list, lvSubCatelog, imageMode, 
						new SubCatelogAdapter.ISubCatelogListener() {

					@Override
					public void more(int catelogId, String catelogName) {
						Intent intent = new Intent(MainActivity.this, WeixinListActivity.class);
						// catelogId and catelogName travel under these two keys to
						// WeixinListActivity.
						intent.putExtra("catelogId", catelogId);
						intent.putExtra("catelogName", catelogName);
						startActivity(intent);
						overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
					}

					@Override
					public void details(Weixin weixin) {
						Intent intent = new Intent(MainActivity.this, DetailsActivity.class);
						intent.putExtra("weixin", weixin);
						MainActivity.this.startActivity(intent);
						overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
					}
					
				});
				lvSubCatelog.setAdapter(adapter);
				break;
			// Reached only through the delayed message posted from the settings menu item.
			case MSG_TO_SETTINGS:
				Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
			}
			return true;
		}
		
	}
	
	boolean imageMode = true;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setBehindContentView(R.layout.frame_menu);
        
        // First getInstance call, made on the UI thread before the loader thread below makes the
        // same call; onDestroy later closes the database through the same accessor.
        DBManager.getInstance(this);

        lvSubCatelog = (ListView) findViewById(R.id.lv_sub_catelog);
        llWelcome = (LinearLayout) findViewById(R.id.ll_welcome);
        btnAttention = (Button) findViewById(R.id.btn_attention);

        // set the Behind View Fragment
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
        		.beginTransaction();
        menuFragment = new MenuFragment();
        // Puts the menu fragment into fl_menu, which belongs to the frame_menu layout set as the
        // behind view above.
        fragmentTransaction.replace(R.id.fl_menu, menuFragment);
        fragmentTransaction.commit();

        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidth(getResources().getDimensionPixelSize(R.dimen.shadow_width));
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffset(getResources().getDimensionPixelSize(R.dimen.sliding_offset));
        sm.setFadeEnabled(true);
        // 0.35 sets how strongly the behind view fades while sliding; TOUCHMODE_MARGIN limits
        // where a drag on the content view opens the menu.
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        actionBar = getSupportActionBar();
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	
    	menuFragment.setListener(new MenuFragment.IMenuListener() {

			@Override
			public void listItemClick(int position, Catelog catelog) {
				// Closes the menu first, then reloads the list for the chosen category using the
				// freshly read preference.
				toggle();
				SharedPreferences settings = getSharedPreferences("config", Activity.MODE_PRIVATE);
				imageMode = settings.getBoolean("image_mode", true);
				loadSubCatelog(catelog.getId());
			}

			@Override
			public void settings() {
				toggle();
				// The settings screen starts 400 ms after the toggle, through MSG_TO_SETTINGS,
				// rather than inside this callback.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						handler.sendEmptyMessage(MSG_TO_SETTINGS);
					}
				}, 400);
			}
    		
    	});
    	
    	btnAttention.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
				CheckWeixin cw = new CheckWeixin();
				if(cw.isInstalled(MainActivity.this)) {
					Intent intent = new Intent();
					ComponentName cmp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.qrcode.GetQRCodeInfoUI");
					intent.setAction("com.tencent.mm.ui.qrcode.GetQRCodeInfoUI");
					intent.addCategory("android.intent.action.VIEW");
					// Uses a fixed code instead of one taken from an entry; the rest of the intent
					// matches the attention buttons in DetailsActivity and CameraActivity.
					Uri data= Uri.parse("weixin://qr/Q3Xs41jE0Wauh0mAnyBn");
					intent.setData(data);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					intent.setComponent(cmp);
					MainActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
				} else {
					new AlertNoInstall(MainActivity.this).show();
				}
			}
    		
    	});
    	

    	// The first load, under parent id 1000, runs with imageMode still at its default of true,
    	// because the preference is read only on menu clicks.
    	loadSubCatelog(1000);
    }
    
    private void loadSubCatelog(final int pid) {
    	handler.sendEmptyMessage(MSG_LOAD_SUB_CATELOG_START);
    	// Each load brings the list back into view, even if it starts while the welcome panel is
    	// showing.
    	llWelcome.setVisibility(View.GONE);
    	lvSubCatelog.setVisibility(View.VISIBLE);
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs on the worker thread: one query for the children of pid, then one
				// random-entry query per child, so N sub-categories cost N+1 database calls before
				// anything is posted.
				ArrayList<Catelog> catelogs = DBManager.getInstance(MainActivity.this).getSubCatelog(pid);
				for(Catelog catelog : catelogs) {
					ArrayList<Weixin> weixins =  
							DBManager.getInstance(MainActivity.this).getWeixinRandom(catelog.getId());
					catelog.setWeixins(weixins);
				}
				
				// sendToTarget hands the list to handler, and the UI thread then replaces list and
				// the adapter from it.
				handler.obtainMessage(MSG_LOAD_SUB_CATELOG_COMPLETE, catelogs).sendToTarget();
			}
		}).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so that the three handled items report the event as consumed; only
        // unknown ids defer to the superclass.
        boolean handle = true;
        switch (item.getItemId()) {
        	case android.R.id.home:
                toggle();
            	break;
        	case R.id.action_camera:
        		Intent openCameraIntent = new Intent(MainActivity.this, CameraActivity.class);
				startActivity(openCameraIntent);
				overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
        		break;
        	case R.id.action_about:
        		// Shows the welcome panel in place of the list; onKeyDown checks the list's
        		// visibility to undo this.
        		llWelcome.setVisibility(View.VISIBLE);
            	lvSubCatelog.setVisibility(View.GONE);
        		break;
            default:
            	handle = super.onOptionsItemSelected(item);
        }

        return handle;
    }

    @Override
    protected void onDestroy() {
    	// Closes the database before the superclass teardown; the ad layout cleanup follows
    	// afterwards.
    	DBManager.getInstance(this).closeDB();
        super.onDestroy();
        
        //调用AdsMOGO的方法来清理动态链接数
        AdsMogoLayout.clear();

		AdsMogoLayout adsmogolayout = (AdsMogoLayout)findViewById(R.id.adsMogoView);
		if(adsmogolayout != null){
			//调用停止轮播的方法
			adsmogolayout.clearThread();
		}
    }
    
    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * is always more than 2000 ms later.
     */
    long exitTime = 0;
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(lvSubCatelog.getVisibility() == View.GONE) {
            	llWelcome.setVisibility(View.GONE);
            	lvSubCatelog.setVisibility(View.VISIBLE);
            } else {
            	// Example: a press at t followed by one at t+1500 ms exits, while one at t+2500 ms
            	// shows the hint again and resets exitTime.
            	if((System.currentTimeMillis()-exitTime) > 2000){  
	                Toast.makeText(getApplicationContext(), "再按一次返回键退出应用", Toast.LENGTH_SHORT).show();                             
	                exitTime = System.currentTimeMillis();   
	            } else {
	                finish();
	                // After finish, System.exit(0) ends the whole process.
	                System.exit(0);
	            }
            }
           return true;

        }
        return super.onKeyDown(keyCode, event);
    }
}
