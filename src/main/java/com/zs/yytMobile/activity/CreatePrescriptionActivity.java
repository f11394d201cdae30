/*
 * Lets a user write a medication advice (title, description and a list of drugs) for another user
 * and post it to the server. Drugs come back one at a time from
 * CreatePrescriptionSelectDrugsActivity through onActivityResult and are stored in DrugsAdapter,
 * whose rows let the user edit each drug's count and note in place. On save, onClick runs
 * checkData, which validates the input and packs the list into the shared cnts, drugids and notes
 * strings; only then does savePresription send those fields. A non-zero id from the server is
 * returned to the caller as the "pid" extra and the activity finishes.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.PrescriptionItem;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;

import java.util.Collection;

import org.apache.http.Header;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * Screen controller; it is its own click listener, and onClick tells the add and save buttons
 * apart by reference.
 */
public class CreatePrescriptionActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText cp_edit_title;
	private EditText cp_edit_desc;
	private ListView cp_listview_drugs;
	private Button cp_btn_add;
	private Button cp_btn_save;
	private DrugsAdapter adapter;
	/**
	 * Both ids are read from the launching intent and default to 0 when the extra is missing;
	 * friendid is sent as the advice's owner and passed on to the drug picker.
	 */
	private int userid;
	private int friendid;
	private ImageLoader imageloader;
	/**
	 * Request code for the drug picker; onActivityResult also expects it back as the result code.
	 */
	private final static int ADD_CODE = 0x01;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_createprescription);
		// Views must be looked up before initWidght, which attaches listeners and the adapter to
		// them.
		getWidght();
		initWidght();
	}

	private void getWidght() {
		cp_edit_title = (EditText) findView(R.id.cp_edit_title);
		cp_edit_desc = (EditText) findView(R.id.cp_edit_desc);
		cp_listview_drugs = (ListView) findView(R.id.cp_listview_drugs);
		cp_btn_add = (Button) findView(R.id.cp_btn_add);
		cp_btn_save = (Button) findView(R.id.cp_btn_save);
		cp_listview_drugs = (ListView) findView(R.id.cp_listview_drugs);
	}

	private void initWidght() {
		userid = getIntent().getIntExtra("userid", 0);
		friendid = getIntent().getIntExtra("friendid", 0);
		setTitle("用药建议");
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		cp_btn_add.setOnClickListener(this);
		cp_btn_save.setOnClickListener(this);
		imageloader = ImageLoader.getInstance();
		adapter = new DrugsAdapter(this,
				android.R.layout.simple_list_item_1);

		cp_listview_drugs.setAdapter(adapter);
		setLeftBtnImg(R.drawable.ic_back);
	}

	@Override
	protected void leftBtnAction() {
		finish();
	}

	@Override
	protected void rightBtnAction() {

	}

	/**
	 * Filled by checkData and read by savePresription, so checkData must succeed before each save.
	 */
	String prescriptiontitle, prescriptiondesc;
	/**
	 * Joined request fields for the drug list, in adapter order, so the n-th count, id and note
	 * refer to the same drug.
	 */
	String cnts, notes, drugids;

	/**
	 * Shows a snackbar and returns false at the first failed check: empty title, empty
	 * description, empty drug list, then any drug without a note. On success it leaves the request
	 * strings ready for savePresription.
	 */
	private boolean checkData() {
		prescriptiontitle = cp_edit_title.getText().toString();
		prescriptiondesc = cp_edit_desc.getText().toString();
		if (Util.isEmpty(prescriptiontitle)) {
			Snackbar snackbar = Snackbar.with(this).text("请填写用药建议标题！")
					.textColor(Color.parseColor("#ffffffff"))
					.color(Color.parseColor("#82d997"))
					.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
					.position(Snackbar.SnackbarPosition.BOTTOM)
					.backgroundDrawable(R.drawable.shape_green_none_corners_border);
			SnackbarManager.show(snackbar);
			return false;
		}
		if (Util.isEmpty(prescriptiondesc)) {
			Snackbar snackbar = Snackbar.with(this).text("请填写用药建议描述！")
					.textColor(Color.parseColor("#ffffffff"))
					.color(Color.parseColor("#82d997"))
					.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
					.position(Snackbar.SnackbarPosition.BOTTOM)
					.backgroundDrawable(R.drawable.shape_green_none_corners_border);
			SnackbarManager.show(snackbar);
			return false;
		}
		if (cp_listview_drugs.getCount() == 0) {
			Snackbar snackbar = Snackbar.with(this).text("请添加药品后再提交！")
					.textColor(Color.parseColor("#ffffffff"))
					.color(Color.parseColor("#82d997"))
					.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
					.position(Snackbar.SnackbarPosition.BOTTOM)
					.backgroundDrawable(R.drawable.shape_green_none_corners_border);
			SnackbarManager.show(snackbar);
			return false;
		} else {
			// Reset on every attempt so a previous, aborted pass leaves nothing behind.
			cnts = "";
			notes = "";
			drugids = "";
			for (int i = 0; i < cp_listview_drugs.getCount(); i++) {
				// Copied into a final local so the Runnable can use the index.
				final int k = i;
				PrescriptionItem p = adapter.getItem(i);
				cnts += p.getCount() + ",";
				drugids += p.getDrugid() + ",";
				// Scrolls the list to the first drug lacking a note. Its count and id were already
				// appended, which is harmless because the strings are rebuilt on the next attempt.
				if (Util.isEmpty(p.getNote())) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							cp_listview_drugs.setSelection(k);
						}
					});
					Snackbar snackbar = Snackbar.with(this)
							.text("请添加药品的描述，比如用法用量信息！")
							.textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(R.drawable.shape_green_none_corners_border);
					SnackbarManager.show(snackbar);
					return false;
				}
				// Notes are joined with "^", while counts and ids are joined with ",".
				notes += p.getNote() + "^";
			}
			// Drops the trailing separator; the list is known to be non-empty here. Example:
			// counts 1 and 3, ids 5 and 7, notes "a" and "b" give cnts "1,3", drugids "5,7" and
			// notes "a^b".
			cnts = cnts.substring(0, cnts.length() - 1);
			notes = notes.substring(0, notes.length() - 1);
			drugids = drugids.substring(0, drugids.length() - 1);
			System.out.println("cnts:" + cnts);
			System.out.println("notes:" + notes);
			return true;
		}
	}

	/**
	 * Posts the advice with the user's token; the response body is reduced to its resultObj
	 * integer by parseResponse below.
	 */
	private void savePresription() {
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		// The friend, not the current user, is sent as the advice's userid.
		params.put("mypres.userid", friendid);
		params.put("token", app.userBean.getToken());
		params.put("mypres.prescriptiontitle", prescriptiontitle);
		params.put("mypres.prescriptiondesc", prescriptiondesc);
		params.put("drugids", drugids);
		params.put("notes", notes);
		params.put("cnts", cnts);
		HttpUtil.post(
				this,
				"interf/hospital/hospitalInfoAction!insertMyprescriptioninfo.a",
				params, new BaseJsonHttpResponseHandler<Integer>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Integer response) {
						// A non-zero result is taken as the new advice id and handed back to the
						// caller with RESULT_OK.
						if (response != 0) {
							Intent intent = new Intent();
							intent.putExtra("pid", response);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							// On a zero result, resultCode 28 gets its own no-permission message
							// and every other code a generic server-error message.
							if (JsonUtil.getNoteInt(rawJsonResponse, "resultCode") == 28) {
								Snackbar snackbar = Snackbar
										.with(CreatePrescriptionActivity.this)
										.text("您不是医生，没有开处方的权利！")
										.textColor(Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(
												Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(
												Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(
												R.drawable.shape_green_none_corners_border);
								SnackbarManager.show(snackbar);
							} else {
								Snackbar snackbar = Snackbar
										.with(CreatePrescriptionActivity.this)
										.text("服务器内部错误，请稍后再试！")
										.textColor(Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(
												Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(
												Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(
												R.drawable.shape_green_none_corners_border);
								SnackbarManager.show(snackbar);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Integer errorResponse) {
						Snackbar snackbar = Snackbar
								.with(CreatePrescriptionActivity.this)
								.text("保存失败，请检查网络后再试！")
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
								.duration(
										Snackbar.SnackbarDuration.LENGTH_SHORT)
								.position(
										Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(
										R.drawable.shape_green_none_corners_border);
						SnackbarManager.show(snackbar);
						throwable.printStackTrace();
					}

					// Runs for success and failure alike, so both callbacks receive the integer
					// found under resultObj.
					@Override
					protected Integer parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return JsonUtil.getNoteInt(rawJsonData, "resultObj");
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Passes friendid so the picker can work for that friend; the chosen drug comes back in
		// onActivityResult.
		if (v == cp_btn_add) {
			Intent intent = new Intent(this,
					CreatePrescriptionSelectDrugsActivity.class);
			intent.putExtra("friendid", friendid);
			startActivityForResult(intent, ADD_CODE);
		}
		if (v == cp_btn_save) {
			if (checkData()) {
				savePresription();
			}
		}
	}

	/**
	 * Appends the drug picked in the selection screen and grows the list to fit all rows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker must finish with result code ADD_CODE (1), not RESULT_OK, or the result is
		// ignored.
		if (requestCode == ADD_CODE && resultCode == ADD_CODE) {
			PrescriptionItem p = data.getParcelableExtra("p");
			// Every new drug starts with a count of 1, the lower bound the minus button keeps.
			p.setCount(1);
			adapter.add(p);
			adapter.notifyDataSetInvalidated();
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cp_listview_drugs
					.getLayoutParams();
			// The list is sized to show every row, 110sp converted to pixels per item; with 3
			// drugs it becomes three times that height.
			params.height = Util.sp2px(this, 110) * adapter.getCount();
		}
	}

	/**
	 * Holds the chosen PrescriptionItem objects; its rows write count and note edits straight back
	 * into those objects, which checkData later reads.
	 */
	public class DrugsAdapter extends ArrayAdapter<PrescriptionItem> implements
			ImageLoadingListener {
		private LayoutInflater mInflater;

		public DrugsAdapter(Context context, int resource) {
			super(context, resource);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void add(final PrescriptionItem object) {
			super.add(object);
		}

		@Override
		public void addAll(Collection<? extends PrescriptionItem> collection) {
			super.addAll(collection);
		}

		@Override
		public void addAll(PrescriptionItem... items) {
			super.addAll(items);
		}

		/**
		 * Reuses row views through DrugsHolder; listeners on the note field are attached once per
		 * view, while the plus and minus listeners are replaced on each bind so they refer to the
		 * current item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PrescriptionItem bean = getItem(position);
			CreatePrescriptionActivity.DrugsHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.listview_item_create_prescription_druglist,
						null);
				holder = new CreatePrescriptionActivity.DrugsHolder();
				holder.listview_item_cp_drugImage = (ImageView) convertView
						.findViewById(R.id.listview_item_cp_drugImage);
				holder.listview_item_cp_prescribe = (ImageView) convertView
						.findViewById(R.id.listview_item_cp_prescribe);
				holder.listview_item_cp_drugname = (TextView) convertView
						.findViewById(R.id.listview_item_cp_drugname);
				holder.listview_item_cp_factory = (TextView) convertView
						.findViewById(R.id.listview_item_cp_factory);
				holder.listview_item_cp_count = (TextView) convertView
						.findViewById(R.id.listview_item_cp_count);
				holder.listview_item_cp_desc = (EditText) convertView
						.findViewById(R.id.listview_item_cp_desc);
				holder.listview_item_cp_minus = (ImageButton) convertView
						.findViewById(R.id.listview_item_cp_minus);
				holder.listview_item_cp_plus = (ImageButton) convertView
						.findViewById(R.id.listview_item_cp_plus);
				// The watcher reads the item from the field's tag at edit time, so a recycled row
				// always writes into the item it currently shows.
				final EditText descView = holder.listview_item_cp_desc;
				holder.listview_item_cp_desc
						.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
								((PrescriptionItem) descView.getTag())
										.setNote(s.toString());
							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {

							}

							@Override
							public void afterTextChanged(Editable s) {

							}
						});
				// The holder is kept on the row view so a recycled convertView skips the lookups.
				convertView.setTag(holder);
			} else {
				holder = (CreatePrescriptionActivity.DrugsHolder) convertView
						.getTag();
			}
			// The tag must be set before setText, because setText fires onTextChanged, which would
			// otherwise store this text into the item previously bound to the recycled row.
			holder.listview_item_cp_desc.setTag(bean);
			holder.listview_item_cp_desc.setText(bean.getNote());
			// The image address is a fixed prefix plus the item's file path; load failures are
			// handled in onLoadingFailed.
			String url = "http://images.example/web/"
					+ bean.getFilepath();
			imageloader.displayImage(url, holder.listview_item_cp_drugImage,
					constants.optionsNoStubBiger, this);
			// Values -1, 0, 1 and 2 each select a category icon; any other value clears the icon.
			int is_prescribe = bean.getIsprescribe();
			if (is_prescribe == -1) {
				holder.listview_item_cp_prescribe
						.setImageResource(R.drawable.rx);
			} else if (is_prescribe == 0) {
				holder.listview_item_cp_prescribe
						.setImageResource(R.drawable.otc);
			} else if (is_prescribe == 1) {
				holder.listview_item_cp_prescribe
						.setImageResource(R.drawable.health_products);
			} else if (is_prescribe == 2) {
				holder.listview_item_cp_prescribe
						.setImageResource(R.drawable.production_license);
			} else {
				holder.listview_item_cp_prescribe.setImageBitmap(null);
			}
			// The brand is optional; without one the text is a space followed by the drug name.
			String drugName = "";
			if (bean.getBrandname() != null) {
				drugName += bean.getBrandname();
			}
			drugName += " " + bean.getDrugname();
			holder.listview_item_cp_drugname.setText(drugName);
			// Specification and factory are each optional and joined by a space when the factory
			// is present.
			String factory = "";
			if (bean.getSpecifications() != null) {
				factory += bean.getSpecifications();
			}
			if (bean.getFactoryName() != null) {
				factory += " " + bean.getFactoryName();
			}
			holder.listview_item_cp_factory.setText(factory);
			holder.listview_item_cp_count.setText(bean.getCount() + "");
			final TextView cntView = holder.listview_item_cp_count;
			// Both buttons change the item first and then the shown count, so checkData sends what
			// the user sees.
			holder.listview_item_cp_plus
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							bean.setCount(bean.getCount() + 1);
							cntView.setText(bean.getCount() + "");
						}
					});
			holder.listview_item_cp_minus
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Keeps the count at 1 or above; pressing minus at 1 does nothing.
							if (bean.getCount() != 1) {
								bean.setCount(bean.getCount() - 1);
								cntView.setText(bean.getCount() + "");
							}
						}
					});
			return convertView;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		/**
		 * Puts a fixed placeholder image into the target view when a drug image cannot be loaded.
		 */
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			((ImageView) view).setImageResource(R.drawable.img_loading_occupied);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}

	/**
	 * Caches one row's child views; the note field's tag carries the PrescriptionItem the row is
	 * bound to.
	 */
	class DrugsHolder {
		ImageView listview_item_cp_drugImage;
		ImageView listview_item_cp_prescribe;
		TextView listview_item_cp_drugname;
		TextView listview_item_cp_factory;
		TextView listview_item_cp_count;
		EditText listview_item_cp_desc;
		ImageButton listview_item_cp_minus, listview_item_cp_plus;
	}
}
