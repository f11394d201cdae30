/*
 * Shows a centered, borderless dialog that lists the given cart items in a horizontal container,
 * one inflated row per item with an image and a brand, name and specification line, under a prompt
 * that includes the item count. The listener given at construction supplies the context and
 * receives the confirm click, while cancel or a touch outside dismisses. The dialog is its own
 * image-loading listener and records which image URLs finished or failed, and those records choose
 * the display options for later loads of the same URL.
 */
package com.zs.yytMobile.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.WebCommonActivity;
import com.zs.yytMobile.adapter.DrugsPrimaryCategoryRecycleAdapter;
import com.zs.yytMobile.bean.ShoppingCartBean;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;
import java.util.HashSet;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class PromptPrescriptionDialog extends Dialog implements View.OnClickListener, ImageLoadingListener {

    private Context context;
    private OnPrescriptionDialogListener listener;
    private LinearLayout linearlayout_prompt_prescription_horizontal;
    private TextView prompt_prescription_tv;
    private Button prompt_prescription_btn_confirm;
    private Button prompt_prescription_btn_cancel;
    private ArrayList<ShoppingCartBean.ShoppingCartChildBean> data;
    private DrugsPrimaryCategoryRecycleAdapter adapter;
    private ImageLoader imageLoader;
    /**
     * Filled only by the loading callbacks below. A URL found in this set or in the failed set is
     * displayed with the no-stub options instead of the common ones.
     */
    private HashSet<String> loadedURL;
    private HashSet<String> loadFailedURL;
    private Constants constants;

    /**
     * The listener must be non-null because its context is read first, and data must be non-null
     * because it is counted and iterated. The content view is set before the views are looked up,
     * and they are looked up before being filled, so this call order must stay.
     */
    public PromptPrescriptionDialog(OnPrescriptionDialogListener listener, ArrayList<ShoppingCartBean.ShoppingCartChildBean> data) {
        super(listener.getContext(), R.style.DialogNoBorder);
        this.context = listener.getContext();
        this.listener = listener;
        this.data = data;
        this.imageLoader = ImageLoader.getInstance();
        this.loadedURL = new HashSet<>();
        this.loadFailedURL = new HashSet<>();
        this.constants = Constants.instance(context);
        setContentView(R.layout.dialog_prompt_prescription);
        initDialog();
        getWidget();
        initWidget();
    }

    private void getWidget() {
        linearlayout_prompt_prescription_horizontal = (LinearLayout) findViewById(R.id.linearlayout_prompt_prescription_horizontal);
        prompt_prescription_tv = (TextView) findViewById(R.id.prompt_prescription_tv);
        prompt_prescription_btn_confirm = (Button) findViewById(R.id.prompt_prescription_btn_confirm);
        prompt_prescription_btn_cancel = (Button) findViewById(R.id.prompt_prescription_btn_cancel);
    }

    private void initWidget() {
        prompt_prescription_btn_confirm.setOnClickListener(this);
        prompt_prescription_btn_cancel.setOnClickListener(this);
        prompt_prescription_tv.setText("亲,以上" + data.size() + "种药品是处方药,需要上传处方,才能完成提交哦");
        addViewsForHorizontalScrollView();
    }

    private void initDialog() {
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is the device width less dimens[24] and height is half the device height: a 1080
        // by 1920 screen with dimens[24] of 48 gives a 1032 by 960 window.
        lp.width = constants.device_w - constants.dimens[24];
        lp.height = constants.device_h / 2;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Confirm only notifies the listener and leaves dismissing to it, while cancel dismisses
        // directly.
        if (v == prompt_prescription_btn_confirm) {
            listener.onConfirmButtonClick();
        } else if (v == prompt_prescription_btn_cancel) {
            dismiss();
        }
    }

    private void addViewsForHorizontalScrollView() {
        for (final ShoppingCartBean.ShoppingCartChildBean bean : data) {
            // The row is inflated without a parent, so its root layout attributes are not applied,
            // and addView later gives it the container's default parameters.
            View container = LayoutInflater.from(context).inflate(R.layout.listview_item_child_order, null);
            ImageView img_item_child_place_order = (ImageView) container.findViewById(R.id.img_item_child_order);
            TextView tv_listview_item_child_place_order_detail = (TextView) container.findViewById(R.id.tv_listview_item_child_order_detail);
            LinearLayout linear_listview_item_child_order_bottom = (LinearLayout) container.findViewById(R.id.linear_listview_item_child_order_bottom);
            // Tapping an item's image opens WebCommonActivity with the drug id as a string extra
            // and a fixed action. bean is final so the listener can capture it.
            img_item_child_place_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_drug = new Intent(context, WebCommonActivity.class);
                    intent_drug.putExtra("drugid", bean.getDrugid() + "");
                    intent_drug.setAction("com.zs.yytMobile.activity.drugs");
                    context.startActivity(intent_drug);
                }
            });
            String url = "http://www.app.example/web/" + bean.getFilepath();
            // A URL already seen uses the no-stub options, for example a second item with the same
            // file path after the first load has reported back.
            if (loadedURL.contains(url) || loadFailedURL.contains(url)) {
                imageLoader.displayImage(url, img_item_child_place_order, constants.optionsNoStubBiger, this);
            } else {
                imageLoader.displayImage(url, img_item_child_place_order, constants.optionsCommonBiger, this);
            }
            String brandname = bean.getBrandname();
            String drugname = bean.getDrugname();
            String specifications = bean.getSpecifications();
            // Parts that Util.isEmpty reports empty become empty strings but the spaces remain, so
            // a missing brand with name A and specification B shows as ' A B'.
            if (Util.isEmpty(brandname))
                brandname = "";
            if (Util.isEmpty(drugname))
                drugname = "";
            if (Util.isEmpty(specifications))
                specifications = "";
            tv_listview_item_child_place_order_detail.setText(brandname + " " + drugname + " " + specifications);
            // The row's bottom section is hidden in this dialog.
            linear_listview_item_child_order_bottom.setVisibility(View.GONE);
            linearlayout_prompt_prescription_horizontal.addView(container);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    /**
     * Failed URLs are remembered too, so a later load of the same URL also uses the no-stub
     * options.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        loadFailedURL.add(imageUri);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        loadedURL.add(imageUri);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    /**
     * Implemented by the host: getContext provides the dialog's context and onConfirmButtonClick
     * is called on confirm.
     */
    public interface OnPrescriptionDialogListener {
        Context getContext();

        void onConfirmButtonClick();
    }
}
