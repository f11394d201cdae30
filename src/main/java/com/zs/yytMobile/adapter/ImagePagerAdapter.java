/*
 * Pages a fixed list of ImageViews built by the caller. Each page's key is the view itself, so
 * isViewFromObject is an identity comparison.
 */
package com.zs.yytMobile.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 广告轮播：每页一张图片，顺序同传入的列表。
 */
public class ImagePagerAdapter extends PagerAdapter {

	private List<ImageView> imageViews;

	public ImagePagerAdapter(List<ImageView> imageViews) {
		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {
		return imageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = imageViews.get(position);
		// 同一张图片不能同时有两个父控件
		if (imageView.getParent() instanceof ViewGroup) {
			((ViewGroup) imageView.getParent()).removeView(imageView);
		}
		// addView throws if the view still has a parent, which is why the detach above has to come
		// first.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing only detaches the view; it stays in the list and is added again when the page
		// returns.
		container.removeView((View) object);
	}
}
