/*
 * Shows DrugsBean items in a ListView, each row giving the price, the combined drug name and the
 * drug name behind text labels. Rows are reused through a ViewHolder kept in the tag, and every
 * row gets a fixed height of one sixth of the screen height minus dimens[48].
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.DrugsBean;

import java.util.ArrayList;

public class DrugsListViewAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private ArrayList<DrugsBean> data;
	/**
	 * Integer division: with device_h 1280 and dimens[48] 96, (1280 - 96) / 6 = 1184 / 6 = 197.
	 */
	private int height_item=-1;
	public DrugsListViewAdapter(Context context, ArrayList<DrugsBean> data){
		inflater = LayoutInflater.from(context);
		this.data = data;
		Constants constants=Constants.instance(context);
		height_item=(constants.device_h-constants.dimens[48])/6;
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
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.listview_item_drugs, null);
			viewHolder.tv_item_drugs_price=(TextView) convertView.findViewById(R.id.tv_item_drugs_price);
			viewHolder.tv_item_drugs_drugaliasname=(TextView) convertView.findViewById(R.id.tv_item_drugs_drugaliasname);
			viewHolder.tv_item_drugs_drugname=(TextView) convertView.findViewById(R.id.tv_item_drugs_drugname);
			viewHolder.linearlayout_listview_item_drugs=(LinearLayout) convertView.findViewById(R.id.linearlayout_listview_item_drugs);
			convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Fresh params on each bind give recycled rows the same fixed height.
		AbsListView.LayoutParams p_item=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,height_item);
		viewHolder.linearlayout_listview_item_drugs.setLayoutParams(p_item);
		DrugsBean drugsBean=data.get(position);
		// The price gets no empty check, unlike the two names below; its value is appended to the
		// label as it is.
		viewHolder.tv_item_drugs_price.setText("价格:"+drugsBean.getPrice());
		String drugaliasname=drugsBean.getDrugaliasname();
		// A null or "" alias clears the text so a recycled row does not keep the previous alias.
		// Any other value is shown behind the "联合药品:" label.
		if(drugaliasname==null||drugaliasname.equals("")){
			viewHolder.tv_item_drugs_drugaliasname.setText("");
		} else {
			viewHolder.tv_item_drugs_drugaliasname.setText("联合药品:"+drugaliasname);
		}
		String drugname=drugsBean.getDrugname();
		// The same rule as for the alias: an empty name clears the row, and any other name is
		// shown after "药品:".
		if(drugname==null||drugname.equals("")){
			viewHolder.tv_item_drugs_drugname.setText("");
		} else {
			viewHolder.tv_item_drugs_drugname.setText("药品:"+drugname);
		}
		return convertView;
	}
	private static final class ViewHolder{
		public TextView tv_item_drugs_price;
		public TextView tv_item_drugs_drugaliasname;
		public TextView tv_item_drugs_drugname;
		public LinearLayout linearlayout_listview_item_drugs;
	}
}
