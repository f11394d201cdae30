/*
 * Shows a grid of device photos, each a square cell with a thumbnail and a select toggle whose
 * state lives in the PhotoBean's choose flag. Tapping the toggle updates that flag and the
 * hasSelect counter on the owning PhotoFragment. It then redraws only that cell's icon via
 * refreshView and passes the whole list to the fragment's onPhotoSelectClickListener. Thumbnails
 * load from a cached file when the path ThumbnailsUtil returns exists on disk, otherwise from the
 * original file. The adapter's own loader callbacks track loaded and failed URLs to pick display
 * options.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.PhotoBean;
import com.zs.yytMobile.fragment.PhotoFragment;
import com.zs.yytMobile.util.ThumbnailsUtil;
import com.zs.yytMobile.view.RotateImageViewAware;

import java.io.File;
import java.util.HashSet;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 媒体库图片适配器
 */
public class SelectPhotoAdapter extends BaseAdapter implements ImageLoadingListener {
    private LayoutInflater mInflater;

    //图片适配器存储的内容数据
    public List<PhotoBean> list;
    /**
     * The grid this adapter feeds; refreshView uses it to find the on-screen child for a position
     * without redrawing the whole grid.
     */
    private GridView gridView;

    private Constants constants;

    /**
     * Cell side in pixels, a third of constants.device_w with integer division: 1080 gives 360, so
     * three square cells fill a row.
     */
    private int width;

    private ImageLoader imageLoader;
    private HashSet<String> loadedURL;
    private HashSet<String> loadFailedURL;

    /**
     * Owning fragment; the click handler reads and writes its hasSelect and selectedsize fields
     * directly.
     */
    PhotoFragment photoFragment;

    public SelectPhotoAdapter(Context context, List<PhotoBean> images, GridView gridView, PhotoFragment photoFragment) {
        mInflater = LayoutInflater.from(context);
        this.list = images;
        this.gridView = gridView;

        constants = Constants.instance(context);
        width = constants.device_w / 3;

        imageLoader = ImageLoader.getInstance();
        loadedURL = new HashSet<String>();
        loadFailedURL = new HashSet<String>();

        this.photoFragment = photoFragment;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 刷新GridView选择图标
     *
     * @param index
     */
    public void refreshView(int index) {
        // Grid children exist only for visible cells, so the index is offset by the first visible
        // position: position 14 with first visible 12 gives child 2. The position must be on
        // screen for a child to exist.
        int i = index;
        int visiblePos = gridView.getFirstVisiblePosition();
        View view = gridView.getChildAt(i - visiblePos);
        ViewHolder holder = (ViewHolder) view.getTag();
        if (list.get(i).isChoose()) {
            holder.selectImage.setImageResource(R.drawable.photo_gridview_img_select);
        } else {
            holder.selectImage.setImageResource(R.drawable.photo_gridview_img_unselect);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_select_photo, null);
            holder.image = (ImageView) convertView.findViewById(R.id.imageView);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.selectImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The icon is set on every bind because a recycled cell would otherwise keep the previous
        // photo's state.
        if (list.get(position).isChoose()) {
            holder.selectImage.setImageResource(R.drawable.photo_gridview_img_select);
        } else {
            holder.selectImage.setImageResource(R.drawable.photo_gridview_img_unselect);
        }

        //选择按钮监听对象
        holder.selectImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (list.get(position).isChoose() && photoFragment.hasSelect > 1) {     //某个选择的图片，取消选择时，要求至少选择一张
                    list.get(position).setChoose(false);
                    photoFragment.hasSelect--;
                }
                else if (photoFragment.hasSelect < 10 - photoFragment.selectedsize) {
                    list.get(position).setChoose(true);
                    photoFragment.hasSelect++;
                }
                else {
                    // At the limit the flag and counter stay unchanged and only a toast appears.
                    Toast.makeText(photoFragment.getActivity(), "最多能保存" + (9 - photoFragment.selectedsize) + "张图片！", Toast.LENGTH_SHORT).show();
                }

                //刷新图片适配器，由于GridView内存在很多图片，所以最好只刷新点击图片对应的position位置元素
                refreshView(position);

                // Runs after the flag change so the listener sees the updated state; it receives
                // the whole list, not just this photo.
                photoFragment.onPhotoSelectClickListener.onPhotoSelectClickListener(list);  //实现本地图库选择窗口的Activity的监听接口，刷新个数
            }

        });

        // Forces the image into a width-by-width square on every bind.
        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        params.width = width;
        params.height = width;
        holder.image.setLayoutParams(params);

        String url;

        PhotoBean photoBean = list.get(position);

        // ThumbnailsUtil turns the image id and file path into a thumbnail path, which is then
        // checked on disk.
        url = ThumbnailsUtil.MapgetHashValue(photoBean.getImage_id(), photoBean.getPath_file());

        // Clears the old bitmap first so a recycled cell does not show another photo while this
        // one loads.
        holder.image.setImageBitmap(null);
        if (new File(url).exists()) {

            // A thumbnail path found in neither set gets optionsCommonBiger; once it has completed
            // or failed it gets optionsNoStubBiger.
            if (!loadedURL.contains(url) && !loadFailedURL.contains(url)) {
                imageLoader.displayImage(url, new RotateImageViewAware(holder.image, photoBean.getPath_absolute()), constants.optionsCommonBiger, this);
            } else {
                imageLoader.displayImage(url, new RotateImageViewAware(holder.image, photoBean.getPath_absolute()), constants.optionsNoStubBiger, this);
            }
        }
        else {
            imageLoader.displayImage("file://" + photoBean.getPath_absolute(), new RotateImageViewAware(holder.image, photoBean.getPath_absolute()), constants.optionsNoStubSmall, this);
        }
        return convertView;
    }

    private static class ViewHolder {
        public ImageView image;
        public ImageView selectImage;
    }

    /**
     * Start and cancel events are ignored, so a cancelled load is treated as new on the next bind.
     */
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
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

}
