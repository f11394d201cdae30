/*
 * Supplies item views to the wheel. getItem makes a view or reuses convertView, finds its text
 * view, and fills it from the subclass's getItemText. An index outside 0 to getItemsCount()-1
 * yields null, which the wheel replaces with a padding view from getEmptyItem. The wheel registers
 * a DataSetObserver here, and notifyDataChangedEvent tells it to rebuild after the subclass's data
 * changes.
 */
package com.zs.yytMobile.view.datepicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Base of the wheel's text adapters: each item is a view (a layout resource, or a plain TextView)
 * whose text view shows getItemText(index). The item at the current index gets the larger text
 * size. Every text view made here is kept, so the dialog can re-size them as the wheel turns.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** 无资源 */
	protected static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	/** 项的布局 */
	protected int itemResourceId;
	/** 项布局中文字控件的id */
	protected int itemTextResourceId;

	private int currentIndex = 0;
	/**
	 * Text sizes passed to setTextSize, so they are in scaled pixels: maxsize for the item at
	 * currentIndex, minsize for every other item.
	 */
	private int maxsize;
	private int minsize;
	/** 已创建的文字控件 */
	private ArrayList<View> arrayList = new ArrayList<View>();
	/**
	 * Created on the first registration, so it stays null until an observer is added.
	 */
	private List<DataSetObserver> datasetObservers;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
			int currentIndex, int maxsize, int minsize) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.currentIndex = currentIndex;
		this.maxsize = maxsize;
		this.minsize = minsize;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** 返回第 index 项的文字 */
	protected abstract CharSequence getItemText(int index);

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * Affects only views built or refilled afterwards. Views already shown keep their size until
	 * getItem runs for them again or the caller resizes them.
	 */
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	/**
	 * Hands out the live list rather than a copy, so changes by the caller change what the adapter
	 * tracks.
	 */
	public ArrayList<View> getTestViews() {
		return arrayList;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index >= 0 && index < getItemsCount()) {
			if (convertView == null) {
				convertView = getView(itemResourceId, parent);
			}
			TextView textView = getTextView(convertView, itemTextResourceId);
			if (textView != null) {
				// A reused convertView brings back its text view, and contains keeps that view
				// from being listed twice.
				if (!arrayList.contains(textView)) {
					arrayList.add(textView);
				}
				CharSequence text = getItemText(index);
				if (text == null) {
					text = "";
				}
				textView.setText(text);
				textView.setTextSize(index == currentIndex ? maxsize : minsize);
			}
			return convertView;
		}
		return null;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// A given convertView is returned as it is; only a freshly made view has its text blanked.
		if (convertView == null) {
			convertView = getView(itemResourceId, parent);
			TextView textView = getTextView(convertView, itemTextResourceId);
			if (textView != null) {
				textView.setText("");
			}
		}
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (datasetObservers == null) {
			datasetObservers = new LinkedList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}

	/** 数据变化后通知滚轮重绘 */
	public void notifyDataChangedEvent() {
		if (datasetObservers != null) {
			// Iterates over a copy, so an observer may unregister itself inside onChanged.
			for (DataSetObserver observer : new ArrayList<DataSetObserver>(datasetObservers)) {
				observer.onChanged();
			}
		}
	}

	private TextView getTextView(View view, int textResource) {
		// With NO_RESOURCE the item view itself must be the TextView; otherwise the id is looked
		// up inside it. A missing or non-text view gives null, and the item is then left unfilled.
		if (textResource == NO_RESOURCE && view instanceof TextView) {
			return (TextView) view;
		} else if (textResource != NO_RESOURCE) {
			View text = view.findViewById(textResource);
			if (text instanceof TextView) {
				return (TextView) text;
			}
		}
		return null;
	}

	private View getView(int resource, ViewGroup parent) {
		if (resource == NO_RESOURCE) {
			TextView textView = new TextView(context);
			textView.setGravity(android.view.Gravity.CENTER);
			return textView;
		}
		// attachToRoot is false because the wheel adds the view itself; parent still supplies the
		// layout params used in inflation.
		return inflater.inflate(resource, parent, false);
	}
}
