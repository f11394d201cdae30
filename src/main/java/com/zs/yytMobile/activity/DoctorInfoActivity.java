/*
 * Shows one doctor's profile and lets a logged-in user ask that doctor a question by sending a
 * friend request paid with a week or month card. The profile comes either as a parcelable bean in
 * the launching intent or, when the intent carries an action, from a server call keyed by doctor
 * or user id. Both paths end in initWidget, which fills the views, arms the ask button and creates
 * the card dialog. Pressing ask starts a chain of posts: a friend check, then a fetch of the
 * user's valid cards, which opens the dialog. The dialog callbacks then spend a card through
 * addFriend, claim a free card through getCard and reopen the dialog with updated counts, or open
 * a web page, all sharing data, doctorid, dialog and userCardsCategoryBean.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.CardInfoBean;
import com.zs.yytMobile.bean.DoctorInfoBean;
import com.zs.yytMobile.bean.UserCardsCategoryBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.view.CustomCardDialog;

import java.util.List;

import org.apache.http.Header;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * 功能：医生资料
 */
public class DoctorInfoActivity extends BaseActivity implements View.OnClickListener, CustomCardDialog.GetDataListener {
	/**
	 * onCreate treats any non-empty intent action, such as this one, as a request to load the
	 * profile from the server using the doctorid and userid extras instead of a passed bean.
	 */
	public static final String ACTION_NEED_REQUEST_SERVER = "com.zs.yytMobile.activity.DoctorInfoActivity";
	// 医生id,用户id
	private int doctorid, userid;
	/**
	 * Set to this in onCreate and used as the Context for every HTTP post, snackbar and intent.
	 */
	private Context context;
	private ImageLoader imageLoader;
	private ImageView img_item_doctor_info;
	private ImageButton doctor_info_img_btn_back;

	private TextView doctor_info_name, doctor_info_hname, doctor_info_dname, doctor_info_distance,
			doctor_info_description;
	// 向TA提问
	private Button doctor_info_btn_ask;
	/**
	 * Built only in initWidget, so it exists once profile data is loaded; it is shown only after
	 * getValidCards or getCard succeeds.
	 */
	private CustomCardDialog dialog;
	// 医生资料
	private DoctorInfoBean data;
	/**
	 * Card counts from the last successful getValidCards, raised locally by getCard. The dialog
	 * callbacks read it without a null check, which holds because the dialog is only shown after
	 * this field has been set.
	 */
	private UserCardsCategoryBean userCardsCategoryBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_doctor_info);
		context = this;
		// Views are bound before either branch so that initWidget or a server callback can write
		// to them; only the back button is wired here.
		getWidget();
		Intent intent = getIntent();
		String action = intent.getAction();
		// An empty action means the caller passed the full bean under "data"; any other action
		// means only ids were passed and the profile must be fetched.
		if (Util.isEmpty(action)) {
			data = intent.getParcelableExtra("data");
			if (data == null) {
				Toast.makeText(this, "数据有误", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				doctorid = data.getDoctorid();
				initWidget();
			}
		} else {
			// -1 is the default for a missing extra. For example doctorid 12 with no userid
			// continues and later sends doctorid=12, while both missing ends the activity.
			doctorid = intent.getIntExtra("doctorid", -1);
			userid = intent.getIntExtra("userid", -1);
			if (doctorid == -1 && userid == -1) {
				Toast.makeText(this, "数据有误", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// The wait indicator shown here is closed by closeWait in whichever getDoctorInfo
				// callback runs.
				showWait(true, "正在获取医师资料...");
				getDoctorInfo();
			}
		}
	}

	/**
	 * 根据userid和doctorid获取医师资料
	 */
	private void getDoctorInfo() {
		RequestParams params = new RequestParams();

		// The doctorid is sent when present, otherwise the userid. Two ids of -1 never get this
		// far because onCreate finishes first.
		if (doctorid != -1) {
			params.put("doctorid", doctorid);
		}

		if (doctorid == -1) {
			params.put("userid", userid);
		}

		// The library calls parseResponse first, and its result arrives as response in onSuccess
		// or as errorResponse in onFailure.
		HttpUtil.post(context, "interf/hospital/hospitalInfoAction!getDoctorInfo.a", params,
				new BaseJsonHttpResponseHandler<List<DoctorInfoBean>>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							List<DoctorInfoBean> response) {

						// closeWait comes first in both callbacks so the indicator is cleared
						// whatever the outcome.
						closeWait();

						if (!Util.isEmpty(rawJsonResponse)) {
							int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
							// A null list (parseResponse saw a failure or a nonzero resultCode),
							// an empty array or a nonzero code all show the generic network error.
							// The profile stays blank and the ask button stays unarmed, because
							// initWidget never ran.
							if (response == null || response.size() <= 0 || code != 0) {
								SnackbarManager
										.show(Snackbar
												.with(context)
												.text(constants.netWorkError)
												.textColor(Color.parseColor("#ffffffff"))
												.color(Color.parseColor("#82d997"))
												.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
												.position(Snackbar.SnackbarPosition.BOTTOM)
												.backgroundDrawable(R.drawable.shape_green_none_corners_border));
							} else {
								// Only the first element of resultObj is used, even if the server
								// returns several doctors.
								data = response.get(0);
								initWidget();
							}
						} else {
							SnackbarManager
									.show(Snackbar
											.with(context)
											.text(constants.netWorkError)
											.textColor(Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
											.position(Snackbar.SnackbarPosition.BOTTOM)
											.backgroundDrawable(R.drawable.shape_green_none_corners_border));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							List<DoctorInfoBean> errorResponse) {
						closeWait();
						SnackbarManager
								.show(Snackbar
										.with(context)
										.text(constants.netWorkError)
										.textColor(Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(R.drawable.shape_green_none_corners_border));
					}

					@Override
					protected List<DoctorInfoBean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						List<DoctorInfoBean> bean = null;
						// resultObj is parsed as a DoctorInfoBean array only for a non-failure,
						// non-empty body with resultCode 0; every other case returns null, which
						// onSuccess reports as an error.
						if (!isFailure && !Util.isEmpty(rawJsonData)) {
							int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
							if (code == 0) {
								bean = JsonUtil.parserArray(rawJsonData, "resultObj", DoctorInfoBean.class);
							}
						}
						return bean;
					}
				});
	}

	/**
	 * Left empty; back navigation goes through doctor_info_img_btn_back in onClick instead.
	 */
	@Override
	protected void leftBtnAction() {

	}

	@Override
	protected void rightBtnAction() {

	}

	private void getWidget() {
		imageLoader = ImageLoader.getInstance();
		img_item_doctor_info = (ImageView) findView(R.id.img_item_doctor_info);
		doctor_info_img_btn_back = (ImageButton) findView(R.id.doctor_info_img_btn_back);
		doctor_info_name = (TextView) findView(R.id.doctor_info_name);
		doctor_info_hname = (TextView) findView(R.id.doctor_info_hname);
		doctor_info_dname = (TextView) findView(R.id.doctor_info_dname);
		doctor_info_distance = (TextView) findView(R.id.doctor_info_distance);
		doctor_info_description = (TextView) findView(R.id.doctor_info_description);
		doctor_info_btn_ask = (Button) findView(R.id.doctor_info_btn_ask);
		doctor_info_img_btn_back.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		// The ask listener is attached here rather than in getWidget so asking is impossible until
		// data is set, since the ask chain reads data in getValidCards and addFriend.
		doctor_info_btn_ask.setOnClickListener(this);
		// Missing or empty text fields are turned into "" before being shown.
		String doctor_name = data.getDoctorname();
		if (Util.isEmpty(doctor_name)) {
			doctor_name = "";
		}

		String hname = data.getHname();
		if (Util.isEmpty(hname)) {
			hname = "";
		}

		String dname = data.getDname();
		if (Util.isEmpty(dname)) {
			dname = "";
		}

		String distance = data.getDistance();

		if (Util.isEmpty(distance)) {
			distance = "";
		}

		doctor_info_name.setText(doctor_name);
		doctor_info_hname.setText(hname);
		doctor_info_dname.setText(dname);

		doctor_info_distance.setText(distance);

		// imageurl from the server is a relative path appended to a fixed web root; the shared
		// rounded-corner display options come from constants.
		String url = "http://www.host.example/web/" + data.getImageurl();
		imageLoader.displayImage(url, img_item_doctor_info, constants.optionsCommonCornerRadius);

		String desc = data.getDoctordesc();
		if (Util.isEmpty(desc)) {
			desc = "";
		}
		// The description may hold HTML; fromHtml parses it and toString keeps only the plain
		// text, dropping links and styling.
		doctor_info_description.setText(Html.fromHtml(desc).toString());

		// A new dialog is built on each call, with this activity as its GetDataListener for the
		// four corner clicks handled below.
		dialog = new CustomCardDialog(this);
	}

	/**
	 * 是不是好友
	 */
	private void isFriendOrNot() {
		// userid, phonenumber and token are the session credentials each askdoctor call here
		// sends; the mydoctor pair names the relation being checked.
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("phonenumber", app.userBean.getPhonenumber());
		params.put("token", app.userBean.getToken());

		params.put("mydoctor.userid", app.userBean.getUserid());
		params.put("mydoctor.doctorid", doctorid);

		// parseResponse returns null, so the branches below read resultCode straight from the raw
		// JSON.
		HttpUtil.post(context, "interf/askdoctor/askdoctor!isFriend.a", params, new BaseJsonHttpResponseHandler<Object>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {

				closeWait();

				if (!Util.isEmpty(rawJsonResponse)) {
					int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
					// 25 means already friends and stops here; 0 means not yet friends and the
					// flow moves on to the card lookup; any other code shows the "you are friends"
					// message.
					if (code == 25) {
						SnackbarManager
								.show(Snackbar.with(context)
										.text("已经是好友,不能重复添加.")
										.textColor(Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(R.drawable.shape_green_none_corners_border));
					} else if (code == 0) {
						// Login is checked again before the cards request, which needs the session
						// fields.
						if (isLogin()) {
							getValidCards();
						} else {
							showWarn();
						}
					} else {
						SnackbarManager
								.show(Snackbar
										.with(context)
										.text("你们是好友")
										.textColor(Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(R.drawable.shape_green_none_corners_border));
					}
				} else {
					SnackbarManager
							.show(Snackbar.with(context)
									.text(constants.netWorkError)
									.textColor(Color.parseColor("#ffffffff"))
									.color(Color.parseColor("#82d997"))
									.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
									.backgroundDrawable(R.drawable.shape_green_none_corners_border));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					Object errorResponse) {
				closeWait();
				SnackbarManager
						.show(Snackbar
								.with(context)
								.text(constants.netWorkError)
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
								.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
								.position(Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(R.drawable.shape_green_none_corners_border));
			}

			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return null;
			}
		});
	}

	/**
	 * 获取用户有效的卡
	 */
	private void getValidCards() {
		// Only the session credentials are sent; the server answers with the user's week and month
		// card counts.
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("phonenumber", app.userBean.getPhonenumber());
		params.put("token", app.userBean.getToken());

		HttpUtil.post(context, "interf/askdoctor/askdoctor!getValidCardByUserid.a", params,
				new BaseJsonHttpResponseHandler<UserCardsCategoryBean>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							UserCardsCategoryBean response) {
						closeWait();
						if (!Util.isEmpty(rawJsonResponse)) {
							int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
							// Both a parsed bean and resultCode 0 are required; a null response
							// with code 0 still counts as a failure to fetch cards.
							if (response != null && code == 0) {
								// Stored before the dialog is shown so the corner callbacks always
								// find the counts.
								userCardsCategoryBean = response;
								dialog.setData(data.getDoctorname(), response);
								dialog.show();
							} else {
								SnackbarManager
										.show(Snackbar
												.with(context)
												.text("获取问医卡失败")
												.textColor(Color.parseColor("#ffffffff"))
												.color(Color.parseColor("#82d997"))
												.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
												.position(Snackbar.SnackbarPosition.BOTTOM)
												.backgroundDrawable(R.drawable.shape_green_none_corners_border));
							}
						} else {
							SnackbarManager
									.show(Snackbar
											.with(context)
											.text("获取问医卡失败")
											.textColor(Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
											.position(Snackbar.SnackbarPosition.BOTTOM)
											.backgroundDrawable(R.drawable.shape_green_none_corners_border));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							UserCardsCategoryBean errorResponse) {
						closeWait();
						SnackbarManager
								.show(Snackbar
										.with(context)
										.text("获取问医卡失败")
										.textColor(Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(R.drawable.shape_green_none_corners_border));
					}

					@Override
					protected UserCardsCategoryBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						UserCardsCategoryBean bean = null;
						if (!isFailure && !Util.isEmpty(rawJsonData)) {
							int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
							if (code == 0) {
								bean = JsonUtil.parserObject(rawJsonData, "resultObj", UserCardsCategoryBean.class);
							}
						}
						return bean;
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity; the ask button only has this listener after initWidget.
		if (v == doctor_info_img_btn_back) {
			finish();
		} else if (v == doctor_info_btn_ask) {
			if (!isLogin()) {
				// Logged-out users get the base warning and no request is sent.
				showWarn();
			} else {
				// 先检查是否已是好友
				isFriendOrNot();
			}
		}
	}

	/**
	 * Sends the friend request that spends one card of card_type (1 week or 2 month, chosen by the
	 * dialog callbacks) toward the doctor's user account, data.getUserid(), not doctorid.
	 */
	private void addFriend(int card_type) {
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("phonenumber", app.userBean.getPhonenumber());
		params.put("token", app.userBean.getToken());

		params.put("applylist.applyuserid", app.userBean.getUserid());
		params.put("applylist.aimuserid", data.getUserid());
		params.put("cardtype", card_type);
		params.put("applylist.applydesc", "你不加我试试!!");
		HttpUtil.post(context, "interf/askdoctor/askdoctor!applyFriend.a", params, new BaseJsonHttpResponseHandler<Object>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {

				closeWait();

				if (!Util.isEmpty(rawJsonResponse)) {
					int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
					// On resultCode 0 a toast asks the user to wait for the doctor's reply and the
					// activity closes, so the local card counts are never shown again and need no
					// decrement.
					if (code == 0) {
						Toast.makeText(DoctorInfoActivity.this, "发送请求成功,请等待医师回复.", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						SnackbarManager
								.show(Snackbar
										.with(context)
										.text(constants.netWorkError)
										.textColor(Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(R.drawable.shape_green_none_corners_border));
					}
				} else {
					SnackbarManager
							.show(Snackbar.with(context)
									.text(constants.netWorkError)
									.textColor(Color.parseColor("#ffffffff"))
									.color(Color.parseColor("#82d997"))
									.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
									.backgroundDrawable(R.drawable.shape_green_none_corners_border));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					Object errorResponse) {
				closeWait();
				SnackbarManager
						.show(Snackbar
								.with(context)
								.text(constants.netWorkError)
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
								.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
								.position(Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(R.drawable.shape_green_none_corners_border));
			}

			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return null;
			}
		});
	}

	@Override
	public void onDialogTopLeftTextViewClick(CustomCardDialog dialog, View clickedView) {
		dialog.dismiss();
		// For example weekcardcnt 0 only shows a hint to go get a card, while weekcardcnt 2 shows
		// a wait indicator and sends addFriend(1).
		if (userCardsCategoryBean.getWeekcardcnt() > 0) {
			if (isLogin()) {
				showWait(true, "正在发送好友请求...");
				addFriend(1);
			} else {
				showWarn();
			}
		} else {
			SnackbarManager
					.show(Snackbar.with(context)
							.text("您的周卡数量为0,尝试去获取吧...")
							.textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(R.drawable.shape_green_none_corners_border));
		}
	}

	@Override
	public void onDialogTopRightTextViewClick(CustomCardDialog dialog, View clickedView) {
		dialog.dismiss();
		// Same rule as the week card, using monthcardcnt and card type 2.
		if (userCardsCategoryBean.getMonthcardcnt() > 0) {
			if (isLogin()) {
				showWait(true, "正在发送好友请求...");
				addFriend(2);
			} else {
				showWarn();
			}
		} else {
			SnackbarManager
					.show(Snackbar.with(context)
							.text("您的月卡数量为0,尝试去获取吧...")
							.textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(R.drawable.shape_green_none_corners_border));
		}
	}

	/**
	 * 获得卡
	 */
	private void getCard() {
		// Claims a free card with the session credentials alone; the server decides the card type
		// and reports it in resultObj.
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("phonenumber", app.userBean.getPhonenumber());
		params.put("token", app.userBean.getToken());

		HttpUtil.post(context, "interf/askdoctor/askdoctor!largessDoctorCardActivity.a", params, new BaseJsonHttpResponseHandler<CardInfoBean>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CardInfoBean response) {

				closeWait();
				if (!Util.isEmpty(rawJsonResponse)) {
					int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
					if (response != null && code == 0) {
						// cardtype 1 adds one to the week count and 2 to the month count, so the
						// reopened dialog shows for example week 0 becoming 1 without another
						// getValidCards call. Any other type changes no count but is still
						// reported as success.
						int card_type = response.getCardtype();
						if (card_type == 1) {
							userCardsCategoryBean.setWeekcardcnt(userCardsCategoryBean.getWeekcardcnt() + 1);
						} else if (card_type == 2) {
							userCardsCategoryBean.setMonthcardcnt(userCardsCategoryBean.getMonthcardcnt() + 1);
						}

						SnackbarManager
								.show(Snackbar
										.with(context)
										.text("获取问医卡成功")
										.textColor(Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(R.drawable.shape_green_none_corners_border));

						// The dialog was dismissed by the bottom-left click, so it is refilled
						// with the updated counts and shown again.
						dialog.setData(data.getDoctorname(), userCardsCategoryBean);
						dialog.show();

					} else if (code == 0) {
						// Reached when resultCode is 0 but response is null, because parseResponse
						// could not produce a CardInfoBean.
						SnackbarManager
								.show(Snackbar
										.with(context)
										.text(app.constants.netWorkError)
										.textColor(Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(R.drawable.shape_green_none_corners_border));
					} else if (code == 26) {
						// 26 reports that the giveaway has ended and 27 that a card was already
						// claimed, asking the user to try tomorrow; any other code falls back to
						// the network error.
						SnackbarManager
								.show(Snackbar
										.with(context)
										.text("赠送活动已结束")
										.textColor(Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(R.drawable.shape_green_none_corners_border));
					} else if (code == 27) {
						SnackbarManager
								.show(Snackbar
										.with(context)
										.text("已领取了问医卡，请明天再试")
										.textColor(Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(R.drawable.shape_green_none_corners_border));
					} else {
						SnackbarManager
								.show(Snackbar
										.with(context)
										.text(app.constants.netWorkError)
										.textColor(Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(R.drawable.shape_green_none_corners_border));
					}
				} else {
					SnackbarManager
							.show(Snackbar.with(context)
									.text(app.constants.netWorkError)
									.textColor(Color.parseColor("#ffffffff"))
									.color(Color.parseColor("#82d997"))
									.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
									.backgroundDrawable(R.drawable.shape_green_none_corners_border));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					CardInfoBean errorResponse) {
				closeWait();
				SnackbarManager
						.show(Snackbar
								.with(context)
								.text(app.constants.netWorkError)
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
								.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
								.position(Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(R.drawable.shape_green_none_corners_border));
			}

			@Override
			protected CardInfoBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// As in the other handlers, resultObj is parsed only for a non-failure body with
				// resultCode 0, so a null here covers every other case.
				CardInfoBean bean = null;
				if (!isFailure && !Util.isEmpty(rawJsonData)) {
					int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
					if (code == 0) {
						bean = JsonUtil.parserObject(rawJsonData, "resultObj", CardInfoBean.class);
					}
				}
				return bean;
			}
		});

	}

	@Override
	public void onDialogBottomLeftTextViewClick(CustomCardDialog dialog, View clickedView) {
		dialog.dismiss();
		// The wait indicator is shown before getCard starts, and its callbacks close it.
		if (isLogin()) {
			showWait(true, "正在获取问医卡...");
			getCard();
		} else {
			showWarn();
		}
	}

	@Override
	public void onDialogBottomRightTextViewClick(CustomCardDialog dialog, View clickedView) {
		// The dialog is dismissed first so it does not stay over the web view screen, which is
		// opened with display_type 4.
		dialog.dismiss();
		Intent intent = new Intent(context, WebViewCommonActivity.class);
		intent.putExtra("display_type", 4);
		startActivity(intent);
	}

	/**
	 * Required by GetDataListener; returns the activity stored in onCreate.
	 */
	@Override
	public Context getContext() {
		return context;
	}
}
