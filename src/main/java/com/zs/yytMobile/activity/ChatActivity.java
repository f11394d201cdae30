/*
 * Runs a one-to-one chat screen with the friend named by the "friend_id" intent extra, built on
 * the EaseMob chat SDK conversation for that id. iniWidget loads recent history and takes the
 * friend's details either from intent extras or, for notification launches, from the server
 * through getFriendInfoById. service_status and the user's doctor flag then decide whether a
 * MessageAdapter is attached, the screen closes, or an agree/decline panel replaces the list.
 * Text, voice, picture, video and prescription messages are each built as an EMMessage, added to
 * the conversation, shown by refreshing the adapter and summarised into the local friends table.
 * Camera, gallery, video and prescription results return through onActivityResult, with pictures
 * passing through the image-loader callbacks first, while the SDK event listener registered
 * between onResume and onStop refreshes the list for incoming messages and receipts.
 */
package com.zs.yytMobile.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.PathUtil;
import com.easemob.util.VoiceRecorder;
import com.zs.yytMobile.HXSDKHelper;
import com.zs.yytMobile.R;
import com.zs.yytMobile.YYTHXSDKHelper;
import com.zs.yytMobile.adapter.ExpressionAdapter;
import com.zs.yytMobile.adapter.MessageAdapter;
import com.zs.yytMobile.adapter.ViewPagerAdapter;
import com.zs.yytMobile.bean.FriendBean;
import com.zs.yytMobile.bean.ManagePrescriptionBean;
import com.zs.yytMobile.db.DbFriendsData;
import com.zs.yytMobile.listener.VoicePlayClickListener;
import com.zs.yytMobile.util.FileUtil;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.ImageUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.SmileUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.util.log.Logger;
import com.zs.yytMobile.view.CustomGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 聊天画面
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener,
        MessageAdapter.OnAdapterDialogClickListener, EMEventListener, ImageLoadingListener {

	/**
	 * Holds this activity; snackbars, dialogs and HTTP callbacks use it as their Context.
	 */
	private Context context;
	private LinearLayout chat_linear_agree_relationship;
	private RelativeLayout chat_relative_edit;
	private LinearLayout linear_face_container;
	private LinearLayout linear_tool_container;
	private ImageButton chat_img_btn_more;
	private LinearLayout chat_more_tool;
	private TextView tool_tv_camera;
	private TextView tool_tv_advice;
	private TextView tool_tv_small_video;
	private TextView tool_tv_select_photo;
	private ImageButton chat_img_btn_back;
	private Button chat_btn_later_relationship;
	private Button chat_btn_confirm_relationship;
	/**
	 * Request and result codes handled in onActivityResult; REQUEST_CODE_CONTEXT_MENU arrives
	 * together with RESULT_CODE_COPY or RESULT_CODE_DELETE, and the rest are passed to
	 * startActivityForResult or the Util photo helpers in this class.
	 */
	public static final int REQUEST_CODE_CONTEXT_MENU = 3;
	public static final int RESULT_CODE_COPY = 111;
	public static final int RESULT_CODE_DELETE = 222;
	public static final int REQUEST_CODE_TAKE_PHOTO = 18;
	public static final int REQUEST_CODE_SELECT_PHOTO = 19;
	public static final int REQUEST_CODE_SELECT_VIDEO = 20;
	public static final int REQUEST_CODE_GROUP_DETAIL = 21;
	public static final int REQUEST_CODE_SELECT_ADVICE = 24;
	/**
	 * Static, so every ChatActivity instance shares it; iniWidget sets it from the intent, and the
	 * send methods, emptyHistory and onNewIntent read it. Several places parse it with
	 * Integer.valueOf, so on those paths it must hold a decimal number or a NumberFormatException
	 * is thrown.
	 */
	public static String friend_id;
	/**
	 * Application id taken from the intent or the friend lookup; it is sent unchanged by
	 * agreeOrDisagreeRelationship.
	 */
	private int apply_id;
	/**
	 * Together with mCurrentBigerFile, this hands the chosen or captured photo from
	 * createImageFile or the gallery branch to the image-loader callbacks, which write the copy
	 * that is sent.
	 */
	private String mCurrentBigerPhotoPath;
	private TextView chat_tv_title;
	private TextView chat_tv_title_right;
	private ImageButton chat_img_btn_keyboard;
	private TextView chat_tv_recording_hint;// 显示说话信息
	private ImageButton buttonSetModeVoice;
	private View buttonPressToSpeak;
	private ListView chat_listview;
	private ViewPager expressionViewpager;
	private View chat_linear_record;
	private EditText chat_edit_message;
	private View chat_btn_send;

	private MessageAdapter adapter;
	private File mCurrentBigerFile;
	private ImageLoader imageLoader;
	/**
	 * Only the value 2 passes checkValidity; a doctor also gets the message list for 3, and the
	 * values 1 and 3 each select their own snackbar text when sending is refused.
	 */
	private int service_status;

	private ClipboardManager clipboard;
	/**
	 * Batch size for history loading; a batch returned shorter than this marks the end of the
	 * stored history.
	 */
	private static final int pagesize = 20;

	// 表情
	private ImageView chat_img_emoticons_checked;
	private ImageView chat_img_emoticons_normal;
	/**
	 * Expression names built by getExpressionRes(35) in getWidget and split across the two
	 * emoticon grid pages.
	 */
	private List<String> reslist;

	// 动画资源文件，用于录制语音时
	private AnimationDrawable animationDrawable;

	private VoiceRecorder voiceRecorder;
	// 是否还有更多历史消息
	private boolean haveMoreData = true;
	/**
	 * Checked by pull-to-refresh together with the first visible row before another history batch
	 * is loaded.
	 */
	private boolean isloading;
	/**
	 * Static flag, set true in onResume and false in onDestroy.
	 */
	public static boolean isForeground = false;
	public String playMsgId;
	/**
	 * The SDK conversation for friend_id; every send adds its message here, and the adapter shows
	 * what it holds.
	 */
	private EMConversation conversation;

	/**
	 * Created in iniWidget and held only while a voice recording is in progress.
	 */
	private PowerManager.WakeLock wakeLock;
	private SwipeRefreshLayout swipeRefreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getWidget must run before iniWidget, because iniWidget sets text, adapters and listeners
		// on the views getWidget looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chat);
		context = this;
		getWidget();
		iniWidget();
	}

	public ListView getListView() {
		return chat_listview;
	}

	private void getWidget() {
		// Created on the UI thread inside onCreate, so the VoiceRecorder built from it posts back
		// to the main thread.
		Handler handler = new Handler();
		imageLoader = ImageLoader.getInstance();
		chat_img_btn_back = (ImageButton) findView(R.id.chat_img_btn_back);
		tool_tv_camera = (TextView) findView(R.id.tool_tv_camera);
		tool_tv_advice = (TextView) findView(R.id.tool_tv_advice);
		tool_tv_small_video = (TextView) findView(R.id.tool_tv_small_video);
		tool_tv_select_photo = (TextView) findView(R.id.tool_tv_select_photo);
		chat_linear_record = findView(R.id.chat_linear_record);
		chat_tv_title = (TextView) findView(R.id.chat_tv_title);
		chat_tv_title_right = (TextView) findView(R.id.chat_tv_title_right);
		chat_linear_agree_relationship = (LinearLayout) findView(R.id.chat_linear_agree_relationship);
		chat_btn_confirm_relationship = (Button) findView(R.id.chat_btn_confirm_relationship);
		chat_btn_later_relationship = (Button) findView(R.id.chat_btn_later_relationship);

		// 动画初始化
		ImageView chat_img_mic = (ImageView) findView(R.id.chat_img_mic);
		// The microphone image's background must be an AnimationDrawable for this cast to succeed;
		// setOneShot(false) makes it loop for the length of a recording.
		animationDrawable = (AnimationDrawable) chat_img_mic.getBackground();
		animationDrawable.setOneShot(false);
		chat_tv_recording_hint = (TextView) findView(R.id.chat_tv_recording_hint);
		chat_listview = (ListView) findView(R.id.chat_listview);
		chat_edit_message = (EditText) findView(R.id.chat_edit_message);
		chat_img_btn_keyboard = (ImageButton) findView(R.id.chat_img_btn_keyboard);
		chat_relative_edit = (RelativeLayout) findView(R.id.chat_relative_edit);
		buttonSetModeVoice = (ImageButton) findView(R.id.chat_img_btn_voice);
		chat_btn_send = findView(R.id.chat_btn_send);
		buttonPressToSpeak = findView(R.id.chat_linear_btn_press_to_speak);
		expressionViewpager = (ViewPager) findView(R.id.chat_bottom_viewpager);
		linear_face_container = (LinearLayout) findView(R.id.linear_face_container);
		linear_tool_container = (LinearLayout) findView(R.id.linear_tool_container);

		// 初始化表情
		chat_img_emoticons_normal = (ImageView) findView(R.id.chat_img_emoticons_normal);
		chat_img_emoticons_checked = (ImageView) findView(R.id.chat_img_emoticons_checked);
		// 初始化表情按钮的显示状态
		chat_img_emoticons_normal.setVisibility(View.VISIBLE);
		chat_img_emoticons_checked.setVisibility(View.INVISIBLE);

		chat_img_btn_more = (ImageButton) findView(R.id.chat_img_btn_more);
		chat_more_tool = (LinearLayout) findView(R.id.chat_more_tool);
		chat_relative_edit.setBackgroundResource(R.drawable.input_bar_bg_normal);

		// 表情list
		reslist = getExpressionRes(35);
		ArrayList<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		expressionViewpager.setAdapter(new ViewPagerAdapter(views));
		chat_relative_edit.requestFocus();
		voiceRecorder = new VoiceRecorder(handler);
		buttonPressToSpeak.setOnTouchListener(new PressToSpeakListen());
		chat_edit_message
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							chat_relative_edit
									.setBackgroundResource(R.drawable.input_bar_bg_active);
						} else {
							chat_relative_edit
									.setBackgroundResource(R.drawable.input_bar_bg_normal);
						}
					}
				});
		// A non-empty input shows the send button and hides the more button, and an empty one does
		// the reverse; setModeKeyboard applies the same rule when returning from voice mode.
		chat_edit_message.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					chat_img_btn_more.setVisibility(View.GONE);
					chat_btn_send.setVisibility(View.VISIBLE);
				} else {
					chat_img_btn_more.setVisibility(View.VISIBLE);
					chat_btn_send.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
			}
		});
		swipeRefreshLayout = (SwipeRefreshLayout) this
				.findViewById(R.id.chat_swipe_layout);
		// 设置下拉进度的主题颜色
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// 下拉时触发SwipeRefreshLayout的下拉动画，动画完毕之后就会调用这个方法
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The load runs 1000 ms later on a Handler created on the main thread, so the
				// spinner is visible for about a second before the list changes.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// History is loaded only when the top row is visible and no load is marked
						// in progress; otherwise the no-more-messages snackbar is shown.
						if (chat_listview.getFirstVisiblePosition() == 0
								&& !isloading) {
							if (haveMoreData) {

								List<EMMessage> messages = null;
								try {
									// Loads up to pagesize messages older than the adapter's first
									// item into the conversation. On an exception this branch
									// stops the spinner itself before returning, because the early
									// return skips the setRefreshing(false) at the end.
									messages = conversation
											.loadMoreMsgFromDB(
													adapter.getItem(0)
															.getMsgId(),
													pagesize);
								} catch (Exception e1) {
									swipeRefreshLayout.setRefreshing(false);
									SnackbarManager
											.show(Snackbar
													.with(context)
													.text(getResources()
															.getString(
																	R.string.no_more_messages))
													.textColor(
															Color.parseColor("#ffffffff"))
													.color(Color.parseColor("#82d997"))
													.duration(
															Snackbar.SnackbarDuration.LENGTH_SHORT)
													.position(
															Snackbar.SnackbarPosition.BOTTOM)
													.backgroundDrawable(
															R.drawable.shape_green_none_corners_border));
									return;
								}

								// With pagesize 20, a batch of 20 leaves haveMoreData true for the
								// next pull. A batch of 7 sets it false, and so does an empty
								// batch, so later pulls only show the snackbar.
								if (messages.size() > 0) {
									adapter.notifyDataSetChanged();
									// The loaded batch sits at rows 0 to size-1 ahead of the old
									// top, so seeking to size-1 (row 19 for a full batch) lands
									// just above the message that was at the top before.
									adapter.refreshSeekTo(messages.size() - 1);
									if (messages.size() != pagesize) {
										haveMoreData = false;
									}
								} else {
									haveMoreData = false;
									SnackbarManager
											.show(Snackbar
													.with(context)
													.text(getResources()
															.getString(
																	R.string.no_more_messages))
													.textColor(
															Color.parseColor("#ffffffff"))
													.color(Color.parseColor("#82d997"))
													.duration(
															Snackbar.SnackbarDuration.LENGTH_SHORT)
													.position(
															Snackbar.SnackbarPosition.BOTTOM)
													.backgroundDrawable(
															R.drawable.shape_green_none_corners_border));
								}

								isloading = false;

							} else {
								SnackbarManager
										.show(Snackbar
												.with(context)
												.text(getResources().getString(
														R.string.no_more_messages))
												.textColor(
														Color.parseColor("#ffffffff"))
												.color(Color.parseColor("#82d997"))
												.duration(
														Snackbar.SnackbarDuration.LENGTH_SHORT)
												.position(
														Snackbar.SnackbarPosition.BOTTOM)
												.backgroundDrawable(
														R.drawable.shape_green_none_corners_border));
							}

						} else {
							SnackbarManager
									.show(Snackbar
											.with(context)
											.text(getResources().getString(
													R.string.no_more_messages))
											.textColor(
													Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(
													Snackbar.SnackbarDuration.LENGTH_SHORT)
											.position(
													Snackbar.SnackbarPosition.BOTTOM)
											.backgroundDrawable(
													R.drawable.shape_green_none_corners_border));
						}
						// Stops the spinner on every path except the exception branch, which has
						// already stopped it.
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 1000);

			}
		});
	}

	/**
	 * Asks for confirmation first; cancel only dismisses the dialog, while confirm clears the SDK
	 * conversation for the static friend_id and refreshes the adapter so the empty history shows.
	 */
	public void emptyHistory(View view) {
		new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("警告!").setContentText("是否清空所有聊天记录？")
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
						EMChatManager.getInstance().clearConversation(
								ChatActivity.friend_id);
						adapter.refresh();
					}
				}).show();
	}

	/**
	 * Posts the user's id, phone number and token with the friend id. parseResponse turns the body
	 * into a FriendBean, and onSuccess then applies the same open, close or agree-panel rules that
	 * iniWidget uses for a normal launch.
	 */
	private void getFriendInfoById(int id) {
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("phonenumber", app.userBean.getPhonenumber());
		params.put("token", app.userBean.getToken());
		params.put("friendid", id);
		HttpUtil.post(context,
				"/interf/askdoctor/askdoctor!getFriendByFriendid.a", params,
				new BaseJsonHttpResponseHandler<FriendBean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, FriendBean response) {
						// Closes the wait dialog opened in iniWidget before any branch runs, so it
						// is dismissed on every outcome.
						closeWait();
						if (!Util.isEmpty(rawJsonResponse)) {
							int code = JsonUtil.getNoteInt(rawJsonResponse,
									"resultCode");
							if (code == 0) {
								FriendBean friendBean = DbFriendsData
										.getFriendData(context,
												response.getId());
								// Writes the friend row back only when the local friends table
								// already holds this id.
								if (friendBean != null) {
									DbFriendsData.updateFriendData(friendBean,
											context);
								}
								String friend_name = response.getFriendname();
								if (Util.isEmpty(friend_name)) {
									friend_name = "";
								}
								chat_tv_title.setText(friend_name);
								service_status = response.getServicestatus();
								// The avatar URL is a fixed base with the server's relative
								// imageurl appended; the MessageAdapter receives it.
								String image_url = "http://www.media-host.example/web/"
										+ response.getImageurl();
								int remainday = response.getRemainday();
								apply_id = response.getApplyid();
								chat_tv_title_right.setText("剩:" + remainday + "天");
								// A user whose doctor flag is 0 gets the chat only for status 2
								// and otherwise sees a toast and the screen closes. A doctor gets
								// the chat for status 2 or 3, and otherwise the list is hidden and
								// the agree/decline panel is shown.
								if (app.userBean.getIsdoctor() == 0) {
									if (service_status == 2) {
										adapter = new MessageAdapter(context,
												friend_id, image_url,
												ChatActivity.this);
										chat_listview.setAdapter(adapter);
										adapter.refreshSelectLast();
									} else {
										Toast.makeText(ChatActivity.this,
												"服务已过期...", Toast.LENGTH_SHORT)
												.show();
										finish();
									}
								} else {
									if (service_status == 2
											|| service_status == 3) {
										adapter = new MessageAdapter(context,
												friend_id, image_url,
												ChatActivity.this);
										chat_listview.setAdapter(adapter);
										adapter.refreshSelectLast();
									} else {
										swipeRefreshLayout
												.setVisibility(View.GONE);
										chat_linear_agree_relationship
												.setVisibility(View.VISIBLE);
									}
								}
							} else {
								SnackbarManager
										.show(Snackbar
												.with(context)
												.text("获取好友信息失败")
												.textColor(
														Color.parseColor("#ffffffff"))
												.color(Color.parseColor("#82d997"))
												.duration(
														Snackbar.SnackbarDuration.LENGTH_SHORT)
												.position(
														Snackbar.SnackbarPosition.BOTTOM)
												.backgroundDrawable(
														R.drawable.shape_green_none_corners_border));
							}
						} else {
							SnackbarManager
									.show(Snackbar
											.with(context)
											.text("获取好友信息失败")
											.textColor(
													Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(
													Snackbar.SnackbarDuration.LENGTH_SHORT)
											.position(
													Snackbar.SnackbarPosition.BOTTOM)
											.backgroundDrawable(
													R.drawable.shape_green_none_corners_border));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							FriendBean errorResponse) {
						closeWait();
						SnackbarManager
								.show(Snackbar
										.with(context)
										.text("获取好友信息失败")
										.textColor(
												Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(
												Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(
												Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(
												R.drawable.shape_green_none_corners_border));
					}

					// Returns a FriendBean only for a non-failure, non-empty body whose resultCode
					// is 0; otherwise it returns null, so onSuccess relies on the raw JSON code
					// check.
					@Override
					protected FriendBean parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						FriendBean bean = null;
						if (!isFailure && rawJsonData != null
								&& !rawJsonData.equals("")) {
							int code = JsonUtil.getNoteInt(rawJsonData,
									"resultCode");
							if (code == 0) {
								bean = JsonUtil.parserObject(rawJsonData,
										"resultObj", FriendBean.class);
							}
						}
						return bean;
					}
				});
	}

	private void iniWidget() {
		Intent intent = getIntent();
		// Notification launches carry only the friend id and a message, so the friend's details
		// must be fetched; other launches pass them as extras.
		boolean is_notification = intent.getBooleanExtra("is_notification",
				false);
		friend_id = intent.getStringExtra("friend_id");
		conversation = EMChatManager.getInstance()
				.getConversation(friend_id);
		// Clears the unread count for this friend, then the broadcast below announces the change
		// with the unread-message action.
		conversation.resetUnreadMsgCount();

		// Tops up history held only in memory. For example, with 5 messages in memory, 50 stored
		// and pagesize 20, it loads 20 messages older than the first one in memory. A null or
		// empty list passes a null id to loadMoreMsgFromDB.
		int msgCount = 0;
		List<EMMessage> msgs = conversation.getAllMessages();
		if (msgs != null) {
			msgCount = msgs.size();
		}
		if (msgCount < conversation.getAllMsgCount() && msgCount < pagesize) {
			String msgId = null;
			if (msgs != null && msgs.size() > 0) {
				msgId = msgs.get(0).getMsgId();
			}
			conversation.loadMoreMsgFromDB(msgId, pagesize);
		}
		sendBroadcast(new Intent("com.zs.yytMobile.activity.UNREAD_MESSAGE_RECEIVED_ACTION"));

		if (is_notification) { // 如果是通知消息 则重新去网络获得对象数据
			// Initialises the shared constants when this notification launch found them
			// uninitialised.
			if (!app.constants.getInitState()) {
				initConstant();
			}
			// The fetch runs only when the intent carries a "message" parcelable; without one, no
			// adapter is attached on this path.
			EMMessage message = intent.getParcelableExtra("message");
			if (message != null) {
				if (isLogin()) {
					showWait(true, "正在获取好友信息...");
					getFriendInfoById(Integer.valueOf(friend_id));
				} else {
					showWarn();
				}
			}
		} else {
			String friend_name = intent.getStringExtra("friend_name");
			if (Util.isEmpty(friend_name)) {
				friend_name = "";
			}
			chat_tv_title.setText(friend_name);
			// Missing extras default to 0. With status 0, neither role attaches an adapter, and a
			// non-doctor stays on the screen rather than being closed as in getFriendInfoById.
			service_status = intent.getIntExtra("service_status", 0);
			String image_url = intent.getStringExtra("image_url");
			int remainday = intent.getIntExtra("remainday", 0);
			apply_id = intent.getIntExtra("apply_id", 0);
			chat_tv_title_right.setText("剩:" + remainday + "天");
			if (app.userBean.getIsdoctor() == 0) {
				if (service_status == 2) {
					adapter = new MessageAdapter(this, friend_id, image_url,
							this);
					chat_listview.setAdapter(adapter);
					adapter.refreshSelectLast();
				}
			} else {
				if (service_status == 2 || service_status == 3) {
					adapter = new MessageAdapter(this, friend_id, image_url,
							this);
					chat_listview.setAdapter(adapter);
					adapter.refreshSelectLast();
				} else {
					swipeRefreshLayout.setVisibility(View.GONE);
					chat_linear_agree_relationship.setVisibility(View.VISIBLE);
				}
			}
		}

		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A screen-dim wake lock that PressToSpeakListen acquires for the length of a recording.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "yytMobile");
		// 监测聊天区域listView，点击空白区域关闭软键盘和选择栏
		chat_listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Util.closeIME(context, chat_edit_message);
				chat_more_tool.setVisibility(View.GONE);
				chat_img_emoticons_normal.setVisibility(View.VISIBLE);
				chat_img_emoticons_checked.setVisibility(View.INVISIBLE);
				linear_face_container.setVisibility(View.GONE);
				linear_tool_container.setVisibility(View.GONE);
				// Returning false leaves the touch unconsumed, so the list still scrolls after the
				// panels are collapsed.
				return false;
			}
		});

		chat_img_btn_back.setOnClickListener(this);
		tool_tv_camera.setOnClickListener(this);
		// Non-doctors get no click listener on the advice tool; onClick still checks the doctor
		// flag as a second guard.
		if (app.userBean.getIsdoctor() == 0) {
			tool_tv_advice.setOnClickListener(null);
		} else {
			tool_tv_advice.setOnClickListener(this);
		}
		tool_tv_small_video.setOnClickListener(this);
		tool_tv_select_photo.setOnClickListener(this);

		// 表情点击事件
		chat_img_emoticons_normal.setOnClickListener(this);
		chat_img_emoticons_checked.setOnClickListener(this);

		chat_btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only status 2 sends; a refused send shows a snackbar for status 1 or 3 and does
				// nothing for any other value.
				if (checkValidity()) {
					String s = chat_edit_message.getText().toString();
					sendText(s);
				} else {
					if (service_status == 1) {
						SnackbarManager
								.show(Snackbar
										.with(context)
										.text("医师暂未同意您的好友申请...")
										.textColor(Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(
												Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(
												Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(
												R.drawable.shape_green_none_corners_border));
					}
					if (service_status == 3) {
						SnackbarManager
								.show(Snackbar
										.with(context)
										.text("服务已到期...")
										.textColor(Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(
												Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(
												Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(
												R.drawable.shape_green_none_corners_border));
					}
				}
			}
		});
		buttonSetModeVoice.setOnClickListener(this);
		chat_img_btn_keyboard.setOnClickListener(this);
		chat_edit_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps to the newest message and collapses the emoticon and tool panels when the
				// input is tapped.
				chat_listview.setSelection(chat_listview.getCount() - 1);
				chat_relative_edit
						.setBackgroundResource(R.drawable.input_bar_bg_active);
				chat_more_tool.setVisibility(View.GONE);
				chat_img_emoticons_normal.setVisibility(View.VISIBLE);
				chat_img_emoticons_checked.setVisibility(View.INVISIBLE);
				linear_face_container.setVisibility(View.GONE);
				linear_tool_container.setVisibility(View.GONE);
			}
		});
		chat_img_btn_more.setOnClickListener(this);
		chat_btn_confirm_relationship.setOnClickListener(this);
		chat_btn_later_relationship.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hides the tool row after any returning activity, whichever request it answers.
		linear_tool_container.setVisibility(View.GONE);
		if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
			switch (resultCode) {
			case RESULT_CODE_COPY: // 复制消息
				// The row comes from the result's "position" extra; the cast assumes the message
				// at that row has a TextMessageBody.
				EMMessage copyMsg = adapter.getItem(data.getIntExtra("position",
						-1));
				String text = ((TextMessageBody) copyMsg.getBody())
						.getMessage();
				if (text.contains("pid://")) {
					text = text.substring(6);
				}
				clipboard.setPrimaryClip(new ClipData(ClipData.newPlainText(
						"data", text)));
				break;
			case RESULT_CODE_DELETE: // 删除消息
				EMMessage deleteMsg = adapter.getItem(data.getIntExtra(
						"position", -1));
				conversation.removeMessage(deleteMsg.getMsgId());
				// After a delete the list seeks one row above the deleted position, for example to
				// row 3 after deleting row 4.
				adapter.refreshSeekTo(data.getIntExtra("position",
						adapter.getCount()) - 1);
				break;
			default:
				break;
			}
		}
		if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
			if (resultCode == Activity.RESULT_OK) {
				// createImageFile set both fields before the camera started. The loader decodes
				// the photo at up to 480×800, and onLoadingComplete writes and sends the scaled
				// copy. A cancelled capture deletes the placeholder file instead.
				if (mCurrentBigerFile != null && mCurrentBigerFile.exists()) {
					if (!Util.isEmpty(mCurrentBigerPhotoPath)) {
						imageLoader.loadImage("file://" + mCurrentBigerPhotoPath, new ImageSize(480, 800), constants.optionsCommonBiger, this);
					}
				}
			} else {
				ImageUtil.deleteTempFile(mCurrentBigerPhotoPath);
			}
		}
		if (requestCode == REQUEST_CODE_SELECT_PHOTO) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					// The gallery URI is resolved to a file path, and mCurrentBigerFile is set
					// before the load so onLoadingComplete can name its copy. The path field is
					// cleared once the load has started.
					mCurrentBigerPhotoPath = FileUtil.getRealPathFromURI(context, uri);
					if (!Util.isEmpty(mCurrentBigerPhotoPath)) {
						mCurrentBigerFile = new File(mCurrentBigerPhotoPath);
						imageLoader.loadImage("file://" + mCurrentBigerPhotoPath, new ImageSize(480, 800), constants.optionsCommonBiger, this);
						mCurrentBigerPhotoPath = null;
					}
				}
			} else {
				ImageUtil.deleteTempFile(mCurrentBigerPhotoPath);
			}
		}
		if (requestCode == REQUEST_CODE_SELECT_ADVICE && data != null) {
			// A result without a "pid" extra reads as -1 and shows an error snackbar; any other id
			// opens a wait dialog and fetches that prescription.
			int pid = data.getIntExtra("pid", -1);
			if (pid == -1) {
				SnackbarManager
						.show(Snackbar
								.with(context)
								.text("数据有误")
								.textColor(
										Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
								.duration(
										Snackbar.SnackbarDuration.LENGTH_SHORT)
								.position(
										Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(
										R.drawable.shape_green_none_corners_border));
			} else {
				showWait(true, "正在获取处方信息...");
				findPrescription(pid);
			}
		}
		if (requestCode == REQUEST_CODE_SELECT_VIDEO && data != null) {
			// The "dur" extra is divided by 1000 for sendVideo with integer division, so 15300
			// becomes 15.
			int duration = data.getIntExtra("dur", 0);
			String videoPath = data.getStringExtra("path");
			// The thumbnail is stored under the SDK's image path with a name made from "thvideo"
			// and the current millisecond time, so repeated picks do not collide.
			File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
			FileOutputStream fos = null;
			Bitmap bitmap = null;
			try {
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 3); // 默认宽高为MICRO_KIND：96 * 96
				// If no frame can be extracted, the bundled video icon is used as the thumbnail.
				if (bitmap == null) {
					Logger.d("problem load video thumbnail bitmap,use default icon");
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_panel_video_icon);
				}
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				// The bitmap is recycled once the JPEG has been written, since only the file path
				// travels with the message.
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			// Runs even when writing the thumbnail failed; sendVideo itself returns early if the
			// video file does not exist.
			sendVideo(videoPath, file.getAbsolutePath(), duration / 1000);
		}

		if (requestCode == REQUEST_CODE_GROUP_DETAIL) {
			adapter.refresh();
		}

		// Whenever the conversation holds messages, the list is redrawn and RESULT_OK is reported
		// to the caller, whatever request returned.
		if (conversation.getMsgCount() > 0) {
			adapter.refresh();
			setResult(RESULT_OK);
		}
	}

	private void findPrescription(int pid) {
		RequestParams params = new RequestParams();
		params.put("mypres.prescriptionid",pid);
		params.put("longitude",app.userBean.getLongitude());
		params.put("latitude", app.userBean.getLatitude());
		HttpUtil.post(
				context,
				"interf/hospital/hospitalInfoAction!selectMypresByPrimaryKey.a",
				params,
				new BaseJsonHttpResponseHandler<ManagePrescriptionBean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse,
							ManagePrescriptionBean response) {
						closeWait();
						if (!Util.isEmpty(rawJsonResponse)) {
							int code = JsonUtil.getNoteInt(rawJsonResponse,
									"resultCode");
							if (response != null && code == 0) {
								String prescriptiontitle = response.getPrescriptiontitle();
								String prescriptiondesc = response.getPrescriptiondesc();
								sendText("pid://" + pid + "," + prescriptiontitle + "," +prescriptiondesc);
							} else {
								SnackbarManager
										.show(Snackbar
												.with(context)
												.text(constants.netWorkError)
												.textColor(
														Color.parseColor("#ffffffff"))
												.color(Color.parseColor("#82d997"))
												.duration(
														Snackbar.SnackbarDuration.LENGTH_SHORT)
												.position(
														Snackbar.SnackbarPosition.BOTTOM)
												.backgroundDrawable(
														R.drawable.shape_green_none_corners_border));
							}
						} else {
							SnackbarManager
									.show(Snackbar
											.with(context)
											.text(constants.netWorkError)
											.textColor(
													Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(
													Snackbar.SnackbarDuration.LENGTH_SHORT)
											.position(
													Snackbar.SnackbarPosition.BOTTOM)
											.backgroundDrawable(
													R.drawable.shape_green_none_corners_border));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							ManagePrescriptionBean errorResponse) {
						closeWait();
						SnackbarManager
								.show(Snackbar
										.with(context)
										.text(constants.netWorkError)
										.textColor(
												Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(
												Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(
												Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(
												R.drawable.shape_green_none_corners_border));
					}

					// Builds a ManagePrescriptionBean only from a non-failure, non-empty body
					// whose resultCode is 0; otherwise onSuccess receives null and takes the error
					// branch.
					@Override
					protected ManagePrescriptionBean parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						ManagePrescriptionBean bean = null;
						if (!isFailure && rawJsonData != null
								&& !rawJsonData.equals("")) {
							int code = JsonUtil.getNoteInt(rawJsonData,
									"resultCode");
							if (code == 0) {
								bean = JsonUtil.parserObject(rawJsonData,
										"resultObj", ManagePrescriptionBean.class);
							}
						}
						return bean;
					}
				});
	}

	/**
	 * Opens MainActivity with a fast fade, for when back is pressed and that activity is no longer
	 * tracked by app.
	 */
	private void toMainActivity() {
		Intent intent = new Intent(context, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.launch_fade_in_fast,R.anim.launch_fade_out_fast);
	}

	@Override
	public void onClick(View v) {
		// Every click in this handler closes the soft keyboard before acting.
		Util.closeIME(context, chat_edit_message);
		if (v == chat_img_btn_back) {
			MainActivity mainActivity = (MainActivity) app
					.getActivity(MainActivity.class);
			// When app no longer tracks a MainActivity, one is started so that finishing the chat
			// does not leave the task empty.
			if (mainActivity == null) {
				toMainActivity();
			}
			finish();
		}
		if (v == tool_tv_camera) {
			chat_more_tool.setVisibility(View.GONE);
			// createImageFile runs before the camera starts and records the target path that the
			// REQUEST_CODE_TAKE_PHOTO branch reads later.
			Util.takePhoto(ChatActivity.this, REQUEST_CODE_TAKE_PHOTO, createImageFile());
		} else if (v == tool_tv_advice) {
			chat_more_tool.setVisibility(View.GONE);
			if (app.userBean.getIsdoctor() == 0) {
				SnackbarManager
						.show(Snackbar
								.with(context)
								.text("该功能只对医师开放...")
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
								.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
								.position(Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(
										R.drawable.shape_green_none_corners_border));
			} else {
				toAdviceActivity();
			}
		} else if (v == tool_tv_small_video) {
			chat_more_tool.setVisibility(View.GONE);
			toSmallVideoActivity();
		} else if (v == tool_tv_select_photo) {
			chat_more_tool.setVisibility(View.GONE);
			Util.selectPhoto(ChatActivity.this, REQUEST_CODE_SELECT_PHOTO);
		} else if (v == chat_img_emoticons_normal) {// 打开表情选择框
			chat_more_tool.setVisibility(View.VISIBLE);
			chat_img_emoticons_normal.setVisibility(View.INVISIBLE);
			chat_img_emoticons_checked.setVisibility(View.VISIBLE);
			linear_tool_container.setVisibility(View.GONE);
			linear_face_container.setVisibility(View.VISIBLE);
		} else if (v == chat_img_emoticons_checked) {// 点击隐藏表情选择框
			chat_img_emoticons_normal.setVisibility(View.VISIBLE);
			chat_img_emoticons_checked.setVisibility(View.INVISIBLE);
			linear_tool_container.setVisibility(View.VISIBLE);
			linear_face_container.setVisibility(View.GONE);
			chat_more_tool.setVisibility(View.GONE);
		} else if (v == buttonSetModeVoice) {
			setModeVoice();
		} else if (v == chat_img_btn_keyboard) {
			setModeKeyboard();
		} else if (v == chat_img_btn_more) {
			// With sending allowed, a closed panel opens on the tool row, an open panel showing
			// emoticons switches to the tools, and an open panel showing tools closes.
			if (checkValidity()) {
				if (chat_more_tool.getVisibility() == View.GONE) {
					Util.closeIME(context, chat_edit_message);
					chat_more_tool.setVisibility(View.VISIBLE);
					linear_tool_container.setVisibility(View.VISIBLE);
					linear_face_container.setVisibility(View.GONE);
				} else {
					if (linear_face_container.getVisibility() == View.VISIBLE) {
						linear_face_container.setVisibility(View.GONE);
						linear_tool_container.setVisibility(View.VISIBLE);
						chat_img_emoticons_normal.setVisibility(View.VISIBLE);
						chat_img_emoticons_checked
								.setVisibility(View.INVISIBLE);
					} else {
						chat_more_tool.setVisibility(View.GONE);
					}
				}
			} else {
				if (service_status == 1) {
					SnackbarManager
							.show(Snackbar
									.with(context)
									.text("医师暂未同意您的好友申请...")
									.textColor(Color.parseColor("#ffffffff"))
									.color(Color.parseColor("#82d997"))
									.duration(
											Snackbar.SnackbarDuration.LENGTH_SHORT)
									.position(
											Snackbar.SnackbarPosition.BOTTOM)
									.backgroundDrawable(
											R.drawable.shape_green_none_corners_border));
				}
				if (service_status == 3) {
					SnackbarManager
							.show(Snackbar
									.with(context)
									.text("服务已到期...")
									.textColor(Color.parseColor("#ffffffff"))
									.color(Color.parseColor("#82d997"))
									.duration(
											Snackbar.SnackbarDuration.LENGTH_SHORT)
									.position(
											Snackbar.SnackbarPosition.BOTTOM)
									.backgroundDrawable(
											R.drawable.shape_green_none_corners_border));
				}
			}
		} else if (v == chat_btn_confirm_relationship) {
			// Both buttons are disabled to prevent a second submission; the response handler
			// re-enables them on failure. If the user is not logged in, they stay disabled and
			// showWarn is shown.
			chat_btn_confirm_relationship.setEnabled(false);
			chat_btn_later_relationship.setEnabled(false);
			if (isLogin()) {
				showWait(true, "正在处理...");
				agreeOrDisagreeRelationship("interf/askdoctor/askdoctor!addDoctorToFriend.a",apply_id);
			} else {
				showWarn();
			}
		} else if (v == chat_btn_later_relationship) {
			chat_btn_confirm_relationship.setEnabled(false);
			chat_btn_later_relationship.setEnabled(false);
			if (isLogin()) {
				showWait(true, "正在处理...");
				agreeOrDisagreeRelationship("interf/askdoctor/askdoctor!disagreeApply.a",apply_id);
			} else {
				showWarn();
			}
		}
	}

	/**
	 * The only gate for sending and the tool panel: true only when service_status is 2.
	 */
	private boolean checkValidity() {
		if (service_status == 2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Names the photo with a millisecond timestamp pattern so consecutive shots get distinct files
	 * in the image cache directory. It also stores both the File and its path for the result
	 * handler and onLoadingComplete.
	 */
	private File createImageFile() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
		String timeStamp = dateFormat.format(new Date());
		String imageFileName = timeStamp + ".jpg";
		mCurrentBigerFile = new File(app.constants.imageCacheFile, imageFileName);
		mCurrentBigerPhotoPath = mCurrentBigerFile.getAbsolutePath();
		return mCurrentBigerFile;
	}

	/**
	 * Opens the video picker; its result is handled under REQUEST_CODE_SELECT_VIDEO.
	 */
	private void toSmallVideoActivity() {
		Intent intent = new Intent(this, ImageGridActivity.class);
		startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO);
	}

	private void toAdviceActivity() {
		Intent intent = new Intent(context, CreatePrescriptionActivity.class);
		intent.putExtra("userid", app.userBean.getUserid());
		// Parses friend_id as an int for the prescription screen; the chosen prescription id
		// returns under REQUEST_CODE_SELECT_ADVICE.
		intent.putExtra("friendid", Integer.valueOf(friend_id));
		startActivityForResult(intent, REQUEST_CODE_SELECT_ADVICE);
	}

	/**
	 * Updates the local friend row's time and latest-message label shown elsewhere for this
	 * friend; nothing is written when the table has no row for friend_id.
	 */
	private void writeDataToDatabase(String data){
		FriendBean friendBean = DbFriendsData.getFriendData(context, Integer.valueOf(friend_id));
		if(friendBean != null){
			friendBean.setTime(System.currentTimeMillis());
			friendBean.setLatestmessage(data);
			DbFriendsData.updateFriendData(friendBean, context);
		}
	}

	/**
	 * sending video file msg
	 */
	private void sendVideo(String filePath, String thumbPath, int length) {
		// Returns without sending when the picked video file is missing. Any exception while
		// building the message is only printed, so nothing is added to the conversation.
		final File videoFile = new File(filePath);
		if (!videoFile.exists()) {
			return;
		}
		try {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
			message.setReceipt(friend_id);
			VideoMessageBody body = new VideoMessageBody(videoFile, thumbPath, length, videoFile.length());
			message.addBody(body);
			conversation.addMessage(message);
			chat_listview.setAdapter(adapter);
			adapter.refreshSelectLast();
			setResult(RESULT_OK);
			writeDataToDatabase("视频消息");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * send text message
	 */
	private void sendText(String content) {
		// An empty string is ignored. Otherwise the text is added to the conversation, the list
		// scrolls to it and the input is cleared; findPrescription also sends through here.
		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			TextMessageBody txtBody = new TextMessageBody(content);
			message.addBody(txtBody);
			message.setReceipt(friend_id);
			conversation.addMessage(message);
			adapter.refreshSelectLast();
			chat_edit_message.setText("");
			writeDataToDatabase("文字消息");
		}
	}

	/**
	 * send voice message
	 */
	private void sendVoice(String filePath, String fileName, String length,
			boolean isResend) {
		// A missing recording file means nothing is sent. The length string is parsed inside the
		// try, so a non-numeric value is caught and only printed.
		if (!(new File(filePath).exists())) {
			return;
		}
		try {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
			message.setReceipt(friend_id);
			int len = Integer.parseInt(length);
			VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);
			message.addBody(body);
			conversation.addMessage(message);
			adapter.refreshSelectLast();
			writeDataToDatabase("语音消息");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * send image
	 */
	private void sendPicture(final String filePath) {
		// Sends the scaled copy written by onLoadingComplete rather than the full-size photo.
		String to = friend_id;
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		message.setReceipt(to);
		ImageMessageBody body = new ImageMessageBody(new File(filePath));
		message.addBody(body);
		conversation.addMessage(message);
		chat_listview.setAdapter(adapter);
		adapter.refreshSelectLast();
		writeDataToDatabase("图片消息");
	}

	/**
	 * 重发消息
	 * @param position
	 */
	private void resendMessage(int position) {
		// Puts the message at that position back into the CREATE status and redraws the list at
		// that row.
		EMMessage msg = conversation.getMessage(position);
		msg.status = EMMessage.Status.CREATE;
		adapter.refreshSeekTo(position);
	}

	/**
	 * 切换到语音输入模式
	 */
	public void setModeVoice() {
		// Hides the text bar and shows the press-to-speak button with the keyboard toggle.
		// Emoticon taps check that toggle's visibility, so they are ignored in this mode.
		Util.closeIME(context, chat_edit_message);
		chat_relative_edit.setVisibility(View.GONE);
		chat_more_tool.setVisibility(View.GONE);
		buttonSetModeVoice.setVisibility(View.GONE);
		chat_img_btn_keyboard.setVisibility(View.VISIBLE);
		chat_btn_send.setVisibility(View.GONE);
		chat_img_btn_more.setVisibility(View.VISIBLE);
		buttonPressToSpeak.setVisibility(View.VISIBLE);
		chat_img_emoticons_normal.setVisibility(View.VISIBLE);
		chat_img_emoticons_checked.setVisibility(View.INVISIBLE);
		linear_tool_container.setVisibility(View.VISIBLE);
		linear_face_container.setVisibility(View.GONE);
	}

	/**
	 * 切换到键盘输入模式
	 */
	public void setModeKeyboard() {
		chat_relative_edit.setVisibility(View.VISIBLE);
		chat_more_tool.setVisibility(View.GONE);
		chat_img_btn_keyboard.setVisibility(View.GONE);
		buttonSetModeVoice.setVisibility(View.VISIBLE);
		chat_edit_message.requestFocus();
		buttonPressToSpeak.setVisibility(View.GONE);
		// Restores whichever of the more and send buttons fits the current input, matching the
		// text watcher's rule.
		if (TextUtils.isEmpty(chat_edit_message.getText())) {
			chat_img_btn_more.setVisibility(View.VISIBLE);
			chat_btn_send.setVisibility(View.GONE);
		} else {
			chat_img_btn_more.setVisibility(View.GONE);
			chat_btn_send.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 按住说话：按下录音，上滑取消，松开发送
	 */
	class PressToSpeakListen implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Recording works only while checkValidity holds. Otherwise every touch shows the
			// status snackbar and is consumed.
			if (checkValidity()) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					animationDrawable.start();
					// Returning false on ACTION_DOWN means this view receives no further events
					// for the gesture, so nothing is recorded.
					if (!Util.existSDCard()) {
						String st4 = getResources().getString(R.string.need_sdcard_support);
						Toast.makeText(ChatActivity.this, st4,Toast.LENGTH_SHORT).show();
						return false;
					}
					try {
						v.setPressed(true);
						// Keeps the screen on while recording. Every end path releases the lock:
						// release, cancel, a failed start, and onPause.
						wakeLock.acquire();
						// Any voice message that is playing is stopped before recording starts.
						if (VoicePlayClickListener.isPlaying) {
							VoicePlayClickListener.currentPlayListener.stopPlayVoice();
						}
						chat_linear_record.setVisibility(View.VISIBLE);
						chat_tv_recording_hint.setText(getString(R.string.move_up_to_cancel));
						chat_tv_recording_hint.setBackgroundColor(Color.TRANSPARENT);
						// start recording
						voiceRecorder.startRecording(null, friend_id,
								getApplicationContext());
						return true;
					} catch (Exception e) {
						e.printStackTrace();
						v.setPressed(false);
						if (wakeLock.isHeld())
							wakeLock.release();
						if (voiceRecorder != null)
							voiceRecorder.discardRecording();
						chat_linear_record.setVisibility(View.INVISIBLE);
						Toast.makeText(ChatActivity.this,
								R.string.recoding_fail, Toast.LENGTH_SHORT)
								.show();
						return false;
					}

				case MotionEvent.ACTION_MOVE:
					// The event's coordinates are relative to the button, so a negative Y means
					// the finger has slid above its top edge and the hint switches to
					// release-to-cancel.
					if (event.getY() < 0) {
						chat_tv_recording_hint.setText(getString(R.string.release_to_cancel));
						chat_tv_recording_hint.setBackgroundResource(R.drawable.recording_text_hint_bg);
					} else {
						chat_tv_recording_hint.setText(getString(R.string.move_up_to_cancel));
						chat_tv_recording_hint.setBackgroundColor(Color.TRANSPARENT);
						animationDrawable.start();
					}
					return true;

				case MotionEvent.ACTION_UP:
					if (animationDrawable.isRunning()) {
						animationDrawable.stop();
					}
					v.setPressed(false);
					chat_linear_record.setVisibility(View.INVISIBLE);
					if (wakeLock.isHeld())
						wakeLock.release();
					// Releasing above the button discards the recording; releasing on or below it
					// stops the recording and tries to send it.
					if (event.getY() < 0) {
						// discard the recorded audio.
						voiceRecorder.discardRecording();

					} else {
						// stop recording and send voice file
						String noPermissionText = getResources().getString(R.string.recording_without_permission);
						String st2 = getResources().getString(R.string.recording_time_is_too_short);
						String st3 = getResources().getString(R.string.send_failure_please);
						try {
							// A positive length is sent as a voice message. The value -1011 shows
							// the no-permission string, and any other non-positive value shows the
							// too-short string.
							int length = voiceRecorder.stopRecoding();
							if (length > 0) {
								sendVoice(voiceRecorder.getVoiceFilePath(),
										voiceRecorder.getVoiceFileName(friend_id),
										Integer.toString(length), false);
							} else if (length == -1011) {
								Toast.makeText(getApplicationContext(), noPermissionText,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), st2,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(ChatActivity.this, st3,
									Toast.LENGTH_SHORT).show();
						}
					}
					return true;
				// Any other action, such as a cancel, ends the gesture. It stops the animation,
				// releases the wake lock and discards the recording.
				default:
					if (animationDrawable.isRunning()) {
						animationDrawable.stop();
					}
					if (wakeLock.isHeld())
						wakeLock.release();
					chat_linear_record.setVisibility(View.INVISIBLE);
					if (voiceRecorder != null){
						// discard the recorded audio.
						voiceRecorder.discardRecording();
					}
					return false;
				}
				// 医师暂未同意您的好友申请
			} else {
				if (service_status == 1) {
					SnackbarManager
							.show(Snackbar
									.with(context)
									.text("医师暂未同意您的好友申请...")
									.textColor(Color.parseColor("#ffffffff"))
									.color(Color.parseColor("#82d997"))
									.duration(
											Snackbar.SnackbarDuration.LENGTH_SHORT)
									.position(
											Snackbar.SnackbarPosition.BOTTOM)
									.backgroundDrawable(
											R.drawable.shape_green_none_corners_border));
				}
				if (service_status == 3) {
					SnackbarManager
							.show(Snackbar
									.with(context)
									.text("服务已到期...")
									.textColor(Color.parseColor("#ffffffff"))
									.color(Color.parseColor("#82d997"))
									.duration(
											Snackbar.SnackbarDuration.LENGTH_SHORT)
									.position(
											Snackbar.SnackbarPosition.BOTTOM)
									.backgroundDrawable(
											R.drawable.shape_green_none_corners_border));
				}
				return true;
			}
		}
	}

	/**
	 * 重发按钮点击事件
	 * @param position
	 */
	@Override
	public void onCpnfirmButtonClicked(int position) {
		// Called by MessageAdapter when its resend button is confirmed for a row.
		resendMessage(position);
	}
	
	@Override
	public void onEvent(EMNotifierEvent event) {
		// Only the four event types registered in onResume arrive here, and only between onResume
		// and onStop.
		switch (event.getEvent()) {
		case EventNewMessage: // 接收新消息
			EMMessage message = (EMMessage) event.getData();
			// 提示新消息
			String from = message.getFrom();
			// A message from the open friend scrolls the list to it and plays the vibrate-and-tone
			// alert. Messages from anyone else go to the notifier as new-message notices, and the
			// list is refreshed in both cases.
			if(from.equals(friend_id)){
				refreshUIWithNewMessage();
				HXSDKHelper.getInstance().getNotifier()
					.viberateAndPlayTone(message);
			}else{
				HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			}
			refreshUI();
			break;
		case EventDeliveryAck: // 送达回执
			refreshUI();
			break;
		case EventReadAck: // 已读回执
			refreshUI();
			break;
		case EventOfflineMessage: // 离线消息
			refreshUI();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The adapter stays null when the friend's status never allowed a chat, so both refresh
	 * helpers check it.
	 */
	private void refreshUIWithNewMessage() {
		if (adapter != null) {
			adapter.refreshSelectLast();
		}
	}

	private void refreshUI() {
		if (adapter != null) {
			adapter.refresh();
		}
	}
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}
	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
		// Clears the pending file so a failed load leaves no stale photo for a later callback.
		mCurrentBigerFile = null;
	}
	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		// Writes the decoded image as a JPEG at quality 90 beside the original with an "s" prefix,
		// so "<timestamp>.jpg" becomes "s<timestamp>.jpg". That copy is then sent.
		// mCurrentBigerFile must still be set when this callback arrives.
		File current_img_file = new File(app.constants.imageCacheFile,"s" + mCurrentBigerFile.getName());
		mCurrentBigerFile = null;
		String mCurrentSmallPhotoPath = current_img_file.getAbsolutePath();
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(current_img_file);
			loadedImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			if (!Util.isEmpty(mCurrentSmallPhotoPath)) {
				sendPicture(mCurrentSmallPhotoPath);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	/**
	 * 获取表情的gridview的子view
	 */
	private View getGridChildView(int page) {
		// Builds one emoticon page from its share of reslist, adding a delete key as the last
		// cell. Page 1 has 21 faces plus delete and page 2 has 15 plus delete.
		View view = View.inflate(this, R.layout.expression_gridview, null);
		final CustomGridView gv = (CustomGridView) view.findViewById(R.id.gridview);
		// This local list shadows the ListView field of the same name within this method.
		final List<String> chat_listview = new ArrayList<String>();
		if (page == 1) {
			List<String> list = reslist.subList(0, 21);
			chat_listview.addAll(list);
		} else if (page == 2) {
			chat_listview.addAll(reslist.subList(21, reslist.size()));
		}
		chat_listview.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,
				1, chat_listview);
		gv.setAdapter(expressionAdapter);
		// 单击表情执行的操作
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = (String) expressionAdapter.getItem(position);
				try {// 文字输入框可见时，才可输入表情
					// Taps act only while the keyboard toggle is hidden, meaning the text input is
					// showing.
					if (chat_img_btn_keyboard.getVisibility() != View.VISIBLE){
						if (!filename.equals("delete_expression")) { // 不是删除键，显示表情
							// 这里用的反射，所以混淆的时候不要混淆SmileUtil这个类
							Class<?> clz = Class.forName("com.zs.yytMobile.util.SmileUtil");
							// Reads the public static String field of SmileUtil named after the
							// tapped expression and appends its smiled rendering to the input.
							Field field = clz.getField(filename);
							chat_edit_message.append(SmileUtil.getSmiledText(
									ChatActivity.this, (String) field.get(null)));
						} else { // 删除文字或者表情
							if (!TextUtils.isEmpty(chat_edit_message.getText())) {
								// Deletes backwards from the cursor. In "hi[ok]" with the cursor
								// at 6, the last "[" is at 2; if SmileUtil knows "[ok]", all four
								// characters go, otherwise only the character at 5. With no "["
								// before the cursor, one character is removed.
								int selectionStart = chat_edit_message.getSelectionStart();// 获取光标的位置
								if (selectionStart > 0) {
									String body = chat_edit_message.getText().toString();
									String tempStr = body.substring(0,selectionStart);
									int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
									if (i != -1) {
										CharSequence cs = tempStr.substring(i, selectionStart);
										if (SmileUtil.containsKey(cs.toString()))
											chat_edit_message.getEditableText().delete(i,selectionStart);
										else
											chat_edit_message.getEditableText().delete(selectionStart - 1,selectionStart);
									} else {
										chat_edit_message.getEditableText().delete(selectionStart - 1, selectionStart);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					Logger.e("sth happened", e);
				}
			}
		});

		return view;
	}

	/**
	 * 获取表情
	 * @param getSum 传进你的表情后缀值
	 */
	public List<String> getExpressionRes(int getSum) {
		// Produces getSum+1 names by appending x to "f_static_0", so x=3 gives "f_static_03" and
		// x=35 gives "f_static_035".
		List<String> reslist = new ArrayList<String>();
		for (int x = 0; x <= getSum; x++) {
			String filename = "f_static_0" + x;
			reslist.add(filename);
		}
		return reslist;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isForeground = false;
		if (adapter != null) {
			// Removes the adapter's pending callbacks and messages when the screen is destroyed.
			adapter.removeCallbacksAndMessages();
		}
	}

	@Override
	protected void leftBtnAction() {

	}

	@Override
	protected void rightBtnAction() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		YYTHXSDKHelper sdkHelper = (YYTHXSDKHelper) YYTHXSDKHelper
				.getInstance();
		// Registers this screen with the SDK helper, which onStop undoes with popActivity.
		sdkHelper.pushActivity(this);

		// The listener stays registered until onStop, so onEvent receives new, offline, delivered
		// and read events only while the screen is started.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage,
						EMNotifierEvent.Event.EventDeliveryAck,
						EMNotifierEvent.Event.EventReadAck });
		isForeground = true;
		if (adapter != null) {
			// Redraws the list scrolled to the newest message each time the screen resumes.
			adapter.refreshSelectLast();
		}
	}

	@Override
	protected void onStop() {
		YYTHXSDKHelper sdkHelper = (YYTHXSDKHelper) YYTHXSDKHelper
				.getInstance();
		sdkHelper.popActivity(this);
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the recording wake lock, stops any voice playback and discards an unfinished
		// recording, so none of them outlives the paused screen.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}

		if (VoicePlayClickListener.isPlaying
				&& VoicePlayClickListener.currentPlayListener != null) {
			// 停止语音播放
			VoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}

		try {
			// 停止录音
			if (voiceRecorder.isRecording()) {
				voiceRecorder.discardRecording();
				chat_linear_record.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			Logger.e("sth happened", e);
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press only collapses the bottom panel. The next one leaves, starting
		// MainActivity first when app no longer tracks one.
		if (chat_more_tool.getVisibility() == View.VISIBLE) {
			chat_more_tool.setVisibility(View.GONE);
			chat_img_emoticons_normal.setVisibility(View.VISIBLE);
			chat_img_emoticons_checked.setVisibility(View.INVISIBLE);
		} else {
			MainActivity mainActivity = (MainActivity) app
					.getActivity(MainActivity.class);
			if (mainActivity == null) {
				toMainActivity();
			}
			finish();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// An intent for the same friend is handled normally. One for another friend starts a fresh
		// ChatActivity with that intent and finishes this one, since this screen's state is tied
		// to friend_id.
		String friendid = intent.getStringExtra("friend_id");
		if(friend_id.equals(friendid)){
			super.onNewIntent(intent);
		}else{
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Posts the user's credentials with the application id to the given agree or decline endpoint.
	 * Success hides the panel, shows a toast and closes the screen, while any error re-enables
	 * both buttons and shows the network-error snackbar.
	 */
	private void agreeOrDisagreeRelationship(final String url,int applyid) {
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("phonenumber", app.userBean.getPhonenumber());
		params.put("token", app.userBean.getToken());
		params.put("applyid",applyid);
		HttpUtil.post(context,url, params,
				new BaseJsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						closeWait();
						if (!Util.isEmpty(rawJsonResponse)) {
							int code = JsonUtil.getNoteInt(rawJsonResponse,
									"resultCode");
							if (code == 0) {
								chat_linear_agree_relationship
										.setVisibility(View.GONE);
								swipeRefreshLayout
										.setVisibility(View.VISIBLE);
								// The URL tells agree from decline. Only agreeing writes the
								// new-friend message into the local friends table before
								// finishing.
								if (url.equals("interf/askdoctor/askdoctor!addDoctorToFriend.a")) {
									Toast.makeText(ChatActivity.this, "添加好友成功",
											Toast.LENGTH_SHORT).show();
									FriendBean friendBean = DbFriendsData
											.getFriendData(context,Integer.valueOf(friend_id));
									if (friendBean != null) {
										friendBean.setTime(System
												.currentTimeMillis());
										friendBean.setLatestmessage("您已添加对方为好友,现在可以开始聊天了.");
										DbFriendsData.updateFriendData(
												friendBean, context);
									}
									finish();
								} else {
									Toast.makeText(ChatActivity.this, "拒绝好友成功",
											Toast.LENGTH_SHORT).show();
									finish();
								}
							} else {
								if (url.equals("interf/askdoctor/askdoctor!addDoctorToFriend.a")) {
									chat_btn_confirm_relationship
											.setEnabled(true);
									chat_btn_later_relationship
											.setEnabled(true);
								} else {
									chat_btn_confirm_relationship
											.setEnabled(true);
									chat_btn_later_relationship
											.setEnabled(true);
								}
								SnackbarManager
										.show(Snackbar
												.with(context)
												.text(constants.netWorkError)
												.textColor(
														Color.parseColor("#ffffffff"))
												.color(Color.parseColor("#82d997"))
												.duration(
														Snackbar.SnackbarDuration.LENGTH_SHORT)
												.position(
														Snackbar.SnackbarPosition.BOTTOM)
												.backgroundDrawable(
														R.drawable.shape_green_none_corners_border));
							}
						} else {
							if (url.equals("interf/askdoctor/askdoctor!addDoctorToFriend.a")) {
								chat_btn_confirm_relationship
										.setEnabled(true);
								chat_btn_later_relationship
										.setEnabled(true);
							} else {
								chat_btn_confirm_relationship
										.setEnabled(true);
								chat_btn_later_relationship
										.setEnabled(true);
							}
							SnackbarManager
									.show(Snackbar
											.with(context)
											.text(constants.netWorkError)
											.textColor(
													Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(
													Snackbar.SnackbarDuration.LENGTH_SHORT)
											.position(
													Snackbar.SnackbarPosition.BOTTOM)
											.backgroundDrawable(
													R.drawable.shape_green_none_corners_border));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						closeWait();
						if (url.equals("interf/askdoctor/askdoctor!addDoctorToFriend.a")) {
							chat_btn_confirm_relationship.setEnabled(true);
							chat_btn_later_relationship.setEnabled(true);
						} else {
							chat_btn_confirm_relationship.setEnabled(true);
							chat_btn_later_relationship.setEnabled(true);
						}
						SnackbarManager
								.show(Snackbar
										.with(context)
										.text(constants.netWorkError)
										.textColor(
												Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(
												Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(
												Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(
												R.drawable.shape_green_none_corners_border));
					}

					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						// No body is parsed, so onSuccess decides only from the raw JSON's
						// resultCode.
						return null;
					}
				});
	}
}
