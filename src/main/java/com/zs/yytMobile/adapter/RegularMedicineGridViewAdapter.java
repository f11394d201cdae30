/*
 * Fills grid cells with each RegularMedicineBean's name and a server image loaded through
 * Universal Image Loader. The adapter is also the loader's listener. Its completion and failure
 * callbacks record each image URL in one of two sets, and getView checks those sets to choose
 * display options on later binds. The sets live as long as the adapter, and nothing in the class
 * ever removes an entry.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.RegularMedicineBean;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;
import java.util.HashSet;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class RegularMedicineGridViewAdapter extends BaseAdapter implements ImageLoadingListener{

	private ArrayList<RegularMedicineBean> data;

	private LayoutInflater inflater;

	private ImageLoader imageLoader;
	private Constants constants;
	/**
	 * URLs whose load completed, added by onLoadingComplete.
	 */
	private HashSet<String> loadedURL;
	/**
	 * URLs whose load failed, added by onLoadingFailed; a URL that fails and later succeeds ends
	 * up in both sets.
	 */
	private HashSet<String> loadFailedURL;

	public RegularMedicineGridViewAdapter(Context context,
			ArrayList<RegularMedicineBean> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;

		imageLoader = ImageLoader.getInstance();
		constants = Constants.instance(context);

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

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_item_regular_medicine, null);
			viewHolder.tv_item_regular_medicine_name = (TextView) convertView
					.findViewById(R.id.tv_item_regular_medicine_name);
			viewHolder.img_item_regular_medicine = (ImageView) convertView
					.findViewById(R.id.img_item_regular_medicine);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		RegularMedicineBean regularMedicineBean = data.get(position);
		
		String drugname = regularMedicineBean.getName();
		if (Util.isEmpty(drugname)) {
			viewHolder.tv_item_regular_medicine_name.setText("");
		} else {
			viewHolder.tv_item_regular_medicine_name.setText(drugname);
		}
	
		// The full image address is a fixed server prefix with the bean's relative image path
		// appended.
		String url = "http://app-server.example/web/" + regularMedicineBean.getImgpath();
		// A URL found in neither set is displayed with optionsCommonBiger; once it has completed
		// or failed, it is displayed with optionsNoStubBiger. Passing this adapter as the listener
		// is what fills the sets.
		if (!loadedURL.contains(url) && !loadFailedURL.contains(url)) {
			imageLoader.displayImage(url, viewHolder.img_item_regular_medicine, constants.optionsCommonBiger, this);
		} else {
			imageLoader.displayImage(url, viewHolder.img_item_regular_medicine, constants.optionsNoStubBiger, this);
		}
			
		return convertView;
	}

	/**
	 * Start and cancel events are ignored, so a cancelled load leaves its URL in neither set and
	 * the next bind treats it as new.
	 */
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		loadFailedURL.add(imageUri);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		loadedURL.add(imageUri);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}
	
	private static final class ViewHolder {
		public TextView tv_item_regular_medicine_name;
		public ImageView img_item_regular_medicine;
	}

}
