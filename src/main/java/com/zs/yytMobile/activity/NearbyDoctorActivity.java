/*
 * Lists doctors near the user's stored longitude and latitude, optionally limited to 10 or 50 km.
 * onCreate binds the views, sets up the RecyclerView over the shared data list, and fetches with
 * no distance limit. Tapping the sort area toggles a CheckboxListDialog; its choice comes back
 * through startingGetData, which relabels the category text and fetches again. Each reply replaces
 * the list or shows a snackbar, and tapping a row opens DoctorInfoActivity with that doctor.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.NearbyDoctorRecycleAdapter;
import com.zs.yytMobile.bean.DoctorInfoBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.view.CheckboxListDialog;
import com.zs.yytMobile.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * 附近的医生
 */
public class NearbyDoctorActivity extends BaseActivity implements NearbyDoctorRecycleAdapter.OnItemClickLitener,
		View.OnClickListener, CheckboxListDialog.GetDataListener {
	private Context context;
	private RecyclerView nearby_doctor_recyclerview;

	private ImageButton nearby_doctor_img_btn_back;// 返回
	private TextView nearby_doctor_tv_category;// 类别
	private RelativeLayout nearby_doctor_relative_sort;// 排序

	private CheckboxListDialog checkboxListDialog;

	/**
	 * Dialog choices. The index passed back to startingGetData selects both the label shown and
	 * the distance, in order 0, 10 and 50 km.
	 */
	private final String[] products = { "全部", "10km", "50km" };

	private ArrayList<DoctorInfoBean> data;
	private NearbyDoctorRecycleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_nearby_doctor);
		context = this;

		getWidget();
		initWidget();

		if (isLogin()) {
			showWait(true, "正在获取医师信息");
			getNearbyDoctorList(0);
		} else {
			showWarn();
		}
	}

	@Override
	protected void leftBtnAction() {
	}

	@Override
	protected void rightBtnAction() {
	}

	private void getWidget() {
		nearby_doctor_recyclerview = (RecyclerView) findView(R.id.nearby_doctor_recyclerview);

		nearby_doctor_img_btn_back = (ImageButton) findView(R.id.nearby_doctor_img_btn_back);
		nearby_doctor_tv_category = (TextView) findView(R.id.nearby_doctor_tv_category);
		nearby_doctor_relative_sort = (RelativeLayout) findView(R.id.nearby_doctor_relative_sort);

		// The dialog height is the screen height divided by 3.2 and truncated to int; for example,
		// 1920 gives 600.
		checkboxListDialog = new CheckboxListDialog(this, products,
				(int) (constants.device_h / 3.2), true);
	}

	private void initWidget() {
		nearby_doctor_img_btn_back.setOnClickListener(this);
		nearby_doctor_relative_sort.setOnClickListener(this);
		data = new ArrayList<DoctorInfoBean>();
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		nearby_doctor_recyclerview.setLayoutManager(linearLayoutManager);
		// Tells RecyclerView that adapter changes do not alter the size of the view itself.
		nearby_doctor_recyclerview.setHasFixedSize(true);
		// The adapter shares data with the response callbacks, which refill the list and then
		// notify.
		adapter = new NearbyDoctorRecycleAdapter(context, data);
		adapter.setOnItemClickLitener(this);// 设置点击事件
		nearby_doctor_recyclerview.addItemDecoration(new DividerItemDecoration(this,
				1));// 设置列表分割线
		nearby_doctor_recyclerview.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		// Cancels, through HttpUtil, the requests tied to this activity's context before teardown.
		HttpUtil.cancelHttpRequests(context, true);
		super.onDestroy();
	}

	/**
	 * distance is in km. A value of 0 or less leaves the field out, which is how the all choice is
	 * sent.
	 */
	private void getNearbyDoctorList(int distance) {
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("phonenumber", app.userBean.getPhonenumber());
		params.put("token", app.userBean.getToken());
		params.put("longitude", app.userBean.getLongitude());
		params.put("latitude", app.userBean.getLatitude());
		if (distance > 0) {
			params.put("distance", distance);
		}

		HttpUtil.post(context, "interf/hospital/hospitalInfoAction!nearDoctor.a", params,
				new BaseJsonHttpResponseHandler<List<DoctorInfoBean>>() {

					// No request number is kept here, so each reply that arrives replaces the
					// list, whichever selection it was for.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, List<DoctorInfoBean> response) {
						closeWait();
						if (!Util.isEmpty(rawJsonResponse)) {
							int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
							if (code == 0 && response != null && response.size() > 0) {
								data.clear();
								data.addAll(response);
								adapter.notifyDataSetChanged();
							} else if (code == 0) {
								data.clear();
								adapter.notifyDataSetChanged();
								SnackbarManager.show(
										Snackbar.with(context).text("附近暂无医师...")
												.textColor(Color.parseColor("#ffffffff"))
												.color(Color.parseColor("#82d997"))
												.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
												.position(Snackbar.SnackbarPosition.BOTTOM)
												.backgroundDrawable(
														R.drawable.shape_green_none_corners_border));
							} else {
								SnackbarManager.show(
										Snackbar.with(context).text(constants.netWorkError)
												.textColor(Color.parseColor("#ffffffff"))
												.color(Color.parseColor("#82d997"))
												.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
												.position(Snackbar.SnackbarPosition.BOTTOM)
												.backgroundDrawable(
														R.drawable.shape_green_none_corners_border));
							}
						} else {
							SnackbarManager
									.show(Snackbar
											.with(context)
											.text(constants.netWorkError)
											.textColor(Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
											.position(Snackbar.SnackbarPosition.BOTTOM)
											.backgroundDrawable(
													R.drawable.shape_green_none_corners_border));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String rawJsonData, List<DoctorInfoBean> errorResponse) {
						closeWait();
						SnackbarManager.show(
								Snackbar.with(context).text(constants.netWorkError)
										.textColor(Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(
												R.drawable.shape_green_none_corners_border));
					}

					@Override
					protected List<DoctorInfoBean> parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						List<DoctorInfoBean> beanList = null;
						// Returns null unless the request succeeded, the body is non-empty and
						// resultCode is 0.
						if (!isFailure && !Util.isEmpty(rawJsonData)) {
							int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
							if (code == 0) {
								beanList = JsonUtil.parserArray(rawJsonData, "resultObj",
										DoctorInfoBean.class);
							}
						}
						return beanList;
					}

				});
	}

	@Override
	public void onItemClick(View view, int position) {
		Intent intent = new Intent(context, DoctorInfoActivity.class);
		// putExtra accepts a bean only through its Serializable or Parcelable overloads, so
		// DoctorInfoBean is one of those; position indexes the same list the adapter shows.
		intent.putExtra("data", data.get(position));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v == nearby_doctor_img_btn_back) {
			finish();
		} else if (v == nearby_doctor_relative_sort) {
			// The same area both opens and closes the dialog.
			if (!checkboxListDialog.isShowing()) {
				checkboxListDialog.show();
			} else {
				checkboxListDialog.dismiss();
			}
		}
	}

	@Override
	public void startingGetData(int position) {
		// 0表示全部 1表示10km 2表示50km
		int distance = 0;
		// The array is indexed before the switch, so a position outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException here.
		String selected = products[position];
		nearby_doctor_tv_category.setText(selected);

		switch (position) {
		case 0:
			distance = 0;
			break;
		case 1:
			distance = 10;
			break;
		case 2:
			distance = 50;
			break;
		}

		// Closes the dialog if it is still open before the new fetch starts.
		if (checkboxListDialog.isShowing()) {
			checkboxListDialog.dismiss();
		}

		if (isLogin()) {
			showWait(true, "正在获取医师信息");
			getNearbyDoctorList(distance);
		} else {
			showWarn();
		}
	}

	@Override
	public Context getContext() {
		// Hands the activity itself to the dialog as its context.
		return context;
	}

}
