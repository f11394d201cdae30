/*
 * Shows the pharmacies passed in by the starting intent both as map markers and as a selectable
 * list, lets the user pick one, and submits a one-key drug purchase order for that pharmacy and
 * the intent's prescription. Tapping a list row toggles that pharmacy's isselect flag. It also
 * stores the pharmacy's id, name and coordinates in activity fields and redraws the markers
 * through addMarkers, so the pick is centred and highlighted. The bottom button only posts the
 * order once selectedPharmacyId holds a real id. Meanwhile a Baidu location client feeds the
 * device position to the map's location layer and centres the map on the first fix.
 */
package com.zs.yytMobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.PharmacyBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.StringUtil;

import java.util.ArrayList;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 一键找药的附近药房地图
 */
public class NearbyDrugStoreOneKeyActivity extends BaseActivity implements
		View.OnClickListener, BaiduMap.OnMarkerClickListener, OnGetGeoCoderResultListener {

	private BaiduMap baiduMap;
	private MapView mapView;
	/**
	 * Pharmacy list from the "druglist" extra; the adapter rows and the markers both read from it,
	 * and each bean's isselect value (1 for selected, anything else for not) decides its icon in
	 * both places.
	 */
	private ArrayList<PharmacyBean> pharmacies;

	/**
	 * Prescription id from the "pid" extra, 0 when the extra is absent; it is sent with the order.
	 */
	private int prescriptionId;
	private LayoutInflater inflater;
	private Button selectButton;
	private PharmacyAdapter adapter;
	private ListView storeList;
	private UiSettings uiSettings;
	private GeoCoder geoCoder;
	private double targetLatitude;
	private double targetLongitude;

	private Handler handler;
	private String selectedName;
	/**
	 * -1 means no pharmacy is chosen; onClick refuses to submit while it holds -1, and deselecting
	 * a row sets it back to -1.
	 */
	private int selectedPharmacyId = -1;
	/**
	 * Set to true on the first list tap and never set back to false in this class, so after any
	 * tap addMarkers keeps using the close zoom and the extra selection marker.
	 */
	private Boolean hasSelection = false;

	LocationClient locationClient;
	private LocationReceiver locationListener = new LocationReceiver();

	/**
	 * Default marker icon; selectedIcon marks the chosen pharmacy. Both are recycled in onDestroy,
	 * after the map view is destroyed.
	 */
	private BitmapDescriptor normalIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);
	private BitmapDescriptor selectedIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding_select);

	/** 是不是第一次定位 */
	boolean firstLocation = true;

	double latitude;// 纬度
	double longitude;// 经度

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_onkey_shopdrug);
		initViews();
	}

	/**
	 * Builds the screen in one pass: binds views, reads the intent extras, attaches the adapter,
	 * draws the initial markers and finally starts periodic location updates.
	 */
	private void initViews() {
		// The user's stored latitude and longitude strings are parsed here when both are present.
		// After a list selection these fields hold the chosen pharmacy's position instead.
		if (app.userBean != null
				&& !StringUtil.isEmpty(app.userBean.getLatitude())
				&& !StringUtil.isEmpty(app.userBean.getLongitude())) {
			latitude = Double.valueOf(app.userBean.getLatitude());
			longitude = Double.valueOf(app.userBean.getLongitude());
		}
		setTitle("选择药房");
		// Registers this activity with the application only when no instance of this class is
		// registered yet, so no duplicate entry is added; onDestroy removes it again.
		if (app.getActivity(NearbyDrugStoreOneKeyActivity.class) == null) {
			app.addActivity(this);
		}
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		setLeftBtnImg(R.drawable.ic_back);

		selectButton = (Button) findView(R.id.btn_to_shopingcard);
		selectButton.setOnClickListener(this);

		storeList = (ListView) findView(R.id.nearby_drugstore_list);

		mapView = (MapView) findViewById(R.id.nearby_drugstore_mapView);
		baiduMap = mapView.getMap();
		// The extras must be read before the adapter is attached, because setting the adapter
		// makes the list call getCount, which reads pharmacies.size().
		pharmacies = getIntent().getParcelableArrayListExtra("druglist");
		prescriptionId = getIntent().getIntExtra("pid", 0);
		inflater = LayoutInflater.from(this);
		adapter = new PharmacyAdapter();
		storeList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		geoCoder = GeoCoder.newInstance();
		uiSettings = baiduMap.getUiSettings();
		uiSettings.setCompassEnabled(false);
		uiSettings.setOverlookingGesturesEnabled(true);
		baiduMap.setOnMarkerClickListener(this);

		// Markers are added only for a non-empty list; otherwise the map shows no pharmacy
		// markers.
		if (pharmacies != null && pharmacies.size() > 0) {
			addMarkers();
		}
		handler = new Handler();
		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);
		// 定位初始化
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a new fix every 1000 ms, so LocationReceiver is called repeatedly rather than
		// once.
		option.setScanSpan(1000);
		locationClient.setLocOption(option);
		locationClient.start();

	}

	@Override
	protected void leftBtnAction() {
		finish();
	}

	@Override
	protected void rightBtnAction() {

	}

	/**
	 * Geocoding callback: a null or failed result shows a short "not found" snackbar. A successful
	 * one stores the found coordinates in targetLatitude and targetLongitude and cancels this
	 * activity's pending HTTP requests.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			SnackbarManager.show(Snackbar
					.with(this)
					.text("抱歉，未能找到结果")
					.textColor(Color.parseColor("#ffffffff"))
					.color(Color.parseColor("#82d997"))
					.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
					.position(Snackbar.SnackbarPosition.BOTTOM)
					.backgroundDrawable(
							R.drawable.shape_green_none_corners_border));
		} else {
			// 地址转换成功
			targetLatitude = result.getLocation().latitude;
			targetLongitude = result.getLocation().longitude;
			HttpUtil.cancelHttpRequests(this, true);
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

	}

	/**
	 * Opens an info window holding the marker's title at the marker's own position with a vertical
	 * offset of 0. Tapping the window hides it again, and returning true marks the click as
	 * handled.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		TextView temp = new TextView(this);
		temp.setGravity(Gravity.CENTER);
		temp.setBackgroundResource(R.drawable.bg_frame);
		temp.setText(marker.getTitle());
		temp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				baiduMap.hideInfoWindow();
			}
		});
		LatLng ll = marker.getPosition();
		InfoWindow mInfoWindow = new InfoWindow(temp, ll, 0);
		baiduMap.showInfoWindow(mInfoWindow);
		return true;
	}

	/**
	 * The map view has to follow the activity lifecycle, so resume and pause are forwarded to it.
	 */
	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();

	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	/**
	 * Releases everything initViews started before the base class teardown runs: location updates
	 * and the location layer, the app's activity entry, pending HTTP requests, the map view, the
	 * geocoder and both marker icons.
	 */
	@Override
	protected void onDestroy() {
		locationClient.stop();
		baiduMap.setMyLocationEnabled(false); // 关闭定位图层
		if (app.getActivity(NearbyDrugStoreOneKeyActivity.class) != null) {
			app.removeActivity(this);
		}
		HttpUtil.cancelHttpRequests(this, true);
		mapView.onDestroy();
		geoCoder.destroy();
		normalIcon.recycle();
		selectedIcon.recycle();
		super.onDestroy();
	}

	/**
	 * Centers the map and then adds one marker per pharmacy. It is called again on every
	 * selection, and each call first clears the overlays already on the map.
	 */
	private void addMarkers() {
		MarkerOptions options;
		// clear removes every overlay, including the previous selection marker, so repeated calls
		// never stack duplicate markers.
		baiduMap.clear();
		// The map is recentred only when the user has stored coordinates, yet it centres on the
		// latitude and longitude fields, which a list pick overwrites. Example: with a maximum
		// zoom of 21, a pick zooms to 19 while the initial view uses 13.
		if (app.userBean != null
				&& !StringUtil.isEmpty(app.userBean.getLongitude())
				&& !StringUtil.isEmpty(app.userBean.getLatitude())) {
			LatLng selfPosition = new LatLng(this.latitude, this.longitude);
			if (hasSelection) {
				baiduMap
						.setMapStatus(MapStatusUpdateFactory
								.newLatLngZoom(new LatLng(this.latitude,
										this.longitude), baiduMap.getMaxZoomLevel() - 2.0F));
				// This marker sits at latitude/longitude. After a pick that is the chosen
				// pharmacy's position, so it is titled with that pharmacy's name.
				options = new MarkerOptions().position(selfPosition)
						.icon(selectedIcon).zIndex(9)
						.title(selectedName);
				baiduMap.addOverlay(options);
			} else {
				baiduMap
						.setMapStatus(MapStatusUpdateFactory
								.newLatLngZoom(new LatLng(this.latitude,
										this.longitude), baiduMap.getMaxZoomLevel() - 8.0F));
			}
		}

		// Each pharmacy's coordinate strings are parsed with Double.valueOf. All markers share
		// zIndex 9 and differ only in icon and title.
		for (PharmacyBean drugStore : pharmacies) {

			LatLng point = new LatLng(
					Double.valueOf(drugStore.getLatitude()),
					Double.valueOf(drugStore.getLongitude()));

			if (drugStore.getIsselect() == 1) {
				options = new MarkerOptions().position(point)
						.icon(selectedIcon).zIndex(9)
						.title(drugStore.getPharmacyname());
			} else {
				options = new MarkerOptions().position(point).icon(normalIcon)
						.zIndex(9).title(drugStore.getPharmacyname());
			}
			baiduMap.addOverlay(options);
		}
	}

	/**
	 * Posts the chosen pharmacy id, the prescription id and the user's id and token. parseResponse
	 * returns null, so onSuccess reads resultCode from the raw response text instead of from the
	 * parsed value.
	 */
	private void submitOrder() {

		RequestParams params = new RequestParams();
		params.put("pharmacyid", selectedPharmacyId);
		params.put("prescriptionid", prescriptionId);
		params.put("userid", app.userBean.getUserid());
		params.put("token", app.userBean.getToken());
		HttpUtil
				.post(this,
						"interf/consultdoctor/consultdoctorAction!consultPurchaseDrug.a",
						params, new BaseJsonHttpResponseHandler<Integer>() {

							@Override
							protected Integer parseResponse(String rawJsonData, boolean isFailure)
									throws Throwable {
								return null;
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString,
									Integer response) {
								int resultCode = JsonUtil
										.getNoteInt(responseString, "resultCode");
								// Only codes 0 and 24 give feedback. Any other code ends
								// silently.
								if (resultCode == 0) {
									SnackbarManager.show(Snackbar
											.with(NearbyDrugStoreOneKeyActivity.this)
											.text("一键购药下单成功")
											.textColor(
													Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(
													Snackbar.SnackbarDuration.LENGTH_SHORT)
											.position(
													Snackbar.SnackbarPosition.BOTTOM)
											.backgroundDrawable(
													R.drawable.shape_green_none_corners_border));
									// The one-second delay keeps the success snackbar on screen
									// before the success page opens with a "from" marker and this
									// activity finishes.
									handler.postDelayed(new Runnable() {

										@Override
										public void run() {
											Intent intent = new Intent(
													NearbyDrugStoreOneKeyActivity.this,
													PlaceOrderSuccessActivity.class);
											intent.putExtra("from",
													"nearbydrugstoreonekeyactivity");
											startActivity(intent);
											NearbyDrugStoreOneKeyActivity.this
													.finish();

										}
									}, 1000);
								} else if (resultCode == 24) {

									SnackbarManager.show(Snackbar
											.with(NearbyDrugStoreOneKeyActivity.this)
											.text("该药店不在营业时间范围内，下单失败，请稍后重试")
											.textColor(
													Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(
													Snackbar.SnackbarDuration.LENGTH_LONG)
											.position(
													Snackbar.SnackbarPosition.BOTTOM)
											.backgroundDrawable(
													R.drawable.shape_green_none_corners_border));

								}

							}

							// An HTTP or network failure gives a long snackbar asking the user to
							// check the network; no retry is made.
							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									String responseString, Integer response) {
								SnackbarManager.show(Snackbar
										.with(NearbyDrugStoreOneKeyActivity.this)
										.text("下单失败，请检查网络后重试")
										.textColor(
												Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(
												Snackbar.SnackbarDuration.LENGTH_LONG)
										.position(
												Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(
												R.drawable.shape_green_none_corners_border));
							}

						});
	}

	/**
	 * Rows come straight from pharmacies by position, and getItemId returns 0 for every row.
	 */
	class PharmacyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pharmacies.size();
		}

		@Override
		public Object getItem(int position) {
			return pharmacies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final PharmacyBean bean = pharmacies.get(position);
			PharmacyViewHolder holder;
			// Holder pattern: each newly inflated row looks up its views once and caches them in
			// its tag, so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new PharmacyViewHolder();
				convertView = inflater.inflate(R.layout.listview_item_drugdetail, null);
				holder.addButton = (ImageButton) convertView
						.findViewById(R.id.btn_item_nearby_drugstore_add);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_item_nearby_drugstore_name);
				holder.priceText = (TextView) convertView
						.findViewById(R.id.tv_item_nearby_drugstore_price);
				holder.distanceText = (TextView) convertView
						.findViewById(R.id.tv_item_nearby_drugstore_distance);
				holder.selectLayout = (LinearLayout) convertView
						.findViewById(R.id.select_drug_ll);

				convertView.setTag(holder);
			} else {
				holder = (PharmacyViewHolder) convertView.getTag();
			}

			holder.nameText.setText(bean.getPharmacyname());
			// Example: a distance of "1234.5" metres gives 123.45, rounds to 123, becomes 123.0f
			// and divides by 100 to show "1.23km".
			float distance;
			// 米换算成公里，保留两位小数
			distance = (float) Math.round(Float.valueOf(bean.getDistance())
					.floatValue() / 10) / 100;
			holder.distanceText.setText(distance + "km");
			holder.priceText.setText(bean.getPrice()+"");
			// The icon is set from the bean's flag every time the row is bound, so a recycled row
			// never keeps another pharmacy's tick.
			if (bean.getIsselect() == 1) {
				holder.addButton.setImageResource(R.drawable.ic_bingo_selected);
			} else {
				holder.addButton
						.setImageResource(R.drawable.ic_bingo_unselected);
			}
			final PharmacyViewHolder finalHolder = holder;
			holder.selectLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping an already selected row clears every flag and the id but leaves the
					// map markers as they were. Tapping any other row clears all flags, selects
					// this one, moves latitude and longitude to it and redraws the markers. Either
					// way, at most one pharmacy is flagged, and selectedName is set in both cases.
					hasSelection = true;
					selectedName = bean.getPharmacyname();
					if (bean.getIsselect() == 1) {
						selectedPharmacyId = -1;
						finalHolder.addButton
								.setImageResource(R.drawable.ic_bingo_unselected);
						bean.setIsselect(0);
						for (int i = 0; i < pharmacies.size(); i++) {
							pharmacies.get(i).setIsselect(0);
						}
						// Rebinding every visible row makes their icons match the cleared flags.
						adapter.notifyDataSetChanged();
					} else {
						for (int i = 0; i < pharmacies.size(); i++) {
							pharmacies.get(i).setIsselect(0);
						}
						selectedPharmacyId = bean.getPharmacyid();
						finalHolder.addButton
								.setImageResource(R.drawable.ic_bingo_selected);
						bean.setIsselect(1);
						// 改变地图上的标点
						latitude = Double.valueOf(bean.getLatitude());
						longitude = Double.valueOf(bean.getLongitude());

						// addMarkers has to run after latitude and longitude are updated, since it
						// centres on them and places the selection marker there.
						addMarkers();
						adapter.notifyDataSetChanged();
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Only the order button is handled; without a pick it shows a prompt instead of posting.
	 */
	@Override
	public void onClick(View view) {
		if (view == selectButton) {
			if (selectedPharmacyId != -1) {
				submitOrder();
			} else {
				SnackbarManager.show(Snackbar
						.with(this)
						.text("请选择一家药店")
						.textColor(Color.parseColor("#ffffffff"))
						.color(Color.parseColor("#82d997"))
						.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
						.position(Snackbar.SnackbarPosition.BOTTOM)
						.backgroundDrawable(
								R.drawable.shape_green_none_corners_border));
			}
		}
	}

	class PharmacyViewHolder {
		private TextView nameText;
		private TextView distanceText;
		private TextView priceText;
		private ImageButton addButton;
		private LinearLayout selectLayout;
	}

	/**
	 * Receives each periodic fix. Every fix updates the location layer, using the fix radius as
	 * accuracy and a fixed direction of 100. Only the first fix animates the map centre to it, so
	 * later fixes do not pull the view away from a chosen pharmacy.
	 */
	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix, or one that arrives without a map view, is dropped.
			if (location == null || NearbyDrugStoreOneKeyActivity.this.mapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			if (firstLocation) {
				firstLocation = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				baiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation location) {

		}

	}

}
