/*
 * Robolectric tests that drive the user's own screens against the stub server: collections, the
 * family medicine kit, settings and feedback, and the photo picker. Each test seeds rows into the
 * server's store or into the device media store, and logs a seeded user in by placing a copy of
 * that user in app().userBean. It then starts screens, clicks views and dialog options, and idles
 * the main looper so posted work runs. It waits with waitUntil for answers that arrive later, then
 * checks both the views and the server's tables. The @Before hook always starts LaunchActivity
 * first, and screens that need a user are started only after login.
 */
package com.zs.yytMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zs.yytMobile.activity.CaptureActivity;
import com.zs.yytMobile.activity.CollectionActivity;
import com.zs.yytMobile.activity.FamilyMedicalkitDetailActivity;
import com.zs.yytMobile.activity.LaunchActivity;
import com.zs.yytMobile.activity.CheckMoreSearchInfoActivity;
import com.zs.yytMobile.activity.FamilyMedicalkitActivity;
import com.zs.yytMobile.activity.FamilyMedicalkitAddActivity;
import com.zs.yytMobile.activity.FamilyMedicalkitAlarmActivity;
import com.zs.yytMobile.activity.SelectPhotoActivity;
import com.zs.yytMobile.activity.SelectPhotoDetailActivity;
import com.zs.yytMobile.activity.SuggestActivity;
import com.zs.yytMobile.activity.SystemSettingsActivity;
import com.zs.yytMobile.activity.WebViewCommonActivity;
import com.zs.yytMobile.bean.CheckMoreSearchInfoBean;
import com.zs.yytMobile.bean.PhotoBean;
import com.zs.yytMobile.bean.UserBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.LookupArea;
import stubserver.MineArea;
import stubserver.UserArea;

/** Collections, the family medicine kit, settings and picking photos. */
public class MineJobsTest extends JobTestBase {

    /**
     * Runs before every test, so each test begins after the app's start screen has set up what
     * later screens rely on.
     */
    @Before
    public void launch() {
        start(LaunchActivity.class); // the app's start: the picture loader and the screen constants
    }

    /** Logs the seeded user in as LoginActivity leaves it: the user (with its token) in app().userBean. */
    private void login(int userid) {
        // Going through JSON text builds a new UserBean from the seeded row, so a test that
        // changes the bean (such as setUserid below) does not change the row the server keeps.
        app().userBean = JSON.parseObject(UserArea.users(server).get(userid).toJSONString(), UserBean.class);
    }

    /** Taps the option of the dialog shown last whose text is item. */
    private static void choose(String item) {
        // Only the dialog shown last is searched, so a test must open the menu it wants right
        // before calling this.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        // The match is exact and depth-first over the dialog's whole window, so the first view
        // whose text equals item wins and extra spaces make it miss.
        View button = withText(dialog.getWindow().getDecorView(), item);
        if (button == null) {
            fail("no option " + item);
        }
        button.performClick();
        // Idling runs whatever the click posted, such as the request or the dialog dismissal,
        // before the test reads the screen again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the view itself before its children, so a TextView or any subclass such as Button
     * matches. It returns null when no view in the tree has exactly this text.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds a new row from the adapter's current data with no view to reuse, so calling it again
     * after a change shows the new state rather than a stale on-screen row.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void longPress(ListView list, int position) {
        // Calls the long-click listener directly with a null view and with id equal to position,
        // so it fails with a NullPointerException if the list has no such listener.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapItem(AdapterView<?> list, int position) {
        // Passes a null view and uses position as the id, so the click handlers under test must
        // not read the view argument.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<JSONObject> kit(int userid) {
        // Reads the server's kit rows for one user in the order the table returns them; tests take
        // index 3 as the row added after the three seeded ones.
        return MineArea.mydrugs(server).where("userid", userid);
    }

    private static void pause() {
        try {
            Thread.sleep(550); // Util.isFastDoubleClick drops a second tap within 500 ms
        } catch (InterruptedException e) {
            // Rethrows the interruption unchecked so the tests calling pause need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- collections

    private void bookmark(int userid, int marktype, int dataid) {
        // The true argument makes the fastjson object keep its keys in insertion order.
        JSONObject mark = new JSONObject(true);
        mark.put("userid", userid);
        mark.put("marktype", marktype);
        mark.put("dataid", dataid);
        // The table is keyed by markid, and the tests below only address a bookmark by that key.
        server.store().table("bookmarks", "markid").insert(mark);
    }

    /**
     * Array index equals the ViewPager page: 0 drugs, 1 illnesses, 2 symptoms, 3 the fourth kind,
     * 4 health, 5 pharmacies, matching the page 5 the pharmacy tab selects below.
     */
    private static final int[] COLLECTION_LISTS = {R.id.collection_drug_listView, R.id.collection_ill_listView,
            R.id.collection_symptom_listView, R.id.collection_target_listView, R.id.collection_health_listView,
            R.id.collection_pharmacy_listView};

    /**
     * Throws if page is outside 0 to 5.
     */
    private static ListView collection(CollectionActivity activity, int page) {
        return (ListView) activity.findViewById(COLLECTION_LISTS[page]);
    }

    @Test
    public void collectionsListEachKindAndDeleteOne() {
        login(1);
        // One bookmark of each marktype 1 to 6 for data 1, then a second drug bookmark for data 2,
        // so the drugs page holds 2 rows, every other page 1, and the table holds 7.
        for (int type = 1; type <= 6; type++) {
            bookmark(1, type, 1);
        }
        bookmark(1, 1, 2);
        CollectionActivity activity = start(CollectionActivity.class);
        // The six lists fill independently, so the test waits until none is empty before reading
        // any of them.
        waitUntil("the six lists", () -> {
            for (int page = 0; page < 6; page++) {
                if (collection(activity, page).getAdapter().getCount() == 0) {
                    return false;
                }
            }
            return true;
        });
        ListView drugs = collection(activity, 0);
        assertEquals(2, drugs.getAdapter().getCount());
        assertEquals("布洛芬缓释胶囊", text(row(drugs, 0), R.id.tv_item_drugs_collection_name));
        assertEquals("流行性感冒", text(row(collection(activity, 1), 0), R.id.tv_collection_ill_name));
        assertEquals("武林大药房", text(row(collection(activity, 5), 0), R.id.tv_collection_pharmacy_name));

        // Tapping the pharmacy tab moves the pager to page 5 and shows only that tab's indicator;
        // the drugs indicator becomes INVISIBLE, not GONE.
        click(activity, R.id.collection_layout_pharmacy);
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.collection_viewPager)).getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collection_title_view_pharmacy_select).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.collection_title_view_drug_select).getVisibility());

        // Deleting the first drug leaves the second drug at position 0. The server then keeps 7 −
        // 1 = 6 of user 1's bookmarks.
        longPress(drugs, 0);
        choose("删除收藏信息");
        waitUntil("the delete", () -> drugs.getAdapter().getCount() == 1);
        assertEquals("删除成功", snackbarText());
        assertEquals("复方氨酚烷胺片", text(row(drugs, 0), R.id.tv_item_drugs_collection_name));
        assertEquals(6, server.store().table("bookmarks", "markid").where("userid", 1).size());
    }

    @Test
    public void collectionsShowOnlyTheUsersOwnAndKeepARowTheServerCannotDelete() {
        login(1);
        // User 1 has one symptom bookmark and user 2 has another, so the symptoms page must show
        // exactly one row and the drugs page none.
        bookmark(1, 3, 2);
        bookmark(2, 3, 1);
        CollectionActivity activity = start(CollectionActivity.class);
        ListView symptoms = collection(activity, 2);
        waitUntil("the symptoms", () -> symptoms.getAdapter().getCount() == 1);
        assertEquals("乏力", text(row(symptoms, 0), R.id.tv_collection_symptom_name));
        assertEquals(0, collection(activity, 0).getAdapter().getCount());

        // The row is removed on the server while the screen still lists it, so the delete request
        // that follows meets nothing to delete.
        server.store().table("bookmarks", "markid").delete(1); // gone meanwhile
        longPress(symptoms, 0);
        choose("删除收藏信息");
        waitUntil("the refusal", () -> "删除失败".equals(snackbarText()));
        // After the refusal, the row stays in the list.
        assertEquals(1, symptoms.getAdapter().getCount());
    }

    // ---------------------------------------------------------------- family medicine kit

    @Test
    public void kitListsTheUsersDrugsShowsOneAndDeletesADrugAndAClock() {
        // User 1's seeded kit holds three drugs: row 0 has a clock and so shows the alarm icon,
        // row 1 has none.
        login(1);
        FamilyMedicalkitActivity kit = start(FamilyMedicalkitActivity.class);
        ListView list = (ListView) kit.findViewById(R.id.familymedicalkit_listView);
        waitUntil("the kit", () -> list.getAdapter().getCount() == 3);
        View first = row(list, 0);
        assertEquals("布洛芬缓释胶囊", text(first, R.id.familymedicalkit_listview_item_drugname));
        assertEquals("使用者:自己", text(first, R.id.familymedicalkit_listview_item_druguser));
        // The expiry text keeps its leading space exactly as the row sets it.
        assertEquals(" 到期时间:2027-03-31", text(first, R.id.familymedicalkit_listview_item_usemethod));
        assertEquals(View.VISIBLE, first.findViewById(R.id.familymedicalkit_listview_item_alarm).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.familymedicalkit_listview_item_alarm).getVisibility());
        android.widget.ImageView image = (android.widget.ImageView) first.findViewById(R.id.familymedicalkit_listview_item_drugImage);
        // The drug picture is loaded after the row is built, so the test waits until a bitmap is
        // set.
        waitUntil("the drug's picture", () -> image.getDrawable() instanceof BitmapDrawable);

        // The tap only records a start; the detail screen is built from that recorded intent.
        tapItem(list, 1);
        FamilyMedicalkitDetailActivity detail = start(FamilyMedicalkitDetailActivity.class, nextStarted(kit));
        View page = detail.getWindow().getDecorView();
        assertEquals("板蓝根颗粒", text(page, R.id.familymedicalkit_txt_drugname));
        assertEquals("儿子", text(page, R.id.familymedicalkit_txt_druguser));
        assertEquals("每日 3次 每次1袋", text(page, R.id.familymedicalkit_txt_usemethod));
        // The drug's property arrives later from the drug library, so it is awaited. The effect
        // text is compared with drug 4's own field rather than a fixed string.
        waitUntil("the drug's property", () -> "中成药".equals(text(page, R.id.familymedicalkit_txt_drugproperty)));
        assertEquals("非处方药", text(page, R.id.familymedicalkit_txt_isprescribe));
        assertEquals(LookupArea.drugs(server).get(4).getString("drugeffect"), text(page, R.id.familymedicalkit_txt_effect));

        // Row 0 is kit drug 1501. Deleting its clock empties that drug's clock rows, and a rebuilt
        // row hides the alarm icon.
        longPress(list, 0);
        choose("删除闹钟");
        waitUntil("the clock deleted", () -> "闹钟删除成功".equals(snackbarText()));
        assertTrue(MineArea.myclocks(server).where("mydrugid", 1501).isEmpty());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.familymedicalkit_listview_item_alarm).getVisibility());

        // Row 2 is kit drug 1503. Deleting it drops the list and the server to two drugs.
        longPress(list, 2);
        choose("删除药品");
        waitUntil("the drug deleted", () -> list.getAdapter().getCount() == 2);
        assertEquals("删除成功", snackbarText());
        assertNull(MineArea.mydrugs(server).get(1503));
        assertEquals(2, kit(1).size());
    }

    @Test
    public void kitAddsADrugPickedFromTheDrugLibrary() {
        login(1);
        FamilyMedicalkitAddActivity add = start(FamilyMedicalkitAddActivity.class);
        click(add, R.id.familymedicalkit_layout_drugname);
        // This option opens the drug library search. The picked drug comes back as a
        // CheckMoreSearchInfoBean under "drug", and its trailing space is gone when the name is
        // shown.
        choose(FamilyMedicalkitAddActivity.DIALOG_ITEM2);
        Intent search = nextStarted(add);
        assertEquals(CheckMoreSearchInfoActivity.class.getName(), search.getComponent().getClassName());
        CheckMoreSearchInfoBean picked = new CheckMoreSearchInfoBean();
        picked.setDrugid("8");
        picked.setDrugname("阿莫西林胶囊 ");
        answer(add, search, new Intent().putExtra("drug", picked));
        assertEquals("阿莫西林胶囊", text(add.getWindow().getDecorView(), R.id.familymedicalkit_txt_drugname));

        click(add, R.id.familymedicalkit_layout_druguser);
        choose("妈妈");
        click(add, R.id.familymedicalkit_layout_usemethod);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 means May. The screen shows "2027-5-9" unpadded, yet
        // the saved row holds "2027-05-09".
        date.updateDate(2027, 4, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2027-5-9", text(add.getWindow().getDecorView(), R.id.familymedicalkit_txt_validtime));

        click(add, R.id.btn_right);
        // Saving finishes the screen once the server answers, so finishing is the signal that the
        // row exists.
        waitUntil("the drug saved", add::isFinishing);
        JSONObject saved = kit(1).get(3);
        assertEquals("阿莫西林胶囊", saved.getString("drugname"));
        assertEquals("妈妈", saved.getString("druguser"));
        assertEquals(8, saved.getIntValue("drugid"));
        assertEquals("2027-05-09", saved.getString("validtime"));

        // the library drug comes with its usual use method, so its alarm can be set
        FamilyMedicalkitActivity kit = start(FamilyMedicalkitActivity.class);
        // The reopened kit now lists four rows, and the new drug is the last one.
        ListView list = (ListView) kit.findViewById(R.id.familymedicalkit_listView);
        waitUntil("the kit", () -> list.getAdapter().getCount() == 4);
        longPress(list, 3);
        choose("添加闹钟");
        FamilyMedicalkitAlarmActivity alarm = start(FamilyMedicalkitAlarmActivity.class, nextStarted(kit));
        // Three time rows match the "3次" in the use method, and each untouched row saves as 00:00,
        // joined with commas.
        assertEquals(3, ((ViewGroup) alarm.findViewById(R.id.familymedicalkit_layout_alarm)).getChildCount());
        assertEquals("每日 3次 每次2粒", text(alarm.getWindow().getDecorView(), R.id.familymedicalkit_txt_usemethod));
        click(alarm, R.id.btn_right);
        waitUntil("the clock saved", alarm::isFinishing);
        assertEquals("00:00,00:00,00:00", MineArea.myclocks(server).first("mydrugid", saved.getIntValue("mydrugid")).getString("remindhour"));
    }

    @Test
    public void kitSetsTheClockTimesOfADrug() {
        login(1);
        FamilyMedicalkitActivity kit = start(FamilyMedicalkitActivity.class);
        ListView list = (ListView) kit.findViewById(R.id.familymedicalkit_listView);
        waitUntil("the kit", () -> list.getAdapter().getCount() == 3);
        // Row 1 is kit drug 1502, which has no clock yet, so its menu offers to add one.
        longPress(list, 1);
        choose("添加闹钟");
        Intent next = nextStarted(kit);
        assertEquals(FamilyMedicalkitAlarmActivity.class.getName(), next.getComponent().getClassName());

        FamilyMedicalkitAlarmActivity alarm = start(FamilyMedicalkitAlarmActivity.class, next);
        ViewGroup times = (ViewGroup) alarm.findViewById(R.id.familymedicalkit_layout_alarm);
        // One row per daily dose: three doses give three rows, and row 1 is labelled as the second
        // time.
        assertEquals(3, times.getChildCount());
        assertEquals("每日 3次 每次1袋", text(alarm.getWindow().getDecorView(), R.id.familymedicalkit_txt_usemethod));
        TextView second = (TextView) times.getChildAt(1).findViewById(R.id.familymedicalkit_txt_time);
        assertEquals("第二次:", text(times.getChildAt(1), R.id.familymedicalkit_txt_no));
        second.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Only the second slot changes, so the saved clock reads 00:00, 12:30, 00:00 in slot
        // order.
        picker.updateTime(12, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12:30", second.getText().toString());

        click(alarm, R.id.btn_right);
        waitUntil("the clock saved", alarm::isFinishing);
        JSONObject clock = MineArea.myclocks(server).first("mydrugid", 1502);
        assertEquals("00:00,12:30,00:00", clock.getString("remindhour"));
    }

    @Test
    public void kitAddChecksItsFieldsAndScanResults() {
        FamilyMedicalkitAddActivity add = start(FamilyMedicalkitAddActivity.class);
        // The save runs with no user in app().userBean, and a SweetAlertDialog is shown in place
        // of a snackbar.
        click(add, R.id.btn_right); // not logged in
        assertTrue(ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog);

        // The user is set after the screen started, and the next save already sees it.
        login(1);
        click(add, R.id.btn_right);
        // Each save checks the name, then the user, then the validity date, and stops at the first
        // one missing; the server kit still holds 3 rows afterwards.
        assertEquals("请选择药品名称", snackbarText());
        click(add, R.id.familymedicalkit_layout_drugname);
        // This option asks for a typed name in an AlertDialog instead of a lookup.
        choose(FamilyMedicalkitAddActivity.DIALOG_ITEM3);
        AlertDialogs.type(add, "自制凉茶");
        click(add, R.id.btn_right);
        assertEquals("请选择药品使用者", snackbarText());
        click(add, R.id.familymedicalkit_layout_druguser);
        choose("自己");
        click(add, R.id.btn_right);
        assertEquals("请选择有效时间", snackbarText());
        assertEquals(3, kit(1).size());

        click(add, R.id.familymedicalkit_layout_drugname);
        choose(FamilyMedicalkitAddActivity.DIALOG_ITEM1);
        // The same scan request is answered five times, and each answer is handled on its own.
        Intent scan = nextStarted(add);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Results in order: empty text fails; a doctorid with a non-numeric value is a format
        // error; a numeric doctorid starts another screen carrying that id; an unknown barcode is
        // refused after the server is asked; a known barcode fills in the drug name.
        answer(add, scan, scanned(""));
        assertEquals("扫描失败,请重试再试.", snackbarText());
        answer(add, scan, scanned("doctorid=abc"));
        assertEquals("二维码格式错误!", snackbarText());
        answer(add, scan, scanned("doctorid=2"));
        assertEquals(2, nextStarted(add).getIntExtra("doctorid", 0));
        answer(add, scan, scanned("6900000000000"));
        waitUntil("the unknown barcode", () -> "药品库不存在盖数据，试试手动添加吧！".equals(snackbarText()));
        answer(add, scan, scanned("6901234511024"));
        waitUntil("the scanned drug", () -> "布洛芬缓释胶囊".equals(text(add.getWindow().getDecorView(), R.id.familymedicalkit_txt_drugname)));
    }

    /** The screen started by request answers with RESULT_OK and data. */
    private static void answer(Activity activity, Intent request, Intent data) {
        // Delivers the result to the activity as if the screen started by request had finished
        // with RESULT_OK and data.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent scanned(String text) {
        // The scanned text travels as the "scan_result" string extra.
        Bundle bundle = new Bundle();
        bundle.putString("scan_result", text);
        return new Intent().putExtras(bundle);
    }

    /** The text-input dialogs of the add screen (AlertDialog with an EditText). */
    private static class AlertDialogs {
        static void type(Activity activity, String text) {
            // The latest dialog must be an android.app.AlertDialog, otherwise the cast fails.
            android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            // The first EditText found depth-first receives the text, and the positive button then
            // confirms it.
            EditText edit = (EditText) findEdit(dialog.getWindow().getDecorView());
            edit.setText(text);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        /**
         * Same depth-first search as withText, but for the first EditText; returns null when there
         * is none.
         */
        static View findEdit(View view) {
            if (view instanceof EditText) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = findEdit(((ViewGroup) view).getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }

    // ---------------------------------------------------------------- settings

    @Test
    public void settingsOpenHelpAndAboutPagesAndSendFeedback() {
        login(1);
        SystemSettingsActivity settings = start(SystemSettingsActivity.class);
        // Help and About each open a WebViewCommonActivity, and the test reads the URL that
        // screen's WebView loaded last.
        click(settings, R.id.relative_system_settings_help);
        WebViewCommonActivity help = start(WebViewCommonActivity.class, nextStarted(settings));
        assertEquals("http://www.app-site.example/help.html",
                shadowOf((WebView) help.findViewById(R.id.id_webview)).getLastLoadedUrl());
        click(settings, R.id.relative_system_settings_about);
        WebViewCommonActivity about = start(WebViewCommonActivity.class, nextStarted(settings));
        assertEquals("http://www.app-site.example/about.html",
                shadowOf((WebView) about.findViewById(R.id.id_webview)).getLastLoadedUrl());

        click(settings, R.id.relative_system_settings_suggest);
        SuggestActivity suggest = start(SuggestActivity.class, nextStarted(settings));
        ((EditText) suggest.findViewById(R.id.suggest_edit)).setText("  希望增加夜间模式  ");
        // Waiting before the tap keeps it outside the double-tap window that the previous click
        // opened.
        pause();
        click(suggest, R.id.suggest_btn_confirm);
        waitUntil("the feedback answer", () -> "感谢您的反馈信息".equals(snackbarText()));
        assertEquals("", ((EditText) suggest.findViewById(R.id.suggest_edit)).getText().toString());
        // The feedback table starts empty in this test, so its first row is the one just sent.
        JSONObject feedback = MineArea.feedbacks(server).all().get(0);
        assertEquals(1, feedback.getIntValue("userid"));
        assertEquals("希望增加夜间模式", feedback.getString("feedbackcontent"));
    }

    @Test
    public void settingsChecksTheirInputAndTheUsersKind() {
        login(2); // a doctor gets the doctors' protocol
        SystemSettingsActivity settings = start(SystemSettingsActivity.class);
        click(settings, R.id.relative_system_settings_protocol);
        // A doctor's protocol request carries display_type 1; -1 here would mean the extra was
        // missing.
        assertEquals(1, nextStarted(settings).getIntExtra("display_type", -1));
        assertTrue(start(WebViewCommonActivity.class).isFinishing()); // no page named

        SuggestActivity suggest = start(SuggestActivity.class);
        ((EditText) suggest.findViewById(R.id.suggest_edit)).setText("   ");
        pause();
        click(suggest, R.id.suggest_btn_confirm);
        assertEquals("请填写信息", snackbarText());
        app().userBean.setUserid(77); // a user the server does not know
        ((EditText) suggest.findViewById(R.id.suggest_edit)).setText("建议");
        pause();
        click(suggest, R.id.suggest_btn_confirm);
        waitUntil("the refusal", () -> "提交信息失败".equals(snackbarText()));
        // After a refused send, the typed text stays in the field and no feedback row is stored.
        assertEquals("建议", ((EditText) suggest.findViewById(R.id.suggest_edit)).getText().toString());
        assertTrue(MineArea.feedbacks(server).all().isEmpty());
    }

    // ---------------------------------------------------------------- picking photos

    /** Puts pictures into the device's media store (Robolectric's): {file name, folder}, the newest last. */
    private static void mediaStore(String[]... pictures) {
        // Modification times are in seconds. now++ gives each following picture a time one second
        // later, which is what makes the last argument the newest.
        long now = System.currentTimeMillis() / 1000;
        for (String[] picture : pictures) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, picture[0]);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // The relative path sets the album, so the three pictures form two albums: one with a
            // single picture and DCIM with two.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, picture[1]);
            values.put(MediaStore.Images.Media.DATE_MODIFIED, now++);
            assertNotNull(RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        }
    }

    /**
     * size is sent as the "size" extra, the number of pictures the caller already holds. folder is
     * the position tapped in the album list, where DCIM shows first.
     */
    private SelectPhotoActivity openFolder(int size, int folder) throws Exception {
        mediaStore(new String[]{"receipt.png", "Pictures/"}, new String[]{"cat.png", "DCIM/"},
                new String[]{"beach.png", "DCIM/"});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPhotoActivity.class).putExtra("size", size);
        SelectPhotoActivity pick = start(SelectPhotoActivity.class, intent);
        ListView folders = (ListView) pick.findViewById(R.id.listView);
        waitUntil("the albums", () -> folders.getAdapter().getCount() == 2);
        assertEquals("DCIM", text(row(folders, 0), R.id.info));
        assertEquals("2张", text(row(folders, 0), R.id.num));
        tapItem(folders, folder);
        return pick;
    }

    private static GridView grid(SelectPhotoActivity pick) {
        // A GridView has no child views until it is measured and laid out, so getChildAt would
        // return null without this 1080 by 1920 pass.
        GridView grid = (GridView) pick.findViewById(R.id.gridview);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    @Test
    public void photosArePickedFromAnAlbumInTheGridAndTheDetailPage() throws Exception {
        SelectPhotoActivity pick = openFolder(0, 0);
        GridView grid = grid(pick);
        assertEquals(2, grid.getAdapter().getCount());
        // Selecting the first cell makes the counter read 1 of the 9 allowed.
        grid.getChildAt(0).findViewById(R.id.selectImage).performClick();
        Button ok = (Button) pick.findViewById(R.id.photo_select_btn_ok);
        assertEquals("完成(1/9)", ok.getText().toString());

        // Tapping cell 1 itself opens the detail page. Selecting there updates the grid screen's
        // counter, so both screens work on one selection.
        tapItem(grid, 1);
        Intent detail = nextStarted(pick);
        assertEquals(SelectPhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
        SelectPhotoDetailActivity page = start(SelectPhotoDetailActivity.class, detail);
        click(page, R.id.btn_right);
        assertEquals("完成(2/9)", ok.getText().toString());
        // Confirming on the detail page finishes both screens, and the grid screen returns
        // RESULT_OK with the chosen photos under "selectedPhoto".
        click(page, R.id.photo_selectdetail_btn_ok);
        assertTrue(page.isFinishing());
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        ArrayList<PhotoBean> photos = shadowOf(pick).getResultIntent().getParcelableArrayListExtra("selectedPhoto");
        assertEquals(2, photos.size());
        assertTrue(photos.get(0).getPath_absolute().contains("beach"));
        assertTrue(photos.get(1).getPath_absolute().contains("cat"));
    }

    @Test
    public void photoPickingKeepsToNinePicturesAndNeedsOne() throws Exception {
        // With 8 already held only one more fits: 8 + 1 = 9. The second checkbox tap is refused
        // and the counter stays at 9/9.
        SelectPhotoActivity pick = openFolder(8, 0); // the caller holds 8 already
        GridView grid = grid(pick);
        // Confirming with nothing picked shows a message and keeps the screen open.
        click(pick, R.id.photo_select_btn_ok);
        assertEquals("请先选择照片", snackbarText());
        assertFalse(pick.isFinishing());
        grid.getChildAt(0).findViewById(R.id.selectImage).performClick();
        grid.getChildAt(1).findViewById(R.id.selectImage).performClick(); // the tenth is refused
        Button ok = (Button) pick.findViewById(R.id.photo_select_btn_ok);
        assertEquals("完成(9/9)", ok.getText().toString());

        tapItem(grid, 1);
        SelectPhotoDetailActivity page = start(SelectPhotoDetailActivity.class, nextStarted(pick));
        // The detail page applies the same limit and shows its own message.
        click(page, R.id.btn_right);
        assertEquals("最多选择9张照片", snackbarText());
        assertEquals("完成(9/9)", ok.getText().toString());

        // Going back from the grid returns to the album list inside the same activity and clears
        // the choice, so confirming from the other album finds nothing picked.
        pick.onBackPressed(); // back to the albums drops the choice
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pick.isFinishing());
        tapItem((ListView) pick.findViewById(R.id.listView), 1);
        click(pick, R.id.photo_select_btn_ok);
        assertEquals("请先选择照片", snackbarText());
    }
}
