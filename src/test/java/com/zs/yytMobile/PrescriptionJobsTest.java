/*
 * Robolectric tests for prescriptions and doctor certification, run against the stub server. In
 * this class, login also writes the user into the local user data and then runs LaunchActivity, so
 * screens started later find the user both in memory and on disk. The tests cover a doctor writing
 * a prescription, the patient reading prescriptions and uploading a photographed one, and a user
 * or a new registrant applying to be a doctor. The camera is answered by writing a real JPEG at
 * the path the screen asked for. Taps on screens with a double-tap guard go through confirm, which
 * sleeps before each click.
 */
package com.zs.yytMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zs.yytMobile.activity.AddPrescriptionActivity;
import com.zs.yytMobile.activity.CreatePrescriptionActivity;
import com.zs.yytMobile.activity.CreatePrescriptionSelectDrugsActivity;
import com.zs.yytMobile.activity.DoctorIdentityCertificationInfoActivity;
import com.zs.yytMobile.activity.DoctorIdentityCertificationPrimaryActivity;
import com.zs.yytMobile.activity.LaunchActivity;
import com.zs.yytMobile.activity.MainActivity;
import com.zs.yytMobile.activity.RegisterSuccessActivity;
import com.zs.yytMobile.activity.ManagePrescriptionActivity;
import com.zs.yytMobile.activity.PrescriptionDrugsListActivity;
import com.zs.yytMobile.activity.UploadDoctorInfoActivity;
import com.zs.yytMobile.activity.ViewPictureActivity;
import com.zs.yytMobile.activity.ViewPrescriptionActivity;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.db.DbUserData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.AskDoctorArea;
import stubserver.UserArea;

/** Prescriptions and doctor certification. */
public class PrescriptionJobsTest extends JobTestBase {

    /** Logs the seeded user in as LoginActivity leaves it, then runs the app's start-up. */
    private void login(int userid) {
        // Copies the seeded row into a new bean through JSON text, so later changes to the bean
        // leave the server's row as it is.
        UserBean user = JSON.parseObject(UserArea.users(server).get(userid).toJSONString(), UserBean.class);
        app().userBean = user;
        // The user is stored in the local user data before LaunchActivity starts, so its start-up
        // sees this user; calling login again replaces both copies.
        DbUserData.addUserData(user, app());
        start(LaunchActivity.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads from the whole window, so views inside dialogs attached to it are not searched.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Each check calls idleFor(100) before comparing, giving posted work and server answers time
     * to change the snackbar between polls.
     */
    private static void waitForBar(String text) {
        waitUntil("message " + text, () -> {
            idleFor(100);
            return text.equals(snackbarText());
        });
    }

    private static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ListView list, int position) {
        // measure(0, 0) uses unspecified size in both directions. The list is then laid out 5000
        // pixels tall before a fresh row is built from the adapter.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.getAdapter().getView(position, null, list);
    }

    private <T extends Activity> T open(Activity from, Class<T> type) {
        // Asserts that a screen was started and that it is the expected class before starting it,
        // so a wrong or missing navigation fails here rather than later.
        Intent next = nextStarted(from);
        assertNotNull("a screen was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** Answers the camera the screen asked for with a photo written where it asked. */
    private static void takePhoto(Activity screen) throws IOException {
        // Takes the camera request the screen recorded. A NullPointerException follows if that
        // request has no EXTRA_OUTPUT Uri.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Makes the parent folders first, because the file is written straight to the path the
        // screen chose.
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        // Writes a 64 by 48 bitmap as JPEG at quality 90, so the screen reads back a file that
        // decodes.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries no data, because the screen is expected to read the photo from the
        // path it gave the camera.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    // ---- prescriptions ----

    private CreatePrescriptionActivity createFor(int doctor, int patient) {
        // userid is the doctor writing the prescription and friendid the patient it is for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatePrescriptionActivity.class);
        intent.putExtra("userid", doctor);
        intent.putExtra("friendid", patient);
        return start(CreatePrescriptionActivity.class, intent);
    }

    /** Picks the first drug found for the name in the drug picker and brings it back. */
    private void addDrug(CreatePrescriptionActivity create, String name) {
        // The add button starts the picker for a result. The picker is started from that recorded
        // request, and its result is handed back to the form at the end.
        click(create, R.id.cp_btn_add);
        ShadowActivity.IntentForResult request = shadowOf(create).getNextStartedActivityForResult();
        CreatePrescriptionSelectDrugsActivity pick = start(CreatePrescriptionSelectDrugsActivity.class, request.intent);
        ((EditText) pick.findViewById(R.id.edittext_search)).setText(name);
        // Lets time pass after typing, before the result list is awaited.
        idleFor(1100);
        ListView found = (ListView) pick.findViewById(R.id.cp_search_listview_result);
        waitUntil("drugs found", () -> found.getAdapter().getCount() > 0);
        // The first result row must show the tip for a drug sold outside the user's nearby
        // pharmacies.
        assertEquals("用户身边药店以外有售", text(row(found, 0), R.id.listview_item_cp_tip));
        clickItem(found, 0);
        click(pick, R.id.cp_btn_save);
        assertTrue(pick.isFinishing());
        // Forwards the picker's own result code and intent to the form, as the system would when
        // the picker finishes.
        shadowOf(create).receiveResult(request.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    @Test
    public void doctorWritesAPrescriptionForThePatientWithDrugsCountsAndNotes() {
        login(2);
        CreatePrescriptionActivity create = createFor(2, 1);
        type(create, R.id.cp_edit_title, "退烧建议");
        type(create, R.id.cp_edit_desc, "体温超过38.5度时服用");
        addDrug(create, "芬必得");
        ListView drugs = (ListView) create.findViewById(R.id.cp_listview_drugs);
        View drug = row(drugs, 0);
        // One tap on plus raises the row's count, and the saved detail then holds count 2.
        drug.findViewById(R.id.listview_item_cp_plus).performClick();
        ((EditText) drug.findViewById(R.id.listview_item_cp_desc)).setText("一次一粒, 一日两次");
        click(create, R.id.cp_btn_save);
        // The form finishes only after the server has stored the prescription.
        waitUntil("the prescription saved", create::isFinishing);

        // The new prescription's id comes back as "pid". A missing extra gives -1, and no
        // prescription is found under it.
        int pid = shadowOf(create).getResultIntent().getIntExtra("pid", -1);
        JSONObject saved = AskDoctorArea.prescriptions(server).get(pid);
        assertEquals(1, saved.getIntValue("userid"));
        assertEquals(2, saved.getIntValue("doctorid"));
        assertEquals("退烧建议", saved.getString("prescriptiontitle"));
        JSONObject detail = saved.getJSONArray("details").getJSONObject(0);
        // drugid 2 is the first drug the search returned for the typed name.
        assertEquals(2, detail.getIntValue("drugid"));
        assertEquals(2, detail.getIntValue("count"));
        assertEquals("一次一粒, 一日两次", detail.getString("note"));
    }

    @Test
    public void prescriptionFormNeedsTitleDrugsAndNotesAndOnlyADoctorMaySaveIt() {
        login(2);
        CreatePrescriptionActivity create = createFor(2, 1);
        // Checks run in order: the title, then at least one drug, then a note for each drug. Each
        // save stops at the first one missing.
        click(create, R.id.cp_btn_save);
        waitForBar("请填写用药建议标题！");
        type(create, R.id.cp_edit_title, "退烧建议");
        type(create, R.id.cp_edit_desc, "多喝水");
        click(create, R.id.cp_btn_save);
        waitForBar("请添加药品后再提交！");
        addDrug(create, "感康");
        idleFor(4000); // 上一条提示消失后
        click(create, R.id.cp_btn_save);
        waitForBar("请添加药品的描述，比如用法用量信息！");

        login(1); // 普通用户不能开处方
        // 1203 is used as the patient, and the test then checks that no prescription was stored
        // for that user.
        create = createFor(1, 1203);
        type(create, R.id.cp_edit_title, "退烧建议");
        type(create, R.id.cp_edit_desc, "多喝水");
        addDrug(create, "感康");
        ((EditText) row((ListView) create.findViewById(R.id.cp_listview_drugs), 0).findViewById(R.id.listview_item_cp_desc)).setText("一次一片");
        click(create, R.id.cp_btn_save);
        waitForBar("您不是医生，没有开处方的权利！");
        assertTrue(AskDoctorArea.prescriptions(server).where("userid", 1203).isEmpty());
    }

    @Test
    public void patientSeesPrescriptionsTheDoctorsDrugsAndTheUploadedPictures() {
        login(1);
        ManagePrescriptionActivity manage = start(ManagePrescriptionActivity.class);
        ListView list = (ListView) manage.findViewById(R.id.manage_prescription_listview);
        // User 1 has two entries: the doctor's prescription at position 0 and an uploaded
        // prescription at position 1.
        waitUntil("the prescriptions", () -> list.getAdapter().getCount() == 2);

        // The doctor's prescription opens the drug list, whose title, doctor and two drug rows are
        // filled once the server answers.
        clickItem(list, 0); // 医生开的处方 (newest)
        PrescriptionDrugsListActivity drugs = open(manage, PrescriptionDrugsListActivity.class);
        waitUntil("the prescription", () -> "感冒用药建议".equals(text(drugs, R.id.p_title)));
        assertEquals("李建华", text(drugs, R.id.p_doctorname));
        assertEquals(2, ((ListView) drugs.findViewById(R.id.p_drugslist_listview)).getAdapter().getCount());

        clickItem(list, 1); // 上传的处方笺
        // The uploaded prescription opens the picture view, with one grid child per uploaded
        // image.
        ViewPrescriptionActivity pictures = open(manage, ViewPrescriptionActivity.class);
        assertEquals("2015-02-01", text(pictures, R.id.view_prescription_txt_date));
        assertEquals("医院开的降压药处方", text(pictures, R.id.view_prescription_txt_detail));
        GridLayout grid = (GridLayout) pictures.findViewById(R.id.view_prescription_gridview);
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(1).performClick();
        ViewPictureActivity picture = open(pictures, ViewPictureActivity.class);
        // Tapping the second picture opens the viewer with that image's stored path as the "path"
        // extra.
        assertEquals("upload/prescription/1200_1.jpg", picture.getIntent().getStringExtra("path"));
    }

    private static void pickDate(AddPrescriptionActivity add, int year, int month, int day) {
        // Goes through confirm because the date button ignores taps that come too soon after the
        // previous one.
        confirm(add, R.id.add_prescription_btn_select_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months start at 0, so 2 means March. The button then shows "2015-03-5": the month is
        // padded, the day is not.
        date.getDatePicker().updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void patientUploadsAPrescriptionPhotoWithDateAndDetailAfterTheFormChecks() throws IOException {
        login(1);
        ManagePrescriptionActivity manage = start(ManagePrescriptionActivity.class);
        ListView list = (ListView) manage.findViewById(R.id.manage_prescription_listview);
        waitUntil("the prescriptions", () -> list.getAdapter().getCount() == 2);
        click(manage, R.id.manage_prescription_btn_select);
        ShadowActivity.IntentForResult request = shadowOf(manage).getNextStartedActivityForResult();
        AddPrescriptionActivity add = start(AddPrescriptionActivity.class, request.intent);

        // Save checks in order: the detail text, then a picture, then a date. Each stops at the
        // first missing one.
        add.findViewById(R.id.btn_right).performClick();
        waitForBar("请输入处方详细再重试保存");
        type(add, R.id.add_prescription_edit_detail, "社区医院开的胃药");
        add.findViewById(R.id.btn_right).performClick();
        waitForBar("请选择相关图片后重试保存");
        GridView grid = (GridView) add.findViewById(R.id.add_prescription_gridview);
        // Cell 0 is where a picture is added; its menu offers the camera or the album.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_gridview_item_add_prescription_display).performClick();
        Dialog source = ShadowDialog.getLatestDialog();
        source.findViewById(R.id.btn_top).performClick(); // 拍照
        takePhoto(add);
        // After one photo the grid holds two cells.
        assertEquals(2, grid.getAdapter().getCount());
        add.findViewById(R.id.btn_right).performClick();
        waitForBar("请选择时间后重试保存");
        // A date after today is refused, and the button keeps showing the last accepted date.
        pickDate(add, 2099, 0, 1);
        waitForBar("日期不能超过今天，请重新选择");
        pickDate(add, 2015, 2, 5);
        assertEquals("2015-03-5", text(add, R.id.add_prescription_btn_select_date));
        pickDate(add, 2099, 0, 1); // refused again: the date shown stays the one sent
        assertEquals("2015-03-5", text(add, R.id.add_prescription_btn_select_date));

        add.findViewById(R.id.btn_right).performClick();
        waitUntil("the upload", add::isFinishing);
        JSONObject saved = AskDoctorArea.cases(server).first("casedesc", "社区医院开的胃药");
        // The accepted date is stored in milliseconds as treattime, and it formats back to
        // 2015-03-05.
        assertEquals("2015-03-05", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(saved.getLongValue("treattime"))));
        assertEquals(1, saved.getJSONArray("imagelist").size());
        // The form's result is handed back to the list screen, which then shows the new upload as
        // a third row.
        shadowOf(manage).receiveResult(request.intent, shadowOf(add).getResultCode(), null);
        waitUntil("the list with the upload", () -> list.getAdapter().getCount() == 3);
    }

    // ---- doctor certification ----

    private static void fillCertification(Activity screen, String license, String idNumber) {
        // Every field is filled on each call, so only the licence number and the id number change
        // between attempts.
        type(screen, R.id.doctor_identity_centification_info_edit_name, "张晓明");
        type(screen, R.id.doctor_identity_centification_info_edit_license_number, license);
        type(screen, R.id.doctor_identity_centification_info_edit_id_number, idNumber);
        type(screen, R.id.doctor_identity_centification_info_edit_hospital, "成都市第三人民医院");
        type(screen, R.id.doctor_identity_centification_info_edit_office, "内分泌科");
        type(screen, R.id.doctor_identity_centification_info_edit_description, "主治医师, 擅长糖尿病.");
    }

    /** Taps like a person, not faster than the screens' double-tap guard lets through. */
    private static void confirm(Activity screen, int id) {
        try {
            // 600 ms is longer than the gap the screens' double-tap guard demands between taps.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        click(screen, id);
    }

    @Test
    public void userBecomesADoctorByCertificationAndCannotResubmitWhileUnderReview() throws IOException {
        login(1);
        DoctorIdentityCertificationInfoActivity form = start(DoctorIdentityCertificationInfoActivity.class);
        // "SC12345" and "1C12345678" are both refused as licence numbers, while "SC1234567890"
        // passes. A 14-digit id number is refused, and an 18-character one passes.
        fillCertification(form, "SC12345", "510104199005120011");
        confirm(form, R.id.doctor_identity_centification_info_btn_confirm);
        waitForBar("请填写正确执业证号");
        fillCertification(form, "1C12345678", "510104199005120011");
        confirm(form, R.id.doctor_identity_centification_info_btn_confirm);
        waitForBar("请填写正确执业证号");
        fillCertification(form, "SC1234567890", "51010419900512");
        confirm(form, R.id.doctor_identity_centification_info_btn_confirm);
        waitForBar("请填写正确的身份证号");
        fillCertification(form, "SC1234567890", "510104199005120011");
        confirm(form, R.id.doctor_identity_centification_info_btn_confirm);
        waitForBar("请选择需要上传的身份证");

        // The photo button only opens the source menu; btn_top is the camera option.
        confirm(form, R.id.doctor_identity_centification_info_img_id);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_top).performClick();
        takePhoto(form);
        // The photo is set on the screen after it is read, so the test waits for a bitmap.
        waitUntil("the id photo", () -> ((android.widget.ImageView) form.findViewById(R.id.doctor_identity_centification_info_img_id)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        confirm(form, R.id.doctor_identity_centification_info_btn_confirm);
        // Confirming warns that the identity becomes a doctor's, and accepting it sends the
        // application.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick(); // 身份将转换为医生
        waitUntil("the certification sent", form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), nextStarted(form).getComponent().getClassName());
        // After sending, the in-memory user is already marked as a doctor. The stored approval has
        // checkstate 0 and there are no apply rows for user 1.
        assertEquals(1, app().userBean.getIsdoctor());
        JSONObject info = AskDoctorArea.approveInfos(server).first("userid", 1);
        assertEquals("SC1234567890", info.getString("practicenum"));
        assertEquals(0, info.getIntValue("checkstate"));
        assertTrue(AskDoctorArea.applies(server).where("applyuserid", 1).isEmpty());

        DoctorIdentityCertificationInfoActivity again = start(DoctorIdentityCertificationInfoActivity.class);
        // Reopening the form loads the pending record: the licence is filled in, and the button
        // shows the review state and is disabled.
        waitUntil("the record", () -> "审核中".equals(text(again, R.id.doctor_identity_centification_info_btn_confirm)));
        assertEquals("SC1234567890", text(again, R.id.doctor_identity_centification_info_edit_license_number));
        assertTrue(!again.findViewById(R.id.doctor_identity_centification_info_btn_confirm).isEnabled());
    }

    /** Picks, from the album, a photo whose file cannot be read, and waits for the screen to put its add picture back. */
    private static void pickUnreadablePhoto(Activity screen, int id) {
        confirm(screen, id);
        // btn_bottom is the album option in the source menu.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom).performClick(); // 从手机相册选择
        ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        // The album answers with a file Uri that does not exist, so reading the photo fails.
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such/id.jpg"))));
        android.widget.ImageView photo = (android.widget.ImageView) screen.findViewById(id);
        // The test passes only when the image is again the drawable built from R.drawable.ic_add.
        waitUntil("the add picture", () -> photo.getDrawable() != null
                && shadowOf(photo.getDrawable()).getCreatedFromResId() == R.drawable.ic_add);
    }

    @Test
    public void anIdPhotoThatCannotBeReadPutsTheAddPictureBack() {
        login(1);
        DoctorIdentityCertificationInfoActivity form = start(DoctorIdentityCertificationInfoActivity.class);
        pickUnreadablePhoto(form, R.id.doctor_identity_centification_info_img_id);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadDoctorInfoActivity.class);
        // Every extra this screen reads is set to "x", so the screen can start without a previous
        // registration step.
        for (String extra : new String[]{"name", "license_num", "id_number", "description", "hospital", "office",
                "password", "phone_number", "username", "authorize_code"}) {
            intent.putExtra(extra, "x");
        }
        pickUnreadablePhoto(start(UploadDoctorInfoActivity.class, intent), R.id.upload_doctor_info_img_id);
    }

    @Test
    public void doctorRegistersWithCertificationDataAndAnIdPhoto() throws IOException {
        // Seeds a code already validated for the phone number, the state the register page leaves
        // behind.
        JSONObject code = new JSONObject(); // 注册页已校验过的验证码
        code.put("phonenumber", "13700001234");
        code.put("code", "246810");
        code.put("validated", true);
        UserArea.smsCodes(server).insert(code);
        // The app starts with no user logged in, as it would for a person who is registering.
        start(LaunchActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorIdentityCertificationPrimaryActivity.class);
        intent.putExtra("password", "pass1234");
        intent.putExtra("phone_number", "13700001234");
        intent.putExtra("username", "吴医生");
        intent.putExtra("register_type", 1);
        intent.putExtra("authorize_code", "246810");
        DoctorIdentityCertificationPrimaryActivity primary = start(DoctorIdentityCertificationPrimaryActivity.class, intent);
        type(primary, R.id.doctor_identity_centification_primary_edit_name, "吴伟");
        // "SC99" is refused as a licence number, and "SC99887766" passes and opens the upload
        // screen.
        type(primary, R.id.doctor_identity_centification_primary_edit_license_number, "SC99");
        type(primary, R.id.doctor_identity_centification_primary_edit_id_number, "510104198001010033");
        type(primary, R.id.doctor_identity_centification_primary_edit_hospital, "成都市第五人民医院");
        type(primary, R.id.doctor_identity_centification_primary_edit_office, "骨科");
        type(primary, R.id.doctor_identity_centification_primary_edit_description, "副主任医师.");
        confirm(primary, R.id.doctor_identity_centification_primary_btn_confirm);
        waitForBar("请填写正确执业证号");
        type(primary, R.id.doctor_identity_centification_primary_edit_license_number, "SC99887766");
        confirm(primary, R.id.doctor_identity_centification_primary_btn_confirm);
        UploadDoctorInfoActivity upload = open(primary, UploadDoctorInfoActivity.class);

        confirm(upload, R.id.upload_doctor_info_btn_confirm);
        waitForBar("请选择需要上传的身份证");
        confirm(upload, R.id.upload_doctor_info_img_id);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_top).performClick();
        takePhoto(upload);
        waitUntil("the id photo", () -> ((android.widget.ImageView) upload.findViewById(R.id.upload_doctor_info_img_id)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        confirm(upload, R.id.upload_doctor_info_btn_confirm);
        waitUntil("the registration", upload::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Intent success = nextStarted(upload);
        assertEquals(RegisterSuccessActivity.class.getName(), success.getComponent().getClassName());
        // The success screen is told the account is a doctor's. The server has a new user row
        // marked as a doctor, and the app's user is that new account.
        assertEquals(1, success.getIntExtra("is_doctor", 0));
        JSONObject doctor = UserArea.users(server).first("phonenumber", "13700001234");
        assertEquals(1, doctor.getIntValue("isdoctor"));
        assertEquals(doctor.getIntValue("userid"), app().userBean.getUserid());
        JSONObject info = AskDoctorArea.approveInfos(server).first("userid", doctor.getIntValue("userid"));
        assertEquals("SC99887766", info.getString("practicenum"));
        // The approval record stores the licence number and a non-null id photo URL.
        assertNotNull(info.getString("idurl"));

        // the new doctor's user tab: a new account's points; the code waits for the review
        MainActivity main = start(MainActivity.class);
        ((android.widget.RadioButton) main.findViewById(R.id.main_radio_user_manage)).setChecked(true);
        // Checking the user tab shows the review state and 500 credits for the new account.
        waitUntil("the user tab", () -> "审核中".equals(text(main, R.id.user_manager_tv_certificated_state)));
        assertEquals("500", text(main, R.id.user_manager_tv_credits));
        for (int tap = 0; tap < 2; tap++) { // the first tap may still be asking for the doctor's data
            confirm(main, R.id.user_manager_img_bar);
            // The condition holds at once, so this only lets one waitUntil pass run pending work
            // between the taps.
            waitUntil("the doctor's data", () -> true);
        }
        // While the review is pending, the bar tap shows a message and the code image stays GONE.
        assertEquals("认证资料审核通过之后方能展示您的专属二维码", snackbarText());
        assertEquals(View.GONE, main.findViewById(R.id.user_manager_img_bar_code).getVisibility());
    }
}
