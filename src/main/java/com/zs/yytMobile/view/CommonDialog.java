/*
 * Provides a dialog whose fixed dialog_common layout hosts replaceable content. Each
 * setContentView override empties the inner FrameLayout and puts the new layout or view inside it,
 * so the outer frame stays in place.
 */
package com.zs.yytMobile.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zs.yytMobile.R;

public class CommonDialog extends Dialog {

    private FrameLayout view_root;

    public CommonDialog(Context context) {
        super(context,R.style.DialogNoTransparent);
        initDialog();

    }

    private void initDialog() {
        // super is needed here because the overrides below rely on view_root, which stays null
        // until this layout is set and looked up.
        super.setContentView(R.layout.dialog_common);
        setCanceledOnTouchOutside(false);
        view_root = (FrameLayout) findViewById(R.id.dialog_common_Content);
    }

    @Override
    public void show() {
        // A BadTokenException, thrown when the window cannot be added, is printed instead of
        // reaching the caller.
        try{
            super.show();
        }catch (WindowManager.BadTokenException e){
            e.printStackTrace();
        }
    }

    @Override
    public void setContentView(int layoutResId) {

        if (view_root.getChildCount() > 0) {
            view_root.removeAllViews();
        }
        getLayoutInflater().inflate(layoutResId, view_root);
    }

    @Override
    public void setContentView(View view) {
        if (view_root.getChildCount() > 0) {
            view_root.removeAllViews();
        }
        view_root.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {

        if (view_root.getChildCount() > 0) {
            view_root.removeAllViews();
        }
        view_root.addView(view, params);
    }


}
