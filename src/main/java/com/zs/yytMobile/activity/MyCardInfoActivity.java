/*
 * Shows the logged-in user's card usage: a list of usage entries and summary counts. onCreate
 * posts the user's credentials to the card-usage endpoint behind a wait dialog, or calls
 * showWarn() when not logged in. parseResponse turns a resultCode 0 reply's resultObj into a
 * MyCardInfoBean. onSuccess passes that bean to initWidght, and each other outcome closes the wait
 * dialog and shows a snackbar.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.MyCardInfoListViewAdapter;
import com.zs.yytMobile.bean.MyCardInfoBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public class MyCardInfoActivity extends BaseActivity {

	private Context context;

	private TextView my_card_info_tv_all;
	private TextView my_card_info_tv_patient;
	private TextView my_card_info_tv_this_month;
	private TextView my_card_info_tv_last_month;
	private ListView my_card_info_listview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_card_info);
		context = this;
		setTitle("我的问医卡");
		setLeftBtnImg(R.drawable.ic_back);
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		getWidget();
		if(isLogin()){
			showWait(true, "正在获取您的问医卡信息...");
			queryCard();
		}else{
			showWarn();
		}
	}

	/**
	 * Must run before queryCard, since initWidght writes to these views when the reply arrives.
	 */
	private void getWidget() {
		my_card_info_listview = (ListView)findView(R.id.my_card_info_listview);
		my_card_info_tv_all = (TextView)findView(R.id.my_card_info_tv_all);
		my_card_info_tv_patient = (TextView)findView(R.id.my_card_info_tv_patient);
		my_card_info_tv_this_month = (TextView)findView(R.id.my_card_info_tv_this_month);
		my_card_info_tv_last_month = (TextView)findView(R.id.my_card_info_tv_last_month);
	}

	/**
	 * Fills the list from the bean's usage entries and each summary label as "month count/week
	 * count", e.g. 3 monthly and 2 weekly cards give "3/2".
	 */
	private void initWidght(MyCardInfoBean myCardInfoBean){

		MyCardInfoListViewAdapter adapter = new MyCardInfoListViewAdapter(context, (ArrayList) myCardInfoBean.getUsedesc());
		my_card_info_listview.setAdapter(adapter);
		my_card_info_tv_all.setText(myCardInfoBean.getAllMonthCardCnt()+"/"
				+myCardInfoBean.getAllWeekCardCnt());
		// Appending "" turns the count into text before setText.
		my_card_info_tv_patient.setText(myCardInfoBean.getPatientCnt()+"");
		my_card_info_tv_this_month.setText(myCardInfoBean.getCurMonthCardCnt()+"/"
				+myCardInfoBean.getCurWeekCardCnt());
		my_card_info_tv_last_month.setText(myCardInfoBean.getLastMonthCardCnt()+"/"
				+myCardInfoBean.getLastWeekCardCnt());
	}

	private void queryCard(){
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("phonenumber", app.userBean.getPhonenumber());
		params.put("token", app.userBean.getToken());
		HttpUtil.post(context, "interf/askdoctor/askdoctor!getCardUseDesc.a", params, new BaseJsonHttpResponseHandler<MyCardInfoBean>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, MyCardInfoBean response) {
				// Closes the wait dialog first, so it goes away on every success path, including
				// the error messages.
				closeWait();
				if(!Util.isEmpty(rawJsonResponse)){
					int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
					// Three outcomes: a parsed bean fills the screen; resultCode 0 with no bean
					// (resultObj missing or not parsed) shows the zero-cards message; any other
					// code shows the network-error text.
					if(response!=null&&code==0){
						initWidght(response);
					}else if(code==0){
						SnackbarManager.show(Snackbar.with(context)
								.text("您的问医卡数量为0")
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
				                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
				                .position(Snackbar.SnackbarPosition.BOTTOM)
				                .backgroundDrawable(R.drawable.shape_green_none_corners_border)
								);
					}else{
						SnackbarManager.show(Snackbar.with(context)
								.text(app.constants.netWorkError)
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
				                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
				                .position(Snackbar.SnackbarPosition.BOTTOM)
				                .backgroundDrawable(R.drawable.shape_green_none_corners_border)
								);
					}
				}else{
					SnackbarManager.show(Snackbar.with(context)
							.text(app.constants.netWorkError)
							.textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
			                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
			                .position(Snackbar.SnackbarPosition.BOTTOM)
			                .backgroundDrawable(R.drawable.shape_green_none_corners_border)
							);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData, MyCardInfoBean errorResponse) {
				closeWait();
				SnackbarManager.show(Snackbar.with(context)
						.text(app.constants.netWorkError)
						.textColor(Color.parseColor("#ffffffff"))
						.color(Color.parseColor("#82d997"))
		                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
		                .position(Snackbar.SnackbarPosition.BOTTOM)
		                .backgroundDrawable(R.drawable.shape_green_none_corners_border)
						);
			}

			// Parses resultObj only when the request succeeded, the body is non-empty and
			// resultCode is 0. Otherwise it returns null, which onSuccess then handles.
			@Override
			protected MyCardInfoBean parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				MyCardInfoBean bean = null;
				if(!isFailure){
					if(!Util.isEmpty(rawJsonData)){
						int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
						if(code==0){
							bean = JsonUtil.parserObject(rawJsonData, "resultObj", MyCardInfoBean.class);
						}
					}
				}
				return bean;
			}
		});
	}

	@Override
	protected void leftBtnAction() {
		// Unlike ModifyUserInfoActivity, no result code is set before finishing.
		finish();
	}

	@Override
	protected void rightBtnAction() {

	}

}
