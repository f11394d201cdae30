/*
 * Shows each string of the list as an image by resolving it at draw time as a drawable resource
 * name in the app's own package.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zs.yytMobile.R;

import java.util.List;

/**
 * 表情面板的格子：每项是一个表情图片的资源名（如 "f_static_000"、"delete_expression"），
 * 按名字在 drawable 中找到图片显示。
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated without a parent, so layout parameters on the layout's root are
			// not applied.
			convertView = View.inflate(getContext(), R.layout.row_expression, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
		String filename = getItem(position);
		int resId = getContext().getResources().getIdentifier(filename, "drawable",
				getContext().getPackageName());
		// getIdentifier returns 0 when no drawable has that name; the image is then cleared so a
		// recycled cell does not keep another expression.
		if (resId != 0) {
			imageView.setImageResource(resId);
		} else {
			imageView.setImageDrawable(null);
		}
		return convertView;
	}
}
