/*
 * Displays the stack trace of a Throwable passed in the launching intent under the "exception"
 * extra, and writes it to the log. The screen is fixed to portrait. Its one button starts
 * LaunchActivity and then kills the current process; Back kills the process without starting
 * anything.
 */
package com.zs.yytMobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.util.log.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash界面
 */
public class CrashActivity extends Activity implements View.OnClickListener {

	TextView tv_Exception;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.act_crash);
		
		initWidgets();

		// 获取异常信息,并显示出来
		Intent intent = getIntent();
		if(intent != null) {
			// Requires the extra to hold a Throwable. printStackTrace writes it through the
			// PrintWriter into the StringWriter, so the full trace is available as one string.
			final Throwable throwable = (Throwable) intent.getSerializableExtra("exception");
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			tv_Exception.setText(sw.toString());
			Logger.e(sw.toString());
			try {
				sw.close();
				pw.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private void initWidgets() {

		tv_Exception = (TextView) findViewById(R.id.act_crash_tv_ExceptionTrace);
		findViewById(R.id.act_crash_btn_ExitApp).setOnClickListener(this);

	}

	/** 重启app */
	@Override
	public void onClick(View v) {
		
		Logger.e("Crash Task ID : " + CrashActivity.this.getTaskId());
		
		Intent intentCr = new Intent(CrashActivity.this, LaunchActivity.class);
		startActivity(intentCr);
		
		// killProcess ends this process right after the LaunchActivity start request has been
		// issued.
		android.os.Process.killProcess(android.os.Process.myPid());
		
	}
	
	@Override
    public void onBackPressed() {
		android.os.Process.killProcess(android.os.Process.myPid());
    }
	
}
