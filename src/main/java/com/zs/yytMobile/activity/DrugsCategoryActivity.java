/*
 * Shows a two-level drug category browser: a list of primary categories on the left and a
 * collapsible list of secondary groups loaded for whichever primary category is chosen. On
 * creation the views are wired up, then a request fetches the primary categories, and on success a
 * second request fetches the secondary groups for the first entry. Tapping a primary item reruns
 * only that second request. The two adapters hold the same list objects that the response handlers
 * fill, so the lists are changed in place and never reassigned. Focusing the search box opens a
 * separate search screen instead of searching here.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.DrugsCategoryExpandableListViewAdapter;
import com.zs.yytMobile.adapter.DrugsPrimaryCategoryRecycleAdapter;
import com.zs.yytMobile.bean.DrugsCategoryBean;
import com.zs.yytMobile.bean.DrugsSecondCategoryGroupBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * 药品分类页面
 */
public class DrugsCategoryActivity extends BaseActivity implements View.OnFocusChangeListener, DrugsPrimaryCategoryRecycleAdapter.OnItemClickLitener, View.OnClickListener {

    //上下文
    private Context context;
    //列表-一级分类
    private RecyclerView drugs_primary_category_recyclerview;
    //返回按钮
    private ImageButton drugs_category_img_btn_back;
    //搜索框
    private EditText edittext_search;
    //数据源-一级分类
    private ArrayList<DrugsCategoryBean> data_primary;
    //数据源-二级分类
    private ArrayList<DrugsSecondCategoryGroupBean> data_expandable;

    //可折叠列表
    private FloatingGroupExpandableListView expandablelistview;
    //一级分类的适配器
    private DrugsPrimaryCategoryRecycleAdapter adapter_primary;
    //二级分类的可折叠列表
    private DrugsCategoryExpandableListViewAdapter expandableListViewAdapter;

    /**
     * The order matters: views must be found before initWidget attaches listeners and adapters,
     * and the empty lists must exist before the request fills them. The wait indicator opened here
     * is closed by whichever callback ends the request chain.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_drugs_category);
        context = this;
        getWidget();
        initWidget();
        showWait(true,"正在获取药品分类信息");
        getDrugsCategory();
    }

    @Override
    protected void leftBtnAction() {

    }

    @Override
    protected void rightBtnAction() {

    }

    /**
     * The search box is not looked up from the activity root but inside the view found for
     * drugs_category_top_searchlayout.
     */
    private void getWidget(){
        expandablelistview = (FloatingGroupExpandableListView) findView(R.id.drugs_category_expandablelistview);
        drugs_primary_category_recyclerview = (RecyclerView) findView(R.id.drugs_category_recyclerview);
        drugs_category_img_btn_back = (ImageButton) findView(R.id.drugs_category_img_btn_back);
        edittext_search = (EditText) findView(R.id.drugs_category_top_searchlayout).findViewById(R.id.edittext_search);
    }

    /**
     * Both adapters receive the same list objects that the response handlers later change with
     * addAll and clear, so these fields must keep pointing at these lists for the screen to show
     * new data.
     */
    private void initWidget(){
        drugs_category_img_btn_back.setOnClickListener(this);
        edittext_search.setOnFocusChangeListener(this);
        edittext_search.setHint("药品");
        data_primary = new ArrayList<>();
        data_expandable = new ArrayList<>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        drugs_primary_category_recyclerview.setLayoutManager(linearLayoutManager);
        drugs_primary_category_recyclerview.setHasFixedSize(true);
        //一级分类
        adapter_primary = new DrugsPrimaryCategoryRecycleAdapter(context,data_primary);
        adapter_primary.setOnItemClickLitener(this);
        drugs_primary_category_recyclerview.setAdapter(adapter_primary);

        //二级分类
        expandableListViewAdapter = new DrugsCategoryExpandableListViewAdapter(context, data_expandable);

        // The floating-group list is given the library's wrapper around the adapter, not the
        // adapter itself.
        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(expandableListViewAdapter);
        expandablelistview.setAdapter(wrapperAdapter);
        // 只保持被点击的分组展开，其余分组折叠
        expandablelistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Makes the list an accordion. With groups 0 to 3 and group 1 open, tapping group 2
            // collapses 0, 1 and 3 and expands 2. Tapping an open group closes it, leaving all
            // groups closed.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                for (int i = 0; i < expandableListViewAdapter.getGroupCount(); i++) {
                    if (i == groupPosition) {
                        if (expandablelistview.isGroupExpanded(i)) {
                            expandablelistview.collapseGroup(i);
                        } else {
                            expandablelistview.expandGroup(i);
                        }
                    } else {
                        expandablelistview.collapseGroup(i);
                    }
                }
                // Returning true marks the click as handled, so the list does not run its own
                // expand or collapse toggle on top of the loop above.
                return true;
            }
        });
    }

    /**
     * Pending requests tied to this context are cancelled and the primary adapter is told to clean
     * up before the base class tears the activity down.
     */
    @Override
    protected void onDestroy() {
        HttpUtil.cancelHttpRequests(context, true);
        adapter_primary.onDestroy();
        super.onDestroy();
    }

    /**
     * 获取药品一级分类
     */
    private void getDrugsCategory() {
        //设置请求参数
        RequestParams params = new RequestParams();
        // Sends no parameters. On success it does not close the wait indicator, because the
        // chained secondary request's callbacks do that. Each path that ends the chain early
        // closes it here instead.
        HttpUtil.post(context, "/interf/drugtype/drugtype!getDrugtypebig.a", params,
                new BaseJsonHttpResponseHandler<List<DrugsCategoryBean>>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<DrugsCategoryBean> response) {
                        // Success is accepted only when the raw body is non-empty, resultCode is 0
                        // and the parsed list has at least one item. Otherwise the network error
                        // snackbar is shown.
                        if (!Util.isEmpty(rawJsonResponse)) {
                            int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                            if (code == 0 && response != null && response.size() > 0) {
                                data_primary.addAll(response);
                                adapter_primary.notifyDataSetChanged();
                                // The first primary category is loaded by default. For a response
                                // of entries with typeid 3 and 7, the secondary request is sent
                                // with bigtypeid 3.
                                int typeid = data_primary.get(0).getTypeid();
                                getDrugsSecondCategory(typeid);
                            } else {
                                // This covers a nonzero resultCode and a null or empty list. No
                                // second request follows, so the indicator is closed here.
                                closeWait();
                                SnackbarManager.show(Snackbar.with(context)
                                        .text(constants.netWorkError)
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                            }
                        } else {
                            closeWait();
                            SnackbarManager.show(Snackbar.with(context)
                                    .text(constants.netWorkError)
                                    .textColor(Color.parseColor("#ffffffff"))
                                    .color(Color.parseColor("#82d997"))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                    .position(Snackbar.SnackbarPosition.BOTTOM)
                                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                        }
                    }

                    // Transport or parse failures end the chain: the indicator is closed and the
                    // same error snackbar is shown.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<DrugsCategoryBean> errorResponse) {
                        //请求失败的回调
                        closeWait();
                        SnackbarManager.show(Snackbar.with(context)
                                .text(constants.netWorkError)
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }

                    // The handler runs this to build the typed response. It returns the resultObj
                    // array only when resultCode is 0, otherwise null, and onSuccess then treats
                    // null as an error.
                    @Override
                    protected List<DrugsCategoryBean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        if (!isFailure && !Util.isEmpty(rawJsonData)) {
                            // 获取rawJsonData中resultCode的值
                            int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                            if (0 == code) {
                                List<DrugsCategoryBean> beans = JsonUtil.parserArray(rawJsonData, "resultObj", DrugsCategoryBean.class);
                                return beans;
                            }
                        }
                        return null;
                    }
                });
    }

    /**
     * 获取药品二级分类
     */
    private void getDrugsSecondCategory(int typeid) {
        //设置请求参数
        RequestParams params = new RequestParams();
        // The chosen primary category's typeid is sent as bigtypeid. Both the startup chain and
        // item taps come through here.
        params.put("bigtypeid", typeid);
        HttpUtil.post(context, "/interf/drugtype/drugtype!getDrugTreeType.a", params,
                new BaseJsonHttpResponseHandler<List<DrugsSecondCategoryGroupBean>>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<DrugsSecondCategoryGroupBean> response) {
                        // This request is the last step of every chain, so the indicator is closed
                        // before the result is checked, whether it succeeds or not.
                        closeWait();
                        if (!Util.isEmpty(rawJsonResponse)) {
                            int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                            // Unlike the primary request, an empty list is accepted here and
                            // simply leaves the secondary list empty.
                            if (code == 0 && response != null) {
                                // Clearing first replaces the groups of the previously chosen
                                // category instead of appending to them.
                                data_expandable.clear();
                                data_expandable.addAll(response);
                                expandableListViewAdapter.notifyDataSetChanged();
                                // Groups are collapsed by position, so without this a group left
                                // open under the previous category would show the group at the
                                // same position of the new category as open.
                                for (int i = 0; i < expandableListViewAdapter.getGroupCount(); i++) {
                                    expandablelistview.collapseGroup(i);
                                }
                            } else {
                                SnackbarManager.show(Snackbar.with(context)
                                        .text(constants.netWorkError)
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                            }
                        } else {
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
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<DrugsSecondCategoryGroupBean> errorResponse) {
                        //请求失败的回调
                        closeWait();
                        SnackbarManager.show(Snackbar.with(context)
                                .text(constants.netWorkError)
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }

                    // Same parsing rule as the primary request: resultObj is parsed as secondary
                    // group beans only when resultCode is 0, and null is returned otherwise.
                    @Override
                    protected List<DrugsSecondCategoryGroupBean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        if (!isFailure && !Util.isEmpty(rawJsonData)) {
                            // 获取rawJsonData中resultCode的值
                            int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                            if (0 == code) {
                                List<DrugsSecondCategoryGroupBean> beans = JsonUtil.parserArray(rawJsonData, "resultObj", DrugsSecondCategoryGroupBean.class);
                                return beans;
                            }
                        }
                        return null;
                    }
                });
    }

    //搜索框获得焦点时跳转到搜索页面
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The box is only a trigger: gaining focus opens the search screen with querytype 1 and an
        // empty tagname, and no text is searched here.
        if (hasFocus) {
            Intent intent = new Intent(context, CheckMoreSearchInfoActivity.class);
            //querytype：查询类型   1：DrugsCategoryActivity的查询
            intent.putExtra("querytype",1);
            //传递的参数tagname始终为空
            intent.putExtra("tagname", "");
            startActivity(intent);
            // Focus is cleared so that a later tap gains focus again and fires this listener. If
            // the box kept focus, returning to this screen and tapping it would not open search
            // again.
            edittext_search.clearFocus();
            overridePendingTransition(-1, -1);
        }
    }

    //RecyclerView单击事件监听
    @Override
    public void onItemClick(View view, int position) {
        // Each tap reloads, even for the category already shown. The position indexes
        // data_primary, the same list the primary adapter displays.
        showWait(true, "正在获取药品分类信息");
        getDrugsSecondCategory(data_primary.get(position).getTypeid());
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, and it closes the screen.
        if (v == drugs_category_img_btn_back) {
            finish();
        }
    }
}
