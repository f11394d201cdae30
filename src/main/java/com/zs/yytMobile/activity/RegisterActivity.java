/*
 * Runs the phone-number registration screen: the user asks for an SMS verification code, fills in
 * the form, and the server checks that code before the account is either created here or handed
 * off to doctor identity certification. Clicks reach onClick, which validates input with
 * checkPhoneNumber and checkRegisterData and then starts one of the chained HTTP posts
 * getAuthorizeCode, validateAuthorizeCode and register. register runs only from a successful
 * validation when register_type is 0. The form values sit in fields filled by the checks and read
 * later by the asynchronous callbacks. A one-minute resend cooldown is kept by AuthCodeTimer; its
 * start time goes into app.lastCountDownTime, so reopening the screen resumes the remaining
 * countdown.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.db.DbUserData;
import com.zs.yytMobile.util.AccountUtil;
import com.zs.yytMobile.util.CommonHttpUtil;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;

import java.lang.ref.WeakReference;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * The activity is its own click listener for the get-code button, register button and protocol
 * text, and its own change listener for the agreement checkbox, so onClick tells them apart by
 * comparing view references.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * 1 * 60 * 1000 = 60000 ms, one minute. It is both the full countdown length for a new timer
     * and the threshold detectTimeDelta uses to decide whether an earlier countdown is still
     * running.
     */
    public static final int REG_WAIT_DURATION = 1 * 60 * 1000;
    private Button register_btn_get_code;
    private Button register_btn_register;
    private EditText register_edit_authorize_code;
    private EditText register_edit_phone;
    private EditText register_edit_passwd;
    private EditText register_edit_repasswd;
    /**
     * These String fields are written by checkPhoneNumber and checkRegisterData at click time and
     * read later by the HTTP callbacks and the certification intent. They hold the form as last
     * validated, not what the edit texts contain when a response arrives.
     */
    private String phone_number;
    private String authorize_code;
    private String password;
    private String repassword;
    private EditText register_edit_username;
    private String username;
    /**
     * Taken from the launching intent. 0 sends a validated user straight to register(); any other
     * value goes to doctor identity certification instead. It also picks the protocol page's
     * display_type.
     */
    private int register_type;
    private Context context;
    private CheckBox register_cb_use_protocol;

    private TextView register_tv_use_protocol;
    /**
     * Starts as true, so the protocol counts as accepted until onCheckedChanged reports the
     * checkbox unchecked.
     */
    private boolean agree_protocol = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);
        context = this;
        setLeftBtnImg(R.drawable.ic_back);
        // -555 is the default returned when the intent lacks "register_type". In that case the
        // error toast is shown and the activity finishes without looking up or wiring any widget.
        register_type = getIntent().getIntExtra("register_type", -555);
        if (register_type == -555) {
            Toast.makeText(app, "数据有误,请刷新后重试.", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // getWidget must run before initWidget, because initWidget attaches listeners to the
            // view fields that getWidget fills.
            getWidget();
            initWidget();
        }
    }

    private void getWidget() {
        register_btn_get_code = (Button) findView(R.id.register_btn_get_code);
        register_btn_register = (Button) findView(R.id.register_btn_register);
        register_edit_authorize_code = (EditText) findView(R.id.register_edit_authorize_code);
        register_edit_phone = (EditText) findView(R.id.register_edit_phone);
        register_edit_passwd = (EditText) findView(R.id.register_edit_passwd);
        register_edit_repasswd = (EditText) findView(R.id.register_edit_repasswd);
        register_edit_username = (EditText) findView(R.id.register_edit_username);
        register_cb_use_protocol = (CheckBox) findView(R.id.register_cb_use_protocol);
        register_tv_use_protocol = (TextView) findView(R.id.register_tv_use_protocol);
    }

    private void initWidget() {
        findView(R.id.title_bar).setVisibility(View.VISIBLE);
        setTitle("用户注册");
        register_btn_get_code.setOnClickListener(this);
        register_btn_register.setOnClickListener(this);
        register_tv_use_protocol.setOnClickListener(this);
        register_cb_use_protocol.setOnCheckedChangeListener(this);
        // Called last, once the get-code button reference exists, because a resumed countdown
        // disables that button and rewrites its label.
        detectTimeDelta();
    }

    @Override
    protected void leftBtnAction() {
        finish();
    }

    @Override
    protected void rightBtnAction() {

    }

    // 注册
    private void register() {
        // Builds the account request from the fields set by checkRegisterData plus device details
        // that app.constants.phone_info_map returns for fixed string keys.
        RequestParams params = new RequestParams();
        params.put("userInfo.passwd", password);
        params.put("userInfo.phonenumber", phone_number);

        params.put("userInfo.appversion", app.constants.phone_info_map.get("10"));
        params.put("userInfo.phonesystemversion",
                app.constants.phone_info_map.get("8"));
        params.put("userInfo.phonetype",
                app.constants.phone_info_map.get("6"));
        params.put("userInfo.imei", app.constants.phone_info_map.get("9"));
        params.put("userInfo.pushclientid", app.constants.phone_info_map.get("9"));
        // register() is reached only from validateAuthorizeCode when register_type == 0, so the
        // isdoctor value sent here is 0 on every path shown.
        params.put("userInfo.isdoctor", register_type);
        params.put("userInfo.username", username);

        // The handler's parseResponse turns the body into a UserBean first, and that result
        // arrives as the response argument of onSuccess.
        HttpUtil.post(context, "interf/user/userAction!userreg.a", params,
                new BaseJsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String rawJsonResponse, Object response) {
                        closeWait();
                        // Success needs a non-empty body, resultCode 0, and a non-null parsed
                        // bean. parseResponse already returns null unless the code is 0, so a bad
                        // resultObj also lands in the failure snackbar.
                        if (!Util.isEmpty(rawJsonResponse)) {
                            int code = JsonUtil.getNoteInt(rawJsonResponse,
                                    "resultCode");
                            if (code == 0 && response != null) {
                                // The new user is stored on the application object first, and that
                                // same bean is then passed to the Huanxin registration and written
                                // to the local user database.
                                app.userBean = (UserBean) response;
                                CommonHttpUtil.registerToHuanxin(
                                        context.getApplicationContext(),
                                        app.userBean);
                                DbUserData.addUserData((UserBean) response,
                                        context);
                                // Other open activities are finished through the application
                                // before RegisterSuccessActivity starts, and this activity
                                // finishes itself after starting it.
                                app.finishActivities(RegisterActivity.this);
                                // The phone number used to register is saved as the last account
                                // before the success screen opens.
                                AccountUtil.saveLastAccount(context,
                                        phone_number);
                                Intent intent = new Intent(context,
                                        RegisterSuccessActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // Shown when resultCode is not 0 or no bean could be parsed. It
                                // uses the same white-on-green bottom snackbar style as every
                                // other message in this class.
                                SnackbarManager.show(
                                        Snackbar.with(context)
                                                .text("注册失败")
                                                .textColor(
                                                        Color.parseColor("#ffffffff"))
                                                .color(Color
                                                        .parseColor("#82d997"))
                                                .duration(
                                                        Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                .position(
                                                        Snackbar.SnackbarPosition.BOTTOM)
                                                .backgroundDrawable(
                                                        R.drawable.shape_green_none_corners_border));
                            }
                        } else {
                            // An empty body counts as failure too. closeWait has already run at
                            // the top of onSuccess, so the wait dialog opened before register() is
                            // gone either way.
                            SnackbarManager.show(
                                    Snackbar.with(context).text("注册失败")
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

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String rawJsonData,
                                          Object errorResponse) {
                        // Transport or HTTP failure. The wait dialog shown by
                        // validateAuthorizeCode before calling register() is dismissed before the
                        // message appears.
                        closeWait();
                        SnackbarManager.show(
                                Snackbar.with(context).text("注册失败")
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(
                                                Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(
                                                Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(
                                                R.drawable.shape_green_none_corners_border));
                    }

                    @Override
                    protected UserBean parseResponse(String rawJsonData,
                                                     boolean isFailure) throws Throwable {
                        // Parses only for a non-failure, non-empty body whose resultCode is 0,
                        // reading the "resultObj" node as a UserBean. Every other case returns
                        // null, which onSuccess treats as failure.
                        UserBean bean = null;
                        if (!isFailure && rawJsonData != null
                                && !rawJsonData.equals("")) {
                            int code = JsonUtil.getNoteInt(rawJsonData,
                                    "resultCode");
                            if (code == 0) {
                                bean = (UserBean) JsonUtil.parserObject(
                                        rawJsonData, "resultObj",
                                        UserBean.class);
                            }
                        }
                        return bean;
                    }
                });
    }

    // 校验验证码
    private void validateAuthorizeCode() {
        // Sends the phone number with the entered verification code under the userInfo.passwd key.
        // The password the user chose is not part of this request.
        RequestParams params = new RequestParams();
        params.put("userInfo.phonenumber", phone_number);
        params.put("userInfo.passwd", authorize_code);
        HttpUtil.post(context, "interf/user/userAction!validateMessage.a",
                params, new BaseJsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String rawJsonResponse, Object response) {
                        if (!Util.isEmpty(rawJsonResponse)) {
                            int code = JsonUtil.getNoteInt(rawJsonResponse,
                                    "resultCode");
                            if (code == 4) {// 校验验证码成功
                                // register_type 0 creates the account right away behind a wait
                                // dialog. Any other type passes every validated form value to the
                                // certification screen, and this activity stays open underneath
                                // it.
                                if (register_type == 0) {
                                    // The wait dialog must be shown before register() starts,
                                    // because each of register's callbacks calls closeWait to
                                    // dismiss it.
                                    showWait(true, "正在注册,请稍等...");
                                    register();
                                } else {
                                    // 执行第一次认证
                                    Intent intent = new Intent(
                                            context,
                                            DoctorIdentityCertificationPrimaryActivity.class);
                                    intent.putExtra("password", password);
                                    intent.putExtra("phone_number",
                                            phone_number);
                                    intent.putExtra("register_type",
                                            register_type);
                                    intent.putExtra("username", username);
                                    intent.putExtra("authorize_code",
                                            authorize_code);
                                    startActivity(intent);
                                }
                            } else {// 校验验证码失败
                                // Any resultCode other than 4 means the code was rejected, and
                                // nothing is submitted.
                                SnackbarManager
                                        .show(Snackbar
                                                .with(context)
                                                .text("校验验证码失败")
                                                .textColor(
                                                        Color.parseColor("#ffffffff"))
                                                .color(Color
                                                        .parseColor("#82d997"))
                                                .duration(
                                                        Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                .position(
                                                        Snackbar.SnackbarPosition.BOTTOM)
                                                .backgroundDrawable(
                                                        R.drawable.shape_green_none_corners_border));
                            }
                        } else {// 校验验证码失败
                            // An empty body is treated the same as a rejected code.
                            SnackbarManager
                                    .show(Snackbar
                                            .with(context)
                                            .text("校验验证码失败")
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
                        SnackbarManager
                                .show(Snackbar
                                        .with(context)
                                        .text("校验验证码失败")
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
                        // The success path reads only the raw JSON string, so nothing is parsed
                        // here and response is always null.
                        return null;
                    }
                });
    }

    // 获取验证码
    private void getAuthorizeCode() {
        // The get-code button has already been disabled by onClick. The successful path leaves it
        // disabled for the countdown, and every other path below re-enables it.
        RequestParams params = new RequestParams();
        params.put("userInfo.phonenumber", phone_number);
        HttpUtil.post(context, "interf/user/userAction!sendMessage.a", params,
                new BaseJsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String rawJsonResponse, Object response) {
                        if (!Util.isEmpty(rawJsonResponse)) {
                            int code = JsonUtil.getNoteInt(rawJsonResponse,
                                    "resultCode");
                            // resultCode 0 means the SMS was sent: the cooldown starts and its
                            // start time is recorded on the application object, where
                            // detectTimeDelta can see it after this activity is recreated.
                            if (code == 0) {
                                // The timer is created lazily. AuthCodeTimer.onFinish replaces it
                                // with a fresh full-duration instance, so a later send gets a full
                                // minute.
                                if (codeTimer == null) {
                                    codeTimer = new AuthCodeTimer(
                                            (RegisterActivity) context,
                                            REG_WAIT_DURATION);
                                }
                                codeTimer.start();
                                app.lastCountDownTime = System
                                        .currentTimeMillis();

                            } else if (code == 5) {
                                // Codes 5, 6 and 29 each get their own message (number already
                                // registered, send failed, daily limit of five SMS reached). Any
                                // other code falls to the generic failure message, and in every
                                // case the button can be pressed again.
                                register_btn_get_code.setEnabled(true);
                                SnackbarManager
                                        .show(Snackbar
                                                .with(context)
                                                .text("该手机已经注册过!")
                                                .textColor(
                                                        Color.parseColor("#ffffffff"))
                                                .color(Color
                                                        .parseColor("#82d997"))
                                                .duration(
                                                        Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                .position(
                                                        Snackbar.SnackbarPosition.BOTTOM)
                                                .backgroundDrawable(
                                                        R.drawable.shape_green_none_corners_border));
                            } else if (code == 6) {
                                register_btn_get_code.setEnabled(true);
                                SnackbarManager
                                        .show(Snackbar
                                                .with(context)
                                                .text("发送失败，请重新发送!")
                                                .textColor(
                                                        Color.parseColor("#ffffffff"))
                                                .color(Color
                                                        .parseColor("#82d997"))
                                                .duration(
                                                        Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                .position(
                                                        Snackbar.SnackbarPosition.BOTTOM)
                                                .backgroundDrawable(
                                                        R.drawable.shape_green_none_corners_border));
                            } else if (code == 29) {
                                register_btn_get_code.setEnabled(true);
                                SnackbarManager
                                        .show(Snackbar
                                                .with(context)
                                                .text("您今天发送的短信已达到上限5条")
                                                .textColor(
                                                        Color.parseColor("#ffffffff"))
                                                .color(Color
                                                        .parseColor("#82d997"))
                                                .duration(
                                                        Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                .position(
                                                        Snackbar.SnackbarPosition.BOTTOM)
                                                .backgroundDrawable(
                                                        R.drawable.shape_green_none_corners_border));
                            } else {
                                register_btn_get_code.setEnabled(true);
                                SnackbarManager
                                        .show(Snackbar
                                                .with(context)
                                                .text("获取验证码失败")
                                                .textColor(
                                                        Color.parseColor("#ffffffff"))
                                                .color(Color
                                                        .parseColor("#82d997"))
                                                .duration(
                                                        Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                .position(
                                                        Snackbar.SnackbarPosition.BOTTOM)
                                                .backgroundDrawable(
                                                        R.drawable.shape_green_none_corners_border));
                            }
                        } else {
                            // An empty response body is handled like an unknown code: the button
                            // is re-enabled and the generic failure message is shown.
                            register_btn_get_code.setEnabled(true);
                            SnackbarManager
                                    .show(Snackbar
                                            .with(context)
                                            .text("获取验证码失败")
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
                        // A network or HTTP failure also ends the request without a countdown, so
                        // the button is re-enabled after the message.
                        SnackbarManager
                                .show(Snackbar
                                        .with(context)
                                        .text("获取验证码失败")
                                        .textColor(
                                                Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(
                                                Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(
                                                Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(
                                                R.drawable.shape_green_none_corners_border));
                        register_btn_get_code.setEnabled(true);
                    }

                    @Override
                    protected UserBean parseResponse(String rawJsonData,
                                                     boolean isFailure) throws Throwable {
                        // onSuccess reads only the raw JSON, so no object is produced here.
                        return null;
                    }

                });
    }

    @Override
    protected void onDestroy() {
        // Pending requests made with this context are cancelled before the activity is torn down,
        // because their callbacks touch this activity's views and start other activities.
        HttpUtil.cancelHttpRequests(context, true);
        // cancel stops further ticks, and tearDown clears the codeTimer field through the timer's
        // weak reference. app.lastCountDownTime is kept, so the next registration screen resumes
        // the remaining wait.
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer.tearDown();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == register_btn_get_code) {
            if (checkPhoneNumber()) {
                // The button is disabled before the request goes out, so repeated taps cannot send
                // more SMS requests while one is in flight.
                register_btn_get_code.setEnabled(false);
                getAuthorizeCode();
            }
        } else if (v == register_btn_register) {
            // Order of checks: local form validation first, then protocol agreement, then
            // server-side code validation. Only the last step makes a network call.
            if (checkRegisterData()) {
                if (!agree_protocol) {
                    SnackbarManager
                            .show(Snackbar
                                    .with(context)
                                    .text("请勾选同意使用协议!")
                                    .textColor(Color.parseColor("#ffffffff"))
                                    .color(Color.parseColor("#82d997"))
                                    .duration(
                                            Snackbar.SnackbarDuration.LENGTH_SHORT)
                                    .position(
                                            Snackbar.SnackbarPosition.BOTTOM)
                                    .backgroundDrawable(
                                            R.drawable.shape_green_none_corners_border));
                } else {
                    validateAuthorizeCode();
                }
            }
        } else if (v == register_tv_use_protocol) {
            Intent intent = new Intent(context, WebViewCommonActivity.class);
            // register_type 0 opens the protocol page with display_type 0; every other type gets
            // display_type 1.
            if (register_type == 0) {
                intent.putExtra("display_type", 0);
            } else {
                intent.putExtra("display_type", 1);
            }
            startActivity(intent);
        }
    }

    /**
     * Stores the trimmed input in phone_number even when it is rejected. Returns true only when
     * the value is non-empty and passes Util.isMobileNum; otherwise it shows a message and moves
     * focus to the phone field.
     */
    private boolean checkPhoneNumber() {
        boolean ret = false;
        phone_number = register_edit_phone.getText().toString().trim();
        if (Util.isEmpty(phone_number)) {
            SnackbarManager
                    .show(Snackbar
                            .with(context)
                            .text("请填写手机号码")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(
                                    R.drawable.shape_green_none_corners_border));
            register_edit_phone.requestFocus();
        } else if (!Util.isMobileNum(phone_number)) {
            SnackbarManager
                    .show(Snackbar
                            .with(context)
                            .text("请填写正确手机号码")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(
                                    R.drawable.shape_green_none_corners_border));
            register_edit_phone.requestFocus();
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Re-checks the phone, then reads the other four fields and tests them in a fixed order,
     * stopping at the first failure with a message and focus on that field. For example, code
     * "123" fails the length-below-4 test, password "abc12" fails the minimum of 6, and "abcdef"
     * against "abcdeg" fails the match test with focus on the first password field.
     */
    private boolean checkRegisterData() {
        boolean ret = false;
        if (checkPhoneNumber()) {
            authorize_code = register_edit_authorize_code.getText().toString()
                    .trim();
            password = register_edit_passwd.getText().toString().trim();
            repassword = register_edit_repasswd.getText().toString().trim();
            username = register_edit_username.getText().toString().trim();
            if (Util.isEmpty(authorize_code)) {
                SnackbarManager
                        .show(Snackbar
                                .with(context)
                                .text("请填写验证码")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(
                                        Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(
                                        R.drawable.shape_green_none_corners_border));
                register_edit_authorize_code.requestFocus();
            } else if (authorize_code.length() < 4) {
                SnackbarManager
                        .show(Snackbar
                                .with(context)
                                .text("请填写正确的验证码")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(
                                        Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(
                                        R.drawable.shape_green_none_corners_border));
                register_edit_authorize_code.requestFocus();
            } else if (Util.isEmpty(password)) {
                SnackbarManager
                        .show(Snackbar
                                .with(context)
                                .text("请填写密码")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(
                                        Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(
                                        R.drawable.shape_green_none_corners_border));
                register_edit_passwd.requestFocus();
            } else if (Util.isEmpty(repassword)) {
                SnackbarManager
                        .show(Snackbar
                                .with(context)
                                .text("请填写确认密码")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(
                                        Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(
                                        R.drawable.shape_green_none_corners_border));
                register_edit_repasswd.requestFocus();
            } else if (password.length() < 6) {
                SnackbarManager
                        .show(Snackbar
                                .with(context)
                                .text("密码最少6位数")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(
                                        Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(
                                        R.drawable.shape_green_none_corners_border));
                register_edit_passwd.requestFocus();
            } else if (repassword.length() < 6) {
                SnackbarManager
                        .show(Snackbar
                                .with(context)
                                .text("密码最少6位数")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(
                                        Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(
                                        R.drawable.shape_green_none_corners_border));
                register_edit_repasswd.requestFocus();
            } else if (!repassword.equals(password)) {
                SnackbarManager
                        .show(Snackbar
                                .with(context)
                                .text("两次密码不一致!")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(
                                        Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(
                                        R.drawable.shape_green_none_corners_border));
                // On a mismatch, focus goes to the first password field rather than the
                // confirmation field.
                register_edit_passwd.requestFocus();
            } else if (Util.isEmpty(username)) {
                SnackbarManager
                        .show(Snackbar
                                .with(context)
                                .text("请填写用户名")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(
                                        Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(
                                        R.drawable.shape_green_none_corners_border));
                register_edit_username.requestFocus();
            } else {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Resumes an unfinished cooldown when the screen opens; -1 counts as no code requested yet.
     * Example: a code was sent 20 s ago, so delta = 20000 < 60000, the button is disabled, and a
     * timer for 60000 - 20000 = 40000 ms counts down from about 40 s.
     */
    private void detectTimeDelta() {
        if (app.lastCountDownTime != -1) {
            long delta = System.currentTimeMillis() - app.lastCountDownTime;
            if (delta < REG_WAIT_DURATION) {// 继续倒计时
                register_btn_get_code.setEnabled(false);
                // On a freshly created activity codeTimer is still null, so the timer is built
                // with only the remaining time rather than the full minute.
                if (codeTimer == null) {
                    codeTimer = new AuthCodeTimer(this, REG_WAIT_DURATION
                            - delta);
                }
                codeTimer.start();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps agree_protocol in step with the checkbox; the register click reads it before
        // validating the code.
        if (isChecked) {
            agree_protocol = true;
        } else {
            agree_protocol = false;
        }
    }

    /**
     * Shared between the activity and its timer: getAuthorizeCode and detectTimeDelta create it,
     * and AuthCodeTimer.tearDown and onFinish overwrite it through the weak reference.
     */
    private AuthCodeTimer codeTimer;

    /**
     * Drives the resend cooldown on the get-code button. It holds the activity only through a
     * WeakReference, so a running countdown does not keep a strong reference to the screen.
     */
    private static final class AuthCodeTimer extends CountDownTimer {

        private WeakReference<RegisterActivity> activityReference;

        public AuthCodeTimer(RegisterActivity activity, long times) {
            // A tick interval of 1000 ms gives one label update per second for the whole duration
            // passed in.
            super(times, 1000);
            this.activityReference = new WeakReference<RegisterActivity>(
                    activity);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time; for example 59999 ms becomes 59, and the
            // button reads "(59秒后)重新获取".
            int sd = (int) (millisUntilFinished / 1000);
            activityReference.get().register_btn_get_code.setText(String
                    .format("(%d秒后)重新获取", sd));
        }

        public void tearDown() {
            // Clears the activity's field, so a later successful request or a recreated screen
            // builds a new timer instead of reusing this one.
            activityReference.get().codeTimer = null;
        }

        @Override
        public void onFinish() {
            // At the end of the countdown the button is enabled again and gets its original label.
            // The timer is then replaced with a full 60000 ms one, so a countdown shortened by
            // detectTimeDelta does not shorten the next one.
            activityReference.get().register_btn_get_code.setEnabled(true);
            activityReference.get().register_btn_get_code.setText("获取验证码");
            activityReference.get().codeTimer = new AuthCodeTimer(
                    activityReference.get(), REG_WAIT_DURATION);
        }
    }

}
