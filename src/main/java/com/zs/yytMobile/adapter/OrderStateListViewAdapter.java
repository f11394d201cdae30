/*
 * Binds order-state entries to timeline rows, each showing a shaft image, the entry's content text
 * and its flow time. Row 0 gets the end-of-shaft image with top padding taken from
 * constants.dimens[16], and every other row gets the in-progress image with no padding. When the
 * content or the time is empty, a fallback text is shown instead.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.OrderStateBean.OrderStateChildBean;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;

public class OrderStateListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<OrderStateChildBean> data;
    private Constants constants;

    public OrderStateListViewAdapter(Context mContext, ArrayList<OrderStateChildBean> data) {
        this.data = data;
        inflater = LayoutInflater.from(mContext);
        constants = Constants.instance(mContext);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // Always returns null, so callers must read entries from their own list rather than
        // through the adapter.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_order_state, null);
            viewHolder.img_item_order_state_shaft = (ImageView) convertView.findViewById(R.id.img_item_order_state_shaft);
            viewHolder.tv_item_order_state_content = (TextView) convertView.findViewById(R.id.tv_item_order_state_content);
            viewHolder.tv_item_order_state_flow_time = (TextView) convertView.findViewById(R.id.tv_item_order_state_flow_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final OrderStateChildBean orderStateChildBean = data.get(i);
        // Padding and image are set in both branches because a recycled view that last showed row
        // 0 would otherwise keep its padding and end image at a later position.
        if (i == 0) {
            int temp = constants.dimens[16];
            viewHolder.img_item_order_state_shaft.setPadding(0, temp, 0, 0);
            viewHolder.img_item_order_state_shaft.setImageResource(R.drawable.ic_shaft_end);
        } else {
            viewHolder.img_item_order_state_shaft.setPadding(0, 0, 0, 0);
            viewHolder.img_item_order_state_shaft.setImageResource(R.drawable.ic_shaft_process);
        }
        String content = orderStateChildBean.getContent();
        // Util.isEmpty decides when to show the fallback text, so a blank entry still fills the
        // row rather than leaving stale text from a recycled view.
        if (Util.isEmpty(content)) {
            viewHolder.tv_item_order_state_content.setText("暂无订单消息");
        } else {
            viewHolder.tv_item_order_state_content.setText(content);
        }
        String flowtime = orderStateChildBean.getFlowtime();
        if (Util.isEmpty(flowtime)) {
            viewHolder.tv_item_order_state_flow_time.setText("时间有误");
        } else {
            viewHolder.tv_item_order_state_flow_time.setText(flowtime);
        }
        return convertView;
    }

    /**
     * Holds the three child views of a row, attached to it with setTag and read back with getTag
     * when the view is reused.
     */
    private static final class ViewHolder {
        private ImageView img_item_order_state_shaft;
        private TextView tv_item_order_state_content;
        private TextView tv_item_order_state_flow_time;
    }
}
