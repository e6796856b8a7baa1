/*
 * Lets the user scan a QR code and shows it again as a freshly drawn code image. Tapping the
 * camera image starts CaptureActivity for a result. onActivityResult stores the returned text in
 * scanResult, enables the add button and calls createCodeImage. That method's worker thread
 * encodes the bitmap and posts it back through handler to the UI thread. scanResult is the state
 * shared by the copy handler, the add button and the handler callback; Back and Up both finish
 * with the right-slide animation.
 */
package org.vv.weixin.v;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.zxing.activity.CaptureActivity;
import com.zxing.encoding.EncodingHandler;

import org.vv.business.CheckWeixin;

public class CameraActivity extends SherlockActivity {
	private final static String TAG = "CameraActivity";
	/**
	 * Request code that onActivityResult matches to recognise results coming back from
	 * CaptureActivity.
	 */
	private final static int CAMERA_CODE_RETURN = 2013;
	
	private final static int MSG_LOAD_CODE_START = 0x2000;
	private final static int MSG_LOAD_CODE_COMPLETE = 0x2001;
	
	ActionBar actionBar;
	ImageView ivCamera;
	Button btnAddWeixin;
	ImageView ivCode;
	TextView tvCodeResult;
	
	String scanResult;
	
	/**
	 * Built during field initialisation on the main thread, so it is bound to the main looper and
	 * its callback runs where views may be touched.
	 */
	Handler handler = new Handler(new MyHandlerCallback());
	
	class MyHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_LOAD_CODE_COMPLETE:
				// The bitmap is shown only once a scan result exists; a null bitmap from a failed
				// encode still reaches setImageBitmap and clears the view.
				if(null != scanResult) {
					ivCode.setImageBitmap((Bitmap)msg.obj);
					tvCodeResult.setText(scanResult);
				}
				break;
			}
			return true;
		}
		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        actionBar = getSupportActionBar();
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	actionBar.setIcon(R.drawable.ic_launcher);
    	actionBar.setTitle(R.string.camera_title);
    	
    	ivCamera = (ImageView) findViewById(R.id.iv_camera);
    	btnAddWeixin = (Button) findViewById(R.id.btn_add_weixin);
    	ivCode = (ImageView) findViewById(R.id.iv_code);
    	tvCodeResult = (TextView) findViewById(R.id.tv_code_result);
    	
    	// Stays disabled until onActivityResult receives a non-null scan text, because the click
    	// handler parses scanResult.
    	btnAddWeixin.setEnabled(false);
    	
    	ivCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(CameraActivity.this, CaptureActivity.class);
				startActivityForResult(openCameraIntent, CAMERA_CODE_RETURN);
			}
    		
    	});
    	
    	tvCodeResult.setOnClickListener(new View.OnClickListener() {

			// android.content.ClipboardManager exists from API 11, which this annotation declares
			// for the clipboard call below.
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
		        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);    
		        clip.setText(scanResult); //复制  
		        Toast.makeText(CameraActivity.this, "已复制文本内容", Toast.LENGTH_SHORT).show();
			}
    		
    	});
    	
    	
    	btnAddWeixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckWeixin cw = new CheckWeixin();
				// CheckWeixin decides whether the external app is present; when it is not,
				// AlertNoInstall is shown instead of launching anything.
				if(cw.isInstalled(CameraActivity.this)) {
					Intent intent = new Intent();
					ComponentName cmp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.qrcode.GetQRCodeInfoUI");
					intent.setAction("com.tencent.mm.ui.qrcode.GetQRCodeInfoUI");
					intent.addCategory("android.intent.action.VIEW");
					// Keeps only the text after the last slash: for "a/b/xyz" the code is "xyz",
					// and text without a slash gives lastIndexOf -1, so the whole string is used.
					String code = scanResult.substring(scanResult.lastIndexOf("/") + 1);
					Uri data= Uri.parse("weixin://qr/" + code);
					intent.setData(data);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					intent.setComponent(cmp);
					CameraActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
				} else {
					new AlertNoInstall(CameraActivity.this).show();
				}
			}
    		
    	});
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult requestCode:" + requestCode);
		if (resultCode == RESULT_OK){
			switch (requestCode){
			case CAMERA_CODE_RETURN:
				// "result" is the extra key the scan screen returns its decoded text under;
				// RESULT_OK is required, so a cancelled scan leaves the previous result in place.
				scanResult = data.getExtras().getString("result");
				if(null != scanResult) {
					btnAddWeixin.setEnabled(true);
				}
				String code = scanResult.substring(scanResult.lastIndexOf("/") + 1);
				// Uses the same last-slash extraction as the add button, so the drawn image and
				// the launched URI carry the same code.
				createCodeImage(code);
			}
		}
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
    
    private void createCodeImage(final String code) {
    	DisplayMetrics metrics = new DisplayMetrics();     
    	getWindowManager().getDefaultDisplay().getMetrics(metrics); 
    	// Read on the UI thread and captured as final so the worker thread can use it.
    	final int screenWidth = metrics.widthPixels;
    	handler.sendEmptyMessage(MSG_LOAD_CODE_START);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					// Encodes the code appended to a fixed URL prefix, sized 100 pixels narrower
					// than the screen: a 720-pixel-wide display gives a 620-pixel image. On
					// WriterException the bitmap stays null and is still sent.
					bitmap = EncodingHandler.createQRCode("http://weixin.qq.com/r/" + code, screenWidth - 100);
				} catch (WriterException e) {
					e.printStackTrace();
				}
				// obtainMessage carries the bitmap in obj, which the handler callback casts back
				// to Bitmap on the UI thread.
				Message msg = handler.obtainMessage(MSG_LOAD_CODE_COMPLETE, bitmap);
		        handler.sendMessage(msg);
			}
			
		}).start();
    }
}
