/*
 * Shows the signed-in user's consultation records with one doctor, whose ids, type and name must
 * arrive as intent extras or the screen closes at once. Records load page by page through
 * getAskDoctorHistory. Loads are triggered by pull-down refresh, pull-up load-more, each onResume
 * and a refresh broadcast. Each trigger is posted 200 ms later on the main-thread handler and
 * shares page, isRefreshing, total and pageCount with the response handler. Tapping an unpaid
 * record starts payment through payHandler, whose callback confirms or reports the result and
 * reloads the list on success, while tapping a paid record opens the chat and tapping the header
 * opens patient-info entry for the same doctor.
 */
package com.zs.yytMobile.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter.ConsultRecordAdapter;

import payment.PayResult;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import com.zs.yytMobile.util.log.Logger;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.DoctorInfoBean;
import com.zs.yytMobile.bean.FriendBean;
import com.zs.yytMobile.util.DateUtil;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.OrderUtils;
import com.zs.yytMobile.util.PayUtils;
import com.zs.yytMobile.util.StringUtil;
import com.zs.yytMobile.view.pulldown.PullDownListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 聊天记录列表
 */
public class AskDoctorHistoryActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullDownListView.OnPullDownListener {

	/**
	 * Set to this activity in onCreate so listeners and anonymous handlers can pass it wherever a
	 * Context or Activity is needed.
	 */
	private Context context;

	private RelativeLayout topContainer;
	private ImageButton backButton;
	private TextView nameText;
	private PullDownListView listView;
	public static boolean isActive = false; // Activity处于活动状态

	/**
	 * The three ids default to -1 when the extra is absent, which onCreate treats as invalid
	 * input.
	 */
	private int doctorUserId;
	private int doctorId;
	private int doctorType;
	private String doctorName;

	/**
	 * Backing list shared with the adapter; refreshes clear it and load-more appends to it, and
	 * its size is compared with total to decide whether more pages remain.
	 */
	private ArrayList<FriendBean> records;
	private ConsultRecordAdapter adapter;
	private Handler handler;

	/** 最大数量 **/
	private int total = 0;
	/** 当前是否处于刷新中的状态 **/
	private boolean isRefreshing = false;
	/** 页号 **/
	private int page = 0;
	/**
	 * Number of 10-row pages on the server, or 0 when total is 10 or fewer; onLoadMore never
	 * advances page past pageCount - 1.
	 */
	private int pageCount = 0;
	private RefreshDataReceiver refreshReceiver;

	/**
	 * Handles payment outcomes posted to payHandler; it returns true for the three codes it knows
	 * and false for any other, letting the Handler fall through to its own handleMessage.
	 */
	public final Handler.Callback messageCallback = new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 17895697: {
				// messageCallback expects the raw payment result string in obj, the pay id in arg1
				// and the record id in arg2.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				String tradeOrder = payResult.getTradeOrder();
				int payid = msg.arg1;
				int mid = msg.arg2;

				// A missing status, a missing trade order or a negative id each count as a failure
				// without contacting the server.
				if (!StringUtil.isEmpty(resultStatus)
						&& !StringUtil.isEmpty(tradeOrder) && payid >= 0
						&& mid >= 0) {
					// Only status "9000" is confirmed with the server through
					// OrderUtils.confirmPayed, which is handed this same payHandler; "8000" only
					// tells the user the result is still being confirmed.
					if (TextUtils.equals(resultStatus, "9000")) {
						OrderUtils.confirmPayed(context, app.userBean, payid, mid,
								payHandler);
					} else if (TextUtils.equals(resultStatus, "8000")) {
						SnackbarManager.show(Snackbar.with(context)
								.text("支付结果确认中")
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
								.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
								.position(Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(R.drawable.shape_green_none_corners_border));
					} else {
						SnackbarManager.show(Snackbar.with(context)
								.text("支付失败")
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
								.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
								.position(Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(R.drawable.shape_green_none_corners_border));
					}
				} else {
					SnackbarManager.show(Snackbar.with(context).text("支付失败")
							.textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(R.drawable.shape_green_none_corners_border));
				}
				break;
			}
			case 35791394: {
				SnackbarManager.show(Snackbar.with(context).text("支付成功")
						.textColor(Color.parseColor("#ffffffff"))
						.color(Color.parseColor("#82d997"))
						.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
						.position(Snackbar.SnackbarPosition.BOTTOM)
						.backgroundDrawable(R.drawable.shape_green_none_corners_border));
				// Reloads from page 0 so the paid record's new status shows.
				onRefresh();
				break;
			}
			case 53687091: {
				SnackbarManager.show(Snackbar.with(context).text("支付失败")
						.textColor(Color.parseColor("#ffffffff"))
						.color(Color.parseColor("#82d997"))
						.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
						.position(Snackbar.SnackbarPosition.BOTTOM)
						.backgroundDrawable(R.drawable.shape_green_none_corners_border));
				break;
			}
			default:
				return false;
			}
			return true;
		}
	};

	/**
	 * Passed to PayUtils.pay and OrderUtils.confirmPayed so their results are delivered to
	 * messageCallback.
	 */
	private Handler payHandler = new Handler(messageCallback);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_ask_doctor_history);
		context = this;

		doctorUserId = getIntent().getIntExtra("doctoruserid", -1);
		doctorId = getIntent().getIntExtra("doctorid", -1);
		doctorType = getIntent().getIntExtra("doctortype", -1);
		doctorName = getIntent().getStringExtra("doctorname");

		// Bails out before bindViews, setupListeners and receiver registration, so none of the
		// views, the handler or the list exist afterwards; onDestroy guards for the missing
		// receiver.
		if (doctorUserId == -1 || doctorId == -1 || doctorType == -1
				|| StringUtil.isEmpty(doctorName)) {
			Toast.makeText(this, "数据有误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		bindViews();
		setupListeners();
		registerRefreshReceiver();
	}

	// 注册出现通知刷新
	private void registerRefreshReceiver() {
		refreshReceiver = new RefreshDataReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// A high priority places this receiver early among ordered broadcasts with the same
		// action.
		intentFilter.setPriority(1000);
		intentFilter
				.addAction("com.zs.yytMobile.activity.REFRESH_DATA_RECEIVED_ACTION");
		registerReceiver(refreshReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** 设置Activity为活动状态 **/
		AskDoctorHistoryActivity.isActive = true;
		// Reloads from page 0 on every return to the screen, including the first show after
		// onCreate.
		onRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/** 设置Activity为非活动状态 **/
		AskDoctorHistoryActivity.isActive = false;
		// 数据有误时onCreate提前结束，接收器未注册
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
	}

	private void bindViews() {
		topContainer = findView(R.id.ask_doctor_history_relative_top_container);
		backButton = findView(R.id.ask_doctor_history_img_btn_back);
		nameText = findView(R.id.ask_doctor_history_name);
		listView = findView(R.id.ask_doctor_history_listview);
	}

	private void setupListeners() {
		backButton.setOnClickListener(this);
		topContainer.setOnClickListener(this);

		// Created on the main thread, so the delayed refresh and load-more runnables run there and
		// can touch views and records without locking.
		handler = new Handler();

		records = new ArrayList<FriendBean>();
		adapter = new ConsultRecordAdapter(context, records);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Load-more stays off until a response reports more than 10 records in total.
		listView.setPullLoadEnable(false);
		listView.setPullDownListViewListener(this);

		// doctorType values other than 0 to 3 leave the name label as the layout set it.
		switch (doctorType) {
		case 0:
			nameText.setText(doctorName + "(注册医师)");
			break;
		case 1:
			nameText.setText(doctorName + "(健康管理师)");
			break;
		case 2:
			nameText.setText(doctorName + "(执业药师)");
			break;
		case 3:
			nameText.setText(doctorName + "(心理咨询师)");
			break;
		}
	}

	/**
	 * Stops both list animations and stamps today's date as the last refresh time; it runs when
	 * the request is sent, not when the response arrives.
	 */
	private void finishRefreshing() {
		listView.stopRefresh();
		listView.stopLoadMore();
		String dStr = DateUtil.formatYMD(System.currentTimeMillis());
		listView.setRefreshTime(dStr);
	}

	@Override
	public void onRefresh() {
		// 刷新是重新初始化页
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// page must be reset before getAskDoctorHistory reads it, and isRefreshing set so
				// the response replaces records rather than appending to them.
				page = 0;
				isRefreshing = true;
				finishRefreshing();
				getAskDoctorHistory();
			}
		}, 200);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: with total 25, pageCount is 3, so page climbs 0, 1, 2 and then stays at
				// 2.
				if (page < pageCount - 1) {
					page++;
				}
				finishRefreshing();

				// Cleared so the response appends its rows instead of replacing the list.
				isRefreshing = false;
				getAskDoctorHistory();
			}
		}, 200);
	}

	/**
	 * 获取提问专家历史记录
	 */
	public void getAskDoctorHistory() {
		RequestParams params = new RequestParams();
		// Every request carries the user's id, phone number and token along with the doctor's user
		// id and the zero-based page.
		params.put("userid", app.userBean.getUserid());
		params.put("phonenumber", app.userBean.getPhonenumber());
		params.put("token", app.userBean.getToken());
		params.put("doctoruserid", doctorUserId);
		params.put("page", page);
		HttpUtil.post(context,
				"interf/consultdoctor/consultdoctorAction!getConsultdoctorRecordByDoctor.a",
				params, new BaseJsonHttpResponseHandler<List<FriendBean>>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response, List<FriendBean> list) {
						// An empty body is reported the same way as a network failure.
						if (!StringUtil.isEmpty(response)) {
							int code = JsonUtil.getNoteInt(response,
									"resultCode");
							// total drives paging: a total of 25 gives ceil(25 / 10) = 3 pages,
							// and a total of 10 gives 0.
							if (code == 0 && list != null && list.size() > 0) {
								// 设置list长度
								total = JsonUtil
										.getNoteInt(response, "total");
								if (total > 10) {
									pageCount = (int) Math.ceil((float) total
											/ 10.0F);
								} else {
									pageCount = 0;
								}
								if (isRefreshing) {
									records.clear();
								}
								records.addAll(list);
								adapter.notifyDataSetChanged();
								// Example with total 25: after a refresh 10 rows show and
								// load-more is on; after two loads records holds 25, equal to
								// total, so load-more turns off.
								if (total > 10) {
									/** loadmore **/
									if (isRefreshing) {
										listView.setPullLoadEnable(true);
									} else if (total == records.size()) {
										listView.setPullLoadEnable(false);
									} else {
										listView.setPullLoadEnable(true);
									}
								} else {
									listView.setPullLoadEnable(false);
								}
								
								// Posted to the list so the jump to the top happens after the
								// adapter change is applied.
								if (isRefreshing) {// 第一次加载数据的时候
									listView.post(new Runnable() {
										@Override
										public void run() {
											listView.setSelection(0);// 跳到首位置
										}
									});
								}
							} else if (code == 0) {
								// A success code with an empty list only logs, and the rows
								// already shown stay.
								Logger.e("code" + code);
							} else if (code == 1003) {
								// Result code 1003 means the account is signed in on another
								// phone, as the message shown says.
								SnackbarManager.show(Snackbar.with(context)
										.text("用户已在其他手机登陆")
										.textColor(Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(R.drawable.shape_green_none_corners_border));
							} else {
								SnackbarManager.show(Snackbar.with(context)
										.text(constants.netWorkError)
										.textColor(Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(R.drawable.shape_green_none_corners_border));
							}
						} else {
							SnackbarManager.show(Snackbar.with(context).text(constants.netWorkError)
									.textColor(Color.parseColor("#ffffffff"))
									.color(Color.parseColor("#82d997"))
									.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
									.position(Snackbar.SnackbarPosition.BOTTOM)
									.backgroundDrawable(R.drawable.shape_green_none_corners_border));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, String errStr,
							List<FriendBean> list) {
						SnackbarManager.show(Snackbar
								.with(context)
								.text(constants.netWorkError)
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
								.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
								.position(Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(R.drawable.shape_green_none_corners_border));
					}

					// Builds FriendBean rows from resultObj only when isSuc is false and
					// resultCode is 0; in every other case the list handed on is null, which
					// onSuccess treats as no data.
					@Override
					protected List<FriendBean> parseResponse(String response, boolean isSuc)
							throws Throwable {
						List<FriendBean> list = null;
						if (!isSuc) {
							if (!StringUtil.isEmpty(response)) {
								int code = JsonUtil.getNoteInt(response,
										"resultCode");
								if (code == 0) {
									list = JsonUtil.parserArray(response,
											"resultObj", FriendBean.class);
								}
							}
						}
						return list;
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == topContainer) {
			// The header tap needs at least one loaded record, because the doctor's display
			// details come from the first record rather than from the intent.
			if (records.size() > 0) {
				FriendBean fb = records.get(0);
				Intent intent = new Intent(context,
						FillInPatientInfoActivity.class);
				DoctorInfoBean doctorInfoBean = new DoctorInfoBean();
				doctorInfoBean.setUserid(doctorUserId);
				doctorInfoBean.setDoctorid(doctorId);
				doctorInfoBean.setDoctortype(doctorType);
				doctorInfoBean.setDoctorname(fb.getDoctorname());
				doctorInfoBean.setWorkplace(fb.getWorkplace());
				doctorInfoBean.setImageurl(fb.getImageurl());
				doctorInfoBean.setDname(fb.getDname());
				intent.putExtra("doctorinfobean", doctorInfoBean);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void leftBtnAction() {
	}

	@Override
	protected void rightBtnAction() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int po, long id) {
		// Positions are shifted down by one, so list position 1 maps to records[0] and position 0
		// maps to no record.
		po = po - 1;
		if (records.size() > 0 && po >= 0) {
			int status = records.get(po).getStatus();
			int mid = records.get(po).getMid();
			// Status 0 starts payment with the record's payid, amount and mid, and the outcome
			// comes back through payHandler to messageCallback.
			if (status == 0) {// 未支付
				int payid = records.get(po).getPayid();
				float paymoney = records.get(po).getPaymoney();
				PayUtils.pay((Activity) context, payHandler, doctorName + "的订单:"
						+ payid, paymoney, payid, mid);
			} else {// 已支付
				int isfinish = records.get(po).getIsfinish();
				// The end-of-session messages are shown to the asking user (getIsdoctor() is 0). The
				// chat opens in every paid case.
				if (app.userBean.getIsdoctor() == 0) {
					// isfinish values 2 and 1 show the same notice with a two- or one-message
					// limit; other values show nothing.
					if (isfinish == 2) {
						SnackbarManager.show(Snackbar
								.with(context)
								.text("您的会话已结束，如仍有不明之处，可向医生留言（仅限2条）")
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
								.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
								.position(Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(R.drawable.shape_green_none_corners_border));
					}
					if (isfinish == 1) {
						SnackbarManager.show(Snackbar
								.with(context)
								.text("您的会话已结束，如仍有不明之处，可向医生留言（仅限1条）")
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
								.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
								.position(Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(R.drawable.shape_green_none_corners_border));
					}
				}

				// The chat opens with the record's mid and isfinish whatever the user's role.
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("mid", records.get(po).getMid());
				intent.putExtra("isfinish", isfinish);
				startActivity(intent);
			}
		}
	}

	/**
	 * 刷新广播接收器
	 * 
	 */
	public class RefreshDataReceiver extends BroadcastReceiver {
		/**
		 * Refreshes only when the action matches, the user is logged in and isActive is set;
		 * isActive is static and stays true from onResume until onDestroy.
		 */
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.zs.yytMobile.activity.REFRESH_DATA_RECEIVED_ACTION"
					.equals(action) && AskDoctorHistoryActivity.isActive) {
				if (AskDoctorHistoryActivity.this.isLogin()){
					onRefresh();// 只有在该Activity在活动状态才刷新数据
				}
			}
		}
	}
}
