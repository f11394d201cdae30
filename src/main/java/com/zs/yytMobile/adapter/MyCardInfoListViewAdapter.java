/*
 * Turns a list of card records into list rows, each showing a labelled time, a labelled user name
 * and the card type. A card type of 1 or 2 becomes a week or month card label, and any other value
 * leaves the type blank. Each row gets a minimum height worked out from the screen size in the
 * constructor.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.CardInfoBean;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;

public class MyCardInfoListViewAdapter extends BaseAdapter {
	/**
	 * Overwritten in the constructor before any row is built.
	 */
	private int height_item = -1;
	private LayoutInflater inflater;
	private ArrayList<CardInfoBean> data;

	public MyCardInfoListViewAdapter(Context context,// 上下文
			ArrayList<CardInfoBean> data) {// 要显示的数据
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		final Constants constants = Constants.instance(context);
		// For example, with device_h 1280 and dimens[48] of 80, the height is (int)(1200 / 7.5) =
		// 160 px.
		height_item = (int) ((constants.device_h - constants.dimens[48]) / 7.5);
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_item_my_card_info,
					null);
			viewHolder.tv_item_my_card_info_time = (TextView) convertView
					.findViewById(R.id.tv_item_my_card_info_time);
			viewHolder.tv_item_my_card_info_name = (TextView) convertView
					.findViewById(R.id.tv_item_my_card_info_name);
			viewHolder.tv_item_my_card_info_type = (TextView) convertView
					.findViewById(R.id.tv_item_my_card_info_type);
			viewHolder.linearlayout_listview_item_my_card_info = (LinearLayout) convertView
					.findViewById(R.id.linearlayout_listview_item_my_card_info);
			// Set only when a row is inflated, since the value is the same for every row and stays
			// in place when the row is recycled.
			viewHolder.linearlayout_listview_item_my_card_info.setMinimumHeight(height_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CardInfoBean cardInfoBean = data.get(position);
		String happentime = cardInfoBean.getHappentime();
		// An empty time sets blank text instead of skipping the view, so a recycled row does not
		// keep the previous record's time.
		if (Util.isEmpty(happentime)) {
			viewHolder.tv_item_my_card_info_time.setText("");
		} else {
			viewHolder.tv_item_my_card_info_time.setText("时间:" + happentime);
		}

		String username = cardInfoBean.getUsername();
		if (Util.isEmpty(username)) {
			viewHolder.tv_item_my_card_info_name.setText("");
		} else {
			viewHolder.tv_item_my_card_info_name.setText("用户:" + username);
		}

		// Any card type other than 1 or 2 clears the label, for the same reason as the empty-text
		// cases above.
		int cardtype = cardInfoBean.getCardtype();
		if (cardtype == 1) {
			viewHolder.tv_item_my_card_info_type.setText("周卡");
		} else if (cardtype == 2) {
			viewHolder.tv_item_my_card_info_type.setText("月卡");
		} else {
			viewHolder.tv_item_my_card_info_type.setText("");
		}

		return convertView;
	}

	private static final class ViewHolder {
		public TextView tv_item_my_card_info_time;
		public TextView tv_item_my_card_info_name;
		public TextView tv_item_my_card_info_type;
		public LinearLayout linearlayout_listview_item_my_card_info;
	}
}
