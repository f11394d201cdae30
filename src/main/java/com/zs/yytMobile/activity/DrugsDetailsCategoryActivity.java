/*
 * Shows a paged, sortable list of drugs for one small type or one aggregation, chosen from the
 * extras passed in the launching intent. onCreate reads the extras and picks one of two request
 * methods by checking whether aggregationid still holds its default. Pull-to-refresh, load-more,
 * sort selection and category selection all set currentPage and needBackToTop, then call that same
 * request method. Each response handler merges its page into the shared data list that the adapter
 * renders, removes duplicates, recomputes the page count and turns load-more on or off. getWidget
 * must run before initWidget, because initWidget wires up the list, buttons and search field that
 * getWidget looks up.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.DrugsDetailsCategoryListViewAdapter;
import com.zs.yytMobile.bean.DrugsDetailsCategoryBean;
import com.zs.yytMobile.db.DbShoppingCartData;
import com.zs.yytMobile.util.DateUtil;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.view.BadgeView;
import com.zs.yytMobile.view.CategoryDialog;
import com.zs.yytMobile.view.CheckboxListDialog;
import com.zs.yytMobile.view.pulldown.PullDownListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * 同类药品界面
 */
public class DrugsDetailsCategoryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullDownListView.PullDownListViewListener,
		View.OnClickListener, View.OnFocusChangeListener, CheckboxListDialog.GetDataListener,
		CategoryDialog.GetDataListener{
	/**Action*/
	public static final String ACTION_DRUGS_DETAILS = "com.zs.yytMobile.activity.DrugsDetailsCategoryActivity";
	/**Context*/
	private Context context;
	/**小分类ID*/
	private int smalltypeid;
	/**聚合ID*/
	private int aggregationid;
	/**数据集合*/
	private ArrayList<DrugsDetailsCategoryBean> data;
	/**适配器*/
	private DrugsDetailsCategoryListViewAdapter adapter;
	/**PullDownView*/
	private PullDownListView mPullDownView;
	/**Handler对象*/
	private Handler mHandler;
	/**Top*/
	private ImageButton drugs_details_category_img_btn_back;
	private ImageButton drugs_details_category_shopping_cart;
	private EditText edittext_search;
	private RelativeLayout drugs_details_category_relative_category;
	/**Bottom*/
	private RelativeLayout drugs_details_category_relative_sort;
	private TextView drugs_details_category_tv_sort;
	/**CheckboxListDialog*/
	private CheckboxListDialog checkboxListDialog;
	/**
	 * The index of each label is the position that startingGetData receives, so this order must
	 * match its cases 0 to 5.
	 */
	private final String [] products = {"热度降序", "热度升序", "价格降序", "价格升序", "销量降序", "销量升序"};
	/**CategoryDialog*/
	private CategoryDialog categoryDialog;
	/**BadgeView*/
	private BadgeView badgeView;
	/**标志位*/
	private static final int aggregationid_default = -629145; //默认值:未传入聚合ID
	/**排序字段*/
	private String sortField = "";
	/**排序方式*/
	private String sortType = "";
	/**最大条数*/
	private int totalCount = 0;
	/**最大页数*/
	private int maxPageNumber = 0;
	/**是否刷新*/
	private boolean needBackToTop = false;
	/**当前页码数*/
	private int currentPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_drugs_details_category);
		context = this;
		// setContentView has already run, so findView can resolve the layout's views here.
		getWidget();
		initWidget();
		Intent intent = getIntent();
		// -403 marks a missing small type ID. If only aggregationid is passed, smalltypeid stays
		// -403 and is never sent, because the aggregation request is used instead.
		smalltypeid = intent.getIntExtra("smalltypeid", -403);
		aggregationid = intent.getIntExtra("aggregationid", aggregationid_default);
		// The screen closes only when neither extra was supplied.
		if(smalltypeid == -403 && aggregationid == aggregationid_default){
			Toast.makeText(app, "获取药品信息失败,请刷新后重试.", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			// The wait dialog stays up until closeWait runs in the success or failure handler of
			// the request.
			showWait(true, "正在查找药品信息...");
			// The same default-aggregationid test picks the endpoint in onRefresh, onLoadMore and
			// startingGetData.
			if(aggregationid == aggregationid_default){
				findDrugs();
			}else{
				findDrugsByAggregationid();
			}
		}
	}

	@Override
	protected void leftBtnAction() {
		finish();
	}

	@Override
	protected void rightBtnAction() {
		
	}
	
	/**
	 * 获得全部控件
	 */
	private void getWidget(){
		data = new ArrayList<DrugsDetailsCategoryBean>();
		mPullDownView = (PullDownListView) findView(R.id.drugs_details_category_listview);
		//Top
		drugs_details_category_img_btn_back = (ImageButton) findView(R.id.drugs_details_category_img_btn_back);
		drugs_details_category_shopping_cart = (ImageButton) findView(R.id.drugs_details_category_shopping_cart);
		// The search EditText is looked up inside the included search layout, not at the top level
		// of the content view.
		edittext_search = (EditText) findView(R.id.drugs_details_category_top_searchlayout).findViewById(R.id.edittext_search);
		drugs_details_category_relative_category = (RelativeLayout) findView(R.id.drugs_details_category_relative_category);
		//Bottom
		drugs_details_category_relative_sort = (RelativeLayout) findView(R.id.drugs_details_category_relative_sort);
		drugs_details_category_tv_sort = (TextView) findView(R.id.drugs_details_category_tv_sort);
		// The sort dialog's height is a fraction of the screen height, e.g. 2560 / 2.2 = 1163.6,
		// truncated to 1163, or on other screens 1920 / 2.08 = 923.
		if(constants.device_w == 1440 && (constants.device_h == 2560 || constants.device_h == 2392)){
			checkboxListDialog = new CheckboxListDialog(this, products, (int) (constants.device_h / 2.2), false);
		}else{
			checkboxListDialog = new CheckboxListDialog(this, products, (int) (constants.device_h / 2.08), false);
		}
		categoryDialog = new CategoryDialog(this);
	}
	
	/**
	 * Widget赋值操作 
	 */
	private void initWidget(){
		mHandler = new Handler();
		adapter = new DrugsDetailsCategoryListViewAdapter(context, data);
		mPullDownView.setAdapter(adapter);
		mPullDownView.setOnItemClickListener(this);
		// Load-more stays off until a response reports more than 10 results.
		mPullDownView.setPullLoadEnable(false);
		mPullDownView.setPullDownListViewListener(this);
		drugs_details_category_img_btn_back.setOnClickListener(this);
		drugs_details_category_shopping_cart.setOnClickListener(this);
		drugs_details_category_relative_category.setOnClickListener(this);
		drugs_details_category_relative_sort.setOnClickListener(this);
		edittext_search.setOnFocusChangeListener(this);
		edittext_search.setHint("药品");
	}

	@Override
	protected void onResume() {
		// The badge is recomputed on every resume, so the cart count is current after returning
		// from the shopping cart screen.
		initBadgeView();
		super.onResume();
	}
	
	public void initBadgeView(){
		// The badge view is created only once, on the first call. Later calls change only its text
		// and visibility, and it is hidden when the cart is empty.
		int shopping_cart_size = DbShoppingCartData.getShoppingCartData(context).size();
		if(badgeView == null){
			badgeView = new BadgeView(context, drugs_details_category_shopping_cart);
			badgeView.setBadgePosition(1);//设置显示的位置
			badgeView.setBadgeBackgroundColor(Color.RED);//BadgeView的背景颜色
			badgeView.setTextSize(8);//BadgeView里文本的大小的
		}
		if(shopping_cart_size > 0){
			badgeView.setText(""+shopping_cart_size);//BadgeView里面的文本
			badgeView.show();
		}else{
			badgeView.hide();
		}
	}
	
	/**
	 * Both the refresh and the load-more indicators are stopped whichever gesture started, and the
	 * header shows today's date as the last refresh time.
	 */
	private void setLastTime() {
		mPullDownView.stopRefresh();
		mPullDownView.stopLoadMore();
		String str = DateUtil.formatYMD(System.currentTimeMillis());
		mPullDownView.setRefreshTime(str);
	}

	@Override
	public void onRefresh() {
		// The 200 ms delay runs on mHandler, which initWidget created on the main thread, so the
		// runnable may touch the views.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resetting to page 0 with needBackToTop makes the success handler clear the list
				// instead of appending, then scroll back to the first row.
				currentPage = 0; // 开始页数
				needBackToTop = true;
				setLastTime();
				if(aggregationid == aggregationid_default){
					findDrugs();
				}else{
					findDrugsByAggregationid();
				}
			}
		}, 200);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page advances only while it is below maxPageNumber - 1. For total 25,
				// maxPageNumber is 3, so pages 0, 1 and 2 are fetched. At page 2 the same page is
				// requested again, and removeDuplicateDrugs drops the repeated rows.
				if(currentPage < (maxPageNumber - 1)){
					currentPage = currentPage + 1;
				}
				setLastTime();
				needBackToTop = false;
				if(aggregationid == aggregationid_default){
					findDrugs();
				}else{
					findDrugsByAggregationid();
				}
			}
		}, 200);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context, WebCommonActivity.class);
		// The list position is shifted down by one before indexing data, so position 1 maps to
		// data[0]. The drug ID is passed as a String extra.
		intent.putExtra("drugid", "" + data.get(position-1).getDrugid());
		intent.setAction("com.zs.yytMobile.activity.drugs");
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		if(v == drugs_details_category_img_btn_back){
			finish();
		}else if(v == drugs_details_category_relative_category){
			// Tapping the category or sort bar toggles its dialog. A tap while the dialog is open
			// closes it.
			if(!categoryDialog.isShowing()){
				categoryDialog.show();
			}else{
				categoryDialog.dismiss();
			}
		}else if(v == drugs_details_category_relative_sort){
			if(!checkboxListDialog.isShowing()){
				checkboxListDialog.show();
			}else{
				checkboxListDialog.dismiss();
			}
		} else if(v == drugs_details_category_shopping_cart){
			Intent intent = new Intent(context, ShoppingCartActivity.class);
			// The shopping cart screen receives this activity's action string in its intent.
			intent.setAction(ACTION_DRUGS_DETAILS);
			startActivity(intent);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focusing the search box opens the search screen instead of allowing typing here.
		// Clearing the focus lets a later tap gain focus again and reopen that screen.
		if(hasFocus){
			Intent intent = new Intent(context, CheckMoreSearchInfoActivity.class);
			intent.putExtra("querytype", 1);
			intent.putExtra("tagname", "");
			startActivity(intent);
			edittext_search.clearFocus();
		}
	}
	
	/**
	 * 数据获取
	 */
	private void findDrugs(){
		// Location is sent only when a user bean exists and both coordinates are non-empty.
		// sortField and sortType are empty strings until a sort option is picked.
		RequestParams params = new RequestParams();
		params.put("smalltypeid", smalltypeid);
		if((app.userBean != null) && (!Util.isEmpty(app.userBean.getLongitude())) && (!Util.isEmpty(app.userBean.getLatitude()))){
			params.put("longitude", app.userBean.getLongitude());
			params.put("latitude", app.userBean.getLatitude());
		}
		params.put("sortField", sortField);
		params.put("sortType", sortType);
		params.put("page", currentPage);
		// parseResponse yields the bean list that onSuccess receives as response. onSuccess
		// re-reads resultCode from the raw text to choose its branch.
		HttpUtil.post(context, "interf/drugtype/drugtype!getDrugByTypeid.a", params, new BaseJsonHttpResponseHandler<List<DrugsDetailsCategoryBean>>(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, List<DrugsDetailsCategoryBean> response) {
				closeWait();
				if(!Util.isEmpty(rawJsonResponse)){
					int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
					switch (code) {
					case 0:
						if(response != null && response.size() > 0){
							mPullDownView.setVisibility(View.VISIBLE);
							// With total ≤ 10 or ≤ 0, maxPageNumber is 0. Above 10 it is
							// ceil(total / 10): total 23 gives 3. The float division matters,
							// because 23 / 10 in integers is 2 before ceil can round up.
							totalCount = JsonUtil.getNoteInt(rawJsonResponse, "total");
							if(totalCount > 0 && totalCount <= 10){
								maxPageNumber = 0;
							}else if(totalCount > 10){
								float float_totalCount = totalCount;
								maxPageNumber = (int) Math.ceil(float_totalCount/10);
							}else{
								maxPageNumber = 0;
							}
							// Only refresh, sort and category changes clear the list. Load-more
							// appends to what is already shown.
							if(needBackToTop){
								data.clear();
							}
							data.addAll(response);
							// Deduplication covers every page merged so far, including a last page
							// fetched twice.
							removeDuplicateDrugs(data); // 去重
							// The flag tells the adapter that these rows came from the small-type
							// query.
							adapter.setIsAggregation(false);
							adapter.notifyDataSetChanged();
							// For total 23, after the first page load-more is on. It turns off
							// only when data.size() equals total exactly, so if deduplication
							// leaves fewer rows than total, it stays on.
							if(totalCount > 10){
								if(needBackToTop){
									mPullDownView.setPullLoadEnable(true);
								}else{
									if(totalCount == data.size()){
										mPullDownView.setPullLoadEnable(false);
									}
									else{
										mPullDownView.setPullLoadEnable(true);
									}
								}
							}else{
								mPullDownView.setPullLoadEnable(false);
							}
							if(needBackToTop){
								// Posting the selection defers it until the list has processed the
								// data change.
								mPullDownView.post(new Runnable() {
									@Override
									public void run() {
										mPullDownView.setSelection(0);
									}
								});
							}
						}else{
							// An empty page with resultCode 0 shows a no-data message. The list is
							// hidden only when nothing was loaded before.
							SnackbarManager.show(
									Snackbar.with(context)
									.text("暂无数据")
									.textColor(Color.parseColor("#ffffffff"))
									.color(Color.parseColor("#82d997"))
									.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
									.position(Snackbar.SnackbarPosition.BOTTOM)
									.backgroundDrawable(R.drawable.shape_green_none_corners_border)
									);
							if(data.size() <= 0){
								mPullDownView.setVisibility(View.GONE);
							}else{
								mPullDownView.setVisibility(View.VISIBLE);
							}
						}
						break;

					default:
						// A non-zero resultCode is reported with the same network-error text used
						// for failures.
						SnackbarManager.show(
								Snackbar.with(context) 
								.text(constants.netWorkError)
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
								.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
								.position(Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(R.drawable.shape_green_none_corners_border)
								);
						if(data.size() <= 0){
							mPullDownView.setVisibility(View.GONE);
						}else{
							mPullDownView.setVisibility(View.VISIBLE);
						}
						break;
					}
				}else{
					// An empty response body is treated like a network error.
					SnackbarManager.show(
							Snackbar.with(context) 
							.text(constants.netWorkError)
							.textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(R.drawable.shape_green_none_corners_border)
							);
					if(data.size() <= 0){
						mPullDownView.setVisibility(View.GONE);
					}else{
						mPullDownView.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					List<DrugsDetailsCategoryBean> response) {
				closeWait();
				// On failure, rows that are already loaded stay visible. The list is hidden only
				// when it is empty.
				SnackbarManager.show(
						Snackbar.with(context) 
						.text(constants.netWorkError)
						.textColor(Color.parseColor("#ffffffff"))
						.color(Color.parseColor("#82d997"))
						.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
						.position(Snackbar.SnackbarPosition.BOTTOM)
						.backgroundDrawable(R.drawable.shape_green_none_corners_border)
						);
				if(data.size() <= 0){
					mPullDownView.setVisibility(View.GONE);
				}else{
					mPullDownView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected List<DrugsDetailsCategoryBean> parseResponse(
					String rawJsonData, boolean isFailure) throws Throwable {
				// null is returned unless the request succeeded, the body is non-empty and
				// resultCode is 0. onSuccess treats a null list as an empty page.
				List<DrugsDetailsCategoryBean> drugsDetailsCategoryBeans = null;
				if(!isFailure && !Util.isEmpty(rawJsonData)){
					int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
					switch (code) {
					case 0:
						drugsDetailsCategoryBeans = JsonUtil.parserArray(rawJsonData, "resultObj", DrugsDetailsCategoryBean.class);
						break;

					default:
						break;
					}
				}
				return drugsDetailsCategoryBeans;
			}
		});
	}
	
	/**
	 * Mirrors findDrugs but sends aggregationid to the aggregation endpoint and sets the adapter's
	 * aggregation flag to true. An empty result here shows the network-error text instead of a
	 * no-data message.
	 */
	private void findDrugsByAggregationid(){
		RequestParams params = new RequestParams();
		params.put("aggregationid", aggregationid);
		if((app.userBean != null) && (!Util.isEmpty(app.userBean.getLongitude())) && (!Util.isEmpty(app.userBean.getLatitude()))){
			params.put("longitude", app.userBean.getLongitude());
			params.put("latitude", app.userBean.getLatitude());
		}
		params.put("sortField", sortField);
		params.put("sortType", sortType);
		params.put("page", currentPage);
		HttpUtil.post(context, "interf/query/query!getDrugByAggregationId.a", params, new BaseJsonHttpResponseHandler<List<DrugsDetailsCategoryBean>>(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, List<DrugsDetailsCategoryBean> response) {
				closeWait();
				if(!Util.isEmpty(rawJsonResponse)){
					int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
					switch (code) {
					case 0:
						if(response != null && response.size() > 0){
							mPullDownView.setVisibility(View.VISIBLE);
							totalCount = JsonUtil.getNoteInt(rawJsonResponse, "total");
							if(totalCount > 0 && totalCount <= 10){
								maxPageNumber = 0;
							}
							else if(totalCount > 10){
								float float_totalCount = totalCount;
								// Same page count rule as findDrugs, e.g. total 11 gives ceil(1.1)
								// = 2 pages.
								maxPageNumber = (int) Math.ceil(float_totalCount/10);
							}
							else{
								maxPageNumber = 0;
							}
							if(needBackToTop){
								data.clear();
							}
							data.addAll(response);
							removeDuplicateDrugs(data); // 去重
							// true makes the adapter treat these rows as aggregation results.
							adapter.setIsAggregation(true);
							adapter.notifyDataSetChanged();
							if(totalCount > 10){
								if(needBackToTop){
									mPullDownView.setPullLoadEnable(true);
								}else{
									if(totalCount == data.size()){
										mPullDownView.setPullLoadEnable(false);
									}
									else{
										mPullDownView.setPullLoadEnable(true);
									}
								}
							}else{
								mPullDownView.setPullLoadEnable(false);
							}
							if(needBackToTop){
								mPullDownView.post(new Runnable() {
									@Override
									public void run() {
										mPullDownView.setSelection(0);
									}
								});
							}
						}else{
							// An empty aggregation page is reported with the network-error text,
							// not a no-data message.
							SnackbarManager.show(
									Snackbar.with(context) 
									.text(constants.netWorkError)
									.textColor(Color.parseColor("#ffffffff"))
									.color(Color.parseColor("#82d997"))
									.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
									.position(Snackbar.SnackbarPosition.BOTTOM)
									.backgroundDrawable(R.drawable.shape_green_none_corners_border)
									);
							if(data.size() <= 0){
								mPullDownView.setVisibility(View.GONE);
							}else{
								mPullDownView.setVisibility(View.VISIBLE);
							}
						}
						break;

					default:
						SnackbarManager.show(
								Snackbar.with(context) 
								.text(constants.netWorkError)
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
								.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
								.position(Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(R.drawable.shape_green_none_corners_border)
								);
						if(data.size() <= 0){
							mPullDownView.setVisibility(View.GONE);
						}else{
							mPullDownView.setVisibility(View.VISIBLE);
						}
						break;
					}
				}else{
					SnackbarManager.show(
							Snackbar.with(context) 
							.text(constants.netWorkError)
							.textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(R.drawable.shape_green_none_corners_border)
							);
					if(data.size() <= 0){
						mPullDownView.setVisibility(View.GONE);
					}else{
						mPullDownView.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					List<DrugsDetailsCategoryBean> response) {
				closeWait();
				SnackbarManager.show(
						Snackbar.with(context) 
						.text(constants.netWorkError)
						.textColor(Color.parseColor("#ffffffff"))
						.color(Color.parseColor("#82d997"))
						.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
						.position(Snackbar.SnackbarPosition.BOTTOM)
						.backgroundDrawable(R.drawable.shape_green_none_corners_border)
						);
				if(data.size() <= 0){
					mPullDownView.setVisibility(View.GONE);
				}else{
					mPullDownView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected List<DrugsDetailsCategoryBean> parseResponse(
					String rawJsonData, boolean isFailure) throws Throwable {
				List<DrugsDetailsCategoryBean> drugsDetailsCategoryBeans = null;
				// The result is null except when the request succeeded, the body is non-empty and
				// resultCode is 0.
				if(!isFailure && !Util.isEmpty(rawJsonData)){
					int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
					switch (code) {
					case 0:
						drugsDetailsCategoryBeans = JsonUtil.parserArray(rawJsonData, "resultObj", DrugsDetailsCategoryBean.class);
						break;

					default:
						break;
					}
				}
				return drugsDetailsCategoryBeans;
			}
		});
	}
	
	/**
	 * 去除List<DrugsDetailsCategoryBean>中的重复数据
	 * @param oldList 待去重的列表(原地修改)
	 * @return 去重后的同一列表
	 */
	public List<DrugsDetailsCategoryBean> removeDuplicateDrugs(List<DrugsDetailsCategoryBean> oldList){
		// Keeps the first occurrence of each drug ID by comparing the IDs with ==. The inner loop
		// walks backward, so a removal never shifts an index it has yet to check. Example:
		// [A,B,A,C,B] becomes [A,B,C,B] at i=0, then [A,B,C] at i=1. An empty or one-item list
		// skips the loop.
		for (int i = 0; i < oldList.size() - 1 ; i++) {
			for (int j = oldList.size() - 1; j > i; j--) {
				if (oldList.get(j).getDrugid() == oldList.get(i).getDrugid()) {
					oldList.remove(j);

				}
			}
		}
		return oldList;
	}
	
	@Override
	protected void onDestroy() {
		// 界面销毁时执行
		HttpUtil.cancelHttpRequests(context, true); // 取消网络请求
	 	// The pending requests are cancelled first, so their handlers do not update the views of a
	 	// screen that is being destroyed.
	 	super.onDestroy();
	}

	@Override
	public void startingGetData(int position) {
		// position indexes products, and the chosen label is shown on the sort bar.
		String selected = products[position];
		drugs_details_category_tv_sort.setText(selected);
		switch (position) {
		case 0: //热度降序
			// The heat sort uses heatcnt for the small-type endpoint and drugheatcnt for the
			// aggregation endpoint. The price and sales fields are the same for both.
			if(aggregationid == aggregationid_default){
				sortField = "heatcnt";
			}else{
				sortField = "drugheatcnt";
			}
			sortType = "desc";
			break;
		case 1: //热度升序
			if(aggregationid == aggregationid_default){
				sortField = "heatcnt";
			}else{
				sortField = "drugheatcnt";
			}
			sortType = "asc";
			break;
		case 2: //价格降序
			sortField = "minprice";
			sortType = "desc";
			break;
		case 3: //价格升序
			sortField = "minprice";
			sortType = "asc";
			break;
		case 4: //销量降序
			sortField = "salesvolume";
			sortType = "desc";
			break;
		case 5: //销量升序
			sortField = "salesvolume";
			sortType = "asc";
			break;

		// An unknown position leaves the previous sort field and type in place but still reloads.
		default:
			break;
		}
		if(checkboxListDialog.isShowing()){
			checkboxListDialog.dismiss();
		}
		// A new sort always restarts from page 0 and replaces the list.
		currentPage = 0;
		needBackToTop = true;
		showWait(true, "正在查找药品信息...");
		if(aggregationid == aggregationid_default){
			findDrugs();
		}else{
			findDrugsByAggregationid();
		}
	}
	
	@Override
	public void startingRefreshData(int typeid) {
		// The sort field and type are kept, so the new category loads from its first page in the
		// order currently chosen.
		categoryDialog.dismiss();
		currentPage = 0;
		needBackToTop = true;
		showWait(true, "正在查找药品信息...");
		// Always queries by small type ID through findDrugs. aggregationid is reset so later
		// refresh and load-more requests also use the small type ID.
		smalltypeid = typeid;
		aggregationid = aggregationid_default;
		findDrugs();
	}
	
	@Override
	public Context getContext() {
		return context;
	}

	
}
