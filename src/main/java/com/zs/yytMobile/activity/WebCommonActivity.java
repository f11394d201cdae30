/*
 * Shows one web page chosen by the launch action, lets a signed-in user bookmark it with the title
 * bar's right button, and reports on exit whether the bookmark state changed. onCreate maps the
 * action to a URL, a bookmark type in marktype and an id in dataid, and gives up when no URL is
 * found. It then asks the server for the current bookmark state and loads the page; the WebView's
 * JavaScript bridge and clients are set up beforehand in initWidget. ismark tracks the live state
 * and isRefresh the state the server first reported. leftBtnAction compares them to choose the
 * result, and the back key reaches it once the page history is used up. On drug pages, two extra
 * buttons open NearbyDrugstoreActivity with the current drugid.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zs.yytMobile.ApiConstants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.callback.WebViewCallBack;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * 通用内容页: 按action打开药品、疾病、症状、健康资讯、健康指标的网页, 右上角按钮收藏/取消收藏,
 * 退出时告诉调用者收藏状态是否改变 (与WebDrugstoreActivity相同的返回值).
 */
public class WebCommonActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Each action decides which extras supply the URL and the id, and which bookmark type applies.
	 */
	public static final String ACTION_DRUGS = "com.zs.yytMobile.activity.drugs";
	public static final String ACTION_DISEASE = "com.zs.yytMobile.activity.disease";
	public static final String ACTION_SYMPTOM_LIST = "com.zs.yytMobile.activity.symptomlist";
	public static final String ACTION_COLLECTION = "com.zs.yytMobile.activity.collection";
	public static final String ACTION_HEALTH_INDEX = "com.zs.yytMobile.activity.healthindex";
	public static final String ACTION_HEALTH_ARTICLE = "com.zs.yytMobile.activity.healtharticle";

	/**
	 * 当前显示的药品ID; 网页通过WebViewCallBack.reflashDrugid更新它
	 */
	public String drugid;
	private WebView webview;
	private LinearLayout layout_web_drug;
	private Button btn_web_common_add;
	private Button btn_web_common_find_nearby_drugstore;
	/**
	 * 收藏类型: 1药品 2疾病 3症状 4健康资讯 5健康指标; null表示该页面不能收藏
	 */
	private String marktype;
	/**
	 * 被收藏数据的ID (药品页收藏时读取drugid)
	 */
	private String dataid;
	/**
	 * 当前收藏状态, 1为已收藏
	 */
	private int ismark;
	/**
	 * 打开页面时的收藏状态, 退出时与ismark比较
	 */
	private int isRefresh;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = WebCommonActivity.this;
		setContentView(R.layout.act_web_common);
		setLeftBtnImg(R.drawable.ic_back);
		getWidget();
		initWidget();

		Intent intent = getIntent();
		String action = intent.getAction();
		// url stays null for an unknown action or a missing extra, and that ends the screen below.
		String url = null;
		String title = "";
		if (ACTION_DRUGS.equals(action)) {
			drugid = getExtraString(intent, "drugid");
			// An empty drugid leaves url null. Otherwise the id is appended: drugid "12" gives
			// BASE_URL + URL_DISPLAY_DRUGS_INFO + "12".
			if (!Util.isEmpty(drugid)) {
				url = ApiConstants.BASE_URL + ApiConstants.URL_DISPLAY_DRUGS_INFO + drugid;
			}
			dataid = drugid;
			marktype = "1";
			title = "药品详情";
			layout_web_drug.setVisibility(View.VISIBLE);
		} else if (ACTION_DISEASE.equals(action)) {
			url = getExtraString(intent, "illhtmlfileurl");
			dataid = getExtraString(intent, "illid");
			marktype = "2";
			title = "疾病详情";
		} else if (ACTION_SYMPTOM_LIST.equals(action)) {
			url = getExtraString(intent, "symptomhtmlfileurl");
			dataid = getExtraString(intent, "symptomid");
			marktype = "3";
			title = "症状详情";
		} else if (ACTION_COLLECTION.equals(action)) {
			url = getExtraString(intent, "healtharticlecontenturl");
			dataid = getExtraString(intent, "articleid");
			marktype = "4";
			title = "健康资讯";
		} else if (ACTION_HEALTH_INDEX.equals(action)) {
			url = getExtraString(intent, "targethtmlfileurl");
			dataid = getExtraString(intent, "targetid");
			marktype = "5";
			title = "健康指标";
		} else if (ACTION_HEALTH_ARTICLE.equals(action)) {
			// 推送和首页广告打开的资讯没有ID, 不能收藏
			url = getExtraString(intent, "healtharticlecontenturl");
			// No id extra is read in this branch, so dataid stays null and the bookmark button is
			// dropped below.
			title = "健康资讯";
		}

		// The return is needed, because without it the code below would go on with a null URL
		// after finish().
		if (Util.isEmpty(url)) {
			Toast.makeText(app, "获取信息失败,请刷新后重试.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setTitle(title);
		// 没有ID的页面不显示收藏按钮
		if (Util.isEmpty(dataid)) {
			marktype = null;
		}
		// checkInfoIsMark reads app.userBean, so it runs only when the user is logged in; a guest
		// just sees the not-bookmarked icon.
		if (marktype != null) {
			if (isLogin()) {
				checkInfoIsMark(marktype, dataid);
			} else {
				setRightBtnImg(R.drawable.mark_info_not);
			}
		}
		// 服务器给出的相对地址补全为完整地址
		if (!url.startsWith("http")) {
			// Addresses starting with "http", including "https", pass unchanged; "/page/a.html"
			// becomes BASE_URL + "/page/a.html".
			url = ApiConstants.BASE_URL + url;
		}
		webview.loadUrl(url);
		// The wait dialog is closed by MyWebViewClient on page finish or load error.
		showWait(true, "正在加载数据");
	}

	/**
	 * 调用者放入的ID有的是String, 有的是int, 统一按字符串读取
	 */
	private String getExtraString(Intent intent, String key) {
		// A launch intent with no extras gives null, which onCreate treats as an empty value.
		if (intent.getExtras() == null) return null;
		Object value = intent.getExtras().get(key);
		// toString makes an Integer 12 and a String "12" read the same.
		return value == null ? null : value.toString();
	}

	@Override
	protected void leftBtnAction() {
		// Both fields start at 0, and isRefresh changes only when the state check answers.
		// Example: a page opened bookmarked has isRefresh 1; if the user removes the bookmark,
		// ismark becomes 0 and the result is YES_REFRESH. Adding it back restores 1 and gives
		// NOT_REFRESH.
		if (ismark == isRefresh) { // 是否操作收藏
			setResult(WebDrugstoreActivity.NOT_REFRESH); // 没有操作收藏
		} else {
			setResult(WebDrugstoreActivity.YES_REFRESH); // 操作过收藏
		}
		finish();
	}

	@Override
	protected void rightBtnAction() {
		// Does nothing on pages that have no bookmark type.
		if (marktype == null) return;
		// 药品页的ID可能已被网页更新
		String id = "1".equals(marktype) ? drugid : dataid;
		// Removing is not gated on login, because ismark becomes 1 only through the state check or
		// an add, and both of those run only when the user is logged in.
		if (ismark == 1) {
			removeInfoToCollection(marktype, id);
		} else {
			if (isLogin()) { // 已经登录
				addInfoToCollection(marktype, id);
			} else { // 尚未登录，提示登录
				showWarn();
			}
		}
	}

	private void getWidget() {
		webview = findView(R.id.webview_web_common_find_nearby_drugstore);
		layout_web_drug = findView(R.id.layout_web_drug);
		btn_web_common_add = findView(R.id.btn_web_common_add);
		btn_web_common_find_nearby_drugstore = findView(R.id.btn_web_common_find_nearby_drugstore);
	}

	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	private void initWidget() {
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		layout_web_drug.setVisibility(View.GONE);
		btn_web_common_add.setOnClickListener(this);
		btn_web_common_find_nearby_drugstore.setOnClickListener(this);

		WebSettings webSettings = webview.getSettings();
		// JavaScript must be enabled for the page to reach the "android" bridge added below.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 网页通过 window.android.xxx() 调用
		webview.addJavascriptInterface(new WebViewCallBack(this, webview), "android");
		webview.setWebViewClient(new MyWebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A non-empty page title replaces the title chosen from the action.
				if (!Util.isEmpty(title)) {
					setTitle(title);
				}
			}
		});
	}

	final class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			closeWait();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A load error also closes the wait dialog and shows a toast, and the activity stays
			// open.
			closeWait();
			Toast.makeText(app, "加载错误!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Both drug buttons need a signed-in user and pass the current drugid; only the nearby
		// button sets an action on the intent.
		if (v == btn_web_common_add || v == btn_web_common_find_nearby_drugstore) {
			if (!isLogin()) {
				showWarn();
				return;
			}
			Intent intent = new Intent(context, NearbyDrugstoreActivity.class);
			intent.putExtra("drugid", drugid);
			// 附近购买: 加入购物车后直接下单; 加入购物车: 只加入购物车
			if (v == btn_web_common_find_nearby_drugstore) {
				intent.setAction(NearbyDrugstoreActivity.ACTION_WEBCOMMON);
			}
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 先在网页历史中后退, 没有历史时退出并返回收藏状态
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				leftBtnAction();
			}
			// Returning true consumes the back key in both cases, so the default finish without a
			// result never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		HttpUtil.cancelHttpRequests(context, true);
		super.onDestroy();
	}

	// 是否已收藏
	private void checkInfoIsMark(String marktype, String dataid) {
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("token", app.userBean.getToken());
		params.put("marktype", marktype);
		params.put("dataid", dataid);

		HttpUtil.post(context, "/interf/bookmarksinterf/bookmarksinterf!infoIsCollection.a", params,
				new BaseJsonHttpResponseHandler<Object>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
						// response is the Integer that parseResponse read from resultObj. Any
						// value above 0 counts as bookmarked, so 3 gives ismark 1.
						ismark = Integer.parseInt(response.toString()) > 0 ? 1 : 0;
						if (ismark > 0) {
							setRightBtnImg(R.drawable.mark_info_yes); // 已收藏
							isRefresh = 1; // 初始为已收藏
						} else {
							setRightBtnImg(R.drawable.mark_info_not); // 未收藏
							isRefresh = 0; // 初始为未收藏
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							Object errorResponse) {
						// On failure, ismark and isRefresh stay 0 and the page is shown as not
						// bookmarked.
						setRightBtnImg(R.drawable.mark_info_not);
					}

					// Unlike changeCollection, which reads resultCode, this handler's parsed value
					// is the resultObj number.
					@Override
					protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						// 收藏标志在 "resultObj" 中
						return JsonUtil.getNoteInt(rawJsonData, "resultObj");
					}
				});
	}

	// 加入收藏
	private void addInfoToCollection(String marktype, String dataid) {
		// The action name becomes part of the endpoint, here bookmarksinterf!insertSelective.a,
		// and mark 1 is the state after success.
		changeCollection("insertSelective", marktype, dataid, 1, "已收藏", "收藏失败");
	}

	// 取消收藏
	private void removeInfoToCollection(String marktype, String dataid) {
		// Sends the same request with deleteByPrimaryKey; success sets ismark to 0.
		changeCollection("deleteByPrimaryKey", marktype, dataid, 0, "已取消收藏", "取消收藏失败");
	}

	/** 收藏或取消收藏: mark is the collect state after a successful answer. */
	private void changeCollection(String action, String marktype, String dataid, final int mark,
			final String doneText, final String failedText) {
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("token", app.userBean.getToken());
		// These keys carry the bookmarks. prefix, unlike the plain marktype and dataid keys of the
		// state check.
		params.put("bookmarks.marktype", marktype);
		params.put("bookmarks.dataid", dataid);
		HttpUtil.post(context, "/interf/bookmarksinterf/bookmarksinterf!" + action + ".a", params,
				new BaseJsonHttpResponseHandler<Object>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
						// response is the resultCode read by parseResponse, and 0 means the change
						// took effect.
						int code = Integer.parseInt(response.toString());
						if (code == 0) {
							showMessage(doneText);
							// ismark and the icon change only on success, so a failed request
							// keeps the previous state for the exit result.
							ismark = mark;
							setRightBtnImg(mark == 1 ? R.drawable.mark_info_yes : R.drawable.mark_info_not);
						} else {
							showMessage(failedText);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							Object errorResponse) {
						showMessage(constants.netWorkError);
					}

					@Override
					protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						return JsonUtil.getNoteInt(rawJsonData, "resultCode");
					}
				});
	}

	private void showMessage(String text) {
		SnackbarManager.show(Snackbar.with(context).text(text)
				.textColor(Color.parseColor("#ffffffff"))
				.color(Color.parseColor("#82d997"))
				.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
				.position(Snackbar.SnackbarPosition.BOTTOM)
				.backgroundDrawable(R.drawable.shape_green_none_corners_border));
	}
}
