/*
 * A doctor completes the first step of identity certification on this screen. It receives
 * registration credentials from the previous screen and closes at once if any is missing. The user
 * can pick an avatar from the camera or the gallery; save() center-crops it to a square, writes it
 * as a JPEG in the image cache, records its path and shows it as a circle. The confirm button
 * checks the form fields in a fixed order and passes them, the credentials and the avatar file to
 * UploadDoctorInfoActivity. Each picker launch sets current_code first, and save() reads it to
 * tell the two sources apart.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zs.yytMobile.R;
import com.zs.yytMobile.util.AccountUtil;
import com.zs.yytMobile.util.FileUtil;
import com.zs.yytMobile.util.ImageUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.view.TwoVerticalButtonDialog;
import com.zs.yytMobile.view.TwoVerticalButtonDialog.OnUsefulDialogClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.Snackbar.SnackbarDuration;
import com.nispok.snackbar.Snackbar.SnackbarPosition;
import com.nispok.snackbar.SnackbarManager;

/**
 * 完善第一个页面
 */
public class DoctorIdentityCertificationPrimaryActivity extends
		BaseActivity implements OnClickListener, ImageLoadingListener {

	/**
	 * File for the full-size image. createImageFile creates it only while it is null and otherwise
	 * reuses it; save() clears it after writing the small file, so the next camera capture gets a
	 * new timestamped name.
	 */
	private File mCurrentBigerFile;
	/**
	 * Source image path: the created file for the camera, or the path that FileUtil resolves from
	 * the gallery Uri.
	 */
	private String mCurrentBigerPhotoPath;
	/**
	 * Path of the cropped, compressed avatar; it is set in save() just before the file is written.
	 */
	private String mCurrentSmallPhotoPath;
	private TwoVerticalButtonDialog selectPicDialog;
	private Context context;
	/**
	 * Request codes passed to the picker launchers; they are matched again in onActivityResult and
	 * stored in current_code.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_SELECT_PHOTO = 2;
	private ImageLoader imageLoader;
	/**
	 * Holds the source last launched from the dialog, so save() can treat camera and gallery
	 * results differently.
	 */
	private int current_code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_doctor_identity_centification_primary);
		Intent intent = getIntent();
		password = intent.getStringExtra("password");
		phone_number = intent.getStringExtra("phone_number");
		username = intent.getStringExtra("username");
		register_type = intent.getIntExtra("register_type", 0);
		authorize_code = intent.getStringExtra("authorize_code");
		// register_type defaults to 0 when the extra is absent, so 0 counts as missing. The method
		// returns before getWidget, so no views are touched on a screen that is finishing.
		if (Util.isEmpty(password) || Util.isEmpty(phone_number)
				|| Util.isEmpty(username)|| Util.isEmpty(authorize_code)
				|| register_type == 0) {
			Toast.makeText(app, "数据有误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Assigned before initWidget because the dialog is built with it.
		context = this;
		getWidget();
		initWidget();
	}
	/**
	 * Must run before initWidget, which attaches listeners to these views.
	 */
	private void getWidget() {
		doctor_identity_centification_primary_btn_confirm = (Button) findView(R.id.doctor_identity_centification_primary_btn_confirm);
		doctor_identity_centification_primary_img_btn_back = (ImageButton) findView(R.id.doctor_identity_centification_primary_img_btn_back);
		doctor_identity_centification_primary_img_avatar = (ImageView) findView(R.id.doctor_identity_centification_primary_img_avatar);
		doctor_identity_centification_primary_edit_name = (EditText) findView(R.id.doctor_identity_centification_primary_edit_name);
		doctor_identity_centification_primary_edit_license_number = (EditText) findView(R.id.doctor_identity_centification_primary_edit_license_number);
		doctor_identity_centification_primary_edit_id_number = (EditText) findView(R.id.doctor_identity_centification_primary_edit_id_number);
		doctor_identity_centification_primary_edit_description = (EditText) findView(R.id.doctor_identity_centification_primary_edit_description);
		doctor_identity_centification_primary_edit_hospital = (EditText) findView(R.id.doctor_identity_centification_primary_edit_hospital);
		doctor_identity_centification_primary_edit_office = (EditText) findView(R.id.doctor_identity_centification_primary_edit_office);
	}

	private void initWidget() {
		imageLoader = ImageLoader.getInstance();
		doctor_identity_centification_primary_btn_confirm
				.setOnClickListener(this);
		doctor_identity_centification_primary_img_btn_back
				.setOnClickListener(this);
		doctor_identity_centification_primary_img_avatar
				.setOnClickListener(this);
		// The top button launches the camera and the bottom button the gallery; each closes the
		// dialog afterwards.
		selectPicDialog = new TwoVerticalButtonDialog(context,
				new OnUsefulDialogClickListener() {

					@Override
					public void onDialogTopButtonClick(
							TwoVerticalButtonDialog dialog, View clickedView) {
						// Set before launching so the result handling in save() knows the image
						// came from the camera.
						current_code = REQUEST_TAKE_PHOTO; // 用来区分是哪种操作（拍照或者是图库）
						// createImageFile also sets mCurrentBigerPhotoPath, which onActivityResult
						// checks when the camera returns.
						Util.takePhoto((Activity) context, REQUEST_TAKE_PHOTO,
								createImageFile());
						if (selectPicDialog.isShowing()) {
							selectPicDialog.dismiss();
						}
					}

					@Override
					public void onDialogBottomButtonClick(
							TwoVerticalButtonDialog dialog, View clickedView) {
						// Marks a gallery pick, so save() builds mCurrentBigerFile from the
						// resolved path.
						current_code = REQUEST_SELECT_PHOTO; 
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

	/**
	 * Builds a name from the current time down to milliseconds in the pattern yyyyMMdd_HHmmssSSS
	 * plus ".jpg", inside app.constants.imageCacheFile. Creating a File object does not create
	 * anything on disk.
	 */
	private File createImageFile() {
		// Create an image file name
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
		String timeStamp = dateFormat.format(new Date());
		String imageFileName = timeStamp + ".jpg";
		// 初始化大图
		if (mCurrentBigerFile == null) {
			mCurrentBigerFile = new File(app.constants.imageCacheFile,
					imageFileName);
		}
		mCurrentBigerPhotoPath = mCurrentBigerFile.getAbsolutePath();
		return mCurrentBigerFile;
	}

	/**
	 * Loads the image with ImageUtil.getSmallBitmap, fixes its rotation, crops the center square,
	 * and writes it at JPEG quality 40 as "s" plus the source file name in the image cache
	 * directory.
	 */
	private void save() {
		try {
			// For a gallery image the file is rebuilt from the chosen path, so its name supplies
			// the name of the small file.
			if (current_code == REQUEST_SELECT_PHOTO) { // 当是图库操作是才生成文件！
				mCurrentBigerFile = new File(mCurrentBigerPhotoPath);
			}
			// 加载小图片，就是原图
			Bitmap bm = ImageUtil.getSmallBitmap(mCurrentBigerPhotoPath);
			if (bm != null) {
				// 纠正旋转图片
				bm = ImageUtil.reviewPicRotate(bm, mCurrentBigerPhotoPath);
				// 居中剪切
				if (bm.getWidth() != bm.getHeight()) {
					// Center crop to the shorter side. For a 400x300 landscape image: w=h=300,
					// x=(400-300)/2=50, y=0. For a 300x500 portrait image: w=h=300, x=0, y=100.
					int w = 0;
					int h = 0;
					int x = 0;
					int y = 0;
					if (bm.getWidth() > bm.getHeight()) {
						w = bm.getHeight();
						h = bm.getHeight();
						x = (bm.getWidth() - bm.getHeight()) / 2;
						y = 0;
					} else {
						w = bm.getWidth();
						h = bm.getWidth();
						x = 0;
						y = (bm.getHeight() - bm.getWidth()) / 2;
					}
					bm = Bitmap.createBitmap(bm, x, y, w, h);
				}
				// 生成小图片
				avatar_file = new File(app.constants.imageCacheFile, "s"
						+ mCurrentBigerFile.getName());
				// For example, a source named "a.jpg" gives "sa.jpg". avatar_file is what onClick
				// forwards to the next screen.
				mCurrentSmallPhotoPath = avatar_file.getAbsolutePath();
				// After this write mCurrentBigerFile is set to null, so the next createImageFile
				// makes a fresh file instead of reusing this one.
				FileOutputStream fos = new FileOutputStream(avatar_file);
				bm.compress(Bitmap.CompressFormat.JPEG, 40, fos);
				fos.close();
				// 清除大图
				mCurrentBigerFile = null;
			} else {
				// A gallery file that failed to decode is dropped so that a later camera capture
				// does not reuse it. A failed camera file is kept and reused.
				if (current_code == REQUEST_SELECT_PHOTO) {
					mCurrentBigerFile = null;
				}
				SnackbarManager.show(Snackbar
						.with(context)
						.text("获取不到图片,尝试请选择其他图片.")
						.textColor(Color.parseColor("#ffffffff"))
						.color(Color.parseColor("#82d997"))
						.duration(SnackbarDuration.LENGTH_SHORT)
						.position(SnackbarPosition.BOTTOM)
						.backgroundDrawable(
								R.drawable.shape_green_none_corners_border));
			}
		} catch (IOException e) {
			// I/O failures are only logged; no message is shown to the user.
			e.printStackTrace();
		}
	}

	/**
	 * Both branches run save(). The avatar path is stored through AccountUtil and in
	 * app.avatar_path only when mCurrentSmallPhotoPath is non-empty.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_TAKE_PHOTO) { // 拍照的回调
			if (resultCode == RESULT_OK) { // 拍照成功
				// The existence check makes sure the camera actually left a file before decoding.
				if (mCurrentBigerFile != null && mCurrentBigerFile.exists()
						&& !Util.isEmpty(mCurrentBigerPhotoPath)) {
					save();
					if (!Util.isEmpty(mCurrentSmallPhotoPath)) { // 保存成功
						AccountUtil.saveAvatarPath(context,
								mCurrentSmallPhotoPath);
						app.avatar_path = mCurrentSmallPhotoPath;
						imageLoader.displayImage("file://" + app.avatar_path,
								doctor_identity_centification_primary_img_avatar,
								app.constants.optionsCommonCircle, this);
					}
				}
			} else { // 拍照有问题则删除刚创建的图片文件
				// On cancel or failure, the file prepared for the camera is deleted.
				ImageUtil.deleteTempFile(mCurrentBigerPhotoPath);
			}
		}
		if (requestCode == REQUEST_SELECT_PHOTO) { // 图库选择的回调
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					// The content Uri is turned into a file path; if that gives an empty path,
					// nothing is saved.
					mCurrentBigerPhotoPath = FileUtil.getRealPathFromURI(
							context, uri);
					if (!Util.isEmpty(mCurrentBigerPhotoPath)) {
						save();
						if (!Util.isEmpty(mCurrentSmallPhotoPath)) {
							AccountUtil.saveAvatarPath(context,
									mCurrentSmallPhotoPath);
							app.avatar_path = mCurrentSmallPhotoPath;
							imageLoader
									.displayImage(
											"file://" + app.avatar_path,
											doctor_identity_centification_primary_img_avatar,
											app.constants.optionsCommonCircle,
											this);
						}
					}
				}
			} else if (mCurrentBigerFile != null) { // 图库选择失败则删除临时图片文件
				// When the pick returns no data and a full-size file is still held from an earlier
				// capture, that path is passed for deletion.
				ImageUtil.deleteTempFile(mCurrentBigerPhotoPath);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Empty; this screen closes through its own back image button in onClick.
	 */
	@Override
	protected void leftBtnAction() {

	}

	@Override
	protected void rightBtnAction() {
	}

	/**
	 * Checks fields in this order: name, license number, ID number, hospital, office, description.
	 * It stops at the first failure, shows a snackbar and focuses that field, and returns true
	 * only when all checks pass. As a side effect it stores hospital and office, which onClick
	 * forwards.
	 */
	private boolean checkData() {
		boolean result = false;
		String name = doctor_identity_centification_primary_edit_name.getText()
				.toString().trim();
		String license_num = doctor_identity_centification_primary_edit_license_number
				.getText().toString().trim();
		String id_number = doctor_identity_centification_primary_edit_id_number
				.getText().toString().trim();
		String description = doctor_identity_centification_primary_edit_description
				.getText().toString().trim();
		hospital = doctor_identity_centification_primary_edit_hospital.getText()
				.toString().trim();
		office = doctor_identity_centification_primary_edit_office.getText()
				.toString().trim();
		if (Util.isEmpty(name)) {
			SnackbarManager.show(Snackbar.with(context).text("请填写姓名")
					.textColor(Color.parseColor("#ffffffff"))
					.color(Color.parseColor("#82d997"))
					.duration(SnackbarDuration.LENGTH_SHORT)
					.position(SnackbarPosition.BOTTOM)
					.backgroundDrawable(R.drawable.shape_green_none_corners_border));
			doctor_identity_centification_primary_edit_name.requestFocus();
		} else if (Util.isEmpty(license_num)) {
			SnackbarManager.show(Snackbar.with(context).text("请填写执业证号")
					.textColor(Color.parseColor("#ffffffff"))
					.color(Color.parseColor("#82d997"))
					.duration(SnackbarDuration.LENGTH_SHORT)
					.position(SnackbarPosition.BOTTOM)
					.backgroundDrawable(R.drawable.shape_green_none_corners_border));
			doctor_identity_centification_primary_edit_license_number
					.requestFocus();
		} else if (!(license_num.length() >= 10
				&& "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
						.contains(license_num.substring(0, 1)) && "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
				.contains(license_num.substring(1, 2)))) { // 验证执业证号：至少10位，前两位为字母
			// The license number must have at least 10 characters, and its first two must be ASCII
			// letters. "AB12345678" passes; "A123456789" fails because its second character is a
			// digit. Checking the length first keeps substring from going out of range.
			SnackbarManager.show(Snackbar.with(context).text("请填写正确执业证号")
					.textColor(Color.parseColor("#ffffffff"))
					.color(Color.parseColor("#82d997"))
					.duration(SnackbarDuration.LENGTH_SHORT)
					.position(SnackbarPosition.BOTTOM)
					.backgroundDrawable(R.drawable.shape_green_none_corners_border));
			doctor_identity_centification_primary_edit_license_number
					.requestFocus();
		} else if (Util.isEmpty(id_number)) {
			SnackbarManager.show(Snackbar.with(context).text("请填写身份证号")
					.textColor(Color.parseColor("#ffffffff"))
					.color(Color.parseColor("#82d997"))
					.duration(SnackbarDuration.LENGTH_SHORT)
					.position(SnackbarPosition.BOTTOM)
					.backgroundDrawable(R.drawable.shape_green_none_corners_border));
			doctor_identity_centification_primary_edit_id_number.requestFocus();
		} else if (id_number.length() < 18) {
			// Only the length is checked: anything with 18 or more characters is accepted,
			// whatever its characters are.
			SnackbarManager.show(Snackbar.with(context).text("请填写正确的身份证号")
					.textColor(Color.parseColor("#ffffffff"))
					.color(Color.parseColor("#82d997"))
					.duration(SnackbarDuration.LENGTH_SHORT)
					.position(SnackbarPosition.BOTTOM)
					.backgroundDrawable(R.drawable.shape_green_none_corners_border));
			doctor_identity_centification_primary_edit_id_number.requestFocus();
		} else if (Util.isEmpty(hospital)) {
			SnackbarManager.show(Snackbar.with(context).text("请填写医院")
					.textColor(Color.parseColor("#ffffffff"))
					.color(Color.parseColor("#82d997"))
					.duration(SnackbarDuration.LENGTH_SHORT)
					.position(SnackbarPosition.BOTTOM)
					.backgroundDrawable(R.drawable.shape_green_none_corners_border));
			doctor_identity_centification_primary_edit_hospital.requestFocus();
		} else if (Util.isEmpty(office)) {
			SnackbarManager.show(Snackbar.with(context).text("请填写科室")
					.textColor(Color.parseColor("#ffffffff"))
					.color(Color.parseColor("#82d997"))
					.duration(SnackbarDuration.LENGTH_SHORT)
					.position(SnackbarPosition.BOTTOM)
					.backgroundDrawable(R.drawable.shape_green_none_corners_border));
			doctor_identity_centification_primary_edit_office.requestFocus();
		} else if (Util.isEmpty(description)) {
			SnackbarManager.show(Snackbar.with(context).text("请填写个人描述")
					.textColor(Color.parseColor("#ffffffff"))
					.color(Color.parseColor("#82d997"))
					.duration(SnackbarDuration.LENGTH_SHORT)
					.position(SnackbarPosition.BOTTOM)
					.backgroundDrawable(R.drawable.shape_green_none_corners_border));
			doctor_identity_centification_primary_edit_description
					.requestFocus();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 跳转到第二个界面
	 */
	@Override
	public void onClick(View v) {
		// Repeated taps within Util's debounce window are ignored, which prevents opening the next
		// screen twice.
		if (Util.isFastDoubleClick()) {
			return;
		}
		if (v == doctor_identity_centification_primary_btn_confirm) {
			// Name, license number, ID number and description are read again here; hospital and
			// office come from the fields set by checkData.
			if (checkData()) {
				Intent intent = new Intent(context,
						UploadDoctorInfoActivity.class);
				intent.putExtra("name",
						doctor_identity_centification_primary_edit_name
								.getText().toString().trim());
				intent.putExtra(
						"license_num",
						doctor_identity_centification_primary_edit_license_number
								.getText().toString().trim());
				intent.putExtra("id_number",
						doctor_identity_centification_primary_edit_id_number
								.getText().toString().trim());
				intent.putExtra(
						"description",
						doctor_identity_centification_primary_edit_description
								.getText().toString().trim());
				intent.putExtra("hospital", hospital);
				intent.putExtra("office", office);
				intent.putExtra("password", password);
				intent.putExtra("phone_number", phone_number);
				intent.putExtra("register_type", register_type);
				intent.putExtra("username", username);
				intent.putExtra("authorize_code", authorize_code);
				// avatar_file stays null if no avatar was saved. File is Serializable, so it is
				// sent as a serializable extra.
				intent.putExtra("avatar_file", avatar_file);
				startActivity(intent);
			}
		} else if (v == doctor_identity_centification_primary_img_btn_back) {
			finish();
		} else if (v == doctor_identity_centification_primary_img_avatar) { // 选择图片头像
			// The isShowing guard keeps a second tap from showing the dialog again while it is
			// open.
			if (!selectPicDialog.isShowing()) {
				selectPicDialog.show();
			}
		}
	}

	private EditText doctor_identity_centification_primary_edit_name;
	private EditText doctor_identity_centification_primary_edit_license_number;
	private EditText doctor_identity_centification_primary_edit_id_number;
	private EditText doctor_identity_centification_primary_edit_description;
	private EditText doctor_identity_centification_primary_edit_hospital;
	private EditText doctor_identity_centification_primary_edit_office;
	private Button doctor_identity_centification_primary_btn_confirm;
	private ImageButton doctor_identity_centification_primary_img_btn_back;
	private ImageView doctor_identity_centification_primary_img_avatar;
	/**
	 * Written by save() and forwarded unchanged to the next screen.
	 */
	private File avatar_file;

	/**
	 * Read in onCreate and passed on as they are in onClick.
	 */
	private String password; // 从上个界面带过来的参数
	private String phone_number;
	private String username;
	private int register_type;
	/**
	 * Filled in by checkData just before they are forwarded.
	 */
	private String hospital;
	private String office;
	private String authorize_code;

	/**
	 * Image loader callbacks; only the failure callback acts.
	 */
	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// When the avatar file can't be loaded, the default avatar image is shown instead.
		doctor_identity_centification_primary_img_avatar
				.setImageResource(R.drawable.user_manager_img_defavatar);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {

	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}
}
