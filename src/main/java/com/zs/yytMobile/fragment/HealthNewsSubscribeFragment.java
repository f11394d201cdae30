/*
 * Shows a paged list of health articles requested with the signed-in user's id, plus a button that
 * opens the subscription screen. Paging works like the category list: onResume clears the adapter
 * and loads page 0, the scroll listener raises page and loads the next one when the list settles
 * on its last row, and callbacks lower page again on an empty page or failure. While the host
 * reports no login, loadHistory sends no request and only hides the progress bar. Rows use one
 * large lead layout for position 0 and compact rows for the rest, with images fetched on plain
 * threads, cached by article id and posted back through the handler.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zs.yytMobile.App;
import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.HealthNewsSubscribeActivity;
import com.zs.yytMobile.activity.MainActivity;
import com.zs.yytMobile.activity.WebCommonActivity;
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

public class HealthNewsSubscribeFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private ListView health_new_listView;
	/**
	 * Opens the subscription screen, or asks the host to warn when nobody is logged in.
	 */
	private ImageButton health_new_btn_subscribe;
	private MainActivity activity;

	private ProgressBar health_new_loading;

	private Health_news_list_ViewAdapter adapter;

	/**
	 * Zero-based page index sent with each request; raised by the scroll listener before a
	 * request.
	 */
	private int page;
	/**
	 * Cleared once a page returns fewer than 10 items or none; onResume sets it back.
	 */
	private boolean anymore = true;
	Bundle bundle;
	/**
	 * Bound to the looper of the thread that constructs the fragment; download threads post view
	 * updates through it.
	 */
	Handler handler = new Handler();
	/**
	 * Lead image kept after its first download so later getView calls for position 0 reuse it;
	 * onResume does not reset it.
	 */
	Bitmap fristItemBitmap;
	/**
	 * Article id (as a string) to downloaded row image; synchronized because download threads
	 * write it while getView reads it.
	 */
	Map<String, Bitmap> listcacheBitmap;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity, whose isLogin and showWarn this fragment calls.
		this.activity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_health_news_subscribe_list,
				container, false);
		return view;
	}

	@SuppressWarnings("unchecked")
	public final <E extends View> E findViewById(int id) {
		return (E) getView().findViewById(id);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bundle = savedInstanceState;
		// getWidget must run first because initWidget uses the list view and progress bar.
		getWidget();
		initWidget();
	}

	private void initWidget() {

		anymore = true;
		// Looked up here rather than in getWidget; this still works because the fragment's view
		// already exists.
		health_new_btn_subscribe = findViewById(R.id.health_new_btn_subscribe);
		health_new_btn_subscribe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a login only a warning is shown; with one, the subscription screen
				// starts with request code 0, and returning from it runs onResume, which reloads
				// page 0.
				if (!activity.isLogin()) {
					activity.showWarn();
				} else {
					Intent intent = new Intent(activity,
							HealthNewsSubscribeActivity.class);
					startActivityForResult(intent, 0);
				}

			}
		});
		adapter = new Health_news_list_ViewAdapter(activity,
				android.R.layout.simple_list_item_1);
		health_new_listView.setAdapter(adapter);

		health_new_listView.setOnItemClickListener(this);
		page = 0;

		listcacheBitmap = Collections
				.synchronizedMap(new HashMap<String, Bitmap>());
		// load the next page once the list comes to rest on its last item
		health_new_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == adapter.getCount() - 1) {
					if (anymore) {
						page += 1;
						health_new_loading.setVisibility(View.VISIBLE);
						loadHistory();
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	private void loadHistory() {
		RequestParams params = new RequestParams();
		// Without a login no request is sent; the indicator is hidden so it does not stay visible.
		if (!activity.isLogin()) {
			health_new_loading.setVisibility(View.GONE);
		} else {
			// The user id comes from the application object's userBean; no category id is sent.
			params.put("userid", App.obtainApp(activity).userBean.getUserid());
			params.put("page", page);
			HttpUtil.post(
					activity,
					"/interf/healthinfo/healthinfo!getHealthinfoByTypeid.a",
					params,
					new BaseJsonHttpResponseHandler<List<HealthArticle>>() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								List<HealthArticle> response) {
							// An empty page after the first undoes the scroll increment, e.g. page
							// 3 returns [] and page goes back to 2, and a snackbar is shown.
							if (response != null && response.size() == 0
									&& page > 0) {
								page--;
								SnackbarManager
										.show(Snackbar
												.with(activity)
												.text("没有更多数据")
												.textColor(
														Color.parseColor("#ffffffff"))
												.color(Color
														.parseColor("#82d997"))
												.duration(
														Snackbar.SnackbarDuration.LENGTH_SHORT)
												.position(
														Snackbar.SnackbarPosition.BOTTOM)
												.backgroundDrawable(
														R.drawable.shape_green_none_corners_border));
							}
							// Example: 10 items keeps anymore true; 4 items or a null result
							// clears it and ends scroll-triggered loading.
							if (response == null || response.size() < 10) {
								anymore = false;
							}
							// A null result is passed here too; the adapter's addAll ignores it.
							adapter.addAll(response);
							adapter.notifyDataSetChanged();
							health_new_loading.setVisibility(View.GONE);

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								List<HealthArticle> errorResponse) {
							// Undoes the scroll increment; page 0 stays at 0.
							if (page > 0) {
								page--;
							}
							health_new_loading.setVisibility(View.GONE);
						}

						@Override
						protected List<HealthArticle> parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							// Used for both success and failure bodies: the "resultObj" node is
							// turned into a list of HealthArticle.
							return JsonUtil
									.jsonString2Beans(JsonUtil.getNoteJson(
											rawJsonData, "resultObj"),
											HealthArticle.class);
						}

					});
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing before the request makes page 0 replace the list rather than extend it.
		page = 0;
		anymore = true;
		adapter.clear();
		loadHistory();

	}

	private void getWidget() {
		health_new_listView = findViewById(R.id.health_new_listView);
		health_new_loading = findViewById(R.id.health_new_loading);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		HealthArticle healtharticle = adapter.getItem(position);
		// The article id is passed as a string extra alongside the content url.
		intent.putExtra("articleid", "" + healtharticle.getArticleid());
		intent.putExtra("healtharticlecontenturl",
				healtharticle.getArticlecontenturl());
		intent.setClass(activity, WebCommonActivity.class);
		intent.setAction("com.zs.yytMobile.activity.collection");
		startActivity(intent);

	}

	/**
	 * Keeps its own list next to ArrayAdapter's storage; getCount reads only this mirror, so every
	 * add and clear path updates both.
	 */
	public class Health_news_list_ViewAdapter extends
			ArrayAdapter<HealthArticle> {
		private List<HealthArticle> list;
		private LayoutInflater mInflater;

		public Health_news_list_ViewAdapter(Context context,
				int textViewResourceId) {
			super(context, textViewResourceId);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			list = new ArrayList<HealthArticle>();
		}

		@Override
		public void add(HealthArticle object) {
			super.add(object);
			list.add(object);
		}

		public void addAll(List<HealthArticle> items) {
			// A null list is ignored, leaving both stores unchanged.
			if (items != null) {
				super.addAll(items);
				for (HealthArticle item : items) {
					list.add(item);
				}
			}

		}

		public void addAll(HealthArticle... items) {
			super.addAll(items);
			for (HealthArticle item : items) {
				list.add(item);
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Position 0 always inflates a fresh lead layout and ignores convertView.
			if (position == 0) {
				final ImageView health_new_image;
				TextView health_new_title = null;

				convertView = mInflater.inflate(
						R.layout.frag_health_news_list_fristitem, parent, false);
				health_new_image = (ImageView) convertView
						.findViewById(R.id.health_new_image);

				health_new_title = (TextView) convertView
						.findViewById(R.id.health_new_title);

				final String url = getItem(position).getArticleimg();

				try {

					health_new_title
							.setText(getItem(position).getArticletitle());
					// The lead image is downloaded only while no copy is kept; later calls use
					// fristItemBitmap directly.
					if (fristItemBitmap == null) {
						new Thread() {
							@Override
							public void run() {
								try {
									URL imgurl = new URL(
											"http://www.app.example/web//"
													+ url);
									InputStream in = imgurl.openStream();
									final Bitmap bitmap;
									try {
										bitmap = BitmapFactory.decodeStream(in);
									} finally {
										in.close();
									}
									handler.post(new Runnable() {
										public void run() {
											health_new_image
													.setImageBitmap(bitmap);
											fristItemBitmap = bitmap;
										}

									});
								}

								catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
					} else {
						health_new_image.setImageBitmap(fristItemBitmap);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				final ImageView health_new_image;
				TextView health_new_title = null;
				TextView health_new_subtitle = null;
				TextView health_new_viewcnt = null;
				TextView health_new_likecnt = null;
				TextView health_new_time = null;
				// Only compact rows are reused; a recycled lead view lacks health_new_subtitle and
				// is replaced by a new inflate.
				if (convertView == null
						|| convertView.findViewById(R.id.health_new_subtitle) == null) {
					convertView = mInflater.inflate(
							R.layout.frag_health_news_list_item, parent, false);
				}
				health_new_image = (ImageView) convertView
						.findViewById(R.id.health_new_image);
				health_new_title = (TextView) convertView
						.findViewById(R.id.health_new_title);

				health_new_subtitle = (TextView) convertView
						.findViewById(R.id.health_new_subtitle);
				health_new_viewcnt = (TextView) convertView
						.findViewById(R.id.health_new_viewcnt);
				health_new_likecnt = (TextView) convertView
						.findViewById(R.id.health_new_likecnt);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				health_new_time = (TextView) convertView
						.findViewById(R.id.health_new_time);

				health_new_title.setText(getItem(position).getArticletitle());
				if (getItem(position) != null) {
					health_new_subtitle.setText(getItem(position).getSubtitle());
				}
				health_new_viewcnt.setText(getItem(position).getViewcnt() + "");
				health_new_likecnt.setText(getItem(position).getLikecnt() + "");
				health_new_time.setText(sdf.format(getItem(position)
						.getReporttime()));
				final String url = getItem(position).getTitleimg();
				final String key = "" + getItem(position).getArticleid();
				// The tag ties the view to this article so a late download for a previous article
				// is not shown in a recycled view.
				health_new_image.setTag(key);

				Bitmap bitmap = listcacheBitmap.get(key);
				// On a cache miss the view is cleared until the download is
				// posted back.
				if (bitmap == null && url != null) {
					health_new_image.setImageBitmap(null);

					new Thread() {
						@Override
						public void run() {

							try {
								URL imgurl = new URL(
										"http://www.app.example/web//" + url);
								InputStream in = imgurl.openStream();
								final Bitmap bitmap;
								try {
									bitmap = BitmapFactory.decodeStream(in);
								} finally {
									in.close();
								}

								// Cached before posting, so the next getView for this article hits
								// the cache even if this view was recycled.
								listcacheBitmap.put(key, bitmap);

								handler.post(new Runnable() {
									public void run() {

										// Example: the view was reused for article "15" while "12"
										// downloaded; the tag no longer matches and the view keeps
										// its current image.
										if (key.equals(health_new_image.getTag())) {
											health_new_image
													.setImageBitmap(bitmap);
										}
										Bitmap bitmap = listcacheBitmap
												.get(key);

									}

								});
							} catch (Exception e) {
								// On failure nothing is posted; the view stays cleared and the
								// next getView tries again because nothing was cached.
								e.printStackTrace();
							}

						}
					}.start();
				} else {
					health_new_image.setImageBitmap(bitmap);
				}

			}
			return convertView;
		}

		@Override
		public void clear() {
			// Clears the mirror first so getCount is already 0 when ArrayAdapter's clear notifies
			// observers.
			list.clear();
			super.clear();
		}
	}

}
