/*
 * Shows card records in a RecyclerView, one row per CardInfoBean, turning the numeric type and
 * status codes into text and blanking missing dates. onCreateViewHolder inflates a row, and its
 * holder looks up the four text views once; onBindViewHolder fills them from the record at that
 * position. A listener registered through setOnItemClickLitener is attached only to rows bound
 * after it is set. It receives the row's view and the position captured at bind time.
 */
package com.zs.yytMobile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.CardInfoBean;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;

public class CardsInfoRecycleAdapter extends RecyclerView.Adapter<CardsInfoRecycleAdapter.RecycleViewHolder> {
	/**
	 * The caller's list, held by reference; the row count follows its current size.
	 */
	private ArrayList<CardInfoBean> data;

	public CardsInfoRecycleAdapter(ArrayList<CardInfoBean> mContentItems) {
		data = mContentItems;
	}

	public static class RecycleViewHolder extends RecyclerView.ViewHolder {
		public TextView tv_item_card_info_type, tv_item_card_info_status, tv_item_card_info_createtime,
				tv_item_card_info_validdate;

		public RecycleViewHolder(View itemLayoutView) {
			super(itemLayoutView);
			tv_item_card_info_type = (TextView) itemLayoutView.findViewById(R.id.tv_item_card_info_type);
			tv_item_card_info_status = (TextView) itemLayoutView.findViewById(R.id.tv_item_card_info_status);
			tv_item_card_info_createtime = (TextView) itemLayoutView.findViewById(R.id.tv_item_card_info_createtime);
			tv_item_card_info_validdate = (TextView) itemLayoutView.findViewById(R.id.tv_item_card_info_validdate);
		}
	}

	@Override
	public RecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated against the parent with attachToRoot false, so the row gets the RecyclerView's
		// layout params while the RecyclerView adds the view itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_card_info, parent,
				false);
		RecycleViewHolder dataObjectHolder = new RecycleViewHolder(v);
		return dataObjectHolder;
	}

	@Override
	public void onBindViewHolder(final RecycleViewHolder viewHolder, final int position) {
		// 初始化要显示的数据
		CardInfoBean c = data.get(position);
		// 1周卡2月卡
		int cnt = c.getCardtype();
		// A type other than 1 or 2 clears the text, so a reused row never keeps an earlier row's
		// label.
		if (cnt == 1) {
			viewHolder.tv_item_card_info_type.setText("周卡");
		} else if (cnt == 2) {
			viewHolder.tv_item_card_info_type.setText("月卡");
		} else {
			viewHolder.tv_item_card_info_type.setText("");
		}
		// 0未使用1锁定 2已使用
		cnt = c.getCardstatus();
		if (cnt == 0) {
			viewHolder.tv_item_card_info_status.setText("未使用");
		} else if (cnt == 1) {
			viewHolder.tv_item_card_info_status.setText("锁定");
		} else if (cnt == 2) {
			viewHolder.tv_item_card_info_status.setText("已使用");
		} else {
			viewHolder.tv_item_card_info_status.setText("");
		}
		String createTime = c.getCreatetime();
		// Dates that Util.isEmpty rejects are shown as blank text, so a recycled row does not keep
		// an earlier row's date.
		if (Util.isEmpty(createTime)) {
			createTime = "";
		}
		String validDate = c.getValiddate();
		if (Util.isEmpty(validDate)) {
			validDate = "";
		}
		viewHolder.tv_item_card_info_createtime.setText(createTime);
		viewHolder.tv_item_card_info_validdate.setText(validDate);

		// 如果设置了回调，则设置点击事件
		if (mOnItemClickLitener != null) {
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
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

	/**
	 * Optional callback; it is null until set and is checked at each bind.
	 */
	private OnItemClickLitener mOnItemClickLitener;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}
}
