/*
 * Shows the user's bookmarked drugs in a list fetched from the bookmarks service, opens the drug
 * page on a tap and deletes the bookmark after a long press. The list, adapter and loading bar are
 * looked up on the host CollectionActivity once it is created; data is the same list the adapter
 * wraps, so filling it and calling notifyDataSetChanged refreshes the screen. A long press stores
 * the row position in PopOptDialog, whose item click reads it back to pick the bean to delete.
 * When the drug page returns result 1 the list is cleared and fetched again.
 */
package com.zs.yytMobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zs.yytMobile.App;
import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.CollectionActivity;
import com.zs.yytMobile.activity.WebCommonActivity;
import com.zs.yytMobile.adapter.CollectionDrugListViewAdapter;
import com.zs.yytMobile.bean.CollectionDrugBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.view.PopOptDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * 收藏药品列表界面
 */
public class CollectionDrugFragment extends Fragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,PopOptDialog.PopOptOnItemOnClickListener{

	/** 整个应用程序实例 */
	private static App app;

	/** 收藏药品列表 */
	private ListView collection_drug_listView;
	
	/** 收藏药品数据 */
	private List<CollectionDrugBean> data;
	
	/** 收藏药品适配器 */
	private CollectionDrugListViewAdapter adapter;
	
	/** ProgressBar */
	private ProgressBar collection_drug_loading;
	
	/** PopOptDialog */
	private PopOptDialog removeDrug;
	
	/** 持有的Activity */
	private CollectionActivity activity;

	/**
	 * Stores the App in a static field shared by every instance, so it must be called before any
	 * instance loads data; the argument bundle is left empty.
	 */
	public static CollectionDrugFragment newInstance(App a) {
		app = a;
		CollectionDrugFragment frag = new CollectionDrugFragment();
		Bundle b = new Bundle();
		frag.setArguments(b);
		return frag;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is not a CollectionActivity, whose findView is
		// used to reach the views.
		this.activity = (CollectionActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_collection_drug_list, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up on the activity, which works only once this fragment's layout is
		// attached, hence onActivityCreated; getWidget must run first so data exists before the
		// adapter wraps it.
		getWidget();
		initWidget();
	}

	/** 获得控件 */
	private void getWidget() {
		data = new ArrayList<CollectionDrugBean>();
		collection_drug_listView = (ListView) activity
				.findView(R.id.collection_drug_listView);
		collection_drug_loading = (ProgressBar) activity.findView(R.id.collection_drug_loading);
	}

	/** 初始化组件 */
	private void initWidget() {
		adapter = new CollectionDrugListViewAdapter(activity, data);
		collection_drug_listView.setAdapter(adapter);
		collection_drug_listView.setOnItemClickListener(this);
		collection_drug_listView.setOnItemLongClickListener(this);
		loadHistory();
		
		//长按删除
		removeDrug = new PopOptDialog(activity);
		removeDrug.setTitle("请选择操作");
		removeDrug.addItem("删除收藏信息");
		removeDrug.setPopOptOnItemOnClickListener(this);
	}

	/** 加载收藏药品列表 */
	private void loadHistory() {
    	RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("token", app.userBean.getToken());
		// The same marktype "1" is sent when deleting; the location fields come from the cached
		// user bean.
		params.put("marktype", "1");
		params.put("longitude", app.userBean.getLongitude());
		params.put("latitude", app.userBean.getLatitude());
		HttpUtil.post(activity,
				"/interf/bookmarksinterf/bookmarksinterf!getBookmarksByUserid.a",
				params, new BaseJsonHttpResponseHandler<List<CollectionDrugBean>>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String rawJsonResponse, List<CollectionDrugBean> response) {
						// Appends rather than replaces, so a reload relies on onActivityResult
						// clearing the adapter first.
						data.addAll(response);
						adapter.notifyDataSetChanged();
						collection_drug_loading.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, String rawJsonData,
										  List<CollectionDrugBean> errorResponse) {
						collection_drug_loading.setVisibility(View.GONE);
						Snackbar bar=Snackbar.with(activity).text("加载失败")
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
								.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
								.position(Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(R.drawable.shape_green_none_corners_border);
						SnackbarManager.show(bar);
					}

					@Override
					protected List<CollectionDrugBean> parseResponse(String rawJsonData,
														  boolean isFailure) throws Throwable {
						// Takes the resultObj node of the reply JSON and maps it to a list of
						// CollectionDrugBean.
						return JsonUtil.jsonString2Beans(JsonUtil.getNoteJson(rawJsonData, "resultObj"), CollectionDrugBean.class);
					}
				});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(activity,WebCommonActivity.class);
		// The drug id is passed as a string extra.
		intent.putExtra("drugid", data.get(position).getDrugid() + "");
		intent.setAction("com.zs.yytMobile.activity.drugs");
		// Request code 1 is the value onActivityResult checks before reloading.
		startActivityForResult(intent, Integer.parseInt("1"));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The dialog keeps the position and hands it back through getSelectId in onClick.
		removeDrug.show(position);
		// Returning true consumes the long press so onItemClick does not also fire.
		return true;
	}

	@Override
	public void onClick(PopOptDialog dialog, String itemText) {
		// Matches on the item's text, so this string must stay identical to the label added in
		// initWidget.
		if("删除收藏信息".equals(itemText)){
			CollectionDrugBean drug = (CollectionDrugBean) adapter.getItem(dialog.getSelectId());
			removeCollectionDrug(drug);
		}
	}
	
	/** 删除收藏信息 */
	private void removeCollectionDrug(final CollectionDrugBean drug){
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("token", app.userBean.getToken());
		// The bookmark to delete is identified by drug id plus marktype.
		params.put("bookmarks.dataid", drug.getDrugid());
		params.put("bookmarks.marktype", "1");
		HttpUtil.post(activity,
				"/interf/bookmarksinterf/bookmarksinterf!deleteByPrimaryKey.a",
				params, new BaseJsonHttpResponseHandler<Object>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String rawJsonResponse, Object response) {
				// parseResponse returns null for this handler, so the outcome is read straight
				// from resultCode in the raw JSON; only 0 counts as success and removes the row
				// locally.
				int result = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
				if(result == 0){
					adapter.remove(drug);
					adapter.notifyDataSetChanged();
					Snackbar bar=Snackbar.with(activity).text("删除成功")
							.textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(R.drawable.shape_green_none_corners_border);
					SnackbarManager.show(bar);
				}else{
					Snackbar bar=Snackbar.with(activity).text("删除失败")
							.textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(R.drawable.shape_green_none_corners_border);
					SnackbarManager.show(bar);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					Object errorResponse) {
				// A request failure shows the same message as a nonzero resultCode, and the list
				// is left unchanged.
				Snackbar bar=Snackbar.with(activity).text("删除失败")
						.textColor(Color.parseColor("#ffffffff"))
						.color(Color.parseColor("#82d997"))
						.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
						.position(Snackbar.SnackbarPosition.BOTTOM)
						.backgroundDrawable(R.drawable.shape_green_none_corners_border);
				SnackbarManager.show(bar);
			}

			@Override
			protected Object parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return null;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 1 from the drug page triggers a reload, and the clear is needed because
		// loadHistory appends; the Intent parameter here shadows the data field.
		if (requestCode == Integer.parseInt("1") && resultCode == 1){
			adapter.clear();
			loadHistory();
		}
	}

}
