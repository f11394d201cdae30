/*
 * Adapts a list of maps into RecyclerView rows that each show a name and a drawable resource, with
 * one row marked as selected. The selection index lives in selected_position. onBindViewHolder
 * compares each position with it: the selected row gets the original image, a white background and
 * green text, and every other row gets a converted bitmap and grey colors. A click, or a call to
 * setSelectItem, moves the index and calls notifyDataSetChanged, so every visible row is rebound
 * with the new colors. onDestroy recycles whatever bitmaps are held in loadedBitmap.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.util.ImageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SymptomListLeftRecycleAdapter extends
		RecyclerView.Adapter<SymptomListLeftRecycleAdapter.RecycleViewHolder> {

	/**
	 * Each map must hold a "bodyname" value and a "bodyimage" value whose toString parses as an
	 * int drawable id. The list reference is kept as given, not copied, so changes made through it
	 * show up on the next bind.
	 */
	private List<Map<String, Object>> data;

	/**
	 * Starts at 0, so the first row is drawn as selected before any click happens.
	 */
	private int selected_position = 0;

	/**
	 * Color ints are resolved once in the constructor: white and green are for the selected row,
	 * gray_bg and gray_tv for the others.
	 */
	private int gray_bg, green, white, gray_tv;

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	private OnItemClickLitener mOnItemClickLitener;

	private HashMap<String, Bitmap> loadedBitmap;

	/**
	 * Recycles every bitmap in the map and catches each failure, so one bad entry does not stop
	 * the rest. It then empties the map; a recycled bitmap must not be drawn afterwards.
	 */
	public void onDestroy() {
		if (loadedBitmap != null) {
			for (String key : loadedBitmap.keySet()) {
				try {
					loadedBitmap.get(key).recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			loadedBitmap.clear();
		}
	}

	public SymptomListLeftRecycleAdapter(Context context,
			List<Map<String, Object>> response) {
		gray_tv = context.getResources().getColor(R.color.base_grey6);
		gray_bg = context.getResources().getColor(R.color.base_grey7);
		white = context.getResources().getColor(R.color.white);
		green = context.getResources().getColor(R.color.recyclerviewcolor);
		this.data = response;
		this.loadedBitmap = new HashMap<String, Bitmap>();
	}

	public static class RecycleViewHolder extends RecyclerView.ViewHolder {
		public TextView tv_item_drugs_category_name;
		public ImageView img_item_drugs_category;

		public RecycleViewHolder(View itemLayoutView) {
			super(itemLayoutView);
			tv_item_drugs_category_name = (TextView) itemLayoutView
					.findViewById(R.id.tv_item_drugs_category_name);
			img_item_drugs_category = (ImageView) itemLayoutView
					.findViewById(R.id.img_item_drugs_category);
		}
	}

	@Override
	public RecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.recycleview_item_drugs_category, parent, false);
		return new RecycleViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final RecycleViewHolder viewHolder,
			final int position) {

		Map<String, Object> drugBean = data.get(position);

		viewHolder.tv_item_drugs_category_name.setText(drugBean
				.get("bodyname").toString());

		// Integer.valueOf throws NumberFormatException unless bodyimage is a decimal int:
		// "2130837504" parses, "abc" fails. A missing value throws NullPointerException at
		// toString.
		int imgid = Integer.valueOf(drugBean.get("bodyimage")
				.toString());
		ImageView iv = viewHolder.img_item_drugs_category;
		// The cast throws ClassCastException if the resource is not a bitmap drawable, such as a
		// shape or vector.
		BitmapDrawable bd = (BitmapDrawable) iv.getResources().getDrawable(
				imgid);
		// The selected row shows the resource unchanged; other rows show the bitmap returned by
		// ImageUtil.convertGreyImg for the same resource.
		if (selected_position == position) {
			iv.setImageResource(imgid);
		} else {
			if (bd != null)
				iv.setImageBitmap(ImageUtil.convertGreyImg(bd.getBitmap()));
		}

		if (selected_position == position) {
			viewHolder.itemView.setBackgroundColor(white);
			viewHolder.tv_item_drugs_category_name.setTextColor(green);
		} else {
			viewHolder.itemView.setBackgroundColor(gray_bg);
			viewHolder.tv_item_drugs_category_name.setTextColor(gray_tv);
		}

		// The listener is attached only if one was set before this bind. Rows bound earlier get it
		// on their next rebind.
		if (mOnItemClickLitener != null) {
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is the one captured at bind time. The index must change before
					// notifyDataSetChanged so that the rebind moves the highlight; the listener
					// runs between the two steps.
					SymptomListLeftRecycleAdapter.this.selected_position = position;
					mOnItemClickLitener.onItemClick(viewHolder.itemView,
							position);
					SymptomListLeftRecycleAdapter.this.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Moves the highlight without calling the click listener. A negative or out-of-range value
	 * matches no row, so nothing is highlighted.
	 */
	public void setSelectItem(int position) {//控制选中颜色
		this.selected_position = position;
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

}
