/*
 * Fills a ListView with one row per WellnessProgramPrimaryBean, showing its type name and an image
 * fetched through the shared Universal Image Loader instance. Every row gets the same height,
 * computed once in the constructor from the screen height in Constants. The adapter is also the
 * loading listener for its own image requests: completion and failure callbacks record the URL.
 * getView then uses those records to choose which display options to pass on later requests for
 * the same URL. Row views are recycled through a ViewHolder stored in each row's tag.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.WellnessProgramPrimaryBean;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;
import java.util.HashSet;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class WellnessProgramListViewAdapter extends BaseAdapter implements
		ImageLoadingListener {

	private LayoutInflater inflater;

	private ArrayList<WellnessProgramPrimaryBean> data;

	/**
	 * Row height in pixels; it is -1 only until the constructor replaces it.
	 */
	private int height_item = -1;

	private Constants constants;

	private ImageLoader imageLoader;

	/**
	 * URLs that have reported completion or failure to this listener. The sets only grow, and they
	 * decide the display options used in getView.
	 */
	private HashSet<String> loadedURL;
	private HashSet<String> loadFailedURL;

	public WellnessProgramListViewAdapter(
			Context context,
			ArrayList<WellnessProgramPrimaryBean> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		constants = Constants.instance(context);
		// Uses integer division: with device_h 1920 and dimens[48] 150, (1920 - 150) / 7 = 252
		// pixels per row.
		height_item = (constants.device_h - constants.dimens[48]) / 7;
		imageLoader = ImageLoader.getInstance();
		loadedURL = new HashSet<String>();
		loadFailedURL = new HashSet<String>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow items if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Inflates and looks up child views only for a new row. A recycled row reuses the holder
		// kept in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.listview_item_wellness_program, null);
			viewHolder.tv_item_wellness_program_name = (TextView) convertView
					.findViewById(R.id.tv_item_wellness_program_name);
			viewHolder.img_item_wellness_program = (ImageView) convertView
					.findViewById(R.id.img_item_wellness_program);
			viewHolder.relativelayout_listview_item_wellness_program = (LinearLayout) convertView
					.findViewById(R.id.linearlayout_listview_item_wellness_program);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Width fills the parent, and the fixed height is reapplied on every bind, including to
		// recycled rows.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				height_item);

		viewHolder.relativelayout_listview_item_wellness_program
				.setLayoutParams(layoutParams);

		WellnessProgramPrimaryBean wellnessProgramPrimaryBean = data
				.get(position);
		String typename = wellnessProgramPrimaryBean.getTypename();
		// Setting "" for an empty name clears text left over from the item this view showed
		// before.
		if (Util.isEmpty(typename))
			viewHolder.tv_item_wellness_program_name.setText("");
		else
			viewHolder.tv_item_wellness_program_name.setText(typename);

		// The bean's image path is appended to a fixed base; this exact string is what the
		// callbacks receive, so it is the key for both sets.
		String url = "http://www.health-app.example/web/" + wellnessProgramPrimaryBean.getImgpath();
		// A URL whose earlier load already finished, successfully or not, gets optionsNoStubBiger.
		// A first request gets optionsCommonBiger.
		if (loadedURL.contains(url) || loadFailedURL.contains(url)) {
			imageLoader.displayImage(url,
					viewHolder.img_item_wellness_program,
					constants.optionsNoStubBiger, this);
		} else
			imageLoader.displayImage(url,
					viewHolder.img_item_wellness_program,
					constants.optionsCommonBiger, this);

		return convertView;
	}

	/**
	 * Keeps the looked-up child views in a row's tag, so getView skips findViewById when the row
	 * is reused.
	 */
	private static final class ViewHolder {
		public TextView tv_item_wellness_program_name;
		public LinearLayout relativelayout_listview_item_wellness_program;
		public ImageView img_item_wellness_program;
	}

	/**
	 * Start and cancel record nothing, so a URL whose only load was cancelled is requested with
	 * the first-time options again.
	 */
	@Override
	public void onLoadingStarted(String s, View view) {

	}

	@Override
	public void onLoadingFailed(String s, View view, FailReason failReason) {
		// Recording the failure makes every later request for this URL use optionsNoStubBiger.
		loadFailedURL.add(s);
	}

	@Override
	public void onLoadingComplete(String s, View view, Bitmap bitmap) {
		loadedURL.add(s);
	}

	@Override
	public void onLoadingCancelled(String s, View view) {

	}
}
