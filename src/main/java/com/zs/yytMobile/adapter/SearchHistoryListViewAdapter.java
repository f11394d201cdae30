/*
 * Binds a list of keyword strings to rows of the comprehensive search layout. Each row's text view
 * is reused through a holder stored in the view's tag.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;

/**
 * 搜索历史列表：每行一个搜索过的关键字。
 * The list is kept by reference: callers change it in place and then notify.
 */
public class SearchHistoryListViewAdapter extends BaseAdapter {

	private ArrayList<String> data;
	private LayoutInflater inflater;

	public SearchHistoryListViewAdapter(Context context, ArrayList<String> data) {
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the keyword string itself.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Passing the parent with attachToRoot false gives the row the list's layout
			// parameters without adding it to the list here.
			convertView = inflater.inflate(R.layout.listview_item_comprehensive_search, parent, false);
			viewHolder.tv_listview_item_comprehensive_search_name = (TextView) convertView
					.findViewById(R.id.tv_listview_item_comprehensive_search_name);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries its holder, so no lookup is repeated.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String name = data.get(position);
		// When Util.isEmpty reports the keyword empty, blank text is set so a reused row does not
		// keep an older keyword.
		if (Util.isEmpty(name)) {
			name = "";
		}
		viewHolder.tv_listview_item_comprehensive_search_name.setText(name);
		return convertView;
	}

	private static final class ViewHolder {
		public TextView tv_listview_item_comprehensive_search_name;
	}
}
