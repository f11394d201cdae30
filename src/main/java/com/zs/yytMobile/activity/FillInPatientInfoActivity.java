/*
 * Lets the user pick a patient before a consultation. initData creates the list and its grid
 * adapter, then getPatientinfoListByUserid fills the list from the server and adds an extra
 * add-member entry at the end. The DoctorInfoBean received under "doctorinfobean" is passed on
 * unchanged, together with the selected PatientBean, to FillInDiseaseInfoActivity when the next
 * button is tapped. A RESULT_OK for REQUEST_ADD_PATIENT reloads the list. The activity registers
 * itself with app when created and removes itself when destroyed.
 */
package com.zs.yytMobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import adapter.PatientListAdapter;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.DoctorInfoBean;
import com.zs.yytMobile.bean.PatientBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class FillInPatientInfoActivity extends BaseActivity implements
		View.OnClickListener {

 private LinearLayout container;
 private GridView patientGridView;
 private PatientListAdapter patientAdapter;
 /**
  * Mutated in place by the response handlers, each change followed by notifyDataSetChanged on the
  * adapter built from it.
  */
 public ArrayList<PatientBean> patientList;
 public static final int	REQUEST_ADD_PATIENT	= 0;
 private DoctorInfoBean doctorInfo;
 private Button nextButton;
 private Dialog waitDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		setTitle("问医咨询");
		setContentView(R.layout.act_askdoctor_choose_user);
		initViews();
		initData();

			}

	private void initViews() {
		patientGridView = (GridView)findView(R.id.add_addpatient_gridview);
		nextButton = (Button)findView(R.id.askdoctor_choose_user_btn);
		
		}
	private void initData() {
		// Registers only if no instance of this class is already recorded in app; onDestroy
		// removes it again.
		if(app.getActivity(FillInPatientInfoActivity.class)==null){
			app.addActivity(this);
		}
		
		setLeftBtnImg(R.drawable.ic_back);

    // May be null if the caller set no such extra; it is forwarded as is.
    doctorInfo = (DoctorInfoBean) this.getIntent()
         .getParcelableExtra("doctorinfobean");
    nextButton.setOnClickListener(this);
     patientList = new ArrayList<PatientBean>();
     patientAdapter  = new PatientListAdapter(this, patientList);
     patientGridView.setAdapter(patientAdapter);
		patientAdapter.notifyDataSetChanged();
		getPatientinfoListByUserid();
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
		if(v==nextButton){
			Intent intent = new Intent(FillInPatientInfoActivity.this, FillInDiseaseInfoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			Boolean ischoose =false;
			// Scans the whole list, and each selected entry overwrites the extras. If entries 0
			// and 2 are both selected, entry 2 is the one sent.
			for (int i=0; i<patientList.size();i++) {
			    	if(patientList.get(i).getIsclick()){
			    		intent.putExtra("doctorinfobean", doctorInfo);
			    		intent.putExtra("patientbean", patientList.get(i));
			    		ischoose = true;
			    		}
			    }
			
			if(ischoose){
				startActivity(intent);
			}else {
				SnackbarManager.show(Snackbar.with(this)
		 				.text("请先选择一个患者")
		 				.textColor(Color.parseColor("#ffffffff"))
		 				.color(Color.parseColor("#82d997"))
		 				.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
		 				.position(Snackbar.SnackbarPosition.BOTTOM)
		 				.backgroundDrawable(R.drawable.shape_green_none_corners_border));
			}
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
			
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for this request code triggers a reload; other results are
		// ignored.
		if (requestCode == REQUEST_ADD_PATIENT) {
			if (resultCode == RESULT_OK) {
				getPatientinfoListByUserid();
				}
			}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(app.getActivity(FillInPatientInfoActivity.class)!=null){
			app.removeActivity(this);
		}
	}

	public void getPatientinfoListByUserid() {
		RequestParams	params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("token", app.userBean.getToken());
		HttpUtil.post(this, "interf/consultdoctor/consultdoctorAction!getPatientinfoListByUserid.a", params,
			new BaseJsonHttpResponseHandler<List<PatientBean>>() {

				// Ignores the flag, so failure bodies are also parsed through resultObj.
				protected List<PatientBean> parsePatientList(String resp, boolean isSimple)
						throws Throwable {
					List<PatientBean> lisPatients = null;
							String obj = JsonUtil.getNoteJson(resp, "resultObj");
							lisPatients = JsonUtil.jsonString2Beans(obj,
									PatientBean.class);
						return lisPatients;
					}

				@Override
				protected List<PatientBean> parseResponse(String resp, boolean isSimple)
						throws Throwable {
					return parsePatientList(resp, isSimple);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String errorMsg, List<PatientBean> t) {
				
					// Clearing first keeps a reload from duplicating entries and leaves exactly
					// one add entry at the end.
					patientList.clear();
					if(t!=null&&t.size() > 0){
						patientList.addAll(t);
					}
					// trailing placeholder entry for adding a new member
					PatientBean patientBean = new PatientBean();
					patientBean.setPatientname("添加成员");
					patientList.add(patientBean);
					patientAdapter.notifyDataSetChanged();

				}

				// On failure the loaded entries are kept, a message is shown, and an empty list
				// still gets the add entry.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable error, String errorMsg, List<PatientBean> t) {
					// The add entry is added only to an empty list, because a list filled by
					// onSuccess already ends with one.
					if(patientList.isEmpty()){
						PatientBean patientBean = new PatientBean();
						patientBean.setPatientname("添加成员");
						patientList.add(patientBean);
						patientAdapter.notifyDataSetChanged();
					}
					SnackbarManager.show(Snackbar.with(FillInPatientInfoActivity.this)
		 				.text("获取患者列表失败")
		 				.textColor(Color.parseColor("#ffffffff"))
		 				.color(Color.parseColor("#82d997"))
		 				.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
		 				.position(Snackbar.SnackbarPosition.BOTTOM)
		 				.backgroundDrawable(R.drawable.shape_green_none_corners_border));
				}
			}

		);

			}
	
}
