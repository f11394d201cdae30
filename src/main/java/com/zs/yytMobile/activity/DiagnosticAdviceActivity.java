/*
 * Lets the user write advice text and either return it to the calling screen or keep it as a
 * reusable server-side template. On creation the user's saved templates are fetched and shown as
 * rows in a container above the editor. Tapping a row appends its text to the editor, and tapping
 * its delete icon opens a confirmation dialog that removes the row once the server confirms. The
 * save button posts the current text as a new template and adds a row for it on success. The
 * finish button returns the text under the "result" extra with RESULT_OK, and all requests carry
 * the user id and token from app.userBean.
 */
package com.zs.yytMobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.TempateBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;

import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class DiagnosticAdviceActivity extends BaseActivity implements OnClickListener{

	private EditText adviseEditContent;
	private Button diagnosticFinish;
	private LayoutInflater inflater;
	private LinearLayout saveDiagnostic;
	private LinearLayout addAdvise;
	/**
	 * Holds the editor text captured on the last save or finish click; the save callback reads
	 * this field when the response arrives, not the text sent in the request.
	 */
	private String content;
	/**
	 * Last template list received from the server; only loadTemplates assigns it.
	 */
	private List<TempateBean> templates;
	/**
	 * A single dialog created in setupViews and reused by every delete confirmation; its content
	 * view is replaced on each showDeleteDialog call.
	 */
	private Dialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_diagnostic_advice);
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		setTitle("提示建议");
		setLeftBtnImg(R.drawable.ic_back);
		findViews();
		setupViews();
	}

	private void setupViews() {
		// Created here, before any row exists, so showDeleteDialog never sees a null dialog.
		dialog = new AlertDialog.Builder(this).create();
		// Must be set before loadTemplates, whose callback inflates rows through it.
		inflater =LayoutInflater.from(DiagnosticAdviceActivity.this);
		saveDiagnostic.setOnClickListener(this);
		diagnosticFinish.setOnClickListener(this);
		// Needs app.userBean set, because the user id and token are read from it.
		loadTemplates();
	}

	private void findViews() {
		saveDiagnostic = (LinearLayout) findView(R.id.save_diagnostic);
		adviseEditContent = (EditText) findView(R.id.advise_edit_content);
		diagnosticFinish = (Button) findView(R.id.diagnostic_finish);
		addAdvise = (LinearLayout) findView(R.id.add_advise);
	}

	@Override
	protected void leftBtnAction() {
		finish();
	}

	@Override
	protected void rightBtnAction() {
		
	}

	@Override
	public void onClick(View v) {
		// Views are compared by reference against the fields bound in findViews.
		if(v==saveDiagnostic){
			trySave();
		}else if(v==diagnosticFinish){
			content = adviseEditContent.getText().toString();
			// Only an exactly empty string is rejected; whitespace-only text is accepted and
			// returned.
			if("".equals(content)){
				SnackbarManager.show(Snackbar.with(DiagnosticAdviceActivity.this).text("提示建议不能为空").textColor(Color.parseColor("#ffffffff"))
						.color(Color.parseColor("#82d997"))
						.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
						.position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
			}else{
				// The caller reads the advice from the "result" extra after this activity
				// finishes.
				Intent intent=new Intent();
				intent.putExtra("result", content);
				setResult(RESULT_OK,intent);
				finish();
			}
		}
	}

	private void trySave() {
		content = adviseEditContent.getText().toString();
		if("".equals(content)){
			SnackbarManager.show(Snackbar.with(DiagnosticAdviceActivity.this).text("保存模板不能为空").textColor(Color.parseColor("#ffffffff"))
					.color(Color.parseColor("#82d997"))
					.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
					.position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
		}else{
			saveTemplate();
		}
	}
	
	/**
	 * Expects the row's tag to hold a TempateBean, which showTemplates and the save callback set
	 * on every row they create.
	 */
	void showDeleteDialog(final View item){
		// The window size and content view are applied after show(), since AlertDialog installs
		// its own layout when first shown and would replace a view set earlier.
		dialog.show();
		// Width is the device width minus a dimension from the constants table; height follows the
		// content.
		dialog.getWindow().setLayout(constants.device_w-constants.dimens[32], LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.CENTER);
		View view = inflater.inflate(R.layout.dialog_delete_demo,null);
		Button sure = (Button) view.findViewById(R.id.sure_btn_delete);
		Button cancel = (Button) view.findViewById(R.id.cancel_btn_delete);
		sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TempateBean bean = (TempateBean) item.getTag();
				// The dialog stays open here; deleteTemplate closes it only when the server
				// reports success.
				deleteTemplate(bean.getTemplateid(),item);
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
	
	}

	
	/**
	 * Sends the captured text as a new template and, on a successful reply, prepends a row for it
	 * to the container.
	 */
	private void saveTemplate() {
		showWait("保存模板中");
		RequestParams p = new RequestParams();
		p.put("userid", app.userBean.getUserid());
		p.put("token", app.userBean.getToken());
		p.put("diagnosistemplate.templatetitle", "dfg");
		p.put("diagnosistemplate.templatecontent", content);
		HttpUtil.post(this, "interf/consultdoctor/consultdoctorAction!insertDiagnosistemplate.a", p, new BaseJsonHttpResponseHandler<TempateBean>() {
			@Override
			protected TempateBean parseResponse(String t, boolean fromCache) throws Throwable {
				// Only the resultObj node is parsed, giving one bean whose templateid a later
				// delete needs.
				return JsonUtil.jsonString2Bean(JsonUtil.getNoteJson(t, "resultObj"),TempateBean.class);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String t,final TempateBean bean) {
				// Dismisses the wait indicator from showWait before either outcome is shown.
				closeWait();
				// An HTTP success can still carry a nonzero resultCode; that case shows the
				// failure message and adds no row.
				if (JsonUtil.getNoteInt(t, "resultCode")!=0) {
					SnackbarManager.show(Snackbar.with(DiagnosticAdviceActivity.this).text("保存模板失败").textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
					return;
				}
				SnackbarManager.show(Snackbar.with(DiagnosticAdviceActivity.this).text("保存模板成功").textColor(Color.parseColor("#ffffffff"))
						.color(Color.parseColor("#82d997"))
						.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
						.position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));

				// A row is only built when a bean was parsed, because the delete handler reads the
				// template id from the row's tag.
				if (bean != null) {
					final View item = inflater.inflate(R.layout.act_diagnosticadvices_item,null);
					final TextView adviseText = (TextView) item.findViewById(R.id.advise_demo_txt);
					// The row shows the content field, not text from the returned bean.
					adviseText.setText(content);
					// Index 0 places the newly saved template at the top of the list.
					addAdvise.addView(item, 0);
					item.setTag(bean);
					ImageView deleteImage = (ImageView) item.findViewById(R.id.diagnostic_delete_iamge);
					deleteImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showDeleteDialog(item);
						}
					});
					RelativeLayout rl = (RelativeLayout) item.findViewById(R.id.diagnostic_rl);
					rl.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String text = adviseEditContent.getText().toString();
							// Appends with no separator: editor text "ab" plus row text "cd" gives
							// "abcd".
							adviseEditContent.setText(text+adviseText.getText());
						}
					});
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String t, TempateBean bean) {
				closeWait();
				SnackbarManager.show(Snackbar.with(DiagnosticAdviceActivity.this).text("保存模板失败").textColor(Color.parseColor("#ffffffff"))
						.color(Color.parseColor("#82d997"))
						.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
						.position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
			}
		});

	}
	
	/**
	 * Fetches the user's templates and hands a non-null list to showTemplates; a failed request
	 * leaves the container as it is.
	 */
	private void loadTemplates(){
		RequestParams p = new RequestParams();
		p.put("userid", app.userBean.getUserid());
		p.put("token", app.userBean.getToken());
		HttpUtil.post(this, "interf/consultdoctor/consultdoctorAction!getDiagnosistemplateList.a", p, new BaseJsonHttpResponseHandler<List<TempateBean>>() {
			@Override
			protected List<TempateBean> parseResponse(String t, boolean fromCache) throws Throwable {
				return JsonUtil.jsonString2Beans(JsonUtil.getNoteJson(t, "resultObj"),TempateBean.class);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String t, List<TempateBean> beans) {
				if(beans!=null){
					templates = beans;
					showTemplates(templates);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String t, List<TempateBean> beans) {
			}
		});

	}
	
	private void deleteTemplate(int id,final View item){
		RequestParams p = new RequestParams();
		p.put("userid", app.userBean.getUserid());
		p.put("token", app.userBean.getToken());
		p.put("templateid",id);
		HttpUtil.post(this, "interf/consultdoctor/consultdoctorAction!deleteDiagnosistemplate.a", p, new BaseJsonHttpResponseHandler<Integer>() {
			@Override
			protected Integer parseResponse(String t, boolean fromCache) throws Throwable {
				// The outcome is read from the raw response text in onSuccess, so no parsed value
				// is needed.
				return null;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String t, Integer t1) {
				// Only resultCode 0 removes the row and closes the dialog; any other code keeps
				// the dialog open and shows a message.
				if (JsonUtil.getNoteInt(t, "resultCode")==0) {
					addAdvise.removeView(item);
					dialog.cancel();
				}else{
					SnackbarManager.show(Snackbar.with(DiagnosticAdviceActivity.this).text("删除失败").textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String t, Integer t1) {
			}
		});

	}

	/**
	 * Builds one row per template, each wired for delete and append-to-editor like rows created
	 * after a save. Because each row goes in at index 0, the order is reversed: a list A, B, C
	 * shows as C, B, A from the top.
	 */
	void showTemplates(List<TempateBean> templates){
		for (int i = 0; i < templates.size(); i++) {
			final View item = inflater.inflate(R.layout.act_diagnosticadvices_item, null);
			final TextView adviseText = (TextView) item.findViewById(R.id.advise_demo_txt);
			adviseText.setText(templates.get(i).getTemplatecontent());
			addAdvise.addView(item, 0);
			// The bean stored here is what showDeleteDialog later reads to get the template id.
			item.setTag(templates.get(i));
			ImageView deleteImage = (ImageView) item.findViewById(R.id.diagnostic_delete_iamge);
			deleteImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDeleteDialog(item);
				}
			});
			RelativeLayout rl = (RelativeLayout) item.findViewById(R.id.diagnostic_rl);
			rl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String text = adviseEditContent.getText().toString();
					adviseEditContent.setText(text+adviseText.getText());
				}
			});
		}
	}
	
}
