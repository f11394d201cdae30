/*
 * Runs the app's five-tab main screen: a BounceBackViewPager holds five retained fragments and is
 * kept in step with a RadioGroup tab bar, so tapping a tab moves the pager and swiping the pager
 * checks the matching tab. Alongside this it handles background work: location fixes go into
 * app.userBean and the local user database, and are uploaded when logged in; onResume checks for a
 * newer APK; JPush alias and tag registration runs and retries through mHandler; chat events
 * update an unread badge and the ask-doctor page. Pages are found by fixed indexes 0 to 4, set by
 * the add order in initWidget.
 */
package com.zs.yytMobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.zs.yytMobile.App;
import com.zs.yytMobile.HXSDKHelper;
import com.zs.yytMobile.R;
import com.zs.yytMobile.YYTHXSDKHelper;
import com.zs.yytMobile.adapter.FragmentViewPagerAdapter;
import com.zs.yytMobile.bean.Location;
import com.zs.yytMobile.bean.UpdateBean;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.db.DbUserData;
import com.zs.yytMobile.fragment.AskDoctorFragment;
import com.zs.yytMobile.fragment.HealthNewsFragment;
import com.zs.yytMobile.fragment.MainFragment;
import com.zs.yytMobile.fragment.SelfSearchFragment;
import com.zs.yytMobile.fragment.UserManageFragment;
import com.zs.yytMobile.update.DownloadManager;
import com.zs.yytMobile.update.DownloadService;
import com.zs.yytMobile.util.AccountUtil;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.util.log.Logger;
import com.zs.yytMobile.view.BounceBackViewPager;
import com.zs.yytMobile.view.FixedSpeedScroller;
import com.zs.yytMobile.view.UpdateDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Set;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import thirdpart.xutils.DbUtils;
import thirdpart.xutils.exception.DbException;

/**
 * Implements the pager, chat-event and radio-group listener interfaces itself, so all three
 * sources call back into this activity. State shared between those callbacks lives in the fields
 * below.
 */
public class MainActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,
        EMEventListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Broadcast action that UnReadMessageReceiver filters on; any component that sends an intent
     * with this action makes the badge re-read the unread count.
     */
    public static final String UNREAD_MESSAGE_RECEIVED_ACTION = "com.zs.yytMobile.activity.UNREAD_MESSAGE_RECEIVED_ACTION";
    private BounceBackViewPager viewPager;
    private FragmentViewPagerAdapter adapter;
    private Context context;
    private UnReadMessageReceiver unReadMessageReceiver;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. The initial -1 makes
     * the first difference from currentTimeMillis far larger than 2000, so the first press can
     * only toast.
     */
    private long lastTime = -1;

    private RadioButton main_radio_drug_search;
    private RadioButton main_radio_self_search;
    private RadioButton main_radio_ask_doctor;
    private RadioButton main_radio_health_news;
    private RadioButton main_radio_user_manage;
    private TextView main_badge_tv;

    /**
     * Created in onCreate with empty province and city, then overwritten in onGetLocation before
     * uploadUserLoactionInfo reads its four values.
     */
    private Location location;
    /**
     * Starts at 0, so every onResume calls checkAppUpdate until a server response sets it to a
     * nonzero value; after that, resumes no longer check for updates.
     */
    private int is_force_update;
    /**
     * Resolved once in initWidget; lightgreen marks the selected tab's text and base_grey the
     * other four.
     */
    private int lightgreen;
    private int base_grey;
    /**
     * Created lazily the first time the server reports a newer version, then reused and refilled
     * with setData on later checks.
     */
    private UpdateDialog updateDialog;

    // jpush
    public static boolean isForeground = true;
    /**
     * Message codes for mHandler. The alias message carries a String in obj and the tags message
     * carries a Set<String>, and handleMessage casts obj accordingly.
     */
    private final static int MSG_SET_ALIAS = 1001;
    private final static int MSG_SET_TAGS = 1002;
    // alias
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs = "";
            switch (code) {
                case 0:
                    AccountUtil.saveJpushAliasConfig(context, true);
                    logs = "Set tag and alias success";
                    Logger.i(logs);
                    break;
                case 6002:
                    AccountUtil.saveJpushAliasConfig(context, false);
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Logger.i(logs);
                    // 延迟 60 秒来调用 Handler 设置别名
                    if (Util.isOnline(context)) {
                        // The alias JPush hands back becomes msg.obj, so the retry resends the
                        // same value. When offline, no retry is queued; the stored false flag
                        // makes the next onCreate try again if the user is logged in.
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        Logger.i("No network");
                    }
                    break;
                default:
                    AccountUtil.saveJpushAliasConfig(context, false);
                    logs = "No network";
                    Logger.i(logs);
                    break;
            }
        }
    };
    /**
     * Mirrors the alias callback but records the tags flag and retries with MSG_SET_TAGS, carrying
     * the returned tag set. After a 6002 code the retry loops through mHandler back into this
     * callback until a code other than 6002 arrives or the device is offline.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs = "";
            switch (code) {
                case 0:
                    AccountUtil.saveJpushTagsConfig(context, true);
                    logs = "Set tag and alias success";
                    Logger.i(logs);
                    break;

                case 6002:
                    AccountUtil.saveJpushTagsConfig(context, false);
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Logger.i(logs);
                    // 延迟 60 秒来调用 Handler 设置标签
                    if (Util.isOnline(context)) {
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    } else {
                        Logger.i("No network");
                    }
                    break;
                default:
                    AccountUtil.saveJpushTagsConfig(context, false);
                    logs = "Failed with errorCode = " + code;
                    Logger.i(logs);
            }
        }
    };
    /**
     * Runs JPush registration on the thread that created the activity, which is the main thread
     * for onCreate. Each message sends only one of alias or tags, with null for the other, and
     * names the matching callback so the result goes back to the handler that owns that flag.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Logger.d("Set alias in handler.");
                    // The cast relies on obj being a String; setAlias and the alias retry both put
                    // the alias string there.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                case MSG_SET_TAGS:
                    Logger.d("Set tags in handler.");
                    // Here obj must be the Set<String> that the tags callback received.
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
                default:
                    Logger.d("Unhandled msg - ");
            }
        }
    };

    /**
     * Order matters here: context must be assigned before initWidget, which reads resources and
     * creates the database through it, and before setAlias, which shows toasts with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        // Constants are initialised only when their init state reports they are not ready yet, so
        // re-creating the activity does not repeat the work.
        if (!app.constants.getInitState()) {
            initConstant();
        }
        context = this;
        // Registered once per creation and stored in a field; onDestroy unregisters this same
        // instance.
        registerUnreadMessageReceiver();

        openLocationFunction();
        requestLocation(1800000);
        // onGetLocation writes into this object without a null check, so it must exist before a
        // location fix is delivered.
        location = new Location();
        location.setProvinces("");
        location.setCity("");

        // getWidget must run first because initWidget and every listener use the views it looks
        // up.
        getWidget();
        initWidget();

        // jpush
        if (isLogin() && !AccountUtil.getJpushAliasConfig(context)) {
            // Runs only for a logged-in user whose earlier alias registration has not been
            // recorded as successful; the user id as a string becomes the JPush alias.
            setAlias(String.valueOf(app.userBean.getUserid()));
        }
    }

    /**
     * Used by refreshUI to update the ask-doctor page only while it is showing.
     */
    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    /**
     * Posts an empty request for the newest version. parseResponse turns the body into an
     * UpdateBean only when resultCode is 0. onSuccess then fixes the APK file name, records the
     * force flag, and either shows the update dialog or removes an old download. Failures are
     * ignored, so the next check happens on the next onResume while the force flag is still 0.
     */
    private void checkAppUpdate() {
        RequestParams params = new RequestParams();
        HttpUtil.post(context, "interf/versioninterf/versioninterf!selectNewVersion.a", params,
                new BaseJsonHttpResponseHandler<UpdateBean>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UpdateBean response) {
                        if (!Util.isEmpty(rawJsonResponse)) {
                            int code = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                            if (code == 0) {
                                if (response != null) {
                                    String apk_name = response.getApkname();
                                    if (Util.isEmpty(apk_name)) {
                                        // The path keeps everything up to and including its last
                                        // '/' and swaps the file name. For example, a path ending
                                        // in dl/old.apk with apk_name new.apk becomes dl/new.apk.
                                        // The contains check skips the rewrite when the name is
                                        // already present, and an empty name falls back to
                                        // yytMobile.apk.
                                        if (!constants.apkSavePath.contains("yytMobile.apk")) {
                                            constants.apkSavePath = constants.apkSavePath.substring(0, constants.apkSavePath.lastIndexOf('/') + 1) + "yytMobile.apk";
                                        }
                                    } else {
                                        if (!constants.apkSavePath.contains(apk_name)) {
                                            constants.apkSavePath = constants.apkSavePath.substring(0, constants.apkSavePath.lastIndexOf('/') + 1) + apk_name;
                                        }
                                    }
                                    // Any nonzero value stops onResume from calling this method
                                    // again during this activity's life.
                                    is_force_update = response.getIsforceupdate();
                                    // Both version codes are parsed with Integer.valueOf, which
                                    // throws NumberFormatException if either string is not a
                                    // decimal integer.
                                    int server_version_code = Integer.valueOf(response.getVersioncode());
                                    int current_version_code = Integer.valueOf(app.constants.phone_info_map.get("10"));
                                    // 若服务器版本高于手机版本,则弹出升级对话框
                                    if (current_version_code < server_version_code) {
                                        if (updateDialog == null)
                                            updateDialog = new UpdateDialog(context);
                                        updateDialog.setData(response);
                                        updateDialog.show();
                                    } else {
                                        // When already up to date, a previously downloaded APK at
                                        // the save path is deleted and every queued download is
                                        // cleared.
                                        File apk = new File(constants.apkSavePath);
                                        if (apk.exists())
                                            apk.delete();
                                        DownloadManager downloadManager = DownloadService.getDownloadManager(context);
                                        if (downloadManager.getDownloadInfoListCount() > 0) {
                                            // n is read once and index 0 is removed on each pass,
                                            // so each pass removes the head of the shrinking list.
                                            // A DbException on one pass is printed and the loop
                                            // continues.
                                            for (int i = 0, n = downloadManager.getDownloadInfoListCount(); i < n; i++) {
                                                try {
                                                    downloadManager.removeDownload(0);
                                                } catch (DbException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Network and HTTP failures produce no message.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                          UpdateBean errorResponse) {
                    }

                    @Override
                    protected UpdateBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        UpdateBean bean = null;
                        if (!isFailure && !Util.isEmpty(rawJsonData)) {
                            int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                            if (code == 0) {
                                bean = JsonUtil.parserObject(rawJsonData, "resultObj", UpdateBean.class);
                            }
                        }
                        return bean;
                    }
                });
    }

    @Override
    protected void leftBtnAction() {
    }

    @Override
    protected void rightBtnAction() {
    }

    @Override
    protected void onResume() {
        isForeground = true;
        // Repeats the version check on every resume while no force flag has been received.
        if (is_force_update == 0) {
            checkAppUpdate();
        }

        // Marks chat as resumed, pushes this activity onto the helper's stack and subscribes to
        // new-message, offline-message and conversation-list events. onStop reverses the push and
        // the subscription, so events keep arriving between onPause and onStop.
        EMChatManager.getInstance().activityResumed();
        YYTHXSDKHelper sdkHelper = (YYTHXSDKHelper) YYTHXSDKHelper.getInstance();
        sdkHelper.pushActivity(this);
        EMChatManager.getInstance()
                .registerEventListener(
                        this,
                        new EMNotifierEvent.Event[]{
                                EMNotifierEvent.Event.EventNewMessage,
                                EMNotifierEvent.Event.EventOfflineMessage,
                                EMNotifierEvent.Event.EventConversationListChanged});

        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that created
        // the activity.
        setIntent(intent);

        // An intent whose action is the ShoppingCartActivity string switches to page 0 without a
        // smooth scroll; any other action leaves the page unchanged.
        if (intent.getAction() != null && intent.getAction().equals("com.zs.yytMobile.activity.ShoppingCartActivity")) {
            viewPager.setCurrentItem(0, false);
        }
    }

    @Override
    protected void onStop() {
        YYTHXSDKHelper sdkHelper = (YYTHXSDKHelper) YYTHXSDKHelper.getInstance();
        // Undoes the pushActivity and listener registration from onResume, so chat events are not
        // delivered while the activity is stopped.
        sdkHelper.popActivity(this);
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Cleared at pause, while the chat listener stays registered until onStop.
        isForeground = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // On page 4 with the barcode visible, back sends the fragment's back broadcast instead of
        // exiting. Otherwise two presses within 2000 ms exit. For example, a press at 10000 ms
        // sets lastTime and toasts; a second press at 11500 ms (difference 1500) calls app.exit
        // and kills the process; a press at 12500 ms instead (difference 2500) restarts the window
        // and toasts again.
        if (viewPager.getCurrentItem() == 4) {
            // Index 4 is the UserManageFragment added last in initWidget.
            UserManageFragment userManageFragment = (UserManageFragment) adapter.getItem(4);
            if (userManageFragment != null) {
                boolean barcodeVisible = userManageFragment.getBarCodeVisibility();
                if (barcodeVisible) {
                    Intent intent = new Intent("com.zs.yytMobile.fragment.ON_BACK_CLICKED_RECEIVED_ACTION");
                    sendBroadcast(intent);
                } else {
                    // Fires only when the user page is showing without a barcode.
                    if (System.currentTimeMillis() - lastTime < 2000) {
                        App app = App.obtainApp(context);
                        app.exit();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else {
                        lastTime = System.currentTimeMillis();
                        Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            // Applies the same double-press rule on pages 0 to 3.
            if (System.currentTimeMillis() - lastTime < 2000) {
                App app = App.obtainApp(context);
                app.exit();
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                lastTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rejects an empty alias or one that fails Util.isValidTagAndAlias with a toast. Otherwise it
     * posts MSG_SET_ALIAS, so the first attempt takes the same mHandler path as the timed retries.
     */
    private void setAlias(String alias) {
        if (Util.isEmpty(alias)) {
            Toast.makeText(context, "alias不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Util.isValidTagAndAlias(alias)) {
            Toast.makeText(context, "格式不对", Toast.LENGTH_SHORT).show();
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    @Override
    protected void onGetLocation(BDLocation bdLocation) {
        super.onGetLocation(bdLocation);

		// A null fix is ignored. For a real fix, null address, city or province strings are
		// replaced with "" before they are stored.
		if (bdLocation != null) {
			String address = bdLocation.getAddrStr();
            if (address == null) {
                address = "";
            }
            app.detail_address = address;

			String city = bdLocation.getCity();
			String provinces = bdLocation.getProvince();
            if (city == null) {
                city = "";
            }
            if (provinces == null) {
                provinces = "";
            }
			// Coordinates become strings by concatenation, so a latitude of 31.2 is stored as
			// "31.2".
			location.setLat(bdLocation.getLatitude() + "");
			location.setLng(bdLocation.getLongitude() + "");
			location.setProvinces(provinces);
			location.setCity(city);
            // With nobody logged in there may be no user object, so a blank one with an empty
            // token is made to hold the coordinates.
            if (app.userBean == null) {
                app.userBean = new UserBean();
                app.userBean.setToken("");
            }
			// 地图上传
            app.userBean.setLatitude(bdLocation.getLatitude() + "");
            app.userBean.setLongitude(bdLocation.getLongitude() + "");

            // Adds a row when none is stored and updates it otherwise, so the database keeps one
            // current user record.
            if (DbUserData.getUserData(context) == null) {
                DbUserData.addUserData(app.userBean, context);
            } else {
                DbUserData.updateUserData(app.userBean, context);
            }
            // The server upload happens only for a logged-in user; otherwise the fix stays local.
            if (isLogin()) {
                uploadUserLoactionInfo();
            }
		}
	}

	/**
	 * Sends the user's phone number, id and token together with the latitude, longitude, province
	 * and city that onGetLocation has just written. On resultCode 0 with a parsed bean, the
	 * server's user replaces app.userBean and is saved; any other code is logged. Transport
	 * failures are ignored.
	 */
	private void uploadUserLoactionInfo() {
		RequestParams params = new RequestParams();
		params.put("phonenumber", app.userBean.getPhonenumber());
		params.put("userid", app.userBean.getUserid());
		params.put("token", app.userBean.getToken());
		params.put("userInfo.latitude", location.getLat());
		params.put("userInfo.longitude", location.getLng());
		params.put("userInfo.provinces", location.getProvinces());
		params.put("userInfo.city", location.getCity());
		HttpUtil.post(context, "interf/user/userAction!updateLatitudeAndLongitude.a", params,
				new BaseJsonHttpResponseHandler<UserBean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, UserBean response) {
						if (!Util.isEmpty(rawJsonResponse)) {
							int code = JsonUtil.getNoteInt(rawJsonResponse,
									"resultCode");
							if (response != null && code == 0) {
								// The whole in-memory user is replaced by the server copy,
								// including any fields the server changed.
								app.userBean = response;
								if (DbUserData.getUserData(context) != null) {
									DbUserData.updateUserData(app.userBean,
											context);
								} else {
									DbUserData.addUserData(app.userBean,
											context);
								}
							} else {
								Logger.e("上传地理位置失败");
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							UserBean errorResponse) {
					}

					@Override
					protected UserBean parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						UserBean bean = null;
						if (!isFailure && !Util.isEmpty(rawJsonData)) {
							int code = JsonUtil.getNoteInt(rawJsonData,
									"resultCode");
							if (code == 0) {
								bean = JsonUtil.parserObject(rawJsonData,
										"resultObj", UserBean.class);
							}
						}
						return bean;
					}
				});
	}

    // 获取控件
    private void getWidget() {
        // Looks up the pager, the five tab buttons and the badge; the casts require the layout ids
        // to hold these view types.
        viewPager = (BounceBackViewPager) findView(R.id.main_viewPager);
        main_radio_drug_search = (RadioButton) findView(R.id.main_radio_drug_search);
        main_radio_self_search = (RadioButton) findView(R.id.main_radio_self_search);
        main_radio_ask_doctor = (RadioButton) findView(R.id.main_radio_ask_doctor);
        main_radio_health_news = (RadioButton) findView(R.id.main_radio_health_news);
        main_radio_user_manage = (RadioButton) findView(R.id.main_radio_user_manage);
        main_badge_tv = (TextView) findView(R.id.main_badge_tv);
    }

    // 初始化控件
    private void initWidget() {
        DbUtils.create(context);

        // Colors are read once here so onCheckedChanged can recolor the tabs without resource
        // lookups.
        lightgreen = context.getResources().getColor(R.color.lightgreen);
        base_grey = context.getResources().getColor(R.color.base_grey2);

        // The add order fixes the page indexes used elsewhere: 0 main, 1 self search, 2 ask
        // doctor, 3 health news, 4 user manage.
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        MainFragment mainFragment = MainFragment.newInstance();
        mainFragment.setRetainInstance(true);
        SelfSearchFragment selfSearchFragment = SelfSearchFragment.newInstance();
        selfSearchFragment.setRetainInstance(true);
        AskDoctorFragment askDoctorFragment = AskDoctorFragment.newInstance();
        askDoctorFragment.setRetainInstance(true);
        HealthNewsFragment healthNewsFragment = HealthNewsFragment.newInstance();
        healthNewsFragment.setRetainInstance(true);
        UserManageFragment userManageFragment = UserManageFragment.newInstance();
        userManageFragment.setRetainInstance(true);

        fragmentList.add(mainFragment);
        fragmentList.add(selfSearchFragment);
        fragmentList.add(askDoctorFragment);
        fragmentList.add(healthNewsFragment);
        fragmentList.add(userManageFragment);
        adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        // A limit of 5 is at least the four other pages, so the pager keeps all five fragments
        // alive when switching tabs, and their registered receivers and state survive.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setOnPageChangeListener(this);

        // 通过反射替换 ViewPager 的滚动器以控制翻页速度
        try {
            // Reflection replaces the pager's private mScroller field with a FixedSpeedScroller
            // using a decelerating interpolator, which changes how page switches animate. If the
            // field is missing or cannot be set, the exception is printed and the default scroller
            // stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Interpolator sInterpolator = new DecelerateInterpolator();
            FixedSpeedScroller scroller = new FixedSpeedScroller(
                    context, sInterpolator);
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }

        // The tab listener is attached last, after the adapter, because onCheckedChanged moves the
        // pager.
        RadioGroup main_radiogroup_tab = (RadioGroup) findView(R.id.main_radiogroup_tab);
        main_radiogroup_tab.setOnCheckedChangeListener(this);
    }

    /**
     * Reads the unread count on the calling thread, which may be a chat callback thread, then
     * applies it on the UI thread. A count above 0 shows the number on the badge and the launcher
     * icon; 0 hides the badge and clears the icon count.
     */
    public void updateUnreadMsg() {
        final int count = EMChatManager.getInstance().getUnreadMsgsCount();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (count > 0) {
                    main_badge_tv.setText(count + "");
                    main_badge_tv.setVisibility(View.VISIBLE);
                    Util.setBadge(context, count);
                } else {
                    main_badge_tv.setVisibility(View.GONE);
                    Util.setBadge(context, 0);
                }
            }
        });
    }

    public void registerUnreadMessageReceiver() {
        unReadMessageReceiver = new UnReadMessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 places this receiver early among receivers of ordered broadcasts with the
        // same action.
        filter.setPriority(1000);
        filter.addAction(UNREAD_MESSAGE_RECEIVED_ACTION);
        registerReceiver(unReadMessageReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Cancels this context's pending HTTP requests, so no callback touches the destroyed
        // views.
        HttpUtil.cancelHttpRequests(context, true);
        stopLocating();
        unregisterReceiver(unReadMessageReceiver);
        // The fragments' own receivers are released here because the fragments are retained and
        // may outlive this activity.
        AskDoctorFragment askDoctorFragment = (AskDoctorFragment) adapter.getItem(2);
        if (askDoctorFragment != null) {
            askDoctorFragment.unregisterRefreshDataReceiver();
        }
        UserManageFragment userManageFragment = (UserManageFragment) adapter.getItem(4);
        if (userManageFragment != null) {
            userManageFragment.unregisterOnBackClickedReceiver();
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case moves the pager to the tab's index and colors that tab lightgreen and the
        // other four base_grey. Because setCurrentItem fires onPageSelected, which checks the same
        // button, and RadioGroup reports only real changes, no loop occurs.
        switch (checkedId) {
            case R.id.main_radio_drug_search:
                viewPager.setCurrentItem(0);
                main_radio_drug_search.setTextColor(lightgreen);
                main_radio_self_search.setTextColor(base_grey);
                main_radio_ask_doctor.setTextColor(base_grey);
                main_radio_health_news.setTextColor(base_grey);
                main_radio_user_manage.setTextColor(base_grey);
                break;
            case R.id.main_radio_self_search:
                viewPager.setCurrentItem(1);
                main_radio_self_search.setTextColor(lightgreen);
                main_radio_ask_doctor.setTextColor(base_grey);
                main_radio_drug_search.setTextColor(base_grey);
                main_radio_health_news.setTextColor(base_grey);
                main_radio_user_manage.setTextColor(base_grey);
                break;
            case R.id.main_radio_ask_doctor:
                viewPager.setCurrentItem(2);
                main_radio_ask_doctor.setTextColor(lightgreen);
                main_radio_drug_search.setTextColor(base_grey);
                main_radio_self_search.setTextColor(base_grey);
                main_radio_health_news.setTextColor(base_grey);
                main_radio_user_manage.setTextColor(base_grey);
                // The ask-doctor tab loads friends only for a logged-in user and shows a warning
                // otherwise.
                if (isLogin()) {
                    AskDoctorFragment askDoctorFragment = (AskDoctorFragment) adapter.getItem(2);
                    askDoctorFragment.getFriends();
                } else {
                    showWarn();
                }
                break;
            case R.id.main_radio_health_news:
                viewPager.setCurrentItem(3);
                main_radio_health_news.setTextColor(lightgreen);
                main_radio_self_search.setTextColor(base_grey);
                main_radio_ask_doctor.setTextColor(base_grey);
                main_radio_drug_search.setTextColor(base_grey);
                main_radio_user_manage.setTextColor(base_grey);
                break;
            case R.id.main_radio_user_manage:
                viewPager.setCurrentItem(4);
                main_radio_user_manage.setTextColor(lightgreen);
                main_radio_health_news.setTextColor(base_grey);
                main_radio_self_search.setTextColor(base_grey);
                main_radio_ask_doctor.setTextColor(base_grey);
                main_radio_drug_search.setTextColor(base_grey);
                // Opening the user tab while logged in refetches the profile and redraws the user
                // page (justRefreshData is true).
                if (isLogin()) {
                    getUserInfo(true);
                }
                break;
        }
    }

    /**
     * Posts the user id and token. parseResponse yields a bean only for resultCode 0. On success
     * with a bean, the user is replaced, saved and the avatar path updated. Code 1003 or 23 logs
     * out and hides the user page. Any other code, or an empty body, shows a failure snackbar and
     * returns the pager to page 0.
     */
    public void getUserInfo(final boolean justRefreshData) {
        RequestParams params = new RequestParams();
        params.put("userid", app.userBean.getUserid());
        params.put("token", app.userBean.getToken());
        HttpUtil.post(context, "interf/user/userAction!selectByPrimaryKey.a", params,
                new BaseJsonHttpResponseHandler<UserBean>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String rawJsonResponse, UserBean response) {
                        if (!Util.isEmpty(rawJsonResponse)) {
                            int code = JsonUtil.getNoteInt(rawJsonResponse,
                                    "resultCode");
                            if (code == 0 && response != null) {
                                app.userBean = response;
                                if (DbUserData.getUserData(context) != null) {
                                    DbUserData.updateUserData(app.userBean,
                                            context);
                                } else {
                                    DbUserData.addUserData(app.userBean, context);
                                }
                                // An image URL that already starts with "http" is used as is; any
                                // other value is treated as relative and prefixed with the
                                // server's web base, then the result is saved to preferences.
                                if (app.userBean.getImageurl() != null) {
                                    if (app.userBean.getImageurl().startsWith("http"))
                                        app.avatar_path = app.userBean
                                                .getImageurl();
                                    else
                                        app.avatar_path = "http://www.app-host.example/web/"
                                                + app.userBean
                                                .getImageurl();
                                    AccountUtil.saveAvatarPath(MainActivity.this, app.avatar_path);
                                }
                                // When true, the user page is redrawn from the new data and its
                                // guide is shown.
                                if (justRefreshData) {
                                    UserManageFragment userManageFragment = (UserManageFragment) adapter.getItem(4);
                                    if (userManageFragment != null) {
                                        userManageFragment.refreshDisplayData();
                                        userManageFragment.showToDocGuide(true);
                                    }
                                }
                            } else if (code == 1003) {
                                // Code 1003: per the message, the account is signed in on another
                                // phone. It logs out locally and hides the profile, but leaves the
                                // pager on the current page.
                                SnackbarManager.show(Snackbar.with(context)
                                                .text("用户已在其他手机登陆")
                                                .textColor(Color.parseColor("#ffffffff"))
                                                .color(Color.parseColor("#82d997"))
                                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                                .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                                );
                                AccountUtil.logout(context);
                                UserManageFragment userManageFragment = (UserManageFragment) adapter.getItem(4);
                                if (userManageFragment != null) {
                                    userManageFragment.hideUserInfo();
                                }
                            } else if (code == 23) {
                                // Code 23: per the message, the user is blacklisted. It is handled
                                // the same way as 1003.
                                SnackbarManager.show(Snackbar.with(context)
                                                .text("黑名单用户,限制登陆.")
                                                .textColor(Color.parseColor("#ffffffff"))
                                                .color(Color.parseColor("#82d997"))
                                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                                .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                                );
                                AccountUtil.logout(context);
                                UserManageFragment userManageFragment = (UserManageFragment) adapter.getItem(4);
                                if (userManageFragment != null) {
                                    userManageFragment.hideUserInfo();
                                }
                            } else {
                                SnackbarManager.show(Snackbar.with(context)
                                                .text("获取用户信息失败")
                                                .textColor(Color.parseColor("#ffffffff"))
                                                .color(Color.parseColor("#82d997"))
                                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                                .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                                );
                                // Going back to page 0 also checks the first tab through
                                // onPageSelected.
                                viewPager.setCurrentItem(0);
                            }
                        } else {
                            SnackbarManager.show(Snackbar.with(context)
                                            .text("获取用户信息失败")
                                            .textColor(Color.parseColor("#ffffffff"))
                                            .color(Color.parseColor("#82d997"))
                                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                            .position(Snackbar.SnackbarPosition.BOTTOM)
                                            .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                            );
                            viewPager.setCurrentItem(0);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String rawJsonData,
                                          UserBean errorResponse) {
                        // errorResponse is null here because parseResponse returns null when
                        // isFailure is true, so the result code is read from the raw body instead.
                        // The branches match onSuccess.
                        if (!Util.isEmpty(rawJsonData)) {
                            int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                            if (code == 1003) {
                                SnackbarManager.show(Snackbar.with(context)
                                                .text("用户已在其他手机登陆")
                                                .textColor(Color.parseColor("#ffffffff"))
                                                .color(Color.parseColor("#82d997"))
                                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                                .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                                );
                                AccountUtil.logout(context);
                                UserManageFragment userManageFragment = (UserManageFragment) adapter.getItem(4);
                                if (userManageFragment != null) {
                                    userManageFragment.hideUserInfo();
                                }
                            } else if (code == 23) {
                                SnackbarManager.show(Snackbar.with(context)
                                                .text("黑名单用户,限制登陆.")
                                                .textColor(Color.parseColor("#ffffffff"))
                                                .color(Color.parseColor("#82d997"))
                                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                                .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                                );
                                AccountUtil.logout(context);
                                UserManageFragment userManageFragment = (UserManageFragment) adapter.getItem(4);
                                if (userManageFragment != null) {
                                    userManageFragment.hideUserInfo();
                                }
                            } else {
                                SnackbarManager.show(Snackbar.with(context)
                                                .text("获取用户信息失败")
                                                .textColor(Color.parseColor("#ffffffff"))
                                                .color(Color.parseColor("#82d997"))
                                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                                .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                                );
                                viewPager.setCurrentItem(0);
                            }
                        } else {
                            SnackbarManager.show(Snackbar.with(context)
                                            .text("获取用户信息失败")
                                            .textColor(Color.parseColor("#ffffffff"))
                                            .color(Color.parseColor("#82d997"))
                                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                            .position(Snackbar.SnackbarPosition.BOTTOM)
                                            .backgroundDrawable(R.drawable.shape_green_none_corners_border)
                            );
                            viewPager.setCurrentItem(0);
                        }
                    }

                    @Override
                    protected UserBean parseResponse(String rawJsonData,
                                                     boolean isFailure) throws Throwable {
                        UserBean bean = null;
                        if (!isFailure && !Util.isEmpty(rawJsonData)) {
                            int code = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                            if (code == 0) {
                                bean = JsonUtil.parserObject(rawJsonData,
                                        "resultObj", UserBean.class);
                            }
                        }
                        return bean;
                    }
                });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Maps a page index to its tab button. setChecked fires onCheckedChanged, so swiping to
        // page 2 or 4 also runs that tab's login check and loading.
        switch (position) {
            case 0:
                main_radio_drug_search.setChecked(true);
                break;
            case 1:
                main_radio_self_search.setChecked(true);
                break;
            case 2:
                main_radio_ask_doctor.setChecked(true);
                break;
            case 3:
                main_radio_health_news.setChecked(true);
                break;
            case 4:
                main_radio_user_manage.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        // A new message is passed to the notifier, its sender is parsed as an int (Integer.valueOf
        // throws on a non-numeric sender), the badge is updated and the ask-doctor page is
        // refreshed. Offline messages and conversation-list changes update only the badge.
        switch (event.getEvent()) {
            case EventNewMessage: {
                EMMessage message = (EMMessage) event.getData();
                HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
                final int from = Integer.valueOf(message.getFrom());
                updateUnreadMsg();
                refreshUI(from, message);
                break;
            }
            case EventOfflineMessage: {
                updateUnreadMsg();
                break;
            }
            // 获取到conversation
            case EventConversationListChanged:
                updateUnreadMsg();
                break;
            default:
                break;
        }
    }

    /**
     * Posts to the UI thread because onEvent may run elsewhere. The page is read when the runnable
     * runs, and only page 2 passes the sender id and message to its fragment.
     */
    private void refreshUI(final int id, final EMMessage message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 当前在问医生页面时刷新该页面
                if (getCurrentItem() == 2) {
                    AskDoctorFragment askDoctorFragment = (AskDoctorFragment) adapter.getItem(2);
                    if (askDoctorFragment != null) {
                        askDoctorFragment.refresh(id, message);
                    }
                }
            }
        });

    }

    /**
     * Declared as an inner class so it can call the enclosing activity's updateUnreadMsg. The
     * action check is repeated here even though the filter lists only this action.
     */
    public class UnReadMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UNREAD_MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                updateUnreadMsg();
            }
        }
    }

}
