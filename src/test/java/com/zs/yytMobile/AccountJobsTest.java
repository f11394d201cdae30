/*
 * Drives the account screens under Robolectric from start to finish: a test types into views,
 * clicks, and then checks the stub server's user, SMS-code and order rows, the local DbUserData
 * and DbLastUserData tables, and app().userBean. loggedIn copies the server's user row, with a
 * token added, into both local tables before the app starts, so later screens open as that user.
 * open checks which screen the last one started and starts it with the same intent. An SMS code is
 * read back from the server's table only after app().lastCountDownTime has left -1. Codes meant to
 * be wrong are picked so that they differ from the stored one.
 */
package com.zs.yytMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nispok.snackbar.SnackbarManager;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alibaba.fastjson.JSONObject;
import com.zs.yytMobile.activity.BindingPhoneActivity;
import com.zs.yytMobile.activity.DoctorIdentityCertificationPrimaryActivity;
import com.zs.yytMobile.activity.LaunchActivity;
import com.zs.yytMobile.activity.LoginActivity;
import com.zs.yytMobile.activity.MainActivity;
import com.zs.yytMobile.activity.ModifyPasswdActivity;
import com.zs.yytMobile.activity.ModifyUserInfoActivity;
import com.zs.yytMobile.activity.RegisterActivity;
import com.zs.yytMobile.activity.RegisterSuccessActivity;
import com.zs.yytMobile.activity.ResetPasswordActivity;
import com.zs.yytMobile.activity.ScoreInfoActivity;
import com.zs.yytMobile.activity.SelectRegisterTypeActivity;
import com.zs.yytMobile.activity.SystemSettingsActivity;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.db.DbLastUserData;
import com.zs.yytMobile.db.DbUserData;
import com.zs.yytMobile.fragment.UserManageFragment;
import com.zs.yytMobile.util.AccountUtil;
import com.zs.yytMobile.view.BadgeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.ShopArea;
import stubserver.UserArea;

/** Log-in, registration and the user's own data. */
public class AccountJobsTest extends JobTestBase {

    /**
     * setText replaces the whole field, so each pass of the refusal loops starts without the
     * previous case's input.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Works for buttons as well, since Button is a TextView. The success screen's confirm label is
     * read this way.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks after the app's double-click guard (500 ms) has passed. */
    private static void tap(Activity activity, int id) {
        // 510 ms leaves 10 ms of margin over the guard. An interrupt is rethrown unchecked, so
        // tests using tap need no throws clause.
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        click(activity, id);
    }

    /**
     * Callers write to the returned row, putting a token in loggedIn and removing imageurl in one
     * test, and they read server state back through this same call.
     */
    private JSONObject serverUser(int userid) {
        return UserArea.users(server).get(userid);
    }

    /** The SMS code the server keeps for the phone number. */
    private String smsCode(String phone) {
        // Returns null when the server holds no code row for the phone. resetAForgottenPassword
        // relies on this null to see that a used code is gone.
        JSONObject row = UserArea.smsCodes(server).first("phonenumber", phone);
        return row == null ? null : row.getString("code");
    }

    /** The app's start screen, which sets the app up and reads the stored user. */
    private static void launch() {
        start(LaunchActivity.class);
    }

    /** Logs the seeded user in as LoginActivity does (the server's user in the user tables), then starts the app. */
    private void loggedIn(int userid) {
        // The token "token" + userid (for example "token1") is written to the server row before
        // the row is copied. The stored user therefore carries the same token the server knows.
        JSONObject row = serverUser(userid);
        row.put("token", "token" + userid);
        // The row goes through a JSON round trip so that its fields land in a UserBean the way a
        // log-in reply would.
        UserBean user = JSON.parseObject(row.toJSONString(), UserBean.class);
        DbUserData.addUserData(user, app());
        DbLastUserData.addUserData(user, app());
        launch();
    }

    /** Opens the user tab, which reloads the user from the server. */
    private MainActivity userTab() {
        MainActivity main = start(MainActivity.class);
        // The password is cleared before the tab is switched, so the waitUntil condition below can
        // only come true once the reload from the server sets the password again. Clearing it
        // afterwards could let the old value pass the check.
        app().userBean.setPasswd(null);
        ((RadioButton) main.findViewById(R.id.main_radio_user_manage)).setChecked(true);
        waitUntil("the user", () -> app().userBean.getPasswd() != null);
        return main;
    }

    private <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = nextStarted(from);
        // Gives a named failure instead of a NullPointerException from getComponent when no screen
        // was started.
        assertNotNull("a screen was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Reusing the started intent carries its extras, such as register_type, into the new
        // screen.
        return start(type, next);
    }

    @Test
    public void logInFromTheUserTab() {
        // Launching first sets the app up with no stored user, which is why the not-logged-in
        // container is expected to be visible.
        launch();
        MainActivity main = start(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.not_login_container).getVisibility());
        click(main, R.id.not_login_btn_login);
        LoginActivity login = open(main, LoginActivity.class);
        type(login, R.id.login_edit_phone, "13812345678");
        type(login, R.id.login_edit_passwd, "123456");
        click(login, R.id.login_btn_login);
        // The log-in screen finishing marks the end of the log-in round trip.
        waitUntil("login", login::isFinishing);

        // The expected token is read from the server row, so the test holds whatever token the
        // server issued.
        String token = serverUser(1).getString("token");
        assertEquals(token, app().userBean.getToken());
        assertEquals(token, DbUserData.getUserData(app()).getToken());
        assertEquals(1, DbLastUserData.getUserData(app()).getUserid());
        assertEquals("13812345678", AccountUtil.getLastAccount(app()));
        // Checks that the log-in also logs in App.hxSDKHelper.
        assertTrue(App.hxSDKHelper.isLogined());
        // A successful log-in starts MainActivity from the log-in screen.
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // 我的 on the screen opened before the log-in refreshes with the user's avatar
        ((RadioButton) main.findViewById(R.id.main_radio_user_manage)).setChecked(true);
        ImageView avatar = (ImageView) main.findViewById(R.id.user_manager_img_avatar);
        // A RoundedBitmapDisplayer.RoundedDrawable in the view shows that the image loader has put
        // the downloaded avatar in place, rather than a placeholder.
        waitUntil("the avatar", () -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }

    @Test
    public void registerAsUserFromTheLogInScreen() {
        launch();
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_txt_reg);
        SelectRegisterTypeActivity select = open(login, SelectRegisterTypeActivity.class);
        click(select, R.id.select_register_type_radio_common);
        tap(select, R.id.select_regiter_type_tv_confirm);
        RegisterActivity register = open(select, RegisterActivity.class);
        type(register, R.id.register_edit_phone, "13700001111");
        click(register, R.id.register_btn_get_code);
        // lastCountDownTime leaves -1 only once the code request has gone through, and only then
        // can smsCode find a row.
        waitUntil("the code", () -> app().lastCountDownTime != -1);
        type(register, R.id.register_edit_authorize_code, smsCode("13700001111"));
        type(register, R.id.register_edit_passwd, "pass1234");
        type(register, R.id.register_edit_repasswd, "pass1234");
        type(register, R.id.register_edit_username, "小王");
        click(register, R.id.register_btn_register);
        waitUntil("registration", register::isFinishing);

        JSONObject user = UserArea.users(server).first("phonenumber", "13700001111");
        assertEquals("小王", user.getString("username"));
        // A common-user registration is stored with isdoctor 0.
        assertEquals(0, user.getIntValue("isdoctor"));
        assertEquals(user.getString("token"), DbUserData.getUserData(app()).getToken());
        RegisterSuccessActivity success = open(register, RegisterSuccessActivity.class);
        assertEquals("去问医", text(success, R.id.register_success_btn_confirm));
    }

    @Test
    public void registerAsDoctorGoesOnToCertification() {
        launch();
        SelectRegisterTypeActivity select = start(SelectRegisterTypeActivity.class);
        click(select, R.id.select_register_type_radio_doctor);
        tap(select, R.id.select_regiter_type_tv_confirm);
        RegisterActivity register = open(select, RegisterActivity.class);
        type(register, R.id.register_edit_phone, "13700001112");
        click(register, R.id.register_btn_get_code);
        waitUntil("the code", () -> app().lastCountDownTime != -1);
        String code = smsCode("13700001112");
        type(register, R.id.register_edit_authorize_code, code);
        type(register, R.id.register_edit_passwd, "pass1234");
        type(register, R.id.register_edit_repasswd, "pass1234");
        type(register, R.id.register_edit_username, "赵医生");
        click(register, R.id.register_btn_register);
        // The doctor path does not finish the register screen, so the test waits for a started
        // activity instead of for isFinishing.
        waitUntil("the code check", () -> shadowOf(register).peekNextStartedActivity() != null);

        Intent next = nextStarted(register);
        assertEquals(DoctorIdentityCertificationPrimaryActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0, so this passes only if register_type 1 is passed on
        // explicitly.
        assertEquals(1, next.getIntExtra("register_type", 0));
        assertEquals(code, next.getStringExtra("authorize_code"));
        // The server marks the code as validated. The code itself moves on to the certification
        // screen in the authorize_code extra.
        assertTrue(UserArea.smsCodes(server).first("phonenumber", "13700001112").getBooleanValue("validated"));
    }

    @Test
    public void resetAForgottenPassword() {
        launch();
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_txt_resetpwd);
        ResetPasswordActivity reset = open(login, ResetPasswordActivity.class);
        type(reset, R.id.reset_password_edit_phone, "13812345678");
        tap(reset, R.id.reset_password_btn_get_code);
        waitUntil("the code", () -> app().lastCountDownTime != -1);
        type(reset, R.id.reset_password_edit_authorize_code, smsCode("13812345678"));
        type(reset, R.id.reset_password_edit_passwd, "newpass1");
        tap(reset, R.id.reset_password_btn_reset_password);
        waitUntil("the reset", reset::isFinishing);

        // The toast confirms success. The new password is stored on the server, and the used code
        // row is gone, so smsCode returns null.
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", serverUser(1).getString("passwd"));
        assertNull(smsCode("13812345678"));
    }

    @Test
    public void changePasswordFromTheUserTabSettings() {
        loggedIn(1);
        MainActivity main = userTab();
        click(main, R.id.user_manager_btn_system_config);
        SystemSettingsActivity settings = open(main, SystemSettingsActivity.class);
        tap(settings, R.id.relative_system_settings_modify_password);
        ModifyPasswdActivity modify = open(settings, ModifyPasswdActivity.class);
        // "123456" is the seeded user's current server password, checked again after the change.
        type(modify, R.id.modify_passwd_edit_original_passwd, "123456");
        type(modify, R.id.modify_passwd_edit_new_passwd_0, "abc12345");
        type(modify, R.id.modify_passwd_edit_new_passwd_1, "abc12345");
        tap(modify, R.id.modify_passwd_btn_confirm);
        waitUntil("the change", modify::isFinishing);

        // The settings flow reads a RESULT_OK from this screen.
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        assertEquals("abc12345", serverUser(1).getString("passwd"));
    }

    @Test
    public void bindAPhoneFromTheProfile() {
        loggedIn(1);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.user_manager_linear_top);
        ModifyUserInfoActivity info = open(main, ModifyUserInfoActivity.class);
        click(info, R.id.modify_user_info_layout_bindphonenumber);
        BindingPhoneActivity bind = open(info, BindingPhoneActivity.class);
        type(bind, R.id.binding_phone_edit_phone, "13700002222");
        tap(bind, R.id.binding_phone_btn_get_code);
        waitUntil("the code", () -> app().lastCountDownTime != -1);
        type(bind, R.id.binding_phone_edit_authorize_code, smsCode("13700002222"));
        tap(bind, R.id.binding_phone_btn_confirm);
        waitUntil("the binding", bind::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The new number must reach both the server row and the local user table.
        assertEquals("13700002222", serverUser(1).getString("phonenumber"));
        assertEquals("13700002222", DbUserData.getUserData(app()).getPhonenumber());
    }

    @Test
    public void editTheNicknameAndTheAvatar() throws Exception {
        loggedIn(1);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.user_manager_tv_nickname);
        ModifyUserInfoActivity info = open(main, ModifyUserInfoActivity.class);
        click(info, R.id.modify_user_info_layout_nickname);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("明明");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The in-memory username changes only after the server accepts the edit. The server and
        // the local table are checked after that.
        waitUntil("the profile", () -> "明明".equals(app().userBean.getUsername()));
        assertEquals("明明", serverUser(1).getString("username"));
        assertEquals("明明", DbUserData.getUserData(app()).getUsername());

        click(main, R.id.user_manager_img_avatar);
        Dialog pick = ShadowDialog.getLatestDialog();
        // The dialog's bottom button asks for a gallery pick, which shows up as an ACTION_PICK
        // started for a result.
        pick.findViewById(R.id.btn_bottom).performClick();
        Intent pickIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        // A real 40×30 JPEG is written to the cache so the app has an actual image to read and
        // upload from the returned file URI.
        File photo = new File(app().getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The seeded user must already have an imageurl, or before.equals in the condition below
        // throws.
        String before = app().userBean.getImageurl();
        shadowOf(main).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Waits for imageurl to change. The new value must then match the server row and the local
        // table.
        waitUntil("the avatar upload", () -> !before.equals(app().userBean.getImageurl()));
        assertEquals(serverUser(1).getString("imageurl"), app().userBean.getImageurl());
        assertEquals(app().userBean.getImageurl(), DbUserData.getUserData(app()).getImageurl());
    }

    @Test
    public void birthDatePickerOpensAtTheStoredDate() {
        loggedIn(1);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.user_manager_tv_nickname);
        ModifyUserInfoActivity info = open(main, ModifyUserInfoActivity.class);
        click(info, R.id.modify_user_info_layout_time);
        android.widget.DatePicker picker = ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // 1990-05-12 is stored; the picker's months count from 0
        assertEquals("1990 4 12", picker.getYear() + " " + picker.getMonth() + " " + picker.getDayOfMonth());
    }

    @Test
    public void aLocalAvatarNotYetUploadedIsUploadedWhenTheUserTabRefreshes() throws Exception {
        loggedIn(1);
        // Removing the server's imageurl means the condition below can only come true through the
        // upload.
        serverUser(1).remove("imageurl");
        File photo = new File(app().getCacheDir(), "savatar.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The saved path marks a local avatar that the server does not have yet. Refreshing the
        // user tab picks it up.
        AccountUtil.saveAvatarPath(app(), photo.getAbsolutePath());
        userTab();
        waitUntil("the avatar upload", () -> serverUser(1).getString("imageurl") != null);
    }

    @Test
    public void pointsFromTheUserTab() {
        loggedIn(1);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.user_manager_layout_scoreinfo);
        ScoreInfoActivity scores = open(main, ScoreInfoActivity.class);
        ListView list = (ListView) scores.findViewById(R.id.scoreinfo_listview);
        // The seeded user has two point records. The totals below work out as 150 gained minus 30
        // spent, leaving 120.
        waitUntil("the points", () -> list.getAdapter().getCount() == 2);

        assertEquals("120", text(scores, R.id.scoreinfo_txt_surplus));
        assertEquals("150", text(scores, R.id.scoreinfo_txt_add));
        assertEquals("30", text(scores, R.id.scoreinfo_txt_sub));
        View row = list.getAdapter().getView(0, null, list);
        // The first row is the spending entry, shown with a minus sign.
        assertEquals("-30", ((TextView) row.findViewById(R.id.scoreinfo_listview_scorevalue)).getText().toString());
    }

    private static String badge(Activity activity, int buttonId) {
        // The badge is the second child of the button's parent.
        ViewGroup container = (ViewGroup) activity.findViewById(buttonId).getParent();
        View badge = container.getChildAt(1);
        // Returns "" when that child is missing, is not a BadgeView, or is hidden.
        return badge instanceof BadgeView && badge.getVisibility() == View.VISIBLE ? ((BadgeView) badge).getText().toString() : "";
    }

    @Test
    public void userTabShowsTheUserOrdersAndGuideAndLogsOut() {
        loggedIn(1);
        JSONObject order = new JSONObject();
        // Adds one more unpaid order (orderstate 2) for user 1 before the expected count is worked
        // out.
        order.put("orderid", 1000);
        order.put("userid", 1);
        order.put("orderstate", 2);
        order.put("daysago", 1);
        ShopArea.orders(server).insert(order);
        // 30 days is 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, which is above Integer.MAX_VALUE,
        // hence the 24L. In this fixed-width pattern the strings sort in time order, so compareTo
        // works as a date comparison.
        String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 30 * 24L * 3600 * 1000));
        int unpaid = 0;
        for (JSONObject o : ShopArea.orders(server).where("userid", 1)) {
            // Counts orders in state 2 created after that cutoff, the same number the
            // waiting-payment badge should show.
            unpaid += o.getIntValue("orderstate") == 2 && o.getString("createtime").compareTo(since) > 0 ? 1 : 0;
        }
        MainActivity main = start(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.main_radio_user_manage)).setChecked(true);
        // unpaid changes inside the loop, so a final copy is needed for the lambda to capture.
        final int expected = unpaid;
        waitUntil("the order counts", () -> badge(main, R.id.user_manager_btn_waitPayment).equals("" + expected));

        assertEquals("晓明", text(main, R.id.user_manager_tv_nickname));
        assertEquals("120", text(main, R.id.user_manager_tv_credits));
        // The tab's fragment is found by type among the support fragments so its tutorial handler
        // can be checked.
        UserManageFragment tab = (UserManageFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UserManageFragment).findFirst().get();
        assertNotNull("the guide to doctor registration", tab.mTutorialHandler);
        click(main, R.id.user_manager_img_bar);
        // Clicking the bar button reveals the QR code image.
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_manager_img_bar_code).getVisibility());

        click(main, R.id.user_manager_linear_top);
        ModifyUserInfoActivity info = open(main, ModifyUserInfoActivity.class);
        click(info, R.id.modify_user_info_btn_exit);
        // Confirming the exit dialog clears both the in-memory user and the local user table.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertNull(app().userBean);
        assertNull(DbUserData.getUserData(app()));
    }

    @Test
    public void doctorsQrCodeOnTheUserTab() throws Exception {
        // User 2 is the seeded doctor account, with 860 points and an approved certification.
        loggedIn(2);
        MainActivity main = userTab();
        assertEquals("860", text(main, R.id.user_manager_tv_credits));
        assertEquals("审核通过", text(main, R.id.user_manager_tv_certificated_state));
        ImageView code = (ImageView) main.findViewById(R.id.user_manager_img_bar_code);
        click(main, R.id.user_manager_img_bar);
        waitUntil("the QR code", () -> code.getVisibility() == View.VISIBLE);

        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are copied row by row into one array. ZXing's QRCodeReader
        // decodes them after HybridBinarizer turns them into black and white.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The decoded text is the failure message, so a mismatch shows what the code actually
        // held.
        assertTrue(read, read.startsWith(UserManageFragment.DOCTOR_QR_BASE_URL));
    }

    @Test
    public void logInRefusesEmptyOrBadInputAndWrongOrBlockedAccounts() {
        launch();
        LoginActivity login = start(LoginActivity.class);
        // Each case is a phone, a password and the snackbar text expected. The first four are
        // caught on the device: an empty phone, a 10-digit phone, an empty password and a
        // 5-character password. The last two go to the server and get the same message.
        String[][] cases = {
                {"", "123456", "请填写手机号码"},
                {"1381234567", "123456", "请填写正确手机号码"},
                {"13812345678", "", "请填写密码"},
                {"13812345678", "12345", "密码最少6位数"},
                {"13812345678", "1234567", "手机号或密码错误"},
                {"13611112222", "654321", "手机号或密码错误"},
        };
        for (String[] c : cases) {
            type(login, R.id.login_edit_phone, c[0]);
            type(login, R.id.login_edit_passwd, c[1]);
            click(login, R.id.login_btn_login);
            waitUntil(c[2], () -> c[2].equals(snackbarText()));
            // Dismissing the snackbar keeps the next case from matching text left over from the
            // previous case.
            SnackbarManager.dismiss();
        }
        assertNull(app().userBean);
        assertNull(DbUserData.getUserData(app()));
    }

    @Test
    public void registrationRefusesBadOrUsedPhonesWrongCodesAndUnequalPasswords() {
        launch();
        // register_type 0 is passed directly, since this test skips the type selection screen.
        RegisterActivity register = start(RegisterActivity.class,
                new Intent(app(), RegisterActivity.class).putExtra("register_type", 0));
        type(register, R.id.register_edit_phone, "1370000");
        click(register, R.id.register_btn_get_code);
        // This is checked without waiting because a short phone number is refused before any
        // request is sent.
        assertEquals("请填写正确手机号码", snackbarText());
        type(register, R.id.register_edit_phone, "13812345678");
        click(register, R.id.register_btn_get_code);
        waitUntil("the used phone", () -> "该手机已经注册过!".equals(snackbarText()));
        // After the server refuses a registered phone, the code button is usable again.
        assertTrue(register.findViewById(R.id.register_btn_get_code).isEnabled());

        type(register, R.id.register_edit_phone, "13700001113");
        click(register, R.id.register_btn_get_code);
        waitUntil("the code", () -> app().lastCountDownTime != -1);
        // A 2-digit code is refused on the device, so the assertion on the next line needs no
        // wait.
        type(register, R.id.register_edit_authorize_code, "12");
        click(register, R.id.register_btn_register);
        assertEquals("请填写正确的验证码", snackbarText());
        // If the stored code is 000000 then 111111 is used, otherwise 000000, so the code is
        // always wrong.
        String wrong = smsCode("13700001113").equals("000000") ? "111111" : "000000";
        type(register, R.id.register_edit_authorize_code, wrong);
        type(register, R.id.register_edit_passwd, "pass1234");
        type(register, R.id.register_edit_repasswd, "pass4321");
        type(register, R.id.register_edit_username, "小李");
        click(register, R.id.register_btn_register);
        // The unequal passwords are caught before the code is sent. Only after the second password
        // is corrected does the wrong code reach the server.
        assertEquals("两次密码不一致!", snackbarText());
        type(register, R.id.register_edit_repasswd, "pass1234");
        click(register, R.id.register_btn_register);
        waitUntil("the wrong code", () -> "校验验证码失败".equals(snackbarText()));
        // The failed code check leaves no user row for the phone.
        assertNull(UserArea.users(server).first("phonenumber", "13700001113"));
    }

    @Test
    public void resetAndBindingRefuseUnknownOrUsedPhonesAndWrongCodes() {
        loggedIn(1);
        ResetPasswordActivity reset = start(ResetPasswordActivity.class);
        type(reset, R.id.reset_password_edit_phone, "13700009999");
        tap(reset, R.id.reset_password_btn_get_code);
        // Asking for a code for an unknown phone fails on the server side.
        waitUntil("the unknown phone", () -> "获取验证码失败".equals(snackbarText()));
        type(reset, R.id.reset_password_edit_phone, "13812345678");
        tap(reset, R.id.reset_password_btn_get_code);
        waitUntil("the code", () -> app().lastCountDownTime != -1);
        type(reset, R.id.reset_password_edit_authorize_code, smsCode("13812345678").equals("000000") ? "111111" : "000000");
        type(reset, R.id.reset_password_edit_passwd, "newpass1");
        tap(reset, R.id.reset_password_btn_reset_password);
        waitUntil("the wrong code", () -> "修改密码失败".equals(snackbarText()));
        // The wrong code leaves the seeded password in place.
        assertEquals("123456", serverUser(1).getString("passwd"));
        reset.finish();

        // Resetting to -1 means the later waitUntil condition on lastCountDownTime needs a fresh
        // code request. Otherwise it would pass at once on the value left by the reset screen.
        app().lastCountDownTime = -1;
        BindingPhoneActivity bind = start(BindingPhoneActivity.class);
        type(bind, R.id.binding_phone_edit_phone, "13987654321");
        tap(bind, R.id.binding_phone_btn_get_code);
        // Binding a number that belongs to another account is refused before any code is sent.
        waitUntil("the used phone", () -> "该手机已经注册过!".equals(snackbarText()));
        type(bind, R.id.binding_phone_edit_phone, "13700004444");
        tap(bind, R.id.binding_phone_btn_get_code);
        waitUntil("the code", () -> app().lastCountDownTime != -1);
        type(bind, R.id.binding_phone_edit_authorize_code, smsCode("13700004444").equals("000000") ? "111111" : "000000");
        tap(bind, R.id.binding_phone_btn_confirm);
        waitUntil("the wrong code", () -> "绑定手机失败".equals(snackbarText()));
        // The wrong code leaves the bound number as it was.
        assertEquals("13812345678", serverUser(1).getString("phonenumber"));
    }

    @Test
    public void changePasswordRefusesUnequalOrUnchangedPasswordsAndAWrongOldOne() {
        loggedIn(1);
        // The user tab is opened first so the user is reloaded from the server before the password
        // screen is used.
        userTab();
        ModifyPasswdActivity modify = start(ModifyPasswdActivity.class);
        // Each case is the old password, the new password twice, and the expected snackbar. The
        // first three are refused on the device, and only the wrong old password reaches the
        // server.
        String[][] cases = {
                {"123456", "abc12345", "abc54321", "新密码不一致."},
                {"123456", "123456", "123456", "新旧密码一致."},
                {"", "abc12345", "abc12345", "请填写原密码."},
                {"654321", "abc12345", "abc12345", "修改密码失败."},
        };
        for (String[] c : cases) {
            type(modify, R.id.modify_passwd_edit_original_passwd, c[0]);
            type(modify, R.id.modify_passwd_edit_new_passwd_0, c[1]);
            type(modify, R.id.modify_passwd_edit_new_passwd_1, c[2]);
            tap(modify, R.id.modify_passwd_btn_confirm);
            waitUntil(c[3], () -> c[3].equals(snackbarText()));
            SnackbarManager.dismiss();
        }
        // None of the cases may change the stored password.
        assertEquals("123456", serverUser(1).getString("passwd"));
    }
}
