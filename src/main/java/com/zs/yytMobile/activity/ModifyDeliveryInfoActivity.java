/*
 * Lets the user choose a delivery method and a payment method and returns both as strings to the
 * caller. The two delivery icons act as a radio pair, and each tap rewrites delivery_method; the
 * single payment icon only sets pay_method again. The confirm button puts both strings into the
 * result intent with RESULT_OK, while the back image finishes without setting a result. The
 * drugstore-delivery row is hidden unless the caller passes isdelivergoods equal to 1.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zs.yytMobile.R;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.Util;

public class ModifyDeliveryInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton modify_delivery_info_img_btn_back;
    private Button modify_delivery_info_btn_confirm;
    private ImageView modify_delivery_info_img_delivery_drugstore_select, modify_delivery_info_img_delivery_myself_select, modify_delivery_info_img_pay_offline_select;
    private LinearLayout modify_delivery_info_linear_delivery_drugstore_select;
    private Context context;

    /**
     * This default is what gets returned if the user confirms without tapping an icon; it is the
     * same value the myself-select icon sets.
     */
    private String delivery_method = "自取";
    /**
     * This is the only payment value the screen can produce, since only one payment icon exists.
     */
    private String pay_method = "线下付款";
    private int isdelivergoods;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modify_delivery_info);
        context = this;
        // A missing extra gives 0, so callers that pass nothing get the drugstore-delivery row
        // hidden.
        isdelivergoods = getIntent().getIntExtra("isdelivergoods", 0);
        getWidget();
        initWidget();


    }

    @Override
    protected void leftBtnAction() {

    }

    @Override
    protected void rightBtnAction() {

    }

    /**
     * getWidget
     */
    private void getWidget() {
        modify_delivery_info_btn_confirm = (Button) findView(R.id.modify_delivery_info_btn_confirm);
        modify_delivery_info_img_btn_back = (ImageButton) findView(R.id.modify_delivery_info_img_btn_back);
        modify_delivery_info_img_delivery_drugstore_select = (ImageView) findView(R.id.modify_delivery_info_img_delivery_drugstore_select);
        modify_delivery_info_img_delivery_myself_select = (ImageView) findView(R.id.modify_delivery_info_img_delivery_myself_select);
        modify_delivery_info_img_pay_offline_select = (ImageView) findView(R.id.modify_delivery_info_img_pay_offline_select);
        modify_delivery_info_linear_delivery_drugstore_select = (LinearLayout) findView(R.id.modify_delivery_info_linear_delivery_drugstore_select);

    }

    /**
     * initWidget
     */
    private void initWidget() {

        modify_delivery_info_btn_confirm.setOnClickListener(this);
        modify_delivery_info_img_btn_back.setOnClickListener(this);
        modify_delivery_info_img_delivery_drugstore_select.setOnClickListener(this);
        modify_delivery_info_img_delivery_myself_select.setOnClickListener(this);
        modify_delivery_info_img_pay_offline_select.setOnClickListener(this);

        // Any value other than 1, including the default 0, removes the drugstore option. The user
        // can then only keep the self-pickup default.
        if (isdelivergoods != 1) {
            modify_delivery_info_linear_delivery_drugstore_select.setVisibility(View.GONE);
        }
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        HttpUtil.cancelHttpRequests(context, true);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Taps that Util.isFastDoubleClick reports as fast repeats are dropped entirely, so a
        // double tap cannot confirm twice.
        if (!Util.isFastDoubleClick()) {
            if (v == modify_delivery_info_img_btn_back) {
                this.finish();
            }
            // This chain is separate from the back check above, but a back tap matches none of its
            // branches, so only finish runs.
            if (v == modify_delivery_info_btn_confirm) {
                Intent intent = new Intent();
                intent.putExtra("delivery_method", delivery_method);
                intent.putExtra("pay_method", pay_method);
                setResult(RESULT_OK, intent);
                finish();
            } else if (v == modify_delivery_info_img_delivery_drugstore_select) {
                // Selecting one delivery icon resets the other, so exactly one shows as selected
                // and delivery_method always matches it.
                modify_delivery_info_img_delivery_drugstore_select
                        .setImageResource(R.drawable.ic_bingo_selected);
                modify_delivery_info_img_delivery_myself_select
                        .setImageResource(R.drawable.ic_bingo_unselected);
                delivery_method = "药店配送";
            } else if (v == modify_delivery_info_img_delivery_myself_select) {
                modify_delivery_info_img_delivery_drugstore_select
                        .setImageResource(R.drawable.ic_bingo_unselected);
                modify_delivery_info_img_delivery_myself_select
                        .setImageResource(R.drawable.ic_bingo_selected);
                delivery_method = "自取";
            } else if (v == modify_delivery_info_img_pay_offline_select) {
                // With a single payment option the icon is never switched back to unselected.
                modify_delivery_info_img_pay_offline_select
                        .setImageResource(R.drawable.ic_bingo_selected);
                pay_method = "线下付款";
            }
        }
    }
}
