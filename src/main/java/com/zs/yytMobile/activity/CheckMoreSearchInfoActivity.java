/*
 * Shows a search box for one content category, chosen by the "querytype" extra, and lists the rows
 * the server returns for the current term; with no term it shows stored search history instead.
 * onCreate reads the extras, getWidget creates the lists and finds the views, and initWidget
 * attaches the two adapters to those same list instances. startingGetData is the search layout's
 * callback: it records the term in tagname, clears the rows, and either reloads history or posts a
 * query. The query callback appends rows only if tagname still equals the term it was sent with.
 * Row taps open WebCommonActivity with category-specific extras, or hand a drug row back to the
 * caller in select mode.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.CheckMoreSearchInfoListViewAdapter;
import com.zs.yytMobile.adapter.SearchHistoryListViewAdapter;
import com.zs.yytMobile.bean.CheckMoreSearchInfoBean;
import com.zs.yytMobile.db.DbSearchHistoryData;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.util.log.Logger;
import com.zs.yytMobile.view.SearchEditLinearLayout;
import com.zs.yytMobile.view.WholeListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * 查看更多搜素信息
 */
public class CheckMoreSearchInfoActivity extends BaseActivity implements SearchEditLinearLayout.GetSearchDataListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private Context context;
	private ListView check_more_search_info_listview;
	private SearchEditLinearLayout check_more_search_info_edit_linearlayout_search;
	private EditText edittext_search;
	private CheckMoreSearchInfoListViewAdapter checkMoreSearchInfoListViewAdapter;
	/**
	 * Backing list of the results adapter; it is cleared and appended in place and never replaced,
	 * so the adapter keeps seeing it after notifyDataSetChanged.
	 */
	private ArrayList<CheckMoreSearchInfoBean> data;
	private TextView search_clear_search_history, search_tv_cancel;
	private LinearLayout search_linearlayout_history;
	private WholeListView search_listview;
	/**
	 * Backing list of the history adapter, refilled in place by displaySearchHistory and emptied
	 * by hideSearchHistory and by the clear button.
	 */
	private ArrayList<String> historys;
	private SearchHistoryListViewAdapter adapter;
	/**
	 * Current search term, never null after onCreate; the response handler compares it with the
	 * term a request was sent with.
	 */
	private String tagname;
	/**
	 * Category code from the caller; only 1, 3, 4, 5 and 6 get a hint and a tap action.
	 */
	private int querytype;
	/**
	 * When true, tapping a drug row returns it to the caller instead of opening its page.
	 */
	private boolean selectMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_check_more_search_info);
		context = this;
		getWidget();
		Intent intent = getIntent();
		// -4444 is only the default returned when the extra is absent, and it is checked as
		// "missing".
		querytype = intent.getIntExtra("querytype", -4444);
		selectMode = intent.getBooleanExtra("selectMode", false);
		if (querytype == -4444) {
			Toast.makeText(app, "querytype错误,请刷新后重试.", Toast.LENGTH_SHORT).show();
			// Finishes before initWidget runs, so no listeners or adapters are attached.
			finish();
		} else {
			tagname = intent.getStringExtra("tagname");
			// A missing term becomes "", which makes initWidget show history rather than fill the
			// box.
			if (tagname == null) {
				tagname = "";
				Logger.e("tagname为空");
			}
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

	@Override
	protected void onDestroy() {
		HttpUtil.cancelHttpRequests(context, true);
		super.onDestroy();
	}

	/** 获取控件 */
	private void getWidget() {
		// Both lists must exist before initWidget passes them to the adapters.
		data = new ArrayList<CheckMoreSearchInfoBean>();
		historys = new ArrayList<String>();
		check_more_search_info_edit_linearlayout_search = (SearchEditLinearLayout) findView(R.id.check_more_search_info_edit_linearlayout_search);
		check_more_search_info_listview = (ListView) findView(R.id.check_more_search_info_listview);
		search_tv_cancel = (TextView) findView(R.id.search_tv_cancel);
		search_linearlayout_history = (LinearLayout) findView(R.id.search_linearlayout_history);
		search_clear_search_history = (TextView) findView(R.id.search_clear_search_history);
		search_listview = (WholeListView) findView(R.id.search_listview);
		
	}

	/** 初始化控制 */
	private void initWidget() {
		search_tv_cancel.setOnClickListener(this);
		search_clear_search_history.setOnClickListener(this);

		checkMoreSearchInfoListViewAdapter = new CheckMoreSearchInfoListViewAdapter(context, data, querytype);
		check_more_search_info_listview.setAdapter(checkMoreSearchInfoListViewAdapter);
		check_more_search_info_listview.setOnItemClickListener(this);

		// The text field lives inside the custom search layout, so it is looked up from that view.
		edittext_search = (EditText) check_more_search_info_edit_linearlayout_search.findViewById(R.id.edittext_search);
		check_more_search_info_edit_linearlayout_search.setGetSearchDataListener(this);

		// Any other querytype keeps whatever hint the layout defines.
		switch (querytype) {
		case 1:// 药品
			edittext_search.setHint("药品");
			break;
		case 3:// 疾病
			edittext_search.setHint("疾病");
			break;
		case 4:// 健康资讯
			edittext_search.setHint("健康资讯");
			break;
		case 5:// 症状
			edittext_search.setHint("症状");
			break;
		case 6:// 指标
			edittext_search.setHint("指标");
			break;
		}
		// With no term from the caller, history is shown; otherwise the term is written into the
		// box.
		if (Util.isEmpty(tagname)) {
			displaySearchHistory();
		} else {
			edittext_search.setText(tagname);
		}
	}

	/** 显示搜索历史 */
	private void displaySearchHistory() {
		// The deduplicated database list is copied into historys rather than assigned, because the
		// adapter holds historys itself.
		historys.clear();
		historys.addAll(removeDuplicateData(DbSearchHistoryData.getSearchHistoryData(context)));
		// With no stored history, neither panel's visibility is changed.
		if (historys.size() > 0) {
			// The adapter and its click listener are created once; later calls only notify, since
			// the listener reads the same historys list by position.
			if (adapter == null) {
				adapter = new SearchHistoryListViewAdapter(context, historys);
				search_listview.setAdapter(adapter);
				search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String name = historys.get(position);
						if (!Util.isEmpty(name)) {
							// A tapped history entry hides the panel and is written into the
							// search box.
							search_linearlayout_history.setVisibility(View.GONE);
							edittext_search.setText(name);
						}
					}
				});
			} else {
				adapter.notifyDataSetChanged();
			}
			search_linearlayout_history.setVisibility(View.VISIBLE);
			check_more_search_info_listview.setVisibility(View.GONE);
		}
	}

	/** 去除重复数据 */
	public ArrayList<String> removeDuplicateData(ArrayList<String> list) {
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).equals(list.get(i))) {
					list.remove(j);
				}
			}
		}
		return list;
	}

	private void checkMoreSearchInfo() {
		// Sends the term and the category code as form parameters.
		RequestParams params = new RequestParams();
		params.put("tagname", tagname);
		params.put("querytype", querytype);

		// Snapshot of the term for this request; tagname may change before the reply arrives.
		final String term = tagname;
		HttpUtil.post(context, "interf/query/query!queryMoreInfo.a", params, new BaseJsonHttpResponseHandler<List<CheckMoreSearchInfoBean>>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<CheckMoreSearchInfoBean> response) {
				// The answer to an earlier term is dropped, so its rows do not join the new list.
				if (!term.equals(tagname)) return;
				if (!Util.isEmpty(rawJsonResponse)) {
					int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
					// parseResponse yields null unless resultCode is 0, so rows are only appended
					// from a successful, non-empty answer.
					if (response != null && response.size() > 0 && code == 0) {
						data.addAll(response);
						checkMoreSearchInfoListViewAdapter.notifyDataSetChanged();
						check_more_search_info_listview.setVisibility(View.VISIBLE);
						hideSearchHistory();
						// Only terms that pass Util.isChinese are written to search history.
						if (Util.isChinese(tagname)) {
							DbSearchHistoryData.addSearchHistoryData(tagname, context);// 将搜索词添加进入历史
						}

					} else if (code == 0) {
						SnackbarManager.show(Snackbar.with(context).text("抱歉,没有搜索到相关信息.").textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
					} else {
						SnackbarManager.show(Snackbar.with(context).text(constants.netWorkError).textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
					}
				} else {
					SnackbarManager.show(Snackbar.with(context).text(constants.netWorkError).textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<CheckMoreSearchInfoBean> errorResponse) {
				SnackbarManager.show(Snackbar.with(context).text(constants.netWorkError).textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997"))
						.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
			}

			@Override
			protected List<CheckMoreSearchInfoBean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// Returns null on failure, on a null or empty body, or on a nonzero resultCode;
				// otherwise parses the "resultObj" array into beans.
				List<CheckMoreSearchInfoBean> list = null;
				if (!isFailure && rawJsonData != null && !rawJsonData.equals("")) {
					int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
					if (code == 0) {
						list = JsonUtil.parserArray(rawJsonData, "resultObj", CheckMoreSearchInfoBean.class);
					}
				}
				return list;
			}
		});
	}

	/** 删除显示数据 */
	private void removeAllDisplayData() {
		// Empties the rows in place and hides the list until a new answer arrives.
		check_more_search_info_listview.setVisibility(View.GONE);
		data.clear();
		checkMoreSearchInfoListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void startingGetData(String name) {
		tagname = name;
		removeAllDisplayData();
		if (name.equals("")) {
			HttpUtil.cancelHttpRequests(context, true);
			displaySearchHistory();
		} else {
			hideSearchHistory();
			checkMoreSearchInfo();
		}
	}

	/**
	 * Empties the in-memory list only; displaySearchHistory reloads it from the database next
	 * time.
	 */
	private void hideSearchHistory() {
		search_linearlayout_history.setVisibility(View.GONE);
		historys.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Ignores a tap that Util.isFastDoubleClick reports as a rapid repeat.
		if(!Util.isFastDoubleClick()){
			switch (querytype) {
			case 1:// 药品
				if(selectMode){
					// The chosen row is put on this activity's own intent under "drug" and
					// returned with RESULT_OK.
					getIntent().putExtra("drug", data.get(position));
					setResult(RESULT_OK, getIntent());
					finish();
				}else{
					String drugid = data.get(position).getDrugid();
					// Without a drug id, a message is shown and nothing opens.
					if (Util.isEmpty(drugid)) {
						SnackbarManager.show(Snackbar.with(context).text("药品信息有误,请刷新后重试!").textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
						return;
					}
					Intent intent = new Intent(context, WebCommonActivity.class);
					intent.putExtra("drugid", drugid);
					// Each category opens the same WebCommonActivity, with its own action string
					// and extras.
					intent.setAction("com.zs.yytMobile.activity.drugs");
					startActivity(intent);
				}
			
				break;
			case 3:// 疾病
				String illhtmlfileurl = data.get(position).getIllhtmlfileurl();
				String illid = data.get(position).getIllid();
				if (Util.isEmpty(illhtmlfileurl) || Util.isEmpty(illid)) {
					SnackbarManager.show(Snackbar.with(context).text("疾病信息有误,请刷新后重试!").textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
					return;
				}
				Intent intent = new Intent(context, WebCommonActivity.class);
				intent.putExtra("illhtmlfileurl", illhtmlfileurl);
				intent.putExtra("illid", illid);
				intent.setAction("com.zs.yytMobile.activity.disease");
				startActivity(intent);
				break;
			case 4:// 健康资讯
				String articleid = data.get(position).getHealtharticleid();
				String healtharticlecontenturl = data.get(position).getHealtharticlecontenturl();
				// Only the article URL is required; articleid is passed even when empty.
				if (Util.isEmpty(healtharticlecontenturl)) {
					SnackbarManager.show(Snackbar.with(context).text("健康资讯信息有误,请刷新后重试!").textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
					return;
				}
				Intent intent2 = new Intent(context, WebCommonActivity.class);
				intent2.putExtra("articleid", articleid);
				intent2.putExtra("healtharticlecontenturl", healtharticlecontenturl);
				intent2.setAction("com.zs.yytMobile.activity.collection");
				startActivity(intent2);
				break;
			case 5:// 症状
				String symptomhtmlfileurl = data.get(position).getSymptomhtmlfileurl();
				String symptomid = data.get(position).getSymptomid();
				if (Util.isEmpty(symptomhtmlfileurl) || Util.isEmpty(symptomid)) {
					SnackbarManager.show(Snackbar.with(context).text("症状信息有误,请刷新后重试!").textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
					return;
				}
				Intent intent3 = new Intent(context, WebCommonActivity.class);
				intent3.putExtra("symptomhtmlfileurl", symptomhtmlfileurl);
				// symptomid must be a decimal integer string, because Integer.valueOf throws
				// NumberFormatException otherwise.
				intent3.putExtra("symptomid", Integer.valueOf(symptomid));
				intent3.setAction("com.zs.yytMobile.activity.symptomlist");
				startActivity(intent3);
				break;
			case 6:// 指标
				String targethtmlfileurl = data.get(position).getTargethtmlfileurl();
				String targetid = data.get(position).getTargetid();
				if (Util.isEmpty(targethtmlfileurl) || Util.isEmpty(targetid)) {
					SnackbarManager.show(Snackbar.with(context).text("指标信息有误,请刷新后重试!").textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
					return;
				}
				Intent intent4 = new Intent(context, WebCommonActivity.class);
				intent4.putExtra("targethtmlfileurl", targethtmlfileurl);
				// targetid is also parsed with Integer.valueOf and sent as an Integer extra.
				intent4.putExtra("targetid", Integer.valueOf(targetid));
				intent4.setAction("com.zs.yytMobile.activity.healthindex");
				startActivity(intent4);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Cancel closes the screen without returning a result.
		if (v == search_tv_cancel) {
			finish();
		} else if (v == search_clear_search_history) {
			// Clears the stored history, then the in-memory list, then hides the panel.
			DbSearchHistoryData.removeSearchHistoryData(context);
			historys.clear();
			adapter.notifyDataSetChanged();
			search_linearlayout_history.setVisibility(View.GONE);
		}
	}
}
