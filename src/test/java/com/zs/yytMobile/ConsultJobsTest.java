/*
 * Robolectric tests of the consultation and doctor screens: history and payment, diagnosis
 * templates, scores, patients, finding and sharing a doctor, and pharmacy orders. They run against
 * a stub server through ConsultArea, AskDoctorArea, ShopArea, LookupArea and UserArea. loggedIn
 * runs LaunchActivity, then puts a parsed copy of the server's user row, with a token written into
 * that row, into memory and the user table. Payment goes through PaymentClient, whose answerer a
 * test may replace with a lambda returning a result string; unplugPayment resets it after every
 * test. Screens move on through started intents that open() checks and starts, and results come
 * back through receiveResult. Assertions check both the screen and the server rows the action
 * changed.
 */
package com.zs.yytMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zs.yytMobile.activity.AddPatientActivity;
import com.zs.yytMobile.activity.DoctorInfoActivity;
import com.zs.yytMobile.activity.DoctorShareActivity;
import com.zs.yytMobile.activity.FindDoctorActivity;
import com.zs.yytMobile.activity.NearbyDrugStoreOneKeyActivity;
import com.zs.yytMobile.activity.NearbyDrugstoreActivity;
import com.zs.yytMobile.activity.PlaceOrderSuccessActivity;
import com.zs.yytMobile.activity.SelectPharmacyActivity;
import com.zs.yytMobile.activity.WebShowDrugListActivity;
import com.zs.yytMobile.activity.AskDoctorHistoryActivity;
import com.zs.yytMobile.activity.DiagnosticAdviceActivity;
import com.zs.yytMobile.activity.DoctorScoreListActivity;
import com.zs.yytMobile.activity.FillInDiseaseInfoActivity;
import com.zs.yytMobile.activity.FillInPatientInfoActivity;
import com.zs.yytMobile.activity.LaunchActivity;
import com.zs.yytMobile.activity.ScoreDoctorActivity;
import com.zs.yytMobile.bean.DoctorInfoBean;
import com.zs.yytMobile.bean.DoctorPharmacyBean;
import com.zs.yytMobile.bean.PharmacyBean;
import com.zs.yytMobile.bean.PatientBean;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.db.DbUserData;
import com.zs.yytMobile.util.AccountUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import payservice.PaymentClient;
import stubserver.AskDoctorArea;
import stubserver.ConsultArea;
import stubserver.LookupArea;
import stubserver.ShopArea;
import stubserver.UserArea;

/** The doctor screens (find a doctor, consultation history and payment, templates, scores, sharing, patients, orders). */
public class ConsultJobsTest extends JobTestBase {

    @After
    public void unplugPayment() {
        // Without an answerer, paying ends in the payment-failed message the first history test
        // expects. Resetting it keeps one test's answers out of the next.
        PaymentClient.setAnswerer(null);
    }

    /** Logs the seeded user in as LoginActivity does: the server's user in memory and in the user table. */
    private UserBean loggedIn(int userid) {
        // Runs the app's start-up before the user is set, unlike the other test class, which sets
        // the user first.
        start(LaunchActivity.class);
        JSONObject row = UserArea.users(server).get(userid);
        // The token is put into the server's own row, so the stub server's user row keeps it
        // afterwards.
        row.put("token", "token" + userid);
        // Parsing the JSON text gives a new UserBean, separate from the server row.
        UserBean user = JSON.parseObject(row.toJSONString(), UserBean.class);
        app().userBean = user;
        DbUserData.addUserData(user, app());
        return user;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText replaces the field's text directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void waitForBar(String text) {
        // A plain waitUntil without moving the looper clock, unlike the other test class's
        // version. Delayed work needs an explicit idleFor.
        waitUntil("message " + text, () -> text.equals(snackbarText()));
    }

    /** Lays the list out and returns its row at position (header rows count). */
    private static android.view.View row(ListView list, int position) {
        // Lays the list out, then builds a fresh row with getView and a null convertView, so the
        // row reflects the adapter's current data.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.getAdapter().getView(position, null, list);
    }

    private static void clickItem(AdapterView<?> list, int position) {
        // Same call as in the other class: a null view and an id equal to the position, then the
        // tasks due now are run.
        list.performItemClick(null, position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T open(Activity from, Class<T> type) {
        // Fails with a message when nothing was started, then checks the class and starts that
        // very intent, so its extras reach the new screen.
        Intent next = nextStarted(from);
        assertNotNull("a screen was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    // ---- consultation history and payment ----

    private AskDoctorHistoryActivity history() {
        // All four doctor extras are read by the screen. Without them it finishes at once, as the
        // last payment test shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AskDoctorHistoryActivity.class);
        intent.putExtra("doctoruserid", 2);
        intent.putExtra("doctorid", 1);
        intent.putExtra("doctortype", 1);
        intent.putExtra("doctorname", "李建华");
        AskDoctorHistoryActivity screen = start(AskDoctorHistoryActivity.class, intent);
        // Moving the clock 300 ms first lets the screen's delayed load run before polling begins.
        idleFor(300);
        ListView list = (ListView) screen.findViewById(R.id.ask_doctor_history_listview);
        // More than two rows means records have arrived, because the count already includes header
        // and footer rows.
        waitUntil("records", () -> list.getAdapter().getCount() > 2);
        return screen;
    }

    private static String status(AskDoctorHistoryActivity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.ask_doctor_history_listview);
        return ((TextView) row(list, position).findViewById(R.id.tv_item_consult_record_status)).getText().toString();
    }

    @Test
    public void historyListsTheRecordsAndPayingWithTheStandInFailsAndChangesNothing() {
        loggedIn(1);
        AskDoctorHistoryActivity screen = history();
        assertEquals("李建华(健康管理师)", text(screen, R.id.ask_doctor_history_name));
        ListView list = (ListView) screen.findViewById(R.id.ask_doctor_history_listview);
        // Three records plus the list's header and footer rows.
        assertEquals(3 + list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getAdapter().getCount());
        // Positions 1 to 3 hold the three seeded records: unpaid, ongoing and ended.
        assertEquals("未支付", status(screen, 1));
        assertEquals("咨询中", status(screen, 2));
        assertEquals("已结束", status(screen, 3));

        // Tapping the unpaid record starts payment. With no answerer set it fails.
        clickItem(list, 1);
        waitForBar("支付失败");
        // A failed payment leaves record 1301 unpaid on the server (status 0).
        assertEquals(0, ConsultArea.records(server).get(1301).getIntValue("status"));

        // the doctor's name leads to a new consultation with that doctor
        click(screen, R.id.ask_doctor_history_relative_top_container);
        Intent next = nextStarted(screen);
        assertEquals(FillInPatientInfoActivity.class.getName(), next.getComponent().getClassName());
        // The new consultation starts with the doctor bean whose userid matches the doctoruserid
        // extra.
        assertEquals(2, ((DoctorInfoBean) next.getParcelableExtra("doctorinfobean")).getUserid());
    }

    @Test
    public void aPaidAnswerIsConfirmedWithTheServerAndTheRecordShowsPaid() {
        loggedIn(1);
        final String[] order = new String[1];
        // The answerer keeps the order string it was given so the amount can be checked
        // afterwards.
        PaymentClient.setAnswerer(orderInfo -> {
            order[0] = orderInfo;
            // Copies the trade order out of the request: 12 is the length of "tradeOrder={", and
            // the first '}' must close it. For "tradeOrder={1301_1301}" it copies 1301_1301.
            String trade = orderInfo.substring(orderInfo.indexOf("tradeOrder={") + 12, orderInfo.indexOf('}'));
            // 9000 with the same trade order is a paid answer, which the screen confirms with the
            // server.
            return "resultStatus={9000};memo={};result={ok};tradeOrder={" + trade + "}";
        });
        AskDoctorHistoryActivity screen = history();
        clickItem((ListView) screen.findViewById(R.id.ask_doctor_history_listview), 1);
        waitForBar("支付成功");
        // The order sent to payment carries the record's price, 20.00.
        assertTrue(order[0], order[0].contains("money={20.00}"));
        // Confirmation marks record 1301 paid (status 1) on the server.
        assertEquals(1, ConsultArea.records(server).get(1301).getIntValue("status"));
        idleFor(300);
        // The list is reloaded after a delay, so the clock is moved and the row is polled until it
        // shows the ongoing status.
        waitUntil("the paid record", () -> "咨询中".equals(status(screen, 1)));
    }

    @Test
    public void paymentsThatAreNotPaidConfirmNothing() {
        loggedIn(1);
        // pending (8000) and a paid answer without a trade order: no confirmation is sent
        PaymentClient.setAnswerer(orderInfo -> "resultStatus={8000};memo={};result={};tradeOrder={1301_1301}");
        AskDoctorHistoryActivity screen = history();
        ListView list = (ListView) screen.findViewById(R.id.ask_doctor_history_listview);
        clickItem(list, 1);
        waitForBar("支付结果确认中");
        // A paid status with an empty trade order is treated as a failure.
        PaymentClient.setAnswerer(orderInfo -> "resultStatus={9000};memo={};result={};tradeOrder={}");
        clickItem(list, 1);
        waitForBar("支付失败");
        // Neither answer sent a confirmation, so the record is still unpaid.
        assertEquals(0, ConsultArea.records(server).get(1301).getIntValue("status"));

        // a paid record opens the chat instead of paying; an ended one says how much is left
        clickItem(list, 3);
        assertEquals("您的会话已结束，如仍有不明之处，可向医生留言（仅限1条）", snackbarText());
        Intent chat = nextStarted(screen);
        assertEquals(1303, chat.getIntExtra("mid", 0));
        // The chat gets the record's id as "mid" and isfinish 1 for an ended consultation.
        assertEquals(1, chat.getIntExtra("isfinish", 0));

        // without the doctor's extras the screen closes at once
        AskDoctorHistoryActivity bad = Robolectric.buildActivity(AskDoctorHistoryActivity.class).create().get();
        assertTrue(bad.isFinishing());
    }

    // ---- diagnosis templates ----

    @Test
    public void templatesAreListedSavedDeletedAndTheAdviceReturned() {
        loggedIn(2);
        DiagnosticAdviceActivity screen = start(DiagnosticAdviceActivity.class);
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.add_advise);
        // Doctor 2 has two templates on the server, one row each.
        waitUntil("templates", () -> rows.getChildCount() == 2);
        assertEquals("按时服药，一周后复诊。", ((TextView) rows.getChildAt(0).findViewById(R.id.advise_demo_txt)).getText().toString());

        type(screen, R.id.advise_edit_content, "清淡饮食。");
        click(screen, R.id.save_diagnostic);
        // The saved template is added on the server and shown as a new row at the top.
        waitUntil("saved", () -> rows.getChildCount() == 3);
        assertEquals("清淡饮食。", ((TextView) rows.getChildAt(0).findViewById(R.id.advise_demo_txt)).getText().toString());
        // The server now holds three templates for user 2.
        assertEquals(3, ConsultArea.templates(server).where("userid", 2).size());

        // a tapped template is added to the advice
        rows.getChildAt(2).findViewById(R.id.diagnostic_rl).performClick();
        assertEquals("清淡饮食。多喝水，注意休息。", text(screen, R.id.advise_edit_content));

        // The delete icon of the top row, the template just saved, asks for confirmation in a
        // dialog.
        rows.getChildAt(0).findViewById(R.id.diagnostic_delete_iamge).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sure_btn_delete).performClick();
        waitUntil("deleted", () -> rows.getChildCount() == 2);
        // Deleting removes the template from the server too, leaving two. The advice text stays as
        // it was.
        assertEquals(2, ConsultArea.templates(server).where("userid", 2).size());

        click(screen, R.id.diagnostic_finish);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Finishing returns the advice text as the "result" extra with RESULT_OK.
        assertEquals("清淡饮食。多喝水，注意休息。", shadowOf(screen).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void emptyAdviceIsNeitherSavedNorReturned() {
        loggedIn(2);
        DiagnosticAdviceActivity screen = start(DiagnosticAdviceActivity.class);
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.add_advise);
        waitUntil("templates", () -> rows.getChildCount() == 2);
        // Saving an empty template is refused before any request is made.
        click(screen, R.id.save_diagnostic);
        assertEquals("保存模板不能为空", snackbarText());
        // Finishing with empty advice is refused too, and the screen stays open.
        click(screen, R.id.diagnostic_finish);
        assertEquals("提示建议不能为空", snackbarText());
        assertFalse(screen.isFinishing());
        // Neither refusal added a template on the server.
        assertEquals(2, ConsultArea.templates(server).where("userid", 2).size());
    }

    // ---- doctor scores ----

    @Test
    public void scoresAMonthAndTheMonthsDetails() {
        loggedIn(2);
        ScoreDoctorActivity screen = start(ScoreDoctorActivity.class);
        ListView months = (ListView) screen.findViewById(R.id.scoreinfo_listview);
        waitUntil("months", () -> months.getAdapter().getCount() == 2);
        // The total label sums the months' scores.
        assertEquals("200", text(screen, R.id.scoreinfo_txt_add));
        android.view.View first = row(months, 0);
        // Months are listed newest first. The first row is the later month.
        assertEquals("2016-03", ((TextView) first.findViewById(R.id.scoreinfo_listview_scoredate)).getText().toString());
        assertEquals("80", ((TextView) first.findViewById(R.id.scoreinfo_listview_scorevalue)).getText().toString());

        // Tapping a month opens its details on a new screen, which open() checks and starts.
        clickItem(months, 1);
        DoctorScoreListActivity detail = open(screen, DoctorScoreListActivity.class);
        ListView list = (ListView) detail.findViewById(R.id.scorelist);
        waitUntil("details", () -> list.getAdapter().getCount() == 2);
        android.view.View bonus = row(list, 1);
        assertEquals("2016-02-03", ((TextView) bonus.findViewById(R.id.scoreinfo_listview_scoredate)).getText().toString());
        assertEquals("注册新用户赠送积分", ((TextView) bonus.findViewById(R.id.scoreinfo_listview_scoredate_detail)).getText().toString());
        // Row 1 of the details is the registration bonus of 100 points.
        assertEquals("100", ((TextView) bonus.findViewById(R.id.scoreinfo_listview_scorevalue)).getText().toString());
    }

    // ---- patients ----

    private static DoctorInfoBean doctor() {
        DoctorInfoBean doctor = new DoctorInfoBean();
        doctor.setUserid(1300);
        doctor.setDoctorid(1300);
        // Type 0 is shown as a registered physician in the illness step's doctor label.
        doctor.setDoctortype(0);
        doctor.setDoctorname("王志强");
        return doctor;
    }

    private FillInPatientInfoActivity choosePatient() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FillInPatientInfoActivity.class);
        intent.putExtra("doctorinfobean", doctor());
        FillInPatientInfoActivity screen = start(FillInPatientInfoActivity.class, intent);
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.add_addpatient_gridview);
        // Three cells: two seeded patients and an add entry at the end.
        waitUntil("patients", () -> grid.getAdapter().getCount() == 3);
        return screen;
    }

    private static android.view.View gridItem(FillInPatientInfoActivity screen, int position) {
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.add_addpatient_gridview);
        // A freshly bound cell, so its views show the adapter's data for that position.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static void chooseSex(AddPatientActivity form, int position) {
        click(form, R.id.modify_user_info_layout_sex);
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        // Position 0 and 1 of the popup are the two sexes, and 1 is shown as female.
        popup.getListView().performItemClick(null, position, position);
    }

    @Test
    public void addAPatientThenChooseItAndDescribeTheIllnessToTheDoctor() {
        loggedIn(1);
        FillInPatientInfoActivity screen = choosePatient();
        assertEquals("张小宝", ((TextView) gridItem(screen, 0).findViewById(R.id.tv_item_patient_name)).getText().toString());
        gridItem(screen, 2).performClick();
        // The intent is saved before open() consumes it, so the add result can later be delivered
        // as the answer to this request.
        Intent addIntent = shadowOf(screen).peekNextStartedActivity();
        AddPatientActivity form = open(screen, AddPatientActivity.class);
        type(form, R.id.modify_user_info_txt_nickname, "张丽");
        chooseSex(form, 1);
        assertEquals("女", text(form, R.id.modify_user_info_txt_sex));
        // The field named birthday takes an age, which the server stores in "age".
        type(form, R.id.modify_user_info_txt_birthday, "30");
        type(form, R.id.modify_user_info_txt_weight, "52.5");
        click(form, R.id.askdoctor_add_user_btn_finish);
        waitForBar("保存成功");
        // The form finishes after a delay, so the clock is moved past it.
        idleFor(1100);
        assertTrue(form.isFinishing());
        JSONObject added = ConsultArea.patients(server).first("patientname", "张丽");
        assertEquals(1, added.getIntValue("userid"));
        assertEquals(30, added.getIntValue("age"));
        assertEquals("女", added.getString("sex"));

        // An OK result makes the grid reload. The new patient takes position 2 and the add entry
        // moves to the end.
        shadowOf(screen).receiveResult(addIntent, Activity.RESULT_OK, null);
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.add_addpatient_gridview);
        waitUntil("the new patient", () -> grid.getAdapter().getCount() == 4);
        assertEquals("张丽", ((PatientBean) grid.getAdapter().getItem(2)).getPatientname());

        // The reload left no patient selected, so continuing is refused.
        click(screen, R.id.askdoctor_choose_user_btn);
        assertEquals("请先选择一个患者", snackbarText());
        gridItem(screen, 2).performClick();
        click(screen, R.id.askdoctor_choose_user_btn);
        FillInDiseaseInfoActivity disease = open(screen, FillInDiseaseInfoActivity.class);
        assertEquals("王志强(注册医师)", text(disease, R.id.disease_info_tv_doctor));
        assertEquals("张丽 女 30岁", text(disease, R.id.disease_info_tv_patient));
        type(disease, R.id.disease_info_edit_desc, "头痛三天");
        click(disease, R.id.disease_info_btn_submit);
        // Submitting the illness sends an apply and finishes both the illness step and the patient
        // screen.
        waitUntil("sent", disease::isFinishing);
        assertTrue(screen.isFinishing());
        JSONObject apply = AskDoctorArea.applies(server).first("aimuserid", 1300);
        assertEquals(1, apply.getIntValue("applyuserid"));
        // The apply description joins the patient summary shown on the screen with the typed
        // description.
        assertTrue(apply.getString("applydesc"), apply.getString("applydesc").contains("张丽 女 30岁") && apply.getString("applydesc").contains("头痛三天"));
    }

    @Test
    public void editAndDeletePatients() {
        loggedIn(1);
        // A parsed copy of the server row, passed as "patientbean" so the form edits an existing
        // patient.
        PatientBean father = JSON.parseObject(ConsultArea.patients(server).get(1302).toJSONString(), PatientBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPatientActivity.class);
        intent.putExtra("patientbean", father);
        AddPatientActivity form = start(AddPatientActivity.class, intent);
        assertEquals("张建国", text(form, R.id.modify_user_info_txt_nickname));
        type(form, R.id.modify_user_info_txt_weight, "68");
        click(form, R.id.askdoctor_add_user_btn_finish);
        waitForBar("修改成功");
        // The edit is saved on the server as weight 68.
        assertEquals(68f, ConsultArea.patients(server).get(1302).getFloatValue("weight"), 0.001f);

        // The same intent, still naming patient 1302, is reused to open the form again for
        // deleting.
        form = start(AddPatientActivity.class, intent);
        click(form, R.id.askdoctor_add_user_btn_delete);
        waitForBar("删除成功");
        assertNull(ConsultArea.patients(server).get(1302));

        // a patient with consultation records stays
        PatientBean child = JSON.parseObject(ConsultArea.patients(server).get(1301).toJSONString(), PatientBean.class);
        intent.putExtra("patientbean", child);
        form = start(AddPatientActivity.class, intent);
        click(form, R.id.askdoctor_add_user_btn_delete);
        // A patient with consultation records is refused deletion and stays on the server.
        waitForBar("你曾经有过问诊记录，无法删除");
        assertNotNull(ConsultArea.patients(server).get(1301));
    }

    @Test
    public void theAddFormChecksNameSexAgeAndWeightInTurn() {
        loggedIn(1);
        AddPatientActivity form = start(AddPatientActivity.class);
        // Each tap stops at the first empty or bad field, in order: name, sex, age, weight, then
        // weight format.
        click(form, R.id.askdoctor_add_user_btn_finish);
        assertEquals("请输入姓名", snackbarText());
        type(form, R.id.modify_user_info_txt_nickname, "张丽");
        click(form, R.id.askdoctor_add_user_btn_finish);
        assertEquals("请选择性别", snackbarText());
        chooseSex(form, 0);
        click(form, R.id.askdoctor_add_user_btn_finish);
        assertEquals("请填写年龄", snackbarText());
        type(form, R.id.modify_user_info_txt_birthday, "30");
        click(form, R.id.askdoctor_add_user_btn_finish);
        assertEquals("请填写体重", snackbarText());
        // A weight with two decimal points is rejected as malformed.
        type(form, R.id.modify_user_info_txt_weight, "5.2.1");
        click(form, R.id.askdoctor_add_user_btn_finish);
        assertEquals("请输入正确的体重", snackbarText());
        // Moving the clock past the form's delays shows nothing was saved: user 1 still has two
        // patients.
        idleFor(1100);
        assertEquals(2, ConsultArea.patients(server).where("userid", 1).size());

        // the illness step needs a description
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FillInDiseaseInfoActivity.class);
        intent.putExtra("doctorinfobean", doctor());
        intent.putExtra("patientbean", JSON.parseObject(ConsultArea.patients(server).get(1301).toJSONString(), PatientBean.class));
        FillInDiseaseInfoActivity disease = start(FillInDiseaseInfoActivity.class, intent);
        // The illness step refuses an empty description and stays open.
        click(disease, R.id.disease_info_btn_submit);
        assertEquals("请填写病情描述", snackbarText());
        assertFalse(disease.isFinishing());
    }

    // ---- find a doctor ----

    @Test
    public void findADoctorShowsTheNearestOfEachKindAndOpensOne() {
        loggedIn(1);
        FindDoctorActivity screen = start(FindDoctorActivity.class);
        RecyclerView doctors = (RecyclerView) screen.findViewById(R.id.find_doctor_recyclerview_doctor);
        RecyclerView health = (RecyclerView) screen.findViewById(R.id.find_doctor_recyclerview_healthy_manager);
        // Only the first list is waited on. The three lists read next must already be filled once
        // it is.
        waitUntil("doctors", () -> doctors.getAdapter().getItemCount() == 2);
        assertEquals(3, health.getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.find_doctor_recyclerview_psychology)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.find_doctor_recyclerview_drug_doctor)).getAdapter().getItemCount());

        // the health managers nearest first, each with its distance
        RecyclerView.ViewHolder nearest = health.getAdapter().createViewHolder(health, 0);
        health.getAdapter().bindViewHolder(nearest, 0);
        assertEquals("赵明远", ((TextView) nearest.itemView.findViewById(R.id.tv_item_nearby_doctor_name)).getText().toString());
        // Distances end in "m", which covers both metre and kilometre labels.
        assertTrue(((TextView) nearest.itemView.findViewById(R.id.tv_item_nearby_doctor_distance)).getText().toString().endsWith("m"));

        // the lists below the first open and close by their titles
        assertEquals(android.view.View.GONE, health.getVisibility());
        click(screen, R.id.find_doctor_relative_healthy_manager_container);
        assertEquals(android.view.View.VISIBLE, health.getVisibility());
        click(screen, R.id.find_doctor_relative_healthy_manager_container);
        assertEquals(android.view.View.GONE, health.getVisibility());

        RecyclerView.ViewHolder first = doctors.getAdapter().createViewHolder(doctors, 0);
        doctors.getAdapter().bindViewHolder(first, 0);
        assertEquals("王志强", ((TextView) first.itemView.findViewById(R.id.tv_item_horizontal_doctor_name)).getText().toString());
        first.itemView.performClick();
        Intent info = nextStarted(screen);
        assertEquals(DoctorInfoActivity.class.getName(), info.getComponent().getClassName());
        // A doctor's row hands its bean to the doctor page as the "data" extra.
        assertEquals(1300, ((DoctorInfoBean) info.getParcelableExtra("data")).getDoctorid());
    }

    // ---- share a doctor ----

    @Test
    public void doctorsCardShowsTheDoctorAndAQrCodeOfTheCardsAddress() throws Exception {
        loggedIn(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorShareActivity.class);
        intent.putExtra("doctorid", 1);
        DoctorShareActivity screen = start(DoctorShareActivity.class, intent);
        waitUntil("the doctor", () -> "李建华".equals(text(screen, R.id.doctor_share_tv_name)));
        assertEquals("健康管理师", text(screen, R.id.doctor_share_tv_doctor_type));
        assertEquals("成都市第一人民医院", text(screen, R.id.doctor_share_tv_office_workspace));

        // The QR image is read pixel by pixel and decoded with ZXing to check what it encodes.
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.doctor_share_img_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        // The code holds exactly the card's share address, which ends with the doctor id given in
        // the intent.
        assertEquals(DoctorShareActivity.shareUrl, new QRCodeReader().decode(image).getText());
        assertTrue(DoctorShareActivity.shareUrl.endsWith("doctorid=1"));

        // sharing sends a picture of the card
        click(screen, R.id.doctor_share_framelayout_share);
        Intent chooser = nextStarted(screen);
        // Sharing starts a chooser wrapping an image send intent. The image file it streams must
        // have content.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue(new java.io.File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void aDoctorsCardWhoseAvatarCannotBeLoadedShowsTheDoctorPicture() {
        loggedIn(2);
        // Points the saved avatar path at a file that does not exist, so loading the avatar fails.
        AccountUtil.saveAvatarPath(app(), "/no/such/avatar.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorShareActivity.class);
        intent.putExtra("doctorid", 1);
        DoctorShareActivity screen = start(DoctorShareActivity.class, intent);
        ImageView avatar = (ImageView) screen.findViewById(R.id.doctor_share_img_avatar);
        // After the failure the image view shows the default doctor avatar resource.
        waitUntil("the fallback avatar", () -> avatar.getDrawable() != null
                && shadowOf(avatar.getDrawable()).getCreatedFromResId() == R.drawable.doctor_default_avatar);
    }

    // ---- face-to-face order ----

    private static DoctorPharmacyBean pharmacy(int id, String name, float distance) {
        DoctorPharmacyBean pharmacy = new DoctorPharmacyBean();
        pharmacy.setPharmacyid(id);
        pharmacy.setPharmacyname(name);
        pharmacy.setAddress("杭州市下城区");
        // Distances are in metres: 1234 is shown as 1.23km in the list.
        pharmacy.setDistance(distance);
        return pharmacy;
    }

    private Intent faceToFace(String drugids) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPharmacyActivity.class);
        intent.putExtra("patientbean", JSON.parseObject(ConsultArea.patients(server).get(1301).toJSONString(), PatientBean.class));
        // Drug ids, counts, prices and hot flags are parallel comma lists, one entry per drug.
        // Notes are split by ^.
        intent.putExtra("drugids", drugids);
        intent.putExtra("cnts", "1,2");
        intent.putExtra("prices", "12.5,18");
        intent.putExtra("ishot", "0,0");
        intent.putExtra("notes", "一次1片^发热时服用");
        intent.putExtra("mypresuserid", 1);
        intent.putExtra("prescriptiondesc", "多喝水");
        ArrayList<DoctorPharmacyBean> pharmacys = new ArrayList<DoctorPharmacyBean>();
        pharmacys.add(pharmacy(2, "体育场路便民药房", 850));
        pharmacys.add(pharmacy(1, "武林大药房", 1234));
        intent.putParcelableArrayListExtra("pharmacys", pharmacys);
        return intent;
    }

    private static void choosePharmacy(SelectPharmacyActivity screen, int position) {
        // Tapping a pharmacy opens a confirmation dialog, and only its sure button places the
        // order.
        clickItem((ListView) screen.findViewById(R.id.pharmacy_list), position);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
    }

    @Test
    public void aDoctorOrdersThePrescriptionAtAPharmacyForThePatient() {
        loggedIn(2);
        // Counted first, so later checks compare with the rows already on the server.
        int orders = ShopArea.orders(server).all().size();
        int prescriptions = AskDoctorArea.prescriptions(server).all().size();
        SelectPharmacyActivity screen = start(SelectPharmacyActivity.class, faceToFace("1,2"));
        ListView list = (ListView) screen.findViewById(R.id.pharmacy_list);
        android.view.View second = row(list, 1);
        assertEquals("武林大药房", ((TextView) second.findViewById(R.id.phamacyname)).getText().toString());
        assertEquals("距离：1.23km", ((TextView) second.findViewById(R.id.distance)).getText().toString());

        choosePharmacy(screen, 1);
        waitForBar("订单提交到药店成功！");
        // The order and the prescription are stored as separate server rows. The prescription
        // appears later than the success message, so it is polled.
        waitUntil("the prescription", () -> AskDoctorArea.prescriptions(server).all().size() == prescriptions + 1);
        List<JSONObject> all = ShopArea.orders(server).all();
        assertEquals(orders + 1, all.size());
        JSONObject order = all.get(all.size() - 1);
        assertEquals(1, order.getIntValue("userid"));
        // The order goes to the pharmacy at list position 1, whose id is 1.
        assertEquals(1, order.getIntValue("pharmacyinfoid"));
        assertEquals(0, order.getIntValue("orderstate"));
        assertEquals(2, order.getJSONArray("drugList").size());
        assertEquals(49, order.getIntValue("cntmoney"));
        // The screen finishes after a delay following a successful order.
        idleFor(1100);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPharmacyWithoutTheDrugTakesNoOrder() {
        loggedIn(2);
        int orders = ShopArea.orders(server).all().size();
        // 药店 2 does not sell drug 4
        SelectPharmacyActivity screen = start(SelectPharmacyActivity.class, faceToFace("1,4"));
        choosePharmacy(screen, 0);
        waitForBar("服务器内部错误，请稍后再试！");
        assertEquals(orders, ShopArea.orders(server).all().size());
        // A rejected order leaves the screen open and adds no row.
        assertFalse(screen.isFinishing());
    }

    // ---- one-key purchase ----

    private static PharmacyBean store(JSONObject row) {
        PharmacyBean pharmacy = new PharmacyBean();
        pharmacy.setPharmacyid(row.getIntValue("pharmacyid"));
        pharmacy.setPharmacyname(row.getString("pharmacyname"));
        pharmacy.setLatitude(row.getString("latitude"));
        pharmacy.setLongitude(row.getString("longitude"));
        // A distance of 1500 is shown as 1.5km in the list.
        pharmacy.setDistance("1500");
        pharmacy.setPrice(30.5f);
        return pharmacy;
    }

    private NearbyDrugStoreOneKeyActivity oneKey() {
        ArrayList<PharmacyBean> stores = new ArrayList<PharmacyBean>();
        // Pharmacies 1 and 2 from the server, in that order, passed as "druglist" with
        // prescription id 1200.
        stores.add(store(ShopArea.pharmacies(server).get(1)));
        stores.add(store(ShopArea.pharmacies(server).get(2)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearbyDrugStoreOneKeyActivity.class);
        intent.putParcelableArrayListExtra("druglist", stores);
        intent.putExtra("pid", 1200);
        return start(NearbyDrugStoreOneKeyActivity.class, intent);
    }

    private static void selectStore(NearbyDrugStoreOneKeyActivity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.nearby_drugstore_list);
        // Selection is made on the row's select area, not the whole row.
        row(list, position).findViewById(R.id.select_drug_ll).performClick();
    }

    @Test
    public void oneKeyPurchaseOrdersThePrescriptionAtTheChosenPharmacy() {
        loggedIn(1);
        int orders = ShopArea.orders(server).all().size();
        NearbyDrugStoreOneKeyActivity screen = oneKey();
        ListView list = (ListView) screen.findViewById(R.id.nearby_drugstore_list);
        assertEquals("1.5km", ((TextView) row(list, 0).findViewById(R.id.tv_item_nearby_drugstore_distance)).getText().toString());
        selectStore(screen, 0);
        click(screen, R.id.btn_to_shopingcard);
        waitForBar("一键购药下单成功");
        List<JSONObject> all = ShopArea.orders(server).all();
        assertEquals(orders + 1, all.size());
        JSONObject order = all.get(all.size() - 1);
        assertEquals(1, order.getIntValue("userid"));
        assertEquals(1, order.getIntValue("pharmacyinfoid"));
        assertEquals(2, order.getJSONArray("drugList").size());
        idleFor(1100);
        Intent next = nextStarted(screen);
        assertEquals(PlaceOrderSuccessActivity.class.getName(), next.getComponent().getClassName());
        // The success screen is told which screen placed the order through the "from" extra.
        assertEquals("nearbydrugstoreonekeyactivity", next.getStringExtra("from"));
    }

    @Test
    public void oneKeyPurchaseNeedsAPharmacyThatIsOpen() {
        loggedIn(1);
        int orders = ShopArea.orders(server).all().size();
        NearbyDrugStoreOneKeyActivity screen = oneKey();
        click(screen, R.id.btn_to_shopingcard);
        // Ordering with no pharmacy chosen is refused.
        assertEquals("请选择一家药店", snackbarText());

        // a second tap on the chosen pharmacy takes the choice back
        selectStore(screen, 1);
        // A second tap on the same pharmacy clears the choice, so ordering is refused again.
        selectStore(screen, 1);
        click(screen, R.id.btn_to_shopingcard);
        assertEquals("请选择一家药店", snackbarText());

        // 药店 2 opens an hour from now and closes two hours from now
        Calendar now = Calendar.getInstance();
        JSONObject pharmacy = ShopArea.pharmacies(server).get(2);
        // Opening and closing hours are an hour and two hours ahead, wrapped at midnight: at 23:xx
        // they become 00:00 and 01:00, so the pharmacy is closed now either way.
        pharmacy.put("opentime", String.format(Locale.US, "%02d:00", (now.get(Calendar.HOUR_OF_DAY) + 1) % 24));
        pharmacy.put("closetime", String.format(Locale.US, "%02d:00", (now.get(Calendar.HOUR_OF_DAY) + 2) % 24));
        selectStore(screen, 1);
        click(screen, R.id.btn_to_shopingcard);
        waitForBar("该药店不在营业时间范围内，下单失败，请稍后重试");
        // The closed-pharmacy refusal adds no order on the server.
        assertEquals(orders, ShopArea.orders(server).all().size());
    }

    @Test
    public void oneKeyPurchaseOpensForAUserWithoutAStoredPositionAndMarksEachPharmacyOnce() {
        loggedIn(3); // 王芳: no stored latitude and longitude
        NearbyDrugStoreOneKeyActivity screen = oneKey();
        selectStore(screen, 0);
        selectStore(screen, 1);
        // Each selected pharmacy adds one map overlay, so two selections give two markers.
        List<Overlay> markers = ((MapView) screen.findViewById(R.id.nearby_drugstore_mapView)).getMap().getOverlays();
        assertEquals(2, markers.size());
        // The marker at index 1 belongs to the second pharmacy selected.
        assertEquals("体育场路便民药房", ((Marker) markers.get(1)).getTitle());
    }

    // ---- drug list page ----

    @Test
    public void theDrugListPageListsTheDrugsOfItsTag() {
        loggedIn(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebShowDrugListActivity.class);
        intent.putExtra("tagname", "感冒");
        WebShowDrugListActivity screen = start(WebShowDrugListActivity.class, intent);
        ListView list = (ListView) screen.findViewById(R.id.list_druglist);
        // The drug list comes from the server by tag name, so it is polled.
        waitUntil("drugs", () -> list.getAdapter().getCount() > 0);
        android.view.View first = row(list, 0);
        String name = ((TextView) first.findViewById(R.id.tv_item_drugs_search_check_more_name)).getText().toString();
        // The shown name must be a drug on the server.
        assertTrue(name, LookupArea.drugs(server).first("drugname", name) != null);
        // The row's add button opens the nearby-drugstore screen.
        first.findViewById(R.id.btn_item_drugs_search_check_more_add).performClick();
        Intent next = nextStarted(screen);
        assertEquals(NearbyDrugstoreActivity.class.getName(), next.getComponent().getClassName());
    }
}
