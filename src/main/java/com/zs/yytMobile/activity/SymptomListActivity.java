/*
 * Shows the symptoms for one body part, with a left RecyclerView of body-part entries and a
 * ListView of symptoms fetched from the server for the chosen sex and body part. onCreate reads
 * the intent extras sex, bodyname and code, wires the widgets, highlights the entry at code and
 * calls loadAymptoList. loadAymptoList clears the list adapter and posts a query, and the handler
 * parses resultObj.rows into Symptominfo beans and adds them to the adapter. Tapping a left entry
 * replaces bodyname and reloads, tapping a symptom opens WebCommonActivity, and focusing the
 * search box opens CheckMoreSearchInfoActivity.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.SymptomListLeftRecycleAdapter;
import com.zs.yytMobile.bean.Symptominfo;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.view.SearchEditLinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 病症列表
 * **/
public class SymptomListActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener,SymptomListLeftRecycleAdapter.OnItemClickLitener,View.OnFocusChangeListener{
	private EditText edittext_search;
	private RecyclerView aymptolist_recyclerview;
	private SymptomListLeftRecycleAdapter leftAdapter;
	/**
	 * Indexed by the left list position in onItemClick(View, int), so its order must match the
	 * entries createLeftListData adds; reordering one without the other would query the wrong body
	 * part.
	 */
	private String[] bodynameArray = new String[]{"全身","头部","颈部","胸部","腹部","生殖","上肢","下肢","背部"};
	private SearchEditLinearLayout aymptolist_top_searchlayout;//搜索框
	private ImageButton aymptolist_img_btn_back;
	private ListView aymptolist_listView;
	private AymptomAdapter adapter;
	private String sex, bodyname;
	/**
	 * Left-list index of the starting body part, default 0; same index space as bodynameArray.
	 */
	private int code;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_symptomlist);
		initWidght();
	}
	
	private void initWidght() {
		// sex must be present: createLeftListData and loadAymptoList call sex.equals on it.
		sex = getIntent().getStringExtra("sex");                                              //性别
		// Drops the side marker, so for example 左上肢 is queried as 上肢, the same name used in
		// bodynameArray; the caller must supply this extra because replaceAll runs on it directly.
		bodyname = getIntent().getStringExtra("bodyname").replaceAll("左", "").replaceAll("右", "");                     //部位名称
		code = getIntent().getIntExtra("code", 0);                                          //部位所在position
		aymptolist_img_btn_back = (ImageButton)findView(R.id.aymptolist_img_btn_back);
		aymptolist_top_searchlayout = (SearchEditLinearLayout)findView(R.id.aymptolist_top_searchlayout);
		aymptolist_recyclerview = (RecyclerView)findView(R.id.aymptolist_recyclerview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		aymptolist_recyclerview.setLayoutManager(linearLayoutManager);
		aymptolist_recyclerview.setHasFixedSize(true);
		edittext_search = (EditText)aymptolist_top_searchlayout.findViewById(R.id.edittext_search);
		edittext_search.setHint("症状");
		edittext_search.setOnFocusChangeListener(this);
		setTitle("症状列表");
		aymptolist_img_btn_back.setOnClickListener(this);
		aymptolist_listView = (ListView)findView(R.id.aymptolist_listView);
		adapter = new AymptomAdapter(this, android.R.layout.simple_list_item_1);
		leftAdapter = new SymptomListLeftRecycleAdapter(this, createLeftListData());
		leftAdapter.setOnItemClickLitener(this);
		aymptolist_recyclerview.setAdapter(leftAdapter);
		// Highlights and scrolls to the body part the caller passed, so the left list reflects the
		// first query's bodyname.
		leftAdapter.setSelectItem(code);
		aymptolist_recyclerview.scrollToPosition(code);
		aymptolist_listView.setAdapter(adapter);
		aymptolist_listView.setOnItemClickListener(this);
		// Runs after both adapters are attached, because the response handler fills adapter.
		loadAymptoList();
		setLeftBtnImg(R.drawable.ic_back);
	}
	
	/**
	 * Builds one left-list row as a map with keys bodyname and bodyimage.
	 */
	private Map<String, Object> createItem(String bodyname,Integer imageid){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("bodyname", bodyname);
		map.put("bodyimage", imageid);
		return map;
	}

	private List<Map<String, Object>> createLeftListData(){
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		// Any sex value other than 男 or 女 yields only the 全身 entry, so only position 0 can be
		// tapped, and it still maps to 全身 in bodynameArray.
		if (sex.equals("男") || sex.equals("女")) {
			list.add(createItem("全身",R.drawable.sympto_list_all));
			list.add(createItem("头部",R.drawable.sympto_list_head));
			list.add(createItem("颈部",R.drawable.sympto_list_neck));
			list.add(createItem("胸部",R.drawable.sympto_list_chest));
			list.add(createItem("腹部",R.drawable.sympto_list_belly));
			list.add(createItem("生殖",R.drawable.sympto_list_reproduction));
			list.add(createItem("上肢",R.drawable.sympto_list_hand));
			list.add(createItem("下肢",R.drawable.sympto_list_foot));
			list.add(createItem("背部",R.drawable.sympto_list_back));
		}else {
			list.add(createItem("全身",R.drawable.sympto_list_all));
		}
		return list;
	}
	
	//获取病症列表
	private void loadAymptoList() {
		showWait(true,"请稍后");
		// Cleared before the request so symptoms of the previous body part do not stay visible
		// while the new list loads.
		adapter.clear();
		RequestParams params = new RequestParams();
		// Asks for a single page of up to 10000 rows, so one request returns the whole list.
		params.put("rows", 10000);
		params.put("page", 1);
		// 男 is sent as 0 and 女 as 1; any other value sends no sex filter.
		if (sex.equals("男")) {
			params.put("symptomInfo.sex", 0);
		}else if (sex.equals("女")) {
			params.put("symptomInfo.sex", 1);
		}
		params.put("symptomInfo.bodyname", bodyname);
		HttpUtil.post(this, "/interf/symptom/symptomAction!queryForDatagrid.a", params,
				new BaseJsonHttpResponseHandler<List<Symptominfo>>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse, List<Symptominfo> response) {
						adapter.addAll(response);
						adapter.notifyDataSetChanged();
						closeWait();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, String rawJsonData, List<Symptominfo> errorResponse) {
						throwable.printStackTrace();
						closeWait();
					}

					@Override
					protected List<Symptominfo> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						// The wait dialog is also closed here, before parsing, and again in
						// onSuccess or onFailure.
						closeWait();
						// Unwraps two levels of the reply, e.g. {"resultObj":{"rows":[...]}}, and
						// maps the rows array to Symptominfo beans.
						return JsonUtil.jsonString2Beans(
								JsonUtil.getNoteJson(JsonUtil.getNoteJson(rawJsonData,"resultObj"), "rows"),Symptominfo.class);
					}
				});
	}
	
	protected void leftBtnAction() {
		finish();
	}
	protected void rightBtnAction() {
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The search box only acts as a launcher. Focus is cleared after starting the search
		// screen so a later tap gains focus again and fires this once more.
		if (hasFocus) {
			Intent intent  = new Intent(SymptomListActivity.this, CheckMoreSearchInfoActivity.class);
			intent.putExtra("querytype", 5);
			intent.putExtra("tagname", "");
			this.startActivity(intent);
			edittext_search.clearFocus();
			overridePendingTransition(-1, -1);
		}
	}

	/**
	 * Renders each Symptominfo as one row showing its symptom name; the add and addAll overrides
	 * only delegate to ArrayAdapter.
	 */
	public class AymptomAdapter extends ArrayAdapter<Symptominfo>{
		
		private LayoutInflater mInflater;
		public AymptomAdapter(Context context, int resource) {
			super(context, resource);
			mInflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public void add(Symptominfo object) {
			super.add(object);
		}
		@Override
		public void addAll(Collection<? extends Symptominfo>
		         collection) {
			super.addAll(collection);
		}
		@Override
		public void addAll(Symptominfo ... items) {
			super.addAll(items);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as is; only a missing row is inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.act_symptomlist_listview_item,
						null);
			}
			TextView listview_symptomname = (TextView)convertView.findViewById(R.id.listview_symptomname);
			Symptominfo symptominfo = getItem(position);
			listview_symptomname.setText(symptominfo.getSymptomname());
			return convertView;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the current contents of adapter, which loadAymptoList replaces on each
		// body-part change.
		Symptominfo symptominfo = adapter.getItem(position);
		Intent intent = new Intent(SymptomListActivity.this, WebCommonActivity.class);
		intent.setAction("com.zs.yytMobile.activity.symptomlist");
		intent.putExtra("symptomhtmlfileurl", symptominfo.getSymptomhtmlfileurl());
		intent.putExtra("symptomid", symptominfo.getSymptomid());
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		if (v == aymptolist_img_btn_back) {
			finish();
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		// position comes from the left list, which has at most nine entries, the length of
		// bodynameArray.
		bodyname = bodynameArray[position];
		loadAymptoList();
	}

}
