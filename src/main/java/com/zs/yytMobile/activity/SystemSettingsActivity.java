/*
 * Settings menu that turns each row tap into navigation: password change, suggestions, update
 * check, or WebViewCommonActivity with a display_type extra selecting the protocol, help or about
 * page. onCreate must call getWidget before initWidget, because initWidget sets this activity as
 * the click listener on the fields getWidget fills. onClick matches the clicked view by reference
 * against those fields.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zs.yytMobile.R;

/**
 * 系统设置管理
 */
public class SystemSettingsActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Holds this activity, used as the Intent context in onClick.
     */
    private Context context;
    private RelativeLayout relative_system_settings_modify_password, relative_system_settings_suggest, relative_system_settings_protocol, relative_system_settings_help, relative_system_settings_update, relative_system_settings_about;
    private ImageButton system_settings_img_btn_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_system_settings);
        context = this;
        getWidget();
        initWidget();
    }

    /**
     * Looks up every row and the back button, and must run before initWidget dereferences them.
     */
    private void getWidget() {
        relative_system_settings_modify_password = (RelativeLayout) findView(R.id.relative_system_settings_modify_password);
        relative_system_settings_suggest = (RelativeLayout) findView(R.id.relative_system_settings_suggest);
        relative_system_settings_protocol = (RelativeLayout) findView(R.id.relative_system_settings_protocol);
        relative_system_settings_help = (RelativeLayout) findView(R.id.relative_system_settings_help);
        relative_system_settings_update = (RelativeLayout) findView(R.id.relative_system_settings_update);
        system_settings_img_btn_back = (ImageButton) findView(R.id.system_settings_img_btn_back);
        relative_system_settings_about = (RelativeLayout)findView(R.id.relative_system_settings_about);
    }

    private void initWidget() {
        relative_system_settings_modify_password.setOnClickListener(this);
        relative_system_settings_suggest.setOnClickListener(this);
        relative_system_settings_protocol.setOnClickListener(this);
        relative_system_settings_help.setOnClickListener(this);
        relative_system_settings_update.setOnClickListener(this);
        system_settings_img_btn_back.setOnClickListener(this);
        relative_system_settings_about.setOnClickListener(this);
    }

    /**
     * Left empty; going back is handled by system_settings_img_btn_back in onClick.
     */
    @Override
    protected void leftBtnAction() {

    }

    @Override
    protected void rightBtnAction() {

    }

    @Override
    public void onClick(View v) {
        // Identity comparison works because each row registers this same listener and is held in
        // its own field.
        if(v == relative_system_settings_modify_password){
            startActivity(new Intent(context,ModifyPasswdActivity.class));
        }else if(v == relative_system_settings_suggest){
            startActivity(new Intent(context,SuggestActivity.class));
        }else if(v == relative_system_settings_protocol){
            Intent intent = new Intent(context,WebViewCommonActivity.class);
            // The protocol page depends on the user: getIsdoctor() 0 gives display_type 0 and any
            // other value gives 1, while help uses 2 and about uses 3. app.userBean must be set
            // before this branch runs.
            if(app.userBean.getIsdoctor() == 0){
                intent.putExtra("display_type",0);
            }else{
                intent.putExtra("display_type",1);
            }
            startActivity(intent);
        }else if(v == relative_system_settings_help){
            Intent intent = new Intent(context,WebViewCommonActivity.class);
            intent.putExtra("display_type",2);
            startActivity(intent);
        }else if(v == relative_system_settings_update){
            startActivity(new Intent(context,UpdateActivity.class));
        }else if(v == system_settings_img_btn_back){
            finish();
        }else if(v == relative_system_settings_about){
            Intent intent = new Intent(context,WebViewCommonActivity.class);
            intent.putExtra("display_type",3);
            startActivity(intent);
        }
    }
}
