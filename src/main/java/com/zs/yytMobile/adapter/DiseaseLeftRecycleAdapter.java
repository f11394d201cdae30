/*
 * Shows disease types as a category column in a RecyclerView, each row holding a name and an image
 * fetched from a server path built from the type's image name. One position is selected at a time.
 * That row gets a white background, the colour held in green and the full-colour image; other rows
 * get grey colours and a greyscale copy from ImageUtil. Images are requested once and tracked in
 * shared sets of loaded and failed URLs plus a URL-to-bitmap map, which onDestroy recycles. A
 * click moves the selection, calls the registered listener and rebinds every row.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.DiseaseType;
import com.zs.yytMobile.util.ImageUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public class DiseaseLeftRecycleAdapter extends RecyclerView.Adapter<DiseaseLeftRecycleAdapter.RecycleViewHolder>{
	private List<DiseaseType> data;
	/**
	 * Limits the network-error snackbar to one showing per adapter instance, however many images
	 * fail.
	 */
	boolean isToasted = false;
	private Constants constants;
	private ImageLoader imageLoader;
	private Context context;
	private OnItemClickLitener mOnItemClickLitener;
	public static class RecycleViewHolder extends RecyclerView.ViewHolder {
		public TextView tv_item_drugs_category_name;
		public ImageView img_item_drugs_category;
		public RecycleViewHolder(View itemLayoutView) {
			super(itemLayoutView);
			tv_item_drugs_category_name = (TextView) itemLayoutView.findViewById(R.id.tv_item_drugs_category_name);
			img_item_drugs_category = (ImageView) itemLayoutView.findViewById(R.id.img_item_drugs_category);
		}
	}
	public DiseaseLeftRecycleAdapter(Context context, List<DiseaseType> response){
		super();
		gray_tv = context.getResources().getColor(R.color.base_grey6);
		gray_bg = context.getResources().getColor(R.color.base_grey7);
		white = context.getResources().getColor(R.color.white);
		green = -5184025;
		data = response;
		this.context = context;
		constants = Constants.instance(context);
		imageLoader = ImageLoader.getInstance();
		loadedURL = new HashSet<String>();
		loadFailedURL = new HashSet<String>();
		loadedBitmap = new HashMap<String, Bitmap>();
	}
	
	@Override
	public RecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_drugs_category, parent, false);
		return new RecycleViewHolder(v);
	}
	/**
	 * Starts at 0, so the first row is drawn as selected before any click.
	 */
	private int selected_position = 0;
	private int gray_tv,gray_bg,white,green;
	/**
	 * A URL in either set is not requested again by onBindViewHolder.
	 */
	private HashSet<String> loadedURL,loadFailedURL;
	private HashMap<String, Bitmap> loadedBitmap;
	/**
	 * Recycles each cached bitmap and catches failures one bitmap at a time, so a single failure
	 * does not stop the rest. A recycled bitmap can no longer be drawn, so rows must not be bound
	 * again after this call.
	 */
	public void onDestroy(){
		if(loadedBitmap!=null){
			for (String tag_bitmap : loadedBitmap.keySet()) {
				try{
					Bitmap bitmap = loadedBitmap.get(tag_bitmap);
					bitmap.recycle();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			loadedBitmap.clear();
		}
	}
	@Override
	public void onBindViewHolder(final RecycleViewHolder viewHolder, final int position) {
		DiseaseType drugBean = data.get(position);
		viewHolder.tv_item_drugs_category_name.setText(drugBean.getTypename());
		final String url = "http://www.drugapp.example/web/"+drugBean.getTypeImage();
		// The position tag lets the asynchronous callback tell whether this holder still shows the
		// same row.
		viewHolder.img_item_drugs_category.setTag(position);
		//判断是否预加载到图片
		if(!loadedURL.contains(url)&&!loadFailedURL.contains(url)){
			// loadImage fetches the bitmap without binding it to a view, because the callback must
			// choose between the colour and greyscale versions itself.
			imageLoader.loadImage(url, constants.optionsCommonBiger, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// Recording the failure makes later binds skip the request.
					loadFailedURL.add(imageUri);
					//只显示一次网络错误提示
					if (!isToasted) {
						isToasted = true;
						SnackbarManager.show(
								Snackbar.with(context)
											.text(constants.netWorkError)
											.textColor(Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
											.position(Snackbar.SnackbarPosition.BOTTOM)
											.backgroundDrawable(R.drawable.shape_green_none_corners_border)
									);
					}
				}
				/** 图片加载已完成 */
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loadedURL.add(imageUri);
					// The map lets later binds of this URL draw at once from memory.
					loadedBitmap.put(url, loadedImage);
					ImageView iv = viewHolder.img_item_drugs_category;
					// When the holder has been rebound while loading, the tag no longer matches
					// and the bitmap is dropped. For example, a holder bound for position 3 and
					// then rebound for 9 carries tag 9, so the callback for 3 returns without
					// drawing.
					if(!Integer.valueOf(position).equals(iv.getTag())) return;
					if(selected_position==position){
						iv.setImageBitmap(loadedImage);
					}else{
						iv.setImageBitmap(ImageUtil.convertGreyImg(loadedImage));
					}
				}
				/** 图片加载已取消 */
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		}else{
			Bitmap bitmap = loadedBitmap.get(url);
			ImageView iv = viewHolder.img_item_drugs_category;
			if(selected_position==position){
				iv.setImageBitmap(bitmap);
			}else{
				iv.setImageBitmap(ImageUtil.convertGreyImg(bitmap));
			}
		}
		//设置背景色和字体颜色
		if(selected_position==position){
			viewHolder.itemView.setBackgroundColor(white);
			viewHolder.tv_item_drugs_category_name.setTextColor(green);
		}else{
			viewHolder.itemView.setBackgroundColor(gray_bg);
			viewHolder.tv_item_drugs_category_name.setTextColor(gray_tv);
		}
		//设置监听器
		if (mOnItemClickLitener != null) {
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selection is stored before notifyDataSetChanged, so the full rebind
					// redraws the old and new rows with their new colours and images.
					selected_position = position;
					mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
					notifyDataSetChanged();
				}
			});
		}
	}
	@Override
	public int getItemCount() {
		return data.size();
	}
	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}
	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

}
