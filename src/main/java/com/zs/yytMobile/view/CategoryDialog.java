/*
 * Shows a bottom-anchored dialog for browsing drug categories in two levels: a RecyclerView of
 * primary categories and a floating-group expandable list of second-level groups. Each show()
 * opens the loading dialog and posts a request for the primary list. A successful, non-empty reply
 * fills data_primary and at once requests the second level for its first entry, and that second
 * reply is what closes the loading dialog. Tapping a primary row repeats the second-level request
 * for that row's typeid. Tapping a grid child hands its typeid to
 * GetDataListener.startingRefreshData. Both lists are held by their adapters, so every refresh
 * clears and refills them in place.
 */
package com.zs.yytMobile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.DialogDrugsCategoryExpandableListViewAdapter;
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

public class CategoryDialog extends Dialog implements DrugsPrimaryCategoryRecycleAdapter
        .OnItemClickLitener, DialogDrugsCategoryExpandableListViewAdapter.OnGridChildClickListener {

    /**
     * Expandable list of second-level groups. initWidget gives it a WrapperExpandableListAdapter
     * around expandableListViewAdapter and a group click handler that keeps at most one group
     * open.
     */
    private FloatingGroupExpandableListView expandablelistview;
    /**
     * Vertical list of primary categories, backed by adapter_primary over data_primary.
     */
    private RecyclerView drugs_primary_category_recyclerview;

    /**
     * Supplies the Context to the constructor and receives the typeid picked in the grid.
     */
    private GetDataListener getDataListener;

    private Context context;

    /**
     * Primary categories as shown by adapter_primary. The first request's success path refills it
     * in place, and onItemClick indexes it by position.
     */
    private ArrayList<DrugsCategoryBean> data_primary;
    /**
     * Second-level groups shown by expandableListViewAdapter, refilled in place on each successful
     * second-level reply.
     */
    private ArrayList<DrugsSecondCategoryGroupBean> data_expandable;
    private Constants constants;
    /**
     * Opened by showWait and closed by closeWait. It is created last in the constructor, so
     * showWait only works after construction ends.
     */
    private LoadingDialog loadingDialog;

    private DrugsPrimaryCategoryRecycleAdapter adapter_primary;
    private DialogDrugsCategoryExpandableListViewAdapter expandableListViewAdapter;

    /**
     * The listener must already return a usable Context here, because that Context becomes the
     * dialog's parent before any field is set. constants is read by initDialog for the window
     * size. setContentView must come before getWidget, because findViewById only finds views in
     * the inflated layout, and initWidget then needs those views to attach the adapters.
     */
    public CategoryDialog(GetDataListener getDataListener) {
        super(getDataListener.getContext(), R.style.DialogNoBorder);
        this.context = getDataListener.getContext();
        this.getDataListener = getDataListener;
        this.constants = Constants.instance(context);
        setContentView(R.layout.dialog_drugs_category);
        initDialog();
        getWidget();
        initWidget();
        loadingDialog = new LoadingDialog(context);
    }

    @Override
    public void show() {
        // Every show() reloads both levels from the server, so reopening the dialog refreshes the
        // data instead of reusing the old lists. The wait message stays up until a reply or a
        // failure closes it.
        super.show();
        showWait(true, "正在获取药品分类信息");
        getDrugsCategory();
    }


    /**
     * Posts the primary-category request with no parameters. parseResponse turns the body into a
     * list only when resultCode is 0. onSuccess then either fills data_primary and chains
     * getDrugsSecondCategory for the first entry, or shows the network-error snackbar.
     */
    private void getDrugsCategory() {
        StringBuffer url = new StringBuffer("/interf/drugtype/drugtype!getDrugtypebig.a");
        RequestParams params = new RequestParams();
        HttpUtil.post(context, url.toString(), params, new BaseJsonHttpResponseHandler<List<DrugsCategoryBean>>() {

            /**
             * Base方法直接返回List<DrugsCategoryBean>
             * @param rawJsonResponse response string
             * @param response null if failed parsing the incoming response
             */
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<DrugsCategoryBean>
                    response) {
                // With no usable list the second-level request is never started, and that request
                // is what normally closes the wait dialog, so it has to be closed here. A
                // non-empty list leaves the wait dialog open until the chained request finishes.
                if (response == null || response.size() == 0) {
                    closeWait();
                }
                // An empty body, a non-zero resultCode and a zero-code reply with an empty list
                // all end in the same network-error snackbar.
                if (!Util.isEmpty(rawJsonResponse)) {
                    int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                    if (code == 0) {
                        if (response != null && response.size() > 0) {
                            // The adapter holds this same list, so it must be changed in place
                            // and followed by notifyDataSetChanged.
                            data_primary.clear();
                            data_primary.addAll(response);
                            adapter_primary.notifyDataSetChanged();
                            int typeid = data_primary.get(0).getTypeid();// 获得第一个typeid一级分类，请求二级分类
                            // The chained request keeps the loading dialog up. For example, a
                            // reply whose first category has typeid 5 next sends bigtypeid=5.
                            getDrugsSecondCategory(typeid);
                        } else {
                            SnackbarManager.show(
                                    Snackbar.with(context) // context
                                            .text(constants.netWorkError) // text to display
                                            .textColor(Color.parseColor("#ffffffff")) // 字体颜色
                                            .color(Color.parseColor("#82d997"))
                                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                            .position(Snackbar.SnackbarPosition.BOTTOM)
                                            .backgroundDrawable(R.drawable
                                                    .shape_green_none_corners_border)
                            );
                        }
                    } else {
                        SnackbarManager.show(
                                Snackbar.with(context) // context
                                        .text(constants.netWorkError) // text to display
                                        .textColor(Color.parseColor("#ffffffff")) // 字体颜色
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                        );
                    }
                } else {
                    SnackbarManager.show(
                            Snackbar.with(context) // context
                                    .text(constants.netWorkError) // text to display
                                    .textColor(Color.parseColor("#ffffffff")) // 字体颜色
                                    .color(Color.parseColor("#82d997"))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                    .position(Snackbar.SnackbarPosition.BOTTOM)
                                    .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                    );
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                   List<DrugsCategoryBean> errorResponse) {
                // On a transport failure this closes the wait dialog and shows the same snackbar
                // as the other error branches.
                closeWait();
                SnackbarManager.show(
                        Snackbar.with(context) // context
                                .text(constants.netWorkError) // text to display
                                .textColor(Color.parseColor("#ffffffff")) // 字体颜色
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                );
            }

            // Its return value becomes the response passed to onSuccess. It is null for a failure,
            // an empty body or any resultCode other than 0; otherwise it is the resultObj array
            // mapped to DrugsCategoryBean. onSuccess checks resultCode again on the raw body.
            @Override
            protected List<DrugsCategoryBean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                List<DrugsCategoryBean> list = null;
                if (!isFailure && !Util.isEmpty(rawJsonData)) {
                    int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                    if (code == 0) {
                        list = JsonUtil.parserArray(rawJsonData, "resultObj", DrugsCategoryBean.class);
                    }
                }
                return list;
            }
        });
    }

    /**
     * Loads the second-level groups for one primary typeid, sent as the bigtypeid parameter. It is
     * called from the primary reply and from onItemClick, each time with the wait dialog already
     * open.
     */
    private void getDrugsSecondCategory(int typeid) {
        StringBuffer url = new StringBuffer("/interf/drugtype/drugtype!getDrugTreeType.a");
        RequestParams params = new RequestParams();
        params.put("bigtypeid", typeid);
        HttpUtil.post(context, url.toString(), params, new BaseJsonHttpResponseHandler<List<DrugsSecondCategoryGroupBean>>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<DrugsSecondCategoryGroupBean> response) {
                // This is closed first, so every success branch, including the error snackbars,
                // leaves no loading dialog behind.
                closeWait();
                if (!Util.isEmpty(rawJsonResponse)) {
                    int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                    if (code == 0) {
                        if (response != null && response.size() > 0) {
                            // The list is replaced in place because expandableListViewAdapter
                            // holds this same list. A reply with no groups leaves the previous
                            // category's groups on screen.
                            data_expandable.clear();
                            data_expandable.addAll(response);
                            expandableListViewAdapter.notifyDataSetChanged();
                            // After the refresh every group is collapsed, so the newly chosen
                            // category opens with all groups closed, whatever was expanded before.
                            for (int i = 0; i < expandableListViewAdapter.getGroupCount(); i++) {
                                expandablelistview.collapseGroup(i);
                            }
                        } else {
                            SnackbarManager.show(
                                    Snackbar.with(context) // context
                                            .text(constants.netWorkError) // text to display
                                            .textColor(Color.parseColor("#ffffffff")) // 字体颜色
                                            .color(Color.parseColor("#82d997"))
                                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                            .position(Snackbar.SnackbarPosition.BOTTOM)
                                            .backgroundDrawable(R.drawable
                                                    .shape_green_none_corners_border)
                            );
                        }
                    } else {
                        SnackbarManager.show(
                                Snackbar.with(context) // context
                                        .text(constants.netWorkError) // text to display
                                        .textColor(Color.parseColor("#ffffffff")) // 字体颜色
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                        );
                    }
                } else {
                    SnackbarManager.show(
                            Snackbar.with(context) // context
                                    .text(constants.netWorkError) // text to display
                                    .textColor(Color.parseColor("#ffffffff")) // 字体颜色
                                    .color(Color.parseColor("#82d997"))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                    .position(Snackbar.SnackbarPosition.BOTTOM)
                                    .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                    );
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<DrugsSecondCategoryGroupBean> errorResponse) {
                // On a transport failure of the second-level request the wait dialog is closed
                // here too, because nothing else will close it.
                closeWait();
                SnackbarManager.show(
                        Snackbar.with(context) // context
                                .text(constants.netWorkError) // text to display
                                .textColor(Color.parseColor("#ffffffff")) // 字体颜色
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                );
            }

            // Same filtering as the primary request: a list is returned only for a non-failure,
            // non-empty body with resultCode 0, mapped to DrugsSecondCategoryGroupBean.
            @Override
            protected List<DrugsSecondCategoryGroupBean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                List<DrugsSecondCategoryGroupBean> list = null;
                if (!isFailure && !Util.isEmpty(rawJsonData)) {
                    int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                    if (code == 0) {
                        list = JsonUtil.parserArray(rawJsonData, "resultObj", DrugsSecondCategoryGroupBean.class);
                    }
                }
                return list;
            }
        });
    }

    @Override
    public void dismiss() {
        // HttpUtil.cancelAllHttpRequests(true) runs before the window closes, because the
        // callbacks above write into this dialog's lists, adapters and loading dialog.
        HttpUtil.cancelAllHttpRequests(true);
        super.dismiss();
    }

    /**
     * Opens the loading dialog, then sets its text. cancelable is passed through to
     * LoadingDialog.show.
     */
    public void showWait(boolean cancelable, String message) {
        loadingDialog.show(cancelable);
        loadingDialog.setMessage(message);
    }


    public void closeWait() {
        loadingDialog.dismiss();
    }

    /**
     * 获取控件
     */
    private void getWidget() {
        // Both lookups need the layout that the constructor sets first.
        expandablelistview = (FloatingGroupExpandableListView) findViewById(R.id
                .dialog_drugs_category_expandablelistview);
        drugs_primary_category_recyclerview = (RecyclerView) findViewById(R.id.dialog_drugs_category_recyclerview);
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        // The lists are created before their adapters, which keep these same instances.
        // Reassigning the fields later would leave the adapters showing the old lists.
        data_primary = new ArrayList<>();
        data_expandable = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        drugs_primary_category_recyclerview.setLayoutManager(linearLayoutManager);//1、LayoutManager
        drugs_primary_category_recyclerview.setHasFixedSize(true);//2、设置固定大小
        //5、创建适配器，将数据源传递给适配器
        adapter_primary = new DrugsPrimaryCategoryRecycleAdapter(context, data_primary);
        //7、设置Item点击事件
        adapter_primary.setOnItemClickLitener(this);
        //8、使用setAdapter将适配器和recycleview关联
        drugs_primary_category_recyclerview.setAdapter(adapter_primary);


        // this is passed so that grid-child taps reach onGridChildClick.
        expandableListViewAdapter = new DialogDrugsCategoryExpandableListViewAdapter(context, data_expandable, this);
        // 包装适配器，供悬浮分组头的ExpandableListView使用
        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(expandableListViewAdapter);
        expandablelistview.setAdapter(wrapperAdapter);
        // Turns group taps into an accordion: the tapped group toggles and every other group is
        // collapsed. With three groups and group 1 open, tapping group 2 collapses 0 and 1 and
        // expands 2. Tapping group 1 again just collapses it.
        expandablelistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                         long id) {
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
                // Returning true marks the click as handled, so the list does not also run its own
                // expand/collapse toggle on top of the one above.
                return true;
            }
        });

    }

    private void initDialog() {
        // 设置触摸对话框意外的地方取消对话框
        setCanceledOnTouchOutside(true);
        // The window is sized after setContentView: full device width, a height of device_h / 1.2,
        // pinned to the bottom. With device_h 1200 the dialog is 1000 tall.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = constants.device_w;//设置宽度
        lp.height = (int) (constants.device_h / 1.2);
        lp.gravity = Gravity.BOTTOM;//设置重力
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes data_primary, the list that adapter_primary shows, so the typeid
        // belongs to the tapped row. The second-level callbacks close the wait dialog.
        showWait(true, "正在获取药品分类信息");
        getDrugsSecondCategory(data_primary.get(position).getTypeid());
    }

    @Override
    public void onGridChildClick(int typeid) {
        // Only forwards the chosen typeid. The dialog stays open unless the listener closes it.
        getDataListener.startingRefreshData(typeid);
    }

    /**
     * 监听接口
     */
    public interface GetDataListener {
        /**
         * Called in the constructor before any field is set, so it must not depend on the dialog.
         */
        Context getContext();
        // 准备获取数据
        void startingRefreshData(int typeid);
    }
}
