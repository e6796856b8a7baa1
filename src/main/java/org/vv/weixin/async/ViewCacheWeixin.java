/*
 * Holds the child views of one entry row for WeixinAdapter; each getter finds its view by id on
 * first call and reuses it after that.
 */
package org.vv.weixin.async;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.vv.weixin.v.R;

public class ViewCacheWeixin {
	private View baseView;
	private TextView tvName;
	private TextView tvIntro;
	private ImageView ivLogo;
	private TextView tvAttention;

	public ViewCacheWeixin(View baseView) {
		this.baseView = baseView;
	}

	public TextView getTvName() {
		if (null == tvName) {
			tvName = (TextView) baseView.findViewById(R.id.tv_name);
		}
		return tvName;
	}

	public TextView getTvIntro() {
		if (null == tvIntro) {
			tvIntro = (TextView) baseView.findViewById(R.id.tv_intro);
		}
		return tvIntro;
	}

	public ImageView getIvLogo() {
		if (null == ivLogo) {
			ivLogo = (ImageView) baseView.findViewById(R.id.iv_logo);
		}
		return ivLogo;
	}

	/**
	 * The view whose click reports this row's entry to the adapter's listener.
	 */
	public TextView getTvAttention() {
		if (null == tvAttention) {
			tvAttention = (TextView) baseView.findViewById(R.id.tv_attention);
		}
		return tvAttention;
	}
}
