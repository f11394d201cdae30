/*
 * Records ad statistic rows in the ad_statistic_data table through the App's shared DbHelper, each
 * with a status of 0, 1 or 2. New rows are inserted at status 0. getNonUploadedAdData returns the
 * rows at 0 or 1, and restoreQueueState moves every row at 1 back to 0. Rows at 2 are never
 * changed by status updates and are left out of the count.
 */
package com.zs.yytMobile.db;

import android.content.Context;
import android.database.Cursor;

import com.zs.yytMobile.App;
import com.zs.yytMobile.bean.AdStatisticBean;
import com.zs.yytMobile.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class DbAdStatisticData {

	/**
	 * 从数据库中获取所有没有上传的广告数据,并返回
	 */
	public static List<AdStatisticBean> getNonUploadedAdData(Context context){
		// Reads id, type and time from each row at status 0 or 1. An empty table gives an empty
		// list.
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		Cursor cursor = dbHelper.rawQuery("select * from ad_statistic_data where status = 0 OR status = 1",null);
		
		int column_id = cursor.getColumnIndex("id");
		int column_type = cursor.getColumnIndex("type");
		int column_time = cursor.getColumnIndex("time");
		
		ArrayList<AdStatisticBean> adStatisticBeans = new ArrayList<AdStatisticBean>();
		while (cursor.moveToNext()) {
			int id = cursor.getInt(column_id);
			int type = cursor.getInt(column_type);
			String time = cursor.getString(column_time);
			
			AdStatisticBean adStatisticBean = new AdStatisticBean();
			adStatisticBean.setId(id);
			adStatisticBean.setTime(time);
			adStatisticBean.setType(type);
			
			adStatisticBeans.add(adStatisticBean);
		}
		cursor.close();
		return adStatisticBeans;
	}
	
	/**
	 * 根据广告信息创建数据,并保存到缓存中
	 */
	public static synchronized void saveAdStatisticDataBean(AdStatisticBean adStatisticBean,Context context){
		// A null time is refused before any write, and every new row starts at status 0.
		if(adStatisticBean.getTime() == null){
			throw new RuntimeException("数据没有指定广告时间");
		}
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		dbHelper.execSQL(
				"INSERT INTO ad_statistic_data(id, type, time, status) VALUES (?, ?, ?, ?)",
				new Object[] { adStatisticBean.getId(),adStatisticBean.getType(), adStatisticBean.getTime(), 0 });
	}
	
	/**
	 * 恢复数据发送状态
	 * @param context
	 */
	public static void restoreQueueState(Context context){
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		dbHelper.execSQL("update ad_statistic_data set status = 0 where status = 1");
	}
	
	/**
	 * 更新数据状态
	 * @param adStatisticBean
	 * @param status
	 * @param context
	 */
	public static synchronized void updateAdStatisticDataBeanStatus(AdStatisticBean adStatisticBean,int status,Context context){
		if(adStatisticBean.getTime() == null){
			throw new RuntimeException("数据没有指定广告时间");
		}
		// Only 0, 1 and 2 are accepted. The WHERE clause matches by id alone, so every row with
		// that id is updated unless it is already at 2. This means a row at 2 cannot be moved back
		// by a later call.
		if(status != 0 && status != 1 && status != 2){
			throw new RuntimeException("状态设置错误");
		}
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		dbHelper.execSQL("UPDATE ad_statistic_data SET status = ? WHERE id = ? and status != 2", new Object[]{status,adStatisticBean.getId()});
	}
	
	/**
	 * count(1) always returns exactly one row, so column 0 can be read after moveToFirst without
	 * an empty check. With no pending rows, the result is 0.
	 */
	private static int get_DB_count(Context c){
		DbHelper dbHelper = App.obtainApp(c).dbHelper;
		String query = "SELECT count(1) FROM ad_statistic_data WHERE status != 2";
		Cursor c_num = dbHelper.rawQuery(query, null);
		c_num.moveToFirst();
		int count = c_num.getInt(0);
		Logger.i("当前未上传数量："+count);
		c_num.close();
		return count;
	}
	
	/**
	 * 删除单个信息
	 * @param adStatisticBean
	 * @param context
	 */
	public static void removeAdStatisticData(AdStatisticBean adStatisticBean,Context context){
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		// Matches on id only, so every row sharing this id is deleted, whatever its status or
		// time.
		dbHelper.execSQL("delete from ad_statistic_data where id = ?",new Object[] { adStatisticBean.getId() });
	}
	
	/**
	 * 删除所有信息
	 * @param context
	 */
	public static void removeAdStatisticData(Context context){
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		dbHelper.execSQL("delete from ad_statistic_data", null);
	}
}
