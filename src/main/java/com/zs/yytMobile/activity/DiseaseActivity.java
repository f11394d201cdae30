/*
 * Shows disease types in a left RecyclerView and the diseases of one type in a right ListView,
 * both fetched by HTTP POST. Setup calls updateTypeData, whose success builds the left adapter and
 * loads the diseases of the first type through updateDiseaseList. Tapping a type clears the right
 * list and loads that type's diseases; tapping a disease opens a web page for it. Focusing the
 * search box opens a separate search screen. currentDataList holds the latest type list, and
 * left-list positions index into it.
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
import com.zs.yytMobile.adapter.DiseaseLeftRecycleAdapter;
import com.zs.yytMobile.bean.DiseaseInfo;
import com.zs.yytMobile.bean.DiseaseType;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;

import java.util.Collection;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class DiseaseActivity extends BaseActivity implements DiseaseLeftRecycleAdapter.OnItemClickLitener, View.OnClickListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener{
	private RecyclerView disease_recyclerview;
	private DiseaseLeftRecycleAdapter leftadapter;
	private ImageButton disease_img_btn_back;
	private EditText edittext_search;
	
	private ListView disease_listview;
	/**
	 * Set on each successful type load; onItemClick(View,int) looks up the tapped type here by
	 * position.
	 */
	private List<DiseaseType> currentDataList;
	/**
	 * Created on first need, either after the types load or on the first type tap, and then
	 * reused.
	 */
	private DiseaseListAdapter rightadapter ;
	  public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	setContentView(R.layout.act_disease);
	    	initWidght();
	    }
	private void initWidght(){
		disease_recyclerview=(RecyclerView)this.findView(R.id.disease_recyclerview);
		disease_listview=(ListView) this.findView(R.id.disease_listview);
		disease_img_btn_back=(ImageButton)this.findView(R.id.disease_img_btn_back);
		edittext_search=(EditText) this.findView(R.id.disease_top_searchlayout).findViewById(R.id.edittext_search);
		edittext_search.setHint("疾病");
		edittext_search.setOnFocusChangeListener(this);
		disease_listview.setOnItemClickListener(this);
		disease_img_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		disease_recyclerview.setLayoutManager(linearLayoutManager);
    	disease_recyclerview.setHasFixedSize(true);
    	// Initial load of the types, which in turn loads the first type's diseases.
    	updateTypeData("");
	}

	@Override
	protected void leftBtnAction() {
		this.finish();
	}

	@Override
	protected void rightBtnAction() {
	}

	@Override
	public void onClick(View v) {

	}
	
	public void updateTypeData(String key){
		RequestParams params=new RequestParams();
		HttpUtil.post(DiseaseActivity.this, "interf/illness/illness!searchIllnessType.a",params, new BaseJsonHttpResponseHandler<List<DiseaseType>>() {

			@Override
			protected List<DiseaseType> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// Parses the "resultObj" node into a list of types.
				return JsonUtil.jsonString2Beans(JsonUtil.getNoteJson(rawJsonData , "resultObj"),DiseaseType.class);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<DiseaseType> response) {
				currentDataList=response;
				// A new left adapter is built for each reply, and its clicks are routed to this
				// activity.
				leftadapter=new DiseaseLeftRecycleAdapter(DiseaseActivity.this,response);
				leftadapter.setOnItemClickLitener(DiseaseActivity.this);
				disease_recyclerview.setAdapter(leftadapter);
				
				if(rightadapter==null){
					rightadapter = new DiseaseListAdapter(DiseaseActivity.this, android.R.layout.simple_list_item_1);        
					disease_listview.setAdapter(rightadapter);	
				}
				// Old diseases are removed before the first type's list is requested.
				rightadapter.clear();
				// load the illnesses of the first type, if any
				if(response!=null&&!response.isEmpty()){
					updateDiseaseList(response.get(0).getTypeid());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<DiseaseType> errorResponse) {
				// Failure is only logged; the left list is not filled.
				throwable.printStackTrace();
			}
		});
		
	}
	/**
	 * Shows a wait indicator that is closed either when the reply is parsed or on failure.
	 */
	private void updateDiseaseList(int typeid){
		showWait();
		RequestParams params=new RequestParams();
		params.put("typeid", typeid);
		HttpUtil.post(DiseaseActivity.this, "interf/illness/illness!getIllnessByTypeid.a",params, new BaseJsonHttpResponseHandler<List<DiseaseInfo>>() {
			@Override
			protected List<DiseaseInfo> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				closeWait();
				return JsonUtil.jsonString2Beans(JsonUtil.getNoteJson(rawJsonData , "resultObj"),DiseaseInfo.class);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<DiseaseInfo> response) {
				// Replaces the right list with the diseases of the requested type.
				rightadapter.clear();
				rightadapter.addAll(response);
				rightadapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<DiseaseInfo> errorResponse) {
				closeWait();
				throwable.printStackTrace();
			}
		});
	}
	@Override
	public void onItemClick(View view, int position) {
		if(rightadapter==null){
			rightadapter = new DiseaseListAdapter(this, android.R.layout.simple_list_item_1);        
			disease_listview.setAdapter(rightadapter);	
		}
		// Cleared right away so the previous type's diseases disappear while the new request runs.
		rightadapter.clear();
		updateDiseaseList(currentDataList.get(position).getTypeid());
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The box is only a trigger: gaining focus opens the search screen with query type 3 and
		// an empty tag name, then focus is dropped so the box does not stay focused.
		if(hasFocus){
			Intent intent=new Intent(this,CheckMoreSearchInfoActivity.class);
			intent.putExtra("querytype", 3);
			intent.putExtra("tagname", "");
			this.startActivity(intent);
			edittext_search.clearFocus();
			overridePendingTransition(-1,-1);
		}
	}
	
	public class DiseaseListAdapter extends ArrayAdapter<DiseaseInfo> {// 疾病右 list adapter
		private LayoutInflater mInflater;
		public DiseaseListAdapter(Context context, int resource) {
			super(context, resource);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void add(DiseaseInfo object) {
			super.add(object);
		}

		@Override
		public void addAll(Collection<? extends DiseaseInfo> collection) {
			super.addAll(collection);
		}

		@Override
		public void addAll(DiseaseInfo... items) {
			super.addAll(items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, but the two text views are looked up again on every call.
			if (convertView == null) {
				convertView =this.mInflater.inflate(R.layout.act_disease_listview_item, null);
			} 
			TextView disease_listview_item_illname=(TextView)convertView.findViewById(R.id.disease_listview_item_illname);
			TextView disease_listview_item_illdesc=(TextView)convertView.findViewById(R.id.disease_listview_item_illdesc);	
			DiseaseInfo info=this.getItem(position);
			disease_listview_item_illname.setText(info.getIllname());
			// A missing description is shown as empty so a recycled row does not keep the previous
			// disease's text.
			if(info.getIllsituation()!=null){
				disease_listview_item_illdesc.setText(info.getIllsituation());
			}else{
				disease_listview_item_illdesc.setText("");
			}
			return convertView;
		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the web screen with the disease's page address and its id passed as a string.
		DiseaseInfo info=rightadapter.getItem(position);
		Intent intent = new Intent();
		intent.setClass(this, WebCommonActivity.class);
		intent.setAction("com.zs.yytMobile.activity.disease");
		intent.putExtra("illhtmlfileurl", info.getIllhtmlfileurl());
		intent.putExtra("illid", ""+info.getIllid());
		this.startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		// The left adapter exists only after the types have loaded, hence the null check.
		if(leftadapter!=null){
			leftadapter.onDestroy();
		}
		super.onDestroy();
	}
	
}
