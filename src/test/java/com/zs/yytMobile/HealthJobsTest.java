/*
 * Drives the home-side screens under Robolectric against the server that JobTestBase starts for
 * each test: each test starts activities, acts on them through clicks, touches, text and direct
 * method calls, waits with waitUntil for HTTP answers to reach the main looper, and then checks
 * adapters, started intents, local database rows and server tables. Some expected counts are read
 * from server tables at run time (diseases of this month, ads shown, primary drug categories),
 * while the others are the fixed counts of the seeded rows. logIn places a user in the App
 * directly, so screens that need one skip the login screen.
 */
package com.zs.yytMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zs.yytMobile.activity.DiseaseActivity;
import com.zs.yytMobile.activity.DrugsCategoryActivity;
import com.zs.yytMobile.activity.DrugsDetailsCategoryActivity;
import com.zs.yytMobile.activity.HealthIndexActivity;
import com.zs.yytMobile.activity.HealthNewsKeyListActivity;
import com.zs.yytMobile.activity.HealthNewsSubscribeActivity;
import com.zs.yytMobile.activity.LaunchActivity;
import com.zs.yytMobile.activity.MainActivity;
import com.zs.yytMobile.activity.SymptomActivity;
import com.zs.yytMobile.activity.SymptomListActivity;
import com.zs.yytMobile.activity.WebCommonActivity;
import com.zs.yytMobile.bean.AdStatisticBean;
import com.zs.yytMobile.bean.DrugsDetailsCategoryBean;
import com.zs.yytMobile.bean.HealthArticle;
import com.zs.yytMobile.bean.SubscribeInfo;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.callback.WebViewCallBack;
import com.zs.yytMobile.db.DbAdStatisticData;
import com.zs.yytMobile.db.DbRegularMedicineData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import pl.droidsonroids.gif.GifDrawable;
import thirdpart.UIL.cache.disc.naming.Md5FileNameGenerator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.imageio.ImageIO;

import stubserver.AdArea;
import stubserver.UserArea;

/** The home tab with its ad carousel, self-search, symptoms, diseases, indexes, health news, subscriptions. */
public class HealthJobsTest extends JobTestBase {

    /** The program's start readies the image loader and the sizes every screen uses. */
    @Before
    public void launch() {
        // The returned activity is not kept; the later activities depend only on what this launch
        // leaves behind in the App.
        start(LaunchActivity.class);
    }

    /**
     * Takes the seeded user stored under key 1, adds a token and parses the JSON text into the
     * UserBean the app reads from App.userBean.
     */
    private void logIn() {
        JSONObject row = UserArea.users(server).get(1);
        row.put("token", "health-token");
        app().userBean = JSON.parseObject(row.toJSONString(), UserBean.class);
    }

    /**
     * WebCommonActivity picks the page it shows by the intent's action, so callers only add the
     * extras that action needs.
     */
    private static Intent web(String action) {
        return new Intent(RuntimeEnvironment.getApplication(), WebCommonActivity.class).setAction(action);
    }

    @Test
    public void homeTabShowsAdsRegularMedicineAndThisSeasonsDiseases() throws Exception {
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12 (March gives 3), the value
        // looked up in each illness's months array.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int season = 0;
        // season ends as the number of illnesses whose months array holds the current month; the
        // prevalent-diseases grid must show exactly this many, and it can be 0, hence the guard on
        // the last tap.
        for (JSONObject ill : server.store().table("illnesses", "illid").all()) {
            season += ill.getJSONArray("months").contains(month) ? 1 : 0;
        }
        // Only ads with state 1 and target 0 are counted; ads is the page count the carousel must
        // reach, and adids the set of ids the swipe loop must record.
        int ads = 0;
        Set<Integer> adids = new HashSet<>();
        for (JSONObject ad : AdArea.ads(server).all()) {
            if (ad.getIntValue("state") == 1 && ad.getIntValue("target") == 0) {
                ads++;
                adids.add(ad.getIntValue("adid"));
            }
        }
        // the first ad in sort order becomes a gif, already in the cache: its page comes after the others
        JSONObject gif = AdArea.ads(server).get(1);
        // With a .gif image path the app treats this ad as a gif, which the page check further
        // down relies on.
        gif.put("adimage", "upload/ad/ad_1.gif");
        // The file is named by getGifFileName from the ad's full image address and placed in the
        // app's image cache folder; the address's host goes through the HTTP proxy set in
        // JobTestBase.
        File cached = new File(app().constants.imageCacheFile,
                Md5FileNameGenerator.getGifFileName("http://www.adserver.example/web/upload/ad/ad_1.gif"));
        // Any small image saved in GIF format lets a GifDrawable be built from the cached file.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "gif", cached);
        MainActivity main = start(MainActivity.class);
        // The grid is looked up again on each poll because it may not exist yet, so the null check
        // comes before the count of 4.
        waitUntil("regular medicine", () -> main.findViewById(R.id.regular_medicine_gridview) != null
                && ((GridView) main.findViewById(R.id.regular_medicine_gridview)).getAdapter().getCount() == 4);
        GridView regular = (GridView) main.findViewById(R.id.regular_medicine_gridview);
        GridView prevalent = (GridView) main.findViewById(R.id.prevalent_diseases_gridview);
        assertEquals(season, prevalent.getAdapter().getCount());
        // The four regular medicine entries must also be stored in the local database, not only
        // shown.
        assertEquals(4, DbRegularMedicineData.getRegularMedicineData(main).size());
        ViewPager carousel = (ViewPager) main.findViewById(R.id.main_ad_viewpager);
        // A lambda can capture only effectively final locals, and ads changes in the loop above,
        // so its final value is copied here.
        final int shown = ads;
        waitUntil("ad pictures", () -> carousel.getAdapter().getCount() == shown);
        // 5: the view recorded as the carousel shows names the ad on its first page, not the gif
        List<ImageView> pages = ReflectionHelpers.getField(carousel.getAdapter(), "imageViews");
        // With three ads shown, for instance, the gif sits on the page at index 2.
        assertTrue(pages.get(shown - 1).getDrawable() instanceof GifDrawable);
        // Type 1 is what a page change records and type 2 what a tap records, as the loop below
        // checks.
        AdStatisticBean first = DbAdStatisticData.getNonUploadedAdData(main).get(0);
        assertEquals(1, first.getType());
        assertEquals(2, first.getId());
        // a swipe records the ad shown on the selected page, as a tap on that page does
        Set<Integer> swiped = new HashSet<>();
        // Starting from the current page and stepping forward modulo shown visits each page once;
        // with 3 ads and a start at 0 the pages are 1, 2, 0.
        for (int i = 0, page = carousel.getCurrentItem(); i < shown; i++) {
            page = (page + 1) % shown;
            // Clearing the records first makes index 0 the record of this page change and index 1
            // the record of the tap.
            DbAdStatisticData.removeAdStatisticData(main);
            // Passing false selects the page at once, without a scroll animation that would need
            // more looper time.
            carousel.setCurrentItem(page, false);
            AdStatisticBean view = DbAdStatisticData.getNonUploadedAdData(main).get(0);
            assertEquals(1, view.getType());
            swiped.add(view.getId());
            // performClick returns false when the page has no click listener; such pages record no
            // tap and are not checked.
            if (pages.get(page).performClick()) {
                AdStatisticBean tap = DbAdStatisticData.getNonUploadedAdData(main).get(1);
                assertEquals(2, tap.getType());
                assertEquals(view.getId(), tap.getId());
            }
        }
        // Set equality proves every counted ad was recorded on a page change and no other id was.
        assertEquals(adids, swiped);

        regular.performItemClick(null, 0, 0); // 感冒发烧
        // nextStarted takes the intent off the queue, so the later check of the prevalent tap sees
        // only that tap's intent.
        Intent next = nextStarted(main);
        DrugsDetailsCategoryActivity drugs = start(DrugsDetailsCategoryActivity.class, next);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) ((ListView) drugs.findViewById(R.id.drugs_details_category_listview)).getAdapter();
        // The ListView wraps its data adapter in a HeaderViewListAdapter, so the count and items
        // come from the wrapped adapter.
        waitUntil("aggregation drugs", () -> rows.getWrappedAdapter().getCount() == 4);
        assertEquals("布洛芬缓释胶囊", ((DrugsDetailsCategoryBean) rows.getWrappedAdapter().getItem(0)).getDrugname());
        // With no disease of this month the grid is empty and has no item 0 to tap.
        if (season > 0) {
            prevalent.performItemClick(null, 0, 0);
            assertEquals(WebCommonActivity.ACTION_DISEASE, nextStarted(main).getAction());
        }
    }

    @Test
    public void selfSearchTabLeadsToTheFourLookUps() {
        MainActivity main = start(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.main_radio_self_search)).setChecked(true);
        idleFor(500);
        int[] entries = {R.id.self_search_linear_drugs, R.id.self_search_linear_diseases, R.id.self_search_linear_symptom, R.id.self_search_linear_index};
        Class<?>[] screens = {DrugsCategoryActivity.class, DiseaseActivity.class, SymptomActivity.class, HealthIndexActivity.class};
        // entries and screens are parallel arrays; since nextStarted consumes each intent, every
        // check sees only the intent of its own click.
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
    }

    @Test
    public void theBodyMapOpensTheSymptomsOfAPartForTheChosenSex() {
        SymptomActivity map = start(SymptomActivity.class);
        View body = map.findViewById(R.id.sympto_humanbudyView);
        // Touch points are given in dp and multiplied by the density, so the same spot on the body
        // is hit at any screen density.
        float dp = map.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough here for the map to start the symptom list.
        body.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120 * dp, 40 * dp, 0)); // the head
        idleFor(100);
        Intent head = nextStarted(map);
        assertEquals("头部", head.getStringExtra("bodyname"));
        // No sex has been chosen yet, so 男 is the value sent by default.
        assertEquals("男", head.getStringExtra("sex"));
        SymptomListActivity list = start(SymptomListActivity.class, head);
        ListView rows = (ListView) list.findViewById(R.id.aymptolist_listView);
        waitUntil("head symptoms", () -> rows.getAdapter().getCount() == 2);
        rows.performItemClick(null, 0, 0);
        Intent page = nextStarted(list);
        assertEquals(WebCommonActivity.ACTION_SYMPTOM_LIST, page.getAction());
        // The tap on row 0 passes that symptom's id, 3, as an int extra.
        assertEquals(3, page.getIntExtra("symptomid", 0));

        // Choosing the woman layout first makes the reproduction button send the women's list,
        // which holds the one row 痛经.
        click(map, R.id.symptom_layout_woman);
        click(map, R.id.sympto_btn_reproduction);
        SymptomListActivity women = start(SymptomListActivity.class, nextStarted(map));
        ListView womenRows = (ListView) women.findViewById(R.id.aymptolist_listView);
        waitUntil("women's symptoms", () -> womenRows.getAdapter().getCount() == 1);
        // The row view is built from the adapter directly to read its name text.
        assertEquals("痛经", ((TextView) womenRows.getAdapter().getView(0, null, womenRows).findViewById(R.id.listview_symptomname)).getText().toString());
    }

    @Test
    public void theBodyMapsBackShowsOnlyTheBackAndWholeBodyButtons() {
        SymptomActivity map = start(SymptomActivity.class);
        assertEquals(View.VISIBLE, map.findViewById(R.id.sympto_btn_head).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.sympto_btn_back).getVisibility());
        // The location button turns the map to its back side, hiding the head button and showing
        // the whole-body and back buttons.
        click(map, R.id.sympto_btn_location);
        idleFor(100);
        assertEquals(View.GONE, map.findViewById(R.id.sympto_btn_head).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.sympto_btn_all).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.sympto_btn_back).getVisibility());
        click(map, R.id.sympto_btn_back);
        Intent back = nextStarted(map);
        assertEquals("背部", back.getStringExtra("bodyname"));
        // The back button sends its body name and code 8 in the intent.
        assertEquals(8, back.getIntExtra("code", 0));
    }

    @Test
    public void theCategorySheetListsEachPrimaryCategoryOnceEachTimeItOpens() {
        // The count of drugtypes rows at level 1 is the exact number of entries the sheet must
        // show.
        int primaries = server.store().table("drugtypes", "typeid").where("level", 1).size();
        DrugsDetailsCategoryActivity drugs = start(DrugsDetailsCategoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DrugsDetailsCategoryActivity.class).putExtra("smalltypeid", 211));
        // Opening the sheet twice checks that a second opening does not add the categories again.
        for (int time = 0; time < 2; time++) {
            click(drugs, R.id.drugs_details_category_relative_category);
            // The sheet is reached by reflection through the activity's private categoryDialog
            // field.
            android.app.Dialog sheet = ReflectionHelpers.getField(drugs, "categoryDialog");
            RecyclerView list = (RecyclerView) sheet.findViewById(R.id.dialog_drugs_category_recyclerview);
            // The wait only asks for at least the expected count; the 200 ms idle then lets any
            // late load run, so a duplicate would push the exact check below over.
            waitUntil("the primary categories", () -> list.getAdapter().getItemCount() >= primaries);
            idleFor(200);
            assertEquals(primaries, list.getAdapter().getItemCount());
            click(drugs, R.id.drugs_details_category_relative_category); // closes the sheet
        }
    }

    @Test
    public void diseasesAreListedByType() {
        DiseaseActivity diseases = start(DiseaseActivity.class);
        ListView list = (ListView) diseases.findViewById(R.id.disease_listview);
        // The adapter can still be null before the first answer, so it is checked before the count
        // of 3.
        waitUntil("呼吸内科", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Calling onItemClick with index 1 selects the second disease type without a view.
        diseases.onItemClick(null, 1); // 消化内科
        waitUntil("消化内科", () -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        Intent page = nextStarted(diseases);
        assertEquals(WebCommonActivity.ACTION_DISEASE, page.getAction());
        // illid travels as the String "5", not as an int.
        assertEquals("5", page.getStringExtra("illid"));
    }

    @Test
    public void healthIndexesAreListedAndSearched() {
        HealthIndexActivity index = start(HealthIndexActivity.class);
        ListView list = (ListView) index.findViewById(R.id.healthindex_listview);
        waitUntil("all indexes", () -> list.getAdapter().getCount() == 6);
        ((EditText) index.findViewById(R.id.healthindex_search).findViewById(R.id.edittext_search)).setText("血");
        idleFor(1100);
        waitUntil("indexes with 血", () -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, 0, 0);
        assertEquals(1, nextStarted(index).getIntExtra("targetid", 0)); // 血压
        ((EditText) index.findViewById(R.id.healthindex_search).findViewById(R.id.edittext_search)).setText("没有的指标");
        idleFor(1100);
        waitUntil("no index", () -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void healthNewsTabShowsTheTypesAndTheHotArticles() {
        MainActivity main = start(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.main_radio_health_news)).setChecked(true);
        ViewGroup titles = (ViewGroup) main.findViewById(R.id.health_news_layout_title);
        // The title row holds five children: index 1 is 订阅 and index 2 the first article type.
        waitUntil("article types", () -> titles.getChildCount() == 5);
        assertEquals("订阅", ((TextView) titles.getChildAt(1).findViewById(R.id.health_news_txt_title)).getText().toString());
        assertEquals("养生保健", ((TextView) titles.getChildAt(2).findViewById(R.id.health_news_txt_title)).getText().toString());
        ViewPager pages = (ViewPager) main.findViewById(R.id.health_news_layout_viewpager);
        idleFor(100);
        // The fragment is taken from the pager adapter at index 0 and its view is read directly.
        Fragment hotPage = ((FragmentPagerAdapter) pages.getAdapter()).getItem(0); // 热点
        ListView hot = (ListView) hotPage.getView().findViewById(R.id.health_new_listView);
        waitUntil("hot articles", () -> hot.getAdapter().getCount() == 10);
        assertEquals("冬季如何预防流行性感冒", ((HealthArticle) hot.getAdapter().getItem(0)).getArticletitle());
    }

    @Test
    public void subscriptionsAreAddedAndRemovedAndAKeyListsItsArticles() {
        // Subscribing needs a user, so one is set before the screen starts.
        logIn();
        HealthNewsSubscribeActivity subscribe = start(HealthNewsSubscribeActivity.class);
        ViewGroup keys = (ViewGroup) subscribe.findViewById(R.id.health_news_subscribe_itemList);
        // Six key buttons are expected; index 1 is 高血压.
        waitUntil("keys", () -> keys.getChildCount() == 6);
        Button hypertension = (Button) keys.getChildAt(1);
        assertEquals("高血压", hypertension.getText().toString());
        hypertension.performClick();
        // The button's tag is a SubscribeInfo whose subscribeid becomes non-null once the server
        // has answered.
        waitUntil("subscribed", () -> ((SubscribeInfo) hypertension.getTag()).getSubscribeid() != null);
        assertEquals(1, server.store().table("subscribes", "subscribeid").where("userid", 1).size());
        // Key 高血压 is stored as keyid 2 in the single subscription row of user 1.
        assertEquals(2, server.store().table("subscribes", "subscribeid").all().get(0).getIntValue("keyid"));

        click(subscribe, R.id.health_news_subscribe_custom_add);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ReflectionHelpers.getField(subscribe, "inputKeyEditText")).setText("养生");
        // inputKeyEditText is the dialog's private text box, filled by reflection before the
        // positive button is pressed.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("own word", () -> server.store().table("subscribes", "subscribeid").where("keyname", "养生").size() == 1);

        idleFor(200);
        // A second tap on the same button removes the subscription, which the wait checks by keyid
        // 2 leaving the table.
        hypertension.performClick(); // unsubscribe
        waitUntil("unsubscribed", () -> server.store().table("subscribes", "subscribeid").where("keyid", 2).isEmpty());

        // The callback is built on an article page and called as that page's script would call it,
        // with the key id and name.
        new WebViewCallBack(start(WebCommonActivity.class, web(WebCommonActivity.ACTION_COLLECTION)
                .putExtra("healtharticlecontenturl", "views/interf/showarticle/showarticle.jsp?articleid=3").putExtra("articleid", "3")), null)
                .openHealthNewKeyList(2, "高血压");
        // The started intent is read from the application's shadow, not from an activity's.
        Intent keyList = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HealthNewsKeyListActivity articles = start(HealthNewsKeyListActivity.class, keyList);
        ListView list = (ListView) articles.findViewById(R.id.health_new_listView);
        // Key 高血压 lists two articles, the first with 血压 in its title.
        waitUntil("articles of 高血压", () -> list.getAdapter().getCount() == 2);
        assertTrue(((HealthArticle) list.getAdapter().getItem(0)).getArticletitle().contains("血压"));
    }
}
