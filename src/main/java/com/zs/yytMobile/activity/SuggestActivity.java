/*
 * Collects a feedback text from the edit box and posts it, together with the user id, to the
 * feedback interface. A confirm click runs checkUploadData, which trims the text, rejects it if
 * empty and stores it in content; only then are the wait dialog and uploadUserSuggest started,
 * because the upload reads that field. The inner handler closes the wait dialog and shows a
 * snackbar for success or failure. Pending requests for this context are cancelled in onDestroy.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zs.yytMobile.R;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public class SuggestActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Set to the activity in onCreate, before any click can happen, so snackbars and HTTP calls
	 * made from the inner handler have a context.
	 */
	private Context context;
	/** 确认按钮 */
	private Button suggest_btn_confirm;
	/** 返回按钮 */
	private ImageButton suggest_img_btn_back;
	/** 意见填写栏  */
	private EditText suggest_edit;
	/** 提交内容 */
	private String content;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_suggest);
		context = this;
		
		// getWidget must come first, because initWidget attaches listeners to the fields it fills.
		getWidget();
		initWidget();
	}
	/**
	 * 获取控件
	 */
	private void getWidget() {
		suggest_btn_confirm =(Button)findView(R.id.suggest_btn_confirm);
		suggest_img_btn_back =(ImageButton)findView(R.id.suggest_img_btn_back);
		suggest_edit=(EditText)findView(R.id.suggest_edit);
	}
	/**
	 * 添加事件
	 */
	private void initWidget() {
		suggest_btn_confirm.setOnClickListener(this);
		suggest_img_btn_back.setOnClickListener(this);
	}
	@Override
	protected void leftBtnAction() {
	}
	@Override
	protected void rightBtnAction() {
	}
	/**
	 * 当界面销毁的时候的要执行
	 */
	@Override
	protected void onDestroy() {
		//取消正在执行的请求
		HttpUtil.cancelHttpRequests(context, true);
		super.onDestroy();
	}
	
	/**
	 * parseResponse returns null, so the response argument is always null and only the raw
	 * jsonResult string is read.
	 */
	class MyAsnycHttpResponseHandler extends BaseJsonHttpResponseHandler<Object>{

		@Override
		public void onSuccess(int statusCode, Header[] headers, String jsonResult,
				Object response) {
			// Closing the wait dialog first dismisses the spinner opened in onClick whatever the
			// outcome.
			closeWait();
			if(!Util.isEmpty(jsonResult)){
				//获取返回结果
				int resultCode=JsonUtil.getNoteInt(jsonResult, "resultCode");
				// Only resultCode 0 counts as success; any other value gives the failure message.
				// On success the box is cleared, so the same text is not sent twice.
				if(resultCode==0){
					//在编辑框中清空信息
					suggest_edit.setText("");
					
					SnackbarManager.show(
							Snackbar.with(context)
						    .text("感谢您的反馈信息")
						    .textColor(Color.parseColor("#ffffffff"))
						    .color(Color.parseColor("#82d997"))
						    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
						    .position(Snackbar.SnackbarPosition.BOTTOM)
						    .backgroundDrawable(R.drawable.shape_green_none_corners_border)
						    );
				}else{
					SnackbarManager.show(
							Snackbar.with(context)
						    .text("提交信息失败")
						    .textColor(Color.parseColor("#ffffffff"))
						    .color(Color.parseColor("#82d997"))
						    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
						    .position(Snackbar.SnackbarPosition.BOTTOM)
						    .backgroundDrawable(R.drawable.shape_green_none_corners_border)
						    );
				}
				
			}else{
				// An empty reply body is treated the same as a failed submission.
				SnackbarManager.show(
						Snackbar.with(context)
					    .text("提交信息失败")
					    .textColor(Color.parseColor("#ffffffff"))
					    .color(Color.parseColor("#82d997"))
					    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
					    .position(Snackbar.SnackbarPosition.BOTTOM)
					    .backgroundDrawable(R.drawable.shape_green_none_corners_border)
					    );
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				String rawJsonData, Object errorResponse) {
			// Network or HTTP errors also close the spinner before the failure snackbar.
			closeWait();
			SnackbarManager.show(
					Snackbar.with(context)
				    .text("提交信息失败")
				    .textColor(Color.parseColor("#ffffffff"))
				    .color(Color.parseColor("#82d997"))
				    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
				    .position(Snackbar.SnackbarPosition.BOTTOM)
				    .backgroundDrawable(R.drawable.shape_green_none_corners_border)
				    );
		}

		@Override
		protected Object parseResponse(String jsonResult, boolean isfailure) throws Throwable {
			return null;
		}
		
	}
	
	/**
	 * 上传用户的反馈信息
	 */
	private void uploadUserSuggest() {
		// The form keys use a "feedback." prefix: userid from the app's user bean and
		// feedbackcontent from the checked text.
		RequestParams params=new RequestParams();
		params.put("feedback.userid",app.userBean.getUserid());//传入用户的ID
		params.put("feedback.feedbackcontent",content);//反馈信息的内容
		MyAsnycHttpResponseHandler mResponseHandler=new MyAsnycHttpResponseHandler();
		String urlString= "interf/feedbackinterf/feedbackinterf!insertSelective.a";
		HttpUtil.post(context,urlString, params, mResponseHandler);
	}
	/**
	 * 检查数据
	 */
	private boolean checkUploadData() {
		boolean check=true;
		// The trimmed text goes into the shared content field, so input of only spaces becomes ""
		// and is rejected here.
		content =suggest_edit.getText().toString().trim();
		//如果内容为空的提示不能为空
		if("".equals(content)){
			SnackbarManager.show(
					Snackbar.with(context)
				    .text("请填写信息")
				    .textColor(Color.parseColor("#ffffffff"))
				    .color(Color.parseColor("#82d997"))
				    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
				    .position(Snackbar.SnackbarPosition.BOTTOM)
				    .backgroundDrawable(R.drawable.shape_green_none_corners_border)
				    );
			suggest_edit.requestFocus();
			return false;
		}
		return check;//检查信息是否符合要求
	}
	@Override
	public void onClick(View v) {
		// Ignores the click when Util.isFastDoubleClick reports it as a repeat, so one tap cannot
		// start two uploads.
		if(Util.isFastDoubleClick()){
			//防止连续点击
			return;
		}
		if(v==suggest_btn_confirm){
			//点击确定按钮确定上传信息
			if(checkUploadData()){
				//检查上传数据无误,上传信息
				showWait(true,"正在提交信息...");//显示转圈圈
				uploadUserSuggest();//上传数据
			}
		}else if(v==suggest_img_btn_back){
			finish();
		}
		
	}

}
