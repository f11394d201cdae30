/*
 * Shows an app-update dialog filled from an UpdateBean, and on confirm either installs an
 * already-downloaded APK or starts or resumes a download through the shared DownloadManager.
 * Download progress is mirrored into the dialog's number bar and into an ongoing notification.
 * setData must run before the update button is pressed, because it sets serverFileSize,
 * downloadUrl and isforce and picks up any saved DownloadInfo at list index 0. onClick builds the
 * notification before the download callbacks can call refresh, which reads both mNotification and
 * downloadInfo. Dismissing the dialog backs up the download list, so a partial download can be
 * found again later.
 */
package com.zs.yytMobile.view;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.yytMobile.Constants;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.DownloadInfo;
import com.zs.yytMobile.bean.UpdateBean;
import com.zs.yytMobile.update.DownloadManager;
import com.zs.yytMobile.update.DownloadService;
import com.zs.yytMobile.util.ApkUtil;
import com.zs.yytMobile.util.CleanCacheUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.util.log.Logger;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.daimajia.numberprogressbar.OnProgressBarListener;

import java.io.File;
import java.lang.ref.WeakReference;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import thirdpart.xutils.exception.DbException;
import thirdpart.xutils.exception.HttpException;
import thirdpart.xutils.http.HttpHandler;
import thirdpart.xutils.http.ResponseInfo;
import thirdpart.xutils.http.callback.RequestCallBack;

public class UpdateDialog extends Dialog implements OnProgressBarListener, View.OnClickListener, DialogInterface.OnDismissListener {

	/**
	 * One id is used for every notify and cancel call, so each progress update replaces the same
	 * notification instead of adding a new one.
	 */
	private static final int NOTIFY_ID = 0;
	private Notification mNotification;
	private Context context;
	private Constants constants;
	/**
	 * Set in setData: 1 lets the user skip the update. Any other value blocks the back key, but
	 * only 0 keeps the not-now button from dismissing.
	 */
	private int isforce ;
	private TextView dialog_update_tv_version_name_new ;
	private TextView dialog_update_tv_version_name_current ;
	private TextView dialog_update_tv_version_size ;
	private ExpandableTextView dialog_update_tv_update_content ;
	private NumberProgressBar progressBar ;
	private Button dialog_update_btn_update_immediately ;
	private Button dialog_update_btn_update_not_now ;
	private NotificationManager mNotificationManager;
	
	/**
	 * Server-reported size of the APK, compared for exact equality with the local file length. It
	 * stays 0 when the bean has no size.
	 */
	private double serverFileSize ;
	private DownloadManager downloadManager ;
	private DownloadInfo downloadInfo;
	private String downloadUrl ;
	
	/**
	 * The notification manager and Constants must be set before initDialog, which reads the device
	 * width and height from constants.
	 */
	public UpdateDialog(Context context) {
		super(context,R.style.DialogNoTransparent);
		this.context = context ;
		this.mNotificationManager = (NotificationManager)  context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.constants = Constants.instance(context);
		initDialog();
	}

	private void initDialog(){
		setContentView(R.layout.dialog_update);
		setCanceledOnTouchOutside(false);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// For example, device_w 1080 gives a width of 972 px, and device_h 1920 gives a height of
		// 960 px.
		lp.width =(int) (constants.device_w*0.9); // 宽度
		lp.height = constants.device_h/2; // 高度
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);

		dialog_update_tv_version_name_new = (TextView)findViewById(R.id.dialog_update_tv_version_name_new);
		dialog_update_tv_version_name_current = (TextView)findViewById(R.id.dialog_update_tv_version_name_current);
		dialog_update_tv_version_size = (TextView)findViewById(R.id.dialog_update_tv_version_size);
		dialog_update_tv_update_content = (ExpandableTextView)findViewById(R.id.dialog_update_tv_update_content);
		progressBar = (NumberProgressBar)findViewById(R.id.dialog_update_numberbar);
		progressBar.setOnProgressBarListener(this);

		dialog_update_btn_update_immediately = (Button)findViewById(R.id.dialog_update_btn_update_immediately);
		dialog_update_btn_update_not_now = (Button)findViewById(R.id.dialog_update_btn_update_not_now);
		dialog_update_btn_update_immediately.setOnClickListener(this);
		dialog_update_btn_update_not_now.setOnClickListener(this);

		// setData and onClick both dereference this manager without a null check.
		downloadManager = DownloadService.getDownloadManager(context);
		setOnDismissListener(this);
	}
	public void  setData(UpdateBean updateBean){
		String versionname = updateBean.getVersionname(); // 版本名称
		String versionsize = updateBean.getVersionsize(); // 版本大小
		String versiondesc = updateBean.getVersiondesc(); // 版本描述
		String current_version_name = constants.phone_info_map.get("11");
		if(!Util.isEmpty(versionname)){
			dialog_update_tv_version_name_new.setText(versionname);
		} else {
			dialog_update_tv_version_name_new.setText("");
		}
		if(!Util.isEmpty(current_version_name)){
			dialog_update_tv_version_name_current.setText(current_version_name);
		} else {
			dialog_update_tv_version_name_current.setText("");
		}

		if(!Util.isEmpty(versionsize)){
			// A non-numeric size string makes Double.valueOf throw NumberFormatException out of
			// setData.
			serverFileSize = Double.valueOf(versionsize);
			dialog_update_tv_version_size.setText(CleanCacheUtil.getFormatSize(serverFileSize));
		} else {
			dialog_update_tv_version_size.setText("");
		}
		if(!Util.isEmpty(versiondesc)){
			dialog_update_tv_update_content.setText(versiondesc);
		} else {
			dialog_update_tv_update_content.setText("");
		}

		isforce = updateBean.getIsforceupdate() ; // 1,可选择不升级 0,必须升级
		if(isforce == 1){//可选择不升级
			setCancelable(true); //返回键可以消失
		} else {//必须升级
			setCancelable(false);
		}
		String temp = updateBean.getVersionurl();
		// With no URL the dialog is dismissed, but the rest of setData still runs and downloadUrl
		// keeps its previous value.
		if(Util.isEmpty(temp)){
			Toast.makeText(context, "数据出错!", Toast.LENGTH_SHORT).show();
			dismiss();
		} else {
			downloadUrl = "http://update.example/files/" + temp ;
		}

		//DownloadInfo 看看是否有未下载完成的apk
		File apk = new File(constants.apkSavePath);
		Logger.e(constants.apkSavePath);
		Logger.e(serverFileSize+"And"+apk.length());
		Logger.e("exists"+apk.exists());
		// The comparison is exact. A size "1048576" becomes 1048576.0, which equals an
		// apk.length() of 1048576, so the button offers to install instead of to download.
		if(apk.exists() && serverFileSize==apk.length()){//如果apk存在并且服务器的大小跟apk一样
			Logger.e(serverFileSize+"And"+apk.length());
			dialog_update_btn_update_immediately.setText("去安装");

		}
		dialog_update_btn_update_immediately.setEnabled(true);//按钮可点击

		// Only the first entry of the manager's list is treated as this update. Its saved progress
		// is shown as a percentage, for example 512000 of 2048000 gives 25.
		if (downloadManager.getDownloadInfoListCount() > 0) {
			downloadInfo = downloadManager.getDownloadInfo(0);
			//设置进度

			if(downloadInfo.getFileLength()>0){
				progressBar.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
			}  else {
				progressBar.setProgress(0);
			}


		}
	}

	@Override
	public void onProgressChange(int current, int max) {

	}
	/**
	 * 停止下载
	 */
	private void stopService(){
		if(Util.isServiceRunning(DownloadService.class, context)){
			Intent intent = new Intent() ;
			intent.setAction("download.service.action");
			intent.setPackage(context.getPackageName());
			context.stopService(intent);
		}
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			if (downloadManager != null) {
				downloadManager.backupDownloadInfoList();
			}
		} catch (DbException e) {
			Logger.e(e.getMessage(), e);
		}
	}
	@Override
	public void onClick(View v) {
		if(v == dialog_update_btn_update_immediately){
			// Disabling the button first stops a second click from starting another download. It
			// is re-enabled in the DbException catch below, or by refresh after a failure or a bad
			// install path.
			dialog_update_btn_update_immediately.setEnabled(false);
			dialog_update_btn_update_immediately.setText("正在更新");
			try {
			//比较本地apk与服务器文件的大小
				File apk = new File(constants.apkSavePath);
				if(apk.exists()){//如果本地apk存在
					// A complete local APK is installed directly. The notification is cancelled
					// and the service is stopped first, so no download keeps running.
					if(serverFileSize == apk.length()){//如果apk存在并且服务器的大小跟apk一样
						mNotificationManager.cancel(NOTIFY_ID);
						stopService();
						ApkUtil.installApk(context,apk);
						dismiss();
					} else {//假如不相等
						if(downloadInfo !=null){//存在downloadInfo
							HttpHandler.State state = downloadInfo.getState();
							// Every state, including SUCCESS, resumes the existing record with a
							// fresh callback. A DbException is logged and rethrown, so the outer
							// catch restores the button.
							switch (state){
								case STARTED://已经开始
								case LOADING://下载中
									try {
										downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
									} catch (DbException e) {
										Logger.e(e.getMessage(), e);
										throw e;
									}

									break;
								case FAILURE:
									//resume 断点下载
									try {
										downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
									} catch (DbException e) {
										Logger.e(e.getMessage(), e);
										throw e;
									}
									break;
								case SUCCESS:
										try {
											downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
										} catch (DbException e) {
											Logger.e(e.getMessage(), e);
											throw e;
										}
									break;
								default:
									try {
										downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
									} catch (DbException e) {
										Logger.e(e.getMessage(), e);
										throw e;
									}
									break;
							}
						} else {//假如没有downloadinfo 删除本地文件
							// Without a saved record, the leftover file is deleted so the new
							// download does not start from mismatched bytes.
							apk.delete();
							downloadManager.addNewDownload(downloadUrl, "用药通",
									constants.apkSavePath,
									true, false,
									null);

							// The new download is assumed to sit at index 0, the same slot setData
							// reads.
							downloadInfo = downloadManager.getDownloadInfo(0);
						}

						if(downloadInfo !=null){
							// If the manager's wrapping callback has no base callback,
							// DownloadRequestCallBack is installed so that progress reaches
							// refresh. The progress bar is passed only as a weak reference in the
							// user tag.
							HttpHandler<File> handler = downloadInfo.getHandler();
							if (handler != null) {
								RequestCallBack<File> callBack = handler.getRequestCallBack();
								if (callBack instanceof DownloadManager.ManagerCallBack) {
									DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
									if (managerCallBack.getBaseCallBack() == null) {
										managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
									}
								}
								callBack.setUserTag(new WeakReference<NumberProgressBar>(progressBar));
							}
						}

						// This creates mNotification, whose contentView refresh writes into on
						// each callback.
						setUpNotification();
					}

				} else {//如果不存在本地

					Logger.e(downloadUrl);
					downloadManager.addNewDownload(downloadUrl, "用药通",
							constants.apkSavePath,
							true, false,
							null);

					downloadInfo = downloadManager.getDownloadInfo(0);
					if (downloadInfo != null) {
						HttpHandler<File> handler = downloadInfo.getHandler();
						if (handler != null) {
							RequestCallBack<File> callBack = handler.getRequestCallBack();
							if (callBack instanceof DownloadManager.ManagerCallBack) {
								DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
								if (managerCallBack.getBaseCallBack() == null) {
									managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
								}
							}
							callBack.setUserTag(new WeakReference<NumberProgressBar>(progressBar));
						}
					}

					setUpNotification();
				}


			} catch (DbException e) {
				mNotificationManager.cancel(NOTIFY_ID);
				dialog_update_btn_update_immediately.setEnabled(true);
				dialog_update_btn_update_immediately.setText("立即更新");
				Logger.e(e.getMessage(), e);
			}

		} else if(v == dialog_update_btn_update_not_now){
			// For a forced update, the user only sees a snackbar and the dialog stays open.
			if(isforce == 0){//必须升级
				SnackbarManager.show(
						Snackbar.with(context) // context
								.text("必须更新!") // text to display
			    		.textColor(Color.parseColor("#ffffffff"))
			    		 .color(Color.parseColor("#82d997"))
				.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
				.position(Snackbar.SnackbarPosition.BOTTOM)
				.backgroundDrawable(R.drawable.shape_green_none_corners_border));
			} else {
				dismiss();
			}

		}
	}


	/**
	 * 下载回调 不同状态
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {
		private void refreshState() {
			UpdateDialog.this.refresh();
		}

		@Override
		public void onStart() {
			Logger.e("onStart");
			refreshState();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			Logger.e("onLoading");
			refreshState();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			Logger.e("onSuccess");
			refreshState();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Logger.e("onFailure");
			refreshState();

		}

		@Override
		public void onCancelled() {
			Logger.e("onCancelled");
			refreshState();
		}
	}
	/**
	 * 刷新下载进度与通知，并按下载状态处理
	 */
	public void refresh(){
		Logger.e(downloadInfo.toString()+"string");
		if(downloadInfo.getFileLength()>0){
			// For example, 750000 of 1500000 bytes gives 50, shown as "50%" and as 50 of 100 on
			// the notification bar.
			int progress = (int)(downloadInfo.getProgress() * 100 / downloadInfo.getFileLength());
			progressBar.setProgress(progress);

			RemoteViews contentview = mNotification.contentView;
			contentview.setTextViewText(R.id.tv_progress, progress + "%");
			contentview.setProgressBar(R.id.progressbar, 100, progress, false);
		} else {
			progressBar.setProgress(0);
			RemoteViews contentview = mNotification.contentView;
			contentview.setTextViewText(R.id.tv_progress, 0 + "%");
			contentview.setProgressBar(R.id.progressbar, 100, 0, false);
		}


		Logger.e(downloadInfo.getProgress()+"Progress");
		HttpHandler.State state = downloadInfo.getState();
		switch (state){
			case STARTED://已经开始
			case LOADING://下载中
				// Posting again with the same id pushes the changed RemoteViews to the visible
				// notification.
				mNotificationManager.notify(NOTIFY_ID, mNotification);
			break;

			case CANCELLED:

				mNotificationManager.cancel(NOTIFY_ID);
				stopService();
				break;
			// On success, the APK is installed from the path stored in the record. An empty path
			// removes the record and returns the dialog to its idle state.
			case SUCCESS:
				mNotificationManager.cancel(NOTIFY_ID);
				stopService();
				//检查下载路径是否有效
				String path = downloadInfo.getFileSavePath();
				if (!Util.isEmpty(path)) {
					ApkUtil.installApk(context,path);
					dismiss();
				} else {
					SnackbarManager.show(
							Snackbar.with(context) // context
									.text("安装文件有误") // text to display
                    .textColor(Color.parseColor("#ffffffff"))
                    .color(Color.parseColor("#82d997"))
							.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
							.position(Snackbar.SnackbarPosition.BOTTOM)
							.backgroundDrawable(R.drawable.shape_green_none_corners_border));
					try {
						downloadManager.removeDownload(downloadInfo);
					} catch (DbException e) {
						Logger.e(e.getMessage(), e);
					}

					progressBar.setProgress(0);
					dialog_update_btn_update_immediately.setEnabled(true);
					dialog_update_btn_update_immediately.setText("立即更新");
				}
				break;
			// After a failure, the record is removed and the button is re-enabled with its
			// original text, so a new click starts over.
			case FAILURE:
				mNotificationManager.cancel(NOTIFY_ID);
				stopService();
				SnackbarManager.show(
						Snackbar.with(context) // context
								.text("下载失败") // text to display
						.textColor(Color.parseColor("#ffffffff"))
                    .color(Color.parseColor("#82d997"))
						.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
						.position(Snackbar.SnackbarPosition.BOTTOM)
						.backgroundDrawable(R.drawable.shape_green_none_corners_border));
				try {
					downloadManager.removeDownload(downloadInfo);
				} catch (DbException e) {
					Logger.e(e.getMessage(), e);
				}
				progressBar.setProgress(0);
				dialog_update_btn_update_immediately.setEnabled(true);
				dialog_update_btn_update_immediately.setText("立即更新");
				break;
			default:
				// Any other state just keeps the notification showing its current progress.
				mNotificationManager.notify(NOTIFY_ID, mNotification);
				break;
		}
	}

	/**
	 * 设置通知
	 */
	private void setUpNotification(){
		int icon = R.drawable.ic_logo;

		CharSequence tickerText = "开始下载";

		long when = System.currentTimeMillis();

		mNotification = new Notification.Builder(context)
				.setSmallIcon(icon)
				.setTicker(tickerText)
				.setWhen(when)
				.build();
		// This assignment replaces whatever flags the builder set, leaving only the ongoing flag,
		// which keeps the notification from being swiped away.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.download_notification_layout);
			contentView.setTextViewText(R.id.name, "正在下载最新版本...");
		// The custom view is attached after build(), so the builder's default content is replaced
		// by this layout.
		mNotification.contentView  = contentView ;

		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}

}
