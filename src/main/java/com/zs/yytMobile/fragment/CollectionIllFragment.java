/*
 * Lists the user's bookmarked diseases and lets the user open an entry in the web page activity or
 * delete it; the bookmarks are fetched from the bookmarks endpoint with mark type 2. onViewCreated
 * finds the widgets through the host activity, attaches the adapter and starts the load.
 * parseResponse turns the resultObj node into beans, and onSuccess appends them. A long press
 * shows a one-item dialog, and choosing its item sends a delete request whose resultCode decides
 * whether the row is removed locally. Coming back from the detail page clears the adapter and
 * reloads everything.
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
import com.zs.yytMobile.bean.CollectionIllBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.view.PopOptDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public class CollectionIllFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PopOptDialog.PopOptOnItemOnClickListener {
  /**
   * Static, so whatever App the latest newInstance call passed is shared by every instance and
   * supplies the user id and token for requests.
   */
  private static App app;
  private CollectionActivity activity;
  private CollectionIllListViewAdapter adapter;

  private ListView   collection_ill_listView;
  private ProgressBar collection_ill_loading;
  /**
   * Action dialog shown on a long press; the selection comes back to onClick.
   */
  private PopOptDialog removeIll;

  public CollectionIllFragment() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment CollectionIllFragment.
   */
  public static CollectionIllFragment newInstance(App app) {
    CollectionIllFragment.app = app;
    CollectionIllFragment          fragment = new CollectionIllFragment();
    Bundle                            args     = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Any other host activity causes a ClassCastException; getWidget needs
    // CollectionActivity.findView.
    this.activity = (CollectionActivity) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.frag_collection_ill_list, container, false);
  }

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    getWidget();
    // getWidget must run first, since initWidget attaches the adapter and listeners to the views
    // it finds.
    initWidget();
  }

  private void getWidget() {
    collection_ill_listView = (ListView) activity.findView(R.id.collection_ill_listView);
    collection_ill_loading = (ProgressBar) activity.findView(R.id.collection_ill_loading);
  }

  private void initWidget() {


    // The simple_list_item_1 id is not used by getView below, which inflates its own row layout.
    adapter = new CollectionIllListViewAdapter(activity, android.R.layout.simple_list_item_1);
    collection_ill_listView.setAdapter(adapter);
    collection_ill_listView.setOnItemClickListener(this);
    collection_ill_listView.setOnItemLongClickListener(this);

    // Responses arrive asynchronously after initWidget returns, so the dialog created below exists
    // before any row can be pressed.
    loadHistory();

    removeIll = new PopOptDialog(activity);
    removeIll.setTitle("请选择操作");
    removeIll.addItem("删除收藏信息");
    removeIll.setPopOptOnItemOnClickListener(this);
  }


  /**
   * Appends the user's mark type 2 bookmarks to the adapter without clearing it first, so a reload
   * needs a clear beforehand, as onActivityResult does.
   */
  private void loadHistory() {
    RequestParams params = new RequestParams();
    params.put("userid", app.userBean.getUserid());
    params.put("token", app.userBean.getToken());
    params.put("marktype", "2");
    HttpUtil.post(activity, "/interf/bookmarksinterf/bookmarksinterf!getBookmarksByUserid.a", params,
            new BaseJsonHttpResponseHandler<List<CollectionIllBean>>() {
              @Override
              public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<CollectionIllBean> response) {
                adapter.addAll(response);
                adapter.notifyDataSetChanged();
                // The spinner is hidden once the list has arrived, or when the request fails.
                collection_ill_loading.setVisibility(View.GONE);
              }

              @Override
              public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<CollectionIllBean> errorResponse) {
                collection_ill_loading.setVisibility(View.GONE);
                SnackbarManager.show(Snackbar.with(activity)
                                             .text("加载失败")
                                             .textColor(Color.parseColor("#ffffffff"))
                                             .color(Color.parseColor("#82d997"))
                                             .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                             .position(Snackbar.SnackbarPosition.BOTTOM)
                                             .backgroundDrawable(R.drawable.shape_green_none_corners_border));
              }

              @Override
              protected List<CollectionIllBean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Runs before the success or failure callback; it extracts resultObj from the raw
                // JSON and maps it to beans.
                return JsonUtil.jsonString2Beans(JsonUtil.getNoteJson(rawJsonData, "resultObj"), CollectionIllBean.class);
              }
            });
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    CollectionIllBean collectionIllBean = adapter.getItem(position);

    Intent intent = new Intent();
    intent.setClass(activity, WebCommonActivity.class);
    intent.setAction("com.zs.yytMobile.activity.disease");
    intent.putExtra("illhtmlfileurl", collectionIllBean.getIllhtmlfileurl());
    // The disease id is turned into a string by appending it to an empty string.
    intent.putExtra("illid", collectionIllBean.getIllid()+"");

    // Request code 2 matches the mark type; onActivityResult reloads whatever code or result comes
    // back.
    startActivityForResult(intent, Integer.parseInt("2"));
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    // The pressed position goes to the dialog, and onClick reads it back through getSelectId.
    // Returning true stops an ordinary click from following.
    removeIll.show(position);
    return true;
  }

  @Override
  public void onClick(PopOptDialog dialog, String item) {
    // Only the single item added in initWidget triggers a delete.
    if ("删除收藏信息".equals(item)) {
      CollectionIllBean ill = adapter.getItem(dialog.getSelectId());
      removeCollectionIll(ill);
    }
  }

  /**
   * Asks the server to delete the bookmark identified by the disease id and mark type 2. The row
   * leaves the adapter only if resultCode is 0, so rejected or failed requests leave the list
   * unchanged.
   */
  private void removeCollectionIll(final CollectionIllBean ill) {
    RequestParams params = new RequestParams();
    params.put("userid", app.userBean.getUserid());
    params.put("token", app.userBean.getToken());
    params.put("bookmarks.dataid", ill.getIllid());
    params.put("bookmarks.marktype", "2");
    HttpUtil.post(activity, "/interf/bookmarksinterf/bookmarksinterf!deleteByPrimaryKey.a", params,
                  new BaseJsonHttpResponseHandler<Object>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                      // parseResponse yields null, so the result code is read straight from the
                      // raw response text.
                      int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                      if (code == 0) {
                        // Removes the first equal bean from both the superclass storage and the
                        // parallel list.
                        adapter.remove(ill);
                        adapter.notifyDataSetChanged();
                        SnackbarManager.show(Snackbar.with(activity)
                                                     .text("删除成功")
                                                     .textColor(Color.parseColor("#ffffffff"))
                                                     .color(Color.parseColor("#82d997"))
                                                     .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                     .position(Snackbar.SnackbarPosition.BOTTOM)
                                                     .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                      } else {
                        SnackbarManager.show(Snackbar.with(activity)
                                                     .text("删除失败")
                                                     .textColor(Color.parseColor("#ffffffff"))
                                                     .color(Color.parseColor("#82d997"))
                                                     .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                     .position(Snackbar.SnackbarPosition.BOTTOM)
                                                     .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                      }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
                      SnackbarManager.show(Snackbar.with(activity)
                                                   .text("删除失败")
                                                   .textColor(Color.parseColor("#ffffffff"))
                                                   .color(Color.parseColor("#82d997"))
                                                   .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                   .position(Snackbar.SnackbarPosition.BOTTOM)
                                                   .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }

                    @Override
                    protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                      return null;
                    }
                  });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == Integer.parseInt("2")) {
      if (resultCode == 1) {
      }
    }
    // Runs on every return, whatever the request or result code; clearing first stops
    // loadHistory's appending from duplicating rows.
    adapter.clear();
    loadHistory();
  }

  /**
   * Keeps the beans both in the ArrayAdapter's own storage, which getItem reads, and in list,
   * which getCount reads. Each add, addAll, remove and clear override changes both, so the row
   * count and the item lookup agree.
   */
  public class CollectionIllListViewAdapter extends ArrayAdapter<CollectionIllBean> {
    private LayoutInflater         inflater;
    private List<CollectionIllBean> list;

    public CollectionIllListViewAdapter(Context context, int resource) {
      super(context, resource);
      inflater = LayoutInflater.from(context);
      list = new ArrayList<>();
    }

    @Override
    public void add(CollectionIllBean object) {
      super.add(object);
      list.add(object);
    }

    /**
     * An overload of addAll(Collection) that is picked for List arguments, so the parallel list
     * receives the items too.
     */
    public void addAll(List<CollectionIllBean> items) {
      super.addAll(items);
      for (CollectionIllBean item : items) {
        list.add(item);
      }
    }

    @Override
    public void addAll(CollectionIllBean... items) {
      super.addAll(items);
      for (CollectionIllBean item : items) {
        list.add(item);
      }
    }

    @Override
    public int getCount() {
      // Sized from list, so it matches getItem only while changes go through these overrides.
      return list.size();
    }

    @Override
    public void remove(CollectionIllBean object) {
      super.remove(object);
      list.remove(object);
    }

    @Override
    public void clear() {
      super.clear();
      list.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Reuses recycled rows; both text fields are set every time, overwriting the previous item's
      // values.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.frag_collection_ill_list_item, parent, false);
      }
      TextView tv_collection_ill_name = (TextView) convertView.findViewById(R.id.tv_collection_ill_name);
      TextView tv_collection_ill_desc = (TextView) convertView.findViewById(R.id.tv_collection_ill_desc);

      tv_collection_ill_name.setText(((CollectionIllBean)getItem(position)).getIllname());
      String illSituation = ((CollectionIllBean)getItem(position)).getIllsituation();
      // A situation that Util.isEmpty reports as empty is replaced by a fixed placeholder, so the
      // description field is not left blank.
      if (Util.isEmpty(illSituation)) {
        illSituation = "不详";
      }
      tv_collection_ill_desc.setText(illSituation);
      return convertView;
    }
  }

}
