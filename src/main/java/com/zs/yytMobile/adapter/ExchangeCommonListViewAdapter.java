/*
 * Feeds a ListView of gift exchange entries, using two row layouts chosen by whether an entry has
 * a gift condition. Every row gets a fixed height derived from the device height, a set of
 * labelled text lines and a gift image loaded through the shared ImageLoader. The adapter is
 * itself the image-loading listener for every row. The listener records each URL as loaded or
 * failed, and that record decides which display options are used the next time the same URL is
 * shown.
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
import com.zs.yytMobile.bean.ExchangeBean;
import com.zs.yytMobile.util.DateUtil;

import java.util.ArrayList;
import java.util.HashSet;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ExchangeCommonListViewAdapter extends BaseAdapter implements ImageLoadingListener{

    /**
     * Set in the constructor; for example, device_h 1920 and dimens[48] 160 give (1920 - 160) /
     * 5.8 = 303.4, truncated to 303 px.
     */
    private int height_item = -1;
    private final int TYPE_ZERO = 0;
    private final int TYPE_ONE = 1;

    private LayoutInflater inflater;
    private ArrayList<ExchangeBean> data;
    private ImageLoader imageLoader;
    private Constants constants;
    private HashSet<String> loadedURL;
    private HashSet<String> loadFailedURL;

    public ExchangeCommonListViewAdapter(Context context, ArrayList<ExchangeBean> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.constants = Constants.instance(context);
        this.height_item = (int) ((constants.device_h - constants.dimens[48]) / 5.8);
        imageLoader = ImageLoader.getInstance();
        loadedURL = new HashSet<String>();
        loadFailedURL = new HashSet<String>();
    }

    @Override
    public int getViewTypeCount() {
        // Two types make the ListView keep separate recycle pools, so getItemViewType must only
        // return 0 or 1.
        return 2;
    }

    // items with a gift condition are still available gifts, the others are past exchanges
    @Override
    public int getItemViewType(int position) {
        if (data.get(position).getGiftcondition() == null || data.get(position).getGiftcondition().equals("")) {
            return TYPE_ZERO;

        } else {
            return TYPE_ONE;
        }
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);

        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only when
        // a row is first inflated.
        ViewHolder viewHolder; if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_exchange_common, null);
            viewHolder.img_item_exchange_common = (ImageView) convertView.findViewById(R.id.img_item_exchange_common);
            viewHolder.tv_item_exchange_common_name = (TextView) convertView.findViewById(R.id.tv_item_exchange_common_name);
            viewHolder.tv_item_exchange_common_number = (TextView) convertView.findViewById(R.id.tv_item_exchange_common_number);
            viewHolder.tv_item_exchange_common_score = (TextView) convertView.findViewById(R.id.tv_item_exchange_common_score);
            viewHolder.tv_item_exchange_common_time = (TextView) convertView.findViewById(R.id.tv_item_exchange_common_time);
            viewHolder.linearlayout_listview_item_exchange_common = (LinearLayout) convertView.findViewById(R.id.linearlayout_listview_item_exchange_common);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // New params are applied on every bind, so each row is forced to height_item whatever the
        // inflated layout declared.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height_item);
        viewHolder.linearlayout_listview_item_exchange_common.setLayoutParams(layoutParams);

        ExchangeBean exchangeBean = data.get(position);
        // Type 0 shows the count exchanged, the total points spent (score times replacecnt, e.g.
        // 50 × 3 = 150) and the formatted exchange time. Type 1 shows the remaining count, the
        // per-item score and the gift condition text on the time line.
        switch (type) {
            case TYPE_ZERO:
                viewHolder.tv_item_exchange_common_number.setText("\u5151\u6362\u6570\u91cf:" + exchangeBean.getReplacecnt());
                viewHolder.tv_item_exchange_common_score.setText("\u6d88\u8d39\u79ef\u5206:" + String.valueOf(exchangeBean.getScore() * exchangeBean.getReplacecnt()));
                viewHolder.tv_item_exchange_common_time.setText("\u5151\u6362\u65f6\u95f4:" + DateUtil.formatYYMD(exchangeBean.getReplacetime()));
                break;

            case TYPE_ONE:
                viewHolder.tv_item_exchange_common_number.setText("\u5269\u4f59\u6570\u91cf:" + exchangeBean.getSurpluscnt());
                viewHolder.tv_item_exchange_common_score.setText("\u9700\u8981\u79ef\u5206:" + exchangeBean.getScore());
                viewHolder.tv_item_exchange_common_time.setText("\u5151\u6362\u65f6\u95f4:" + exchangeBean.getGiftcondition());
                break;
        }
        viewHolder.tv_item_exchange_common_name.setText("\u793c\u54c1\u540d\u79f0:" + exchangeBean.getGiftname());

        // The bean's image value is used as the full URL, with no base prefix added.
        final String url = exchangeBean.getGiftimage();
        // A URL not yet seen uses optionsCommonBiger. Once it has loaded or failed,
        // optionsNoStubBiger is used; displayImage is still called in both cases.
        if (!loadedURL.contains(url) && !loadFailedURL.contains(url)) {
            imageLoader.displayImage(url, viewHolder.img_item_exchange_common, constants.optionsCommonBiger, this);
        } else {
            imageLoader.displayImage(url, viewHolder.img_item_exchange_common, constants.optionsNoStubBiger, this);
        }

        return convertView;
    }

    private static final class ViewHolder {
        public ImageView img_item_exchange_common;
        public TextView tv_item_exchange_common_name, tv_item_exchange_common_number, tv_item_exchange_common_score, tv_item_exchange_common_time;
        public LinearLayout linearlayout_listview_item_exchange_common;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // These callbacks are shared by all rows, so they record only the URL and never touch the
        // passed view.
        loadFailedURL.add(imageUri);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Adds the URL to loadedURL so later binds of it take the optionsNoStubBiger branch.
        loadedURL.add(imageUri);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
