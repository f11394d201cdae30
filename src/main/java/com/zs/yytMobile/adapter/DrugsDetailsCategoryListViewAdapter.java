/*
 * Lists the drug products of a category in a ListView. Each row has a thumbnail, a badge for the
 * prescription class, the name, the specification joined with the maker, the price, the sales
 * count, and a button that opens NearbyDrugstoreActivity for that drug. Every row gets the same
 * fixed height, computed from the screen height when the adapter is built. The adapter is its own
 * ImageLoadingListener: load results fill loadedURL and loadFailedURL, and getView reads them to
 * choose the display options. setIsAggregation switches which bean fields supply the image path
 * and the maker name.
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
import com.zs.yytMobile.bean.DrugsDetailsCategoryBean;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;
import java.util.HashSet;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.balysv.materialripple.MaterialRippleLayout;

public class DrugsDetailsCategoryListViewAdapter extends BaseAdapter implements ImageLoadingListener{
	private LayoutInflater inflater;
	private ArrayList<DrugsDetailsCategoryBean> data;
	/**
	 * Computed once as (device_h - dimens[48]) / 5.9 and cut to an int. If device_h were 1280 and
	 * dimens[48] were 96, this gives 1184 / 5.9 = 200.67, so 200.
	 */
	private int height_item=-1;
	private boolean isAggregation=false;
	/**
	 * Both sets are filled only by the listener callbacks at the end of this class.
	 */
	private HashSet<String> loadedURL,loadFailedURL;
	private ImageLoader imageLoader;
	private Context context;
	private Constants constants;
	public DrugsDetailsCategoryListViewAdapter(Context context, ArrayList<DrugsDetailsCategoryBean> data){
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.context=context;
		imageLoader = ImageLoader.getInstance();
		loadedURL = new HashSet<String>();
		loadFailedURL = new HashSet<String>();
		constants=Constants.instance(context);
		height_item=(int)((constants.device_h-constants.dimens[48])/5.9);
	}
	/**@param isAggregation 是否使用聚合数据中的图片路径和厂家名 */
	public void setIsAggregation(boolean isAggregation){
		this.isAggregation=isAggregation;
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
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.listview_item_drugs_details_category, null);
			viewHolder.tv_item_drugs_details_category_name=(TextView) convertView.findViewById(R.id.tv_item_drugs_details_category_name);
			viewHolder.tv_item_drugs_details_category_details=(TextView) convertView.findViewById(R.id.tv_item_drugs_details_category_details);
			viewHolder.tv_item_drugs_details_category_price=(TextView) convertView.findViewById(R.id.tv_item_drugs_details_category_price);
			viewHolder.tv_item_drugs_details_category_sales=(TextView) convertView.findViewById(R.id.tv_item_drugs_details_category_sales);
			viewHolder.btn_item_drugs_details_category_add=(ImageButton) convertView.findViewById(R.id.btn_item_drugs_details_category_add);
			viewHolder.img_item_drugs_details_category_bigger=(ImageView) convertView.findViewById(R.id.img_item_drugs_details_category_bigger);
			viewHolder.img_item_drugs_details_category_prescribe=(ImageView)convertView.findViewById(R.id.img_item_drugs_details_category_prescribe);
			viewHolder.linear_listview_item_drugs_details_category=(MaterialRippleLayout) convertView.findViewById(R.id.linear_listview_item_drugs_details_category);
			convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// The fixed height goes on the ripple layout on every bind, so recycled rows get it too.
		AbsListView.LayoutParams p_item=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,height_item);
		viewHolder.linear_listview_item_drugs_details_category.setLayoutParams(p_item);
		final DrugsDetailsCategoryBean drugsDetailsCategoryBean=data.get(position);
		String imgUrl = "";
		String factoryName="";
		// Both branches build the same thumbnail request with scale 0.4 and differ only in which
		// bean fields give the path and the maker.
		if(isAggregation){
			imgUrl = "http://www.drugapp.example/web/interf/query/query!createThumbnail.a?path="+drugsDetailsCategoryBean.getImgfilepath()+
					"&scale=0.4&";
			factoryName=drugsDetailsCategoryBean.getDrugfactoryname();
		}else{
			imgUrl = "http://www.drugapp.example/web/interf/query/query!createThumbnail.a?path="+drugsDetailsCategoryBean.getFilepath()+
					"&scale=0.4&";
			factoryName=drugsDetailsCategoryBean.getFactoryname();
		}
		// A maker that Util.isEmpty rejects becomes "", so the details line then ends in a bare
		// semicolon.
		if(Util.isEmpty(factoryName)){
			factoryName="";
		}
		// 判断是否预加载到图片
		if(!loadedURL.contains(imgUrl)&&!loadFailedURL.contains(imgUrl)){
			imageLoader.displayImage(imgUrl, viewHolder.img_item_drugs_details_category_bigger, constants.optionsCommonBiger, this);
		} else {
			imageLoader.displayImage(imgUrl, viewHolder.img_item_drugs_details_category_bigger, constants.optionsNoStubBiger, this);
		}
		// Codes -1 to 2 each map to one drawable. Any other value clears the badge so a recycled
		// row does not keep the previous row's badge.
		int isprescribe = drugsDetailsCategoryBean.getIsprescribe();
		/** 	处方标准：-1，处方药；0，OTC； 1，保健品;  2，生产、经营许可证。*/
		if(isprescribe==-1){//处方药
			viewHolder.img_item_drugs_details_category_prescribe.setImageResource(R.drawable.rx);
		} else if(isprescribe==0){//OTC
			viewHolder.img_item_drugs_details_category_prescribe.setImageResource(R.drawable.otc);
		} else if(isprescribe==1){//保健品
			viewHolder.img_item_drugs_details_category_prescribe.setImageResource(R.drawable.health_products);
		} else if(isprescribe==2){//生产、经营许可证。
			viewHolder.img_item_drugs_details_category_prescribe.setImageResource(R.drawable.production_license);
		} else {
			viewHolder.img_item_drugs_details_category_prescribe.setImageBitmap(null);
		}
		String name=drugsDetailsCategoryBean.getDrugname();
		if(Util.isEmpty(name)){
			viewHolder.tv_item_drugs_details_category_name.setText("");
		} else {
			viewHolder.tv_item_drugs_details_category_name.setText(name);
		}
		String details=drugsDetailsCategoryBean.getSpecifications();
		if(Util.isEmpty(details)){
			details="";
		}
		// 拼接规格和厂家名
		viewHolder.tv_item_drugs_details_category_details.setText(details+";"+factoryName);
		String price=drugsDetailsCategoryBean.getPrice();
		if(Util.isEmpty(price)){
			viewHolder.tv_item_drugs_details_category_price.setText("");
		} else {
			// The price "无报价" is replaced by the reference price only when getReferprice is
			// non-zero. Otherwise the "无报价" text itself is shown.
			if(price.equals("无报价")&&drugsDetailsCategoryBean.getReferprice()!=0){
				viewHolder.tv_item_drugs_details_category_price.setText("参考价格:"+drugsDetailsCategoryBean.getReferprice()+"元");
			} else {
				viewHolder.tv_item_drugs_details_category_price.setText(price);	
			}
		}
		// Appending "" turns the volume into its string form. When the price is "无报价", the row
		// shows "已售:0" whatever the volume is.
		String sales=drugsDetailsCategoryBean.getSalesvolume()+"";
		if(Util.isEmpty(sales)){
			viewHolder.tv_item_drugs_details_category_sales.setText("");
		} else {
			if("无报价".equals(price)){
				viewHolder.tv_item_drugs_details_category_sales.setText("已售:0");
			} else {
				viewHolder.tv_item_drugs_details_category_sales.setText("已售:"+sales);
			}
		}
		// A new listener is built on each bind and captures the current bean, so a recycled row's
		// button opens the drug it now shows. The drug id travels as a string extra under
		// "drugid".
		viewHolder.btn_item_drugs_details_category_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, NearbyDrugstoreActivity.class);
				intent.putExtra("drugid", drugsDetailsCategoryBean.getDrugid()+"");
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		//正在加载图片
	}
	/**
	 * Runs for every displayImage call, including repeated ones, so the set only grows.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		//图片加载失败
		loadFailedURL.add(imageUri);
	}
	/**
	 * Once a URL is here, later binds of it use optionsNoStubBiger.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		//图片加载完成
		loadedURL.add(imageUri);
	}
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		//图片加载取消
	}
	private static final class ViewHolder{
		public TextView tv_item_drugs_details_category_name;
		public TextView tv_item_drugs_details_category_details;
		public TextView tv_item_drugs_details_category_price;
		public TextView tv_item_drugs_details_category_sales;
		public ImageView img_item_drugs_details_category_bigger,img_item_drugs_details_category_prescribe;
		public ImageButton btn_item_drugs_details_category_add;
		public MaterialRippleLayout linear_listview_item_drugs_details_category;
	}
}
