/*
 * Stores friend records in the friends_data table through the App's shared DbHelper, mapping each
 * column one to one onto a FriendBean field. Insert and update pass bean values as bound
 * parameters in the same order as their column lists. Reads build beans from every row, or from
 * the single row with a given id. Insert and update reject ids of zero or below. The two remove
 * overloads delete one id or the whole table.
 */
package com.zs.yytMobile.db;

import android.content.Context;
import android.database.Cursor;

import com.zs.yytMobile.App;
import com.zs.yytMobile.bean.FriendBean;

import java.util.ArrayList;

public class DbFriendsData {
    
    // 存储一个新的朋友数据
    public static void addFriendData(FriendBean friendBean,Context c){
        // Ids of zero or below are refused with a RuntimeException before anything is written, so
        // callers must set a positive id first.
        if(friendBean.getId() <= 0){
            throw new RuntimeException("ID不正确");
        }
		DbHelper dbHelper = App.obtainApp(c).dbHelper;
		// The order here must match the column list in the insert below: id, servicestatus,
		// applyid, imageurl, friendname, time, latestmessage, remainday.
		Object[] dataStub = new Object[] { friendBean.getId(), friendBean.getServicestatus(),
				friendBean.getApplyid(), friendBean.getImageurl(), friendBean.getFriendname(),friendBean.getTime(),
				friendBean.getLatestmessage(),friendBean.getRemainday()};
		dbHelper.execSQL("insert into friends_data(id,servicestatus,applyid,imageurl,friendname,time,latestmessage,remainday) values(?,?,?,?,?,?,?,?)", dataStub);
    }
    
    // 返回所有的朋友数据
    public static ArrayList<FriendBean> getFriendData(Context c){
        DbHelper dbHelper = App.obtainApp(c).dbHelper;
        Cursor cursor = dbHelper.rawQuery("select * from friends_data",null);
        
		// Column indexes are looked up once, before the loop. getColumnIndex returns -1 for a
		// column the table lacks.
		int column_friendid = cursor.getColumnIndex("id");
		int column_servicestatus = cursor.getColumnIndex("servicestatus");
		int column_applyid = cursor.getColumnIndex("applyid");
		int column_imageurl = cursor.getColumnIndex("imageurl");
		int column_friendname = cursor.getColumnIndex("friendname");
		int column_time = cursor.getColumnIndex("time");
		int column_latestmessage = cursor.getColumnIndex("latestmessage");
		int column_remainday = cursor.getColumnIndex("remainday");
		ArrayList<FriendBean> friendBeans = new ArrayList<FriendBean>();
		
		while (cursor.moveToNext()) {
		    int friendid = cursor.getInt(column_friendid);
		    int servicestatus = cursor.getInt(column_servicestatus);
		    int applyid = cursor.getInt(column_applyid);
			String imageurl = cursor.getString(column_imageurl);
			String friendname = cursor.getString(column_friendname);
			long time = cursor.getLong(column_time);
			String latestmessage = cursor.getString(column_latestmessage);
			int remainday = cursor.getInt(column_remainday);
		
			FriendBean friendBean = new FriendBean();
			friendBean.setId(friendid);
			friendBean.setServicestatus(servicestatus);
			friendBean.setApplyid(applyid);
			friendBean.setImageurl(imageurl);
			friendBean.setFriendname(friendname);
			friendBean.setTime(time);
			friendBean.setLatestmessage(latestmessage);
			friendBean.setRemainday(remainday);
			
			friendBeans.add(friendBean);
		}
		
		cursor.close();
        return friendBeans;
    }
    
    /**
     * 根据ID查询记录
     */
    public static FriendBean getFriendData(Context c,int id){
        DbHelper dbHelper = App.obtainApp(c).dbHelper;
        Cursor cursor = dbHelper.rawQuery("select * from friends_data where id = "+id+" limit 1",null);
        
		int column_friendid = cursor.getColumnIndex("id");
		int column_servicestatus = cursor.getColumnIndex("servicestatus");
		int column_applyid = cursor.getColumnIndex("applyid");
		int column_imageurl = cursor.getColumnIndex("imageurl");
		int column_friendname = cursor.getColumnIndex("friendname");
		int column_time = cursor.getColumnIndex("time");
		int column_latestmessage = cursor.getColumnIndex("latestmessage");
		int column_remainday = cursor.getColumnIndex("remainday");
		// Stays null when no row has this id, so callers must check for null.
		FriendBean friendBean = null;
		while (cursor.moveToNext()) {
		    int friendid = cursor.getInt(column_friendid);
		    int servicestatus = cursor.getInt(column_servicestatus);
		    int applyid = cursor.getInt(column_applyid);
			String imageurl = cursor.getString(column_imageurl);
			String friendname = cursor.getString(column_friendname);
			long time = cursor.getLong(column_time);
			String latestmessage = cursor.getString(column_latestmessage);
			int remainday = cursor.getInt(column_remainday);
		
			friendBean = new FriendBean();
			friendBean.setId(friendid);
			friendBean.setServicestatus(servicestatus);
			friendBean.setApplyid(applyid);
			friendBean.setImageurl(imageurl);
			friendBean.setFriendname(friendname);
			friendBean.setTime(time);
			friendBean.setLatestmessage(latestmessage);
			friendBean.setRemainday(remainday);
		}
		cursor.close();
		return friendBean;
    }
    
    /**
     * 修改一个朋友信息
     * @param friendBean
     * @param c
     */
    public static void updateFriendData(FriendBean friendBean,Context c){
        // Every field except id is rewritten, and id only selects the row. An id with no row
        // changes nothing, and no row is inserted.
        if(friendBean.getId() <= 0){
            throw new RuntimeException("ID不正确");
        }
        // Any exception thrown by the update is printed and swallowed here, so the caller gets no
        // sign that it failed.
        try {
			DbHelper dbHelper = App.obtainApp(c).dbHelper;
			dbHelper.execSQL(
					"UPDATE friends_data SET servicestatus = ?, applyid = ?, imageurl = ?, friendname = ?, time = ?, latestmessage = ?,remainday=? WHERE id = ?",
					new Object[] { friendBean.getServicestatus(),
							friendBean.getApplyid(), friendBean.getImageurl(),
							friendBean.getFriendname(), friendBean.getTime(),
							friendBean.getLatestmessage(),
							friendBean.getRemainday(), friendBean.getId() });
		} catch (Exception e) {
		    e.printStackTrace();
		}
    }
    
    /**
     * 删除单个朋友的朋友信息
     * @param id
     * @param c
     */
    public static void removeFriendData(int id,Context c){
		DbHelper dbHelper = App.obtainApp(c).dbHelper;
		// Deletes only the row with this id; an unknown id deletes nothing.
		dbHelper.execSQL("delete from friends_data where id =? ",new Object[] {id});
    }
    
    /**
     * 删除所有数据
     * @param c
     */
    public static void removeFriendData(Context c){
		DbHelper dbHelper = App.obtainApp(c).dbHelper;
		// Empties the whole friends_data table.
		dbHelper.execSQL("delete from friends_data",null);
    }
    
}
