/*
 * Shows a three-wheel province, city and district picker in a dialog and reports the confirmed
 * choice through OnAddressCListener. The constructor loads the whole address tree from DBAddress
 * on a worker thread into two maps: cities keyed by province code and districts keyed by city
 * code. On the main thread it then fills the province list and moves the wheels to the requested
 * codes. Each wheel shows one of three shared lists through its own AddressTextAdapter, and
 * changing an upper wheel refills the lower lists and installs fresh adapters for them.
 * strProvince, strCity and strCounty track the selection and are reset to defaults when a lookup
 * misses.
 */
package com.zs.yytMobile.view.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.AddressBean;
import com.zs.yytMobile.db.DBAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChangeAddressDialog extends Dialog implements View.OnClickListener{
	private Context context;
	//映射的集合
	private volatile Map<String,AddressBean[]> mCitisDatasMap= new HashMap<String,AddressBean[]>();  
	/**
	 * Maps a city pcode to its districts, built and published the same way.
	 */
	private volatile Map<String,AddressBean[]> mCountysDatasMap= new HashMap<String,AddressBean[]>();  
	//List集合
	private ArrayList<AddressBean> arrProvinces = new ArrayList<AddressBean>();
	/**
	 * arrCitys and arrCountys are handed to the adapters by reference, so initCitys and
	 * initCountys change what an existing adapter shows; the listeners still build new adapters
	 * after each refill.
	 */
	private ArrayList<AddressBean> arrCitys = new ArrayList<AddressBean>();
	private ArrayList<AddressBean> arrCountys = new ArrayList<AddressBean>();
	//初始的地址码
	private String strProvince="110000";
	/**
	 * Default city and district codes, also written back as reset values by getCityItem and
	 * getCountyItem.
	 */
	private String strCity="110100";
	private String strCounty="110101";
	
	//检索的集合
	private AddressBean[] mProvinceDatas;  
	//城市地市区
	private WheelView wvProvince, wvCitys,wvCountys;
	//选项
	private View lyChangeAddress,lyChangeAddressChild;
	private TextView btnSure,btnCancel;
	private AddressTextAdapter provinceAdapter;
	private AddressTextAdapter cityAdapter;
	private AddressTextAdapter countyAdapter;
	
	//最大字号
	private int maxsize = 16;
	//最小字号
	private int minsize =12;
	
	/**
	 * Returns before any data is loaded; the argument codes are applied only after initDatas
	 * finishes, through setAddress on the main thread.
	 */
	public ChangeAddressDialog(Context context,final String province,final String city,final String couty)
	{
		super(context, R.style.ShareDialog);
        this.context = context;
		//在后台线程中加载地址数据
		new Thread()
		{
			@Override
			public void run() {
				// Runs every database call off the UI thread; it only writes the maps and
				// mProvinceDatas.
				initDatas();
				// Posting to the main looper keeps all changes to the wheel lists and views on the
				// UI thread. If onCreate has not run yet, initProvinces and setAddress skip their
				// view updates and onCreate later reads the filled lists.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						initProvinces();
						setAddress(province,city,couty);
					}
				});
			}
		}.start();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.dialog_myinfo_changeaddress);
        wvProvince = (WheelView) findViewById(R.id.wv_address_province);
        wvCitys = (WheelView) findViewById(R.id.wv_address_city);
        wvCountys = (WheelView) findViewById(R.id.wv_address_county);
        
        lyChangeAddress= findViewById(R.id.ly_myinfo_changeaddress);
        lyChangeAddressChild= findViewById(R.id.ly_myinfo_changeaddress_child);
        btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
        btnCancel= (TextView) findViewById(R.id.btn_myinfo_cancel);
        
        lyChangeAddress.setOnClickListener(this);
        lyChangeAddressChild.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        
        // The wheels are built from whatever the lists hold now. If the background load has not
        // finished, the lists are empty and the map lookups below return null.
        provinceAdapter = new AddressTextAdapter(context, arrProvinces,getProvinceItem(strProvince), maxsize, minsize);
        wvProvince.setVisibleItems(5);
        wvProvince.setViewAdapter(provinceAdapter);
        wvProvince.setCurrentItem(getProvinceItem(strProvince));
        
        
        //市区
        initCitys(mCitisDatasMap.get(strProvince));
      
        // initCitys has already moved strCity to the first city when the stored code is not in the
        // list, so getCityItem finds it. A miss on an empty list resets strCity to 110100 and
        // gives index 0.
        cityAdapter = new AddressTextAdapter(context, arrCitys,getCityItem(strCity), maxsize, minsize);
        wvCitys.setVisibleItems(5);
        wvCitys.setViewAdapter(cityAdapter);
        wvCitys.setCurrentItem(getCityItem(strCity));
        
        
        //地区
        initCountys(mCountysDatasMap.get(strCity));
        
        countyAdapter = new AddressTextAdapter(context, arrCountys,getCountyItem(strCounty), maxsize, minsize);
        wvCountys.setVisibleItems(5);
        wvCountys.setViewAdapter(countyAdapter);
        wvCountys.setCurrentItem(getCountyItem(strCounty));
        
      //省级分类监听
        wvProvince.addChangingListener(new OnWheelChangedListener() {
				
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Cities are looked up by the province's pcode, while strProvince stores its
					// name. The city wheel restarts at index 0, and initCitys keeps the old
					// strCity only if the new list contains it; that code then picks the districts
					// below.
					AddressBean currentText = provinceAdapter.getItem(wheel.getCurrentItem());
					strProvince = currentText.getName();

                    setTextviewSize(currentText.getName(), provinceAdapter);
                    AddressBean[] citys = mCitisDatasMap.get(currentText.getPcode());  
                    
                    //市级分类
                    initCitys(citys); 
                    cityAdapter = new AddressTextAdapter(context, arrCitys, 0, maxsize, minsize);
                    wvCitys.setVisibleItems(5);
                    wvCitys.setViewAdapter(cityAdapter);
                    wvCitys.setCurrentItem(0);
					
                  //地级市分类
                    initCountys(mCountysDatasMap.get(strCity)); 
                    // initCountys runs first, so strCounty already names a district in the new
                    // list (the first one after a reset) and getCountyItem returns an index inside
                    // it.
                    countyAdapter = new AddressTextAdapter(context, arrCountys, getCountyItem(strCounty), maxsize, minsize);
                    wvCountys.setVisibleItems(5);
                    wvCountys.setViewAdapter(countyAdapter);
                    wvCountys.setCurrentItem(getCountyItem(strCounty));
				}

			});
		        
        //省级滚动监听
        wvProvince.addScrollingListener(new OnWheelScrollListener() {
                    
                    @Override
                    public void onScrollingStarted(WheelView wheel) {
                        
                    }
                    
                    @Override
                    public void onScrollingFinished(WheelView wheel) {
                        // getItemText returns the name plus an empty string, so the cast to String
                        // holds.
                        String currentText = (String) provinceAdapter.getItemText(wheel.getCurrentItem());
                        setTextviewSize(currentText, provinceAdapter);
                    }
                });
        
        
      //市级分类监听
        wvCitys.addChangingListener(new OnWheelChangedListener() {
				
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					AddressBean currentText = cityAdapter.getItem(wheel.getCurrentItem());
					// Unlike the province wheel, the city wheel stores the pcode, which is the key
					// of mCountysDatasMap.
					strCity = currentText.getPcode();

                    setTextviewSize(currentText.getName(), cityAdapter);
                    
                  //地级市分类
                    initCountys(mCountysDatasMap.get(strCity)); 
                    countyAdapter = new AddressTextAdapter(context, arrCountys, getCountyItem(strCounty), maxsize, minsize);
                    wvCountys.setVisibleItems(5);
                    wvCountys.setViewAdapter(countyAdapter);
                    // The new adapter is highlighted at strCounty's index, but the wheel itself is
                    // moved to the first district.
                    wvCountys.setCurrentItem(0);
				}

			});
		        
        //市级滚动监听
        wvCitys.addScrollingListener(new OnWheelScrollListener() {
                    
                    @Override
                    public void onScrollingStarted(WheelView wheel) {
                        
                    }
                    
                    @Override
                    public void onScrollingFinished(WheelView wheel) {
                    	AddressBean currentText = cityAdapter.getItem(wheel.getCurrentItem());
                        setTextviewSize(currentText.getName(), cityAdapter);
                        
                        
                        // Looks the districts up by the pcode of the item under the wheel rather
                        // than by strCity.
                        AddressBean[] citys = mCountysDatasMap.get(currentText.getPcode());  
                        initCountys(citys);
                        
                        countyAdapter = new AddressTextAdapter(context, arrCountys, getCountyItem(strCounty), maxsize, minsize);
                        wvCountys.setVisibleItems(5);
                        wvCountys.setViewAdapter(countyAdapter);
                        wvCountys.setCurrentItem(getCountyItem(strCounty));
                    }
                });
        
        //监听地级选择器
        wvCountys.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				AddressBean currentText = countyAdapter.getItem(wheel.getCurrentItem());
				// strCounty holds the district pcode; a later refill tries to keep it, and
				// setAddress matches against it.
				strCounty = currentText.getPcode();

                setTextviewSize(currentText.getName(), countyAdapter);
			}

		});
    }
    
    /**
     * Marks the selected row by font size: every cached text view whose text equals the given name
     * gets 16 sp and all others get 12, the same values as maxsize and minsize. Views are compared
     * by text, so two rows with the same name are both enlarged.
     */
    public void setTextviewSize(String curriteItemText, AddressTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        
        for (int i = 0; i < size; i++) {
                TextView textvew = (TextView) arrayList.get(i);
                String currentText = textvew.getText().toString();
                if (curriteItemText.equals(currentText)) {
                        textvew.setTextSize(16);
                } else {
                        textvew.setTextSize(12);
                }
        }    
    }
    
    //回调接口
    public void setAddresskListener(OnAddressCListener onAddressCListener) {
    	this.onAddressCListener = onAddressCListener;
    }
        
    @Override
    public void onClick(View v) {
        // Confirm passes the trimmed names of the three current items and the district pcode, then
        // falls through to dismiss. Cancel and a tap on the outer layout also dismiss, while a tap
        // on the inner panel returns early so the dialog stays open.
        if (v == btnSure) {
                if (onAddressCListener != null) {
                	onAddressCListener.onClick(provinceAdapter.getItem(wvProvince.getCurrentItem()).getName().trim(), cityAdapter.getItem(wvCitys.getCurrentItem()).getName().trim(),countyAdapter.getItem(wvCountys.getCurrentItem()).getName().trim(),countyAdapter.getItem(wvCountys.getCurrentItem()).getPcode().trim());
                }
        }else if(v==btnCancel)
        {
        	
        }else if(v == lyChangeAddressChild)
        {
        	return;
        }
        
        dismiss();
    }
    
    //定义一个回调接口
    public interface  OnAddressCListener{
    	//点击确定按钮后触发事件，解析数据
    	public void onClick(String province,String city,String couty,String countyPcode);
    }
    private OnAddressCListener onAddressCListener;
    
    //自定义的Adapter
    private class AddressTextAdapter extends AbstractWheelTextAdapter{

    	ArrayList<AddressBean> list;
		/**
		 * Keeps the caller's list object itself, not a copy, so later clear and add calls on that
		 * list change this adapter's rows.
		 */
		protected AddressTextAdapter(Context context, ArrayList<AddressBean> list,
				int currentItem, int maxsize, int minsize) {
			super(context, R.layout.dialog_item_birth_year, 0, currentItem, maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }
		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index){
			// Concatenating an empty string turns a null name into the text "null" instead of
			// returning null.
			return list.get(index).getName()+"";
		}
		/**
		 * Returns the whole bean so listeners can read both its name and its pcode.
		 */
		public AddressBean getItem(int index){
			return list.get(index);
		}
    }
    
    
  //初始化数据
  	private void initDatas()  
    {  
  		// Makes one getData call for the provinces, one per province for its cities and one per
  		// city for its districts, so 34 provinces with 300 cities give 335 calls. Results go into
  		// local maps that replace the shared fields only at the end.
  		DBAddress db = new DBAddress(getContext());
		Map<String,AddressBean[]> citisMap = new HashMap<String,AddressBean[]>();
		Map<String,AddressBean[]> countysMap = new HashMap<String,AddressBean[]>();
	    //找到所有的省名称
		ArrayList<AddressBean> plist= db.getData("select * from province");
		mProvinceDatas= new AddressBean[plist.size()]; 
		mProvinceDatas = plist.toArray(mProvinceDatas); 
			
		  //市级
		  for(AddressBean p :mProvinceDatas)  
		  {  
			 ArrayList<AddressBean> clist= db.getData("select * from city where pcode='",p.getPcode());
			 AddressBean[] mCitiesDatas = new AddressBean[clist.size()]; 
			 mCitiesDatas = clist.toArray(mCitiesDatas);
			citisMap.put(p.getPcode(), mCitiesDatas);  
			 
		   
			  //地市区
			  for(AddressBean c:mCitiesDatas)  
			  {  
				  ArrayList<AddressBean> cclist= db.getData("select * from district where pcode='",c.getPcode()); 
				  AddressBean[] mCountysDatas = new AddressBean[cclist.size()]; 
					 mCountysDatas = cclist.toArray(mCountysDatas);
					//依次循环地区数据  
					 countysMap.put(c.getPcode(), mCountysDatas); 
			  }  
		  }  
		  mCitisDatasMap = citisMap;
		  mCountysDatasMap = countysMap;
	  } 
    
    // 设置省级数据
	public void initProvinces() {
		// Refills the list that provinceAdapter already holds. It needs initDatas to have run
		// first, because mProvinceDatas is null until then.
		int length = mProvinceDatas.length;
		arrProvinces.clear();
		for (int i = 0; i < length; i++) {
			arrProvinces.add(mProvinceDatas[i]);

		}
		// wvCitys is set in onCreate, so null means the views and adapters do not exist yet and
		// onCreate will read the filled list itself; otherwise the refresh is posted to the view's
		// queue.
		if(wvCitys != null){
		wvCitys.post(new Runnable() {
				
				@Override
				public void run() {
					provinceAdapter.notifyDataChangedEvent();
		              cityAdapter.notifyDataChangedEvent();
		              countyAdapter.notifyDataChangedEvent();
				}
			});
			}
	}

	//设置所属的城市数据
	public void initCitys(AddressBean[] citys){
		// For a null array, the 110000 entry is used; if it is missing too, the list is left empty.
		if(citys != null){
			arrCitys.clear();
			int length = citys.length;
			for (int i = 0; i < length; i++) {
				arrCitys.add(citys[i]);

			}
		}else{
			AddressBean[] city = mCitisDatasMap.get("110000");
			arrCitys.clear();
			int length = city == null ? 0 : city.length;
			for (int i = 0; i < length; i++) {
				arrCitys.add(city[i]);

			}
			
		}
		// Keeps strCity only if the new list contains it, otherwise moves it to the first city.
		// Example: switching to a province whose cities lack 110100 sets strCity to that
		// province's first city pcode. An empty list leaves strCity unchanged.
		if(arrCitys != null && arrCitys.size()>0 && !containsPcode(arrCitys, strCity))
		{
			
			strCity=arrCitys.get(0).getPcode();
		}
	}
	
	//设置所属的地区数
	public void initCountys(AddressBean[] citys){
		if(citys != null){
			arrCountys.clear();
			int length = citys.length;
			for (int i = 0; i < length; i++) {
				arrCountys.add(citys[i]);

			}
		}else{
			// A null array falls back to the districts of 110100, or to an empty list if that
			// entry is missing too.
			AddressBean[] county = mCountysDatasMap.get("110100");
			arrCountys.clear();
			int length = county == null ? 0 : county.length;
			for (int i = 0; i < length; i++) {
				arrCountys.add(county[i]);

			}
			
		}
			// Same rule as for cities: strCounty falls back to the first district when the list
			// lacks it.
			if(arrCountys != null && arrCountys.size()>0 && !containsPcode(arrCountys, strCounty))
			{
				strCounty=arrCountys.get(0).getPcode();
			}
	}
		
	/**
	 * Null or empty arguments keep the current codes. The codes are copied into finals before
	 * posting, so listener changes to the fields after this call do not affect the placement.
	 */
	public final void setAddress(final String province, final String city,
			final String couty) {
		if(province != null && province.length()>0){
			strProvince = province;
		}
		if(city != null && city.length() >0){
			strCity = city;
		}
		if(couty != null && couty.length() >0){
			strCounty = couty;
		}
		System.out.println(couty);
		final String provinceCode = strProvince, cityCode = strCity, countyCode = strCounty;
		// Without views only the fields change, and onCreate picks them up later.
		if(wvCitys != null){
		wvCitys.post(new Runnable() {
				
				@Override
				public void run() {
					// Linear search by pcode for each wheel. When nothing matches, i ends equal to
					// the list size, for example 3 for a three-item list.
					int i=0;
					for(AddressBean b:arrProvinces){
						if(b.getPcode().equals(provinceCode)){
							break;
						}
						i++;
					}
					wvProvince.setCurrentItem(i);
					provinceAdapter.setCurrentIndex(i);
					provinceAdapter.notifyDataChangedEvent();
					i=0;
					for(AddressBean b:arrCitys){
						if(b.getPcode().equals(cityCode)){
							break;
						}
						i++;
					}
					wvCitys.setCurrentItem(i);
					cityAdapter.setCurrentIndex(i);
					cityAdapter.notifyDataChangedEvent();
					i=0;
					for(AddressBean b:arrCountys){
						if(b.getPcode().equals(countyCode)){
							break;
						}
						i++;
					}
					wvCountys.setCurrentItem(i);
					countyAdapter.setCurrentIndex(i);
					countyAdapter.notifyDataChangedEvent();
				}
			});
		}
	}
	
	/**
	 * Exact pcode match; returns false for an empty list.
	 */
	private static boolean containsPcode(ArrayList<AddressBean> list, String pcode){
		for (AddressBean b : list) {
			if (b.getPcode().equals(pcode)) {
				return true;
			}
		}
		return false;
	}
	
	//根据省份的名字获取位置的值
	public int getProvinceItem(String province){
		
		// Matches by name, not pcode. A miss, including on an empty list, resets strProvince to
		// 110000 and returns 0.
		int index = 0;
		boolean noprovince = true;
		int size = arrProvinces.size();
		for (int i = 0; i < size; i++) {
			if (province.equals(arrProvinces.get(i).getName())) {
				noprovince = false;
				return index;
			}
			index++;
		
		}
		if(noprovince){
			strProvince = "110000";
			return 0;
		}
		return index;
	}
	
	
	//根据城市获取位置的值
		public int getCityItem(String city){
			// Matches by pcode. On a miss strCity becomes 110100 and the result is 0, the first
			// row.
			int index = 0;
			boolean nocity = true;
			int size = arrCitys.size();
			for (int i = 0; i < size; i++) {
				System.out.println(arrCitys.get(i));
				if (city.equals(arrCitys.get(i).getPcode())) {
					nocity = false;
					return index;
				}
				index++;
			
			}
			if(nocity){
				strCity = "110100";
				return 0;
			}
			return index;
		}
	
		
		
		//根据地区获取位置的值
				public int getCountyItem(String county){
					// Same search for districts, resetting strCounty to 110101 on a miss.
					int index = 0;
					boolean nocity = true;
					int size = arrCountys.size();
					for (int i = 0; i < size; i++) {
						System.out.println(arrCountys.get(i));
						if (county.equals(arrCountys.get(i).getPcode())) {
							nocity = false;
							return index;
						}
						index++;
					
					}
					if(nocity){
						strCounty = "110101";
						return 0;
					}
					return index;
				}
}
