/*
 * Splash screen that makes sure the weixin.db database file exists before opening MainActivity.
 * onCreate starts a thread that runs checkDB. If the file is missing, copyBigDB joins seven asset
 * parts into it; if it already exists, the thread waits two seconds instead. Results return to the
 * main thread through the handler, which either finishes this screen and starts MainActivity or
 * shows an error toast and stays.
 */
package org.vv.weixin.v;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WelcomeActivity extends Activity {

	private static final int MSG_INTENT_TO_MAIN = 0x1000;
	private static final int MSG_DB_COPY_ERROR = 0x1001;
	private static final String TAG = "WelcomeActivity";
	
	Handler handler = new Handler(new MyHandlerCallback());
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		new Thread(new Runnable() {
			public void run() {
				checkDB();
			}
		}).start();
	}
	
	private void checkDB() {
		File destDBFile = getDatabasePath("weixin.db");
		// On first run the databases folder may not exist, and FileOutputStream needs the parent
		// directory.
		if(!destDBFile.getParentFile().exists()) {
			destDBFile.getParentFile().mkdirs();
		}
		if(!destDBFile.exists()) {
			try {
				copyBigDB(destDBFile);
				// Sent only after all seven parts are written and the output stream is closed.
				handler.sendEmptyMessage(MSG_INTENT_TO_MAIN);
			} catch (IOException e) {
				// On failure no navigation happens; the screen stays and shows the toast.
				handler.sendEmptyMessage(MSG_DB_COPY_ERROR);
				if(destDBFile.exists()) //copy失败，则删除，等待下次copy
				{
					destDBFile.delete();
				}
				e.printStackTrace();
			}
		}else {
			try {
				// Keeps the splash visible for about two seconds when no copy is needed.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(MSG_INTENT_TO_MAIN);
		}
	}
	
	// DB库分拆了7小份进行保存，拷贝时再合并
	private void copyBigDB(File destDBFile) throws IOException {
		OutputStream os = new FileOutputStream(destDBFile);
		InputStream is;
		byte[] buffer;
		int length;
		try {
			// The parts weixin_1.db to weixin_7.db are appended into one stream in this order, so
			// the loop order decides the byte order of the result.
			for (int i = 1; i <= 7; i++) {
				Log.d(TAG, "join file weixin_" + i +  ".db");
				is = getAssets().open("weixin_" + i + ".db");
				try {
					//继续将DB文件写入
					buffer = new byte[1024];
					// Each chunk of up to 1024 bytes is appended as it is read, until read returns
					// -1 at the end of the part.
					while (0 < (length = is.read(buffer))) {
						os.write(buffer, 0, length);
					}
					os.flush();
				} finally {
					// Each part is closed even if writing fails, and the outer finally closes the
					// output file.
					is.close();
				}
			}
		} finally {
			os.close();
		}
		
		Log.d(TAG, getString(R.string.db_copy_success));
	}
	
	class MyHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INTENT_TO_MAIN:
				// Calling finish before startActivity removes the splash from the back stack, so
				// Back from MainActivity does not return here.
				finish();
				startActivity(new Intent(WelcomeActivity.this,MainActivity.class));
				overridePendingTransition(R.anim.view_move_left_show,R.anim.view_move_left_hide);
				break;
			case MSG_DB_COPY_ERROR:
				Toast.makeText(WelcomeActivity.this, R.string.db_copy_error, Toast.LENGTH_LONG).show();
				break;
			}
			return true;
		}
	}
	
}
