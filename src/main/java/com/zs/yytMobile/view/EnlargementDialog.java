/*
 * Shows one image enlarged in a dialog that is as wide as the device and half as tall, centred
 * vertically. The constructor inflates the layout, finds the ImageView and sizes the window, so
 * setDisplayUrl can be called any time after construction. setDisplayUrl makes the image visible
 * and loads the URL through the shared ImageLoader, and dismiss hides it again.
 */
package com.zs.yytMobile.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;

import com.nostra13.universalimageloader.core.ImageLoader;

public class EnlargementDialog extends Dialog{


    private ImageLoader imageLoader;
    private Constants constants;

    //region View
    private ImageView img_dialog;

    //endregion

    public EnlargementDialog(Context mcontext){
        super(mcontext, R.style.DialogNoTransparent);
        imageLoader = ImageLoader.getInstance();
        constants = Constants.instance(mcontext);

        setContentView(R.layout.dialog_enlargement);
        // Views can only be found after setContentView; before it, findViewById returns null.
        getWidget();
        initWidget();
    }

    public void setDisplayUrl(String url){
        img_dialog.setVisibility(View.VISIBLE);
        imageLoader.displayImage(url, img_dialog, constants.optionsNoStubBiger);
    }

    //region init Widget
    private void getWidget(){
        img_dialog = (ImageView)findViewById(R.id.img_dialog);
    }


    private void initWidget(){
        setCanceledOnTouchOutside(true);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = constants.device_w;
        // For example, a device_h of 1920 gives a window 960 tall.
        lp.height = constants.device_h /2;
        lp.gravity = Gravity.CENTER_VERTICAL;

        dialogWindow.setAttributes(lp);

    }
    //endregion

    @Override
    public void dismiss() {
        super.dismiss();
        // Because the image is hidden here, a reused dialog shows no image until setDisplayUrl is
        // called again.
        img_dialog.setVisibility(View.GONE);
    }
}
