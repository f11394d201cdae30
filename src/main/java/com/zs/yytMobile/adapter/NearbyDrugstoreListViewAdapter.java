/*
 * Binds a list of drugstore offers to rows that show price, store name, a free-shipping icon and
 * the straight-line distance from the user to the store. At most one row is expanded at a time.
 * buttonFlag records which row that is, and a click on a row's add button calls initButton to
 * select only that row and then redraws the list. The expanded row shows minus/plus buttons that
 * change the shared number field, which callers read back through getNumber. Rows reuse their
 * views through ViewHolder tags, so getView sets both branches of every visible state it changes.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.yytMobile.App;
import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.DrugsBean;
import com.zs.yytMobile.util.Spanny;
import com.zs.yytMobile.util.TextColorSpan;
import com.zs.yytMobile.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class NearbyDrugstoreListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<DrugsBean> data;
    /**
     * Colour passed to the TextColorSpan that styles the distance text.
     */
    private int base_gray;
    /**
     * Keyed by row position, where true marks the expanded row. Positions never put read as false,
     * so before the first click no row is expanded.
     */
    public SparseBooleanArray buttonFlag;
    private App app;
    /**
     * Holds the count of the expanded row. It is shared by all rows and starts at 1 each time a
     * row is expanded.
     */
    private int number = 1;
    private Constants constants;

    public NearbyDrugstoreListViewAdapter(Context context, ArrayList<DrugsBean> data) {
        base_gray = context.getResources().getColor(R.color.base_grey6);
        inflater = LayoutInflater.from(context);
        this.data = data;
        app = App.obtainApp(context);
        buttonFlag = new SparseBooleanArray(data.size());
        constants = Constants.instance(context);
    }

    /**
     * Resets the count to 1 and marks only the given position true. For example, position 2 in a
     * four-item list gives false, false, true, false. A position outside 0 to size-1 leaves every
     * row false.
     */
    public void initButton(int position) {
        number = 1;
        for (int i = 0; i < data.size(); i++) {
            if (i == position) {
                buttonFlag.put(i, true);
            } else {
                buttonFlag.put(i, false);
            }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_nearby_drugstore, null);
            viewHolder.tv_item_nearby_drugstore_price = (TextView) convertView.findViewById(R.id.tv_item_nearby_drugstore_price);
            viewHolder.tv_item_nearby_drugstore_name = (TextView) convertView.findViewById(R.id.tv_item_nearby_drugstore_name);
            viewHolder.tv_item_nearby_drugstore_pinkage = (ImageView) convertView.findViewById(R.id.tv_item_nearby_drugstore_pinkage);
            viewHolder.tv_item_nearby_drugstore_distance = (TextView) convertView.findViewById(R.id.tv_item_nearby_drugstore_distance);
            viewHolder.btn_item_nearby_drugstore_add = (ImageButton) convertView.findViewById(R.id.btn_item_nearby_drugstore_add);
            viewHolder.btn_item_nearby_drugstore_minus = (ImageButton) convertView.findViewById(R.id.btn_item_nearby_drugstore_minus);
            viewHolder.tv_item_nearby_drugstore_count = (TextView) convertView.findViewById(R.id.tv_item_nearby_drugstore_count);
            viewHolder.btn_item_nearby_drugstore_plus = (ImageButton) convertView.findViewById(R.id.btn_item_nearby_drugstore_plus);
            viewHolder.item_nearby_drugstore_divider = convertView.findViewById(R.id.item_nearby_drugstore_divider);
            viewHolder.relative_listview_item_nearby_drugstore_bottom = (RelativeLayout) convertView.findViewById(R.id.relative_listview_item_nearby_drugstore_bottom);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Hides the divider under the last row only. The else branch is needed because a recycled
        // last-row view may reach a middle position.
        if (position == (data.size() - 1)) {
            viewHolder.item_nearby_drugstore_divider.setVisibility(View.GONE);
        } else {
            viewHolder.item_nearby_drugstore_divider.setVisibility(View.VISIBLE);
        }

        DrugsBean drugsBean = data.get(position);
        String price = drugsBean.getPrice();
        // A price equal to "￥.00元" is shown as "0.00元"; any other price string is shown as it is.
        if (price.equals("￥.00元")) {
            viewHolder.tv_item_nearby_drugstore_price.setText("0.00元");
        } else {
            viewHolder.tv_item_nearby_drugstore_price.setText(price);
        }

        String pharmacyname = drugsBean.getPharmacyname();
        if (Util.isEmpty(pharmacyname)) {
            viewHolder.tv_item_nearby_drugstore_name.setText("");
        } else {
            viewHolder.tv_item_nearby_drugstore_name.setText(pharmacyname);
        }

        int isdelivergoods = drugsBean.getIsdelivergoods();//是否包邮   1包 0，不包
        // Any value other than 1 clears the image, so a recycled row does not keep another store's
        // icon.
        if (isdelivergoods == 1) {
            viewHolder.tv_item_nearby_drugstore_pinkage.setImageResource(R.drawable.ic_pinkage);
        } else {
            viewHolder.tv_item_nearby_drugstore_pinkage.setImageDrawable(null);
        }

        String lat_a = app.userBean.getLatitude();
        String lon_a = app.userBean.getLongitude();
        String lat_b = drugsBean.getLatitude();
        String lon_b = drugsBean.getLongitude();
        // The distance is computed only when all four coordinate strings are non-null and
        // non-empty; otherwise the row shows an error text instead.
        if ((lat_a == null || lon_a == null || lat_b == null || lon_b == null)
                || (lat_a.equals("") || lon_a.equals("") || lat_b.equals("") || lon_b.equals(""))) {
            viewHolder.tv_item_nearby_drugstore_distance.setText("位置信息出错");
        } else {
            double straightDistance = Util.calStraightLineDistance(Double.valueOf(lat_a), Double.valueOf(lon_a), Double.valueOf(lat_b), Double.valueOf(lon_b));
            // The result is divided by 10, rounded and then divided by 100, which keeps two
            // decimals of value/1000. For example, 1234.0 becomes 123.4, then 123, then 1.23, and
            // is shown as "1.23km".
            float round = Math.round(straightDistance / 10.0);
            float distanceValue = round / 100;
            DecimalFormat df = new DecimalFormat("#0.00");
            String distance = df.format(distanceValue) + "km";
            viewHolder.tv_item_nearby_drugstore_distance.setText(Spanny.spanText("距离:" + distance, 2, new TextColorSpan(base_gray, 0, constants.dimens[14])));
        }

        // The listener is bound again on every getView because views are recycled and it must
        // capture the current position. A click on the already-expanded row does nothing. Any
        // other row becomes the only expanded one with its count reset to 1, and the redraw
        // collapses the previous row.
        viewHolder.btn_item_nearby_drugstore_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!buttonFlag.get(position)) {
                    initButton(position);
                    notifyDataSetChanged();
                }
            }
        });

        // The bottom layout with the count controls is visible only for the flagged row, and the
        // add button icon follows the same flag.
        if (buttonFlag.get(position)) {
            viewHolder.relative_listview_item_nearby_drugstore_bottom.setVisibility(View.VISIBLE);
            viewHolder.btn_item_nearby_drugstore_add.setImageResource(R.drawable.ic_bingo_selected);
        } else {
            viewHolder.relative_listview_item_nearby_drugstore_bottom.setVisibility(View.GONE);
            viewHolder.btn_item_nearby_drugstore_add.setImageResource(R.drawable.ic_bingo_unselected);
        }

        // Every row is given the same shared number, but only the expanded row shows it because
        // the other rows hide their bottom layout.
        viewHolder.tv_item_nearby_drugstore_count.setText(number + "");
        viewHolder.btn_item_nearby_drugstore_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count - 1 step runs only while count is above 1, so the count never drops
                // below 1. For example, 2 becomes 1, and at 1 a click changes nothing. The
                // TextView is updated directly, with no redraw of the list.
                int null_count = 2;
                // The count is read back from the row's own TextView, which shows number.
                int count = Integer.valueOf(viewHolder.tv_item_nearby_drugstore_count.getText().toString());
                if (count > (null_count - 1)) {
                    number = count - 1;
                    viewHolder.tv_item_nearby_drugstore_count.setText(number + "");
                }
            }
        });
        viewHolder.btn_item_nearby_drugstore_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus stops at 9999. For example, 9998 becomes 9999, and further clicks leave it
                // there.
                int limit_count = 9999;
                int count = Integer.valueOf(viewHolder.tv_item_nearby_drugstore_count.getText().toString());
                if (count < limit_count) {
                    number = count + 1;
                    viewHolder.tv_item_nearby_drugstore_count.setText(number + "");
                }
            }
        });

        return convertView;
    }

    /**
     * Returns the count of the expanded row, 1 until its minus/plus is clicked.
     */
    public int getNumber() {
        return number;
    }

    /**
     * Caches a row's child views on the row through setTag, so reused rows skip the findViewById
     * lookups.
     */
    private static final class ViewHolder {
        public View item_nearby_drugstore_divider;
        public TextView tv_item_nearby_drugstore_distance;
        public TextView tv_item_nearby_drugstore_price;
        public TextView tv_item_nearby_drugstore_name;
        public ImageView tv_item_nearby_drugstore_pinkage;
        public ImageButton btn_item_nearby_drugstore_add;
        public ImageButton btn_item_nearby_drugstore_minus;
        public TextView tv_item_nearby_drugstore_count;
        public ImageButton btn_item_nearby_drugstore_plus;
        public RelativeLayout relative_listview_item_nearby_drugstore_bottom;
    }
}
