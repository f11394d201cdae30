/*
 * Shows a string array as a pop-up list with one text row per entry. getView reuses inflated rows
 * through a ViewHolder kept in each row's tag. It hides the divider under the last row. Each row's
 * height comes from the shared Constants dimension table: a shorter row on a 480 by 800 screen,
 * and an extra top gap on the first row.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.util.Util;

public class CommonListDialogAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private String[] data;
	private Constants constants;
	public SparseBooleanArray buttonFlag;
	public CommonListDialogAdapter(Context context, String[] data){
		inflater = LayoutInflater.from(context);
		this.data = data;
        // The array must not be null, because its length is read here and again in getCount and
        // getView.
        buttonFlag = new SparseBooleanArray(data.length);
		constants=Constants.instance(context);
	}
	@Override
	public int getCount() {
		return data.length;
	}
	@Override
	public Object getItem(int position) {
		return data[position];
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A row is inflated only when the list hands over no recycled view. Otherwise the holder
		// stored in the tag is reused, so every property set below must be set again on each call.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.list_item_pop_up_window_common, null);
			viewHolder.tv_item_pop_up_window_common_name=(TextView) convertView.findViewById(R.id.tv_item_pop_up_window_common_name);
			viewHolder.divider_item_pop_up_window_common=convertView.findViewById(R.id.divider_item_pop_up_window_common);
			convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Both branches set the divider, because a recycled row may have been the last row and
		// still have its divider hidden.
		if(position==data.length-1){
			viewHolder.divider_item_pop_up_window_common.setVisibility(View.GONE);
		} else {
			viewHolder.divider_item_pop_up_window_common.setVisibility(View.VISIBLE);
		}
		RelativeLayout.LayoutParams params;
    	// Both width and height must match exactly to get dimens[32]; any other screen, such as
    	// 480 by 854, gets dimens[48].
    	if(constants.device_w==480&&constants.device_h==800){
    		params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,constants.dimens[32]);
    	} else {
    		params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,constants.dimens[48]);
    	}
		// New params are built on each call, so only the first row gets the dimens[8] top gap and
		// no other row keeps it.
		if(position==0){
			params.setMargins(0, constants.dimens[8], 0, 0);	
		} else {
			params.setMargins(0, 0, 0, 0);	
		}
		viewHolder.tv_item_pop_up_window_common_name.setLayoutParams(params);
		String name=data[position];
		// An entry that Util.isEmpty rejects clears the text instead of leaving the text from a
		// recycled row.
		if(Util.isEmpty(name)){
			viewHolder.tv_item_pop_up_window_common_name.setText("");
		} else {
			viewHolder.tv_item_pop_up_window_common_name.setText(name);
		}
		return convertView;
	}
	private static final class ViewHolder{
		public TextView tv_item_pop_up_window_common_name;
		private View divider_item_pop_up_window_common;
	}
}
