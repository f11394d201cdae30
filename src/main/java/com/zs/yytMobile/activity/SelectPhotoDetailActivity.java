/*
 * Shows one photo from the picker full-screen and lets the user toggle whether it is selected,
 * with a cap of nine photos counted as selectedsize plus the picker activity's size. The toggle in
 * rightBtnAction writes the new state to the local PhotoBean, to the photo fragment's hasSelect
 * counter and to the adapter item at position, then notifies the fragment's listener. The "完成"
 * button calls the fragment's completion listener and closes this screen, so the picker activity
 * must still be open while this one runs.
 */
package com.zs.yytMobile.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zs.yytMobile.App;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.PhotoBean;
import com.zs.yytMobile.view.RotateImageViewAware;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public class SelectPhotoDetailActivity extends BaseActivity implements ImageLoadingListener,View.OnClickListener {
	private Button photo_selectdetail_btn_ok;
	private ImageView select_photo_imageView;
	private PhotoBean photo;
	private int selectedsize;
	private int position;
	SelectPhotoActivity activity;
	private ImageLoader imageLoader;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_selectphotodetail);
		initWidght();

	}

	private void initWidght() {
		this.findView(R.id.title_bar).setVisibility(View.VISIBLE);
		setTitle("选择照片");
		// The picker activity is looked up from the app rather than passed in; every later step
		// reads its fields without a null check.
		activity=(SelectPhotoActivity) app.getActivity(SelectPhotoActivity.class);

		setLeftBtnImg(R.drawable.ic_back);
		// The "photo", "selectedsize" and "position" extras come from the caller; the two ints
		// default to 0 when absent.
		photo=(PhotoBean) this.getIntent().getExtras().get("photo");
		selectedsize=this.getIntent().getIntExtra("selectedsize", 0);
		position=this.getIntent().getIntExtra("position", 0);
		if (photo.isChoose()) {
			setRightBtnImg(R.drawable.ic_select);
		}else{
			setRightBtnImg(R.drawable.ic_unselect);
		}

		photo_selectdetail_btn_ok=(Button) this.findView(R.id.photo_selectdetail_btn_ok);
		select_photo_imageView=(ImageView) this.findView(R.id.select_photo_imageView);
		// Label shows the running total out of nine, e.g. selectedsize 2 plus activity.size 1
		// gives "完成(3/9)".
		photo_selectdetail_btn_ok.setText("完成("+(selectedsize+activity.size)+"/9)");
		photo_selectdetail_btn_ok.setOnClickListener(this);

		imageLoader = ImageLoader.getInstance();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(App.device_w,App.device_h);
		layoutParams.width=App.device_w;
		layoutParams.height=App.device_h;
		layoutParams.weight=1;
		imageLoader.displayImage("file://"+photo.getPath_absolute(), new RotateImageViewAware(select_photo_imageView, photo.getPath_absolute()),app.constants.optionsNoStubSmall, this);
	}

	@Override
	protected void leftBtnAction() {
		finish();
	}

	@Override
	protected void rightBtnAction() {
		// Only selecting is blocked at the cap; unselecting is always allowed. With 7 selected
		// here and size 2, the total is 9, so tapping an unchosen photo shows the snackbar and
		// changes nothing.
		if (!photo.isChoose()&&(selectedsize+activity.size)==9) {//非已经选择,并且选择总和已达9,重新选择照片，则提示错误
			SnackbarManager.show(
					Snackbar.with(this).text("最多选择9张照片").textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997"))
					.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
					.backgroundDrawable(R.drawable.shape_green_none_corners_border));
		}else{//正常选择或者已经选择切换状态
			// After the flip, selectedsize and hasSelect both move by one in the same direction,
			// so they stay in step.
			photo.setChoose(!photo.isChoose());
			if (photo.isChoose()) {
				selectedsize++;
				activity.photoFragment.hasSelect++;
				setRightBtnImg(R.drawable.ic_select);
			}else{
				selectedsize--;
				activity.photoFragment.hasSelect--;
				setRightBtnImg(R.drawable.ic_unselect);
			}
			// The adapter's item is updated separately and only its row is redrawn, then the
			// listener receives the whole list.
			PhotoBean photo_adapter=(PhotoBean) activity.photoFragment.selectPhotoAdapter.getItem(position);
			photo_adapter.setChoose(photo.isChoose());
			activity.photoFragment.selectPhotoAdapter.refreshView(position);
			activity.photoFragment.onPhotoSelectClickListener.onPhotoSelectClickListener(activity.photoFragment.selectPhotoAdapter.list);
			photo_selectdetail_btn_ok.setText("完成("+(selectedsize+activity.size)+"/9)");
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	@Override
	public void onClick(View v) {
		if (v==photo_selectdetail_btn_ok) {
			// A total of 0 blocks completion; otherwise onComplete runs before finish.
			if ((selectedsize+activity.size)==0) {//没有选择照片则提示选择
				SnackbarManager.show(
						Snackbar.with(this).text("请先选择照片").textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997"))
						.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
						.backgroundDrawable(R.drawable.shape_green_none_corners_border));
			}else{//返回页面
				activity.photoFragment.onSelectCompleteListener.onComplete();
				finish();
			}
		}
	}

}
