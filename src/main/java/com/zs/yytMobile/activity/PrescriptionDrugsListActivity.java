/*
 * Shows one prescription: its title, doctor and note, plus a list of its drugs. initWidght binds
 * the views and attaches DrugsListAdapter to the list. It then posts the prescription id from the
 * "pid" extra together with the user's longitude and latitude. parseResponse reads the "resultObj"
 * node as a ManagePrescriptionBean, and onSuccess fills the header and replaces the adapter's rows
 * with the bean's detail list. Each row loads a thumbnail, picks a category icon, and formats the
 * name, details, price and sales. A row's add button opens NearbyDrugstoreActivity, and tapping
 * the row opens WebCommonActivity; both pass the drug id as a string.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.ManagePrescriptionBean;
import com.zs.yytMobile.bean.PrescriptionItem;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;

import org.apache.http.Header;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.balysv.materialripple.MaterialRippleLayout;

/**
 * 处方详情
 */
public class PrescriptionDrugsListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Prescription id from the "pid" extra. It is 0 when the extra is absent, and that 0 is still
	 * sent to the server.
	 */
	private int pid;
	
	private ListView p_drugslist_listview;//药品列表
	/**
	 * Stays -1 until DrugsListAdapter's constructor sets it. getView then uses it as the fixed
	 * height of every row.
	 */
	private int height_item = -1;//处方详情里的药品列表高度
	private ImageLoader imageloader;
	private DrugsListAdapter adapter;
	
	private TextView p_title;//处方标题
	private TextView p_doctorname;//医师
	private TextView p_desc;//处方备注信息
	
	/**
	 * Holds whatever onSuccess received, which may be null.
	 */
	private ManagePrescriptionBean bean;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_prescriptiondrugslist);
		initWidght();
	}
	
	/**
	 * The adapter is created before the list view is looked up, so it can be set on the list at
	 * once. The request is sent last, after every view that onSuccess writes to has been bound.
	 */
	private void initWidght(){
		imageloader = ImageLoader.getInstance();
		adapter = new DrugsListAdapter(this);
		
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		setLeftBtnImg(R.drawable.ic_back);
		setTitle("处方详情");
		
		pid = getIntent().getIntExtra("pid", 0);
		
		p_title = (TextView) findView(R.id.p_title);
		p_doctorname = (TextView) findView(R.id.p_doctorname);
		p_desc = (TextView) findView(R.id.p_desc);
		
		//药品列表
		p_drugslist_listview = (ListView) findView(R.id.p_drugslist_listview);
		p_drugslist_listview.setAdapter(adapter);
		p_drugslist_listview.setOnItemClickListener(this);
		
		RequestParams params = new RequestParams();
		params.put("longitude", app.userBean.getLongitude());//经度
		params.put("latitude",app.userBean.getLatitude());//纬度
		params.put("mypres.prescriptionid",pid);
		HttpUtil.post(
				this,
				"interf/hospital/hospitalInfoAction!selectMypresByPrimaryKey.a",
				params, new BaseJsonHttpResponseHandler<ManagePrescriptionBean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, ManagePrescriptionBean response) {
						// When response is null, the header and the list keep whatever they
						// already show.
						bean = response;
						if (bean != null) {
							p_title.setText(bean.getPrescriptiontitle());
							p_doctorname.setText(bean.getDoctorname());
							p_desc.setText(bean.getPrescriptiondesc());
							// clear before addAll replaces any earlier rows instead of appending
							// to them.
							adapter.clear();
							adapter.addAll(response.getDetailList());
							adapter.notifyDataSetChanged();
						}
					}

					// A failure only prints the stack trace. No message is shown and the list
					// stays as it was.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							ManagePrescriptionBean errorResponse) {
						throwable.printStackTrace();
					}

					// Reads "resultObj" without checking resultCode or isFailure, so the same
					// parsing is applied to failed responses as well.
					@Override
					protected ManagePrescriptionBean parseResponse(
							String rawJsonData, boolean isFailure) throws Throwable {
						return JsonUtil.jsonString2Bean(JsonUtil.getNoteJson(rawJsonData, "resultObj"), ManagePrescriptionBean.class);
					}
				});
		
	}
	
	@Override
	protected void leftBtnAction() {
		finish();
	}

	@Override
	protected void rightBtnAction() {
		
	}
	
	/**
	 * ArrayAdapter of PrescriptionItem rows. It also serves as its own ImageLoadingListener, and
	 * all four of those callbacks are empty.
	 */
	public class DrugsListAdapter extends ArrayAdapter<PrescriptionItem> implements ImageLoadingListener{

		private LayoutInflater inflater;

		public DrugsListAdapter(Context context) {
			// simple_list_item_1 is only the superclass's default resource. getView inflates its
			// own row layout, so rows are never drawn from that resource.
			super(context, android.R.layout.simple_list_item_1);
			inflater = LayoutInflater.from(context);
			// Sets the outer field to a quarter of the device height after subtracting
			// constants.dimens[48]. For example, device_h 1920 and dimens[48] 144 give (1920 -
			// 144) / 4 = 444, so four rows fill that remaining space.
			height_item = (constants.device_h - constants.dimens[48]) / 4;
		}	
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			
			// Holder pattern: a new row is inflated and its child views are looked up once, then
			// stored as the tag. A recycled row reuses the holder from its tag.
			if (convertView == null) {
				
				viewHolder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.listview_item_prescription_drugs_list, null);
				
				viewHolder.tv_item_drugs_details_category_name = (TextView) convertView
						.findViewById(R.id.tv_item_drugs_details_category_name);
				viewHolder.tv_item_drugs_details_category_details = (TextView) convertView
						.findViewById(R.id.tv_item_drugs_details_category_details);
				viewHolder.tv_item_drugs_details_category_price = (TextView) convertView
						.findViewById(R.id.tv_item_drugs_details_category_price);
				viewHolder.tv_item_drugs_details_category_sales = (TextView) convertView
						.findViewById(R.id.tv_item_drugs_details_category_sales);
				viewHolder.tv_item_drugs_details_category_desc = (TextView) convertView
						.findViewById(R.id.tv_item_drugs_details_category_desc);
				viewHolder.btn_item_drugs_details_category_add = (ImageButton) convertView
						.findViewById(R.id.btn_item_drugs_details_category_add);
				viewHolder.img_item_drugs_details_category_bigger = (ImageView) convertView
						.findViewById(R.id.img_item_drugs_details_category_bigger);
				viewHolder.img_item_drugs_details_category_prescribe = (ImageView) convertView
						.findViewById(R.id.img_item_drugs_details_category_prescribe);
				viewHolder.linear_listview_item_drugs_details_category = (MaterialRippleLayout) convertView
						.findViewById(R.id.linear_listview_item_drugs_details_category);

				convertView.setTag(viewHolder);
		
			} else {
				viewHolder = (ViewHolder) convertView.getTag();				
			}

			// The height is applied on every call, so recycled rows also get height_item.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, height_item);
			convertView.setLayoutParams(param);
			
			final PrescriptionItem bean = getItem(position);
			
			// The thumbnail is requested at scale 0.4 for the item's file path, which is appended
			// as it stands.
			String thumbnailUrl = "http://images.example/yytweb/interf/query/query!createThumbnail.a?path="
					+ bean.getFilepath() + "&scale=0.4&";
			imageloader.displayImage(thumbnailUrl,
					viewHolder.img_item_drugs_details_category_bigger, constants.optionsNoStubBiger,this);
			
			// isprescribe values -1, 0, 1 and 2 select the rx, otc, health products and production
			// license icons. Any other value clears the image, so a recycled row does not keep the
			// previous icon.
			int isprescribe = bean.getIsprescribe();
			if (isprescribe == -1) {
				viewHolder.img_item_drugs_details_category_prescribe
						.setImageResource(R.drawable.rx);
			} else if (isprescribe == 0) {
				viewHolder.img_item_drugs_details_category_prescribe
						.setImageResource(R.drawable.otc);
			} else if (isprescribe == 1) {
				viewHolder.img_item_drugs_details_category_prescribe
						.setImageResource(R.drawable.health_products);
			} else if (isprescribe == 2) {
				viewHolder.img_item_drugs_details_category_prescribe.setImageResource(R.drawable.production_license);
			} else {
				viewHolder.img_item_drugs_details_category_prescribe.setImageBitmap(null);
			}

			String drugname = bean.getDrugname();
			if (Util.isEmpty(drugname)) {
				viewHolder.tv_item_drugs_details_category_name
						.setText("");
			} else {
				viewHolder.tv_item_drugs_details_category_name
						.setText(drugname);
			}

			// A missing specification or factory name becomes an empty string, so the details
			// read, for example, "10mg;" or ";" instead of containing "null".
			String specifications = bean.getSpecifications();
			if (Util.isEmpty(specifications)) {
				specifications = "";
			}

			String factoryname = bean.getFactoryName();
			if (Util.isEmpty(factoryname)) {
				factoryname = "";
			}

			viewHolder.tv_item_drugs_details_category_details
					.setText(specifications + ";" + factoryname);

			String sales = bean.getSalesvolume() + "";

			String price = bean.getPriceStr();
			if (Util.isEmpty(price)) {			
				viewHolder.tv_item_drugs_details_category_price
						.setText("");			
			} else {			
				// For the "无报价" (no quote) price with a non-zero reference price, the reference
				// price is shown instead; for example, referprice 12.5 gives "参考价格:12.5元".
				// Otherwise the price string is shown unchanged, including "无报价" itself when
				// referprice is 0.
				if (price.equals("无报价")&&bean.getReferprice()!=0) {
					viewHolder.tv_item_drugs_details_category_price
					.setText("参考价格:" + bean.getReferprice() + "元");			
				} else{
					viewHolder.tv_item_drugs_details_category_price
					.setText(price);			
				} 
			}

			if (Util.isEmpty(sales)) {
				viewHolder.tv_item_drugs_details_category_sales
						.setText("");
			} else {
				// An item with no quote always shows a sales count of 0, whatever its stored
				// volume.
				if ("无报价".equals(price)) {
					viewHolder.tv_item_drugs_details_category_sales
							.setText("已售:" + "0");
				} else {
					viewHolder.tv_item_drugs_details_category_sales
							.setText("已售:" + sales);
				}
			}

			// A new listener is set on every bind, so a recycled row's button acts on the bean for
			// the current position, captured as final.
			viewHolder.btn_item_drugs_details_category_add
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(PrescriptionDrugsListActivity.this,
									NearbyDrugstoreActivity.class);
							intent.putExtra("drugid", bean.getDrugid() + "");
							startActivity(intent);
						}
					});

			viewHolder.tv_item_drugs_details_category_desc
					.setText(bean.getNote());
			return convertView;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}

		
	}

	private final class ViewHolder {
		public TextView tv_item_drugs_details_category_name;
		public TextView tv_item_drugs_details_category_details;
		public TextView tv_item_drugs_details_category_price;
		public TextView tv_item_drugs_details_category_sales;
		public TextView tv_item_drugs_details_category_desc;
		public ImageButton btn_item_drugs_details_category_add;
		public ImageView img_item_drugs_details_category_bigger;
		public ImageView img_item_drugs_details_category_prescribe;

		public MaterialRippleLayout linear_listview_item_drugs_details_category;
	}

	/**
	 * arg2 is the tapped position, used to fetch that row's drug from the adapter. The drug id is
	 * passed as a string together with a custom action.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(this, WebCommonActivity.class);
		intent.putExtra("drugid", adapter.getItem(arg2).getDrugid() + "");
		intent.setAction("com.zs.yytMobile.activity.drugs");
		startActivity(intent);
	}
}
