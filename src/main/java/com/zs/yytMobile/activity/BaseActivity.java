/*
 * Wraps every subclass layout in a shared frame with a title text, a left image button and two
 * right image buttons, and routes their taps to overridable actions. onCreate registers the
 * activity with App, locks it to portrait and, on a restore, re-runs initConstant when the
 * constants report they are not initialised. The setContentView overloads then put subclass
 * content into the inner content frame instead of replacing the window. It also offers a loading
 * dialog, a login prompt, an optional guide overlay and a Baidu location client:
 * openLocationFunction creates it, requestLocation starts it and onDestroy stops it.
 */
package com.zs.yytMobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zs.yytMobile.App;
import com.zs.yytMobile.Constants;
import com.zs.yytMobile.HXSDKHelper;
import com.zs.yytMobile.R;
import com.zs.yytMobile.db.DbUserData;
import com.zs.yytMobile.util.UILFactory;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.util.log.Logger;
import com.zs.yytMobile.view.FlowTextView;
import com.zs.yytMobile.view.LoadingDialog;

import com.balysv.materialripple.MaterialRippleLayout;
import cn.pedant.SweetAlert.SweetAlertDialog;

public abstract class BaseActivity extends Activity{

	/**
	 * Frame inside act_base that holds the subclass layout. The setContentView overloads look it
	 * up again if it is still null.
	 */
	private FrameLayout layoutContent;
	private FlowTextView tv_Title;

	private ImageButton btn_Left;
	private ImageView btn_Right;
	private ImageView btn_Right2;
	private MaterialRippleLayout parent_btn_right;
	private MaterialRippleLayout parent_btn_right2;


	protected Constants constants;
	public App app;
	
	private LoadingDialog loadingDialog;
	protected LocationClient locationClient;
	private BDLocationListener mLocationListener;
	/**
	 * One listener shared by all three buttons, which picks the action by view id. A button gets
	 * it only when its image is set, so a button with no image set does nothing when tapped.
	 */
	private OnClickListener onClickListener;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		

		app = App.obtainApp(this);
		loadingDialog = new LoadingDialog(this);
		constants = app.constants;
		app.addActivity(this);
		
		// A non-null bundle means the activity is being recreated, and static App values may need
		// rebuilding. If that fails, the activity finishes and returns before the base layout is
		// installed.
		if (savedInstanceState != null) {
			try {
				if (!app.constants.getInitState()) {
					initConstant();
				}
			} catch (Exception e) {
				Logger.e(e, "something happened");
				this.finish();
				return;
			}
		}
		// Calls super directly because the overridden setContentView would look for the content
		// frame, find none yet and finish the activity.
		super.setContentView(R.layout.act_base);
		// The title bar and both right-button containers start hidden. setRightBtnImg and
		// setRight2BtnImg make their containers visible again.
		findView(R.id.title_bar).setVisibility(View.GONE);
		parent_btn_right = findView(R.id.parent_btn_right);
		parent_btn_right2 = findView(R.id.parent_btn_right2);
		
		parent_btn_right.setVisibility(View.GONE);
		parent_btn_right2.setVisibility(View.GONE);
		layoutContent = (FrameLayout) findViewById(R.id.activity_content);
		tv_Title = (FlowTextView) findViewById(R.id.text_title);
		btn_Left = (ImageButton) findViewById(R.id.btn_left);
		btn_Right = (ImageView) findViewById(R.id.btn_right);
		btn_Right2 = (ImageView) findViewById(R.id.btn_right2);
		onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_left:
					leftBtnAction();
					break;
				case R.id.btn_right:
					rightBtnAction();
					break;
				case R.id.btn_right2:
					right2BtnAction();
					break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		HXSDKHelper.getInstance().getNotifier().reset();
	}
	

	/**
	 * Rounds the pixel size to the nearest whole dp by adding 0.5 before truncating. For example,
	 * 1080 px at density 2.75 is 392.7, plus 0.5 gives 393.2, stored as 393.
	 */
	protected void initConstant() {
		//屏幕宽高
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		App.device_h = dm.heightPixels;
		App.device_w = dm.widthPixels;
		App.density = dm.density;
		
		App.device_h_dips = (int) (dm.heightPixels / dm.density + 0.5);
        App.device_w_dips = (int) (dm.widthPixels / dm.density + 0.5);
        
		// Reloads the logged-in user from the local database, so isLogin works after a restore.
		app.userBean = DbUserData.getUserData(this);
        //初始化ImageLoader配置
        UILFactory.configImageLoader(getApplicationContext());
        
		app.constants.initConstants(this);
	}
	
	/**
	 * Posts to the UI thread, so it may be called from a worker thread. The cancel button opens
	 * LoginActivity and the confirm button opens SelectRegisterTypeActivity. Any exception while
	 * building or showing the dialog is only printed.
	 */
	public void showWarn(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					new SweetAlertDialog(BaseActivity.this, 1)
					.setTitleText("您还没有登录!")
					.setContentText("您可以登陆,或者注册.")
					.setCancelText("登录")
					.setConfirmText("注册")
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
							startActivity(new Intent(app,LoginActivity.class));
						}
					})
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
							startActivity(new Intent(app,SelectRegisterTypeActivity.class));
						}
					}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Cancelable wait dialog with an empty message.
	 */
	protected void showWait() {
		showWait(true, "");
	}

	/**
	 * Shows the dialog first and sets the text after. The String-only overload below does the
	 * reverse and leaves cancelability to LoadingDialog.show().
	 */
	protected void showWait(final boolean cancelable, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					loadingDialog.show(cancelable);
					loadingDialog.setMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void showWait(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					loadingDialog.setMessage(message);
					loadingDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posted through runOnUiThread, so it may be called from any thread. Errors such as a dismiss
	 * after the window is gone are only printed.
	 */
	public void closeWait() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					loadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	/**
	 * Subclasses must handle the left and first right button. The second right button defaults to
	 * doing nothing.
	 */
	protected abstract void leftBtnAction();

	protected abstract void rightBtnAction();
	
	protected void right2BtnAction() {}

	/**
	 * Removes any earlier content first, so only the latest layout remains in the frame. If the
	 * frame cannot be found, the activity finishes and nothing is inflated.
	 */
	@Override
	public void setContentView(int layoutResID) {
		//检查layoutcontent是否为空，如果不为空，添加布局到父布局
		if(layoutContent==null){
			layoutContent = (FrameLayout) findViewById(R.id.activity_content);
			if(layoutContent==null)finish();
			else{
				if (layoutContent.getChildCount() > 0) layoutContent.removeAllViews();
				LayoutInflater.from(this).inflate(layoutResID, layoutContent);
			}
		}else{
			if (layoutContent.getChildCount() > 0) layoutContent.removeAllViews();
			LayoutInflater.from(this).inflate(layoutResID, layoutContent);
		}
	}
	
	@Override
	public void setContentView(View view) {
		if(layoutContent==null){
			layoutContent = (FrameLayout) findViewById(R.id.activity_content);
			if(layoutContent==null)finish();
			else{
				if (layoutContent.getChildCount() > 0) layoutContent.removeAllViews();
				layoutContent.addView(view);
			}
		}else{
			if (layoutContent.getChildCount() > 0) layoutContent.removeAllViews();
			layoutContent.addView(view);
		}
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if(layoutContent==null){
			layoutContent = (FrameLayout) findViewById(R.id.activity_content);
			if(layoutContent==null)finish();
			else{
				if (layoutContent.getChildCount() > 0) layoutContent.removeAllViews();
				layoutContent.addView(view, params);
			}
		}else{
			if (layoutContent.getChildCount() > 0) layoutContent.removeAllViews();
			layoutContent.addView(view, params);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tv_Title
				.getLayoutParams();
		if (title.length() > 10)
			p.setMargins(0, 0, 0, 0);
		tv_Title.setText(title);
	}

	/** 设置标题 */
	public void setTitle(String title) {
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tv_Title
				.getLayoutParams();
		if (title.length() > 10)
			p.setMargins(0, 0, 0, 0);
		tv_Title.setText(title);
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from App's list, then unregisters the location listener and stops
		// the client if openLocationFunction was used.
		super.onDestroy();
		
		app.removeActivity(this);
		if (locationClient != null) {
			if (mLocationListener != null)
				locationClient.unRegisterLocationListener(mLocationListener);
			locationClient.stop();
		}
	}

	public void setLeftBtnImg(Bitmap bmp) {
		Drawable drawable = new BitmapDrawable(getResources(), bmp);
		setLeftBtnImg(drawable);
	}

	/**
	 * Setting the image is also what connects the button to leftBtnAction.
	 */
	public void setLeftBtnImg(Drawable drawable) {
		btn_Left.setImageDrawable(drawable);
		btn_Left.setOnClickListener(onClickListener);
	}

	public void setLeftBtnImg(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		setLeftBtnImg(drawable);
	}

	public void setRightBtnImg(Bitmap bmp) {
		setRightBtnImg(new BitmapDrawable(getResources(), bmp));
	}

	/**
	 * Showing the right button also clears the title margins and connects the button to
	 * rightBtnAction.
	 */
	public void setRightBtnImg(Drawable drawable) {
		btn_Right.setImageDrawable(drawable);
		
		// 显示出来
		parent_btn_right.setVisibility(View.VISIBLE);
		
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tv_Title
				.getLayoutParams();
		p.setMargins(0, 0, 0, 0);

		btn_Right.setOnClickListener(onClickListener);
	}

	public void setRight2BtnImg(Drawable drawable) {
		btn_Right2.setImageDrawable(drawable);
		
		// 显示出来
		parent_btn_right2.setVisibility(View.VISIBLE);
		
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tv_Title
				.getLayoutParams();
		p.setMargins(0, 0, 0, 0);

		btn_Right2.setOnClickListener(onClickListener);
	}

	public void setRightBtnImg(int resId) {
		setRightBtnImg(getResources().getDrawable(resId));
	}

	public void SetRight2BtnImg(int resId) {
		setRight2BtnImg(getResources().getDrawable(resId));
	}

	/**
	 * Uses INVISIBLE on the button only, so its container still takes up space in the title bar.
	 */
	public void setRightBtnHide() {
		btn_Right.setVisibility(View.INVISIBLE);
	}

	public void setRightBtnShow() {
		btn_Right.setVisibility(View.VISIBLE);
	}

	/**
	 * Unchecked cast to whatever type the caller assigns. A wrong type fails with
	 * ClassCastException at the call site.
	 */
	public final <E extends View> E findView(int id){
		return (E) findViewById(id);
	}
	
	/**
	 * @param coverTitleBar
	 *            是否覆盖标题栏
	 */
	public void showUserGuide(int resId, boolean onlyFirstTime,
			boolean coverTitleBar) {
		// Skips the overlay only when onlyFirstTime is true and Util reports this activity has
		// launched before.
		if (!onlyFirstTime || Util.isActivityFirstTimeLaunch(this)) {
			// Covering the title bar uses the window's root content frame; otherwise the overlay
			// sits only over the subclass content area.
			final FrameLayout layout = coverTitleBar ? (FrameLayout) getWindow()
					.getDecorView().findViewById(android.R.id.content)
					: (FrameLayout) findView(R.id.activity_content);
			final ImageView imgv_UserGuide = new ImageView(this);
			// -1 for both sizes means MATCH_PARENT, so the guide fills the chosen frame.
			layout.addView(imgv_UserGuide, -1, -1);
			imgv_UserGuide.setImageResource(resId);
			// setImageAlpha exists only from API 16. Older devices use setAlpha(int); 180 out of
			// 255 makes the guide partly see-through.
			if (Build.VERSION.SDK_INT > 15)
				imgv_UserGuide.setImageAlpha(180);
			else
				imgv_UserGuide.setAlpha(180);
			imgv_UserGuide.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					layout.removeView(imgv_UserGuide);
					onUserCloseGuide();
				}
			});
			imgv_UserGuide.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						layout.removeView(imgv_UserGuide);
						onUserCloseGuide();
						return true;
					}
					return false;
				}
			});
			imgv_UserGuide.setScaleType(ScaleType.FIT_XY);
			// The overlay must hold focus to receive the back key, which closes the guide instead
			// of leaving the activity.
			imgv_UserGuide.setFocusableInTouchMode(true);
			imgv_UserGuide.requestFocus();
		}
	}

	protected void onUserCloseGuide() {}

	/** 启动百度api, 定位功能 */
	public void openLocationFunction() {
		// The listener is created once and reused. It forwards every fix to onGetLocation, which
		// subclasses override.
		if (mLocationListener == null) {
			mLocationListener = new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation bdLocation) {
					onGetLocation(bdLocation);
				}
			};
		}
		if (locationClient == null) {
			locationClient = new LocationClient(getApplicationContext());
		}
		locationClient.registerLocationListener(mLocationListener);
	}

	public void stopLocating() {
		if (locationClient != null) {
			locationClient.stop();
		}
	}

	/**
	 * Needs openLocationFunction first, or it throws. It sets high-accuracy bd09ll coordinates
	 * with address and direction info, uses periods as the scan span, then starts the client and
	 * asks for a fix.
	 */
	public void requestLocation(int periods) {
		if (locationClient != null && mLocationListener != null) {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
			option.setCoorType("bd09ll");// 百度坐标系
			option.setScanSpan(periods);
			option.setIsNeedAddress(true);// 地址信息
			option.setNeedDeviceDirect(true);
			locationClient.setLocOption(option);
			locationClient.start();
			locationClient.requestLocation();
		} else {
			throw new RuntimeException("定位之前请先openLocationFunction");
		}
	}

	protected void onGetLocation(BDLocation bdLocation) {}
	
	/**
	 * 是否已登录
	 */
	public boolean isLogin(){
		// Counts as logged in only with a loaded user, a positive user id and a non-empty token.
		if(app.userBean == null || app.userBean.getUserid()<=0 || Util.isEmpty(app.userBean.getToken()))return false;
		return true;
	}

}
