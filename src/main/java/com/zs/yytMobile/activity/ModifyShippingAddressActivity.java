/*
 * Lets the user edit one shipping address passed in through the launching Intent and hands the
 * edited copy back to the caller. onCreate reads the ShippingAddressBean extra, or creates an
 * empty one if there is none. getWidget then binds the views and loads provinces from the local
 * address database, and initWidget fills the fields and builds the region-picker dialog. The
 * dialog's callback writes region names into the three region views and the chosen code into the
 * bean. onClick routes taps: the region views open the dialog seeded from the bean's code, the
 * image toggles a default flag kept in its tag, and save runs checkShippingAddresss before
 * returning the bean and flag with RESULT_OK.
 */
package com.zs.yytMobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.AddressBean;
import com.zs.yytMobile.bean.ShippingAddressBean;
import com.zs.yytMobile.db.DBAddress;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.view.datepicker.ChangeAddressDialog;

import java.util.ArrayList;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * Registered as the click listener for every interactive view, so all taps funnel through the
 * single onClick method at the end of the class.
 */
public class ModifyShippingAddressActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView modify_shipping_address_btn_province;// 省份
    private TextView modify_shipping_address_btn_city;// 城市
    private TextView modify_shipping_address_btn_county;// 区县
    private Button modify_shipping_address_btn_save;// 保存
    private EditText modify_shipping_address_edit_consignee;// 收货人
    private EditText modify_shipping_address_edit_street;// 输入街道
    private EditText modify_shipping_address_edit_detail;// 输入详细地址
    private EditText modify_shipping_address_edit_mobile;// 输入手机号码
    private EditText modify_shipping_address_edit_tel;// 输入固话号码
    private EditText modify_shipping_address_edit_zipcode;// 输入邮政编码
    /**
     * Tapping this container opens the region picker, the same as tapping any of the three region
     * views.
     */
    private LinearLayout modify_shipping_address_layout;
    /**
     * Its tag holds an Integer, 0 or 1, which is read back when saving; 0 pairs with the
     * switch_open image and 1 with switch_close.
     */
    private ImageView modify_shipping_address_img_isdefaultaddress;// 是否是默认地址

    /**
     * Opened in getWidget and closed in onDestroy, so its lifetime matches the activity's.
     */
    private DBAddress DBAddress;
    private Context context;
    private ShippingAddressBean shippingAddressBean;
    /**
     * Filled from the province table in getWidget; citys and countys start empty.
     */
    private ArrayList<AddressBean> provinces;
    private ArrayList<AddressBean> citys;
    private ArrayList<AddressBean> countys;

    /**
     * Built once in initWidget and reused, reseeded via setAddress each time it is shown.
     */
    private ChangeAddressDialog mChangeAddressDialog;
    /**
     * These three start empty, are overwritten from the bean in initWidget, and are refreshed from
     * the region views when saving.
     */
    private String province = "";
    private String city = "";
    private String county = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modify_shipping_address);
        findView(R.id.title_bar).setVisibility(View.VISIBLE);
        // 初期化
        context = this;
        setTitle("修改收货地址");
        setLeftBtnImg(R.drawable.ic_back);
        // The key must match the one the caller used; a missing extra yields null, which is
        // replaced so later setters always have a bean to write into.
        shippingAddressBean = getIntent().getParcelableExtra("shippingAddressBean");
        if (shippingAddressBean == null){
            shippingAddressBean = new ShippingAddressBean();
        }
        // getWidget must run before initWidget, because initWidget writes into the views that
        // getWidget looks up; context is assigned above so the database helper can be built.
        getWidget();
        initWidget();
    }

    @Override
    protected void leftBtnAction() {
        finish();
    }

    @Override
    protected void rightBtnAction() {

    }

    // 设置组件
    private void getWidget() {
        // 省份
        modify_shipping_address_btn_province = (TextView) findView(R.id.modify_shipping_address_btn_province);
        // 城市
        modify_shipping_address_btn_city = (TextView) findView(R.id.modify_shipping_address_btn_city);
        // 区县
        modify_shipping_address_btn_county = (TextView) findView(R.id.modify_shipping_address_btn_county);
        modify_shipping_address_btn_save = (Button) findView(R.id.modify_shipping_address_btn_save);
        // 收货人
        modify_shipping_address_edit_consignee = (EditText) findView(R.id.modify_shipping_address_edit_consignee);
        // 输入街道
        modify_shipping_address_edit_street = (EditText) findView(R.id.modify_shipping_address_edit_street);
        // 输入详细地址
        modify_shipping_address_edit_detail = (EditText) findView(R.id.modify_shipping_address_edit_detail);
        // 输入手机号码
        modify_shipping_address_edit_mobile = (EditText) findView(R.id.modify_shipping_address_edit_mobile);
        // 输入固话号码
        modify_shipping_address_edit_tel = (EditText) findView(R.id.modify_shipping_address_edit_tel);
        // 输入邮政编码
        modify_shipping_address_edit_zipcode = (EditText) findView(R.id.modify_shipping_address_edit_zipcode);
        modify_shipping_address_layout = (LinearLayout) findView(R.id.modify_shipping_address_layout);
        // 是否是默认地址
        modify_shipping_address_img_isdefaultaddress = (ImageView) findView(R.id.modify_shipping_address_img_isdefaultaddress);
        // Uses the context set in onCreate, so it must be created after that assignment.
        DBAddress = new DBAddress(context);
        provinces = new ArrayList<AddressBean>();
        // The whole province table is read up front with raw SQL through the helper.
        provinces.addAll(DBAddress.getData("select * from province"));
        citys = new ArrayList<AddressBean>();
        countys = new ArrayList<AddressBean>();
    }


    private void initWidget() {
        // Always true when reached from onCreate; each field below shows the stored value, or an
        // empty string for null or "".
        if (shippingAddressBean != null){
            String receiptman = shippingAddressBean.getReceiptman();
            if (receiptman != null && !receiptman.equals("")){
                modify_shipping_address_edit_consignee.setText(receiptman);
            } else {
                modify_shipping_address_edit_consignee.setText("");
            }
            province = shippingAddressBean.getProvince();
            if (province != null && !province.equals("")){
                modify_shipping_address_btn_province.setText(province);
            } else {
                modify_shipping_address_btn_province.setText("");
            }
            city = shippingAddressBean.getCity();
            if (city != null && !city.equals("")){
                modify_shipping_address_btn_city.setText(city);
            } else {
                modify_shipping_address_btn_city.setText("");
            }
            county = shippingAddressBean.getCounty();
            if (county != null && !county.equals("")){
                modify_shipping_address_btn_county.setText(county);
            } else {
                modify_shipping_address_btn_county.setText("");
            }
            String street = shippingAddressBean.getStreet();
            if (street != null && !street.equals("")){
                modify_shipping_address_edit_street.setText(street);
            } else {
                modify_shipping_address_edit_street.setText("");
            }
            String detail = shippingAddressBean.getDetail();
            if (detail != null && !detail.equals("")){
                modify_shipping_address_edit_detail.setText(detail);
            } else {
                modify_shipping_address_edit_detail.setText("");
            }
            String mobilenumber = shippingAddressBean.getMobilenumber();
            if (mobilenumber != null && !mobilenumber.equals("")){
                modify_shipping_address_edit_mobile.setText(mobilenumber);
            } else {
                modify_shipping_address_edit_mobile.setText("");
            }
            String tel = shippingAddressBean.getTel();
            if (tel != null && !tel.equals("")){
                modify_shipping_address_edit_tel.setText(tel);
            } else {
                modify_shipping_address_edit_tel.setText("");
            }
            String zipcode = shippingAddressBean.getZipcode();
            if (zipcode != null && !zipcode.equals("")){
                modify_shipping_address_edit_zipcode.setText(zipcode);
            } else {
                modify_shipping_address_edit_zipcode.setText("");
            }
            // Example: isdefaultaddress 0 shows the open switch and tag 0; any other value, such
            // as 1, shows the closed switch and tag 1. The tag is set on both branches, so save
            // can always parse it.
            if (shippingAddressBean.getIsdefaultaddress() == 0){
                modify_shipping_address_img_isdefaultaddress.setImageResource(R.drawable.manage_address_img_switch_open);
                modify_shipping_address_img_isdefaultaddress.setTag(0);
            } else {
                modify_shipping_address_img_isdefaultaddress.setImageResource(R.drawable.manage_address_img_switch_close);
                modify_shipping_address_img_isdefaultaddress.setTag(1);
            }
        }
        // 省份
        modify_shipping_address_btn_province.setOnClickListener(this);
        // 城市
        modify_shipping_address_btn_city.setOnClickListener(this);
        // 区县
        modify_shipping_address_btn_county.setOnClickListener(this);
        modify_shipping_address_btn_save.setOnClickListener(this);
        modify_shipping_address_layout.setOnClickListener(this);

        // These lines set the same listener again, so a tap still triggers onClick only once; the
        // image's listener is registered only here.
        modify_shipping_address_btn_province.setOnClickListener(
                this);
        modify_shipping_address_btn_city.setOnClickListener(this);
        modify_shipping_address_btn_county.setOnClickListener(this);
        modify_shipping_address_img_isdefaultaddress
                .setOnClickListener(this);

        // An address code is split by prefix. For example, "320105" gives province code "320000"
        // (first two digits plus "0000") and city code "320100" (first four digits plus "00"),
        // with the full code as the county. A code shorter than four characters would make
        // substring throw.
        if (shippingAddressBean != null && shippingAddressBean.getAddresscode() != null && !shippingAddressBean.getAddresscode().equals("")){
            String countyobj = shippingAddressBean.getAddresscode();
            String pc = countyobj.substring(0,2) + "0000";// 省份地址代码
            String cc = countyobj.substring(0,4) + "00";// 城市地址代码
            mChangeAddressDialog = new ChangeAddressDialog(
                    ModifyShippingAddressActivity.this,pc,cc,countyobj);//创建修改地址对话框
        } else {
            // A fixed fallback triple is used when the bean has no address code, so the dialog
            // always has a starting selection.
            mChangeAddressDialog = new ChangeAddressDialog(
                    ModifyShippingAddressActivity.this,"110000","110100","110101");//创建修改地址对话框
        }
        // The callback's fourth argument is stored as the bean's address code, which validation
        // later requires and reopening the picker parses by prefix. Only the region views receive
        // the names; they reach the bean at save time.
        mChangeAddressDialog
                .setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
                    @Override
                    public void onClick(String province, String city, String county,
                                        String postCode) {
                        modify_shipping_address_btn_province.setText(province);
                        modify_shipping_address_btn_city.setText(city);
                        modify_shipping_address_btn_county.setText(county);
                        shippingAddressBean.setAddresscode(postCode);
                    }
                });
    }

    /**
     * Checks are made in a fixed order and stop at the first failure: consignee, region code,
     * street, detail, mobile present, mobile format. Each failure shows a short snackbar, and most
     * also focus the field. Only when all pass are the form values copied into the bean and true
     * returned. Tel and zipcode are optional and copied as typed, even when empty.
     */
    private boolean checkShippingAddresss() {
        boolean result = false;
        if (shippingAddressBean == null){
            shippingAddressBean = new ShippingAddressBean();
        }
        String consignee = modify_shipping_address_edit_consignee.getText().toString().trim();
        String street = modify_shipping_address_edit_street.getText().toString().trim();
        String detail = modify_shipping_address_edit_detail.getText().toString().trim();
        String mobile = modify_shipping_address_edit_mobile.getText().toString().trim();
        String tel = modify_shipping_address_edit_tel.getText().toString().trim();
        String zipcode = modify_shipping_address_edit_zipcode.getText().toString().trim();
        // This is the code set either by the incoming bean or by the picker's callback; the form
        // has no text field for it.
        String addresscode = shippingAddressBean.getAddresscode();
        if("".equals(consignee)){
            SnackbarManager.show(Snackbar.with(context).text("请填写收货人姓名").textColor(Color.parseColor("#ffffffff")).color(Color.parseColor(
                    "#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable
                    .shape_green_none_corners_border));
            modify_shipping_address_edit_consignee.requestFocus();
        } else if(Util.isEmpty(addresscode)){
            SnackbarManager.show(Snackbar.with(context).text("请选择所在地区").textColor(Color.parseColor("#ffffffff")).color(Color.parseColor(
                    "#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable
                    .shape_green_none_corners_border));
        } else if("".equals(street)){
            SnackbarManager.show(Snackbar.with(context).text("请填写街道").textColor(Color.parseColor("#ffffffff")).color(Color.parseColor(
                    "#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable
                    .shape_green_none_corners_border));
            modify_shipping_address_edit_street.requestFocus();
        } else if("".equals(detail)){
            SnackbarManager.show(Snackbar.with(context).text("请填写详细信息").textColor(Color.parseColor("#ffffffff")).color(Color.parseColor(
                    "#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable
                    .shape_green_none_corners_border));
            modify_shipping_address_edit_detail.requestFocus();
        } else if("".equals(mobile)){
            SnackbarManager.show(Snackbar.with(context).text("请填写手机号码").textColor(Color.parseColor("#ffffffff")).color(Color.parseColor(
                    "#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable
                    .shape_green_none_corners_border));
            modify_shipping_address_edit_mobile.requestFocus();
        } else if(!Util.isMobileNum(mobile)){
            SnackbarManager.show(Snackbar.with(context).text("请填写正确手机号码").textColor(Color.parseColor("#ffffffff")).color(Color.parseColor(
                    "#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable
                    .shape_green_none_corners_border));
            modify_shipping_address_edit_mobile.requestFocus();
        } else {
            // Region names come from the views, because the picker writes them there rather than
            // into the bean.
            province = modify_shipping_address_btn_province.getText().toString();
            city = modify_shipping_address_btn_city.getText().toString();
            county = modify_shipping_address_btn_county.getText().toString();
            shippingAddressBean.setReceiptman(consignee);
            shippingAddressBean.setStreet(street);
            shippingAddressBean.setDetail(detail);
            shippingAddressBean.setMobilenumber(mobile);
            shippingAddressBean.setTel(tel);
            shippingAddressBean.setZipcode(zipcode);
            shippingAddressBean.setProvince(province);
            shippingAddressBean.setCity(city);
            shippingAddressBean.setCounty(county);
            shippingAddressBean.setAddresscode(addresscode);
            result = true;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Closes the database helper before the superclass teardown.
        DBAddress.closeDatabase();
        super.onDestroy();
    }

    // 监听
    @Override
    public void onClick(View v) {
        // Util.isFastDoubleClick filters rapid repeat taps, so one burst of taps cannot return the
        // result twice or open the dialog twice.
        if (!Util.isFastDoubleClick()){
            if (v == modify_shipping_address_btn_save){// 保存
                {
                    // Validation runs first, so its messages appear even when offline. The online
                    // check only blocks returning; nothing is sent from this screen.
                    if (!checkShippingAddresss()){
                        return;
                    }
                    if (!Util.isOnline(context)) {
                        SnackbarManager.show(Snackbar.with(context).text(constants.netWorkError).textColor(Color.parseColor("#ffffffff")).color(Color.parseColor(
                                "#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(
                                R.drawable.shape_green_none_corners_border));
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("shippingAddressBean",shippingAddressBean);
                    // The tag is stringified and parsed back to an Integer; initWidget always sets
                    // it to 0 or 1, so the parse does not see null.
                    intent.putExtra("isdefaultaddress",Integer.valueOf(modify_shipping_address_img_isdefaultaddress.getTag().toString()));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            } else if(v == modify_shipping_address_layout || v == modify_shipping_address_btn_province || v == modify_shipping_address_btn_city || v == modify_shipping_address_btn_county){
                // The dialog is reseeded on every open from the bean's current code, so after a
                // pick it reopens on that selection rather than on the code it was built with.
                if (shippingAddressBean != null && shippingAddressBean.getAddresscode() != null && !shippingAddressBean.getAddresscode().equals("")){
                    String countyobj = shippingAddressBean.getAddresscode();
                    String pc = countyobj.substring(0,2) + "0000";// 省份地址代码
                    String cc = countyobj.substring(0,4) + "00";// 城市地址代码
                    mChangeAddressDialog.setAddress(pc,cc,countyobj);
                } else {
                    mChangeAddressDialog.setAddress("110000","110100","110101");
                }
                mChangeAddressDialog.show();
            }
            // This is a separate if rather than an else-if, because the image is not one of the
            // views tested above.
            if (modify_shipping_address_img_isdefaultaddress == v){
                // Example: tag "1" switches to the open image and stores 0; tag "0" switches to
                // the closed image and stores 1, so each tap flips the value sent back on save.
                if (modify_shipping_address_img_isdefaultaddress.getTag().toString().equals("1")){
                    modify_shipping_address_img_isdefaultaddress.setImageResource(R.drawable.manage_address_img_switch_open);
                    modify_shipping_address_img_isdefaultaddress.setTag(0);
                } else {
                    modify_shipping_address_img_isdefaultaddress.setImageResource(R.drawable.manage_address_img_switch_close);
                    modify_shipping_address_img_isdefaultaddress.setTag(1);
                }
            }
        }
    }

}
