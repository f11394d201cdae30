/*
 * Shows push messages in a list, one row per message, with a month-day time, a category label
 * picked by message type, a read or unread icon, a title and a subtitle. Rows are recycled through
 * a ViewHolder kept in each view's tag, so every bind overwrites each field, using blank text when
 * a value is empty. The adapter keeps the caller's list reference rather than a copy, so changes
 * to that list appear after the caller calls notifyDataSetChanged.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.PushContentBean;
import com.zs.yytMobile.util.DateUtil;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;

public class PushContentListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	
	private ArrayList<PushContentBean> data;
	
	public PushContentListViewAdapter(Context context, ArrayList<PushContentBean> data) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the PushContentBean at that position; an index outside the list throws like any
		// ArrayList access.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rebinds every field on each call, so a recycled row never keeps text or icons from the
	 * message it showed before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_item_push_content, null);
			viewHolder.tv_item_push_content_time = (TextView) convertView.findViewById(R.id.tv_item_push_content_time);
			viewHolder.tv_item_push_content_title = (TextView) convertView.findViewById(R.id.tv_item_push_content_title);
			viewHolder.tv_item_push_content_sub_title = (TextView) convertView.findViewById(R.id.tv_item_push_content_sub_title);
			viewHolder.tv_item_push_content_type = (TextView) convertView.findViewById(R.id.tv_item_push_content_type);
			viewHolder.tv_item_push_content_status = (ImageView) convertView.findViewById(R.id.tv_item_push_content_status);
			viewHolder.linearlayout_listview_item_push_content = (LinearLayout) convertView.findViewById(R.id.linearlayout_listview_item_push_content);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		PushContentBean push_contentBean = data.get(position);
		//push时间
		String time = DateUtil.formatMD(push_contentBean.getMestime());
		
		// An empty formatted time is written as blank text instead of leaving the old value on a
		// reused row.
		if (Util.isEmpty(time)){
			viewHolder.tv_item_push_content_time.setText("");
		}else {
			viewHolder.tv_item_push_content_time.setText(time);
		}
		
		//消息类型
		if (push_contentBean.getMsgType() == 0){
			// Types 0 through 6 each get their own label; any other value, negatives included,
			// gets the generic notice label in the last branch.
			viewHolder.tv_item_push_content_type.setText("资讯");
		}else if (push_contentBean.getMsgType() == 1){
			viewHolder.tv_item_push_content_type.setText("疾病");
		}else if (push_contentBean.getMsgType() == 2){
			viewHolder.tv_item_push_content_type.setText("药品");
		}else if (push_contentBean.getMsgType() == 3){
			viewHolder.tv_item_push_content_type.setText("联合用药");
		}else if (push_contentBean.getMsgType() == 4){
			viewHolder.tv_item_push_content_type.setText("订单");
		}else if (push_contentBean.getMsgType() == 5){
			viewHolder.tv_item_push_content_type.setText("审核认证");
		}else if (push_contentBean.getMsgType() == 6){
			viewHolder.tv_item_push_content_type.setText("家庭药箱");
		}else {
			viewHolder.tv_item_push_content_type.setText("通知");
		}
		
		//读取状态
		int state = push_contentBean.getMsgstate();
		// Only state 0 counts as unread; every other value shows the read icon.
		if (state == 0){
			viewHolder.tv_item_push_content_status.setImageResource(R.drawable.tv_item_push_content_unread);
		}else {
			viewHolder.tv_item_push_content_status.setImageResource(R.drawable.tv_item_push_content_read);
		}
		
		//消息标题
		String title = push_contentBean.getMsgTitle();
		// Empty titles and subtitles are written as blank so text from a recycled row is cleared.
		if (Util.isEmpty(title)){
			viewHolder.tv_item_push_content_title.setText("");
		}else {
			viewHolder.tv_item_push_content_title.setText(title);
		}
		
		//消息副标题
		String sub_title = push_contentBean.getMsgSubTitle();
		if (Util.isEmpty(sub_title)){
			viewHolder.tv_item_push_content_sub_title.setText("");
		}else {
			viewHolder.tv_item_push_content_sub_title.setText(sub_title);
		}
		
		return convertView;
	}
	
	/**
	 * Looked up once when a row is inflated and then reused from the view's tag on every later
	 * bind.
	 */
	private static final class ViewHolder {
		
		/**
		 * 时间
		 */
		public TextView tv_item_push_content_time;
		
		/**
		 * 消息标题
		 */
		public TextView tv_item_push_content_title;
		/**
		 * 消息副标标题
		 */
		public TextView tv_item_push_content_sub_title;
		/**
		 * 消息类型
		 */
		public TextView tv_item_push_content_type;
		/**
		 * 消息阅读状态
		 */
		public ImageView tv_item_push_content_status;
		
		/**
		 * 条目的容器
		 */
		public LinearLayout linearlayout_listview_item_push_content;
	}

}
