/*
 * Confirmation screen shown after an order is placed, with two buttons as the ways out. Confirm
 * finishes any ShoppingCartActivity that app still tracks, then opens MyOrderActivity. The back
 * image button opens ShoppingCartActivity with an action string naming this screen, then closes.
 * onBackPressed has an empty body, so the system back key does nothing here.
 */
package com.zs.yytMobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.zs.yytMobile.R;
import com.zs.yytMobile.util.Util;

/**
 * [页面功能描述：提交订单成功]
 */
public class PlaceOrderSuccessActivity extends BaseActivity implements
        View.OnClickListener {

    private Button place_order_success_btn_confirm;

    private ImageButton place_order_success_img_btn_back;

    /**
     * getWidget must run before initWidget, because initWidget attaches listeners to the views
     * that getWidget found.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_place_order_success);

        getWidget();
        initWidget();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void leftBtnAction() {

    }

    @Override
    protected void rightBtnAction() {

    }

    private void getWidget() {
        place_order_success_btn_confirm = (Button) findView(
                R.id.place_order_success_btn_confirm);
        place_order_success_img_btn_back = (ImageButton) findView(
                R.id.place_order_success_img_btn_back);
    }

    private void initWidget() {

        place_order_success_btn_confirm.setOnClickListener(this);
        place_order_success_img_btn_back.setOnClickListener(this);

    }

    /**
     * Fast repeated taps are dropped, so neither branch starts its target activity twice.
     */
    @Override
    public void onClick(View v) {

        if (Util.isFastDoubleClick())
            return;

        if (v == place_order_success_btn_confirm) {

            // app.getActivity can return null when no cart screen is tracked, hence the null check
            // before finish().
            ShoppingCartActivity sActivity = (ShoppingCartActivity) app
                    .getActivity(ShoppingCartActivity.class);
            if (sActivity != null) {
                sActivity.finish();
            }

            startActivity(new Intent(this, MyOrderActivity.class));
            finish();
            return;
        }

        if (v == place_order_success_img_btn_back) {
            Intent intent = new Intent(this, ShoppingCartActivity.class);
            // Marks the Intent with an action that names this screen as its source.
            intent.setAction("com.zs.yytMobile.PlaceOrderSuccessActivity");
            startActivity(intent);

            finish();
            return;
        }

    }

}
