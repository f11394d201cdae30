/*
 * Lets a user reset a forgotten password by phone: one button asks the server to text a
 * verification code, the other sends phone, code and new password. onClick validates the fields
 * first, and the validators store the trimmed inputs in fields that the request methods then read.
 * After each code request the server accepts, AuthCodeTimer disables the code button for a
 * 60-second countdown. The start time of that countdown is saved on app, so detectTimeDelta can
 * resume the remaining wait when the screen is opened again.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;

import java.lang.ref.WeakReference;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.Snackbar.SnackbarDuration;
import com.nispok.snackbar.Snackbar.SnackbarPosition;
import com.nispok.snackbar.SnackbarManager;

public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Cooldown between verification code requests, in milliseconds. It is used both as the full
	 * countdown length and as the threshold in detectTimeDelta.
	 */
	public static final int REG_WAIT_DURATION = 60 * 1000; // 一分钟

	private Button reset_password_btn_get_code, reset_password_btn_reset_password;
	private EditText reset_password_edit_phone, reset_password_edit_authorize_code,
			reset_password_edit_passwd;

	/**
	 * Holds this activity. It is used as the Snackbar and HTTP context, and onDestroy cancels
	 * requests tagged with it.
	 */
	private Context context;
	/**
	 * Built lazily and kept for reuse. onFinish replaces it with a fresh full-length timer and
	 * tearDown clears it, so a non-null value may be a timer that is not running.
	 */
	private AuthCodeTimer codeTimer;

	/**
	 * Set by checkPhoneNumber and checkRegisterData just before each request is sent, not bound
	 * live to the text boxes.
	 */
	private String phone_number, authorize_code, password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reset_password);
		context = this;
		setLeftBtnImg(R.drawable.ic_back);
		getWidget();
		initWidget();
	}

	private void getWidget() {
		reset_password_btn_get_code = (Button) findView(R.id.reset_password_btn_get_code);
		reset_password_btn_reset_password = (Button) findView(R.id.reset_password_btn_reset_password);
		reset_password_edit_authorize_code = (EditText) findView(R.id.reset_password_edit_authorize_code);
		reset_password_edit_phone = (EditText) findView(R.id.reset_password_edit_phone);
		reset_password_edit_passwd = (EditText) findView(R.id.reset_password_edit_passwd);
	}

	private void initWidget() {
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		setTitle("重置密码");
		reset_password_btn_get_code.setOnClickListener(this);
		reset_password_btn_reset_password.setOnClickListener(this);
		
		// Runs after the listeners and views are set, because it may disable the code button and
		// start a countdown right away.
		detectTimeDelta();
	}

	@Override
	protected void leftBtnAction() {
		finish();
	}

	@Override
	protected void rightBtnAction() {
	}
	
	//重置密码
	private void reset_password() {
		RequestParams params = new RequestParams();
		params.put("userInfo.phonenumber", phone_number);
		params.put("validateCode", authorize_code);
		params.put("userInfo.passwd", password);
		HttpUtil.post(context, "interf/user/userAction!returnPasswd.a", params,
				new BaseJsonHttpResponseHandler<UserBean>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, UserBean response) {
						// Close the wait dialog first so it goes away on every outcome below,
						// including an empty body.
						closeWait();
						if (!Util.isEmpty(rawJsonResponse)) {
							int code = JsonUtil.getNoteInt(rawJsonResponse,
									"resultCode");
							if (code == 4) {
								Toast.makeText(ResetPasswordActivity.this,
										"修改密码成功", Toast.LENGTH_SHORT).show();

								finish();
							} else {
								SnackbarManager
										.show(Snackbar
												.with(context)
												.text("修改密码失败")
												.textColor(
														Color.parseColor("#ffffffff"))
												.color(Color
														.parseColor("#82d997"))
												.duration(
														SnackbarDuration.LENGTH_SHORT)
												.position(
														SnackbarPosition.BOTTOM)
												.backgroundDrawable(
														R.drawable.shape_green_none_corners_border));
							}
						} else {
							SnackbarManager
									.show(Snackbar
											.with(context)
											.text("修改密码失败")
											.textColor(
													Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(
													SnackbarDuration.LENGTH_SHORT)
											.position(SnackbarPosition.BOTTOM)
											.backgroundDrawable(
													R.drawable.shape_green_none_corners_border));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							UserBean errorResponse) {
						closeWait();
						SnackbarManager
								.show(Snackbar
										.with(context)
										.text("修改密码失败")
										.textColor(
												Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(
												SnackbarDuration.LENGTH_SHORT)
										.position(SnackbarPosition.BOTTOM)
										.backgroundDrawable(
												R.drawable.shape_green_none_corners_border));
					}

					@Override
					protected UserBean parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						UserBean userBean = null;
						if (!isFailure && rawJsonData != null
								&& !rawJsonData.equals("")) {
							int code = JsonUtil.getNoteInt(rawJsonData,
									"resultCode");
							if (code == 0) {
								userBean = JsonUtil
										.parserObject(rawJsonData,
												"resultObj", UserBean.class);
							}
						}
						return userBean;
					}
				});
	}
	
	//获取验证码
	private void getAuthorizeCode() {
		RequestParams params = new RequestParams();
		params.put("userInfo.phonenumber", phone_number);
		HttpUtil.post(context, "interf/user/userAction!sendOtherMes.a", params,
				new BaseJsonHttpResponseHandler<UserBean>() {

					@SuppressWarnings("static-access")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, UserBean response) {
						if (!Util.isEmpty(rawJsonResponse)) {
							int code = JsonUtil.getNoteInt(rawJsonResponse,
									"resultCode");
							if (code == 0) {
								// Reuses an existing timer. After an earlier countdown ends,
								// onFinish has already left a fresh 60-second timer here.
								if (codeTimer == null)
								codeTimer = new AuthCodeTimer(
										ResetPasswordActivity.this, REG_WAIT_DURATION);
								codeTimer.start();
								// Records when the cooldown began, so detectTimeDelta can work out
								// the time left when the screen is reopened.
								app.lastCountDownTime = System
										.currentTimeMillis();
							} else if (code == 5) {
								reset_password_btn_get_code.setEnabled(true);
							SnackbarManager
									.show(Snackbar
											.with(context)
											.text("该手机已经注册过!")
											.textColor(
													Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(
													SnackbarDuration.LENGTH_SHORT)
											.position(SnackbarPosition.BOTTOM)
											.backgroundDrawable(
													R.drawable.shape_green_none_corners_border));
							} else if (code == 6) {
								reset_password_btn_get_code.setEnabled(true);
							SnackbarManager
									.show(Snackbar
											.with(context)
											.text("发送失败，请重新发送!")
											.textColor(
													Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(
													SnackbarDuration.LENGTH_SHORT)
											.position(SnackbarPosition.BOTTOM)
											.backgroundDrawable(
													R.drawable.shape_green_none_corners_border));
							} else if (code == 29) {
								reset_password_btn_get_code.setEnabled(true);
								SnackbarManager
										.show(Snackbar
												.with(context)
												.text("您今天发送的短信已达到上限5条")
												.textColor(
														Color.parseColor("#ffffffff"))
												.color(Color.parseColor("#82d997"))
												.duration(
														SnackbarDuration.LENGTH_SHORT)
												.position(
														SnackbarPosition.BOTTOM)
												.backgroundDrawable(
														R.drawable.shape_green_none_corners_border));
							} else {
								reset_password_btn_get_code.setEnabled(true);
								SnackbarManager
										.show(Snackbar
												.with(context)
												.text("获取验证码失败")
												.textColor(
														Color.parseColor("#ffffffff"))
												.color(Color.parseColor("#82d997"))
												.duration(
														SnackbarDuration.LENGTH_SHORT)
												.position(
														SnackbarPosition.BOTTOM)
												.backgroundDrawable(
														R.drawable.shape_green_none_corners_border));
							}
						} else {
							reset_password_btn_get_code.setEnabled(true);
							SnackbarManager
									.show(Snackbar
											.with(context)
											.text("获取验证码失败")
											.textColor(
													Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(
													SnackbarDuration.LENGTH_SHORT)
											.position(SnackbarPosition.BOTTOM)
											.backgroundDrawable(
													R.drawable.shape_green_none_corners_border));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							UserBean errorResponse) {
						SnackbarManager
								.show(Snackbar
										.with(context)
										.text("获取验证码失败")
										.textColor(
												Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(
												SnackbarDuration.LENGTH_SHORT)
										.position(SnackbarPosition.BOTTOM)
										.backgroundDrawable(
												R.drawable.shape_green_none_corners_border));
						reset_password_btn_get_code.setEnabled(true);
					}

					@Override
					protected UserBean parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						// The response is read from the raw JSON in onSuccess, so nothing is
						// parsed here.
						return null;
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Cancels requests still running for this context so their callbacks do not touch views
		// that are being destroyed.
		HttpUtil.cancelHttpRequests(context, true);
		if (codeTimer != null) {
			codeTimer.cancel();
			// After cancel() no tick or finish callback runs. tearDown then sets the field to null
			// through the timer's weak reference.
			codeTimer.tearDown();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Ignores taps that come too quickly after the previous one, so one tap does not send two
		// requests.
		if (!Util.isFastDoubleClick()) {
			if (v == reset_password_btn_get_code) {
				if (checkPhoneNumber()) {
					// Disabled before the request goes out, so it cannot be tapped again while the
					// request is pending.
					reset_password_btn_get_code.setEnabled(false);
					getAuthorizeCode();
				}
			} else if (v == reset_password_btn_reset_password) {
				if (checkRegisterData()) {
					showWait(true, "请稍等...");
					reset_password();
				}
			}
		}
	}

	/**
	 * Trims the phone text and stores it in phone_number as a side effect. It returns false and
	 * focuses the phone field when the input is empty or fails Util.isMobileNum.
	 */
	private boolean checkPhoneNumber() {
		boolean ischeck = false;
		phone_number = reset_password_edit_phone.getText().toString().trim();
		if (Util.isEmpty(phone_number)) {
			SnackbarManager
					.show(Snackbar
							.with(context)
							.text("请填写手机号码")
							.textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(SnackbarPosition.BOTTOM)
							.backgroundDrawable(
									R.drawable.shape_green_none_corners_border));
			reset_password_edit_phone.requestFocus();
			return ischeck;
		}
		if (!Util.isMobileNum(phone_number)) {
			SnackbarManager
					.show(Snackbar
							.with(context)
							.text("请填写正确手机号码")
							.textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(SnackbarPosition.BOTTOM)
							.backgroundDrawable(
									R.drawable.shape_green_none_corners_border));
			reset_password_edit_phone.requestFocus();
			return ischeck;
		}
		ischeck = true;
		return ischeck;
	}

	/**
	 * Fields are checked in order: phone, then code, then password. It stops at the first problem,
	 * shows a snackbar for it and focuses that field. For example, "123" as the code fails the
	 * length-4 rule, and the password is not checked.
	 */
	private boolean checkRegisterData() {
		boolean ischeck = false;
		// Calling this again refreshes phone_number, in case the user changed it after requesting
		// the code.
		if (!checkPhoneNumber()) {
			return ischeck;
		}
		authorize_code = reset_password_edit_authorize_code.getText()
				.toString().trim();
		password = reset_password_edit_passwd.getText().toString().trim();

		if (Util.isEmpty(authorize_code)) {
			SnackbarManager
					.show(Snackbar
							.with(context)
							.text("请填写验证码")
							.textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(SnackbarPosition.BOTTOM)
							.backgroundDrawable(
									R.drawable.shape_green_none_corners_border));
			reset_password_edit_authorize_code.requestFocus();
			return ischeck;
		}

		if (authorize_code.length() < 4) {
			SnackbarManager
					.show(Snackbar
							.with(context)
							.text("请填写正确的验证码")
							.textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(SnackbarPosition.BOTTOM)
							.backgroundDrawable(
									R.drawable.shape_green_none_corners_border));
			reset_password_edit_authorize_code.requestFocus();
			return ischeck;
		}

		if (Util.isEmpty(password)) {
			SnackbarManager
					.show(Snackbar
							.with(context)
							.text("请填写密码")
							.textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(SnackbarPosition.BOTTOM)
							.backgroundDrawable(
									R.drawable.shape_green_none_corners_border));
			reset_password_edit_passwd.requestFocus();
			return ischeck;
		}
		// The length is checked after trimming, so "  12345 " counts as 5 characters and is
		// rejected.
		if (password.length() < 6) {
			SnackbarManager
					.show(Snackbar
							.with(context)
							.text("密码最少6位数")
							.textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(SnackbarPosition.BOTTOM)
							.backgroundDrawable(
									R.drawable.shape_green_none_corners_border));
			reset_password_edit_passwd.requestFocus();
			return ischeck;
		}

		ischeck = true;
		return ischeck;
	}

	/**
	 * Resumes a cooldown that is still running after the screen is reopened. A value of -1 means
	 * no code has been requested. For example, if the code was sent 20000 ms ago, the delta is
	 * 20000, which is below 60000. The button is then disabled and a 40000 ms timer starts.
	 */
	private void detectTimeDelta() {
		if (app.lastCountDownTime != -1) {
			long deltaTime = System.currentTimeMillis() - app.lastCountDownTime;
			if (deltaTime < REG_WAIT_DURATION) {
				reset_password_btn_get_code.setEnabled(false);
				if (codeTimer == null)
					codeTimer = new AuthCodeTimer(this, REG_WAIT_DURATION
							- deltaTime);
				codeTimer.start();
			}
		}
	}

	/**
	 * Static nested class that holds the activity only through a WeakReference, so a pending
	 * countdown does not keep the activity alive. It ticks once per second.
	 */
	private static final class AuthCodeTimer extends CountDownTimer {
		private WeakReference<ResetPasswordActivity> activityReference;

		public AuthCodeTimer(ResetPasswordActivity activity, long times) {
			super(times, 1000);
			activityReference = new WeakReference<ResetPasswordActivity>(
					activity);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division rounds down, so 59500 ms remaining shows as 59 seconds.
			int sd = (int) (millisUntilFinished / 1000);
			activityReference.get().reset_password_btn_get_code
					.setText(String.format("(%d秒后)" + "重新获取", sd));
		}

		public void tearDown() {
			activityReference.get().codeTimer = null;
		}

		@Override
		public void onFinish() {
			activityReference.get().reset_password_btn_get_code.setEnabled(true);
			activityReference.get().reset_password_btn_get_code
					.setText("获取验证码");
			// Leaves a fresh full-length timer in place. The next successful code request reuses
			// it and does not build a new one.
			activityReference.get().codeTimer = new AuthCodeTimer(
					activityReference.get(), REG_WAIT_DURATION);
		}
	}

}
