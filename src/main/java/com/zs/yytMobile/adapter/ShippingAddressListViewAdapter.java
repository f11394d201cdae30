/*
 * Lists shipping addresses for ManageShippingAddressActivity, showing the consignee, a combined
 * address line and optional mobile, phone and zip code rows. When isBackable is false, each row
 * also shows a default-address toggle. Tapping it posts a request to make that address the
 * default; on success the user bean is updated and the activity reloads its addresses. The edit
 * icon hands the address to the activity's modifyBean field and opens
 * ModifyShippingAddressActivity for a result, so the activity handles what happens after editing.
 */
package com.zs.yytMobile.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.ManageShippingAddressActivity;
import com.zs.yytMobile.activity.ModifyShippingAddressActivity;
import com.zs.yytMobile.bean.ShippingAddressBean;
import com.zs.yytMobile.util.HttpUtil;

import java.util.ArrayList;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ShippingAddressListViewAdapter extends BaseAdapter {

	/**
	 * Kept as the concrete activity type because the click handlers reach into its app, modifyBean
	 * and findShippingAddress.
	 */
	private ManageShippingAddressActivity mContext;

	private ArrayList<ShippingAddressBean> data;

	/**
	 * When true, the default-address icon is hidden and gets no listener.
	 */
	private boolean isBackable;

	private LayoutInflater inflater;

	public ShippingAddressListViewAdapter(
			ManageShippingAddressActivity mContext,
			ArrayList<ShippingAddressBean> data,
			boolean isBackable) {
		this.mContext = mContext;
		this.data = data;
		this.isBackable = isBackable;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_item_shipping_address, null);
			viewHolder.tv_listview_item_shipping_address_consignee = (TextView) convertView
					.findViewById(R.id.tv_listview_item_shipping_address_consignee);
			viewHolder.tv_listview_item_shipping_address_place = (TextView) convertView
					.findViewById(R.id.tv_listview_item_shipping_address_place);
			viewHolder.tv_listview_item_shipping_address_mobile = (TextView) convertView
					.findViewById(R.id.tv_listview_item_shipping_address_mobile);
			viewHolder.tv_listview_item_shipping_address_tel = (TextView) convertView
					.findViewById(R.id.tv_listview_item_shipping_address_tel);
			viewHolder.tv_listview_item_shipping_address_zipcode = (TextView) convertView
					.findViewById(R.id.tv_listview_item_shipping_address_zipcode);
			viewHolder.tv_listview_item_shipping_address_default = (ImageView) convertView
					.findViewById(R.id.tv_listview_item_shipping_address_default);
			viewHolder.tv_listview_item_shipping_address_edit = (ImageView) convertView
					.findViewById(R.id.tv_listview_item_shipping_address_edit);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ShippingAddressBean shippingAddressBean = data.get(position);
		
		String consignee = shippingAddressBean.getReceiptman();
		// Null and empty both become empty text, so a recycled row drops the previous consignee.
		if (consignee == null || consignee.equals("")) {
			viewHolder.tv_listview_item_shipping_address_consignee.setText("");
		} else {
			viewHolder.tv_listview_item_shipping_address_consignee.setText(consignee);
		}
		
		// isBackable is set only in the constructor, so the hidden state is the same for every row
		// and never needs undoing on recycled rows.
		if (isBackable) {
			viewHolder.tv_listview_item_shipping_address_default.setVisibility(View.GONE);
		} else {
			// An isdefaultaddress of 0 shows the selected icon; any other value shows the
			// unselected one.
			if (shippingAddressBean.getIsdefaultaddress() == 0) {
				viewHolder.tv_listview_item_shipping_address_default.setImageResource(R.drawable.ic_bingo_selected);
			} else {
				viewHolder.tv_listview_item_shipping_address_default.setImageResource(R.drawable.ic_bingo_unselected);
			}
			
			viewHolder.tv_listview_item_shipping_address_default.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// only a non-default address can be made the default
					if (shippingAddressBean.getIsdefaultaddress() != 0) {
						// The request carries the user's id and token from the app's user bean,
						// plus the id of the address to make default.
						RequestParams params = new RequestParams();
						final ManageShippingAddressActivity ac = mContext;
						
						params.put("userid", ac.app.userBean.getUserid());
						params.put("token", ac.app.userBean.getToken());
						params.put("userInfo.defaultaddressid", shippingAddressBean.getAddressid());
						
						// parseResponse always returns null, so onSuccess receives a null response
						// and relies only on the call succeeding. On failure a short message is
						// shown and nothing else changes on screen.
						HttpUtil.post(mContext, "/interf/user/userAction!setdefaultaddress.a", params, new BaseJsonHttpResponseHandler<Object>() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
								// The local user bean is updated first, then findShippingAddress
								// is called on the activity to refresh the list and its icons.
								ac.app.userBean.setDefaultaddressid(shippingAddressBean.getAddressid());
								ac.findShippingAddress();
							}
							
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
								Toast.makeText(ac, "设置默认地址失败，请重试", Toast.LENGTH_SHORT).show();
							}
							
							@Override
							protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
								Object object = null;
								return object;
							}
						});
					}
				}
			});
		
		}
		
		// Attached on every bind, replacing a recycled row's listener, so it uses this call's
		// position.
		viewHolder.tv_listview_item_shipping_address_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The item is read from the list at click time, so it reflects the list's contents
				// at that moment.
				ShippingAddressBean modifyBean = (ShippingAddressBean)data.get(position);
				final ManageShippingAddressActivity ac = mContext;
				// Stored on the activity before launching, so the activity holds the address being
				// edited when the result comes back.
				ac.modifyBean = modifyBean;
				
				Intent intent = new Intent(mContext, ModifyShippingAddressActivity.class);
				intent.putExtra("shippingAddressBean", modifyBean);
				// Request code 5188 identifies this launch in the activity's onActivityResult.
				ac.startActivityForResult(intent, 5188);
			}
		});
		
		String province = shippingAddressBean.getProvince();
		String city = shippingAddressBean.getCity();
		String county = shippingAddressBean.getCounty();
		String detail = shippingAddressBean.getDetail();
		String street = shippingAddressBean.getStreet();
		
		// Each null part becomes empty text so the join below never prints null. An empty part
		// still keeps its separating space: a missing county gives two spaces between city and
		// street.
		if (province == null || province.equals("")) {
			province = "";
		}
		
		if (city == null || city.equals("")) {
			city = "";
		}
		
		if (county == null || county.equals("")) {
			county = "";
		}
		
		if (detail == null || detail.equals("")) {
			detail = "";
		}
		
		if (street == null || street.equals("")) {
			street = "";
		}
		
		// Parts are joined in the order province, city, county, street, detail, separated by
		// single spaces.
		viewHolder.tv_listview_item_shipping_address_place.setText(province + " " + city + " " + county + " " + street + " " + detail);
		
		String mobile = shippingAddressBean.getMobilenumber();
		if (mobile == null || mobile.equals("")) {
			// Optional rows hide when their value is null or empty and are explicitly set back to
			// VISIBLE otherwise, because a recycled row may have been hidden for an earlier
			// address.
			viewHolder.tv_listview_item_shipping_address_mobile.setVisibility(View.GONE);
		} else {
			viewHolder.tv_listview_item_shipping_address_mobile.setVisibility(View.VISIBLE);
			viewHolder.tv_listview_item_shipping_address_mobile.setText(mobile);
		}
		
		String tel = shippingAddressBean.getTel();
		if (tel == null || tel.equals("")) {
			viewHolder.tv_listview_item_shipping_address_tel.setVisibility(View.GONE);
		} else {
			viewHolder.tv_listview_item_shipping_address_tel.setVisibility(View.VISIBLE);
			viewHolder.tv_listview_item_shipping_address_tel.setText(tel);
		}
		
		String zipcode = shippingAddressBean.getZipcode();
		if (zipcode == null || zipcode.equals("")) {
			viewHolder.tv_listview_item_shipping_address_zipcode.setVisibility(View.GONE);
		} else {
			viewHolder.tv_listview_item_shipping_address_zipcode.setVisibility(View.VISIBLE);
			viewHolder.tv_listview_item_shipping_address_zipcode.setText(zipcode);
		}
		
		return convertView;
	}

	/**
	 * Caches a row's seven child views so findViewById runs only when the row is first inflated.
	 */
	private static final class ViewHolder {
		public TextView tv_listview_item_shipping_address_consignee;
		public TextView tv_listview_item_shipping_address_place;
		public TextView tv_listview_item_shipping_address_mobile;
		public TextView tv_listview_item_shipping_address_tel;
		public TextView tv_listview_item_shipping_address_zipcode;
		public ImageView tv_listview_item_shipping_address_default;
		public ImageView tv_listview_item_shipping_address_edit;
	}

}
