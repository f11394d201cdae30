/*
 * Fills each row of a list of the user's orders with the pharmacy name, a delivery icon, a status
 * label and action button chosen by the numeric order state, the latest remark, the total, and a
 * horizontal strip holding one inflated child view per drug. Rows are recycled through a
 * ViewHolder kept as the view's tag, so each bind resets the fields it touches. The adapter is
 * also the image-load listener: it records each drug image URL that finished or failed, and later
 * binds use that record to pick display options. The confirm-receipt button posts to the server
 * and then has the owning MyOrderActivity reload its orders through getOrder().
 */
package com.zs.yytMobile.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.MyOrderActivity;
import com.zs.yytMobile.activity.OrderStateActivity;
import com.zs.yytMobile.activity.WebCommonActivity;
import com.zs.yytMobile.activity.WebDrugstoreActivity;
import com.zs.yytMobile.bean.MyOrderBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.Spanny;
import com.zs.yytMobile.util.TextColorSpan;
import com.zs.yytMobile.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public class MyOrderListViewAdapter extends BaseAdapter implements ImageLoadingListener
{
	/**
	 * Order list passed in by the activity; held by reference, not copied.
	 */
	private ArrayList<MyOrderBean> data;
	/**
	 * Kept as the concrete MyOrderActivity because the confirm-receipt handler reads its
	 * app.userBean and calls its getOrder().
	 */
	private MyOrderActivity context;
	private LayoutInflater inflater;
	private Constants constants;
	private ImageLoader imageLoader;
	/**
	 * Drug image URLs whose load completed; filled only by onLoadingComplete and never cleared, so
	 * it grows for the adapter's lifetime.
	 */
	private HashSet<String> loadedURL;
	/**
	 * Drug image URLs whose load failed, filled by onLoadingFailed; together with loadedURL it
	 * picks the display options in addViewsForHorizontalScrollView.
	 */
	private HashSet<String> loadFailedURL;
	/**
	 * Color for the total amount, resolved once here rather than on every bind.
	 */
	private int red;

	public MyOrderListViewAdapter(MyOrderActivity mContext,
			ArrayList<MyOrderBean> data)
	{
		this.data = data;
		context = mContext;
		inflater = LayoutInflater.from(mContext);
		constants = Constants.instance(mContext);
		imageLoader = ImageLoader.getInstance();
		loadedURL = new HashSet<String>();
		loadFailedURL = new HashSet<String>();
		red = context.getResources().getColor(R.color.base_red3);
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	/**
	 * Returns null for every position; rows read their bean straight from data by position.
	 */
	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;

		// First use of a row: inflate it and cache every child lookup in a ViewHolder stored as
		// the tag, so recycled rows skip findViewById.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_item_my_order,
					null);

			viewHolder.img_item_my_order_pinkage = (ImageView) convertView
					.findViewById(R.id.img_item_my_order_pinkage);
			viewHolder.tv_listview_item_my_order_pharmacyname = (TextView) convertView
					.findViewById(R.id.tv_listview_item_my_order_pharmacyname);
			viewHolder.tv_listview_item_my_order_latest_state = (TextView) convertView
					.findViewById(R.id.tv_listview_item_my_order_latest_state);
			viewHolder.tv_item_my_order_total_money = (TextView) convertView
					.findViewById(R.id.tv_item_my_order_total_money);
			viewHolder.tv_listview_item_my_order_state = (TextView) convertView
					.findViewById(R.id.tv_listview_item_my_order_state);
			viewHolder.btn_listview_item_my_order_confirm = (Button) convertView
					.findViewById(R.id.btn_listview_item_my_order_confirm);
			viewHolder.linearlayout_my_order_prescription_horizontal = (LinearLayout) convertView
					.findViewById(R.id.linearlayout_my_order_prescription_horizontal);
			viewHolder.relative_my_order_state = (RelativeLayout) convertView
					.findViewById(R.id.relative_my_order_state);
			viewHolder.relative_my_order_drugstore = (RelativeLayout) convertView
					.findViewById(R.id.relative_my_order_drugstore);

			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Final because the click listeners below capture it; each bind installs new listeners,
		// replacing those left from the row's previous order.
		final MyOrderBean myOrderBean = data.get(position);

		// 药房
		String pharmacyname = myOrderBean.getPharmacyname();

		// An empty name clears the text explicitly, since a recycled row would otherwise still
		// show the previous order's pharmacy.
		if (Util.isEmpty(pharmacyname))
		{
			viewHolder.tv_listview_item_my_order_pharmacyname.setText("");
		} else
		{
			viewHolder.tv_listview_item_my_order_pharmacyname
					.setText(pharmacyname);
		}

		// 是否配送
		if (myOrderBean.getIsdelivergoods() == 1)
		{
			// Only a value of exactly 1 shows the icon; any other value removes the drawable so a
			// recycled row doesn't keep it.
			viewHolder.img_item_my_order_pinkage
					.setImageResource(R.drawable.ic_pinkage);
		} else
		{
			viewHolder.img_item_my_order_pinkage.setImageDrawable(null);
		}

		// 订单状态
		viewHolder.relative_my_order_state.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// OrderStateActivity receives the order id under the extra key orderid.
				Intent intent = new Intent(context,OrderStateActivity.class);
				intent.putExtra("orderid",myOrderBean.getOrderid());
				context.startActivity(intent);
			}
		});

		// 药店，展示该订单所属药店的具体信息
		viewHolder.relative_my_order_drugstore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The drugstore page gets both the pharmacy id and a full page URL built by
				// appending that id as the pharmacyid query parameter.
				Intent intent = new Intent(context, WebDrugstoreActivity.class);
				intent.putExtra("pharmacyid", myOrderBean.getPharmacyinfoid());

				String drugstore_url = "http://shop.example/yytweb/views/interf/showpharmacy/showpharmacy.jsp?pharmacyid="
						+ myOrderBean.getPharmacyinfoid();
				intent.putExtra("drugstore_url", drugstore_url);

				context.startActivity(intent);
			}
		});

		// 订单状态
		int orderstate = myOrderBean.getOrderstate();

		// 催发货
		if (0 == orderstate)
		{
			// State 0 (awaiting shipment): the button only shows a local snackbar and sends no
			// request.
			viewHolder.btn_listview_item_my_order_confirm.setVisibility(View.VISIBLE);
			viewHolder.btn_listview_item_my_order_confirm.setText("催发货");
			viewHolder.btn_listview_item_my_order_confirm
					.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							SnackbarManager.show(Snackbar
									.with(context)
									.text("小二已经为您催促卖家了...")
									.textColor(Color.parseColor("#ffffffff"))
									.color(Color.parseColor("#82d997"))
									.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
									.position(Snackbar.SnackbarPosition.BOTTOM)
									.backgroundDrawable(
											R.drawable.shape_green_none_corners_border));
						}
					});

			viewHolder.tv_listview_item_my_order_state.setText("待发货");
		}

		// 完成/退货
		if ((1 == orderstate) || (5 == orderstate) || (6 == orderstate)
				|| (7 == orderstate) || (8 == orderstate))
		{
			// States 1 and 5 through 8 share one label and hide the button; GONE also frees its
			// space in the row.
			viewHolder.btn_listview_item_my_order_confirm.setVisibility(View.GONE);

			viewHolder.tv_listview_item_my_order_state.setText("完成/退货");
		}

		// 待付款
		if (2 == orderstate)
		{
			// State 2 (awaiting payment): like state 0, the button only shows a snackbar.
			viewHolder.btn_listview_item_my_order_confirm.setVisibility(View.VISIBLE);
			viewHolder.btn_listview_item_my_order_confirm.setText("去付款");
			viewHolder.btn_listview_item_my_order_confirm
					.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							SnackbarManager.show(Snackbar
									.with(context)
									.text("暂不支持付款...")
									.textColor(Color.parseColor("#ffffffff"))
									.color(Color.parseColor("#82d997"))
									.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
									.position(Snackbar.SnackbarPosition.BOTTOM)
									.backgroundDrawable(
											R.drawable.shape_green_none_corners_border));
						}
					});

			viewHolder.tv_listview_item_my_order_state.setText("待付款");
		}

		// 待收货
		if ((3 == orderstate) || (4 == orderstate))
		{
			// States 3 and 4 (awaiting receipt): the button confirms receipt on the server.
			viewHolder.btn_listview_item_my_order_confirm.setVisibility(View.VISIBLE);
			viewHolder.btn_listview_item_my_order_confirm.setText("确认收货");
			viewHolder.btn_listview_item_my_order_confirm
					.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The request carries the logged-in user's id and token from the
							// activity's app.userBean, plus the order id under the key
							// orderinfo.orderid.
							RequestParams params = new RequestParams();
							params.put("userid",
									context.app.userBean.getUserid());
							params.put("token", context.app.userBean.getToken());

							params.put("orderinfo.orderid",
									myOrderBean.getOrderid());

							HttpUtil.post(
									context,
									"/interf/orderinfo/orderinfo!confirmGoods.a",
									params,
									new BaseJsonHttpResponseHandler<Object>()
									{
										// Returns null so no body is parsed; the handlers below
										// use neither the response object nor the body.
										@Override
										protected Object parseResponse(
												String rawJsonData,
												boolean isFailure)
												throws Throwable
										{
											return null;
										}

										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												String rawJsonResponse,
												Object response)
										{
											// 接口返回确认收货成功
											context.getOrder();
										}

										// Failure reloads too, so after either outcome the list is
										// fetched again from the server rather than updated
										// locally.
										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												Throwable throwable,
												String rawJsonData,
												Object errorResponse)
										{
											context.getOrder();
										}
									});
						}
					});

			viewHolder.tv_listview_item_my_order_state.setText("待收货");
		}

		// 订单最新状态
		String latest_state = myOrderBean.getConfirmremark();

		// An order with no remark yet shows a fixed placeholder message instead of an empty line.
		if (Util.isEmpty(latest_state))
		{
			viewHolder.tv_listview_item_my_order_latest_state.setText("暂无订单消息");
		} else
		{
			viewHolder.tv_listview_item_my_order_latest_state
					.setText(latest_state);
		}

		// 总金额
		int total_money = myOrderBean.getCntmoney();
		// The total is an int formatted with two decimals; for example, 25 becomes 25.00, giving
		// 总金额:￥25.00元.
		DecimalFormat df = new DecimalFormat("#0.00");
		// Offset 4 is the length of the label 总金额:, which is the index of ￥. It is passed with a
		// red TextColorSpan sized by constants.dimens[18].
		viewHolder.tv_item_my_order_total_money.setText(Spanny.spanText("总金额"
				+ ":" + "￥" + df.format(total_money) + "元", 4,
				new TextColorSpan(red, 0, constants.dimens[18])));

		// 处方，每一条订单下的所有处方
		viewHolder.linearlayout_my_order_prescription_horizontal.removeAllViews();
		// The strip was emptied just above because a recycled row still holds the previous order's
		// drug views; without that, each rebind would append to them.
		List<MyOrderBean.MyOrderChildBean> cartChildBeans = data.get(position)
				.getDrugList();

		addViewsForHorizontalScrollView(viewHolder, cartChildBeans);

		return convertView;
	}

	/**
	 * Child views looked up once per inflated row and reused across binds.
	 */
	private static final class ViewHolder
	{
		private ImageView img_item_my_order_pinkage;
		private TextView tv_listview_item_my_order_pharmacyname;
		private TextView tv_listview_item_my_order_latest_state;
		private LinearLayout linearlayout_my_order_prescription_horizontal;
		private TextView tv_item_my_order_total_money;
		private TextView tv_listview_item_my_order_state;
		private Button btn_listview_item_my_order_confirm;
		private RelativeLayout relative_my_order_state;
		private RelativeLayout relative_my_order_drugstore;
	}

	/**
	 * Inflates one child view per drug in beans and appends it to the row's strip in list order;
	 * an empty list leaves the strip empty. Children are built fresh on every bind, so the work
	 * grows with the drug count.
	 */
	private void addViewsForHorizontalScrollView(ViewHolder viewHolder,
			List<MyOrderBean.MyOrderChildBean> beans)
	{
		for (int i = 0; i < beans.size(); i++)
		{
			// 处方
			final MyOrderBean.MyOrderChildBean bean = beans.get(i);

			View container = inflater.inflate(R.layout.listview_item_child_order, null);

			ImageView img_item_child_my_order;
			TextView tv_listview_item_child_my_order_detail;
			TextView tv_listview_item_child_my_order_price;
			TextView tv_item_child_my_order_count;

			img_item_child_my_order = (ImageView) container
					.findViewById(R.id.img_item_child_order);
			tv_listview_item_child_my_order_detail = (TextView) container
					.findViewById(R.id.tv_listview_item_child_order_detail);
			tv_listview_item_child_my_order_price = (TextView) container
					.findViewById(R.id.tv_listview_item_child_order_price);

			tv_item_child_my_order_count = (TextView) container
					.findViewById(R.id.tv_item_child_order_count);

			// 图片
			img_item_child_my_order.setTag(bean);
			// Tapping a drug image opens WebCommonActivity with the action
			// com.zs.yytMobile.activity.drugs and the drug id as a string extra.
			img_item_child_my_order.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent_drug = new Intent(context,
							WebCommonActivity.class);
					intent_drug.putExtra("drugid", bean.getDrugid() + "");
					intent_drug.setAction("com.zs.yytMobile.activity.drugs");

					context.startActivity(intent_drug);
				}
			});

			// The bean's file path is appended to the fixed site root.
			String url = "http://shop.example/yytweb/" + bean.getFilepath();

			// A URL seen before, whether loaded or failed, uses optionsNoStubBiger; a first
			// request uses optionsCommonBiger. Both calls pass this adapter as the listener, which
			// is how the two sets get filled.
			if (loadedURL.contains(url) || loadFailedURL.contains(url))
			{
				imageLoader.displayImage(url, img_item_child_my_order,
						constants.optionsNoStubBiger, this);
			} else
			{
				imageLoader.displayImage(url, img_item_child_my_order,
						constants.optionsCommonBiger, this);
			}

			// 药品名称、规格
			String brandname = bean.getBrandname();
			String drugname = bean.getDrugname();
			String specifications = bean.getSpecifications();

			// Missing parts become empty strings so the joined text never contains null. For
			// example, a missing brand leaves a leading space before the drug name.
			if (Util.isEmpty(brandname))
			{
				brandname = "";
			}

			if (Util.isEmpty(drugname))
			{
				drugname = "";
			}

			if (Util.isEmpty(specifications))
			{
				specifications = "";
			}

			tv_listview_item_child_my_order_detail.setText(brandname + " "
					+ drugname + " " + specifications);

			// 药品价格
			int price = bean.getPrice();

			// A negative price blanks the field; zero or above shows two decimals, so 8 gives
			// ￥8.00元.
			if (price < 0)
			{
				tv_listview_item_child_my_order_price.setText("");
			} else
			{
				DecimalFormat df = new DecimalFormat("#0.00");
				tv_listview_item_child_my_order_price.setText("￥"
						+ df.format(price) + "元");
			}

			// 药品个数
			int count = bean.getNum();

			// A count of zero or less is shown as X1; a count of 3 shows X3.
			if (count <= 0)
			{
				tv_item_child_my_order_count.setText("X1");
			} else
			{
				tv_item_child_my_order_count.setText("X" + count);
			}

			viewHolder.linearlayout_my_order_prescription_horizontal
					.addView(container);
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view)
	{

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason)
	{
		// Recording the failure makes the next bind of this URL use optionsNoStubBiger.
		loadFailedURL.add(imageUri);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	{
		// Recording success makes the next bind of this URL use optionsNoStubBiger.
		loadedURL.add(imageUri);
	}

	/**
	 * Start and cancel change neither set, so a cancelled load is requested with
	 * optionsCommonBiger again on the next bind.
	 */
	@Override
	public void onLoadingCancelled(String imageUri, View view)
	{

	}
}
