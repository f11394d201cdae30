/*
 * Shows a doctor's points: the total received, the remaining count and a list of monthly score
 * entries. The list is fetched from the server once, when the screen is created. A successful
 * response fills the header texts and replaces the list, and tapping a month opens
 * DoctorScoreListActivity for that month. The scores field and the adapter's items are replaced
 * together, because getView and the click handler index into scores while the adapter's own items
 * set the row count.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.Snackbar;

import com.zs.yytMobile.util.Util;
import android.util.Log;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.DoctorScoreBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ScoreDoctorActivity extends BaseActivity {

	ListView scoreListView;
	TextView addScoreText;
	TextView subText;
	TextView surplusText;
	/**
	 * Backing list for row binding and clicks; it must hold the same items as the adapter, since
	 * rows are read from it by position.
	 */
	ArrayList<DoctorScoreBean> scores;
	ScoreAdapter adapter;
	LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_scoreinfo);
		initViews();
	}

	private void initViews() {
		setTitle("我的积分");
		setLeftBtnImg(R.drawable.ic_back);
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		inflater = LayoutInflater.from(this);
		scores = new ArrayList<DoctorScoreBean>();
		scoreListView = (ListView) findView(R.id.scoreinfo_listview);

		subText = (TextView) findView(R.id.scoreinfo_txt_sub);
		surplusText = (TextView) findView(R.id.scoreinfo_txt_surplus);
		addScoreText = (TextView) findView(R.id.scoreinfo_txt_add);

		// The layout id only satisfies the ArrayAdapter constructor; getView inflates its own row
		// layout instead.
		adapter = new ScoreAdapter(this, android.R.layout.simple_list_item_1);
		scoreListView.setAdapter(adapter);

		loadScores();

		scoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ScoreDoctorActivity.this,
						DoctorScoreListActivity.class);
				// Passes the tapped entry's month to the detail screen.
				intent.putExtra("month", scores.get(position).getMonthdate());
				startActivity(intent);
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
	 * Sends the user's token and id. parseResponse pulls resultObj.scoreList out of the response
	 * into DoctorScoreBean objects, which onSuccess then receives as response.
	 */
	private void loadScores() {
		RequestParams params = new RequestParams();
		params.put("token", app.userBean.getToken());
		params.put("userid", app.userBean.getUserid());

		HttpUtil.post(this,
				"interf/consultdoctor/consultdoctorAction!queryDoctorScoreList.a",
				params, new BaseJsonHttpResponseHandler<ArrayList<DoctorScoreBean>>() {

					@Override
					protected ArrayList<DoctorScoreBean> parseResponse(String responseString,
							boolean isFailure) throws Throwable {
						Log.i("APA", "LINE94:" + responseString);

						String scoreListJsonString = JsonUtil
								.getNoteJson(JsonUtil.getNoteJson(
										responseString, "resultObj"),
										"scoreList");
						return (ArrayList<DoctorScoreBean>) JsonUtil
								.jsonString2Beans(scoreListJsonString,
										DoctorScoreBean.class);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString,
							ArrayList<DoctorScoreBean> response) {
						// Header values are shown only when resultCode is 0 and the text is
						// non-empty. receiveScore comes from resultObj, while the remaining count
						// is taken from the locally held user bean, not from this response.
						int resultCode = JsonUtil.getNoteInt(
								responseString, "resultCode");
						if (resultCode == 0) {
							if (!Util.isEmpty(responseString)) {
								String resultObj = JsonUtil.getNoteJson(
										responseString, "resultObj");
								int receiveScore = JsonUtil.getNoteInt(
										resultObj, "receiveScore");
								addScoreText.setText(receiveScore + "");
								surplusText.setText(app.userBean.getScorecnt()+"");
							}
						}
						// An empty list leaves the earlier rows and scores in place.
						if (response.size() > 0) {
							scores = response;
							adapter.clear();
							adapter.addAll(scores);
							adapter.notifyDataSetChanged();
						}
					}

					// Any failure shows the shared network error text as a short snackbar.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String responseString,
							ArrayList<DoctorScoreBean> response) {
						SnackbarManager.show(Snackbar
								.with(ScoreDoctorActivity.this)
								.text(constants.netWorkError)
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
								.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
								.position(Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(
										R.drawable.shape_green_none_corners_border));
					}

				});
	}

	/**
	 * The add and addAll overrides only forward to ArrayAdapter, so items still reach its internal
	 * list and its row count.
	 */
	class ScoreAdapter extends ArrayAdapter<DoctorScoreBean> {

		public ScoreAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public void add(DoctorScoreBean object) {
			super.add(object);
		}

		@Override
		public void addAll(Collection<? extends DoctorScoreBean> collection) {
			super.addAll(collection);
		}

		@Override
		public void addAll(DoctorScoreBean... items) {
			super.addAll(items);
		}

		/**
		 * Rows are read from scores, not from the adapter's own items. Each bound view shows the
		 * month and that month's score count as text, inflating a row only when none is recycled.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DoctorScoreBean bean = scores.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_item_scoreinfo_doctor, null);
			}
			TextView scoredateText = (TextView) convertView
					.findViewById(R.id.scoreinfo_listview_scoredate);
			TextView scorevalueText = (TextView) convertView
					.findViewById(R.id.scoreinfo_listview_scorevalue);
			scoredateText.setText(bean.getMonthdate() + "");
			scorevalueText.setText(bean.getScorecnt() + "");
			return convertView;
		}
	}

}
