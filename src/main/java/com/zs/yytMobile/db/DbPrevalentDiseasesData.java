/*
 * Caches prevalent-disease entries in prevalent_diseases_data through the shared DbHelper. Each
 * add inserts one row, the read turns every row back into a PrevalentDiseasesBean, and the remove
 * clears the whole table. There is no per-item update or delete, and nothing stops the same illid
 * from being stored twice.
 */
package com.zs.yytMobile.db;

import android.content.Context;
import android.database.Cursor;

import com.zs.yytMobile.App;
import com.zs.yytMobile.bean.PrevalentDiseasesBean;

import java.util.ArrayList;
import java.util.Date;

public class DbPrevalentDiseasesData {

	public static void addPrevalentDiseasesData(PrevalentDiseasesBean prevalentDiseasesBean, Context context) {
		// IDs of zero or below throw before anything is written.
		if (prevalentDiseasesBean.getIllid() <= 0) throw new RuntimeException("ID不正确");
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		// Creation time is stored as epoch milliseconds via getTime, so a null createtime throws
		// NullPointerException here; the reader rebuilds the Date from that number, so 1000 comes
		// back as one second past the epoch.
		Object[] dataStub = {
				prevalentDiseasesBean.getIllid(),
				prevalentDiseasesBean.getIllname(),
				prevalentDiseasesBean.getIllhtmlfileurl(),
				prevalentDiseasesBean.getCreatetime().getTime()
		};
		dbHelper.execSQL("insert into " + DbHelper.TABLE_NAME_PREVALENT_DISEASES + "(illid,illname,illhtmlfileurl,createtime) values(?,?,?,?)", dataStub);
	}

	public static ArrayList<PrevalentDiseasesBean> getPrevalentDiseasesData(Context context) {
	    DbHelper dbHelper = App.obtainApp(context).dbHelper;
		// With no ORDER BY, rows come back in SQLite's scan order, not sorted by createtime.
		Cursor cursor = dbHelper.rawQuery("select * from " + DbHelper.TABLE_NAME_PREVALENT_DISEASES, null);
		
		// Column indexes are looked up once by name, so the loop does not depend on the table's
		// column order.
		int column_illid = cursor.getColumnIndex("illid");
		int column_illname = cursor.getColumnIndex("illname");
		int column_illhtmlfileurl = cursor.getColumnIndex("illhtmlfileurl");
		int column_createtime = cursor.getColumnIndex("createtime");
		
		ArrayList<PrevalentDiseasesBean> PrevalentDiseasesBeans = new ArrayList<PrevalentDiseasesBean>();
		
		while (cursor.moveToNext()) {
			int illid = cursor.getInt(column_illid);
			String name = cursor.getString(column_illname);
			String illhtmlfileurl = cursor.getString(column_illhtmlfileurl);
			long createtime = cursor.getLong(column_createtime);
			
			PrevalentDiseasesBean PrevalentDiseasesBean = new PrevalentDiseasesBean();
			PrevalentDiseasesBean.setIllid(illid);
			PrevalentDiseasesBean.setIllname(name);
			PrevalentDiseasesBean.setIllhtmlfileurl(illhtmlfileurl);
			PrevalentDiseasesBean.setCreatetime(new Date(createtime));
			
			PrevalentDiseasesBeans.add(PrevalentDiseasesBean);
		}
		cursor.close();
		// An empty table yields an empty list, never null.
		return PrevalentDiseasesBeans;
	}

	public static void removePrevalentDiseasesData(Context context) {
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		dbHelper.execSQL("delete from " + DbHelper.TABLE_NAME_PREVALENT_DISEASES, null);
	}

}
