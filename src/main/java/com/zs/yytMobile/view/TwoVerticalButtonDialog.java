/*
 * Bottom-anchored, full-width dialog with two stacked buttons whose clicks are forwarded to the
 * listener given at construction, together with the dialog and the clicked view. Both buttons get
 * a height of 8% of the device height and margins of dimens[8] on every side, and the window
 * height is a fixed fraction of the device height.
 */
package com.zs.yytMobile.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zs.yytMobile.App;
import com.zs.yytMobile.R;

/**
 * 两个按钮的Dialog
 */
public class TwoVerticalButtonDialog extends CommonDialog {
    private Button btn_top;
    private Button btn_bottom;
    private App app;
    /**
     * Called on every click without a null check, so it must be non-null.
     */
    private TwoVerticalButtonDialog.OnUsefulDialogClickListener listener;

    public interface OnUsefulDialogClickListener {
        void onDialogTopButtonClick(TwoVerticalButtonDialog dialog, View v);

        void onDialogBottomButtonClick(TwoVerticalButtonDialog dialog, View v);
    }

    public TwoVerticalButtonDialog(Context context, TwoVerticalButtonDialog.OnUsefulDialogClickListener listener) {
        super(context);
        // Used only for its constants' dimens when setting the button margins.
        this.app = App.obtainApp(context);
        this.listener = listener;
        initDialog();
    }

    private void initDialog() {
        setContentView(R.layout.dialog_btn_two);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks from any other view id are ignored.
                switch (v.getId()) {
                    case R.id.btn_top:
                        listener.onDialogTopButtonClick(TwoVerticalButtonDialog.this, v);
                        break;
                    case R.id.btn_bottom:
                        listener.onDialogBottomButtonClick(TwoVerticalButtonDialog.this, v);
                        break;
                }
            }
        };
        // Each button gets its own params object. With a 1920-pixel device height, the height is
        // (int) 153.6, which is 153.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (App.device_h * 0.08)
        );
        layoutParams.setMargins(
                app.constants.dimens[8], app.constants.dimens[8],
                app.constants.dimens[8], app.constants.dimens[8]
        );
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (App.device_h * 0.08)
        );
        layoutParams1.setMargins(
                app.constants.dimens[8], app.constants.dimens[8],
                app.constants.dimens[8], app.constants.dimens[8]
        );
        btn_top = (Button) findViewById(R.id.btn_top);
        btn_top.setLayoutParams(layoutParams);
        btn_top.setOnClickListener(onClickListener);
        btn_bottom = (Button) findViewById(R.id.btn_bottom);
        btn_bottom.setLayoutParams(layoutParams1);
        btn_bottom.setOnClickListener(onClickListener);

        // 设置window属性
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (App.device_w);//宽度
        // 1920 / 4.7 is about 408.5, which gives a 408-pixel window height.
        lp.height = (int) (App.device_h / 4.7);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    /**
     * The buttons exist from construction, so their text can be set at any time after it.
     */
    public void setTopButtonText(String text) {
        btn_top.setText(text);
    }

    public void setBottomButtonText(String text) {
        btn_bottom.setText(text);
    }
}
