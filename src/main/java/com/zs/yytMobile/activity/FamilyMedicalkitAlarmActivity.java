/*
 * Shows a saved drug's name, user and dosing schedule, builds one editable reminder-time row per
 * daily dose, and posts the times to the server. initWidght reads the "mydrug" extra, pre-fills
 * each row from the drug's comma-separated remind hours, and registers every time TextView in
 * timesTextViewList in display order. A single shared TimePickerDialog edits whichever row was
 * tapped last, tracked through currentTextView. rightBtnAction reads the rows back in that same
 * order, so the saved string lines up position by position with the loaded one.
 */
package com.zs.yytMobile.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.Mydrug;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;

import java.sql.Date;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public class FamilyMedicalkitAlarmActivity extends BaseActivity {
	private Mydrug mydrug;
	/**
	 * Chinese numerals for the first seven dose labels; rows from the eighth on fall back to
	 * Arabic digits.
	 */
	private String[] chinneseNumberArray = { "一", "二", "三", "四", "五", "六", "七" };
	private TextView familymedicalkit_txt_drugname;
	private TextView familymedicalkit_txt_druguser;
	private TextView familymedicalkit_txt_usemethod;
	private LinearLayout familymedicalkit_layout_alarm;
	private LayoutInflater mInflater;
	private TimePickerDialog timedialog;
	/**
	 * The row the dialog is editing; it is set on each tap before the dialog opens, so onTimeSet
	 * writes back only into the row that opened it.
	 */
	private TextView currentTextView;
	/**
	 * Time views in row order; rightBtnAction joins their texts in this order to build the saved
	 * remind-hour string.
	 */
	private List<TextView> timesTextViewList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_familymedicalkitalarm);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initWidght();
	}

	private void initWidght() {
		setTitle("家庭药箱-闹钟设置");
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		setLeftBtnImg(R.drawable.ic_back);
		setRightBtnImg(R.drawable.umeng_socialize_title_right_bt_selected);
		timesTextViewList = new ArrayList<TextView>();
		// Two-digit padding keeps each picked time in "HH:mm" form, e.g. 7 and 5 become "07:05",
		// which the click handler later splits on ":" into two integers.
		final DecimalFormat df1 = new DecimalFormat("00");
		// One dialog, in 24-hour mode, is shared by all rows; its initial 0:0 is replaced by
		// updateTime on every tap.
		timedialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if (currentTextView != null) {
					currentTextView.setText(df1.format(hourOfDay) + ":"
							+ df1.format(minute));
				}
			};
		}, 0, 0, true);
		// The launching intent must carry a serializable Mydrug under "mydrug"; everything below
		// reads from it.
		mydrug = (Mydrug) getIntent().getExtras().getSerializable("mydrug");
		familymedicalkit_txt_drugname = (TextView) findView(R.id.familymedicalkit_txt_drugname);
		familymedicalkit_txt_druguser = (TextView) findView(R.id.familymedicalkit_txt_druguser);
		familymedicalkit_txt_usemethod = (TextView) findView(R.id.familymedicalkit_txt_usemethod);
		familymedicalkit_layout_alarm = (LinearLayout) findView(R.id.familymedicalkit_layout_alarm);
		familymedicalkit_txt_drugname.setText(mydrug.getDrugname());
		familymedicalkit_txt_druguser.setText(mydrug.getDruguser());
		familymedicalkit_txt_usemethod.setText(mydrug.getCycle() + " "
				+ mydrug.getTimes() + "次 每次" + mydrug.getDosagenumber()
				+ mydrug.getDosageunit());
		// A times value of zero or less builds no rows, so saving then sends an empty remind-hour
		// string.
		if (mydrug.getTimes() > 0) {
			String[] timesArray = null;
			if (!Util.isEmpty(mydrug.getRemindhour())) {
				// Stored hours are comma separated, one per dose, e.g. "08:00,12:30,18:00" for
				// three doses.
				timesArray = mydrug.getRemindhour().split(",");
			}
			for (int i = 0; i < mydrug.getTimes(); i++) {
				View view = mInflater.inflate(
						R.layout.act_familymedicalkitalarm_item, null);
				final TextView no = (TextView) view
						.findViewById(R.id.familymedicalkit_txt_no);
				final TextView time = (TextView) view
						.findViewById(R.id.familymedicalkit_txt_time);
				time.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						currentTextView = (TextView) v;
						// Expects the row text to be two colon-separated integers, as written by
						// the fallback below or by onTimeSet.
						String[] array = time.getText().toString().split(":");
						timedialog.updateTime(Integer.valueOf(array[0]),
								Integer.valueOf(array[1]));
						timedialog.show();
					}
				});
				// When no hours are stored (timesArray is null) or fewer are stored than times,
				// indexing throws and the row defaults to "00:00"; e.g. times 3 with "08:00"
				// stored gives "08:00", "00:00", "00:00".
				try {
					time.setText(timesArray[i]);
				} catch (Exception e) {
					e.printStackTrace();
					time.setText("00:00");
				}
				// Label for the row, e.g. i 0 gives "第一次:" and i 7 gives "第8次:".
				no.setText("第" + (i < chinneseNumberArray.length ? chinneseNumberArray[i]
						: String.valueOf(i + 1)) + "次:");
				familymedicalkit_layout_alarm.addView(view);
				timesTextViewList.add(time);
			}
		}
	}

	protected void leftBtnAction() {
		finish();
	}

	/**
	 * Joins all row times with commas and strips the trailing comma, e.g. "08:00,12:30", then
	 * posts that string with the drug id and the current date as the start date.
	 */
	protected void rightBtnAction() {
		String times = "";
		for (TextView tv : this.timesTextViewList) {
			String time = tv.getText() + ",";
			times += time;
		}
		if (times.endsWith(",")) {
			times = times.substring(0, times.length() - 1);
		}
		RequestParams params = new RequestParams();
		params.put("myclock.mydrugid", mydrug.getMydrugid());
		params.put("myclock.startdate", new Date(System.currentTimeMillis()));
		params.put("myclock.remindhour", times);
		HttpUtil.post(this, "/interf/mydruginterf/mydruginterf!insertClock.a",
				params, new BaseJsonHttpResponseHandler<Object>() {
					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						// No parsed object is needed; the outcome is read from the raw text's
						// resultCode in onSuccess.
						return null;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						throwable.printStackTrace();
						SnackbarManager
								.show(Snackbar
										.with(FamilyMedicalkitAlarmActivity.this)
										.text("保存失败，请稍后再试")
										.textColor(
												Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(
												Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(
												R.drawable.shape_green_none_corners_border));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						int code = JsonUtil.getNoteInt(rawJsonResponse,
								"resultCode");
						// resultCode 0 means saved and closes the screen; any other code shows the
						// same snackbar as a transport failure and keeps the edits on screen.
						if (code == 0) {
							finish();
						} else {
							SnackbarManager
									.show(Snackbar
											.with(FamilyMedicalkitAlarmActivity.this)
											.text("保存失败，请稍后再试")
											.textColor(
													Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(
													Snackbar.SnackbarDuration.LENGTH_SHORT)
											.position(Snackbar.SnackbarPosition.BOTTOM)
											.backgroundDrawable(
													R.drawable.shape_green_none_corners_border));
						}
					}
				});
	}
}
