/*
 * Binds nearby-doctor entries to RecyclerView cards showing name, hospital, department, distance
 * and a rounded image loaded from the site root plus the entry's image path. onCreateViewHolder
 * inflates a card and RecycleViewHolder caches its views; onBindViewHolder fills them, turning
 * empty fields into blank text. Clicks go to an optional OnItemClickLitener, which a card gets
 * only if the listener was set before that card was bound.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.DoctorInfoBean;
import com.zs.yytMobile.util.Util;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;

public class NearbyDoctorRecycleAdapter extends RecyclerView.Adapter<NearbyDoctorRecycleAdapter.RecycleViewHolder>
{

	/**
	 * Held by reference; getItemCount reads its current size.
	 */
	private ArrayList<DoctorInfoBean> data;
	private Constants constants;
	private ImageLoader imageLoader;

	public NearbyDoctorRecycleAdapter(Context context, ArrayList<DoctorInfoBean> data)
	{
		this.data = data;
		constants = Constants.instance(context);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public RecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Inflating against parent with attachToRoot false gives the card the RecyclerView's
		// layout params without adding it to the parent here.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_item_nearby_doctor, parent, false);
		RecycleViewHolder holder = new RecycleViewHolder(v);
		return holder;
	}

	@Override
	public void onBindViewHolder(final RecycleViewHolder viewHolder, final int position)
	{
		DoctorInfoBean drugBean = data.get(position);

		// 医生姓名
		String doctor_name = drugBean.getDoctorname();
		// Each empty field becomes an empty string, so setText clears a recycled card instead of
		// receiving null.
		if (Util.isEmpty(doctor_name))
		{
			doctor_name = "";
		}

		// 医院名称
		String hname = drugBean.getHname();
		if (Util.isEmpty(hname))
		{
			hname = "";
		}

		// 科室名称
		String dname = drugBean.getDname();
		if (Util.isEmpty(dname))
		{
			dname = "";
		}

		// 距离
		String distance = drugBean.getDistance();
		if (Util.isEmpty(distance))
		{
			distance = "";
		}

		viewHolder.tv_item_nearby_doctor_name.setText(doctor_name);
		viewHolder.tv_item_nearby_doctor_hname.setText(hname);
		viewHolder.tv_item_nearby_doctor_dname.setText(dname);
		viewHolder.tv_item_nearby_doctor_distance.setText(distance);

		// 图片
		String url = "http://shop.example/yytweb/" + drugBean.getImageurl();
		// Uses constants.optionsCommonCornerRadius and no load listener.
		imageLoader.displayImage(url, viewHolder.img_item_nearby_doctor, constants.optionsCommonCornerRadius);

		// The listener is read at bind time, so cards bound before setOnItemClickLitener was
		// called get no click handler until they are bound again.
		if (mOnItemClickLitener != null)
		{
			viewHolder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Reports the card view and the position captured when this card was bound.
					mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
				}
			});
		}
	}

	@Override
	public int getItemCount()
	{
		return data.size();
	}

	public static class RecycleViewHolder extends RecyclerView.ViewHolder
	{
		public TextView tv_item_nearby_doctor_name;
		public TextView tv_item_nearby_doctor_hname;
		public TextView tv_item_nearby_doctor_dname;
		public TextView tv_item_nearby_doctor_distance;
		public ImageView img_item_nearby_doctor;

		public RecycleViewHolder(View itemLayoutView)
		{
			super(itemLayoutView);

			tv_item_nearby_doctor_name = (TextView) itemLayoutView.findViewById(R.id.tv_item_nearby_doctor_name);
			tv_item_nearby_doctor_hname = (TextView) itemLayoutView.findViewById(R.id.tv_item_nearby_doctor_hname);
			tv_item_nearby_doctor_dname = (TextView) itemLayoutView.findViewById(R.id.tv_item_nearby_doctor_dname);
			tv_item_nearby_doctor_distance = (TextView) itemLayoutView.findViewById(R.id.tv_item_nearby_doctor_distance);

			img_item_nearby_doctor = (ImageView) itemLayoutView.findViewById(R.id.img_item_nearby_doctor);
		}
	}

	/**
	 * Optional; while null, bound cards get no click handler.
	 */
	private OnItemClickLitener mOnItemClickLitener;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
	{
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public interface OnItemClickLitener
	{
		void onItemClick(View view, int position);
	}
}
