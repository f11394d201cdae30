/*
 * Shows the logged-in user's shopping cart as fetched from the server, and lets the user pick
 * items, delete them or go on to place an order. onCreate finds the views, builds the adapter over
 * the shared display_data list and, when logged in, calls getShoppingCart, whose response replaces
 * both the list and the local cart database. The adapter reports each selection change through
 * onRefreshData, which copies the chosen items into selected_data and updates the total and the
 * checkout count. The checkout and delete buttons then turn selected_data into comma-joined
 * strings (initUploadData, iniCartIds) before starting PlaceOrderActivity or posting the removal
 * request.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.ShoppingCartListViewAdapter;
import com.zs.yytMobile.bean.ShoppingCartBean;
import com.zs.yytMobile.db.DbShoppingCartData;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Spanny;
import com.zs.yytMobile.util.TextColorSpan;
import com.zs.yytMobile.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 购物车
 * <p/>
 */
public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener, ShoppingCartListViewAdapter.OnRefreshDataListener, AbsListView.OnScrollListener {

    /**
     * Action set on the MainActivity intent when the empty-cart "go shopping" button is pressed,
     * so MainActivity can tell where the launch came from.
     */
    public static final String ACTION_SHOPPING_CART = "com.zs.yytMobile.activity.ShoppingCartActivity";

    // 上下文
    private Context context;

    // 购物车ListView
    private ListView mListView;

    // 返回Btn
    private ImageButton shoppig_cart_img_btn_back;
    /**
     * Deletes the selected items after a confirmation dialog.
     */
    private ImageButton shoppig_cart_img_btn_delete;

    // 下单Btn
    private Button shoppig_cart_btn_place_order;

    // 合计tv
    private TextView shoppig_cart_tv_money;

    /**
     * Built in initWidget with this activity as its OnRefreshDataListener, so selection changes
     * come back through onRefreshData.
     */
    private ShoppingCartListViewAdapter mAdapter;

    /**
     * The same list instance is handed to the adapter, so every refresh mutates it in place and
     * then calls notifyDataSetChanged rather than replacing the reference.
     */
    private ArrayList<ShoppingCartBean> display_data;

    /**
     * Mirror of the adapter's current selection, refilled on each onRefreshData; iniCartIds,
     * initUploadData and the delete dialog's count all read it. Because it is a HashSet, the
     * comma-joined id lists follow the set's iteration order, not the order shown on screen.
     */
    private HashSet<ShoppingCartBean.ShoppingCartChildBean> selected_data;

    /**
     * Shown instead of the list only when the server answers resultCode 0 with no cart groups.
     */
    private LinearLayout shoppig_cart_container_no_data;
    private Button shoppig_cart_btn_go_shopping_no_data;

    /**
     * Recomputed by initUploadData: becomes true once any selected item has isprescribe == -1, and
     * is passed to PlaceOrderActivity.
     */
    private boolean havePrescription = false;

    /**
     * Recomputed by initUploadData: becomes false once any selected item has isvalid other than 1,
     * and a false value blocks checkout.
     */
    private boolean valid = true;

    /**
     * True only when the activity was opened with the DrugsDetailsCategoryActivity action; it
     * makes the "go shopping" button also finish that activity and DrugsCategoryActivity.
     */
    private boolean finishBgActivity = false;

    /**
     * Paused while the list scrolls and resumed when it stops, in onScrollStateChanged.
     */
    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getWidget must run before initWidget, because initWidget registers listeners on the
        // views getWidget looks up and creates the builders used by later clicks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shopping_cart);

        // 上下文
        context = this;

        getWidget();

        initWidget();

        // Without a login no request is sent; the list stays empty and showWarn handles the
        // prompt.
        if (!isLogin()) {
            showWarn();
        } else {
            String action = getIntent().getAction();
            // The isEmpty check comes first so that equals is never called on a null action.
            if (!Util.isEmpty(action) && action.equals("com.zs.yytMobile.activity.DrugsDetailsCategoryActivity")) {
                finishBgActivity = true;
            }
            // The wait dialog opened here is closed by closeWait in both the success and failure
            // callbacks of getShoppingCart.
            showWait(true, "正在获取购物车数据...");
            getShoppingCart();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this new intent instead of the one that
        // first created the activity.
        super.onNewIntent(intent);
        setIntent(intent);
        // Only the order-success action is handled: the cart is cleared on screen right away, with
        // zeroed totals, and then reloaded from the server, since ordered items may have left the
        // cart.
        if (intent.getAction() != null && intent.getAction().equals("com.zs.yytMobile.PlaceOrderSuccessActivity")) {
            display_data.clear();
            mAdapter.notifyDataSetChanged();
            shoppig_cart_tv_money.setText("合计:￥0");
            shoppig_cart_btn_place_order.setText("去结算(0)");
            if (isLogin()) {
                showWait(true, "正在获取购物车数据...");
                getShoppingCart();
            } else {
                showWarn();
            }
        }
    }

    /**
     * Intentionally empty; this screen wires its own back button in onClick.
     */
    @Override
    protected void leftBtnAction() {

    }

    @Override
    protected void rightBtnAction() {

    }

    /**
     * 获取组件
     */
    private void getWidget() {
        mListView = (ListView) findView(R.id.shoppig_cart_listview);
        shoppig_cart_img_btn_back = (ImageButton) findView(R.id.shoppig_cart_img_btn_back);
        shoppig_cart_img_btn_delete = (ImageButton) findView(R.id.shoppig_cart_img_btn_delete);
        shoppig_cart_btn_place_order = (Button) findView(R.id.shoppig_cart_btn_place_order);
        shoppig_cart_tv_money = (TextView) findView(R.id.shoppig_cart_tv_money);
        shoppig_cart_container_no_data = (LinearLayout) findView(R.id.shoppig_cart_container_no_data);
        shoppig_cart_btn_go_shopping_no_data = (Button) findView(R.id.shoppig_cart_btn_go_shopping_no_data);
    }

    /**
     * 初始化组件
     */
    private void initWidget() {
        // The string builders below are created once and later emptied with setLength(0) before
        // each use, so they must exist before any click handler runs.
        imageLoader=ImageLoader.getInstance();

        drugids = new StringBuilder();
        pharmacyids = new StringBuilder();
        prices = new StringBuilder();
        cnts = new StringBuilder();
        cartidStr = new StringBuilder();

        // 注册监听器
        shoppig_cart_btn_place_order.setOnClickListener(this);
        shoppig_cart_img_btn_back.setOnClickListener(this);
        shoppig_cart_img_btn_delete.setOnClickListener(this);
        shoppig_cart_btn_go_shopping_no_data.setOnClickListener(this);

        display_data = new ArrayList<>();
        selected_data = new HashSet<>();
        mAdapter = new ShoppingCartListViewAdapter(context, display_data, this);
        mListView.setAdapter(mAdapter);
        // Scrolling is tracked only so image loading can be paused, see onScrollStateChanged.
        mListView.setOnScrollListener(this);
    }

    private StringBuilder cartidStr;

    /**
     * Joins the cart ids of all selected items into cartidStr, skipping ids that are zero or
     * negative. Example: selected items with cartid 5, 0 and 9 give "5,9", or "9,5" depending on
     * set order; no positive ids leave it empty.
     */
    private void iniCartIds() {

        // Cleared first because the builder is reused across calls; otherwise old ids would be
        // appended again.
        cartidStr.setLength(0);

        for (ShoppingCartBean.ShoppingCartChildBean drugsBean : selected_data) {
            int cartid = drugsBean.getCartid();
            if (cartid > 0) {
                if (cartidStr.length() > 0) {
                    cartidStr.append(",").append(cartid);
                } else {
                    cartidStr.append(cartid);
                }
            }
        }
    }

    /**
     * 删除购物车
     */
    private void deleteShoppingCart() {
        // Credentials come from app.userBean, so this must only run after isLogin has been
        // checked, as the delete dialog does.
        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("phonenumber", app.userBean.getPhonenumber());
        params.put("token", app.userBean.getToken());

        iniCartIds();

        // When no selected item had a positive cart id, an empty cartidStr is still sent and the
        // server decides the outcome.
        if (cartidStr.length() > 0) {
            params.put("cartidStr", cartidStr.toString());
        } else {
            params.put("cartidStr", "");
        }

        // parseResponse returns null, so success is judged only from resultCode in the raw JSON.
        HttpUtil.post(context, "interf/shoppingcart/shoppingcart!removeShoppingcart.a", params, new BaseJsonHttpResponseHandler<Object>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                closeWait();
                if (!Util.isEmpty(rawJsonResponse)) {
                    int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                    // On resultCode 0 the cart is reloaded from the server instead of removing
                    // rows locally, so the list, the local DB and the zeroed totals all come from
                    // one fresh response.
                    if (code == 0) {
                        if (isLogin()) {
                            showWait(true, "正在获取购物车数据...");
                            getShoppingCart();
                        } else {
                            showWarn();
                        }
                    } else {
                        // Any non-zero resultCode leaves the list and selection untouched, so the
                        // user can retry.
                        SnackbarManager.show(Snackbar.with(context)
                                .text("删除购物车数据失败")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }
                } else {
                    SnackbarManager.show(Snackbar.with(context)
                            .text("删除购物车数据失败")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object response) {
                // Network or HTTP failure: only the wait dialog is closed, and the cart on screen
                // stays as it was.
                closeWait();
                SnackbarManager.show(Snackbar.with(context)
                        .text("删除购物车数据失败")
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .position(Snackbar.SnackbarPosition.BOTTOM)
                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }

            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return null;
            }
        });
    }

    /**
     * 获取购物车
     */
    private void getShoppingCart() {
        // Sends the user's credentials and expects cart groups under resultObj, each holding a
        // drug list.
        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("phonenumber", app.userBean.getPhonenumber());
        params.put("token", app.userBean.getToken());

        // parseResponse runs before onSuccess and yields a list only for non-failure responses
        // whose resultCode is 0; otherwise response arrives as null.
        HttpUtil.post(context, "interf/shoppingcart/shoppingcart!showShoppingcart.a", params, new BaseJsonHttpResponseHandler<List<ShoppingCartBean>>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<ShoppingCartBean> response) {
                closeWait();
                if (!Util.isEmpty(rawJsonResponse)) {
                    int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                    // Three outcomes: code 0 with groups fills the list; code 0 with a null or
                    // empty list shows the empty-cart view; any other code shows an error and
                    // clears the list.
                    if (code == 0 && response != null && response.size() > 0) {
                        // 清空以前的数据
                        DbShoppingCartData.removeShoppingCartData(context);
                        display_data.clear();
                        // 写入本地购物车数据库
                        for (ShoppingCartBean shoppingCartBean : response) {
                            List<ShoppingCartBean.ShoppingCartChildBean> list = shoppingCartBean.getDrugList();
                            // Groups with a null drug list are still added to display_data but
                            // contribute no DB rows.
                            if (list != null) {
                                for (ShoppingCartBean.ShoppingCartChildBean drugsDetailsBean : list) {
                                    DbShoppingCartData.addShoppingCartData(drugsDetailsBean, context);
                                }
                            }
                        }
                        display_data.addAll(response);
                        // The totals are reset to zero right after, because the fresh list starts
                        // with nothing counted until the adapter reports a selection.
                        mAdapter.initState();
                        mAdapter.notifyDataSetChanged();
                        shoppig_cart_tv_money.setText("合计:￥0");
                        shoppig_cart_btn_place_order.setText("去结算(0)");
                        mListView.setVisibility(View.VISIBLE);
                        shoppig_cart_container_no_data.setVisibility(View.GONE);
                    } else if (code == 0) {
                        // 清空以前的数据
                        DbShoppingCartData.removeShoppingCartData(context);
                        display_data.clear();
                        mAdapter.notifyDataSetChanged();
                        shoppig_cart_tv_money.setText("合计:￥0");
                        shoppig_cart_btn_place_order.setText("去结算(0)");

                        mListView.setVisibility(View.GONE);
                        shoppig_cart_container_no_data.setVisibility(View.VISIBLE);
                    } else {
                        // Error code: the list and local DB are cleared, but the visibility of the
                        // list and the empty-cart view is not switched here.
                        SnackbarManager.show(Snackbar.with(context)
                                .text(constants.netWorkError)
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                        // 清空以前的数据
                        DbShoppingCartData.removeShoppingCartData(context);
                        display_data.clear();
                        mAdapter.notifyDataSetChanged();
                        shoppig_cart_tv_money.setText("合计:￥0");
                        shoppig_cart_btn_place_order.setText("去结算(0)");
                    }
                } else {
                    // Empty body: handled like an error code, with the message, cleared DB,
                    // cleared list and zeroed totals.
                    SnackbarManager.show(Snackbar.with(context)
                            .text(constants.netWorkError)
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));

                    // 清空以前的数据
                    DbShoppingCartData.removeShoppingCartData(context);
                    display_data.clear();
                    mAdapter.notifyDataSetChanged();

                    shoppig_cart_tv_money.setText("合计:￥0");
                    shoppig_cart_btn_place_order.setText("去结算(0)");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<ShoppingCartBean> response) {
                // Unlike an error code, a transport failure keeps the previous list and local DB
                // contents.
                closeWait();
                SnackbarManager.show(Snackbar.with(context)
                        .text(constants.netWorkError)
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .position(Snackbar.SnackbarPosition.BOTTOM)
                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }

            @Override
            protected List<ShoppingCartBean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Parsing is skipped for failure responses and for empty or non-zero-code bodies,
                // which makes onSuccess see a null response.
                if (!isFailure) {
                    if (!Util.isEmpty(rawJsonData)) {
                        int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                        if (code == 0) {
                            return JsonUtil.parserArray(rawJsonData, "resultObj", ShoppingCartBean.class);
                        }
                    }
                }
                return null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels requests still running for this context so their callbacks do not touch views
        // after the activity is gone.
        HttpUtil.cancelHttpRequests(context, true);
        super.onDestroy();
    }

    private StringBuilder drugids, pharmacyids, prices, cnts;

    /**
     * Builds the comma-joined pharmacyids, drugids, prices and cnts from selected_data and resets
     * and recomputes havePrescription and valid. Example: items (pharmacy 3, drug 10, price 12.5,
     * num 2) and (pharmacy 4, drug 11, price 8.0, num 1) give "3,4", "10,11", "12.5,8.0" and
     * "2,1", in set order.
     */
    private void initUploadData() {

        drugids.setLength(0);
        pharmacyids.setLength(0);
        prices.setLength(0);
        cnts.setLength(0);
        // 按当前勾选的商品重新判断
        havePrescription = false;
        valid = true;

        for (ShoppingCartBean.ShoppingCartChildBean drugsBean : selected_data) {
            int is_prescribe = drugsBean.getIsprescribe();
            int isvalid = drugsBean.getIsvalid();
            // Sticky flag: once one item needs a prescription, later items cannot reset it.
            if (!havePrescription) {
                havePrescription = is_prescribe == -1;
            }
            // Sticky flag: once one item is invalid, valid stays false for the rest of the loop.
            if (valid) {
                valid = isvalid == 1;
            }
            int pharmacyid = drugsBean.getPharmacyid();
            // An item with pharmacyid <= 0 stops the whole loop at the break below. Its flags are
            // already counted, but neither it nor any later item adds ids.
            if (pharmacyid > 0) {
                if (pharmacyids.length() > 0) {
                    pharmacyids.append(",").append(pharmacyid);
                } else {
                    pharmacyids.append(pharmacyid);
                }
                int drugid = drugsBean.getDrugid();
                // drugid, price and cnt are each skipped independently when not positive, so the
                // four lists can end up with different lengths.
                if (drugid > 0) {
                    if (drugids.length() > 0) {
                        drugids.append(",").append(drugid);
                    } else {
                        drugids.append(drugid);
                    }
                }
                float price = drugsBean.getPrice();
                if (price > 0) {
                    if (prices.length() > 0) {
                        prices.append(",").append(price);
                    } else {
                        prices.append(price);
                    }
                }
                int cnt = drugsBean.getNum();
                if (cnt > 0) {
                    if (cnts.length() > 0) {
                        cnts.append(",").append(cnt);
                    } else {
                        cnts.append(cnt);
                    }
                }
            }else {
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in getWidget.
        if (v == shoppig_cart_btn_place_order) {
            // Checks run in order: empty cart, then empty selection, then invalid items, and each
            // gives its own message.
            if (display_data.size() > 0) {
                if (selected_data.size() > 0) {
                    // Must run before reading valid, because it recomputes valid and the strings
                    // from the current selection.
                    initUploadData();
                    if (valid) {
                        Intent intent = new Intent(context, PlaceOrderActivity.class);
                        intent.putExtra("drugids", drugids.toString());
                        intent.putExtra("pharmacyids", pharmacyids.toString());
                        intent.putExtra("prices", prices.toString());
                        intent.putExtra("cnts", cnts.toString());
                        intent.putExtra("havePrescription", havePrescription);
                        // The selection set itself is put into the intent as an extra along with
                        // the joined strings.
                        intent.putExtra("selected_data", selected_data);
                        startActivity(intent);
                    } else {
                        SnackbarManager.show(Snackbar.with(context)
                                .text("您勾选的商品中包含已经下架的药品！")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }
                } else {
                    SnackbarManager.show(Snackbar.with(context)
                            .text("您还没有选择需要下单的商品哦！")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                }
            } else {
                SnackbarManager.show(Snackbar.with(context)
                        .text("您的购物车没有数据哦！")
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .position(Snackbar.SnackbarPosition.BOTTOM)
                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }
        } else if (v == shoppig_cart_img_btn_back) {
            finish();
        } else if (v == shoppig_cart_btn_go_shopping_no_data) {

            // Closes the category screens that led here, if app still tracks them, so MainActivity
            // opens on top of a shorter back stack.
            if (finishBgActivity) {
                DrugsDetailsCategoryActivity drugsDetailsCategoryActivity=(DrugsDetailsCategoryActivity)app.getActivity(DrugsDetailsCategoryActivity.class);
                if (drugsDetailsCategoryActivity!=null) {
                    drugsDetailsCategoryActivity.finish();
                }
                DrugsCategoryActivity drugsCategoryActivity=(DrugsCategoryActivity)app.getActivity(DrugsCategoryActivity.class);
                if (drugsCategoryActivity!=null) {
                    drugsCategoryActivity.finish();
                }
            }

            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction(ShoppingCartActivity.ACTION_SHOPPING_CART);
            startActivity(intent);
            finish();
        } else if (v == shoppig_cart_img_btn_delete) {
            // The dialog's text uses the number of selected items.
            if (selected_data.size() > 0) {
                new SweetAlertDialog(context, 1)
                        .setTitleText("删除购物车宝贝!")
                        .setContentText("您确认需要删除" + selected_data.size() + "件宝贝?")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                // Login is checked again at confirm time because
                                // deleteShoppingCart reads the user's credentials.
                                if (isLogin()) {
                                    deleteShoppingCart();
                                } else {
                                    showWarn();
                                }
                            }
                        })
                        .show();
            } else {
                SnackbarManager.show(Snackbar.with(context)
                        .text("您还没有选择需要删除的宝贝哦！")
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .position(Snackbar.SnackbarPosition.BOTTOM)
                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }
        }
    }

    @Override
    public void onRefreshData(float price, HashSet<ShoppingCartBean.ShoppingCartChildBean> selectedBeans) {
        selected_data.clear();
        selected_data.addAll(selectedBeans);
        // A price of zero or less shows the plain "合计:￥0". Otherwise "#0.00" always gives two
        // decimals: 12.5 becomes "12.50" and 0.5 becomes "0.50".
        if (price > 0) {
            DecimalFormat df = new DecimalFormat("#0.00");
            shoppig_cart_tv_money.setText(Spanny.spanText("合计:￥" + df.format(price), 3, new TextColorSpan(constants.dimens[28])));
        } else {
            shoppig_cart_tv_money.setText("合计:￥0");
        }
        // The checkout button shows the count of selected items, for example "去结算(3)" for three.
        shoppig_cart_btn_place_order.setText("去结算(" + selectedBeans.size() + ")");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading is paused during both finger scrolling and flinging, and resumed only when
        // the list is idle, so rows scrolled past quickly start no loads.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                imageLoader.resume();

                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                imageLoader.pause();

                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                imageLoader.pause();

                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
