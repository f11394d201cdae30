/*
 * Binds a list of drug categories into a RecyclerView, one row per category with a name and an
 * icon, with one row highlighted as selected. The first bind of an icon URL starts an asynchronous
 * load through the shared ImageLoader. Its listener records the URL as loaded or failed and keeps
 * the full-colour bitmap in a map keyed by URL, so later binds reuse that bitmap instead of
 * requesting it again. A row click stores its position as selected, reports it to the registered
 * listener and rebinds every row so the colours follow the new selection. onDestroy recycles the
 * cached bitmaps and empties the map.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.DrugsCategoryBean;
import com.zs.yytMobile.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class DrugsPrimaryCategoryRecycleAdapter extends RecyclerView.Adapter<DrugsPrimaryCategoryRecycleAdapter.RecycleViewHolder> {

    private ArrayList<DrugsCategoryBean> data;
    private ImageLoader imageLoader;
    private Constants constants;
    /**
     * Starts at 0, so the first category is highlighted before any click; only the click handler
     * changes it.
     */
    private int selected_position = 0;
    /**
     * A URL in either this set or loadFailedURL is never requested again by onBindViewHolder.
     */
    private HashSet<String> loadedURL;
    private HashSet<String> loadFailedURL;
    /**
     * Holds only full-colour bitmaps; the grey copy for unselected rows is recomputed on every
     * bind.
     */
    private HashMap<String, Bitmap> loadedBitmap;
    /**
     * Resolved once from resources in the constructor so binding does no resource lookups.
     */
    private int gray_bg, gray_tv, green, white;

    public DrugsPrimaryCategoryRecycleAdapter(Context context, ArrayList<DrugsCategoryBean> data) {
        this.gray_tv = context.getResources().getColor(R.color.base_grey6);
        this.gray_bg = context.getResources().getColor(R.color.base_grey7);
        this.white = context.getResources().getColor(R.color.white);
        this.green = context.getResources().getColor(R.color.green1);
        this.data = data;
        this.constants = Constants.instance(context);
        this.imageLoader = ImageLoader.getInstance();
        loadedURL = new HashSet<String>();
        loadFailedURL = new HashSet<String>();
        loadedBitmap = new HashMap<String, Bitmap>();
    }

    public static class RecycleViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_item_drugs_category_name;
        public ImageView img_item_drugs_category;

        public RecycleViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            this.tv_item_drugs_category_name = (TextView) itemLayoutView.findViewById(R.id.tv_item_drugs_category_name);
            this.img_item_drugs_category = (ImageView) itemLayoutView.findViewById(R.id.img_item_drugs_category);
        }
    }

    @Override
    public RecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, because RecyclerView attaches item views
        // itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_drugs_category, parent, false);
        RecycleViewHolder vh = new RecycleViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecycleViewHolder viewHolder, final int position) {
        DrugsCategoryBean drugBean = data.get(position);
        viewHolder.tv_item_drugs_category_name.setText(drugBean.getTypename());

        // The same string is the key into loadedURL, loadFailedURL and loadedBitmap.
        final String url = "http://www.app.example/web/" + drugBean.getTypeimage();
        if (!loadedURL.contains(url) && !loadFailedURL.contains(url)) {
            imageLoader.displayImage(url, viewHolder.img_item_drugs_category, constants.optionsCommonBiger,
                    new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    loadFailedURL.add(imageUri);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadedURL.add(imageUri);
                    // Stored under the bind-time url, which is the URI handed to displayImage, so
                    // the else branch below finds it.
                    loadedBitmap.put(url, loadedImage);

                    // only the selected category shows its icon in colour
                    ImageView iv = viewHolder.img_item_drugs_category;
                    // position and viewHolder are captured at bind time and compared with
                    // selected_position only when the load finishes.
                    if (selected_position == position) {
                        iv.setImageBitmap(loadedImage);
                    } else {
                        iv.setImageBitmap(ImageUtil.convertGreyImg(loadedImage));
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            Bitmap loadedImage = loadedBitmap.get(url);
            ImageView iv = viewHolder.img_item_drugs_category;
            // Stops any display task still pending on this recycled view, so a load started for an
            // earlier row cannot overwrite the bitmap set here.
            imageLoader.cancelDisplayTask(iv);
            if (selected_position == position) {
                iv.setImageBitmap(loadedImage);
            } else {
                iv.setImageBitmap(ImageUtil.convertGreyImg(loadedImage));
            }
        }

        if (selected_position == position) {
            viewHolder.itemView.setBackgroundColor(white);
            viewHolder.tv_item_drugs_category_name.setTextColor(green);
        } else {
            viewHolder.itemView.setBackgroundColor(gray_bg);
            viewHolder.tv_item_drugs_category_name.setTextColor(gray_tv);
        }

        // The listener is attached only if setOnItemClickLitener was called before this bind; rows
        // bound earlier get no click handler until they are rebound.
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected_position = position;
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, position);

                    // Rebinds every row because both the old and the new selection change; for
                    // example, clicking row 3 while row 0 is selected turns row 0 grey and row 3
                    // white with a coloured icon.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Each recycle is wrapped separately, so an exception on one entry does not stop the rest; the
     * map is cleared afterwards so no recycled bitmap is handed out again.
     */
    public void onDestroy() {
        if (loadedBitmap != null) {
            for (String key: loadedBitmap.keySet()) {
                try {
                    loadedBitmap.get(key).recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            loadedBitmap.clear();
        }
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
