/*
 * Binds an Easemob conversation to a chat ListView. getView picks one of six row layouts from the
 * message's type and direction, then fills in the time, avatar and body. For sent messages it also
 * shows a spinner or a failure mark based on the message status. The data is an array snapshot of
 * conversation.getAllMessages, so changes to the conversation appear only after a refresh re-reads
 * it. The SDK send callback updates the message status and calls refresh, which brings control
 * back into getView.
 */
package com.zs.yytMobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.zs.yytMobile.App;
import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.PrescriptionDrugsListActivity;
import com.zs.yytMobile.listener.VoicePlayClickListener;
import com.zs.yytMobile.util.SmileUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.view.EnlargementDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.nostra13.universalimageloader.core.ImageLoader;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 聊天消息列表：会话中的文字（含表情、处方）、图片和语音消息，自己发的在右，对方发的在左。
 * The rows are the conversation's messages in order, so a row position is also the message's
 * index in the conversation. A sent message still in CREATE state is sent when its row is drawn;
 * a failed one shows a resend mark that asks the OnAdapterDialogClickListener to resend it.
 * refresh, refreshSelectLast and refreshSeekTo may be called from any thread: the list is re-read
 * and redrawn on the main thread.
 */
public class MessageAdapter extends BaseAdapter {

	/**
	 * Codes for the main-looper handler; each one re-reads the messages before redrawing.
	 */
	private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
	private static final int HANDLER_MESSAGE_SELECT_LAST = 1;
	private static final int HANDLER_MESSAGE_SEEK_TO = 2;

	/**
	 * View type ids must stay within 0..5, because getViewTypeCount reports 6 and the list
	 * recycles rows by these ids.
	 */
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	private static final int MESSAGE_TYPE_SENT_TXT = 1;
	private static final int MESSAGE_TYPE_RECV_IMAGE = 2;
	private static final int MESSAGE_TYPE_SENT_IMAGE = 3;
	private static final int MESSAGE_TYPE_RECV_VOICE = 4;
	private static final int MESSAGE_TYPE_SENT_VOICE = 5;

	/** 处方消息的前缀："pid://处方id,标题,描述" */
	private static final String PRESCRIPTION_PREFIX = "pid://";
	/** 相邻两条消息相隔超过此时长（毫秒）才显示时间 */
	private static final long TIMESTAMP_INTERVAL = 5 * 60 * 1000;

	private Context context;
	/**
	 * The constructor casts the context, so it must be an Activity; selectPosition searches this
	 * activity for the chat list.
	 */
	private Activity activity;
	private LayoutInflater inflater;
	private EMConversation conversation;
	/**
	 * readMessages replaces the whole array and never edits it in place; it starts empty so the
	 * adapter has a count before the first read.
	 */
	private EMMessage[] messages = new EMMessage[0];
	/** 对方头像地址 */
	private String imageUrl;
	private OnAdapterDialogClickListener onAdapterDialogClickListener;
	private ImageLoader imageLoader;
	private Constants constants;
	/**
	 * Formats a message time as month-day plus 24-hour time, without the year.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

	/**
	 * The handler is tied to the main looper because notifyDataSetChanged and setSelection have to
	 * run on the UI thread, while refresh is also called from SDK callbacks.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_REFRESH_LIST:
				refreshList();
				break;
			case HANDLER_MESSAGE_SELECT_LAST:
				refreshList();
				// Scrolling happens after the re-read, so messages.length - 1 is the newest
				// message; with no messages the index is -1 and selectPosition ignores it.
				selectPosition(messages.length - 1);
				break;
			case HANDLER_MESSAGE_SEEK_TO:
				refreshList();
				selectPosition(msg.arg1);
				break;
			}
		}
	};

	public MessageAdapter(Context context, String username, String imageUrl,
			OnAdapterDialogClickListener onAdapterDialogClickListener) {
		this.context = context;
		this.activity = (Activity) context;
		this.inflater = LayoutInflater.from(context);
		this.imageUrl = imageUrl;
		this.onAdapterDialogClickListener = onAdapterDialogClickListener;
		// The conversation is looked up once by username, and the adapter keeps reading this same
		// object.
		this.conversation = EMChatManager.getInstance().getConversation(username);
		this.imageLoader = ImageLoader.getInstance();
		this.constants = Constants.instance(context);
		readMessages();
	}

	private void readMessages() {
		List<EMMessage> all = conversation.getAllMessages();
		// A null list from the SDK becomes an empty array.
		messages = all == null ? new EMMessage[0] : all.toArray(new EMMessage[all.size()]);
	}

	private void refreshList() {
		readMessages();
		notifyDataSetChanged();
	}

	private void selectPosition(int position) {
		ListView listView = (ListView) activity.findViewById(R.id.chat_listview);
		// Negative positions and a layout without chat_listview are ignored.
		if (listView != null && position >= 0) {
			listView.setSelection(position);
		}
	}

	/** 重新读取消息并重绘 */
	public void refresh() {
		// This coalesces bursts: while a plain refresh is queued, further calls add nothing, since
		// the queued one will read the latest messages. Select-last and seek-to requests are not
		// coalesced.
		if (handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
			return;
		}
		handler.sendEmptyMessage(HANDLER_MESSAGE_REFRESH_LIST);
	}

	/** 重绘并滚到最后一条 */
	public void refreshSelectLast() {
		handler.sendEmptyMessage(HANDLER_MESSAGE_SELECT_LAST);
	}

	/** 重绘并滚到 position */
	public void refreshSeekTo(int position) {
		// The target position travels in arg1.
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO, position, 0));
	}

	/** 页面销毁时清掉未处理的刷新 */
	public void removeCallbacksAndMessages() {
		// Passing null removes every pending message and callback of this handler.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public int getCount() {
		return messages.length;
	}

	@Override
	public EMMessage getItem(int position) {
		// Out-of-range positions give null; getView relies on this when it reads position - 1 for
		// the first row.
		if (position >= 0 && position < messages.length) {
			return messages[position];
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		// The result is not null-checked here, so position must be in range.
		EMMessage message = getItem(position);
		boolean sent = message.direct == EMMessage.Direct.SEND;
		if (message.getType() == EMMessage.Type.IMAGE) {
			return sent ? MESSAGE_TYPE_SENT_IMAGE : MESSAGE_TYPE_RECV_IMAGE;
		}
		if (message.getType() == EMMessage.Type.VOICE) {
			return sent ? MESSAGE_TYPE_SENT_VOICE : MESSAGE_TYPE_RECV_VOICE;
		}
		// Every other type, including video and unsupported ones, uses the text layouts.
		return sent ? MESSAGE_TYPE_SENT_TXT : MESSAGE_TYPE_RECV_TXT;
	}

	private View createViewByType(int type, ViewGroup parent) {
		switch (type) {
		case MESSAGE_TYPE_SENT_IMAGE:
			return inflater.inflate(R.layout.row_sent_picture, parent, false);
		case MESSAGE_TYPE_RECV_IMAGE:
			return inflater.inflate(R.layout.row_received_picture, parent, false);
		case MESSAGE_TYPE_SENT_VOICE:
			return inflater.inflate(R.layout.row_sent_voice, parent, false);
		case MESSAGE_TYPE_RECV_VOICE:
			return inflater.inflate(R.layout.row_received_voice, parent, false);
		case MESSAGE_TYPE_SENT_TXT:
			return inflater.inflate(R.layout.row_sent_message, parent, false);
		default:
			return inflater.inflate(R.layout.row_received_message, parent, false);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EMMessage message = getItem(position);
		int type = getItemViewType(position);
		final ViewHolder holder;
		// The list recycles rows by getItemViewType, so a reused convertView always has the layout
		// and holder of this same type.
		if (convertView == null) {
			convertView = createViewByType(type, parent);
			holder = new ViewHolder();
			holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			holder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
			holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.prescription = convertView.findViewById(R.id.ll_click_area);
			holder.prescription_name = (TextView) convertView.findViewById(R.id.msg_drugs_tv_detail_prescription_name);
			holder.prescription_desc = (TextView) convertView.findViewById(R.id.msg_drugs_tv_detail_prescription_desc);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
			holder.voice_iv = (ImageView) convertView.findViewById(R.id.iv_voice);
			holder.tv_length = (TextView) convertView.findViewById(R.id.tv_length);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 时间：第一条，或与上一条相隔较久时显示
		EMMessage previous = getItem(position - 1);
		// Example: with the 5-minute interval, messages at 10:00 and 10:04 share one time stamp,
		// while a third at 10:10 shows its own because 6 minutes passed since the one before.
		if (previous == null || message.getMsgTime() - previous.getMsgTime() > TIMESTAMP_INTERVAL) {
			holder.timestamp.setText(timeFormat.format(new Date(message.getMsgTime())));
			holder.timestamp.setVisibility(View.VISIBLE);
		} else {
			holder.timestamp.setVisibility(View.GONE);
		}

		setUserAvatar(message, holder.head_iv);

		switch (type) {
		case MESSAGE_TYPE_SENT_IMAGE:
		case MESSAGE_TYPE_RECV_IMAGE:
			handleImageMessage(message, holder);
			break;
		case MESSAGE_TYPE_SENT_VOICE:
		case MESSAGE_TYPE_RECV_VOICE:
			handleVoiceMessage(message, holder);
			break;
		default:
			handleTextMessage(message, holder);
			break;
		}

		// Only sent messages have a send status to show; received rows skip this block.
		if (message.direct == EMMessage.Direct.SEND) {
			if (message.status == EMMessage.Status.CREATE) {
				sendMsgInBackground(message);
			}
			updateSendStatus(message, holder);
			// The listener is set on every sent row, but updateSendStatus shows the mark only for
			// FAIL, so only failed messages can be tapped for resend.
			holder.staus_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmResend(position);
				}
			});
		}
		return convertView;
	}

	/** 自己：本地头像；对方：传入的头像地址 */
	private void setUserAvatar(EMMessage message, ImageView imageView) {
		if (message.direct == EMMessage.Direct.SEND) {
			String avatarPath = App.obtainApp(context).avatar_path;
			// The default image is used when the local avatar path is empty or the file is gone.
			if (!Util.isEmpty(avatarPath) && new File(avatarPath).exists()) {
				imageLoader.displayImage("file://" + avatarPath, imageView, constants.optionsCommonCircle);
			} else {
				imageView.setImageResource(R.drawable.doctor_default_avatar);
			}
		} else {
			if (!Util.isEmpty(imageUrl)) {
				imageLoader.displayImage(imageUrl, imageView, constants.optionsCommonCircle);
			} else {
				imageView.setImageResource(R.drawable.doctor_default_avatar);
			}
		}
	}

	private void handleTextMessage(EMMessage message, ViewHolder holder) {
		String text;
		if (message.getType() == EMMessage.Type.TXT) {
			text = ((TextMessageBody) message.getBody()).getMessage();
		} else if (message.getType() == EMMessage.Type.VIDEO) {
			text = "[视频]";
		} else {
			text = "[暂不支持的消息]";
		}
		if (text == null) {
			text = "";
		}
		if (text.startsWith(PRESCRIPTION_PREFIX)) {
			// 处方消息："pid://处方id,标题,描述"，点击查看处方的药品
			String[] parts = text.substring(PRESCRIPTION_PREFIX.length()).split(",", 3);
			// split always yields at least one element, and parseInt turns a blank or non-numeric
			// id into 0.
			final int pid = parseInt(parts[0]);
			holder.tv.setVisibility(View.GONE);
			holder.prescription.setVisibility(View.VISIBLE);
			holder.prescription_name.setText(parts.length > 1 ? parts[1] : "");
			holder.prescription_desc.setText(parts.length > 2 ? parts[2] : "");
			holder.prescription.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PrescriptionDrugsListActivity.class);
					intent.putExtra("pid", pid);
					context.startActivity(intent);
				}
			});
		} else {
			holder.prescription.setVisibility(View.GONE);
			// The prescription listener is cleared so a recycled row that showed a prescription
			// cannot open one from a plain text message.
			holder.prescription.setOnClickListener(null);
			holder.tv.setVisibility(View.VISIBLE);
			holder.tv.setText(SmileUtil.getSmiledText(context, text), TextView.BufferType.SPANNABLE);
		}
	}

	private static int parseInt(String s) {
		try {
			// trim lets spaces around the id still parse.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void handleImageMessage(EMMessage message, ViewHolder holder) {
		ImageMessageBody body = (ImageMessageBody) message.getBody();
		String localUrl = body.getLocalUrl();
		// Only the local file is displayed; a message without a local path gets a null uri.
		final String url = localUrl == null ? null : "file://" + localUrl;
		imageLoader.displayImage(url, holder.iv, constants.optionsCommonSmall);
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Util.isEmpty(url)) {
					EnlargementDialog dialog = new EnlargementDialog(context);
					dialog.setDisplayUrl(url);
					dialog.show();
				}
			}
		});
	}

	private void handleVoiceMessage(EMMessage message, ViewHolder holder) {
		VoiceMessageBody body = (VoiceMessageBody) message.getBody();
		// The length is shown followed by a double-quote mark, so 7 is displayed as 7".
		holder.tv_length.setText(body.getLength() + "\"");
		// Only the row whose message id equals the static playMsgId while playback is on shows the
		// playing state. Every other row is reset, which matters for recycled rows.
		if (VoicePlayClickListener.isPlaying && message.getMsgId() != null
				&& message.getMsgId().equals(VoicePlayClickListener.playMsgId)) {
			VoicePlayClickListener.showPlaying(holder.voice_iv);
		} else {
			VoicePlayClickListener.showStopped(holder.voice_iv);
		}
		View clickArea = (View) holder.voice_iv.getParent();
		// The listener goes on the icon's parent view and is rebuilt on each bind so it refers to
		// this row's message.
		clickArea.setOnClickListener(new VoicePlayClickListener(message, holder.voice_iv, this, activity));
	}

	private void updateSendStatus(EMMessage message, ViewHolder holder) {
		// INPROGRESS shows the spinner, FAIL shows the resend mark, and SUCCESS or any other
		// status hides both.
		if (message.status == EMMessage.Status.INPROGRESS) {
			holder.pb.setVisibility(View.VISIBLE);
			holder.staus_iv.setVisibility(View.GONE);
		} else if (message.status == EMMessage.Status.FAIL) {
			holder.pb.setVisibility(View.GONE);
			holder.staus_iv.setVisibility(View.VISIBLE);
		} else {
			holder.pb.setVisibility(View.GONE);
			holder.staus_iv.setVisibility(View.GONE);
		}
	}

	/** 发送处于 CREATE 状态的消息，结果到达后重绘 */
	private void sendMsgInBackground(final EMMessage message) {
		// The status is set before the SDK call so a redraw during sending sees INPROGRESS instead
		// of CREATE and does not send the message again.
		message.status = EMMessage.Status.INPROGRESS;
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Callbacks may arrive off the main thread, and refresh posts the redraw to the
				// main-looper handler.
				message.status = EMMessage.Status.SUCCESS;
				refresh();
			}

			@Override
			public void onError(int code, String error) {
				message.status = EMMessage.Status.FAIL;
				refresh();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/** 发送失败的消息：确认后交给监听重发 */
	private void confirmResend(final int position) {
		new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("提示").setContentText("确认重发该消息？")
				.setCancelText("取消").setConfirmText("确定")
				.showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
						if (onAdapterDialogClickListener != null) {
							// The listener receives the row position from the bind that set the
							// click, which indexes the snapshot taken at that time.
							onAdapterDialogClickListener.onCpnfirmButtonClicked(position);
						}
					}
				}).show();
	}

	/**
	 * Holds one row's views so findViewById runs once per inflated row, not on every bind.
	 */
	private static class ViewHolder {
		TextView timestamp;
		ImageView head_iv;
		ProgressBar pb;
		ImageView staus_iv;
		TextView tv;
		View prescription;
		TextView prescription_name;
		TextView prescription_desc;
		ImageView iv;
		ImageView voice_iv;
		TextView tv_length;
	}

	/** 重发确认的回调 */
	public interface OnAdapterDialogClickListener {
		void onCpnfirmButtonClicked(int position);
	}
}
