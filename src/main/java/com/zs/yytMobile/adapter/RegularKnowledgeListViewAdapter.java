/*
 * Binds a caller-supplied list of PrevalentDiseasesBean items to list rows, one row per element.
 * Recycled row views are reused through a ViewHolder kept in each view's tag. The adapter reads
 * the list directly instead of copying it, so changes the caller makes appear once the list view
 * redraws, for example after notifyDataSetChanged.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.PrevalentDiseasesBean;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;

public class RegularKnowledgeListViewAdapter extends BaseAdapter {

/**
 * Same list object the caller passed in, not a copy; a null list makes getCount throw.
 */
private ArrayList<PrevalentDiseasesBean> data;

	private LayoutInflater inflater;

	public RegularKnowledgeListViewAdapter(Context context,
			ArrayList<PrevalentDiseasesBean> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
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
		// The position doubles as the id, so ids are not stable when items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A null convertView means no recycled row is available: inflate one, look up its children
		// once and store them in the tag; otherwise reuse the holder already in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_item_regular_knowledge, null);
			viewHolder.tv_item_regular_knowledge_title  = (TextView) convertView
					.findViewById(R.id.tv_item_regular_knowledge_title);
			viewHolder.tv_item_regular_knowledge_content  = (TextView) convertView
					.findViewById(R.id.tv_item_regular_knowledge_content);
			viewHolder.img_item_regular_knowledge = (ImageView) convertView
					.findViewById(R.id.img_item_regular_knowledge);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

			PrevalentDiseasesBean prevalentDiseasesBean = data.get(position);
			
			String title = prevalentDiseasesBean.getIllname();
			// When Util.isEmpty reports the name empty the text is cleared rather than left alone,
			// so a recycled row never keeps the previous item's text.
			if (Util.isEmpty(title)) {
				viewHolder.tv_item_regular_knowledge_title.setText("");
			} else {
				viewHolder.tv_item_regular_knowledge_title.setText(title);
			}
			
			String content = prevalentDiseasesBean.getIllname();
			if (Util.isEmpty(content)) {
				viewHolder.tv_item_regular_knowledge_content.setText("");
			} else {
				viewHolder.tv_item_regular_knowledge_content.setText(content);
			}
				
			// Every row gets the same icon, whatever the item.
			viewHolder.img_item_regular_knowledge.setImageResource(R.drawable.ic_expand);
			
		return convertView;
	}

	/**
	 * Caches a row's three child views so findViewById runs only when the row is first inflated.
	 */
	public static final class ViewHolder {
		public TextView tv_item_regular_knowledge_title;
		public TextView tv_item_regular_knowledge_content;
		public ImageView img_item_regular_knowledge;
	}

}
