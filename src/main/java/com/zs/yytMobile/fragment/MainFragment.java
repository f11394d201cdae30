/*
 * Drives the app's home screen: lists of regular medicines and current diseases, a rotating
 * advertisement carousel, search, barcode scanning, the shopping-cart badge and the
 * nearby-pharmacy entry. On activity creation it reads both lists from the local database,
 * refetching from the server any list whose first row DateUtil.isdiffDay reports as 24 or more.
 * The chain is strictly sequential: medicines, then diseases, then initWidget and
 * getAdvertisementData. The ad step then starts image loads and gif downloads whose shared
 * counters trigger initViewPager when the last one finishes. A Timer advances the carousel through
 * the handler. Page views and ad taps are written to the local ad statistics table.
 */
package com.zs.yytMobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.CaptureActivity;
import com.zs.yytMobile.activity.ComprehensiveSearchActivity;
import com.zs.yytMobile.activity.DoctorInfoActivity;
import com.zs.yytMobile.activity.MainActivity;
import com.zs.yytMobile.activity.NearPharmacyActivity;
import com.zs.yytMobile.activity.ShoppingCartActivity;
import com.zs.yytMobile.activity.WebCommonActivity;
import com.zs.yytMobile.adapter.FragmentViewPagerAdapter;
import com.zs.yytMobile.adapter.ImagePagerAdapter;
import com.zs.yytMobile.bean.AdStatisticBean;
import com.zs.yytMobile.bean.AdvertisementBean;
import com.zs.yytMobile.bean.PrevalentDiseasesBean;
import com.zs.yytMobile.bean.RegularMedicineBean;
import com.zs.yytMobile.db.DbAdStatisticData;
import com.zs.yytMobile.db.DbPrevalentDiseasesData;
import com.zs.yytMobile.db.DbRegularMedicineData;
import com.zs.yytMobile.db.DbShoppingCartData;
import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.ToxicBakery.viewpager.transforms.BackgroundToForegroundTransformer;
import com.ToxicBakery.viewpager.transforms.CubeInTransformer;
import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.ToxicBakery.viewpager.transforms.DefaultTransformer;
import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.ToxicBakery.viewpager.transforms.FlipHorizontalTransformer;
import com.ToxicBakery.viewpager.transforms.FlipVerticalTransformer;
import com.ToxicBakery.viewpager.transforms.ForegroundToBackgroundTransformer;
import com.ToxicBakery.viewpager.transforms.RotateDownTransformer;
import com.ToxicBakery.viewpager.transforms.RotateUpTransformer;
import com.ToxicBakery.viewpager.transforms.ScaleInOutTransformer;
import com.ToxicBakery.viewpager.transforms.StackTransformer;
import com.ToxicBakery.viewpager.transforms.TabletTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomInTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutTranformer;
import com.zs.yytMobile.util.CommonHttpUtil;
import com.zs.yytMobile.util.DateUtil;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.util.log.Logger;
import com.zs.yytMobile.view.BadgeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;

import pl.droidsonroids.gif.GifDrawable;

import thirdpart.UIL.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.viewpagerindicator.LinePageIndicator;

/**
 * 主页
 */
public class MainFragment extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener, ImageLoadingListener,
		RadioGroup.OnCheckedChangeListener, View.OnFocusChangeListener {
	/**
	 * Focusing this box opens the search screen instead of accepting typing here.
	 */
	private EditText edittext_search;
	private FrameLayout main_framlayout_drugstore;
	/** 二维码扫描 **/
	private ImageButton main_img_btn_scan;
	private ImageButton main_img_btn_logo;
	/** viewpager滑动指示标识 **/
	private LinePageIndicator mIndicator;
	/**
	 * Holds the medicine and disease child fragments, kept in step with the two radio buttons.
	 */
	private ViewPager main_middle_viewpager;
	/**
	 * Shows four placeholder images first; initViewPager swaps in the server ads once every
	 * download has finished.
	 */
	private ViewPager main_ad_viewpager;
	/** 轮播广告数据 **/
	private ArrayList<AdvertisementBean> data_ad;

	/**
	 * The shared ImageLoader singleton. This fragment is the listener for every ad image load, so
	 * the counters below advance in its callbacks.
	 */
	private ImageLoader imageLoader;
	/** 广告资源数据(本地数据初始化为false，网络数据为true) **/
	private boolean downloadCompleted = false;
	/** 本地广告资源 **/
	private ArrayList<ImageView> imageViews_local;
	/** 服务器广告资源 **/
	private ArrayList<ImageView> imageViews_server;
	/**
	 * Next carousel index. The Timer thread writes it, onPageSelected writes it for manual swipes,
	 * and the handler callback reads it on the handler's thread.
	 */
	private int currentItem = 0;
	/** 页卡内容 **/
	private ImagePagerAdapter pagerAdapter;
	/** 自动轮播定时器 **/
	private Timer timer;
	/**
	 * The timer and the task are created together and cleared together. setTimerTask treats both
	 * being null as "no auto-scroll running".
	 */
	private TimerTask timerTask;
	private ImageButton main_shopping_cart;
	/**
	 * Created lazily on the first initBadgeView call and reused after that.
	 */
	private BadgeView badgeView;
	/**
	 * Static list filled by initWidget and picked by random index on every page change. Until
	 * initWidget runs it is null; the resulting exception is caught by the try blocks that read
	 * it.
	 */
	private static ArrayList<Class<? extends ViewPager.PageTransformer>> TRANSFORM_CLASSES;
	private int random_number;
	/**
	 * Resolved from resources in initWidget and used by onCheckedChanged to colour the two radio
	 * buttons.
	 */
	private int lightgreen, darkgreen, base_black;
	/**
	 * The timer task calls sendEmptyMessage(0), which is the value this case matches.
	 */
	public static final int REFRESH_VIEWPAGER = 0;
	/**
	 * Runs on the Looper of the thread that built the fragment, so view changes made here stay off
	 * the Timer thread.
	 */
	public final Handler.Callback callback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEWPAGER:
				// Math.random() lies in [0,1), so the index is 0 to 15 inclusive; for example 0.99
				// gives (int)(15.84) = 15.
				random_number = (int) (0 + Math.random() * (15 - 0 + 1));
				try {
					// A new transformer instance is made on each change. A reflection failure is
					// only printed, and the previous transformer stays.
					main_ad_viewpager.setPageTransformer(false,
							TRANSFORM_CLASSES.get(random_number)
									.newInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This is the count of whichever adapter is current: 4 placeholders, or however
				// many server ads loaded.
				int child_count = pagerAdapter.getCount();
				/** 判断是否正常获取数据 **/
				if (currentItem < child_count) {
					main_ad_viewpager.setCurrentItem(currentItem);
				} else {// 异常(服务器无广告数据)时，跳转到最后一个父页面
					main_ad_viewpager.setCurrentItem(child_count - 1);
				}
				// Returning true marks the message as handled.
				return true;
			}
			return false;
		}
	};
	private Handler handler = new Handler(callback);
	/**
	 * Gif ads finished so far, counting failures. The ad batch is done only when this equals
	 * gif_total and png_downloaded equals png_total.
	 */
	private int gif_downloaded = 0;
	private int gif_total = 0;
	/**
	 * PNG/JPG ads finished so far; both onLoadingComplete and onLoadingFailed increment it.
	 */
	private int png_downloaded = 0;
	private int png_total = 0;
	/**
	 * Maps each server ad ImageView to its bean. It supplies the ad id for impression records and
	 * the bean for click handlers.
	 */
	private HashMap<View, AdvertisementBean> imageHashMap;
	/**
	 * Links each cached gif file to its bean, carrying the data from downloadGifImage to
	 * initGifData.
	 */
	private HashMap<File, AdvertisementBean> fileHashMap;
	private ArrayList<File> gifFiles;
	/**
	 * Indices into data_ad of the ads whose image path contains ".gif".
	 */
	private ArrayList<Integer> gif_position;
	/**
	 * Static pool of 3 threads shared by every instance. It writes downloaded gif bytes to disk
	 * off the callback thread.
	 */
	private static ExecutorService executorService = Executors
			.newFixedThreadPool(3);
	/**
	 * Filled from the cache or the server before initWidget, then passed to the child fragment.
	 */
	private ArrayList<RegularMedicineBean> regularBeans;
	private ArrayList<PrevalentDiseasesBean> diseasesBeans;
	/**
	 * Set in onAttach. The cast means this fragment can only be attached to MainActivity.
	 */
	private MainActivity activity;
	private static final int REQUEST_SCAN_CODE = 1;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending carousel messages and gif-save posts so none of them run after the
		// fragment is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view itself.
		return inflater.inflate(R.layout.frag_main, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		/** 初始化控件数据 **/
		getWidget();
		// Closed by closeWait in the disease or advertisement callbacks further down the chain.
		activity.showWait(true, "正在获取信息");
		ArrayList<RegularMedicineBean> regularMedicines = DbRegularMedicineData
				.getRegularMedicineData(activity);
		/** 不为空 **/
		if (regularMedicines.size() > 0) {
			// The first row's creation time stands for the age of the whole cached list.
			RegularMedicineBean regularMedicineBean = regularMedicines.get(0);
			long diff = DateUtil.isdiffDay(regularMedicineBean.getCreatetime()
					.getTime());

			/**
			 * 两种情况
			 * 1.大于24小时，需要更新数据--服务器搜索
			 * 2.小于24小时，无需更新数据--从已经获取数据中初始化控件数据
			 * **/
			if (diff >= 24) {// 1
				// Stale rows are deleted before the refetch. If the request then fails, the cache
				// stays empty and the next launch fetches again.
				DbRegularMedicineData.removeRegularMedicineData(activity);
				regularMedicines.clear();
				getRegularMedicine();
			} else {// 2
				// The medicine cache is fresh, so it is used as-is and the disease cache gets the
				// same age check.
				regularBeans.addAll(regularMedicines);
				regularMedicines.clear();
				ArrayList<PrevalentDiseasesBean> prevalentDiseases = DbPrevalentDiseasesData
						.getPrevalentDiseasesData(activity);
				if (prevalentDiseases.size() > 0) {
					PrevalentDiseasesBean prevalentDiseasesBean = prevalentDiseases
							.get(0);
					long diff2 = DateUtil.isdiffDay(prevalentDiseasesBean
							.getCreatetime().getTime());

					/**
					 * 两种情况
					 * 1.大于24小时，需要更新数据--服务器搜索
					 * 2.小于24小时，无需更新数据--从已经获取数据中初始化控件数据
					 * **/
					if (diff2 >= 24) {// 1
						/** 移除旧数据 **/
						DbPrevalentDiseasesData
								.removePrevalentDiseasesData(activity);
						prevalentDiseases.clear();
						getPrevalentDiseases();
					} else {// 2
						// Both caches are fresh: the UI is built and ads are requested without any
						// list request. The wait indicator closes in the ad callback.
						diseasesBeans.addAll(prevalentDiseases);

						/** 初始化控件数据 **/
						initWidget();
						/** 初始化广告资源 **/
						getAdvertisementData();
					}
				} else {
					getPrevalentDiseases();
				}
			}
		} else {
			// An empty medicine cache always means a server fetch.
			getRegularMedicine();
		}
	}

	/**
	 * Fetches the medicine list. Success, bad result and failure all continue into the
	 * disease-cache check, so the chain reaches the UI even when this request fails.
	 */
	private void getRegularMedicine() {
		RequestParams params = new RequestParams();
		HttpUtil.post(activity, "interf/drugtype/drugtype!getAggregationList.a",
				params,
				new BaseJsonHttpResponseHandler<List<RegularMedicineBean>>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse,
							List<RegularMedicineBean> response) {
						// The response argument comes from parseResponse below and is null unless
						// resultCode was 0.
						if (!Util.isEmpty(rawJsonResponse)) {
							int code = JsonUtil.getNoteInt(rawJsonResponse,
									"resultCode");
							if (code == 0 && response != null
									&& response.size() > 0) {
								// The server list is added to memory first; only then is the old
								// cache deleted and replaced row by row.
								regularBeans.addAll(response);
								/** 移除旧数据 **/
								DbRegularMedicineData
										.removeRegularMedicineData(activity);
								/** 保存本地数据库 **/
								for (RegularMedicineBean b : response) {
									// Each row is stamped with the current time so the next
									// launch's age check sees it as fresh.
									b.setCreatetime(new Date());
									DbRegularMedicineData
											.addRegularMedicineData(b, activity);
								}
							} else {
								// A resultCode other than 0 or an empty list leaves regularBeans
								// empty; only the snackbar reports it.
								SnackbarManager.show(Snackbar
										.with(activity)
										.text(activity.app.constants.netWorkError)
										.textColor(Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)//
										.position(Snackbar.SnackbarPosition.BOTTOM)//
										.backgroundDrawable(
												R.drawable.shape_green_none_corners_border));
							}
						} else {
							SnackbarManager
									.show(Snackbar
											.with(activity)
											.text(activity.app.constants.netWorkError)
											.textColor(
													Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(
													Snackbar.SnackbarDuration.LENGTH_SHORT)//
											.position(
													Snackbar.SnackbarPosition.BOTTOM)//
											.backgroundDrawable(
													R.drawable.shape_green_none_corners_border));
						}
						// The same disease-cache decision as in onActivityCreated. It repeats in
						// onFailure so both outcomes continue the chain.
						ArrayList<PrevalentDiseasesBean> prevalentDiseases = DbPrevalentDiseasesData
								.getPrevalentDiseasesData(activity);
						if (prevalentDiseases.size() > 0) {
							PrevalentDiseasesBean prevalentDiseasesBean = prevalentDiseases
									.get(0);
							long diff2 = DateUtil
									.isdiffDay(prevalentDiseasesBean
											.getCreatetime().getTime());
							/**
							 * 两种情况
							 * 1.大于24小时，需要更新数据--服务器搜索
							 * 2.小于24小时，无需更新数据--从已经获取数据中初始化控件数据
							 * **/
							if (diff2 >= 24) {// 1
								/** 移除旧数据 **/
								DbPrevalentDiseasesData
										.removePrevalentDiseasesData(activity);
								prevalentDiseases.clear();
								getPrevalentDiseases();
							} else {// 2
								diseasesBeans.addAll(prevalentDiseases);

								/** 初始化控件数据 **/
								initWidget();
								/** 初始化广告资源 **/
								getAdvertisementData();
							}
						} else {
							getPrevalentDiseases();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							List<RegularMedicineBean> errorResponse) {
						// The wait indicator closes here, before the disease step that may still
						// make a request.
						activity.closeWait();
						SnackbarManager.show(Snackbar
								.with(activity)
								.text(activity.app.constants.netWorkError)
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
								.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)//
								.position(Snackbar.SnackbarPosition.BOTTOM)//
								.backgroundDrawable(
										R.drawable.shape_green_none_corners_border));
						ArrayList<PrevalentDiseasesBean> prevalentDiseases = DbPrevalentDiseasesData
								.getPrevalentDiseasesData(activity);
						if (prevalentDiseases.size() > 0) {
							PrevalentDiseasesBean prevalentDiseasesBean = prevalentDiseases
									.get(0);
							long diff2 = DateUtil
									.isdiffDay(prevalentDiseasesBean
											.getCreatetime().getTime());
							/**
							 * 两种情况
							 * 1.大于24小时，需要更新数据--服务器搜索
							 * 2.小于24小时，无需更新数据--从已经获取数据中初始化控件数据
							 * **/
							if (diff2 >= 24) {// 1
								/** 移除旧数据 **/
								DbPrevalentDiseasesData
										.removePrevalentDiseasesData(activity);
								prevalentDiseases.clear();
								getPrevalentDiseases();
							} else {// 2
								diseasesBeans.addAll(prevalentDiseases);
								/** 初始化控件数据 **/
								initWidget();
								/** 初始化广告资源 **/
								getAdvertisementData();
							}
						} else {
							getPrevalentDiseases();
						}
					}

					// Runs inside the HTTP library before onSuccess/onFailure. It returns a parsed
					// "resultObj" array only for a non-failure, non-empty body with resultCode 0,
					// and null in every other case.
					@Override
					protected List<RegularMedicineBean> parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						List<RegularMedicineBean> response = null;
						if (!isFailure && !Util.isEmpty(rawJsonData)) {
							int code = JsonUtil.getNoteInt(rawJsonData,
									"resultCode");
							if (code == 0) {
								response = JsonUtil.parserArray(rawJsonData,
										"resultObj", RegularMedicineBean.class);
							}
						}
						return response;
					}
				});
	}

	/**
	 * Fetches the current-season disease list. Success, bad result and failure all end with
	 * initWidget then getAdvertisementData, so the screen is built even with an empty disease
	 * list.
	 */
	private void getPrevalentDiseases() {
		RequestParams params = new RequestParams();
		HttpUtil.post(activity, "interf/illness/illness!getCurSeasonIll.a",
				params,
				new BaseJsonHttpResponseHandler<List<PrevalentDiseasesBean>>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse,
							List<PrevalentDiseasesBean> response) {
						// The wait started in onActivityCreated closes here on this path.
						activity.closeWait();
						if (!Util.isEmpty(rawJsonResponse)) {
							int code = JsonUtil.getNoteInt(rawJsonResponse,
									"resultCode");
							if (code == 0 && response != null
									&& response.size() > 0) {
								// The server list is added to memory first; only then is the cache
								// deleted and rewritten.
								diseasesBeans.addAll(response);
								/** 移除旧数据 **/
								DbPrevalentDiseasesData
										.removePrevalentDiseasesData(activity);
								/** 保存本地数据库 **/
								for (PrevalentDiseasesBean b : response) {
									// Each row is timestamped so the next launch's isdiffDay check
									// treats the cache as fresh.
									b.setCreatetime(new Date());
									DbPrevalentDiseasesData
											.addPrevalentDiseasesData(b,
													activity);
								}
							} else {
								SnackbarManager.show(Snackbar
										.with(activity)
										.text(activity.app.constants.netWorkError)
										.textColor(Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)//
										.position(Snackbar.SnackbarPosition.BOTTOM)//
										.backgroundDrawable(
												R.drawable.shape_green_none_corners_border));
							}
						} else {
							SnackbarManager
									.show(Snackbar
											.with(activity)
											.text(activity.app.constants.netWorkError)
											.textColor(
													Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(
													Snackbar.SnackbarDuration.LENGTH_SHORT)//
											.position(
													Snackbar.SnackbarPosition.BOTTOM)//
											.backgroundDrawable(
													R.drawable.shape_green_none_corners_border));
						}
						/** 初始化控件数据 **/
						initWidget();
						/** 初始化广告资源 **/
						getAdvertisementData();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							List<PrevalentDiseasesBean> errorResponse) {
						// On failure diseasesBeans stays empty, yet the widgets and ad request
						// still proceed below.
						activity.closeWait();
						SnackbarManager.show(Snackbar
								.with(activity)
								.text(activity.app.constants.netWorkError)
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
								.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)//
								.position(Snackbar.SnackbarPosition.BOTTOM)//
								.backgroundDrawable(
										R.drawable.shape_green_none_corners_border));
						/** 初始化控件数据 **/
						initWidget();
						/** 初始化广告资源 **/
						getAdvertisementData();
					}

					@Override
					protected List<PrevalentDiseasesBean> parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						List<PrevalentDiseasesBean> response = null;
						if (!isFailure && !Util.isEmpty(rawJsonData)) {
							int code = JsonUtil.getNoteInt(rawJsonData,
									"resultCode");
							if (code == 0) {
								response = JsonUtil.parserArray(rawJsonData,
										"resultObj",
										PrevalentDiseasesBean.class);
							}
						}
						return response;
					}
				});
	}

	/**
	 * Attaches an empty argument bundle; all data is loaded later in onActivityCreated.
	 */
	public static MainFragment newInstance() {
		MainFragment fragment = new MainFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for findView, showWait, app constants and the fragment manager used throughout.
		this.activity = (MainActivity) activity;
	}

	/**
	 * Allocates every collection and looks up views through the activity's findView. It ends by
	 * installing the placeholder carousel and starting auto-scroll.
	 */
	private void getWidget() {
		regularBeans = new ArrayList<RegularMedicineBean>(9);
		diseasesBeans = new ArrayList<PrevalentDiseasesBean>(9);
		data_ad = new ArrayList<AdvertisementBean>();
		imageViews_local = new ArrayList<ImageView>(4);
		imageViews_server = new ArrayList<ImageView>();
		gifFiles = new ArrayList<File>();
		gif_position = new ArrayList<Integer>();
		imageHashMap = new HashMap<View, AdvertisementBean>();
		fileHashMap = new HashMap<File, AdvertisementBean>();
		// The search field is nested inside the top search layout, so it is looked up within that
		// view.
		edittext_search = (EditText) activity.findView(
				R.id.main_top_searchlayout).findViewById(R.id.edittext_search);
		main_framlayout_drugstore = (FrameLayout) activity
				.findView(R.id.main_framlayout_drugstore);
		mIndicator = (LinePageIndicator) activity
				.findView(R.id.main_ad_viewpager_indicator);
		// Carousel page changes reach onPageSelected through the indicator, which becomes the
		// pager's listener in setViewPager.
		mIndicator.setOnPageChangeListener(this);
		main_img_btn_scan = (ImageButton) activity
				.findView(R.id.main_img_btn_scan);
		main_img_btn_logo = (ImageButton) activity
				.findView(R.id.main_img_btn_logo);
		main_shopping_cart = (ImageButton) activity
				.findView(R.id.main_shopping_cart);
		main_middle_viewpager = (ViewPager) activity
				.findView(R.id.main_middle_viewpager);
		main_radio_regular_medicine = (RadioButton) activity
				.findView(R.id.main_radio_regular_medicine);
		main_radio_prevalent_diseases = (RadioButton) activity
				.findView(R.id.main_radio_prevalent_diseases);
		main_ad_viewpager = (ViewPager) activity
				.findView(R.id.main_ad_viewpager);
		imageLoader = ImageLoader.getInstance();
		// Needs main_ad_viewpager and mIndicator resolved above, since it binds them.
		initLocalAdData();
	}

	/**
	 * Starts the GifDrawable at position and stops every other one, so only the visible ad
	 * animates. Positions index imageViews_server, and only drawables whose class is exactly
	 * GifDrawable are touched.
	 */
	private void setDisplayingGif(int position) {
		for (int i = 0; i < imageViews_server.size(); i++) {
			if (imageViews_server.get(i).getDrawable()
					.getClass()
					.equals(pl.droidsonroids.gif.GifDrawable.class)) {
				pl.droidsonroids.gif.GifDrawable gifDrawable = (pl.droidsonroids.gif.GifDrawable) imageViews_server
						.get(i).getDrawable();
				if (i == position) {
					if (!gifDrawable.isPlaying()) {
						gifDrawable.start();
					}
				} else {
					if (gifDrawable.isPlaying()) {
						gifDrawable.stop();
					}
				}
			}
		}
	}

	/** 初始化轮播图控件 **/
	private void initViewPager() {
		Logger.i("初始化viewpager数据");
		if (imageViews_server.size() > 0) {
			// Server views are in completion order: PNG/JPG views in the order they loaded, then
			// gifs appended by initGifData.
			pagerAdapter = new ImagePagerAdapter(imageViews_server);
			main_ad_viewpager.setAdapter(pagerAdapter);
			main_ad_viewpager.setPageTransformer(false,
					new TabletTransformer());
			// Keeps two pages on each side attached so neighbouring ads are not rebuilt on every
			// swipe.
			main_ad_viewpager.setOffscreenPageLimit(2);
			mIndicator.notifyDataSetChanged();
			// After this, and with downloadCompleted set, the timer wraps at the server view count
			// instead of the placeholder count.
			imageViews_local.clear();
			setDisplayingGif(0);
			downloadCompleted = true;
			// Records a type 1 (view) entry for the first ad, because onPageSelected does not fire
			// for the initial page.
			AdStatisticBean adStatisticBean = new AdStatisticBean();
			adStatisticBean.setId(imageHashMap.get(imageViews_server.get(0)).getAdid());
			adStatisticBean.setTime(System.currentTimeMillis() + "");
			adStatisticBean.setType(1);
			DbAdStatisticData.saveAdStatisticDataBean(adStatisticBean, activity);
			// Does nothing if the placeholder-stage timer is still running; it then keeps going
			// with the new bounds.
			setTimerTask();
		}
	}

	/**
	 * For each gif ad, reuses the cache file if it exists, otherwise downloads and saves it. Each
	 * path, success or failure, bumps gif_downloaded and runs the shared completion check, because
	 * whichever finishes last must call initGifData and initViewPager.
	 */
	private void downloadGifImage() {
		for (Integer position : gif_position) {
			final AdvertisementBean advertisementBean = data_ad.get(position);
			// The cache file name is derived from the full URL by the MD5 name generator, so the
			// same ad image maps to the same file across launches.
			final String url = "http://www.adserver.example/web/"
					+ advertisementBean.getAdimage();
			final File gifFile = new File(
					activity.app.constants.imageCacheFile,
					Md5FileNameGenerator.getGifFileName(url));
			// A cached file counts as downloaded at once, with no request.
			if (gifFile.exists()) {
				gif_downloaded++;
				gifFiles.add(gifFile);
				fileHashMap.put(gifFile, advertisementBean);
				if (png_downloaded == png_total && gif_downloaded == gif_total) {
					if (gif_total > 0) {
						initGifData();
					}
					initViewPager();
				}
				// Skips the request for this ad.
				continue;
			}
			HttpUtil.get(activity, url, new BinaryHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						final byte[] binaryData) {
					// The file write runs on the executor so large gif bytes are not written on
					// the callback thread.
					executorService.execute(new Runnable() {

						@Override
						public void run() {
							// Tracks whether the write completed; it is copied into a final local
							// for the inner Runnable.
							boolean written = false;
							FileOutputStream oStream = null;
							try {
								oStream = new FileOutputStream(
										gifFile);
								oStream.write(binaryData);
								oStream.flush();
								written = true;
							} catch (Exception e) {
								e.printStackTrace();
								Logger.e(e.toString());
							} finally {
								if (oStream != null) {
									try {
										oStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
							final boolean saved = written;
							// Posted back through the handler so the counter update and completion
							// check leave the executor thread.
							handler.post(new Runnable() {

								@Override
								public void run() {
									gif_downloaded++;
									// A failed write still counts toward gif_total so completion
									// can be reached, but the ad is left out of the carousel.
									if (saved) {
										gifFiles.add(gifFile);
										fileHashMap.put(gifFile, advertisementBean);
									}
									if (png_downloaded == png_total
											&& gif_downloaded == gif_total) {
										if (gif_total > 0) {
											initGifData();
										}
										initViewPager();
									}
								}
							});
						}
					});
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] binaryData, Throwable error) {
					// A failed download counts as finished, so one bad gif does not block the
					// carousel.
					gif_downloaded++;
					if (png_downloaded == png_total
							&& gif_downloaded == gif_total) {
						if (gif_total > 0) {
							initGifData();
						}
						initViewPager();
					}
				}
			});
		}
	}

	/**
	 * Starts auto-scroll if none is running: first tick after 3000 ms, then every 5000 ms. The
	 * task runs on the Timer's thread, so it only computes the next index and messages the
	 * handler, which moves the pager.
	 */
	private void setTimerTask() {
		if (timer == null && timerTask == null) {
			timer = new Timer();
			timerTask = new TimerTask() {

				@Override
				public void run() {
					// Reads the pager's current page from the Timer thread as the base for the
					// next index.
					currentItem = main_ad_viewpager.getCurrentItem();
					if (downloadCompleted) {
						// Wraps at the end. For example, with 4 placeholders, index 3 becomes 0
						// and index 1 becomes 2.
						if (currentItem == imageViews_server.size() - 1) {
							currentItem = 0;
						} else {
							currentItem++;
						}
					} else {
						if (currentItem == imageViews_local.size() - 1) {
							currentItem = 0;
						} else {
							currentItem++;
						}
					}
					// Message 0 is REFRESH_VIEWPAGER in the callback above.
					handler.sendEmptyMessage(0);
				}
			};
			timer.schedule(timerTask, 3000, 5000);
		}
	}

	@Override
	public void onResume() {
		// Restarts auto-scroll stopped in onStop; the null check inside prevents a second timer.
		setTimerTask();
		if (Util.isOnline(activity)) {
			// The cart badge is refreshed only while the device reports being online.
			initBadgeView();
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		// Both fields go back to null so setTimerTask will recreate them on the next onResume.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		super.onStop();
	}

	/**
	 * Builds the medicine and disease pages from lists already filled by the load chain, so it
	 * must run after those lists are final.
	 */
	private void initMiddleViewPager() {
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>(2);
		RegularMedicineFragment regularMedicineFragment = RegularMedicineFragment
				.newInstance(regularBeans);
		regularMedicineFragment.setRetainInstance(true);
		PrevalentDiseasesFragment prevalentDiseasesFragment = PrevalentDiseasesFragment
				.newInstance(diseasesBeans);
		prevalentDiseasesFragment.setRetainInstance(true);
		fragmentList.add(regularMedicineFragment);
		fragmentList.add(prevalentDiseasesFragment);
		// The child fragments are managed by the activity's support fragment manager, not this
		// fragment's child manager.
		main_middle_viewpager.setAdapter(new FragmentViewPagerAdapter(activity
				.getSupportFragmentManager(), fragmentList));
		main_middle_viewpager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						switch (position) {
						case 0:
							main_radio_regular_medicine.setChecked(true);
							break;
						case 1:
							main_radio_prevalent_diseases.setChecked(true);
							break;
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
		main_middle_viewpager.setCurrentItem(0);
	}

	private RadioButton main_radio_regular_medicine;

	private RadioButton main_radio_prevalent_diseases;

	/**
	 * Focus opens the search screen. Clearing focus afterwards lets the next tap focus the box and
	 * open it again.
	 */
	public void onFocusChange(View view, boolean focus) {
		if (focus) {
			startActivity(new Intent(activity, ComprehensiveSearchActivity.class));
			edittext_search.clearFocus();
			activity.overridePendingTransition(-1, -1);
		}
	}

	/**
	 * Moves the middle pager to the chosen page. The selected button gets light green text on
	 * white; the other gets base black text on dark green.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.main_radio_regular_medicine:// 常备药
			main_middle_viewpager.setCurrentItem(0);
			main_radio_regular_medicine.setTextColor(lightgreen);
			main_radio_regular_medicine.setBackgroundColor(Color.WHITE);
			main_radio_prevalent_diseases.setTextColor(base_black);
			main_radio_prevalent_diseases.setBackgroundColor(darkgreen);
			break;
		case R.id.main_radio_prevalent_diseases:// 流行病
			main_middle_viewpager.setCurrentItem(1);
			main_radio_regular_medicine.setTextColor(base_black);
			main_radio_regular_medicine.setBackgroundColor(darkgreen);
			main_radio_prevalent_diseases.setTextColor(lightgreen);
			main_radio_prevalent_diseases.setBackgroundColor(Color.WHITE);
			break;
		}
	}

	/** 初始化小部件 **/
	private void initWidget() {
		main_framlayout_drugstore.setOnClickListener(this);
		edittext_search.setOnFocusChangeListener(this);
		// getResources needs the fragment attached; the load chain calls this from network
		// callbacks.
		lightgreen = getResources().getColor(R.color.lightgreen);
		darkgreen = getResources().getColor(R.color.darkgreen);
		base_black = getResources().getColor(R.color.base_black);

		/** 初始化常备药和流行病 **/
		RadioGroup main_radiogroup_middle = (RadioGroup) activity
				.findView(R.id.main_radiogroup_middle);
		main_radiogroup_middle.setOnCheckedChangeListener(this);
		initMiddleViewPager();

		main_img_btn_scan.setOnClickListener(this);
		main_img_btn_logo.setOnClickListener(this);
		main_shopping_cart.setOnClickListener(this);

		// The static list is rebuilt on each call, so a later instance replaces the one shared
		// with earlier instances.
		TRANSFORM_CLASSES = new ArrayList<Class<? extends ViewPager.PageTransformer>>();
		// Order matters, because entries are picked by random index in the page-change code.
		TRANSFORM_CLASSES.add(DefaultTransformer.class);// 默认效果
		TRANSFORM_CLASSES.add(AccordionTransformer.class);// 百叶效果
		TRANSFORM_CLASSES.add(BackgroundToForegroundTransformer.class);
		TRANSFORM_CLASSES.add(CubeInTransformer.class);
		TRANSFORM_CLASSES.add(CubeOutTransformer.class);
		TRANSFORM_CLASSES.add(DepthPageTransformer.class);
		TRANSFORM_CLASSES.add(FlipHorizontalTransformer.class);
		TRANSFORM_CLASSES.add(FlipVerticalTransformer.class);
		TRANSFORM_CLASSES.add(ForegroundToBackgroundTransformer.class);
		TRANSFORM_CLASSES.add(RotateDownTransformer.class);
		TRANSFORM_CLASSES.add(RotateUpTransformer.class);
		TRANSFORM_CLASSES.add(ScaleInOutTransformer.class);
		TRANSFORM_CLASSES.add(StackTransformer.class);
		TRANSFORM_CLASSES.add(TabletTransformer.class);
		TRANSFORM_CLASSES.add(ZoomInTransformer.class);// 深入
		TRANSFORM_CLASSES.add(ZoomOutSlideTransformer.class);
		TRANSFORM_CLASSES.add(ZoomOutTranformer.class);// 放大缩小
	}

	/**
	 * Fills the carousel with four copies of the bundled ad drawable so it is not empty while
	 * server ads load, then starts auto-scroll over them.
	 */
	private void initLocalAdData() {
		for (int i = 0; i < 4; i++) {
			ImageView imageView = new ImageView(activity);
			imageView.setImageResource(R.drawable.ic_ad);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews_local.add(imageView);
		}
		pagerAdapter = new ImagePagerAdapter(imageViews_local);
		main_ad_viewpager.setAdapter(pagerAdapter);
		main_ad_viewpager.setPageTransformer(false, new TabletTransformer());
		main_ad_viewpager.setOffscreenPageLimit(2);
		// Binds the indicator to the pager; initViewPager later only calls notifyDataSetChanged,
		// relying on this binding.
		mIndicator.setViewPager(main_ad_viewpager);
		setTimerTask();
	}

	/** 更新购物车商品数 **/
	private void initBadgeView() {
		int shopping_cart_size = DbShoppingCartData
				.getShoppingCartData(activity).size();
		if (badgeView == null) {
			badgeView = new BadgeView(activity, main_shopping_cart);
			badgeView.setBadgePosition(1);
			badgeView.setBadgeBackgroundColor(Color.RED);
			badgeView.setTextSize(8f);
		}
		if (shopping_cart_size > 0) {
			badgeView.setText(shopping_cart_size + "");
			badgeView.show();
		} else {
			badgeView.hide();
		}
	}

	/**
	 * Resets all counters and collections, then sorts each ad by substring of its image path.
	 * ".gif" ads are queued for downloadGifImage; ".png" or ".jpg" ads load through ImageLoader;
	 * any other path is skipped and not counted. Example: "a.gif", "b.jpg", "c.bmp" gives
	 * gif_total 1, png_total 1, with c ignored.
	 */
	private void downloadAdPic() {
		gif_downloaded = 0;
		png_downloaded = 0;
		png_total = 0;
		gif_total = 0;
		gifFiles.clear();
		imageHashMap.clear();
		fileHashMap.clear();
		gif_position.clear();
		imageViews_server.clear();
		for (int i = 0; i < data_ad.size(); i++) {
			final AdvertisementBean advertisementBean = data_ad.get(i);
			// The gif test comes first, so a path containing both ".gif" and ".png" is handled as
			// a gif.
			if (advertisementBean.getAdimage().contains(".gif")) {
				gif_total++;
				gif_position.add(i);
			} else if (advertisementBean.getAdimage().contains(".png")
					|| advertisementBean.getAdimage().contains(".jpg")) {
				png_total++;
				final String imageUrl = "http://www.adserver.example/web/"
						+ advertisementBean.getAdimage();
				final ImageView imageView = new ImageView(activity);
				// The view is mapped before loading starts so onLoadingComplete can find its bean.
				imageHashMap.put(imageView, advertisementBean);
				imageLoader.displayImage(imageUrl, imageView,
						activity.app.constants.optionsNoStubBiger, this);
			}
		}
		// Gif downloads start only after the loop, once gif_total has its final value.
		if (gif_position.size() > 0) {
			downloadGifImage();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view identity against the stored buttons.
		if (v == main_img_btn_scan) {
			Intent intent = new Intent(activity, CaptureActivity.class);
			// The scan result returns to onActivityResult under REQUEST_SCAN_CODE.
			startActivityForResult(intent, REQUEST_SCAN_CODE);
		} else if (v == main_shopping_cart) {
			startActivity(new Intent(activity, ShoppingCartActivity.class));
		} else if (v == main_framlayout_drugstore) {
			startActivity(new Intent(activity, NearPharmacyActivity.class));
		} else if (v == main_img_btn_logo) {

		}
	}

	/**
	 * A result containing "doctorid" must be longer than 9 characters; everything from index 9 is
	 * parsed as the doctor id. For example "doctorid:42".substring(9) gives "42". Any other
	 * non-empty result is queried as a drug code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SCAN_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// The capture screen is expected to return the text under the "scan_result" extra.
				String scan_result = data.getExtras().getString("scan_result");
				if (Util.isEmpty(scan_result)) {
					SnackbarManager
							.show(Snackbar
									.with(activity)
									.text("扫描失败,请重试再试.")
									.textColor(Color.parseColor("#ffffffff"))
									.color(Color.parseColor("#82d997"))
									.duration(
											Snackbar.SnackbarDuration.LENGTH_SHORT)//
									.position(
											Snackbar.SnackbarPosition.BOTTOM)//
									.backgroundDrawable(
											R.drawable.shape_green_none_corners_border));
				} else {
					if (scan_result.contains("doctorid")) {
						if (scan_result.length() > 9) {
							String s = scan_result.substring(9);
							try {
								// A non-numeric tail throws, and the catch below reports a format
								// error.
								int doctorid = Integer.valueOf(s);
								Intent intent = new Intent(activity,
										DoctorInfoActivity.class);
								intent.setAction("com.zs.yytMobile.activity.DoctorInfoActivity");
								intent.putExtra("doctorid", doctorid);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
								SnackbarManager
										.show(Snackbar
												.with(activity)
												.text("二维码格式错误!")
												.textColor(
														Color.parseColor("#ffffffff"))
												.color(Color
														.parseColor("#82d997"))
												.duration(
														Snackbar.SnackbarDuration.LENGTH_SHORT)//
												.position(
														Snackbar.SnackbarPosition.BOTTOM)//
												.backgroundDrawable(
														R.drawable.shape_green_none_corners_border));
							}
						} else {
							SnackbarManager
									.show(Snackbar
											.with(activity)
											.text("二维码格式错误!")
											.textColor(
													Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(
													Snackbar.SnackbarDuration.LENGTH_SHORT)//
											.position(
													Snackbar.SnackbarPosition.BOTTOM)//
											.backgroundDrawable(
													R.drawable.shape_green_none_corners_border));
						}
					} else {
						activity.showWait(true, "正在查询该药品信息");
						// Any non-doctor code is looked up as a drug; a wait indicator is shown
						// first.
						CommonHttpUtil.queryDrug(activity, scan_result);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * Storing the position lets the timer continue from a manual swipe. Each selection also gets a
	 * new random transformer and updates gif playback.
	 */
	@Override
	public void onPageSelected(int position) {
		currentItem = position;
		random_number = (int) (0 + Math.random() * (15 - 0 + 1));
		try {
			main_ad_viewpager.setPageTransformer(false,
					TRANSFORM_CLASSES.get(random_number).newInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setDisplayingGif(position);
		if (!downloadCompleted) {
			return; // 本地占位图不是广告
		}
		// Type 1 records an ad view; the click listeners record type 2. The id comes from the view
		// mapped at this page position.
		AdStatisticBean adStatisticBean = new AdStatisticBean();
		adStatisticBean.setId(imageHashMap.get(imageViews_server.get(position)).getAdid());
		adStatisticBean.setTime(System.currentTimeMillis() + "");
		adStatisticBean.setType(1);
		DbAdStatisticData.saveAdStatisticDataBean(adStatisticBean, activity);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/** 获取服务器广告资源信息 **/
	private void getAdvertisementData() {
		RequestParams params = new RequestParams();
		if (activity.isLogin()) {
			params.put("userid", activity.app.userBean.getUserid());
		}
		HttpUtil.post(activity, "/interf/adinterf/adinterf!showAdinfoByUser.a",
				params,
				new BaseJsonHttpResponseHandler<List<AdvertisementBean>>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse,
							List<AdvertisementBean> response) {
						activity.closeWait();
						if (!Util.isEmpty(rawJsonResponse)) {
							int code = JsonUtil.getNoteInt(rawJsonResponse,
									"resultCode");
							if (code == 0 && response != null
									&& response.size() > 0) {
								/** 广告资源数据 **/
								data_ad.addAll(response);
								downloadAdPic();
							} else {
								Logger.e("获取广告失败");
							}
						} else {
							Logger.e("获取广告失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							List<AdvertisementBean> errorResponse) {
						activity.closeWait();
						Logger.e("获取广告失败");
					}

					// Returns null unless the body is non-empty, not a failure and has resultCode
					// 0, so onSuccess treats those cases as a failed load.
					@Override
					protected List<AdvertisementBean> parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						List<AdvertisementBean> response = null;
						if (!isFailure && !Util.isEmpty(rawJsonData)) {
							int code = JsonUtil.getNoteInt(rawJsonData,
									"resultCode");
							if (code == 0) {
								response = JsonUtil.parserArray(rawJsonData,
										"resultObj", AdvertisementBean.class);
							}
						}
						return response;
					}
				});
	}

	/**
	 * Turns each cached gif file into a carousel view and appends it after the PNG/JPG views. It
	 * loops over a copy because missing files are removed from gifFiles during the loop.
	 */
	private void initGifData() {
		for (File gifFile : new ArrayList<File>(gifFiles)) {
			if (gifFile.exists()) {
				try {
					final ImageView gifImageView = new ImageView(activity);
					final AdvertisementBean advertisementBean = fileHashMap
							.get(gifFile);
					imageHashMap.put(gifImageView, advertisementBean);
					// Ads with no target URL get no click action, so tapping them does nothing.
					if (advertisementBean.getAdurl() == null
							|| advertisementBean.getAdurl().equals("")) {
						gifImageView.setOnClickListener(null);
					} else {
						gifImageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								AdStatisticBean adStatisticBean = new AdStatisticBean();
								adStatisticBean.setId(advertisementBean
										.getAdid());
								adStatisticBean.setTime(System
										.currentTimeMillis() + "");
								// Type 2 records a click, as opposed to the type 1 page views.
								adStatisticBean.setType(2);
								DbAdStatisticData.saveAdStatisticDataBean(
										adStatisticBean, activity);
								Intent intent = new Intent(activity,
										WebCommonActivity.class);
								intent.putExtra("healtharticlecontenturl",
										advertisementBean.getAdurl());
								intent.setAction("com.zs.yytMobile.activity.healtharticle");
								startActivity(intent);
							}
						});
					}
					GifDrawable gifDrawable = new GifDrawable(gifFile);
					// Each gif starts stopped; setDisplayingGif starts only the one on screen.
					gifDrawable.stop();
					gifImageView.setImageDrawable(gifDrawable);
					gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					/** 添加到轮播图中 **/
					imageViews_server.add(gifImageView);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				gifFiles.remove(gifFile);
			}
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	/**
	 * A failed image counts as finished so the batch can complete; it adds no view.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
		png_downloaded++;
		if (png_downloaded == png_total && gif_downloaded == gif_total) {
			if (gif_total > 0) {
				initGifData();
			}
			initViewPager();
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		// Counts the image, attaches a click handler when the ad has a URL, then appends the view
		// in load-completion order. The last finished download, of any kind, runs the completion
		// check.
		png_downloaded++;
		final AdvertisementBean advertisementBean = imageHashMap.get(view);
		// The bean was mapped to this exact view in downloadAdPic before loading began.
		if (Util.isEmpty(advertisementBean.getAdurl())) {
			view.setOnClickListener(null);
		} else {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AdStatisticBean adStatisticBean = new AdStatisticBean();
					adStatisticBean.setId(advertisementBean.getAdid());
					adStatisticBean.setTime(System.currentTimeMillis() + "");
					adStatisticBean.setType(2);
					DbAdStatisticData.saveAdStatisticDataBean(adStatisticBean,
							activity);
					Intent intent = new Intent(activity,
							WebCommonActivity.class);
					intent.putExtra("healtharticlecontenturl",
							advertisementBean.getAdurl());
					intent.setAction("com.zs.yytMobile.activity.healtharticle");
					startActivity(intent);
				}
			});
		}
		ImageView imageView = (ImageView) view;
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageViews_server.add(imageView);
		if (png_downloaded == png_total && gif_downloaded == gif_total) {
			if (gif_total > 0) {
				initGifData();
			}
			initViewPager();
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
