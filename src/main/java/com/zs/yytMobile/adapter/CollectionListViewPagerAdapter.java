/*
 * Backs a ViewPager with a list of fragments. Page i is the list's fragment at index i, and the
 * page count is the list size.
 */
package com.zs.yytMobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 收藏页的分页：每页一个收藏列表 fragment，顺序同传入的列表。
 */
public class CollectionListViewPagerAdapter extends FragmentPagerAdapter {

	/**
	 * This is the caller's list itself, not a copy, so the pager reflects it only after the caller
	 * notifies the adapter of changes.
	 */
	private List<Fragment> fragmentList;

	public CollectionListViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
