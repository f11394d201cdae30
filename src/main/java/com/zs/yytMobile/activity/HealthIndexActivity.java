/*
 * Lists health indicators from the server in a ListView and opens a web detail page for the tapped
 * item. initWidght wires the list, the back button and the search field, then calls loadData with
 * an empty key for the first list. The SearchEditLinearLayout listener reruns loadData with each
 * search key, and each successful load replaces the adapter's contents. Focusing the search field
 * hands searching over to CheckMoreSearchInfoActivity instead of typing in place.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.Healthtarget;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.view.SearchEditLinearLayout;

import java.util.Collection;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HealthIndexActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnFocusChangeListener {


	/**
	 * Holds the current results; onItemClick reads the tapped Healthtarget from it by position.
	 */
	HealthIndexAdapter adapter;

	private EditText edittext_search;
	private SearchEditLinearLayout healthindex_search;

	private ListView healthindex_listview;
	
	private ImageButton index_img_btn_back;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_healthindex);
		initWidght();
	}

	private void initWidght() {
		setTitle("健康指标");
		index_img_btn_back=(ImageButton)findView(R.id.index_img_btn_back);
		healthindex_listview = (ListView) findView(R.id.healthindex_listview);
		healthindex_search = (SearchEditLinearLayout) findView(R.id.healthindex_search);
		adapter = new HealthIndexAdapter(this, android.R.layout.simple_list_item_1);
		healthindex_listview.setAdapter(adapter);
		healthindex_listview.setOnItemClickListener(this);

		edittext_search = (EditText) healthindex_search
				.findViewById(R.id.edittext_search);

		edittext_search.setHint("指标");
		edittext_search.setOnFocusChangeListener(this);

		healthindex_search.setGetSearchDataListener(new SearchEditLinearLayout.GetSearchDataListener() {
			public void startingGetData(String searchKey) {
				loadData(searchKey);
			}
		});
		index_img_btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Initial load with an empty search key.
		loadData("");
	}

	private void loadData(String searchKey) {
		// The wait indicator shown here is closed in parseResponse and again in onFailure.
		showWait();
		RequestParams params = new RequestParams();
		params.put("searchKey", searchKey);
		HttpUtil.post(
				this,
				"/interf/healthtargetinterf/healthtargetinterf!queryHealthtarget.a",
				params, new BaseJsonHttpResponseHandler<List<Healthtarget>>() {

					@Override
					protected List<Healthtarget> parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						closeWait();
						// Converts the JSON "resultObj" node into a list of Healthtarget.
						return JsonUtil.jsonString2Beans(
								JsonUtil.getNoteJson(rawJsonData, "resultObj"),
								Healthtarget.class);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							List<Healthtarget> errorResponse) {
						throwable.printStackTrace();
						closeWait();
						Toast.makeText(HealthIndexActivity.this, "加载失败，请重试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, List<Healthtarget> response) {
						// Clearing before adding makes a new search replace earlier results
						// instead of appending to them.
						adapter.clear();
						adapter.addAll(response);
						adapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	protected void leftBtnAction() {
		finish();
	}

	@Override
	protected void rightBtnAction() {

	}

	/**
	 * Gaining focus opens CheckMoreSearchInfoActivity with query type 6 and an empty tag name;
	 * clearing focus afterwards lets a later tap on the field fire this again.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			Intent intent = new Intent(this, CheckMoreSearchInfoActivity.class);
			intent.putExtra("querytype", 6);
			intent.putExtra("tagname", "");
			startActivity(intent);
			edittext_search.clearFocus();
			overridePendingTransition(-1, -1);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Healthtarget target = adapter.getItem(position);
		Intent intent = new Intent(this, WebCommonActivity.class);
		// Passes the item's HTML file URL and target id, tagged with the healthindex action, to
		// WebCommonActivity.
		intent.putExtra("targethtmlfileurl", target.getTargethtmlfileurl());
		intent.putExtra("targetid", target.getTargetid());
		intent.setAction("com.zs.yytMobile.activity.healthindex");
		startActivity(intent);
	}

	/**
	 * Rows use the symptom-list item layout and show only the target name.
	 */
	public class HealthIndexAdapter extends ArrayAdapter<Healthtarget> {

		private LayoutInflater mInflater;

		public HealthIndexAdapter(Context context, int resource) {
			super(context, resource);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * These overrides only delegate to ArrayAdapter and change no behavior.
		 */
		public void add(Healthtarget object) {
			super.add(object);
		}

		public void addAll(Collection<? extends Healthtarget> collection) {
			super.addAll(collection);
		}

		public void addAll(Healthtarget... items) {
			super.addAll(items);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the ListView supplies one and inflates a new one only
			// when none is given.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.act_symptomlist_listview_item, null);
			}

			TextView listview_symptomname = (TextView) convertView
					.findViewById(R.id.listview_symptomname);

			Healthtarget info = getItem(position);

			listview_symptomname.setText(info.getTargetname());
			return convertView;

		}

	}

}
