/*
 * Shows the user's bookmarked health articles in a list and lets the user open or delete each one;
 * the bookmarks are fetched from the bookmarks endpoint with mark type 4. onViewCreated finds the
 * widgets, builds the adapter and starts the first load. The server's JSON flows through
 * parseResponse into the adapter, and getView draws each row from it. A long press opens a
 * one-item dialog whose choice sends a delete request, and the row is dropped locally only after
 * the server reports success. Returning from the article page clears the adapter and fetches the
 * whole list again, while title images are downloaded on background threads into a bitmap map
 * keyed by article id that all rows share.
 */
package com.zs.yytMobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zs.yytMobile.App;
import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.CollectionActivity;
import com.zs.yytMobile.activity.WebCommonActivity;
import com.zs.yytMobile.bean.CollectionHealthBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.view.PopOptDialog;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public class CollectionHealthFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PopOptDialog.PopOptOnItemOnClickListener {
  /**
   * Static, so it holds whichever App the latest newInstance call passed, and every instance
   * shares it; loadHistory and removeCollectionHealth read the user id and token from its
   * userBean.
   */
  private static App app;
  private CollectionActivity activity;
  private CollectionHealthListViewAdapter adapter;

  private ListView   collection_health_listView;
  private ProgressBar collection_health_loading;

  /**
   * One-item action dialog built in initWidget; long-pressing a row shows it, and the chosen item
   * comes back to onClick.
   */
  private PopOptDialog removeHealth;
  /**
   * Title bitmaps keyed by the article id as a string. Download threads write it while getView
   * reads it on the UI thread, which is why initWidget wraps it as a synchronized map.
   */
  Map<String, Bitmap> listcacheBitmap;

  /**
   * A no-argument Handler binds to the looper of the thread that constructs the fragment; download
   * threads post through it so ImageViews are only touched on that thread.
   */
  Handler handler = new Handler();

  public CollectionHealthFragment() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment CollectionHealthFragment.
   */
  public static CollectionHealthFragment newInstance(App app) {
    // The App goes into the static field rather than into the argument bundle, which stays empty.
    CollectionHealthFragment.app = app;
    CollectionHealthFragment          fragment = new CollectionHealthFragment();
    Bundle                            args     = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException if any other activity hosts this fragment; getWidget depends on
    // CollectionActivity.findView.
    this.activity = (CollectionActivity) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.frag_collection_health_list, container, false);
  }

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Order matters: initWidget uses the ListView and ProgressBar that getWidget fills in.
    getWidget();
    initWidget();
  }

  private void getWidget() {
    // Both views are looked up through the host activity's findView, not through the view passed
    // to onViewCreated.
    collection_health_listView = (ListView) activity.findView(R.id.collection_health_listView);
    collection_health_loading = (ProgressBar) activity.findView(R.id.collection_health_loading);
  }

  private void initWidget() {
    // Replaced each time the view is created, so bitmaps cached by an earlier view are dropped.
    listcacheBitmap    = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    // The simple_list_item_1 id is not used by getView below, which inflates its own row layout.
    adapter = new CollectionHealthListViewAdapter(activity, android.R.layout.simple_list_item_1);
    collection_health_listView.setAdapter(adapter);
    collection_health_listView.setOnItemClickListener(this);
    collection_health_listView.setOnItemLongClickListener(this);

    // The response arrives asynchronously after initWidget returns, so the dialog created below
    // already exists when rows appear and can be long-pressed.
    loadHistory();

    removeHealth = new PopOptDialog(activity);
    removeHealth.setTitle("请选择操作");
    removeHealth.addItem("删除收藏信息");
    removeHealth.setPopOptOnItemOnClickListener(this);
  }


  /**
   * Requests every mark type 4 bookmark for the current user and appends the results to the
   * adapter. It never clears the adapter itself, so a caller that reloads must clear first, as
   * onActivityResult does.
   */
  private void loadHistory() {
    RequestParams params = new RequestParams();
    params.put("userid", app.userBean.getUserid());
    params.put("token", app.userBean.getToken());
    params.put("marktype", "4");
    HttpUtil.post(activity, "/interf/bookmarksinterf/bookmarksinterf!getBookmarksByUserid.a", params,
            new BaseJsonHttpResponseHandler<List<CollectionHealthBean>>() {
              @Override
              public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<CollectionHealthBean> response) {
                // This appends rather than replaces; notifyDataSetChanged then redraws the rows
                // from the adapter's parallel list.
                adapter.addAll(response);
                adapter.notifyDataSetChanged();
                collection_health_loading.setVisibility(View.GONE);
              }

              @Override
              public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<CollectionHealthBean> errorResponse) {
                collection_health_loading.setVisibility(View.GONE);
                SnackbarManager.show(Snackbar.with(activity)
                                             .text("加载失败")
                                             .textColor(Color.parseColor("#ffffffff"))
                                             .color(Color.parseColor("#82d997"))
                                             .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                             .position(Snackbar.SnackbarPosition.BOTTOM)
                                             .backgroundDrawable(R.drawable.shape_green_none_corners_border));
              }

              @Override
              protected List<CollectionHealthBean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return JsonUtil.jsonString2Beans(JsonUtil.getNoteJson(rawJsonData, "resultObj"), CollectionHealthBean.class);
              }
            });
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    CollectionHealthBean collectionHealthBean = adapter.getItem(position);

    Intent intent = new Intent();
    intent.setClass(activity, WebCommonActivity.class);
    intent.setAction("com.zs.yytMobile.activity.collection");
    // The article id is sent as a string by appending it to an empty string.
    intent.putExtra("articleid", collectionHealthBean.getArticleid() + "");
    intent.putExtra("healtharticlecontenturl", collectionHealthBean.getArticlecontenturl());

    // The request code is 4, the same value as the mark type; onActivityResult reloads whatever
    // code or result comes back.
    startActivityForResult(intent, Integer.parseInt("4"));
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    // Hands the pressed position to the dialog, and onClick later reads it back with getSelectId
    // to find the bean. Returning true consumes the press, so no ordinary click follows.
    removeHealth.show(position);
    return true;
  }

  @Override
  public void onClick(PopOptDialog dialog, String item) {
    // Matches the only item added in initWidget; any other text is ignored.
    if ("删除收藏信息".equals(item)) {
      CollectionHealthBean health = adapter.getItem(dialog.getSelectId());
      removeCollectionHealth(health);
    }
  }

  /**
   * Deletes the bookmark on the server, identified by the article id and mark type 4. The adapter
   * changes only when the reply's resultCode is 0, so a rejected or failed request leaves the row
   * in place.
   */
  private void removeCollectionHealth(final CollectionHealthBean health) {
    RequestParams params = new RequestParams();
    params.put("userid", app.userBean.getUserid());
    params.put("token", app.userBean.getToken());
    params.put("bookmarks.dataid", health.getArticleid());
    params.put("bookmarks.marktype", "4");
    HttpUtil.post(activity, "/interf/bookmarksinterf/bookmarksinterf!deleteByPrimaryKey.a", params,
                  new BaseJsonHttpResponseHandler<Object>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                      // parseResponse returns null, so the outcome is read here directly from the
                      // raw JSON.
                      int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                     if (code == 0) {
                       // Removes the first bean equal to this one from both the superclass storage
                       // and the parallel list.
                       adapter.remove(health);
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
                      // No parsed body is needed, because onSuccess inspects the raw string
                      // instead.
                      return null;
                    }
                  });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Clearing first stops loadHistory's appending addAll from duplicating rows. The list is
    // rebuilt from the server on every return, regardless of requestCode or resultCode.
    adapter.clear();
    loadHistory();
  }

  /**
   * An ArrayAdapter that keeps its beans twice: in the superclass's storage, which getItem reads,
   * and in data, which getCount reads. add, both addAll overloads, remove and clear each update
   * both, so the count and the item lookup stay in step.
   */
  public class CollectionHealthListViewAdapter extends ArrayAdapter<CollectionHealthBean> {
    private LayoutInflater             inflater;
    private List<CollectionHealthBean> data;

    public CollectionHealthListViewAdapter(Context context, int resource) {
      super(context, resource);
      inflater = LayoutInflater.from(context);
      data = new ArrayList<>();
    }

    @Override
    public void add(CollectionHealthBean object) {
      super.add(object);
      data.add(object);
    }

    /**
     * Overloads the superclass's addAll(Collection); a List argument picks this version, so the
     * parallel list is filled too.
     */
    public void addAll(List<CollectionHealthBean> items) {
      super.addAll(items);
      for (CollectionHealthBean item : items) {
        data.add(item);
      }
    }

    @Override
    public void addAll(CollectionHealthBean... items) {
      super.addAll(items);
      for (CollectionHealthBean item : items) {
        data.add(item);
      }
    }

    @Override
    public int getCount() {
      // Counts from data, so it agrees with getItem only while every change goes through the
      // overrides here.
      return data.size();
    }

    @Override
    public void remove(CollectionHealthBean object) {
      super.remove(object);
      data.remove(object);
    }

    @Override
    public void clear() {
      super.clear();
      data.clear();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // Rows are recycled, and a reused convertView may still show the previous item's text and
      // image, so every field is set below.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.frag_collection_health_list_item, parent, false);
      }
      final ImageView collection_health_image = (ImageView) convertView.findViewById(R.id.collection_health_image);
      TextView collection_health_title = (TextView) convertView.findViewById(R.id.collection_health_title);
      TextView collection_health_subtitle = (TextView) convertView.findViewById(R.id.collection_health_subtitle);
      TextView collection_health_viewcnt  = (TextView) convertView.findViewById(R.id.collection_health_viewcnt);
      TextView collection_health_likecnt  = (TextView) convertView.findViewById(R.id.collection_health_likecnt);
      // Formats a four-digit year, then a two-digit month and a two-digit day, joined by hyphens;
      // a null report time shows an empty string.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      TextView collection_health_time = (TextView) convertView.findViewById(R.id.collection_health_time);

      collection_health_title.setText(
              ((CollectionHealthBean)getItem(position)).getArticletitle());
      if (getItem(position)!=null) {
        collection_health_subtitle.setText(
                ((CollectionHealthBean)getItem(position)).getSubtitle());
      }
      // The counts are appended to an empty string so that setText receives text, because an int
      // passed to setText would be taken as a string resource id.
      collection_health_viewcnt.setText(
              ((CollectionHealthBean)getItem(position)).getViewcnt()+"");
      collection_health_likecnt.setText(
              ((CollectionHealthBean)getItem(position)).getLikecnt()+"");
      collection_health_time.setText(
              ((CollectionHealthBean)getItem(position)).getReporttime()!=null?
                      sdf.format(((CollectionHealthBean)getItem(position)).getReporttime()):"");

      final String url = ((CollectionHealthBean)getItem(position)).getTitleimg();
      final String key = ((CollectionHealthBean)getItem(position)).getArticleid()+"";
      // A cache hit draws the image at once. A miss starts a download, unless the bean has no
      // image URL.
      Bitmap bitmap = listcacheBitmap.get(key);
      // The tag records which URL this row currently wants, and the download callbacks compare
      // against it before drawing.
      collection_health_image.setTag(url);
      if(bitmap == null){
        if(url==null) {
          // Clears any image left over from a recycled row.
          collection_health_image.setImageBitmap(null);
        } else {
          // Load the title image in the background and cache it by article id
          new Thread() {
            @Override
            public void run() {
              try {
                URL imgurl = new URL("http://www.app.example/web//" +url);
                InputStream in = imgurl.openStream();
                final Bitmap bitmap;
                try {
                  // decodeStream returns null for data it can't decode. That null goes into the
                  // cache, and because get then returns null, the next bind downloads the image
                  // again.
                  bitmap = BitmapFactory.decodeStream(in);
                } finally {
                  in.close();
                }
                listcacheBitmap.put(key,bitmap);
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    // If the row was recycled for another article before the download ended, its
                    // tag holds a different URL and the bitmap is not drawn there; it stays in the
                    // cache for later binds.
                    if (url.equals(collection_health_image.getTag())) {
                      collection_health_image.setImageBitmap(bitmap);
                    }
                  }
                });
              } catch (Exception e) {
                e.printStackTrace();
                // On any failure the row is blanked, again only if it still wants this URL.
                // Nothing is cached, so the next bind retries.
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    if (url.equals(collection_health_image.getTag())) {
                      collection_health_image.setImageBitmap(null);
                    }
                  }
                });
              }
            }
          }.start();
        }
      } else {
        collection_health_image.setImageBitmap(bitmap);
      }
      return convertView;
    }
  }

}
