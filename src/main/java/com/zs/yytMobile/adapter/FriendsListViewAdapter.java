package com.zs.yytMobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.zs.yytMobile.App;
import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.FriendBean;
import com.zs.yytMobile.util.DateUtil;
import com.zs.yytMobile.util.SmileUtil;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;
import java.util.Date;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Friend list adapter. Each row shows an avatar, a name, a status or latest-message line, an
 * unread count and a time.
 */
public class FriendsListViewAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ArrayList<FriendBean> data;
	private ArrayList<EMConversation> conversationList;
	private Context context;
	private ImageLoader imageLoader;
	private Constants constants;

	public FriendsListViewAdapter(Context context, ArrayList<FriendBean> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
		this.imageLoader = ImageLoader.getInstance();
		this.constants = Constants.instance(context);
	}

	/**
	 * Must be set before any row with status 2 is bound. Only its size is read; the conversation
	 * itself comes from EMChatManager.
	 */
	public void setConversationList(ArrayList<EMConversation> conversationList){
		this.conversationList = conversationList;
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
			convertView = inflater.inflate(R.layout.listview_item_friends, null);
			viewHolder.tv_item_friends_name = (TextView) convertView.findViewById(R.id.tv_item_friends_name);
			viewHolder.tv_item_friends_latest_message = (TextView) convertView.findViewById(R.id.tv_item_friends_latest_message);
			viewHolder.tv_item_friends_time = (TextView) convertView.findViewById(R.id.tv_item_friends_time);
			viewHolder.img_item_friends_tv_unread_msg_number = (TextView) convertView.findViewById(R.id.img_item_friends_tv_unread_msg_number);
			viewHolder.img_item_friends_avatar = (ImageView) convertView.findViewById(R.id.img_item_friends_avatar);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FriendBean friendBean = data.get(position);
		// The avatar path is appended to a fixed prefix.
		imageLoader.displayImage("http://www.app.example/web/" + friendBean.getImageurl(), viewHolder.img_item_friends_avatar, constants.optionsCommonCornerRadius);
		String friendname = friendBean.getFriendname();
		// An empty name is written as empty text, so a recycled row does not keep the previous
		// friend's name.
		if (Util.isEmpty(friendname)) {
			viewHolder.tv_item_friends_name.setText("");
		} else {
			viewHolder.tv_item_friends_name.setText(friendname);
		}

		// 1: friend request pending, 2: friends, 3: service period ended
		int service_status = friendBean.getServicestatus();
		// Statuses other than 1, 2 and 3 set neither the message line nor the unread count.
		switch (service_status) {
			case 1: {
				// For pending requests the text depends on the current user. An isdoctor of 0 gets
				// one message, and any other value gets the other.
				int isdoctor = App.obtainApp(context).userBean.getIsdoctor();
				if (isdoctor == 0) {
					viewHolder.tv_item_friends_latest_message.setText("\u60a8\u5df2\u53d1\u9001\u597d\u53cb\u7533\u8bf7,\u8bf7\u8010\u5fc3\u7b49\u5f85\u533b\u5e08\u56de\u590d.");
				} else {
					viewHolder.tv_item_friends_latest_message.setText("\u5bf9\u65b9\u5411\u60a8\u53d1\u8d77\u597d\u53cb\u7533\u8bf7.");
				}
				// Hidden explicitly, because a recycled row may still show another friend's count.
				viewHolder.img_item_friends_tv_unread_msg_number.setVisibility(View.GONE);
				break;
			}

			case 2: {
				if (conversationList.size() > 0) {
					// The conversation id is the friend's id as a string.
					EMConversation conversation = EMChatManager.getInstance().getConversation(String.valueOf(friendBean.getId()));
					if (conversation.getLastMessage() != null) {
						if (conversation.getUnreadMsgCount() > 0) {
							viewHolder.img_item_friends_tv_unread_msg_number.setText(String.valueOf(conversation.getUnreadMsgCount()));
							viewHolder.img_item_friends_tv_unread_msg_number.setVisibility(View.VISIBLE);
						} else {
							viewHolder.img_item_friends_tv_unread_msg_number.setVisibility(View.GONE);
						}
						// Only a conversation with messages gets a digest line, passed through
						// SmileUtil and set as spannable text.
						if(conversation.getMsgCount() > 0){
							EMMessage latestmessage = conversation.getLastMessage();
							viewHolder.tv_item_friends_latest_message.setText(SmileUtil.getSmiledText(context, Util.getMessageDigest(latestmessage, context)), TextView.BufferType.SPANNABLE);
						}else{
							viewHolder.tv_item_friends_latest_message.setText("");
						}
					} else {
						// With no last message, the bean's stored message is shown only if it
						// contains the fixed marker text. Any other stored message gives empty
						// text.
						String latestmessage = friendBean.getLatestmessage();
						if (Util.isEmpty(latestmessage)) {
							viewHolder.tv_item_friends_latest_message.setText("");
						} else if (latestmessage.contains("\u60a8\u5df2\u6dfb\u52a0\u5bf9\u65b9\u4e3a\u597d\u53cb,\u73b0\u5728\u53ef\u4ee5\u5f00\u59cb\u804a\u5929\u4e86.")) {
							viewHolder.tv_item_friends_latest_message.setText(latestmessage);
						} else {
							viewHolder.tv_item_friends_latest_message.setText("");
						}
					}
				} else {
					// Same fallback as above, used when the conversation list is empty.
					String latestmessage = friendBean.getLatestmessage();
					if (Util.isEmpty(latestmessage)) {
						viewHolder.tv_item_friends_latest_message.setText("");
					} else if (latestmessage.contains("\u60a8\u5df2\u6dfb\u52a0\u5bf9\u65b9\u4e3a\u597d\u53cb,\u73b0\u5728\u53ef\u4ee5\u5f00\u59cb\u804a\u5929\u4e86.")) {
						viewHolder.tv_item_friends_latest_message.setText(latestmessage);
					} else {
						viewHolder.tv_item_friends_latest_message.setText("");
					}
				}
				break;
			}

			case 3: {
				viewHolder.img_item_friends_tv_unread_msg_number.setVisibility(View.GONE);
				viewHolder.tv_item_friends_latest_message.setText("服务周期结束等待延长时间");
				break;
			}
		}

		long time = friendBean.getTime();
		// A time of 0 or less sets no text.
		if (time > 0) {
			viewHolder.tv_item_friends_time.setText(DateUtil.getTimestampString(new Date(time)));
		}

		return convertView;
	}
	
	private static final class ViewHolder {
		public TextView tv_item_friends_name;
		public TextView tv_item_friends_latest_message;
		public TextView tv_item_friends_time;
		public TextView img_item_friends_tv_unread_msg_number;
		public ImageView img_item_friends_avatar;
	}
}
