/*
 * Shows pharmacies near the user on a Baidu map and in a numbered list, and lets the user pick the
 * reference point by GPS, by dragging the map or from a list of nearby addresses. Each of those
 * paths ends in the same 500 m nearby search for "药店", and its results flow through onGetPoiResult
 * into queryJoinData. There a server call maps each Baidu uid to a pharmacy id, and the sorted
 * results become markers and list rows. The fields ll, selectIndex, currentLocationIndex and
 * markerList are shared by the map callbacks and both adapters. markerList must stay index-aligned
 * with the pharmacy adapter, because marker titles and list positions are used interchangeably.
 * The chosen address is saved to preferences in onDestroy and read back in initWidght.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.MyPoiInfo;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.ImageUtil;
import com.zs.yytMobile.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 身边药店：地图与列表显示附近的药店
 */
public class NearPharmacyActivity extends BaseActivity implements OnGetPoiSearchResultListener, BaiduMap.OnMarkerClickListener, AdapterView.OnItemClickListener, View.OnClickListener{
	/**
	 * Base pin bitmaps: the green pair is used for pharmacies with pid > 0, and the "Select" pair
	 * is used for the marker of the selected list row.
	 */
	private Bitmap bdGround;
	private Bitmap bdGroundGreen;
	private Bitmap bdGroundSelect;
	private Bitmap bdGroundGreenSelect;
	/**
	 * Holds currentLocationLat and currentLocationLng as strings, plus currentLocationName. They
	 * are written in onDestroy and parsed in initWidght.
	 */
	private SharedPreferences sp;// 保存当前地址
	private boolean isFirstLoc = true;// 是否首次定位
	private MapView nearpharmacy_mapView;
	private BaiduMap nearpharmacy_mBaiduMap;
	private TextView nearby_drugstore_tv_address;// 地址显示
	private ImageButton nearby_drugstore_img_btn_modify_dropdown;// 地址修改的下拉按钮
	private Button nearby_drugstore_img_btn_modify;

	private LinearLayout nearpharmacy_layout_mylocation;// 我的地址列表
	/**
	 * Screen point of the map centre; it is converted to a LatLng after a drag.
	 */
	private Point mCenterPoint;
	private LocationClient mLocClient;
	private ListView nearpharmacy_listView;
	private PoiSearch mPoiSearch = null;// 地点查询
	private NearPharmacyListViewAdapter adapter;

	public MyLocationListenner myListener = new MyLocationListenner();
	private PoiNearbySearchOption searchOption;
	private Button nearpharmacy_request;
	private ProgressBar nearpharmacy_request_progressbar;
	/**
	 * Map-centre coordinate taken at the last ACTION_UP or ACTION_MOVE of a drag.
	 */
	LatLng currentLatLng;
	/**
	 * Map-centre coordinate captured at ACTION_DOWN. At ACTION_UP it is compared with
	 * currentLatLng to measure how far the map was dragged.
	 */
	LatLng startLatlng = null;
	private ListView nearpharmacy_listView_mylocation;
	/**
	 * Row of the address list that shows the tick in NearLocationListViewAdapter.getView; it is
	 * reset to 0 whenever a new address list is requested.
	 */
	private int currentLocationIndex = 0;
	/**
	 * Saved address text. The reverse-geocode callback matches it against POI addresses to
	 * re-select the user's earlier choice.
	 */
	private String currentLocationName = "";
	private double currentLocationLat;
	private double currentLocationLng;
	private LayoutInflater mInflator;
	/**
	 * Markers in the same order as the pharmacy adapter's rows. onItemClick looks markers up by
	 * list position, so index i must be the marker for row i.
	 */
	private List<Marker> markerList;
	GeoCoder geoCoder;
	private NearLocationListViewAdapter locationadapter;
	private Point startCenterPoint;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_nearpharmacy);
		initWidght();
	}

	/**
	 * Setup runs in this order: read the saved location, bind the views and both adapters,
	 * configure the map and its listeners, start the location client, and create the PoiSearch.
	 * The location, drag and address-list callbacks all call mPoiSearch.searchNearby, so it must
	 * be assigned before any of them runs.
	 */
	private void initWidght() {
		geoCoder = GeoCoder.newInstance();
		sp = getSharedPreferences("currentLocationInfo", MODE_PRIVATE);
		// With nothing saved, the default "0" gives 0.0 for both coordinates. The first fix is
		// then far more than 1000 m from (0,0), so MyLocationListenner uses the GPS position.
		currentLocationLat = Double.valueOf(sp.getString("currentLocationLat", "0"));
		currentLocationLng = Double.valueOf(sp.getString("currentLocationLng", "0"));
		currentLocationName = sp.getString("currentLocationName", "");
		markerList = new ArrayList<>();
		mInflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		setTitle("身边药店");
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		setLeftBtnImg(R.drawable.ic_back);

		bdGround = ImageUtil.drawableToBitmap(getResources().getDrawable(R.drawable.icon_gcoding));
		bdGroundGreen = ImageUtil.drawableToBitmap(getResources().getDrawable(R.drawable.icon_gcoding_green));
		bdGroundSelect = ImageUtil.drawableToBitmap(getResources().getDrawable(R.drawable.icon_gcoding_select));
		bdGroundGreenSelect = ImageUtil.drawableToBitmap(getResources().getDrawable(R.drawable.icon_gcoding_green_select));
		
		// 界面版块实例化
		nearby_drugstore_tv_address = (TextView) findView(R.id.nearby_drugstore_tv_address);
		nearby_drugstore_img_btn_modify = (Button) findView(R.id.nearby_drugstore_img_btn_modify);
		nearby_drugstore_img_btn_modify_dropdown = (ImageButton) findView(R.id.nearby_drugstore_img_btn_modify_dropdown);
		
		nearpharmacy_mapView = (MapView) findView(R.id.nearpharmacy_mapView);
		nearpharmacy_layout_mylocation = (LinearLayout) findView(R.id.nearpharmacy_layout_mylocation);
		// Initial centre point; it is refreshed on each ACTION_UP and ACTION_MOVE.
		mCenterPoint = nearpharmacy_mapView.getMap().getMapStatus().targetScreen;
		nearpharmacy_listView = (ListView) findView(R.id.nearpharmacy_listView);
		nearpharmacy_request = (Button) findView(R.id.nearpharmacy_request);
		nearpharmacy_request_progressbar = (ProgressBar) findView(R.id.nearpharmacy_request_progressbar);
		nearpharmacy_request.setOnClickListener(this);
		nearpharmacy_listView_mylocation = (ListView) findView(R.id.nearpharmacy_listView_mylocation);

		// List视图
		adapter = new NearPharmacyListViewAdapter(this, android.R.layout.simple_list_item_1);
		locationadapter = new NearLocationListViewAdapter(this, android.R.layout.simple_list_item_1);
		nearpharmacy_listView.setAdapter(adapter);
		nearpharmacy_listView_mylocation.setAdapter(locationadapter);
		nearpharmacy_listView_mylocation.setOnItemClickListener(this);
		nearpharmacy_listView.setOnItemClickListener(this);
		
		nearby_drugstore_img_btn_modify.setOnClickListener(this);
		nearby_drugstore_img_btn_modify_dropdown.setOnClickListener(this);

		// 地图初始化
		nearpharmacy_mBaiduMap = nearpharmacy_mapView.getMap();
		// Fixed zoom level 16; nothing in this class changes it afterwards.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
		nearpharmacy_mBaiduMap.setMapStatus(msu);
		nearpharmacy_mBaiduMap.setMyLocationEnabled(true);
		nearpharmacy_mBaiduMap.setOnMarkerClickListener(this);
		// 根据定位结果,添加地址信息.
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result != null 
						&&result.error!= SearchResult.ERRORNO.NO_ERROR) {

				}
			}

			// A null or failed result only shows a toast and leaves the previous address list in
			// place. A successful result with a null POI list changes nothing, not even the
			// address text.
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result != null 
						&& result.error == SearchResult.ERRORNO.NO_ERROR) {
					if (result.getPoiList() != null) {
						System.out.println("反地理编码查询结果回调函数："+result.getPoiList().size());
						nearby_drugstore_tv_address.setText(result.getAddress());
						List<PoiInfo> list = result.getPoiList();
						currentLocationIndex = 0;
						locationadapter.clear();
						// i holds the adapter count before each add. Because add drops repeated
						// addresses, the test i < getCount() is true only when p was actually
						// appended, at index i. Example: p0 (new) takes index 0, so i becomes 1.
						// p1 repeats p0's address, so the count stays 1 and 1 < 1 fails, meaning
						// no reselect. p2 (new) makes the count 2, and 1 < 2 matches at index 1.
						int i = 0;
						for(PoiInfo p:list){
							locationadapter.add(p);
							if(p.address.equals(currentLocationName) && i < locationadapter.getCount()){
								currentLocationIndex = i;
								currentLocationLat = p.location.latitude;
								currentLocationLng = p.location.longitude;
							}
							i = locationadapter.getCount();
						}
						// With no saved name, the first address is adopted when the POI list
						// is non-empty.
						if(currentLocationName.equals("") && !list.isEmpty()){
							currentLocationName = list.get(0).address;
							currentLocationLat = list.get(0).location.latitude;
							currentLocationLng = list.get(0).location.longitude;
						}
						// Redraws the rows so the tick appears at currentLocationIndex.
						locationadapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(NearPharmacyActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
				}
			}

		};
		geoCoder.setOnGetGeoCodeResultListener((OnGetGeoCoderResultListener) listener);
		
		
		// Drag handling. On DOWN the map centre is recorded. On MOVE the location icon follows the
		// centre. On UP, if the centre moved at least 10 m, the new centre becomes ll and both a
		// reverse geocode and a new pharmacy search are started.
		nearpharmacy_mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener(){

			@Override
			public void onTouch(MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					startCenterPoint = nearpharmacy_mapView.getMap().getMapStatus().targetScreen;
					startLatlng = nearpharmacy_mBaiduMap.getProjection().fromScreenLocation(startCenterPoint);
					System.out.println("down:"+startLatlng);
				}
				if(event.getAction()==MotionEvent.ACTION_UP){
					mCenterPoint = nearpharmacy_mapView.getMap().getMapStatus().targetScreen;
					if(mCenterPoint==null){
						return;
					}
					currentLatLng = nearpharmacy_mBaiduMap.getProjection().fromScreenLocation(mCenterPoint);
					// 设置定位图标
					System.out.println("up:"+currentLatLng);
					// Distance in metres between the centres before and after the drag.
					double dis =DistanceUtil.getDistance(startLatlng, currentLatLng);
					System.out.println("dis:"+dis);
					// Example: a drag of 8 m returns here, so taps and tiny nudges never trigger a
					// new search.
					if(Math.abs(dis)<10){
						return;
					}
					// ll is the reference point for the "距离" labels in the pharmacy list, so the
					// distances are measured from the dragged-to centre.
					ll = currentLatLng;
					
					MyLocationData locData = new MyLocationData.Builder().direction(100).latitude(currentLatLng.latitude).longitude(currentLatLng.longitude).build();
					nearpharmacy_mBaiduMap.setMyLocationData(locData);
					// 设置图片为动画效果,并居于地图中央！
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentLatLng);
					nearpharmacy_mBaiduMap.animateMapStatus(u);
					// 反地理编码查询结果回调函数
					geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(currentLatLng));
					// The reverse-geocode reply arrives later through the listener above. Until
					// then the tick moves to the first row of the old list.
					currentLocationIndex = 0;
					locationadapter.notifyDataSetChanged();
					// 地点查询
					searchOption = new PoiNearbySearchOption();
					System.out.println("searchOption2:"+currentLatLng);
					searchOption.location(currentLatLng);
					searchOption.keyword("药店");
					searchOption.sortType(PoiSortType.distance_from_near_to_far);
					searchOption.pageNum(0);
					searchOption.pageCapacity(50);
					searchOption.radius(500);
					// searchNearby returns whether the request was sent. The results come back
					// through onGetPoiResult.
					System.out.println("searchNearby:"+mPoiSearch.searchNearby(searchOption));
				}
				// While dragging, only the location icon and the map centre are updated. No search
				// runs until ACTION_UP.
				if(event.getAction()==MotionEvent.ACTION_MOVE){
					mCenterPoint = nearpharmacy_mapView.getMap().getMapStatus().targetScreen;
					if(mCenterPoint!=null){
						currentLatLng = nearpharmacy_mBaiduMap.getProjection().fromScreenLocation(mCenterPoint);
						// 设置定位图标
						MyLocationData locData = new MyLocationData.Builder().direction(100).latitude(currentLatLng.latitude).longitude(currentLatLng.longitude).build();
						nearpharmacy_mBaiduMap.setMyLocationData(locData);
						// 设置图片为动画效果,并居于地图中央！
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentLatLng);
						nearpharmacy_mBaiduMap.animateMapStatus(u);
					}
				}
			}
		});
		
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// 地点查询初始化
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
	}


	/**
	 * 左侧按钮动作
	 */
	@Override
	protected void leftBtnAction() {
		// Back button on the title bar closes the screen.
		this.finish();
	}

	/**
	 * 右侧按钮动作
	 */
	@Override
	protected void rightBtnAction() {
		// Title-bar right action shows or hides the pharmacy list.
		if (nearpharmacy_listView.getVisibility() == View.GONE) {
			nearpharmacy_listView.setVisibility(View.VISIBLE);
		} else {
			nearpharmacy_listView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Coordinates are stored as strings via string concatenation, and initWidght reads them
		// back with Double.valueOf.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("currentLocationLat", ""+currentLocationLat);
		editor.putString("currentLocationLng", ""+currentLocationLng);
		editor.putString("currentLocationName", currentLocationName);
		editor.commit();
		// SDK objects are released before the map view is destroyed and cleared.
		// MyLocationListenner checks nearpharmacy_mapView for null before touching the map.
		mLocClient.stop();
		geoCoder.destroy();
		mPoiSearch.destroy();
		nearpharmacy_mBaiduMap.setMyLocationEnabled(false);
		nearpharmacy_mapView.onDestroy();
		nearpharmacy_mapView = null;
		// Frees the two base pin bitmaps held for the lifetime of the screen.
		bdGround.recycle();//回收运行过程中的图片占用的内存
		bdGroundGreen.recycle();
		super.onDestroy();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// The progress bar is hidden even when the fix is null. The listener is dropped at
			// once, so the refresh button in onClick has to register a new one to get another fix.
			nearpharmacy_request_progressbar.setVisibility(View.GONE);
			mLocClient.unRegisterLocationListener(myListener);
			if (location == null || nearpharmacy_mapView == null) {
				return;
			}
			nearby_drugstore_tv_address.setText(location.getAddrStr());
			LatLng ll1 = new LatLng(location.getLatitude(), location.getLongitude());
			LatLng ll2 = new LatLng(currentLocationLat, currentLocationLng);
			MyLocationData locData;
			// If the fix is within 1000 m of the saved address, the saved address wins. Example: a
			// fix 300 m from the saved point keeps the saved point, while one 2 km away moves to
			// the GPS position.
			if(DistanceUtil.getDistance(ll1, ll2)<1000){
				locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(currentLocationLat).longitude(currentLocationLng).build();
				// ll becomes both the search centre and the origin for list distances.
				ll = new LatLng(currentLocationLat, currentLocationLng);
			}else{
				locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
				ll = new LatLng(location.getLatitude(), location.getLongitude());
			}
			nearpharmacy_mBaiduMap.setMyLocationData(locData);
			/**
			 * 设置图片为动画效果,并居于地图中央！
			 */
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			nearpharmacy_mBaiduMap.animateMapStatus(u);
			
			/**
			 * 地点查询
			 */
			System.out.println("searchOption3:"+ll);
			searchOption = new PoiNearbySearchOption();
			searchOption.location(ll);
			searchOption.keyword("药店");
			searchOption.sortType(PoiSortType.distance_from_near_to_far);
			searchOption.pageNum(0);
			searchOption.pageCapacity(50);
			searchOption.radius(500);
			System.out.println("searchNearby:"+mPoiSearch.searchNearby(searchOption));
			
			/**
			 * 反地理编码查询
			 */
			boolean geoCoder_result=geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
			System.out.println("geoCoder:"+geoCoder_result);

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		System.out.println("查找药店");
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(NearPharmacyActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		} else {
			RelativeLayout info= (RelativeLayout) mInflator.inflate(R.layout.act_nearpharmacy_listview_infowindow, null);
			// 药店名称
			TextView near_pharmacy_pharmacyname = (TextView) info.findViewById(R.id.near_pharmacy_pharmacyname);
			// 药店地址
			TextView near_pharmacy_pharmacyaddress = (TextView) info.findViewById(R.id.near_pharmacy_pharmacyaddress);
			// 药店电话
			TextView near_pharmacy_pharmacyphone = (TextView) info.findViewById(R.id.near_pharmacy_pharmacyphone);
			near_pharmacy_pharmacyname.setText(result.getName());
			near_pharmacy_pharmacyaddress.setText(result.getAddress());
			//创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
			InfoWindow mInfoWindow;
			if(!Util.isEmpty(result.getTelephone())){
				near_pharmacy_pharmacyphone.setText(result.getTelephone());
				//创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
				mInfoWindow  = new InfoWindow(BitmapDescriptorFactory.fromView(info), result.getLocation(), -47,new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + result.getTelephone()));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
			}else{
				near_pharmacy_pharmacyphone.setVisibility(View.GONE);
				//创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
				mInfoWindow  = new InfoWindow(BitmapDescriptorFactory.fromView(info), result.getLocation(), -47,null);
			}
			//显示InfoWindow
			nearpharmacy_mBaiduMap.showInfoWindow(mInfoWindow);
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		try{  
			mPoiSearch.hashCode();
			System.out.println("onGetPoiResult:"+result.error+" "+SearchResult.ERRORNO.NO_ERROR);
			
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				List<PoiInfo> list = result.getAllPoi();
				int i = 0;
				String uidList = "";
				// All overlays are removed before new results are drawn, so markers and info
				// windows from the previous search disappear.
				nearpharmacy_mBaiduMap.clear();
				//拼接百度uid列表，用于查询药店id
				for(PoiInfo poi:list){
					uidList += poi.uid+",";
					i++;
				}
				queryJoinData(list, uidList);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
	/**
	 * Asks the server which of the Baidu POIs are known pharmacies. It then pairs reply entry i
	 * with POI i, sorts, draws numbered markers and refills the pharmacy list. Only onSuccess
	 * updates the screen; a failure leaves the cleared map empty.
	 */
	private void queryJoinData(final List<PoiInfo> list, String uid) {
		RequestParams params = new RequestParams();
		params.put("baiduidstr", uid);
		HttpUtil.post(this, "/interf/pharmacy/pharmacy!getPharmacyIdByBaiduid.a", params, new BaseJsonHttpResponseHandler<Object>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
				try{
					// 药店id
					String[] data = JsonUtil.getNoteJson(rawJsonResponse, "resultObj").split(",");
					List<String> joinyytArray = new ArrayList<String>();
					for(String d : data){
						joinyytArray.add(d);
					}
					List<MyPoiInfo> mylist = new ArrayList<MyPoiInfo>();
					for(int i =0;i<list.size();i++){
						MyPoiInfo minfo = new MyPoiInfo();
						minfo.setPoiInfo(list.get(i));
						minfo.updatePharmacy(joinyytArray.get(i));
						mylist.add(minfo);
					}
					// Sorts by pid, highest first, so rows with pid > 0 come before the rest.
					// Collections.sort is stable, so rows with equal pid keep the search's
					// nearest-first order.
					Collections.sort(mylist, new Comparator<MyPoiInfo>() {
						@Override
						public int compare(MyPoiInfo lhs, MyPoiInfo rhs) {
							return lhs.getPid()>rhs.getPid()?-1:(lhs.getPid()<rhs.getPid()?1:0);
						}
					});
					int i =0;
					// zIndex starts at 1000 and drops by one per marker, giving 1000, 999 and so
					// on in list order.
					int index = 1000;
					markerList.clear();
					// 循环添加覆盖物
					for(MyPoiInfo poi:mylist){
						// 创建marker变量
						Bitmap markericon;
						// 设置网点marker的显示标记
						if(poi.getPid()>0){
							// Green pin for pid > 0, plain pin otherwise. i+1 is passed so the
							// icon carries the same 1-based number as the list row.
							markericon = ImageUtil.createIndexMarkerIcon(NearPharmacyActivity.this, bdGroundGreen, i+1,1);
						}else{
							markericon = ImageUtil.createIndexMarkerIcon(NearPharmacyActivity.this, bdGround,i+1,1);
						}
						BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(markericon);
						try {
							// 添加marker选项
							MarkerOptions ooA = new MarkerOptions().position(poi.getPoiInfo().location).icon(bitmapDescriptor).zIndex(index--).draggable(true);
							Bundle databundle = new Bundle();
							databundle.putString("uid", poi.getPoiInfo().uid);
							ooA.extraInfo(databundle);
							// 设置标记信息窗口标题
							ooA.title(i+"");
							// 添加marker
							Marker marker = (Marker) (nearpharmacy_mBaiduMap.addOverlay(ooA));
							// 添加
							markerList.add(marker);
						} catch (Exception e) {
							e.printStackTrace();
						}
						i++;
					} 
					// 数据传送
					selectIndex = -1;
					adapter.clear();
					adapter.addAll(mylist);
					adapter.notifyDataSetChanged();
				}catch (Exception e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String rawJsonData, Object errorResponse) {
				throwable.printStackTrace();
			}

			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// Always returns null. onSuccess reads rawJsonResponse directly instead of the
				// parsed object.
				return null;
			}
		});
	}

	/**
	 * 附近点列表项缓存类,布局中的各个子控件
	 */
	static final class NearLocationViewHolder {
		public TextView address;
		public ImageView select;
	}

	/**
	 * 药店列表项缓存类,布局中的各个子控件
	 */
	static final class NearPharmacyViewHolder {
		TextView near_pharmacy_pharmacyname;//药店名称
		TextView near_pharmacy_pharmacyaddress;//药店地址
		TextView near_pharmacy_pharmacyphone;//药店电话
		ImageView near_pharmacy_pharmacyphone_btn;//拨打电话的按钮
		TextView near_pharmacy_pharmacyphone_distance;//药店距离
	}

	/**
	 * 附近药店列表适配器
	 * 
	 */
	
	public class NearPharmacyListViewAdapter extends ArrayAdapter<MyPoiInfo> {

		private List<MyPoiInfo> list;
		private LayoutInflater mInflater;

		public NearPharmacyListViewAdapter(Context context, int resource) {
			super(context, resource);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			list = new ArrayList<MyPoiInfo>();
		}

		@Override
		public void add(MyPoiInfo object) {
			super.add(object);
			list.add(object);
		}
		
		@Override
		public void addAll(MyPoiInfo... items) {
			super.addAll(items);
			for(MyPoiInfo item:items){
				list.add(item);
			}
		}
		
		@Override
		public void addAll(Collection<? extends MyPoiInfo> collection) {
			super.addAll(collection);
			for(MyPoiInfo item:collection){
				list.add(item);
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			NearPharmacyViewHolder holder;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.act_nearpharmacy_listview_item, parent, false);
			} else {
				view = convertView;
			}
			// The tag is set at the end of getView, so a freshly inflated row has no holder yet
			// and gets one here.
			holder = (NearPharmacyViewHolder) view.getTag();
			if (holder == null) {
				holder = new NearPharmacyViewHolder();
				holder.near_pharmacy_pharmacyname = (TextView) view.findViewById(R.id.near_pharmacy_pharmacyname);
				holder.near_pharmacy_pharmacyaddress = (TextView) view.findViewById(R.id.near_pharmacy_pharmacyaddress);
				holder.near_pharmacy_pharmacyphone = (TextView) view.findViewById(R.id.near_pharmacy_pharmacyphone);
				holder.near_pharmacy_pharmacyphone_btn = (ImageView) view.findViewById(R.id.near_pharmacy_pharmacyphone_btn);
				holder.near_pharmacy_pharmacyphone_distance = (TextView) view.findViewById(R.id.near_pharmacy_pharmacyphone_distance);
			}
			// The selected row gets a highlighted background and green name. Every other row is
			// reset to white and black, because recycled views may carry the old highlight.
			if(selectIndex==position){
				view.setBackgroundResource(R.color.nearpharmacy_adapter_select);
				holder.near_pharmacy_pharmacyname.setTextColor(getResources().getColor(R.color.lightgreen));
			}else{
				view.setBackgroundResource(R.color.white);
				holder.near_pharmacy_pharmacyname.setTextColor(getResources().getColor(R.color.base_black));
			}
			// Straight-line metres from ll to the pharmacy, truncated. Example: 123.9 m is shown
			// as "距离:123米".
			int dis = Double.valueOf(DistanceUtil.getDistance(ll, getItem(position).getPoiInfo().location)).intValue();
			holder.near_pharmacy_pharmacyphone_distance.setText("距离:"+dis+"米");
			// The 1-based number matches the number passed for the marker icon at the same
			// position.
			holder.near_pharmacy_pharmacyname.setText((position+1)+","+getItem(position).getPoiInfo().name);
			// Only the selected row expands to show the address. The phone line and dial button
			// appear only when phoneNum is not empty.
			if(selectIndex==position){
				holder.near_pharmacy_pharmacyaddress.setVisibility(View.VISIBLE);
				holder.near_pharmacy_pharmacyaddress.setText("地址:" + getItem(position).getPoiInfo().address);
				if(Util.isEmpty(getItem(position).getPoiInfo().phoneNum)){
					holder.near_pharmacy_pharmacyphone.setVisibility(View.GONE);
					holder.near_pharmacy_pharmacyphone_btn.setVisibility(View.GONE);
				}else{
					holder.near_pharmacy_pharmacyphone.setVisibility(View.VISIBLE);
					holder.near_pharmacy_pharmacyphone_btn.setVisibility(View.VISIBLE);
					holder.near_pharmacy_pharmacyphone.setText("电话:" + getItem(position).getPoiInfo().phoneNum);
					holder.near_pharmacy_pharmacyphone_btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PoiInfo info = getItem(position).getPoiInfo();
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.phoneNum));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					});
				}
				// For pid > 0 the cooperation badge is shown. The pinkage badge needs getSend() >
				// 0 and either getDistance() == 0 or getDistance() greater than the displayed
				// distance. Example: with getDistance() 3000 and dis 800 it is shown; with dis
				// 3500 it is hidden.
				if(getItem(position).getPid()>0){
					view.findViewById(R.id.near_pharmacy_img_cooperation).setVisibility(View.VISIBLE);
					if(getItem(position).getSend()>0){
						if(getItem(position).getDistance()==0){
							view.findViewById(R.id.near_pharmacy_img_pinkage).setVisibility(View.VISIBLE);
						}else if(getItem(position).getDistance()>dis){
							view.findViewById(R.id.near_pharmacy_img_pinkage).setVisibility(View.VISIBLE);
						}else{
							view.findViewById(R.id.near_pharmacy_img_pinkage).setVisibility(View.GONE);
						}
					}else{
						view.findViewById(R.id.near_pharmacy_img_pinkage).setVisibility(View.GONE);
					}
					view.findViewById(R.id.near_pharmacy_pharmacydetail_btn).setVisibility(View.VISIBLE);
					view.findViewById(R.id.near_pharmacy_pharmacydetail_btn).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(NearPharmacyActivity.this, WebDrugstoreActivity.class);
							// Opens the pharmacy's web page, passing the pid both as the
							// pharmacyid query parameter and as an extra.
							String drugstore_url = "http://www.app-server.example/appweb/views/interf/showpharmacy/showpharmacy.jsp?pharmacyid=" + adapter.getItem(position).getPid();
							intent.putExtra("drugstore_url", drugstore_url);
							intent.putExtra("pharmacyid", adapter.getItem(position).getPid());
							startActivity(intent);
						}
					});
				}else{
					view.findViewById(R.id.near_pharmacy_img_cooperation).setVisibility(View.GONE);
					view.findViewById(R.id.near_pharmacy_img_pinkage).setVisibility(View.GONE);
					view.findViewById(R.id.near_pharmacy_pharmacydetail_btn).setVisibility(View.GONE);
				}
			}else{
				if(getItem(position).getPid()>0){
					view.findViewById(R.id.near_pharmacy_img_cooperation).setVisibility(View.VISIBLE);
					if(getItem(position).getSend()>0){
						if(getItem(position).getDistance()==0){
							view.findViewById(R.id.near_pharmacy_img_pinkage).setVisibility(View.VISIBLE);
						}else if(getItem(position).getDistance()>dis){
							view.findViewById(R.id.near_pharmacy_img_pinkage).setVisibility(View.VISIBLE);
						}else{
							view.findViewById(R.id.near_pharmacy_img_pinkage).setVisibility(View.GONE);
						}
					}else{
						view.findViewById(R.id.near_pharmacy_img_pinkage).setVisibility(View.GONE);
					}
				}else{
					view.findViewById(R.id.near_pharmacy_img_cooperation).setVisibility(View.GONE);
					view.findViewById(R.id.near_pharmacy_img_pinkage).setVisibility(View.GONE);
				}
				view.findViewById(R.id.near_pharmacy_pharmacydetail_btn).setVisibility(View.GONE);
				view.findViewById(R.id.near_pharmacy_pharmacyaddress).setVisibility(View.GONE);
				view.findViewById(R.id.near_pharmacy_pharmacyphone).setVisibility(View.GONE);
				view.findViewById(R.id.near_pharmacy_pharmacyphone_btn).setVisibility(View.GONE);
			}
			view.setTag(holder);
			return view;

		}
		@Override
		public void clear() {
			super.clear();
			list.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * 附近点列表适配器
	 * 
	 */
	public class NearLocationListViewAdapter extends ArrayAdapter<PoiInfo> {
	
		private List<PoiInfo> list;
		private LayoutInflater mInflater;
	
		public NearLocationListViewAdapter(Context context, int resource) {
			super(context, resource);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			list = new ArrayList<PoiInfo>();
		}
	
		@Override
		public void add(PoiInfo object) {
			// The duplicate check compares addresses with equals. Two POIs with the same address
			// but different names count as duplicates.
			for(PoiInfo p :list){
				if(p.address.equals(object.address)){
					return;
				}
			}
			super.add(object);
			list.add(object);
		}
		
		@Override
		public void addAll(PoiInfo... items) {
			super.addAll(items);
			for(PoiInfo item:items){
				boolean b = false;
				for(PoiInfo p :list){
					if(p.address.equals(item.address)){
						b = true;
						break;
					}
				}
				if(!b)list.add(item);
			}
		}
		
		@Override
		public void addAll(Collection<? extends PoiInfo> collection) {
			super.addAll(collection);
			for(PoiInfo item:collection){
				boolean b = false;
				for(PoiInfo p :list){
					if(p.address.equals(item.address)){
						b = true;
						break;
					}
				}
				if(!b)list.add(item);
			}
		}
	
		@Override
		public int getCount() {
			return list.size();
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			NearLocationViewHolder holder;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.act_nearpharmacy_listview_location_item, parent, false);
			} else {
				view = convertView;
			}
	
			holder = (NearLocationViewHolder) view.getTag();
			if (holder == null) {
				holder = new NearLocationViewHolder();
				holder.address = (TextView) view.findViewById(R.id.address);
				holder.select = (ImageView) view.findViewById(R.id.select);
			}
			holder.address.setText(getItem(position).address);
			// Only the row at currentLocationIndex shows the tick. INVISIBLE rather than GONE
			// keeps the row layout the same width.
			if (currentLocationIndex==position) {
				holder.select.setVisibility(View.VISIBLE);
			} else {
				holder.select.setVisibility(View.INVISIBLE);
			}
			view.setTag(holder);
			return view;
		}
	
		@Override
		public void clear() {
			list.clear();
			super.clear();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		String title = marker.getTitle();
		if(!Util.isEmpty(title)){
			System.out.println("onMarkerClick");
			int index = Integer.valueOf(title);
			// Passes a newly built row view for position index, so onItemClick receives a valid
			// view even when that row is off screen.
			nearpharmacy_listView.performItemClick(adapter.getView(index, null, null),index,nearpharmacy_listView.getItemIdAtPosition(index));
			nearpharmacy_listView.setSelection(index);
			return true;
		}
		return false;
	}
	/**
	 * Position of the selected pharmacy row; -1 means none. It is reset whenever new results
	 * arrive.
	 */
	private int selectIndex = -1;
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		if(parent==nearpharmacy_listView){
			int oldSelectIndex = selectIndex;
			selectIndex = position;
			adapter.notifyDataSetChanged();
			// The previously selected marker is replaced by a fresh one with the normal icon,
			// added at the same index, so markerList stays aligned with adapter positions. The
			// bounds test skips this when nothing was selected (-1).
			if(oldSelectIndex>=0&&oldSelectIndex<markerList.size()){
				// 获取marker对象
				Marker mo = markerList.get(oldSelectIndex);
				// pid大于0的为合作药店，图标不同
				Bitmap markericon;
				if(adapter.getItem(oldSelectIndex).getPid()>0){
					markericon = ImageUtil.createIndexMarkerIcon(NearPharmacyActivity.this, bdGroundGreen, oldSelectIndex+1,1);
				}else{
					markericon = ImageUtil.createIndexMarkerIcon(NearPharmacyActivity.this, bdGround,oldSelectIndex+1,1);
				}
				// 创建BitmapDescriptor对象，设置图片
				BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(markericon);
				// 修改marker图标，采用先删除后增加的方式，修改
				// 删除marker
				mo.remove();
				// 把原来的删除
				markerList.remove(oldSelectIndex);
				// 添加marker选项处理，和之前的初始化代码一样
				MarkerOptions ooA = new MarkerOptions().position(adapter.getItem(oldSelectIndex).getPoiInfo().location).icon(bitmapDescriptor).zIndex(1000).draggable(true);
				Bundle databundle = new Bundle();
				databundle.putString("uid", adapter.getItem(oldSelectIndex).getPoiInfo().uid);
				ooA.extraInfo(databundle);
				// 设置标记信息窗口标题
				ooA.title(oldSelectIndex+"");
				// 添加修改后的marker和重新加入显示数据列表
				Marker marker = (Marker) (nearpharmacy_mBaiduMap.addOverlay(ooA));
				// Inserting at oldSelectIndex, rather than appending, keeps marker i paired with
				// row i.
				markerList.add(oldSelectIndex, marker);
			}
			
			
			// The new selection gets the "Select" pin variant, rebuilt the same way, and is put
			// back at selectIndex.
			Marker mo = markerList.get(selectIndex);
			// pid大于0的为合作药店，图标不同
			Bitmap markericon;
			if(adapter.getItem(selectIndex).getPid()>0){
				markericon = ImageUtil.createIndexMarkerIcon(NearPharmacyActivity.this, bdGroundGreenSelect, selectIndex+1,1);
			}else{
				markericon = ImageUtil.createIndexMarkerIcon(NearPharmacyActivity.this, bdGroundSelect,selectIndex+1,1);
			}
			// 创建BitmapDescriptor对象，设置图片
			BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(markericon);
			// 修改marker图标，采用先删除后增加的方式，修改
			// 删除marker
			mo.remove();
			// 把原来的删除
			markerList.remove(selectIndex);
			// 添加marker选项处理，和之前的初始化代码一样
			MarkerOptions ooA = new MarkerOptions().position(adapter.getItem(selectIndex).getPoiInfo().location).icon(bitmapDescriptor).zIndex(1000).draggable(true);
			Bundle databundle = new Bundle();
			databundle.putString("uid", adapter.getItem(selectIndex).getPoiInfo().uid);
			ooA.extraInfo(databundle);
			// 设置标记信息窗口标题
			ooA.title(selectIndex+"");
			// 添加修改后的marker和重新加入显示数据列表
			Marker marker = (Marker) (nearpharmacy_mBaiduMap.addOverlay(ooA));
			markerList.add(selectIndex, marker);
		}else if(parent==nearpharmacy_listView_mylocation){
			// The tapped address becomes the saved location (persisted in onDestroy) and the map
			// is centred on it. ll is not changed here, so list distances stay measured from the
			// previous reference point.
			PoiInfo p = locationadapter.getItem(position);
			MyLocationData locData = new MyLocationData.Builder().direction(100).latitude(p.location.latitude).longitude(p.location.longitude).build();
			currentLocationName = p.address;
			currentLocationLat = p.location.latitude;
			currentLocationLng = p.location.longitude;
			nearpharmacy_mBaiduMap.setMyLocationData(locData);
			// 设置图片为动画效果,并居于地图中央！
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(p.location);
			nearpharmacy_mBaiduMap.animateMapStatus(u);
			currentLocationIndex = position;
			locationadapter.notifyDataSetChanged();

			/**
			 * 地点查询
			 */
			searchOption = new PoiNearbySearchOption();
			System.out.println("searchOption4:"+p.location);
			searchOption.location(p.location);
			searchOption.keyword("药店");
			searchOption.sortType(PoiSortType.distance_from_near_to_far);
			searchOption.pageNum(0);
			searchOption.pageCapacity(50);
			searchOption.radius(500);
			System.out.println("searchNearby:"+mPoiSearch.searchNearby(searchOption));
			// Closes the address panel and switches back from the collapse button to the modify
			// button, as the dropdown branch in onClick does.
			nearpharmacy_layout_mylocation.setVisibility(View.GONE);
			nearby_drugstore_img_btn_modify_dropdown.setVisibility(View.GONE);
			nearby_drugstore_img_btn_modify.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Reference point for searches and list distances. It is set by the first location fix and by
	 * each drag of 10 m or more.
	 */
	LatLng ll;
	@Override
	public void onClick(View v) {
		if(v==nearby_drugstore_img_btn_modify){
			nearpharmacy_layout_mylocation.setVisibility(View.VISIBLE);
			nearby_drugstore_img_btn_modify_dropdown.setVisibility(View.VISIBLE);
			nearby_drugstore_img_btn_modify.setVisibility(View.GONE);
		}else if(v==nearby_drugstore_img_btn_modify_dropdown){
			nearpharmacy_layout_mylocation.setVisibility(View.GONE);
			nearby_drugstore_img_btn_modify_dropdown.setVisibility(View.GONE);
			nearby_drugstore_img_btn_modify.setVisibility(View.VISIBLE);
		}else if(v==nearpharmacy_request){
			nearpharmacy_request_progressbar.setVisibility(View.VISIBLE);
			// The old client is stopped and a new client with a new listener is built, because
			// MyLocationListenner unregisters itself after its first fix. The new fix then runs
			// the full search flow again.
			mLocClient.stop();
			mLocClient = new LocationClient(this);
			myListener = new MyLocationListenner();
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			option.setScanSpan(1000);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}
}
