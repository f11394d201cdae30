/*
 * Robolectric tests that drive the shop screens end to end against the stub server and check both
 * what the screens show and what lands in the server's tables and the local cart db. Each test
 * logs in first, since the screens read the user from app().userBean, and may seed cart lines on
 * the server before opening a screen. Screens are started directly, either fresh or with the
 * intent the previous screen started (taken via nextStarted), and background work is awaited with
 * waitUntil polls rather than fixed sleeps. Results of startActivityForResult are passed back by
 * hand with receiveResult, and pause() separates taps that the app guards against double clicks.
 */
package com.zs.yytMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zs.yytMobile.activity.MainActivity;
import com.zs.yytMobile.activity.ManageShippingAddressActivity;
import com.zs.yytMobile.activity.ModifyDeliveryInfoActivity;
import com.zs.yytMobile.activity.ModifyShippingAddressActivity;
import com.zs.yytMobile.activity.MyOrderActivity;
import com.zs.yytMobile.activity.NearPharmacyActivity;
import com.zs.yytMobile.activity.NearbyDrugstoreActivity;
import com.zs.yytMobile.activity.OrderStateActivity;
import com.zs.yytMobile.activity.PlaceOrderActivity;
import com.zs.yytMobile.activity.PlaceOrderSuccessActivity;
import com.zs.yytMobile.activity.SearchDrugsActivity;
import com.zs.yytMobile.activity.ShoppingCartActivity;
import com.zs.yytMobile.activity.WebDrugstoreActivity;
import com.zs.yytMobile.bean.ShippingAddressBean;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.db.DbShoppingCartData;
import com.zs.yytMobile.db.DbUserData;
import com.zs.yytMobile.view.datepicker.ChangeAddressDialog;
import com.zs.yytMobile.view.datepicker.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import thirdpart.swipe.SwipeMenuListView;

import stubserver.ShopArea;
import stubserver.UserArea;

/** Pharmacies on the map, buying nearby, the cart, placing orders, orders, shipping addresses. */
public class ShopJobsTest extends JobTestBase {

    /**
     * Logs the seeded plain user in as LoginActivity does (the server's user, with a token, in
     * app().userBean and the user db), then opens the main screen, from which the shop is reached.
     */
    private void logIn() {
        // Row key 1 is the same user id that cart() writes as userid, so seeded lines belong to
        // this user. The token is put on the row before parsing so the bean carries it.
        JSONObject row = UserArea.users(server).get(1);
        row.put("token", "shop-token");
        // Round-tripping through the JSON string turns the server row into a UserBean with the
        // same fields.
        app().userBean = JSON.parseObject(row.toJSONString(), UserBean.class);
        // Stored in the user db as well, so code that reads the user from there sees the same user
        // and token.
        DbUserData.addUserData(app().userBean, app());
        start(MainActivity.class);
        idleFor(100);
    }

    /** The row views a list shows now (laid out by hand: Robolectric draws nothing). */
    private static View row(ListView list, int position) {
        // Exact specs of 1080 by 4000 make the list create child views for every row that fits,
        // which covers the short lists in these tests; a row past the bottom would have no child
        // and the lookup below would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Children are indexed from the first visible row; with no scrolling that is 0, so the
        // position is the child index.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View parent, int id) {
        // Casts without a check: an id that is not a TextView throws ClassCastException, and an id
        // not found gives a NullPointerException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Intent intent(Class<?> type) {
        // Explicit intents like this let a test open a screen with extras it sets itself, as if
        // another screen had started it.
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

        // The arguments are the row view, the adapter position 3 and the item id 3.
        list.performItemClick(row(list, 3), 3, 3);
        // The row is fetched again after the click so the address check runs against the row as
        // laid out after the tap.
        View chosen = row(list, 3);
        assertEquals("地址:杭州市下城区延安路528号", text(chosen, R.id.near_pharmacy_pharmacyaddress));
        chosen.findViewById(R.id.near_pharmacy_pharmacydetail_btn).performClick();
        // nextStarted returns the intent the map screen started when the detail button was tapped.
        Intent page = nextStarted(map);
        // The default of 0 makes a missing extra fail the check instead of passing by accident.
        assertEquals(1, page.getIntExtra("pharmacyid", 0));

        WebDrugstoreActivity drugstore = start(WebDrugstoreActivity.class, page);
        // The collect button is only revealed after the page's collect status has loaded; tapping
        // it earlier would hit a hidden view.
        waitUntil("collect check", () -> drugstore.findViewById(R.id.parent_btn_right).getVisibility() == View.VISIBLE);
        drugstore.findViewById(R.id.btn_right).performClick();
        waitUntil("collected", () -> "已收藏".equals(snackbarText()));

        click(drugstore, R.id.btn_drugstore);
        Intent search = nextStarted(drugstore);
        assertEquals(1, search.getIntExtra("pharmacyid", 0));
        SearchDrugsActivity drugs = start(SearchDrugsActivity.class, search);
        ((EditText) drugs.findViewById(R.id.drugs_edit_linearlayout_search).findViewById(R.id.edittext_search)).setText("胶囊");
        // Gives the search set off by the typed text time to run before its list is awaited below.
        idleFor(1100);
        ListView found = (ListView) drugs.findViewById(R.id.exchange_common_listview);
        waitUntil("drugs of the pharmacy", () -> found.getVisibility() == View.VISIBLE);
        // the pharmacy's capsules: 布洛芬缓释胶囊, 连花清瘟胶囊, 奥美拉唑肠溶胶囊, 阿莫西林胶囊 (a header row first)
        assertEquals(4, found.getAdapter().getCount() - 2); // less the list's header and footer rows
        // Adapter position 1 is the first drug, since position 0 is the header row.
        assertEquals("药品:布洛芬缓释胶囊", text(row(found, 1), R.id.tv_item_drugs_drugname));
        assertEquals("价格:￥18.00元", text(row(found, 1), R.id.tv_item_drugs_price));
        found.performItemClick(row(found, 1), 1, 1);
        Intent buy = nextStarted(drugs);
        assertEquals(NearbyDrugstoreActivity.class.getName(), buy.getComponent().getClassName());
        // The drug id travels as a String extra, not an int.
        assertEquals("2", buy.getStringExtra("drugid"));
    }

    @Test
    public void buyingADrugNearbyPutsTheChosenPharmacyAndCountInTheCart() {
        logIn();
        Intent intent = intent(NearbyDrugstoreActivity.class);
        intent.putExtra("drugid", "2");
        NearbyDrugstoreActivity nearby = start(NearbyDrugstoreActivity.class, intent);
        ListView list = (ListView) nearby.findViewById(R.id.nearby_drugstore_listview);
        waitUntil("pharmacies selling it", () -> list.getAdapter().getCount() > 0);
        // 布洛芬缓释胶囊 is sold by four pharmacies, nearest first
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("武林大药房", text(row(list, 0), R.id.tv_item_nearby_drugstore_name));
        assertEquals("￥18.00元", text(row(list, 0), R.id.tv_item_nearby_drugstore_price));
        assertEquals("体育场路便民药房", text(row(list, 1), R.id.tv_item_nearby_drugstore_name));

        // a count changed on one pharmacy starts again at 1 on the next, in a reused row too
        View reused = list.getAdapter().getView(0, null, list);
        reused.findViewById(R.id.btn_item_nearby_drugstore_plus).performClick();
        // Tapping add on the second row makes that pharmacy the chosen one.
        row(list, 1).findViewById(R.id.btn_item_nearby_drugstore_add).performClick();
        // Rebinding the reused view to position 1 must show 1, not the 2 left over from position
        // 0.
        assertEquals("1", text(list.getAdapter().getView(1, reused, list), R.id.tv_item_nearby_drugstore_count));
        row(list, 1).findViewById(R.id.btn_item_nearby_drugstore_plus).performClick();
        row(list, 1).findViewById(R.id.btn_item_nearby_drugstore_plus).performClick();
        // Two plus taps from 1 give 3.
        assertEquals("3", text(row(list, 1), R.id.tv_item_nearby_drugstore_count));
        click(nearby, R.id.nearby_drugstore_btn_confirm);
        // The screen finishes itself once the server accepts the line, so isFinishing marks
        // completion.
        waitUntil("added", nearby::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        JSONObject line = ShopArea.carts(server).first("userid", 1);
        // Pharmacy 2 is the second row's pharmacy, chosen last, not the one whose count was raised
        // first.
        assertEquals(2, line.getIntValue("pharmacyid"));
        assertEquals(2, line.getIntValue("drugid"));
        assertEquals(3, line.getIntValue("num"));
        // The added line is also kept in the local cart db.
        assertNotNull(DbShoppingCartData.getShoppingCartData(app(), 2, 2));
    }

    /** Puts lines in the user's cart on the server: {pharmacyid, drugid, num}. */
    private void cart(int[]... lines) {
        // Each array needs at least three values: pharmacy id, drug id and count, in that order.
        for (int[] l : lines) {
            JSONObject line = new JSONObject();
            line.put("userid", 1);
            line.put("pharmacyid", l[0]);
            line.put("drugid", l[1]);
            line.put("num", l[2]);
            // Lines are inserted with userid 1, the user logIn puts in the app.
            ShopArea.carts(server).insert(line);
        }
    }

    /** The child (drug) rows of a cart row, in order. */
    private static View drug(ListView list, int position, int child) {
        // The row is laid out by row(), then its drug container's children are the drug rows in
        // order, child 0 first.
        return ((LinearLayout) row(list, position).findViewById(R.id.linear_listview_item_shopping_cart)).getChildAt(child);
    }

    @Test
    public void theCartShowsItsLinesByPharmacyAddsUpTheTickedOnesChangesCountsAndDeletes() {
        logIn();
        // Two lines at pharmacy 1 and one at pharmacy 3, so the cart shows two pharmacy rows.
        cart(new int[]{1, 2, 1}, new int[]{1, 9, 2}, new int[]{3, 7, 4});
        ShoppingCartActivity cart = start(ShoppingCartActivity.class);
        ListView list = (ListView) cart.findViewById(R.id.shoppig_cart_listview);
        waitUntil("the cart", () -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("武林大药房", text(row(list, 0), R.id.tv_listview_item_shopping_cart_pharmacyname));
        // Child 1 of the first pharmacy is drug 9, priced at 11.
        assertEquals("￥11.00元", text(drug(list, 0, 1), R.id.tv_listview_item_child_shopping_cart_price));
        // Loading the cart copies all three server lines into the local db.
        assertEquals(3, DbShoppingCartData.getShoppingCartData(app()).size());

        // tick the first pharmacy (18 + 11 x 2), then one more of 健胃消食片
        ((CheckBox) row(list, 0).findViewById(R.id.cb_listview_item_shopping_cart)).setChecked(true);
        // One of drug 2 at 18 plus two of drug 9 at 11 gives 18 + 22 = 40.
        assertEquals("合计:￥40.00", text(cart.getWindow().getDecorView(), R.id.shoppig_cart_tv_money));
        // The count in brackets is the number of ticked lines, here the two under the first
        // pharmacy.
        assertEquals("去结算(2)", text(cart.getWindow().getDecorView(), R.id.shoppig_cart_btn_place_order));
        View plus = drug(list, 0, 1).findViewById(R.id.btn_item_child_shopping_cart_plus);
        plus.performClick();
        // The plus button stays disabled while the new count goes to the server, so its
        // re-enabling marks the reply.
        waitUntil("count changed", plus::isEnabled);
        // Key 2 is the second seeded line, drug 9, whose count went from 2 to 3.
        assertEquals(3, ShopArea.carts(server).get(2).getIntValue("num"));
        // One more at 11 raises the total from 40 to 51.
        assertEquals("合计:￥51.00", text(cart.getWindow().getDecorView(), R.id.shoppig_cart_tv_money));

        click(cart, R.id.shoppig_cart_img_btn_delete);
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Deletion removes the ticked lines only after the confirm button of the SweetAlertDialog
        // is tapped.
        confirm.findViewById(R.id.confirm_button).performClick();
        // The list reloads with only the unticked pharmacy left.
        waitUntil("deleted and reloaded", () -> list.getAdapter().getCount() == 1);
        assertEquals("康宁药店(中山北路店)", text(row(list, 0), R.id.tv_listview_item_shopping_cart_pharmacyname));
        assertEquals(1, ShopArea.carts(server).all().size());
        assertEquals(1, DbShoppingCartData.getShoppingCartData(app()).size());
    }

    /** Lets Util.isFastDoubleClick's half second pass, as between two taps of a user. */
    private static void pause() {
        try {
            // 600 ms is more than the half-second window.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void placingAnOrderTakesTheTickedLinesFromTheCartWithTheChosenDelivery() {
        // Set on the server row before logIn so the parsed UserBean carries default address 1.
        UserArea.users(server).get(1).put("defaultaddressid", 1);
        logIn();
        cart(new int[]{1, 2, 1}, new int[]{1, 9, 2}, new int[]{3, 5, 1});
        ShoppingCartActivity cart = start(ShoppingCartActivity.class);
        ListView lines = (ListView) cart.findViewById(R.id.shoppig_cart_listview);
        waitUntil("the cart", () -> lines.getAdapter().getCount() > 0);
        ((CheckBox) row(lines, 0).findViewById(R.id.cb_listview_item_shopping_cart)).setChecked(true);
        // Only the first pharmacy's two lines are ticked, so the order covers those and leaves
        // pharmacy 3's line.
        click(cart, R.id.shoppig_cart_btn_place_order);

        PlaceOrderActivity order = start(PlaceOrderActivity.class, nextStarted(cart));
        ListView pharmacies = (ListView) order.findViewById(R.id.place_order_listview);
        // The adapter is set only after the user and default address have loaded.
        waitUntil("the user and the default address", () -> pharmacies.getAdapter() != null);
        assertEquals("张晓明", text(screen(order), R.id.place_order_tv_consignee));
        // 18 + 2 x 11 = 40 for the two ticked lines.
        assertEquals("40.00元", text(screen(order), R.id.place_order_tv_money));

        // another of the user's addresses is picked for this order; the default stays
        pause();
        click(order, R.id.linear_place_order_consignee);
        // The picker's intent is reused to start the address screen, so it opens in the mode the
        // order page asked for.
        ShadowActivity.IntentForResult pick = shadowOf(order).getNextStartedActivityForResult();
        ManageShippingAddressActivity addresses = start(ManageShippingAddressActivity.class, pick.intent);
        SwipeMenuListView list = (SwipeMenuListView) addresses.findViewById(R.id.shipping_address_listview);
        waitUntil("addresses", () -> list.getAdapter().getCount() == 2);
        // Tapping the second address sets the address screen's result intent.
        list.performItemClick(row(list, 1), 1, 1);
        // The two activities were started separately, so the picked result is handed back to the
        // order page by hand.
        shadowOf(order).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        assertEquals("广东省广州市天河区385号天河路", text(screen(order), R.id.place_order_tv_shipping_address));

        // Each pharmacy row has its own delivery editor, opened for a result.
        row(pharmacies, 0).findViewById(R.id.relative_place_order_modify).performClick();
        ShadowActivity.IntentForResult delivery = shadowOf(order).getNextStartedActivityForResult();
        ModifyDeliveryInfoActivity modify = start(ModifyDeliveryInfoActivity.class, delivery.intent);
        pause();
        // Switches the delivery to the pharmacy delivering, which the order records as receiveway
        // 1.
        click(modify, R.id.modify_delivery_info_img_delivery_drugstore_select);
        pause();
        click(modify, R.id.modify_delivery_info_btn_confirm);
        shadowOf(order).receiveResult(delivery.intent, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        pause();
        click(order, R.id.place_order_btn_place_order);
        waitUntil("ordered", order::isFinishing);

        // Key 5 is the new order: the stub already holds four orders, as the count check in the
        // last test shows.
        JSONObject placed = ShopArea.orders(server).get(5);
        assertEquals(1, placed.getIntValue("pharmacyinfoid"));
        assertEquals(1, placed.getIntValue("receiveway"));
        // Address 2 is the one picked for this order, not the default 1.
        assertEquals(2, placed.getIntValue("addressid"));
        assertEquals(40, placed.getIntValue("cntmoney"));
        assertEquals(2, placed.getJSONArray("drugList").size());
        assertEquals(1, ShopArea.carts(server).all().size()); // the other pharmacy's line stays
        // The ordered lines were removed from the local cart db; the other pharmacy's line is not
        // counted there.
        assertEquals(0, DbShoppingCartData.getShoppingCartData(app()).size());

        Intent next = nextStarted(order);
        assertEquals(PlaceOrderSuccessActivity.class.getName(), next.getComponent().getClassName());
        PlaceOrderSuccessActivity success = start(PlaceOrderSuccessActivity.class, next);
        pause();
        // Pausing before the tap keeps it outside the double-click window left by the previous
        // screen.
        click(success, R.id.place_order_success_btn_confirm);
        assertEquals(MyOrderActivity.class.getName(), nextStarted(success).getComponent().getClassName());
    }

    @Test
    public void anOrderWhoseDefaultAddressIsGoneCanStillBePlacedAndPointsTakenBackAreNotDeducted() {
        UserArea.users(server).get(1).put("defaultaddressid", 99); // an address that no longer exists
        logIn();
        cart(new int[]{1, 2, 1});
        ShoppingCartActivity cart = start(ShoppingCartActivity.class);
        ListView lines = (ListView) cart.findViewById(R.id.shoppig_cart_listview);
        waitUntil("the cart", () -> lines.getAdapter().getCount() > 0);
        ((CheckBox) row(lines, 0).findViewById(R.id.cb_listview_item_shopping_cart)).setChecked(true);
        click(cart, R.id.shoppig_cart_btn_place_order);

        PlaceOrderActivity order = start(PlaceOrderActivity.class, nextStarted(cart));
        ListView pharmacies = (ListView) order.findViewById(R.id.place_order_listview);
        waitUntil("the order page", () -> pharmacies.getAdapter() != null);
        // With no matching address the page shows its no-consignee prompt instead of an address.
        assertEquals(View.VISIBLE, order.findViewById(R.id.place_order_tv_no_consignee).getVisibility());
        assertEquals("18.00元", text(screen(order), R.id.place_order_tv_money));

        // use the 120 points, then take them back on the row as the list binds it afresh
        row(pharmacies, 0).findViewById(R.id.listview_item_place_order_img_use).performClick();
        // Using the 120 points takes 1.20 off: 18.00 becomes 16.80, and the row shows no points
        // left.
        assertEquals("16.80元", text(screen(order), R.id.place_order_tv_money));
        assertEquals("剩余积分:0", text(row(pharmacies, 0), R.id.tv_listview_item_place_order_score));
        // A fresh row bound with a null convertView stands for the list redrawing the row; its
        // button must still know the points are in use and take them back.
        pharmacies.getAdapter().getView(0, null, pharmacies).findViewById(R.id.listview_item_place_order_img_use).performClick();
        assertEquals("18.00元", text(screen(order), R.id.place_order_tv_money));
        assertEquals("剩余积分:120", text(row(pharmacies, 0), R.id.tv_listview_item_place_order_score));

        pause();
        click(order, R.id.place_order_btn_place_order); // self pickup
        waitUntil("ordered", order::isFinishing);
        // The total stays 18 because the points were taken back before ordering.
        assertEquals(18, ShopArea.orders(server).get(5).getIntValue("cntmoney"));
        // The user's points on the server stay at 120; scorecnt is compared as a string.
        assertEquals("120", UserArea.users(server).get(1).getString("scorecnt"));
    }

    @Test
    public void myOrdersShowTheMonthsOrdersByStateConfirmReceiptAndShowTheFlow() {
        logIn();
        MyOrderActivity orders = start(MyOrderActivity.class);
        ListView list = (ListView) orders.findViewById(R.id.my_order_listview);
        waitUntil("orders", () -> list.getAdapter().getCount() > 0);
        // three orders of the last 30 days, newest first
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("待付款", text(row(list, 0), R.id.tv_listview_item_my_order_state));
        assertEquals("完成/退货", text(row(list, 1), R.id.tv_listview_item_my_order_state));

        ((RadioButton) orders.findViewById(R.id.my_order_radio_regular_no_receive)).setChecked(true);
        waitUntil("orders to receive", () -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("武林大药房", text(row(list, 0), R.id.tv_listview_item_my_order_pharmacyname));
        assertEquals("确认收货", text(row(list, 0), R.id.btn_listview_item_my_order_confirm));
        row(list, 0).findViewById(R.id.btn_listview_item_my_order_confirm).performClick();
        // Confirming receipt sets order 1's orderstate to 1 on the server.
        waitUntil("received", () -> ShopArea.orders(server).get(1).getIntValue("orderstate") == 1);

        // Tapping the state area starts the order flow screen for this order.
        row(list, 0).findViewById(R.id.relative_my_order_state).performClick();
        OrderStateActivity state = start(OrderStateActivity.class, nextStarted(orders));
        ListView flow = (ListView) state.findViewById(R.id.order_state_listview);
        waitUntil("the flow", () -> flow.getAdapter() != null);
        // Four steps, with the receipt just confirmed shown in the top row.
        assertEquals(4, flow.getAdapter().getCount());
        assertEquals("您已确认收货,订单完成", text(row(flow, 0), R.id.tv_item_order_state_content));
        assertEquals("药店送货上门", text(screen(state), R.id.order_state_tv_delivery_method));
        assertEquals("1", text(screen(state), R.id.order_state_tv_delivery_order_number));
    }

    /** The editor filled in: consignee, street, detail, mobile, with 浙江省 杭州市 西湖区 picked in the region dialog. */
    private ModifyShippingAddressActivity fillAddress(Intent intent, String consignee, String mobile) {
        // Started with the caller's intent, so the editor is in whichever mode that intent sets.
        ModifyShippingAddressActivity edit = start(ModifyShippingAddressActivity.class, intent);
        ((EditText) edit.findViewById(R.id.modify_shipping_address_edit_consignee)).setText(consignee);
        ((EditText) edit.findViewById(R.id.modify_shipping_address_edit_street)).setText("文三路");
        ((EditText) edit.findViewById(R.id.modify_shipping_address_edit_detail)).setText("88号");
        ((EditText) edit.findViewById(R.id.modify_shipping_address_edit_mobile)).setText(mobile);
        pause(); // also lets the dialog load the regions in the background
        // The province button opens the region dialog, a ChangeAddressDialog.
        click(edit, R.id.modify_shipping_address_btn_province);
        ChangeAddressDialog dialog = (ChangeAddressDialog) ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wv_address_province)).setCurrentItem(2);
        ((WheelView) dialog.findViewById(R.id.wv_address_county)).setCurrentItem(2);
        dialog.findViewById(R.id.btn_myinfo_sure).performClick();
        pause();
        // The save is only tapped here; the editor's result or message is checked by the caller,
        // which may also find a refusal.
        click(edit, R.id.modify_shipping_address_btn_save);
        return edit;
    }

    @Test
    public void shippingAddressesSetTheDefaultAddOneWithTheRegionDialogAndDelete() {
        logIn();
        Intent intent = intent(ManageShippingAddressActivity.class);
        // Opened with this action, unlike the pick from the order page, which reuses the order
        // page's intent.
        intent.setAction("com.zs.yytMobile.fragment.UserManageFragment");
        ManageShippingAddressActivity manage = start(ManageShippingAddressActivity.class, intent);
        SwipeMenuListView list = (SwipeMenuListView) manage.findViewById(R.id.shipping_address_listview);
        waitUntil("addresses", () -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        // The place line joins province, city, district, street and detail, separated by spaces.
        assertEquals("浙江省 杭州市 下城区 延安路 528号3单元201室", text(row(list, 0), R.id.tv_listview_item_shipping_address_place));

        click(manage, R.id.shipping_address_btn_add);
        ShadowActivity.IntentForResult add = shadowOf(manage).getNextStartedActivityForResult();
        ModifyShippingAddressActivity edit = fillAddress(add.intent, "李红", "13900001111");
        // The county button shows the district picked in the dialog.
        assertEquals("西湖区", text(screen(edit), R.id.modify_shipping_address_btn_county));
        shadowOf(manage).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitUntil("saved", () -> list.getAdapter().getCount() == 3);
        // Key 3 is the new address, after the two seeded ones.
        JSONObject added = ShopArea.addresses(server).get(3);
        assertEquals("李红", added.getString("receiptman"));
        assertEquals("浙江省", added.getString("province"));
        // The region code saved is the code of the district picked in the dialog.
        assertEquals("330106", added.getString("addresscode"));
        assertEquals(3, UserArea.users(server).get(1).getIntValue("defaultaddressid"));
        assertEquals(3, app().userBean.getDefaultaddressid()); // the user had no default before

        // Tapping set-default on the second row makes address 2 the default, both in the app and
        // on the server.
        row(list, 1).findViewById(R.id.tv_listview_item_shipping_address_default).performClick();
        waitUntil("default set", () -> app().userBean.getDefaultaddressid() == 2);
        assertEquals(2, UserArea.users(server).get(1).getIntValue("defaultaddressid"));

        // Opening the swipe menu of row 0 makes its menu the row's second child; that menu's first
        // child is the delete item.
        list.smoothOpenMenu(0);
        ((ViewGroup) ((ViewGroup) row(list, 0)).getChildAt(1)).getChildAt(0).performClick();
        waitUntil("deleted", () -> list.getAdapter().getCount() == 2);
        // Row 0 was address 1, so its server row is gone.
        assertNull(ShopArea.addresses(server).get(1));
    }

    @Test
    public void theScreensRefuseAnEmptyCartOffSaleDrugsNoAddressAndBadAddressFields() {
        logIn();
        ShoppingCartActivity empty = start(ShoppingCartActivity.class);
        waitUntil("the empty cart", () -> empty.findViewById(R.id.shoppig_cart_container_no_data).getVisibility() == View.VISIBLE);
        click(empty, R.id.shoppig_cart_btn_place_order);
        // With no lines, placing an order is refused with a message before anything is ticked.
        assertEquals("您的购物车没有数据哦！", snackbarText());

        // Two lines at pharmacy 2, drug 4 first and then drug 1; drug 4 is the one off sale there.
        cart(new int[]{2, 4, 1}, new int[]{2, 1, 1});
        ShoppingCartActivity cart = start(ShoppingCartActivity.class);
        ListView lines = (ListView) cart.findViewById(R.id.shoppig_cart_listview);
        waitUntil("the cart", () -> lines.getAdapter().getCount() > 0);
        click(cart, R.id.shoppig_cart_btn_place_order);
        // Lines exist, but nothing is ticked yet.
        assertEquals("您还没有选择需要下单的商品哦！", snackbarText());
        ((CheckBox) row(lines, 0).findViewById(R.id.cb_listview_item_shopping_cart)).setChecked(true);
        click(cart, R.id.shoppig_cart_btn_place_order);
        assertEquals("您勾选的商品中包含已经下架的药品！", snackbarText()); // 板蓝根颗粒 is off sale there

        // pharmacy delivery without a default address; then a line no longer in the cart
        ((CheckBox) drug(lines, 0, 0).findViewById(R.id.cb_listview_item_child_shopping_cart)).setChecked(false);
        click(cart, R.id.shoppig_cart_btn_place_order);
        Intent toOrder = nextStarted(cart);
        // The chosen drug ids go to the order page as a String.
        assertEquals("1", toOrder.getStringExtra("drugids"));
        PlaceOrderActivity order = start(PlaceOrderActivity.class, toOrder);
        ListView pharmacies = (ListView) order.findViewById(R.id.place_order_listview);
        waitUntil("the order page", () -> pharmacies.getAdapter() != null);
        assertEquals(View.VISIBLE, order.findViewById(R.id.place_order_tv_no_consignee).getVisibility());
        // A delivery result built here stands for the editor's reply, so the editor is never
        // opened.
        Intent delivery = new Intent();
        delivery.putExtra("delivery_method", "药店配送");
        delivery.putExtra("pay_method", "线下付款");
        row(pharmacies, 0).findViewById(R.id.relative_place_order_modify).performClick();
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, Activity.RESULT_OK, delivery);
        pause();
        click(order, R.id.place_order_btn_place_order);
        // Pharmacy delivery needs an address, and this user has no default.
        assertEquals("请选择收货地址", snackbarText());
        // Removes key 2, the drug 1 line being ordered, so the server no longer has it in the
        // cart.
        ShopArea.carts(server).delete(2);
        pause();
        click(order, R.id.place_order_tv_no_consignee);
        // The address is handed back as a ShippingAddressBean under the extra data, parsed from
        // server row 1.
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", JSON.parseObject(ShopArea.addresses(server).get(1).toJSONString(), ShippingAddressBean.class)));
        pause();
        click(order, R.id.place_order_btn_place_order);
        // The server refuses the order for the missing cart line, and the screen shows the network
        // error text.
        waitUntil("refused", () -> app().constants.netWorkError.equals(snackbarText()));
        assertFalse(order.isFinishing());
        // Still the four seeded orders: nothing was added and the page stays open.
        assertEquals(4, ShopArea.orders(server).all().size());

        // the address editor's checks, in order
        ModifyShippingAddressActivity edit = fillAddress(intent(ModifyShippingAddressActivity.class), "", "13900001111");
        assertEquals("请填写收货人姓名", snackbarText());
        ((EditText) edit.findViewById(R.id.modify_shipping_address_edit_consignee)).setText("李红");
        ((EditText) edit.findViewById(R.id.modify_shipping_address_edit_mobile)).setText("1390000111");
        pause();
        click(edit, R.id.modify_shipping_address_btn_save);
        assertEquals("请填写正确手机号码", snackbarText());
        // A fresh editor with no region picked; the consignee is filled so the region check is the
        // one reached.
        ModifyShippingAddressActivity noRegion = start(ModifyShippingAddressActivity.class);
        ((EditText) noRegion.findViewById(R.id.modify_shipping_address_edit_consignee)).setText("李红");
        pause();
        click(noRegion, R.id.modify_shipping_address_btn_save);
        assertEquals("请选择所在地区", snackbarText());
        // Neither editor finishes after a refused save.
        assertFalse(edit.isFinishing() || noRegion.isFinishing());
    }
}
