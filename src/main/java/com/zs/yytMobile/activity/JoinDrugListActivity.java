/*
 * Shows the drugs of one scheme, grouped under titled, collapsible sections. initWidght reads the
 * scheme id from the launching Intent and posts it to the server. The response is parsed into a
 * map of group titles to JSON drug lists, and loadInterface builds the rows from it. Every row,
 * add button, "more" link and the cart button share one onClick, which tells them apart by
 * identity and view type and opens the matching screen. The cart badge counts locally stored
 * shopping-cart rows.
 */
package com.zs.yytMobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zs.yytMobile.R;
import com.zs.yytMobile.db.DbShoppingCartData;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.view.BadgeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class JoinDrugListActivity extends BaseActivity implements View.OnClickListener, ImageLoadingListener{

	/**
	 * Overwritten by each row or add-button click with that row's prescription-type tag; it is not
	 * read again in the code shown.
	 */
	private String isprescribe;
	private ImageLoader imageLoader;

	/**方案id**/
	private int joinschemeid;

	/**标题**/
	private TextView joindruglist_txt_title;

	/**返回按钮**/
	private ImageButton joindruglist_img_btn_back;

	private LinearLayout joindruglist_layout_container;
	
	private BadgeView badgeView;
	private ImageButton joindruglist_shopping_cart;
	
	private LayoutInflater minflater;
	
	/**
	 * drugid and drugname hold the values from the most recent add-button click.
	 */
	private String drugid;
	private String drugname;
	
	/**
	 * 
	 * 描述:当前Activity第一次被创建执行的一些初始化方法
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_joindruglist);
		
		// initWidght starts the network request, and loadInterface later inflates rows through
		// minflater, so minflater must be set before any response is handled.
		initWidght();
		
		minflater = LayoutInflater.from(this);
	}
	
	/**
	 * Creates the badge on first call only, then refreshes it: for example, 3 stored cart rows
	 * show "3", and 0 rows hide the badge.
	 */
	private void initBadgeView() {
		int shopping_cart_size = DbShoppingCartData.getShoppingCartData(
				this).size();

		if (badgeView == null) {
			badgeView = new BadgeView(this, joindruglist_shopping_cart);
			badgeView.setBadgePosition(1); // 设置标记的位置
			badgeView.setBadgeBackgroundColor(Color.RED); // 设置标记的背景颜色
			badgeView.setTextSize(8); // 设置标记里的字体大小
		}

		if (shopping_cart_size > 0) {
			badgeView.setText(shopping_cart_size + ""); // 设置标记内容
			badgeView.show();
		} else {
			badgeView.hide();
		}
	}

	private void initWidght() {
		imageLoader = ImageLoader.getInstance();
		joindruglist_txt_title = (TextView) findView(R.id.joindruglist_txt_title);

		joindruglist_img_btn_back = (ImageButton) findView(R.id.joindruglist_img_btn_back);
		joindruglist_img_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		joindruglist_shopping_cart = (ImageButton) findView(R.id.joindruglist_shopping_cart);
		joindruglist_shopping_cart.setOnClickListener(this);
		initBadgeView();

		joindruglist_txt_title.setText("方案药品列表");

		// Defaults to 0 when the Intent carries no "joinschemeid", and 0 is still sent as the
		// scheme id.
		joinschemeid = getIntent().getIntExtra("joinschemeid", 0);

		joindruglist_layout_container = (LinearLayout) findView(R.id.joindruglist_layout_container);
		
		loadJoinDrugList();

	}
	
	/**
	 * For each group key it appends three things to the container in order: a title bar, a 1-pixel
	 * full-width divider, and a vertical content block. The content block holds one row plus
	 * divider per drug and a "more" link when the group has at least 3 drugs. Groups appear in the
	 * map's own key order.
	 */
	private void loadInterface(HashMap data){
		Set datakeyset = data.keySet();
		
		for(Object datakey : datakeyset){
			
			//新增标题
			RelativeLayout titleLayout = (RelativeLayout) minflater.inflate(R.layout.act_joindruglist_item_title, null);
			TextView drugNameText = (TextView) titleLayout.findViewById(R.id.joindruglist_txt_name);
			drugNameText.setText(datakey.toString());
			joindruglist_layout_container.addView(titleLayout);
			
			//分割线
			View splitView = new View(this);
			// This LayoutParams object is reused for the divider under every row of the same
			// group.
			LinearLayout.LayoutParams splitparam =  new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 1);
			splitView.setBackgroundResource(R.color.base_grey3);
			splitView.setLayoutParams(splitparam);
			joindruglist_layout_container.addView(splitView);
			
			//增加内容
			List<JSONObject> list = (List<JSONObject>) data.get(datakey);
			
			LinearLayout contentLayout = new LinearLayout(this);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			contentLayout.setLayoutParams(p);
			
			for (JSONObject item : list) {
				System.out.println(item);
				Map<String, Object> itemMap = JsonUtil.jsonString2Map(item.toJSONString());
				
				RelativeLayout itemView = (RelativeLayout) minflater.inflate(R.layout.act_joindruglist_item, null);
				TextView joindruglist_txt_name = (TextView) itemView.findViewById(R.id.joindruglist_txt_name);
				TextView joindruglist_txt_factoryname = (TextView) itemView.findViewById(R.id.joindruglist_txt_factoryname);
				ImageView joindruglist_btn_addshoppingcart = (ImageView) itemView.findViewById(R.id.joindruglist_btn_addshoppingcart);
				ImageView joindruglist_image_drugImage = (ImageView) itemView.findViewById(R.id.joindruglist_image_drugImage);
				ImageView joindruglist_image_isprescribe = (ImageView) itemView.findViewById(R.id.joindruglist_image_isprescribe);
				TextView joindruglist_txt_price = (TextView) itemView.findViewById(R.id.joindruglist_txt_price);
				TextView joindruglist_txt_salesvolume = (TextView) itemView.findViewById(R.id.joindruglist_txt_salesvolume);
				
				joindruglist_txt_name.setText(itemMap.get("drugname").toString().trim());
				
				if(itemMap.get("factoryname") != null){
					joindruglist_txt_factoryname.setText(itemMap.get("factoryname").toString().trim());
				}else{
					joindruglist_txt_factoryname.setText("");
				}
				
				// Maps the numeric type to a badge: -1 rx, 0 otc, 1 health_products, 2
				// production_license; any other value clears the image. A missing or non-integer
				// value throws here.
				int isprescribe = Integer.valueOf(itemMap.get("isprescribe").toString());
				if (isprescribe == -1) {
					joindruglist_image_isprescribe.setImageResource(R.drawable.rx);
				} else if (isprescribe == 0) {
					joindruglist_image_isprescribe.setImageResource(R.drawable.otc);
				} else if (isprescribe == 1) {
					joindruglist_image_isprescribe.setImageResource(R.drawable.health_products);
				} else if (isprescribe == 2) {
					joindruglist_image_isprescribe.setImageResource(R.drawable.production_license);
				} else {
					joindruglist_image_isprescribe.setImageBitmap(null);
				}
				
				joindruglist_txt_price.setText(itemMap.get("price").toString());
				joindruglist_txt_salesvolume.setText("已售:" + itemMap.get("salesvolume").toString());
				
				// filepath is concatenated unencoded, so a null filepath becomes the text "null"
				// in the query.
				String url = "http://www.app-server.example/yytweb/interf/query/query!createThumbnail.a?path=" +
						itemMap.get("filepath") + "&scale=0.4&";
				imageLoader.displayImage(url, joindruglist_image_drugImage, constants.optionsNoStubBiger, this);
				
				// The row's tag carries the drug id and the add button's tag carries the type;
				// onClick reads both back from these tags.
				itemView.setTag(itemMap.get("drugid").toString());
				joindruglist_btn_addshoppingcart.setTag(itemMap.get("isprescribe").toString());
				
				contentLayout.addView(itemView);
				
				itemView.setOnClickListener(this);
				joindruglist_btn_addshoppingcart.setOnClickListener(this);
				
				//分割线
				View splitView1 = new View(this);
				splitView1.setBackgroundResource(R.color.base_grey3);
				splitView1.setLayoutParams(splitparam);
				contentLayout.addView(splitView1);
			}
			
			// With 3 drugs a "more" link is added; with 2 it is not. The link's tag is the group
			// title, which onClick passes on as "tagname".
			if(list.size() >= 3){
				RelativeLayout moreLayout = (RelativeLayout) minflater.inflate(R.layout.act_joindruglist_item_more, null);
				
				TextView moreTextView = (TextView) moreLayout.findViewById(R.id.joindruglist_txt_more);
				moreTextView.setClickable(true);
				moreTextView.setTag(datakey);
				moreTextView.setOnClickListener(this);
				contentLayout.addView(moreLayout);
			}
			
			contentLayout.requestLayout();
			
			joindruglist_layout_container.addView(contentLayout);
			
			ImageView joindruglist_btn_switch = (ImageView) titleLayout.findViewById(R.id.joindruglist_btn_switch);
			// The switch icon's tag points at its group's content block, so the title listener can
			// find the block to toggle from the clicked view alone.
			joindruglist_btn_switch.setTag(contentLayout);
			titleLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ImageView joindruglist_btn_switch = (ImageView) v.findViewById(R.id.joindruglist_btn_switch);
					LinearLayout contentLayout = (LinearLayout) joindruglist_btn_switch.getTag();
					// A hidden block is shown and gets the plus icon; a visible block is hidden
					// and gets ic_up.
					if(contentLayout.getVisibility() == View.GONE){
						contentLayout.setVisibility(View.VISIBLE);
						joindruglist_btn_switch.setImageResource(R.drawable.plus);
					}else{
						contentLayout.setVisibility(View.GONE);
						joindruglist_btn_switch.setImageResource(R.drawable.ic_up);
					}
				}
			});
			
		}
	}
	
	private void loadJoinDrugList() {
		RequestParams params = new RequestParams();
		params.put("schemeid", joinschemeid);
		HttpUtil.post(this, "/interf/query/query!showJoindrug.a", params, new BaseJsonHttpResponseHandler<HashMap>() {

					@Override
					protected HashMap parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						// Only the "resultObj" node of the reply is turned into the group map that
						// onSuccess passes to loadInterface.
						return (HashMap) JsonUtil.jsonString2Map(
								JsonUtil.getNoteJson(rawJsonData, "resultObj"));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, HashMap response) {
						
						loadInterface(response);
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							HashMap errorResponse) {
						// On failure the list stays empty and a short message is shown to the user.
						if (throwable != null) {
							throwable.printStackTrace();
						}
						Toast.makeText(JoinDrugListActivity.this, "加载失败,请稍后重试", Toast.LENGTH_SHORT).show();
						
					}
				});
	}

	/**
	 * 
	 * 描述:当左上角返回按钮被单击的处理 由每个Activity的需要子类自己实现
	 */
	@Override
	protected void leftBtnAction() {
		finish();
	}

	/**
	 * 
	 * 描述:当右上角按钮被单击的处理 由每个Activity的需要子类自己实现
	 */
	@Override
	protected void rightBtnAction() {
	}

	@Override
	public void onClick(View v) {
		// The cart button is an ImageButton and so also an ImageView, so this identity check must
		// come before the instanceof tests.
		if(v == joindruglist_shopping_cart){
			startActivity(new Intent(this, ShoppingCartActivity.class));
		} else if (v instanceof RelativeLayout) {
			String drugid = v.getTag().toString();
			Intent intent = new Intent(this, WebCommonActivity.class);
			isprescribe = v.findViewById(R.id.joindruglist_btn_addshoppingcart).getTag().toString();
			
			intent.putExtra("drugid", drugid);
			intent.setAction("com.zs.yytMobile.activity.drugs");
			startActivity(intent);
		}
		else if (v instanceof ImageView ) {
			View parentView = (View) v.getParent();
			drugid = parentView.getTag().toString();
			
			TextView drugnameTxt = (TextView) parentView.findViewById(R.id.joindruglist_txt_name);
			drugname = drugnameTxt.getText().toString();
			
			isprescribe = v.getTag().toString();
			Intent intent = new Intent(this, NearbyDrugstoreActivity.class);
			intent.putExtra("drugid", drugid);
			startActivity(intent);
		}
		else if (v instanceof TextView) {
			Intent intent = new Intent(this, CheckMoreSearchInfoActivity.class);
			intent.putExtra("querytype", 1);
			intent.putExtra("tagname", v.getTag().toString());
			startActivity(intent);
		}
	}

	/**
	 * The image-loading callbacks are required by ImageLoadingListener and do nothing; the list
	 * images rely only on the display options passed in loadInterface.
	 */
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}

}
