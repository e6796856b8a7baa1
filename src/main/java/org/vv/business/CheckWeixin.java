/*
 * Reports whether one fixed app package is installed, using the package manager lookup.
 */
package org.vv.business;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class CheckWeixin {
	/**
	 * 检查微信是否已安装
	 * 
	 * @param context
	 * @return 安装了返回true，否则返回false
	 */
	public boolean isInstalled(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo("com.tencent.mm", 0);
			if (packageInfo != null) {
				return true;
			} else {
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Reached only when the lookup throws NameNotFoundException, that is, when the package is
		// absent.
		return false;
	}
}
