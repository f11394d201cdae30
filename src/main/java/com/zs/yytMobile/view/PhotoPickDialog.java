/*
 * Builds a full-width dialog pinned to the bottom edge with three buttons, and forwards taps on
 * the two choice buttons to the listener given at construction. Those taps do not close the
 * dialog, so it stays open unless the listener dismisses it. The button labels come from the
 * layout until setTopButtonText or setBottomButtonText replaces them.
 */
package com.zs.yytMobile.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;

/**
 * 选择照片来源：底部弹出上、下两个按钮（如“拍照”、“从手机相册选择”）和一个取消按钮。
 * The two choices are reported to the listener; the cancel button only closes the dialog.
 */
public class PhotoPickDialog extends Dialog implements View.OnClickListener {

	private Button dialog_photo_pick_btn_top;
	private Button dialog_photo_pick_btn_bottom;
	private Button dialog_photo_pick_btn_cancel;
	/**
	 * May be null; taps on the top and bottom buttons then do nothing, and only the cancel button
	 * acts.
	 */
	private PhotoPickDialogListener listener;

	public PhotoPickDialog(Context context, PhotoPickDialogListener listener) {
		super(context, R.style.DialogNoBorder);
		this.listener = listener;
		setContentView(R.layout.dialog_photo_pick);
		dialog_photo_pick_btn_top = (Button) findViewById(R.id.dialog_photo_pick_btn_top);
		dialog_photo_pick_btn_bottom = (Button) findViewById(R.id.dialog_photo_pick_btn_bottom);
		dialog_photo_pick_btn_cancel = (Button) findViewById(R.id.dialog_photo_pick_btn_cancel);
		dialog_photo_pick_btn_top.setOnClickListener(this);
		dialog_photo_pick_btn_bottom.setOnClickListener(this);
		dialog_photo_pick_btn_cancel.setOnClickListener(this);
		setCanceledOnTouchOutside(true);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Only width and gravity are set, so the window keeps the height its attributes already
		// had.
		lp.width = Constants.instance(context).device_w;
		lp.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(lp);
	}

	public void setTopButtonText(String text) {
		dialog_photo_pick_btn_top.setText(text);
	}

	public void setBottomButtonText(String text) {
		dialog_photo_pick_btn_bottom.setText(text);
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by comparing references with the fields found in the constructor.
		if (v == dialog_photo_pick_btn_top) {
			if (listener != null) {
				listener.onDialogTopButtonClick(this, v);
			}
		} else if (v == dialog_photo_pick_btn_bottom) {
			if (listener != null) {
				listener.onDialogBottomButtonClick(this, v);
			}
		} else if (v == dialog_photo_pick_btn_cancel) {
			dismiss();
		}
	}

	/**
	 * Both methods receive this dialog along with the clicked view, so the handler can dismiss the
	 * right dialog itself.
	 */
	public interface PhotoPickDialogListener {
		void onDialogTopButtonClick(PhotoPickDialog dialog, View v);

		void onDialogBottomButtonClick(PhotoPickDialog dialog, View v);
	}
}
