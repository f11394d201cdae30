/*
 * Base activity that places every subclass layout inside a shared act_base frame with a title bar,
 * left and right image buttons, a loading dialog, an optional user-guide overlay and optional
 * Baidu location. onCreate registers the activity with App, rebuilds the shared constants when
 * restored after process death, then inflates act_base and captures the title-bar views. Later
 * setContentView calls from subclasses go into the activity_content frame instead of replacing the
 * whole window. Clicks on the two title buttons go through one listener to leftBtnAction or
 * rightBtnAction. Location needs openLocationFunction before requestLocation; fixes arrive in
 * onGetLocation, and onDestroy unregisters and stops the client.
 */
package com.zs.yytMobile.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zs.yytMobile.App;
import com.zs.yytMobile.Constants;
import com.zs.yytMobile.HXSDKHelper;
import com.zs.yytMobile.R;
import com.zs.yytMobile.db.DbUserData;
import com.zs.yytMobile.util.ImageUtil;
import com.zs.yytMobile.util.UILFactory;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.util.log.Logger;
import com.zs.yytMobile.view.LoadingDialog;

import com.balysv.materialripple.MaterialRippleLayout;
import cn.pedant.SweetAlert.SweetAlertDialog;

public abstract class BaseFragmentActivity extends FragmentActivity {
    //===================APP SHARE DATA=============//
    public App app;
    //===================VIEW========================//
    private FrameLayout layoutContent;
    /**
     * Created in onCreate; every show and close call below posts to the UI thread, so they may be
     * called from worker threads.
     */
    private LoadingDialog loadingDialog;
    private TextView tv_Title;
    private ImageView btn_Left, btn_Right;
    protected Constants constants;//常量
    //===================BUTTON========================//
    private MaterialRippleLayout parent_btn_right, parent_btn_right2;
    /**
     * Shared by both title buttons and dispatched on view id; it is attached only when
     * setLeftBtnImg or setRightBtnImg runs, so a button with no image set never fires its action.
     */
    private  View.OnClickListener onClickListener;
    protected LocationClient locationClient;//百度定位
    private BDLocationListener mLocationListener;//百度定位监听器

    /**
     * Runs on the UI thread when btn_left is clicked, and only after a setLeftBtnImg overload has
     * attached the listener.
     */
    protected abstract void leftBtnAction();

    /**
     * Runs when btn_right is clicked, and only after a setRightBtnImg overload has attached the
     * listener.
     */
    protected abstract void rightBtnAction();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏

        app = App.obtainApp(this);
        loadingDialog = new LoadingDialog(this);
        constants = app.constants;
        // Registered with App here and removed again in onDestroy.
        app.addActivity(this);

        /*正常情况app和constants已经初始化，但当app被系统收回，需要重新初始化，执行initConstant*/
        if (savedInstanceState != null) {
            try {
                // A restored bundle means the process may have been recreated, so App constants
                // can be uninitialized; initConstant rebuilds them before any view work.
                if (!app.constants.getInitState()) {
                    initConstant();
                }
            } catch (Exception e) {
                Logger.e(e,"something happened");
                // If rebuilding fails the activity finishes and returns before the base layout is
                // set, so no title-bar field is assigned on this path.
                finish();
                return;
            }
        }

        // Calls super directly because the override below would inflate into activity_content,
        // which does not exist until act_base is in place.
        super.setContentView(R.layout.act_base);
        //==========================HIDE TITLE BAR==============================//

        findView(R.id.title_bar).setVisibility(View.GONE);
        //==========================INIT TITLE BAR==============================//
        parent_btn_right = (MaterialRippleLayout)findView(R.id.parent_btn_right);
        parent_btn_right2 = (MaterialRippleLayout)findView(R.id.parent_btn_right2);

        // Both right-side ripple containers start hidden, and nothing in this class shows them
        // again.
        parent_btn_right.setVisibility(View.GONE);
        parent_btn_right2.setVisibility(View.GONE);
        layoutContent = (FrameLayout) findViewById(R.id.activity_content);
        tv_Title = (TextView) findViewById(R.id.text_title);
        btn_Left = (ImageView) findViewById(R.id.btn_left);
        btn_Right = (ImageView) findViewById(R.id.btn_right);
        // Built after the views are found; the setXxxBtnImg methods read this field, so they must
        // not run before onCreate finishes.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_left: //左键
                        leftBtnAction();
                        break;
                    case R.id.btn_right: //右键
                        rightBtnAction();
                        break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the HXSDKHelper notifier each time any subclass comes to the foreground.
        HXSDKHelper.getInstance().getNotifier().reset();
    }

    /*绝对初始化*/

    protected void initConstant() {
        // Fills App's static screen sizes; dip values are rounded to nearest, e.g. height 1794 px
        // at density 2.625 gives 683.43 + 0.5, truncated to 683.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        App.device_h = metrics.heightPixels;
        App.device_w = metrics.widthPixels;
        App.density = metrics.density;
        App.device_h_dips = (int) (metrics.heightPixels / metrics.density + 0.5);
        App.device_w_dips = (int) (metrics.widthPixels / metrics.density + 0.5);
        // Reloads the logged-in user from the local database, which isLogin then checks.
        app.userBean = DbUserData.getUserData(this);
        UILFactory.configImageLoader(getApplicationContext());
        app.constants.initConstants(BaseFragmentActivity.this);//初始化常量
    }

    /**
     * Posts a not-logged-in prompt; its cancel button, labelled login, opens LoginActivity and its
     * confirm button, labelled register, opens SelectRegisterTypeActivity. Any failure while
     * showing is only printed.
     */
    public void showWarn() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new SweetAlertDialog(BaseFragmentActivity.this, 1).setTitleText("您还没有登录!")
                            .setContentText("您可以登陆,或者注册.").setCancelText("登录").setConfirmText("注册")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    startActivity(new Intent(app, LoginActivity.class));
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    startActivity(new Intent(app, SelectRegisterTypeActivity.class));
                                }
                            })
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //==========================WAIT DIALOG==============================//
    public void showWait() {
        // Default form: cancelable, with an empty message.
        showWait(true, "");
    }

    /**
     * Shows the dialog first and sets the message afterwards, whereas the String-only overload
     * sets the message before showing and leaves cancelability to LoadingDialog.
     */
    public void showWait(final boolean cancelable, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadingDialog.show(cancelable);
                    loadingDialog.setMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showWait(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadingDialog.setMessage(message);
                    loadingDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Dismissal is posted like the show calls, so it runs after any show already queued from the
     * same thread.
     */
    public void closeWait() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //==========================SETCONTENT VIEW==============================//
    @Override
    public void setContentView(int layoutResID) {
        // Covers calls made before onCreate assigned layoutContent by looking the frame up; if it
        // is still absent the activity finishes. Existing children are cleared, so each call
        // replaces the previous content rather than stacking on it.
        if (layoutContent == null) {
            layoutContent = (FrameLayout) findViewById(R.id.activity_content);
            if (layoutContent == null) {
                finish();
            } else {
                if (layoutContent.getChildCount() > 0) {
                    layoutContent.removeAllViews();
                }
                LayoutInflater.from(this).inflate(layoutResID, layoutContent);
            }
        } else {
            if (layoutContent.getChildCount() > 0) {
                layoutContent.removeAllViews();
            }
            LayoutInflater.from(this).inflate(layoutResID, layoutContent);
        }
    }

    @Override
    public void setContentView(View view) {
        // Same lookup, finish and replace rules as the layout-id overload, but adds the given view
        // as is.
        if (layoutContent == null) {
            layoutContent = (FrameLayout) findViewById(R.id.activity_content);
            if (layoutContent == null) {
                finish();
            } else {
                if (layoutContent.getChildCount() > 0) {
                    layoutContent.removeAllViews();
                }
                layoutContent.addView(view);
            }
        } else {
            if (layoutContent.getChildCount() > 0) {
                layoutContent.removeAllViews();
            }
            layoutContent.addView(view);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Same as the single-view overload, with the caller's layout params passed to addView.
        if (layoutContent == null) {
            layoutContent = (FrameLayout) findViewById(R.id.activity_content);
            if (layoutContent == null) {
                finish();
            } else {
                if (layoutContent.getChildCount() > 0) {
                    layoutContent.removeAllViews();
                }
                layoutContent.addView(view, params);
            }
        } else {
            if (layoutContent.getChildCount() > 0) {
                layoutContent.removeAllViews();
            }
            layoutContent.addView(view, params);
        }
    }

    //==========================SET TITLE + LBTN + RBTN==============================//
    @Override
    public void setTitle(CharSequence title) {
        // Titles longer than 10 characters, e.g. 11, have the title margins zeroed to gain room;
        // no code here restores them for a later shorter title. A null title throws on length().
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tv_Title.getLayoutParams();
        if (title.length() > 10) {
            p.setMargins(0, 0, 0, 0);
        }
        tv_Title.setText(title);
    }

    /**
     * Same as the CharSequence overload, for String titles.
     */
    public void setTitle(String title) {
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tv_Title.getLayoutParams();
        if (title.length() > 10) {
            p.setMargins(0, 0, 0, 0);
        }
        tv_Title.setText(title);
    }

    //==========================ONDESTROY==============================//
    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.removeActivity(this);
        // Unregisters the listener before stopping so no fix is delivered to a destroyed activity.
        if(locationClient!=null){
            if(mLocationListener!=null){
                locationClient.unRegisterLocationListener(mLocationListener);
            }
            locationClient.stop();
        }
    }

    //=========================LEFT BUTTON=========================//
    public void setLeftBtnImg(Bitmap bmp) {

        // Wraps the bitmap using this activity's resources and delegates to the Drawable overload.
        Drawable drawable = new BitmapDrawable(getResources(), bmp);
        setLeftBtnImg(drawable);
    }

    public void setLeftBtnImg(Drawable drawable) {

        // Drawables that are neither layered nor state lists are wrapped in
        // ImageUtil.LayerButtonDrawable; setting the image is also what enables the click
        // listener.
        if (!(drawable instanceof LayerDrawable || (drawable instanceof StateListDrawable)))
            drawable = new ImageUtil.LayerButtonDrawable(drawable);
        btn_Left.setImageDrawable(drawable);
        btn_Left.setOnClickListener(onClickListener);
    }

    public void setLeftBtnImg(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        setLeftBtnImg(drawable);
    }

    //=========================RIGHT BUTTON=========================//
    public void setRightBtnImg(Bitmap bmp) {
        setRightBtnImg(new BitmapDrawable(getResources(), bmp));
    }

    public void setRightBtnImg(Drawable drawable) {
        if (!(drawable instanceof LayerDrawable || (drawable instanceof StateListDrawable)))
            drawable = new ImageUtil.LayerButtonDrawable(drawable);
        btn_Right.setImageDrawable(drawable);
        // Unlike the left button, setting a right image always zeroes the title margins, whatever
        // the title length.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tv_Title.getLayoutParams();
        p.setMargins(0, 0, 0, 0);
        btn_Right.setOnClickListener(onClickListener);
    }

    public void setRightBtnImg(int resId) {
        setRightBtnImg(getResources().getDrawable(resId));
    }


    public void setRightBtnHide() {
        // INVISIBLE keeps the button's space in the title bar, so the title does not shift.
        btn_Right.setVisibility(View.INVISIBLE);
    }

    public void setRightBtnShow() {
        btn_Right.setVisibility(View.VISIBLE);
    }


    /**
     * Unchecked cast to whatever type the caller assigns to; a mismatched type fails with
     * ClassCastException at the call site.
     */
    public final <E extends View> E findView(int id) {
        return (E) findViewById(id);
    }

    /**
     * show用户引导界面
     * @param resId
     * @param onlyFirstTime 是否只显示一次
     * @param coverTitleBar 是否遮挡标题栏
     */
    public void showUserGuide(@DrawableRes int resId, boolean onlyFirstTime, boolean coverTitleBar) {
        // Shown on every call when onlyFirstTime is false; otherwise only if Util reports this
        // activity's first launch.
        if (!onlyFirstTime || Util.isActivityFirstTimeLaunch(this)) {
            final FrameLayout root;
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (coverTitleBar) {
                // The window content frame also covers the title bar; activity_content covers only
                // the subclass layout.
                root = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
            } else {
                root = (FrameLayout) this.findView(R.id.activity_content);
            }
            final ImageView imgv_UserGuide = new ImageView(this);
            root.addView(imgv_UserGuide,width,height);
            imgv_UserGuide.setImageResource(resId);
            // setImageAlpha exists from API 16; older devices use the older setAlpha, both with
            // 180 out of 255.
            if (Build.VERSION.SDK_INT > 15) {
                imgv_UserGuide.setImageAlpha(180);
            } else {
                imgv_UserGuide.setAlpha(180);
            }
            final FrameLayout layout = root;
            imgv_UserGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the overlay from the same root it was added to, then notifies the
                    // subclass hook.
                    layout.removeView(imgv_UserGuide);
                    onUserCloseGuide();
                }
            });
            // Back removes the overlay and is consumed, so it does not also close the activity;
            // other keys pass on.
            imgv_UserGuide.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean consume=false;
                    if(keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        layout.removeView(imgv_UserGuide);
                        onUserCloseGuide();
                        consume=true;
                    }
                    return consume;
                }
            });
            imgv_UserGuide.setScaleType(ImageView.ScaleType.FIT_XY);
            // The overlay must hold focus for its key listener to receive the back key.
            imgv_UserGuide.setFocusableInTouchMode(true);
            imgv_UserGuide.requestFocus();
        }
    }

    /**
     * 如果用户显示了引导图，关闭后的响应
     */
    protected void onUserCloseGuide() {

    }

    public void openLocationFunction() {
        // Listener and client are created lazily and reused, while registration runs on every
        // call.
        if (mLocationListener == null) {
            mLocationListener = new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    onGetLocation(bdLocation);
                }
            };
        }
        if (locationClient == null) {
            locationClient = new LocationClient(getApplicationContext());
        }
        locationClient.registerLocationListener(mLocationListener);
    }

    /*停止定位*/

    public void stopLocating() {
        // Stops the client but keeps the listener registered, so requestLocation can restart it
        // later.
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    /**
     * 请求定位
     * @param periods 定位的间隔时间
     */
    public void requestLocation(int periods) {
        // Precondition: openLocationFunction must have run, otherwise this throws.
        if (locationClient == null || mLocationListener == null) {
            throw new RuntimeException("定位之前请先openLocationFunction");
        }
        // High-accuracy mode with bd09ll coordinates, address and device direction; periods goes
        // straight to setScanSpan as the repeat interval.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(periods);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
        // The client is started before the explicit request, so each call reapplies options and
        // restarts it.
        locationClient.start();
        locationClient.requestLocation();
    }

    /**
     * Empty hook called from the location listener with each received fix; subclasses override it.
     */
    protected void onGetLocation(BDLocation bdLocation) {
    }

    /**
     * @return 用户是否登录
     */
    public boolean isLogin() {
        // Logged in means a user exists, its id is positive and its token is not empty; a user
        // loaded without a token counts as logged out.
        return app.userBean != null && app.userBean.getUserid() > 0 && !Util.isEmpty(app.userBean.getToken());
    }
}
