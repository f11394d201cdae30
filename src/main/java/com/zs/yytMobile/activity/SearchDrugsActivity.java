/*
 * Searches the drugs stocked by one pharmacy, chosen by the "pharmacyid" extra, by keyword, and
 * shows the hits in a paged pull-down list. When the keyword is empty it shows the stored search
 * history instead. A keyword from the search bar enters through startingGetData, which resets
 * paging and calls getDrugsInfo. getDrugsInfo posts the keyword, pharmacy id and page, and its
 * callback merges the parsed DrugsBean rows into the shared data list. onRefresh and onLoadMore
 * set currentPage and needBackToTop before fetching, and the callback reads those two fields to
 * decide whether to replace or append rows.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.DrugsListViewAdapter;
import com.zs.yytMobile.adapter.SearchHistoryListViewAdapter;
import com.zs.yytMobile.bean.DrugsBean;
import com.zs.yytMobile.db.DbSearchHistoryData;
import com.zs.yytMobile.util.DateUtil;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.view.SearchEditLinearLayout;
import com.zs.yytMobile.view.WholeListView;
import com.zs.yytMobile.view.pulldown.PullDownListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public class SearchDrugsActivity extends BaseActivity implements PullDownListView.PullDownListViewListener,
        SearchEditLinearLayout.GetSearchDataListener, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Result list; pull-to-load-more is switched on and off by each response, depending on the
     * reported total.
     */
    private PullDownListView mPullDownView;
    private ArrayList<DrugsBean> data;
    private DrugsListViewAdapter adapter;
    private Context context;
    private Handler mHandler;
    private SearchEditLinearLayout drugs_edit_linearlayout_search;
    private EditText edittext_search;
    private LinearLayout search_linearlayout_history;
    private TextView search_tv_cancel, search_clear_search_history;
    private WholeListView search_listview;
    private ArrayList<String> historys;
    private SearchHistoryListViewAdapter adapter_history;

    private int pharmacyid;// 药店id
    /**
     * Keyword of the latest search; callbacks compare against it to recognise their own request.
     */
    private String drugname = "";// 搜索药品关键字
    /**
     * Total hit count the server reports in the "total" field, not the number of rows loaded so
     * far.
     */
    private int totalCount = 0;// 返回的结果总数
    /**
     * Number of 10-row pages; stays 0 when the total fits on one page.
     */
    private int maxPageNumber = 0; // 最大页数
    /**
     * True for a new search or refresh, where the response replaces the rows; false for load-more,
     * where it appends.
     */
    private boolean needBackToTop = false;// 是否需要返回页面顶部
    /**
     * Zero-based page index sent as the "page" parameter.
     */
    private int currentPage = 0;

    /**
     * Index into data of the last tapped drug.
     */
    private int position = 0;

    @Override
    public void onClick(View v) {
        if (v == search_tv_cancel) {
            finish();
        } else if (v == search_clear_search_history) {
            // Deletes the stored history, empties the in-memory copy and hides the panel so no
            // stale entries stay on screen.
            DbSearchHistoryData.removeSearchHistoryData(context);
            historys.clear();
            if (adapter_history != null) adapter_history.notifyDataSetChanged();
            search_linearlayout_history.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // -1 is returned when the extra is absent; any negative id finishes before a layout is
        // set, so no widgets are looked up.
        pharmacyid = getIntent().getIntExtra("pharmacyid", -1);
        if (pharmacyid < 0) {
            Toast.makeText(app, "获取药品信息失败,请刷新后重试.", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            setContentView(R.layout.act_drugs);
            setLeftBtnImg(R.drawable.ic_back);
            getWidget();
            initWidget();
        }
    }

    @Override
    protected void leftBtnAction() {
        finish();
    }

    @Override
    protected void rightBtnAction() {
    }

    private void getWidget() {
        mHandler = new Handler();
        historys = new ArrayList<String>();
        mPullDownView = (PullDownListView) findView(R.id.exchange_common_listview);
        drugs_edit_linearlayout_search = (SearchEditLinearLayout) findView(R.id.drugs_edit_linearlayout_search);
        search_linearlayout_history = (LinearLayout) findView(R.id.search_linearlayout_history);
        search_tv_cancel = (TextView) findView(R.id.search_tv_cancel);
        search_clear_search_history = (TextView) findView(R.id.search_clear_search_history);
        search_listview = (WholeListView) findView(R.id.search_listview);
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        data = new ArrayList<DrugsBean>();
        // mPullDownView
        adapter = new DrugsListViewAdapter(context, data);
        mPullDownView.setAdapter(adapter);
        // Load-more starts off and is only enabled by a response whose total exceeds 10.
        mPullDownView.setPullLoadEnable(false);
        mPullDownView.setPullDownListViewListener(this);
        mPullDownView.setOnItemClickListener(this);

        search_tv_cancel.setOnClickListener(this);
        search_clear_search_history.setOnClickListener(this);
        drugs_edit_linearlayout_search.setGetSearchDataListener(this);
        edittext_search = (EditText) drugs_edit_linearlayout_search.findViewById(R.id.edittext_search);
        edittext_search.setHint("药品");
        // Shows stored history on entry, before any keyword is typed.
        displaySearchHistory();
    }

    /**
     * 显示搜索历史纪录
     */
    private void displaySearchHistory() {
        // Reloads from the database on every call, so the panel reflects searches stored since it
        // was last shown.
        historys.clear();
        historys.addAll(removeDuplicateData(DbSearchHistoryData.getSearchHistoryData(context)));
        if (historys.size() > 0) {
            // The adapter and its click listener are created once and reused on later calls, which
            // only refresh.
            if (adapter_history == null) {
                adapter_history = new SearchHistoryListViewAdapter(context, historys);
                search_listview.setAdapter(adapter_history);
                search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String name = historys.get(position);
                        if (!Util.isEmpty(name)) {
                            search_linearlayout_history.setVisibility(View.GONE);
                            // Fills the search box with the chosen history entry and hides the
                            // panel.
                            edittext_search.setText(name);
                        }
                    }
                });
            } else {
                adapter_history.notifyDataSetChanged();
            }
            // When no history is stored the panel's visibility is left unchanged.
            search_linearlayout_history.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 去除重复的搜索记录
     */
    public ArrayList<String> removeDuplicateData(ArrayList<String> temp) {
        // Keeps the first occurrence of each string and removes later equal ones from the same
        // list, which is returned. j runs downward so a removal never shifts an index still to be
        // visited. Example: [a,b,a,c,b] loses index 2 at i=0, giving [a,b,c,b], then index 3 at
        // i=1, giving [a,b,c]. An empty or single-element list skips the loop.
        for (int i = 0; i < temp.size() - 1; i++) {
            for (int j = temp.size() - 1; j > i; j--) {
                if (temp.get(j).equals(temp.get(i))) {
                    temp.remove(j);
                }
            }
        }
        return temp;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is shifted down by one before indexing data, so a tap at position 3
        // opens data.get(2).
        this.position = position - 1;
        Intent intent = new Intent(context, NearbyDrugstoreActivity.class);
        intent.putExtra("drugid", "" + data.get(this.position).getDrugid());
        startActivity(intent);
    }

    /**
     * 设置刷新时间
     */
    private void setLastTime() {
        // Ends both the refresh and load-more indicators before stamping the header with today's
        // formatted date.
        mPullDownView.stopRefresh();
        mPullDownView.stopLoadMore();
        String str = DateUtil.formatYMD(System.currentTimeMillis());
        mPullDownView.setRefreshTime(str);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A refresh restarts from page 0 and sets the replace flag so the response
                // overwrites the list.
                currentPage = 0;
                needBackToTop = true;
                setLastTime();
                getDrugsInfo();
            }
        }, 200);
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page only advances while another page exists. With total 25, maxPageNumber
                // is 3 and pages 0 to 2 are valid; at page 2 the same page is requested again, and
                // its rows are dropped by removeDuplicateDrugs.
                if (currentPage < maxPageNumber - 1) {
                    currentPage++;
                }
                setLastTime();
                needBackToTop = false;
                getDrugsInfo();
            }
        }, 200);
    }

    /**
     * 清除所有已显示的数据
     */
    private void removeAllDisplayData() {
        // Hides and empties the list before a new keyword, so old rows never show under a new
        // search.
        mPullDownView.setVisibility(View.GONE);
        data.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void startingGetData(String key) {
        drugname = key;
        removeAllDisplayData();
        currentPage = 0;
        needBackToTop = true;
        // An empty keyword cancels in-flight requests and returns to the history panel; any other
        // keyword hides history and fetches page 0.
        if (key.equals("")) {
            HttpUtil.cancelHttpRequests(context, true);
            displaySearchHistory();
        } else {
            hideSearchHistory();
            getDrugsInfo();
        }
    }

    /**
     * 隐藏搜索记录
     */
    private void hideSearchHistory() {
        search_linearlayout_history.setVisibility(View.GONE);
        historys.clear();
        if (adapter_history != null) adapter_history.notifyDataSetChanged();
    }

    /**
     * 查询药品信息
     */
    private void getDrugsInfo() {
        RequestParams params = new RequestParams();
        params.put("drugname", drugname);
        params.put("pharmacyid", pharmacyid);
        params.put("page", currentPage);

        // Keyword captured at send time, since drugname may change before this request's callback
        // runs.
        final String term = drugname;
        HttpUtil.post(context, "/interf/pharmacy/pharmacy!getDrugByPharmacy.a", params,
                new BaseJsonHttpResponseHandler<List<DrugsBean>>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String rawJsonResponse, List<DrugsBean> response) {
                        // The answer to an earlier keyword is dropped, so its rows do not replace the new ones.
                        if (!term.equals(drugname)) return;
                        closeWait();
                        if (!Util.isEmpty(rawJsonResponse)) {
                            int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                            // Only resultCode 0 with a non-empty list counts as a hit. A null list
                            // from parseResponse or zero rows falls to the error branch below.
                            if (code == 0 && response != null && response.size() > 0) {
                                mPullDownView.setVisibility(View.VISIBLE);
                                hideSearchHistory();
                                // 返回的结果总数
                                totalCount = JsonUtil.getNoteInt(rawJsonResponse, "total");

                                // Float division before ceil keeps partial pages: total 23 gives
                                // ceil(2.3) = 3 pages. Integer division would give 2 and lose the
                                // last 3 rows.
                                if (totalCount > 10) {
                                    float float_totalCount = totalCount;
                                    maxPageNumber = (int) Math.ceil(float_totalCount / 10);
                                } else {
                                    maxPageNumber = 0;
                                }
                                // 清除所有已有数据
                                if (needBackToTop) data.clear();
                                // 添加最新数据
                                data.addAll(response);
                                // 所有过滤重复数据
                                removeDuplicateDrugs(data);
                                // 刷新最新列表
                                adapter.notifyDataSetChanged();

                                // 设置加载更多
                                if (totalCount > 10) {
                                    // 第一页还是最后一页
                                    if (needBackToTop) {
                                        mPullDownView.setPullLoadEnable(true);
                                    } else {
                                        if (totalCount == data.size()) {
                                            mPullDownView.setPullLoadEnable(false);
                                        } else {
                                            mPullDownView.setPullLoadEnable(true);
                                        }
                                    }
                                } else {
                                    mPullDownView.setPullLoadEnable(false);
                                }

                                // 滚动到顶部
                                if (needBackToTop) {
                                    // Posted so the selection is applied after the list has taken
                                    // in the new rows.
                                    mPullDownView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPullDownView.setSelection(0);
                                        }
                                    });
                                }
                            } else {
                                SnackbarManager.show(Snackbar.with(context)
                                        .text(constants.netWorkError)
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                                // On a failed answer, rows already loaded stay visible; with none,
                                // the history panel is shown instead.
                                if (data.size() <= 0) {
                                    mPullDownView.setVisibility(View.GONE);
                                    displaySearchHistory();
                                } else {
                                    mPullDownView.setVisibility(View.VISIBLE);
                                    hideSearchHistory();
                                }
                            }
                        } else {
                            // An empty body is treated like an error code.
                            SnackbarManager.show(Snackbar.with(context)
                                    .text(constants.netWorkError)
                                    .textColor(Color.parseColor("#ffffffff"))
                                    .color(Color.parseColor("#82d997"))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                    .position(Snackbar.SnackbarPosition.BOTTOM)
                                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                            if (data.size() <= 0) {
                                mPullDownView.setVisibility(View.GONE);
                                displaySearchHistory();
                            } else {
                                mPullDownView.setVisibility(View.VISIBLE);
                                hideSearchHistory();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          String rawJsonData, List<DrugsBean> errorResponse) {
                        // Transport failures take the same path as error results: snackbar, then
                        // keep existing rows or fall back to history.
                        closeWait();
                        SnackbarManager.show(Snackbar.with(context)
                                .text(constants.netWorkError)
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                        if (data.size() <= 0) {
                            mPullDownView.setVisibility(View.GONE);
                            displaySearchHistory();
                        } else {
                            mPullDownView.setVisibility(View.VISIBLE);
                            hideSearchHistory();
                        }
                    }

                    @Override
                    protected List<DrugsBean> parseResponse(String rawJsonData,
                                                                 boolean isFailure) throws Throwable {
                        // Returns the parsed "resultObj" array only for a non-failure, non-empty
                        // body with resultCode 0; every other case yields null, which onSuccess
                        // handles as an error.
                        if (!isFailure) {
                            if (rawJsonData != null && !rawJsonData.equals("")) {
                                int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                                if (code == 0) {
                                    List<DrugsBean> tmp = JsonUtil.parserArray(rawJsonData,
                                            "resultObj", DrugsBean.class);
                                    return tmp;
                                }
                            }
                        }
                        return null;
                    }

                });

    }

    /**
     * 去除重复数据
     */
    public List<DrugsBean> removeDuplicateDrugs(List<DrugsBean> temp) {
        // Same first-occurrence, downward-removal scheme as removeDuplicateData, but entries match
        // when getDrugid() is equal under ==. The list passed in is modified in place.
        for (int i = 0; i < temp.size() - 1; i++) {
            for (int j = temp.size() - 1; j > i; j--) {
                if (temp.get(j).getDrugid() == temp.get(i).getDrugid()) {
                    temp.remove(j);
                }
            }
        }
        return temp;
    }

    @Override
    protected void onDestroy() {
        // Cancels requests started with this context before the activity is torn down.
        HttpUtil.cancelHttpRequests(context, true);
        super.onDestroy();
    }

    private UpdateDataHandler handler;
    /**
     * Message codes read by UpdateDataHandler.handleMessage.
     */
    public static final int GET_DATA_FAILURE = 0;
    public static final int GET_DATA_SUCCESS = 1;

    /**
     * Handler that holds the activity only through a SoftReference. A failure message empties the
     * result list and refreshes the adapter; a success message does nothing.
     */
    public static class UpdateDataHandler extends android.os.Handler {

        SoftReference<SearchDrugsActivity> outActivity;

        public UpdateDataHandler(SoftReference<SearchDrugsActivity> outActivity) {
            this.outActivity = outActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            SearchDrugsActivity activity = outActivity.get();
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    break;
                case GET_DATA_FAILURE:
                    activity.data.clear();
                    activity.adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }
}
