/*
 * Keeps the shopping cart in shopping_cart_data, with rows of drug and pharmacy IDs plus their
 * display names. Rows are added and removed singly or cleared all at once, and are read back as
 * ShoppingCartChildBean objects, either all together or by a drug and pharmacy pair. Updates
 * select rows by drug ID. Inserts do not check for an existing row, so avoiding a duplicate pair
 * means checking with the pair lookup before adding.
 */
package com.zs.yytMobile.db;

import android.content.Context;
import android.database.Cursor;

import com.zs.yytMobile.App;
import com.zs.yytMobile.bean.ShoppingCartBean.ShoppingCartChildBean;

import java.util.ArrayList;

public class DbShoppingCartData {

	public static void addShoppingCartData(ShoppingCartChildBean shoppingCartBean, Context context) {
		// Both IDs must be positive; zero or a negative value throws before any write.
		if (shoppingCartBean.getDrugid() <= 0 || shoppingCartBean.getPharmacyid() <= 0) throw new RuntimeException("ID不正确");
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		Object[] dataStub = {
				shoppingCartBean.getDrugid(),
				shoppingCartBean.getDrugname(),
				shoppingCartBean.getPharmacyid(),
				shoppingCartBean.getPharmacyname()
		};
		dbHelper.execSQL("insert into " + DbHelper.TABLE_NAME_SHOPPING_CART + 
				"(drugid,drugname,pharmacyid,pharmacyname) values(?,?,?,?)",
				dataStub);
	}

	public static ArrayList<ShoppingCartChildBean> getShoppingCartData(Context context) {
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		// Returns every row in SQLite's scan order; an empty cart gives an empty list.
		Cursor cursor = dbHelper.rawQuery("select * from " + DbHelper.TABLE_NAME_SHOPPING_CART, null);
		
		int column_drugid = cursor.getColumnIndex("drugid");
		int column_pharmacyid = cursor.getColumnIndex("pharmacyid");
		int column_drugname = cursor.getColumnIndex("drugname");
		int column_pharmacyname = cursor.getColumnIndex("pharmacyname");
		
		ArrayList<ShoppingCartChildBean> shoppingCartBeans = new ArrayList<ShoppingCartChildBean>();
		
		while (cursor.moveToNext()) {
			int drugid = cursor.getInt(column_drugid);
			int pharmacyid = cursor.getInt(column_pharmacyid);
			String drugname = cursor.getString(column_drugname);
			String pharmacyname = cursor.getString(column_pharmacyname);
			
			ShoppingCartChildBean shoppingCartBean = new ShoppingCartChildBean();
			shoppingCartBean.setDrugid(drugid);
			shoppingCartBean.setPharmacyid(pharmacyid);
			shoppingCartBean.setDrugname(drugname);
			shoppingCartBean.setPharmacyname(pharmacyname);
			
			shoppingCartBeans.add(shoppingCartBean);
		}
		cursor.close();
		return shoppingCartBeans;
	}
	
	public static ShoppingCartChildBean getShoppingCartData(Context context, int drug_id, int pharmacy_id) {
		// Returns the first row matching both IDs, or null when none matches; non-positive IDs
		// throw first.
		if (drug_id <= 0 || pharmacy_id <= 0) throw new RuntimeException("ID不正确");
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		// The IDs are bound as strings because rawQuery takes only String arguments; SQLite
		// applies the columns' INTEGER affinity when comparing, so "12" matches a stored 12.
		Cursor cursor = dbHelper.rawQuery("select * from " + DbHelper.TABLE_NAME_SHOPPING_CART + " where drugid =? and pharmacyid =? ",
				new String[]{String.valueOf(drug_id), String.valueOf(pharmacy_id)});
		
		int column_drugid = cursor.getColumnIndex("drugid");
		int column_pharmacyid = cursor.getColumnIndex("pharmacyid");
		int column_drugname = cursor.getColumnIndex("drugname");
		int column_pharmacyname = cursor.getColumnIndex("pharmacyname");
		
		if (cursor.moveToFirst()){
			int drugid = cursor.getInt(column_drugid);
			int pharmacyid = cursor.getInt(column_pharmacyid);
			String drugname = cursor.getString(column_drugname);
			String pharmacyname = cursor.getString(column_pharmacyname);
			// Every value is copied out before the cursor is closed, since a closed cursor cannot
			// be read.
			cursor.close();
			
			ShoppingCartChildBean shoppingCartBean = new ShoppingCartChildBean();
			shoppingCartBean.setDrugid(drugid);
			shoppingCartBean.setPharmacyid(pharmacyid);
			shoppingCartBean.setDrugname(drugname);
			shoppingCartBean.setPharmacyname(pharmacyname);
			
			return shoppingCartBean;
		} else {
			cursor.close();
			return null;
		}
	}
	
	public static void updateShoppingCartData(ShoppingCartChildBean shoppingCartBean, Context context){
		if (shoppingCartBean.getDrugid() <= 0 || shoppingCartBean.getPharmacyid() <= 0) throw new RuntimeException("ID不正确");
		
		// Failures inside this block are printed and swallowed, so the caller gets no signal that
		// the update did not happen; the ID check above still throws.
		try {
			DbHelper dbHelper = App.obtainApp(context).dbHelper;
			// The WHERE clause matches on drugid alone, so every row with that drug, whatever its
			// pharmacy, gets the new drug name, pharmacy ID and pharmacy name.
			dbHelper.execSQL("UPDATE " + DbHelper.TABLE_NAME_SHOPPING_CART + " SET drugname = ?, pharmacyid = ?, pharmacyname = ? WHERE drugid = ?",
					new Object[]{shoppingCartBean.getDrugname(), shoppingCartBean.getPharmacyid(), shoppingCartBean.getPharmacyname(), shoppingCartBean.getDrugid()});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public static void removeShoppingCartData(ShoppingCartChildBean shoppingCartBean, Context context) {
		// No ID check is made here; a pair that matches no row deletes nothing.
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		dbHelper.execSQL("delete from " + DbHelper.TABLE_NAME_SHOPPING_CART + " where drugid =? and pharmacyid =?", 
				new Object[]{shoppingCartBean.getDrugid(), shoppingCartBean.getPharmacyid()});
	}

	public static void removeShoppingCartData(Context context) {
		DbHelper dbHelper = App.obtainApp(context).dbHelper;
		// Clears the whole cart in one statement.
		dbHelper.execSQL("delete from " + DbHelper.TABLE_NAME_SHOPPING_CART, null);
	}

}
