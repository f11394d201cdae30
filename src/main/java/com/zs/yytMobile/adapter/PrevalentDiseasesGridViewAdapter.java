/*
 * Grid adapter over a caller's list of PrevalentDiseasesBean, with one cell per disease showing
 * its getIllname. Each cell is inflated once, and its text view is reused through a holder kept in
 * the view's tag.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.PrevalentDiseasesBean;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;

/**
 * 当季流行病的格子：每格显示一个疾病名称。
 */
public class PrevalentDiseasesGridViewAdapter extends BaseAdapter {

	private ArrayList<PrevalentDiseasesBean> data;
	private LayoutInflater inflater;

	/**
	 * The list is kept by reference, so a caller can change it and then call notifyDataSetChanged.
	 */
	public PrevalentDiseasesGridViewAdapter(Context context, ArrayList<PrevalentDiseasesBean> data) {
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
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
			// Inflating with the parent but without attaching applies the grid's layout parameters
			// to the cell without adding it twice.
			convertView = inflater.inflate(R.layout.gridview_item_prevalent_diseases, parent, false);
			viewHolder.tv_item_prevalent_diseases_name = (TextView) convertView
					.findViewById(R.id.tv_item_prevalent_diseases_name);
			convertView.setTag(viewHolder);
		} else {
			// The tag holds the holder, so a recycled cell skips the view lookup.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String illname = data.get(position).getIllname();
		// An empty name is set as blank text rather than skipped, so a reused cell never shows the
		// previous disease.
		if (Util.isEmpty(illname)) {
			illname = "";
		}
		viewHolder.tv_item_prevalent_diseases_name.setText(illname);
		return convertView;
	}

	private static final class ViewHolder {
		public TextView tv_item_prevalent_diseases_name;
	}
}
