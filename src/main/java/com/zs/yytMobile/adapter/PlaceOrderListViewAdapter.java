/*
 * Builds one list row per pharmacy order on the order-placing screen, showing the pharmacy, a
 * fixed freight charge picked by the free-shipping flag, the order's drugs in a horizontal
 * container and a toggle for spending points on that order. The toggle moves points between
 * rest_score and scoresMap, which is keyed by pharmacy id, and records each row's state in
 * buttonFlag by position. After each move it passes scoresMap to the OnRefreshListener and redraws
 * every row. Tapping a row's modify area stores that row's holder and starts the delivery-info
 * screen for a result through the hosting PlaceOrderActivity, and refreshData later writes into
 * that stored row. The adapter is also the listener for its own drug image loads and remembers
 * which URLs finished or failed.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.ModifyDeliveryInfoActivity;
import com.zs.yytMobile.activity.PlaceOrderActivity;
import com.zs.yytMobile.activity.WebCommonActivity;
import com.zs.yytMobile.activity.WebDrugstoreActivity;
import com.zs.yytMobile.bean.ShoppingCartBean;
import com.zs.yytMobile.bean.ShoppingCartLocalBean;
import com.zs.yytMobile.util.Spanny;
import com.zs.yytMobile.util.TextColorSpan;
import com.zs.yytMobile.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public class PlaceOrderListViewAdapter extends BaseAdapter implements ImageLoadingListener {

	private Context context;

	private LayoutInflater inflater;

	/**
	 * Points spent per order, keyed by the pharmacy id as a string; the toggle adds and removes
	 * entries, and the whole map goes to the listener after each change.
	 */
	private HashMap<String, Integer> scoresMap;
	private OnRefreshListener listener;
	private ArrayList<ShoppingCartLocalBean> data;
	/**
	 * Holder of the row whose modify area was tapped last; null until the first such tap, and
	 * refreshData writes into it.
	 */
	private ViewHolder clickedViewHolder;
	private Constants constants;
	private PlaceOrderActivity activity;
	// 缓存图片
	private ImageLoader imageLoader;
	/**
	 * URLs whose image load completed or failed; filled only by the loader callbacks at the end of
	 * this class and never emptied.
	 */
	private HashSet<String> loadedURL;
	private HashSet<String> loadFailedURL;
	private int red;

	/**
	 * Points still free to spend, in the same hundredths unit as calculateSingleOrderPrice;
	 * lowered when a row's toggle is turned on and raised again when it is turned off.
	 */
	private int rest_score;
	/**
	 * Starting balance; the shown code never changes it, so it only decides whether the points
	 * section is shown at all.
	 */
	private int temp_rest_score;
	/**
	 * Toggle state per row position; true means points are currently applied to that row's order.
	 */
	public SparseBooleanArray buttonFlag;

	public interface OnRefreshListener {
		public void onRefresh(HashMap<String, Integer> map);
	}

	/**
	 * The context is cast to PlaceOrderActivity, so any other Context throws ClassCastException;
	 * data must be non-null, and every row starts with its toggle off.
	 */
	public PlaceOrderListViewAdapter(Context context, ArrayList<ShoppingCartLocalBean> data, int rest_score,
			OnRefreshListener listener) {
		super();
		this.data = data;
		this.context = context;
		this.activity = ((PlaceOrderActivity) context);
		this.scoresMap = new HashMap<>(data.size());
		this.rest_score = rest_score;
		this.temp_rest_score = rest_score;
		this.inflater = LayoutInflater.from(context);

		this.constants = Constants.instance(context);
		this.imageLoader = ImageLoader.getInstance();
		this.loadedURL = new HashSet<>();
		this.loadFailedURL = new HashSet<>();

		this.red = context.getResources().getColor(R.color.base_red3);

		this.buttonFlag = new SparseBooleanArray(data.size());
		initButton();

		this.listener = listener;
	}

	private void initButton() {
		for (int i = 0; i < data.size(); i++) {
			buttonFlag.put(i, false);
		}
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

	/**
	 * Sums price times quantity over the order's drugs and turns it into whole hundredths,
	 * dropping any fraction; for example 12.5 x 2 plus 3.0 x 1 gives 28.0 and returns 2800, which
	 * is the number of points that fully covers the order.
	 */
	private int calculateSingleOrderPrice(HashSet<ShoppingCartBean.ShoppingCartChildBean> drugList) {
		float price = 0f;
		for (ShoppingCartBean.ShoppingCartChildBean shoppingCartBean : drugList) {
			price += shoppingCartBean.getPrice() * shoppingCartBean.getNum();
		}
		return (int) (price * 100);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent; the holder is stored as the view's tag so recycled rows
			// skip the findViewById lookups.
			convertView = inflater.inflate(R.layout.listview_item_place_order, null);
			viewHolder.img_item_place_order_pinkage = (ImageView) convertView
					.findViewById(R.id.img_item_place_order_pinkage);
			// 几号订单
			viewHolder.tv_listview_item_place_order = (TextView) convertView
					.findViewById(R.id.tv_listview_item_place_order);

			// 药店名字
			viewHolder.tv_listview_item_place_order_pharmacyname = (TextView) convertView
					.findViewById(R.id.tv_listview_item_place_order_pharmacyname);

			// 运费
			viewHolder.tv_listview_item_place_order_freight = (TextView) convertView
					.findViewById(R.id.tv_listview_item_place_order_freight);

			// 配送方式
			viewHolder.tv_listview_item_place_order_delivery_method = (TextView) convertView
					.findViewById(R.id.tv_listview_item_place_order_delivery_method);

			// 支付方式
			viewHolder.tv_listview_item_place_order_payment_method = (TextView) convertView
					.findViewById(R.id.tv_listview_item_place_order_payment_method);

			// 积分
			viewHolder.tv_listview_item_place_order_rest_score = (TextView) convertView
					.findViewById(R.id.tv_listview_item_place_order_score);
			viewHolder.listview_item_place_order_img_use = (ImageView) convertView
					.findViewById(R.id.listview_item_place_order_img_use);

			// 放置商品列表的容器
			viewHolder.linearlayout_place_order_prescription_horizontal = (LinearLayout) convertView
					.findViewById(R.id.linearlayout_place_order_prescription_horizontal);

			// 整个积分部分的容器
			viewHolder.linear_place_order_rest_score = (LinearLayout) convertView
					.findViewById(R.id.linear_place_order_score);

			viewHolder.relative_place_order_modify = (RelativeLayout) convertView
					.findViewById(R.id.relative_place_order_modify);
			viewHolder.relative_listview_item_place_order = (RelativeLayout) convertView
					.findViewById(R.id.relative_listview_item_place_order);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 得到订单信息
		final ShoppingCartLocalBean shoppingCartBean = data.get(position);
		final int isdelivergoods = shoppingCartBean.getIsdelivergoods();
		// 设置"包邮"信息
		String freight;
		// A flag of 1 shows the free-shipping icon with freight 0.00; any other value clears the
		// icon, so a recycled row loses the old one, and shows 10.00.
		if (isdelivergoods == 1) {
			viewHolder.img_item_place_order_pinkage.setImageResource(R.drawable.ic_pinkage);
			freight = "0.00";
		} else {
			viewHolder.img_item_place_order_pinkage.setImageDrawable(null);
			freight = "10.00";
		}
		viewHolder.tv_listview_item_place_order_freight
				.setText(Spanny.spanText("运费:￥" + freight + "元", 4, new TextColorSpan(red, 0, constants.dimens[16])));

		// 点击修改订单信息
		final ViewHolder holder = viewHolder;
		// Listeners are replaced on every bind, so a recycled view always acts on its current row
		// and holder.
		viewHolder.relative_place_order_modify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickedViewHolder = holder;
				Intent intent = new Intent(context, ModifyDeliveryInfoActivity.class);
				intent.putExtra("isdelivergoods", isdelivergoods);
				// The hosting activity receives the result; the holder stored above is the one
				// refreshData will update.
				activity.startActivityForResult(intent, 26214);
			}
		});

		// 点击进入药店
		viewHolder.relative_listview_item_place_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebDrugstoreActivity.class);
				intent.putExtra("pharmacyid", shoppingCartBean.getPharmacyid());
				String drugstore_url = "http://www.pharmacy-app.example/appweb/views/interf/showpharmacy/showpharmacy.jsp?pharmacyid="
						+ shoppingCartBean.getPharmacyid();
				intent.putExtra("drugstore_url", drugstore_url);
				context.startActivity(intent);
			}
		});

		// 没积分用,不显示整个积分部分的容器
		if (temp_rest_score <= 0) {

			// Hidden only when the starting balance was zero or less; spending every point later
			// leaves the section visible.
			viewHolder.linear_place_order_rest_score.setVisibility(View.GONE);

		} else {

			viewHolder.linear_place_order_rest_score.setVisibility(View.VISIBLE);

			// 显示还剩多少积分
			viewHolder.tv_listview_item_place_order_rest_score.setText("剩余积分:" + rest_score);

			// 积分使用按钮
			viewHolder.listview_item_place_order_img_use.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Needed points in hundredths; an order costing 28.00 needs 2800.
					int total_need_score = calculateSingleOrderPrice(shoppingCartBean.getDrugList());
					// A row whose toggle is off spends points; a row whose toggle is on gives them
					// back.
					if (!buttonFlag.get(position)) {

						// 积分还有的时候
						if (rest_score > 0) {

							// Set before the split so that both the partial and the full spending
							// paths mark the row as toggled on.
							buttonFlag.put(position, true);

							// 当积分不够的时候,使用所有积分
							if (total_need_score - rest_score > 0) {

								// Balance smaller than the order: with 500 left and 2800 needed,
								// all 500 are recorded for this pharmacy and the balance drops to
								// 0.
								int used_score = rest_score;
								rest_score = 0;
								scoresMap.put("" + shoppingCartBean.getPharmacyid(), used_score);
								listener.onRefresh(scoresMap);
								// The amount used is kept in scoresMap so cancelling can return
								// exactly that much.
								holder.listview_item_place_order_img_use.setTag(used_score);

								// Redraws every row so the others show the new balance and button
								// states.
								notifyDataSetChanged();

							} else {// 积分充足的时候,使用需要抵消的积分

								// Balance covers the order: with 5000 left and 2800 needed, 2800
								// are recorded and 2200 remain.
								rest_score = rest_score - total_need_score;
								scoresMap.put("" + shoppingCartBean.getPharmacyid(), total_need_score);
								listener.onRefresh(scoresMap);
								holder.listview_item_place_order_img_use.setTag(total_need_score);

								notifyDataSetChanged();
							}

						} else {

							// 弹缺积分提示
							SnackbarManager.show(
									Snackbar.with(context).text("您已用完积分").textColor(Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
											.position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(
													R.drawable.shape_green_none_corners_border));

							// 已积分用完,设置不可再点
							holder.listview_item_place_order_img_use.setEnabled(false);

						}
					} else {// 取消抵消

						// Cancelling returns the recorded amount to the pool and drops the pharmacy
						// entry. With no entry, only the flag is cleared.
						buttonFlag.put(position, false);

						// Null when this pharmacy has no recorded amount.
						Integer current_consume_score;
						// 取得之前使用积分数
						current_consume_score = scoresMap.get("" + shoppingCartBean.getPharmacyid());
						if (current_consume_score != null) {
							// Giving back: with 0 left and 500 recorded, the balance becomes 500
							// and the entry is dropped before the listener is told.
							rest_score = rest_score + current_consume_score;
							scoresMap.remove("" + shoppingCartBean.getPharmacyid());
							listener.onRefresh(scoresMap);

							notifyDataSetChanged();

							// 清空使用积分的标记
							holder.listview_item_place_order_img_use.setTag(null);
						}
					}
				}
			});

			// 设置积分按钮状态
			if (buttonFlag.get(position)) {// 积分使用标记
				// A toggled row stays enabled even at a zero balance so it can always be
				// cancelled.
				viewHolder.listview_item_place_order_img_use.setImageResource(R.drawable.ic_bingo_selected);
				// 确保这里可以重新点击
				viewHolder.listview_item_place_order_img_use.setEnabled(true);

			} else {

				// At exactly zero the button stays enabled, so a tap shows the out-of-points
				// snackbar and then disables it until the next rebind enables it again.
				if (rest_score < 0) {
					// 已积分用完,设置不可再点
					viewHolder.listview_item_place_order_img_use.setEnabled(false);
				} else {
					// 确保这里可以重新点击
					viewHolder.listview_item_place_order_img_use.setEnabled(true);
				}
				viewHolder.listview_item_place_order_img_use.setImageResource(R.drawable.ic_bingo_unselected);

			}
		}

		// 几号订单
		int temp = position + 1;
		// Orders are numbered from 1 by their position in the list.
		viewHolder.tv_listview_item_place_order.setText("订单" + temp);

		// 药店名字
		String pharmacyname = shoppingCartBean.getPharmacyname();

		// An empty name is written as blank so a recycled row never keeps the previous pharmacy's
		// name.
		if (Util.isEmpty(pharmacyname)) {
			viewHolder.tv_listview_item_place_order_pharmacyname.setText("");
		} else {
			viewHolder.tv_listview_item_place_order_pharmacyname.setText(pharmacyname);
		}

		// 配送方式
		String delivery_method = "自取";
		// Every bind writes this fixed value, so text put there by refreshData is replaced the
		// next time the row is redrawn.
		viewHolder.tv_listview_item_place_order_delivery_method.setText(delivery_method);
		// 适配商品
		// 这里先清空，否则使用旧布局
		viewHolder.linearlayout_place_order_prescription_horizontal.removeAllViews();

		// The drug list is a HashSet, so the order the items appear in is not fixed.
		HashSet<ShoppingCartBean.ShoppingCartChildBean> cartChildBeans = shoppingCartBean.getDrugList();
		addViewsForHorizontalScrollView(viewHolder, cartChildBeans);

		// 支付方式
		String payment_method = "线下付款";
		// Same as the delivery method: a fixed value is written on every bind.
		if (Util.isEmpty(payment_method)) {
			viewHolder.tv_listview_item_place_order_payment_method.setText("线下付款");
		} else {
			viewHolder.tv_listview_item_place_order_payment_method.setText(payment_method);
		}

		return convertView;
	}

	/**
	 * Updates only the last row whose modify area was tapped, so it must be called after such a
	 * tap, while clickedViewHolder is non-null.
	 */
	public void refreshData(String delivery_method, String pay_method) {

		clickedViewHolder.tv_listview_item_place_order_delivery_method.setText(delivery_method);
		clickedViewHolder.tv_listview_item_place_order_payment_method.setText(pay_method);

	}

	/**
	 * Inflates one child view per drug into the row's horizontal container, which getView empties
	 * first; tapping a drug's image opens its detail page with the drug id and a custom action.
	 */
	private void addViewsForHorizontalScrollView(ViewHolder viewHolder,
			HashSet<ShoppingCartBean.ShoppingCartChildBean> shoppingCartChildBeans) {

		for (final ShoppingCartBean.ShoppingCartChildBean bean : shoppingCartChildBeans) {
			View container = inflater.inflate(R.layout.listview_item_child_order, null);

			ImageView img_item_child_place_order = (ImageView) container.findViewById(R.id.img_item_child_order);
			TextView tv_listview_item_child_place_order_detail = (TextView) container
					.findViewById(R.id.tv_listview_item_child_order_detail);
			TextView tv_listview_item_child_place_order_price = (TextView) container
					.findViewById(R.id.tv_listview_item_child_order_price);
			TextView tv_item_child_place_order_count = (TextView) container
					.findViewById(R.id.tv_item_child_order_count);

			img_item_child_place_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent_drug = new Intent(context, WebCommonActivity.class);
					intent_drug.putExtra("drugid", "" + bean.getDrugid());
					intent_drug.setAction("com.zs.yytMobile.activity.drugs");
					context.startActivity(intent_drug);
				}
			});

			// 显示图片
			String url = "http://www.pharmacy-app.example/appweb/" + bean.getFilepath();

			// The two sets are filled by this adapter's own loader callbacks, so URLs already seen
			// use the no-stub options and the rest use the common options.
			if (loadedURL.contains(url) || loadFailedURL.contains(url)) {
				imageLoader.displayImage(url, img_item_child_place_order, constants.optionsNoStubBiger, this);// 防止加载闪动
			} else {
				imageLoader.displayImage(url, img_item_child_place_order, constants.optionsCommonBiger, this);
			}

			// 药品名称
			String brandname = bean.getBrandname();
			String drugname = bean.getDrugname();
			String specifications = bean.getSpecifications();

			if (Util.isEmpty(brandname)) {
				brandname = "";
			}
			if (Util.isEmpty(drugname)) {
				drugname = "";
			}

			if (Util.isEmpty(specifications)) {
				specifications = "";
			}

			// Missing parts become empty strings, so the separating spaces remain even when a part
			// is absent.
			tv_listview_item_child_place_order_detail.setText(brandname + " " + drugname + " " + specifications);

			// 价格
			float price = bean.getPrice();
			// A negative price leaves the text blank; otherwise it uses two decimals, so 12.5
			// shows as ￥12.50元.
			if (price < 0f) {
				tv_listview_item_child_place_order_price.setText("");
			} else {
				DecimalFormat df = new DecimalFormat("#0.00");
				tv_listview_item_child_place_order_price.setText("￥" + df.format(price) + "元");
			}

			// 数量
			int count = bean.getNum();
			// A quantity of zero or less is shown as X1, while calculateSingleOrderPrice uses the
			// stored quantity.
			if (count <= 0) {
				tv_item_child_place_order_count.setText("X1");
			} else {
				tv_item_child_place_order_count.setText("X" + count);
			}

			// 显示商品信息
			viewHolder.linearlayout_place_order_prescription_horizontal.addView(container);
		}
	}

	/**
	 * Holds a row's child views once they are looked up; stored as the row view's tag.
	 */
	private static final class ViewHolder {

		// 是否包邮
		public ImageView img_item_place_order_pinkage;
		// 订单数
		public TextView tv_listview_item_place_order;
		// 药店名字
		public TextView tv_listview_item_place_order_pharmacyname;
		// 运费
		public TextView tv_listview_item_place_order_freight;
		// 配送方式
		public TextView tv_listview_item_place_order_delivery_method;
		// 支付方式
		public TextView tv_listview_item_place_order_payment_method;

		// 剩余积分
		public TextView tv_listview_item_place_order_rest_score;
		// 用于抵消积分的图片按钮
		public ImageView listview_item_place_order_img_use;

		// 放置商品的容器
		public LinearLayout linearlayout_place_order_prescription_horizontal;
		// 用于放置积分的整个布局
		public LinearLayout linear_place_order_rest_score;
		private RelativeLayout relative_place_order_modify;

		private RelativeLayout relative_listview_item_place_order;

	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	/**
	 * Each failed URL is remembered, so later displays of it use the no-stub options.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		loadFailedURL.add(imageUri);
	}

	/**
	 * Each loaded URL is remembered for the same choice of display options.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

		loadedURL.add(imageUri);

	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}
}
