/*
 * Remembers the ID of the last logged-in user as a single row in last_user_data; addUserData
 * replaces whatever is stored, and getUserData reads it back or returns null when nothing was
 * saved.
 */
package com.zs.yytMobile.db;

import android.content.Context;
import android.database.Cursor;

import com.zs.yytMobile.App;
import com.zs.yytMobile.bean.UserBean;

public class DbLastUserData {

	public static void addUserData(UserBean userBean, Context context){
		// Negative IDs throw; zero is accepted.
		if (userBean.getUserid() < 0) throw new RuntimeException("用户ID不正确");
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		Object[] dataStub = {userBean.getUserid()};
		// The delete and the insert run as two separate transactions, leaving at most one row
		// after a successful call.
		dbHelper.execSQL("delete from " + DbHelper.TABLE_NAME_LAST_USER,
				null);
		dbHelper.execSQL("insert into " + DbHelper.TABLE_NAME_LAST_USER + "(userid) values(?) ",
				dataStub);
	}//保存用户ID
	
	public static UserBean getUserData(Context context){
		UserBean userBean = null;
		Cursor cursor = App.obtainApp(context).dbHelper.rawQuery("select * " +
				"from " + DbHelper.TABLE_NAME_LAST_USER + " limit 1", null);
		if (cursor.moveToFirst()){
			userBean = new UserBean();
			// Column 0 is userid, the table's only column.
			userBean.setUserid(cursor.getInt(0));
			cursor.close();
		} else {
			cursor.close();
		}
		return userBean;
	}//从本地获取保存的用户

}
