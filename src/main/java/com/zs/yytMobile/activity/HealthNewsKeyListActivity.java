/*
 * Shows the health articles filed under one keyword, whose name and id arrive as Intent extras.
 * initWidght reads the extras, sets the title and binds the list to an inner ArrayAdapter.
 * loadHistory then posts keyid and page to the server, parses the "resultObj" node into
 * HealthArticle beans and appends them to the adapter. Each row loads its title image on a
 * background thread, keeps it in a synchronized map keyed by article id, and hands it back to the
 * UI thread through the activity's Handler. Tapping a row opens WebCommonActivity with that
 * article's id and content URL.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.HealthArticle;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;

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

public class HealthNewsKeyListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private Health_news_list_ViewAdapter adapter;
	private ListView health_new_listView;
	private ProgressBar health_new_loading;
	/**
	 * Page index sent with each request. It starts at 0 and goes back by one when a later page
	 * returns no items.
	 */
	private int page;
	/**
	 * Image cache keyed by article id as text. It is synchronized because download threads put
	 * into it while getView reads it on the UI thread.
	 */
	private Map<String, Bitmap> listcacheBitmap;
	private boolean anymore;
	private int keyid;
    /**
     * Created with the activity on the UI thread, so runnables that download threads post to it
     * run on that thread, where views may be touched.
     */
    private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_health_news_key_list);
		initWidght();
	}
	
	 /**
	  * Reads the launch extras. Without "keyname" the activity finishes at once, and "keyid" must
	  * hold text that Integer.valueOf can parse. The cache and adapter are set up before
	  * loadHistory, because its callback and the rows use them.
	  */
	 private void initWidght(){
	    	setLeftBtnImg(R.drawable.ic_back);
	    	findView(R.id.title_bar).setVisibility(View.VISIBLE);
	    	if (getIntent().getExtras().get("keyname") == null){
	    		finish();
	    		return;
	    	}
	    	String keyname = getIntent().getExtras().get("keyname").toString();
	    	setTitle(keyname);
	    	health_new_listView = (ListView) findView(R.id.health_new_listView);
	    	health_new_listView.setOnItemClickListener(this);
	    	health_new_loading = (ProgressBar) findView(R.id.health_new_loading);
	    	keyid = Integer.valueOf(getIntent().getExtras().get("keyid").toString());
	    	listcacheBitmap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	    	
	    	// The row layout id only satisfies the ArrayAdapter constructor; getView inflates its
	    	// own item layout.
	    	adapter = new Health_news_list_ViewAdapter(this,android.R.layout.simple_list_item_1);
	    	health_new_listView.setAdapter(adapter);
			loadHistory();
	 }
	 

	    private void loadHistory() {
	    	
	        RequestParams params = new RequestParams();
	        params.put("keyid",keyid);
	        params.put("page", page);
	        
	        HttpUtil.post(this, "interf/healthinfo/healthinfo!getHealthinfoArticleByKeyid.a", params, new BaseJsonHttpResponseHandler<List<HealthArticle>>() {
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<HealthArticle> response) {
	            	// An empty answer for a page after the first means there is no more data. page
	            	// goes back by one, so a later request asks for the same page again, and a
	            	// short snackbar saying "no more data" appears. An empty first page shows
	            	// nothing.
	            	if (response.size() == 0 && page > 0){
	            		page--;
	            		SnackbarManager.show(
	            				Snackbar.with(HealthNewsKeyListActivity.this)
	            				.text("没有更多数据")
	            				.textColor(Color.parseColor("#ffffffff"))
	            				.color(Color.parseColor("#82d997"))
	            				.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
	            				.position(Snackbar.SnackbarPosition.BOTTOM)
	            				.backgroundDrawable(R.drawable.shape_green_none_corners_border));
	            	}
	            	// A short page is treated as the last one: for example, 7 items set anymore to
	            	// false, while 10 leave it unchanged.
	            	if (response.size() < 10){
	            		anymore =false;
	            	}
	            	// Goes through the adapter's own addAll, which keeps its private list in step
	            	// with ArrayAdapter's storage.
	            	adapter.addAll(response);
	    	    	adapter.notifyDataSetChanged();
	    	    	// The spinner is hidden here and on failure.
	    	    	health_new_loading.setVisibility(View.GONE);
	            }

	            @Override
	            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<HealthArticle> errorResponse) {
	            	health_new_loading.setVisibility(View.GONE);

	            }

	            @Override
	            protected List<HealthArticle> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
	            	// Takes the "resultObj" node of the reply and maps it to a list of
	            	// HealthArticle beans.
	            	return JsonUtil.jsonString2Beans(JsonUtil.getNoteJson(rawJsonData, "resultObj"), HealthArticle.class); 
	            }
	        });
	    }

	
	/**
	 * An ArrayAdapter that mirrors every added item into a private list. getCount reads that list,
	 * while getItem reads ArrayAdapter's storage. Both must therefore receive the same items in
	 * the same order, through the add, addAll and clear overrides here.
	 */
	public class Health_news_list_ViewAdapter extends ArrayAdapter<HealthArticle> {
		
		private LayoutInflater mInflater;
		private List<HealthArticle> list;

		public Health_news_list_ViewAdapter(Context ctx, int textViewResId) {
			super(ctx, textViewResId);
			mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			list = new ArrayList<HealthArticle>();
		}

		public void add(HealthArticle object) {
			super.add(object);
			list.add(object);
		}

		public void addAll(List<HealthArticle> items) {
			super.addAll(items);
			for (HealthArticle item : items) {
				list.add(item);
			}
		}
		
		public void addAll(HealthArticle...items) {
			super.addAll(items);
			for (HealthArticle item : items) {
				list.add(item);
			}
		}

        @Override
        public int getCount() {
            return list.size();
        }

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A recycled view is reused only if it has the item layout, which is checked by
			// looking for health_new_subtitle; otherwise a fresh row is inflated.
			if (convertView == null || convertView.findViewById(R.id.health_new_subtitle) == null) {
				convertView = mInflater.inflate(R.layout.frag_health_news_list_item, parent, false);
			}
			final ImageView health_new_image = (ImageView) convertView.findViewById(R.id.health_new_image);
			final TextView health_new_title = (TextView) convertView.findViewById(R.id.health_new_title);
			final TextView health_new_subtitle = (TextView) convertView.findViewById(R.id.health_new_subtitle);
			final TextView health_new_viewcnt = (TextView) convertView.findViewById(R.id.health_new_viewcnt);
			final TextView health_new_likecnt = (TextView) convertView.findViewById(R.id.health_new_likecnt);
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			final TextView health_new_time = (TextView) convertView.findViewById(R.id.health_new_time);
			
			health_new_title.setText(getItem(position).getArticletitle());
			if (getItem(position) != null){
				health_new_subtitle.setText(getItem(position).getSubtitle());
			}
			health_new_viewcnt.setText(getItem(position).getViewcnt()+"");
			health_new_likecnt.setText(getItem(position).getLikecnt()+"");
			health_new_time.setText(sdf.format(getItem(position).getReporttime()));
			
			final String url = getItem(position).getTitleimg();
			
			final String key = getItem(position).getArticleid()+"";
			// The article id goes on the ImageView as its tag, so a finished download can tell
			// whether this recycled row still shows the same article.
			health_new_image.setTag(key);
			final Bitmap bitmap = listcacheBitmap.get(key);
			if (bitmap == null){
				// On a cache miss a new thread downloads and decodes the image. Until the result
				// is posted back, the row keeps whatever image it already had.
				Thread getUrlImgThread = new Thread()  {
	                @Override
	                public void run() {
	                    try {  
	                        URL imgurl = new URL("http://www.healthapp.example/web//"+url);
	                        InputStream in = imgurl.openStream();
	                        final Bitmap bitmap;
	                        try {
	                            bitmap = BitmapFactory.decodeStream(in);
	                        } finally {
	                            in.close();
	                        }
	                        listcacheBitmap.put(key,bitmap);
	                        handler.post(new Runnable() {
								@Override
								public void run() {
									// Skips the update when a later getView has since given the
									// ImageView another article's tag.
									if (key.equals(health_new_image.getTag())) {
										health_new_image.setImageBitmap(bitmap);
									}
									final Bitmap bitmap = listcacheBitmap.get(key);
								}
							});
	                    } catch (Exception e) {
	                        // Network and decoding errors are only printed, and the row gets no
	                        // new image.
	                        e.printStackTrace();
	                    }
	                }
	            };
	            getUrlImgThread.start();
			}else{
				health_new_image.setImageBitmap(bitmap);
			}
			
			return convertView;
		}

		public void clear() {
			list.clear();
			super.clear();
		}
	}

	@Override
    protected void leftBtnAction() {
        finish();
    }

    @Override
    protected void rightBtnAction() {
    }

	/**
	 * Reads the article at the tapped position from the adapter and opens WebCommonActivity
	 * explicitly. It passes articleid and healtharticlecontenturl along with a fixed action
	 * string.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		HealthArticle healthArticle = adapter.getItem(position);
		intent.putExtra("articleid", healthArticle.getArticleid());
		intent.putExtra("healtharticlecontenturl", healthArticle.getArticlecontenturl());
		intent.setClass(HealthNewsKeyListActivity.this, WebCommonActivity.class);
		intent.setAction("com.zs.yytMobile.activity.collection");
		startActivity(intent);	
	}	
}
