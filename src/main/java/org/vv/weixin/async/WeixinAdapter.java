/*
 * Fills a ListView with one row per entry: name, intro, a logo loaded through AsyncImageLoader and
 * an attention view. Rows are recycled with a ViewCacheWeixin as their tag, and each bind resets
 * the text, the click listener and the logo tag. A finished image load finds its ImageView by the
 * URL tag, so only a row still showing that URL is updated.
 */
package org.vv.weixin.async;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import org.vv.vo.Weixin;
import org.vv.weixin.v.R;

public class WeixinAdapter extends ArrayAdapter<Weixin> {
	private ListView lvWeixin;
	private AsyncImageLoader asyncImageLoader;
	private boolean imageMode;
	/**
	 * Package-private; called from the attention view's click listener.
	 */
	IWeixinAdapterListener listener;

	public WeixinAdapter(Context context, List<Weixin> weixins,
			ListView lvWeixin, boolean imageMode, IWeixinAdapterListener listener) {
		super(context, 0, weixins);
		this.lvWeixin = lvWeixin;
		this.asyncImageLoader = new AsyncImageLoader();
		this.listener = listener;
		this.imageMode = imageMode;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewCacheWeixin viewCache;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			rowView = inflater.inflate(R.layout.weixin_list_item, null);
			viewCache = new ViewCacheWeixin(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCacheWeixin) rowView.getTag();
		}
		final Weixin weixin = getItem(position);
		viewCache.getTvName().setText(weixin.getName());
		viewCache.getTvIntro().setText(weixin.getIntro());
		// Reset on every bind so a recycled row reports its current entry.
		viewCache.getTvAttention().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.attention(weixin);
			}
		});

		ImageView ivLogo = viewCache.getIvLogo();
		// 设置tag再从ListView中findViewWithTag进行唯一图片的识别
		ivLogo.setTag(weixin.getLogo());
		loadImage(weixin.getLogo(), ivLogo);

		return rowView;
	}

	/**
	 * Expects a non-null URL containing a '.', since loadImageFromUrl reads its suffix; a cached
	 * drawable shows at once, otherwise a loading picture stays until the callback sets the image
	 * or the no-image picture.
	 */
	private void loadImage(final String imageUrl, ImageView imageView) {
		Drawable cacheDrawable = asyncImageLoader.loadDrawable(imageUrl,
				imageMode, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) lvWeixin
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							if (imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							} else {
								// 加载失败
								imageViewByTag.setImageDrawable(getContext()
										.getResources().getDrawable(
												R.drawable.ic_no_img));
							}
						}
					}
				});
		// 如果缓存中不存在， 图片框预设一张图片
		if (cacheDrawable == null) {
			imageView.setImageResource(R.drawable.ic_loading);
		} else {
			imageView.setImageDrawable(cacheDrawable);
		}
	}

	public interface IWeixinAdapterListener {
		public void attention(Weixin weixin);
	}
}
