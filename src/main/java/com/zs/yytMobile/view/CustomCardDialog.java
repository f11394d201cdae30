/*
 * Shows a centered card dialog that says one card is needed to consult a named doctor and lists
 * the weekly and monthly card counts. setData fills the three text lines with colored spans and
 * can be called again to refresh them. onClick routes the four clickable text views to four
 * GetDataListener methods, each of which receives this dialog and the tapped view.
 */
package com.zs.yytMobile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zs.yytMobile.App;
import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.UserCardsCategoryBean;
import com.zs.yytMobile.util.Spanny;
import com.zs.yytMobile.util.TextColorSpan;
import com.zs.yytMobile.util.Util;

public class CustomCardDialog extends Dialog implements View.OnClickListener {

    private TextView dialog_card_tv_top, dialog_card_tv_week_display, dialog_card_tv_week_use,
            dialog_card_tv_month_display, dialog_card_tv_month_use, dialog_card_tv_get_cards,
            dialog_card_tv_explain;


    private Context context;

    /**
     * Loaded from resources in getWidget. setData relies on them, so it only works after
     * construction.
     */
    private int green, blue;

    private Constants constants;

    private GetDataListener getDataListener;

    /**
     * 问医卡对话框
     *
     */
    public CustomCardDialog(GetDataListener getDataListener) {
        super(getDataListener.getContext(), R.style.DialogNoBorder);
        this.context = getDataListener.getContext();
        this.getDataListener = getDataListener;
        this.constants = Constants.instance(context);
        setContentView(R.layout.dialog_card);
        initDialog();
        getWidget();
        initWidget();
    }

    /**
     * userCardsCategoryBean must be non-null, because both counts are read from it directly. A
     * name that Util.isEmpty judges empty becomes "", so that length() below has a string to
     * measure.
     */
    public void setData(String doctor_name, UserCardsCategoryBean userCardsCategoryBean) {
        if (Util.isEmpty(doctor_name)) {
            doctor_name = "";
        }
        // The span range 1 to length + 1 covers exactly the name, which starts after the
        // one-character prefix. For a three-character name the range is 1 to 4.
        dialog_card_tv_top.setText(Spanny.spanTextWithEnd("跟" + doctor_name + "咨询问题需要使用1张问医卡,", 1, doctor_name.length() + 1, new TextColorSpan(blue, 0, Util.sp2px(context, 14.0F))));
        // Index 5 is the first character after the five-character label, where the card count
        // starts.
        dialog_card_tv_week_display.setText(Spanny.spanText("我的周卡:" + userCardsCategoryBean.getWeekcardcnt() + "张", 5, new TextColorSpan(Color.BLACK,
                green, Util.sp2px(context, 14.0F))));
        dialog_card_tv_month_display.setText(Spanny.spanText("我的月卡:" + userCardsCategoryBean.getMonthcardcnt() + "张", 5, new TextColorSpan(Color.BLACK,
                0, Util.sp2px(context, 14.0F))));
    }

    /**
     * 获取控件
     */
    private void getWidget() {
        // The colors are read here rather than in setData, so they are resolved once per dialog.
        blue = context.getResources().getColor(R.color.base_blue2);
        green = context.getResources().getColor(R.color.green2);
        dialog_card_tv_top = (TextView) findViewById(R.id.dialog_card_tv_top);
        dialog_card_tv_week_display = (TextView) findViewById(R.id.dialog_card_tv_week_display);
        dialog_card_tv_week_use = (TextView) findViewById(R.id.dialog_card_tv_week_use);
        dialog_card_tv_month_display = (TextView) findViewById(R.id.dialog_card_tv_month_display);
        dialog_card_tv_month_use = (TextView) findViewById(R.id.dialog_card_tv_month_use);
        dialog_card_tv_get_cards = (TextView) findViewById(R.id.dialog_card_tv_get_cards);
        dialog_card_tv_explain = (TextView) findViewById(R.id.dialog_card_tv_explain);

    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        dialog_card_tv_week_use.setOnClickListener(this);
        dialog_card_tv_month_use.setOnClickListener(this);
        dialog_card_tv_get_cards.setOnClickListener(this);
        dialog_card_tv_explain.setOnClickListener(this);
    }

    /**
     * 初始化对话框
     */
    private void initDialog() {
        // 设置触摸对话框意外的地方取消对话框
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is 90% of device_w and height is device_h / 1.8. With 720 by 1280 that gives 648
        // by 711.
        lp.width = (int) (constants.device_w * 0.9);//设置宽度
        lp.height = (int) (constants.device_h / 1.8);

        // When App.device_h equals 800, the height becomes device_h / 1.8 + 60 instead. For
        // example, 444 + 60 = 504 when constants.device_h is also 800.
        if (App.device_h == 800) {
            lp.height = (int) (constants.device_h / 1.8 + 60.0);
        }
        lp.gravity = Gravity.CENTER;//设置重力
        dialogWindow.setAttributes(lp);

    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, so a click from any other view does nothing.
        if (v == dialog_card_tv_week_use) {
            getDataListener.onDialogTopLeftTextViewClick(this, dialog_card_tv_week_use);
        } else if (v == dialog_card_tv_month_use) {
            getDataListener.onDialogTopRightTextViewClick(this, dialog_card_tv_month_use);
        } else if (v == dialog_card_tv_get_cards) {
            getDataListener.onDialogBottomLeftTextViewClick(this, dialog_card_tv_get_cards);
        } else if (v == dialog_card_tv_explain) {
            getDataListener.onDialogBottomRightTextViewClick(this, dialog_card_tv_explain);
        }
    }

    /**
     * 监听接口
     */
    public interface GetDataListener {
        Context getContext();

        void onDialogTopLeftTextViewClick(CustomCardDialog dialog, View v);

        void onDialogTopRightTextViewClick(CustomCardDialog dialog, View v);

        void onDialogBottomLeftTextViewClick(CustomCardDialog dialog, View v);

        void onDialogBottomRightTextViewClick(CustomCardDialog dialog, View v);


    }
}
