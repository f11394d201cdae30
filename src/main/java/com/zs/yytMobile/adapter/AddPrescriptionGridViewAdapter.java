/*
 * Drives a grid of prescription photos that ends with an add-picture cell while there are fewer
 * than nine photos. The constructor sizes each cell from the screen height. It also builds a
 * two-button dialog whose buttons either ask the hosting activity to take a photo or open
 * SelectPhotoActivity for a result. calculateDisplayCount turns the shared photo list into the
 * cell count that getCount reports, and getView picks for each position either a photo with a
 * delete icon or the add cell. Deleting changes the caller's list directly and refreshes the grid,
 * and the image-loader callbacks record which URIs loaded or failed.
 */
package com.zs.yytMobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.AddPrescriptionActivity;
import com.zs.yytMobile.activity.SelectPhotoActivity;
import com.zs.yytMobile.bean.PhotoBean;
import com.zs.yytMobile.util.ThumbnailsUtil;
import com.zs.yytMobile.view.RotateImageViewAware;
import com.zs.yytMobile.view.TwoVerticalButtonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class AddPrescriptionGridViewAdapter extends BaseAdapter implements ImageLoadingListener {
	private LayoutInflater inflater;
	/**
	 * The caller's list, held by reference, so removals made here are seen by the caller. Photos
	 * the caller adds only change the cell count after calculateDisplayCount and
	 * notifyDataSetChanged run.
	 */
	private ArrayList<PhotoBean> data;
	private AddPrescriptionActivity activity;
	private ImageLoader imageLoader;
	private Constants constants;
	private HashSet<String> loadedURL, loadFailedURL;
	private TwoVerticalButtonDialog selectPicDialog;
	/**
	 * Fixed pixel height for every cell, computed once in the constructor.
	 */
	private int height_item = -1;
	/**
	 * Cached cell count returned by getCount; it stays as it is until calculateDisplayCount runs
	 * again.
	 */
	private int display_item_count = 0;

	public AddPrescriptionGridViewAdapter(final Context context,
			final ArrayList<PhotoBean> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		// The context must be an AddPrescriptionActivity, because takePhoto is called on it; any
		// other context fails here with a ClassCastException.
		activity = (AddPrescriptionActivity) context;
		imageLoader = ImageLoader.getInstance();
		constants = Constants.instance(context);
		// A sixth of the screen height left after subtracting constants.dimens[48], plus 20
		// pixels; for example 1920 and 120 give 1800 / 6 + 20 = 320.
		height_item = (constants.device_h - constants.dimens[48]) / 6 + 20;
		loadedURL = new HashSet<String>();
		loadFailedURL = new HashSet<String>();
		calculateDisplayCount(); // 计算显示的数量
		// 创建弹出添加图片来源的弹出对话框
		selectPicDialog = new TwoVerticalButtonDialog(activity,
				new TwoVerticalButtonDialog.OnUsefulDialogClickListener() {
					@Override
					public void onDialogTopButtonClick(
							TwoVerticalButtonDialog dialog, View clickedView) {
						activity.takePhoto();// 通过拍照获取图片
						if (selectPicDialog.isShowing()) {
							selectPicDialog.dismiss();
						}
					}

					@Override
					public void onDialogBottomButtonClick(
							TwoVerticalButtonDialog dialog, View clickedView) {
						Intent intent = new Intent(context,
								SelectPhotoActivity.class);
						// The picker receives how many photos are already chosen; its result is
						// delivered to the hosting activity's onActivityResult with request code
						// 17476.
						intent.putExtra("size", data.size());
						((Activity) context).startActivityForResult(intent,
								17476);
						if (selectPicDialog.isShowing()) {
							selectPicDialog.dismiss();
						}
					}
				});
		selectPicDialog.setTopButtonText("拍照");
		selectPicDialog.setBottomButtonText("从手机相册选择");
	}

	/** 计算显示的图片的数量 */
	public void calculateDisplayCount() {
		// 如果是0到8张，显示的数量为实际数量+1，用来显示添加图片的按钮
		// 其它情况显示数量为实际数量，不会显示添加图片的按钮
		if (data.size() >= 0 && data.size() < 9) {
			// With 3 photos this gives 4 cells, the fourth being the add cell; at 9 photos the
			// count equals the list size and no add cell appears.
			display_item_count = data.size() + 1;
		} else {
			display_item_count = data.size();
		}
	}

	@Override
	public int getCount() {
		return display_item_count;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed, so callers work with positions only.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh cell and ignores convertView, so no listener or visibility
		// from an earlier position carries over.
		ViewHolder viewHolder = new ViewHolder();
		convertView = inflater.inflate(R.layout.gridview_item_add_prescription,
				null);
		viewHolder.img_gridview_item_add_prescription_display = (ImageView) convertView
				.findViewById(R.id.img_gridview_item_add_prescription_display);
		viewHolder.img_gridview_item_add_prescription_delete = (ImageView) convertView
				.findViewById(R.id.img_gridview_item_add_prescription_delete);
		viewHolder.framelayout_listview_item_add_prescription = (FrameLayout) convertView
				.findViewById(R.id.framelayout_listview_item_add_prescription);

		// The width fills the column and the height uses height_item, so all cells share one
		// height.
		AbsListView.LayoutParams layoutParams_relativelayout = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				height_item);
		viewHolder.framelayout_listview_item_add_prescription
				.setLayoutParams(layoutParams_relativelayout);

		// 无图片，显示添加图片按钮
		if (data.size() <= 0 && display_item_count == 1) {
			if (viewHolder.img_gridview_item_add_prescription_delete
					.getVisibility() == View.VISIBLE) {
				viewHolder.img_gridview_item_add_prescription_delete
						.setVisibility(View.GONE);
			}
			viewHolder.img_gridview_item_add_prescription_delete
					.setOnClickListener(null);
			viewHolder.img_gridview_item_add_prescription_display
					.setImageResource(R.drawable.add_prescription_img_addpic);
			viewHolder.img_gridview_item_add_prescription_display
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 显示选择图片来源的对话框
							if (!selectPicDialog.isShowing()) {
								selectPicDialog.show();
							}
						}
					});
		}

		// 显示9张图片，隐藏添加图片的按钮
		if (data.size() == 9 && display_item_count == 9) {
			// Exactly nine photos: every position maps to a list index, so no add cell is drawn.
			final PhotoBean photoInfo = data.get(position);
			String url = ThumbnailsUtil.MapgetHashValue(
					photoInfo.getImage_id(), photoInfo.getPath_file());
			if (new File(url).exists()) {
				imageLoader.displayImage(url, new RotateImageViewAware(
						viewHolder.img_gridview_item_add_prescription_display,
						photoInfo.getPath_absolute()), constants.optionsNoStubBiger,
						this);
			} else {
				imageLoader.displayImage("file://"
						+ photoInfo.getPath_absolute(), new RotateImageViewAware(
						viewHolder.img_gridview_item_add_prescription_display,
						photoInfo.getPath_absolute()), constants.optionsNoStubBiger,
						this);
			}

			viewHolder.img_gridview_item_add_prescription_display
					.setOnClickListener(null);
			if (viewHolder.img_gridview_item_add_prescription_delete
					.getVisibility() == View.GONE) {
				viewHolder.img_gridview_item_add_prescription_delete
						.setVisibility(View.VISIBLE);
			}

			viewHolder.img_gridview_item_add_prescription_delete
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Removes by object rather than index, then redraws the grid.
							data.remove(photoInfo);
							notifyDataSetChanged();
						}
					});
		}

		// 显示1张到8张图片
		if (data.size() > 0 && data.size() < 9) {
			// 当为最后一张时，显示添加图片的按钮
			if (position == display_item_count - 1) {
				if (viewHolder.img_gridview_item_add_prescription_delete
						.getVisibility() == View.VISIBLE) {
					viewHolder.img_gridview_item_add_prescription_delete
							.setVisibility(View.GONE);
				}
				viewHolder.img_gridview_item_add_prescription_delete
						.setOnClickListener(null);
				viewHolder.img_gridview_item_add_prescription_display
						.setImageResource(R.drawable.add_prescription_img_addpic);
				viewHolder.img_gridview_item_add_prescription_display
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 显示选择图片来源的对话框
								if (!selectPicDialog.isShowing()) {
									selectPicDialog.show();
								}
							}
						});

			} else {
				final PhotoBean photoInfo = data.get(position);
				String url = ThumbnailsUtil.MapgetHashValue(
						photoInfo.getImage_id(), photoInfo.getPath_file());
				if (new File(url).exists()) {
					imageLoader.displayImage(url, new RotateImageViewAware(
							viewHolder.img_gridview_item_add_prescription_display,
							photoInfo.getPath_absolute()), constants.optionsNoStubBiger,
							this);
				} else {
					imageLoader.displayImage(
							"file://" + photoInfo.getPath_absolute(), new RotateImageViewAware(
									viewHolder.img_gridview_item_add_prescription_display,
									photoInfo.getPath_absolute()), constants.optionsNoStubBiger,
							this);
				}

				viewHolder.img_gridview_item_add_prescription_display
						.setOnClickListener(null);
				if (viewHolder.img_gridview_item_add_prescription_delete
						.getVisibility() == View.GONE) {
					viewHolder.img_gridview_item_add_prescription_delete
							.setVisibility(View.VISIBLE);
				}

				viewHolder.img_gridview_item_add_prescription_delete
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Removes by the index captured when the cell was built, then
								// recomputes the count before notifying so that getCount already
								// matches the shorter list. For example, deleting one of 3 photos
								// leaves 2 photos and 3 cells.
								data.remove(position);
								calculateDisplayCount();
								notifyDataSetChanged();
							}
						});
			}
		}
		return convertView;
	}

	/**
	 * Groups the three views looked up from one inflated cell; it lives only for one getView call.
	 */
	private static final class ViewHolder {
		public ImageView img_gridview_item_add_prescription_display;
		public ImageView img_gridview_item_add_prescription_delete;
		public FrameLayout framelayout_listview_item_add_prescription;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// Failed URIs are only collected here.
		loadFailedURL.add(imageUri);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The view is tagged with the URI that finished loading, and the URI is remembered in
		// loadedURL.
		view.setTag(imageUri);
		loadedURL.add(imageUri);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
