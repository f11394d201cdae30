/*
 * Lets a user bind a phone number to their account. It checks the entered number, asks the server
 * to text a verification code, and then posts the number and code together. After a code is sent,
 * the get-code button stays disabled under a 60-second countdown. The send time is stored in
 * app.lastCountDownTime, so a later instance of this page resumes the remaining wait in
 * detectTimeDelta. On a bind success the returned UserBean replaces app.userBean and is stored in
 * the local database, and the page finishes with RESULT_OK; onDestroy cancels pending requests and
 * the timer.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.db.DbUserData;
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
 * 类说明：绑定手机页面
 */
public class BindingPhoneActivity extends BaseActivity implements View.OnClickListener{
    /** 重新获取验证码的等待时长（60s） */
    public static final int REG_WAIT_DURATION = 60 * 1000;

    /** 倒计时的定时器 */
    private AuthCodeTimer codeTimer;

    /**
     * Written by checkPhoneNumber on every call, even when the check fails, and read by
     * getAuthorizeCode and bindingPhone, so requests send the number as it was last read from the
     * field rather than the field's live text.
     */
    private String phone_number;      //  手机号码

    /**
     * Written only in checkRegisterData after the phone check passes, so bindingPhone sends the
     * code read on the latest confirm click.
     */
    private String authorize_code;    //  验证码

    /**
     * Holds this activity; every Snackbar and HTTP call uses it, and getAuthorizeCode casts it
     * back to BindingPhoneActivity when it builds a timer.
     */
    private Context context;

    private Button binding_phone_btn_get_code;    //  获取验证码

    private Button binding_phone_btn_confirm;    //  确认按钮

    private EditText binding_phone_edit_authorize_code;    //  验证码

    private EditText binding_phone_edit_phone;    //  手机号码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_binding_phone);

        // Assigned before any view work, because the handlers and Snackbars below all go through
        // context.
        context = this;
        findView(R.id.title_bar).setVisibility(View.VISIBLE);
        setTitle("绑定手机");
        setLeftBtnImg(R.drawable.ic_back);

        // Views must be looked up before initWidget attaches listeners and detectTimeDelta may
        // disable the get-code button.
        getWidget();

        initWidget();
    }

    /**
     * 读取控件
     */
    private void getWidget() {

        /*读取*/
        binding_phone_btn_get_code = (Button)findView(R.id.binding_phone_btn_get_code);
        binding_phone_btn_confirm = (Button)findView(R.id.binding_phone_btn_confirm);

        binding_phone_edit_authorize_code = (EditText)findView(R.id.binding_phone_edit_authorize_code);
        binding_phone_edit_phone = (EditText)findView(R.id.binding_phone_edit_phone);
    }

    /**
     * 界面初始化操作
     */
    private void initWidget() {

        /*绑定事件*/
        binding_phone_btn_get_code.setOnClickListener(this);
        binding_phone_btn_confirm.setOnClickListener(this);

        // Resumes a countdown begun by an earlier visit: if a code was sent 20 s before this page
        // opened, the button stays disabled for the remaining 40 s instead of becoming usable at
        // once.
        detectTimeDelta();

    }

    @Override
    protected void leftBtnAction() {
        // Leaves without calling setResult, so the caller gets the default canceled result rather
        // than RESULT_OK.
        finish();
    }

    @Override
    protected void rightBtnAction() {

    }

    /**
     * 描述：绑定手机
     */
    private void bindingPhone() {

        // Builds the bind request from app.userBean's id and token plus the validated number and
        // code; app.userBean is dereferenced here, so it must be set whenever the confirm path
        // reaches this method.
        RequestParams params = new RequestParams();

        params.put("userid",app.userBean.getUserid());

        params.put("phonenumber",phone_number);

        params.put("token",app.userBean.getToken());

        // The same number goes out under two keys, "phonenumber" and "userInfo.phonenumber".
        params.put("userInfo.phonenumber",phone_number);

        params.put("validateCode",authorize_code);

        // parseResponse runs before onSuccess and returns a bean only for resultCode 4; onSuccess
        // then re-reads resultCode from the raw body and needs both to agree before treating the
        // bind as done.
        HttpUtil.post(context, "interf/user/userAction!bindingPhone.a", params, new BaseJsonHttpResponseHandler<UserBean>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserBean response) {
                // Closes the wait dialog opened in onClick before any branch, so it is dismissed
                // on success and on a failed result alike.
                closeWait();

                if (!Util.isEmpty(rawJsonResponse)) {

                    int resultCode = JsonUtil.getNoteInt(rawJsonResponse,"resultCode");

                    // Both conditions must hold: a bean parsed by parseResponse and resultCode 4
                    // in the raw body. Anything else shows the failure message.
                    if (response != null && resultCode == 4) {

                        // Replaces the app-wide user with the bean parsed from "resultObj", so
                        // later screens read the server's copy instead of the one held before
                        // binding.
                        app.userBean = response;

                        //	更新/存储 到数据库
                        if (DbUserData.getUserData(context) != null) {
                            // Updates the stored row when one exists and inserts otherwise, so the
                            // database holds this bean either way.
                            DbUserData.updateUserData(app.userBean, context);
                        } else {
                            DbUserData.addUserData(app.userBean, context);
                        }

                        // RESULT_OK is the only signal to the caller that binding succeeded; every
                        // failure path stays on this page.
                        setResult(RESULT_OK);
                        finish();
                    }else{
                        //	提示绑定失败
                        SnackbarManager.show(Snackbar.with(context)
                                .text("绑定手机失败")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }
                }else{
                    //	提示绑定失败
                    SnackbarManager.show(Snackbar.with(context)
                            .text("绑定手机失败")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UserBean errorResponse) {
                // The dialog is closed on transport failure too, so the user can tap confirm
                // again.
                closeWait();

                //	提示绑定失败
                SnackbarManager.show(Snackbar.with(context)
                        .text("绑定手机失败")
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .position(Snackbar.SnackbarPosition.BOTTOM)
                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }

            @Override
            protected UserBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                UserBean auth = null;
                // A failure call, a null body or an empty body yields null, which onSuccess
                // reports as a failed bind.
                if (!isFailure && rawJsonData != null && !rawJsonData.equals("")) {
                    int resultCode = JsonUtil.getNoteInt(rawJsonData,"resultCode");
                    if (resultCode == 4) {
                        // Only the "resultObj" node is mapped to UserBean, and only when
                        // resultCode is 4; any other code returns null.
                        auth = JsonUtil.parserObject(rawJsonData,"resultObj",UserBean.class);
                    }
                }
                return auth;
            }
        });
    }

    /**
     * 描述：获取验证码
     */
    private void getAuthorizeCode() {
        RequestParams params = new RequestParams();
        // Only the phone number is sent; the outcome is judged solely by resultCode in the raw
        // body, since parseResponse here always returns null.
        params.put("userInfo.phonenumber",phone_number);

        HttpUtil.post(context, "interf/user/userAction!sendMessage.a", params, new BaseJsonHttpResponseHandler<Object>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                if (!Util.isEmpty(rawJsonResponse)) {
                    int resultCode = JsonUtil.getNoteInt(rawJsonResponse,"resultCode");

                    // Code 0 means the text was sent: the countdown starts and the send time is
                    // recorded. Codes 1, 5 and 6 each re-enable the button and show their own
                    // message.
                    if (resultCode == 0) {
                        // A timer usually exists after the first round, because onFinish leaves a
                        // fresh full-length one behind, so later sends reuse it.
                        if (codeTimer == null) {
                            codeTimer = new AuthCodeTimer(((BindingPhoneActivity) context), REG_WAIT_DURATION);
                        }

                        codeTimer.start();

                        // Recorded app-wide so detectTimeDelta in a later instance can work out
                        // how much of the 60 s wait is left.
                        app.lastCountDownTime = System.currentTimeMillis();
                    }else if(resultCode == 1){
                        // The button was disabled in onClick before the request; it is re-enabled
                        // here so the user can retry at once.
                        binding_phone_btn_get_code.setEnabled(true);

                        //	提示获取验证码失败
                        SnackbarManager.show(Snackbar.with(context)
                                .text("获取验证码失败")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }else if(resultCode == 5){
                        binding_phone_btn_get_code.setEnabled(true);

                        //	提示该手机已注册
                        SnackbarManager.show(Snackbar.with(context)
                                .text("该手机已经注册过!")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }else if(resultCode == 6){
                        binding_phone_btn_get_code.setEnabled(true);

                        //	提示发送失败
                        SnackbarManager.show(Snackbar.with(context)
                                .text("发送失败，请重新发送!")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }
                }else{
                    // An empty body counts as failure and frees the button just like code 1.
                    binding_phone_btn_get_code.setEnabled(true);

                    //	提示获取验证码失败
                    SnackbarManager.show(Snackbar.with(context)
                            .text("获取验证码失败")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
                // Transport failure also undoes the disable done in onClick, so a retry is
                // possible.
                binding_phone_btn_get_code.setEnabled(true);

                //	提示获取验证码失败
                SnackbarManager.show(Snackbar.with(context)
                        .text("获取验证码失败")
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .position(Snackbar.SnackbarPosition.BOTTOM)
                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }

            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Nothing is parsed into an object; onSuccess reads resultCode from the raw text
                // instead.
                return null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels outstanding requests for this context so their callbacks do not update a
        // destroyed page.
        HttpUtil.cancelHttpRequests(this, true);

        // cancel stops further ticks, then tearDown clears this activity's codeTimer field through
        // the timer's weak reference.
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer.tearDown();
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Taps that Util.isFastDoubleClick flags are dropped before either button is handled.
        if (Util.isFastDoubleClick()) {
            return;
        }

        if (v == binding_phone_btn_get_code) {
            //	校验手机号码
            if(checkPhoneNumber()){
                //  防止狂点
                binding_phone_btn_get_code.setEnabled(false);

                /* 开始获取验证码并计时 */
                getAuthorizeCode();
            }

        } else if (v == binding_phone_btn_confirm) {
            //	校验数据
            if (checkRegisterData()) {
                // Binding needs a login; without one showWarn is called and no request is sent.
                if (isLogin()) {
                    // The dialog shown here is closed by closeWait in the success and failure
                    // callbacks of bindingPhone.
                    showWait(true, "正在绑定手机,请稍等...");

                    bindingPhone();
                } else {
                    showWarn();
                }
            }
        }
    }

    /**
     * 描述：校验手机号码
     */
    private boolean checkPhoneNumber() {
        boolean flag = false;

        // The trimmed text is stored in phone_number before validation, so even a rejected value
        // overwrites the field.
        phone_number = binding_phone_edit_phone.getText().toString().trim();
        // The empty check runs first so a blank field gets its own prompt; only non-empty input
        // reaches Util.isMobileNum.
        if ("".equals(phone_number)) {
            //	提示填写手机号码
            SnackbarManager.show(Snackbar.with(context)
                    .text("请填写手机号码")
                    .textColor(Color.parseColor("#ffffffff"))
                    .color(Color.parseColor("#82d997"))
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .position(Snackbar.SnackbarPosition.BOTTOM)
                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
        } else if (!Util.isMobileNum(phone_number)) {
            //	提示填写正确的手机号码
            SnackbarManager.show(Snackbar.with(context)
                    .text("请填写正确手机号码")
                    .textColor(Color.parseColor("#ffffffff"))
                    .color(Color.parseColor("#82d997"))
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .position(Snackbar.SnackbarPosition.BOTTOM)
                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * 描述：校验数据
     */
    private boolean checkRegisterData() {
        boolean flag = false;

        // Runs the phone check first, so a confirm click also re-reads the number and shows the
        // phone message when it is invalid.
        if (checkPhoneNumber()) {

            authorize_code = binding_phone_edit_authorize_code.getText().toString().trim();

            // After trimming the code must be non-empty and at least 4 characters: "123" is
            // rejected, while "1234" and "123456" pass.
            if ("".equals(authorize_code)) {
                //	提示填写验证码
                SnackbarManager.show(Snackbar.with(context)
                        .text("请填写验证码")
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .position(Snackbar.SnackbarPosition.BOTTOM)
                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            } else if (authorize_code.length() < 4) {
                //	提示填写正确的验证码
                SnackbarManager.show(Snackbar.with(context)
                        .text("请填写正确的验证码")
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .position(Snackbar.SnackbarPosition.BOTTOM)
                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            } else {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * 用于检测上次点击获取验证码按钮的时间，使得计时具有连续性
     */
    private void detectTimeDelta() {
        // -1 marks that no code has been sent yet, so no countdown is resumed.
        if (app.lastCountDownTime != -1) {
            // Example: a code sent at time T and a page opened at T + 15000 ms gives delta 15000,
            // which is below 60000, so a timer of 45000 ms is started.
            long delta = System.currentTimeMillis() - app.lastCountDownTime;
            if (delta < REG_WAIT_DURATION) {
                //防止连点
                binding_phone_btn_get_code.setEnabled(false);

                // On a freshly created page the field is still null, so the timer gets only the
                // remaining time rather than the full wait.
                if (codeTimer == null) {
                    codeTimer = new AuthCodeTimer(
                            this, REG_WAIT_DURATION - delta);
                }

                codeTimer.start();
            }
        }
    }

    /**
     * 内部类：验证码倒计时器
     */
    private static final class AuthCodeTimer extends CountDownTimer {

        //	使用弱引用来保证内存的回收
        private WeakReference<BindingPhoneActivity> activityReference;

        /**
         * Counts down the given milliseconds and calls onTick once per 1000 ms interval.
         */
        public AuthCodeTimer(BindingPhoneActivity activity, long times) {
            super(times, 1000);
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 45999 ms shows as 45, giving "(45秒后)重新获取".
            int seconds = (int) (millisUntilFinished / 1000);
            final String format = "(%d秒后)重新获取";

            activityReference.get().binding_phone_btn_get_code.setText(String.format(format, seconds));

        }

        public void tearDown() {
            // Called from onDestroy after cancel, to drop the activity's reference to this timer.
            activityReference.get().codeTimer = null;
        }

        @Override
        public void onFinish() {
            activityReference.get().binding_phone_btn_get_code.setEnabled(true);
            activityReference.get().binding_phone_btn_get_code.setText("获取验证码");

            // Leaves a full 60 s timer in place, so the next successful send reuses it instead of
            // one built with a shortened remaining time by detectTimeDelta.
            activityReference.get().codeTimer = new AuthCodeTimer(
                    activityReference.get(), REG_WAIT_DURATION);

        }
    }
}
