/*
 * Turns a list of prescription records into list rows and keeps track of thumbnail image loads.
 * getView reuses each row's cached views through ViewHolder and shows the treatment year and
 * month-day. It then shows one of two layouts: case text with an image count, or a title and
 * description with a detail count. addViewsForHorizontalScrollView builds thumbnail ImageViews,
 * and clicking one toggles the shared enlargement dialog. This adapter is the ImageLoader
 * listener, so its callbacks record which URLs loaded or failed, and that record picks the display
 * options for later loads of the same URL.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.ManagePrescriptionBean;
import com.zs.yytMobile.bean.ManagePrescriptionImageBean;
import com.zs.yytMobile.util.DateUtil;
import com.zs.yytMobile.view.EnlargementDialog;

import java.util.ArrayList;
import java.util.HashSet;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ManagePrescriptionListViewAdapter extends BaseAdapter
		implements ImageLoadingListener {
	private LayoutInflater inflater;
	private ArrayList<ManagePrescriptionBean> data;
	/**
	 * Fixed at construction; it decides whether every row shows the check image.
	 */
	private boolean isBackable;
	private Context context;
	private ImageLoader imageLoader;
	/**
	 * Filled only by onLoadingComplete and onLoadingFailed and read only when choosing display
	 * options. Being sets, a URL is stored once however often it loads, and neither set is ever
	 * cleared.
	 */
	private HashSet<String> loadedURL;
	private HashSet<String> loadFailedURL;
	/**
	 * Holds the image bean of the most recent thumbnail click and is overwritten by each click.
	 */
	private ManagePrescriptionImageBean clickedBean;
	private Constants constants;
	/**
	 * A single dialog serves all thumbnails, so at most one enlarged image is on screen.
	 */
	private EnlargementDialog enlargementDialog;

	public ManagePrescriptionListViewAdapter(Context context,// 上下文
			ArrayList<ManagePrescriptionBean> data,// 要显示的数据
			boolean isBackable) {
		this.isBackable = isBackable;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.constants = Constants.instance(context);
		this.context = context;
		this.imageLoader = ImageLoader.getInstance();
		this.loadedURL = new HashSet<String>();
		this.loadFailedURL = new HashSet<String>();
		this.enlargementDialog = new EnlargementDialog(context);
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
		// The id is the position, so inserting or removing items shifts the ids of the rows after
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row looks up its views once and stores the holder as its tag, while a recycled row
		// takes the holder from its tag. Because a recycled row keeps the previous row's text and
		// visibility, every view below must be set on each call.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.listview_item_manage_prescription,
					null);
			viewHolder.tv_item_manage_prescription_year = (TextView) convertView
					.findViewById(R.id.tv_item_manage_prescription_year);
			viewHolder.tv_item_manage_prescription_time = (TextView) convertView
					.findViewById(R.id.tv_item_manage_prescription_time);
			viewHolder.tv_item_manage_prescription_detail = (TextView) convertView
					.findViewById(R.id.tv_item_manage_prescription_detail);
			viewHolder.tv_item_manage_prescription_piccnt = (TextView) convertView
					.findViewById(R.id.tv_item_manage_prescription_piccnt);
			viewHolder.tv_item_manage_prescription_title = (TextView) convertView
					.findViewById(R.id.tv_item_manage_prescription_title);
			viewHolder.tv_item_manage_prescription_desc = (TextView) convertView
					.findViewById(R.id.tv_item_manage_prescription_desc);
			viewHolder.tv_item_manage_layout_inner = (LinearLayout) convertView
					.findViewById(R.id.tv_item_manage_layout_inner);
			viewHolder.tv_item_manage_layout_desc1 = (LinearLayout) convertView
					.findViewById(R.id.tv_item_manage_layout_desc1);
			viewHolder.tv_item_manage_layout_desc2 = (LinearLayout) convertView
					.findViewById(R.id.tv_item_manage_layout_desc2);

			viewHolder.tv_item_manage_prescription_checked = (ImageView) convertView
					.findViewById(R.id.tv_item_manage_prescription_checked);
			viewHolder.manage_prescription_img_type= (ImageView) convertView
					.findViewById(R.id.manage_prescription_img_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// This runs on every call so that a recycled row always follows the current flag.
		if(isBackable){
			viewHolder.tv_item_manage_prescription_checked.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_item_manage_prescription_checked.setVisibility(View.GONE);
		}
		ManagePrescriptionBean managePrescriptionBean = data.get(position);
		viewHolder.tv_item_manage_prescription_year
				.setText(DateUtil.formatYY(managePrescriptionBean.getTreattime()));
		viewHolder.tv_item_manage_prescription_time
		.setText(DateUtil.formatMD(managePrescriptionBean.getTreattime()));
		// Any non-null image list picks the picture layout, even an empty one. For example, an
		// empty list shows ": 0" next to the picture icon.
		if(managePrescriptionBean.getImagelist()!=null){
			viewHolder.tv_item_manage_layout_desc1.setVisibility(View.VISIBLE);
			viewHolder.tv_item_manage_layout_desc2.setVisibility(View.GONE);
			viewHolder.tv_item_manage_prescription_detail.setText(managePrescriptionBean.getCasedesc());
			viewHolder.manage_prescription_img_type.setImageResource(R.drawable.manage_prescription_img_pic);
			viewHolder.tv_item_manage_prescription_piccnt.setText(": "+managePrescriptionBean.getImagelist().size());
			
		}else{
			// With no image list, the row shows the drug layout and counts the detail list, so
			// getDetailList is expected to be non-null here.
			viewHolder.tv_item_manage_layout_desc1.setVisibility(View.GONE);
			viewHolder.tv_item_manage_layout_desc2.setVisibility(View.VISIBLE);
			viewHolder.tv_item_manage_prescription_title.setText(managePrescriptionBean.getPrescriptiontitle());
			viewHolder.tv_item_manage_prescription_desc.setText(managePrescriptionBean.getPrescriptiondesc());
			viewHolder.manage_prescription_img_type.setImageResource(R.drawable.manage_prescription_img_drug);
			viewHolder.tv_item_manage_prescription_piccnt.setText(": "+managePrescriptionBean.getDetailList().size());
		}

		return convertView;
	}

	private void addViewsForHorizontalScrollView(ViewHolder viewHolder,
			ArrayList<ManagePrescriptionImageBean> imageBeans) {
		// With device_w 1080, each thumbnail is (int)(1080 / 3.5) = 308 px wide, with a right
		// margin of 1080 / 36 = 30 px. All thumbnails share this one params object.
		LinearLayout.LayoutParams lp_img = new LinearLayout.LayoutParams(
				(int) (constants.device_w / 3.5), ViewGroup.LayoutParams.MATCH_PARENT);
		lp_img.setMargins(0, 0, constants.device_w / 36, 0);
		for (ManagePrescriptionImageBean managePrescriptionImageBean : imageBeans) {
			// 新建显示图片的ImageView
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(lp_img);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setTag(managePrescriptionImageBean);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag set above carries the bean into the click. A click while the dialog
					// is showing closes it; otherwise the dialog gets the full-size path and
					// opens.
					clickedBean = (ManagePrescriptionImageBean) v.getTag();
					if(enlargementDialog!=null){
						if(!enlargementDialog.isShowing()){
							enlargementDialog.setDisplayUrl("http://media.example/web/"+clickedBean.getImagepath());
							enlargementDialog.show();
						}else{
							enlargementDialog.dismiss();
						}
					}
				}
			});
			// The thumbnail URL always asks for 100 by 100, so the image path alone decides the
			// key stored in the two sets.
			String url = "http://media.example/web/interf/query/query!createThumbnail.a?path="+managePrescriptionImageBean.getImagepath()+"&width=100&height=100";
			// A URL not yet seen in either set uses optionsCommonBiger, and one that has already
			// loaded or failed uses optionsNoStubBiger. In both cases this adapter is passed as
			// the listener, which keeps the sets up to date.
			if (!loadedURL.contains(url) && !loadFailedURL.contains(url)) {
				imageLoader.displayImage(url, imageView,
						constants.optionsCommonBiger, this);
			} else {
				imageLoader.displayImage(url, imageView,
						constants.optionsNoStubBiger, this);
			}
		}
	}

	/**
	 * Caches the views found in one row layout, so findViewById runs only when the row is
	 * inflated.
	 */
	private static final class ViewHolder {
		public TextView tv_item_manage_prescription_year;
		public TextView tv_item_manage_prescription_time;
		public TextView tv_item_manage_prescription_detail;
		public TextView tv_item_manage_prescription_piccnt;
		public TextView tv_item_manage_prescription_title;
		public TextView tv_item_manage_prescription_desc;
		public LinearLayout tv_item_manage_layout_inner;
		public LinearLayout tv_item_manage_layout_desc1;
		public LinearLayout tv_item_manage_layout_desc2;
		public ImageView tv_item_manage_prescription_checked;
		public ImageView manage_prescription_img_type;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// The library reports the URI given to displayImage, so this is the same key checked
		// before loading.
		loadFailedURL.add(imageUri);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		loadedURL.add(imageUri);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}
}
