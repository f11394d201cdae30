/*
 * Second step of asking a doctor: collects the illness description for the chosen patient and
 * posts it as a friend request to the doctor. onCreate reads the doctor and patient beans passed
 * in from the previous step and finishes at once if either is missing. The submit button checks
 * the description and login state before sendConsult posts the request. On success this screen and
 * the open patient-selection screen are both closed. Requests made with this context are cancelled
 * in onDestroy.
 */
package com.zs.yytMobile.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.DoctorInfoBean;
import com.zs.yytMobile.bean.PatientBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * 问医咨询第二步: 填写所选患者的病情, 连同患者信息作为咨询申请发给医生.
 * 上一步(FillInPatientInfoActivity)传入 "doctorinfobean" 和 "patientbean".
 */
public class FillInDiseaseInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView disease_info_tv_doctor;
    private TextView disease_info_tv_patient;
    private EditText disease_info_edit_desc;
    private Button disease_info_btn_submit;
    /**
     * Taken from the intent as a Parcelable, while the patient arrives as a Serializable extra.
     */
    private DoctorInfoBean doctorInfo;
    private PatientBean patient;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_askdoctor_disease_info);
        context = this;
        findView(R.id.title_bar).setVisibility(View.VISIBLE);
        setTitle("问医咨询");
        setLeftBtnImg(R.drawable.ic_back);

        // Both extras are required; the widgets are only set up once both are present.
        doctorInfo = getIntent().getParcelableExtra("doctorinfobean");
        patient = (PatientBean) getIntent().getSerializableExtra("patientbean");
        // Returning after finish skips getWidget and initWidget, which would dereference the
        // missing beans.
        if (doctorInfo == null || patient == null) {
            Toast.makeText(app, "数据有误,请刷新后重试.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Views must be found before initWidget writes into them and sets the click listener.
        getWidget();
        initWidget();
    }

    private void getWidget() {
        disease_info_tv_doctor = findView(R.id.disease_info_tv_doctor);
        disease_info_tv_patient = findView(R.id.disease_info_tv_patient);
        disease_info_edit_desc = findView(R.id.disease_info_edit_desc);
        disease_info_btn_submit = findView(R.id.disease_info_btn_submit);
    }

    private void initWidget() {
        String doctorName = Util.isEmpty(doctorInfo.getDoctorname()) ? "" : doctorInfo.getDoctorname();
        // The type label is appended directly after the name, for example name plus "(执业药师)" for
        // type 2.
        disease_info_tv_doctor.setText(doctorName + doctorTypeName(doctorInfo.getDoctortype()));
        disease_info_tv_patient.setText(patientText());
        disease_info_btn_submit.setOnClickListener(this);
    }

    /**
     * 医生类型 0注册医师 1健康管理师 2执业药师 3心理咨询师
     */
    private String doctorTypeName(int doctorType) {
        switch (doctorType) {
            case 0:
                return "(注册医师)";
            case 1:
                return "(健康管理师)";
            case 2:
                return "(执业药师)";
            case 3:
                return "(心理咨询师)";
        }
        // A type outside 0 to 3 adds no label, so only the name is shown.
        return "";
    }

    /**
     * Used both for the header and inside the request text, so both show the same patient line.
     */
    private String patientText() {
        StringBuilder sb = new StringBuilder();
        sb.append(patient.getPatientname());
        if (!Util.isEmpty(patient.getSex())) sb.append(" ").append(patient.getSex());
        // Sex is added only when Util.isEmpty rejects it not, and age only when positive; a
        // patient aged 30 gets " 30岁" appended, while age 0 adds nothing.
        if (patient.getAge() > 0) sb.append(" ").append(patient.getAge()).append("岁");
        return sb.toString();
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
        if (v == disease_info_btn_submit) {
            // Trimmed first, so a description of only spaces counts as empty.
            String desc = disease_info_edit_desc.getText().toString().trim();
            if (Util.isEmpty(desc)) {
                showMessage("请填写病情描述");
                disease_info_edit_desc.requestFocus();
            } else if (!isLogin()) {
                showWarn();
            } else {
                showWait(true, "正在发送咨询...");
                sendConsult(desc);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels requests tied to this context so no response handler runs against a destroyed
        // activity.
        HttpUtil.cancelHttpRequests(context, true);
        super.onDestroy();
    }

    /**
     * 向医生发送咨询申请, 申请内容是患者信息和病情描述
     */
    private void sendConsult(String desc) {
        // Each request carries the current user's id, phone number and token together with the
        // applylist fields naming sender and doctor.
        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("phonenumber", app.userBean.getPhonenumber());
        params.put("token", app.userBean.getToken());
        params.put("applylist.applyuserid", app.userBean.getUserid());
        params.put("applylist.aimuserid", doctorInfo.getUserid());
        // Patient details and description are sent as one text field, with the patient line first
        // and the description on a new line.
        params.put("applylist.applydesc", "患者: " + patientText() + "\n病情描述: " + desc);
        // The wait dialog shown before this call is closed in both the success and failure
        // handlers.
        HttpUtil.post(context, "interf/askdoctor/askdoctor!applyFriend.a", params, new BaseJsonHttpResponseHandler<Object>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                closeWait();
                // The outcome is read from the raw JSON's resultCode; an empty body is treated as
                // code -1, which counts as a failure.
                int code = Util.isEmpty(rawJsonResponse) ? -1 : JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                // Only code 0 counts as success; any other code, including -1, shows the failure
                // message and keeps the screen open.
                if (code == 0) {
                    Toast.makeText(app, "发送请求成功,请等待医师回复.", Toast.LENGTH_SHORT).show();
                    // 选择患者的界面也一起关闭
                    Activity chooseActivity = app.getActivity(FillInPatientInfoActivity.class);
                    if (chooseActivity != null) {
                        chooseActivity.finish();
                    }
                    finish();
                } else {
                    showMessage("发送请求失败");
                }
            }

            // Covers transport and HTTP errors; errors reported by the server inside a successful
            // response are handled in onSuccess.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                  Object errorResponse) {
                closeWait();
                showMessage(constants.netWorkError);
            }

            // Returning null skips typed parsing, which is why onSuccess works only from
            // rawJsonResponse.
            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return null;
            }
        });
    }

    /**
     * Shows a short green snackbar at the bottom, the same style used by the capture screen.
     */
    private void showMessage(String text) {
        SnackbarManager.show(Snackbar.with(context).text(text)
                .textColor(Color.parseColor("#ffffffff"))
                .color(Color.parseColor("#82d997"))
                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                .position(Snackbar.SnackbarPosition.BOTTOM)
                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
    }
}
