/*
 * Shows the pharmacies passed in by the launching Intent as a list, asks for confirmation when one
 * is tapped, then posts a face-to-face order to that pharmacy. The order data (patient, drug ids,
 * counts, prices, hot flags, notes) all arrive as Intent extras in initView and stay in fields
 * until submitOrder and savePrescription read them. When the order call returns resultCode 0, a
 * second request records a prescription and, one second later, this screen and any open
 * CreatePrescriptionActivity are finished. Any other outcome only shows a snackbar and leaves the
 * list open for another try.
 */
package com.zs.yytMobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.Snackbar.SnackbarDuration;
import com.nispok.snackbar.Snackbar.SnackbarPosition;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.DoctorPharmacyBean;
import com.zs.yytMobile.bean.FaceUserBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;

import java.util.ArrayList;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 选择面付模式下的药房
 * @Package :com.zs.yytMobile.activity
 * @ClassName: SelectPharmacyActivity
 */
public class SelectPharmacyActivity extends BaseActivity {
	private LayoutInflater inflater;
	private Handler handler;
	private ArrayList<DoctorPharmacyBean> pharmacys;
	private Dialog dialog;// 用来弹出确认询问框,提交订单
	private String drugIds;
	private String counts;
	/**
	 * Comma-separated, one entry per ordered drug; submitOrder counts its entries to size the
	 * pharmacy id list.
	 */
	private String prices;
	private String isHot;
	private String notes;
	private PharmacyAdapter adapter;
	private ListView pharmacyList;
	private FaceUserBean patient;// 传过来的病人实体
	/**
	 * Falls back to 0 when the launching Intent carries no "mypresuserid" extra.
	 */
	private int presUserId;
	private String prescriptionDesc;

	@Override
	public void onCreate(Bundle Bundle) {
		super.onCreate(Bundle);
		setContentView(R.layout.act_selectpharmacy);
		initView();
	}

	private void initView() {
		handler = new Handler();
		patient = (FaceUserBean) getIntent().getSerializableExtra("patientbean");
		notes = getIntent().getStringExtra("notes");
		counts = getIntent().getStringExtra("cnts");
		prices = getIntent().getStringExtra("prices");
		isHot = getIntent().getStringExtra("ishot");
		// The same list object backs both the adapter and the click handler, so a row position
		// indexes the same pharmacy in both.
		pharmacys = getIntent().getParcelableArrayListExtra("pharmacys");
		drugIds = getIntent().getStringExtra("drugids");
		presUserId = getIntent().getIntExtra("mypresuserid", 0);
		prescriptionDesc = getIntent().getStringExtra("prescriptiondesc");
		inflater = LayoutInflater.from(this);
		setTitle("选择药房");
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		setLeftBtnImg(R.drawable.ic_back);
		adapter = new PharmacyAdapter(pharmacys);
		pharmacyList = (ListView) findView(R.id.pharmacy_list);
		pharmacyList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		pharmacyList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> ad, View view, int position, long id) {
				// The tapped pharmacy's name goes into the prompt, and its id is the one later
				// submitted if the user confirms.
				showConfirmDialog(pharmacys.get(position).getPharmacyname(), pharmacys.get(position).getPharmacyid());
			}

		});
	}

	@Override
	protected void leftBtnAction() {
		finish();
	}

	@Override
	protected void rightBtnAction() {

	}

	/**
	 * Holds a reference to the list it was given. getItemId returns 0 for every row, so selection
	 * depends only on position, never on the id.
	 */
	class PharmacyAdapter extends BaseAdapter {
		ArrayList<DoctorPharmacyBean> pharmacys;

		public PharmacyAdapter(ArrayList<DoctorPharmacyBean> pharmacys) {
			this.pharmacys = pharmacys;
		}

		@Override
		public int getCount() {
			return pharmacys.size();
		}

		@Override
		public Object getItem(int position) {
			return pharmacys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DoctorPharmacyBean bean = pharmacys.get(position);
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.lsitview_phamacy_face_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.phamacyname);
			TextView distance = (TextView) convertView.findViewById(R.id.distance);
			// The distance text must parse as a number of metres. Below 1000 it is shown as-is,
			// e.g. 850 gives "850.0m". Otherwise it is rounded to two decimals in km: 1234 becomes
			// round(123.4)=123, then 123/100.0 gives "1.23km".
			float disFloat = Float.valueOf(bean.getDistance());
			if (disFloat < 1000)
				distance.setText("距离：" + disFloat + "m");
			else
				distance.setText("距离：" + Math.round(disFloat / 10) / 100.0f + "km");
			TextView phamacyaddress = (TextView) convertView.findViewById(R.id.phamacyaddress);
			name.setText(bean.getPharmacyname());
			phamacyaddress.setText(bean.getAddress());

			return convertView;
		}
	}

	private void showConfirmDialog(String name, final int pharmacyId) {
		// A new dialog is built on each tap and kept in the field so both button listeners can
		// cancel it.
		dialog = new AlertDialog.Builder(this).create();
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_makesure, null);
		// show() runs before setContentView because AlertDialog installs its own layout when first
		// shown, which would replace a view set earlier.
		dialog.show();
		dialog.setContentView(dialogView);
		dialog.getWindow().setLayout(constants.device_w - constants.dimens[32], WindowManager.LayoutParams.WRAP_CONTENT);

		Button buttonSure = (Button) dialogView.findViewById(R.id.bt_sure);
		Button buttonCancel = (Button) dialogView.findViewById(R.id.bt_cancel);
		TextView dialog_text = (TextView) dialogView.findViewById(R.id.tip_text);
		String prompt = "你确定从" + name + "取药吗？";
		SpannableStringBuilder builder = new SpannableStringBuilder(prompt);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#43c562"));
		// The prompt has four fixed characters before the name and four after it, so the span
		// covers exactly the name. Example: a name of two characters gives a 10-character prompt,
		// and indices 4 to 6 are coloured.
		builder.setSpan(redSpan, 4, prompt.length() - 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		dialog_text.setText(builder);
		buttonSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				submitOrder(pharmacyId + "");
				// Cancelling right away does not stop the request; the wait indicator shown by
				// submitOrder covers the screen until a response arrives.
				dialog.cancel();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

	}

	/**
	 * 真正提交订单的方法
	 * 
	 * @param pharmacyId
	 */
	private void submitOrder(String pharmacyId) {
		// Both response callbacks call closeWait, so the wait indicator is dismissed whether the
		// post succeeds or fails.
		showWait("提交订单中，请稍候");
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("token", app.userBean.getToken());
		params.put("patientinfo.patientid", patient.getPatientid());
		params.put("patientinfo.phonenumber", patient.getPhonenumber());
		params.put("drugids", drugIds);
		params.put("cnts", counts);
		params.put("prices", prices);
		params.put("ishots", isHot);
		// Every drug line is sent to the same pharmacy, so the id is repeated once per price
		// entry. Example: prices "12.5,8,3" with pharmacy 7 builds "7,7,7," and the trailing comma
		// is trimmed to "7,7,7".
		String[] pricess = prices.split(",");
		String pharmacyIds = pharmacyId + ",";
		String pharmacyIdss = "";
		for (int i = 0; i < pricess.length; i++) {
			pharmacyIdss += pharmacyIds;
		}
		pharmacyIdss = pharmacyIdss.substring(0, pharmacyIdss.length() - 1);
		params.put("pharmacyids", pharmacyIdss);
		HttpUtil.post(this, "interf/orderinfo/orderinfo!orderingFaceToFace.a", params, new BaseJsonHttpResponseHandler<Integer>() {

			@Override
			protected Integer parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// The parsed resultObj is not used by onSuccess, which reads resultCode from the
				// raw response instead.
				return JsonUtil.getNoteInt(rawJsonData, "resultObj");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, Integer resultObject) {
				throwable.printStackTrace();
				closeWait();
				SnackbarManager.show(Snackbar.with(SelectPharmacyActivity.this).text("提交订单失败，请检查网络后重试！").textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997"))
						.duration(SnackbarDuration.LENGTH_SHORT).position(SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, Integer resultObject) {
				closeWait();
				int code = JsonUtil.getNoteInt(responseString, "resultCode");
				// Only resultCode 0 counts as success. Any other code shows the server-error
				// snackbar and keeps the screen open.
				if (code != 0) {
					SnackbarManager.show(Snackbar.with(SelectPharmacyActivity.this).text("服务器内部错误，请稍后再试！").textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997")).duration(SnackbarDuration.LENGTH_SHORT).position(SnackbarPosition.BOTTOM)
							.backgroundDrawable(R.drawable.shape_green_none_corners_border));
				} else if (0 == code) {
					// Starts the prescription request without waiting for it; its outcome does not
					// change the success path below.
					savePrescription();
					SnackbarManager.show(Snackbar.with(SelectPharmacyActivity.this).text("订单提交到药店成功！").textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997"))
							.duration(SnackbarDuration.LENGTH_LONG).position(SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
					// 延迟关闭该页面
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// After the one-second delay, the prescription-creation screen is
							// finished if app returns one, then this one.
							if (app.getActivity(CreatePrescriptionActivity.class) != null) {
								app.getActivity(CreatePrescriptionActivity.class).finish();
							}
							finish();
						}
					}, 1000);
				}
			}
		});
	}

	/**
	 * 向服务器请求生成新的处方单
	 */
	private void savePrescription() {
		// Records the advice as a prescription with the fixed title "用药建议", reusing the drug ids,
		// counts and notes from the order. Its result is only logged on failure and is not acted
		// on when it succeeds.
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("mypres.userid", presUserId);
		params.put("token", app.userBean.getToken());
		params.put("mypres.prescriptiontitle", "用药建议");
		params.put("mypres.prescriptiondesc", prescriptionDesc);
		params.put("mypres.patientid", patient.getPatientid());
		params.put("drugids", drugIds);
		params.put("notes", notes);
		params.put("cnts", counts);
		HttpUtil.post(this, "interf/hospital/hospitalInfoAction!insertMyprescriptioninfo.a", params, new BaseJsonHttpResponseHandler<Integer>() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, Integer respnoseCode) {
				throwable.printStackTrace();
			}

			@Override
			protected Integer parseResponse(String rawJsonData, boolean arg1) throws Throwable {
				return JsonUtil.getNoteInt(rawJsonData, "resultObj");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, Integer resultObject) {
				if (0 == resultObject) {
					JsonUtil.getNoteInt(responseString, "resultCode");
				}

			}
		});
	}

}
