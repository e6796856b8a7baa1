/*
 * A dialog built entirely in its constructor from string resources, so callers only have to show
 * it.
 */
package org.vv.weixin.v;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Tells the user that Weixin is not installed; its button closes it.
 */
public class AlertNoInstall extends AlertDialog {

	public AlertNoInstall(Context context) {
		super(context);
		setTitle(R.string.app_name);
		setMessage(context.getString(R.string.weixin_not_installed));
		// The cast selects the listener overload of setButton; with a null listener, a click only
		// dismisses the dialog.
		setButton(BUTTON_POSITIVE, context.getString(R.string.ok),
				(DialogInterface.OnClickListener) null);
	}
}
