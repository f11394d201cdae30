/*
 * Signs a user in with a phone number and password, then stores the user and moves to the main
 * screen. A tap on the login button runs checkLoginData, which validates the fields and keeps the
 * trimmed values in phone_number and password; login then posts them, along with optional device
 * fields. The handler's parseResponse turns the JSON into a UserBean only when resultCode is 0,
 * and onSuccess reads resultCode again. On success it saves the user in memory and in both local
 * tables, remembers the phone number, starts the chat login without waiting for it, and replaces
 * the open screens with MainActivity.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.zs.yytMobile.App;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.db.DbLastUserData;
import com.zs.yytMobile.db.DbUserData;
import com.zs.yytMobile.util.AccountUtil;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.util.log.Logger;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * 用户登录: 手机号 + 密码登录, 保存用户信息, 登录聊天服务器, 然后回到主界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText login_edit_phone;
    private EditText login_edit_passwd;
    private ImageButton login_phone_img_btn_cancel;
    private Button login_btn_login;
    private TextView login_txt_reg;
    private TextView login_txt_resetpwd;
    /**
     * Set by checkLoginData and read later by login and by the success callback, which saves
     * phone_number as the last account.
     */
    private String phone_number;
    private String password;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        context = this;
        setLeftBtnImg(R.drawable.ic_back);
        getWidget();
        initWidget();
    }

    private void getWidget() {
        login_edit_phone = findView(R.id.login_edit_phone);
        login_edit_passwd = findView(R.id.login_edit_passwd);
        login_phone_img_btn_cancel = findView(R.id.login_phone_img_btn_cancel);
        login_btn_login = findView(R.id.login_btn_login);
        login_txt_reg = findView(R.id.login_txt_reg);
        login_txt_resetpwd = findView(R.id.login_txt_resetpwd);
    }

    private void initWidget() {
        findView(R.id.title_bar).setVisibility(View.VISIBLE);
        setTitle("用户登录");
        login_phone_img_btn_cancel.setOnClickListener(this);
        login_btn_login.setOnClickListener(this);
        login_txt_reg.setOnClickListener(this);
        login_txt_resetpwd.setOnClickListener(this);
        // 上次登录的账号
        String last_account = AccountUtil.getLastAccount(context);
        // With a remembered account, the phone field is prefilled and focus moves straight to the
        // password.
        if (!Util.isEmpty(last_account)) {
            login_edit_phone.setText(last_account);
            login_edit_passwd.requestFocus();
        }
    }

    @Override
    protected void leftBtnAction() {
        finish();
    }

    @Override
    protected void rightBtnAction() {

    }

    @Override
    public void onClick(View v) {
        if (v == login_btn_login) {
            // checkLoginData must run first, because it fills phone_number and password, which
            // login sends.
            if (checkLoginData()) {
                // The wait dialog opened here is closed in both onSuccess and onFailure.
                showWait(true, "正在登录,请稍等...");
                login();
            }
        } else if (v == login_phone_img_btn_cancel) {
            login_edit_phone.setText("");
            login_edit_phone.requestFocus();
        } else if (v == login_txt_reg) {
            startActivity(new Intent(context, SelectRegisterTypeActivity.class));
        } else if (v == login_txt_resetpwd) {
            startActivity(new Intent(context, ResetPasswordActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Passes the same context that every request in this class is posted with.
        HttpUtil.cancelHttpRequests(context, true);
        super.onDestroy();
    }

    // 登录
    private void login() {
        RequestParams params = new RequestParams();
        params.put("userInfo.phonenumber", phone_number);
        params.put("userInfo.passwd", password);
        // The device fields are sent only when phone_info_map exists; otherwise the request
        // carries just the phone number and password.
        if (app.constants.phone_info_map != null) {
            params.put("userInfo.appversion", app.constants.phone_info_map.get("10"));
            params.put("userInfo.phonesystemversion", app.constants.phone_info_map.get("8"));
            params.put("userInfo.phonetype", app.constants.phone_info_map.get("6"));
            params.put("userInfo.imei", app.constants.phone_info_map.get("9"));
            params.put("userInfo.pushclientid", app.constants.phone_info_map.get("9"));
        }
        HttpUtil.post(context, "interf/user/userAction!login.a", params, new BaseJsonHttpResponseHandler<UserBean>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserBean response) {
                closeWait();
                // Starting at -1 means an empty body falls through to the last branch and shows
                // the wrong phone or password message.
                int code = -1;
                if (!Util.isEmpty(rawJsonResponse)) {
                    code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                }
                // response is non-null only when parseResponse saw resultCode 0 and parsed
                // resultObj. So code 0 with a null response means resultObj was missing or
                // unreadable, and that case shows a plain failure message.
                if (code == 0 && response != null) {
                    // 保存用户信息: 内存, 本地用户表, 上次登录的用户
                    app.userBean = response;
                    DbUserData.addUserData(response, context);
                    DbLastUserData.addUserData(response, context);
                    AccountUtil.saveLastAccount(context, phone_number);
                    // loginIM returns before the chat login completes, so the main screen opens
                    // whether or not the chat login succeeds.
                    loginIM(response);
                    // 关闭其他界面, 重新打开主界面以刷新登录状态
                    app.finishActivities(LoginActivity.this);
                    startActivity(new Intent(context, MainActivity.class));
                    finish();
                } else if (code == 0) {
                    showMessage("登录失败");
                } else {
                    showMessage("手机号或密码错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UserBean errorResponse) {
                closeWait();
                // Any transport or HTTP error lands here with a generic network message, and the
                // input fields keep their text.
                showMessage(constants.netWorkError);
            }

            // Runs before onSuccess or onFailure. It returns null for a failure response, an empty
            // body or a non-zero resultCode, so only a successful login yields a UserBean.
            @Override
            protected UserBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                UserBean bean = null;
                if (!isFailure && !Util.isEmpty(rawJsonData)) {
                    int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                    if (code == 0) {
                        bean = JsonUtil.parserObject(rawJsonData, "resultObj", UserBean.class);
                    }
                }
                return bean;
            }
        });
    }

    /**
     * 登录环信聊天服务器, 账号和密码都是用户ID (与注册时一致)
     */
    private void loginIM(UserBean userBean) {
        // The user id as text serves as both the chat account name and its password.
        final String hxId = "" + userBean.getUserid();
        App.hxSDKHelper.login(hxId, hxId, new EMCallBack() {
            @Override
            public void onSuccess() {
                // 加载所有本地会话
                EMChatManager.getInstance().loadAllConversations();
            }

            @Override
            public void onError(int code, String message) {
                // A failed chat login is only logged; the user stays signed in to the app.
                Logger.e("loginIM error: " + code + " " + message);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * 检查手机号和密码, 出错时提示并让对应的输入框获得焦点
     */
    private boolean checkLoginData() {
        // ret stays false unless every check passes. The checks run in order and the first failure
        // wins, so only one message shows and only one field gets focus.
        boolean ret = false;
        phone_number = login_edit_phone.getText().toString().trim();
        // Both values are trimmed before checking, so surrounding spaces do not count: "  abc12 "
        // becomes "abc12", which has 5 characters and fails the 6-character minimum.
        password = login_edit_passwd.getText().toString().trim();
        if (Util.isEmpty(phone_number)) {
            showMessage("请填写手机号码");
            login_edit_phone.requestFocus();
        } else if (!Util.isMobileNum(phone_number)) {
            showMessage("请填写正确手机号码");
            login_edit_phone.requestFocus();
        } else if (Util.isEmpty(password)) {
            showMessage("请填写密码");
            login_edit_passwd.requestFocus();
        } else if (password.length() < 6) {
            showMessage("密码最少6位数");
            login_edit_passwd.requestFocus();
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Shows the text as a short bottom snackbar in the green style used on each of these screens.
     */
    private void showMessage(String text) {
        SnackbarManager.show(Snackbar.with(context).text(text)
                .textColor(Color.parseColor("#ffffffff"))
                .color(Color.parseColor("#82d997"))
                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                .position(Snackbar.SnackbarPosition.BOTTOM)
                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
    }
}
