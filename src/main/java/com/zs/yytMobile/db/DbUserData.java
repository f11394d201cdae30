/*
 * Keeps the signed-in user's profile in the local user_data table through the DbHelper owned by
 * App. addUserData empties the table and inserts one row, updateUserData rewrites the row with a
 * matching userid, getUserData reads back the first row, and the two removeUserData overloads
 * delete one user's row or every row. The phone number is the only field passed through AesTool:
 * it is encrypted on write and decrypted on read.
 */
package com.zs.yytMobile.db;

import android.content.Context;
import android.database.Cursor;

import com.zs.yytMobile.App;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.util.AesTool;
import com.zs.yytMobile.util.Util;

/**
 * 用户信息本地存储类
 */
public class DbUserData {

	/** 添加用户信息 */
	public static void addUserData(UserBean user, Context context)
	{
		//如果插入的信息不完整，则抛出异常
		if(user.getUserid() < 0) throw new RuntimeException("用户ID不正确");
		// Only negative ids are rejected, so 0 passes; a null token is refused here and in
		// updateUserData alike.
		if(user.getToken() == null) throw new RuntimeException("没有Token");
		//如果手机号没有，则初始化为""
		if(Util.isEmpty(user.getPhonenumber())) user.setPhonenumber("");
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		//手机号加密后存储，加密失败时存为null
		String phonenumber = null;
		try {
			// Encryption runs on the normalized value; if it throws, the stack trace is printed
			// and the row is still inserted with a null phone number.
			phonenumber = AesTool.encrypt(user.getPhonenumber());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing the table first means this method leaves exactly one row, the user just added,
		// which is what getUserData's limit 1 then returns.
		dbHelper.execSQL("delete from user_data", null);
		// The 25 placeholders bind in the same order as the column list, so the column list and
		// the array must be edited together.
		dbHelper.execSQL("insert into user_data(userid, " +
				"username, " +
				"sex, " +
				"age, imei, " +
				"phonenumber, " +
				"appversion," +
				"phonesystemversion, " +
				"phonetype, " +
				"scorecnt, " +
				"token," +
				"email, " +
				"pushclientid," +
				"uid, " +
				"realname, " +
				"latitude," +
				"longitude, " +
				"provinces,"+
				"city," +
				"defaultaddressid," +
				"imageurl," +
				"jpasswd," +
				"jid," +
				"isdoctor," +
				"managerid" +
				") values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?) ", new Object[]{
				user.getUserid(),
						user.getUsername(),
						user.getSex(),
						user.getAge(),
						user.getImei(),
						phonenumber,
						user.getAppversion(),
						user.getPhonesystemversion(),
						user.getPhonetype(),
						user.getScorecnt(),
						user.getToken(),
								user.getEmail(),
								user.getPushclientid(),
								user.getUid(),
								user.getRealname(),
						user.getLatitude(),
						user.getLongitude(),
						user.getProvinces(),
								user.getCity(),
								user.getDefaultaddressid(),
								user.getImageurl(),
								user.getJpasswd(),
								user.getJid(),
								user.getIsdoctor(),
						user.getManagerid()
						});
	}
	
	/** 获取用户信息 */
	public static UserBean getUserData(Context context)
	{
		UserBean userBean = null ;
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		Cursor cursor = dbHelper.rawQuery("select * from user_data limit 1", null);
		// Returns null when the table is empty; the cursor is closed on both branches.
		if (cursor.moveToFirst())
		{
			userBean = new UserBean();
			// Columns are read by position 0 to 24, so the table's column order must match these
			// indexes; userid, defaultaddressid, isdoctor and managerid are read as int, the rest
			// as strings.
			userBean.setUserid(cursor.getInt(0));
			userBean.setUsername(cursor.getString(1));
			userBean.setSex(cursor.getString(2));
			userBean.setAge(cursor.getString(3));
			userBean.setImei(cursor.getString(4));
			try {
				// If decryption throws, the phone number keeps UserBean's default and the rest of
				// the row still loads.
				userBean.setPhonenumber(AesTool.decrypt(cursor.getString(5)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			userBean.setAppversion(cursor.getString(6));
			userBean.setPhonesystemversion(cursor.getString(7));
			userBean.setPhonetype(cursor.getString(8));
			userBean.setScorecnt(cursor.getString(9));
			userBean.setToken(cursor.getString(10));
			userBean.setEmail(cursor.getString(11));
			userBean.setPushclientid(cursor.getString(12));
			userBean.setUid(cursor.getString(13));
			userBean.setRealname(cursor.getString(14));
			userBean.setLatitude(cursor.getString(15));
			userBean.setLongitude(cursor.getString(16));
			userBean.setProvinces(cursor.getString(17));
			userBean.setCity(cursor.getString(18));
			userBean.setDefaultaddressid(cursor.getInt(19));
			userBean.setImageurl(cursor.getString(20));
			userBean.setJpasswd(cursor.getString(21));
			userBean.setJid(cursor.getString(22));
			userBean.setIsdoctor(cursor.getInt(23));
			userBean.setManagerid(cursor.getInt(24));
			cursor.close();
		}else {
			cursor.close();
		}
		return userBean;
	}
	
	/** 更新用户数据 */
	public static void updateUserData(UserBean user, Context context)
	{
		//如果插入的信息不完整，则抛出异常
		if(user.getUserid() < 0) throw new RuntimeException("用户ID不正确");
		// Unlike addUserData, an empty phone number is not replaced with "" before encryption.
		if(user.getToken() == null) throw new RuntimeException("没有Token");
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		// The encrypt call sits inside the argument array, so if it throws the whole UPDATE is
		// skipped and only a stack trace is printed; the caller gets no signal.
		try {
			// userid is the last bound value and selects the row; if no row has that id nothing
			// changes and nothing is inserted.
			dbHelper.execSQL(
					"UPDATE user_data SET username = ?, sex=?, age=?, imei=?,phonenumber=?, appversion=?, phonesystemversion=?, phonetype=?,  scorecnt=? , token=?, email=? , pushclientid=?, uid=? , realname=?, latitude=?, longitude=?, provinces=?, city=?, defaultaddressid=?, imageurl=?,jpasswd=?,jid=?,isdoctor=?,managerid=?  WHERE userid=?"
				,new Object[]{
					user.getUsername(),
			user.getSex(),
			user.getAge(),
			user.getImei(),
			AesTool.encrypt(user.getPhonenumber()),
			user.getAppversion(),
			user.getPhonesystemversion(),
			user.getPhonetype(),
			user.getScorecnt(),
			user.getToken(),
			user.getEmail(),
			user.getPushclientid(),
			user.getUid(),
			user.getRealname(),
			user.getLatitude(),
			user.getLongitude(),
			user.getProvinces(),
			user.getCity(),
			user.getDefaultaddressid(),
			user.getImageurl(),
			user.getJpasswd(),
			user.getJid(),
			user.getIsdoctor(),
			user.getManagerid(),
			user.getUserid()
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/** 移除用户数据 */
	public static void removeUserData(UserBean user, Context context)
	{
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		// Only the bean's userid is used; its other fields are ignored.
		dbHelper.execSQL("delete from user_data where userid = ?", new Object[]{user.getUserid()});
	}
	
	/** 移除用户数据 */
	public static void removeUserData(Context context)
	{
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		// Empties the whole table, so getUserData returns null afterwards.
		dbHelper.execSQL("delete from user_data", null);
	}
}
