package com.zs.yytMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zs.yytMobile.activity.MainActivity;
import com.zs.yytMobile.activity.NearPharmacyActivity;
import com.zs.yytMobile.activity.NearbyDrugstoreActivity;
import com.zs.yytMobile.activity.SearchDrugsActivity;
import com.zs.yytMobile.activity.WebDrugstoreActivity;
import com.zs.yytMobile.bean.DrugsBean;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.db.DbUserData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.UserArea;

/** Jobs 43-48: pharmacies on the map, buying nearby, the cart, placing orders, orders, shipping addresses. */
public class ShopJobsTest extends JobTestBase {

    /**
     * Logs the seeded plain user in as LoginActivity does (the server's user, with a token, in
     * app().userBean and the user db), then opens the main screen, from which the shop is reached.
     */
    private void logIn() {
        JSONObject row = UserArea.users(server).get(1);
        row.put("token", "shop-token");
        app().userBean = JSON.parseObject(row.toJSONString(), UserBean.class);
        DbUserData.addUserData(app().userBean, app());
        start(MainActivity.class);
        idleFor(100);
    }

    /** The row views a list shows now (laid out by hand: Robolectric draws nothing). */
    private static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void pharmaciesOnTheMapShowOurPartnersFirstThenTheirPageCollectsAndSearchesTheirDrugs() {
        logIn();
        NearPharmacyActivity map = start(NearPharmacyActivity.class);
        ListView list = (ListView) map.findViewById(R.id.nearpharmacy_listView);
        waitUntil("pharmacies", () -> list.getAdapter().getCount() > 0);
        // five pharmacies within 500 m of Wulin Square; the four partners first (highest id first)
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("1,仁心药房(环城北路店)", text(row(list, 0), R.id.near_pharmacy_pharmacyname));
        assertEquals("5,凤起路平价药房", text(row(list, 4), R.id.near_pharmacy_pharmacyname));
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.near_pharmacy_img_cooperation).getVisibility());

        list.performItemClick(row(list, 3), 3, 3);
        View chosen = row(list, 3);
        assertEquals("地址:杭州市下城区延安路528号", text(chosen, R.id.near_pharmacy_pharmacyaddress));
        chosen.findViewById(R.id.near_pharmacy_pharmacydetail_btn).performClick();
        Intent page = nextStarted(map);
        assertEquals(1, page.getIntExtra("pharmacyid", 0));

        WebDrugstoreActivity drugstore = start(WebDrugstoreActivity.class, page);
        waitUntil("collect check", () -> drugstore.findViewById(R.id.parent_btn_right).getVisibility() == View.VISIBLE);
        drugstore.findViewById(R.id.btn_right).performClick();
        waitUntil("collected", () -> "已收藏".equals(snackbarText()));

        click(drugstore, R.id.btn_drugstore);
        Intent search = nextStarted(drugstore);
        assertEquals(1, search.getIntExtra("pharmacyid", 0));
        SearchDrugsActivity drugs = start(SearchDrugsActivity.class, search);
        ((EditText) drugs.findViewById(R.id.drugs_edit_linearlayout_search).findViewById(R.id.edittext_search)).setText("胶囊");
        idleFor(1100);
        ListView found = (ListView) drugs.findViewById(R.id.exchange_common_listview);
        waitUntil("drugs of the pharmacy", () -> found.getVisibility() == View.VISIBLE);
        // the pharmacy's capsules: 布洛芬缓释胶囊, 连花清瘟胶囊, 奥美拉唑肠溶胶囊, 阿莫西林胶囊 (a header row first)
        assertEquals(4, ((DrugsBean) found.getAdapter().getItem(1) == null ? 0 : found.getAdapter().getCount() - 2));
        assertEquals("药品:布洛芬缓释胶囊", text(row(found, 1), R.id.tv_item_drugs_drugname));
        assertEquals("价格:￥18.00元", text(row(found, 1), R.id.tv_item_drugs_price));
        found.performItemClick(row(found, 1), 1, 1);
        Intent buy = nextStarted(drugs);
        assertEquals(NearbyDrugstoreActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("2", buy.getStringExtra("drugid"));
    }
}
