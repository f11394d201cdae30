/*
 * Shows the signed-in user's bookmarked symptoms, opens one in a web activity on tap, and deletes
 * one after a long press and a one-item option dialog. The static App set in newInstance supplies
 * the user id and token for the load and delete requests. onViewCreated finds the widgets, binds
 * the adapter and listeners, then posts the load. The list reloads only when the opened activity
 * returns result code 1. The adapter mirrors its items in a second list that getCount reads.
 */
package com.zs.yytMobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zs.yytMobile.App;
import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.CollectionActivity;
import com.zs.yytMobile.activity.WebCommonActivity;
import com.zs.yytMobile.bean.CollectionSymptomBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.view.PopOptDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public class CollectionSymptomFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PopOptDialog.PopOptOnItemOnClickListener {
    /**
     * Shared by every instance of this fragment, so newInstance must run before any view is
     * created; the requests read app.userBean.
     */
    private static App app;
    private CollectionSymptomListViewAdapter adapter;
    /**
     * Set in onAttach; it is the Context for the adapter, the dialog, the requests and the
     * snackbars.
     */
    private CollectionActivity activity;
    private ListView collection_symptom_listView;
    private ProgressBar collection_symptom_loading;
    /**
     * Created once in initWidget with a single option; onClick matches that same label.
     */
    private PopOptDialog removeSymptom;



    /**
     * The arguments Bundle stays empty; the App is stored in the static field instead.
     */
    public static CollectionSymptomFragment newInstance(App _app) {
        CollectionSymptomFragment.app = _app;
        CollectionSymptomFragment fragment = new CollectionSymptomFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails at attach time if the host is not a CollectionActivity, whose findView
        // getWidget relies on.
        this.activity = (CollectionActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_collection_symptom_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Widgets must be found before initWidget binds the adapter and posts the request whose
        // callbacks touch the ProgressBar.
        getWidget();
        initWidget();
    }

    private void getWidget() {
        // Looked up through the activity's findView rather than the view inflated in onCreateView.
        collection_symptom_listView = (ListView) activity.findView(R.id.collection_symptom_listView);
        collection_symptom_loading = (ProgressBar) activity.findView(R.id.collection_symptom_loading);
    }

    private void initWidget() {
        // The layout id is only passed to the ArrayAdapter constructor; rows come from getView's
        // own layout.
        adapter = new CollectionSymptomListViewAdapter(activity, android.R.layout.simple_list_item_1);
        collection_symptom_listView.setAdapter(adapter);
        collection_symptom_listView.setOnItemClickListener(this);
        collection_symptom_listView.setOnItemLongClickListener(this);
        // The adapter is bound first, so the reply can be added to it directly.
        loadHistory();
        removeSymptom = new PopOptDialog(activity);
        removeSymptom.setTitle("请选择操作");
        removeSymptom.addItem("删除收藏信息");
        removeSymptom.setPopOptOnItemOnClickListener(this);
    }

    private void loadHistory() {
        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("token", app.userBean.getToken());
        // Marktype 3 selects this list; the delete request and the request code use the same
        // value.
        params.put("marktype", "3");
        HttpUtil.post(activity, "/interf/bookmarksinterf/bookmarksinterf!getBookmarksByUserid.a", params, new BaseJsonHttpResponseHandler<List<CollectionSymptomBean>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<CollectionSymptomBean> response) {
                // Rows appear only after a successful reply; until then the list is empty and the
                // spinner shows.
                adapter.addAll(response);
                adapter.notifyDataSetChanged();
                collection_symptom_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<CollectionSymptomBean> errorResponse) {
                // The spinner is hidden on failure as well as on success, and a short snackbar
                // reports the load failure.
                collection_symptom_loading.setVisibility(View.GONE);
                SnackbarManager.show(Snackbar.with(activity).text("加载失败").textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }

            @Override
            protected List<CollectionSymptomBean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Reads the "resultObj" node of the reply and maps it to symptom beans for
                // onSuccess.
                return JsonUtil.jsonString2Beans(JsonUtil.getNoteJson(rawJsonData, "resultObj"), CollectionSymptomBean.class);
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's bean supplies both the page file URL and the symptom id for the next activity.
        CollectionSymptomBean collectionSymptomBean = adapter.getItem(position);
        Intent intent = new Intent();
        intent.setClass(activity, WebCommonActivity.class);
        intent.setAction("com.zs.yytMobile.activity.symptomlist");
        intent.putExtra("symptomhtmlfileurl", collectionSymptomBean.getSymptomhtmlfileurl());
        intent.putExtra("symptomid", collectionSymptomBean.getSymptomid());
        // Request code 3 is checked in onActivityResult to decide whether to reload.
        startActivityForResult(intent, Integer.parseInt("3"));

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        removeSymptom.show(position);
        // Consuming the long press keeps onItemClick from also opening the page for that row.
        return true;
    }


    @Override
    public void onClick(PopOptDialog dialog, String item) {
        if ("删除收藏信息".equals(item)) {
            // The dialog's selected id is used as the adapter position that onItemLongClick passed
            // to show().
            final CollectionSymptomBean symptom = adapter.getItem(dialog.getSelectId());
            removeCollectionSymptom(symptom);
        }
    }

    private void removeCollectionSymptom(final CollectionSymptomBean symptom) {
        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("token", app.userBean.getToken());
        // The delete is keyed by the symptom id plus marktype 3, the same pair used in loading.
        params.put("bookmarks.dataid", symptom.getSymptomid());
        params.put("bookmarks.marktype", "3");

        HttpUtil.post(activity, "/interf/bookmarksinterf/bookmarksinterf!deleteByPrimaryKey.a", params, new BaseJsonHttpResponseHandler<Object>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                // With parseResponse returning null, the outcome comes from "resultCode" in the
                // raw reply: 0 removes the row, any other value keeps it and shows the failure
                // message.
                int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                if (code == 0) {
                    // The captured bean is the instance getItem returned, so remove matches it in
                    // both lists.
                    adapter.remove(symptom);
                    adapter.notifyDataSetChanged();
                    SnackbarManager.show(Snackbar.with(activity).text("删除成功").textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
                } else {
                    SnackbarManager.show(Snackbar.with(activity).text("删除失败").textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
                SnackbarManager.show(Snackbar.with(activity).text("删除失败").textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }

            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // onSuccess reads the raw JSON, so no parsed object is built.
                return null;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Integer.parseInt("3")) {
            // Only result code 1 from request 3 clears and reloads; any other return leaves the
            // list as it was.
            if (resultCode == 1) {
                adapter.clear();
                loadHistory();
            }

        }
    }

    /**
     * Mirrors ArrayAdapter's items in its own list; each mutator changes both, so getCount, which
     * reads the copy, and getItem, which reads the base list, agree.
     */
    public class CollectionSymptomListViewAdapter extends ArrayAdapter<CollectionSymptomBean> {
        private LayoutInflater inflater;
        /**
         * Only getCount reads this list; it must change in step with the base adapter's list.
         */
        private List<CollectionSymptomBean> data;

        public CollectionSymptomListViewAdapter(Context context, int resource) {
            super(context, resource);
            this.inflater = LayoutInflater.from(context);
            this.data = new ArrayList<>();
        }

        @Override
        public void add(CollectionSymptomBean object) {
            super.add(object);
            data.add(object);
        }

        public void addAll(List<CollectionSymptomBean> items) {
            // This overload takes the List from loadHistory; after super.addAll the loop copies
            // the same items in the same order.
            super.addAll(items);
            for (CollectionSymptomBean item : items) {
                data.add(item);
            }
        }

        @Override
        public void addAll(CollectionSymptomBean... items) {
            super.addAll(items);
            for (CollectionSymptomBean item : items) {
                data.add(item);
            }
        }

        @Override
        public int getCount() {
            // Returning the mirrored size is why add, addAll, remove and clear are all overridden
            // to update both lists.
            return data.size();
        }

        @Override
        public void remove(CollectionSymptomBean object) {
            super.remove(object);
            // Both removals match by equals, so the row leaves both lists together.
            data.remove(object);
        }

        @Override
        public void clear() {
            super.clear();
            // Emptying both lists lets loadHistory refill them without repeating rows.
            data.clear();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; a new one is inflated only when convertView is null.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.frag_collection_symptom_list_item, parent, false);
            }

            TextView tv_collection_symptom_name = (TextView) convertView.findViewById(R.id.tv_collection_symptom_name);
            tv_collection_symptom_name.setText(getItem(position).getSymptomname());
            return convertView;
        }
    }
}
