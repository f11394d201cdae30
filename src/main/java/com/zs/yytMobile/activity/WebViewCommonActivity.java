/*
 * Shows one of five fixed informational web pages, chosen by the integer display_type extra, with
 * a matching title: the user or doctor registration agreement, help, about, or a card explanation.
 * A missing extra finishes the activity with a toast, and the left button just finishes it.
 */
package com.zs.yytMobile.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.zs.yytMobile.R;

public class WebViewCommonActivity extends BaseActivity {
	private WebView webview;
	private int display_type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webview_common);		
		setLeftBtnImg(R.drawable.ic_back);
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		display_type = getIntent().getIntExtra("display_type", -1);
		
		// -1 is the default returned when the extra is absent.
		if (display_type == -1) {
			Toast.makeText(WebViewCommonActivity.this, "数据有误", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			getWidget();
			initWidget();
		}
	}

	@Override
	protected void leftBtnAction() {
		finish();
	}

	@Override
	protected void rightBtnAction() {

	}

	private void getWidget() {
		webview = (WebView) findView(R.id.id_webview);
	}

	/**
	 * Values outside 0 to 4 pass the check in onCreate but load nothing here, leaving an empty
	 * WebView without a title.
	 */
	private void initWidget(){
		webview.getSettings().setJavaScriptEnabled(true);
		if (display_type == 0) { // 用户注册协议
			setTitle("使用协议");
			webview.loadUrl("http://www.app-site.example/user_reg_protocol.html");
		} else if (display_type == 1) { // 医生注册协议
			setTitle("使用协议");
			webview.loadUrl("http://www.app-site.example/doctor_reg_protocol.html");
		} else if (display_type == 2) { // 帮助
			setTitle("帮助");
			webview.loadUrl("http://www.app-site.example/help.html");
		} else if (display_type == 3) { // 关于我们
			setTitle("关于我们");
			webview.loadUrl("http://www.app-site.example/about.html");
		} else if (display_type == 4) { // 问医卡说明
			setTitle("问医卡说明");
			webview.loadUrl("http://www.app-site.example/card_explain.html");
		}
	}
}
