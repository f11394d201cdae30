/*
 * Builds the order-confirmation page from cart items passed in the launching intent, then posts
 * the order to the server. When the user is logged in and the extras are complete, `getUserInfo`
 * refreshes `app.userBean` from the server. If the user has a default address,
 * `findShippingAddress` loads it first; otherwise the page is built at once. `initData` groups the
 * selected items by pharmacy and totals them, and `initWidget` then shows the drug, freight and
 * payable amounts. `receiving_way`, `addressid`, `caseid` and `scoresMap` are set by activity
 * results and the adapter callback, and are read by `checkOrderData` and `placeAnOrder` when the
 * order button is tapped.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.PlaceOrderListViewAdapter;
import com.zs.yytMobile.bean.ManagePrescriptionBean;
import com.zs.yytMobile.bean.ShippingAddressBean;
import com.zs.yytMobile.bean.ShoppingCartBean;
import com.zs.yytMobile.bean.ShoppingCartLocalBean;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.db.DbShoppingCartData;
import com.zs.yytMobile.db.DbUserData;
import com.zs.yytMobile.util.AccountUtil;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.util.log.Logger;
import com.zs.yytMobile.view.PromptPrescriptionDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public class PlaceOrderActivity extends BaseActivity implements View.OnClickListener, PromptPrescriptionDialog.OnPrescriptionDialogListener, PlaceOrderListViewAdapter.OnRefreshListener {

    private ImageButton place_order_img_btn_back;
    /**
     * Request codes given to `startActivityForResult` and matched in `onActivityResult`; each is
     * distinct, so every result is routed to exactly one branch.
     */
    public static final int REQUEST_SHIPPING_ADDRESS = 0x9999;
    public static final int REQUEST_PRESCRIPTION = 0x4321;
    public static final int REQUEST_MODIFY_DELIVERY_INFO = 0x6666;
    /**
     * Amount labels hold strings formatted with "#0.00"; the consignee labels are filled by
     * `initAddress`.
     */
    private TextView place_order_tv_no_consignee, place_order_tv_consignee, place_order_tv_phone, place_order_tv_shipping_address, place_order_tv_total_drug_money,//药品总额
            place_order_tv_total_freight_money, place_order_tv_money;
    private Button place_order_btn_place_order;
    private Context context;
    private LinearLayout linear_place_order_consignee;
    private ListView place_order_listview;
    private PlaceOrderListViewAdapter adapter;
    private ArrayList<ShoppingCartLocalBean> data;
    /**
     * The four id, price and count strings come from the intent and are posted unchanged by
     * `placeAnOrder`. `receiving_way` holds the current delivery label.
     */
    private String drugids, pharmacyids, prices, cnts, receiving_way;
    /**
     * Items chosen in the cart. `initData` consumes them: it groups them into `data` and then
     * clears and nulls this set, so nothing may read it after `initData` has run.
     */
    private HashSet<ShoppingCartBean.ShoppingCartChildBean> selected_data;
    /**
     * When true, an order tap first requires a prescription case id; see `onClick`.
     */
    private boolean havePrescription = false;
    /**
     * Stays 0 until a prescription is picked in `onActivityResult`; 0 means none chosen and is
     * posted as such.
     */
    private int caseid;//处方ID
    /**
     * Set only by `initAddress` with a non-null address. A value of 0 or less makes
     * `checkOrderData` refuse pharmacy delivery.
     */
    private int addressid;//收货地址ID
    private PromptPrescriptionDialog dialog;
    /**
     * Sum of price times quantity over the selected items, in float. For example, 12.5 x 2 plus 3
     * x 1 gives 28.0.
     */
    private float total_money;
    /**
     * Items whose isprescribe flag is -1, handed to the prescription prompt dialog.
     */
    private ArrayList<ShoppingCartBean.ShoppingCartChildBean> rxData;
    /**
     * Set by `initWidget` from `calculateTotalFreight` and added to `total_money` wherever a
     * payable amount is shown.
     */
    private int total_freight;
    /**
     * Point deductions reported by the adapter. Their values summed and divided by 100 give the
     * money taken off; they are posted as scoredeductions.
     */
    private HashMap<String, Integer> scoresMap;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_place_order);

        // Starts as the self-pickup label, so `checkOrderData` and `placeAnOrder` have a known
        // label before any delivery choice comes back.
        receiving_way = "自取";

        // Logged-out users only get the warning; no extras are read and no widgets are bound.
        if (!isLogin()) {
            showWarn();
        } else {
            Intent intent = getIntent();
            drugids = intent.getStringExtra("drugids");
            pharmacyids = intent.getStringExtra("pharmacyids");
            prices = intent.getStringExtra("prices");
            cnts = intent.getStringExtra("cnts");
            havePrescription = intent.getBooleanExtra("havePrescription", false);
            selected_data = (HashSet<ShoppingCartBean.ShoppingCartChildBean>) intent.getSerializableExtra("selected_data");

            // All four strings and a non-empty selection are required; otherwise a toast is shown
            // and the page closes.
            if (Util.isEmpty(drugids) || Util.isEmpty(pharmacyids) || Util.isEmpty(prices) || Util.isEmpty(cnts)
                    || null == selected_data || selected_data.size() <= 0) {
                Toast.makeText(app, "数据有误", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // `context` must be set here, before `getWidget` and the network calls that use
                // it.
                context = this;
                getWidget();
                // `getUserInfo` reads the user id and token from `app.userBean`, so it runs only
                // for a logged-in user.
                if (isLogin()) {
                    getUserInfo();
                } else {
                    showWarn();
                }
            }
        }
    }

    /**
     * Refreshes `app.userBean` before the page is built, so the score count and default address id
     * used later are current. The refreshed user is written to the local user table. The method
     * then either fetches the default address or builds the page directly.
     */
    public void getUserInfo() {
        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("token", app.userBean.getToken());

        HttpUtil.post(context, "interf/user/userAction!selectByPrimaryKey.a", params, new BaseJsonHttpResponseHandler<UserBean>() {
            @Override
            protected UserBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                UserBean userBean = null;
                if (!isFailure && !Util.isEmpty(rawJsonData)) {
                    int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                    if (code == 0)
                        userBean = JsonUtil.parserObject(rawJsonData, "resultObj", UserBean.class);
                }
                return userBean;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserBean response) {
                if (!Util.isEmpty(rawJsonResponse)) {
                    int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                    if (code == 0 && null != response) {
                        app.userBean = response;
                        // A stored row is updated; otherwise one is added, so the table keeps a
                        // single user record.
                        if (null != DbUserData.getUserData(context))
                            DbUserData.updateUserData(app.userBean, context);
                        else
                            DbUserData.addUserData(app.userBean, context);

                        // With a positive default address id, `findShippingAddress` closes the
                        // wait dialog and runs `initData` and `initWidget` itself. Otherwise the
                        // page is built with no address.
                        if (app.userBean.getDefaultaddressid() > 0) {
                            showWait(true, "正在获取收货地址...");
                            findShippingAddress();
                        } else {
                            initData();
                            initWidget(null);
                        }
                    } else if (code == 1003) {
                        Toast.makeText(context, "该账号已在其他手机登陆,请重新登陆后尝试.", Toast.LENGTH_SHORT).show();
                        AccountUtil.logout(context);
                        if (null != app.getActivity(ShoppingCartActivity.class))
                            app.getActivity(ShoppingCartActivity.class).finish();
                        finish();
                    } else if (code == 23) {
                        Toast.makeText(context, "黑名单用户,限制登陆.", Toast.LENGTH_SHORT).show();
                        AccountUtil.logout(context);
                        if (null != app.getActivity(ShoppingCartActivity.class))
                            app.getActivity(ShoppingCartActivity.class).finish();
                        finish();
                    } else {
                        SnackbarManager.show(Snackbar.with(context).text("获取用户积分失败")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                        );
                    }
                } else {
                    SnackbarManager.show(Snackbar.with(context).text("获取用户积分失败")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                    );
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UserBean errorResponse) {
                // The raw body is checked here too, so a JSON reply that arrives with a failing
                // status still triggers the 1003 and 23 teardown.
                if (!Util.isEmpty(rawJsonData)) {
                    int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                    if (code == 1003) {
                        Toast.makeText(context, "该账号已在其他手机登陆,请重新登陆后尝试.", Toast.LENGTH_SHORT).show();
                        AccountUtil.logout(context);
                        if (null != app.getActivity(ShoppingCartActivity.class))
                            app.getActivity(ShoppingCartActivity.class).finish();
                        finish();
                    } else if (code == 23) {
                        Toast.makeText(context, "黑名单用户,限制登陆.", Toast.LENGTH_SHORT).show();
                        AccountUtil.logout(context);
                        if (null != app.getActivity(ShoppingCartActivity.class))
                            app.getActivity(ShoppingCartActivity.class).finish();
                        finish();
                    } else {
                        SnackbarManager.show(Snackbar.with(context).text("获取用户积分失败")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                        );
                    }
                } else {
                    SnackbarManager.show(Snackbar.with(context).text("获取用户积分失败")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                    );
                }
            }
        });
    }

    /**
     * Linear scan of `selected_data` for one pharmacy id. Because `initData` passes only ids taken
     * from that set, the result always holds at least one item.
     */
    private HashSet<ShoppingCartBean.ShoppingCartChildBean> getSameDatas(int pharmacyid) {
        HashSet<ShoppingCartBean.ShoppingCartChildBean> drugList = new HashSet<>();
        for (ShoppingCartBean.ShoppingCartChildBean shoppingCartChildBean : selected_data) {
            if (pharmacyid == shoppingCartChildBean.getPharmacyid()) {
                drugList.add(shoppingCartChildBean);
            }
        }
        return drugList;
    }

    /**
     * The first pass collects the distinct pharmacy ids, the prescription items and the money
     * total. The second pass builds one `ShoppingCartLocalBean` per pharmacy. For example, items A
     * and C from pharmacy 1 and B from pharmacy 2 give two beans: 1 with {A, C} and 2 with {B}.
     */
    private void initData() {
        data = new ArrayList<>();
        rxData = new ArrayList<>();
        HashSet<Integer> pharmacyids = new HashSet<>();
        Iterator iterator = selected_data.iterator();
        while (iterator.hasNext()) {
            ShoppingCartBean.ShoppingCartChildBean shoppingCartChildBean = (ShoppingCartBean.ShoppingCartChildBean) iterator.next();
            pharmacyids.add(shoppingCartChildBean.getPharmacyid());
            if (shoppingCartChildBean.getIsprescribe() == -1) {
                rxData.add(shoppingCartChildBean);
            }
            // Adds to the current value of the field rather than resetting it. With prices 12.5
            // (x2) and 3 (x1), the total becomes 28.0.
            total_money += (shoppingCartChildBean.getPrice() * shoppingCartChildBean.getNum());
        }

        iterator = pharmacyids.iterator();
        while (iterator.hasNext()) {
            Integer id = (Integer) iterator.next();
            HashSet<ShoppingCartBean.ShoppingCartChildBean> drugList = getSameDatas(id);
            Iterator<ShoppingCartBean.ShoppingCartChildBean> childIterator = drugList.iterator();
            // `next()` cannot fail, because every id came from at least one item. The name and
            // delivery flag come from whichever item the HashSet yields first.
            ShoppingCartBean.ShoppingCartChildBean temp = childIterator.next();
            ShoppingCartLocalBean shoppingCartBean = new ShoppingCartLocalBean();
            shoppingCartBean.setPharmacyid(id);
            shoppingCartBean.setPharmacyname(temp.getPharmacyname());
            shoppingCartBean.setIsdelivergoods(temp.getIsdelivergoods());
            shoppingCartBean.setDrugList(drugList);
            data.add(shoppingCartBean);
        }
        // Once grouped, the selection is cleared and dropped, so `initData` can run only once per
        // page.
        selected_data.clear();
        selected_data = null;
        pharmacyids.clear();
    }

    /**
     * Both base-class button hooks are left empty; this page closes through its own back button in
     * `onClick`.
     */
    @Override
    protected void leftBtnAction() {

    }

    @Override
    protected void rightBtnAction() {

    }

    /**
     * Three independent checks. Each needs RESULT_OK and a non-null intent, so a cancelled pick
     * leaves the earlier address, prescription or delivery label in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHIPPING_ADDRESS && resultCode == RESULT_OK && null != data) {
            ShippingAddressBean shippingAddressBean = data.getParcelableExtra("data");
            if (null != shippingAddressBean) {
                // `initAddress` updates `addressid` as well as the consignee labels.
                initAddress(shippingAddressBean);
            } else {
                SnackbarManager.show(Snackbar.with(context).text("选择收货地址错误")
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .position(Snackbar.SnackbarPosition.BOTTOM)
                        .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                );
            }
        }

        if (requestCode == REQUEST_PRESCRIPTION && resultCode == RESULT_OK && null != data) {
            ManagePrescriptionBean managePrescriptionBean = data.getParcelableExtra("data");
            if (null != managePrescriptionBean) {
                // Storing the case id lets the next order tap skip the prescription dialog.
                caseid = managePrescriptionBean.getCaseid();
            } else {
                SnackbarManager.show(Snackbar.with(context).text("选择收货地址错误")
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .position(Snackbar.SnackbarPosition.BOTTOM)
                        .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                );
            }
        }

        if (requestCode == REQUEST_MODIFY_DELIVERY_INFO && resultCode == RESULT_OK && null != data) {
            String delivery_method = data.getStringExtra("delivery_method");
            String pay_method = data.getStringExtra("pay_method");

            // Both labels are required. The adapter redraws with them, and `receiving_way` takes
            // the delivery label that `checkOrderData` and `placeAnOrder` read.
            if (!Util.isEmpty(delivery_method) && !Util.isEmpty(pay_method)) {
                adapter.refreshData(delivery_method, pay_method);
                this.receiving_way = delivery_method;
            } else {
                SnackbarManager.show(Snackbar.with(context).text("信息有误,请重新选择后尝试")
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .position(Snackbar.SnackbarPosition.BOTTOM)
                        .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                );
            }
        }
        // The base class is called after this page's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With null, the consignee block is hidden and the no-consignee prompt is shown; `addressid`
     * keeps its previous value. Otherwise `addressid` is set and the address text joins province,
     * city, county, detail and street with no separators.
     */
    private void initAddress(ShippingAddressBean shippingAddressBean) {
        if (null == shippingAddressBean) {
            linear_place_order_consignee.setVisibility(View.GONE);
            place_order_tv_no_consignee.setVisibility(View.VISIBLE);
        } else {
            String consignee = shippingAddressBean.getReceiptman();
            String mobile = shippingAddressBean.getMobilenumber();
            String province = shippingAddressBean.getProvince();
            String city = shippingAddressBean.getCity();
            String county = shippingAddressBean.getCounty();
            String detail = shippingAddressBean.getDetail();
            String street = shippingAddressBean.getStreet();

            addressid = shippingAddressBean.getAddressid();
            linear_place_order_consignee.setVisibility(View.VISIBLE);
            place_order_tv_no_consignee.setVisibility(View.GONE);
            place_order_tv_consignee.setText(consignee);
            place_order_tv_phone.setText(mobile);
            place_order_tv_shipping_address.setText(province + city + county + detail + street);
        }
    }

    /**
     * Only looks up views. Listeners are attached later in `initWidget`, so no tap is handled
     * before `data` exists.
     */
    private void getWidget() {
        place_order_img_btn_back = (ImageButton) findView(R.id.place_order_img_btn_back);
        place_order_tv_no_consignee = (TextView) findView(R.id.place_order_tv_no_consignee);
        linear_place_order_consignee = (LinearLayout) findView(R.id.linear_place_order_consignee);
        place_order_tv_consignee = (TextView) findView(R.id.place_order_tv_consignee);
        place_order_tv_phone = (TextView) findView(R.id.place_order_tv_phone);
        place_order_tv_shipping_address = (TextView) findView(R.id.place_order_tv_shipping_address);
        place_order_listview = (ListView) findView(R.id.place_order_listview);
        place_order_tv_money = (TextView) findView(R.id.place_order_tv_money);
        place_order_btn_place_order = (Button) findView(R.id.place_order_btn_place_order);
        place_order_tv_total_drug_money = (TextView) findView(R.id.place_order_tv_total_drug_money);
        place_order_tv_total_freight_money = (TextView) findView(R.id.place_order_tv_total_freight_money);
    }

    /**
     * Needs `data` and `rxData` from `initData`, so it must run after it. It binds the listeners,
     * sets up the adapter, fills the three amount labels and the address, and builds the
     * prescription dialog.
     */
    private void initWidget(ShippingAddressBean shippingAddressBean) {
        place_order_img_btn_back.setOnClickListener(this);
        place_order_tv_no_consignee.setOnClickListener(this);
        place_order_btn_place_order.setOnClickListener(this);
        linear_place_order_consignee.setOnClickListener(this);

        if (null != app.userBean && !Util.isEmpty(app.userBean.getScorecnt())) {
            // The score count string is parsed as an integer and given to the adapter along with
            // the grouped data and this page as its refresh listener.
            adapter = new PlaceOrderListViewAdapter(context, data, Integer.valueOf(app.userBean.getScorecnt()), this);
        }
        place_order_listview.setAdapter(adapter);

        if (total_money > 0) {
            // "#0.00" keeps two decimals and at least one integer digit: 28.0 shows as "28.00" and
            // 0.5 as "0.50".
            DecimalFormat df = new DecimalFormat("#0.00");
            place_order_tv_total_drug_money.setText("药品金额:￥" + df.format(total_money) + "元");
        } else {
            place_order_tv_total_drug_money.setText("药品金额:￥0.00元");
        }

        total_freight = calculateTotalFreight();
        if (total_freight > 0) {
            DecimalFormat df = new DecimalFormat("#0.00");
            place_order_tv_total_freight_money.setText("运费:￥" + df.format(total_freight) + "元");
        } else {
            place_order_tv_total_freight_money.setText("运费:￥0.00元");
        }

        // The payable amount is the drug total plus freight. For example, 28.00 plus 10 shows
        // "38.00元".
        if (total_money + total_freight > 0) {
            DecimalFormat df = new DecimalFormat("#0.00");
            place_order_tv_money.setText(df.format(total_money + total_freight) + "元");
        } else {
            place_order_tv_money.setText("0.00元");
        }

        initAddress(shippingAddressBean);

        // The dialog lists the prescription items and is shown from `onClick` when no case id has
        // been chosen.
        dialog = new PromptPrescriptionDialog(this, rxData);
    }

    /**
     * Adds 0 for each pharmacy group whose delivery flag is 1 and 10 for any other flag. Three
     * groups flagged 1, 0 and 2 give 20.
     */
    private int calculateTotalFreight() {
        int total_freight = 0;
        for (ShoppingCartLocalBean shoppingCartLocalBean : data) {
            if (shoppingCartLocalBean.getIsdelivergoods() == 1) {
                total_freight += 0;//TODO 根据实际情况进行配送
            } else {
                total_freight += 10;
            }
        }
        return total_freight;
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests started with this context before the base class tears the page
        // down.
        HttpUtil.cancelHttpRequests(context, true);
        super.onDestroy();
    }

    /**
     * Posts the order with the user credentials, the intent strings, the receiving way, the
     * address and case ids, and any score deductions. The wait dialog opened in `onClick` is
     * closed in both callbacks.
     */
    private void placeAnOrder() {
        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("phonenumber", app.userBean.getPhonenumber());
        params.put("token", app.userBean.getToken());
        params.put("pharmacyids", pharmacyids);
        params.put("drugids", drugids);
        params.put("prices", prices);
        params.put("cnts", cnts);


        // Self pickup sends receiveway 0 and pharmacy delivery sends 1; any other label sends no
        // receiveway.
        switch (receiving_way) {
            case "自取":
                params.put("receiveway", 0);
                break;
            case "药店配送":
                params.put("receiveway", 1);
                break;
            default:
                break;
        }

        // The id of the address shown on the page is sent for every receiving way, including self
        // pickup.
        params.put("addressid", addressid);
        // `caseid` is 0 when no prescription was chosen.
        params.put("caseid", caseid);
        // Deductions are sent only when the adapter reported some and `onRefresh` did not drop
        // them for exceeding the total.
        if (null != scoresMap && scoresMap.size() > 0) params.put("scoredeductions", scoresMap);

        HttpUtil.post(context, "interf/orderinfo/orderinfo!ordering.a", params, new BaseJsonHttpResponseHandler<Object>() {
            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // No body is parsed here; the callbacks read resultCode from the raw JSON instead.
                return null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                closeWait();

                Logger.e("onSuccess rawJsonResponse: " + rawJsonResponse + " statusCode: " + statusCode + " response: " + (null == response));
                if (Util.isEmpty(rawJsonResponse)) {
                    SnackbarManager.show(Snackbar.with(context).text(constants.netWorkError)
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                    );
                } else {
                    int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                    Logger.e("CODE:" + code);
                    // Success clears the local cart table, opens the success page and closes this
                    // one.
                    if (code == 0) {
                        DbShoppingCartData.removeShoppingCartData(context);
                        startActivity(new Intent(context, PlaceOrderSuccessActivity.class));
                        finish();
                    } else {
                        SnackbarManager.show(Snackbar.with(context).text(constants.netWorkError)
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                        );
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                  Object errorResponse) {
                // Any failed request shows the network error message after logging.
                throwable.printStackTrace();
                Logger.e("onFailure rawJsonResponse: " + rawJsonData + " statusCode: " + statusCode + " response: " + (null == errorResponse));

                closeWait();
                SnackbarManager.show(Snackbar.with(context).text(constants.netWorkError)
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .position(Snackbar.SnackbarPosition.BOTTOM)
                        .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                );
            }
        });
    }

    /**
     * Fetches the user's default address by id. The reply carries an array, and only its first
     * element is used.
     */
    private void findShippingAddress() {
        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("phonenumber", app.userBean.getPhonenumber());
        params.put("token", app.userBean.getToken());
        params.put("receiptaddress.addressid", app.userBean.getDefaultaddressid());

        HttpUtil.post(context, "interf/receiptaddress/receiptaddressAction!selectByPrimaryKey.a", params, new BaseJsonHttpResponseHandler<List<ShippingAddressBean>>() {
            @Override
            protected List<ShippingAddressBean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                List<ShippingAddressBean> tList = null;
                if (!isFailure && !Util.isEmpty(rawJsonData)) {
                    int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                    if (code == 0)
                        tList = JsonUtil.parserArray(rawJsonData, "resultObj", ShippingAddressBean.class);
                }
                return tList;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<ShippingAddressBean> response) {
                // Closes the wait dialog that `getUserInfo` opened before calling this method.
                closeWait();

                if (Util.isEmpty(rawJsonResponse)) {
                    SnackbarManager.show(Snackbar.with(context).text(constants.netWorkError)
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                    );
                } else {
                    int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                    // A non-zero code or an empty array still builds the page, without an address,
                    // and also shows the error. An empty body or a failed request only shows a
                    // snackbar.
                    if (code == 0 && null != response && response.size() > 0) {
                        initData();
                        initWidget(response.get(0));
                    } else {
                        initData();
                        initWidget(null);
                        SnackbarManager.show(Snackbar.with(context).text(constants.netWorkError)
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                        );
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<ShippingAddressBean> errorResponse) {
                closeWait();
                SnackbarManager.show(Snackbar.with(context).text(constants.netWorkError)
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .position(Snackbar.SnackbarPosition.BOTTOM)
                        .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                );
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored. The three checks below are independent, but each matches
        // a different view.
        if (!Util.isFastDoubleClick()) {
            if (v == place_order_img_btn_back) {
                finish();
            }
            // Both the no-consignee prompt and the consignee block open the address manager for a
            // result handled under `REQUEST_SHIPPING_ADDRESS`.
            if (v == place_order_tv_no_consignee || v == linear_place_order_consignee) {
                Intent intent = new Intent(context, ManageShippingAddressActivity.class);
                intent.setAction("com.zs.yytMobile.is.backable");
                startActivityForResult(intent, REQUEST_SHIPPING_ADDRESS);
            }
            if (v == place_order_btn_place_order) {
                if (isLogin()) {
                    if (checkOrderData()) {
                        // When a prescription is required and none is chosen, the tap toggles the
                        // dialog instead of ordering. Otherwise the wait dialog opens and the
                        // order is posted.
                        if (havePrescription && caseid == 0) {
                            if (!dialog.isShowing())
                                dialog.show();
                            else
                                dialog.dismiss();
                        } else {
                            showWait(true, "正在下单，请稍后...");
                            placeAnOrder();
                        }
                    }
                } else {
                    showWarn();
                }
            }
        }
    }

    /**
     * Returns true only for a non-empty label that is either not pharmacy delivery or has an
     * address. For example, pharmacy delivery with `addressid` 0 shows the address prompt and
     * returns false.
     */
    private boolean checkOrderData() {
        boolean isPass = false;
        switch (receiving_way) {
            case "自取":
            case "药店配送":
            default:
                // Every label takes this same path. Only the empty label is refused, and pharmacy
                // delivery also needs an address on the page.
                if ("".equals(receiving_way)) {
                    SnackbarManager.show(Snackbar.with(context).text("请选择收货方式")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                    );
                } else if (receiving_way.equals("药店配送") && addressid <= 0) {
                    SnackbarManager.show(Snackbar.with(context).text("请选择收货地址")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                    );
                } else {
                    isPass = true;
                }
                break;
        }
        return isPass;
    }

    /**
     * Opens the prescription manager for a result; the chosen case id arrives in
     * `onActivityResult`.
     */
    @Override
    public void onConfirmButtonClick() {//进入处方管理页面
        Intent intent = new Intent(context, ManagePrescriptionActivity.class);
        intent.setAction("com.zs.yytMobile.is.backable");
        startActivityForResult(intent, REQUEST_PRESCRIPTION);
        dialog.dismiss();
    }

    /**
     * Gives the prescription dialog listener this page's context.
     */
    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Called by the adapter with the chosen point deductions. Values 150 and 250 sum to 400, which
     * gives 4.00 off, so a 38.00 total shows "34.00元". A discount equal to the total shows
     * "0.00元". A larger discount restores the full amount and drops the map.
     */
    @Override
    public void onRefresh(HashMap<String, Integer> scoresMap) {
        if (total_money + total_freight > 0) {
            float discount_amount = 0;
            // The map is stored before the comparison below and dropped again when the discount
            // exceeds the total.
            this.scoresMap = scoresMap;
            for (Map.Entry<String, Integer> map : scoresMap.entrySet()) {
                discount_amount += map.getValue();
            }

            // Points are converted to money at 100 points per unit.
            discount_amount /= 100;

            if ((total_money + total_freight - discount_amount) > 0) {
                DecimalFormat df = new DecimalFormat("#0.00");
                place_order_tv_money.setText(df.format(total_money + total_freight - discount_amount) + "元");
            } else if ((total_money + total_freight - discount_amount) == 0) {
                place_order_tv_money.setText("0.00元");
            } else {
                this.scoresMap = null;
                place_order_tv_money.setText(new DecimalFormat("#0.00").format(total_money + total_freight) + "元");
                SnackbarManager.show(Snackbar.with(context).text("优惠金额超过付款金额..")
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .position(Snackbar.SnackbarPosition.BOTTOM)
                        .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                );
            }
        } else {
            // With nothing to pay, the map is not stored and the amount stays at zero.
            place_order_tv_money.setText("0.00元");
            SnackbarManager.show(Snackbar.with(context).text("您不需要优惠..")
                    .textColor(Color.parseColor("#ffffffff"))
                    .color(Color.parseColor("#82d997"))
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .position(Snackbar.SnackbarPosition.BOTTOM)
                    .backgroundDrawable(R.drawable.shape_green_none_corners_border)
            );
        }
    }
}
