/*
 * Shows the signed-in user's prescriptions and either returns the tapped one to the caller or
 * opens it. onCreate reads the launch action into isBackable, builds the list over the data field
 * and starts getPrescriptionList, whose callback refills data in place and notifies the adapter.
 * In select mode a tap returns the bean as the result. Otherwise a tap opens an image viewer when
 * the bean has an image list, or a drug list for a doctor's prescription. Coming back from the add
 * screen with RESULT_OK reloads the list.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.ManagePrescriptionListViewAdapter;
import com.zs.yytMobile.bean.ManagePrescriptionBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * 处方管理: 列出用户的处方笺(图片)和医生开的处方(药品). 从下单界面打开时(action为
 * Constants.ACTION_IS_BACKABLE)点击一条处方即选中并返回, 否则打开处方详情.
 */
public class ManagePrescriptionActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Request code for the add screen, matched in onActivityResult.
     */
    private static final int REQUEST_ADD_PRESCRIPTION = 1;
    private ListView manage_prescription_listview;
    private Button manage_prescription_btn_select;
    private ManagePrescriptionListViewAdapter adapter;
    /**
     * The adapter holds this same list object and it is cleared and refilled in place, so
     * assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<ManagePrescriptionBean> data;
    /**
     * 是否选择处方后返回调用者
     */
    private boolean isBackable;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_manage_prescription);
        context = this;
        // equals is called on the constant, so a null action just gives false. Any action other
        // than ACTION_IS_BACKABLE means management mode.
        isBackable = Constants.ACTION_IS_BACKABLE.equals(getIntent().getAction());
        getWidget();
        initWidget();
        // The wait dialog is closed in both request callbacks.
        showWait(true, "正在获取处方信息...");
        getPrescriptionList();
    }

    private void getWidget() {
        manage_prescription_listview = findView(R.id.manage_prescription_listview);
        manage_prescription_btn_select = findView(R.id.manage_prescription_btn_select);
    }

    private void initWidget() {
        findView(R.id.title_bar).setVisibility(View.VISIBLE);
        setTitle(isBackable ? "选择处方" : "处方管理");
        setLeftBtnImg(R.drawable.ic_back);
        data = new ArrayList<ManagePrescriptionBean>();
        adapter = new ManagePrescriptionListViewAdapter(context, data, isBackable);
        manage_prescription_listview.setAdapter(adapter);
        manage_prescription_listview.setOnItemClickListener(this);
        manage_prescription_btn_select.setOnClickListener(this);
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
        if (v == manage_prescription_btn_select) {
            // 上传新的处方笺, 成功后刷新列表
            startActivityForResult(new Intent(context, AddPrescriptionActivity.class), REQUEST_ADD_PRESCRIPTION);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ManagePrescriptionBean bean = data.get(position);
        // In select mode every tap returns to the caller. Otherwise a non-null image list picks
        // the image viewer, and anything else picks the drug list.
        if (isBackable) {
            Intent intent = new Intent();
            // putExtra accepts the bean only because it is Serializable or Parcelable; the caller
            // reads it back under "data".
            intent.putExtra("data", bean);
            setResult(RESULT_OK, intent);
            finish();
        } else if (bean.getImagelist() != null) {
            // 处方笺图片
            Intent intent = new Intent(context, ViewPrescriptionActivity.class);
            intent.putExtra("bean", bean);
            startActivity(intent);
        } else {
            // 医生开的处方
            Intent intent = new Intent(context, PrescriptionDrugsListActivity.class);
            // A missing prescription id is sent as 0 instead of unboxing null.
            intent.putExtra("pid", bean.getPrescriptionid() == null ? 0 : bean.getPrescriptionid());
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful return from the add screen reloads the list; a cancelled one leaves
        // the list as it was.
        if (requestCode == REQUEST_ADD_PRESCRIPTION && resultCode == RESULT_OK) {
            showWait(true, "正在获取处方信息...");
            getPrescriptionList();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        HttpUtil.cancelHttpRequests(context, true);
        super.onDestroy();
    }

    /**
     * 查询用户的处方数据
     */
    private void getPrescriptionList() {
        RequestParams params = new RequestParams();
        // app.userBean must already be set, so this screen expects a signed-in user.
        params.put("userid", app.userBean.getUserid());
        params.put("phonenumber", app.userBean.getPhonenumber());
        params.put("token", app.userBean.getToken());
        HttpUtil.post(context, "interf/hospital/hospitalInfoAction!queryPrescriptionInfoByUserId.a", params,
                new BaseJsonHttpResponseHandler<List<ManagePrescriptionBean>>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                          List<ManagePrescriptionBean> response) {
                        closeWait();
                        // An empty body counts as code -1 and shows the failure message.
                        int code = Util.isEmpty(rawJsonResponse) ? -1 : JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                        if (code == 0) {
                            // The list is cleared only on resultCode 0, so a failed refresh keeps
                            // the rows already shown.
                            data.clear();
                            if (response != null) {
                                data.addAll(response);
                            }
                            adapter.notifyDataSetChanged();
                            // When resultCode is 0 but no rows come back, the list ends up empty
                            // and this message shows instead of the failure one.
                            if (data.size() == 0) {
                                showMessage("暂无处方信息");
                            }
                        } else {
                            showMessage("获取处方信息失败");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                          List<ManagePrescriptionBean> errorResponse) {
                        closeWait();
                        showMessage(constants.netWorkError);
                    }

                    @Override
                    protected List<ManagePrescriptionBean> parseResponse(String rawJsonData, boolean isFailure)
                            throws Throwable {
                        // Applies the same resultCode rule as onSuccess and returns null
                        // otherwise, which onSuccess treats as no rows.
                        if (!isFailure && !Util.isEmpty(rawJsonData)
                                && JsonUtil.getNoteInt(rawJsonData, "resultCode") == 0) {
                            return JsonUtil.parserArray(rawJsonData, "resultObj", ManagePrescriptionBean.class);
                        }
                        return null;
                    }
                });
    }

    private void showMessage(String text) {
        SnackbarManager.show(Snackbar.with(context).text(text)
                .textColor(Color.parseColor("#ffffffff"))
                .color(Color.parseColor("#82d997"))
                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                .position(Snackbar.SnackbarPosition.BOTTOM)
                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
    }
}
