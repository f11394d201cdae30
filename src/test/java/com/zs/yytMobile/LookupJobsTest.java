/*
 * Drives the search, content page, drug category, drug combination and bar-code screens under
 * Robolectric against the server from JobTestBase, checking started intents, message-bar text, the
 * local search history and the server's bookmark rows. type pairs entering text with a 1100 ms
 * idle so the search box's delay passes before an answer is awaited. logIn sets a user directly in
 * the App for the collecting checks. frame builds a real camera preview frame, so the scan runs
 * through the capture screen's own decoding instead of a ready-made result; the second scan hands
 * the result to MainActivity without a camera.
 */
package com.zs.yytMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.zs.yytMobile.activity.CaptureActivity;
import com.zs.yytMobile.activity.CheckMoreSearchInfoActivity;
import com.zs.yytMobile.activity.ComprehensiveSearchActivity;
import com.zs.yytMobile.activity.DrugsCategoryActivity;
import com.zs.yytMobile.activity.DrugsDetailsCategoryActivity;
import com.zs.yytMobile.activity.JoinDrugListActivity;
import com.zs.yytMobile.activity.LaunchActivity;
import com.zs.yytMobile.activity.MainActivity;
import com.zs.yytMobile.activity.WebCommonActivity;
import com.zs.yytMobile.bean.CheckMoreSearchInfoBean;
import com.zs.yytMobile.bean.DrugsDetailsCategoryBean;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.callback.WebViewCallBack;
import com.zs.yytMobile.db.DbSearchHistoryData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.UserArea;

/** Search, content pages with collecting, drug categories, drug combinations, bar code scan. */
public class LookupJobsTest extends JobTestBase {

    /** The program's start readies the image loader and the sizes every screen uses. */
    @Before
    public void launch() {
        // The returned activity is not kept; only what the launch leaves in the App is needed by
        // the later screens.
        start(LaunchActivity.class);
    }

    /** Logs the seeded plain user in as LoginActivity does: the server's user, with a token, in app().userBean. */
    private void logIn() {
        JSONObject row = UserArea.users(server).get(1);
        row.put("token", "lookup-token");
        app().userBean = JSON.parseObject(row.toJSONString(), UserBean.class);
    }

    /**
     * WebCommonActivity chooses its page from the action; callers add the id extras that page
     * reads.
     */
    private static Intent intent(Class<?> type, String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.setAction(action);
        return intent;
    }

    /** Types into a search box and lets SearchEditLinearLayout's one-second pause pass. */
    private static void type(Activity activity, int layoutId, String text) {
        ((EditText) activity.findViewById(layoutId).findViewById(R.id.edittext_search)).setText(text);
        // 1100 ms is the one-second pause plus a 100 ms margin on the looper clock.
        idleFor(1100);
    }

    /**
     * Returns the first direct child that is a TextView, or null when there is none, in which case
     * the caller's getText throws.
     */
    private static TextView firstText(LinearLayout section) {
        for (int i = 0; i < section.getChildCount(); i++) {
            if (section.getChildAt(i) instanceof TextView) {
                return (TextView) section.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void searchShowsEveryKindThenMoreOfOneKindAndKeepsTheHistory() throws InterruptedException {
        ComprehensiveSearchActivity search = start(ComprehensiveSearchActivity.class);
        type(search, R.id.search_edit_linearlayout_search, "感冒");
        LinearLayout drugs = (LinearLayout) search.findViewById(R.id.search_linearlayout_related_drugs);
        waitUntil("search answer", () -> drugs.getChildCount() > 0);
        // The drug rows are views added to the section, each with its own name text.
        TextView name = (TextView) drugs.getChildAt(0).findViewById(R.id.tv_item_drugs_search_comprehensive_name);
        assertEquals("复方氨酚烷胺片", name.getText().toString());
        LinearLayout ills = (LinearLayout) search.findViewById(R.id.search_linearlayout_related_diseases);
        assertEquals("流行性感冒", firstText(ills).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_tv_related_news).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_tv_target).getVisibility());
        // The history was empty, so the term just searched is its only entry, at index 0.
        assertEquals("感冒", DbSearchHistoryData.getSearchHistoryData(search).get(0));

        // 查看更多 under the drugs: the last text of the section
        drugs.getChildAt(drugs.getChildCount() - 1).performClick();
        Intent more = nextStarted(search);
        // The more link of the drugs section passes querytype 1 together with the term.
        assertEquals(1, more.getIntExtra("querytype", 0));
        CheckMoreSearchInfoActivity list = start(CheckMoreSearchInfoActivity.class, more);
        ListView rows = (ListView) list.findViewById(R.id.check_more_search_info_listview);
        idleFor(1100); // the term is typed into its search box
        waitUntil("more answer", () -> rows.getAdapter().getCount() > 0);
        assertEquals(3, rows.getAdapter().getCount()); // 复方氨酚烷胺片, 布洛芬 (effect), 连花清瘟 (effect)
        Thread.sleep(550); // Util.isFastDoubleClick drops a tap within 500 ms (real time) of the last one
        rows.performItemClick(null, 0, 0);
        Intent page = nextStarted(list);
        assertEquals(WebCommonActivity.ACTION_DRUGS, page.getAction());
        // drugid travels as the String "1".
        assertEquals("1", page.getStringExtra("drugid"));
    }

    @Test
    public void emptySearchShowsTheHistoryAndNothingFoundHidesEverySection() {
        // One history entry exists before the screen starts, so the history section shows at once.
        DbSearchHistoryData.addSearchHistoryData("头痛", RuntimeEnvironment.getApplication());
        ComprehensiveSearchActivity search = start(ComprehensiveSearchActivity.class);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_linearlayout_history).getVisibility());
        type(search, R.id.search_edit_linearlayout_search, "不存在的词");
        // The top layout turns visible once the answer has been handled, even though every section
        // in it is then hidden.
        waitUntil("search answer", () -> search.findViewById(R.id.search_linearlayout_top).getVisibility() == View.VISIBLE);
        for (int id : new int[]{R.id.search_tv_related_drugs, R.id.search_tv_related_diseases, R.id.search_tv_related_news,
                R.id.search_tv_symptom, R.id.search_tv_target}) {
            assertEquals(View.GONE, search.findViewById(id).getVisibility());
        }
        // For this answer the app shows its netWorkError text in the message bar.
        assertEquals(app().constants.netWorkError, snackbarText());
        // 头痛 was stored first, so the new term follows it at index 1.
        assertEquals("不存在的词", DbSearchHistoryData.getSearchHistoryData(search).get(1)); // answered: kept

        // An empty box hides the results again and brings the history back.
        type(search, R.id.search_edit_linearlayout_search, "");
        assertEquals(View.GONE, search.findViewById(R.id.search_linearlayout_top).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_linearlayout_history).getVisibility());

        // This intent asks for more results of querytype 3 for a term with no match.
        Intent more = new Intent(search, CheckMoreSearchInfoActivity.class).putExtra("querytype", 3).putExtra("tagname", "不存在的词");
        CheckMoreSearchInfoActivity list = start(CheckMoreSearchInfoActivity.class, more);
        idleFor(1100);
        waitUntil("more answer", () -> "抱歉,没有搜索到相关信息.".equals(snackbarText()));
        assertEquals(0, ((ListView) list.findViewById(R.id.check_more_search_info_listview)).getAdapter().getCount());
    }

    @Test
    public void aDrugPageIsCollectedAndUncollectedByTheLoggedInUser() {
        logIn();
        WebCommonActivity web = start(WebCommonActivity.class, intent(WebCommonActivity.class, WebCommonActivity.ACTION_DRUGS).putExtra("drugid", "3"));
        // The page address is the app server path with drugid 3 appended; its host is reached
        // through the proxy set in JobTestBase.
        assertEquals("http://www.app-server.example/yytweb/views/interf/showdrug/list_drug.jsp?drugid=3",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webview_web_common_find_nearby_drugstore)).getLastLoadedUrl());
        // the collect button shows once the server has said whether the page is collected
        waitUntil("collection state", () -> web.findViewById(R.id.parent_btn_right).getVisibility() == View.VISIBLE);
        click(web, R.id.btn_right);
        waitUntil("collect answer", () -> "已收藏".equals(snackbarText()));
        // Collecting adds one bookmark row for user 1 whose dataid is the drug id 3.
        assertEquals(1, server.store().table("bookmarks", "markid").where("userid", 1).size());
        assertEquals(3, server.store().table("bookmarks", "markid").where("userid", 1).get(0).getIntValue("dataid"));

        // opened again, the page knows it is collected; the button now uncollects
        WebCommonActivity again = start(WebCommonActivity.class, intent(WebCommonActivity.class, WebCommonActivity.ACTION_DRUGS).putExtra("drugid", 3));
        // ismark is the activity's private field, read by reflection; 1 marks the page as already
        // collected.
        waitUntil("collection state", () -> (int) ReflectionHelpers.getField(again, "ismark") == 1);
        click(again, R.id.btn_right);
        waitUntil("uncollect answer", () -> "已取消收藏".equals(snackbarText()));
        // Uncollecting removes the row, leaving the bookmark table empty.
        assertTrue(server.store().table("bookmarks", "markid").all().isEmpty());
    }

    @Test
    public void collectingNeedsALoginAndAPageWithoutAnIdHasNoCollecting() {
        WebCommonActivity web = start(WebCommonActivity.class, intent(WebCommonActivity.class, WebCommonActivity.ACTION_DISEASE)
                .putExtra("illhtmlfileurl", "views/interf/showill/showill.jsp?illid=1").putExtra("illid", "1"));
        // No user is set yet, so the tap only shows the SweetAlertDialog and stores nothing.
        click(web, R.id.btn_right);
        idleFor(200);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog); // 您还没有登录!
        assertTrue(server.store().table("bookmarks", "markid").all().isEmpty());

        logIn();
        // This article intent carries a content address but no articleid, and even with a user the
        // tap stores no bookmark.
        WebCommonActivity ad = start(WebCommonActivity.class, intent(WebCommonActivity.class, WebCommonActivity.ACTION_HEALTH_ARTICLE)
                .putExtra("healtharticlecontenturl", "views/ad/ad_1.html"));
        click(ad, R.id.btn_right);
        idleFor(200);
        assertTrue(server.store().table("bookmarks", "markid").all().isEmpty());
        // A drug page started without a drugid finishes right away.
        WebCommonActivity none = start(WebCommonActivity.class, intent(WebCommonActivity.class, WebCommonActivity.ACTION_DRUGS));
        assertTrue(none.isFinishing());
    }

    @Test
    public void drugCategoriesLeadToTheDrugsOfASmallTypeSortedAsChosen() {
        DrugsCategoryActivity category = start(DrugsCategoryActivity.class);
        ExpandableListView groups = (ExpandableListView) category.findViewById(R.id.drugs_category_expandablelistview);
        // The first primary category shows three second-level groups.
        waitUntil("second categories", () -> groups.getExpandableListAdapter().getGroupCount() == 3);
        // Index 1 selects 中成药 directly, without a view.
        category.onItemClick(null, 1); // 中成药
        waitUntil("second categories of 中成药", () -> groups.getExpandableListAdapter().getGroupCount() == 2);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // The child view is built from the adapter to reach its grid of small types.
        View child = adapter.getChildView(0, 0, true, null, groups);
        GridView grid = (GridView) child.findViewById(R.id.drugs_category_child_gridview);
        grid.performItemClick(null, 0, 0); // 清热解毒药
        Intent next = nextStarted(category);
        // The small type 清热解毒药 is sent as int 211.
        assertEquals(211, next.getIntExtra("smalltypeid", 0));

        DrugsDetailsCategoryActivity details = start(DrugsDetailsCategoryActivity.class, next);
        ListView list = (ListView) details.findViewById(R.id.drugs_details_category_listview);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        waitUntil("drugs of 211", () -> rows.getWrappedAdapter().getCount() == 2);
        assertEquals("连花清瘟胶囊", ((DrugsDetailsCategoryBean) rows.getWrappedAdapter().getItem(0)).getDrugname());
        // The list is reloaded in sort 4; the count stays 2 and only the order changes, so 板蓝根颗粒
        // comes first.
        details.startingGetData(4); // 销量降序
        waitUntil("sorted drugs", () -> "板蓝根颗粒".equals(((DrugsDetailsCategoryBean) rows.getWrappedAdapter().getItem(0)).getDrugname()));
        assertEquals(2, rows.getWrappedAdapter().getCount());
    }

    @Test
    public void aSchemePageListsItsDrugCombinations() {
        WebCommonActivity web = start(WebCommonActivity.class, intent(WebCommonActivity.class, WebCommonActivity.ACTION_DRUGS).putExtra("drugid", "2"));
        new WebViewCallBack(web, null).openDrugsSearch("1"); // as the drug page's script calls it
        Intent next = nextStarted(web);
        JoinDrugListActivity join = start(JoinDrugListActivity.class, next);
        LinearLayout container = (LinearLayout) join.findViewById(R.id.joindruglist_layout_container);
        waitUntil("scheme answer", () -> container.getChildCount() > 0);
        assertEquals(9, container.getChildCount()); // 3 groups: title, divider, drugs (in no fixed order)
        int title = 0;
        // Each group takes three children, so titles sit at 0, 3 and 6; without 退热 getChildAt
        // would run past the end and the loop would end in an exception.
        while (!"退热".equals(((TextView) container.getChildAt(title).findViewById(R.id.joindruglist_txt_name)).getText().toString())) {
            title += 3;
        }
        // title + 2 is that group's container of drug rows.
        LinearLayout drugs = (LinearLayout) container.getChildAt(title + 2);
        assertEquals("布洛芬缓释胶囊", ((TextView) drugs.getChildAt(0).findViewById(R.id.joindruglist_txt_name)).getText().toString());
        drugs.getChildAt(0).performClick();
        assertEquals("2", nextStarted(join).getStringExtra("drugid"));
    }

    /** A 640x480 NV21 preview frame showing the EAN-13 code in black on white. */
    private static byte[] frame(String code) {
        // The EAN-13 code is drawn into a 380 by 160 grid of bars.
        BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 380, 160);
        // NV21 holds a full 640x480 luma plane followed by chroma at a quarter of the pixels, 1.5
        // bytes per pixel, 460800 bytes in all.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // 128 is neutral chroma, so the frame has no colour; the luma plane is written over in the
        // loop.
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The offsets center the code: (640 - 380) / 2 = 130 and (480 - 160) / 2 = 160.
                int bx = x - 130, by = y - 160;
                boolean black = bx >= 0 && by >= 0 && bx < bars.getWidth() && by < bars.getHeight() && bars.get(bx, by);
                // 16 and 235 are the black and white ends of video-range luma.
                nv21[y * 640 + x] = (byte) (black ? 16 : 235);
            }
        }
        return nv21;
    }

    @Test
    public void aScannedBarCodeOpensTheDrugPageAndAnUnknownCodeSaysSo() {
        MainActivity main = start(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.main_radio_self_search)).setChecked(true);
        idleFor(500);
        click(main, R.id.self_search_img_btn_scan);
        Intent scan = nextStarted(main);
        // A registered camera 0 lets the capture screen open a camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CaptureActivity capture = start(CaptureActivity.class, scan);
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        assertNotNull(camera);
        // The assertions right after need no wait, so the frame is decoded and the result set
        // within this call.
        shadowOf(camera).invokePreviewCallback(frame("6901234511048"));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals("6901234511048", result.getExtras().getString("scan_result"));

        // The result goes back to MainActivity as if the capture screen had returned it.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, result);
        // The drug page starts only after the server has answered the code lookup, so the wait
        // peeks without consuming the intent.
        waitUntil("drug by bar code", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent page = nextStarted(main);
        assertEquals(WebCommonActivity.ACTION_DRUGS, page.getAction());
        // The scanned code belongs to drug 4.
        assertEquals("4", page.getStringExtra("drugid"));

        click(main, R.id.self_search_img_btn_scan);
        Intent again = nextStarted(main);
        // An unknown code is handed back directly, without a camera.
        shadowOf(main).receiveResult(again, Activity.RESULT_OK, new Intent().putExtra("scan_result", "6900000000000"));
        waitUntil("unknown code", () -> "联网数据库中未找到该药品，请谨慎使用.".equals(snackbarText()));
        // An unknown code shows the message and starts no page.
        assertNull(nextStarted(main));
    }
}
