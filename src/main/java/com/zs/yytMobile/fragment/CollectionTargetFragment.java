/*
 * Shows the current user's saved bookmarks of mark type "5" in a list. A tap opens the bookmarked
 * page in a web activity, and a long press offers deletion through a pop-up dialog. Items are
 * loaded by posting the user id and token to the bookmarks endpoint and filling the inner adapter
 * from the "resultObj" node. Deletion posts the target id and removes the row only when the
 * response's "resultCode" is 0. newInstance must run before the view is built, because both
 * requests read the user bean from the static app.
 */
package com.zs.yytMobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zs.yytMobile.App;
import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.CollectionActivity;
import com.zs.yytMobile.activity.WebCommonActivity;
import com.zs.yytMobile.bean.CollectionTargetBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.view.PopOptDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public class CollectionTargetFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PopOptDialog.PopOptOnItemOnClickListener {

	/**
	 * Static, so every instance shares it; newInstance assigns it, and a fragment created any
	 * other way sees whatever the last call stored, or null if none ran.
	 */
	private static App app;
	private ListView collection_target_listView;
	private ProgressBar collection_target_loading;
	private CollectionActivity activity;

	private CollectionTargetListViewAdapter adapter;
	private PopOptDialog removeTarget;

	@Override
	public void onAttach(Activity _activity) {
		super.onAttach(_activity);
		// The host must be a CollectionActivity, or this cast throws ClassCastException; getWidget
		// depends on that activity's findView.
		activity = (CollectionActivity) _activity;
	}

	/**
	 * Stores app in the static field and attaches an empty argument bundle.
	 */
	public static CollectionTargetFragment newInstance(App app) {
		CollectionTargetFragment.app = app;
		CollectionTargetFragment fragment = new CollectionTargetFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_collection_target_list, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getWidget();
		initWidget();
	}

	/**
	 * Looks up the list and spinner through the host activity's findView, not through the
	 * fragment's own root view.
	 */
	private void getWidget() {
		collection_target_listView = (ListView) activity.findView(R.id.collection_target_listView);
		collection_target_loading = (ProgressBar) activity.findView(R.id.collection_target_loading);
	}

	/**
	 * The adapter is attached before loadHistory so the async response has a target. The dialog's
	 * option text must stay identical to the literal compared in onClick.
	 */
	public void initWidget() {
		adapter = new CollectionTargetListViewAdapter(activity, android.R.layout.simple_list_item_1);
		collection_target_listView.setAdapter(adapter);
		collection_target_listView.setOnItemClickListener(this);
		collection_target_listView.setOnItemLongClickListener(this);

		loadHistory();

		removeTarget = new PopOptDialog(activity);
		removeTarget.setTitle("请选择操作");
		removeTarget.addItem("删除收藏信息");
		removeTarget.setPopOptOnItemOnClickListener(this);
	}

	/**
	 * Fetches the bookmarks and appends them on success, so any reload must clear the adapter
	 * first, as onActivityResult does.
	 */
	private void loadHistory() {
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("token", app.userBean.getToken());
		params.put("marktype", "5");
		HttpUtil.post(activity, "/interf/bookmarksinterf/bookmarksinterf!getBookmarksByUserid.a", params, new BaseJsonHttpResponseHandler<List<CollectionTargetBean>>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<CollectionTargetBean> response) {
				// Appends rather than replaces, so calling loadHistory twice without clear would
				// list every bookmark twice.
				adapter.addAll(response);
				adapter.notifyDataSetChanged();
				collection_target_loading.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<CollectionTargetBean> errorResponse) {
				// On failure the spinner is hidden and a snackbar shown, while the list keeps its
				// current rows.
				collection_target_loading.setVisibility(View.GONE);
				SnackbarManager.show(Snackbar.with(activity).text("加载失败").textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997"))
						.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
						.position(Snackbar.SnackbarPosition.BOTTOM)
						.backgroundDrawable(R.drawable.shape_green_none_corners_border));
			}

			@Override
			protected List<CollectionTargetBean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// Reads the "resultObj" node and maps each element to CollectionTargetBean;
				// isFailure is ignored, so failure bodies go through the same parsing.
				return JsonUtil.jsonString2Beans(JsonUtil.getNoteJson(rawJsonData, "resultObj"), CollectionTargetBean.class);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the base ArrayAdapter list, which the adapter keeps in step with
		// its own mirror.
		CollectionTargetBean target = adapter.getItem(position);

		Intent intent = new Intent();
		intent.setClass(activity, WebCommonActivity.class);
		intent.setAction("com.zs.yytMobile.activity.healthindex");
		intent.putExtra("targethtmlfileurl", target.getTargethtmlfileurl()); // 要打开的网页地址
		intent.putExtra("targetid", target.getTargetid()); // 要打开的网页的目标id
		// Request code 5 is checked in onActivityResult; if the opened page returns result code 1,
		// the list reloads.
		startActivityForResult(intent, Integer.parseInt("5"));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog remembers the row position, which onClick reads back through getSelectId.
		removeTarget.show(position);
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	@Override
	public void onClick(PopOptDialog dialog, String item) {
		if ("删除收藏信息".equals(item)) {
			// Resolves the remembered position to a bean now; that same object is later removed by
			// identity.
			CollectionTargetBean target = adapter.getItem(dialog.getSelectId());
			removeCollectionTarget(target);
		}
	}

	/**
	 * target is final so the callback removes exactly this object, and only after the server
	 * confirms.
	 */
	private void removeCollectionTarget(final CollectionTargetBean target) {
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("token", app.userBean.getToken());
		params.put("bookmarks.dataid", target.getTargetid());
		params.put("bookmarks.marktype", "5");
		HttpUtil.post(activity, "/interf/bookmarksinterf/bookmarksinterf!deleteByPrimaryKey.a", params, new BaseJsonHttpResponseHandler<Object>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
				// The outcome comes from "resultCode" in the raw body, because parseResponse
				// yields null. 0 removes the row; any other value shows the failure message and
				// keeps it.
				int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
				if (code == 0) {
					adapter.remove(target);
					adapter.notifyDataSetChanged();
					SnackbarManager.show(Snackbar.with(activity).text("删除成功").textColor(Color.parseColor("#ffffffff")).
							color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(R.drawable.shape_green_none_corners_border));
				} else {
					SnackbarManager.show(Snackbar.with(activity).text("删除失败").textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(R.drawable.shape_green_none_corners_border));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
				SnackbarManager.show(Snackbar.with(activity).text("删除失败").textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997"))
						.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
						.position(Snackbar.SnackbarPosition.BOTTOM)
						.backgroundDrawable(R.drawable.shape_green_none_corners_border));
			}

			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// No mapping is done; onSuccess reads the raw JSON instead.
				return null;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Clears first because loadHistory's success handler only appends.
		if (requestCode == Integer.parseInt("5") && resultCode == 1) {
			adapter.clear();
			loadHistory();
		}
	}

	/**
	 * Keeps its own data list parallel to the base ArrayAdapter list. Each add, addAll, remove and
	 * clear override updates both lists. getCount reports the mirror's size, while the inherited
	 * getItem reads the base list, so every change must go through these overrides to keep count
	 * and items in agreement.
	 */
	public class CollectionTargetListViewAdapter extends ArrayAdapter<CollectionTargetBean> {

		private LayoutInflater inflater = LayoutInflater.from(activity);
		private List<CollectionTargetBean> data = new ArrayList<CollectionTargetBean>();

		public CollectionTargetListViewAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public void add(CollectionTargetBean object) {
			super.add(object);
			data.add(object);
		}

		/**
		 * loadHistory calls this with the parsed list, and it appends to both lists in the same
		 * order.
		 */
		public void addAll(List<CollectionTargetBean> items) {
			super.addAll(items);
			for (CollectionTargetBean i : items) {
				data.add(i);
			}
		}

		@Override
		public void addAll(CollectionTargetBean... items) {
			super.addAll(items);
			for (CollectionTargetBean i : items) {
				data.add(i);
			}
		}

		@Override
		public void remove(CollectionTargetBean object) {
			super.remove(object);
			data.remove(object);
		}

		@Override
		public int getCount() {
			// The count comes from the mirror list, not from the base adapter.
			return data.size();
		}

		@Override
		public void clear() {
			super.clear();
			data.clear();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and the text set on every call, so a reused row always
			// shows the item at this position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.frag_collection_target_list_item, parent, false);
			}
			TextView tv_collection_target_name = (TextView) convertView.findViewById(R.id.tv_collection_target_name);
			tv_collection_target_name.setText(getItem(position).getTargetname());
			return convertView;
		}

	}

}
