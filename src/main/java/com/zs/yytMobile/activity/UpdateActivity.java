/*
 * Checks for a newer app version when the confirm button is pressed. checkAppUpdate posts to the
 * version endpoint, and parseResponse turns a resultCode 0 reply into an UpdateBean. onSuccess
 * then points constants.apkSavePath at the advertised file name and compares version codes. A
 * newer server version opens UpdateDialog; otherwise it deletes the saved APK, clears the download
 * manager's entries and reports that the app is up to date. is_force_update keeps the last reply's
 * flag so that onResume checks again when it is 0, and onDestroy cancels pending requests for this
 * context.
 */
package com.zs.yytMobile.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.UpdateBean;
import com.zs.yytMobile.update.DownloadManager;
import com.zs.yytMobile.update.DownloadService;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.view.UpdateDialog;

import java.io.File;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import thirdpart.xutils.exception.DbException;

public class UpdateActivity  extends BaseActivity implements View.OnClickListener{
    private Button update_btn_confirm;
    private Context context;
    private ImageButton update_img_btn_back;
    /**
     * -1 until a successful check stores the server's flag; onResume repeats the check only while
     * it is 0.
     */
    private int is_force_update = -1;
    private UpdateDialog updateDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_update);
        context = this;
        getWidget();
        initWidget();
    }

    private void getWidget() {
        update_btn_confirm = (Button) findView(R.id.update_btn_confirm);
        update_img_btn_back = (ImageButton) findView(R.id.update_img_btn_back);
    }

    private void initWidget() {
        // The label shows phone_info_map's value at key 11 after the current-version caption.
        update_btn_confirm.setText("升级最新版本(当前版本:" + app.constants.phone_info_map.get("11") + ")");
        update_btn_confirm.setOnClickListener(this);
        update_img_btn_back.setOnClickListener(this);
    }

    @Override
    protected void leftBtnAction() {
        finish();
    }

    @Override
    protected void rightBtnAction() {

    }

    @Override
    protected void onDestroy() {
        // Cancels this context's pending requests so no response handler touches the views of a
        // destroyed activity.
        HttpUtil.cancelHttpRequests(context,true);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Only after a reply has set the flag to 0 does returning to this screen trigger another
        // check; the first check always comes from the button.
        if (is_force_update == 0) {
           checkAppUpdate();
        }
        super.onResume();
    }

    private void checkAppUpdate() {
        RequestParams params = new RequestParams();
        HttpUtil.post(context, "interf/versioninterf/versioninterf!selectNewVersion.a", params, new BaseJsonHttpResponseHandler<UpdateBean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UpdateBean response) {
                // Undoes the disable done in onClick; onFailure does the same, so the button is
                // re-enabled on either outcome.
                update_btn_confirm.setEnabled(true);
                closeWait();
                if (!Util.isEmpty(rawJsonResponse)) {
                    int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                    // response is null whenever parseResponse saw a failure, an empty body or a
                    // nonzero resultCode, so both conditions are tested.
                    if (code == 0 && response != null) {
                        String apk_name = response.getApkname();
                        if (!Util.isEmpty(apk_name)) {
                            // getName keeps only the last path segment, e.g. a/b/yyt.apk becomes
                            // yyt.apk; "." and ".." are discarded, so only a plain file name is
                            // put after the save directory.
                            apk_name = new File(apk_name).getName();
                            if (apk_name.equals(".") || apk_name.equals("..")) {
                                apk_name = null;
                            }
                        }
                        if (Util.isEmpty(apk_name)) {
                            // An empty name falls back to yytMobile.apk. The part after the last
                            // '/' is replaced, e.g. /x/dl/old.apk becomes /x/dl/yytMobile.apk; the
                            // contains test, a substring match, skips the rewrite when the name is
                            // already there.
                            if (!constants.apkSavePath.contains("yytMobile.apk")) {
                                constants.apkSavePath = constants.apkSavePath.substring(0, constants.apkSavePath.lastIndexOf('/') + 1) + "yytMobile.apk";
                            }
                        } else {
                            if (!constants.apkSavePath.contains(apk_name)) {
                                constants.apkSavePath = constants.apkSavePath.substring(0, constants.apkSavePath.lastIndexOf('/') + 1) + apk_name;
                            }
                        }
                        // Stored for onResume.
                        is_force_update = response.getIsforceupdate();
                        // Both version codes are parsed as ints; a non-numeric value throws
                        // NumberFormatException out of this handler.
                        int server_version_code = Integer.valueOf(response.getVersioncode());
                        int current_version_code = Integer.valueOf(app.constants.phone_info_map.get("10"));
                        // Example: installed 5 and server 7 shows the dialog; installed 7 or
                        // higher takes the up-to-date branch.
                        if (current_version_code < server_version_code) {
                            // One dialog is created lazily and reused, receiving fresh data on
                            // each check.
                            if (updateDialog == null) {
                                updateDialog = new UpdateDialog(context);
                            }
                            updateDialog.setData(response);
                            updateDialog.show();
                        }else{
                            // Already current, so any APK left at apkSavePath from an earlier
                            // download is removed.
                            File apk = new File(constants.apkSavePath);
                            if (apk.exists()) {
                                apk.delete();
                            }
                            DownloadManager downloadManager = DownloadService.getDownloadManager(context);
                            if (downloadManager.getDownloadInfoListCount() > 0) {
                                // Runs as many times as there were entries at the start and always
                                // removes index 0, because the list shifts after each removal. A
                                // DbException is printed and the loop moves on.
                                for (int i = downloadManager.getDownloadInfoListCount(); i > 0; i--) {
                                    try {
                                        downloadManager.removeDownload(0);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            SnackbarManager.show(
                                    Snackbar.with(context)
                                            .text("您已经是最新版本了!") // text to display
                                            .textColor(Color.parseColor("#ffffffff"))
                                            .color(Color.parseColor("#82d997"))
                                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                            .position(Snackbar.SnackbarPosition.BOTTOM)
                                            .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                            );
                        }

                    }else{
                        // Reached when resultCode is nonzero or no bean was parsed; it shows the
                        // same network-error message as a failed request.
                        SnackbarManager.show(
                                Snackbar.with(context)
                                        .text(constants.netWorkError) // text to display
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                        );
                    }
                }else{
                    // An empty reply body is also reported as a network error.
                    SnackbarManager.show(
                            Snackbar.with(context)
                                    .text(constants.netWorkError) // text to display
                                    .textColor(Color.parseColor("#ffffffff"))
                                    .color(Color.parseColor("#82d997"))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                    .position(Snackbar.SnackbarPosition.BOTTOM)
                                    .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                    );
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UpdateBean errorResponse) {
                update_btn_confirm.setEnabled(true);
                closeWait();
                SnackbarManager.show(
                        Snackbar.with(context)
                                .text(constants.netWorkError) // text to display
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                );
            }

            @Override
            protected UpdateBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Parses only successful, non-empty replies whose resultCode is 0, taking the bean
                // from resultObj; every other case returns null, which onSuccess checks for.
                if (!isFailure) {
                    if (!Util.isEmpty(rawJsonData)) {
                        int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                        if (code == 0) {
                            return JsonUtil.parserObject(rawJsonData, "resultObj", UpdateBean.class);
                        }
                    }
                }
                return null;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored for both buttons.
        if (!Util.isFastDoubleClick()) {
            if (v == update_btn_confirm) {
                // The wait dialog and disabled button stay until onSuccess or onFailure closes and
                // re-enables them, so a second request cannot start meanwhile.
                showWait(true, "正在检查版本信息,请稍等...");
                update_btn_confirm.setEnabled(false);
                checkAppUpdate();
            }else if(v == update_img_btn_back){
                finish();
            }
        }
    }
}
