/*
 * Caches the regular-medicine list in regular_medicine_data through the shared DbHelper. Each add
 * inserts one row, the read rebuilds every row as a RegularMedicineBean, and the remove wipes the
 * table. Entries cannot be edited or deleted one by one, and repeated adds of the same
 * aggregationid store duplicate rows.
 */
package com.zs.yytMobile.db;

import android.content.Context;
import android.database.Cursor;

import com.zs.yytMobile.App;
import com.zs.yytMobile.bean.RegularMedicineBean;

import java.util.ArrayList;
import java.util.Date;

public class DbRegularMedicineData {

	public static void addRegularMedicineData(RegularMedicineBean regularMedicineBean, Context context) {
		// Non-positive IDs throw before any write.
		if (regularMedicineBean.getAggregationid() <= 0) throw new RuntimeException("ID不正确");
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		// createtime is saved as a millisecond count from getTime, so a null date throws
		// NullPointerException; getRegularMedicineData turns it back with new Date(createtime), so
		// 60000 reads back as one minute past the epoch.
		Object[] dataStub = {
				regularMedicineBean.getAggregationid(),
				regularMedicineBean.getName(),
				regularMedicineBean.getImgpath(),
				regularMedicineBean.getCreatetime().getTime()
		};
		dbHelper.execSQL("insert into " + DbHelper.TABLE_NAME_RRGULAR_MEDICINE + "(aggregationid,name,imgpath,createtime) values(?,?,?,?)", dataStub);
	}

	public static ArrayList<RegularMedicineBean> getRegularMedicineData(Context context) {
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		// No ORDER BY is given, so the list follows SQLite's scan order rather than createtime.
		Cursor cursor = dbHelper.rawQuery("select * from " + DbHelper.TABLE_NAME_RRGULAR_MEDICINE, null);
		
		// Indexes are resolved by column name once, before the loop, instead of for each row.
		int column_aggregationid = cursor.getColumnIndex("aggregationid");
		int column_name = cursor.getColumnIndex("name");
		int column_imgpath = cursor.getColumnIndex("imgpath");
		int column_createtime = cursor.getColumnIndex("createtime");
		
		ArrayList<RegularMedicineBean> regularMedicineBeans = new ArrayList<RegularMedicineBean>();
		
		while (cursor.moveToNext()) {
			int aggregationid = cursor.getInt(column_aggregationid);
			String name = cursor.getString(column_name);
			String imgpath = cursor.getString(column_imgpath);
			long createtime = cursor.getLong(column_createtime);
			
			RegularMedicineBean regularMedicineBean = new RegularMedicineBean();
			regularMedicineBean.setAggregationid(aggregationid);
			regularMedicineBean.setName(name);
			regularMedicineBean.setImgpath(imgpath);
			regularMedicineBean.setCreatetime(new Date(createtime));
			
			regularMedicineBeans.add(regularMedicineBean);
		}
		cursor.close();
		// Returns an empty list, not null, when the table has no rows.
		return regularMedicineBeans;
	}

	public static void removeRegularMedicineData(Context context) {
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		dbHelper.execSQL("delete from " + DbHelper.TABLE_NAME_RRGULAR_MEDICINE, null);
	}

}
