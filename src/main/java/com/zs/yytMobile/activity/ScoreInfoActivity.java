/*
 * Shows the logged-in user's points history. The list is loaded from the server by user id, and
 * three totals are shown: points gained, points spent and a total the server returns.
 * parseResponse pulls the total and the record list out of the JSON. onSuccess refills the adapter
 * and adds up the gains and costs by score type. ScoreInfoAdapter draws each record with its date,
 * a label and a signed, coloured value.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.Scoreinfo;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 积分消费界面
 */
public class ScoreInfoActivity extends BaseActivity {

	private ListView scoreinfo_listview;
	ScoreInfoAdapter adapter;
	private TextView scoreinfo_txt_add, scoreinfo_txt_sub,
			scoreinfo_txt_surplus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_scoreinfo);
		initWidght();
	}

	private void initWidght() {
		setTitle("我的积分");
		setLeftBtnImg(R.drawable.ic_back);
		findView(R.id.title_bar).setVisibility(View.VISIBLE);

		scoreinfo_listview = (ListView) findView(R.id.scoreinfo_listview);
		scoreinfo_txt_add = (TextView) findView(R.id.scoreinfo_txt_add);
		scoreinfo_txt_sub = (TextView) findView(R.id.scoreinfo_txt_sub);
		scoreinfo_txt_surplus = (TextView) findView(R.id.scoreinfo_txt_surplus);
		adapter = new ScoreInfoAdapter(this,
				android.R.layout.simple_list_item_1);
		scoreinfo_listview.setAdapter(adapter);
		loadData();
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		HttpUtil.post(this,
				"interf/user/userAction!queryscoreinfoList.a", params,
				new BaseJsonHttpResponseHandler<List<Scoreinfo>>() {
					// Filled in by parseResponse, which runs before onSuccess, so onSuccess can
					// show it as the remaining total.
					int total;

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, List<Scoreinfo> response) {
						// Type 1 records add to the gained total and every other type adds to the
						// spent total. For example, records (type 1, 10), (type 1, 5) and (type 2,
						// 3) give add = 15 and sub = 3.
						int add = 0;
						int sub = 0;
						scoreinfo_txt_surplus.setText("" + total);
						// Cleared before refilling, so a reload does not duplicate rows. If the
						// response is null, the list stays empty and both totals show 0.
						adapter.clear();
						if (response != null) {
							for (int i = 0; i < response.size(); i++) {
								if (response.get(i).getScoretype().intValue() == 1) {
									add += response.get(i).getScorevalue()
											.intValue();
								} else {
									sub += response.get(i).getScorevalue()
											.intValue();
								}
								adapter.add(response.get(i));
							}
						}

						scoreinfo_txt_add.setText("" + add);
						scoreinfo_txt_sub.setText("" + sub);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							List<Scoreinfo> errorResponse) {
						// Logs the error and tells the user. The totals and the list keep whatever
						// they showed before.
						throwable.printStackTrace();
						Toast.makeText(ScoreInfoActivity.this, "积分记录加载失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					protected List<Scoreinfo> parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						// The total is read from the top-level "total" field, and the records come
						// from the "resultObj" JSON.
						total = JsonUtil.getNoteInt(rawJsonData, "total");
						return JsonUtil.jsonString2Beans(
								JsonUtil.getNoteJson(rawJsonData, "resultObj"),
								Scoreinfo.class);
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
	 * The layout passed to the constructor is not used for rows: getView inflates its own item
	 * layout for each row.
	 */
	public class ScoreInfoAdapter extends ArrayAdapter<Scoreinfo> {
		private LayoutInflater mInflater;
		private SimpleDateFormat sdf;

		public ScoreInfoAdapter(Context context, int resource) {
			super(context, resource);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			sdf = new SimpleDateFormat("yyyy-MM-dd");
		}

		@Override
		public void add(Scoreinfo object) {
			super.add(object);
		}

		@Override
		public void addAll(Collection<? extends Scoreinfo> collection) {
			super.addAll(collection);
		}

		@Override
		public void addAll(Scoreinfo... items) {
			super.addAll(items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when the list passes one in, and inflates a new row only
			// when it does not.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.act_scoreinfo_listview_item, null);
			}
			TextView scoreinfo_listview_scoredate = (TextView) convertView
					.findViewById(R.id.scoreinfo_listview_scoredate);
			TextView scoreinfo_listview_scoretype = (TextView) convertView
					.findViewById(R.id.scoreinfo_listview_scoretype);
			TextView scoreinfo_listview_scorevalue = (TextView) convertView
					.findViewById(R.id.scoreinfo_listview_scorevalue);

			Scoreinfo info = getItem(position);
			Date d = info.getScoredate();
			// Dates are shown as year-month-day and the time of day is dropped.
			scoreinfo_listview_scoredate.setText(sdf.format(d));

			// Uses the same type rule as the totals: type 1 is shown as a gain with "+" in light
			// green, and all other types as a cost with "-" in red.
			if (info.getScoretype().intValue() == 1) {
				scoreinfo_listview_scoretype.setText("购药送积分");
				scoreinfo_listview_scorevalue.setText("+"
						+ info.getScorevalue());
				scoreinfo_listview_scorevalue.setTextColor(getResources()
						.getColor(R.color.lightgreen));
			} else {
				scoreinfo_listview_scoretype.setText("购药消费积分");
				scoreinfo_listview_scorevalue.setText("-"
						+ info.getScorevalue());
				scoreinfo_listview_scorevalue.setTextColor(getResources()
						.getColor(R.color.red_btn_bg_color));
			}
			return convertView;
		}
	}
}
