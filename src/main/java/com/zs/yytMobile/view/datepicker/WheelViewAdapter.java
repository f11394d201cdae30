/*
 * Contract a WheelView uses to get its row count, row views and an empty-row view, and to register
 * DataSetObserver listeners for data changes.
 */
package com.zs.yytMobile.view.datepicker;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    /**Return number of items*/
    public int getItemsCount();
    
    public View getItem(int index, View convertView, ViewGroup parent);
    
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    public void registerDataSetObserver(DataSetObserver observer);
    
    public void unregisterDataSetObserver(DataSetObserver observer);
}
