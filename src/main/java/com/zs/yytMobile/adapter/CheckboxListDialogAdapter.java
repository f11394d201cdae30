/*
 * Shows a fixed array of strings as a single-choice list for a dialog, each row with a name, a
 * tick button and a divider. Selection lives in buttonFlag, which initButton rewrites so that at
 * most one index is true. A tap on an unselected row's button selects it, redraws the list and
 * then reports the index to the OnDialogButtonClickListener from the constructor; tapping the row
 * already selected does nothing.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.util.Util;

public class CheckboxListDialogAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] data;
    /**
     * Per-index selection state; until initButton is called every get returns false, so no row
     * shows as selected.
     */
    public SparseBooleanArray buttonFlag;
    private OnDialogButtonClickListener listener;
    public CheckboxListDialogAdapter(Context context, String[] data,
                                     OnDialogButtonClickListener listener) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        buttonFlag = new SparseBooleanArray(data.length);
        this.listener = listener;
    }

    /**
     * Puts true for index and false for every other position; an index outside 0 to data.length -
     * 1 leaves all rows unselected.
     */
    public void initButton(int index) {
        for (int i = 0; i < data.length; i++) {
            if(i == index){
                buttonFlag.put(i, true);
            }else{
                buttonFlag.put(i, false);
            }
        }
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_pop_up_window_checkbox, null);
            viewHolder.tv_item_pop_up_window_sort_name = (TextView) convertView.findViewById(R.id.tv_item_pop_up_window_sort_name);
            viewHolder.btn_item_pop_up_window_sort_add = (ImageButton) convertView.findViewById(R.id.btn_item_pop_up_window_sort_add);
            viewHolder.divider_item_pop_up_window_sort = convertView.findViewById(R.id.divider_item_pop_up_window_sort);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The last row hides its divider so no line is drawn below the final entry.
        if (position == data.length - 1) {
            viewHolder.divider_item_pop_up_window_sort.setVisibility(View.GONE);
        } else {
            viewHolder.divider_item_pop_up_window_sort.setVisibility(View.VISIBLE);
        }
        String name = data[position];
        if (Util.isEmpty(name)) {
            viewHolder.tv_item_pop_up_window_sort_name.setText("");
        } else {
            viewHolder.tv_item_pop_up_window_sort_name.setText(name);
        }

        // The listener is set on every bind so a recycled row reports its current position, which
        // the anonymous class captures through the final parameter.
        viewHolder.btn_item_pop_up_window_sort_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The state is updated and the list redrawn before the callback runs, so the
                // listener already sees the new selection in buttonFlag.
                if (!buttonFlag.get(position)) {
                    initButton(position);
                    notifyDataSetChanged();
                    listener.onDialogButtonClick(position);
                }

            }
        });
        // The tick image is chosen on each bind from buttonFlag, which is how notifyDataSetChanged
        // clears the previous selection's tick.
        if (buttonFlag.get(position)) {
            viewHolder.btn_item_pop_up_window_sort_add.setImageResource(R.drawable.ic_bingo_selected);
        } else {
            viewHolder.btn_item_pop_up_window_sort_add.setImageResource(R.drawable.ic_bingo_unselected);
        }

        return convertView;
    }

    public interface OnDialogButtonClickListener {
        void onDialogButtonClick(int index);
    }

    private static final class ViewHolder {
        public TextView tv_item_pop_up_window_sort_name;
        public ImageButton btn_item_pop_up_window_sort_add;
        public View divider_item_pop_up_window_sort;
    }
}
