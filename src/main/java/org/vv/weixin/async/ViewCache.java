/*
 * Holds the child views of one catalog row so getView does not search the layout on every bind.
 * Each getter looks its view up by id in the row on first use and keeps it in its field for later
 * calls. The four top-logo views take the logo clicks, while the logo view with the same index
 * shows that entry's image and the name view shows its name.
 */
package org.vv.weixin.async;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.vv.weixin.v.R;

public class ViewCache {
	/**
	 * The inflated row searched by every lookup; fixed at construction.
	 */
	private View baseView;
	private ImageView ivLogoTop0;
	private ImageView ivLogoTop1;
	private ImageView ivLogoTop2;
	private ImageView ivLogoTop3;
	private TextView tvName;
	private ImageView ivLogo0;
	private ImageView ivLogo1;
	private ImageView ivLogo2;
	private ImageView ivLogo3;
	private TextView tvWeixinName0;
	private TextView tvWeixinName1;
	private TextView tvWeixinName2;
	private TextView tvWeixinName3;
	private ImageView ivMore;
	
	/**
	 * No lookup happens here; each view is found on its getter's first call.
	 */
	public ViewCache(View baseView) {
		this.baseView = baseView;
	}
	
	/**
	 * If the layout has no view with this id, returns null and searches again on each call.
	 */
	public ImageView getIvLogoTop0() {
		if(ivLogoTop0==null){
			ivLogoTop0 = (ImageView) baseView.findViewById(R.id.iv_top_logo_0);
		}
		return ivLogoTop0;
	}
	public ImageView getIvLogoTop1() {
		if(ivLogoTop1==null){
			ivLogoTop1 = (ImageView) baseView.findViewById(R.id.iv_top_logo_1);
		}
		return ivLogoTop1;
	}
	
	public ImageView getIvLogoTop2() {
		if(ivLogoTop2==null){
			ivLogoTop2 = (ImageView) baseView.findViewById(R.id.iv_top_logo_2);
		}
		return ivLogoTop2;
	}
	
	public ImageView getIvLogoTop3() {
		if(ivLogoTop3==null){
			ivLogoTop3 = (ImageView) baseView.findViewById(R.id.iv_top_logo_3);
		}
		
		return ivLogoTop3;
	}
	
	public TextView getTvName() {
		if(tvName==null){
			tvName = (TextView) baseView.findViewById(R.id.tv_name);
		}
		return tvName;
	}
	public ImageView getIvLogo0() {
		if(ivLogo0==null){
			ivLogo0 = (ImageView) baseView.findViewById(R.id.iv_logo_0);
		}
		return ivLogo0;
	}
	public ImageView getIvLogo1() {
		if(ivLogo1==null){
			ivLogo1 = (ImageView) baseView.findViewById(R.id.iv_logo_1);
		}
		return ivLogo1;
	}
	public ImageView getIvLogo2() {
		if(ivLogo2==null){
			ivLogo2 = (ImageView) baseView.findViewById(R.id.iv_logo_2);
		}
		return ivLogo2;
	}
	public ImageView getIvLogo3() {
		if(ivLogo3==null){
			ivLogo3 = (ImageView) baseView.findViewById(R.id.iv_logo_3);
		}
		return ivLogo3;
	}
	
	public TextView getTvWeixinName0() {
		if(tvWeixinName0==null){
			tvWeixinName0 = (TextView) baseView.findViewById(R.id.tv_weixin_name_0);
		}
		
		return tvWeixinName0;
	}

	public TextView getTvWeixinName1() {
		if(tvWeixinName1==null){
			tvWeixinName1 = (TextView) baseView.findViewById(R.id.tv_weixin_name_1);
		}
		
		return tvWeixinName1;
	}

	public TextView getTvWeixinName2() {
		if(tvWeixinName2==null){
			tvWeixinName2 = (TextView) baseView.findViewById(R.id.tv_weixin_name_2);
		}
		
		return tvWeixinName2;
	}
	
	public TextView getTvWeixinName3() {
		if(tvWeixinName3==null){
			tvWeixinName3 = (TextView) baseView.findViewById(R.id.tv_weixin_name_3);
		}
		
		return tvWeixinName3;
	}
	/**
	 * The button that opens the whole catalog.
	 */
	public ImageView getIvMore() {
		if(ivMore==null){
			ivMore = (ImageView) baseView.findViewById(R.id.iv_more);
		}
		return ivMore;
	}
	
	
}
