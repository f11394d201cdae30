/*
 * Gives access to an address SQLite database that ships as a raw resource. If the file is not yet
 * in the app's data directory, the constructor copies it there, then opens it. The getData
 * overloads run a province, city or district query and turn each row's code and name columns into
 * AddressBean objects. If opening fails, db stays null, both getData calls return empty lists and
 * closeDatabase does nothing.
 */
package com.zs.yytMobile.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.AddressBean;
import com.zs.yytMobile.util.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DBAddress {

	public static final String PACKAGE_NAME = "com.zs.yytMobile";
	public static final String DB_NAME = "addresses.db";
	public static final String sql_select_province = "select * from province";
	public static final String sql_select_city = "select * from city where pcode='";
	public static final String sql_select_district = "select * from district where pcode='";

	private SQLiteDatabase db;
	private Context context;

	public DBAddress(Context context) {
		// 在此用log打出以便在debug运行时console查看是否有这一步操作
		Log.e("cc", "DBManager");
		this.context = context;
		// The file lies in the app's data folder (/data/data/PACKAGE_NAME on a phone).
		openDatabase(context.getApplicationInfo().dataDir + File.separator + DB_NAME);
	}

	/**
	 * The copy is written to a .tmp file and renamed only after the whole stream is written. An
	 * interrupted copy therefore leaves no addresses.db, so the exists() check fails next time and
	 * the copy starts over.
	 */
	private void openDatabase(String dbfile) {
		try {
			Logger.e("open and return");
			File file = new File(dbfile);
			if (!file.exists()) {
				Logger.e("file");
				File tmp = new File(dbfile + ".tmp");
				InputStream is = context.getResources().openRawResource(
						R.raw.addresses);// 数据库文件不存在时从raw复制到data/data目录下
				try {
					FileOutputStream fos = new FileOutputStream(tmp);
					try {
						final int BUFFER_SIZE = 1024;
						byte[] buffer = new byte[BUFFER_SIZE];
						int count = 0;
						while ((count = is.read(buffer)) > 0) {
							fos.write(buffer, 0, count);
							Logger.e("while");
							fos.flush();
						}
					} finally {
						fos.close();
					}
				} finally {
					is.close();
				}
				// renameTo reports failure by returning false rather than throwing. That case is
				// turned into an IOException, which the catch below logs, and db is left null.
				if (!tmp.renameTo(file)) {
					throw new IOException("rename failed");
				}
			}
			db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);// 打开数据库文件
		} catch (FileNotFoundException e) {
			Logger.e("File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Logger.e("IO exception");
			e.printStackTrace();
		} catch (Exception e) {
			Logger.e("exception " + e.toString());
		}
	}
	
	public ArrayList<AddressBean> getData(String sql) {
		ArrayList<AddressBean> list = new ArrayList<AddressBean>();
		if (db == null) {
			return list;
		}
		Cursor cursor = db.rawQuery(sql, null);
		try {
			int column_code = cursor.getColumnIndex("code");
			int column_name = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				String code = cursor.getString(column_code);
				byte[] b = cursor.getBlob(column_name);
				// Names are stored as GBK-encoded blobs. A null blob or a decoding error throws,
				// and the catch ends the loop, so the rows read before it are still returned.
				String name = new String(b, "gbk");
				AddressBean myListItem = new AddressBean();
				myListItem.setPcode(code);
				myListItem.setName(name);
				list.add(myListItem);
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
		cursor.close();
		return list;
	}
	
	/**
	 * sql must end with an open quote, as sql_select_city and sql_select_district do. Single
	 * quotes in pcode are doubled and the closing quote is appended. For example, pcode 11 gives
	 * "...where pcode='11'" and O'Neil becomes 'O''Neil'. A null pcode is concatenated as the text
	 * null.
	 */
	public ArrayList<AddressBean> getData(String sql, String pcode) {
		ArrayList<AddressBean> list = new ArrayList<AddressBean>();
		if (db == null) {
			return list;
		}
		// 转义单引号，防止拼接的pcode破坏SQL语句
		String safePcode = pcode == null ? null : pcode.replace("'", "''");
		Cursor cursor = db.rawQuery(sql + safePcode + "'", null);
		try {
			int column_code = cursor.getColumnIndex("code");
			int column_name = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				String code = cursor.getString(column_code);
				byte[] b = cursor.getBlob(column_name);
				String name = new String(b, "gbk");
				AddressBean myListItem = new AddressBean();
				myListItem.setPcode(code);
				myListItem.setName(name);
				list.add(myListItem);
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
		cursor.close();
		return list;
	}

	public void closeDatabase() {
		Logger.e("closeDatabase()");
		if (db != null) {
			db.close();
		}
	}
}
