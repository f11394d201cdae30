/*
 * Lets a logged-in user set a new password. The screen reads two copies of the new password and,
 * when the stored user has a password, the old one as well. It checks them locally, then posts
 * them to the server's reset endpoint. onClick drives the flow: a double-click guard, then
 * checkModifyPasswdData, then a login check, a wait dialog and modifyPasswd. checkModifyPasswdData
 * fills the original_passwd and new_passwd_0 fields that modifyPasswd later reads. On a successful
 * reply the returned user replaces app.userBean and is saved to the local database, and the screen
 * finishes with RESULT_OK; any other outcome shows a snackbar.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.db.DbUserData;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * 修改密码
 */
public class ModifyPasswdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the Context for requests, snackbars and database calls, and as the key that
     * onDestroy uses to cancel requests.
     */
    private Context context;
    /**
     * Set only by checkModifyPasswdData while the old-password box is visible; modifyPasswd sends
     * it only when it is non-null and non-empty.
     */
    private String original_passwd;
    /**
     * Trimmed new password, stored during validation and read by modifyPasswd when it builds the
     * request.
     */
    private String new_passwd_0;
    private Button modify_passwd_btn_confirm;
    private EditText modify_passwd_edit_original_passwd;
    private EditText modify_passwd_edit_new_passwd_0;
    private EditText modify_passwd_edit_new_passwd_1;
    private ImageButton modify_passwd_img_btn_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modify_passwd);
        context = this;
        // getWidget must run before initWidget, which registers listeners on the views it looks
        // up, and both need setContentView first so findView can resolve the ids.
        getWidget();
        initWidget();
    }

    private void getWidget() {
        modify_passwd_btn_confirm = (Button) findView(R.id.modify_passwd_btn_confirm);
        modify_passwd_edit_original_passwd = (EditText) findView(R.id.modify_passwd_edit_original_passwd);
        modify_passwd_edit_new_passwd_0 = (EditText) findView(R.id.modify_passwd_edit_new_passwd_0);
        modify_passwd_edit_new_passwd_1 = (EditText) findView(R.id.modify_passwd_edit_new_passwd_1);
        modify_passwd_img_btn_back = (ImageButton) findView(R.id.modify_passwd_img_btn_back);
    }

    private void initWidget() {
        modify_passwd_btn_confirm.setOnClickListener(this);
        modify_passwd_img_btn_back.setOnClickListener(this);
        //如果没有原密码,隐藏原密码输入框
        if (null == app.userBean.getPasswd() || app.userBean.getPasswd().equals("")) {
            // Hiding the box also changes validation, since checkModifyPasswdData tests its
            // visibility and then skips every old-password check.
            modify_passwd_edit_original_passwd.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the screen without setting a result.
     */
    @Override
    protected void leftBtnAction() {
        finish();
    }

    /**
     * No action for the right button on this screen.
     */
    @Override
    protected void rightBtnAction() {

    }

    //修改密码
    private void modifyPasswd() {
        // userid, phonenumber and token come from the in-memory user; oldpassword is added only
        // when validation stored one, so a user without a stored password sends only the new one.
        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("phonenumber", app.userBean.getPhonenumber());
        params.put("token", app.userBean.getToken());
        if (null != original_passwd && !original_passwd.equals("")) {
            params.put("oldpassword", original_passwd);
        }
        params.put("newpassword", new_passwd_0);
        HttpUtil.post(context, "interf/user/userAction!resetPassword.a", params, new BaseJsonHttpResponseHandler<UserBean>() {
            @Override
            protected UserBean parseResponse(String s, boolean isFailure) throws Throwable {
                UserBean userBean = null;
                // Returns null for a failed response, a null or empty body, or a resultCode other
                // than 0; only code 0 leads to parsing resultObj into a UserBean.
                if (!isFailure && null != s && !s.equals("")) {
                    int resultCode = JsonUtil.getNoteInt(s, "resultCode");
                    //resultCode==0为success
                    if (resultCode == 0) {
                        userBean = JsonUtil.parserObject(s, "resultObj", UserBean.class);
                    }
                }
                return userBean;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserBean userBean) {
                // Closing the wait dialog first means it is dismissed on every path below.
                closeWait();
                // With an empty body nothing else happens: no message is shown and the screen
                // stays open.
                if (!Util.isEmpty(rawJsonResponse)) {
                    int resultCode = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                    //resultCode==0为success
                    if (null != userBean && resultCode == 0) {
                        // The server's copy of the user replaces the shared in-memory user before
                        // it is saved.
                        app.userBean = userBean;
                        //数据库中已有用户时更新,否则添加
                        if (null != DbUserData.getUserData(context)) {
                            DbUserData.updateUserData(app.userBean, context);
                        } else {
                            DbUserData.addUserData(app.userBean, context);
                        }
                        // RESULT_OK tells the calling screen that the password changed.
                        ModifyPasswdActivity.this.setResult(RESULT_OK);
                        finish();
                    } else {
                        SnackbarManager.show(
                                Snackbar.with(context)
                                        .text("修改密码失败.")
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, UserBean userBean) {
                // Reached when the request fails; the wait dialog is closed and the same message
                // is shown as for a refused change.
                closeWait();
                SnackbarManager.show(
                        Snackbar.with(context)
                                .text("修改密码失败.")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels requests still tied to this context before teardown, so their callbacks do not
        // act on a destroyed screen.
        HttpUtil.cancelHttpRequests(context, true);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        //防止双击多次执行点击事件
        if (!Util.isFastDoubleClick()) {
            // Views are matched by identity against the two stored widgets; clicks from any other
            // view are ignored.
            if (v == modify_passwd_btn_confirm) {
                // Validation must come first, because it stores the passwords that modifyPasswd
                // sends.
                if (checkModifyPasswdData()) {
                    //如果没有登入显示错误提示
                    if (isLogin()) {
                        // The wait dialog stays open until one of the request callbacks calls
                        // closeWait.
                        showWait(true, "正在修改密码,请稍等...");
                        modifyPasswd();
                    } else {
                        // Shown when the user is not logged in; no request is made.
                        showWarn();
                    }
                }

            } else if (v == modify_passwd_img_btn_back) {
                finish();
            }
        }
    }


    //检查修改密码的数据输入
    private boolean checkModifyPasswdData() {
        // Checks run in order, and the first one that fails shows a message, focuses its field and
        // leaves isOk false. For example, new "abc123" with confirmation "abc124" passes the empty
        // and length checks, fails the match, shows the mismatch message and focuses the first
        // box.
        boolean isOk = false;
        // Input is trimmed, so a box holding only spaces counts as empty. The field is stored even
        // when a later check fails.
        new_passwd_0 = modify_passwd_edit_new_passwd_0.getText().toString().trim();
        String new_passwd_1 = modify_passwd_edit_new_passwd_1.getText().toString().trim();
        if ("".equals(new_passwd_0)) {
            SnackbarManager.show(
                    Snackbar.with(context)
                            .text("请填写新密码.")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            modify_passwd_edit_new_passwd_0.requestFocus();
        } else if ("".equals(new_passwd_1)) {
            SnackbarManager.show(
                    Snackbar.with(context)
                            .text("请填写新密码.")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            modify_passwd_edit_new_passwd_1.requestFocus();
        } else if (new_passwd_0.length() < 6) {
            SnackbarManager.show(
                    Snackbar.with(context)
                            .text("密码最少6位.")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            modify_passwd_edit_new_passwd_0.requestFocus();
        } else if (new_passwd_1.length() < 6) {
            SnackbarManager.show(
                    Snackbar.with(context)
                            .text("密码最少6位.")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            modify_passwd_edit_new_passwd_1.requestFocus();
        } else if (!new_passwd_0.equals(new_passwd_1)) {
            SnackbarManager.show(
                    Snackbar.with(context)
                            .text("新密码不一致.")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            modify_passwd_edit_new_passwd_0.requestFocus();
        } else {
            // The old password is checked only when initWidget left its box visible, that is, when
            // the stored user has a password.
            if (modify_passwd_edit_original_passwd.getVisibility() == View.VISIBLE) {
                original_passwd = modify_passwd_edit_original_passwd.getText().toString().trim();
                if ("".equals(original_passwd)) {
                    SnackbarManager.show(
                            Snackbar.with(context)
                                    .text("请填写原密码.")
                                    .textColor(Color.parseColor("#ffffffff"))
                                    .color(Color.parseColor("#82d997"))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                    .position(Snackbar.SnackbarPosition.BOTTOM)
                                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    modify_passwd_edit_original_passwd.requestFocus();
                } else if (original_passwd.length() < 6) {
                    SnackbarManager.show(
                            Snackbar.with(context)
                                    .text("密码最少6位.")
                                    .textColor(Color.parseColor("#ffffffff"))
                                    .color(Color.parseColor("#82d997"))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                    .position(Snackbar.SnackbarPosition.BOTTOM)
                                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    modify_passwd_edit_original_passwd.requestFocus();
                } else if (original_passwd.equals(new_passwd_0) || original_passwd.equals(new_passwd_1)) {
                    SnackbarManager.show(
                            Snackbar.with(context)
                                    .text("新旧密码一致.")
                                    .textColor(Color.parseColor("#ffffffff"))
                                    .color(Color.parseColor("#82d997"))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                    .position(Snackbar.SnackbarPosition.BOTTOM)
                                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    modify_passwd_edit_original_passwd.requestFocus();
                } else {
                    isOk = true;
                }
            } else {
                // With the box hidden no old password is required, and original_passwd is left as
                // it was.
                isOk = true;
            }
        }

        // True only when every check on the active path passed.
        return isOk;
    }
}
