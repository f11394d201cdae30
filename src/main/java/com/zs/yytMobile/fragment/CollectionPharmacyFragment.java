/*
 * Shows the signed-in user's bookmarked pharmacies in a list, opens one in a web page on tap, and
 * deletes one after a long press and a one-item option dialog. The user id and token come from a
 * static App that newInstance must set before any view is created. onViewCreated finds the
 * widgets, wires the adapter and listeners, then posts the load request. The load, delete and
 * reload paths all update the same adapter, which backs the list. Returning from the opened page
 * always clears the adapter and reloads it from the server.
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
import com.zs.yytMobile.activity.WebDrugstoreActivity;
import com.zs.yytMobile.bean.CollectionPharmacyBean;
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

public class CollectionPharmacyFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PopOptDialog.PopOptOnItemOnClickListener {
    /**
     * Static, so one newInstance call sets it for every instance of this fragment; loadHistory and
     * removeCollectionPharmacy read app.userBean from it.
     */
    private static App app;
    /**
     * Kept from onAttach and used as the Context for the adapter, the dialog, the HTTP calls and
     * the snackbars.
     */
    private CollectionActivity activity;
    private ListView collection_pharmacy_listView;
    private CollectionPharmacyListViewAdapter adapter;
    private ProgressBar collection_pharmacy_loading;
    /**
     * Built once in initWidget; the long-pressed row position is handed to it through show().
     */
    private PopOptDialog removePharmacy;


    /**
     * The Bundle is empty; the only real input is the App, which is stored in the static field
     * rather than in the arguments.
     */
    public static CollectionPharmacyFragment newInstance(App _app) {
        CollectionPharmacyFragment.app = _app;
        CollectionPharmacyFragment fragment = new CollectionPharmacyFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a CollectionActivity, because
        // getWidget needs its findView.
        this.activity = (CollectionActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_collection_pharmacy_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getWidget must run first, because initWidget uses the ListView and loadHistory's
        // callbacks use the ProgressBar.
        getWidget();
        initWidget();
    }

    private void getWidget() {
        // Both views are looked up through the hosting activity's findView, not through the view
        // passed to onViewCreated.
        collection_pharmacy_listView = (ListView) activity.findView(R.id.collection_pharmacy_listView);
        collection_pharmacy_loading = (ProgressBar) activity.findView(R.id.collection_pharmacy_loading);
    }

    private void initWidget() {
        // The resource id only satisfies the ArrayAdapter constructor; getView inflates its own
        // row layout.
        adapter = new CollectionPharmacyListViewAdapter(activity, android.R.layout.simple_list_item_1);
        collection_pharmacy_listView.setAdapter(adapter);
        collection_pharmacy_listView.setOnItemClickListener(this);
        collection_pharmacy_listView.setOnItemLongClickListener(this);
        // The adapter is already attached, so the response can be added straight into it when it
        // arrives.
        loadHistory();
        removePharmacy = new PopOptDialog(activity);
        removePharmacy.setTitle("请选择操作");
        removePharmacy.addItem("删除收藏信息");
        removePharmacy.setPopOptOnItemOnClickListener(this);
    }

    private void loadHistory() {
        RequestParams params = new RequestParams();

        params.put("userid", app.userBean.getUserid());
        params.put("token", app.userBean.getToken());
        // The same marktype value is sent when deleting, so list and delete refer to the same kind
        // of bookmark.
        params.put("marktype", "6");
        HttpUtil.post(activity, "/interf/bookmarksinterf/bookmarksinterf!getBookmarksByUserid.a", params, new BaseJsonHttpResponseHandler<List<CollectionPharmacyBean>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<CollectionPharmacyBean> response) {
                // The adapter is filled only here, so the list stays empty until the request
                // succeeds.
                adapter.addAll(response);
                adapter.notifyDataSetChanged();
                collection_pharmacy_loading.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<CollectionPharmacyBean> errorResponse) {
                // The spinner is hidden on failure too, so it never keeps spinning after the
                // request has ended.
                collection_pharmacy_loading.setVisibility(View.GONE);
                SnackbarManager.show(Snackbar.with(activity).text("加载失败").textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }

            @Override
            protected List<CollectionPharmacyBean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Only the "resultObj" node of the reply is mapped to the bean list, and the
                // result is what onSuccess receives.
                return JsonUtil.jsonString2Beans(JsonUtil.getNoteJson(rawJsonData, "resultObj"), CollectionPharmacyBean.class);
            }
        });
    }

    @Override
    public void onClick(PopOptDialog dialog, String item) {
        if ("删除收藏信息".equals(item)) {
            // getSelectId is used as an adapter position; onItemLongClick passed the long-pressed
            // position to show(), so this is the row that was pressed.
            final CollectionPharmacyBean pharmacy = adapter.getItem(dialog.getSelectId());
            removeCollectionPharmacy(pharmacy);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        removePharmacy.show(position);
        // Returning true consumes the long press, so onItemClick does not also fire and open the
        // page.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(activity, WebDrugstoreActivity.class);
        // The pharmacy id is appended to the page URL and is also passed on its own as an extra.
        String drugstore_url = "http://www.drugstore-app.example/appweb/views/interf/showpharmacy/showpharmacy.jsp?pharmacyid=" + adapter.getItem(position).getPharmacyid();
        intent.putExtra("drugstore_url", drugstore_url);
        intent.putExtra("pharmacyid", adapter.getItem(position).getPharmacyid());
        // Request code 6 matches the marktype used for this list; onActivityResult compares
        // against the same value.
        startActivityForResult(intent, Integer.parseInt("6"));
    }

    private void removeCollectionPharmacy(final CollectionPharmacyBean pharmacy) {
        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("token", app.userBean.getToken());
        // The bookmark is identified by the pharmacy id together with the marktype, not by a row
        // id from the list reply.
        params.put("bookmarks.dataid", pharmacy.getPharmacyid());
        params.put("bookmarks.marktype", "6");

        HttpUtil.post(activity, "/interf/bookmarksinterf/bookmarksinterf!deleteByPrimaryKey.a", params, new BaseJsonHttpResponseHandler<Object>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                // parseResponse returns null, so success is read from the raw reply: resultCode 0
                // removes the row, any other value, e.g. 1, leaves it and shows the failure
                // snackbar.
                int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                if (code == 0) {
                    // The captured bean is the same instance that getItem returned, so remove
                    // finds it in both of the adapter's lists.
                    adapter.remove(pharmacy);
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
                // No typed result is needed; onSuccess parses the raw JSON itself.
                return null;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Integer.parseInt("6")) {
            if (resultCode == 1) {
            }

        }
        // Runs for every request code and result code, so the list is emptied and fetched again
        // whenever any started activity returns.
        adapter.clear();
        loadHistory();
    }

    /**
     * Keeps a second list beside ArrayAdapter's own; each add, addAll, remove and clear updates
     * both so getCount and getItem stay in step.
     */
    public class CollectionPharmacyListViewAdapter extends ArrayAdapter<CollectionPharmacyBean> {
        private LayoutInflater inflater;
        /**
         * getCount reads its size, while getItem reads ArrayAdapter's internal list.
         */
        private List<CollectionPharmacyBean> list;

        public CollectionPharmacyListViewAdapter(Context context, int resource) {
            super(context, resource);
            this.inflater = LayoutInflater.from(context);
            this.list = new ArrayList<>();
        }

        @Override
        public void add(CollectionPharmacyBean object) {
            // The base call adds first and this copy second, so both lists keep the same order.
            super.add(object);
            list.add(object);
        }

        /**
         * This overload takes the List from loadHistory; super.addAll appends the collection and
         * the loop mirrors it item by item.
         */
        public void addAll(List<CollectionPharmacyBean> items) {
            super.addAll(items);
            for (CollectionPharmacyBean item : items) {
                list.add(item);
            }
        }

        @Override
        public void addAll(CollectionPharmacyBean... items) {
            super.addAll(items);
            for (CollectionPharmacyBean item : items) {
                list.add(item);
            }
        }

        @Override
        public void remove(CollectionPharmacyBean object) {
            // Both removals match by equals, so the row goes from both lists or from neither.
            super.remove(object);
            list.remove(object);
        }

        @Override
        public int getCount() {
            // Overridden to report the mirrored list's size, which is why every mutator must
            // update both lists.
            return list.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; only a null convertView inflates a new one.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.frag_collection_pharmacy_list_item, parent, false);
            }

            TextView tv_collection_pharmacy_name = (TextView) convertView.findViewById(R.id.tv_collection_pharmacy_name);
            TextView tv_collection_pharmacy_address = (TextView) convertView.findViewById(R.id.tv_collection_pharmacy_address);
            TextView tv_collection_pharmacy_tel = (TextView) convertView.findViewById(R.id.tv_collection_pharmacy_tel);

            tv_collection_pharmacy_name.setText(getItem(position).getPharmacyname());
            // The address and phone are prefixed with label text; a null field would show as the
            // word null after the label.
            tv_collection_pharmacy_address.setText("地址：" + getItem(position).getAddress());
            tv_collection_pharmacy_tel.setText("电话：" + getItem(position).getTel());
            return convertView;
        }

        @Override
        public void clear() {
            // Clearing both lists before loadHistory refills them keeps the reload from repeating
            // rows.
            super.clear();
            list.clear();
        }
    }

}
