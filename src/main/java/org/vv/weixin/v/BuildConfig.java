package org.vv.weixin.v;

public final class BuildConfig {
	
	public final static boolean DEBUG = true;
}
