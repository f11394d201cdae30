/*
 * Binds consultation records to list rows, reusing each row's views through a holder kept in the
 * row's tag. getView formats the record's time, message, amount and status. The adapter reads the
 * caller's list on every call, so it shows any change made to that list once the caller notifies
 * it.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.FriendBean;
import com.zs.yytMobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Consultation records with one doctor: when, the latest message, the amount and the state
 * (unpaid records are paid by tapping them, paid ones open the chat). The list passed in is used
 * directly; callers change it in place and then notify.
 */
public class ConsultRecordAdapter extends BaseAdapter {

    private ArrayList<FriendBean> records;
    private LayoutInflater inflater;
    /**
     * Produces minute-precision text such as 2015-03-08 14:05 and is reused for every row rather
     * than created per bind.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public ConsultRecordAdapter(Context context, ArrayList<FriendBean> records) {
        this.records = records;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder, so the findViewById lookups run only when
        // a row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_consult_record, parent, false);
            holder = new ViewHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_item_consult_record_time);
            holder.messageText = (TextView) convertView.findViewById(R.id.tv_item_consult_record_message);
            holder.moneyText = (TextView) convertView.findViewById(R.id.tv_item_consult_record_money);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_item_consult_record_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FriendBean record = records.get(position);
        long time = record.getTime();
        // A time of zero or less is shown as blank instead of being formatted as a date near the
        // epoch.
        holder.timeText.setText(time > 0 ? format.format(new Date(time)) : "");
        String message = record.getLatestmessage();
        holder.messageText.setText(Util.isEmpty(message) ? "" : message);
        // The amount always gets two decimals, so 12.5 is shown as ￥12.50 and 3 as ￥3.00.
        holder.moneyText.setText(String.format(Locale.CHINA, "￥%.2f", record.getPaymoney()));
        // Payment state is checked before the finished flag, so a record with status 0 shows
        // "unpaid" even when its isfinish is set; only paid records show in consultation or
        // finished.
        if (record.getStatus() == 0) {
            holder.statusText.setText("未支付");
            holder.statusText.setTextColor(0xFFE53935);
        } else if (record.getIsfinish() == 0) {
            holder.statusText.setText("咨询中");
            holder.statusText.setTextColor(0xFF2DB47D);
        } else {
            holder.statusText.setText("已结束");
            holder.statusText.setTextColor(0xFF999999);
        }
        return convertView;
    }

    /**
     * Holds the four text views of one row so getView can rebind them without looking them up
     * again.
     */
    private static final class ViewHolder {
        TextView timeText;
        TextView messageText;
        TextView moneyText;
        TextView statusText;
    }
}
