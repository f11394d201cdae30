/*
 * Shows a doctor business card for sharing. onCreate reads the doctorid extra and loadDoctorInfo
 * posts a request; when the parsed result has resultCode 0, showDoctorInfo fills in the avatar,
 * name, title, workplace and a QR code built from a URL that embeds doctorId. The click listener
 * on the share layout is attached only at the end of showDoctorInfo, so sharing works only after a
 * successful load. A tap hides the share layout, saves a PNG screenshot of the activity and passes
 * it to StringUtil.shareMsg, and onResume shows the layout again. The avatar load reports back
 * through the ImageLoadingListener callbacks, which swap in a default image on failure.
 */
package com.zs.yytMobile.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.assist.FailReason;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import com.google.zxing.WriterException;
import com.zs.yytMobile.R;
import com.zs.yytMobile.bean.DoctorInfoBean;
import com.zs.yytMobile.util.AvatarUtils;
import com.zs.yytMobile.util.ImageUtil;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.ScreenShotUtils;
import com.zs.yytMobile.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class DoctorShareActivity extends BaseActivity
        implements View.OnClickListener, ImageLoadingListener {

    private Context context;
    /**
     * Stays null until onSuccess receives a parsed bean, and showDoctorInfo reads it without a
     * null check.
     */
    private DoctorInfoBean doctorInfo;
    /**
     * Taken from the intent, where -1 means the extra was absent; it is used only to build the
     * share URL.
     */
    private int doctorId;

    private ImageView qrCodeView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView doctorTypeView;
    private TextView workplaceView;
    private FrameLayout shareLayout;

    /**
     * Static, so every instance shares it and it holds the URL of the card shown most recently.
     */
    public static String shareUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_doctor_share);
        context = this;

        initViews();
        // The -1 default makes a missing extra end the activity with a toast instead of loading.
        doctorId = getIntent().getIntExtra("doctorid", -1);
        if (doctorId == -1) {
            Toast.makeText(this, "数据有误", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The wait dialog is closed by closeWait in both onSuccess and onFailure, so every
            // reply dismisses it.
            showWait(true, "正在获取医师资料...");
            loadDoctorInfo();
        }
    }

    /**
     * Needs doctorInfo to be set; onSuccess assigns it just before calling this. It also
     * overwrites the global app.avatar_path.
     */
    private void showDoctorInfo(){
        ImageLoader imageDisplayer = ImageLoader.getInstance();
        // The avatar comes from AvatarUtils and not from doctorInfo.
        app.avatar_path = AvatarUtils.getAvatarPath(context);
        if(app.avatar_path!=null && !app.avatar_path.equals("")){
            if(app.avatar_path.contains("http")){
                imageDisplayer.displayImage(app.avatar_path, avatarView,
                        constants.optionsCommonCircle,this);
            }else {
                imageDisplayer.displayImage("file://"+app.avatar_path, avatarView,
                        constants.optionsCommonCircle,this);
            }
        } else{
            avatarView.setImageResource(R.drawable.user_manager_img_defavatar);
        }

        String name = doctorInfo.getDoctorname();
        // Guards setText against a null name from the bean.
        name = StringUtil.isEmpty(name) ? "" : name;
        nameView.setText(name);

        int doctorType = doctorInfo.getDoctortype();
        // Values outside 0–3 match no case and leave the text view as the layout set it.
        switch (doctorType){
            case 0:
                doctorTypeView.setText("注册医师");
                break;
            case 1:
                doctorTypeView.setText("健康管理师");
                break;
            case 2:
                doctorTypeView.setText("执业药师");
                break;
            case 3:
                doctorTypeView.setText("心理咨询师");
                break;
        }

        String officeWorkspace = doctorInfo.getWorkplace();
        String hospital = doctorInfo.getHname();
        String office = doctorInfo.getDname();

        // Falls back to the hospital name only when workplace is empty; if both are empty the text
        // becomes "".
        if(StringUtil.isEmpty(officeWorkspace)){
            officeWorkspace = "";
            if(!StringUtil.isEmpty(hospital)){
                officeWorkspace += hospital;
            }
        }

        // Only type 0 gets the department prefix. Example: workplace empty, hname "H", dname "D",
        // type 0 gives "D|H"; the same data with type 1 gives "H".
        if(doctorType==0 && !StringUtil.isEmpty(office)){
            officeWorkspace = office+"|"+officeWorkspace;
        }
        workplaceView.setText(officeWorkspace);

        shareUrl = "http://www.doctorcard.example?doctorid="+doctorId;
        try {
            qrCodeView.setImageBitmap(ImageUtil.createQrCode(shareUrl));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        shareLayout.setOnClickListener(this);
    }

    @Override
    protected void rightBtnAction() {

    }

    @Override
    protected void leftBtnAction() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the GONE set in onClick, so the share layout reappears after returning from the
        // share screen.
        shareLayout.setVisibility(View.VISIBLE);
    }

    private void initViews(){
        shareLayout = (FrameLayout) findView(R.id.doctor_share_framelayout_share);
        qrCodeView = (ImageView) findView(R.id.doctor_share_img_qr_code);
        avatarView = (ImageView) findView(R.id.doctor_share_img_avatar);
        nameView = (TextView) findView(R.id.doctor_share_tv_name);
        doctorTypeView = (TextView) findView(R.id.doctor_share_tv_doctor_type);
        workplaceView = (TextView) findView(R.id.doctor_share_tv_office_workspace);
    }

    private void loadDoctorInfo(){
        RequestParams params = new RequestParams();
        // Both userid and doctoruserid carry the logged-in user's id; the doctorId from the intent
        // is not sent.
        params.put("userid", app.userBean.getUserid());
        params.put("doctoruserid", app.userBean.getUserid());
        params.put("token", app.userBean.getToken());
        HttpUtil.post(context, "interf/consultdoctor/consultdoctorAction!getDoctorInfoByUserid.a", params,
                new BaseJsonHttpResponseHandler<DoctorInfoBean>() {
                    @Override
                    protected DoctorInfoBean parseResponse(String resp, boolean isSimple)
                            throws Throwable {
                        return parseDoctorInfo(resp, isSimple);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String errorMsg, DoctorInfoBean t) {
                        closeWait();
                        // In BaseJsonHttpResponseHandler the third onSuccess argument is the raw
                        // response text, so it is read again here for resultCode.
                        if(!StringUtil.isEmpty(errorMsg)){
                            int resultCode = JsonUtil.getNoteInt(errorMsg, "resultCode");
                            // t is non-null only when parseDoctorInfo has already seen resultCode
                            // 0, so both checks must pass before the card is shown.
                            if(t != null && resultCode == 0){
                                doctorInfo = t;
                                showDoctorInfo();
                            }else{
                                SnackbarManager.show(Snackbar.with(context)
                                        .text(constants.netWorkError)
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(
                                                R.drawable.shape_green_none_corners_border));
                            }
                        }else {
                            SnackbarManager.show(Snackbar.with(context)
                                    .text(constants.netWorkError)
                                    .textColor(Color.parseColor("#ffffffff"))
                                    .color(Color.parseColor("#82d997"))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                    .position(Snackbar.SnackbarPosition.BOTTOM)
                                    .backgroundDrawable(
                                            R.drawable.shape_green_none_corners_border));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable error, String errorMsg,
                                          DoctorInfoBean t) {
                        closeWait();
                        SnackbarManager.show(Snackbar.with(context)
                                .text(constants.netWorkError)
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
     * Returns null when the flag is true, the text is empty, or resultCode is not 0. The library
     * sets this flag when it parses a failure body, so failure responses never yield a bean.
     */
    protected DoctorInfoBean parseDoctorInfo(String resp, boolean isSimple)
            throws Throwable {
        DoctorInfoBean doctorInfoBean = null;
        if (!isSimple && !StringUtil.isEmpty(resp)) {
            int resultCode = JsonUtil.getNoteInt(resp, "resultCode");
            if (resultCode == 0) {
                doctorInfoBean = JsonUtil.parserObject(resp,
                        "resultObj", DoctorInfoBean.class);
            }
        }
        return doctorInfoBean;
    }

    @Override
    public void onLoadingStarted(String s, View view) {

    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        // The fallback avatar depends on the logged-in user's isdoctor flag: 1 picks the doctor
        // default, anything else the user default.
        if(app.userBean.getIsdoctor()==1){
            avatarView.setImageResource(R.drawable.doctor_default_avatar);
        }else {
            avatarView.setImageResource(R.drawable.user_manager_img_defavatar);
        }
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }

    private File saveScreenshot(){
        // The timestamp goes down to milliseconds, so screenshots taken in different milliseconds
        // get different file names.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        String filename = format.format(new Date())+".png";

        File file = new File(constants.imageCacheFile, filename);
        // context holds this activity, so the cast always succeeds.
        Bitmap bitmap = ScreenShotUtils.takeScreenShot((Activity) context);
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();
            output.close();
        } catch (IOException e) {
            // A null return tells onClick that saving failed, and onClick then shows the failure
            // snackbar.
            file = null;
            e.printStackTrace();
        }
        return file;
    }

    @Override
    public void onClick(View view) {
        if(view == shareLayout){
            // hide the share button so it is not part of the screenshot
            shareLayout.setVisibility(View.GONE);
            File file = saveScreenshot();
            // The existence check also catches a file that was created but is missing afterwards.
            if(file!=null && file.exists()){
                String title = "安和健康";
                String content = "医师名片";
                StringUtil.shareMsg(context, title, content, file);
            }else {
                SnackbarManager.show(Snackbar.with(context)
                        .text("分享失败,请退出界面后重试.")
                        .textColor(Color.parseColor("#ffffffff"))
                        .color(Color.parseColor("#82d997"))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .position(Snackbar.SnackbarPosition.BOTTOM)
                        .backgroundDrawable(
                                R.drawable.shape_green_none_corners_border));
            }
        }
    }
}
