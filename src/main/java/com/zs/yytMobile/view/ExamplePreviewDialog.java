/*
 * Builds a dialog whose window size comes from the device dimensions held in Constants, with one
 * ImageView that is filled through the shared ImageLoader instance. The view is found in the
 * constructor, so setDisplayUrl can be called at any time after construction.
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

/**
 * 证书示例预览：居中显示一张示例图片，点击图片或对话框外部关闭。
 */
public class ExamplePreviewDialog extends Dialog implements View.OnClickListener {

	private ImageLoader imageLoader;
	private Constants constants;
	private ImageView img_example_preview;

	public ExamplePreviewDialog(Context context) {
		super(context, R.style.DialogNoTransparent);
		imageLoader = ImageLoader.getInstance();
		constants = Constants.instance(context);
		setContentView(R.layout.dialog_example_preview);
		img_example_preview = (ImageView) findViewById(R.id.img_example_preview);
		img_example_preview.setOnClickListener(this);
		setCanceledOnTouchOutside(true);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The window spans the full device width and half the device height. For example, a
		// 1080×1920 device gives a 1080×960 window.
		lp.width = constants.device_w;
		lp.height = constants.device_h / 2;
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
	}

	/**
	 * url is any address the image loader takes, e.g. "drawable://" plus a resource id.
	 */
	public void setDisplayUrl(String url) {
		// Loading is handed to the image loader with the optionsNoStubBiger options from
		// Constants. Each call loads into the same view, replacing the picture shown.
		imageLoader.displayImage(url, img_example_preview, constants.optionsNoStubBiger);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
