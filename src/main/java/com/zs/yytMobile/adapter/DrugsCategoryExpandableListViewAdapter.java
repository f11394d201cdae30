/*
 * Subclass that only supplies the parent adapter's click listener; grouping, the grid and row
 * drawing are all inherited.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.content.Intent;

import com.zs.yytMobile.activity.DrugsDetailsCategoryActivity;
import com.zs.yytMobile.bean.DrugsSecondCategoryGroupBean;

import java.util.List;

/**
 * 药品分类页的二级分类折叠列表：与分类对话框相同的分组和格子。
 * Tapping a sub-category opens DrugsDetailsCategoryActivity with its typeid as "smalltypeid".
 */
public class DrugsCategoryExpandableListViewAdapter extends DialogDrugsCategoryExpandableListViewAdapter {

	/**
	 * context is final because the anonymous listener captures it to build and start the intent,
	 * so it has to be able to start activities.
	 */
	public DrugsCategoryExpandableListViewAdapter(final Context context, List<DrugsSecondCategoryGroupBean> data) {
		super(context, data, new OnGridChildClickListener() {
			@Override
			public void onGridChildClick(int typeid) {
				Intent intent = new Intent(context, DrugsDetailsCategoryActivity.class);
				// The typeid travels as an int extra, so the receiving side has to read it as an
				// int under this key.
				intent.putExtra("smalltypeid", typeid);
				context.startActivity(intent);
			}
		});
	}
}
