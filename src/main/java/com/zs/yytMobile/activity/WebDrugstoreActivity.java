/*
 * Shows a pharmacy's web page in a WebView, with a bookmark toggle in the title bar and a button
 * that opens drug search for that pharmacy. onCreate reads the page URL and pharmacy id from the
 * intent. If the user is logged in, it asks the server whether the pharmacy is already bookmarked
 * under type "6". It then loads the page, and a wait indicator stays up until MyWebViewClient
 * reports that loading finished or failed. The right button posts add or delete requests, and
 * their callbacks update ismark and the icon. On leaving through the left button, ismark is
 * compared with isRefresh, the state recorded at open, to choose the result code for the caller.
 */
package com.zs.yytMobile.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.zs.yytMobile.R;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public class WebDrugstoreActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Result codes set by leftBtnAction: YES_REFRESH only when the bookmark state now differs from
	 * the state when the page opened.
	 */
	public static final int NOT_REFRESH = 0;
	public static final int YES_REFRESH = 1;
	private WebView webview_drugstore;
	private Button btn_drugstore;
	/**
	 * Bookmark state: the server's value after the check, then 1 or 0 after each successful add or
	 * delete; it stays 0 when no check ran.
	 */
	private int ismark;
	private String marktype;// 收藏类型
	private int pharmacyid; //药馆ID
	/**
	 * Written only by the check callback, as 1 when bookmarked at open and 0 otherwise, so it
	 * stays 0 when the user is not logged in.
	 */
	private int isRefresh; // 打开页面时的收藏状态
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = WebDrugstoreActivity.this;
		setContentView(R.layout.act_web_drugstore);
		setLeftBtnImg(R.drawable.ic_back);
		getWidget();
		initWidget();

		Intent intent = getIntent();
		String drugstore_url = intent.getStringExtra("drugstore_url");//药馆URL
		pharmacyid = intent.getIntExtra("pharmacyid", -1);
		// A missing URL or a negative id (the -1 default means the extra is absent) closes the
		// page with a toast instead of loading it.
		if (drugstore_url != null && pharmacyid >= 0) {
			if (isLogin()) {
				//是否已收藏了当前药馆
				checkInfoIsMark("6", pharmacyid);
			} else {
				setRightBtnImg(R.drawable.mark_info_not);
			}
			// rightBtnAction only adds or removes when marktype is "6", so this must be set before
			// the button can do anything.
			marktype = "6";
			webview_drugstore.loadUrl(drugstore_url);//加载urL
			// MyWebViewClient closes this indicator on page finish or on a load error.
			showWait(true, "正在加载数据");
		} else {
			Toast.makeText(app, "获取信息失败,请刷新后重试.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void leftBtnAction() {
		// Example: opened bookmarked (isRefresh 1), then the user removes it (ismark 0), so the
		// result is YES_REFRESH; adding and then removing again restores equality and gives
		// NOT_REFRESH.
		if(ismark == isRefresh){ //是否操作收藏
			setResult(NOT_REFRESH); //没有操作收藏
		}else{
			setResult(YES_REFRESH); //操作过收藏
		}
		finish();
	}

	@Override
	protected void rightBtnAction() {
		// Removes when currently bookmarked, otherwise adds, which requires login; nothing changes
		// locally until the server callback reports success.
		if (ismark == 1) {
			if ("6".equals(marktype)) {
				removeInfoToCollection(marktype, pharmacyid);
			}
		} else {
			if (isLogin()) { // 已经登录
				if ("6".equals(marktype)) {
					addInfoToCollection(marktype, pharmacyid);
				}
			} else { // 尚未登录，提示登录
				showWarn();
			}
		}
	}

	private void getWidget() {
		webview_drugstore = (WebView) findView(R.id.webview_drugstore);
		btn_drugstore = (Button)findView(R.id.btn_drugstore);
	}

	/**
	 * Enables JavaScript and wide-viewport overview mode so pages are laid out to the screen
	 * width; the chrome client copies each page's title into the activity title.
	 */
	@SuppressLint("JavascriptInterface")
	private void initWidget() {
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		btn_drugstore.setOnClickListener(this);

		WebSettings webSettings = webview_drugstore.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webview_drugstore.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview_drugstore.setWebViewClient(new MyWebViewClient());
		WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setTitle(title);
			}
		};
		webview_drugstore.setWebChromeClient(chromeClient);
	}

	/**
	 * Clears the wait shown in onCreate whether loading succeeds or fails, and adds a toast on
	 * error.
	 */
	final class MyWebViewClient extends WebViewClient {
		public MyWebViewClient() {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			closeWait();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			closeWait();
			Toast.makeText(app, "加载错误!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Opens drug search scoped to this pharmacy by passing its id along.
		if (v == btn_drugstore) {
			Intent intent = new Intent(context, SearchDrugsActivity.class);
			intent.putExtra("pharmacyid", pharmacyid); //药馆的ID
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps through WebView history first and reaches normal activity handling
		// only when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.webview_drugstore.canGoBack()) {
			webview_drugstore.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 是否已收藏
	private void checkInfoIsMark(String marktype, int dataid) {
		// parseResponse extracts the resultObj integer, and onSuccess stores it in ismark: any
		// value above 0 counts as bookmarked and sets isRefresh to 1. A failed request leaves both
		// at 0 and the icon unchanged.
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("token", app.userBean.getToken());
		params.put("marktype", marktype);
		params.put("dataid", dataid);

		HttpUtil.post(context, "/interf/bookmarksinterf/bookmarksinterf!infoIsCollection.a", params,
				new BaseJsonHttpResponseHandler<Object>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
						ismark = Integer.parseInt(response.toString());
						if(ismark > 0){
							setRightBtnImg(R.drawable.mark_info_yes); //已收藏
							isRefresh = 1; //初始为已收藏
						}else{
							setRightBtnImg(R.drawable.mark_info_not); //未收藏
							isRefresh = 0; //初始为未收藏
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							Object errorResponse) {
					}

					@Override
					protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						return JsonUtil.getNoteInt(rawJsonData, "resultObj");
					}
				});
	}

	/**
	 * parseResponse reads resultCode, and only 0 counts as success: it sets ismark to 1 and shows
	 * the filled icon. Any other code shows a failure snackbar and leaves the state as it was.
	 */
	private void addInfoToCollection(String marktype, int dataid) {
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("token", app.userBean.getToken());
		// Field names carry the bookmarks. prefix here, unlike the plain names in the check
		// request.
		params.put("bookmarks.marktype", marktype);
		params.put("bookmarks.dataid", dataid);

		HttpUtil.post(context, "/interf/bookmarksinterf/bookmarksinterf!insertSelective.a", params,
				new BaseJsonHttpResponseHandler<Object>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
						int code = Integer.parseInt(response.toString());
						if (code == 0) {
							SnackbarManager.show(
									Snackbar.with(context).text("已收藏").textColor(Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
											.backgroundDrawable(R.drawable.shape_green_none_corners_border));
							ismark = 1;
							setRightBtnImg(R.drawable.mark_info_yes);
						} else {
							SnackbarManager.show(
									Snackbar.with(context).text("收藏失败").textColor(Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
											.backgroundDrawable(R.drawable.shape_green_none_corners_border));
						}
					}

					// Network or server failures are silently ignored, so ismark and the icon keep
					// their previous values.
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							Object errorResponse) {
					}

					@Override
					protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						return JsonUtil.getNoteInt(rawJsonData, "resultCode");
					}
				});
	}

	/**
	 * Uses the same pattern as addInfoToCollection against the delete endpoint: resultCode 0 sets
	 * ismark to 0 and the empty icon, which leftBtnAction later compares with isRefresh.
	 */
	private void removeInfoToCollection(String marktype, int dataid) {
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("token", app.userBean.getToken());
		params.put("bookmarks.marktype", marktype);
		params.put("bookmarks.dataid", dataid);
		HttpUtil.post(context, "/interf/bookmarksinterf/bookmarksinterf!deleteByPrimaryKey.a", params,
				new BaseJsonHttpResponseHandler<Object>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
						int code = Integer.parseInt(response.toString());
						if (code == 0) {
							SnackbarManager.show(
									Snackbar.with(context).text("删除成功").textColor(Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
											.backgroundDrawable(R.drawable.shape_green_none_corners_border));
							ismark = 0;
							setRightBtnImg(R.drawable.mark_info_not);
						} else {
							SnackbarManager.show(
									Snackbar.with(context).text("删除失败").textColor(Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
											.backgroundDrawable(R.drawable.shape_green_none_corners_border));
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							Object errorResponse) {
					}

					@Override
					protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						return JsonUtil.getNoteInt(rawJsonData, "resultCode");
					}
				});
	}

}
