/*
 * Shows the signed-in user's push messages in a pull-down list, fetched page by page from the
 * server, and lets the user open, mark as read and rate each one. onRefresh and onLoadMore set
 * currentPage and needBackToTop, then call getPushContent. Its success handler merges the results
 * into the shared data list behind the adapter and sets the load-more and scroll state. Tapping a
 * row marks it read and opens a screen chosen by its message type. Long-pressing opens a popup
 * whose choices rate the row remembered in clicked_position; the list and the popup share one
 * item-click listener.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.PushContentListViewAdapter;
import com.zs.yytMobile.bean.PushContentBean;
import com.zs.yytMobile.util.DateUtil;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.util.log.Logger;
import com.zs.yytMobile.view.pulldown.PullDownListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public class PushContentActivity extends BaseActivity implements PullDownListView.PullDownListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private Context context;
	private PullDownListView push_content_listview;
	private PushContentListViewAdapter adapter;
	private Handler mHandler;
	/**
	 * Backs the adapter, so every change to it must be followed by adapter.notifyDataSetChanged();
	 * getPushContent adds to it or clears it.
	 */
	private ArrayList<PushContentBean> data;
	private int totalCount = 0;// 服务器总条目数
	/**
	 * Computed as ceil(totalCount / 10) when totalCount exceeds 10, otherwise 0; onRefresh uses it
	 * to cap currentPage at maxPageNumber - 1.
	 */
	private int maxPageNumber = 0;// 最大页码
	/**
	 * When true, the next successful fetch clears data before inserting, enables load-more and
	 * scrolls to the first row; onLoadMore sets it and onRefresh clears it.
	 */
	private boolean needBackToTop = false;// 刷新控件是否回到顶部
	private int currentPage = 0;// 当前页的页码
	private TextView push_content_tv_tip;
	private ListPopupWindow listPopupWindow;
	/**
	 * Popup labels; popup position 0 sends usefulness value 1 and position 1 sends value 2.
	 */
	private String[] long_click_tips = { "对我有用", "对我无用" };
	/**
	 * Data index (adapter position minus one) of the row last long-pressed or clicked; the popup
	 * choices rate the message at this index.
	 */
	private int clicked_position = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_push_content);
		// Constants are initialised here when not yet ready, because initWidget reads
		// app.constants.device_w and device_h to size the popup.
		if (!app.constants.getInitState()) {
			initConstant();
		}
		context = this;
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		setTitle("通知信息");
		setLeftBtnImg(R.drawable.ic_back);
		getWidget();
		initWidget();
		// 开启显示进度框，获取数据
		if (isLogin()) {
			showWait(true, "正在获取推送内容.");
			getPushContent();
		} else {
			showWarn();
		}
	}


	@Override
	protected void leftBtnAction() {
		finish();
	}

	@Override
	protected void rightBtnAction() {

	}

	private void getWidget() {
		mHandler = new Handler();
		push_content_listview = (PullDownListView) findView(R.id.push_content_listview);
		push_content_tv_tip = (TextView) findView(R.id.push_content_tv_tip);
		listPopupWindow = new ListPopupWindow(context);
	}

	private void initWidget() {
		data = new ArrayList<PushContentBean>();
		adapter = new PushContentListViewAdapter(context, data);
		push_content_listview.setAdapter(adapter);
		// Load-more stays off until getPushContent has compared the server total with the loaded
		// rows.
		push_content_listview.setPullLoadEnable(false);// 首次进入先禁用加载控件，根据总条目数以及当前加载条目数进行动态控制刷新空间的显示
		push_content_listview.setPullDownListViewListener(this);
		push_content_listview.setOnItemClickListener(this);
		push_content_listview.setOnItemLongClickListener(this);
		// The popup gets the same listener as the list, which is why onItemClick branches on
		// whether the source is the PullDownListView.
		listPopupWindow.setAdapter(new ArrayAdapter<String>(context, R.layout.popupwindow_list_item, R.id.popupwindow_list_item_tv, long_click_tips));
		// Popup is half the device width and one seventh of its height, and modal, so outside
		// touches go to it.
		listPopupWindow.setWidth(app.constants.device_w / 2);
		listPopupWindow.setHeight(app.constants.device_h / 7);
		listPopupWindow.setModal(true);
		listPopupWindow.setOnItemClickListener(this);

	}

	/**
	 * 设置列表刷新时间
	 */
	private void setLastTime() {
		// Ends both the refresh and the load-more indicators whichever gesture started, then
		// stamps today's date as formatted by DateUtil.formatYMD.
		push_content_listview.stopRefresh();
		push_content_listview.stopLoadMore();
		String str = DateUtil.formatYMD(System.currentTimeMillis());
		push_content_listview.setRefreshTime(str);
	}

	@Override
	public void onLoadMore() {
		// Posted with a 200 ms delay; this path restarts from page 0 and sets needBackToTop so the
		// response replaces the list.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentPage = 0;
				needBackToTop = true;
				setLastTime();
				if (isLogin()) {
					// 从第一页重新请求数据
					getPushContent();
				} else {
					showWarn();
				}
			}
		}, 200);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 未到最大页码时累加当前页
				if (currentPage < maxPageNumber - 1) {
					currentPage += 1;
				}
				setLastTime();
				needBackToTop = false;
				if (isLogin()) {
					// 重新开启新的请求获取当前页的下一页
					getPushContent();
				} else {
					showWarn();
				}
			}
		}, 200);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Rapid repeat taps are ignored, so one tap cannot send duplicate requests or open two
		// screens.
		if (!Util.isFastDoubleClick()) {
			if (adapterView instanceof PullDownListView) {
				if (isLogin()) {
					// List positions are offset by one leading row, so position 1 maps to data
					// index 0.
					clicked_position = position - 1;
					PushContentBean pushContentBean = data.get(clicked_position);
					updatePushContentState(pushContentBean.getMsgId());
					// The row is marked read locally at once instead of waiting for the server
					// reply, so the adapter can redraw it right away.
					pushContentBean.setMsgstate(1);
					adapter.notifyDataSetChanged();
					String content = pushContentBean.getMsgContent();
					if (Util.isEmpty(content)) {
						// 提示友好错误信息
						SnackbarManager.show(Snackbar.with(context).text("推送信息有误,请刷新后重试!").textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997"))
								.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
					} else {
						// Message type selects the target screen; types 0 to 4 and 6 are handled
						// and any other type does nothing.
						switch (pushContentBean.getMsgType()) {
						case 0:
							Intent intent_health = new Intent(context, WebCommonActivity.class);
							intent_health.putExtra("healtharticlecontenturl", content);
							intent_health.setAction("com.zs.yytMobile.activity.healtharticle");
							startActivity(intent_health);
							break;
						case 1:
							Intent intent_ill = new Intent(context, WebCommonActivity.class);
							// Content is split on '$': for "12$a.html", temp[0] is "12" (the
							// disease id) and temp[1] is "a.html" (the file path).
							String[] temp = content.split("\\$");
							// 文件路径
							intent_ill.putExtra("illhtmlfileurl", temp[1]);
							// 疾病ID
							intent_ill.putExtra("illid", temp[0]);
							intent_ill.setAction("com.zs.yytMobile.activity.disease");
							startActivity(intent_ill);
							break;
						case 2:
							Intent intent_drug = new Intent(context, WebCommonActivity.class);
							intent_drug.putExtra("drugid", content);
							intent_drug.setAction("com.zs.yytMobile.activity.drugs");
							startActivity(intent_drug);
							break;
						case 3:
							Intent intent_scheme = new Intent(context, JoinDrugListActivity.class);
							// Content must be a decimal integer here, since Integer.valueOf throws
							// NumberFormatException otherwise.
							intent_scheme.putExtra("joinschemeid", Integer.valueOf(content));
							startActivity(intent_scheme);
							break;
						case 4:
							Intent intent_order = new Intent(context, MyOrderActivity.class);
							startActivity(intent_order);
							break;
						case 6:
							Intent intent_medicalkit = new Intent(context, FamilyMedicalkitActivity.class);
							startActivity(intent_medicalkit);
							break;
						default:
							break;
						}
					}
				} else {
					showWarn();
				}
			} else {
				// Popup branch: the choice applies to the message at clicked_position, set by the
				// preceding long-press.
				if (position == 0) {
					if (isLogin()) {
						updatePushContentEvaluation(data.get(clicked_position).getMsgId(), 1);
					} else {
						showWarn();
					}
				}
				if (position == 1) {
					if (isLogin()) {
						// The "not useful" choice also runs onRefresh, which advances a page if
						// possible and fetches again.
						onRefresh();
						updatePushContentEvaluation(data.get(clicked_position).getMsgId(), 2);
					} else {
						showWarn();
					}
				}
			}

			if (listPopupWindow.isShowing()) {
				listPopupWindow.dismiss();
			}

		}
	}

	private void getPushContent() {
		RequestParams params = new RequestParams();
		// Every request carries the user's id, phone number and token from app.userBean, so
		// callers must have checked isLogin() first.
		params.put("userid", app.userBean.getUserid());
		params.put("phonenumber", app.userBean.getPhonenumber());
		params.put("token", app.userBean.getToken());
		params.put("page", currentPage);// 当前页码
		HttpUtil.post(context, "interf/msgpushinterf/msgpushinterf!queryForDatagrid.a", params, new BaseJsonHttpResponseHandler<List<PushContentBean>>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<PushContentBean> response) {
				// The wait dialog is closed first on both success and failure, so it never stays
				// up after a reply.
				closeWait();
				if (!Util.isEmpty(rawJsonResponse)) {
					int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
					// An empty result or a non-zero resultCode keeps the current rows and only
					// switches between the list and the empty tip.
					if (code == 0 && response != null && response.size() > 0) {
						push_content_listview.setVisibility(View.VISIBLE);
						push_content_tv_tip.setVisibility(View.GONE);
						totalCount = JsonUtil.getNoteInt(rawJsonResponse, "total");
						if (totalCount > 10) {
							float float_totalCount = totalCount;
							// Float division makes ceil round up; a total of 25 gives 25 / 10 =
							// 2.5, so maxPageNumber is 3.
							maxPageNumber = (int) Math.ceil(float_totalCount / 10);// 向上取整
						} else {
							maxPageNumber = 0;
						}
						if (needBackToTop) {
							data.clear();
						}
						for (int i = 0; i < response.size(); i++) {
							// Each item goes to index 0, so a response [a, b, c] ends up as [c, b,
							// a] followed by the rows already loaded.
							data.add(0, response.get(i));
						}
						// Because new items sit at the front and duplicates are removed from the
						// back, a message fetched again keeps its newly fetched copy.
						removeDuplicateMessages(data);
						adapter.notifyDataSetChanged();
						if (totalCount > 10) {
							// 控制加载控件的显示
							if (needBackToTop) {
								// 进入方式为回到顶部，启用加载控件
								push_content_listview.setPullLoadEnable(true);
							} else {
								// On a next-page fetch, load-more turns off once every server item
								// is loaded, for example after 25 rows out of a total of 25.
								if (totalCount == data.size()) {
									push_content_listview.setPullLoadEnable(false);
								} else {
									push_content_listview.setPullLoadEnable(true);
								}
							}
						} else {
							push_content_listview.setPullLoadEnable(false);
						}
						// 控制显示的页面以及位置信息
						if (needBackToTop) {
							push_content_listview.post(new Runnable() {
								@Override
								public void run() {
									push_content_listview.setSelection(0);
								}
							});
						} else {
							if (response.size() > 0) {
								// The selection index is offset by one leading row, moving the
								// view to the end of the rows just inserted.
								push_content_listview.setSelection(response.size() + 1);
							}
						}
						// This runnable is posted after the one above and runs later, so on page 0
						// the list ends on its last row.
						if (currentPage == 0) {
							// 控制显示的页面以及位置信息
							push_content_listview.post(new Runnable() {
								@Override
								public void run() {
									push_content_listview.setSelection(data.size() - 1);
								}
							});
						}
					} else {
						// Reached when resultCode is non-zero or the response is empty; existing
						// rows stay visible and the tip appears only when nothing is loaded.
						if (data.size() <= 0) {
							// 空消息提示
							push_content_listview.setVisibility(View.GONE);
							push_content_tv_tip.setVisibility(View.VISIBLE);
						} else {
							push_content_listview.setVisibility(View.VISIBLE);
							push_content_tv_tip.setVisibility(View.GONE);
						}

					}
				} else {
					if (data.size() <= 0) {
						push_content_listview.setVisibility(View.GONE);
						push_content_tv_tip.setVisibility(View.VISIBLE);
					} else {
						push_content_listview.setVisibility(View.VISIBLE);
						push_content_tv_tip.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<PushContentBean> errorResponse) {
				// 提示友好错误信息
				closeWait();
				SnackbarManager.show(Snackbar.with(context).text(constants.netWorkError).textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997"))
						.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
				if (data.size() <= 0) {
					push_content_listview.setVisibility(View.GONE);
					push_content_tv_tip.setVisibility(View.VISIBLE);
				} else {
					push_content_listview.setVisibility(View.VISIBLE);
					push_content_tv_tip.setVisibility(View.GONE);
				}
			}

			@Override
			protected List<PushContentBean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				List<PushContentBean> list = null;
				// A list is parsed only from a non-failure, non-empty body whose resultCode is 0;
				// otherwise null reaches onSuccess, which skips the merge.
				if (!isFailure && rawJsonData != null && !rawJsonData.equals("")) {
					int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
					if (code == 0) {
						list = JsonUtil.parserArray(rawJsonData, "resultObj", PushContentBean.class);
					}
				}
				return list;
			}
		});
	}

	/**
	 * Keeps the first occurrence of each message id and removes later ones in place. The inner
	 * loop runs from the end down to i + 1, so removing index j never shifts the indices still to
	 * be checked. For ids [5, 7, 5, 5], both later 5s are dropped, leaving [5, 7].
	 */
	public List<PushContentBean> removeDuplicateMessages(List<PushContentBean> list) {
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if ((list.get(j).getMsgId()) == (list.get(i).getMsgId())) {
					list.remove(j);
				}
			}
		}
		return list;
	}

	@Override
	protected void onDestroy() {
		// Pending requests are cancelled before the superclass teardown.
		HttpUtil.cancelAllHttpRequests(true);
		super.onDestroy();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		// The list's leading row is subtracted here as well, so the popup choice rates the same
		// data index a tap would open.
		clicked_position = position - 1;
		if (!listPopupWindow.isShowing()) {
			listPopupWindow.setAnchorView(v);
			listPopupWindow.show();
		} else {
			listPopupWindow.dismiss();
		}
		// Returning true consumes the long-press, so onItemClick does not also fire for the same
		// gesture.
		return true;
	}

	/**
	 * Sends the rating (1 useful, 2 not useful) for one message; the outcome is only logged and no
	 * local state changes.
	 */
	private void updatePushContentEvaluation(int msgid, int msguseful) {
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("phonenumber", app.userBean.getPhonenumber());
		params.put("token", app.userBean.getToken());
		params.put("msgpush.msgid", msgid);
		params.put("msgpush.msguseful", msguseful);
		HttpUtil.post(context, "interf/msgpushinterf/msgpushinterf!updateMsguseful.a", params, new BaseJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
				if (!Util.isEmpty(rawJsonResponse)) {
					int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
					if (code == 0) {
						Logger.i("更新用户对推送消息的评价成功");
					} else {
						Logger.i("更新用户对推送消息的评价失败");
					}
				} else {
					Logger.i("更新用户对推送消息的评价失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
				closeWait();
				Logger.e(throwable, "something happened!");
			}

			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// The body is checked raw in onSuccess, so nothing is parsed here and onSuccess
				// always receives a null response object.
				return null;
			}
		});
	}

	/**
	 * Tells the server a message was opened; onItemClick has already set its state to 1 locally,
	 * so a failed call only shows up in the log.
	 */
	private void updatePushContentState(int msgid) {
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("phonenumber", app.userBean.getPhonenumber());
		params.put("token", app.userBean.getToken());
		params.put("msgpush.msgid", msgid);
		HttpUtil.post(context, "interf/msgpushinterf/msgpushinterf!updateState.a", params, new BaseJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
				if (!Util.isEmpty(rawJsonResponse)) {
					int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
					if (code == 0) {
						Logger.i("更新推送消息的状态成功");
					} else {
						Logger.i("更新推送消息的状态失败");
					}
				} else {
					Logger.i("更新推送消息的状态失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
				closeWait();
				Logger.e(throwable, "something happened!");
			}

			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return null;
			}
		});
	}
}
