/*
 * Backs an expandable list of second-level drug categories. Each group row shows the category name
 * and an up or down arrow that follows its expanded state. Expanding a group reveals one child row
 * holding a GridView of that group's third-level categories, filled by ChildGridAdapter. A tap on
 * a grid cell takes that cell's category from the group's children and passes its typeid to the
 * listener given at construction, if one was given. The data list is stored by reference and read
 * on every call.
 */
package com.zs.yytMobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.DrugsSecondCategoryChildBean;
import com.zs.yytMobile.bean.DrugsSecondCategoryGroupBean;
import com.zs.yytMobile.util.Util;

import java.util.List;

/**
 * 药品二级分类的折叠列表：每组是一个二级分类，展开后是一格子的三级分类。
 * A group has a single child row, the grid of its sub-categories (none when it has no children).
 * A tapped sub-category's typeid goes to the OnGridChildClickListener (the category dialog).
 */
public class DialogDrugsCategoryExpandableListViewAdapter extends BaseExpandableListAdapter {

	private List<DrugsSecondCategoryGroupBean> data;
	private LayoutInflater inflater;
	private OnGridChildClickListener onGridChildClickListener;

	public DialogDrugsCategoryExpandableListViewAdapter(Context context, List<DrugsSecondCategoryGroupBean> data,
			OnGridChildClickListener onGridChildClickListener) {
		this.data = data;
		this.onGridChildClickListener = onGridChildClickListener;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<DrugsSecondCategoryChildBean> children = data.get(groupPosition).getChildren();
		// The child count is 0 or 1, never the number of sub-categories, because all of them go
		// into the one grid row. Example: a group with 7 children reports 1, while one with a null
		// or empty list reports 0 and expands to nothing.
		return children != null && children.size() > 0 ? 1 : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// This returns the group's whole children list whatever childPosition is, since the single
		// child row stands for all of them.
		return data.get(groupPosition).getChildren();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandablelistview_drugs_category_group_item, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.drugs_category_list_group_item_text);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.drugs_category_list_group_expanded_image);
		String typename = data.get(groupPosition).getTypename();
		// When Util.isEmpty reports the name empty, blank text is set instead of skipping the
		// call, so a recycled row is always overwritten.
		textView.setText(Util.isEmpty(typename) ? "" : typename);
		// The arrow is set on every bind because group rows are recycled between expanded and
		// collapsed groups.
		imageView.setImageResource(isExpanded ? R.drawable.ic_expand_green_up : R.drawable.ic_expand_green_down);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandablelistview_drugs_category_child_item, parent, false);
		}
		GridView gridView = (GridView) convertView.findViewById(R.id.drugs_category_child_gridview);
		final List<DrugsSecondCategoryChildBean> children = data.get(groupPosition).getChildren();
		// A new grid adapter and click listener are set each time the child row is bound, because
		// a recycled child row may have belonged to another group.
		gridView.setAdapter(new ChildGridAdapter(inflater, children));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onGridChildClickListener != null) {
					// children is the list captured for this group at bind time, so the grid
					// position indexes the same list the grid adapter shows.
					onGridChildClickListener.onGridChildClick(children.get(position).getTypeid());
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/** 点击了某个三级分类 */
	public interface OnGridChildClickListener {
		/**
		 * Receives the typeid of the tapped third-level category.
		 */
		void onGridChildClick(int typeid);
	}

	/** 组内三级分类的格子 */
	static class ChildGridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<DrugsSecondCategoryChildBean> children;

		ChildGridAdapter(LayoutInflater inflater, List<DrugsSecondCategoryChildBean> children) {
			this.inflater = inflater;
			this.children = children;
		}

		@Override
		public int getCount() {
			// A null children list gives an empty grid instead of an exception.
			return children == null ? 0 : children.size();
		}

		@Override
		public Object getItem(int position) {
			return children.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.expandable_child_gridview_item, parent, false);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.expandable_child_gridview_item_tv);
			String typename = children.get(position).getTypename();
			// Blank text replaces an empty name so a reused cell never keeps another category's
			// name.
			textView.setText(Util.isEmpty(typename) ? "" : typename);
			return convertView;
		}
	}
}
