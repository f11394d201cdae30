/*
 * Shows one order's delivery method, pharmacy, order number and list of flow steps, all fetched
 * from the server. onCreate reads the order id from the launching Intent and closes the screen if
 * the id is missing. Otherwise it starts the request when the user is logged in, or shows a
 * warning when not. getOrderState posts the user's credentials and the order id. parseResponse
 * turns the "resultObj" node into an OrderStateBean only when "resultCode" is 0. onSuccess passes
 * that bean to initWidget only if its flow list has entries. Every other outcome closes the wait
 * dialog and shows the same failure snackbar.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.OrderStateListViewAdapter;
import com.zs.yytMobile.bean.OrderStateBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * [页面功能描述：订单状态]
 */
public class OrderStateActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Set to this activity in onCreate, then used as the context for the request, the list adapter
     * and the snackbars.
     */
    private Context context = null;

    private ListView order_state_listview;

    private ImageButton order_state_img_btn_back;

    private TextView order_state_tv_delivery_method;
    private TextView order_state_tv_delivery_drugstore;
    private TextView order_state_tv_delivery_order_number;

    /**
     * Order id from the "orderid" Intent extra, with -235 meaning the extra was absent. It is also
     * shown as the order number.
     */
    private int orderid;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_order_state);

        context = this;

        getWidget();

        // -235 is the default returned when the extra is absent, so an Intent without "orderid" is
        // caught by the check below.
        orderid = getIntent().getIntExtra(
                "orderid", -235);
        // Without an id there is nothing to query, so the activity shows a toast and finishes. The
        // return keeps the rest of onCreate from running after finish().
        if (orderid==-235) {

            Toast.makeText(app, "获取订单状态失败,请稍后重试.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The request reads the user id, phone number and token from app.userBean, so it is sent
        // only when logged in. The return skips the warning.
        if (isLogin()) {
            showWait(true, "正在获取订单状态...");
            getOrderState();
            return;
        }

        showWarn();
    }

    @Override
    protected void leftBtnAction() {

    }

    @Override
    protected void rightBtnAction() {

    }

    /**
     * Runs in onCreate before any request, so initWidget and onClick always find these fields
     * bound.
     */
    private void getWidget() {
        order_state_listview = (ListView) findView(R.id.order_state_listview);

        order_state_img_btn_back = (ImageButton) findView(
                R.id.order_state_img_btn_back);

        order_state_tv_delivery_method = (TextView) findView(
                R.id.order_state_tv_delivery_method);

        order_state_tv_delivery_drugstore = (TextView) findView(
                R.id.order_state_tv_delivery_drugstore);

        order_state_tv_delivery_order_number = (TextView) findView(
                R.id.order_state_tv_delivery_order_number);

        order_state_img_btn_back.setOnClickListener(this);

    }

    /**
     * Receives a bean that onSuccess has already checked to have a non-empty flow list. receiveway
     * values 0, 1 and 2 map to self pickup, pharmacy home delivery and courier. Any other value
     * leaves the delivery method text as it was.
     */
    private void initWidget(OrderStateBean bean) {

        int receiveway = bean.getReceiveway();
        switch (receiveway) {
            case 0:
                order_state_tv_delivery_method
                        .setText("上门自取");
                break;
            case 1:
                order_state_tv_delivery_method
                        .setText("药店送货上门");
                break;
            case 2:
                order_state_tv_delivery_method
                        .setText("快递");
                break;
            default:

                break;
        }
        // An empty or null pharmacy name sets the view to an empty string, so no stale text
        // remains.
        String pharmacyname = bean.getPharmacyname();
        if (!Util.isEmpty(pharmacyname)) {
        	order_state_tv_delivery_drugstore
            .setText(pharmacyname);
        }else {
        	order_state_tv_delivery_drugstore
            .setText("");
		}
        

        // Shows the id taken from the Intent, not a value from the response. Concatenating with ""
        // turns, for example, 1024 into "1024".
        order_state_tv_delivery_order_number.setText("" + orderid);

        // Copies the flow list into a fresh ArrayList, which the adapter then receives.
        ArrayList<OrderStateBean.OrderStateChildBean> data = new ArrayList<>();
        data.addAll(bean.getOrderflowlist());

        OrderStateListViewAdapter adapter = new OrderStateListViewAdapter(
                context, data);

        order_state_listview.setAdapter(adapter);

        order_state_listview.setOnItemClickListener(this);

    }

    @Override
    protected void onDestroy() {

        /* 取消所有网络请求 */
        HttpUtil.cancelAllHttpRequests(true);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Drops a tap that Util.isFastDoubleClick reports as following too closely on the previous
        // one, so finish is not triggered twice by the back button.
        if (Util.isFastDoubleClick())
            return;

        if (v == order_state_img_btn_back) {

            finish();
            return;
        }

    }

    /**
     * Sends userid, phonenumber, token and orderinfo.orderid. This must only be called after
     * isLogin() returned true, since it reads app.userBean directly.
     */
    private void getOrderState() {
        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("phonenumber", app.userBean.getPhonenumber());
        params.put("token", app.userBean.getToken());
        params.put("orderinfo.orderid", orderid);

        HttpUtil.post(context,
                "interf/orderinfo/orderinfo!selectOrderflowinfo.a", params,
                new BaseJsonHttpResponseHandler<OrderStateBean>() {
                    // Runs after parseResponse. closeWait comes first so the dialog disappears on
                    // every path. The raw JSON's resultCode is checked again, and the screen is
                    // filled only when the response holds at least one flow entry. Any other case
                    // falls through to the failure snackbar.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String rawJsonResponse, OrderStateBean response) {
                        closeWait();
                        if (!Util.isEmpty(rawJsonResponse)) {
                            int resultCode = JsonUtil.getNoteInt(
                                    rawJsonResponse, "resultCode");
                            if (resultCode == 0) {
                                if (response!=null) {
                                	List<OrderStateBean.OrderStateChildBean> orderflowlist = response.getOrderflowlist();
                                    if ( orderflowlist!= null	&& orderflowlist.size() > 0) {
                                        initWidget(response);
                                        return;
                                    }

                                }
                            }
                        }
                        SnackbarManager
                                .show(Snackbar
                                        .with(context)
                                        .text("获取订单状态失败")
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(
                                                Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(
                                                R.drawable.shape_green_none_corners_border));
                    }

                    // Called for network or HTTP errors. errorResponse is null here, because
                    // parseResponse returns null whenever isFailure is true. The message shown is
                    // the same as for an unusable success.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String rawJsonData,
                                          OrderStateBean errorResponse) {
                        closeWait();
                        SnackbarManager
                                .show(Snackbar
                                        .with(context)
                                        .text("获取订单状态失败")
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(
                                                Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(
                                                Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(
                                                R.drawable.shape_green_none_corners_border));
                    }

                    // Returns null for failures, for null or empty bodies, and for any resultCode
                    // other than 0. For example, a body with "resultCode":1 yields null, and
                    // onSuccess then shows the failure snackbar.
                    @Override
                    protected OrderStateBean parseResponse(
                            String rawJsonData, boolean isFailure) throws Throwable {

                        OrderStateBean bean = null;

                        if (isFailure) {
                            return bean;
                        }

                        if (rawJsonData != null && !rawJsonData.equals("")) {
                            int resuCode = JsonUtil.getNoteInt(rawJsonData,
                                    "resultCode");
                            if (resuCode == 0) {
                                bean = JsonUtil.parserObject(
                                        rawJsonData, "resultObj", OrderStateBean.class);
                            }
                        }

                        return bean;
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

}
