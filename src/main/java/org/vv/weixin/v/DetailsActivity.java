/*
 * Shows one entry passed in by MainActivity as a serialized Weixin extra: its name, id, intro
 * text, logo and a QR code image drawn from its code. The logo comes from AsyncImageLoader
 * according to the image_mode preference. The QR bitmap is encoded on a worker thread and handed
 * back through handler, so only the UI thread sets it. Tapping the id copies it to the clipboard,
 * and the share button offers a send chooser. The attention button opens the code in an external
 * app when CheckWeixin finds it installed, and otherwise shows AlertNoInstall.
 */
package org.vv.weixin.v;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.zxing.WriterException;
import com.zxing.encoding.EncodingHandler;

import org.vv.business.CheckWeixin;
import org.vv.vo.Weixin;
import org.vv.weixin.async.AsyncImageLoader;

public class DetailsActivity extends SherlockActivity {
	private final static int MSG_LOAD_CODE_START = 0x2000;
	private final static int MSG_LOAD_CODE_COMPLETE = 0x2001;
	
	ActionBar actionBar;
	ImageView ivLogo;
    ImageView ivCode;
    TextView tvName;
    TextView tvIntro;
    TextView tvId;
    Button btnAttention;
    Button btnShare;
    Weixin weixin;
    
    /**
     * Created on the main thread at field initialisation, so MyHandlerCallback runs on the UI
     * thread even for messages sent from the encoding thread.
     */
    Handler handler = new Handler(new MyHandlerCallback());
    
    class MyHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_LOAD_CODE_COMPLETE:
				// msg.obj is null when encoding failed, and passing null clears the image.
				ivCode.setImageBitmap((Bitmap)msg.obj);
				break;
			}
			return true;
		}
		
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		
		SharedPreferences settings = getSharedPreferences("config", Activity.MODE_PRIVATE);
		// Read from the same "config" preferences file that MainActivity reads; defaults to true
		// when the key has never been written.
		boolean imageMode = settings.getBoolean("image_mode", true);
		
		actionBar = getSupportActionBar();
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	actionBar.setIcon(R.drawable.ic_launcher);
    	actionBar.setTitle(R.string.details_title);
    	
    	Intent intent = getIntent();
    	// The key "weixin" matches the extra MainActivity.details puts; the view setup below
    	// dereferences this object, so the activity needs the extra to start.
    	weixin = (Weixin) intent.getSerializableExtra("weixin");
    	
    	ivLogo = (ImageView) findViewById(R.id.iv_logo);
    	ivCode = (ImageView) findViewById(R.id.iv_code);
    	tvName = (TextView) findViewById(R.id.tv_name);
    	tvIntro = (TextView) findViewById(R.id.tv_intro);
    	tvId = (TextView) findViewById(R.id.tv_id);
    	btnAttention = (Button) findViewById(R.id.btn_attention);
    	btnShare = (Button) findViewById(R.id.btn_share);
    	
    	tvName.setText(weixin.getName());
    	// Each format resource takes one argument, filled here with the id and below with the
    	// intro.
    	tvId.setText(getString(R.string.weixin_id, weixin.getId()));
    	tvIntro.setText(getString(R.string.weixin_intro, weixin.getIntro()));
    	
    	AsyncImageLoader load = new AsyncImageLoader();
    	// A non-null return is shown at once; otherwise the placeholder is set below, and the
    	// callback may replace it when the image arrives later, guarded by the null check on
    	// ivLogo.
    	Drawable drawable = 
	    		load.loadDrawable(weixin.getLogo(), imageMode, new AsyncImageLoader.ImageCallback() {
	    	
				@Override
				public void imageLoaded(Drawable imageDrawable,
						String imageUrl) {
					if(null != ivLogo)
						ivLogo.setImageDrawable(imageDrawable);
				}
			});
    	if(null == drawable)
    		ivLogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_img));
    	else
    		ivLogo.setImageDrawable(drawable);
    	
    	tvId.setOnClickListener(new View.OnClickListener() {

			// The clipboard class used here exists from API 11.
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
		        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);    
		        clip.setText(weixin.getId()); //复制  
		        Toast.makeText(DetailsActivity.this, "已复制微信号", Toast.LENGTH_SHORT).show();
			}
    		
    	});
    	
    	btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/html");
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content, weixin.getName()));
				// NEW_TASK is set on the send intent itself, which createChooser then wraps.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, getString(R.string.weixin_share)));
			}
    		
    	});
    	
    	btnAttention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckWeixin cw = new CheckWeixin();
				if(cw.isInstalled(DetailsActivity.this)) {
					Intent intent = new Intent();
					ComponentName cmp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.qrcode.GetQRCodeInfoUI");
					intent.setAction("com.tencent.mm.ui.qrcode.GetQRCodeInfoUI");
					intent.addCategory("android.intent.action.VIEW");
					// The entry's code goes straight into the URI, unlike CameraActivity, which
					// first cuts its text after the last slash; setComponent names the exact
					// activity that receives it.
					Uri data= Uri.parse("weixin://qr/" + weixin.getCode());
					intent.setData(data);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					intent.setComponent(cmp);
					DetailsActivity.this.startActivity(intent);
				} else {
					new AlertNoInstall(DetailsActivity.this).show();
				}
			}
    		
    	});
    	
    	// Started last, after all views are bound, so the handler callback has ivCode to draw
    	// into.
    	createCodeImage(weixin.getCode());
	}
	
	private void createCodeImage(final String code) {
    	DisplayMetrics metrics = new DisplayMetrics();     
    	getWindowManager().getDefaultDisplay().getMetrics(metrics); 
    	final int screenWidth = metrics.widthPixels;
    	handler.sendEmptyMessage(MSG_LOAD_CODE_START);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					// Uses 100 pixels less than the screen width: a 1080-pixel display yields a
					// 980-pixel image. A WriterException leaves the bitmap null, and that null is
					// still posted.
					bitmap = EncodingHandler.createQRCode("http://weixin.qq.com/r/" + code, screenWidth - 100);
				} catch (WriterException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage(MSG_LOAD_CODE_COMPLETE, bitmap);
		        handler.sendMessage(msg);
			}
			
		}).start();
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.details, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
            finish();
            // Up and the back key both finish with the right-slide pair, the reverse of the
            // left-slide used when MainActivity opens this screen.
            overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
        	return true;
        }
        
        return super.onOptionsItemSelected(item);
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		finish();
            overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
    		return true;
    	}
    		
    	return super.onKeyDown(keyCode, event);
    }
    

}
