/*
 * Collects front and back photos of a certificate, where the certificate type comes from the
 * "doctortype" intent extra, and hands the two image files back to the calling activity. Tapping
 * either photo slot records that slot in currentImageView and opens the pick dialog, which either
 * starts the camera on a timestamped file or opens the gallery. onActivityResult uses
 * currentImageView to decide which slot a result belongs to and loads the image through
 * ImageLoader at a 480x800 target size. A successful load writes a JPEG copy named "s" plus the
 * source name into the cache directory, and that copy becomes licenceFile or licenceReverseFile.
 * Confirm returns both copies only when both exist; the example thumbnails toggle a preview
 * dialog.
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
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import com.zs.yytMobile.R;
import com.zs.yytMobile.util.ImageUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.util.UriUtils;
import com.zs.yytMobile.view.ExamplePreviewDialog;
import com.zs.yytMobile.view.PhotoPickDialog;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import thirdpart.tag.SimpleTagImageView;

public class SelectFtaActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Source image for the front slot, either the camera target or the gallery file; the load
	 * callbacks read its name to build the copy's name and then set it back to null.
	 */
	private File photoFile;
	/**
	 * JPEG copy of the front image returned on confirm; it stays null until a front load succeeds
	 * and keeps its earlier value if a later load fails.
	 */
	private File licenceFile;
	private File licenceReverseFile;
	private File reversePhotoFile;
	private ImageButton backButton;
	private Button confirmButton;
	private TextView titleView;
	private Context context;
	/**
	 * Request codes that onActivityResult uses to tell camera results from gallery results.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_SELECT_PHOTO = 2;
	private int doctorType;// 医生类型
	/**
	 * Set in onClick before the pick dialog opens; createImageFile and onActivityResult treat any
	 * value other than frontImageView as the reverse slot.
	 */
	private ImageView currentImageView;// 当前选择图片的按钮
	private ImageLoader imageLoader;
	private String photoPath;
	private String reversePhotoPath;
	private SimpleTagImageView exampleImageView, exampleReverseImageView;
	private ImageView frontImageView, reverseImageView;
	private PhotoPickDialog photoPickDialog;
	private ExamplePreviewDialog examplePreviewDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_upload_doctor_info);
		// -1 is the default when the extra is absent, and in that case the activity finishes
		// without wiring any views.
		doctorType = this.getIntent().getIntExtra("doctortype", -1);
		if (doctorType == -1) {
			Toast.makeText(app, "数据有误.", Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			// Kept for dialogs and snackbars, and cast to Activity when launching the camera or
			// gallery.
			context=SelectFtaActivity.this;
			findViews();
			initData();
		}
	}

	@Override
	protected void leftBtnAction() {
	}

	private void findViews() {
		exampleImageView = (SimpleTagImageView) this.findView(R.id.upload_doctor_info_img_licence_example_0);
		exampleReverseImageView = (SimpleTagImageView) this.findView(R.id.upload_doctor_info_img_licence_example_1);
		titleView = (TextView) this.findView(R.id.upload_doctor_info_tv_title);
		confirmButton = (Button) this.findView(R.id.upload_doctor_info_btn_confirm);
		backButton = (ImageButton) this.findView(R.id.upload_doctor_info_img_btn_back);
		frontImageView = (ImageView) this.findView(R.id.upload_doctor_info_img_licence);
		reverseImageView = (ImageView) this.findView(R.id.upload_doctor_info_img_licence_reverse);
	}

	private void initData() {
		examplePreviewDialog = new ExamplePreviewDialog(context);
		imageLoader = ImageLoader.getInstance();
		confirmButton.setText("完成");
		confirmButton.setOnClickListener(this);
		exampleImageView.setOnClickListener(this);
		exampleReverseImageView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		frontImageView.setOnClickListener(this);
		reverseImageView.setOnClickListener(this);
		photoPickDialog = new PhotoPickDialog(context, new PhotoPickDialog.PhotoPickDialogListener() {

			@Override
			public void onDialogTopButtonClick(PhotoPickDialog dialog, View v) {
				// 拍照
				Util.takePhoto((Activity) context, REQUEST_TAKE_PHOTO,
						createImageFile());
				if (photoPickDialog.isShowing()) {
					photoPickDialog.dismiss();
				}
			}

			@Override
			public void onDialogBottomButtonClick(PhotoPickDialog dialog,
					View v) {
				// The gallery path creates no file; the chosen image's path is resolved from its
				// URI in onActivityResult.
				Util.selectPhoto((Activity) context, REQUEST_SELECT_PHOTO);
				// 相册
				if (photoPickDialog.isShowing()) {
					photoPickDialog.dismiss();
				}
			}
		});
		photoPickDialog.setTopButtonText("拍照");
		photoPickDialog.setBottomButtonText("从手机相册选择");
		// Picks the title and example thumbnails per type; a type outside 0 to 3 leaves the
		// layout's own defaults.
		switch (doctorType) {
		case 0:
			// 执业医生
			titleView.setText("请上传您的执业医师资格证");
			exampleImageView.setImageResource(R.drawable.ic_example_doctor_0);
			exampleReverseImageView
					.setImageResource(R.drawable.ic_example_doctor_1);
			break;
		case 1:
			// 健康管理师
			titleView.setText("请上传您的健康管理师资格证");
			exampleImageView
					.setImageResource(R.drawable.ic_example_healthy_manager_0);
			exampleReverseImageView
					.setImageResource(R.drawable.ic_example_healthy_manager_1);
			break;
		case 2:
			// 执业药师
			titleView.setText("请上传您的执业药师资格证");
			exampleImageView.setImageResource(R.drawable.ic_example_drug_doctor_0);
			exampleReverseImageView
					.setImageResource(R.drawable.ic_example_drug_doctor_1);
			break;
		case 3:
			// 心理咨询师
			titleView.setText("请上传您的心理咨询师资格证");
			exampleImageView.setImageResource(R.drawable.ic_example_psychology_0);
			exampleReverseImageView
					.setImageResource(R.drawable.ic_example_psychology_1);
			break;
		}
	}

	private File createImageFile() {
		// Names carry millisecond precision, so a capture at 9:05:03.042 gets a name ending in
		// _090503042.jpg and two shots taken in different milliseconds never share a file.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
		String filename = sdf.format(new Date()) + ".jpg";
		// Stores the new file and its path in the fields of whichever slot is current, so the
		// later result is matched to the same slot.
		if (currentImageView.equals(frontImageView)) {
			photoFile = new File(constants.imageCacheFile, filename);
			photoPath = photoFile.getAbsolutePath();
			return photoFile;
		} else {
			reversePhotoFile = new File(constants.imageCacheFile, filename);
			reversePhotoPath = reversePhotoFile.getAbsolutePath();
			return reversePhotoFile;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_TAKE_PHOTO) {
			// Result code is RESULT_OK only if the user captures an Image
			if (resultCode == Activity.RESULT_OK) {
				if (currentImageView.equals(frontImageView)) {
					// The load starts only when the capture file exists on disk and its path is
					// non-empty; otherwise the slot is left unchanged.
					if (photoFile != null && photoFile.exists()
							&& !Util.isEmpty(photoPath)) {
						// Loading is asynchronous, so the listener's callbacks run after
						// onActivityResult has returned.
						imageLoader.loadImage("file://" + photoPath,
								new ImageSize(480,800),constants.optionsNoStubBiger, new SimpleImageLoadingListener() {

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										super.onLoadingFailed(imageUri, view, failReason);
										((ImageView)view).setImageResource(R.drawable.ic_add);
										photoFile = null;
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										// For a source named IMG_1.jpg the copy is sIMG_1.jpg in
										// the cache directory; the name must be read before
										// photoFile is cleared on the next line.
										licenceFile = new File(constants.imageCacheFile , "s" + photoFile.getName()); // 存储在s+原始图片名称
										photoFile = null;
										FileOutputStream out;
										try {
											out = new FileOutputStream(licenceFile);
											// Re-encodes the decoded bitmap as JPEG at quality 90,
											// so the returned file holds the scaled image rather
											// than the original bytes.
											loadedImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
										    out.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
										// The preview is replaced only when a bitmap was actually
										// delivered.
										if(loadedImage!=null){
												frontImageView.setImageBitmap(loadedImage);
										}
									}
							
					});
					}
				} else {
					// Mirrors the front branch, using the reverse fields and writing
					// licenceReverseFile.
					if (reversePhotoFile != null && reversePhotoFile.exists()
							&& !Util.isEmpty(reversePhotoPath)) {
						
						imageLoader.loadImage("file://" + reversePhotoPath,
								new ImageSize(480,800),constants.optionsNoStubBiger, new SimpleImageLoadingListener() {

							
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										// Same naming rule as the front copy: "s" plus the source
										// name, read before reversePhotoFile is cleared.
										licenceReverseFile = new File(constants.imageCacheFile , "s" + reversePhotoFile.getName()); // 存储在s+原始图片名称
										reversePhotoFile=null;
										FileOutputStream out;
										try {
											out = new FileOutputStream(licenceReverseFile);
											loadedImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
										    out.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
										if(loadedImage!=null){
												reverseImageView.setImageBitmap(loadedImage);
										}
									}
									
									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										super.onLoadingFailed(imageUri, view, failReason);
										((ImageView)view).setImageResource(R.drawable.ic_add);
										reversePhotoFile = null;
									}

							
					});
					}
				}
			} else {
				// 图片不成功时，应该删除图片
				if (currentImageView.equals(frontImageView)) {
					// A cancelled or failed capture removes the file that createImageFile named
					// for the front slot.
					ImageUtil.deleteTempFile(photoPath);
				} else {
					ImageUtil.deleteTempFile(reversePhotoPath);
				}
			}
		}
		// The gallery result carries a content URI, which is turned into a filesystem path; an
		// empty path means nothing is loaded.
		if (requestCode == REQUEST_SELECT_PHOTO) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					if (currentImageView.equals(frontImageView)) {
						photoPath = UriUtils.getRealPathFromURI(context, uri);
						if (!Util.isEmpty(photoPath)) {
							// photoFile is set so that the load callback can derive the copy's
							// name from the gallery file.
							photoFile = new File(photoPath);
							imageLoader.loadImage("file://" + photoPath,
									new ImageSize(480,800),constants.optionsNoStubBiger, new SimpleImageLoadingListener() {

									
										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											super.onLoadingComplete(imageUri, view, loadedImage);
											licenceFile = new File(constants.imageCacheFile , "s" + photoFile.getName()); // 存储在s+原始图片名称
											photoFile=null;
											FileOutputStream out;
											try {
												out = new FileOutputStream(licenceFile);
												loadedImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
											    out.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
											if(loadedImage!=null){
												frontImageView.setImageBitmap(loadedImage);
											}
										}
										
										@Override
										public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
											super.onLoadingFailed(imageUri, view, failReason);
											((ImageView)view).setImageResource(R.drawable.ic_add);
											photoFile = null;
										}
								
						});
						// Cleared right after the load is queued; the callbacks rely on photoFile,
						// not photoPath.
						photoPath = null;
						}
					} else {
						reversePhotoPath = UriUtils.getRealPathFromURI(context,
								uri);
						if (!Util.isEmpty(reversePhotoPath)) {
							// The reverse slot follows the same steps as the front, with the
							// results kept in the reverse fields.
							reversePhotoFile = new File(reversePhotoPath);
							imageLoader.loadImage("file://" + reversePhotoPath,
									new ImageSize(480,800),constants.optionsNoStubBiger, new SimpleImageLoadingListener() {

								
										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											super.onLoadingComplete(imageUri, view, loadedImage);
											licenceReverseFile = new File(constants.imageCacheFile , "s" + reversePhotoFile.getName()); // 存储在s+原始图片名称
											reversePhotoFile=null;
											FileOutputStream out;
											try {
												out = new FileOutputStream(licenceReverseFile);
												loadedImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
											    out.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
											if(loadedImage!=null){
													reverseImageView.setImageBitmap(loadedImage);
											}
										}
										
										@Override
										public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
											super.onLoadingFailed(imageUri, view, failReason);
											((ImageView)view).setImageResource(R.drawable.ic_add);
											reversePhotoFile = null;
										}
								
							});
						// Cleared once the load is queued, as on the front side.
						reversePhotoPath = null;
						}
					}
				}
			} else {
				// A cancelled pick or a missing intent deletes whatever path the current slot
				// still holds.
				if (currentImageView.equals(frontImageView)) {
					ImageUtil.deleteTempFile(photoPath);
				} else {
					ImageUtil.deleteTempFile(reversePhotoPath);
				}
			}
		}
		// Called after the local handling so the base class also sees every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void rightBtnAction() {
	}

	@Override
	public void onClick(View v) {
		if (v == confirmButton) {
			// Both copies must be non-null and present on disk before the result is sent.
			if (licenceFile != null&&licenceFile.exists()&&licenceReverseFile != null&&licenceReverseFile.exists()) {
				Intent intent = new Intent();
				// File is Serializable, so the caller reads these extras as serializable values
				// under these two keys.
				intent.putExtra("licence_file", licenceFile);
				intent.putExtra("licence_reverse_file", licenceReverseFile);
				// RESULT_OK with both files is the only result this activity sets; finishing
				// through back sends no result.
				setResult(Activity.RESULT_OK, intent);
				this.finish();
			}else{
				// With neither side chosen, one general message is shown; otherwise each null side
				// gets its own message.
				if(licenceFile == null && licenceReverseFile == null){
					SnackbarManager.show(Snackbar.with(context).text("您还未选择需要上传的相关证件").
							textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).
							position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
				}else{
					if(licenceFile == null){
						SnackbarManager.show(Snackbar.with(context).text("请选择需要上传的执业证").
								textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).
								position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
					}
					// Checked separately from the front, so when both checks apply both messages
					// are queued.
					if(licenceReverseFile == null){
						SnackbarManager.show(Snackbar.with(context).text("请选择需要上传的执业证(反面)").
								textColor(Color.parseColor("#ffffffff")).color(Color.parseColor("#82d997")).duration(Snackbar.SnackbarDuration.LENGTH_SHORT).
								position(Snackbar.SnackbarPosition.BOTTOM).backgroundDrawable(R.drawable.shape_green_none_corners_border));
					}
				}
			}
		} else if (v == backButton) {
			finish();
		} else if (v == frontImageView) {
			// The slot must be recorded before the dialog opens, because the camera file and the
			// result routing both read it.
			currentImageView = frontImageView;
			// The isShowing check keeps a second tap from reopening a dialog that is already
			// visible.
			if (!photoPickDialog.isShowing()) {
				photoPickDialog.show();
			}
		} else if (v == reverseImageView) {
			currentImageView = reverseImageView;
			if (!photoPickDialog.isShowing()) {
				photoPickDialog.show();
			}
		}else if(v ==exampleImageView){
			//示范打开
			if(!examplePreviewDialog.isShowing()){
				// The preview toggles: it opens with the front example for the current type, and a
				// tap while it is visible closes it; a type outside 0 to 3 keeps the previously
				// set URL.
				switch (doctorType) {
				case 0:
					// 执业医生
					examplePreviewDialog.setDisplayUrl("drawable://2130837627");
					break;
				case 1:
					// 健康管理师
					examplePreviewDialog.setDisplayUrl("drawable://2130837631");
					break;
				case 2:
					// 执业药师
					examplePreviewDialog.setDisplayUrl("drawable://2130837629");
					break;
				case 3:
					// 心理咨询师
					examplePreviewDialog.setDisplayUrl("drawable://2130837633");
					break;
				}
				// Shown even when no case matched, in which case the dialog displays whatever URL
				// it already holds.
				examplePreviewDialog.show();
			}else{
				examplePreviewDialog.dismiss();
			}
		}else if(v ==exampleReverseImageView){
			//示范打开
			if(!examplePreviewDialog.isShowing()){
				// Same toggle as the front example, but it loads the reverse-side example for the
				// current type.
				switch (doctorType) {
				case 0:
					// 执业医生
					examplePreviewDialog.setDisplayUrl("drawable://2130837628");
					break;
				case 1:
					// 健康管理师
					examplePreviewDialog.setDisplayUrl("drawable://2130837632");
					break;
				case 2:
					// 执业药师
					examplePreviewDialog.setDisplayUrl("drawable://2130837630");
					break;
				case 3:
					// 心理咨询师
					examplePreviewDialog.setDisplayUrl("drawable://2130837634");
					break;
				}
				// As on the front side, the dialog opens even when no case set a new URL.
				examplePreviewDialog.show();
			}else{
				examplePreviewDialog.dismiss();
			}
		}
	}
}
