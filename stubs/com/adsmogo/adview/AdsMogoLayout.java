/*
 * Stand-in for the AdsMogo ad SDK's banner view: a layout that can hold it and the two clean-up
 * calls that MainActivity makes. It shows no ads.
 */
package com.adsmogo.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdsMogoLayout extends LinearLayout {

	public AdsMogoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void clear() {
	}

	public void clearThread() {
	}
}
