/*
 * A non-dismissable-by-outside-touch loading dialog with an animated GIF, a message and a close
 * button, sized to three quarters of the screen width. show(boolean) decides whether the close
 * button cancels the dialog. show, dismiss and hide wrap the window calls in try blocks and print
 * any exception instead of throwing it.
 */
package com.zs.yytMobile.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.yytMobile.R;

import pl.droidsonroids.gif.GifImageView;

public class LoadingDialog extends Dialog implements View.OnClickListener {

    private ImageView dialog_loading_img_close;
    private GifImageView imgv_Progress;
    private TextView tv_Message;

    public LoadingDialog(Context context) {
        super(context, R.style.DialogNoBorder);
        this.initDialog();

    }

    private void initDialog() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        setContentView(R.layout.dialog_loading);
        // Set after setContentView; with a widthPixels of 1080 the dialog is 810 wide, and its
        // height wraps the content.
        getWindow().setLayout((int)(dm.widthPixels*0.75), ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog_loading_img_close = (ImageView)findViewById(R.id.dialog_loading_img_close);
        dialog_loading_img_close.setOnClickListener(this);

        imgv_Progress = (GifImageView)findViewById(R.id.dialog_loading_ImageView_Progress);
        imgv_Progress.setImageResource(R.drawable.gif_loading);

        tv_Message = (TextView)findViewById(R.id.dialog_loading_TextView_Message);

        // Outside touches do nothing, but the back key still goes through onBackPressed.
        setCanceledOnTouchOutside(false);
    }


    /**
     * Passing false detaches the close listener, so tapping the close image has no effect until a
     * later show(true).
     */
    public void show(boolean hasclose) {
        if(!hasclose){
            // The listener is removed here. A later show(true) restores it.
            dialog_loading_img_close.setOnClickListener(null);
        } else {
            dialog_loading_img_close.setOnClickListener(this);
        }

        // If super.show throws, the GIF keeps whatever visibility it had.
        try {
            super.show();
            imgv_Progress.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void setMessage(String message){
        tv_Message.setText(message);
    }
    @Override
    public void dismiss() {
        try {
            super.dismiss();
            imgv_Progress.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void hide() {

        try {
            super.hide();
            // After hiding, the dialog is also dismissed, so a hidden loading dialog is fully
            // closed and its GIF gone.
            dismiss();
            imgv_Progress.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        try {
            // Dialog.cancel also dismisses, so the overridden dismiss runs and hides the GIF.
            cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
