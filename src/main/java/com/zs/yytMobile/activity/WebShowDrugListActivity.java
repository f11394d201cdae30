/*
 * Lists the drugs that match a tag name received from the Intent. On create, one query is posted
 * with the user's coordinates and the tag; resultObj is parsed into beans, appended to drugList
 * and the adapter is refreshed. The activity is also the image-loading listener: it records which
 * thumbnail URLs finished or failed, and rows that bind those URLs again use a different display
 * option set. Each row's add button opens NearbyDrugstoreActivity for that row's drug id. An empty
 * response, a nonzero result code or no matches shows a snackbar instead.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.Snackbar.SnackbarDuration;
import com.nispok.snackbar.Snackbar.SnackbarPosition;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.CheckMoreSearchInfoBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/** 
 * @PacketName : com.zs.yytMobile.activity 
 * @ClassName : WebShowDrugListActivity 
 * @Description : 点击标签显示结果集列表界面
 */
public class WebShowDrugListActivity extends BaseActivity implements ImageLoadingListener {

	private Context context;
	private ListView listView;
	private LayoutInflater inflater;
	private ArrayList<CheckMoreSearchInfoBean> drugList;
	private DrugListAdapter adapter;
	private String tagName;
	private ImageLoader imageLoader;
	/**
	 * These sets are filled only by the loader callbacks and never cleared, so they grow for the
	 * life of the activity.
	 */
	private HashSet<String> loadedUrls; // 成功加载的图片链接
	private HashSet<String> failedUrls; // 加载图片失败的链接

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_web_show_druglist);
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		context = this;
		initView();
	}

	private void initView() {
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		setLeftBtnImg(R.drawable.ic_back);
		loadedUrls = new HashSet<String>();
		failedUrls = new HashSet<String>();
		imageLoader = ImageLoader.getInstance();
		inflater = LayoutInflater.from(context);
		tagName = getIntent().getStringExtra("tagname");
		// Created empty before the adapter is attached, so the list shows no rows until the query
		// returns.
		drugList = new ArrayList<CheckMoreSearchInfoBean>();
		listView = (ListView) findView(R.id.list_druglist);
		adapter = new DrugListAdapter();
		listView.setAdapter(adapter);
		// The title is set only when a tag name was passed; otherwise the default title stays.
		if (!StringUtil.isEmpty(tagName))
			setTitle(tagName);

		queryDrugs();

	}

	@Override
	protected void leftBtnAction() {
		finish();
	}

	@Override
	protected void rightBtnAction() {

	}

	/**
	 * 按标签查询药品
	 */
	private void queryDrugs() {
		RequestParams params = new RequestParams();
		params.put("longitude", app.userBean.getLongitude());
		params.put("latitude", app.userBean.getLatitude());
		params.put("tagname", tagName);
		params.put("longitude", app.userBean.getLongitude());
		params.put("latitude", app.userBean.getLatitude());
		params.put("querytype", 1);
		HttpUtil.post(context, "interf/query/query!queryMoreInfo.a", params, new BaseJsonHttpResponseHandler<List<CheckMoreSearchInfoBean>>() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, List<CheckMoreSearchInfoBean> resultObject) {
				SnackbarManager.show(Snackbar.with(context).text(constants.netWorkError).textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997"))
						.duration(SnackbarDuration.LENGTH_SHORT).position(SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, List<CheckMoreSearchInfoBean> resultObject) {
				// Outcomes: an empty response or a nonzero code shows the network-error text; code
				// 0 with no items shows "no results"; code 0 with items appends them.
				if (!StringUtil.isEmpty(responseString)) {
					int code = JsonUtil.getNoteInt(responseString, "resultCode");
					if (resultObject != null && resultObject.size() > 0 && code == 0) {
						// Appends rather than replaces. queryDrugs runs only once from initView,
						// so the list holds a single result set.
						drugList.addAll(resultObject);
						adapter.notifyDataSetChanged();
					} else {
						if (code == 0) {
							SnackbarManager.show(Snackbar.with(context).text("抱歉,没有搜索到相关信息.").textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997"))
									.duration(SnackbarDuration.LENGTH_SHORT).position(SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
						} else {
							SnackbarManager.show(Snackbar.with(context).text(constants.netWorkError).textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997"))
									.duration(SnackbarDuration.LENGTH_SHORT).position(SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
						}
					}
				} else {
					SnackbarManager.show(Snackbar.with(context).text(constants.netWorkError).textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997"))
							.duration(SnackbarDuration.LENGTH_SHORT).position(SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
				}
			}

			@Override
			protected List<CheckMoreSearchInfoBean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// Returns null on failure, on an empty body or on a nonzero code, so the callbacks
				// receive a null list in those cases.
				if (isFailure || (rawJsonData == null || rawJsonData.equals("")))
					return null;
				int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
				if (code == 0) {
					return JsonUtil.parserArray(rawJsonData, "resultObj", CheckMoreSearchInfoBean.class);
				}
				return null;
			}
		});
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// Keyed by URI, the same string getView builds, so that a later bind of that row picks the
		// no-stub options.
		failedUrls.add(imageUri);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		loadedUrls.add(imageUri);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	/**
	 * Reads the outer drugList directly, so notifyDataSetChanged after addAll is enough to show
	 * new rows.
	 */
	public class DrugListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return drugList.size();
		}

		@Override
		public Object getItem(int position) {
			return drugList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh holder is built on every call, but for a recycled row it is replaced by the
			// one stored in the view's tag.
			ViewHolder viewHolder = new ViewHolder();
			final CheckMoreSearchInfoBean drug = drugList.get(position);
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.listview_item_drugs_search_check_more, null);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_item_drugs_search_check_more_name);
				viewHolder.detailsText = (TextView) convertView.findViewById(R.id.tv_item_drugs_search_check_more_details);
				viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_item_drugs_search_check_more_price);
				viewHolder.salesText = (TextView) convertView.findViewById(R.id.tv_item_drugs_search_check_more_sales);
				viewHolder.bigImage = (ImageView) convertView.findViewById(R.id.img_item_drugs_search_check_more_bigger);
				viewHolder.prescribeImage = (ImageView) convertView.findViewById(R.id.img_item_drugs_search_check_more_prescribe);
				viewHolder.addButton = (ImageButton) convertView.findViewById(R.id.btn_item_drugs_search_check_more_add);
				viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.img_item_drugs_search_check_more_linear);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The same string is used both to load the image and as the key in loadedUrls and
			// failedUrls, so it must be built identically on every bind.
			String imgUrl = "http://www.drugapp.example/web/interf/query/query!createThumbnail.a?path=" + drug.getImgfilepath() + "&scale=0.5&";
			String drugStore = drug.getDrugfactoryname();
			if (StringUtil.isEmpty(drugStore))
				drugStore = "";
			// Because the sets only grow, once a URL is recorded every later bind of it uses
			// optionsNoStubBiger.
			if (loadedUrls.contains(imgUrl) || failedUrls.contains(imgUrl)) // 已经加载成功或者失败的图片使用另一套显示配置
				imageLoader.displayImage(imgUrl, viewHolder.bigImage, constants.optionsNoStubBiger, WebShowDrugListActivity.this);
			else
				imageLoader.displayImage(imgUrl, viewHolder.bigImage, constants.optionsCommonBiger, WebShowDrugListActivity.this);
			// isprescribe must parse as an integer. Values -1 to 2 choose an icon; any other value
			// sets nothing, so a recycled row keeps its previous icon.
			int prescribe = Integer.valueOf(drug.getIsprescribe());
			if (prescribe == -1) {
				viewHolder.prescribeImage.setImageResource(R.drawable.rx);
			} else if (prescribe == 0) {
				viewHolder.prescribeImage.setImageResource(R.drawable.otc);
			} else if (prescribe == 1) {
				viewHolder.prescribeImage.setImageResource(R.drawable.health_products);
			} else if (prescribe == 2) {
				viewHolder.prescribeImage.setImageResource(R.drawable.production_license);
			}

			String drugName = drug.getDrugname();
			if (StringUtil.isEmpty(drugName))
				viewHolder.nameText.setText("");
			else
				viewHolder.nameText.setText(drugName);

			String detail = drug.getSpecifications();
			if (StringUtil.isEmpty(detail))
				detail = "";
			viewHolder.detailsText.setText(detail + ";" + drugStore);

			String price = drug.getPrice();
			if (StringUtil.isEmpty(price))
				viewHolder.priceText.setText("");
			else
				viewHolder.priceText.setText(price);

			String sales = drug.getSalesvolume() + "";
			if (StringUtil.isEmpty(sales))
				viewHolder.salesText.setText("");
			else {
				// When the price reads "无报价", the sales count is shown as 0 whatever the stored
				// volume is.
				if ("无报价".equals(price))
					viewHolder.salesText.setText("已售:" + "0");
				else
					viewHolder.salesText.setText("已售:" + sales);
			}

			// The listener is replaced on every bind, so a recycled button opens the drug captured
			// for the current position, not an earlier one.
			viewHolder.addButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, NearbyDrugstoreActivity.class);
					intent.putExtra("drugid", drug.getDrugid());
					context.startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the child views looked up when a row is first inflated, so recycled rows skip
	 * findViewById.
	 */
	private final static class ViewHolder {
		public ImageView bigImage;
		public ImageView prescribeImage;
		public TextView nameText;
		public TextView detailsText;
		public TextView priceText;
		public TextView salesText;
		public TextView extraText;
		public ImageButton addButton;
		public LinearLayout linearLayout;
		public LinearLayout extraLayout;
	}
}
