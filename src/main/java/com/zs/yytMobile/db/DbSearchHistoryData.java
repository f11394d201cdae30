/*
 * Stores search strings in search_history_data. Each add inserts a row, the read returns every
 * stored string, and the remove empties the table. The same string can be stored more than once.
 */
package com.zs.yytMobile.db;

import android.content.Context;
import android.database.Cursor;

import com.zs.yytMobile.App;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;

public class DbSearchHistoryData {

	public static void addSearchHistoryData(String search, Context context) {
		// Input that Util.isEmpty reports as empty throws instead of being stored.
		if (Util.isEmpty(search)) throw new RuntimeException("搜索数据不能为空");
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		Object[] dataStub = {
				search
		};
		// The id column is AUTOINCREMENT, so only search_history is supplied.
		dbHelper.execSQL("insert into " + DbHelper.TABLE_NAME_SEARCH_HISTORY + "(search_history) values(?)", dataStub);
	}

	public static ArrayList<String> getSearchHistoryData(Context context) {
	    DbHelper dbHelper = App.obtainApp(context).dbHelper;
		// Without ORDER BY, results follow SQLite's scan order; an empty table gives an empty
		// list.
		Cursor cursor = dbHelper.rawQuery("select * from " + DbHelper.TABLE_NAME_SEARCH_HISTORY, null);
		
		int column_search_history = cursor.getColumnIndex("search_history");
		
		ArrayList<String> search_historys = new ArrayList<String>();
		
		while (cursor.moveToNext()) {
			String search_history = cursor.getString(column_search_history);
			
			search_historys.add(search_history);
		}
		cursor.close();
		return search_historys;
	}

	public static void removeSearchHistoryData(Context context) {
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		dbHelper.execSQL("delete from " + DbHelper.TABLE_NAME_SEARCH_HISTORY, null);
	}

}
