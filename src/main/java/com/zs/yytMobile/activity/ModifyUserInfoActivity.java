/*
 * Shows the signed-in user's profile from app.userBean and lets them edit nickname, real name, sex
 * and birth date, with each edit sent to the server at once. getWidget builds the sex popup, two
 * text-input dialogs and the date picker. initWidget wires the row clicks and copies the current
 * values into the fields username, realname, sex and age, which modifyUserInfo later posts
 * together. Each edit updates its field and visible label first, then calls modifyUserInfo only if
 * isLogin() is true, otherwise showWarn(). A reply with resultCode 0 replaces app.userBean and
 * stores it in the local user table; the other rows open the address, phone-binding and score
 * screens or confirm logout.
 */
package com.zs.yytMobile.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.db.DbUserData;
import com.zs.yytMobile.util.AccountUtil;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;

import java.util.Date;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class ModifyUserInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DatePickerDialog.OnDateSetListener {

	private Context context;
	private ListPopupWindow listPopupWindow;
	private RelativeLayout modify_user_info_layout_nickname;
	private RelativeLayout modify_user_info_layout_sex;
	private RelativeLayout modify_user_info_layout_time;
	private RelativeLayout modify_user_info_layout_realname;
	private RelativeLayout modify_user_info_layout_addr;
	private RelativeLayout modify_user_info_layout_bindphonenumber;
	private RelativeLayout modify_user_info_layout_scoreinfo;
	private TextView modify_user_info_txt_nickname;
	private TextView modify_user_info_txt_sex;
	private TextView modify_user_info_txt_time;
	private TextView modify_user_info_txt_realname;
	private TextView modify_user_info_txt_phonenumber;
	private Button modify_user_info_btn_exit;
	private String username;
	private String realname;
	/**
	 * Start empty, but initWidget overwrites both from app.userBean before any edit can send them.
	 */
	private String sex = "";
	private String age = "";
	/**
	 * Options for the sex popup; onItemClick indexes this array by list position, so it must stay
	 * the same array given to the adapter.
	 */
	private String[] products = {"男", "女"};
	private EditText inputNickNameEditText;
	private EditText inputRealNameEditText;
	private AlertDialog inputNickNametdialog;
	private AlertDialog inputRealNametdialog;
	private DatePickerDialog agePickerDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.act_modify_user_info);
		setTitle("我的资料");
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		setLeftBtnImg(R.drawable.ic_back);
		getWidget();
		initWidget();
	}

	@Override
	protected void leftBtnAction() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void rightBtnAction() {

	}

	private void getWidget() {
		listPopupWindow = new ListPopupWindow(context);
		modify_user_info_layout_nickname = (RelativeLayout)findView(R.id.modify_user_info_layout_nickname);
		modify_user_info_layout_sex = (RelativeLayout)findView(R.id.modify_user_info_layout_sex);
		modify_user_info_layout_time = (RelativeLayout)findView(R.id.modify_user_info_layout_time);
		modify_user_info_layout_realname = (RelativeLayout)findView(R.id.modify_user_info_layout_realname);
		modify_user_info_layout_addr = (RelativeLayout)findView(R.id.modify_user_info_layout_addr);
		modify_user_info_layout_bindphonenumber = (RelativeLayout)findView(R.id.modify_user_info_layout_bindphonenumber);
		modify_user_info_layout_scoreinfo = (RelativeLayout)findView(R.id.modify_user_info_layout_scoreinfo);
		modify_user_info_txt_nickname = (TextView)findView(R.id.modify_user_info_txt_nickname);
		modify_user_info_txt_sex = (TextView)findView(R.id.modify_user_info_txt_sex);
		modify_user_info_txt_time = (TextView)findView(R.id.modify_user_info_txt_time);
		modify_user_info_txt_realname = (TextView)findView(R.id.modify_user_info_txt_realname);
		modify_user_info_txt_phonenumber = (TextView)findView(R.id.modify_user_info_txt_phonenumber);
		modify_user_info_btn_exit = (Button)findView(R.id.modify_user_info_btn_exit);
		// These two EditTexts are reused every time their dialog opens; onClick refills them from
		// the current label before showing.
		inputNickNameEditText = new EditText(ModifyUserInfoActivity.this);
		inputRealNameEditText = new EditText(ModifyUserInfoActivity.this);
		inputNickNametdialog = new AlertDialog.Builder(ModifyUserInfoActivity.this)
		.setTitle("请输入昵称")
		.setView(inputNickNameEditText)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Blank input is ignored: the dialog closes and nothing changes or is sent.
				if(!inputNickNameEditText.getText().toString().equals("")) {
					username = inputNickNameEditText.getText().toString();
					modify_user_info_txt_nickname.setText(username);
					// The label is already updated at this point, so when not logged in the screen
					// shows the new name even though nothing was sent.
					if(isLogin()) {
						modifyUserInfo();
					}else {
						showWarn();
					}
				}
			}
		})
		.setNegativeButton("取消", null)
		.setCancelable(false)
		.create();
		// Builds agePickerDialog from the stored birth date. It must exist before the time row is
		// tapped, because onClick uses it without a null check.
		initDiaglog();
		inputRealNametdialog = new AlertDialog.Builder(ModifyUserInfoActivity.this)
		.setTitle("请输入真实姓名")
		.setView(inputRealNameEditText)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(!inputRealNameEditText.getText().toString().equals("")) {
					realname = inputRealNameEditText.getText().toString();
					modify_user_info_txt_realname.setText(realname);
					if(isLogin()) {
						modifyUserInfo();
					}else {
						showWarn();
					}
				}
			}
		})
		.setNegativeButton("取消", null)
		.setCancelable(false)
		.create();
		// Builds agePickerDialog again, replacing the instance created above.
		initDiaglog();
	}

	private void initWidget() {
		modify_user_info_layout_sex.setOnClickListener(this);
		modify_user_info_layout_time.setOnClickListener(this);
		modify_user_info_layout_nickname.setOnClickListener(this);
		modify_user_info_layout_realname.setOnClickListener(this);
		modify_user_info_layout_addr.setOnClickListener(this);
		modify_user_info_layout_bindphonenumber.setOnClickListener(this);
		modify_user_info_btn_exit.setOnClickListener(this);
		modify_user_info_layout_scoreinfo.setOnClickListener(this);
		listPopupWindow.setAdapter(new ArrayAdapter<String>(context,R.layout.popupwindow_list_item , R.id.popupwindow_list_item_tv, products));
		listPopupWindow.setAnchorView(modify_user_info_txt_sex);
		// Popup size follows the screen size, e.g. device_h 1300 gives a height of 200 px after
		// the int cast.
		listPopupWindow.setWidth(app.constants.device_w/2);
		listPopupWindow.setHeight((int) (app.constants.device_h/6.5));
		listPopupWindow.setModal(true);
		listPopupWindow.setOnItemClickListener(this);
		// The current profile is copied into the fields here, so a later request resends unchanged
		// values rather than empty ones.
		username = app.userBean.getUsername();
		realname = app.userBean.getRealname();
		sex = app.userBean.getSex();
		age = app.userBean.getAge();
		modify_user_info_txt_nickname.setText(username);
		modify_user_info_txt_realname.setText(realname);
		modify_user_info_txt_sex.setText(sex);
		modify_user_info_txt_time.setText(age);
		modify_user_info_txt_phonenumber.setText(app.userBean.getPhonenumber());
	}

	/**
	 * Reads age as year-month-day split on "-", e.g. "1985-3-7" opens at year 1985, month index 2
	 * and day 7, since DatePickerDialog counts months from 0. A different number of parts, or any
	 * exception (such as a null age or a non-numeric part), falls back to 1 January 1990. In every
	 * branch the max date is now, so future dates cannot be picked.
	 */
	private void initDiaglog(){
		try {
			String[] array = app.userBean.getAge().split("-");
			if(array.length==3){
				agePickerDialog =
				new DatePickerDialog(this, R.style.holo_dialog, this,
						Integer.valueOf(array[0]), Integer.valueOf(array[1]) - 1, Integer
								.valueOf(array[2]));
				agePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
			}else {
				agePickerDialog =
				new DatePickerDialog(this, R.style.holo_dialog, this,
						1990, 0,1);
				agePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
			}

		}catch(Exception e){
			agePickerDialog =
			new DatePickerDialog(this, R.style.holo_dialog, this,
					1990, 0,1);
			agePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the HTTP requests started with this context before the activity is destroyed.
		HttpUtil.cancelHttpRequests(context, true);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Rows are matched by object identity against the stored views.
		if(v==modify_user_info_layout_sex) {
			if(!listPopupWindow.isShowing()) {
				listPopupWindow.show();
			}else {
				listPopupWindow.dismiss();
			}

		}else if (v==modify_user_info_layout_time) {
			// A second tap on the row closes the picker instead of opening it again.
			if(agePickerDialog.isShowing()){
				agePickerDialog.dismiss();
			}else {
				agePickerDialog.show();
			}

		}else if (v==modify_user_info_layout_nickname) {
			// Prefills the dialog with the shown value and selects it all, so typing replaces it.
			inputNickNameEditText.setText(modify_user_info_txt_nickname.getText());
			inputNickNameEditText.selectAll();
			inputNickNametdialog.show();

		}else if (v==modify_user_info_layout_realname) {
			inputRealNameEditText.setText(modify_user_info_txt_realname.getText());
			inputRealNameEditText.selectAll();
			inputRealNametdialog.show();

		}else if (v==modify_user_info_layout_addr) {
			Intent intent = new Intent(this,ManageShippingAddressActivity.class);
			intent.setAction("com.zs.yytMobile.fragment.UserManageFragment");
			startActivity(intent);

		}else if (v==modify_user_info_layout_bindphonenumber) {
			startActivity(new Intent(this,BindingPhoneActivity.class));

		}else if (v==modify_user_info_btn_exit) {
			new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
			.setTitleText("提示")
			.setContentText("您确定退出当前账号？")
			.setCancelText("取消")
			.setConfirmText("确定")
			.showCancelButton(true)
			.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.dismiss();
				}
			})
			.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.dismiss();
					// Dismisses first, then hands the logout to AccountUtil.
					AccountUtil.logout(context);
				}
			})
			.show();

		}else if (v==modify_user_info_layout_scoreinfo) {
			startActivity(new Intent(this,ScoreInfoActivity.class));

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes products, e.g. position 1 gives "女". The popup is closed before the
		// request is sent.
		sex = products[position];
		modify_user_info_txt_sex.setText(sex);
		if(listPopupWindow.isShowing()) {
			listPopupWindow.dismiss();
		}
		if(isLogin()) {
			modifyUserInfo();
		}else {
			showWarn();
		}
	}

	/**
	 * Posts the credentials from app.userBean plus all four editable fields, so every edit resends
	 * the other three with their current values.
	 */
	private void modifyUserInfo() {
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("phonenumber", app.userBean.getPhonenumber());
		params.put("token", app.userBean.getToken());
		params.put("userInfo.username", username);
		params.put("userInfo.realname", realname);
		params.put("userInfo.sex", sex);
		params.put("userInfo.age", age);
		HttpUtil.post(context, "interf/user/userAction!updateByPrimaryKeySelective.a", params, new BaseJsonHttpResponseHandler<UserBean>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, UserBean response) {
				// An empty body gives neither an update nor a message.
				if(rawJsonResponse!=null&&!rawJsonResponse.equals("")) {
					int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
					// response is non-null only when parseResponse found resultCode 0. The stored
					// user row is updated if one exists, otherwise added.
					if(response!=null&&code==0) {
						app.userBean = response;
						if(DbUserData.getUserData(context)!=null) {
							DbUserData.updateUserData(app.userBean, context);
						}else {
							DbUserData.addUserData(app.userBean, context);
						}
					}else {
						SnackbarManager.show(Snackbar.with(context)
								.text("修改用户信息失败")
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
				                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
				                .position(Snackbar.SnackbarPosition.BOTTOM)
				                .backgroundDrawable(R.drawable.shape_green_none_corners_border)
								);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData, UserBean errorResponse) {
				SnackbarManager.show(Snackbar.with(context)
						.text("修改用户信息失败")
						.textColor(Color.parseColor("#ffffffff"))
						.color(Color.parseColor("#82d997"))
		                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
		                .position(Snackbar.SnackbarPosition.BOTTOM)
		                .backgroundDrawable(R.drawable.shape_green_none_corners_border)
						);
			}

			// Runs before onSuccess or onFailure. It returns null on failure, on an empty body or
			// on a non-zero resultCode, which makes onSuccess show the failure snackbar.
			@Override
			protected UserBean parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				UserBean bean = null;
				if(!isFailure) {
					if(rawJsonData!=null&&!rawJsonData.equals("")) {
						int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
						if(code==0) {
							bean = JsonUtil.parserObject(rawJsonData, "resultObj",
									UserBean.class);
						}
					}
				}
				return bean;
			}
		});
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Stores the month 1-based, e.g. 7 March 1985 arrives as month index 2 and becomes
		// "1985-3-7", the form initDiaglog splits back apart.
		age = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
		modify_user_info_txt_time.setText(age);
		if(isLogin()) {
			modifyUserInfo();
		}else {
			showWarn();
		}
	}

	@Override
	public void onBackPressed() {
		// Returns RESULT_OK on back as well, matching leftBtnAction.
		setResult(RESULT_OK);
		finish();
		super.onBackPressed();
	}
}
