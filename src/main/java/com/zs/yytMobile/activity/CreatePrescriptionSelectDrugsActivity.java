/*
 * Lets the user search drugs for the person given by the "friendid" extra, pick one, and hand it
 * back to the calling screen. The search view passes its text to startingGetData, which posts it
 * with the friend id and turns the reply into two groups, tagging each item near (1) or not near
 * (0). onSuccess puts the near group first in the adapter, and getView relies on that order to
 * draw a group header wherever the flag changes. selectIndex is shared by the click handler,
 * getView and the save button, and it is reset to -1 whenever the list is replaced so it never
 * points at an item from an older result.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.PrescriptionItem;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.view.SearchEditLinearLayout;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public class CreatePrescriptionSelectDrugsActivity  extends BaseActivity implements SearchEditLinearLayout.GetSearchDataListener, AdapterView.OnItemClickListener, View.OnClickListener{
	private SearchEditLinearLayout cp_search_edit_linearlayout_search ;
	private LinearLayout cp_search_layout_opt;
	private TextView cp_search_txt_result;
	private ListView cp_search_listview_result;
	private SelectDrugsAdapter adapter;
	/**
	 * Position of the chosen row in the adapter, or -1 when nothing is chosen; the save button
	 * refuses to finish while it is negative.
	 */
	private int selectIndex=-1;
	private Button cp_btn_cancel,cp_btn_save;
	private ImageLoader imageloader;
	/**
	 * Sent to the server as "userid" with each search.
	 */
	private int friendid;
	
	  public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	setContentView(R.layout.act_createprescriptionselectdrugs);
	    	initWidght();
	    }

	@Override
	protected void leftBtnAction() {
	}

	@Override
	protected void rightBtnAction() {
	}

	private void initWidght(){
		// getExtras() must not be null here; getInt gives 0 if the key is missing.
		this.friendid=this.getIntent().getExtras().getInt("friendid");
		cp_search_edit_linearlayout_search=(SearchEditLinearLayout) this.findView(R.id.cp_search_edit_linearlayout_search);
		EditText edittext_search=(EditText) cp_search_edit_linearlayout_search.findViewById(R.id.edittext_search);
		edittext_search.setBackgroundResource(R.drawable.shape_search_edit_linearlayout_white);
		edittext_search.setHint("输入想查找的药品信息");
		Drawable drawable = this.getResources().getDrawable(R.drawable.ic_search_green);
		cp_search_layout_opt=(LinearLayout)this.findView(R.id.cp_search_layout_opt);
		edittext_search.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		cp_btn_cancel=(Button)this.findView(R.id.cp_btn_cancel);
		cp_btn_save=(Button)this.findView(R.id.cp_btn_save); 
		cp_search_txt_result=(TextView)this.findView(R.id.cp_search_txt_result);
		// Makes the search view call startingGetData with the typed text.
		cp_search_edit_linearlayout_search.setGetSearchDataListener(this);
		cp_search_listview_result=(ListView)this.findView(R.id.cp_search_listview_result);
		imageloader=ImageLoader.getInstance();
		// getView below inflates its own row layout, so this built-in resource is not used for the
		// list rows.
		adapter=new SelectDrugsAdapter(this,android.R.layout.simple_list_item_1);
		cp_search_listview_result.setAdapter(adapter);
		cp_search_listview_result.setOnItemClickListener(this);
		cp_btn_cancel.setOnClickListener(this);
		cp_btn_save.setOnClickListener(this);
	}
	
	@Override
	public void startingGetData(String searchText) {
		// A null or empty query sends no request and only hides the options bar; the list keeps
		// its previous rows.
		if(searchText!=null&&!searchText.equals("")){
			RequestParams params=new RequestParams();
			params.put("userid", this.friendid);
			params.put("drugname", searchText);
			HttpUtil.post(CreatePrescriptionSelectDrugsActivity.this, "interf/hospital/hospitalInfoAction!queryCollectDrug.a",params, new BaseJsonHttpResponseHandler<Map<String,List<PrescriptionItem>>>() {
				@Override
				protected Map<String, List<PrescriptionItem>> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					// Reads the "resultObj" node; either group key may be missing, and an empty
					// string counts as missing.
					Map<String, Object> map=JsonUtil.parseMap(rawJsonData, "resultObj");
					Map<String,List<PrescriptionItem>> remap=new HashMap<String, List<PrescriptionItem>>();
					Object collectPharmacys=map.get("collectPharmacys");
					Object notCollectPharmacys=map.get("notCollectPharmacys");
					List<PrescriptionItem> list=null;
					if(collectPharmacys!=null&&!collectPharmacys.equals("")){//附近有
						// Each item gets near=1 so the adapter can tell this group from the next
						// one.
						list=JsonUtil.jsonString2Beans(collectPharmacys.toString(),PrescriptionItem.class);
						for (PrescriptionItem item : list) {
							item.setNear(1);
						}
						remap.put("collectPharmacys", list);
					}
					if(notCollectPharmacys!=null&&!notCollectPharmacys.equals("")){  //不在附近
						list=JsonUtil.jsonString2Beans(notCollectPharmacys.toString(),PrescriptionItem.class);
						for (PrescriptionItem item : list) {
							item.setNear(0);
						}
						remap.put("notCollectPharmacys", list);
					}
					// The map holds zero, one or both group keys depending on what the reply
					// contained.
					return remap;
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, List<PrescriptionItem>> response) {
					// The list is rebuilt from scratch, and the selection is cleared because
					// positions now refer to new items.
					adapter.clear();
					selectIndex=-1;
					// The near group goes first; with flags [1,1,0,0] getView shows headers at
					// positions 0 and 2.
					if(response.get("collectPharmacys")!=null){	   //附近  在
						adapter.addAll(response.get("collectPharmacys"));
					}
					if(response.get("notCollectPharmacys")!=null){  //不在附近
						adapter.addAll(response.get("notCollectPharmacys"));
					}
					adapter.notifyDataSetChanged();
					// With no rows the "no result" text is shown and the options bar hidden;
					// otherwise the reverse.
					if(adapter.getCount()==0){
						cp_search_txt_result.setVisibility(View.VISIBLE);
						cp_search_layout_opt.setVisibility(View.GONE);
					}else {
						cp_search_txt_result.setVisibility(View.GONE);
						cp_search_layout_opt.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, List<PrescriptionItem>> errorResponse) {
					// A failure empties the list and drops the selection, then shows the network
					// error message from constants in a short snackbar.
					adapter.clear();
					selectIndex=-1;
					adapter.notifyDataSetChanged();
					cp_search_layout_opt.setVisibility(View.GONE);
					SnackbarManager.show(Snackbar.with(CreatePrescriptionSelectDrugsActivity.this).text(constants.netWorkError)
							.textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT).position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(R.drawable.shape_green_none_corners_border));
				}
			});
		}else {
			cp_search_layout_opt.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Caches the row's child views; it is stored in the row's tag so recycled rows skip the
	 * lookups.
	 */
	class DrugsHolder{
		ImageView listview_item_cp_drugImage;
		ImageView listview_item_cp_prescribe;		//是否是处方药
		TextView listview_item_cp_drugname;
		TextView listview_item_cp_factory;
		ImageView listview_item_cp_checked;
		TextView listview_item_cp_tip;
	}
	/**
	 * Also listens to image loads so a failed load can show a placeholder.
	 */
	public class SelectDrugsAdapter extends ArrayAdapter<PrescriptionItem> implements ImageLoadingListener {// 药方list adapter
		private LayoutInflater mInflater;
		public SelectDrugsAdapter(Context context, int resource) {
			super(context, resource);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void add(PrescriptionItem object) {
			super.add(object);
		}

		@Override
		public void addAll(Collection<? extends PrescriptionItem> collection) {
			super.addAll(collection);
		}

		@Override
		public void addAll(PrescriptionItem... items) {
			super.addAll(items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DrugsHolder mHolder;
			// Only a new row is inflated and has its views looked up; a recycled row takes its
			// holder from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_create_prescription_druglist_search, null);
				mHolder = new DrugsHolder();
				mHolder.listview_item_cp_drugImage=(ImageView)convertView.findViewById(R.id.listview_item_cp_drugImage);
				mHolder.listview_item_cp_prescribe=(ImageView)convertView.findViewById(R.id.listview_item_cp_prescribe);
				mHolder.listview_item_cp_drugname=(TextView)convertView.findViewById(R.id.listview_item_cp_drugname);
				mHolder.listview_item_cp_factory=(TextView)convertView.findViewById(R.id.listview_item_cp_factory);
				mHolder.listview_item_cp_checked=(ImageView)convertView.findViewById(R.id.listview_item_cp_checked);
				mHolder.listview_item_cp_tip=(TextView)convertView.findViewById(R.id.listview_item_cp_tip);
				convertView.setTag(mHolder);
			} else {
				mHolder = (DrugsHolder) convertView.getTag();
			}
			PrescriptionItem bean=this.getItem(position);
			// The first row always carries a header, worded by its own near flag; later rows show
			// one only where the flag differs from the row above.
			if(position==0){
				mHolder.listview_item_cp_tip.setVisibility(View.VISIBLE);
				if(bean.getNear()==1){
					mHolder.listview_item_cp_tip.setText("用户身边药店有售");
				}else {
					mHolder.listview_item_cp_tip.setText("用户身边药店以外有售");
				}
			}else {
				// Because near rows come first, a flag change can only be the switch to the
				// not-near group, so that wording is used.
				PrescriptionItem prebean=this.getItem(position-1);
				if(bean.getNear()!=prebean.getNear()){
					mHolder.listview_item_cp_tip.setVisibility(View.VISIBLE);
					mHolder.listview_item_cp_tip.setText("用户身边药店以外有售");
				}else {
					mHolder.listview_item_cp_tip.setVisibility(View.GONE);
				}
			}
			// Only the row at selectIndex shows the selected icon; every other row is reset to
			// unselected, which also clears recycled rows.
			if(selectIndex==position){
				mHolder.listview_item_cp_checked.setImageResource(R.drawable.ic_bingo_selected);
			}else {
				mHolder.listview_item_cp_checked.setImageResource(R.drawable.ic_bingo_unselected);
			}
			// The image path is appended to a fixed base address and loaded asynchronously, with
			// this adapter receiving the load callbacks.
			String url="http://app.example/web/"+bean.getFilepath();
			imageloader.displayImage(url, mHolder.listview_item_cp_drugImage,constants.optionsNoStubBiger, this);
			// Values -1, 0, 1 and 2 each pick a badge drawable; any other value clears the badge.
			int is_prescribe=bean.getIsprescribe();
			if(is_prescribe==-1){
				mHolder.listview_item_cp_prescribe.setImageResource(R.drawable.rx);
			}else if(is_prescribe==0){
				mHolder.listview_item_cp_prescribe.setImageResource(R.drawable.otc);
			}else if(is_prescribe==1){
				mHolder.listview_item_cp_prescribe.setImageResource(R.drawable.health_products);
			}else if(is_prescribe==2){
				mHolder.listview_item_cp_prescribe.setImageResource(R.drawable.production_license);
			}else {
				mHolder.listview_item_cp_prescribe.setImageBitmap(null);
			}
			// Brand name, a space, then drug name; with no brand, drug name "X" becomes " X".
			String drugName="";
			if(bean.getBrandname()!=null){
				drugName+=bean.getBrandname();
			}
			drugName+=" "+bean.getDrugname();
			mHolder.listview_item_cp_drugname.setText(drugName);
			// Specifications, then a space and the factory name; each part is skipped when it is
			// null.
			String factory="";
			if(bean.getSpecifications()!=null){
				factory+=bean.getSpecifications();
			}
			if(bean.getFactoryName()!=null){
				factory+=" "+bean.getFactoryName();
			}
			mHolder.listview_item_cp_factory.setText(factory);
			return convertView;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			((ImageView) view).setImageResource(R.drawable.img_loading_occupied);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Redrawing the list moves the selected icon to the tapped row.
		selectIndex=position;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if(v==cp_btn_cancel){
			// Cancel closes the screen without setting a result.
			this.finish();
		}
		if(v==cp_btn_save){
			// With no selection a hint is shown and the screen stays open.
			if(selectIndex<0){
				SnackbarManager.show(//提示没有选中药品。
						Snackbar.with(this)
						.text("请选择一个药品，然后点完成按钮。")
						.textColor(Color.parseColor("#ffffffff"))
						.color(Color.parseColor("#82d997"))
						.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
						.position(Snackbar.SnackbarPosition.BOTTOM)
						.backgroundDrawable(R.drawable.shape_green_none_corners_border));
			}else {
				 // The chosen item goes back under extra "p" with result code 1, so
				 // PrescriptionItem must be Serializable or Parcelable for putExtra to accept it.
				 PrescriptionItem p=adapter.getItem(selectIndex);
				 Intent intent=new Intent();
				 intent.putExtra("p", p);
				 this.setResult(1, intent);
				 this.finish();
			}
		}
	}
	
}
