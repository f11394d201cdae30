/*
 * Binds the user's collected drugs, a List of CollectionDrugBean, into rows of fixed height
 * showing a thumbnail, a prescription badge, name, details, price and sales, with a button that
 * opens NearbyDrugstoreActivity for that drug. The list is the one passed by the caller, and
 * remove and clear change it in place. As in the search adapter, the class is also the image
 * loader's listener, and its callbacks fill loadedURL and loadFailedURL, which getView reads to
 * choose between two display option sets.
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
import android.widget.TextView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.NearbyDrugstoreActivity;
import com.zs.yytMobile.bean.CollectionDrugBean;
import com.zs.yytMobile.util.Util;

import java.util.HashSet;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.balysv.materialripple.MaterialRippleLayout;

public class CollectionDrugListViewAdapter extends BaseAdapter implements ImageLoadingListener {
	private LayoutInflater inflater;
	private List<CollectionDrugBean> data;
	private Context context;
	private ImageLoader imageLoader;
	private HashSet<String> loadedURL;
	private HashSet<String> loadFailedURL;
	private Constants constants;
	/**
	 * Row height in pixels, set in the constructor to a fifth of the screen height minus
	 * constants.dimens[48]; for example 1920 and 120 give (1920 - 120) / 5 = 360.
	 */
	private int height_item = -1;
	boolean isToasted = false;
	public CollectionDrugListViewAdapter(Context context, List<CollectionDrugBean> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		loadedURL = new HashSet<String>();
		loadFailedURL = new HashSet<String>();
		constants = Constants.instance(context);
		height_item = (constants.device_h-constants.dimens[48]) / 5;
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

	/**
	 * Both remove and clear change the caller's list without notifying observers, so the list
	 * redraws only after notifyDataSetChanged is called.
	 */
	public void remove(CollectionDrugBean object) {
		data.remove(object);
	}

	public void clear() {
		data.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.frag_collection_drug_list_item, null);
			viewHolder.tv_item_drugs_collection_name = (TextView) convertView.findViewById(R.id.tv_item_drugs_collection_name);
			viewHolder.tv_item_drugs_collection_details = (TextView) convertView.findViewById(R.id.tv_item_drugs_collection_details);
			viewHolder.tv_item_drugs_collection_price = (TextView) convertView.findViewById(R.id.tv_item_drugs_collection_price);
			viewHolder.tv_item_drugs_collection_sales = (TextView) convertView.findViewById(R.id.tv_item_drugs_collection_sales);
			viewHolder.btn_item_drugs_collection_add = (ImageButton) convertView.findViewById(R.id.btn_item_drugs_collection_add);
			viewHolder.img_item_drugs_collection_bigger = (ImageView) convertView.findViewById(R.id.img_item_drugs_collection_bigger);
			viewHolder.img_item_drugs_collection_prescribe = (ImageView) convertView.findViewById(R.id.img_item_drugs_collection_prescribe);
			viewHolder.linear_listview_item_drugs_collection = (MaterialRippleLayout) convertView.findViewById(R.id.linear_listview_item_drugs_collection);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every row, new or recycled, is given the same fixed height.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height_item);
		viewHolder.linear_listview_item_drugs_collection.setLayoutParams(layoutParams);
		final CollectionDrugBean collectionDrugBean = data.get(position);
		// The image URL is the server's web root followed by the bean's file path, appended
		// without encoding.
		final String url = "http://www.pharmacy.example/web/" + collectionDrugBean.getFilepath();


		final String factoryname = Util.isEmpty(collectionDrugBean.getFactoryname()) ? ""
						: collectionDrugBean.getFactoryname();


		// A URL not yet seen by the callbacks uses optionsCommonBiger; after a completed or failed
		// load it uses optionsNoStubBiger.
		if (!loadedURL.contains(url) && !loadFailedURL.contains(url))
			imageLoader.displayImage(url, viewHolder.img_item_drugs_collection_bigger,
					constants.optionsCommonBiger, this);
		else
			imageLoader.displayImage(url, viewHolder.img_item_drugs_collection_bigger,
					constants.optionsNoStubBiger, this);

		// Only -1 shows the rx badge; every other value, including 1 or 2, shows otc.
		if (collectionDrugBean.getIsprescribe() == -1) {
			viewHolder.img_item_drugs_collection_prescribe.setImageResource(R.drawable.rx);
		} else {
			viewHolder.img_item_drugs_collection_prescribe.setImageResource(R.drawable.otc);
		}
		String drugname = collectionDrugBean.getDrugname();
		if (Util.isEmpty(drugname)) {
			viewHolder.tv_item_drugs_collection_name.setText("");
		} else {
			viewHolder.tv_item_drugs_collection_name.setText(drugname);
		}

		// A missing specification becomes "", so details read for example "10mg;" when only the
		// specification is set.
		String specifications = collectionDrugBean.getSpecifications();
		if (Util.isEmpty(specifications)) {
			specifications = "";
		}

		viewHolder.tv_item_drugs_collection_details.setText(specifications + ";" + factoryname);

		String price = collectionDrugBean.getPrice();
		if (Util.isEmpty(price)) {
			viewHolder.tv_item_drugs_collection_price.setText("");
		} else {
			viewHolder.tv_item_drugs_collection_price.setText(price);
		}

		// Concatenating with "" turns the sales volume into text before the emptiness check.
		String sales = collectionDrugBean.getSalesvolume()+"";
		if (Util.isEmpty(sales)) {
			viewHolder.tv_item_drugs_collection_sales.setText("");
		} else {
			viewHolder.tv_item_drugs_collection_sales.setText("已售:"+sales);
		}

		// Set again on each bind so a recycled row passes the drugid of the bean now shown, as a
		// String.
		viewHolder.btn_item_drugs_collection_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//切换页面到附近药房
				Intent intent = new Intent(context, NearbyDrugstoreActivity.class);
				intent.putExtra("drugid", collectionDrugBean.getDrugid()+"");
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// Adding the URL here makes later binds of it use optionsNoStubBiger.
		loadFailedURL.add(imageUri);

		if (!isToasted) {
			isToasted = true;
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A completed URL is handled the same as a failed one when getView chooses display
		// options.
		loadedURL.add(imageUri);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}

	/**
	 * Caches the child views of one inflated row so recycled rows skip findViewById.
	 */
	private static final class ViewHolder {
		public TextView tv_item_drugs_collection_name;
		public TextView tv_item_drugs_collection_details;
		public TextView tv_item_drugs_collection_price;
		public TextView tv_item_drugs_collection_sales;
		public ImageView img_item_drugs_collection_bigger;
		public ImageView img_item_drugs_collection_prescribe;
		public ImageButton btn_item_drugs_collection_add;
		public MaterialRippleLayout linear_listview_item_drugs_collection;

	}
}
