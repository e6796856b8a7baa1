/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity, which no registry serves: a
 * SherlockFragmentActivity whose behind view joins the activity's view tree on top of the
 * content, so that fragments can be placed in it, and toggle() shows or hides it.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	/** Call after setContentView: the menu is added over the content. */
	public void setBehindContentView(int layoutResId) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResId, null));
		addContentView(slidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}
}
