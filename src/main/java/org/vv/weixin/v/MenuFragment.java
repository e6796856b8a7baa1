/*
 * Shows the root Catelog entries as a side menu and reports taps to an IMenuListener. onCreateView
 * builds the list and the settings icon, then calls readOptionsFromDB. That method loads the
 * entries on a background thread and posts them through the handler. The handler swaps the
 * catelogs list and refreshes MyAdapter on the main thread. MyAdapter reads catelogs on each call
 * and paints the row at currentPosition as selected. A tap moves that position and redraws. Both
 * click handlers call the listener directly, so setListener must run before the user can tap.
 */
package org.vv.weixin.v;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.vv.dao.DBManager;
import org.vv.vo.Catelog;

public class MenuFragment extends Fragment {

	private static final String TAG = "MenuFragment";
	MyAdapter adapter;
	/**
	 * The handler replaces this whole list with the loader thread's result, on the main thread and
	 * just before notifyDataSetChanged. The adapter reads this field on every call.
	 */
	ArrayList<Catelog> catelogs = new ArrayList<Catelog>();

	/**
	 * Tag of the only message the loader thread sends, and the only value handleMessage acts on.
	 */
	private static final int MSG_OPTIONS_LOADED = 0x1001;
	/**
	 * Created with no Looper argument, so it binds to the thread that builds the fragment, and
	 * MyHandlerCallback runs there.
	 */
	Handler handler = new Handler(new MyHandlerCallback());
	private IMenuListener listener;

	public void setListener(IMenuListener listener) {
		this.listener = listener;
	}

	// 数据列表被点击
	public interface IMenuListener {
		/**
		 * Called on a row tap with the row index and the Catelog at that index, before the
		 * highlight moves to that row.
		 */
		void listItemClick(int position, Catelog catelog);

		/**
		 * Called when the settings image is tapped.
		 */
		void settings();
	}

	ImageView ivSettings;

	// ///////////////////////////////////////////////////////////////////////////
	// 界面方法部分
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_menu, container,
				false);
		ListView lvMenu = (ListView) rootView.findViewById(R.id.lv_menu);
		ivSettings = (ImageView) rootView.findViewById(R.id.iv_settings);

		// Row 0 starts highlighted, even before any data has arrived.
		adapter = new MyAdapter(getActivity(), 0);
		lvMenu.setAdapter(adapter);
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes catelogs directly, which matches getItem because the adapter
				// serves the same field.
				Catelog catelog = catelogs.get(position);
				listener.listItemClick(position, catelog);
				adapter.setCurrentPosition(position);
				adapter.notifyDataSetChanged();
			}
		});

		ivSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.settings();

			}
		});

		// Runs each time the view is created, so a recreated view reloads from the database.
		readOptionsFromDB();

		return rootView;
	}

	public void readOptionsFromDB() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// This runs off the main thread. The list is handed to the handler in
				// MSG_OPTIONS_LOADED, so the adapter only sees it on the main thread.
				handler.obtainMessage(MSG_OPTIONS_LOADED, DBManager.getInstance(getActivity())
						.getRootCatelog()).sendToTarget();
			}
		}).start();
	}

	// ///////////////////////////////////////////////////////////////////////////
	// 数据显示部分
	class MyAdapter extends BaseAdapter {
		LayoutInflater inflater;
		/**
		 * Index of the highlighted row; getView compares each position against it.
		 */
		int currentPosition = 0;

		public MyAdapter(Context context,int currentPosition) {
			this.inflater = LayoutInflater.from(context);
			this.currentPosition = currentPosition;
		}
		public void setCurrentPosition(int currentPosition) {
			this.currentPosition = currentPosition;
		}
		@Override
		public int getCount() {
			return catelogs.size();
		}

		@Override
		public Object getItem(int position) {
			return catelogs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Catelog catelog = catelogs.get(position);
			View view = inflater.inflate(R.layout.menu_lv_item, null, false);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			tvName.setText(catelog.getName());
			
			TextView tvColor = (TextView) view.findViewById(R.id.tv_color);
			// Example: after a tap on row 2, setCurrentPosition(2) makes row 2 take the first pair
			// of colors here, and every other row, including the old row 0, gets the second pair.
			if(currentPosition == position) {
				tvColor.setBackgroundColor(0xFFFF6D43);
				view.setBackgroundColor(getResources().getColor(R.color.abs__holo_blue_light));
			}else {
				tvColor.setBackgroundColor(0xFF666666);
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			return view;
		}

	}

	// ///////////////////////////////////////////////////////////////////////////
	// 消息处理部分
	class MyHandlerCallback implements Handler.Callback {

		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_OPTIONS_LOADED:
				// The object is the list returned by getRootCatelog. Replacing the field is enough
				// because every adapter method reads catelogs afresh.
				catelogs = (ArrayList<Catelog>) msg.obj;
				adapter.notifyDataSetChanged();
				break;
			}
			// Returning true for every message means the Handler's own handleMessage is never
			// called.
			return true;
		}
	}

}
