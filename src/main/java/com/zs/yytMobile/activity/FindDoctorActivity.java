/*
 * Screen that fetches nearby doctors in four categories with one POST and shows at most three of
 * each. onCreate inflates the layout, binds views, and gives each RecyclerView an adapter over an
 * empty list. It then shows a wait message and starts the request. parseResponse turns the body
 * into a FindDoctorBean only when resultCode is 0, and onSuccess copies up to three entries per
 * category into the adapter-backed lists or hides that section. Taps open a doctor's details or
 * the full list for a category, or expand and collapse three of the sections. onDestroy cancels
 * pending requests and unregisters the screen.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import adapter.DoctorAdapter;
import adapter.HorizontalDoctorAdapter;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.DoctorInfoBean;
import com.zs.yytMobile.bean.FindDoctorBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.StringUtil;
import com.zs.yytMobile.view.NonScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Acts as the click listener for the back button, the four "check more" labels and three section
 * containers; onClick tells them apart by reference.
 */
public class FindDoctorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate; used for intents, adapters, snackbars and as the context
     * passed to HttpUtil for both posting and cancelling.
     */
    private Context context;
    private RecyclerView doctorRecyclerView;
    private RecyclerView healthyManagerRecyclerView;
    private RecyclerView drugDoctorRecyclerView;
    private RecyclerView psychologyRecyclerView;

    private ImageButton backButton;
    private RelativeLayout doctorContainer, healthyManagerContainer, drugDoctorContainer, psychologyContainer;
    private TextView doctorCheckMore, healthyManagerCheckMore, drugDoctorCheckMore, psychologyCheckMore;

    /**
     * Holds the parsed response; it is assigned only on a successful load whose resultCode is 0
     * and whose bean is non-null.
     */
    private FindDoctorBean findDoctorResult;

    /**
     * These lists are handed by reference to the adapters, so onSuccess fills them in place and
     * then notifies the adapter; replacing a list object would detach it from its adapter.
     */
    private ArrayList<DoctorInfoBean> doctorList, healthyManagerList, drugDoctorList, psychologyList;

    private HorizontalDoctorAdapter doctorAdapter;
    /**
     * The doctor row uses the horizontal adapter; the other three categories use vertical
     * DoctorAdapter lists.
     */
    private DoctorAdapter healthyManagerAdapter, drugDoctorAdapter, psychologyAdapter;

    private ImageView drugDoctorExpandIcon, healthyManagerExpandIcon, psychologyExpandIcon;

    /**
     * Each flag mirrors its RecyclerView's visibility and expand icon; all three start false and
     * change only in onClick.
     */
    private boolean drugDoctorExpanded=false,healthyManagerExpanded=false,psychologyExpanded=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findView looks the ids up in it.
        setContentView(R.layout.act_find_doctor);
        context = this;

        // initViews must run first because initRecyclerViews attaches listeners and adapters to
        // the fields it fills; adapters exist before the load so results can be pushed with
        // notifyDataSetChanged.
        initViews();
        initRecyclerViews();

        // The wait indicator is closed by closeWait in both onSuccess and onFailure.
        showWait(true, "正在获取数据");
        loadDoctorList();

    }

    /**
     * The base-class button hooks do nothing here; going back is handled through backButton in
     * onClick.
     */
    @Override
    protected void leftBtnAction() {

    }

    @Override
    protected void rightBtnAction() {

    }

    /**
     * Binds every widget this screen touches; later methods assume these fields are set.
     */
    private void initViews() {
        doctorRecyclerView = (RecyclerView) findView(R.id.find_doctor_recyclerview_doctor);
        healthyManagerRecyclerView = (RecyclerView) findView(R.id.find_doctor_recyclerview_healthy_manager);
        drugDoctorRecyclerView = (RecyclerView) findView(R.id.find_doctor_recyclerview_drug_doctor);
        psychologyRecyclerView = (RecyclerView) findView(R.id.find_doctor_recyclerview_psychology);

        backButton = (ImageButton) findView(R.id.find_doctor_img_btn_back);

        doctorContainer = (RelativeLayout) findView(R.id.find_doctor_relative_doctor_container);
        healthyManagerContainer = (RelativeLayout) findView(R.id.find_doctor_relative_healthy_manager_container);
        drugDoctorContainer = (RelativeLayout) findView(R.id.find_doctor_relative_drug_doctor_container);
        psychologyContainer = (RelativeLayout) findView(R.id.find_doctor_relative_psychology_container);

        doctorCheckMore = (TextView) findView(R.id.find_doctor_tv_doctor_check_more);
        healthyManagerCheckMore = (TextView) findView(R.id.find_doctor_tv_healthy_manager_check_more);
        drugDoctorCheckMore = (TextView) findView(R.id.find_doctor_tv_drug_doctor_check_more);
        psychologyCheckMore = (TextView) findView(R.id.find_doctor_tv_psychology_check_more);

        drugDoctorExpandIcon = (ImageView) findView(R.id.find_doctor_img_drug_doctor_expand);
        healthyManagerExpandIcon = (ImageView) findView(R.id.find_doctor_img_healthy_manager_expand);
        psychologyExpandIcon = (ImageView) findView(R.id.find_doctor_img_psychology_expand);
    }

    private void initRecyclerViews() {
        // Registers with the app's activity registry only if no instance of this class is already
        // there; onDestroy removes it again.
        if (app.getActivity(FindDoctorActivity.class) == null)
            app.addActivity(this);

        // Capacity 3 matches the cap of three entries copied per category in onSuccess.
        doctorList = new ArrayList<DoctorInfoBean>(3);
        healthyManagerList = new ArrayList<DoctorInfoBean>(3);
        drugDoctorList = new ArrayList<DoctorInfoBean>(3);
        psychologyList = new ArrayList<DoctorInfoBean>(3);

        backButton.setOnClickListener(this);
        doctorCheckMore.setOnClickListener(this);
        healthyManagerCheckMore.setOnClickListener(this);
        drugDoctorCheckMore.setOnClickListener(this);
        psychologyCheckMore.setOnClickListener(this);
        
        healthyManagerContainer.setOnClickListener(this);
        drugDoctorContainer.setOnClickListener(this);
        psychologyContainer.setOnClickListener(this);

        // The top doctor section scrolls horizontally, unlike the three vertical lists below.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        doctorRecyclerView.setLayoutManager(linearLayoutManager);
        // setHasFixedSize tells the RecyclerView that adapter content changes do not change its
        // own size.
        doctorRecyclerView.setHasFixedSize(true);
        doctorAdapter = new HorizontalDoctorAdapter(context, doctorList);
        // A tapped item's bean goes under the "data" extra to DoctorInfoActivity; the same handler
        // is repeated for each of the four adapters.
        doctorAdapter.setOnItemClickLitener(new HorizontalDoctorAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, DoctorInfoBean doctorInfo) {
                Intent intent = new Intent(context, DoctorInfoActivity.class);
                intent.putExtra("data", doctorInfo);
                startActivity(intent);
            }
        });
        doctorRecyclerView.setAdapter(doctorAdapter);

        // Vertical lists use NonScrollLinearLayoutManager, each with its own instance, since a
        // layout manager cannot be shared between RecyclerViews.
        NonScrollLinearLayoutManager linearLayoutManager1 = new NonScrollLinearLayoutManager(context);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        drugDoctorRecyclerView.setLayoutManager(linearLayoutManager1);
        drugDoctorRecyclerView.setHasFixedSize(true);
        drugDoctorAdapter = new DoctorAdapter(context, drugDoctorList);
        drugDoctorAdapter.setOnItemClickLitener(new DoctorAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, DoctorInfoBean doctorInfo) {
                Intent intent = new Intent(context, DoctorInfoActivity.class);
                intent.putExtra("data", doctorInfo);
                startActivity(intent);
            }
        });
        drugDoctorRecyclerView.setAdapter(drugDoctorAdapter);

        NonScrollLinearLayoutManager linearLayoutManager2 = new NonScrollLinearLayoutManager(context);
        linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        healthyManagerRecyclerView.setLayoutManager(linearLayoutManager2);
        healthyManagerRecyclerView.setHasFixedSize(true);
        healthyManagerAdapter = new DoctorAdapter(context, healthyManagerList);
        healthyManagerAdapter.setOnItemClickLitener(new DoctorAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, DoctorInfoBean doctorInfo) {
                Intent intent = new Intent(context, DoctorInfoActivity.class);
                intent.putExtra("data", doctorInfo);
                startActivity(intent);
            }
        });
        healthyManagerRecyclerView.setAdapter(healthyManagerAdapter);

        NonScrollLinearLayoutManager linearLayoutManager3 = new NonScrollLinearLayoutManager(context);
        linearLayoutManager3.setOrientation(LinearLayoutManager.VERTICAL);
        psychologyRecyclerView.setLayoutManager(linearLayoutManager3);
        psychologyRecyclerView.setHasFixedSize(true);
        psychologyAdapter = new DoctorAdapter(context, psychologyList);
        psychologyAdapter.setOnItemClickLitener(new DoctorAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, DoctorInfoBean doctorInfo) {
                Intent intent = new Intent(context, DoctorInfoActivity.class);
                intent.putExtra("data", doctorInfo);
                startActivity(intent);
            }
        });
        psychologyRecyclerView.setAdapter(psychologyAdapter);
    }

    @Override
    protected void onDestroy() {
        // Cancels requests made with this context first, so a late response does not update the
        // views of a destroyed activity.
        HttpUtil.cancelHttpRequests(context, true);

        // Mirrors the registration in initRecyclerViews.
        if (app.getActivity(FindDoctorActivity.class) != null)
            app.removeActivity(this);

        super.onDestroy();
    }

    /**
     * Called once from onCreate; because the lists are never cleared, a second call would append
     * to entries already shown.
     */
    private void loadDoctorList() {

        RequestParams params = new RequestParams();
        // All five parameters come from app.userBean: identity, token and the user's current
        // longitude and latitude.
        params.put("userid", app.userBean.getUserid());
        params.put("phonenumber", app.userBean.getPhonenumber());
        params.put("token", app.userBean.getToken());
        params.put("longitude", app.userBean.getLongitude());
        params.put("latitude", app.userBean.getLatitude());

        // parseResponse runs first and its result arrives as the last argument of onSuccess or
        // onFailure.
        HttpUtil.post(context, "interf/hospital/hospitalInfoAction!addNewService.a", params, new BaseJsonHttpResponseHandler<FindDoctorBean>() {
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, FindDoctorBean findDoctorBean) {
                // On failure the lists stay empty and every section stays visible, so the expand
                // taps in onClick do nothing.
                closeWait();

                SnackbarManager.show(Snackbar.with(context)
                        .text(constants.netWorkError)
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .position(Snackbar.SnackbarPosition.BOTTOM)
                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s, FindDoctorBean findDoctorBean) {
                closeWait();
                // An empty body skips parsing and shows the network error message.
                if (!StringUtil.isEmpty(s)) {
                    // resultCode is read again from the raw text; parseResponse returns null
                    // unless it is 0, so a non-null bean here already implies code 0.
                    int code = JsonUtil.getNoteInt(s, "resultCode");
                    if (code == 0 && findDoctorBean != null) {
                        findDoctorResult = findDoctorBean;

                        // Each getter may return null or an empty list; both cases hide that
                        // category's section below.
                        List<DoctorInfoBean> doctor = findDoctorResult.getDoctor();
                        List<DoctorInfoBean> health = findDoctorResult.getHealth();
                        List<DoctorInfoBean> drugDoctor = findDoctorResult.getDrugDoctor();
                        List<DoctorInfoBean> psychology = findDoctorResult.getPsychology();

                        // Copies at most the first three entries; for example, a list of five adds
                        // indices 0, 1 and 2, and a list of one adds only index 0.
                        if (doctor != null && doctor.size() > 0) {
                            for (int index = 0; index < doctor.size() && index < 3; index++) {
                                DoctorInfoBean doctorInfo = doctor.get(index);
                                doctorList.add(doctorInfo);
                            }
                            doctorAdapter.notifyDataSetChanged();
                        } else
                            doctorContainer.setVisibility(View.GONE);

                        // The "health" category feeds the healthy manager section.
                        if (health != null && health.size() > 0) {
                            for (int index = 0; index < health.size() && index < 3; index++) {
                                DoctorInfoBean doctorInfo = health.get(index);
                                healthyManagerList.add(doctorInfo);
                            }
                            healthyManagerAdapter.notifyDataSetChanged();
                        } else
                            healthyManagerContainer.setVisibility(View.GONE);

                        // Same three-entry cap for the drug doctor section.
                        if (drugDoctor != null && drugDoctor.size() > 0) {
                            for (int index = 0; index < drugDoctor.size() && index < 3; index++) {
                                DoctorInfoBean doctorInfo = drugDoctor.get(index);
                                drugDoctorList.add(doctorInfo);
                            }
                            drugDoctorAdapter.notifyDataSetChanged();
                        } else
                            drugDoctorContainer.setVisibility(View.GONE);

                        // Same cap for the psychology section.
                        if (psychology != null && psychology.size() > 0) {
                            for (int index = 0; index < psychology.size() && index < 3; index++) {
                                DoctorInfoBean doctorInfo = psychology.get(index);
                                psychologyList.add(doctorInfo);
                            }
                            psychologyAdapter.notifyDataSetChanged();
                        } else
                            psychologyContainer.setVisibility(View.GONE);

                    } else if (code == 0) {
                        // Reached when resultCode is 0 but no bean was produced, such as when
                        // resultObj is absent; shows the no-data message.
                        SnackbarManager.show(Snackbar.with(context)
                                .text("暂无相关数据...")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    } else {
                        // Any non-zero resultCode is shown as the generic network error.
                        SnackbarManager.show(Snackbar.with(context)
                                .text(constants.netWorkError)
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }
                } else {
                    // Empty response body: same network error message as a failed request.
                    SnackbarManager.show(Snackbar.with(context)
                            .text(constants.netWorkError)
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                }
            }

            @Override
            protected FindDoctorBean parseResponse(String arg0, boolean isFailure) throws Throwable {
                FindDoctorBean bean = null;
                if (!isFailure && !StringUtil.isEmpty(arg0)) {
                    int code = JsonUtil.getNoteInt(arg0, "resultCode");
                    if (code == 0) {
                        bean = JsonUtil.parserObject(arg0, "resultObj", FindDoctorBean.class);
                    }
                }
                return bean;
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields, so each listener source must be
        // one of these exact objects.
        if (v == backButton) {
            finish();
        } else if (v == doctorCheckMore) {
            // doctor_type 0 to 3 picks the category in order: doctor, healthy manager, drug
            // doctor, psychology; depart_id is always -1 from this screen.
            Intent intent = new Intent(context, NearbyDoctorActivity.class);
            intent.putExtra("doctor_type", 0);
            intent.putExtra("depart_id", -1);
            startActivity(intent);
        } else if (v == healthyManagerCheckMore) {
            Intent intent = new Intent(context, NearbyDoctorActivity.class);
            intent.putExtra("doctor_type", 1);
            intent.putExtra("depart_id", -1);
            startActivity(intent);
        } else if (v == drugDoctorCheckMore) {
            Intent intent = new Intent(context, NearbyDoctorActivity.class);
            intent.putExtra("doctor_type", 2);
            intent.putExtra("depart_id", -1);
            startActivity(intent);
        } else if (v == psychologyCheckMore) {
            Intent intent = new Intent(context, NearbyDoctorActivity.class);
            intent.putExtra("doctor_type", 3);
            intent.putExtra("depart_id", -1);
            startActivity(intent);
        }else if (v==healthyManagerContainer){
            if (healthyManagerList.size()>0) {
                // Flag, visibility and icon change together so they stay consistent; collapsing
                // sets GONE and the down icon, expanding sets VISIBLE and the up icon.
                if (healthyManagerExpanded) {
                    healthyManagerExpanded = false;
                    healthyManagerRecyclerView.setVisibility(View.GONE);
                    healthyManagerExpandIcon.setImageResource(R.drawable.ic_expand_green_down);
                } else {
                    healthyManagerExpanded = true;
                    healthyManagerRecyclerView.setVisibility(View.VISIBLE);
                    healthyManagerExpandIcon.setImageResource(R.drawable.ic_expand_green_up);
                }
            }
        }else if (v==drugDoctorContainer){
            // Same toggle for the drug doctor section, guarded by its list being non-empty.
            if (drugDoctorList.size()>0) {
                if (drugDoctorExpanded) {
                    drugDoctorExpanded = false;
                    drugDoctorRecyclerView.setVisibility(View.GONE);
                    drugDoctorExpandIcon.setImageResource(R.drawable.ic_expand_green_down);
                } else {
                    drugDoctorExpanded = true;
                    drugDoctorRecyclerView.setVisibility(View.VISIBLE);
                    drugDoctorExpandIcon.setImageResource(R.drawable.ic_expand_green_up);
                }
            }
        }else if (v==psychologyContainer){
            // Same toggle for the psychology section, guarded by its list being non-empty.
            if (psychologyList.size()>0) {
                if (psychologyExpanded) {
                    psychologyExpanded = false;
                    psychologyRecyclerView.setVisibility(View.GONE);
                    psychologyExpandIcon.setImageResource(R.drawable.ic_expand_green_down);
                } else {
                    psychologyExpanded = true;
                    psychologyRecyclerView.setVisibility(View.VISIBLE);
                    psychologyExpandIcon.setImageResource(R.drawable.ic_expand_green_up);
                }
            }
        }
    }
}
