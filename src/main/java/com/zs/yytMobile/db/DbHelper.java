/*
 * Owns the app's single SQLite database, yytMobile.db, and every Db*Data class in this package
 * goes through it. The constructor opens the writable database, which lets SQLiteOpenHelper run
 * onUpgrade first when the stored version is older. It then issues CREATE TABLE IF NOT EXISTS for
 * all eight tables, so any missing table is created whichever path was taken. Writes go through
 * execSQL or execBulkSQL, each wrapped in its own transaction and serialized by locking on the
 * shared database object. Reads go through rawQuery, and the caller must close the returned
 * cursor.
 */
package com.zs.yytMobile.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zs.yytMobile.App;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.util.CommonHttpUtil;

import java.util.Map;
import java.util.Set;

public class DbHelper extends SQLiteOpenHelper {
	
	public static final String DB_NAME = "yytMobile.db";
	// 数据库当前版本
	private static int CURRENT_VERSION = 9; 
	
	public static final String TABLE_NAME_USER = "user_data";
	public static final String TABLE_NAME_LAST_USER = "last_user_data";
	public static final String TABLE_NAME_AD = "ad_statistic_data";
	public static final String TABLE_NAME_SHOPPING_CART = "shopping_cart_data";
	public static final String TABLE_NAME_SEARCH_HISTORY = "search_history_data";
	public static final String TABLE_NAME_RRGULAR_MEDICINE = "regular_medicine_data";
	public static final String TABLE_NAME_PREVALENT_DISEASES = "prevalent_diseases_data";
	public static final String TABLE_NAME_FRIENDS = "friends_data";

	/**
	 * Opened once in the constructor and kept for the helper's lifetime; it is also the lock
	 * object for the execSQL, execBulkSQL and rawQuery methods below.
	 */
	private final SQLiteDatabase db;
	private Context context;
	
	/**
	 * Returns the instance held by App rather than constructing one, because a second construction
	 * throws.
	 */
	public static DbHelper instance(Context context) {
		return App.obtainApp(context).dbHelper;
	}
	
	public DbHelper(Context context) {
		super(context, DB_NAME, null, CURRENT_VERSION);
		// Assigned before getWritableDatabase because that call can run onUpgrade, which reads
		// context.
		this.context = context;
		
		App app = App.obtainApp(context);
		// Construction fails when App already holds a helper, so only one open database handle is
		// kept.
		if (app.dbHelper != null) throw new RuntimeException("重复的DbHelper, 只能有一个DbHelper实例");
		// getWritableDatabase runs onCreate or onUpgrade as needed, which is why those callbacks
		// use their own db parameter: the db field is not assigned until this call returns.
		db = getWritableDatabase();
		createTableIfNotExist();
	}

	/**
	 * Each statement uses IF NOT EXISTS, so running this on every start leaves existing tables
	 * alone and creates only those that are absent; it adds no columns to existing tables, which
	 * is onUpgrade's job.
	 */
	private void createTableIfNotExist() {
		String sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_USER + "(";
		sql += "\"userid\"  INTEGER NOT NULL,"; //用户的ID
		sql += "\"username\"  TEXT,"; //用户名
		sql += "\"sex\"  TEXT,"; // 性别
		sql += "\"age\"  TEXT,"; // 年龄
		sql += "\"imei\"  TEXT,"; // 手机关联ID
		sql += "\"phonenumber\"  TEXT,"; // 手机号码
		sql += "\"appversion\"  TEXT,"; // 当前软件版本号
		sql += "\"phonesystemversion\"  TEXT,"; // 手机系统版本号
		sql += "\"phonetype\"  TEXT,"; // 手机型号
		sql += "\"scorecnt\"  TEXT,"; // 积分，账户总积分
		sql += "\"token\"  TEXT,"; // 用户登录标识
		sql += "\"email\"  TEXT,"; // 电子邮箱
		sql += "\"pushclientid\"  TEXT,"; //推送标识
		sql += "\"uid\"  TEXT,";
		sql += "\"realname\"  TEXT,"; // 真实姓名
		sql += "\"latitude\"  TEXT,"; // 纬度
		sql += "\"longitude\"  TEXT,"; // 经度
		sql += "\"provinces\"  TEXT,"; // 省份
		sql += "\"city\"  TEXT,"; // 城市
		sql += "\"defaultaddressid\"  INTEGER,"; // 默认配送地址id
		sql += "\"imageurl\"  TEXT,";
		sql += "\"jpasswd\"  TEXT,";
		sql += "\"jid\"  TEXT,";
		sql += "\"isdoctor\"  INTEGER,";
		sql += "\"managerid\"  INTEGER";
		sql += ");";
		db.execSQL(sql);

		sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_LAST_USER + "(";
		sql += "\"userid\"  INTEGER NOT NULL"; //上次登录的用户ID
		sql += ");";
		db.execSQL(sql);

		sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_AD + "(";
		sql += "\"id\"  INTEGER NOT NULL,";
		sql += "\"type\"  INTEGER NOT NULL,";
		sql += "\"time\"  TEXT NOT NULL,";
		sql += "\"status\"  INTEGER DEFAULT 0";
		sql += ");";
		db.execSQL(sql);
		
		sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SHOPPING_CART + "(";
		sql += "\"drugid\"  INTEGER NOT NULL,";
		sql += "\"drugname\"  TEXT,";
		sql += "\"pharmacyid\"  INTEGER,";
		sql += "\"pharmacyname\"  TEXT";
		sql += ");";
		db.execSQL(sql);
		
		sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SEARCH_HISTORY + "(";
		sql += "\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
		sql += "\"search_history\"  TEXT";
		sql += ");";
		db.execSQL(sql);
		
		sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_RRGULAR_MEDICINE + "(";
		sql += "\"aggregationid\"  INTEGER NOT NULL,";
		sql += "\"name\"  TEXT,";
		sql += "\"imgpath\"  TEXT,";
		sql += "\"createtime\"  INTEGER";
		sql += ");";
		db.execSQL(sql);
		
		sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PREVALENT_DISEASES + "(";
		sql += "\"illid\"  INTEGER NOT NULL,";
		sql += "\"illname\"  TEXT,";
		sql += "\"illhtmlfileurl\"  TEXT,";
		sql += "\"createtime\"  INTEGER";
		sql += ");";
		db.execSQL(sql);
		
		sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FRIENDS + "(";
		sql += "\"id\"  INTEGER NOT NULL,";
		sql += "\"servicestatus\" INTEGER,";
		sql += "\"applyid\"  INTEGER,";
		sql += "\"imageurl\"  TEXT,";
		sql += "\"friendname\"  TEXT,";
		sql += "\"time\"  INTEGER,";
		sql += "\"latestmessage\"  TEXT,";
		sql += "\"remainday\"  INTEGER";
		sql += ");";
		db.execSQL(sql);
		
	}

	@Deprecated
	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * Left empty because createTableIfNotExist, run right after the database opens, builds the
	 * tables for both new and existing databases.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		updateSQL(db, "alter table " + TABLE_NAME_USER + " add jpasswd TEXT");
		updateSQL(db, "alter table " + TABLE_NAME_USER + " add jid TEXT");
		updateSQL(db, "alter table " + TABLE_NAME_USER + " add isdoctor integer");
		updateSQL(db, "alter table " + TABLE_NAME_USER + " add managerid integer");
		updateSQL(db, "alter table " + TABLE_NAME_SHOPPING_CART + " add pharmacyname text");
		updateSQL(db, "alter table " + TABLE_NAME_SHOPPING_CART + " add pharmacyid integer");
		
		updateSQL(db, "alter table " + TABLE_NAME_PREVALENT_DISEASES + " add illhtmlfileurl TEXT");
		String sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_RRGULAR_MEDICINE + "(";
		sql += "\"aggregationid\"  INTEGER NOT NULL,";
		sql += "\"name\"  TEXT,";
		sql += "\"imgpath\"  TEXT,";
		sql += "\"createtime\"  INTEGER";
		sql += ");";
		updateSQL(db, sql);
		
		sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PREVALENT_DISEASES + "(";
		sql += "\"illid\"  INTEGER NOT NULL,";
		sql += "\"illname\"  TEXT,";
		sql += "\"illhtmlfileurl\"  TEXT,";
		sql += "\"createtime\"  INTEGER";
		sql += ");";
		updateSQL(db, sql);
		
		sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FRIENDS + "(";
		sql += "\"id\"  INTEGER NOT NULL,";
		sql += "\"servicestatus\" INTEGER,";
		sql += "\"applyid\"  INTEGER,";
		sql += "\"imageurl\"  TEXT,";
		sql += "\"friendname\"  TEXT,";
		sql += "\"time\"  INTEGER,";
		sql += "\"latestmessage\"  TEXT,";
		sql += "\"remainday\"  INTEGER";
		sql += ");";
		updateSQL(db, sql);
		
		// After the schema steps, the first row of the user table, if there is one, supplies a
		// userid and token that are passed to CommonHttpUtil.registerToHuanxin with the
		// application context.
		String sqlString = "select * from " + TABLE_NAME_USER;
		Cursor cursor = db.rawQuery(sqlString, null);
		if (cursor.moveToNext()) {
			int userid = cursor.getInt(cursor.getColumnIndex("userid"));
			String token = cursor.getString(cursor.getColumnIndex("token"));
			UserBean userBean = new UserBean();
			userBean.setUserid(userid);
			userBean.setToken(token);
			CommonHttpUtil.registerToHuanxin(context.getApplicationContext(), userBean);
		}
		cursor.close();
		
	}
	
	/**
	 * Runs one statement and prints, rather than throws, any exception, so one failed step does
	 * not stop the rest of onUpgrade.
	 */
	private void updateSQL(SQLiteDatabase db,String sql){
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the db lock for the whole transaction. If the statement throws,
	 * setTransactionSuccessful is skipped, endTransaction rolls the work back, and the exception
	 * reaches the caller.
	 */
	public void execSQL(String sql, Object[] bindArgs){
		synchronized (db) {
			db.beginTransaction();
			try{
				// SQLiteDatabase's two-argument execSQL rejects a null bind array, so null is
				// routed to the one-argument form; callers in this package pass null for
				// unparameterized deletes.
				if (bindArgs == null) {
					db.execSQL(sql);
				} else {
					db.execSQL(sql, bindArgs);
				}
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
		}
	}

	public void execSQL(String sql) {
		synchronized (db) {
			db.beginTransaction();
			try {
				db.execSQL(sql);
				db.setTransactionSuccessful();
			}finally {
				db.endTransaction();
			}
		}
	}
	

	
	/*
	 * 批量执行sql语句
	 * 
	 * sql_bind_map的key是sql语句对应的绑定数据对象，如：Object[]={value_a, value_b}
	 * 		value是带有bindargs的sql语句，如：update table where a = ? and b = ?
	 */
	public void execBulkSQL(Map<Object[], String> sql_bind_map) {
		// All entries run in one transaction, so one failing statement rolls back every one of
		// them. Keys are arrays, which hash by identity, so two arrays with equal contents are
		// separate entries. Statements run in the map's iteration order, which a HashMap does not
		// define.
		Set<Map.Entry<Object[], String>> entrySet = sql_bind_map.entrySet();
		synchronized (db) {
			db.beginTransaction();
			try{
				for (Map.Entry<Object[], String> sqlEntry : entrySet) {
					db.execSQL(sqlEntry.getValue(), sqlEntry.getKey());
				}
				db.setTransactionSuccessful();
			}finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * The lock covers only creating the cursor; its rows are read later outside the lock, and the
	 * caller closes it, as every reader in this package does.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		synchronized (db) {
			return db.rawQuery(sql, selectionArgs);
		}
	}
}
