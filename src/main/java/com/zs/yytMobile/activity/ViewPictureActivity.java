/*
 * Shows one picture whose location arrives in the "path" extra, with a title bar whose back button
 * closes the screen.
 */
package com.zs.yytMobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zs.yytMobile.R;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewPictureActivity extends BaseActivity {
	private ImageLoader imageloader;
	private ImageView view_picture_img;
	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_viewpicture);
		initWidght();

	}

	private void initWidght() {
		setTitle("查看照片");
		setLeftBtnImg(R.drawable.ic_back);
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		view_picture_img = (ImageView) findView(R.id.view_picture_img);
		imageloader = ImageLoader.getInstance();
		// The Intent must carry a non-null "path" string, otherwise getExtras or startsWith throws
		// a NullPointerException.
		path = getIntent().getExtras().getString("path");
		// Full URLs, including https ones since they also start with "http", are used unchanged;
		// any other value is taken as relative and prefixed with the image server base.
		if (path.startsWith("http")) {
			imageloader.displayImage(path, view_picture_img,
					constants.optionsCommonBiger);
		} else {
			imageloader.displayImage("http://www.imageserver.example/web/" + path, view_picture_img,
					constants.optionsCommonBiger);
		}
	}

	@Override
	protected void leftBtnAction() {
		finish();
	}

	@Override
	protected void rightBtnAction() {

	}
}
