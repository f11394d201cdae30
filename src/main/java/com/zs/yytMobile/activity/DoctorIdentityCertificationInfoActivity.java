/*
 * Shows and submits a doctor's identity certification form. On creation, a logged-in doctor's
 * existing record is fetched and written into the fields, which are locked while its check state
 * is 0; a non-doctor gets an empty editable form, and a user who is not logged in gets a warning.
 * The ID photo comes from the camera or the gallery through a two-button dialog and is loaded
 * through the shared ImageLoader. This activity is the loading listener and stores the result as a
 * cache file in id_file. On confirm, checkData validates the fields and copies them into member
 * strings, then uploadUseruploadDoctorInfo posts them with the photo, and a successful reply
 * replaces the app's user and is saved locally.
 */
package com.zs.yytMobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.CertificationInfoBean;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.db.DbUserData;
import com.zs.yytMobile.util.CommonHttpUtil;
import com.zs.yytMobile.util.FileUtil;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.ImageUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.view.TwoVerticalButtonDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

import thirdpart.UIL.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Acts as both the click listener and the image-loading listener, so this one instance gets clicks
 * on the back, confirm and photo views and the result of every displayImage or loadImage call it
 * issues.
 */
public class DoctorIdentityCertificationInfoActivity extends BaseActivity
		implements View.OnClickListener, ImageLoadingListener {
	private ImageButton doctor_identity_centification_info_img_btn_back;
	private Button doctor_identity_centification_info_btn_confirm;
	private EditText doctor_identity_centification_info_edit_license_number;
	private EditText doctor_identity_centification_info_edit_id_number;
	private EditText doctor_identity_centification_info_edit_name;
	private EditText doctor_identity_centification_info_edit_hospital;
	private EditText doctor_identity_centification_info_edit_office;
	private EditText doctor_identity_centification_info_edit_description;
	private ImageView doctor_identity_centification_info_img_id;

	/**
	 * Holds this activity. It is used for HTTP calls, snackbars and dialogs, and is cast to
	 * Activity when the camera or gallery is launched.
	 */
	private Context context;
	private ImageLoader imageLoader;
	/**
	 * First record returned by the fetch. It stays null for non-doctors or when the fetch returns
	 * nothing usable, and initWidget branches on it.
	 */
	private CertificationInfoBean bean;
	/**
	 * Becomes true only after a new camera or gallery image is accepted in onActivityResult; the
	 * upload attaches the photo only when it is set.
	 */
	private boolean pic_modified = false;
	/**
	 * Tells onLoadingComplete whether the image that finished is the server's stored ID photo
	 * (true) or a newly picked one (false). It is cleared after that first completion or on
	 * failure.
	 */
	private boolean initWithPics = false;

	/**
	 * Form values copied from the fields by checkData and then sent by the upload; hospital and
	 * office are also preset from the fetched record.
	 */
	private String license_num;
	private String hospital;
	private String office;
	private String id_num;
	private String name;
	private String description;

	/**
	 * 0 means the record is under review: the form is locked and onClick ignores confirm.
	 * Non-doctors get 1; otherwise the value comes from the record.
	 */
	private int check_state;

	/**
	 * File that is uploaded. It is either the cache path of the server image or an "s"-prefixed
	 * re-encoded copy of a picked photo, and onClick requires it to exist before submitting.
	 */
	private File id_file;

	/**
	 * Request codes passed to the camera and gallery launches so onActivityResult can tell the two
	 * results apart.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_SELECT_PHOTO = 2;
	/**
	 * Full-size source photo: the camera target from createImageFile, or the file behind the
	 * chosen gallery URI. onLoadingComplete clears the File once it has been re-encoded.
	 */
	private File mCurrentBigerIdFile;
	private String mCurrentBigerIdPath;

	/**
	 * Built in setData, so it exists only when the form is editable; it is opened by tapping the
	 * ID image.
	 */
	private TwoVerticalButtonDialog selectPicDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_doctor_identity_centification_info);
		// Must be set before the fetch starts, because its callbacks and the widget setup use it.
		this.context = this;
		getWidget();

		if (isLogin()) {
			int isdoctor = app.userBean.getIsdoctor();
			// 1.医生 0.普通用户
			if (isdoctor == 1) {
				// The wait dialog is closed in both the success and the failure callback of the
				// fetch.
				showWait(true, "正在获取身份认证信息...");
				getDoctorIdentityCertificationInfo();
			} else {
				// A non-doctor has no record to fetch; with check_state 1 and bean still null,
				// initWidget builds an empty editable form.
				check_state = 1;
				initWidget();
			}
		} else {
			showWarn();
		}
	}

	/**
	 * Posts the user id, phone number and token. parseResponse turns the JSON resultObj array into
	 * beans only when resultCode is 0, and onSuccess shows the first bean.
	 */
	private void getDoctorIdentityCertificationInfo() {
		RequestParams params = new RequestParams();
		params.put("userid", app.userBean.getUserid());
		params.put("phonenumber", app.userBean.getPhonenumber());
		params.put("token", app.userBean.getToken());
		HttpUtil.post(context,
				"interf/doctorapproveinfointerf/doctorapproveinfointerf!selectDoctorapproveinfo.a",
				params,
				new BaseJsonHttpResponseHandler<List<CertificationInfoBean>>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse,
							List<CertificationInfoBean> response) {
						closeWait();
						if (!Util.isEmpty(rawJsonResponse)) {
							int code = JsonUtil.getNoteInt(rawJsonResponse,
									"resultCode");
							// Needs a zero result code and at least one record; only the first
							// record is used.
							if (code == 0 && response.size() > 0) {
								bean = response.get(0);
								initWidget();
							} else {
								// A non-zero code or an empty list ends here; initWidget is not
								// called, so the confirm button and the photo view get no click
								// listeners.
								SnackbarManager
										.show(Snackbar
												.with(context)
												.text("获取身份认证信息失败")
												.textColor(
														Color.parseColor("#ffffffff"))
												.color(Color
														.parseColor("#82d997"))
												.duration(
														Snackbar.SnackbarDuration.LENGTH_SHORT)
												.position(
														Snackbar.SnackbarPosition.BOTTOM)
												.backgroundDrawable(
														R.drawable.shape_green_none_corners_border));
							}
						} else {
							SnackbarManager
									.show(Snackbar
											.with(context)
											.text("获取身份认证信息失败")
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

					// Network or HTTP failure: only the wait dialog is closed and a failure
					// snackbar is shown.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							List<CertificationInfoBean> errorResponse) {
						closeWait();
						SnackbarManager.show(Snackbar
								.with(context)
								.text("获取身份认证信息失败")
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
								.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
								.position(Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(
										R.drawable.shape_green_none_corners_border));
					}

					// Runs before onSuccess or onFailure. It returns null for a failed request, an
					// empty body or a non-zero resultCode, so the response passed to onSuccess can
					// be null.
					@Override
					protected List<CertificationInfoBean> parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						List<CertificationInfoBean> temp = null;
						if (isFailure || Util.isEmpty(rawJsonData))
							return null;
						int code = JsonUtil.getNoteInt(rawJsonData,
								"resultCode");
						if (code == 0) {
							temp = JsonUtil.parserArray(rawJsonData,
									"resultObj",
									CertificationInfoBean.class);
						}
						return temp;
					}
				});

	}

	/**
	 * Looks up every view. Only the back button gets its listener here; the confirm button and the
	 * ID image are wired in setData, and only when the form is editable.
	 */
	private void getWidget() {
		doctor_identity_centification_info_btn_confirm = (Button) findView(R.id.doctor_identity_centification_info_btn_confirm);
		doctor_identity_centification_info_img_btn_back = (ImageButton) findView(R.id.doctor_identity_centification_info_img_btn_back);
		doctor_identity_centification_info_img_id = (ImageView) findView(R.id.doctor_identity_centification_info_img_id);
		doctor_identity_centification_info_edit_license_number = (EditText) findView(R.id.doctor_identity_centification_info_edit_license_number);
		doctor_identity_centification_info_edit_id_number = (EditText) findView(R.id.doctor_identity_centification_info_edit_id_number);
		doctor_identity_centification_info_edit_name = (EditText) findView(R.id.doctor_identity_centification_info_edit_name);
		doctor_identity_centification_info_edit_description = (EditText) findView(R.id.doctor_identity_centification_info_edit_description);
		doctor_identity_centification_info_edit_hospital = (EditText) findView(R.id.doctor_identity_centification_info_edit_hospital);
		doctor_identity_centification_info_edit_office = (EditText) findView(R.id.doctor_identity_centification_info_edit_office);

		doctor_identity_centification_info_img_btn_back.setOnClickListener(this);
	}

	/**
	 * Enables every field and the confirm button, sets the button text, attaches the click
	 * listeners and builds the photo-source dialog. initWidget calls it for an empty form and for
	 * a record whose check state is not 0.
	 */
	private void setData() {
		doctor_identity_centification_info_edit_license_number.setEnabled(true);
		doctor_identity_centification_info_edit_id_number.setEnabled(true);
		doctor_identity_centification_info_edit_name.setEnabled(true);
		doctor_identity_centification_info_edit_hospital.setEnabled(true);
		doctor_identity_centification_info_edit_office.setEnabled(true);
		doctor_identity_centification_info_edit_description.setEnabled(true);

		doctor_identity_centification_info_btn_confirm.setText("确认提交");
		doctor_identity_centification_info_btn_confirm.setEnabled(true);
		doctor_identity_centification_info_btn_confirm.setOnClickListener(this);
		doctor_identity_centification_info_img_id.setOnClickListener(this);

		selectPicDialog = new TwoVerticalButtonDialog(context,
				new TwoVerticalButtonDialog.OnUsefulDialogClickListener() {

					@Override
					public void onDialogTopButtonClick(
							TwoVerticalButtonDialog dialog, View clickedView) {

						// createImageFile runs before the camera starts and sets
						// mCurrentBigerIdFile and mCurrentBigerIdPath, which onActivityResult
						// checks when the camera returns.
						Util.takePhoto((Activity) context, REQUEST_TAKE_PHOTO,
								createImageFile());
						if (selectPicDialog.isShowing())
							selectPicDialog.dismiss();
					}

					@Override
					public void onDialogBottomButtonClick(
							TwoVerticalButtonDialog dialog, View clickedView) {

						// The chosen image comes back as a URI in the REQUEST_SELECT_PHOTO branch
						// of onActivityResult.
						Util.selectPhoto((Activity) context,
								REQUEST_SELECT_PHOTO);
						if (selectPicDialog.isShowing())
							selectPicDialog.dismiss();
					}
				});

		// The top button takes a photo and the bottom one picks from the phone's album.
		selectPicDialog.setTopButtonText("拍照");
		selectPicDialog.setBottomButtonText("从手机相册选择");
	}

	/**
	 * Gets the ImageLoader singleton, which onActivityResult later relies on. With no record it
	 * builds an empty editable form. Otherwise it fills the fields, locks them if the check state
	 * is 0, and loads the server ID image with this activity as listener.
	 */
	private void initWidget() {
		imageLoader = ImageLoader.getInstance();
		if (bean == null) {
			// No server image will load, so the next completed image load is treated as a picked
			// photo.
			initWithPics = false;
			setData();
		} else {
			initWithPics = true;
			hospital = bean.getHname();
			office = bean.getDname();
			check_state = bean.getCheckstate();

			// Under review: the fields, the confirm button and the photo tap are all disabled, so
			// neither submitting nor picking a photo is possible.
			if (check_state == 0) {
				doctor_identity_centification_info_edit_license_number
						.setEnabled(false);
				doctor_identity_centification_info_edit_id_number
						.setEnabled(false);
				doctor_identity_centification_info_edit_name.setEnabled(false);
				doctor_identity_centification_info_edit_hospital
						.setEnabled(false);
				doctor_identity_centification_info_edit_office
						.setEnabled(false);
				doctor_identity_centification_info_edit_description
						.setEnabled(false);
				doctor_identity_centification_info_btn_confirm.setText("审核中");
				doctor_identity_centification_info_btn_confirm.setEnabled(false);
				doctor_identity_centification_info_btn_confirm.setOnClickListener(null);
				doctor_identity_centification_info_img_id
						.setOnClickListener(null);
				
			} else
				setData();

			// Each value falls back to "" when empty, so a field never shows the text "null". This
			// local name hides the name field.
			String name = bean.getApprovename();
			name = Util.isEmpty(name) ? "" : name;
			doctor_identity_centification_info_edit_name
					.setText(name);

			String idnum = bean.getIdnum();
			idnum = Util.isEmpty(idnum) ? "" : idnum;
			doctor_identity_centification_info_edit_id_number.setText(idnum);

			String practice_num = bean.getPracticenum();
			practice_num = Util.isEmpty(practice_num) ? "" : practice_num;
			doctor_identity_centification_info_edit_license_number
					.setText(practice_num);

			String hname = bean.getHname();
			hname = Util.isEmpty(hname) ? "" : hname;
			doctor_identity_centification_info_edit_hospital
					.setText(hname);

			String dname = bean.getDname();
			dname = Util.isEmpty(dname) ? "" : dname;
			doctor_identity_centification_info_edit_office.setText(dname);

			String introduce = bean.getIntroduce();
			introduce = Util.isEmpty(introduce) ? "" : introduce;
			doctor_identity_centification_info_edit_description
					.setText(introduce);

			// Completion goes to onLoadingComplete with initWithPics true, which points id_file at
			// the cached copy. Failure shows the add icon instead.
			imageLoader.displayImage("http://www.app.example/web/" + bean.getIdurl(),
					doctor_identity_centification_info_img_id,
					app.constants.optionsNoStubSmall, this);
		}
	}

	/**
	 * Builds a File in the image cache directory named from the current time down to milliseconds,
	 * in the form yyyyMMdd_HHmmssSSS.jpg, so two quick shots get different names. Only the File
	 * object is made here; nothing is written to disk.
	 */
	private File createImageFile() {
		// Create an image file name
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
		String timeStamp = sdf.format(new Date());
		String imageFileName = timeStamp + ".jpg";
		mCurrentBigerIdFile = new File(app.constants.imageCacheFile,
				imageFileName);
		mCurrentBigerIdPath = mCurrentBigerIdFile.getAbsolutePath();
		return mCurrentBigerIdFile;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A camera result counts only if RESULT_OK came back and the target file exists; any other
		// result code deletes the temporary camera file.
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == Activity.RESULT_OK) {
				if (mCurrentBigerIdFile != null && mCurrentBigerIdFile.exists()
						&& !Util.isEmpty(mCurrentBigerIdPath)) {
					pic_modified = true;
					// Decodes the photo scaled toward 480x800 with this activity as listener;
					// onLoadingComplete then re-encodes it into id_file.
					imageLoader.loadImage("file://" + mCurrentBigerIdPath,
							new ImageSize(480, 800),
							constants.optionsCommonBiger, this);
				}
			} else
				ImageUtil.deleteTempFile(mCurrentBigerIdPath);
		}
		// The two request codes differ, so at most one of the two branches runs.
		if (requestCode == REQUEST_SELECT_PHOTO) {
			// On cancel, the previous path is deleted only if it lies inside the image cache
			// directory, so a gallery file outside the cache is not removed.
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					// Resolves the content URI to a file path; an empty path leaves the current
					// photo unchanged.
					mCurrentBigerIdPath = FileUtil.getRealPathFromURI(
							context, uri);
					if (!Util.isEmpty(mCurrentBigerIdPath)) {
						mCurrentBigerIdFile = new File(
								mCurrentBigerIdPath);
						pic_modified = true;
						imageLoader.loadImage(
								"file://" + mCurrentBigerIdPath,
								new ImageSize(480, 800),
								constants.optionsCommonBiger,
								this);
					}
				}
			} else if (mCurrentBigerIdPath != null
					&& mCurrentBigerIdPath.startsWith(String.valueOf(app.constants.imageCacheFile)))
				ImageUtil.deleteTempFile(mCurrentBigerIdPath);
		}

		// Passed on so BaseActivity still sees every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Empty overrides of the BaseActivity hooks; this screen uses its own back button instead.
	 */
	@Override
	protected void leftBtnAction() {
	}

	@Override
	protected void rightBtnAction() {
	}

	/**
	 * Copies the trimmed text of all six fields into the member strings, even when validation
	 * fails. It then checks name, ID number, licence number, hospital, office and description in
	 * that order. The first failure shows a snackbar, focuses that field and returns false.
	 */
	private boolean checkData() {
		boolean flag = false;

		description = doctor_identity_centification_info_edit_description
				.getText().toString().trim();
		id_num = doctor_identity_centification_info_edit_id_number.getText()
				.toString().trim();
		this.name = doctor_identity_centification_info_edit_name.getText()
				.toString().trim();
		this.license_num = doctor_identity_centification_info_edit_license_number
				.getText().toString().trim();
		this.hospital = doctor_identity_centification_info_edit_hospital
				.getText().toString().trim();
		this.office = doctor_identity_centification_info_edit_office.getText()
				.toString().trim();

		if (Util.isEmpty(name)) {
			SnackbarManager
					.show(Snackbar
							.with(context)
							.text("请填写姓名")
							.textColor(
									Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(
									Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(
									Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(
									R.drawable.shape_green_none_corners_border));
			doctor_identity_centification_info_edit_name.requestFocus();
		} else if (Util.isEmpty(id_num)) {
			SnackbarManager
					.show(Snackbar
							.with(context)
							.text("请填写身份证号")
							.textColor(
									Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(
									Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(
									Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(
									R.drawable.shape_green_none_corners_border));
			doctor_identity_centification_info_edit_id_number.requestFocus();
		} else if (id_num.length() < 18) {
			// Only the length is checked: an ID of 17 characters is rejected, while 18 or more
			// characters of any kind pass.
			SnackbarManager
					.show(Snackbar
							.with(context)
							.text("请填写正确的身份证号")
							.textColor(
									Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(
									Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(
									Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(
									R.drawable.shape_green_none_corners_border));
			doctor_identity_centification_info_edit_id_number.requestFocus();
		} else if (Util.isEmpty(license_num)) {
			SnackbarManager
					.show(Snackbar
							.with(context)
							.text("请填写执业证号")
							.textColor(
									Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(
									Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(
									Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(
									R.drawable.shape_green_none_corners_border));
			doctor_identity_centification_info_edit_license_number
					.requestFocus();
		} else if (license_num.length() < 10
				|| !"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(license_num.substring(0, 1))
				|| !"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(license_num.substring(1, 2))) {
			// The licence number needs at least 10 characters, and its first two must be ASCII
			// letters. The length test comes first, so the two substrings are safe. Example:
			// "AB12345678" passes, "A123456789" fails on its second character, and "AB1234567"
			// fails on length.
			SnackbarManager
					.show(Snackbar
							.with(context)
							.text("请填写正确执业证号")
							.textColor(
									Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(
									Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(
									Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(
									R.drawable.shape_green_none_corners_border));
			doctor_identity_centification_info_edit_license_number
					.requestFocus();
		} else if (Util.isEmpty(hospital)) {
			SnackbarManager
					.show(Snackbar
							.with(context)
							.text("请填写医院")
							.textColor(
									Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(
									Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(
									Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(
									R.drawable.shape_green_none_corners_border));
			doctor_identity_centification_info_edit_hospital.requestFocus();
		} else if (Util.isEmpty(office)) {
			SnackbarManager
					.show(Snackbar
							.with(context)
							.text("请填写科室")
							.textColor(
									Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(
									Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(
									Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(
									R.drawable.shape_green_none_corners_border));
			doctor_identity_centification_info_edit_office.requestFocus();
		} else if (Util.isEmpty(description)) {
			SnackbarManager
					.show(Snackbar
							.with(context)
							.text("请填写个人描述")
							.textColor(
									Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(
									Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(
									Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(
									R.drawable.shape_green_none_corners_border));
			doctor_identity_centification_info_edit_description
					.requestFocus();
		} else
			flag = true;

		// True only when every check passed.
		return flag;
	}

	/**
	 * Must run after a successful checkData, because it sends the member strings that checkData
	 * filled. It sends the credentials and the six doctorapproveinfo fields, plus the ID photo
	 * only when a new one was picked.
	 */
	private void uploadUseruploadDoctorInfo() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("userid", app.userBean.getUserid());
		requestParams.put("phonenumber", app.userBean.getPhonenumber());
		requestParams.put("token", app.userBean.getToken());
		requestParams.put("doctorapproveinfo.introduce", description);
		requestParams.put("doctorapproveinfo.practicenum", license_num);
		requestParams.put("doctorapproveinfo.idnum", id_num);
		requestParams.put("doctorapproveinfo.approvename", name);
		requestParams.put("doctorapproveinfo.hname", hospital);
		requestParams.put("doctorapproveinfo.dname", office);
		if (pic_modified) {
			try {
				// put throws FileNotFoundException for a missing file; that is caught here, and
				// the request is still sent without the photo.
				requestParams.put("idfile", id_file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}

		HttpUtil.post(
				context,
				"interf/doctorapproveinfointerf/doctorapproveinfointerf!insertSelective.a",
				requestParams, new BaseJsonHttpResponseHandler<UserBean>() {

					// Parses resultObj into a UserBean only when resultCode is 0; any other case
					// yields null.
					@Override
					protected UserBean parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						UserBean temp = null;
						if (isFailure || rawJsonData == null
								|| rawJsonData.equals(""))
							return null;
						int resultCode = JsonUtil.getNoteInt(rawJsonData,
								"resultCode");
						if (resultCode == 0) {
							temp = (UserBean) JsonUtil.parserObject(rawJsonData,
									"resultObj", UserBean.class);
						}
						return temp;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, UserBean response) {
						// onClick disabled the button when the submission started; it is
						// re-enabled on every response.
						doctor_identity_centification_info_btn_confirm.setEnabled(true);
						closeWait();

						if (!Util.isEmpty(rawJsonResponse)) {
							int code = JsonUtil.getNoteInt(rawJsonResponse,
									"resultCode");
							// Success needs both a zero result code and a parsed user.
							if (code == 0 && response != null) {
								Toast.makeText(context, "提交成功",
										Toast.LENGTH_SHORT).show();

								int isdoctor = app.userBean.getIsdoctor();
								// 1.医生 0.普通用户
								if (isdoctor == 1) {
									// A doctor returns RESULT_OK to the caller. A non-doctor has
									// the app's activities finished and MainActivity started, as
									// the confirmation dialog in onClick warns.
									setResult(RESULT_OK);
								} else {
									app.finishActivities(DoctorIdentityCertificationInfoActivity.this);
									Intent intent = new Intent(context,
											MainActivity.class);
									startActivity(intent);
								}

								// The returned user replaces the session user first, because the
								// registration call just below is given app.userBean, and the same
								// user is then saved to the local database.
								app.userBean = response;
								// 注册环信用户
						    	CommonHttpUtil.registerToHuanxin(context.getApplicationContext(), app.userBean);
								
								DbUserData.addUserData(response, context);
								
								finish();
							} else if (code == 22) {
								// resultCode 22 gets the under-review message, and the form stays
								// open.
								SnackbarManager
										.show(Snackbar
												.with(context)
												.text("审核中")
												.textColor(
														Color.parseColor("#ffffffff"))
												.color(Color.parseColor("#82d997"))
												.duration(
														Snackbar.SnackbarDuration.LENGTH_SHORT)
												.position(
														Snackbar.SnackbarPosition.BOTTOM)
												.backgroundDrawable(
														R.drawable.shape_green_none_corners_border));
							} else {
								SnackbarManager
										.show(Snackbar
												.with(context)
												.text("提交信息失败")
												.textColor(
														Color.parseColor("#ffffffff"))
												.color(Color.parseColor("#82d997"))
												.duration(
														Snackbar.SnackbarDuration.LENGTH_SHORT)
												.position(
														Snackbar.SnackbarPosition.BOTTOM)
												.backgroundDrawable(
														R.drawable.shape_green_none_corners_border));
							}
						} else {
							SnackbarManager
									.show(Snackbar
											.with(context)
											.text("提交信息失败")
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

					// On failure the button is re-enabled and the wait dialog closed, so the user
					// can retry.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							UserBean errorResponse) {
						doctor_identity_centification_info_btn_confirm.setEnabled(true);
						closeWait();
						SnackbarManager.show(Snackbar
								.with(context)
								.text("提交信息失败")
								.textColor(Color.parseColor("#ffffffff"))
								.color(Color.parseColor("#82d997"))
								.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
								.position(Snackbar.SnackbarPosition.BOTTOM)
								.backgroundDrawable(
										R.drawable.shape_green_none_corners_border));
					}
				});
	}

	/**
	 * Ignores fast repeated taps. Confirm goes through the login check, the under-review check,
	 * field validation and the ID file check, in that order. Doctors submit at once; other users
	 * first confirm a dialog warning that their role will change.
	 */
	@Override
	public void onClick(View v) {
		if (!Util.isFastDoubleClick()) {
			if (v == doctor_identity_centification_info_btn_confirm) {
				if (!isLogin())
					showWarn();
				else if (check_state == 0) {
				} else if (checkData()) {
					if (id_file != null && id_file.exists()) {
						int isdoctor = app.userBean.getIsdoctor();
						// 1.医生 0.普通用户
						if (isdoctor == 1) {
							showWait(true, "正在提交信息...");
							uploadUseruploadDoctorInfo();
							// Stops a second submission until one of the upload callbacks
							// re-enables the button.
							doctor_identity_centification_info_btn_confirm
									.setEnabled(false);
						} else {
							// Cancel only closes the dialog. Confirm closes it and submits exactly
							// as the doctor branch does.
							new SweetAlertDialog(context, 1)
									.setTitleText("注意!")
									.setContentText(
											"您的身份将转换为医生，您之前的好友关系将被删除，您之前的问医卡将作废。成功提交资料后，app将自动重启.")
									.setCancelText("取消")
									.setConfirmText("确定")
									.showCancelButton(true)
									.setCancelClickListener(
											new SweetAlertDialog.OnSweetClickListener() {
												@Override
												public void onClick(
														SweetAlertDialog sDialog) {
													sDialog.dismiss();
												}
											})
									.setConfirmClickListener(
											new SweetAlertDialog.OnSweetClickListener() {
												@Override
												public void onClick(
														SweetAlertDialog sDialog) {
													sDialog.dismiss();

													showWait(true, "正在提交信息...");
													uploadUseruploadDoctorInfo();
													doctor_identity_centification_info_btn_confirm
															.setEnabled(false);
												}
											}).show();
						}
					} else if (id_file == null) {
						// Shown only when no ID image has been produced yet.
						SnackbarManager
								.show(Snackbar
										.with(context)
										.text("请选择需要上传的身份证")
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
			} else if (v == doctor_identity_centification_info_img_btn_back) {
				finish();
			} else if (v == doctor_identity_centification_info_img_id) {
				// The dialog is shown only if it is not already open, so a repeated tap does not
				// stack it.
				if (!selectPicDialog.isShowing())
					selectPicDialog.show();
			}
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	/**
	 * Shows the add icon, drops the source file reference and clears initWithPics, so the next
	 * completed load is handled as a picked photo. id_file keeps its previous value.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		doctor_identity_centification_info_img_id.setImageResource(R.drawable.ic_add);
		mCurrentBigerIdFile = null;
		initWithPics = false;
	}

	/**
	 * Server branch: id_file is pointed at the cache directory under the name Md5FileNameGenerator
	 * gives for the same image URL. The image is already bound to the view by displayImage, so
	 * nothing is written or displayed here.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (initWithPics) {
			initWithPics = false;
			id_file = new File(app.constants.imageCacheFile,
					Md5FileNameGenerator.getFileName("http://www.app.example/web/"
							+ bean.getIdurl()));
		} else {
			// Picked branch: the decoded bitmap is written as JPEG at quality 90 next to the cache
			// files with an "s" prefix, so a source named X.jpg becomes sX.jpg. On an IOException
			// the partial file is deleted and id_file is reset to null, so confirm asks for an
			// image again.
			id_file = new File(app.constants.imageCacheFile, "s"
					+ mCurrentBigerIdFile.getName());
			mCurrentBigerIdFile = null;
			try {
				FileOutputStream fos = new FileOutputStream(id_file);
				loadedImage.compress(Bitmap.CompressFormat.JPEG, 90,
						fos);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				id_file.delete();
				id_file = null;
			}
			// loadImage does not bind the image to a view, so the bitmap is set on the ID image
			// here.
			if (loadedImage != null) {
				doctor_identity_centification_info_img_id.setImageBitmap(loadedImage);
			}
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}
}
