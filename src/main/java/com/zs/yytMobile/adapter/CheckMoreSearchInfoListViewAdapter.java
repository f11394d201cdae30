/*
 * Binds a list of CheckMoreSearchInfoBean results into rows whose layout and content depend on the
 * querytype passed to the constructor. Type 1 inflates a drug row with a thumbnail, a prescription
 * badge, details, price and sales, plus a button that opens NearbyDrugstoreActivity for that drug.
 * Every other type inflates one shared single-text row and fills it from a type-specific bean
 * field. The adapter is also the image loader's listener: its callbacks record which thumbnail
 * URLs have finished or failed, and getView reads those sets to pick display options for the next
 * request of the same URL.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.NearbyDrugstoreActivity;
import com.zs.yytMobile.bean.CheckMoreSearchInfoBean;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;
import java.util.HashSet;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class CheckMoreSearchInfoListViewAdapter extends BaseAdapter implements ImageLoadingListener {
	private LayoutInflater inflater;
	private ArrayList<CheckMoreSearchInfoBean> data;
	private Context context;
	private Constants constants;
	/**
	 * Row height in pixels for the single-text layouts, computed once in the constructor; only
	 * query types 3 to 6 apply it.
	 */
	private int height_item = -1;
	//查询类别
	private int querytype;
	private ImageLoader imageLoader;
	/**
	 * Both sets only grow for the adapter's lifetime and are filled solely by the loading
	 * callbacks below, so getView sees a URL in one of them only after a request for it has ended.
	 */
	private HashSet<String> loadedURL;
	private HashSet<String> loadFailedURL;

	public CheckMoreSearchInfoListViewAdapter(Context context, ArrayList<CheckMoreSearchInfoBean> data, int querytype) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
		constants = Constants.instance(context);
		// Integer division of the screen height minus constants.dimens[48] into ten rows; for
		// example, device_h 1920 and dimens[48] 120 give (1920 - 120) / 10 = 180.
		height_item = (constants.device_h - constants.dimens[48]) / 10;
		this.querytype = querytype;
		imageLoader = ImageLoader.getInstance();
		loadedURL = new HashSet<String>();
		loadFailedURL = new HashSet<String>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled convertView always carries a holder built for the same layout, because
		// querytype is fixed at construction and every row of this adapter uses one layout.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (querytype) {
				case 1:
					convertView = inflater.inflate(R.layout.listview_item_drugs_search_check_more, null);
					viewHolder.tv_item_drugs_search_check_more_name = (TextView) convertView.findViewById(R.id.tv_item_drugs_search_check_more_name);
					viewHolder.tv_item_drugs_search_check_more_details = (TextView) convertView.findViewById(R.id.tv_item_drugs_search_check_more_details);
					viewHolder.tv_item_drugs_search_check_more_price = (TextView) convertView.findViewById(R.id.tv_item_drugs_search_check_more_price);
					viewHolder.tv_item_drugs_search_check_more_sales = (TextView) convertView.findViewById(R.id.tv_item_drugs_search_check_more_sales);
					viewHolder.img_item_drugs_search_check_more_bigger = (ImageView) convertView.findViewById(R.id.img_item_drugs_search_check_more_bigger);
					viewHolder.img_item_drugs_search_check_more_prescribe = (ImageView) convertView.findViewById(R.id.img_item_drugs_search_check_more_prescribe);
					viewHolder.btn_item_drugs_search_check_more_add = (ImageButton) convertView.findViewById(R.id.btn_item_drugs_search_check_more_add);
					viewHolder.img_item_drugs_search_check_more_linear = (LinearLayout) convertView.findViewById(R.id.img_item_drugs_search_check_more_linear);
					break;
				// Types 3, 4, 5, 6 and any other value inflate the same layout and fill only the
				// two single-text holder fields, so the drug fields stay null for these rows.
				case 3:
					convertView = inflater.inflate(R.layout.listview_item_check_more_search_info, null);
					viewHolder.tv_item_check_more_search_info_name = (TextView) convertView.findViewById(R.id.tv_item_check_more_search_info_name);
					viewHolder.linearlayout_listview_item_check_more_search_info = (LinearLayout) convertView.findViewById(R.id.linearlayout_listview_item_check_more_search_info);
					break;
				case 4:
					convertView = inflater.inflate(R.layout.listview_item_check_more_search_info, null);
					viewHolder.tv_item_check_more_search_info_name = (TextView) convertView.findViewById(R.id.tv_item_check_more_search_info_name);
					viewHolder.linearlayout_listview_item_check_more_search_info = (LinearLayout) convertView.findViewById(R.id.linearlayout_listview_item_check_more_search_info);
					break;
				case 6:
					convertView = inflater.inflate(R.layout.listview_item_check_more_search_info, null);
					viewHolder.tv_item_check_more_search_info_name = (TextView) convertView.findViewById(R.id.tv_item_check_more_search_info_name);
					viewHolder.linearlayout_listview_item_check_more_search_info = (LinearLayout) convertView.findViewById(R.id.linearlayout_listview_item_check_more_search_info);
					break;
				case 5:
					convertView = inflater.inflate(R.layout.listview_item_check_more_search_info, null);
					viewHolder.tv_item_check_more_search_info_name = (TextView) convertView.findViewById(R.id.tv_item_check_more_search_info_name);
					viewHolder.linearlayout_listview_item_check_more_search_info = (LinearLayout) convertView.findViewById(R.id.linearlayout_listview_item_check_more_search_info);
					break;
				default:
					convertView = inflater.inflate(R.layout.listview_item_check_more_search_info, null);
					viewHolder.tv_item_check_more_search_info_name = (TextView) convertView.findViewById(R.id.tv_item_check_more_search_info_name);
					viewHolder.linearlayout_listview_item_check_more_search_info = (LinearLayout) convertView.findViewById(R.id.linearlayout_listview_item_check_more_search_info);
					break;
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A new LayoutParams object is built on each call but attached only in cases 3 to 6; the
		// drug rows keep the height from their inflated layout.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height_item);
		final CheckMoreSearchInfoBean bean = data.get(position);
		switch (querytype) {
			case 1:
				// The thumbnail URL is the bean's image path inserted as a query parameter with a
				// fixed scale of 0.5; the path is concatenated as is, without encoding.
				final String url = "http://www.pharmacy.example/web/interf/query/query!createThumbnail.a?path=" + bean.getImgfilepath() + "&scale=0.5&";
				final String factoryname = Util.isEmpty(bean.getDrugfactoryname()) ? "" : bean.getDrugfactoryname();


				// The first request for a URL uses optionsCommonBiger; once any load of that URL
				// has completed or failed, later binds use optionsNoStubBiger instead.
				if (!loadedURL.contains(url) && !loadFailedURL.contains(url))
					imageLoader.displayImage(url, viewHolder.img_item_drugs_search_check_more_bigger,
							constants.optionsCommonBiger, this);
				else
					imageLoader.displayImage(url, viewHolder.img_item_drugs_search_check_more_bigger,
							constants.optionsNoStubBiger, this);

				// The value is parsed from a string, and only -1, 0, 1 and 2 set a badge drawable
				// (rx, otc, health_products, production_license); any other value leaves whatever
				// badge the recycled row showed before.
				int isprescribe = Integer.valueOf(bean.getIsprescribe());

				if (isprescribe == -1) {
					viewHolder.img_item_drugs_search_check_more_prescribe.setImageResource(R.drawable.rx);
				} else if (isprescribe == 0) {
					viewHolder.img_item_drugs_search_check_more_prescribe.setImageResource(R.drawable.otc);
				} else if (isprescribe == 1) {
					viewHolder.img_item_drugs_search_check_more_prescribe.setImageResource(R.drawable.health_products);
				} else if (isprescribe == 2) {
					viewHolder.img_item_drugs_search_check_more_prescribe.setImageResource(R.drawable.production_license);
				}

				String drugname = bean.getDrugname();
				if (Util.isEmpty(drugname)) {
					viewHolder.tv_item_drugs_search_check_more_name.setText("");
				} else {
					viewHolder.tv_item_drugs_search_check_more_name.setText(drugname);
				}

				String specifications = bean.getSpecifications();
				if (Util.isEmpty(specifications)) {
					specifications = "";
				}

				// Empty parts still keep the separator: specifications "10mg" with no factory name
				// show "10mg;", and both empty show ";".
				viewHolder.tv_item_drugs_search_check_more_details.setText(specifications + ";" + factoryname);

				String price = bean.getPrice();
				if (Util.isEmpty(price)) {
					viewHolder.tv_item_drugs_search_check_more_price.setText("");
				} else {
					viewHolder.tv_item_drugs_search_check_more_price.setText(price);
				}

				// Concatenating with "" turns the sales volume into text before the emptiness
				// check.
				String sales = bean.getSalesvolume() + "";
				if (Util.isEmpty(sales)) {
					viewHolder.tv_item_drugs_search_check_more_sales.setText("");
				} else {
					// When the price text equals "无报价", the row shows "已售:0" whatever the bean's
					// sales volume is.
					if("无报价".equals(price)){
						viewHolder.tv_item_drugs_search_check_more_sales.setText("已售:"+0);
					}else{
						viewHolder.tv_item_drugs_search_check_more_sales.setText("已售:" + sales);
					}
				}
				// The listener is set again on every bind so a recycled row starts the activity
				// with the drugid of the bean now shown, not the one it first displayed.
				viewHolder.btn_item_drugs_search_check_more_add.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//切换页面到附近药房
						Intent intent = new Intent(context, NearbyDrugstoreActivity.class);
						intent.putExtra("drugid", bean.getDrugid());
						context.startActivity(intent);
					}
				});

				break;
			// Cases 3 to 6 share one text view and differ only in the bean field they read:
			// illname, health article title, targetname and symptomname, with an empty value shown
			// as "".
			case 3:
				viewHolder.linearlayout_listview_item_check_more_search_info.setLayoutParams(layoutParams);

				String illname = bean.getIllname();
				if (Util.isEmpty(illname)) {
					viewHolder.tv_item_check_more_search_info_name.setText("");
				} else {
					viewHolder.tv_item_check_more_search_info_name.setText(illname);
				}
				break;
			case 4:
				viewHolder.linearlayout_listview_item_check_more_search_info.setLayoutParams(layoutParams);

				String healthsubtitle = bean.getHealtharticletitle();
				if (Util.isEmpty(healthsubtitle)) {
					viewHolder.tv_item_check_more_search_info_name.setText("");
				} else {
					viewHolder.tv_item_check_more_search_info_name.setText(healthsubtitle);
				}
				break;
			case 6:
				viewHolder.linearlayout_listview_item_check_more_search_info.setLayoutParams(layoutParams);

				String targetname = bean.getTargetname();
				if (Util.isEmpty(targetname)) {
					viewHolder.tv_item_check_more_search_info_name.setText("");
				} else {
					viewHolder.tv_item_check_more_search_info_name.setText(targetname);
				}
				break;
			case 5:
				viewHolder.linearlayout_listview_item_check_more_search_info.setLayoutParams(layoutParams);

				String symptomname = bean.getSymptomname();
				if (Util.isEmpty(symptomname)) {
					viewHolder.tv_item_check_more_search_info_name.setText("");
				} else {
					viewHolder.tv_item_check_more_search_info_name.setText(symptomname);
				}
				break;
			// Other query types bind nothing, so their text stays as inflated or as a recycled row
			// left it.
			default:
				break;
		}


		return convertView;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// Recording the URL here makes the next getView for it switch to optionsNoStubBiger.
		loadFailedURL.add(imageUri);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A completed URL is treated the same as a failed one when getView chooses display
		// options.
		loadedURL.add(imageUri);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}
	/**
	 * Caches the child views of one inflated row; only the fields of the layout chosen by
	 * querytype are filled.
	 */
	private static final class ViewHolder {
		public TextView tv_item_drugs_search_check_more_name;
		public TextView tv_item_drugs_search_check_more_details;
		public TextView tv_item_drugs_search_check_more_price;
		public TextView tv_item_drugs_search_check_more_sales;
		public ImageView img_item_drugs_search_check_more_bigger;
		public ImageView img_item_drugs_search_check_more_prescribe;
		public ImageButton btn_item_drugs_search_check_more_add;
		public LinearLayout img_item_drugs_search_check_more_linear;
		public TextView tv_item_check_more_search_info_name;
		public LinearLayout linearlayout_listview_item_check_more_search_info;

	}
}
