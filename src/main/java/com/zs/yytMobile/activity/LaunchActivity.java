/*
 * Splash screen that locks portrait, records its start time, and stores the screen size in pixels
 * and dips in static App fields. It then sets up the image loader and constants, loads the saved
 * user into App and starts the ad-data upload service. Once the window gains focus, a Runnable
 * posted on the decor view waits MIN_DURATION. It then opens IndexActivity on a first launch or
 * MainActivity otherwise, and finishes this screen. Back press cancels the pending Runnable and
 * kills the process.
 */
package com.zs.yytMobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.zs.yytMobile.App;
import com.zs.yytMobile.R;
import com.zs.yytMobile.db.DbUserData;
import com.zs.yytMobile.service.UploadAdDataService;
import com.zs.yytMobile.util.UILFactory;
import com.zs.yytMobile.util.Util;

/**
 * 应用程序启动时第一个启动的Activity 
 * 每次显示最少2秒钟
 * 功能：
 * 1，初始化系统
 * 2，判断是否是第一次启动，如果是就引入指导页面
 * 3，检查用户是否已登录，如果是就把个人信息保存到APP实体
 */
public class LaunchActivity extends Activity {
	/**启动页面最小显示持续时间（毫秒）**/
	private static final long MIN_DURATION = 2000;
	/** All Decor view */
	private View decorView;
	/** Start Time */
	private long startTime = -1;

	private App app;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 固定屏幕显示方向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// 记录当前时间
		startTime = System.currentTimeMillis();

		app = App.obtainApp(this);

		// Window features must be requested before setContentView adds content, so this check has
		// to stay above it.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		}

		setContentView(R.layout.act_launch);

		// 获取屏幕的大小和清晰度
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		App.device_h = metrics.heightPixels;
		App.device_w = metrics.widthPixels;
		App.density = metrics.density;
		// Pixels are divided by density and rounded by adding 0.5 before truncation: 1920 px at
		// density 3.0 gives 640.5, stored as 640.
		App.device_h_dips = (int) ((metrics.heightPixels / metrics.density + 0.5));
		App.device_w_dips = (int) ((metrics.widthPixels / metrics.density + 0.5));
		
		doInLaunch();
		
		app.userBean = DbUserData.getUserData(this);
		
		startService(new Intent(this, UploadAdDataService.class));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			decorView = getWindow().getDecorView();
			// Focus can be gained more than once, so any earlier pending Runnable is removed to
			// keep navigation from being queued twice.
			decorView.removeCallbacks(runnable);
			decorView.postDelayed(runnable, MIN_DURATION);
		}
	}
	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}
	public void onBackPressed() {
		decorView.removeCallbacks(runnable);
		App.obtainApp(this).exit();
		Process.killProcess(Process.myPid());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the Runnable keeps it from starting the next screen after this activity is
		// gone.
		decorView.removeCallbacks(runnable);
	}

	/**
	 * Start Main View
	 * 
	 * 启动动画结束后，进入主界面
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			long duration = System.currentTimeMillis() - startTime;
			if (duration < MIN_DURATION) {
				try {
					Thread.sleep(duration);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Both branches start the next screen, finish this one and drop it from App's activity
			// list; they differ only in the target and in when the transition is applied.
			if (Util.isActivityFirstTimeLaunch(LaunchActivity.this)) {
				Intent intent = new Intent(LaunchActivity.this, IndexActivity.class);
				startActivity(intent);
				finish();
				app.removeActivity(LaunchActivity.this);
				overridePendingTransition(R.anim.launch_fade_in_fast, R.anim.launch_fade_out_fast);
			} else {
				Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.launch_fade_in_fast, R.anim.launch_fade_out_fast);

				finish();
				app.removeActivity(LaunchActivity.this);
			}
		}
	};

	/**
	 * 进行启动时的初始化操作，比如初始化第三方库
	 */
	private void doInLaunch(){
		UILFactory.configImageLoader(getApplicationContext());
		app.constants.initConstants(this);
	}
}
