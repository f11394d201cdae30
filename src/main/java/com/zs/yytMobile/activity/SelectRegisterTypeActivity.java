/*
 * Lets the user choose between two registration types with a radio group, highlights the checked
 * option, and on confirm opens RegisterActivity with the chosen type in the "register_type" extra.
 * onCheckedChanged is the only place register_type is set, so it stays 0 until the user checks a
 * button. Back and confirm are handled by this screen's own views in onClick, not by the title-bar
 * hooks.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.util.Util;

/**
 * Description : 选择注册类型页面（普通会员或专业人士）
 */

public class SelectRegisterTypeActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
    private TextView select_regiter_type_tv_confirm;
    private ImageButton select_register_type_img_btn_back;
    private RadioButton select_register_type_radio_common, select_register_type_radio_doctor;
    private Context context;
    private int lightgreen;
    /**
     * Stays 0 until a radio button is checked, so confirming without touching the group sends 0.
     */
    private int register_type;//注册类型，0：普通会员、1：专业人士

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_register_type);

        context = this;
        getWidget();
        initWidget();
    }

    private void getWidget() {
        select_regiter_type_tv_confirm = (TextView) findView(R.id.select_regiter_type_tv_confirm);
        select_register_type_img_btn_back = (ImageButton) findView(R.id.select_register_type_img_btn_back);
        select_register_type_radio_common = (RadioButton) findView(R.id.select_register_type_radio_common);
        select_register_type_radio_doctor = (RadioButton) findView(R.id.select_register_type_radio_doctor);
    }

    private void initWidget() {
        // Resolved once here and reused for each highlight in onCheckedChanged.
        lightgreen = getResources().getColor(R.color.lightgreen);
        select_regiter_type_tv_confirm.setOnClickListener(this);
        select_register_type_img_btn_back.setOnClickListener(this);
        RadioGroup select_register_type_radiogroup_tab = (RadioGroup) findView(R.id.select_register_type_radiogroup_tab);
        select_register_type_radiogroup_tab.setOnCheckedChangeListener(this);
    }

    /**
     * Both title-bar hooks are empty; back is handled by select_register_type_img_btn_back in
     * onClick.
     */
    @Override
    protected void leftBtnAction() {

    }

    @Override
    protected void rightBtnAction() {

    }

    @Override
    public void onClick(View v) {
        // When Util.isFastDoubleClick reports true the tap is dropped, so a quick second tap does
        // not start a second RegisterActivity.
        if(!Util.isFastDoubleClick()){
            if (v == select_regiter_type_tv_confirm) {
                Intent intent=new Intent(context,RegisterActivity.class);
                intent.putExtra("register_type", register_type);
                // This activity is not finished, so returning from RegisterActivity comes back
                // here.
                startActivity(intent);
            } else if(v==select_register_type_img_btn_back){
                finish();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button turns lightgreen and the other black; any other id falls to default
        // and leaves register_type and colors unchanged.
        switch (checkedId) {
            case R.id.select_register_type_radio_common:
                select_register_type_radio_common.setTextColor(lightgreen);
                select_register_type_radio_doctor.setTextColor(Color.BLACK);

                register_type=0;
                break;
            case R.id.select_register_type_radio_doctor:
                select_register_type_radio_common.setTextColor(Color.BLACK);
                select_register_type_radio_doctor.setTextColor(lightgreen);

                register_type=1;
                break;
            default:
                break;
        }
    }

}
