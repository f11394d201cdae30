/*
 * Lists the device's external-storage videos in a grid, newest first, and hands the tapped one
 * back to the caller as the activity result, with its file path under "path" and its duration in
 * milliseconds under "dur". onCreate builds the adapter over the shared videos list, then
 * loadVideos fills that list synchronously from a MediaStore query and notifies the adapter.
 * VideoAdapter reads the same list for each cell, and onItemClick indexes it by the tapped
 * position, so grid positions and the returned entry stay in step.
 */
package com.zs.yytMobile.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;

import java.util.ArrayList;
import java.util.Locale;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * 选择要发送的视频: 列出手机中的视频, 选中后把路径("path")和时长("dur", 毫秒)返回给聊天界面
 */
public class ImageGridActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private VideoAdapter adapter;
    /**
     * Filled only by loadVideos and read in place by VideoAdapter and onItemClick; a grid position
     * is an index into this list.
     */
    private ArrayList<VideoEntity> videos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_grid_fragment);
        findView(R.id.title_bar).setVisibility(View.VISIBLE);
        setTitle("选择视频");
        setLeftBtnImg(R.drawable.ic_back);

        gridView = findView(R.id.gridView);
        videos = new ArrayList<VideoEntity>();
        adapter = new VideoAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // Runs on the UI thread before the size check below, so the check sees the finished
        // result.
        loadVideos();
        // The list is empty when the query returns no rows, returns null or throws, or when every
        // row lacked a file path.
        if (videos.size() == 0) {
            SnackbarManager.show(Snackbar.with(this).text("手机中没有视频")
                    .textColor(Color.parseColor("#ffffffff"))
                    .color(Color.parseColor("#82d997"))
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .position(Snackbar.SnackbarPosition.BOTTOM)
                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
        }
    }

    @Override
    protected void leftBtnAction() {
        finish();
    }

    @Override
    protected void rightBtnAction() {

    }

    /**
     * 从媒体库读取视频, 最新的在前
     */
    private void loadVideos() {
        // The order of this array fixes the column indices 0 to 4 read in the loop below;
        // reordering it would put values into the wrong fields.
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DISPLAY_NAME};
        Cursor cursor = null;
        try {
            // With no selection, every external video row is returned, sorted by DATE_MODIFIED
            // descending.
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    VideoEntity entity = new VideoEntity();
                    entity.id = cursor.getInt(0);
                    entity.filePath = cursor.getString(1);
                    entity.duration = cursor.getInt(2);
                    entity.size = cursor.getLong(3);
                    entity.title = cursor.getString(4);
                    // Rows without a DATA path are dropped, because the result hands the path to
                    // the caller.
                    if (entity.filePath != null) {
                        videos.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops reading, and the rows already added stay in the list.
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        // This also runs after a failed query, so the grid shows whatever rows were loaded.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideoEntity entity = videos.get(position);
        Intent intent = new Intent();
        intent.putExtra("path", entity.filePath);
        // Stored as an int extra, so the receiver must read "dur" as an int.
        intent.putExtra("dur", entity.duration);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 毫秒转为 分:秒
     */
    private static String formatDuration(int millis) {
        // Integer division drops the leftover milliseconds, and minutes are not folded into hours:
        // 125500 ms gives 125 s, shown as "02:05", while 3725000 ms gives "62:05".
        int seconds = millis / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 字节数转为 KB/MB
     */
    private static String formatSize(long size) {
        // Sizes below Constants.MB are shown in KB with one decimal, and all others in MB; both
        // divisions use a float so the fraction is kept.
        if (size < Constants.MB) {
            return String.format(Locale.CHINA, "%.1fKB", size / (float) Constants.KB);
        }
        return String.format(Locale.CHINA, "%.1fMB", size / (float) Constants.MB);
    }

    /**
     * Holds one MediaStore row. id is used for the thumbnail lookup, filePath and duration form
     * the result, and size and duration are shown in the cell.
     */
    private static class VideoEntity {
        int id;
        String filePath;
        String title;
        int duration;
        long size;
    }

    private class VideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered. Its ViewHolder is kept
            // as the view's tag, so reused rows skip the findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(ImageGridActivity.this)
                        .inflate(R.layout.gridview_item_choose_video, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                holder.sizeView = (TextView) convertView.findViewById(R.id.chatting_size_iv);
                holder.lengthView = (TextView) convertView.findViewById(R.id.chatting_length_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            VideoEntity entity = videos.get(position);
            holder.sizeView.setText(formatSize(entity.size));
            holder.lengthView.setText(formatDuration(entity.duration));
            Bitmap thumb = null;
            try {
                // The micro thumbnail is fetched by MediaStore id each time a cell is bound, on
                // the UI thread. A failure is logged and falls through to the default icon.
                thumb = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), entity.id,
                        MediaStore.Video.Thumbnails.MICRO_KIND, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both branches set an image, so a recycled cell never keeps the previous video's
            // thumbnail.
            if (thumb != null) {
                holder.imageView.setImageBitmap(thumb);
            } else {
                holder.imageView.setImageResource(R.drawable.app_panel_video_icon);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView sizeView;
        TextView lengthView;
    }
}
