/*
 * Shows the signed-in user's orders from the last 30 days, filtered by one of five tabs in a
 * RadioGroup. onCreate reads the starting tab from the "default_checked" extra. getWidget binds
 * the views and computes the underline offsets, and initWidget then checks the matching radio
 * button, which drives onCheckedChanged. Each tab change recolours the labels, slides the
 * underline from the old tab to the new one, clears the list and calls getOrder. getOrder posts
 * the filter to the server and, for the latest request only, refills the data list behind the
 * adapter or shows an error snackbar.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.MyOrderListViewAdapter;
import com.zs.yytMobile.bean.MyOrderBean;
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
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    private Context context;
    private ImageButton my_order_img_btn_back;// 返回

    private ListView my_order_listview;
    private MyOrderListViewAdapter adapter;
    /**
     * Backing list handed to the adapter in initWidget; every clear or refill below is followed by
     * notifyDataSetChanged so the ListView stays in step with it.
     */
    private ArrayList<MyOrderBean> data;

    private RadioButton my_order_radio_regular_all;// 全部
    private RadioButton my_order_radio_regular_no_pay;// 未付款
    private RadioButton my_order_radio_regular_no_send_out;// 未发货
    private RadioButton my_order_radio_regular_no_receive;// 未收货
    private RadioButton my_order_radio_regular_finish_or_return;// 已完成 或者
    // 退货
    private int default_checked;// 0表示全部 1表示未付款 2表示未发货 3表示未收货 4表示完成或退货

    private ImageView my_order_middle_img_index;// 中下划线标示

    /**
     * orderstate 字段传入 0是未发货 1是未付款 2是未收货 3是已完成 4是全部
     */
    private int orderstate = 4;// 订单状态
    /**
     * getOrder increments this for every request. Each callback keeps its own copy and drops its
     * result if a newer request has been made since, so a slow reply for an earlier tab cannot
     * overwrite the list of the current one.
     */
    private int orderRequestId;// 最近一次订单请求的序号

    /**
     * Records which tab the underline sits on, so the next TranslateAnimation can start from that
     * tab's offset. Its numbering follows the tabs, not orderstate: the not-shipped tab is
     * currIndex 2 but sends orderstate 0.
     */
    private int currIndex = 0;// 0表示是全部 1表示是未付款 2表示未发货 3表示是未收货 4表示完成或退货
    /**
     * X offsets of tabs 1 to 4 for the underline, one fifth of the screen width apart; tab 0 sits
     * at offset 0.
     */
    private int position_one, position_two, position_three, position_four;// 下划线各选项的坐标位置
    private int lightgreen, base_black;// 文字颜色

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_order);
        context = this;
        // The login check here only warns; the fetch is gated again in onCheckedChanged.
        if (!isLogin()) {
            showWarn();
        }
        // A missing extra falls back to 0, the all-orders tab.
        default_checked = getIntent().getIntExtra("default_checked", 0);

        // getWidget must run first, because initWidget attaches listeners to the views it looks up
        // and checks one of them.
        getWidget();
        initWidget();
    }

    @Override
    protected void leftBtnAction() {
    }

    @Override
    protected void rightBtnAction() {
    }

    private void getWidget() {
        // The list is created here, before initWidget passes it to the adapter.
        data = new ArrayList<MyOrderBean>();

        my_order_img_btn_back = (ImageButton) findView(R.id.my_order_img_btn_back);

        my_order_radio_regular_all = (RadioButton) findView(R.id.my_order_radio_regular_all);
        my_order_radio_regular_no_pay = (RadioButton) findView(R.id.my_order_radio_regular_no_pay);
        my_order_radio_regular_no_send_out = (RadioButton) findView(R.id.my_order_radio_regular_no_send_out);
        my_order_radio_regular_no_receive = (RadioButton) findView(R.id.my_order_radio_regular_no_receive);
        my_order_radio_regular_finish_or_return = (RadioButton) findView(R.id.my_order_radio_regular_finish_or_return);
        my_order_middle_img_index = (ImageView) findView(R.id.my_order_middle_img_index);

        my_order_listview = (ListView) findView(R.id.my_order_listview);

        // Integer division splits the width into five equal tab slots and drops any remainder. A
        // width of 1080 gives 216, 432, 648 and 864; a width of 1082 gives the same values.
        position_one = constants.device_w / 5;
        position_two = position_one * 2;
        position_three = position_one * 3;
        position_four = position_one * 4;
    }

    private void initWidget() {
        lightgreen = getResources().getColor(R.color.lightgreen);
        base_black = getResources().getColor(R.color.base_black);

        RadioGroup my_order_radiogroup_tab = (RadioGroup) findView(R.id.my_order_radiogroup_tab);
        // The listener is registered before the switch below calls setChecked, so the initial
        // selection goes through onCheckedChanged and starts the first fetch.
        my_order_radiogroup_tab.setOnCheckedChangeListener(this);

        adapter = new MyOrderListViewAdapter(this, data);
        my_order_listview.setAdapter(adapter);
        my_order_listview.setOnItemClickListener(this);

        my_order_img_btn_back.setOnClickListener(this);

        // Picks the starting tab from default_checked. For example, 2 checks the not-shipped tab,
        // which slides the underline from 0 to position_two and requests orderstate 0. A value
        // outside 0 to 4 matches no case, so no button is checked here and nothing is fetched.
        switch (default_checked) {
            case 0:
                my_order_radio_regular_all.setChecked(true);
                break;
            case 1:
                my_order_radio_regular_no_pay.setChecked(true);
                break;
            case 2:
                my_order_radio_regular_no_send_out.setChecked(true);
                break;
            case 3:
                my_order_radio_regular_no_receive.setChecked(true);
                break;
            case 4:
                my_order_radio_regular_finish_or_return.setChecked(true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels requests through HttpUtil's all-requests variant before teardown, whereas
        // NearbyDoctorActivity cancels by its own context.
        HttpUtil.cancelAllHttpRequests(true);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Taps that Util.isFastDoubleClick reports as too quick are ignored, so a rapid double tap
        // cannot run finish twice.
        if (Util.isFastDoubleClick()) {
            return;
        }

        if (v == my_order_img_btn_back) {
            finish();
        }
    }

    /**
     * 获取最近一个月的已产生的订单
     */
    public void getOrder() {
        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("phonenumber", app.userBean.getPhonenumber());
        params.put("token", app.userBean.getToken());
        // Fixes the window at 30 days; only the order state varies between tabs.
        params.put("days", 30);
        // 4表示全部，此时不传订单状态
        if (orderstate != 4) {
            params.put("orderstate", orderstate);
        }

        // The pre-increment gives this request a fresh number and records it as the latest. The
        // callbacks capture requestId and compare it with the field when they run.
        final int requestId = ++orderRequestId;
        HttpUtil.post(context, "interf/orderinfo/orderinfo!selectOrderinfo.a",
                params, new BaseJsonHttpResponseHandler<List<MyOrderBean>>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                          List<MyOrderBean> response) {
                        // A reply to an older request is dropped entirely, including closeWait, so
                        // the wait dialog opened for the newer request stays up until that request
                        // finishes.
                        if (requestId != orderRequestId) {
                            return;
                        }
                        // The wait dialog opened by onCheckedChanged is closed on both the success
                        // and failure paths of the latest request.
                        closeWait();
                        // response is the value returned by parseResponse below. With resultCode 0
                        // and at least one order, the list is replaced. With resultCode 0 and no
                        // orders, nothing is done, leaving the list that onCheckedChanged already
                        // cleared. Any other code shows the network error snackbar.
                        if (!Util.isEmpty(rawJsonResponse)) {
                            int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                            if (code == 0 && response != null && response.size() > 0) {
                                data.clear();
                                data.addAll(response);
                                adapter.notifyDataSetChanged();
                            } else if (code != 0) {
                                SnackbarManager.show(
                                        Snackbar.with(context).text(constants.netWorkError)
                                                .textColor(Color.parseColor("#ffffffff"))
                                                .color(Color.parseColor("#82d997"))
                                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                            }
                        } else {
                            // An empty body gets the same snackbar as a network error.
                            SnackbarManager.show(
                                    Snackbar.with(context).text(constants.netWorkError)
                                            .textColor(Color.parseColor("#ffffffff"))
                                            .color(Color.parseColor("#82d997"))
                                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                            .position(Snackbar.SnackbarPosition.BOTTOM)
                                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                          List<MyOrderBean> errorResponse) {
                        // The same staleness check as onSuccess, so only the latest request may
                        // close the dialog or show an error.
                        if (requestId != orderRequestId) {
                            return;
                        }
                        closeWait();
                        SnackbarManager.show(
                                Snackbar.with(context).text(constants.netWorkError)
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }

                    @Override
                    protected List<MyOrderBean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        // Returns null on failure, on an empty body, or when resultCode is not 0.
                        // Only code 0 parses the "resultObj" array into MyOrderBean objects, and
                        // that value arrives in onSuccess as response.
                        List<MyOrderBean> beanList = null;
                        if (!isFailure && rawJsonData != null && !rawJsonData.equals("")) {
                            int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                            if (code == 0) {
                                beanList = JsonUtil.parserArray(rawJsonData, "resultObj", MyOrderBean.class);
                            }
                        }
                        return beanList;
                    }
                });
    }

    /**
     * Runs before each fetch, so the previous tab's orders do not linger while the request is
     * pending or if it returns nothing.
     */
    private void removeAllDisplayData() {
        data.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Animation animation = null;
        // Each case follows the same steps: set orderstate for the server, colour the chosen label
        // lightgreen and the others base_black, build a slide from the current tab's offset to the
        // new one, update currIndex, clear the list, then fetch if logged in. A case never tests
        // its own index, so animation stays null when currIndex already equals the target, as when
        // tab 0 is checked at start.
        switch (checkedId) {
            case R.id.my_order_radio_regular_all:
                // The all tab sends orderstate 4, which getOrder turns into leaving the field out.
                orderstate = 4;
                my_order_radio_regular_all.setTextColor(lightgreen);
                my_order_radio_regular_no_pay.setTextColor(base_black);
                my_order_radio_regular_no_send_out.setTextColor(base_black);
                my_order_radio_regular_no_receive.setTextColor(base_black);
                my_order_radio_regular_finish_or_return.setTextColor(base_black);

                if (currIndex == 1) {
                    animation = new TranslateAnimation(position_one, 0, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(position_two, 0, 0, 0);
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(position_three, 0, 0, 0);
                } else if (currIndex == 4) {
                    animation = new TranslateAnimation(position_four, 0, 0, 0);
                }
                // currIndex is updated only after the animation is built, because the animation
                // reads the old value as its start.
                currIndex = 0;
                removeAllDisplayData();
                if (isLogin()) {
                    showWait(true, "正在获取订单信息...");
                    getOrder();
                } else {
                    showWarn();
                }
                break;
            case R.id.my_order_radio_regular_no_pay:
                // Unpaid keeps the same number in both schemes, 1; the next three cases do not.
                orderstate = 1;
                my_order_radio_regular_all.setTextColor(base_black);
                my_order_radio_regular_no_pay.setTextColor(lightgreen);
                my_order_radio_regular_no_send_out.setTextColor(base_black);
                my_order_radio_regular_no_receive.setTextColor(base_black);
                my_order_radio_regular_finish_or_return.setTextColor(base_black);

                if (currIndex == 0) {
                    animation = new TranslateAnimation(0, position_one, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(position_two, position_one, 0, 0);
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(position_three, position_one, 0, 0);
                } else if (currIndex == 4) {
                    animation = new TranslateAnimation(position_four, position_one, 0, 0);
                }
                currIndex = 1;
                removeAllDisplayData();
                if (isLogin()) {
                    showWait(true, "正在获取订单信息...");
                    getOrder();
                } else {
                    showWarn();
                }
                break;
            case R.id.my_order_radio_regular_no_send_out:
                // Tab 2, not shipped, maps to server state 0.
                orderstate = 0;
                my_order_radio_regular_all.setTextColor(base_black);
                my_order_radio_regular_no_pay.setTextColor(base_black);
                my_order_radio_regular_no_send_out.setTextColor(lightgreen);
                my_order_radio_regular_no_receive.setTextColor(base_black);
                my_order_radio_regular_finish_or_return.setTextColor(base_black);

                if (currIndex == 0) {
                    animation = new TranslateAnimation(0, position_two, 0, 0);
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(position_one, position_two, 0, 0);
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(position_three, position_two, 0, 0);
                } else if (currIndex == 4) {
                    animation = new TranslateAnimation(position_four, position_two, 0, 0);
                }
                currIndex = 2;
                removeAllDisplayData();
                if (isLogin()) {
                    showWait(true, "正在获取订单信息...");
                    getOrder();
                } else {
                    showWarn();
                }
                break;
            case R.id.my_order_radio_regular_no_receive:
                // Tab 3, not received, maps to server state 2.
                orderstate = 2;
                my_order_radio_regular_all.setTextColor(base_black);
                my_order_radio_regular_no_pay.setTextColor(base_black);
                my_order_radio_regular_no_send_out.setTextColor(base_black);
                my_order_radio_regular_no_receive.setTextColor(lightgreen);
                my_order_radio_regular_finish_or_return.setTextColor(base_black);

                if (currIndex == 0) {
                    animation = new TranslateAnimation(0, position_three, 0, 0);
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(position_one, position_three, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(position_two, position_three, 0, 0);
                } else if (currIndex == 4) {
                    animation = new TranslateAnimation(position_four, position_three, 0, 0);
                }
                currIndex = 3;
                removeAllDisplayData();
                if (isLogin()) {
                    showWait(true, "正在获取订单信息...");
                    getOrder();
                } else {
                    showWarn();
                }
                break;
            case R.id.my_order_radio_regular_finish_or_return:
                // Tab 4, finished or returned, maps to server state 3.
                orderstate = 3;
                my_order_radio_regular_all.setTextColor(base_black);
                my_order_radio_regular_no_pay.setTextColor(base_black);
                my_order_radio_regular_no_send_out.setTextColor(base_black);
                my_order_radio_regular_no_receive.setTextColor(base_black);
                my_order_radio_regular_finish_or_return.setTextColor(lightgreen);

                if (currIndex == 0) {
                    animation = new TranslateAnimation(0, position_four, 0, 0);
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(position_one, position_four, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(position_two, position_four, 0, 0);
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(position_three, position_four, 0, 0);
                }
                currIndex = 4;
                removeAllDisplayData();
                if (isLogin()) {
                    showWait(true, "正在获取订单信息...");
                    getOrder();
                } else {
                    showWarn();
                }
                break;
        }

        // setFillAfter keeps the underline at its end offset after the 300 ms slide; currIndex
        // then supplies the start of the next slide. For example, moving from tab 1 to tab 3 at
        // width 1080 slides the underline from 216 to 648.
        if (animation != null) {
            animation.setFillAfter(true);
            animation.setDuration(300);
            my_order_middle_img_index.startAnimation(animation);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
