/*
 * Lists the device's images grouped by folder and, on a tap, hands that album's images to the host
 * activity. After the view is set up, a worker thread queries the media store newest first and
 * groups the rows into albums in that order. Then, on the UI thread, it publishes the result into
 * photoFolder, refreshes the adapter and closes the host's wait indicator. The adapter and the
 * click handler only read photoFolder, which stays null, with the list empty, until that load
 * finishes.
 */
package com.zs.yytMobile.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.SelectPhotoActivity;
import com.zs.yytMobile.bean.AlbumBean;
import com.zs.yytMobile.bean.PhotoBean;
import com.zs.yytMobile.bean.PhotoFolderSerializable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 相册列表: 按文件夹列出手机中的图片, 点击一个相册后把其中的图片交给宿主显示.
 * 宿主必须是SelectPhotoActivity, 并实现OnPageLodingClickListener.
 */
public class PhotoFolderFragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "PhotoFolderFragment";
    private SelectPhotoActivity activity;
    private OnPageLodingClickListener onPageLodingClickListener;
    private ListView listView;
    private FolderAdapter adapter;
    /**
     * 相册列表, 界面重建时重新读取媒体库 (整个列表放不进保存状态的Bundle)
     */
    private PhotoFolderSerializable photoFolder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException at attach time if the host is not a
        // SelectPhotoActivity that also implements the listener.
        this.activity = (SelectPhotoActivity) activity;
        this.onPageLodingClickListener = (OnPageLodingClickListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_photo_folder, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) getView().findViewById(R.id.listView);
        adapter = new FolderAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadFolders();
    }

    /**
     * 在后台线程读取媒体库, 读完后在界面线程显示并关闭等待框
     */
    private void loadFolders() {
        new Thread() {
            @Override
            public void run() {
                final PhotoFolderSerializable folders = new PhotoFolderSerializable();
                folders.setList(queryAlbums());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Assigned on the UI thread, the same thread the adapter and click handler
                        // read it on, so they never see a half-built list.
                        photoFolder = folders;
                        if (adapter != null) adapter.notifyDataSetChanged();
                        activity.closeWait();
                    }
                });
            }
        }.start();
    }

    /**
     * 按所在文件夹分组, 最新的图片在前, 每个相册以第一张图片为封面
     */
    private List<AlbumBean> queryAlbums() {
        // LinkedHashMap keeps albums in the order their first image was seen; because rows arrive
        // newest first, the album holding the most recent image comes first.
        LinkedHashMap<String, AlbumBean> albums = new LinkedHashMap<String, AlbumBean>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column indexes 0, 1 and 2 follow the projection order: id, file path, folder
                    // name.
                    int image_id = cursor.getInt(0);
                    String path = cursor.getString(1);
                    String bucket = cursor.getString(2);
                    // Rows without a file path are skipped, so they neither create an album nor
                    // count toward one.
                    if (path == null) continue;
                    // A null folder name is replaced, so those images still group together under
                    // one album key.
                    if (bucket == null) bucket = "";
                    AlbumBean album = albums.get(bucket);
                    if (album == null) {
                        album = new AlbumBean();
                        album.setName(bucket);
                        // The cover is the path of the first row seen for this folder, which is
                        // its newest image given the sort order.
                        album.setPath(path);
                        album.setPhotoList(new ArrayList<PhotoBean>());
                        albums.put(bucket, album);
                    }
                    PhotoBean photo = new PhotoBean();
                    photo.setImage_id(image_id);
                    photo.setPath_absolute(path);
                    photo.setPath_file("file://" + path);
                    album.getPhotoList().add(photo);
                    // Refreshed on every add, so it always equals the list size; for example, a
                    // folder with three images ends with count 3.
                    album.setCount(album.getPhotoList().size());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return new ArrayList<AlbumBean>(albums.values());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows exist only after the load has set photoFolder, so it is non-null on any click.
        AlbumBean album = photoFolder.getList().get(position);
        // Passes a copy of the album's list, so the receiver can change it without altering the
        // album.
        onPageLodingClickListener.onPageLodingClickListener(new ArrayList<PhotoBean>(album.getPhotoList()));
    }

    /**
     * 点击相册的监听, 参数是该相册中的图片
     */
    public interface OnPageLodingClickListener {
        void onPageLodingClickListener(ArrayList<PhotoBean> data);
    }

    private class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photoFolder == null || photoFolder.getList() == null ? 0 : photoFolder.getList().size();
        }

        @Override
        public Object getItem(int position) {
            return photoFolder.getList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_photo_folder, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.imageView);
                holder.info = (TextView) convertView.findViewById(R.id.info);
                holder.num = (TextView) convertView.findViewById(R.id.num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AlbumBean album = photoFolder.getList().get(position);
            holder.info.setText(album.getName());
            holder.num.setText(album.getCount() + "张");
            // Clears the recycled row's old cover first, so it does not show while the new image
            // loads.
            holder.image.setImageBitmap(null);
            ImageLoader.getInstance().displayImage("file://" + album.getPath(), holder.image,
                    Constants.instance(activity).optionsCommonSmall);
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView image;
        TextView info;
        TextView num;
    }
}
