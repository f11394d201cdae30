/*
 * Collects a doctor's registration data handed over in the launching Intent, lets the user add a
 * photo of their ID card, and posts everything to the server as one registration request. Tapping
 * the ID image opens a two-button dialog that starts either the camera or the gallery.
 * onActivityResult passes the chosen file to the image loader, with this activity as listener, and
 * onLoadingComplete re-encodes the decoded bitmap into id_file. The confirm button needs id_file
 * before it calls uploadUseruploadDoctorInfo. On success the response handler stores the returned
 * user and opens the success screen. mCurrentBigerIdFile and mCurrentBigerIdPath carry the pending
 * picture from dialog to result to loader callback.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.db.DbUserData;
import com.zs.yytMobile.util.AccountUtil;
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

import org.apache.http.Header;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

public class UploadDoctorInfoActivity extends BaseActivity implements
		View.OnClickListener,ImageLoadingListener{
	private ImageLoader imageLoader;
	private Context context;

	private Button upload_doctor_info_btn_confirm;
	private ImageButton upload_doctor_info_img_btn_back;
	private ImageView upload_doctor_info_img_id;
	/**
	 * Set only in onLoadingComplete; it holds the re-encoded ID picture, and the confirm button
	 * refuses to submit while it is null or missing on disk.
	 */
	private File id_file;
	/**
	 * Optional avatar from the previous screen; it is attached to the request only when it is
	 * non-null and exists.
	 */
	private File avatar_file;

	private String name;
	private String license_num;
	private String id_number;
	private String description;
	private String hospital;
	private String office;
	private String password;
	private String phone_number;
	private String username;
	private String authorize_code;
	
	private String mCurrentBigerIdPath;
	private File mCurrentBigerIdFile;

	/**
	 * Request codes that tell camera results from gallery results in onActivityResult.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_SELECT_PHOTO = 2;

	private TwoVerticalButtonDialog selectPicDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_upload_doctor_info);
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		license_num = intent.getStringExtra("license_num");
		id_number = intent.getStringExtra("id_number");
		description = intent.getStringExtra("description");
		hospital = intent.getStringExtra("hospital");
		office = intent.getStringExtra("office");
		password = intent.getStringExtra("password");
		phone_number = intent.getStringExtra("phone_number");
		username = intent.getStringExtra("username");
		authorize_code = intent.getStringExtra("authorize_code");
		avatar_file = (File)intent.getSerializableExtra("avatar_file");

		// All ten string extras must be non-empty; if any is empty the screen shows an error toast
		// and closes, but avatar_file is not checked here.
		if (!Util.isEmpty(name) && !Util.isEmpty(license_num)
				&& !Util.isEmpty(id_number) && !Util.isEmpty(description)
				&& !Util.isEmpty(hospital) && !Util.isEmpty(office)
				&&!Util.isEmpty(password)&&!Util.isEmpty(phone_number)
				&&!Util.isEmpty(username)&&!Util.isEmpty(authorize_code)) {
		} else {
			Toast.makeText(app, "数据有误.", Toast.LENGTH_SHORT).show();
			finish();
			// Returning stops getWidget and initWidget from running on an activity that is already
			// finishing.
			return;
		}
		context = UploadDoctorInfoActivity.this;
		getWidget();
		initWidget();
	}

	private void getWidget() {
		upload_doctor_info_btn_confirm = (Button) findView(R.id.upload_doctor_info_btn_confirm);
		upload_doctor_info_img_btn_back = (ImageButton) findView(R.id.upload_doctor_info_img_btn_back);
		upload_doctor_info_img_id = (ImageView) findView(R.id.upload_doctor_info_img_id);
	}

	private void initWidget() {
		imageLoader = ImageLoader.getInstance();
		upload_doctor_info_btn_confirm.setOnClickListener(this);
		upload_doctor_info_img_btn_back.setOnClickListener(this);
		upload_doctor_info_img_id.setOnClickListener(this);
		// The top button starts the camera and the bottom one starts the gallery; both dismiss the
		// dialog after launching.
		selectPicDialog = new TwoVerticalButtonDialog(context,
				new TwoVerticalButtonDialog.OnUsefulDialogClickListener() {

					@Override
					public void onDialogTopButtonClick(
							TwoVerticalButtonDialog dialog, View clickedView) {
						// createImageFile runs before the camera starts, so mCurrentBigerIdFile
						// already names the file the camera will write into.
						Util.takePhoto((Activity) context, REQUEST_TAKE_PHOTO,  createImageFile());
						if (selectPicDialog.isShowing()) {
							selectPicDialog.dismiss();
						}
					}


					@Override
					public void onDialogBottomButtonClick(
							TwoVerticalButtonDialog dialog, View clickedView) {
						Util.selectPhoto((Activity) context,
								REQUEST_SELECT_PHOTO);
						if (selectPicDialog.isShowing()) {
							selectPicDialog.dismiss();
						}
					}
				});
		selectPicDialog.setTopButtonText("拍照");
		selectPicDialog.setBottomButtonText("从手机相册选择");
	}

	private File createImageFile() {
		// A timestamp down to the millisecond makes each capture file name distinct as long as two
		// captures fall in different milliseconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
		String nowTime = sdf.format(new Date());
		String picName = nowTime + ".jpg";
		mCurrentBigerIdFile = new File(app.constants.imageCacheFile, picName);
		mCurrentBigerIdPath = mCurrentBigerIdFile.getAbsolutePath();
		return mCurrentBigerIdFile;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				// The file is decoded only if the camera actually wrote it; the decoded image
				// arrives in this activity's ImageLoadingListener callbacks.
				if (mCurrentBigerIdFile != null
						&& mCurrentBigerIdFile.exists()
						&& !Util.isEmpty(mCurrentBigerIdPath)) {
					// The 480x800 target size lets the loader decode a scaled-down bitmap, and
					// that smaller bitmap is what gets re-encoded and uploaded.
					imageLoader.loadImage("file://" + mCurrentBigerIdPath,
							new ImageSize(480, 800),
							constants.optionsCommonBiger, this);
				}
			} else {
				// When the capture is cancelled or fails, the empty temp file prepared by
				// createImageFile is deleted.
				ImageUtil.deleteTempFile(mCurrentBigerIdPath);
			}
		}

		if (requestCode == REQUEST_SELECT_PHOTO) {
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					mCurrentBigerIdPath = FileUtil.getRealPathFromURI(context,
							uri);
					if (!Util.isEmpty(mCurrentBigerIdPath)) {
						mCurrentBigerIdFile = new File(
								mCurrentBigerIdPath);
						imageLoader.loadImage("file://" + mCurrentBigerIdPath,
								new ImageSize(480, 800),
								constants.optionsCommonBiger, this);
						// Only the path is cleared; mCurrentBigerIdFile stays set because
						// onLoadingComplete builds the id_file name from it.
						mCurrentBigerIdPath = null;
					}
				}
			} else {
				ImageUtil.deleteTempFile(mCurrentBigerIdPath);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void leftBtnAction() {

	}

	@Override
	protected void rightBtnAction() {

	}

	@Override
	protected void onDestroy() {
		// Cancels this context's pending requests so their callbacks do not touch the views of a
		// destroyed activity.
		HttpUtil.cancelHttpRequests(context, true);
		super.onDestroy();
	}

	/**
	 * Builds a multipart request: the userInfo.* fields describe the new account, the
	 * doctorapproveinfo.* fields carry the approval data, and idfile plus the optional uploadImage
	 * carry the pictures.
	 */
	private void uploadUseruploadDoctorInfo() {
		RequestParams params = new RequestParams();
		params.put("userInfo.phonenumber", phone_number);
		params.put("userInfo.passwd", password);
		params.put("userInfo.appversion",
				app.constants.phone_info_map.get("10"));// 软件版本
		params.put("userInfo.phonesystemversion",
				app.constants.phone_info_map.get("8"));// 系统版本
		params.put("userInfo.phonetype",
				app.constants.phone_info_map.get("6"));// 手机型号
		params.put("userInfo.imei",
				app.constants.phone_info_map.get("9"));
		params.put("userInfo.pushclientid",
				app.constants.phone_info_map.get("9"));
		params.put("userInfo.uid", "");
		params.put("userInfo.sex", "");
		params.put("validateCode", authorize_code);
		params.put("userInfo.username", username);

		params.put("doctorapproveinfo.approvename", name);
		params.put("doctorapproveinfo.practicenum", license_num);
		params.put("doctorapproveinfo.idnum", id_number);
		params.put("doctorapproveinfo.introduce", description);
		params.put("doctorapproveinfo.hname", hospital);
		params.put("doctorapproveinfo.dname", office);
		try {
			// If put throws FileNotFoundException, the exception is only printed, the avatar is
			// skipped, and the request is still posted.
			params.put("idfile", id_file);
			if (avatar_file != null && avatar_file.exists()) {
				params.put("uploadImage", avatar_file);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		HttpUtil.post(context, "interf/user/userAction!doctorreg.a", params,
				new BaseJsonHttpResponseHandler() {

					@Override
					protected Object parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						// Yields a UserBean only when the body is non-empty and resultCode is 4;
						// any other case yields null, which onSuccess then treats as a failure.
						if (!isFailure && rawJsonData != null
								&& !rawJsonData.equals("")) {
							int resultCode = JsonUtil.getNoteInt(rawJsonData,
									"resultCode");
							if (resultCode == 4) {
								return JsonUtil.parserObject(rawJsonData,
										"resultObj", UserBean.class);
							} else {
								return null;
							}
						} else {
							return null;
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Object response) {
						// The button disabled in onClick is re-enabled and the wait dialog closed
						// before the result is checked, so every outcome unlocks the screen.
						upload_doctor_info_btn_confirm.setEnabled(true);
						closeWait();
						if (Util.isEmpty(rawJsonResponse)) {
							SnackbarManager
									.show(Snackbar
											.with(context)
											.text("提交信息失败")
											.textColor(Color.parseColor("#ffffffff"))
											.color(Color.parseColor("#82d997"))
											.duration(
													Snackbar.SnackbarDuration.LENGTH_SHORT)
											.position(
													Snackbar.SnackbarPosition.BOTTOM)
											.backgroundDrawable(
													R.drawable.shape_green_none_corners_border));
							return;
						} else {
							int resultCode = JsonUtil.getNoteInt(
									rawJsonResponse, "resultCode");
							// resultCode 4 with a parsed bean means success, and 15 means the
							// verification code has expired; every other code shows the generic
							// failure message.
							if (resultCode == 4&& response!=null) 
							{
								Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT)
										.show();
								// The returned user becomes the app's current user, is passed to
								// registerToHuanxin, and is saved in the local database before the
								// screen switches to RegisterSuccessActivity with is_doctor set to
								// 1.
								app.userBean = (UserBean) response;
								CommonHttpUtil.registerToHuanxin(
										context.getApplicationContext(),
										app.userBean);
								DbUserData.addUserData((UserBean) response, context);
								app.finishActivities(UploadDoctorInfoActivity.this);
								AccountUtil.saveLastAccount(context, phone_number);
								Intent intent = new Intent(context, RegisterSuccessActivity.class);
								intent.putExtra("is_doctor", 1);
								startActivity(intent);
								finish();
							}else if(resultCode == 15)
							{
								//验证码失效
								SnackbarManager
								.show(Snackbar
										.with(context)
										.text("验证码失效")
										.textColor(Color.parseColor("#ffffffff"))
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
										.textColor(Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(
												Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(
												Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(
												R.drawable.shape_green_none_corners_border));
								
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Object errorResponse) {
						// Transport or HTTP errors land here; they unlock the screen just as
						// onSuccess does.
						upload_doctor_info_btn_confirm.setEnabled(true);
						closeWait();
						SnackbarManager
								.show(Snackbar
										.with(context)
										.text("提交信息失败")
										.textColor(Color.parseColor("#ffffffff"))
										.color(Color.parseColor("#82d997"))
										.duration(
												Snackbar.SnackbarDuration.LENGTH_SHORT)
										.position(
												Snackbar.SnackbarPosition.BOTTOM)
										.backgroundDrawable(
												R.drawable.shape_green_none_corners_border));
					}
				});

	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are ignored, so one tap on confirm cannot send two requests.
		if (Util.isFastDoubleClick()) {
			return;
		}
		if(v == upload_doctor_info_btn_confirm)
		{
			// A missing id_file shows a prompt, but an id_file whose disk file has vanished just
			// returns without any message.
			if(id_file == null||!id_file.exists())
			{
				if(id_file==null)
				{
					SnackbarManager
					.show(Snackbar
							.with(context)
							.text("请选择需要上传的身份证")
							.textColor(Color.parseColor("#ffffffff"))
							.color(Color.parseColor("#82d997"))
							.duration(
									Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(
									Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(
									R.drawable.shape_green_none_corners_border));
				}
				return;
			}
			showWait(true,"正在提交信息...");
			uploadUseruploadDoctorInfo();
			// Stays disabled until a response callback enables it again.
			upload_doctor_info_btn_confirm.setEnabled(false);
		}else if(v == upload_doctor_info_img_btn_back)
		{
			finish();
		}else if(v == upload_doctor_info_img_id)
		{
			// Checking isShowing keeps repeated taps from stacking dialogs.
			if(!selectPicDialog.isShowing())
			selectPicDialog.show();
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// Puts the add placeholder back and drops the pending file, so a failed load leaves
		// id_file as it was.
		ImageView iv = upload_doctor_info_img_id;
		iv.setImageResource(R.drawable.ic_add);
		mCurrentBigerIdFile = null;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The re-encoded copy takes the source name with an "s" prefix in the image cache
		// directory, so a.jpg becomes sa.jpg; mCurrentBigerIdFile must be set, and both
		// onActivityResult branches set it before loading.
		id_file = new File(app.constants.imageCacheFile,"s"+mCurrentBigerIdFile.getName());
		mCurrentBigerIdFile = null;
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(id_file);
			// Writes the scaled bitmap as a JPEG at quality 90; if writing fails the exception is
			// printed, and id_file may then be missing, which blocks confirm.
			loadedImage.compress(Bitmap.CompressFormat.JPEG, 90,fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (loadedImage != null) {
			upload_doctor_info_img_id.setImageBitmap(loadedImage);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

}
