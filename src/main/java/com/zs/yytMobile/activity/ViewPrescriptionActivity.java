/*
 * Shows a prescription passed as the "bean" extra: its treatment date as yyyy-MM-dd, its case
 * description, and a grid of thumbnails with one ImageView for each image entry. The thumbnails
 * load from the image server, and tapping one opens ViewPictureActivity with that entry's relative
 * path. The loading listener callbacks do nothing.
 */
package com.zs.yytMobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.yytMobile.App;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.ManagePrescriptionBean;
import com.zs.yytMobile.bean.ManagePrescriptionImageBean;

import java.text.SimpleDateFormat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ViewPrescriptionActivity extends BaseActivity implements ImageLoadingListener,View.OnClickListener{
	private TextView view_prescription_txt_date,view_prescription_txt_detail;
	private GridLayout view_prescription_gridview;
	private ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_view_prescription);
		imageLoader = ImageLoader.getInstance();
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		setTitle("查看处方");
		setLeftBtnImg(R.drawable.ic_back);
		getWidget();
		initWidget();
	}

	@Override
	protected void leftBtnAction() {
		finish();
	}

	private void getWidget()
	{
		view_prescription_txt_date = (TextView) findView(R.id.view_prescription_txt_date);
		view_prescription_txt_detail = (TextView) findView(R.id.view_prescription_txt_detail);
		view_prescription_gridview = (GridLayout) findView(R.id.view_prescription_gridview);
	}
	
	private void initWidget()
	{
		// A null bean leaves the date, text and grid empty; a bean with a null image list would
		// throw in the loop below.
		ManagePrescriptionBean bean = (ManagePrescriptionBean) getIntent()
				.getExtras().get("bean");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		if(bean!=null)
		{
			view_prescription_txt_date.setText(sdf.format(bean.getTreattime()));
			view_prescription_txt_detail.setText(bean.getCasedesc());
			// Each image entry gets its own ImageView tagged with its bean, so onClick can recover
			// the path without keeping a separate list.
			for(int i=0;i<bean.getImagelist().size();i++)
			{
				ManagePrescriptionImageBean queryUserImageBean = (ManagePrescriptionImageBean) bean.getImagelist().get(i);
				queryUserImageBean.getImagepath();
				ImageView imageview = new ImageView(this);
				imageview.setTag(queryUserImageBean);
				imageview.setOnClickListener(this);
				imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Cells are device_w/3 - 20 wide and device_w/3 + 10 tall; with 10px margins on
				// each side, a 1080px screen gives 340x370 cells that take 360px each, so three
				// fit in one row.
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((App.device_w/3)-20, App.device_w/3+10);
				p.setMargins(10, 10, 10, 10);
				imageview.setPadding(10, 10, 10, 10);
				imageview.setLayoutParams(p);
				// The stored path is relative, so it gets the same server base that
				// ViewPictureActivity adds for relative paths.
				imageLoader.displayImage("http://www.imageserver.example/web/"+queryUserImageBean.getImagepath(),imageview, constants.optionsNoStubSmall,this);
					view_prescription_gridview.addView(imageview,p);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void rightBtnAction() {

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
		// Only the thumbnails register this listener, so the instanceof check and the tag cast
		// line up with initWidget.
		if(v instanceof ImageView)
		{
			ImageView iv = (ImageView)v;
			ManagePrescriptionImageBean queryUserImageBean = (ManagePrescriptionImageBean)iv.getTag();
			Intent intent = new Intent();
			intent.setClass(this, ViewPictureActivity.class);
			// The raw relative path is passed on; ViewPictureActivity adds the server base to any
			// value that does not start with "http".
			intent.putExtra("path", queryUserImageBean.getImagepath());
			startActivity(intent);
		}
	}



}
