/*
 * Shows the logged-in user's saved drugs in a list, reloads them from the server each time the
 * screen resumes, and lets the user open a drug's details, go to the add screen from the title
 * bar, or long-press a row for a popup that deletes the drug, adds an alarm or deletes its alarm.
 * Server calls go through HttpUtil.post with handlers whose parseResponse unwraps the "resultObj"
 * node before onSuccess runs, and the success handlers update the adapter and the empty-list tip.
 * The inner adapter keeps its own list in step with ArrayAdapter's storage and reports that list's
 * size as its count. Rows whose drug has a non-zero id fetch the drug's main image with a second
 * request and a background download.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.Drugimage;
import com.zs.yytMobile.bean.Mydrug;
import com.zs.yytMobile.util.DateUtil;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.view.PopOptDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * 家庭药箱
 */
public class FamilyMedicalkitActivity extends BaseActivity implements AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener,PopOptDialog.PopOptOnItemOnClickListener{
	/**
	 * Shared by the loader, the popup actions and the removal callbacks, which all read or change
	 * its contents.
	 */
	FamilyMedicalListViewAdapter adapter;
	private ListView familymedicalkit_listView;
	/**
	 * Empty-state tip: the loader shows it on a null or empty response and hides it otherwise, and
	 * removeMydrug shows it once the last drug is removed.
	 */
	private LinearLayout familymedicalkit_tip_null;
	/**
	 * Long-press popup; its item labels must match exactly the strings compared in onClick, since
	 * the action is chosen by label text.
	 */
	private PopOptDialog addAlertDialog;
	/**
	 * Created with the activity on the main thread, so image download threads post their bitmaps
	 * through it to update views on that thread.
	 */
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_familymedicalkit);
		initWidght();
	}

	private void initWidght() {
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		setTitle("家庭药箱");
		setLeftBtnImg(R.drawable.ic_back);
		setRightBtnImg(R.drawable.familymedicalkit_add);
		familymedicalkit_listView = (ListView) findView(R.id.familymedicalkit_listView);
		familymedicalkit_tip_null = (LinearLayout) findView(R.id.familymedicalkit_tip_null);
		// Rows are built by getView from their own layout, not from the simple list item resource
		// passed here.
		adapter = new FamilyMedicalListViewAdapter(this, android.R.layout.simple_list_item_1);
		familymedicalkit_listView.setAdapter(adapter);
		familymedicalkit_listView.setOnItemClickListener(this);
		familymedicalkit_listView.setOnItemLongClickListener(this);
		
		addAlertDialog = new PopOptDialog(this);
		addAlertDialog.setTitle("请选择操作");
		addAlertDialog.addItem("删除药品");
		addAlertDialog.addItem("添加闹钟");
		addAlertDialog.addItem("删除闹钟");
		addAlertDialog.setPopOptOnItemOnClickListener(this);
	}

	/**
	 * Clears the adapter first, so the old list disappears at once; on a failed request nothing is
	 * added and the tip keeps its previous state.
	 */
	private void loadFamilyMediacalkit() {
		adapter.clear();
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("token", app.userBean.getToken());
		params.put("userInfo.userid", app.userBean.getUserid());
		HttpUtil.post(this, "/interf/mydruginterf/mydruginterf!selectByUserid.a", params,new BaseJsonHttpResponseHandler<List<Mydrug>>() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String rawJsonData, List<Mydrug> errorResponse) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, List<Mydrug> response) {
				// The adapter was already cleared above, so an empty or missing result leaves an
				// empty list with the tip shown.
				if(null==response||response.size()==0){
					familymedicalkit_tip_null.setVisibility(View.VISIBLE);
				}else{
					familymedicalkit_tip_null.setVisibility(View.GONE);
					// Goes through the Collection override, which appends to both ArrayAdapter's
					// storage and the mirror list.
					adapter.addAll(response);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected List<Mydrug> parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				rawJsonData = JsonUtil.getNoteJson(rawJsonData, "resultObj");
				return JsonUtil.jsonString2Beans(rawJsonData, Mydrug.class);
			}
		});
	}

	@Override
	protected void leftBtnAction() {
		finish();
	}

	@Override
	protected void rightBtnAction() {
		// No result is awaited here; the list picks up new drugs because onResume reloads it on
		// return.
		startActivity(new Intent(FamilyMedicalkitActivity.this,FamilyMedicalkitAddActivity.class));
	}
	/**
	 * Caches a row's child views and is stored as the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	class FamilyMedicalkitHolder {
		ImageView familymedicalkit_listview_item_drugImage;
		TextView familymedicalkit_listview_item_drugname;
		TextView familymedicalkit_listview_item_druguser;
		TextView familymedicalkit_listview_item_usemethod;
		ImageView familymedicalkit_listview_item_alarm;
	}

	public class FamilyMedicalListViewAdapter extends ArrayAdapter<Mydrug> {
		private LayoutInflater mInflater;
		/**
		 * Mirror of the items; getCount reads this list while getItem reads ArrayAdapter's own
		 * storage, so every add, remove and clear must go through the overrides below to keep both
		 * the same size.
		 */
		private List<Mydrug> list;

		public FamilyMedicalListViewAdapter(Context context,int textViewResourceId) {
			super(context, textViewResourceId);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			list = new ArrayList<Mydrug>();
		}

		@Override
		public void add(Mydrug object) {
			super.add(object);
			list.add(object);
		}
		@Override
		public void addAll(Mydrug... items) {
			super.addAll(items);
			for (Mydrug item : items) {
				list.add(item);
			}
		}
		@Override
		public void addAll(Collection<? extends Mydrug> collection) {
			super.addAll(collection);
			for (Mydrug item : collection) {
				list.add(item);
			}
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FamilyMedicalkitHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.familymedicalkit_listview_item,parent, false);
				holder = new FamilyMedicalkitHolder();
				holder.familymedicalkit_listview_item_drugImage = (ImageView) convertView.findViewById(R.id.familymedicalkit_listview_item_drugImage);
				holder.familymedicalkit_listview_item_alarm = (ImageView) convertView.findViewById(R.id.familymedicalkit_listview_item_alarm);
				holder.familymedicalkit_listview_item_drugname = (TextView) convertView.findViewById(R.id.familymedicalkit_listview_item_drugname);
				holder.familymedicalkit_listview_item_druguser = (TextView) convertView.findViewById(R.id.familymedicalkit_listview_item_druguser);
				holder.familymedicalkit_listview_item_usemethod = (TextView) convertView.findViewById(R.id.familymedicalkit_listview_item_usemethod);
			} else {
				// Recycled rows get back the holder stored by setTag at the end of the previous
				// bind.
				holder = (FamilyMedicalkitHolder) convertView.getTag();
			}
			Mydrug	drug = (Mydrug) getItem(position);
			holder.familymedicalkit_listview_item_drugname.setText(drug.getDrugname());
			holder.familymedicalkit_listview_item_druguser.setText("使用者:"+drug.getDruguser());
			// The valid time is read without a null check, so each drug shown must carry one.
			holder.familymedicalkit_listview_item_usemethod.setText(" 到期时间:"+DateUtil.formatTime(drug.getValidtime().getTime(), "yyyy-MM-dd"));
			// INVISIBLE rather than GONE keeps the icon's space, so rows with and without an alarm
			// line up.
			if(Util.isEmpty(drug.getRemindhour())){
				holder.familymedicalkit_listview_item_alarm.setVisibility(View.INVISIBLE);
			}else{
				holder.familymedicalkit_listview_item_alarm.setVisibility(View.VISIBLE);
			}
			// Runs on every bind, including recycled rows, so scrolling back to a row issues a
			// fresh image request.
			loadImage(holder,drug);
			convertView.setTag(holder);
			return convertView;
		}

		private void loadImage(final FamilyMedicalkitHolder holder, final Mydrug drug) {
			// The tag marks which drug this ImageView currently shows; a download finishing after
			// the view was recycled is dropped. Example: a row's view is reused for drug B while
			// drug A's image loads; when A's bitmap arrives the tag is B, so it is not shown.
			holder.familymedicalkit_listview_item_drugImage.setTag(drug);
			// A missing or zero drug id gets the launcher icon and no request.
			if(drug.getDrugid()==null||drug.getDrugid()==0){
				holder.familymedicalkit_listview_item_drugImage.setImageResource(R.drawable.ic_launcher);
			}else{
				RequestParams params = new RequestParams();
				params.put("druginfo.drugid", drug.getDrugid());
				HttpUtil.post(FamilyMedicalkitActivity.this, "/interf/query/query!queryMainImage.a", params, new BaseJsonHttpResponseHandler<Drugimage>(){

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData, Drugimage errorResponse) {
						holder.familymedicalkit_listview_item_drugImage.setImageResource(R.drawable.ic_launcher);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, final Drugimage drugImage) {
						// A null parsed result, such as a missing "resultObj" node, falls back to
						// the launcher icon.
						if(drugImage==null){
							holder.familymedicalkit_listview_item_drugImage.setImageResource(R.drawable.ic_launcher);
						}else{
							// download the image off the UI thread, then show it via the handler
							new Thread(){
								public void run() {
									try {
										// The image address is the fixed base joined with the file
										// path returned by the server.
										URL imgurl = new URL("http://www.medkit.example/web//"+drugImage.getFilepath());
										InputStream in = imgurl.openStream();
										final Bitmap bitmap;
										// The inner finally closes the stream even when decoding
										// throws; a stream that cannot be decoded gives a null
										// bitmap, which clears the image.
										try {
											bitmap = BitmapFactory.decodeStream(in);
										} finally {
											in.close();
										}
										handler.post( new Runnable() {
											public void run() {
												// Reference comparison against the tag set in
												// loadImage decides whether this view still belongs
												// to the same drug.
												if(holder.familymedicalkit_listview_item_drugImage.getTag()==drug){
													holder.familymedicalkit_listview_item_drugImage.setImageBitmap(bitmap);
												}
											}
										});
									} catch (Exception e) {
										// Any network or decode error is only printed; the
										// ImageView keeps whatever it showed before.
										e.printStackTrace();
									}
								};
							}.start();
						}
					}

					@Override
					protected Drugimage parseResponse(String rawJsonData, boolean isFailure)
							throws Throwable {
						rawJsonData = JsonUtil.getNoteJson(rawJsonData, "resultObj");
						return JsonUtil.jsonString2Bean(rawJsonData, Drugimage.class);
					}
				});
			}
		}
		@Override
		public void clear() {
			// Both stores are emptied so getCount and getItem stay in agreement.
			list.clear();
			super.clear();
		}
		
		@Override
		public void remove(Mydrug object) {
			// Removes the first entry equal to the drug from each store.
			super.remove(object);
			list.remove(object);
		}

	}

	@Override
	public void onClick(PopOptDialog dialog, String name) {
		if(name.equals("删除药品")){
			// The dialog's selected id is used as the adapter position of the long-pressed row.
			final Mydrug drug = adapter.getItem(dialog.getSelectId());
			removeMydrug(drug);
		}
		if(name.equals("添加闹钟")||name.equals("修改闹钟")){
			final Mydrug drug = adapter.getItem(dialog.getSelectId());
			// The alarm screen receives the drug itself as an extra; its changes appear after
			// onResume reloads the list.
			Intent intent = new Intent(FamilyMedicalkitActivity.this,FamilyMedicalkitAlarmActivity.class);
			intent.putExtra("mydrug", drug);
			startActivity(intent);
		}
		if(name.equals("删除闹钟")){
			final Mydrug drug = adapter.getItem(dialog.getSelectId());
			removeMydrugClock(drug);
		}
	}
	/***
	 * 删除闹钟
	 * @param drug
	 */
	private void removeMydrugClock(final Mydrug drug) {
		RequestParams params = new RequestParams();
		params.put("mydrugid", drug.getMydrugid());
		HttpUtil.post(FamilyMedicalkitActivity.this, "/interf/mydruginterf/mydruginterf!deleteClock.a", params, new BaseJsonHttpResponseHandler<Object>(){
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String rawJsonData, Object errorResponse) {
				throwable.printStackTrace();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					Object response) {
				// parseResponse returns null here, so the result code is read straight from the
				// raw reply text; 0 means the server accepted the deletion.
				int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
				drug.setStartdate(null);
				drug.setRemindhour(null);
				adapter.notifyDataSetChanged();
				if(code==0){
					SnackbarManager.show(Snackbar.with(FamilyMedicalkitActivity.this).text("闹钟删除成功").textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(R.drawable.shape_green_none_corners_border));
				}else{
					SnackbarManager.show(Snackbar.with(FamilyMedicalkitActivity.this).text("闹钟删除失败").textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(R.drawable.shape_green_none_corners_border));
				}
			}

			@Override
			protected Object parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return null;
			}
			
		});
	}

	/***
	 * 删除药品
	 * @param drug
	 */
	private void removeMydrug(final Mydrug drug) {
		RequestParams params = new RequestParams();
		params.put("mydrugid", drug.getMydrugid());
		HttpUtil.post(FamilyMedicalkitActivity.this, "/interf/mydruginterf/mydruginterf!deleteByPrimaryKey.a", params, new BaseJsonHttpResponseHandler<Object>(){
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String rawJsonData, Object errorResponse) {
				throwable.printStackTrace();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
					Object response) {
				int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
				adapter.remove(drug);
				adapter.notifyDataSetChanged();
				// Removing the last drug leaves the list empty, so the tip is shown as the loader
				// would show it.
				if(adapter.getCount()==0){
					familymedicalkit_tip_null.setVisibility(View.VISIBLE);
				}
				if(code==0){
					SnackbarManager.show(Snackbar.with(FamilyMedicalkitActivity.this).text("删除成功").textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(R.drawable.shape_green_none_corners_border));
				}else{
					SnackbarManager.show(Snackbar.with(FamilyMedicalkitActivity.this).text("删除失败").textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(R.drawable.shape_green_none_corners_border));
				}
			}

			@Override
			protected Object parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return null;
			}
			
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A short tap opens the details of the drug at that position, passing the drug object as
		// an extra.
		Mydrug mydrug = adapter.getItem(position);
		Intent intent = new Intent(FamilyMedicalkitActivity.this,FamilyMedicalkitDetailActivity.class);
		intent.putExtra("mydrug", mydrug);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isLogin()){
			loadFamilyMediacalkit();
		}else{
			showWarn();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returning true consumes the long press, so the item click that opens the detail screen
		// does not also fire.
		addAlertDialog.show(position);
		return true;
	}
}
