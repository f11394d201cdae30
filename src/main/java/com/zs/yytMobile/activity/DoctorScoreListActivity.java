/*
 * Shows a doctor's score entries for the month named by the "month" intent extra. setupViews binds
 * a ListView to a ScoreAdapter and then calls loadScores, which posts the token, user id and month
 * to the server. A reply with resultCode 0 and at least one entry replaces the adapter's contents.
 * A nonzero code or a transport failure shows the network-error snackbar instead. Each row shows
 * the entry's date, its detail text and its score value.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import com.zs.yytMobile.util.Util;
import android.util.Log;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.DoctorScoreMonthBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 医生积分详情列表
 * 
 */
public class DoctorScoreListActivity extends BaseActivity {
	private LayoutInflater inflater;
	private ListView listView;
	private ScoreAdapter adapter;
	/**
	 * Replaced in setupViews by the intent extra, which is null if the caller did not supply one.
	 */
	private String month="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_doctorscore_list);
		setupViews();
	}

	private void setupViews() {
		setTitle("我的积分");
		setLeftBtnImg(R.drawable.ic_back);
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		inflater = LayoutInflater.from(this);
		listView = (ListView) findView(R.id.scorelist);
		month = getIntent().getStringExtra("month");
		adapter = new ScoreAdapter(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		// Called after the adapter is attached, so the response can fill the list directly.
		loadScores();
	}


	@Override
	protected void leftBtnAction() {
		finish();
	}

	@Override
	protected void rightBtnAction() {
		
	}

	/**
	 * 加载指定月份的积分明细
	 */
	private void loadScores() {
		RequestParams rp = new RequestParams();
		rp.put("token", app.userBean.getToken());
		rp.put("userid", app.userBean.getUserid());
		rp.put("monthdate", month);
		HttpUtil.post(this, "interf/consultdoctor/consultdoctorAction!queryDoctorScoreDetail.a", rp, new BaseJsonHttpResponseHandler<ArrayList<DoctorScoreMonthBean>>() {
			@Override
			protected ArrayList<DoctorScoreMonthBean> parseResponse(String responseString, boolean fromCache) throws Throwable {
				Log.i("APA", "LINE113:" + responseString);
				return (ArrayList<DoctorScoreMonthBean>) JsonUtil.jsonString2Beans(JsonUtil.getNoteJson(responseString, "resultObj"), DoctorScoreMonthBean.class);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString,ArrayList<DoctorScoreMonthBean> result) {
				int code = JsonUtil.getNoteInt(responseString, "resultCode");
				// An empty result leaves whatever rows the adapter already holds, which is none on
				// first load.
				if (code == 0 && !Util.isEmpty(responseString) && result.size() > 0) {
					// Clearing first makes the result replace the rows instead of appending to
					// them.
					adapter.clear();
					adapter.addAll(result);
					adapter.notifyDataSetChanged();
				}
				// A nonzero resultCode shows the same network-error text as a transport failure.
				if(code != 0){
					SnackbarManager.show(Snackbar.with(DoctorScoreListActivity.this).text(constants.netWorkError).textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String responseString,ArrayList<DoctorScoreMonthBean> t) {
				SnackbarManager.show(Snackbar.with(DoctorScoreListActivity.this).text(constants.netWorkError).textColor(Color.parseColor("#ffffffff"))
						.color(Color.parseColor("#82d997"))
						.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
						.position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
			}
		});
	}

	/**
	 * Adapter over the month's score entries, drawing each row from its own item layout.
	 */
	class ScoreAdapter extends ArrayAdapter<DoctorScoreMonthBean> {
		public ScoreAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public void add(DoctorScoreMonthBean object) {
			super.add(object);
		}

		@Override
		public void addAll(Collection<? extends DoctorScoreMonthBean> collection) {
			super.addAll(collection);
		}

		@Override
		public void addAll(DoctorScoreMonthBean... items) {
			super.addAll(items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DoctorScoreMonthBean item = getItem(position);
			// A recycled row skips inflation; every field is set again below, so no values from an
			// earlier item remain.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.listview_item_scoremonth_detail_doctor, null);
			}
			TextView day = (TextView) convertView.findViewById(R.id.scoreinfo_listview_scoredate);
			TextView scoredetail = (TextView) convertView.findViewById(R.id.scoreinfo_listview_scoredate_detail);
			TextView value = (TextView) convertView.findViewById(R.id.scoreinfo_listview_scorevalue);
			// Keeps the text before the first space, so a stored value "day time" shows "day"; a
			// value with no space is shown whole.
			day.setText("" + item.getScoredate().split(" ")[0]);
			// Entries with no detail text get a fixed label instead.
			if (item.getScoredetail() == null) {
				scoredetail.setText("注册新用户赠送积分");
			} else {
				scoredetail.setText("" + item.getScoredetail());
			}
			// Concatenating with "" hands setText a String, so a numeric value is never taken as a
			// resource id.
			value.setText("" + item.getScorevalue());
			return convertView;
		}

		@Override
		public DoctorScoreMonthBean getItem(int position) {
			return super.getItem(position);
		}
	}
}
