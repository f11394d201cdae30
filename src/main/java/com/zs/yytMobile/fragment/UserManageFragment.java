/*
 * Builds the account page of the app: it shows either the user's profile panel or a panel with
 * login and register buttons, and routes taps to other screens. The host must be MainActivity,
 * because onAttach casts to it. Views are found through activity.findView in onActivityCreated,
 * which then runs getWidget, initDialog and initWidget in that order. refreshDisplayData copies
 * fields from activity.app.userBean onto the views and starts two HTTP requests: order counts for
 * the badges, and doctor info for the QR code. Changing the avatar runs from the dialog to the
 * camera or gallery intent, then onActivityResult, then save(), which writes a square JPEG whose
 * path is stored and uploaded. A broadcast receiver hides the bar or QR code image when the
 * back-clicked action arrives.
 */
package com.zs.yytMobile.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.zs.yytMobile.R;
import com.zs.yytMobile.activity.CollectionActivity;
import com.zs.yytMobile.activity.DoctorIdentityCertificationInfoActivity;
import com.zs.yytMobile.activity.FamilyMedicalkitActivity;
import com.zs.yytMobile.activity.LoginActivity;
import com.zs.yytMobile.activity.MainActivity;
import com.zs.yytMobile.activity.ManagePrescriptionActivity;
import com.zs.yytMobile.activity.ModifyUserInfoActivity;
import com.zs.yytMobile.activity.MyCardInfoActivity;
import com.zs.yytMobile.activity.MyOrderActivity;
import com.zs.yytMobile.activity.PushContentActivity;
import com.zs.yytMobile.activity.ScoreInfoActivity;
import com.zs.yytMobile.activity.SelectRegisterTypeActivity;
import com.zs.yytMobile.activity.SystemSettingsActivity;
import com.zs.yytMobile.bean.DoctorInfoBean;
import com.zs.yytMobile.util.AccountUtil;
import com.zs.yytMobile.util.FileUtil;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.ImageUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.UploadUserAvatarUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.util.log.Logger;
import com.zs.yytMobile.view.BadgeView;
import com.zs.yytMobile.view.TwoVerticalButtonDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import thirdpart.tourguide.Overlay;
import thirdpart.tourguide.ToolTip;
import thirdpart.tourguide.TourGuide;

public class UserManageFragment extends Fragment implements ImageLoadingListener, OnClickListener {

    /**
     * Set to 1 by the dialog's camera button and to 2 by its gallery button; save() checks for 2
     * to build mCurrentBigerFile from the picked path, since no File exists yet for a gallery
     * image.
     */
    private int current_code;

    private ImageView user_manager_img_avatar,user_manager_img_bar;
    private TextView user_manager_tv_certificated_state;
    private RelativeLayout user_manager_btn_system_config;
    private TextView user_manager_tv_nickname;
    private TextView user_manager_tv_phonenumber;
    private TextView user_manager_tv_credits;
    private ImageView user_manager_img_bar_code;
    private RelativeLayout user_manager_layout_fav;
    private RelativeLayout user_manager_layout_scoreinfo;
    private RelativeLayout user_manager_layout_myorder;
    private RelativeLayout user_manager_layout_certificated_info;
    private RelativeLayout user_manager_layout_to_doc;
    private RelativeLayout user_manager_btn_system_temp;
    private ImageView user_manager_img_msg;
    private Button user_manager_btn_waitPayment;
    private Button user_manager_btn_waitDeliver;
    private Button user_manager_btn_waitReceive;
    private Button user_manager_btn_overorReturn;
    private Button user_manager_btn_prescription;
    private Button user_manager_btn_familymedicalkit;
    private TextView user_manager_tv_to_doc;
    private LinearLayout not_login_container;
    private LinearLayout user_manager_linear_top;

    /**
     * Prefix for the doctor QR content; getDoctorInfo appends the doctor id to it before encoding.
     */
    public static final String DOCTOR_QR_BASE_URL = "http://www.qr-host.example?doctorid=";
    /**
     * Assigned in onAttach; every view lookup and every read of app or user state in this class
     * goes through it.
     */
    private MainActivity activity;
    /**
     * File passed to UploadUserAvatarUtil; set by initAvatar for a local avatar path and by save()
     * to the cropped copy.
     */
    private File avatar_file;
    private TwoVerticalButtonDialog selectPicDialog;

    /**
     * Order-count badges, created the first time the order-count request succeeds and reused on
     * later refreshes.
     */
    private BadgeView waitPaymentView;
    private BadgeView waitDeliverView;
    private BadgeView waitReceiveView;
    private BadgeView overorReturnView;

    /**
     * Non-null only while the tour guide is on screen; the overlay click and a tap on the to-doc
     * row both clean it up and set it back to null.
     */
    public TourGuide mTutorialHandler;
    private LinearLayout user_manager_layout_to_doc_container;
    private LinearLayout user_manager_layout_certificated_info_container;
    private LinearLayout user_manager_layout_my_card_info_container;

    /**
     * Replaced by a new instance on every registerOnBackClickedReceiver call, so unregister only
     * reaches the most recent one.
     */
    private OnBackClickedReceiver onBackClickedReceiver;

    private ImageLoader imageLoader;
	/**
	 * Last resultCode from getDoctorInfo, with -1 meaning no answer yet; refreshDisplayData resets
	 * it to -1, and onClick on the bar icon branches on 30, 0 and -1.
	 */
	private int c_code=-1;
    /**
     * Records that a doctor has asked to see the QR code, so a QR arriving later from
     * getDoctorInfo is made visible at once; tapping the code image clears it.
     */
    private boolean visibile_bar=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frag_user_manager,container,false);
        return view;
    }

    /**
     * Swaps the profile panel for the not-logged-in panel and wires its register and login
     * buttons; the listeners are assigned again on every call.
     */
    public void hideUserInfo(){
        user_manager_linear_top.setVisibility(View.GONE);
        not_login_container.setVisibility(View.VISIBLE);

        Button not_login_btn_register = (Button) activity.findView(R.id.not_login_btn_register);
        Button not_login_btn_login = (Button) activity.findView(R.id.not_login_btn_login);
        not_login_btn_register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, SelectRegisterTypeActivity.class));
            }
        });

        not_login_btn_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, LoginActivity.class));
            }
        });
    }

    public void displayUserInfo(){
        user_manager_linear_top.setVisibility(View.VISIBLE);
        not_login_container.setVisibility(View.GONE);
    }

    /**
     * Both branches call getWidget, initDialog and initWidget in the same order and differ only in
     * which panel is shown. The order matters: initWidget sets listeners on the fields that
     * getWidget fills, and onClick needs the dialog that initDialog builds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        user_manager_linear_top = (LinearLayout) activity.findView(R.id.user_manager_linear_top);
        not_login_container = (LinearLayout) activity.findView(R.id.not_login_container);
        user_manager_layout_certificated_info_container = (LinearLayout) activity.findView(R.id.user_manager_layout_certificated_info_container);
        user_manager_layout_to_doc_container = (LinearLayout) activity.findView(R.id.user_manager_layout_to_doc_container);
        user_manager_layout_my_card_info_container = (LinearLayout) activity.findView(R.id.user_manager_layout_my_card_info_container);

        // initAvatar and onActivityResult use imageLoader to display the avatar.
        imageLoader = ImageLoader.getInstance();
        if(activity.isLogin()) {
            displayUserInfo();
            getWidget();
            initDialog();
            initWidget();
        }else{
            hideUserInfo();
            getWidget();
            initDialog();
            initWidget();
        }
    }

    /**
     * With onlyFirstTime false the guide is always shown; with true it shows only on the first
     * launch, for a logged-in user whose isdoctor is 0. It anchors on user_manager_layout_to_doc,
     * so getWidget must have run first.
     */
    public void showToDocGuide(boolean onlyFirstTime){
        if(!onlyFirstTime || (Util.isActivityFirstTimeLaunch(activity) && activity.isLogin() && activity.app.userBean.getIsdoctor()==0)) {
            ToolTip toolTip = new ToolTip()
                    .setTitle("如果您是一名医生")
                    .setBackgroundColor(Color.parseColor("#8fe6a3"))
                    .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .setDescription("您可以点击注册为医生");
            Overlay overlay = new Overlay()
                    .disableClick(false)
                    .setStyle(Overlay.Style.Rectangle)
                    .setOnClickListener(new OnClickListener() {
                        // Clearing the handler here means the next tap on the to-doc row opens
                        // certification instead of only closing the guide.
                        @Override
                        public void onClick(View v) {
                            mTutorialHandler.cleanUp();
                            mTutorialHandler = null;
                        }
                    });
            mTutorialHandler = TourGuide.init(activity).with(TourGuide.Technique.Click).setPointer(null)
                    .setToolTip(toolTip)
                    .setOverlay(overlay)
                    .playOn(user_manager_layout_to_doc);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a MainActivity fails here with a ClassCastException.
        this.activity = (MainActivity) activity;
    }

    public static UserManageFragment newInstance(){
        UserManageFragment fragment = new UserManageFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Caches every profile view from the activity's view tree; the views must already be inflated,
     * which onActivityCreated ensures.
     */
    private void getWidget(){
        user_manager_tv_nickname = (TextView)activity.findView(R.id.user_manager_tv_nickname);
        user_manager_tv_credits = (TextView)activity.findView(R.id.user_manager_tv_credits);
        user_manager_tv_certificated_state = (TextView)activity.findView(R.id.user_manager_tv_certificated_state);
        user_manager_img_bar_code = (ImageView)activity.findView(R.id.user_manager_img_bar_code);
        user_manager_img_msg = (ImageView)activity.findView(R.id.user_manager_img_msg);
        user_manager_img_avatar = (ImageView)activity.findView(R.id.user_manager_img_avatar);
        user_manager_img_bar = (ImageView)activity.findView(R.id.user_manager_img_bar);
        user_manager_layout_fav = (RelativeLayout)activity.findView(R.id.user_manager_layout_fav);
        user_manager_layout_scoreinfo = (RelativeLayout)activity.findView(R.id.user_manager_layout_scoreinfo);
        user_manager_layout_myorder = (RelativeLayout)activity.findView(R.id.user_manager_layout_myorder);
        user_manager_layout_certificated_info = (RelativeLayout) activity.findView(R.id.user_manager_layout_certificated_info);
        user_manager_layout_to_doc = (RelativeLayout) activity.findView(R.id.user_manager_layout_to_doc);
        user_manager_btn_system_temp = (RelativeLayout)activity.findView(R.id.user_manager_btn_system_temp);
        user_manager_btn_system_config =(RelativeLayout)activity.findView(R.id.user_manager_btn_system_config);
        user_manager_btn_prescription =(Button)activity.findView(R.id.user_manager_btn_prescription);
        user_manager_btn_familymedicalkit =(Button)activity.findView(R.id.user_manager_btn_familymedicalkit);
        user_manager_tv_phonenumber = (TextView) activity.findView(R.id.user_manager_tv_phonenumber);
        user_manager_tv_to_doc = (TextView) activity.findView(R.id.user_manager_tv_to_doc);

        user_manager_btn_waitPayment = (Button)activity.findView(R.id.user_manager_btn_waitPayment);
        user_manager_btn_waitDeliver =(Button)activity.findView(R.id.user_manager_btn_waitDeliver);
        user_manager_btn_waitReceive = (Button)activity.findView(R.id.user_manager_btn_waitReceive);
        user_manager_btn_overorReturn = (Button)activity.findView(R.id.user_manager_btn_overorReturn);
    }

    private void initAvatar(){
        activity.app.avatar_path = AccountUtil.getAvatarPath(activity);
        if(activity.app.avatar_path!=null && !activity.app.avatar_path.equals("")) {
            if(activity.app.avatar_path.contains("http")){
                //网络图片
                imageLoader.displayImage(activity.app.avatar_path, user_manager_img_avatar, activity.app.constants.optionsCommonCircle, this);
            }else {
                imageLoader.displayImage("file://" + activity.app.avatar_path, user_manager_img_avatar, activity.app.constants.optionsCommonCircle, this);
                avatar_file = new File(activity.app.avatar_path);
                if(activity.isLogin()) {
                    UploadUserAvatarUtil.uploadUserAvatar(activity, avatar_file, activity.app.userBean.getUserid(), activity.app.userBean.getToken());
                }else{
                    activity.showWarn();
                }
            }
        }else {
            user_manager_img_avatar.setImageResource(R.drawable.user_manager_img_defavatar);
        }
    }

    /**
     * Sends every clickable view to this.onClick, then prepares the code image for a logged-in
     * user. Userid 0 hides it; a non-doctor gets a bar code of the id, so userid 123 encodes
     * "123"; a doctor's QR code is fetched asynchronously. Each call ends by registering a new
     * receiver.
     */
    private void initWidget(){
        user_manager_img_avatar.setOnClickListener(this);
        user_manager_linear_top.setOnClickListener(this);
        user_manager_btn_prescription.setOnClickListener(this);
        user_manager_btn_familymedicalkit.setOnClickListener(this);
        user_manager_tv_phonenumber.setOnClickListener(this);
        user_manager_btn_system_config.setOnClickListener(this);
        user_manager_img_bar.setOnClickListener(this);
        user_manager_img_bar_code.setOnClickListener(this);
        user_manager_layout_fav.setOnClickListener(this);
        user_manager_layout_scoreinfo.setOnClickListener(this);
        user_manager_layout_myorder.setOnClickListener(this);
        user_manager_layout_certificated_info.setOnClickListener(this);
        user_manager_layout_to_doc.setOnClickListener(this);
        user_manager_btn_system_temp.setOnClickListener(this);
        user_manager_img_msg.setOnClickListener(this);
        user_manager_btn_waitPayment.setOnClickListener(this);
        user_manager_btn_waitDeliver.setOnClickListener(this);
        user_manager_btn_waitReceive.setOnClickListener(this);
        user_manager_btn_overorReturn.setOnClickListener(this);
        user_manager_tv_nickname.setOnClickListener(this);

        if(activity.isLogin()) {
            int userid = activity.app.userBean.getUserid();
            if (userid == 0) {
                user_manager_img_bar_code.setVisibility(View.GONE);
            } else {
                try {
                    int isdoctor = activity.app.userBean.getIsdoctor();
                    if (isdoctor == 0) {
                        user_manager_img_bar_code.setImageBitmap(ImageUtil.createBarCode(userid + ""));
                    } else {
                        getDoctorInfo(userid + "");
                    }
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        }
        registerOnBackClickedReceiver();
    }

    /**
     * Unregisters the receiver created by the latest registerOnBackClickedReceiver call.
     */
    public void unregisterOnBackClickedReceiver(){
        Logger.e("unregisterOnBackClickedReceiver");
        activity.unregisterReceiver(onBackClickedReceiver);
    }

    public void registerOnBackClickedReceiver(){
        onBackClickedReceiver  = new OnBackClickedReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 puts this receiver early among receivers of an ordered broadcast for this
        // action.
        filter.setPriority(1000);
        filter.addAction(ON_BACK_CLICKED_RECEIVED_ACTION);
        activity.registerReceiver(onBackClickedReceiver,filter);
    }

    public boolean getBarCodeVisibility(){
        // Also returns false before getWidget has run, while the field is still null.
        return user_manager_img_bar_code!=null && user_manager_img_bar_code.getVisibility()==View.VISIBLE;
    }

    /**
     * parseResponse runs first and yields a list only when resultCode is 0. onSuccess then reads
     * resultCode again so c_code is recorded even when the list is null. With code 0 and a
     * non-empty list, the first doctor's id becomes the QR content. The image is made visible only
     * if visibile_bar is set.
     */
    private void getDoctorInfo(String userid){
        RequestParams params = new RequestParams();
        params.put("userid",userid);
        HttpUtil.post(activity, "interf/hospital/hospitalInfoAction!getDoctorInfo.a", params, new BaseJsonHttpResponseHandler<List<DoctorInfoBean>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<DoctorInfoBean> response) {
                if(!Util.isEmpty(rawJsonResponse)) {
                    int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
					// Stored for onClick, which shows a notice for 30, shows the code for 0, and
					// refetches for -1.
					c_code = code;
					if(response != null && response.size() > 0 && code==0) {
						int doctorid = response.get(0).getDoctorid();
						try {
							user_manager_img_bar_code.setImageBitmap(ImageUtil.createQrCode(DOCTOR_QR_BASE_URL + doctorid));
							if (visibile_bar) {
								user_manager_img_bar_code.setVisibility(View.VISIBLE);
							}
						} catch (WriterException e) {
							e.printStackTrace();
						}
					}
                }else{
                    Logger.e("get Doctor id failure");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<DoctorInfoBean> errorResponse) {
                Logger.e("get Doctor id failure");
            }

            @Override
            protected List<DoctorInfoBean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                List<DoctorInfoBean> list=null;
                if(!isFailure && !Util.isEmpty(rawJsonData)){
                    int code = JsonUtil.getNoteInt(rawJsonData,"resultCode");
					if (code == 0) {
						list = JsonUtil.parserArray(rawJsonData, "resultObj", DoctorInfoBean.class);
					}
                }
                return list;
            }
        });
    }

    /**
     * Does nothing before onAttach. Resetting c_code to -1 makes the next bar-icon tap refetch the
     * doctor info. An empty username or phone leaves the previous text, while an empty score shows
     * "0".
     */
    public void refreshDisplayData(){
        if(activity!=null) {
			c_code = -1;
            initAvatar();
            reflashOrderCnt();

            String username = activity.app.userBean.getUsername();
            if (username != null && !username.equals("")) {
                user_manager_tv_nickname.setText(username);
            }

            String phone = activity.app.userBean.getPhonenumber();
            if (phone != null && !phone.equals("")) {
                user_manager_tv_phonenumber.setText(phone);
            }

            String score = activity.app.userBean.getScorecnt();
            if (score != null && !score.equals("")) {
                user_manager_tv_credits.setText(score + "");
            } else {
                user_manager_tv_credits.setText("0");
            }

            int isdoctor = activity.app.userBean.getIsdoctor();
            // isdoctor 0 shows only the become-a-doctor row; any other value shows the
            // certification and card rows instead.
            if (isdoctor == 0) {
                user_manager_layout_certificated_info_container.setVisibility(View.GONE);
                user_manager_layout_to_doc_container.setVisibility(View.VISIBLE);
                user_manager_layout_my_card_info_container.setVisibility(View.GONE);
            } else {
                user_manager_layout_certificated_info_container.setVisibility(View.VISIBLE);
                user_manager_layout_to_doc_container.setVisibility(View.GONE);
                user_manager_layout_my_card_info_container.setVisibility(View.VISIBLE);
            }
            int checkstate = activity.app.userBean.getCheckstate();
            // checkstate 0, 1 and 2 each set a status label; any other value leaves the previous
            // text unchanged.
            switch (checkstate) {
                case 0:
                    user_manager_tv_certificated_state.setText("审核中");
                    break;
                case 1:
                    user_manager_tv_certificated_state.setText("审核通过");
                    break;
                case 2:
                    user_manager_tv_certificated_state.setText("审核不通过");
                    break;
            }
        }
    }

    /**
     * Posts userid, token and a 30-day window, and sets each of the four status badges from the
     * returned counts.
     */
    private void reflashOrderCnt(){
        RequestParams params = new RequestParams();
        params.put("userid",activity.app.userBean.getUserid());
        params.put("token", activity.app.userBean.getToken());
        params.put("days",30);
        HttpUtil.post(activity,"/interf/orderinfo/orderinfo!selectOrderinfoCnt.a",params,new BaseJsonHttpResponseHandler<Map<String,Object>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {

                if(waitPaymentView==null) {
                    waitPaymentView = new BadgeView(activity, user_manager_btn_waitPayment);
                    waitPaymentView.setBadgePosition(2);
                    waitPaymentView.setBadgeBackgroundColor(Color.RED);
                    waitPaymentView.setTextSize(8);
                }

                if(waitDeliverView==null) {
                    waitDeliverView = new BadgeView(activity, user_manager_btn_waitDeliver);
                    waitDeliverView.setBadgePosition(2);
                    waitDeliverView.setBadgeBackgroundColor(Color.RED);
                    waitDeliverView.setTextSize(8);
                }

                if(waitReceiveView==null) {
                    waitReceiveView = new BadgeView(activity, user_manager_btn_waitReceive);
                    waitReceiveView.setBadgePosition(2);
                    waitReceiveView.setBadgeBackgroundColor(Color.RED);
                    waitReceiveView.setTextSize(8);
                }

                if(overorReturnView==null) {
                    overorReturnView = new BadgeView(activity, user_manager_btn_overorReturn);
                    overorReturnView.setBadgePosition(2);
                    overorReturnView.setBadgeBackgroundColor(Color.RED);
                    overorReturnView.setTextSize(8);
                }

                // Each badge shows its count as text and is hidden when the count string is "0";
                // for example, a count of 2 shows "2" on the pending-payment button.
                waitPaymentView.setText(response.get("待付款").toString());
                if(!response.get("待付款").toString().equals("0")){
                    waitPaymentView.show();
                }else {
                    waitPaymentView.hide();
                }

                waitDeliverView.setText(response.get("待发货").toString());
                if(!response.get("待发货").toString().equals("0")){
                    waitDeliverView.show();
                }else {
                    waitDeliverView.hide();
                }

                waitReceiveView.setText(response.get("待收货").toString());
                if(!response.get("待收货").toString().equals("0")){
                    waitReceiveView.show();
                }else {
                    waitReceiveView.hide();
                }

                overorReturnView.setText(response.get("完成/退货").toString());
                if(!response.get("完成/退货").toString().equals("0")){
                    overorReturnView.show();
                }else {
                    overorReturnView.hide();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, Object> errorResponse) {
                // A failed request only prints the stack trace and leaves the badges as they were.
                throwable.printStackTrace();
            }

            @Override
            protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Drops the first and last characters of the resultObj text before converting it
                // to a map, so a one-element array such as [{"k":1}] becomes {"k":1}.
                String json = JsonUtil.getNoteJson(rawJsonData,"resultObj");
                json = json.substring(1,json.length()-1);
                Map<String, Object> param = null;
                param = JsonUtil.jsonString2Map(json);
                return param;
            }
        });
    }

    private void initDialog(){
        // Each button records its source in current_code, launches the camera or gallery intent,
        // then dismisses the dialog.
        selectPicDialog = new TwoVerticalButtonDialog(activity, new TwoVerticalButtonDialog.OnUsefulDialogClickListener() {
            @Override
            public void onDialogTopButtonClick(TwoVerticalButtonDialog dialog, View clickedView) {
                current_code=1;
                takePhoto();
                if (selectPicDialog.isShowing()) {
                    selectPicDialog.dismiss();
                }
            }

            @Override
            public void onDialogBottomButtonClick(TwoVerticalButtonDialog dialog, View clickedView) {
                current_code=2;
                selectPhoto();
                if (selectPicDialog.isShowing()) {
                    selectPicDialog.dismiss();
                }
            }
        });

        selectPicDialog.setTopButtonText("拍照");
        selectPicDialog.setBottomButtonText("从手机相册选择");
    }

    /**
     * These codes share one int space with 3 to 6 declared below; onActivityResult tests every
     * code separately.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_SELECT_PHOTO = 2;

    /**
     * Full-size source image path: the camera's output file, or the path resolved from the gallery
     * Uri.
     */
    private String mCurrentBigerPhotoPath;
    /**
     * Camera output file; createImageFile reuses it while it is non-null, and save() nulls it
     * after writing the cropped copy.
     */
    private File mCurrentBigerFile;
    /**
     * Path of the cropped JPEG written by save(); onActivityResult stores and uploads this path.
     */
    private String mCurrentSmallPhotoPath;

    /**
     * Decodes a reduced bitmap from the source path, corrects its rotation, crops a centred square
     * and writes it as a JPEG at quality 40. The output goes to the image cache with an "s"
     * prefix, so photo.jpg becomes sphoto.jpg. If decoding gives null, a snackbar is shown and
     * nothing is written.
     */
    private void save(){
        Bitmap bm;
        try {

        if(current_code==2) {
            mCurrentBigerFile = new File(mCurrentBigerPhotoPath);
        }
            bm = ImageUtil.getSmallBitmap(mCurrentBigerPhotoPath);
            if (bm!= null) {
                bm = ImageUtil.reviewPicRotate(bm,mCurrentBigerPhotoPath);
                // Centre crop on the longer side: an 800x600 image gives x = (800-600)/2 = 100, y
                // = 0 and a 600x600 square; a 600x800 image gives x = 0 and y = 100.
                if(bm.getWidth()!=bm.getHeight()) {//截正方图
                    int x, y, w, h;
                    if(bm.getWidth()>bm.getHeight()){//宽大于高
                        x = (bm.getWidth()-bm.getHeight())/2;
                        y = 0;
                        w=h=bm.getHeight();
                    }else{//高大于宽
                        x = 0;
                        y = (bm.getHeight()-bm.getWidth())/2;
                        w=h=bm.getWidth();
                    }
                    bm = Bitmap.createBitmap(bm, x, y, w, h);
                }
                // Uses mCurrentBigerFile's name, so it must be non-null here: set by
                // createImageFile for the camera, or just above for the gallery.
                avatar_file = new File(activity.app.constants.imageCacheFile, "s" + mCurrentBigerFile.getName());
                mCurrentSmallPhotoPath = avatar_file.getAbsolutePath();
                FileOutputStream fos = new FileOutputStream(avatar_file);
                bm.compress(Bitmap.CompressFormat.JPEG, 40, fos);
                fos.close();
                // Nulling the capture file makes the next createImageFile call make a fresh
                // timestamped file.
                mCurrentBigerFile = null;
            }else{
                SnackbarManager.show(
                        Snackbar.with(activity)
                                .text("获取不到图片,尝试请选择其他图片.")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }
        }catch (IOException e){
            e.printStackTrace();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if(resultCode == Activity.RESULT_OK) {
                // The file must exist, because the camera writes to it only when the capture
                // succeeds.
                if(mCurrentBigerFile!=null && mCurrentBigerFile.exists() && !Util.isEmpty(mCurrentBigerPhotoPath)){
                    save();
                    if(!Util.isEmpty(mCurrentSmallPhotoPath)) {
                        AccountUtil.saveAvatarPath(activity, mCurrentSmallPhotoPath);
                        activity.app.avatar_path = mCurrentSmallPhotoPath;
                        imageLoader.displayImage("file://" + activity.app.avatar_path, user_manager_img_avatar, activity.app.constants.optionsCommonCircle, this);
                        if(activity.isLogin()) {
                            UploadUserAvatarUtil.uploadUserAvatar(activity, avatar_file, activity.app.userBean.getUserid(), activity.app.userBean.getToken());
                        }else{
                            activity.showWarn();
                        }
                    }
                }
            }else{
                // On a cancelled capture the empty temp file is deleted, but mCurrentBigerFile
                // stays set, so the next capture reuses the same name.
                ImageUtil.deleteTempFile(mCurrentBigerPhotoPath);
            }
        }

        if(requestCode == REQUEST_SELECT_PHOTO){
            if(resultCode == Activity.RESULT_OK && data!=null){
                Uri uri = data.getData();
                if(uri != null){
                    // The gallery returns a content Uri; FileUtil turns it into a file path that
                    // save() can decode.
                    mCurrentBigerPhotoPath =FileUtil.getRealPathFromURI(activity,uri);
                    if(!Util.isEmpty(mCurrentBigerPhotoPath)){
                        save();
                        // The picked file is not a capture file, so the camera must not reuse it.
                        mCurrentBigerFile = null;
                        if(!Util.isEmpty(mCurrentSmallPhotoPath)) {
                            AccountUtil.saveAvatarPath(activity, mCurrentSmallPhotoPath);
                            activity.app.avatar_path = mCurrentSmallPhotoPath;
                            imageLoader.displayImage("file://" + activity.app.avatar_path, user_manager_img_avatar, activity.app.constants.optionsCommonCircle, this);
                            if(activity.isLogin()) {
                                UploadUserAvatarUtil.uploadUserAvatar(activity, avatar_file, activity.app.userBean.getUserid(), activity.app.userBean.getToken());
                            }else{
                                activity.showWarn();
                            }
                        }
                    }
                }
            }else if(mCurrentBigerFile != null){
                ImageUtil.deleteTempFile(mCurrentBigerPhotoPath);
            }
        }

        // Each of request codes 3 to 6 triggers the same user-info reload on RESULT_OK.
        if(requestCode == REQUEST_CHANGE_USER_INFO && resultCode==Activity.RESULT_OK){
            activity.getUserInfo(true);
        }

        if(requestCode == REQUEST_BINDING_PHONE && resultCode==Activity.RESULT_OK){
            activity.getUserInfo(true);
        }

        if(requestCode == REQUEST_MODIFY_PASSWD && resultCode==Activity.RESULT_OK){
            activity.getUserInfo(true);
        }

        if(requestCode == REQUEST_CHECK_IDENTITY_INFO && resultCode==Activity.RESULT_OK){
            activity.getUserInfo(true);
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    private void takePhoto(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full-size image into the file from
        // createImageFile, which onActivityResult then checks.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
        startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
    }

    private void selectPhoto(){
        Intent selectPhotointent = new Intent(Intent.ACTION_PICK);
        selectPhotointent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        startActivityForResult(selectPhotointent,REQUEST_SELECT_PHOTO);
    }

    /**
     * Names the file with a millisecond timestamp and ".jpg" in the image cache directory. An
     * existing mCurrentBigerFile is kept, and only the path is refreshed from it.
     */
    private File createImageFile() {
        // Create an image file name
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        String timeStamp = sf.format(new Date());
        String imageFileName = timeStamp + ".jpg";

        if(mCurrentBigerFile==null) {
            mCurrentBigerFile = new File(activity.app.constants.imageCacheFile, imageFileName);
        }
        mCurrentBigerPhotoPath = mCurrentBigerFile.getAbsolutePath();
        return mCurrentBigerFile;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    /**
     * The same listener is passed to every displayImage call here, so any avatar load failure
     * falls back to the default drawable.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        user_manager_img_avatar.setImageResource(R.drawable.user_manager_img_defavatar);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    /**
     * Request codes for screens whose RESULT_OK makes onActivityResult call
     * activity.getUserInfo(true).
     */
    private static final int REQUEST_CHANGE_USER_INFO = 3;
    private static final int REQUEST_BINDING_PHONE = 4;
    private static final int REQUEST_MODIFY_PASSWD = 5;
    private static final int REQUEST_CHECK_IDENTITY_INFO = 6;

    @Override
    public void onClick(View v) {
        if(v == user_manager_btn_system_config){
            startActivity(new Intent(activity,SystemSettingsActivity.class));
        }else {
            if(!activity.isLogin()){
                activity.showWarn();
            }else {
                if (v == user_manager_img_avatar) {
                    if (!selectPicDialog.isShowing()) {
                        selectPicDialog.show();
                    }
                } else {
                    // The top panel, nickname and phone all open the profile editor for a result,
                    // so a saved change reloads the user info.
                    if (v == user_manager_linear_top || v == user_manager_tv_nickname || v == user_manager_tv_phonenumber) {
                        startActivityForResult(new Intent(activity, ModifyUserInfoActivity.class), REQUEST_CHANGE_USER_INFO);
                    } else {
                        if (v == user_manager_btn_prescription) {//处方管理
                            Intent intent = new Intent(activity,ManagePrescriptionActivity.class);
                            intent.setAction("com.zs.yytMobile.fragment.UserManageFragment");
                            startActivity(intent);
                        } else {
                            if(v == user_manager_btn_familymedicalkit){
                                Intent intent = new Intent(activity,FamilyMedicalkitActivity.class);
                                startActivity(intent);
                            }else {
                                // A non-doctor's bar code was drawn in initWidget and is just made
                                // visible. A doctor's QR code depends on c_code: 30 shows a
                                // snackbar saying the code appears only after certification
                                // passes, 0 shows the code, -1 starts a fetch, and any other value
                                // only sets the flag.
                                if (v == user_manager_img_bar) {
                                    int isdoctor = activity.app.userBean.getIsdoctor();
                                    if (isdoctor == 0) {
                                        user_manager_img_bar_code.setVisibility(View.VISIBLE);
                                    } else {
										visibile_bar=true;
										if (c_code == 30) {
											SnackbarManager.show(
													Snackbar.with(activity)
															.text("认证资料审核通过之后方能展示您的专属二维码")
															.textColor(Color.parseColor("#ffffffff"))
															.color(Color.parseColor("#82d997"))
															.duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
															.position(Snackbar.SnackbarPosition.BOTTOM)
															.backgroundDrawable(R.drawable.shape_green_none_corners_border));
										} else if (c_code == 0) {
											user_manager_img_bar_code.setVisibility(View.VISIBLE);
										} else if (c_code == -1) {
											int userid = activity.app.userBean.getUserid();
											getDoctorInfo(userid+ "");
										}
                                    }
                                }else {
                                    // Tapping the visible code hides it and clears the flag, so a
                                    // late doctor-info answer does not show it again.
                                    if (v == user_manager_img_bar_code) {
										visibile_bar=false;
                                        user_manager_img_bar_code.setVisibility(View.GONE);
                                    }else {
                                        if (v == user_manager_layout_fav) {//收藏
                                            Intent intent = new Intent();
                                            intent.setClass(activity, CollectionActivity.class);
                                            startActivity(intent);
                                        } else {
                                            if (v == user_manager_layout_scoreinfo) {//积分
                                                Intent intent = new Intent();
                                                intent.setClass(activity, ScoreInfoActivity.class);
                                                startActivity(intent);
                                            } else {
                                                if (v == user_manager_layout_myorder) {//我的订单
                                                    Intent intent = new Intent();
                                                    intent.setClass(activity, MyOrderActivity.class);
                                                    startActivity(intent);
                                                } else {
                                                    if (v == user_manager_layout_certificated_info) {//认证资料
                                                        startActivityForResult(new Intent(activity, DoctorIdentityCertificationInfoActivity.class), REQUEST_CHECK_IDENTITY_INFO);
                                                    } else {
                                                        if (v == user_manager_layout_to_doc) {
                                                            // While the guide is showing, the first tap only
                                                            // closes it; a later tap opens the certification
                                                            // screen.
                                                            if (mTutorialHandler != null) {
                                                                mTutorialHandler.cleanUp();
                                                                mTutorialHandler = null;
                                                            } else {
                                                                startActivity(new Intent(activity, DoctorIdentityCertificationInfoActivity.class));
                                                            }
                                                        } else {
                                                            if (v == user_manager_img_msg) {//消息中心
                                                                Intent intent = new Intent();
                                                                intent.setClass(activity, PushContentActivity.class);
                                                                startActivity(intent);
                                                            } else {
                                                                // The four status buttons open the order list with
                                                                // default_checked set to 1, 2, 3 or 4 in button
                                                                // order.
                                                                if (v == user_manager_btn_waitPayment) {//待付款
                                                                    Intent intent = new Intent();
                                                                    intent.setClass(activity, MyOrderActivity.class);
                                                                    intent.putExtra("default_checked", 1);
                                                                    startActivity(intent);
                                                                } else {
                                                                    if (v == user_manager_btn_waitDeliver) {//待发货
                                                                        Intent intent = new Intent();
                                                                        intent.setClass(activity, MyOrderActivity.class);
                                                                        intent.putExtra("default_checked", 2);
                                                                        startActivity(intent);
                                                                    } else {
                                                                        if (v == user_manager_btn_waitReceive) {//待收货
                                                                            Intent intent = new Intent();
                                                                            intent.setClass(activity, MyOrderActivity.class);
                                                                            intent.putExtra("default_checked", 3);
                                                                            startActivity(intent);
                                                                        } else {
                                                                            if (v == user_manager_btn_overorReturn) {//完成/退货
                                                                                Intent intent = new Intent();
                                                                                intent.setClass(activity, MyOrderActivity.class);
                                                                                intent.putExtra("default_checked", 4);
                                                                                startActivity(intent);
                                                                            } else {
                                                                                if (v == user_manager_btn_system_temp) {
                                                                                    startActivity(new Intent(activity, MyCardInfoActivity.class));
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    public static final String ON_BACK_CLICKED_RECEIVED_ACTION = "com.zs.yytMobile.fragment.ON_BACK_CLICKED_RECEIVED_ACTION";

    /**
     * Inner non-static receiver that uses the fragment's code image; it only hides the image when
     * it is visible and the action matches.
     */
    public class OnBackClickedReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(ON_BACK_CLICKED_RECEIVED_ACTION.equals(intent.getAction())){
                if(user_manager_img_bar_code.getVisibility()==View.VISIBLE) {
                    user_manager_img_bar_code.setVisibility(View.GONE);
                }
            }
        }
    }
}
