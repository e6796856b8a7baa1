/*
 * Stand-in for the SlidingMenu library, which no registry serves: only what MainActivity calls.
 * It holds the behind (menu) view over the content and shows or hides it, leaving the behind
 * offset of the content in sight. No dragging, shadow or fade: those setters do nothing.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;

	private View menu;
	private int behindOffset;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public void setMenu(View view) {
		removeAllViews();
		menu = view;
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setBehindOffset(behindOffset);
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		if (menu != null) {
			((LayoutParams) menu.getLayoutParams()).rightMargin = offset;
			menu.requestLayout();
		}
	}

	public boolean isMenuShowing() {
		return getVisibility() == VISIBLE;
	}

	/**
	 * Shows or hides the menu at once, unlike the SlidingMenu library, whose toggle() slides it in
	 * or out with an animation.
	 */
	public void toggle() {
		setVisibility(isMenuShowing() ? GONE : VISIBLE);
	}

	public void setShadowWidth(int width) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeEnabled(boolean enabled) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int mode) {
	}
}
