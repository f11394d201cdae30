/*
 * Builds the news home tab from three parts: a search box that opens the search screen on focus, a
 * scan button, and a horizontal title strip kept in step with a ViewPager of news pages. A scan
 * result containing "doctorid" opens that doctor's profile, and any other result is looked up as a
 * drug. initWidget fetches the category list once, and initType then builds the titles and pages
 * in matching order: a fixed "hot" page first, a "subscribe" page second, then one page per
 * category. Title taps and page swipes both recolor titles by using the child index as the page
 * index, so the title strip and fragmentlist must stay aligned. The host must be a MainActivity.
 */
package com.zs.yytMobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.CaptureActivity;
import com.zs.yytMobile.activity.ComprehensiveSearchActivity;
import com.zs.yytMobile.activity.DoctorInfoActivity;
import com.zs.yytMobile.activity.MainActivity;
import com.zs.yytMobile.bean.HealthType;
import com.zs.yytMobile.util.CommonHttpUtil;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * 最新健知页面
 */
public class HealthNewsFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

	private ImageButton health_news_img_btn_scan;
	private EditText edittext_search;
	private HorizontalScrollView health_news_layout_scrollview;
	/**
	 * Set in onAttach; the cast requires a MainActivity, whose showWait is used after a drug scan.
	 */
	private MainActivity activity;
	private LinearLayout health_news_layout_title;
	private ViewPager health_news_layout_viewpager;
	private HealthNewListViewPagerAdapter pagerAdapter;
	/**
	 * 用来记录点击当前
	 */
	private int currentTypeIndex = 0;
	/**
	 * Holds the server's category list; it stays null until the request succeeds, and initType
	 * iterates it.
	 */
	private List<HealthType> typelist;
	/**
	 * 用于绑定健知与子页面
	 */
	private List<Fragment> fragmentlist;

	/**
	 * Saved in onCreateView; initType does nothing while this is null.
	 */
	private LayoutInflater inflater;
	// 标题点击事件监听器对象
	private TitleOnCLickListener titleListener;

	/**
	 * Request code for the scanner, matched in onActivityResult.
	 */
	private static final int REQUEST_SCAN_CODE = 1;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.frag_health_news, container, false);
		return view;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState) {
		// onActivityCreated runs after onCreateView has returned the layout, so getView is
		// non-null for the findViewById helper.
		super.onActivityCreated(savedInstanceState);
		getWidget();
		initWidget();
	}

	public static HealthNewsFragment newInstance() {
		HealthNewsFragment fragment = new HealthNewsFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach( Activity _activity) {
		super.onAttach(_activity);
		activity = (MainActivity) _activity;
	}

	/**
	 * Creates the pager adapter on the child fragment manager but does not attach it; setAdapter
	 * waits until initType has filled fragmentlist.
	 */
	private void getWidget() {
		health_news_img_btn_scan = findViewById(R.id.health_news_img_btn_scan);
		edittext_search = findViewById(R.id.edittext_search);
		health_news_layout_title = findViewById(R.id.health_news_layout_title);
		health_news_layout_scrollview = findViewById(R.id.health_news_layout_scrollview);
		health_news_layout_viewpager = findViewById(R.id.health_news_layout_viewpager);
		titleListener = new TitleOnCLickListener();

		// 初始化fragmentlist
		fragmentlist = new ArrayList<Fragment>();
		// Pages are held by the FragmentManager returned by getChildFragmentManager.
		pagerAdapter = new HealthNewListViewPagerAdapter(getChildFragmentManager());

		health_news_layout_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Records the page index and highlights title child i. This relies on title child i
			// and page i being the same category.
			@Override
			public void onPageSelected(int id) {
				// 记录当前的页面位置
				currentTypeIndex = id;
				final int cnt = health_news_layout_title.getChildCount();
				for (int i = 0; i < cnt; i++) {
					View cv = health_news_layout_title.getChildAt(i);
					TextView health_news_txt_title = (TextView) cv.findViewById(R.id.health_news_txt_title);
					View health_news_view_select = cv.findViewById(R.id.health_news_view_select);
					if (i == currentTypeIndex) {
						health_news_txt_title.setTextColor(activity.getResources().getColor(R.color.lightgreen));
						health_news_view_select.setVisibility(View.VISIBLE);
					} else {
						health_news_txt_title.setTextColor(activity.getResources().getColor(R.color.base_grey8));
						health_news_view_select.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged( int state) {
			}

			@Override
			public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels) {
			}
		});
	}

	@SuppressWarnings("unchecked")
	public final <E extends View> E findViewById( int id) {
		return (E) getView().findViewById(id);
	}

	private void initWidget() {
		// Focus is cleared before the listener is attached, so the listener only reacts to later
		// focus changes.
		edittext_search.clearFocus();
		edittext_search.setOnFocusChangeListener(this);
		health_news_img_btn_scan.setOnClickListener(this);

		RequestParams p = new RequestParams();
		// Posts with no parameters; parseResponse turns the "resultObj" node into the category
		// list.
		HttpUtil.post(activity, "/interf//healthinfo/healthinfo!getHealthinfotype.a", p,
				new BaseJsonHttpResponseHandler<List<HealthType>>() {

					@Override
					public void onSuccess( int statusCode, Header[] headers, String rawJsonResponse, List<HealthType> response) {

						typelist = response;
						initType();
					}

					// On failure nothing is built: the title strip stays empty and the pager never
					// receives its adapter.
					@Override
					public void onFailure( int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							List<HealthType> errorResponse) {

					}

					@Override
					protected List<HealthType> parseResponse( String rawJsonData, boolean isFailure) throws Throwable {
						List<HealthType> list = JsonUtil.jsonString2Beans(JsonUtil.getNoteJson(rawJsonData,
								"resultObj"), HealthType.class);
						return list;
					}
				});
	}

	/**
	 * Example: for categories A and B, the titles become [热点, 订阅, A, B] and the pages become [hot,
	 * subscribe, A, B]. The subscribe entry is inserted at index 1 in both lists after the loop.
	 * Both lists are cleared first, so a second call rebuilds the strip rather than adding to it.
	 */
	private void initType() {

		if (inflater != null) {
			health_news_layout_title.removeAllViews();
			fragmentlist.clear();
			int i = 0;
			LinearLayout hottitlelayout = (LinearLayout) inflater.inflate(R.layout.frag_health_news_title, null);
			hottitlelayout.setOnClickListener(titleListener);
			TextView health_news_txt_hottitle = (TextView) hottitlelayout.findViewById(R.id.health_news_txt_title);
			health_news_txt_hottitle.setText("热点");
			health_news_txt_hottitle.setTextColor(activity.getResources().getColor(R.color.lightgreen));
			hottitlelayout.findViewById(R.id.health_news_view_select).setVisibility(View.VISIBLE);
			health_news_layout_title.addView(hottitlelayout, 0);
			HealthNewsListFragment hotfragment = new HealthNewsListFragment();
			Bundle hotargs = new Bundle();
			// The hot page passes -1 as its typeid instead of a server category id.
			hotargs.putInt("typeid", -1);
			hotfragment.setArguments(hotargs);
			fragmentlist.add(hotfragment);
			for (final HealthType type : typelist) {
				LinearLayout titlelayout = (LinearLayout) inflater.inflate(R.layout.frag_health_news_title, null);
				titlelayout.setOnClickListener(titleListener);
				TextView health_news_txt_title = (TextView) titlelayout.findViewById(R.id.health_news_txt_title);
				health_news_txt_title.setText(type.getTypename());
				health_news_txt_title.setTextColor(activity.getResources().getColor(R.color.base_grey8));
				titlelayout.findViewById(R.id.health_news_view_select).setVisibility(View.INVISIBLE);
				health_news_layout_title.addView(titlelayout);
				// Posts one scroll-to-right runnable for each category, so each runs after a later
				// layout pass.
				health_news_layout_scrollview.post(new Runnable() {

					@Override
					public void run() {
						health_news_layout_scrollview.fullScroll(View.FOCUS_RIGHT);
						health_news_layout_scrollview.requestLayout();
					}
				});
				// fragmentlist放入Fragment
				HealthNewsListFragment fragment = new HealthNewsListFragment();
				Bundle args = new Bundle();
				args.putInt("typeid", type.getTypeid());
				fragment.setArguments(args);
				fragmentlist.add(fragment);

				i++;
			}
			LinearLayout subtitlelayout = (LinearLayout) inflater.inflate(R.layout.frag_health_news_title, null);
			subtitlelayout.setOnClickListener(titleListener);
			TextView health_news_txt_title = (TextView) subtitlelayout.findViewById(R.id.health_news_txt_title);
			health_news_txt_title.setText("订阅");
			health_news_txt_title.setTextColor(activity.getResources().getColor(R.color.base_grey8));
			subtitlelayout.findViewById(R.id.health_news_view_select).setVisibility(View.INVISIBLE);
			// Inserted at index 1, matching fragmentlist.add(1, ...) below, so title indexes and
			// page indexes agree.
			health_news_layout_title.addView(subtitlelayout, 1);
			HealthNewsSubscribeFragment subfragment = new HealthNewsSubscribeFragment();
			fragmentlist.add(1, subfragment);
			// The adapter is attached only now, once fragmentlist is complete, so getCount reports
			// the full page count.
			health_news_layout_viewpager.setAdapter(pagerAdapter);
		}
	}

	@Override
	public void onClick( View v) {
		if (v == health_news_img_btn_scan) {
			Intent intent = new Intent(activity, CaptureActivity.class);
			startActivityForResult(intent, REQUEST_SCAN_CODE);
		}
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data_ad) {

		if (requestCode == REQUEST_SCAN_CODE && resultCode == Activity.RESULT_OK) {
			// Reads the result text from the returned intent's extras.
			String scan_result = data_ad.getExtras().getString("scan_result");

			if (Util.isEmpty(scan_result)) {
				SnackbarManager.show(Snackbar
						.with(activity)
						.text("扫描失败,请重试再试.")
						.textColor(Color.parseColor("#ffffffff"))
						.color(Color.parseColor("#82d997"))
						.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
						.backgroundDrawable(R.drawable.shape_green_none_corners_border));
			} else {
				// Uses contains, not startsWith, and takes the id as everything after the first
				// nine characters. For example, "doctorid=42" gives "42" and so id 42.
				if (scan_result.contains("doctorid")) {
					if (scan_result.length() > 9) {
						// doctorid(8位) = (9位)
						String s = scan_result.substring(9);
						// Integer.valueOf throws on a tail that is not a number, such as
						// "doctorid=x1"; the catch shows the format-error snackbar instead of
						// opening the profile.
						try {
							int doctorid = Integer.valueOf(s);
							Intent intent = new Intent(activity, DoctorInfoActivity.class);
							intent.setAction("com.zs.yytMobile.activity.DoctorInfoActivity");
							intent.putExtra("doctorid", doctorid);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							SnackbarManager.show(
									Snackbar.with(activity).text("二维码格式错误!")
											.textColor(Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
											.position(Snackbar.SnackbarPosition.BOTTOM)
											.backgroundDrawable(R.drawable.shape_green_none_corners_border));
						}
					} else {
						SnackbarManager.show(Snackbar.with(activity).text("二维码格式错误!")
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
								.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(R.drawable.shape_green_none_corners_border));
					}
				} else {
					// Any result without "doctorid" is treated as a drug code: the wait indicator
					// is shown and the raw text is passed to queryDrug.
					activity.showWait(true, "正在查询该药品信息");
					CommonHttpUtil.queryDrug(activity, scan_result);
				}
			}
		}
		// The base class is called after this fragment's own handling, for every request code.
		super.onActivityResult(requestCode, resultCode, data_ad);
	}

	@Override
	public void onFocusChange( View v, boolean hasFocus) {
		// Gaining focus opens the search screen. Focus is then cleared, so a later tap gains focus
		// again and fires this listener again.
		if (hasFocus) {
			startActivity(new Intent(activity, ComprehensiveSearchActivity.class));
			edittext_search.clearFocus();
			activity.overridePendingTransition(-1, -1);
		}
	}

	/**
	 * 标题的点击事件监听器
	 */
	public class TitleOnCLickListener implements View.OnClickListener {

		@Override
		public void onClick( View v) {
			// Finds the tapped title by identity and uses its child index as the page index. When
			// the page actually changes, setCurrentItem also triggers onPageSelected, which
			// repeats the recoloring.
			final int cnt = health_news_layout_title.getChildCount();
			for (int i = 0; i < cnt; i++) {
				View cv = health_news_layout_title.getChildAt(i);
				TextView health_news_txt_title = (TextView) cv.findViewById(R.id.health_news_txt_title);
				View health_news_view_select = cv.findViewById(R.id.health_news_view_select);
				if (cv == v) {
					health_news_layout_viewpager.setCurrentItem(i);
					health_news_txt_title.setTextColor(activity.getResources().getColor(R.color.lightgreen));
					health_news_view_select.setVisibility(View.VISIBLE);
				} else {
					health_news_txt_title.setTextColor(activity.getResources().getColor(R.color.base_grey8));
					health_news_view_select.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public class HealthNewListViewPagerAdapter extends FragmentPagerAdapter {

		public HealthNewListViewPagerAdapter( FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem( int index) {
			// Returns the instance prebuilt in initType, not a new fragment.
			return fragmentlist.get(index);
		}

		@Override
		public int getCount() {
			// Reports 0 while fragmentlist is null.
			return fragmentlist == null ? 0 : fragmentlist.size();
		}
	}
}
