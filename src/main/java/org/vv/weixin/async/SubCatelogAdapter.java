/*
 * Fills a ListView with catalog rows, each showing the catalog name, a more button and four fixed
 * slots for its first entries. getView reuses a recycled row's ViewCache, rebinds text and click
 * listeners for the current catalog, and tags each logo ImageView with its URL before asking the
 * AsyncImageLoader for the image. When a load finishes, the callback finds the ImageView by that
 * tag, so a row since recycled to another URL is not given the stale image.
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

import org.vv.vo.Catelog;
import org.vv.vo.Weixin;
import org.vv.weixin.v.R;

/**
 * Each row shows one catalog with up to four of its entries. With fewer than four, the remaining
 * slots stay empty and do nothing when clicked.
 */
public class SubCatelogAdapter extends ArrayAdapter<Catelog> {
	/**
	 * Searched by tag when an image arrives, because the requesting row may have been recycled.
	 */
	private ListView lvCatelog;
	private AsyncImageLoader asyncImageLoader;
	private ISubCatelogListener listener;
	/**
	 * Passed to every loadDrawable call; false means no download for images missing from the SD
	 * card cache.
	 */
	private boolean imageMode;

	public SubCatelogAdapter(Context context, List<Catelog> catelogs,
			ListView lvCatelog, boolean imageMode,
			ISubCatelogListener listener) {
		super(context, 0, catelogs);
		this.lvCatelog = lvCatelog;
		this.asyncImageLoader = new AsyncImageLoader();
		this.listener = listener;
		this.imageMode = imageMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewCache viewCache;
		// A new row is inflated once and its ViewCache kept as the row's tag; later binds reuse
		// both.
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			rowView = inflater.inflate(R.layout.sub_catelog_item, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		final Catelog catelog = getItem(position);
		final List<Weixin> weixins = catelog.getWeixins();
		viewCache.getTvName().setText(catelog.getName());
		// Listeners are set on every bind because a recycled row still carries the previous
		// catalog's listeners.
		viewCache.getIvMore().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.more(catelog.getId(), catelog.getName());
			}
		});

		// 设置微信名称
		viewCache.getTvWeixinName0().setText(weixins.size() > 0 ? weixins.get(0).getName() : "");
		viewCache.getTvWeixinName1().setText(weixins.size() > 1 ? weixins.get(1).getName() : "");
		viewCache.getTvWeixinName2().setText(weixins.size() > 2 ? weixins.get(2).getName() : "");
		viewCache.getTvWeixinName3().setText(weixins.size() > 3 ? weixins.get(3).getName() : "");

		// 设置logo点击事件
		viewCache.getIvLogoTop0().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (weixins.size() > 0) {
					listener.details(weixins.get(0));
				}
			}
		});
		viewCache.getIvLogoTop1().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (weixins.size() > 1) {
					listener.details(weixins.get(1));
				}
			}
		});
		viewCache.getIvLogoTop2().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (weixins.size() > 2) {
					listener.details(weixins.get(2));
				}
			}
		});
		viewCache.getIvLogoTop3().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (weixins.size() > 3) {
					listener.details(weixins.get(3));
				}
			}
		});

		// 设置logo
		ImageView ivLogo0 = viewCache.getIvLogo0();
		ImageView ivLogo1 = viewCache.getIvLogo1();
		ImageView ivLogo2 = viewCache.getIvLogo2();
		ImageView ivLogo3 = viewCache.getIvLogo3();
		// 设置tag再从ListView中findViewWithTag进行唯一图片的识别
		ivLogo0.setTag(weixins.size() > 0 ? weixins.get(0).getLogo() : null);
		ivLogo1.setTag(weixins.size() > 1 ? weixins.get(1).getLogo() : null);
		ivLogo2.setTag(weixins.size() > 2 ? weixins.get(2).getLogo() : null);
		ivLogo3.setTag(weixins.size() > 3 ? weixins.get(3).getLogo() : null);
		loadImage(weixins.size() > 0 ? weixins.get(0).getLogo() : null, ivLogo0);
		loadImage(weixins.size() > 1 ? weixins.get(1).getLogo() : null, ivLogo1);
		loadImage(weixins.size() > 2 ? weixins.get(2).getLogo() : null, ivLogo2);
		loadImage(weixins.size() > 3 ? weixins.get(3).getLogo() : null, ivLogo3);

		return rowView;
	}

	private void loadImage(final String imageUrl, ImageView imageView) {
		// A slot without an entry has no URL and shows no image.
		if (imageUrl == null) {
			imageView.setImageDrawable(null);
			return;
		}
		// A non-null result came from the memory cache and is shown at once; null means a thread
		// was started and the loading picture stays until the callback.
		Drawable cacheDrawable = asyncImageLoader.loadDrawable(imageUrl,
				imageMode, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// This imageUrl is the callback's parameter, shadowing the outer one; both
						// hold the same URL.
						ImageView imageViewByTag = (ImageView) lvCatelog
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

	/**
	 * Implemented by the host: details for a tapped logo, more for the catalog's more button with
	 * its id and name.
	 */
	public interface ISubCatelogListener {
		public void details(Weixin weixin);
		public void more(int id,String name);
	}
}
