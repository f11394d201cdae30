/*
 * Runs a combined search screen: each term reported by the SearchEditLinearLayout through
 * startingGetData clears the previous results, then either brings back stored search history
 * (empty term) or posts the term to the query endpoint. The JSON reply is parsed into a
 * ComprehensiveSearchBean and kept in searchData. initDisplayData then builds up to three rows
 * plus a 查看更多 row for each of five result lists (drugs, diseases, articles, symptoms, targets)
 * inside their LinearLayouts. tagname holds the latest term; it is used to drop late replies and
 * is passed on from every 查看更多 row. History comes from DbSearchHistoryData and is deduplicated
 * before display; a term is added to it only after a successful search whose term passes
 * Util.isChinese.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.SearchHistoryListViewAdapter;
import com.zs.yytMobile.bean.ArticleBean;
import com.zs.yytMobile.bean.ComprehensiveSearchBean;
import com.zs.yytMobile.bean.IllBean;
import com.zs.yytMobile.bean.SearchDrugsBean;
import com.zs.yytMobile.bean.SymptomBean;
import com.zs.yytMobile.bean.TargetBean;
import com.zs.yytMobile.db.DbSearchHistoryData;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.view.SearchEditLinearLayout;
import com.zs.yytMobile.view.WholeListView;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * 药品查询
 */
public class ComprehensiveSearchActivity extends BaseActivity implements SearchEditLinearLayout.GetSearchDataListener,
		View.OnClickListener, AdapterView.OnItemClickListener, ImageLoadingListener {
	// 返回数据是否有问题
	public static final int GET_DATA_SUCCESS = 1;
	public static final int GET_DATA_FAILURE = 0;
	/**
	 * Set to this activity in onCreate and used as the Context for views, intents, the database
	 * and HTTP calls, so the widget and request methods expect onCreate to have run.
	 */
	private Context context;

	/**
	 * Shared ImageLoader instance taken in getWidget; it loads drug thumbnails and reports each
	 * outcome back to this activity's ImageLoadingListener methods.
	 */
	private ImageLoader imageLoader;
	/**
	 * Search box view; after initWidget registers this activity as its listener, it hands terms to
	 * startingGetData.
	 */
	private SearchEditLinearLayout search_edit_linearlayout_search;
	private EditText edittext_search;

	/**
	 * Containers for the five result sections; initDisplayData only appends rows to them and
	 * removeAllDisplayData empties them, so every render must be preceded by a removal or rows
	 * pile up.
	 */
	private LinearLayout search_linearlayout_related_drugs;
	private LinearLayout search_linearlayout_related_diseases;
	private LinearLayout search_linearlayout_related_news;
	private LinearLayout search_linearlayout_symptom;
	private LinearLayout search_linearlayout_target;

	/**
	 * Wrapper around all result sections, shown at the end of initDisplayData and hidden by
	 * removeAllDisplayData.
	 */
	private LinearLayout search_linearlayout_top;
	/**
	 * History block; made visible only when at least one stored term was loaded, and hidden
	 * whenever results are drawn or a search starts.
	 */
	private LinearLayout search_linearlayout_history;
	private WholeListView search_listview;
	/**
	 * Created on the first non-empty history load and reused afterwards; it reads the historys
	 * list directly, so that list is changed in place and the adapter notified rather than the
	 * list being replaced.
	 */
	private SearchHistoryListViewAdapter adapter;
	private TextView search_tv_cancel;
	private TextView search_clear_search_history;

	/**
	 * Section headings, each shown only when its list has at least one entry.
	 */
	private TextView search_tv_related_drugs;
	private TextView search_tv_related_diseases;
	private TextView search_tv_related_news;
	private TextView search_tv_symptom;
	private TextView search_tv_target;

	private ArrayList<String> historys;// 历史搜索记录
	/**
	 * Colours read once in getWidget: gray for dividers, yellow for the text and yellow1 for the
	 * background of each 查看更多 row.
	 */
	private int gray;
	private int yellow;
	private int yellow1;
	/**
	 * Last parsed reply; assigned just before initDisplayData runs and reset to null by
	 * removeAllDisplayData.
	 */
	private ComprehensiveSearchBean searchData;
	/**
	 * Most recent term given to startingGetData; a reply is drawn only if its term still equals
	 * this value, and each 查看更多 row passes it to CheckMoreSearchInfoActivity.
	 */
	private String tagname;
	/**
	 * Thumbnail URLs that finished or failed loading; emptied at the start of each drug render,
	 * they decide which display options a drug image gets.
	 */
	private HashSet<String> loadedURL;
	private HashSet<String> loadFailedURL;

	@Override
	public void onClick(View v) {
		// Views are matched by identity, so only the cancel and clear-history texts registered in
		// initWidget are handled; clicks from any other view do nothing.
		if (v == search_tv_cancel) {// 取消搜索
			finish();
		} else if (v == search_clear_search_history) {// 清空历史搜索记录
			// Stored history is removed first, then the in-memory list the adapter reads, so a
			// later displaySearchHistory finds nothing to restore.
			DbSearchHistoryData.removeSearchHistoryData(context);
			historys.clear();
			adapter.notifyDataSetChanged();
			search_linearlayout_history.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Takes the tapped history term; an empty entry is ignored, otherwise the history block is
		// hidden and the term is written into the search box.
		String name = historys.get(position);
		if (!Util.isEmpty(name)) {
			search_linearlayout_history.setVisibility(View.GONE);
			edittext_search.setText(name);
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// Recorded so that a later request for the same URL in the same render uses the other
		// display options.
		loadFailedURL.add(imageUri);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		loadedURL.add(imageUri);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout must be set before getWidget looks views up, and initWidget
		// relies on the fields getWidget fills.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		context = this;
		setTitle("药品查找");
		setLeftBtnImg(R.drawable.ic_back);
		getWidget();
		initWidget();
	}

	private void getWidget() {
		// Looks up every view and reads colours; it must run before initWidget and before any
		// search, since those dereference these fields.
		imageLoader = ImageLoader.getInstance();
		gray = getResources().getColor(R.color.base_grey10);
		yellow = getResources().getColor(R.color.yellow2);
		yellow1 = getResources().getColor(R.color.yellow3);
		historys = new ArrayList<String>();
		search_edit_linearlayout_search = (SearchEditLinearLayout) findView(R.id.search_edit_linearlayout_search);
		// The text field sits inside the custom search layout, so it is found through that view
		// rather than through the activity.
		edittext_search = (EditText) search_edit_linearlayout_search.findViewById(R.id.edittext_search);
		edittext_search.setBackgroundResource(R.drawable.shape_search_edit_linearlayout_white);
		edittext_search.setHint("搜索药品,疾病,症状,指标");
		Drawable drawable = getResources().getDrawable(R.drawable.ic_search_green);
		edittext_search.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		search_linearlayout_related_drugs = (LinearLayout) findView(R.id.search_linearlayout_related_drugs);
		search_linearlayout_related_diseases = (LinearLayout) findView(R.id.search_linearlayout_related_diseases);
		search_linearlayout_related_news = (LinearLayout) findView(R.id.search_linearlayout_related_news);
		search_linearlayout_symptom = (LinearLayout) findView(R.id.search_linearlayout_symptom);
		search_linearlayout_target = (LinearLayout) findView(R.id.search_linearlayout_target);
		search_linearlayout_top = (LinearLayout) findView(R.id.search_linearlayout_top);
		search_linearlayout_history = (LinearLayout) findView(R.id.search_linearlayout_history);
		search_listview = (WholeListView) findView(R.id.search_listview);
		search_tv_cancel = (TextView) findView(R.id.search_tv_cancel);
		search_clear_search_history = (TextView) findView(R.id.search_clear_search_history);

		search_tv_related_drugs = (TextView) findView(R.id.search_tv_related_drugs);
		search_tv_related_diseases = (TextView) findView(R.id.search_tv_related_diseases);
		search_tv_related_news = (TextView) findView(R.id.search_tv_related_news);
		search_tv_symptom = (TextView) findView(R.id.search_tv_symptom);
		search_tv_target = (TextView) findView(R.id.search_tv_target);
	}

	private void initWidget() {
		// Registers this activity as listener for the search box and both text buttons, then shows
		// any stored history.
		search_edit_linearlayout_search.setGetSearchDataListener(this);
		search_tv_cancel.setOnClickListener(this);
		search_clear_search_history.setOnClickListener(this);
		displaySearchHistory();
	}

	/**
	 * 显示所有搜索记录
	 */
	private void displaySearchHistory() {
		// Reloads from the database on every call; the list is refilled in place because the
		// adapter holds this same list object.
		historys.clear();
		historys.addAll(removeDuplicateData(DbSearchHistoryData.getSearchHistoryData(context)));
		// With no stored terms nothing changes: no adapter is created and the history block keeps
		// its current visibility.
		if (historys.size() > 0) {
			if (adapter == null) {
				adapter = new SearchHistoryListViewAdapter(context, historys);
				search_listview.setAdapter(adapter);
				// This anonymous listener is the one attached to the history list; it handles a
				// tap the same way as the activity's own onItemClick.
				search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String name = historys.get(position);
						if (!Util.isEmpty(name)) {
							search_linearlayout_history.setVisibility(View.GONE);
							edittext_search.setText(name);
						}
					}
				});
			} else {
				adapter.notifyDataSetChanged();
			}
			search_linearlayout_history.setVisibility(View.VISIBLE);
		}
	}

	private void hideSearchHistory() {
		// Clears the in-memory list as well as hiding the block; adapter can still be null here if
		// no history was ever shown.
		search_linearlayout_history.setVisibility(View.GONE);
		historys.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	public ArrayList<String> removeDuplicateData(ArrayList<String> list) {
		// Removes later duplicates in place and returns the same list, keeping each term at its
		// first position; the inner loop walks from the end, so a removal at j never shifts an
		// index still to be checked. Example: [a, b, a, c, b] with i=0 removes index 2 giving [a,
		// b, c, b]; i=1 removes index 3 giving [a, b, c]; the outer loop then stops because size-1
		// is 2.
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).equals(list.get(i))) {
					list.remove(j);
				}
			}
		}
		return list;
	}

	@Override
	protected void leftBtnAction() {
		// The title bar's back button closes the screen, the same as the cancel text.
		finish();
	}

	@Override
	protected void rightBtnAction() {

	}

	@Override
	protected void onDestroy() {
		// Cancels requests started with this context before the activity is torn down, so
		// outstanding searches are abandoned.
		HttpUtil.cancelHttpRequests(context, true);
		super.onDestroy();
	}

	/**
	 * 加载显示相关数据
	 */
	private void initDisplayData() {
		// Precondition: searchData is non-null. Each list may be null, which the checks below
		// allow, but the casts need the getters to return ArrayList instances.
		final ArrayList<SearchDrugsBean> searchDrugsBeans = (ArrayList<SearchDrugsBean>) searchData.getDrugList();
		final ArrayList<IllBean> illBeans = (ArrayList<IllBean>) searchData.getIllList();
		final ArrayList<ArticleBean> articleBeans = (ArrayList<ArticleBean>) searchData.getArticleList();
		final ArrayList<SymptomBean> symptomList = (ArrayList<SymptomBean>) searchData.getSymptomList();
		final ArrayList<TargetBean> targetList = (ArrayList<TargetBean>) searchData.getTargetList();
		// Row parameters shared by every section: text rows wrap their height, 查看更多 rows take a
		// fixed height from constants.dimens[32], and dividers are constants.dimens[1] high with
		// side margins only.
		android.widget.LinearLayout.LayoutParams lp_txt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp_txt.setMargins(constants.dimens[16], constants.dimens[8], constants.dimens[16], constants.dimens[8]);
		android.widget.LinearLayout.LayoutParams lp_txt_more = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				constants.dimens[32]);
		lp_txt_more.setMargins(constants.dimens[16], constants.dimens[8], constants.dimens[16], constants.dimens[8]);
		android.widget.LinearLayout.LayoutParams lp_divider = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				constants.dimens[1]);
		lp_divider.setMargins(constants.dimens[16], 0, constants.dimens[16], 0);
		// Only a non-empty list shows its heading and rows; a null or empty list hides the
		// heading.
		if (searchDrugsBeans != null && searchDrugsBeans.size() > 0) {
			search_tv_related_drugs.setVisibility(View.VISIBLE);
			// Sets are created on first use and emptied on each render, so outcomes from an
			// earlier search do not affect this one.
			if (loadedURL == null)
				loadedURL = new HashSet<String>();
			if (loadFailedURL == null)
				loadFailedURL = new HashSet<String>();
			loadedURL.clear();
			loadFailedURL.clear();
			// The loop runs over indices 0 to min(size, 3): indices below 3 that exist become item
			// rows, and the last pass, at i == size or i == 3, becomes the 查看更多 row. Example: size
			// 2 gives items at 0 and 1 and the more row at 2; size 7 gives items at 0, 1 and 2 and
			// the more row at 3.
			for (int i = 0; i <= searchDrugsBeans.size() && i < 4; i++) {
				View container = null;
				// On the more pass container stays null, so that pass adds only a divider and the
				// more text.
				if (i < 3 && i < searchDrugsBeans.size()) {
					container = LayoutInflater.from(context).inflate(R.layout.listview_item_drugs_search_comprehensive, null);
					TextView tv_item_drugs_search_comprehensive_name = (TextView) container
							.findViewById(R.id.tv_item_drugs_search_comprehensive_name);
					TextView tv_item_drugs_search_comprehensive_details = (TextView) container
							.findViewById(R.id.tv_item_drugs_search_comprehensive_details);
					TextView tv_item_drugs_search_comprehensive_price = (TextView) container
							.findViewById(R.id.tv_item_drugs_search_comprehensive_price);
					TextView tv_item_drugs_search_comprehensive_sales = (TextView) container
							.findViewById(R.id.tv_item_drugs_search_comprehensive_sales);
					ImageView img_item_drugs_search_comprehensive_bigger = (ImageView) container
							.findViewById(R.id.img_item_drugs_search_comprehensive_bigger);
					ImageView img_item_drugs_search_comprehensive_prescribe = (ImageView) container
							.findViewById(R.id.img_item_drugs_search_comprehensive_prescribe);
					ImageButton btn_item_drugs_search_comprehensive_add = (ImageButton) container
							.findViewById(R.id.btn_item_drugs_search_comprehensive_add);
					final SearchDrugsBean searchDrugsBean = searchDrugsBeans.get(i);
					String factoryname = searchDrugsBean.getDrugfactoryname();
					// Thumbnail request built from the drug's image path at a fixed 0.5 scale;
					// this same string is the key checked in loadedURL and loadFailedURL.
					String url = "http://www.pharmacy.example/yytweb/interf/query/query!createThumbnail.a?path=" + searchDrugsBean.getImgfilepath()
							+ "&scale=0.5&";
					if (Util.isEmpty(factoryname))
						factoryname = "";
					// Both sets were emptied above, so a match here comes only from a load
					// reported earlier in this same pass; such URLs get optionsNoStubBiger, all
					// others optionsCommonBiger.
					if (loadedURL.contains(url) || loadFailedURL.contains(url))
						imageLoader.displayImage(url, img_item_drugs_search_comprehensive_bigger, constants.optionsNoStubBiger, this);
					else
						imageLoader.displayImage(url, img_item_drugs_search_comprehensive_bigger, constants.optionsCommonBiger, this);
					// Maps the code to a badge: -1 rx, 0 otc, 1 health_products, 2
					// production_license. Any other number leaves the layout's default image, and
					// a value Integer.valueOf cannot parse throws NumberFormatException.
					int isprescribe = Integer.valueOf(searchDrugsBean.getIsprescribe());
					if (isprescribe == -1) {
						img_item_drugs_search_comprehensive_prescribe.setImageResource(R.drawable.rx);
					} else if (isprescribe == 0) {
						img_item_drugs_search_comprehensive_prescribe.setImageResource(R.drawable.otc);
					} else if (isprescribe == 1) {
						img_item_drugs_search_comprehensive_prescribe.setImageResource(R.drawable.health_products);
					} else if (isprescribe == 2) {
						img_item_drugs_search_comprehensive_prescribe.setImageResource(R.drawable.production_license);
					}
					String drugname = searchDrugsBean.getDrugname();
					if (Util.isEmpty(drugname))
						tv_item_drugs_search_comprehensive_name.setText("");
					else
						tv_item_drugs_search_comprehensive_name.setText(drugname);
					// The add button opens NearbyDrugstoreActivity for this drug; unlike the row
					// click, it has no Util.isFastDoubleClick check.
					btn_item_drugs_search_comprehensive_add.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, NearbyDrugstoreActivity.class);
							intent.putExtra("drugid", searchDrugsBean.getDrugid());
							context.startActivity(intent);
						}
					});
					String specifications = searchDrugsBean.getSpecifications();
					if (Util.isEmpty(specifications))
						specifications = "";
					// Empty parts become empty strings, so a missing specification with factory X
					// shows ";X".
					tv_item_drugs_search_comprehensive_details.setText(specifications + ";" + factoryname);
					String price = searchDrugsBean.getPrice();
					if (Util.isEmpty(price))
						tv_item_drugs_search_comprehensive_price.setText("");
					else
						tv_item_drugs_search_comprehensive_price.setText(price);
					String sales = searchDrugsBean.getSalesvolume() + "";
					if (Util.isEmpty(sales))
						tv_item_drugs_search_comprehensive_sales.setText("");
					else {
						// A price of 无报价 forces the sold count to 0 whatever salesvolume holds.
						if ("无报价".equals(price)) {
							tv_item_drugs_search_comprehensive_sales.setText("已售:0");
						} else {
							tv_item_drugs_search_comprehensive_sales.setText("已售:" + sales);
						}
					}
				}
				if (container != null) {
					// Index copied to a final local because the listener looks the drug up in the
					// list at tap time.
					final int position = i;
					container.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The detail screen opens only when Util.isFastDoubleClick returns
							// false.
							if (!Util.isFastDoubleClick()) {
								Intent intent = new Intent(context, WebCommonActivity.class);
								intent.putExtra("drugid", searchDrugsBeans.get(position).getDrugid());
								intent.setAction("com.zs.yytMobile.activity.drugs");
								startActivity(intent);
							}
						}
					});
					search_linearlayout_related_drugs.addView(container);
				}
				// A divider follows every pass; on the more pass it is added before the more text
				// and then hidden, so the more row sits right under the last item's divider.
				View view = new View(context);
				view.setLayoutParams(lp_divider);
				view.setBackgroundColor(gray);
				search_linearlayout_related_drugs.addView(view);
				if (i == 3 || i == searchDrugsBeans.size()) {
					TextView textView = new TextView(context);
					textView.setTextSize(16);
					textView.setSingleLine();
					textView.setLayoutParams(lp_txt_more);
					textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					textView.setText("查看更多");
					textView.setTextColor(yellow);
					textView.setBackgroundColor(yellow1);
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!Util.isFastDoubleClick()) {
								Intent intent = new Intent(context, CheckMoreSearchInfoActivity.class);
								// querytype 1 is sent from the drug section; the disease, article,
								// symptom and target sections send 3, 4, 5 and 6.
								intent.putExtra("querytype", 1);
								intent.putExtra("tagname", tagname);
								startActivity(intent);
							}
						}
					});
					view.setVisibility(View.GONE);
					search_linearlayout_related_drugs.addView(textView);
				}
			}
		} else {
			search_tv_related_drugs.setVisibility(View.GONE);
		}

		// Same loop bounds as the drugs, but each pass creates one TextView that becomes either an
		// item row or, on the last pass, the 查看更多 row, with its divider added after it.
		if (illBeans != null && illBeans.size() > 0) {
			search_tv_related_diseases.setVisibility(View.VISIBLE);
			for (int i = 0; i <= illBeans.size() && i < 4; i++) {
				TextView textView = new TextView(context);
				textView.setSingleLine();
				textView.setTextSize(16);
				if (i < 3 && i < illBeans.size()) {
					textView.setLayoutParams(lp_txt);
					textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
					textView.setTextColor(Color.BLACK);
					String title = illBeans.get(i).getIllname();
					// A null or empty name shows 错误标题 instead of a blank row.
					if (title == null || title.equals(""))
						textView.setText("错误标题");
					else
						textView.setText(title);
					final int position = i;
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!Util.isFastDoubleClick()) {
								Intent intent = new Intent(context, WebCommonActivity.class);
								intent.putExtra("illhtmlfileurl", illBeans.get(position).getIllhtmlfileurl());
								intent.putExtra("illid", illBeans.get(position).getIllid());
								intent.setAction("com.zs.yytMobile.activity.disease");
								startActivity(intent);
							}
						}
					});
				}
				search_linearlayout_related_diseases.addView(textView);
				View view = new View(context);
				view.setLayoutParams(lp_divider);
				view.setBackgroundColor(gray);
				search_linearlayout_related_diseases.addView(view);
				// On this pass the item branch was skipped, so the text view carries only the more
				// styling, and its trailing divider is hidden.
				if (i == 3 || i == illBeans.size()) {
					textView.setLayoutParams(lp_txt_more);
					textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					textView.setText("查看更多");
					textView.setTextColor(yellow);
					textView.setBackgroundColor(yellow1);
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!Util.isFastDoubleClick()) {
								Intent intent = new Intent(context, CheckMoreSearchInfoActivity.class);
								intent.putExtra("querytype", 3);
								intent.putExtra("tagname", tagname);
								startActivity(intent);
							}
						}
					});
					view.setVisibility(View.GONE);
				}
			}
		} else {
			search_tv_related_diseases.setVisibility(View.GONE);
		}

		// Articles follow the disease pattern; a tap opens WebCommonActivity with the article's
		// content URL and id, and the more row sends querytype 4.
		if (articleBeans != null && articleBeans.size() > 0) {
			search_tv_related_news.setVisibility(View.VISIBLE);
			for (int i = 0; i <= articleBeans.size() && i < 4; i++) {
				TextView textView = new TextView(context);
				textView.setTextSize(16);
				textView.setSingleLine();
				if (i < 3 && i < articleBeans.size()) {
					textView.setLayoutParams(lp_txt);
					textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
					textView.setTextColor(Color.BLACK);
					String title = articleBeans.get(i).getHealtharticletitle();
					if (title == null || title.equals(""))
						textView.setText("错误标题");
					else
						textView.setText(title);
					final int position = i;
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!Util.isFastDoubleClick()) {
								Intent intent = new Intent(context, WebCommonActivity.class);
								intent.putExtra("healtharticlecontenturl", "" + articleBeans.get(position).getHealtharticlecontenturl());
								intent.putExtra("articleid", articleBeans.get(position).getHealtharticleid());
								intent.setAction("com.zs.yytMobile.activity.collection");
								startActivity(intent);
							}
						}
					});
				}
				search_linearlayout_related_news.addView(textView);
				View view = new View(context);
				view.setLayoutParams(lp_divider);
				view.setBackgroundColor(gray);
				search_linearlayout_related_news.addView(view);
				if (i == 3 || i == articleBeans.size()) {
					textView.setLayoutParams(lp_txt_more);
					textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					textView.setText("查看更多");
					textView.setTextColor(yellow);
					textView.setBackgroundColor(yellow1);
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!Util.isFastDoubleClick()) {
								Intent intent = new Intent(context, CheckMoreSearchInfoActivity.class);
								intent.putExtra("querytype", 4);
								intent.putExtra("tagname", tagname);
								startActivity(intent);
							}
						}
					});
					view.setVisibility(View.GONE);
				}
			}
		} else {
			search_tv_related_news.setVisibility(View.GONE);
		}

		// Symptoms follow the same pattern; the id is passed as an Integer and the more row sends
		// querytype 5.
		if (symptomList != null && symptomList.size() > 0) {
			search_tv_symptom.setVisibility(View.VISIBLE);
			for (int i = 0; i <= symptomList.size() && i < 4; i++) {
				TextView textView = new TextView(context);
				textView.setTextSize(16);
				textView.setSingleLine();
				if (i < 3 && i < symptomList.size()) {
					textView.setLayoutParams(lp_txt);
					textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
					textView.setTextColor(Color.BLACK);
					String title = symptomList.get(i).getSymptomname();
					if (title == null || title.equals(""))
						textView.setText("错误标题");
					else
						textView.setText(title);
					final int position = i;
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!Util.isFastDoubleClick()) {
								Intent intent = new Intent(context, WebCommonActivity.class);
								intent.putExtra("symptomhtmlfileurl", symptomList.get(position).getSymptomhtmlfileurl());
								intent.putExtra("symptomid", Integer.valueOf(symptomList.get(position).getSymptomid()));
								intent.setAction("com.zs.yytMobile.activity.symptomlist");
								startActivity(intent);
							}
						}
					});
				}
				search_linearlayout_symptom.addView(textView);
				View view = new View(context);
				view.setLayoutParams(lp_divider);
				view.setBackgroundColor(gray);
				search_linearlayout_symptom.addView(view);
				if (i == 3 || i == symptomList.size()) {
					textView.setLayoutParams(lp_txt_more);
					textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					textView.setText("查看更多");
					textView.setTextColor(yellow);
					textView.setBackgroundColor(yellow1);
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!Util.isFastDoubleClick()) {
								Intent intent = new Intent(context, CheckMoreSearchInfoActivity.class);
								intent.putExtra("querytype", 5);
								intent.putExtra("tagname", tagname);
								startActivity(intent);
							}
						}
					});
					view.setVisibility(View.GONE);
				}
			}
		} else {
			search_tv_symptom.setVisibility(View.GONE);
		}

		// Targets follow the same pattern, passing the id as an Integer; the more row sends
		// querytype 6.
		if (targetList != null && targetList.size() > 0) {
			search_tv_target.setVisibility(View.VISIBLE);
			for (int i = 0; i <= targetList.size() && i < 4; i++) {
				TextView textView = new TextView(context);
				textView.setTextSize(16);
				textView.setSingleLine();
				if (i < 3 && i < targetList.size()) {
					textView.setLayoutParams(lp_txt);
					textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
					textView.setTextColor(Color.BLACK);
					String title = targetList.get(i).getTargetname();
					if (title == null || title.equals(""))
						textView.setText("错误标题");
					else
						textView.setText(title);
					final int position = i;
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!Util.isFastDoubleClick()) {
								Intent intent = new Intent(context, WebCommonActivity.class);
								intent.putExtra("targethtmlfileurl", targetList.get(position).getTargethtmlfileurl());
								intent.putExtra("targetid", Integer.valueOf(targetList.get(position).getTargetid()));
								intent.setAction("com.zs.yytMobile.activity.healthindex");
								startActivity(intent);
							}
						}
					});
				}
				search_linearlayout_target.addView(textView);
				View view = new View(context);
				view.setLayoutParams(lp_divider);
				view.setBackgroundColor(gray);
				search_linearlayout_target.addView(view);
				if (i == 3 || i == targetList.size()) {
					textView.setLayoutParams(lp_txt_more);
					textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					textView.setText("查看更多");
					textView.setTextColor(yellow);
					textView.setBackgroundColor(yellow1);
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!Util.isFastDoubleClick()) {
								Intent intent = new Intent(context, CheckMoreSearchInfoActivity.class);
								intent.putExtra("querytype", 6);
								intent.putExtra("tagname", tagname);
								startActivity(intent);
							}
						}
					});
					view.setVisibility(View.GONE);
				}
			}
		} else {
			search_tv_target.setVisibility(View.GONE);
		}
		// When all five lists are null, or all five are present and empty, constants.netWorkError
		// is shown; any other mix, such as one null list and four empty ones, shows nothing.
		if (searchDrugsBeans == null && illBeans == null && articleBeans == null && symptomList == null && targetList == null) {
			SnackbarManager.show(Snackbar.with(context).text(constants.netWorkError).textColor(Color.parseColor("#ffffffff"))
					.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
					.backgroundDrawable(R.drawable.shape_green_none_corners_border));
		} else {
			if (searchDrugsBeans != null && illBeans != null && articleBeans != null && symptomList != null && targetList != null
					&& searchDrugsBeans.size() <= 0 && illBeans.size() <= 0 && articleBeans.size() <= 0 && symptomList.size() <= 0
					&& targetList.size() <= 0) {
				SnackbarManager.show(Snackbar.with(context).text(constants.netWorkError).textColor(Color.parseColor("#ffffffff"))
						.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
						.backgroundDrawable(R.drawable.shape_green_none_corners_border));
			}
		}
		// Results are revealed and history hidden only after every section is built.
		search_linearlayout_top.setVisibility(View.VISIBLE);
		hideSearchHistory();
	}

	/**
	 * 清除所有显示信息
	 */
	private void removeAllDisplayData() {
		// Must run before each initDisplayData, since that method only appends; startingGetData
		// calls it for every term, empty or not.
		search_linearlayout_top.setVisibility(View.GONE);
		search_linearlayout_related_drugs.removeAllViews();
		search_linearlayout_related_diseases.removeAllViews();
		search_linearlayout_related_news.removeAllViews();
		search_linearlayout_symptom.removeAllViews();
		search_linearlayout_target.removeAllViews();
		searchData = null;
	}

	/**
	 * 更新查找tagname对应数据
	 */
	@Override
	public void startingGetData(final String name) {
		// tagname is set before any request so the reply check in onSuccess compares against the
		// newest term.
		tagname = name;
		removeAllDisplayData();
		// An empty term cancels pending searches and brings history back. For a non-empty term,
		// earlier requests keep running, and their replies are discarded by the tagname check in
		// onSuccess.
		if (name.equals("")) {
			HttpUtil.cancelHttpRequests(context, true);
			displaySearchHistory();
		} else {
			hideSearchHistory();
			searchDrugs(name);
		}
	}

	private void searchDrugs(final String name) {
		RequestParams params = new RequestParams();
		// Login fields are sent only for a logged-in user; tagname is always sent.
		if (isLogin()) {
			params.put("userid", app.userBean.getUserid());
			params.put("phonenumber", app.userBean.getPhonenumber());
			params.put("token", app.userBean.getToken());
		}
		params.put("tagname", name);
		// parseResponse turns the body into the bean, and onSuccess or onFailure then receives it.
		HttpUtil.post(context, "interf/query/query!queryDrugAndJoinDrug.a", params, new BaseJsonHttpResponseHandler<ComprehensiveSearchBean>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ComprehensiveSearchBean response) {
				// The answer to an earlier term is dropped, so its views do not join the new ones.
				if (!name.equals(tagname)) return;
				// An empty body is reported as a network error. Otherwise resultCode 0 with a
				// parsed bean renders the results, resultCode 0 with a null bean shows 暂未搜索到相关数据,
				// and any other code shows the network error text.
				if (!Util.isEmpty(rawJsonResponse)) {
					int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
					boolean isSuccess = code == 0;
					if (isSuccess && response != null) {
						searchData = response;
						initDisplayData();
						// Only terms that pass Util.isChinese are stored in history, and only
						// after the results have been drawn.
						if (Util.isChinese(name))
							DbSearchHistoryData.addSearchHistoryData(name, context);
					} else {
						if (!isSuccess) {
							// 服务器参数问题
							SnackbarManager
									.show(Snackbar.with(context).text(constants.netWorkError).textColor(Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
											.position(Snackbar.SnackbarPosition.BOTTOM)
											.backgroundDrawable(R.drawable.shape_green_none_corners_border));
						} else {
							// 无相关数据
							SnackbarManager.show(Snackbar.with(context).text("暂未搜索到相关数据").textColor(Color.parseColor("#ffffffff"))
									.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
									.position(Snackbar.SnackbarPosition.BOTTOM)
									.backgroundDrawable(R.drawable.shape_green_none_corners_border));
						}
					}
				} else {
					SnackbarManager.show(Snackbar.with(context).text(constants.netWorkError).textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ComprehensiveSearchBean errorResponse) {
				// Any request failure shows the same network error text and leaves the current
				// screen as it is.
				SnackbarManager.show(Snackbar.with(context).text(constants.netWorkError).textColor(Color.parseColor("#ffffffff"))
						.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
						.backgroundDrawable(R.drawable.shape_green_none_corners_border));
			}

			@Override
			protected ComprehensiveSearchBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// Returns null on the failure path, for a null or empty body and for any
				// resultCode other than 0; only code 0 reads the resultObj node into a
				// ComprehensiveSearchBean, and a null result is what onSuccess treats as no data.
				ComprehensiveSearchBean bean = null;
				if (!isFailure && rawJsonData != null && !rawJsonData.equals("")) {
					int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
					if (code == 0) {
						bean = JsonUtil.parserObject(rawJsonData, "resultObj", ComprehensiveSearchBean.class);
					}
				}
				return bean;
			}
		});
	}
}
