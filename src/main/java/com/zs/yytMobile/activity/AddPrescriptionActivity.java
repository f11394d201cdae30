/*
 * Screen for entering a prescription: the user types a description, picks a treatment date no
 * later than today, and collects photos from a picker activity or from the camera. Photos live in
 * selectedPhoto, the same list the grid adapter shows, and every change to it is followed by
 * calculateDisplayCount and notifyDataSetChanged. The right title button validates the input,
 * checks login, then shrinks each still-existing photo into the image cache and posts the text
 * fields plus those files as one multipart request. The date string in sb is written only by the
 * date dialog's confirm handler, and detail only by checkUploadData, which must run before the
 * upload.
 */
package com.zs.yytMobile.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.zs.yytMobile.R;
import com.zs.yytMobile.adapter.AddPrescriptionGridViewAdapter;
import com.zs.yytMobile.bean.PhotoBean;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.ImageUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;

import thirdpart.UIL.cache.disc.naming.Md5FileNameGenerator;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * 添加处方
 */
public class AddPrescriptionActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Holds this activity; used for snackbars, HTTP calls, the adapter and the Activity cast in
	 * takePhoto.
	 */
	private Context context;
	private Button add_prescription_btn_select_date;
	private EditText add_prescription_edit_detail;
	private GridView add_prescription_gridview;

	private AddPrescriptionGridViewAdapter adapter;
	/**
	 * The same instance is handed to the adapter in initWidget, so edits here appear in the grid
	 * once it is notified.
	 */
	private ArrayList<PhotoBean> selectedPhoto;// 已选择的照片
	private DatePickerDialog datePickerDialog;
	/**
	 * Date text for treattime; empty until a date is confirmed, and checkUploadData treats empty
	 * as no date chosen.
	 */
	private StringBuilder sb;
	/**
	 * Trimmed description stored by checkUploadData and read by uploadMedicalHistory.
	 */
	private String detail;
	/**
	 * Set by createImageFile before the camera starts and cleared by save once a thumbnail is
	 * written.
	 */
	private File mCurrentBigerFile;// 手机当前拍照后大图文件
	private String mCurrentBigerPhotoPath;// 手机当前拍照后大图文件的文件地址
	private String mCurrentSmallPhotoPath;// 手机当前拍照后小图文件的文件地址

	/**
	 * onActivityResult branches on these two request codes.
	 */
	public static final int REQUEST_TAKE_PHOTO = 0x01;// 拍照的requestcode
	public static final int REQUEST_SELECT_PHOTO = 0x4444;// 选择照片的requestcode

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_prescription);

		this.context = this;

		// 设置标题
		findView(R.id.title_bar).setVisibility(View.VISIBLE);
		setTitle("添加处方");
		setLeftBtnImg(R.drawable.ic_back);
		setRightBtnImg(R.drawable.ic_select);

		// getWidget must run first, because initWidget attaches the listener and the adapter to
		// the views found there.
		getWidget();
		initWidget();
	}

	@Override
	protected void leftBtnAction() {
		finish();
	}

	@Override
	protected void rightBtnAction() {
		// Validation comes before the login check, so a logged-out user is only warned once the
		// form is complete.
		if (checkUploadData()) {
			// 上传处方数据
			if (isLogin()) {
				// The wait dialog is closed on every outcome: server success, request failure, or
				// no usable files.
				showWait(true, "正在上传处方数据");
				uploadMedicalHistory();
			} else {
				showWarn();
			}
		}
	}

	private void uploadMedicalHistory() {
		ArrayList<File> files = new ArrayList<File>(selectedPhoto.size());
		// 遍历副本, 以便在循环中移除无效的照片
		for (PhotoBean photoBean : new ArrayList<PhotoBean>(selectedPhoto)) {
			File originalFile = new File(photoBean.getPath_absolute());
			if (originalFile.exists()) {// 判断文件是否存在
				// 将图片生成缩略图
				Bitmap bm = ImageUtil.getSmallBitmap(photoBean.getPath_absolute());
				// The cache file name is derived from path_file, so the same photo maps to the
				// same thumbnail file on each upload attempt.
				File smallPhotoFile = new File(app.constants.imageCachePath,
						Md5FileNameGenerator.getFileName(photoBean.getPath_file()));
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(smallPhotoFile);
					// compress returns false when it cannot write; the partial file is then
					// deleted so the existence check below drops the photo.
					boolean compressed = bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					bm.recycle();
					fos.close();
					if (!compressed) {
						smallPhotoFile.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException ignored) {
						}
					}
					smallPhotoFile.delete();
				}
				// A photo without a thumbnail is removed from the selection and the grid is
				// refreshed, so the user sees which pictures were dropped.
				if (smallPhotoFile.exists()) {// 判断缩略图是否存在
					files.add(smallPhotoFile);
				} else {
					selectedPhoto.remove(photoBean);
					adapter.calculateDisplayCount();
					adapter.notifyDataSetChanged();
				}
			} else {
				selectedPhoto.remove(photoBean);
				adapter.calculateDisplayCount();
				adapter.notifyDataSetChanged();
			}
		}
		// If every photo was dropped, no request is sent and the user is asked to choose images
		// again.
		if (files.size() > 0) {
			RequestParams params = new RequestParams();
			// Credentials come from app.userBean; rightBtnAction only gets here after isLogin
			// passed.
			params.put("userid", app.userBean.getUserid());
			params.put("phonenumber", app.userBean.getPhonenumber());
			params.put("token", app.userBean.getToken());
			// The dialog's format pads the month but not the day, so month 3 and day 9 give
			// year-03-9.
			params.put("treattime", sb.toString());
			params.put("pres.casedesc", detail);
			// Files go out as presImage0, presImage1 and so on in list order; a file that cannot
			// be opened is skipped and the request still goes.
			for (int i = 0; i < files.size(); i++) {
				File file = files.get(i);
				try {
					params.put("presImage" + i, file, "application/octet-stream");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			HttpUtil.post(context,
					"interf/hospital/hospitalInfoAction!savePrescriptionInfo.a",
					params, new BaseJsonHttpResponseHandler() {

						// Returning null means the response object is always null, so onSuccess
						// reads rawJsonResponse itself.
						@Override
						protected Object parseResponse(String rawJsonData, boolean isFailure)
								throws Throwable {
							return null;
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, Object response) {
							closeWait();
							// Only a non-empty body whose resultCode is 0 counts as success; then
							// RESULT_OK is returned to the starting activity and this screen
							// closes.
							if (!Util.isEmpty(rawJsonResponse)) {
								int code = JsonUtil.getNoteInt(rawJsonResponse,
										"resultCode");
								if (code == 0) {
									SnackbarManager
											.show(Snackbar
													.with(context)
													.text("上传处方数据成功")
													.textColor(
															Color.parseColor("#ffffffff"))
													.color(Color.parseColor("#82d997"))
													.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
													.position(Snackbar.SnackbarPosition.BOTTOM)
													.backgroundDrawable(
															R.drawable.shape_green_none_corners_border));
									setResult(RESULT_OK);
									finish();
								} else {
									SnackbarManager
											.show(Snackbar
													.with(context)
													.text("上传处方数据失败")
													.textColor(
															Color.parseColor("#ffffffff"))
													.color(Color.parseColor("#82d997"))
													.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
													.position(Snackbar.SnackbarPosition.BOTTOM)
													.backgroundDrawable(
															R.drawable.shape_green_none_corners_border));
								}
							} else {
								SnackbarManager
										.show(Snackbar
												.with(context)
												.text("上传处方数据失败")
												.textColor(
														Color.parseColor("#ffffffff"))
												.color(Color.parseColor("#82d997"))
												.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
												.position(Snackbar.SnackbarPosition.BOTTOM)
												.backgroundDrawable(
														R.drawable.shape_green_none_corners_border));
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Object errorResponse) {
							// Transport or HTTP errors leave the form and selection as they are,
							// so the user can retry.
							closeWait();
							SnackbarManager
									.show(Snackbar
											.with(context)
											.text("上传处方数据失败")
											.textColor(
													Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
											.position(Snackbar.SnackbarPosition.BOTTOM)
											.backgroundDrawable(
													R.drawable.shape_green_none_corners_border));
						}
					});
		} else {
			closeWait();
			SnackbarManager
					.show(Snackbar
							.with(context)
							.text("上传处方数据失败,重新选择图片后重试")
							.textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(
									R.drawable.shape_green_none_corners_border));
		}
	}

	/**
	 * Checks description, then photos, then date; the first failure shows its message and returns
	 * false, and the trimmed description is stored in detail as a side effect.
	 */
	private boolean checkUploadData() {
		boolean _return = false;
		detail = add_prescription_edit_detail.getText().toString().trim();
		if (detail.equals("")) {
			SnackbarManager
					.show(Snackbar
							.with(context)
							.text("请输入处方详细再重试保存")
							.textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(
									R.drawable.shape_green_none_corners_border));
			// Only the description failure moves focus to the field.
			add_prescription_edit_detail.requestFocus();
		} else if (selectedPhoto.size() <= 0) {
			SnackbarManager
					.show(Snackbar
							.with(context)
							.text("请选择相关图片后重试保存")
							.textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(
									R.drawable.shape_green_none_corners_border));
		} else if (sb.length() <= 0) {
			SnackbarManager
					.show(Snackbar
							.with(context)
							.text("请选择时间后重试保存")
							.textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(
									R.drawable.shape_green_none_corners_border));
		} else {
			_return = true;
		}
		return _return;
	}

	private void getWidget() {
		add_prescription_btn_select_date = (Button) findView(R.id.add_prescription_btn_select_date);
		add_prescription_edit_detail = (EditText) findView(R.id.add_prescription_edit_detail);
		add_prescription_gridview = (GridView) findView(R.id.add_prescription_gridview);
	}

	/** 生成照片文件 */
	private File createImageFile() {
		// The name carries the time down to milliseconds, giving names like yyyyMMdd_HHmmssSSS.jpg
		// under constants.imageCacheFile.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
		String timeStamp = sdf.format(new Date());
		String imageFileName = timeStamp + ".jpg";
		// 原图
		mCurrentBigerFile = new File(constants.imageCacheFile, imageFileName);
		// File and path are kept so onActivityResult can find the picture the camera wrote.
		mCurrentBigerPhotoPath = mCurrentBigerFile.getAbsolutePath();
		return mCurrentBigerFile;
	}

	/**
	 * The camera writes the full-size image into the file created here; the result arrives in
	 * onActivityResult with REQUEST_TAKE_PHOTO.
	 */
	public void takePhoto() {
		Util.takePhoto(((Activity) context), REQUEST_TAKE_PHOTO,
				createImageFile());
	}

	/**
	 * Decodes a reduced bitmap of the full-size photo, rotates it, crops it to a centred square
	 * and writes it as a JPEG of quality 40 named with an "s" prefix.
	 */
	private void save() {
		try {
			Bitmap bm = ImageUtil.getSmallBitmap(mCurrentBigerPhotoPath);
			if (bm != null) {
				// 旋转照片角度
				bm = ImageUtil.reviewPicRotate(bm,mCurrentBigerPhotoPath);
				// 缩略图为正方形
				if (bm.getWidth() != bm.getHeight()) {
					// Example: a 400x300 bitmap gives w = h = 300, x = (400 - 300) / 2 = 50, y =
					// 0, keeping the middle square.
					int w, h, x, y;
					if (bm.getWidth() > bm.getHeight()) {
						w = h = bm.getHeight();
						x = (bm.getWidth() - bm.getHeight()) / 2;
						y = 0;
					} else {
						w = h = bm.getWidth();
						x = 0;
						y = (bm.getHeight() - bm.getWidth()) / 2;
					}
					bm = Bitmap
							.createBitmap(bm, x, y, w, h);
				}
				File img_file = new File(
						app.constants.imageCacheFile,
						"s"
								+ mCurrentBigerFile.getName());
				// The small path is recorded before the write; onActivityResult treats a non-empty
				// value as success.
				mCurrentSmallPhotoPath = img_file.getAbsolutePath();
				FileOutputStream fos = new FileOutputStream(img_file);
				bm.compress(Bitmap.CompressFormat.JPEG, 40, fos);
				fos.close();
				// After clearing, a later camera result without a new createImageFile fails the
				// null check in onActivityResult.
				mCurrentBigerFile = null;
			} else {
				SnackbarManager
						.show(Snackbar
								.with(context)
								.text("获取不到图片,尝试请选择其他图片.")
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
								.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
								.position(Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(
										R.drawable.shape_green_none_corners_border));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initWidget() {
		// Both must exist before the adapter is built below and before any dialog or activity
		// result uses them.
		sb = new StringBuilder();
		selectedPhoto = new ArrayList<PhotoBean>(9);
		final Calendar calendar = Calendar.getInstance();
		final int year = calendar.get(Calendar.YEAR);
		final int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DAY_OF_MONTH);
		// The dialog opens on today's date; the null listener is unused because both buttons are
		// replaced below.
		datePickerDialog = new DatePickerDialog(context, R.style.holo_dialog,
				null, year, month, day);
		// 确认按钮
		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cleared first so that repeated confirms replace the text rather than
						// append to it; a refused date puts the accepted one back.
						final String accepted = sb.toString();
						sb.setLength(0);
						// DatePicker months start at 0, hence the +1; months below 10 get a
						// leading zero, days do not.
						int month = datePickerDialog.getDatePicker().getMonth() + 1;
						if (month < 10) {
							sb.append(datePickerDialog.getDatePicker().getYear())
									.append("-").append("0").append(month)
									.append("-")
									.append(datePickerDialog.getDatePicker().getDayOfMonth());
						} else {
							sb.append(datePickerDialog.getDatePicker().getYear())
									.append("-").append(month).append("-")
									.append(datePickerDialog.getDatePicker().getDayOfMonth());
						}
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						try {
							// Today is formatted and re-parsed to drop the time of day, so
							// choosing today passes and only later days are refused.
							Date d1 = sdf.parse(sb.toString());
							Date d2 = sdf.parse(sdf.format(new Date()));
							if (d1.getTime() > d2.getTime()) {
								sb.replace(0, sb.length(), accepted);
								SnackbarManager
										.show(Snackbar
												.with(context)
												.text("日期不能超过今天，请重新选择")
												.textColor(
														Color.parseColor("#ffffffff"))
												.color(Color.parseColor("#82d997"))
												.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
												.position(Snackbar.SnackbarPosition.BOTTOM)
												.backgroundDrawable(
														R.drawable.shape_green_none_corners_border));
							} else {
								add_prescription_btn_select_date.setText(sb
										.toString());
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				});

		// 取消按钮
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		add_prescription_btn_select_date.setOnClickListener(this);
		adapter = new AddPrescriptionGridViewAdapter(context, selectedPhoto);
		add_prescription_gridview.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		// Pending requests for this context are cancelled so their callbacks do not touch a
		// destroyed activity.
		HttpUtil.cancelHttpRequests(context, true);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are ignored.
		if (Util.isFastDoubleClick()) {
			return;
		}
		if (v == add_prescription_btn_select_date) {
			// A second tap while the dialog is open closes it instead of showing it again.
			if (datePickerDialog.isShowing()) {
				datePickerDialog.dismiss();
			} else {
				datePickerDialog.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SELECT_PHOTO) {
			if (resultCode == RESULT_OK) {// 选择照片成功
				if (data != null) {
					// Photos returned under "selectedPhoto" are appended without checking for
					// entries already in the list.
					ArrayList<PhotoBean> photos = data
							.getParcelableArrayListExtra("selectedPhoto");
					if (photos == null) {
						SnackbarManager
								.show(Snackbar
										.with(context)
										.text("图片保存失败")
										.textColor(
												Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(
												R.drawable.shape_green_none_corners_border));
					} else {
						selectedPhoto.addAll(photos);
						adapter.calculateDisplayCount();
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				// 完成
				if (mCurrentBigerFile != null && mCurrentBigerFile.exists()
						&& !Util.isEmpty(mCurrentBigerPhotoPath)) {
					// Reset so a path left from an earlier photo cannot be mistaken for success of
					// this save.
					mCurrentSmallPhotoPath = null;
					save();
					if (!Util.isEmpty(mCurrentSmallPhotoPath)) {
						PhotoBean photoBean = new PhotoBean();
						photoBean.setChoose(true);
						photoBean.setPath_absolute(mCurrentSmallPhotoPath);
						photoBean.setPath_file("file://"
								+ mCurrentSmallPhotoPath);
						selectedPhoto.add(photoBean);
						adapter.calculateDisplayCount();
						adapter.notifyDataSetChanged();
					} else {
						SnackbarManager
								.show(Snackbar
										.with(context)
										.text("图片保存失败")
										.textColor(
												Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(
												R.drawable.shape_green_none_corners_border));
					}
				}
			} else {
				// 取消
				ImageUtil.deleteTempFile(mCurrentBigerPhotoPath);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
