/*
 * Shows the pharmacies that quote one drug, passed in as the "drugid" extra, around either the
 * device's own position or a shipping address, as a selectable list and as Baidu map markers, and
 * adds the chosen pharmacy's offer to the server-side cart. The radio group picks the centre: the
 * self branch uses coordinates that onGetLocation stores on app.userBean, while the address branch
 * geocodes text built from a ShippingAddressBean and waits for onGetGeoCodeResult. Both paths end
 * in findNearbyDrugstore, whose success handler refills data, the adapter and the map overlays.
 * The fields is_self_center, receiving_address and the two address-centre doubles are the shared
 * state that decides which coordinates each query sends.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.NearbyDrugstoreListViewAdapter;
import com.zs.yytMobile.bean.DrugsBean;
import com.zs.yytMobile.bean.ShippingAddressBean;
import com.zs.yytMobile.bean.ShoppingCartBean;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.db.DbShoppingCartData;
import com.zs.yytMobile.db.DbUserData;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * 附近的药店
 */
public class NearbyDrugstoreActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, BaiduMap.OnMarkerClickListener,
        OnGetGeoCoderResultListener {

    /**
     * 跳转到该activity的revce的action
     */
    public static final String ACTION_WEBCOMMON = "com.zs.yytMobile.activity.WebCommonActivity";

    /**
     * Request code for the ManageShippingAddressActivity launch in onClick; onActivityResult only
     * reads a returned address when the request code equals this value and the result is
     * RESULT_OK.
     */
    public static final int REQUEST_SHIPPING_ADDRESS = 873;

    private Button nearby_drugstore_btn_confirm;

    private ImageButton nearby_drugstore_img_btn_back, nearby_drugstore_img_btn_modify;

    private RadioButton nearby_drugstore_radio_self, nearby_drugstore_radio_address;

    /**
     * The address text shows either the located street address or the built shipping address,
     * depending on the checked radio button; the no-data text is always made visible when the
     * bottom container is hidden, and hidden when it is shown.
     */
    private TextView nearby_drugstore_tv_address, nearby_drugstore_tv_no_data;

    /**
     * The adapter keeps the per-row selection in buttonFlag and the chosen quantity, and
     * uploadShoppingCartToServer reads both back when the confirm button is pressed.
     */
    private NearbyDrugstoreListViewAdapter adapter;

    private ListView nearby_drugstore_listview;

    private LinearLayout nearby_drugstore_bottom_container_linear;

    /**
     * Holds the concatenated shipping address from initAddressBuilder; a length above zero is how
     * onCheckedChanged and initShippingAddress tell that an address is known.
     */
    private StringBuilder receiving_address;

    /**
     * is_self_center picks the query centre in findNearbyDrugstore and initOverlay;
     * is_action_webcommon is set in onCreate and makes a successful add-to-cart also open
     * PlaceOrderActivity.
     */
    private boolean is_self_center = true, is_action_webcommon = false;

    /**
     * The list handed to the adapter in initWidget; findNearbyDrugstore refills it in place and
     * initOverlay draws one marker per entry.
     */
    private ArrayList<DrugsBean> data;

    private BaiduMap mBaiduMap;

    private MapView mMapView;

    private UiSettings mUiSettings;

    private String drugid;

    /**
     * Set only by a successful geocode; while both are 0 the address branch sends no coordinates
     * and draws no centre marker.
     */
    private double latitude_address_center, longitude_address_center;

    private Context context;

    /**
     * Radio text colours, swapped between the two buttons in onCheckedChanged so the checked one
     * shows base_black and the other white.
     */
    private int white, base_black;

    /**
     * One marker icon shared by every overlay; it is loaded when the activity object is built and
     * recycled in onDestroy.
     */
    private BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

    /**
     * Geocoder used by initShippingAddress; its answers come back through onGetGeoCodeResult
     * because initWidget registers this activity as its listener.
     */
    private GeoCoder mSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_nearby_drugstore);
        context = NearbyDrugstoreActivity.this;
        // getWidget must run before initWidget, because initWidget attaches the adapter and
        // listeners to the views, map and geocoder that getWidget looks up.
        getWidget();
        initWidget();
        // 获取传过来的参数
        drugid = getIntent().getStringExtra("drugid");
        // 如果传过来的值为空
        if (Util.isEmpty(drugid)) {
            // Without a drug id there is nothing to query, so the screen closes at once and
            // neither location nor the pharmacy request is started.
            Toast.makeText(app, "获取药品信息失败,请刷新后重试.", Toast.LENGTH_SHORT).show();

            finish();
        } else {
            // Only an intent whose action equals ACTION_WEBCOMMON sets the flag; any other or
            // empty action leaves it false, so adding to the cart just closes the screen.
            String action = getIntent().getAction();
            // 判断action
            if (!Util.isEmpty(action) && action.equals(ACTION_WEBCOMMON)) {
                is_action_webcommon = true;
            }
            // 开启定位功能
            openLocationFunction();
            // 申请定位请求
            requestLocation(0);
            // The wait dialog is closed by the success or failure handler of findNearbyDrugstore.
            showWait(true, "正在获取信息,请稍后...");
            // This first query uses whatever coordinates app.userBean holds at this moment; if it
            // holds none, only the drug id is sent.
            findNearbyDrugstore();
        }
    }

    /**
     * 查询默认的送货地址
     */
    public void findDefaultShippingAddress() {
        // Asks the server for the address whose id is the user's default address id, reading
        // userid, phone number and token from app.userBean; onCheckedChanged only calls it when
        // app.userBean is non-null, the id is above zero and the user is logged in.
        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("phonenumber", app.userBean.getPhonenumber());
        params.put("token", app.userBean.getToken());
        params.put("receiptaddress.addressid", app.userBean.getDefaultaddressid());
        HttpUtil.post(context, "interf/receiptaddress/receiptaddressAction!selectByPrimaryKey.a", params,
                new BaseJsonHttpResponseHandler<List<ShippingAddressBean>>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                            List<ShippingAddressBean> response) {
                        if (!Util.isEmpty(rawJsonResponse)) {
                            int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                            // Only the first returned address is used; it goes to
                            // initShippingAddress, which geocodes it and so leads on to a new
                            // pharmacy query.
                            if (code == 0 && response != null && response.size() > 0) {
                                initShippingAddress(response.get(0));
                            } else {
                                SnackbarManager.show(Snackbar.with(context)
                                        .text(constants.netWorkError)
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                            }
                        } else {
                            SnackbarManager.show(Snackbar.with(context)
                                    .text(constants.netWorkError)
                                    .textColor(Color.parseColor("#ffffffff"))
                                    .color(Color.parseColor("#82d997"))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                    .position(Snackbar.SnackbarPosition.BOTTOM)
                                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                            List<ShippingAddressBean> response) {
                        // Closes the wait dialog in case one is showing, then reports the network
                        // error.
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
                    protected List<ShippingAddressBean> parseResponse(String rawJsonData, boolean isFailure)
                            throws Throwable {
                        // Returns null on failure, on an empty body or on a non-zero resultCode,
                        // so onSuccess reaches its error branch in each of those cases.
                        List<ShippingAddressBean> response = null;
                        if (!isFailure && !Util.isEmpty(rawJsonData)) {
                            int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                            if (code == 0) {
                                response = JsonUtil.parserArray(rawJsonData, "resultObj",
                                        ShippingAddressBean.class);
                            }
                        }
                        return response;
                    }
                });
    }

    @Override
    protected void onGetLocation(BDLocation bdLocation) {
        super.onGetLocation(bdLocation);
        // A null fix changes nothing and leaves locating running; the first non-null fix stops it,
        // so one fix is used per request.
        if (bdLocation != null) {
            stopLocating();
            String address = bdLocation.getAddrStr();
            // A missing address becomes "", so app.detail_address is never null after this and
            // onCheckedChanged can show it directly.
            if (address == null) {
                address = "";
            }
            app.detail_address = address;
            if (Util.isEmpty(address)) {
                nearby_drugstore_tv_address.setText("");
            } else {
                nearby_drugstore_tv_address.setText(address);
                LatLng ptCenter = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                if (mBaiduMap != null) {
                    // Centres two levels below the maximum zoom and adds a marker titled with the
                    // address; the title is what onMarkerClick shows in its info window.
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(ptCenter,
                            mBaiduMap.getMaxZoomLevel() - 2));
                    OverlayOptions oo = new MarkerOptions().position(ptCenter).icon(bd).zIndex(9).title(address);
                    mBaiduMap.addOverlay(oo);
                }
            }
            // Creates a placeholder user with an empty token when none exists, so the coordinates
            // can be stored and persisted even before login.
            if (app.userBean == null) {
                app.userBean = new UserBean();
                app.userBean.setToken("");
            }
            // Coordinates are stored as strings; findNearbyDrugstore sends them as they are and
            // initOverlay parses them back with Double.valueOf.
            app.userBean.setLatitude(bdLocation.getLatitude() + "");
            app.userBean.setLongitude(bdLocation.getLongitude() + "");
            // Keeps a single stored user row: the first fix inserts it, later fixes update it.
            if ((DbUserData.getUserData(context)) == null) {
                DbUserData.addUserData(app.userBean, context);
            } else {
                DbUserData.updateUserData(app.userBean, context);
            }
        }
    }

    @Override
    protected void leftBtnAction() {
        finish();
    }

    @Override
    protected void rightBtnAction() {

    }

    private void getWidget() {
        // Creates the address builder and the data list before initWidget hands data to the
        // adapter.
        receiving_address = new StringBuilder();
        data = new ArrayList<DrugsBean>();
        nearby_drugstore_listview = (ListView) findView(R.id.nearby_drugstore_listview);
        nearby_drugstore_img_btn_back = (ImageButton) findView(R.id.nearby_drugstore_img_btn_back);
        nearby_drugstore_radio_self = (RadioButton) findView(R.id.nearby_drugstore_radio_self);
        nearby_drugstore_radio_address = (RadioButton) findView(R.id.nearby_drugstore_radio_address);
        nearby_drugstore_tv_address = (TextView) findView(R.id.nearby_drugstore_tv_address);
        nearby_drugstore_bottom_container_linear = (LinearLayout) findView(R.id.nearby_drugstore_bottom_container_linear);
        nearby_drugstore_tv_no_data = (TextView) findView(R.id.nearby_drugstore_tv_no_data);
        nearby_drugstore_img_btn_modify = (ImageButton) findView(R.id.nearby_drugstore_img_btn_modify);
        mMapView = (MapView) findView(R.id.nearby_drugstore_mapView);
        nearby_drugstore_btn_confirm = (Button) findView(R.id.nearby_drugstore_btn_confirm);
        mBaiduMap = mMapView.getMap();
        // 设置缩放级别
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14);
        mBaiduMap.setMapStatus(msu);
        mSearch = GeoCoder.newInstance();
        mUiSettings = mBaiduMap.getUiSettings();
    }

    /**
     * Reads the two radio colours, binds the adapter, and registers this activity for list taps,
     * button clicks, radio changes, marker taps and geocode results; zoom controls and compass are
     * hidden while overlooking gestures stay on.
     */
    private void initWidget() {
        white = getResources().getColor(R.color.white);
        base_black = getResources().getColor(R.color.base_black);
        adapter = new NearbyDrugstoreListViewAdapter(context, data);
        nearby_drugstore_listview.setAdapter(adapter);
        nearby_drugstore_listview.setOnItemClickListener(this);
        nearby_drugstore_img_btn_back.setOnClickListener(this);
        nearby_drugstore_img_btn_modify.setOnClickListener(this);
        nearby_drugstore_btn_confirm.setOnClickListener(this);
        RadioGroup main_radiogroup_middle = (RadioGroup) findView(R.id.nearby_drugstore_radiogroup_top);
        main_radiogroup_middle.setOnCheckedChangeListener(this);
        mBaiduMap.setOnMarkerClickListener(this);
        mSearch.setOnGetGeoCodeResultListener(this);
        mMapView.showZoomControls(false);
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setOverlookingGesturesEnabled(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on a row that is already flagged does nothing; otherwise the adapter is asked to
        // select that row and the list is redrawn, and the confirm button later uses that flagged
        // row.
        if (!adapter.buttonFlag.get(position)) {
            adapter.initButton(position);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取附近的药店
     */
    private void findNearbyDrugstore() {
        // The drug id is always sent; latitude and longitude are added only when the current
        // centre is known, otherwise the server gets the drug id alone.
        RequestParams params = new RequestParams();
        params.put("drugid", drugid);
        if (is_self_center) {
            // Self branch: with no user or no stored coordinates, the request goes out without a
            // position.
            if (app.userBean == null || Util.isEmpty(app.userBean.getLongitude())
                    || Util.isEmpty(app.userBean.getLatitude())) {
            } else {
                params.put("latitude", app.userBean.getLatitude());
                params.put("longitude", app.userBean.getLongitude());
            }

        } else {
            // Address branch: both values at 0 means no geocode has succeeded yet, so again no
            // position is sent.
            if (longitude_address_center == 0
                    && latitude_address_center == 0) {
            } else {
                params.put("longitude", String.valueOf(longitude_address_center));
                params.put("latitude", String.valueOf(latitude_address_center));
            }
        }
        HttpUtil.post(context, "/interf/pharmacy/pharmacy!findPharmacy.a", params,
                new BaseJsonHttpResponseHandler<List<DrugsBean>>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                            List<DrugsBean> response) {
                        // Closes the wait dialog first, since every outcome below ends the
                        // request.
                        closeWait();
                        if (!Util.isEmpty(rawJsonResponse)) {
                            int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                            // Three outcomes: a non-empty list replaces the data and redraws the
                            // map; resultCode 0 with no rows means the drug has no quote; anything
                            // else is shown as a network error. Both of the last two hide the list
                            // and show the no-data text.
                            if (code == 0 && response != null && response.size() > 0) {
                                data.clear();
                                data.addAll(response);
                                nearby_drugstore_bottom_container_linear.setVisibility(View.VISIBLE);
                                nearby_drugstore_tv_no_data.setVisibility(View.GONE);
                                // Each new list starts with its first row selected, so the confirm
                                // button always has a pharmacy to add.
                                adapter.initButton(0);
                                adapter.notifyDataSetChanged();
                                // Clearing before drawing keeps markers from an earlier centre or
                                // list from piling up; it also removes the location marker, which
                                // initOverlay redraws as the centre marker.
                                clearOverlay();
                                initOverlay();
                            } else if (code == 0) {
                                SnackbarManager.show(Snackbar.with(context)
                                        .text("该药品暂无报价!")
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                                nearby_drugstore_bottom_container_linear.setVisibility(View.GONE);
                                nearby_drugstore_tv_no_data.setVisibility(View.VISIBLE);
                            } else {
                                SnackbarManager.show(Snackbar.with(context)
                                        .text(constants.netWorkError)
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                                nearby_drugstore_bottom_container_linear.setVisibility(View.GONE);
                                nearby_drugstore_tv_no_data.setVisibility(View.VISIBLE);
                            }
                        } else {
                            SnackbarManager.show(Snackbar.with(context)
                                    .text(constants.netWorkError)
                                    .textColor(Color.parseColor("#ffffffff"))
                                    .color(Color.parseColor("#82d997"))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                    .position(Snackbar.SnackbarPosition.BOTTOM)
                                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                            nearby_drugstore_bottom_container_linear.setVisibility(View.GONE);
                            nearby_drugstore_tv_no_data.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                            List<DrugsBean> response) {
                        closeWait();
                        // On failure the old list is hidden rather than kept, so a stale result is
                        // never offered for the new centre.
                        nearby_drugstore_bottom_container_linear.setVisibility(View.GONE);
                        nearby_drugstore_tv_no_data.setVisibility(View.VISIBLE);
                        SnackbarManager.show(Snackbar.with(context)
                                .text(constants.netWorkError)
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }

                    @Override
                    protected List<DrugsBean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        // Same pattern as the address parser: null unless the request succeeded
                        // with resultCode 0, in which case the "resultObj" array is parsed into
                        // DrugsBean rows.
                        List<DrugsBean> response = null;
                        if (!isFailure && !Util.isEmpty(rawJsonData)) {
                            int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                            if (code == 0) {
                                response = JsonUtil.parserArray(rawJsonData, "resultObj", DrugsBean.class);
                            }
                        }
                        return response;
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen; modify opens the address manager for a result; confirm adds to
        // the cart only for a logged-in user and otherwise shows the warning.
        if (v == nearby_drugstore_img_btn_back) {
            finish();
        } else if (v == nearby_drugstore_img_btn_modify) {
            Intent intent = new Intent(context, ManageShippingAddressActivity.class);
            // This action is passed to ManageShippingAddressActivity, which returns the picked
            // address as the "data" extra read in onActivityResult.
            intent.setAction("com.zs.yytMobile.is.backable");
            startActivityForResult(intent, REQUEST_SHIPPING_ADDRESS);
        } else if (v == nearby_drugstore_btn_confirm) {
            // 如果登陆了
            if (isLogin()) {
                showWait(true, "正在添加到购物车");
                uploadShoppingCartToServer();
            } else {
                showWarn();
            }
        }
    }

    /**
     * 将购物车上传到服务器
     */
    private void uploadShoppingCartToServer() {
        // Picks the first flagged row; if no row is flagged the position stays 0, the first
        // pharmacy.
        int position = 0;
        for (int i = 0; i < data.size(); i++) {
            if (adapter.buttonFlag.get(i)) {
                position = i;
                break;
            }
        }
        final DrugsBean drugsBean = data.get(position);
        // 取出数量
        final int number = adapter.getNumber();
        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("phonenumber", app.userBean.getPhonenumber());
        params.put("token", app.userBean.getToken());
        params.put("shoppingcart.userid", app.userBean.getUserid());
        // The drug id comes from the launching intent, while the pharmacy id and the quantity come
        // from the chosen row and the adapter.
        params.put("shoppingcart.drugid", drugid);
        params.put("shoppingcart.pharmacyid", drugsBean.getPharmacyid());
        params.put("shoppingcart.num", number);

        // 添加默认地址
        if (app.userBean.getDefaultaddressid() > 0) {
            params.put("shoppingcart.deliveryaddress", app.userBean.getDefaultaddressid());
        }
        HttpUtil.post(context, "interf/shoppingcart/shoppingcart!joinShoppingcart.a", params,
                new BaseJsonHttpResponseHandler<ShoppingCartBean.ShoppingCartChildBean>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                            ShoppingCartBean.ShoppingCartChildBean response) {
                        closeWait();
                        if (!Util.isEmpty(rawJsonResponse)) {
                            int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                            // Success needs resultCode 0 and a parsed cart item; any other reply
                            // shows the add-to-cart failure message.
                            if (code == 0 && response != null) {
                                // The local cart table is keyed by drug and pharmacy: a record is
                                // added only when none exists for this pair, and an existing one
                                // is left unchanged.
                                ShoppingCartBean.ShoppingCartChildBean shoppingCartBean = DbShoppingCartData
                                        .getShoppingCartData(
                                                context,
                                                drugsBean.getDrugid(), drugsBean.getPharmacyid());
                                if (shoppingCartBean == null) {
                                    shoppingCartBean = new ShoppingCartBean.ShoppingCartChildBean();
                                    shoppingCartBean.setDrugid(drugsBean.getDrugid());
                                    shoppingCartBean.setPharmacyid(drugsBean.getPharmacyid());
                                    shoppingCartBean.setDrugname(drugsBean.getDrugname());
                                    shoppingCartBean.setPharmacyname(drugsBean.getPharmacyname());
                                    DbShoppingCartData.addShoppingCartData(shoppingCartBean, context);
                                }
                                Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
                                // When launched with ACTION_WEBCOMMON, the added item is also
                                // handed straight to PlaceOrderActivity as a one-item order.
                                if (is_action_webcommon) {
                                    Intent intent = new Intent(context, PlaceOrderActivity.class);
                                    intent.putExtra("drugids", drugsBean.getDrugid() + "");
                                    intent.putExtra("pharmacyids", drugsBean.getPharmacyid() + "");
                                    String price = drugsBean.getPrice();
                                    // Strips the currency sign and the unit word, so a price of
                                    // "￥12.5元" is sent as "12.5".
                                    price = price.replace("￥", "");
                                    price = price.replace("元", "");
                                    intent.putExtra("prices", price);
                                    intent.putExtra("cnts", number + "");
                                    // An isprescribe value of -1 sets havePrescription to true;
                                    // every other value sets it to false.
                                    if (drugsBean.getIsprescribe() == -1) {
                                        intent.putExtra("havePrescription", true);
                                    } else {
                                        intent.putExtra("havePrescription", false);
                                    }
                                    HashSet<ShoppingCartBean.ShoppingCartChildBean> selected_data =
                                            new HashSet<ShoppingCartBean.ShoppingCartChildBean>(1);
                                    // The set holds the cart item returned by the server, not the
                                    // local database record.
                                    selected_data.add(response);
                                    intent.putExtra("selected_data", selected_data);
                                    startActivity(intent);
                                }
                                // The screen closes after any successful add, whether or not the
                                // order screen was opened.
                                finish();
                            } else {
                                SnackbarManager.show(Snackbar.with(context)
                                        .text("添加购物车失败!")
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                            }
                        } else {
                            SnackbarManager.show(Snackbar.with(context)
                                    .text("添加购物车失败!")
                                    .textColor(Color.parseColor("#ffffffff"))
                                    .color(Color.parseColor("#82d997"))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                    .position(Snackbar.SnackbarPosition.BOTTOM)
                                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                            ShoppingCartBean.ShoppingCartChildBean response) {
                        closeWait();
                        SnackbarManager.show(Snackbar.with(context)
                                .text("添加购物车失败!")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }

                    @Override
                    protected ShoppingCartBean.ShoppingCartChildBean parseResponse(String rawJsonData, boolean isFailure)
                            throws Throwable {
                        // Returns null unless the request succeeded with resultCode 0, in which
                        // case "resultObj" is parsed as a single cart item.
                        ShoppingCartBean.ShoppingCartChildBean dataBeans = null;
                        if (!isFailure && !Util.isEmpty(rawJsonData)) {
                            int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                            if (code == 0) {
                                dataBeans = JsonUtil.parserObject(rawJsonData, "resultObj",
                                        ShoppingCartBean.ShoppingCartChildBean.class);
                            }
                        }
                        return dataBeans;
                    }
                });
    }

    /**
     * 初始化送货地址
     * 
     * @param response
     */
    private void initShippingAddress(ShippingAddressBean response) {
        // Rebuilds receiving_address from the bean, then shows and geocodes it only when at least
        // one part was non-empty.
        initAddressBuilder(response);
        if (receiving_address.length() > 0) {
            nearby_drugstore_tv_address.setText(receiving_address.toString());
            // Geocodes with the city plus county, street and detail; the province is left out.
            // A missing city, county, street or detail counts as empty. The answer arrives in
            // onGetGeoCodeResult, which then reloads the pharmacies.
            mSearch.geocode(new GeoCodeOption().city(trimOrEmpty(response.getCity())).address(
                    trimOrEmpty(response.getCounty()) + trimOrEmpty(response.getStreet())
                            + trimOrEmpty(response.getDetail())));
        } else {
            // Appends nothing, so the builder stays empty; no geocode is issued and the previous
            // address centre, if any, stays in effect.
            receiving_address.append("");
            nearby_drugstore_tv_address.setText("");
        }
    }

    private static String trimOrEmpty(String s) {
        // Turns null into "" and trims everything else, so " A " becomes "A".
        return s == null ? "" : s.trim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Anything but an OK result for this request code, or a missing intent, is passed straight
        // to the superclass.
        if (requestCode == REQUEST_SHIPPING_ADDRESS && resultCode == RESULT_OK && data != null) {
            // 出错返回null
            ShippingAddressBean shippingAddressBean = data.getParcelableExtra("data");
            if (shippingAddressBean != null)
                initShippingAddress(shippingAddressBean);
            else {
                SnackbarManager.show(Snackbar.with(context)
                        .text("地址有误")
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .position(Snackbar.SnackbarPosition.BOTTOM)
                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }
        }
        // The superclass is called for every result, including the handled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化地址
     * 
     * @param shippingAddressBean
     */
    private void initAddressBuilder(ShippingAddressBean shippingAddressBean) {
        // Clearing first makes repeated calls replace the address instead of appending to the
        // previous one.
        receiving_address.setLength(0);
        String province = shippingAddressBean.getProvince();
        String city = shippingAddressBean.getCity();
        String county = shippingAddressBean.getCounty();
        String street = shippingAddressBean.getStreet();
        String detail = shippingAddressBean.getDetail();
        // Parts are joined with no separator, each trimmed; a part of only spaces is not "", so it
        // is trimmed to nothing, and parts "A ", null, " B" give "AB".
        if (province == null || province.equals("")) {
            receiving_address.append("");
        } else {
            receiving_address.append(province.trim());
        }
        if (city == null || city.equals("")) {
            receiving_address.append("");
        } else {
            receiving_address.append(city.trim());
        }
        if (county == null || county.equals("")) {
            receiving_address.append("");
        } else {
            receiving_address.append(county.trim());
        }
        if (street == null || street.equals("")) {
            receiving_address.append("");
        } else {
            receiving_address.append(street.trim());
        }
        if (detail == null || detail.equals("")) {
            receiving_address.append("");
        } else {
            receiving_address.append(detail.trim());
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch updates is_self_center before any query is made, because findNearbyDrugstore
        // reads that flag to choose its coordinates.
        switch (checkedId) {
            case R.id.nearby_drugstore_radio_self:
                // Cancels requests still running for this context before the new query, so a late
                // response for the old centre cannot refill the list.
                HttpUtil.cancelHttpRequests(context, true);
                is_self_center = true;
                findNearbyDrugstore();
                nearby_drugstore_radio_self.setTextColor(base_black);
                nearby_drugstore_radio_address.setTextColor(white);
                // Shows the last located address, or clears the text when no fix has produced one.
                if (Util.isEmpty(app.detail_address)) {
                    nearby_drugstore_tv_address.setText("");
                } else
                    nearby_drugstore_tv_address.setText(app.detail_address);
                nearby_drugstore_img_btn_modify.setVisibility(View.GONE);
                break;
            case R.id.nearby_drugstore_radio_address:
                // Stops locating so no new fix arrives and redraws the map while the address
                // centre is in use.
                stopLocating();
                is_self_center = false;
                nearby_drugstore_radio_self.setTextColor(white);
                nearby_drugstore_radio_address.setTextColor(base_black);
                nearby_drugstore_tv_address.setText(receiving_address.toString());
                nearby_drugstore_img_btn_modify.setVisibility(View.VISIBLE);
                // With a known address the query reuses the last geocoded centre; otherwise, with
                // a default address id on a logged-in user, the default address is fetched, which
                // geocodes it and queries again.
                if (receiving_address.length() > 0) {
                    HttpUtil.cancelHttpRequests(context, true);
                    findNearbyDrugstore();
                } else {
                    if (app.userBean != null && app.userBean.getDefaultaddressid() > 0) {// 跟新默认的送货地址
                        if (isLogin())
                            findDefaultShippingAddress();
                        else
                            showWarn();
                    }
                }
                break;
        }

    }

    /**
     * 初始化覆盖物
     */
    private void initOverlay() {
        // Draws the centre marker and moves the camera only when the current centre is known,
        // using the same checks as findNearbyDrugstore, then adds one marker per pharmacy.
        if (is_self_center) {
            if (app.userBean == null || Util.isEmpty(app.userBean.getLongitude())
                    || Util.isEmpty(app.userBean.getLatitude())) {
            } else {
                double latitude_center = Double.valueOf(app.userBean.getLatitude());
                double longitude_center = Double.valueOf(app.userBean.getLongitude());
                LatLng ll = new LatLng(latitude_center, longitude_center);
                OverlayOptions oo = new MarkerOptions().position(ll).icon(bd).zIndex(9).title(app.detail_address);
                mBaiduMap.addOverlay(oo);
                mBaiduMap
                        .setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(latitude_center, longitude_center),
                                mBaiduMap.getMaxZoomLevel() - 2));
            }

        } else {
            if (longitude_address_center == 0
                    && latitude_address_center == 0) {
            } else {
                double latitude_center = latitude_address_center;
                double longitude_center = longitude_address_center;
                LatLng ll = new LatLng(latitude_center, longitude_center);
                OverlayOptions oo = new MarkerOptions().position(ll).icon(bd).zIndex(9).title(
                        receiving_address.toString());
                mBaiduMap.addOverlay(oo);
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
                        new LatLng(latitude_center, longitude_center), mBaiduMap.getMaxZoomLevel() - 2));
            }
        }
        // Pharmacy coordinates arrive as strings and are parsed here; each marker's title is the
        // pharmacy name shown by onMarkerClick.
        for (DrugsBean drugsBean : data) {
            LatLng ll = new LatLng(Double.valueOf(drugsBean.getLatitude()), Double.valueOf(drugsBean.getLongitude()));
            OverlayOptions oo = new MarkerOptions().position(ll).icon(bd).zIndex(9).title(drugsBean.getPharmacyname());
            mBaiduMap.addOverlay(oo);
        }
    }

    /**
     * 清空覆盖物
     */
    public void clearOverlay() {
        // Removes every overlay on the map, including the centre marker, so callers redraw with
        // initOverlay afterwards.
        mBaiduMap.clear();
    }

    @Override
    protected void onPause() {
        // The MapView gets the activity's pause and resume calls so the map follows the screen's
        // lifecycle.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled first so no handler touches the map after it is
        // destroyed; the shared marker icon is recycled only after the map is gone.
        HttpUtil.cancelHttpRequests(context, true);
        mMapView.onDestroy();
        mSearch.destroy();
        bd.recycle();
        super.onDestroy();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A failed or empty geocode keeps the previous centre and list and only shows a message.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            SnackbarManager.show(Snackbar.with(context)
                    .text("抱歉，未能找到结果")
                    .textColor(Color.parseColor("#ffffffff"))
                    .color(Color.parseColor("#82d997"))
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .position(Snackbar.SnackbarPosition.BOTTOM)
                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            return;
        } else {
            // Stores the geocoded point as the address centre, cancels older requests, then
            // queries pharmacies around it.
            latitude_address_center = result.getLocation().latitude;
            longitude_address_center = result.getLocation().longitude;
            HttpUtil.cancelHttpRequests(context, true);
            findNearbyDrugstore();
        }
    }

    /**
     * Required by OnGetGeoCoderResultListener; this screen only issues forward geocode requests,
     * so nothing is done here.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Builds a centred text view with the marker's title and shows it as an info window at the
        // marker's position; tapping the window hides it again.
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.bg_frame);
        textView.setText(marker.getTitle());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaiduMap.hideInfoWindow();
            }
        });
        LatLng ll = marker.getPosition();
        InfoWindow mInfoWindow = new InfoWindow(textView, ll, 0);
        mBaiduMap.showInfoWindow(mInfoWindow);
        // Returning true marks the tap as handled by this listener.
        return true;
    }
}
