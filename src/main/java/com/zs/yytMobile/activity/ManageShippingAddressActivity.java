/*
 * Shows the logged-in user's shipping addresses in a swipeable list and keeps them in step with
 * the server through list, delete, and insert/update calls. onCreate picks a mode from the intent
 * action, builds the list over data_display, and loads it with findShippingAddress. Tapping a row
 * either hands the address back to the caller or opens ModifyShippingAddressActivity. That
 * editor's result comes back through onActivityResult into addOrModifyShippingAddress, which on
 * success reloads the list and may store a new default address id on the user. The initial load,
 * the delete and the save each show a wait dialog, which the request's success or failure callback
 * closes.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.ShippingAddressListViewAdapter;
import com.zs.yytMobile.bean.ShippingAddressBean;
import com.zs.yytMobile.db.DbUserData;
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
import thirdpart.swipe.SwipeMenu;
import thirdpart.swipe.SwipeMenuCreator;
import thirdpart.swipe.SwipeMenuItem;
import thirdpart.swipe.SwipeMenuListView;

public class ManageShippingAddressActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request code for editing an existing row; onActivityResult matches it to send the edited
     * address to the update endpoint.
     */
    public static final int REQUEST_MODIFY = 5188;
    /**
     * Request code for creating a new address; onActivityResult matches it to send the result to
     * the insert endpoint. It must differ from REQUEST_MODIFY so the two results can be told
     * apart.
     */
    private static final int REQUEST_ADD = 0x1555;

    private Context context;
    private Button shipping_address_btn_add;
    private SwipeMenuListView mListView;
    /**
     * Backing rows for the list, shared with mAdapter. It is not reassigned after initWidget; rows
     * change by editing it in place (clear, addAll, remove) and then calling notifyDataSetChanged.
     */
    private ArrayList<ShippingAddressBean> data_display;

    private ShippingAddressListViewAdapter mAdapter;

    /**
     * Address most recently opened for editing, set in onItemClick just before the editor is
     * launched.
     */
    public ShippingAddressBean modifyBean;

    /**
     * True only when the activity is launched with the action "com.zs.yytMobile.is.backable"; in
     * that mode a tapped row is returned to the caller instead of being edited. It is also given
     * to the adapter when the adapter is built.
     */
    private boolean isBackable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findView(R.id.title_bar).setVisibility(View.VISIBLE);
        setLeftBtnImg(R.drawable.ic_back);
        setTitle("地址管理");

        // The layout, widgets and first load are set up only for a logged-in user; otherwise
        // showWarn runs and the list is never built.
        if (isLogin()) {
            setContentView(R.layout.act_manage_shipping_address);
            context = this;

            // equals is called on the action, so the launching intent must carry one; any action
            // other than the two checked below leaves isBackable false.
            String action = getIntent().getAction();
            if (action.equals("com.zs.yytMobile.fragment.UserManageFragment")) {
                isBackable = false;
            }
            if (action.equals("com.zs.yytMobile.is.backable")) {
                isBackable = true;
            }
            // getWidget must run first because initWidget uses the views it finds. isBackable must
            // already be set because initWidget passes it to the adapter's constructor.
            getWidget();
            initWidget();

            // This dialog is closed by the success or failure callback of findShippingAddress.
            showWait(true, "正在获取收获地址");
            findShippingAddress();
        } else {
            showWarn();
        }
    }

    @Override
    protected void leftBtnAction() {
        finish();
    }

    @Override
    protected void rightBtnAction() {

    }

    /**
     * findViewById
     */
    private void getWidget() {
        mListView = (SwipeMenuListView) findView(R.id.shipping_address_listview);
        shipping_address_btn_add = (Button) findView(R.id.shipping_address_btn_add);
    }

    /**
     * initialize the views
     */
    private void initWidget() {

        shipping_address_btn_add.setOnClickListener(this);
        // The list is created here, so data_display stays null until the logged-in path has run;
        // every callback that reads it depends on that.
        data_display = new ArrayList<>();

        mAdapter = new ShippingAddressListViewAdapter(this, data_display, isBackable);
        mListView.setAdapter(mAdapter);
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            // Each row gets exactly one menu item, so index 0 in the click listener below always
            // means delete.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(constants.dimens[96]);
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        // step 2. listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu,
                                           int index) {
                // position indexes data_display directly, because the adapter shows that same list
                // in order.
                final ShippingAddressBean shippingAddressBean = data_display
                        .get(position);
                // Only index 0 exists, so any other index falls through and does nothing.
                switch (index) {
                    case 0:
                        // delete
                        showWait(true, "正在删除收货地址");
                        deleteShippingAddress(shippingAddressBean);
                        break;
                }
                return false;
            }
        });

        // set item click listener
        mListView.setOnItemClickListener(this);
    }

    /**
     * 新增或修改地址的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data are ignored; super is still called for every
        // result.
        if (resultCode == RESULT_OK && data != null) {
            ShippingAddressBean shippingAddressBean = data
                    .getParcelableExtra("shippingAddressBean");

            // If the editor leaves the flag out it defaults to 1, and because
            // addOrModifyShippingAddress stores the server's id only when the flag is 0, no
            // default id is stored in that case.
            int isdefaultaddress = data.getIntExtra("isdefaultaddress", 1);

            if (shippingAddressBean != null) {

                if (isLogin()) {
                    showWait(true, "正在保存收货地址...");
                    // The request code alone decides the endpoint: REQUEST_MODIFY goes to the
                    // update endpoint and REQUEST_ADD to the insert endpoint, with the same
                    // parameter set for both.
                    if (requestCode == REQUEST_MODIFY) {
                        addOrModifyShippingAddress("interf/receiptaddress/receiptaddressAction!updateByPrimaryKeySelective.a", shippingAddressBean, isdefaultaddress);
                    } else if (requestCode == REQUEST_ADD) {
                        addOrModifyShippingAddress("interf/receiptaddress/receiptaddressAction!insertSelective.a", shippingAddressBean, isdefaultaddress);
                    }
                } else {
                    showWarn();
                }

            }else {
                SnackbarManager.show(
                        Snackbar.with(context)
                                .text("保存收货地址失败")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        // Pending requests tied to this context are cancelled before teardown, so their callbacks
        // do not update the views of a destroyed activity.
        HttpUtil.cancelHttpRequests(context, true);
        super.onDestroy();
    }

    /**
     * 删除地址
     */
    private void deleteShippingAddress(final ShippingAddressBean shippingAddressBean) {
        // Only the address id is sent for a delete; unlike the other calls, no user id, phone
        // number or token is added.
        RequestParams params = new RequestParams();
        params.put("addressid", shippingAddressBean.getAddressid());

        HttpUtil.post(context, "interf/receiptaddress/receiptaddressAction!deleteByPrimaryKey.a", params, new BaseJsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                closeWait();
                // An empty body closes the wait dialog but shows no message and leaves the row in
                // place.
                if (!Util.isEmpty(rawJsonResponse)) {
                    int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                    if (code == 0) {
                        // The row is removed locally only after the server answers resultCode 0;
                        // it is found by matching the bean captured when the swipe item was
                        // clicked.
                        data_display.remove(shippingAddressBean);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        SnackbarManager.show(
                                Snackbar.with(context) // context
                                        .text("删除收货地址失败") // text to display
                                        .textColor(Color.parseColor("#ffffffff"))// change the text color
                                        .color(Color.parseColor("#82d997"))// change the background color
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT) // make it shorter
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
                closeWait();
                SnackbarManager.show(
                        Snackbar.with(context)
                                .text("删除收货地址失败")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }

            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Nothing is parsed here; onSuccess reads resultCode from the raw JSON itself.
                return null;
            }
        });
    }

    /**
     * 新增收货地址·修改收货地址
     */
    private void addOrModifyShippingAddress(String URL, final ShippingAddressBean shippingAddressBean, final int isdefaultaddress) {
        // One method serves both insert and update, and URL selects the endpoint. The user's id,
        // phone number and token are taken from app.userBean, and the address fields are sent
        // under the receiptaddress prefix.
        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("phonenumber", app.userBean.getPhonenumber());
        params.put("token", app.userBean.getToken());

        params.put("receiptaddress.addressid", shippingAddressBean.getAddressid());
        // Name and location fields are trimmed before sending, so their getters must return
        // non-null values; mobile number, tel and address code are sent as they are.
        params.put("receiptaddress.receiptman", shippingAddressBean.getReceiptman().trim());
        params.put("receiptaddress.province", shippingAddressBean.getProvince().trim());
        params.put("receiptaddress.city", shippingAddressBean.getCity().trim());
        params.put("receiptaddress.county", shippingAddressBean.getCounty().trim());
        params.put("receiptaddress.zipcode", shippingAddressBean.getZipcode().trim());
        params.put("receiptaddress.street", shippingAddressBean.getStreet().trim());
        params.put("receiptaddress.detail", shippingAddressBean.getDetail().trim());
        params.put("receiptaddress.mobilenumber", shippingAddressBean.getMobilenumber());
        params.put("receiptaddress.tel", shippingAddressBean.getTel());
        params.put("receiptaddress.addresscode", shippingAddressBean.getAddresscode());

        // The default flag is sent exactly as the editor returned it, or as 1 if the editor left
        // it out.
        params.put("isdefaultaddress", isdefaultaddress);
        HttpUtil.post(context, URL, params, new BaseJsonHttpResponseHandler<Integer>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Integer response) {
                closeWait();
                if (!Util.isEmpty(rawJsonResponse)) {
                    // response is the defaultaddressid pulled out by parseResponse below. When it
                    // is 0, either because of a failure code or because the id is missing, the
                    // wait dialog closes and nothing else happens. For example,
                    // {"resultCode":0,"resultObj":{"defaultaddressid":12}} gives 12 and continues.
                    if (response != 0) {
                        int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                        if (code == 0) {
                            SnackbarManager.show(
                                    Snackbar.with(context)
                                            .text("保存收货地址成功")
                                            .textColor(Color.parseColor("#ffffffff"))
                                            .color(Color.parseColor("#82d997"))
                                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                            .position(Snackbar.SnackbarPosition.BOTTOM)
                                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));

                            // The list is reloaded from the server so the saved row shows the
                            // server's data; this reload closes the dialog again but opens no new
                            // one.
                            findShippingAddress();

                            // If the saved address is flagged 0, the server's defaultaddressid is
                            // stored on the user.
                            if (isdefaultaddress == 0) {
                                app.userBean.setDefaultaddressid(response);
                            }

                            // The updated user is persisted locally: it is inserted when no user
                            // row is stored yet and updated otherwise.
                            if (DbUserData.getUserData(context) == null) {
                                DbUserData.addUserData(app.userBean, context);
                            } else {
                                DbUserData.updateUserData(app.userBean, context);
                            }
                            mAdapter.notifyDataSetChanged();

                        } else {
                            SnackbarManager.show(
                                    Snackbar.with(context)
                                            .text("保存收货地址失败")
                                            .textColor(Color.parseColor("#ffffffff"))
                                            .color(Color.parseColor("#82d997"))
                                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                            .position(Snackbar.SnackbarPosition.BOTTOM)
                                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                        }
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Integer errorResponse) {
                closeWait();
                SnackbarManager.show(
                        Snackbar.with(context)
                                .text("保存收货地址失败")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }

            @Override
            protected Integer parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Starts at 0 so that any failure, empty body or non-zero resultCode returns 0.
                // The success check in onSuccess relies on that value.
                int i = 0;
                if (!isFailure && !Util.isEmpty(rawJsonData)) {
                    int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                    if (code == 0) {
                        String object = JsonUtil.getNoteJson(rawJsonData, "resultObj");
                        // For {"resultCode":0,"resultObj":{"defaultaddressid":12}}, resultObj is
                        // extracted as its own JSON string and 12 is read from it.
                        i = JsonUtil.getNoteInt(object, "defaultaddressid");
                    }
                }

                return i;
            }
        });
    }

    /**
     * 获取收货地址
     */
    public void findShippingAddress() {
        // Public so it can be called again after a save. It sends only the user's credentials and
        // replaces the list with the server's copy.
        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("phonenumber", app.userBean.getPhonenumber());
        params.put("token", app.userBean.getToken());

        HttpUtil.post(context, "interf/receiptaddress/receiptaddressAction!selectByPrimaryKey.a", params, new BaseJsonHttpResponseHandler<List<ShippingAddressBean>>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<ShippingAddressBean> response) {
                closeWait();
                if (!Util.isEmpty(rawJsonResponse)) {
                    int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                    // Rows are replaced only for a non-empty result. A successful but empty result
                    // shows the no-address message and leaves any rows already in data_display
                    // untouched.
                    if (code == 0 && response != null && response.size() > 0) {
                        data_display.clear();
                        data_display.addAll(response);
                        mAdapter.notifyDataSetChanged();
                    } else if (code == 0) {
                        SnackbarManager.show(
                                Snackbar.with(context) // context
                                        .text("您还未添加收货地址") // text to display
                                        .textColor(Color.parseColor("#ffffffff"))// change the text color
                                        .color(Color.parseColor("#82d997"))// change the background color
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT) // make it shorter
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));

                    } else {
                        // A non-zero resultCode is reported with the same network error text as a
                        // transport failure.
                        SnackbarManager.show(
                                Snackbar.with(context)
                                        .text(constants.netWorkError)
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }
                } else {
                    // An empty response body is also treated as a network error.
                    SnackbarManager.show(
                            Snackbar.with(context)
                                    .text(constants.netWorkError)
                                    .textColor(Color.parseColor("#ffffffff"))
                                    .color(Color.parseColor("#82d997"))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                    .position(Snackbar.SnackbarPosition.BOTTOM)
                                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<ShippingAddressBean> response) {
                closeWait();
                SnackbarManager.show(
                        Snackbar.with(context)
                                .text(constants.netWorkError)
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }

            @Override
            protected List<ShippingAddressBean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Returns null unless resultCode is 0, in which case the beans come from the
                // resultObj array.
                List<ShippingAddressBean> beans = null;
                if (!isFailure && !Util.isEmpty(rawJsonData)) {
                    int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                    if (code == 0) {
                        beans = JsonUtil.parserArray(rawJsonData, "resultObj", ShippingAddressBean.class);
                    }
                }

                return beans;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The add button opens the editor with no extras, so the editor starts empty; its result
        // comes back under REQUEST_ADD.
        if (v == shipping_address_btn_add) {
            if (isLogin()) {
                startActivityForResult(new Intent(context, ModifyShippingAddressActivity.class), REQUEST_ADD);
            } else {
                showWarn();
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In picker mode the tapped address is returned under "data" with RESULT_OK, and the
        // screen closes without a login check.
        if (isBackable) {
            Intent intent = new Intent();
            intent.putExtra("data", data_display.get(position));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if (isLogin()) {
                // The bean is handed to the editor under "shippingAddressBean", the same key
                // onActivityResult reads the edited copy back from.
                modifyBean = data_display.get(position);
                Intent intent = new Intent(context,
                        ModifyShippingAddressActivity.class);
                intent.putExtra("shippingAddressBean", modifyBean);
                startActivityForResult(intent, REQUEST_MODIFY);
            } else {
                showWarn();
            }

        }
    }
}
