/*
 * Builds the self-check tab. Four entry rows each open their own screen, the search box opens the
 * combined search screen as soon as it gains focus, and the scan button starts a capture screen
 * for a result. The scanned text comes back in onActivityResult. Text holding "doctorid" opens
 * that doctor's page, and any other non-empty text is treated as a drug barcode and sent to a drug
 * lookup behind the host's wait indicator. Failed scans are reported through a bottom snackbar.
 */
package com.zs.yytMobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.CaptureActivity;
import com.zs.yytMobile.activity.ComprehensiveSearchActivity;
import com.zs.yytMobile.activity.DiseaseActivity;
import com.zs.yytMobile.activity.DoctorInfoActivity;
import com.zs.yytMobile.activity.DrugsCategoryActivity;
import com.zs.yytMobile.activity.HealthIndexActivity;
import com.zs.yytMobile.activity.MainActivity;
import com.zs.yytMobile.activity.SymptomActivity;
import com.zs.yytMobile.util.CommonHttpUtil;
import com.zs.yytMobile.util.Util;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * 自查页(主界面第二个标签): 药品分类、疾病、症状自查、健康指标四个入口, 搜索框和扫一扫
 */
public class SelfSearchFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Request code that ties the capture screen's result back to the scan handling in
     * onActivityResult.
     */
    private static final int REQUEST_SCAN_CODE = 1;
    private MainActivity activity;
    private ImageButton self_search_img_btn_scan;
    private EditText edittext_search;
    private LinearLayout self_search_linear_drugs;
    private LinearLayout self_search_linear_diseases;
    private LinearLayout self_search_linear_symptom;
    private LinearLayout self_search_linear_index;

    /**
     * Creates the fragment with an empty arguments bundle; nothing here reads it.
     */
    public static SelfSearchFragment newInstance() {
        SelfSearchFragment fragment = new SelfSearchFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not MainActivity, whose wait indicator the
        // barcode lookup uses.
        this.activity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_self_search, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 其他标签也有搜索框, 所以在本页的视图中查找
        View view = getView();
        self_search_img_btn_scan = (ImageButton) view.findViewById(R.id.self_search_img_btn_scan);
        edittext_search = (EditText) view.findViewById(R.id.self_search_searchlayout).findViewById(R.id.edittext_search);
        self_search_linear_drugs = (LinearLayout) view.findViewById(R.id.self_search_linear_drugs);
        self_search_linear_diseases = (LinearLayout) view.findViewById(R.id.self_search_linear_diseases);
        self_search_linear_symptom = (LinearLayout) view.findViewById(R.id.self_search_linear_symptom);
        self_search_linear_index = (LinearLayout) view.findViewById(R.id.self_search_linear_index);

        self_search_img_btn_scan.setOnClickListener(this);
        self_search_linear_drugs.setOnClickListener(this);
        self_search_linear_diseases.setOnClickListener(this);
        self_search_linear_symptom.setOnClickListener(this);
        self_search_linear_index.setOnClickListener(this);
        // The search box reacts to focus rather than clicks, so the first touch that focuses it
        // opens the search.
        edittext_search.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        // 搜索框获得焦点时打开综合搜索
        if (focus) {
            startActivity(new Intent(activity, ComprehensiveSearchActivity.class));
            // Dropping focus lets a later tap focus the box again and fire this handler; if the
            // box stayed focused, a second tap would not trigger it.
            edittext_search.clearFocus();
            activity.overridePendingTransition(-1, -1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == self_search_img_btn_scan) {
            // Started for a result, so the scan comes back to this fragment's onActivityResult.
            startActivityForResult(new Intent(activity, CaptureActivity.class), REQUEST_SCAN_CODE);
        } else if (v == self_search_linear_drugs) {
            startActivity(new Intent(activity, DrugsCategoryActivity.class));
        } else if (v == self_search_linear_diseases) {
            startActivity(new Intent(activity, DiseaseActivity.class));
        } else if (v == self_search_linear_symptom) {
            startActivity(new Intent(activity, SymptomActivity.class));
        } else if (v == self_search_linear_index) {
            startActivity(new Intent(activity, HealthIndexActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other requests, cancelled scans and results without data.
        if (requestCode == REQUEST_SCAN_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String scan_result = data.getExtras().getString("scan_result");
            if (Util.isEmpty(scan_result)) {
                showMessage("扫描失败,请重试再试.");
            } else if (scan_result.contains("doctorid")) {
                // 医生二维码: ...doctorid=医生ID
                try {
                    // Takes everything after the last '='; for example, "...doctorid=25" gives 25.
                    // Text with no '=' is parsed whole and fails, landing in the catch below, as
                    // does any non-number.
                    int doctorid = Integer.valueOf(scan_result.substring(scan_result.lastIndexOf("=") + 1));
                    Intent intent = new Intent(activity, DoctorInfoActivity.class);
                    intent.setAction("com.zs.yytMobile.activity.DoctorInfoActivity");
                    intent.putExtra("doctorid", doctorid);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage("二维码格式错误!");
                }
            } else {
                // 药品条形码
                activity.showWait(true, "正在查询该药品信息");
                CommonHttpUtil.queryDrug(activity, scan_result);
            }
        }
        // Always passes the result on to the superclass, whether or not it was handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the text in a short white-on-green snackbar at the bottom of the host activity.
     */
    private void showMessage(String text) {
        SnackbarManager.show(Snackbar.with(activity).text(text)
                .textColor(Color.parseColor("#ffffffff"))
                .color(Color.parseColor("#82d997"))
                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                .position(Snackbar.SnackbarPosition.BOTTOM)
                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
    }
}
