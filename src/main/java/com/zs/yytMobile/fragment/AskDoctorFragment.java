/*
 * Shows the signed-in user's doctor contacts as a pull-to-refresh list and keeps it in step with
 * the chat SDK's local conversations and a local friends table. Tapping a row opens a chat, a
 * cancel-application dialog or a card-renewal dialog. onAttach stores the host MainActivity.
 * onActivityCreated logs into the chat server if needed, registers the refresh receiver and
 * connection listener, and then runs getWidget before initWidget to build the views. onResume, the
 * broadcast receiver and successful server actions all call onRefresh, which shortly afterwards
 * runs getFriends to refill the shared data list. onItemClick records current_position and
 * friendBean for startIntent, getValidCards, renew and getCard, and a chat asked for before the
 * chat login completes waits on needStartIntent until the login callback runs.
 */
package com.zs.yytMobile.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.zs.yytMobile.HXSDKHelper;
import com.zs.yytMobile.R;
import com.zs.yytMobile.YYTHXSDKHelper;
import com.zs.yytMobile.activity.CaptureActivity;
import com.zs.yytMobile.activity.ChatActivity;
import com.zs.yytMobile.activity.DoctorInfoActivity;
import com.zs.yytMobile.activity.MainActivity;
import com.zs.yytMobile.activity.NearbyDoctorActivity;
import com.zs.yytMobile.activity.WebViewCommonActivity;
import com.zs.yytMobile.adapter.FriendsListViewAdapter;
import com.zs.yytMobile.bean.CardInfoBean;
import com.zs.yytMobile.bean.FriendBean;
import com.zs.yytMobile.bean.UserCardsCategoryBean;
import com.zs.yytMobile.db.DbFriendsData;
import com.zs.yytMobile.util.AccountUtil;
import com.zs.yytMobile.util.CommonHttpUtil;
import com.zs.yytMobile.util.DateUtil;
import com.zs.yytMobile.util.HttpUtil;
import com.zs.yytMobile.util.JsonUtil;
import com.zs.yytMobile.util.Util;
import com.zs.yytMobile.util.log.Logger;
import com.zs.yytMobile.view.CommonListDialog;
import com.zs.yytMobile.view.CustomCardDialog;
import com.zs.yytMobile.view.pulldown.PullDownListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.balysv.materialripple.MaterialRippleLayout;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * @ClassName: AskDoctorFragment
 * @Description: 和医生聊天模块
 */
public class AskDoctorFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, CommonListDialog.GetDataListener, PullDownListView.PullDownListViewListener, CustomCardDialog.GetDataListener {

    /**
     * Popup menu behind the top-right button; its rows come from products and a tap on a row comes
     * back through startingGetData.
     */
    private CommonListDialog commonListDialog;
    /**
     * Menu labels; their index is the position switched on in startingGetData, where 0 starts the
     * scanner and 1 opens the nearby-doctor screen.
     */
    private String[] products = {"扫二维码", "附近医师"};
    /**
     * Set in onAttach before any other callback here; every method reads the user bean, constants,
     * wait dialog and view lookups from it.
     */
    private MainActivity activity;
    private ImageButton ask_doctor_img_btn_menu;
    private MaterialRippleLayout ask_doctor_img_btn_menu_container;
    private PullDownListView mPullDownView;
    /**
     * Rows shown in the list; the instance given to the adapter in initWidget is the one that
     * getFriends and refresh keep editing in place.
     */
    private ArrayList<FriendBean> data;
    private FriendsListViewAdapter adapter;
    /**
     * Posts the delayed reload in onRefresh; it is created in initWidget, so onRefresh only works
     * after that has run.
     */
    private Handler mHandler;
    private LinearLayout ask_doctor_no_data_container;
    private Button ask_doctor_no_data_btn_add;
    /**
     * Request code that onActivityResult matches to recognise the scanner's reply.
     */
    private static final int REQUEST_SCAN_CODE = 1;
    /**
     * Card dialog opened by getValidCards and getCard; its four text buttons call back into the
     * onDialog...Click methods below.
     */
    private CustomCardDialog dialog;
    /**
     * Card counts from the last successful getValidCards; the renew callbacks read it and getCard
     * increments it, so it is null until getValidCards has succeeded once.
     */
    private UserCardsCategoryBean userCardsCategoryBean;
    /**
     * Read from the user bean in onActivityCreated only when logged in, so it stays 0 for a
     * logged-out user; 1 hides the menu, and only 0 gets the empty-list placeholder and the
     * cancel-application dialog.
     */
    private int isdoctor;

    /**
     * Set by registerRefreshDataReceiver and checked by unregisterRefreshDataReceiver before it
     * unregisters.
     */
    private boolean receiverIsRegistered = false;

    private RefreshDataReceiver refreshDataReceiver;
    /**
     * Broadcast action that triggers a list reload; senders use this constant to reach
     * RefreshDataReceiver.
     */
    public static final String REFRESH_DATA_RECEIVED_ACTION = "com.zs.yytMobile.activity.REFRESH_DATA_RECEIVED_ACTION";

    /**
     * Static, so every instance shares it; setUserVisibleHint writes it and RefreshDataReceiver
     * reads it to skip reloads while this tab is hidden.
     */
    public static boolean isForeground = false;
    /**
     * Set by checkImConnection when a chat is asked for before the chat login has finished; the
     * login success callback opens the chat if it is still set, and onError clears it.
     */
    private boolean needStartIntent = false;
    /**
     * Index into data of the last tapped row, which is the list position minus one; startIntent
     * reads it, so onItemClick must set it first.
     */
    private int current_position;
    /**
     * Row tapped last; cancelFriendApply, renew, and the card dialog title read it after their
     * asynchronous replies arrive.
     */
    private FriendBean friendBean;
    /**
     * Kept so onDestroy can remove the same listener instance that was added.
     */
    private MyConnectionListener connectionListener;

    /**
     * @Title:onCreateView
     * @Description:生成View视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the views are looked up later, in getWidget, once
        // onActivityCreated runs.
        View view = inflater.inflate(R.layout.frag_ask_doctor, container, false);
        return view;
    }

    /**
     * @Title:onActivityCreated
     * @Description:Activity创建后的操作
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Chat login, receiver registration and listener setup happen only for a logged-in user; a
        // logged-out user gets just the views.
        if (activity.isLogin()) {
            // Skips a second chat login when the SDK helper already reports one.
            if (!YYTHXSDKHelper.getInstance().isLogined()) {
                connectImServer();
            }
            registerRefreshDataReceiver();
            // A kept fragment comes here again on each new activity; the one listener is added once.
            if (connectionListener == null) {
                connectionListener = new MyConnectionListener();
            }
            // The listener added here is removed again in onDestroy.
            EMChatManager.getInstance().addConnectionListener(connectionListener);
            // Must be read before initWidget, which uses isdoctor to decide whether the menu
            // button is shown.
            isdoctor = activity.app.userBean.getIsdoctor();
        }
        // getWidget must run before initWidget, because initWidget configures the views that
        // getWidget finds.
        getWidget();
        initWidget();
    }

    /**
     * @return com.zs.yytMobile.fragment.AskDoctorFragment
     * @Title: newInstance
     * @Description: 通过bundle携带参数创建fragment对象
     */
    public static AskDoctorFragment newInstance() {
        AskDoctorFragment fragment = new AskDoctorFragment();
        // The bundle is empty; getArguments is not read anywhere here.
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * @Title:onAttach
     * @Description:activity添加到fragment后的操作
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast makes MainActivity the only supported host; any other activity throws
        // ClassCastException here.
        this.activity = (MainActivity) activity;
    }

    /**
     * @Title:getWidget
     * @Description:获取界面
     */
    private void getWidget() {
        // The popup size comes from the device size: on a 1080 by 1920 screen the width is
        // (int)(1080 / 3.5) = 308 and the height is (int)(1920 / 4.25) = 451.
        commonListDialog = new CommonListDialog(this, products, (int) (activity.app.constants.device_w / 3.5), (int) (activity.app.constants.device_h / 4.25));
        // Views are found through the activity's findView rather than the view this fragment
        // inflated, so the fragment layout must already be in the activity's view tree when
        // onActivityCreated runs.
        ask_doctor_img_btn_menu = (ImageButton) activity.findView(R.id.ask_doctor_img_btn_menu);
        ask_doctor_img_btn_menu_container = (MaterialRippleLayout) activity.findView(R.id.ask_doctor_img_btn_menu_container);
        mPullDownView = (PullDownListView) activity.findView(R.id.ask_doctor_listview);
        ask_doctor_no_data_btn_add = (Button) activity.findView(R.id.ask_doctor_no_data_btn_add);
        ask_doctor_no_data_container = (LinearLayout) activity.findView(R.id.ask_doctor_no_data_container);
        // Passing this makes the fragment the listener for the dialog's four buttons.
        dialog = new CustomCardDialog(this);
    }

    /**
     * @Title:initWidget
     * @Description:初始化界面
     */
    private void initWidget() {
        mHandler = new Handler();
        // A new list and adapter are built on every onActivityCreated pass, so rows from an
        // earlier pass are dropped.
        data = new ArrayList<>();
        adapter = new FriendsListViewAdapter(activity, data);
        mPullDownView.setAdapter(adapter);
        mPullDownView.setOnItemClickListener(this);
        // Pull-to-load-more is turned off, which is why onLoadMore is empty.
        mPullDownView.setPullLoadEnable(false);
        mPullDownView.setPullDownListViewListener(this);
        // The menu button gets a click listener only for a logged-in user whose isdoctor is not 1;
        // doctors and logged-out users have the whole container hidden.
        if (activity.isLogin()) {
            if (isdoctor == 1) {
                ask_doctor_img_btn_menu_container.setVisibility(View.GONE);
            } else {
                ask_doctor_img_btn_menu.setOnClickListener(this);
            }
        } else {
            ask_doctor_img_btn_menu_container.setVisibility(View.GONE);
        }
        // The add button in the empty state always opens the nearby-doctor screen through onClick.
        ask_doctor_no_data_btn_add.setOnClickListener(this);
    }

    /**
     * compare conversations by the lastest message times
     */
    private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
        // Sorts newest first by last message time: a conversation whose last message is at 200 ms
        // goes before one at 100 ms, because compare returns 1 when the second one is newer. Equal
        // times return 0, and the stable Collections.sort keeps their input order.
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(final EMConversation con1, final EMConversation con2) {
                // Every conversation passed in needs a last message;
                // loadConversationsWithRecentChat only passes conversations with at least one
                // message.
                EMMessage con2LastMessage = con2.getLastMessage();
                EMMessage con1LastMessage = con1.getLastMessage();
                if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
                    return 0;
                } else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * refresh ui (when any message operation like send/delete message)
     */
    public void refresh(int friendid, EMMessage message) {
        // Updates only the first row whose id equals friendid; if no row matches, the list is
        // still de-duplicated and re-sorted without changes.
        for (FriendBean friend : data) {
            if (friend.getId() == friendid) {
                friend.setTime(message.getMsgTime());
                // Util.getMessageDigest turns the message into the preview text shown in the row.
                friend.setLatestmessage(Util.getMessageDigest(message, activity));
                break;
            }
        }
        // removeDuplicateFriends edits the list in place and returns it, so this assignment keeps
        // the same instance the adapter holds.
        data = (ArrayList<FriendBean>) removeDuplicateFriends(data);
        Collections.sort(data, new TimeComparator());
        // The adapter also gets a fresh list of chat conversations from the SDK, sorted newest
        // first.
        adapter.setConversationList(loadConversationsWithRecentChat());
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新数据时，更新最新刷新时间
     */
    private void setLastTime() {
        // Both pull indicators are stopped before the reload request is sent, so they end whatever
        // the request's outcome.
        mPullDownView.stopRefresh();
        mPullDownView.stopLoadMore();
        // The refresh label shows the current clock formatted by DateUtil.formatYMD.
        String time = DateUtil.formatYMD(System.currentTimeMillis());
        mPullDownView.setRefreshTime(time);
    }

    /**
     * @Title:onRefresh
     * @Description:下拉刷新
     */
    @Override
    public void onRefresh() {
        // Runs 200 ms later through mHandler, on the main thread where initWidget created it; each
        // call queues its own reload, so several triggers in a row send several requests.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setLastTime();
                getFriends();
            }
        }, 200);
    }

    /**
     * @Title:onLoadMore
     * @Description:上拉加载
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * 获取朋友
     */
    public void getFriends() {
        // Every request here carries the same three credentials from the user bean: user id, phone
        // number and token.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", activity.app.userBean.getUserid());
        requestParams.put("phonenumber", activity.app.userBean.getPhonenumber());
        requestParams.put("token", activity.app.userBean.getToken());
        // parseResponse below turns the body into the list before onSuccess gets it, and yields
        // null unless resultCode is 0.
        HttpUtil.post(activity, "interf/askdoctor/askdoctor!getFriendList.a", requestParams, new BaseJsonHttpResponseHandler<List<FriendBean>>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<FriendBean> response) {
                // An empty body is handled like a network error, in the outer else branch.
                if (!Util.isEmpty(rawJsonResponse)) {
                    int resultCode = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                    // Only resultCode 0 with a non-empty list rebuilds the rows; 0 with a null or
                    // empty list goes to the empty-state branch.
                    if (resultCode == 0 && response != null && response.size() > 0) {
                        for (FriendBean friendBean : response) {
                            //查询会话数据库
                            EMConversation conversation = EMChatManager
                                    .getInstance()
                                    .getConversation(
                                            "" + friendBean.getId());
                            // When the chat has a message, its time and preview become the row's
                            // sort key and text.
                            if (conversation.getLastMessage() != null) {
                                friendBean.setTime(conversation.getLastMessage().getMsgTime());
                                friendBean.setLatestmessage(Util.getMessageDigest(conversation.getLastMessage(), activity));
                            } else {
                                // With no chat message, a doctor (isdoctor not 0) sees a status-1
                                // contact stamped with the current time, which puts that row first
                                // under TimeComparator; otherwise the parsed time is kept.
                                if (friendBean.getServicestatus() == 1) {
                                    if (isdoctor != 0) {//是医生，则显示
                                        friendBean.setTime(System.currentTimeMillis());
                                    }
                                }
                            }

                            //同步本地好友数据库
                            FriendBean preFriendBean = DbFriendsData.getFriendData(activity, friendBean.getId());
                            // A contact not yet stored is inserted with the values set above.
                            if (preFriendBean == null) {
                                DbFriendsData.addFriendData(friendBean, activity);
                            } else {
                                // For a stored contact, the stored time and preview replace the
                                // values just taken from the conversation, and the row is
                                // rewritten with them.
                                friendBean.setTime(preFriendBean.getTime());
                                friendBean.setLatestmessage(preFriendBean.getLatestmessage());
                                DbFriendsData.updateFriendData(friendBean, activity);
                            }
                        }
                        // A non-empty result always shows the list and hides the placeholder.
                        mPullDownView.setVisibility(View.VISIBLE);
                        ask_doctor_no_data_container.setVisibility(View.GONE);
                        // Cleared and refilled in place rather than replaced, so the adapter's
                        // list instance is the one updated.
                        data.clear();
                        data.addAll(response);
                        // Duplicate ids from the server collapse to their first occurrence before
                        // sorting.
                        data = (ArrayList<FriendBean>) removeDuplicateFriends(data);
                        Collections.sort(data, new TimeComparator());
                        adapter.setConversationList(loadConversationsWithRecentChat());
                        adapter.notifyDataSetChanged();
                    } else if (resultCode == 0) {
                        // Success with no contacts hides the list; only a non-doctor gets the
                        // add-doctor placeholder.
                        mPullDownView.setVisibility(View.GONE);
                        if (isdoctor == 0) {
                            ask_doctor_no_data_container.setVisibility(View.VISIBLE);
                        }
                    } else if (resultCode == 1003) {
                        // resultCode 1003 has its own message. Every snackbar in this class uses
                        // the same white text, green colour, green background drawable, bottom
                        // position and short duration.
                        SnackbarManager.show(
                                Snackbar.with(activity)
                                        .text("用户已在其他手机登陆")
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                        // With no rows loaded yet, the list is hidden and a non-doctor gets the
                        // placeholder; otherwise the rows from the last successful load stay on
                        // screen.
                        if (data.size() <= 0) {
                            mPullDownView.setVisibility(View.GONE);
                            if (isdoctor == 0) {
                                ask_doctor_no_data_container.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mPullDownView.setVisibility(View.VISIBLE);
                            ask_doctor_no_data_container.setVisibility(View.GONE);
                        }
                    } else {
                        // Any other resultCode is reported with the shared network-error text,
                        // under the same keep-old-rows rule.
                        SnackbarManager.show(
                                Snackbar.with(activity)
                                        .text(activity.app.constants.netWorkError)
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                        if (data.size() <= 0) {
                            mPullDownView.setVisibility(View.GONE);
                            if (isdoctor == 0) {
                                ask_doctor_no_data_container.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mPullDownView.setVisibility(View.VISIBLE);
                            ask_doctor_no_data_container.setVisibility(View.GONE);
                        }
                    }
                } else {
                    SnackbarManager.show(
                            Snackbar.with(activity)
                                    .text(activity.app.constants.netWorkError)
                                    .textColor(Color.parseColor("#ffffffff"))
                                    .color(Color.parseColor("#82d997"))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                    .position(Snackbar.SnackbarPosition.BOTTOM)
                                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    if (data.size() <= 0) {
                        mPullDownView.setVisibility(View.GONE);
                        if (isdoctor == 0) {
                            ask_doctor_no_data_container.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mPullDownView.setVisibility(View.VISIBLE);
                        ask_doctor_no_data_container.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<FriendBean> errorResponse) {
                // A transport failure shows the network error and applies the same keep-old-rows
                // rule as the error branches of onSuccess.
                SnackbarManager.show(
                        Snackbar.with(activity)
                                .text(activity.app.constants.netWorkError)
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                if (data.size() <= 0) {
                    mPullDownView.setVisibility(View.GONE);
                    if (isdoctor == 0) {
                        ask_doctor_no_data_container.setVisibility(View.VISIBLE);
                    }
                } else {
                    mPullDownView.setVisibility(View.VISIBLE);
                    ask_doctor_no_data_container.setVisibility(View.GONE);
                }
            }

            @Override
            protected List<FriendBean> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Returns null for failures, empty bodies and any resultCode other than 0, and
                // onSuccess treats null as no list.
                List<FriendBean> list = null;
                if (!isFailure) {
                    if (!Util.isEmpty(rawJsonData)) {
                        int resultcode = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                        if (resultcode == 0) {
                            // The array under resultObj is mapped to FriendBean objects.
                            list = (List<FriendBean>) JsonUtil.parserArray(rawJsonData, "resultObj", FriendBean.class);
                        }
                    }
                }
                return list;
            }
        });
    }

    /**
     * 设置刷新状态
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Written on every visibility change, and shared with any other instance through the
        // static field.
        isForeground = isVisibleToUser;
    }

    /**
     * 注册刷新数据的广播接收器
     */
    private void registerRefreshDataReceiver() {
        // A new receiver is created on each call; the one last stored in refreshDataReceiver is
        // the one unregisterRefreshDataReceiver removes.
        refreshDataReceiver = new RefreshDataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Priority only affects ordered broadcasts, where 1000 puts this receiver ahead of
        // lower-priority ones.
        intentFilter.setPriority(1000);
        intentFilter.addAction(REFRESH_DATA_RECEIVED_ACTION);
        // Registered on the activity context, so it keeps receiving until unregistered, regardless
        // of this fragment's views.
        activity.registerReceiver(refreshDataReceiver, intentFilter);
        receiverIsRegistered = true;
    }

    /**
     * 注销收到刷新数据的广播接收器
     */
    public void unregisterRefreshDataReceiver() {
        // Logs at error level on every call, whether or not a receiver is then unregistered.
        Logger.e("unregisterRefreshDataReceiver");
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which is the case for a user who was logged out in onActivityCreated.
        if (receiverIsRegistered) {
            activity.unregisterReceiver(refreshDataReceiver);
        }
    }

    /**
     * @Title:onResume
     * @Description:生命周期函数
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when logged in and this fragment is the visible tab, so a hidden tab does
        // not fetch on resume.
        if (activity.isLogin() && getUserVisibleHint()) {
            // The unread badge is updated before the delayed reload is queued.
            activity.updateUnreadMsg();
            onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        // Null when the user was not logged in during onActivityCreated, because then nothing was
        // added.
        if (connectionListener != null) {
            EMChatManager.getInstance().removeConnectionListener(connectionListener);
        }
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        // Returns the host captured in onAttach, so it is null before onAttach runs.
        return activity;
    }

    /**
     * 登录环信聊天服务器
     */
    private void connectImServer() {
        // The user id string is passed for both login arguments, and the UI work in the callback
        // is posted through runOnUiThread.
        EMChatManager.getInstance().login("" + activity.app.userBean.getUserid(), "" + activity.app.userBean.getUserid(), new EMCallBack() {
            @Override
            public void onSuccess() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 加载所有本地会话
                        EMChatManager.getInstance().loadAllConversations();
                        // After the local conversations load, unread counts are recomputed, and a
                        // chat put off by checkImConnection is then opened.
                        activity.updateUnreadMsg();
                        if (needStartIntent) {
                            // startIntent uses current_position from the tap that set the flag.
                            startIntent();
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                // Clearing the flag stops a later successful login from opening a chat for an old
                // tap.
                needStartIntent = false;
            }
        });
    }

    /**
     * @Title:onClick
     * @Description:点击监听事件
     */
    @Override
    public void onClick(View v) {
        // The menu button toggles the popup, so a second tap closes it.
        if (v == ask_doctor_img_btn_menu) {
            if (!commonListDialog.isShowing()) {
                commonListDialog.show();
            } else {
                commonListDialog.dismiss();
            }
        } else if (v == ask_doctor_no_data_btn_add) {
            // Opens the same screen as menu item 1.
            startActivity(new Intent(activity, NearbyDoctorActivity.class));
        }
    }

    /**
     * remove duplicate elements
     */
    public List<FriendBean> removeDuplicateFriends(List<FriendBean> friendList) {
        // Keeps the first occurrence of each id and removes the later ones. j walks from the end
        // toward i, so removing index j never shifts an element still to be checked. Example with
        // ids [3,5,3,3]: for i=0, indices 3 and then 2 are removed, giving [3,5]; the outer loop
        // then stops, because i=1 is not below size-1=1. An empty or one-item list skips both
        // loops. The same list object is returned.
        for (int i = 0; i < friendList.size() - 1; i++) {
            for (int j = friendList.size() - 1; j > i; j--) {
                if (friendList.get(j).getId() == friendList.get(i).getId()) {
                    friendList.remove(j);
                }
            }
        }
        return friendList;
    }

    private void startIntent() {
        // Reads the row at current_position, so onItemClick must have set it, and data must still
        // hold that row when a deferred login finishes.
        Intent intent = new Intent(activity, ChatActivity.class);
        // The contact id goes as a string, the same "" + id form used as the conversation id in
        // getFriends.
        intent.putExtra("friend_id", "" + data.get(current_position).getId());
        intent.putExtra("friend_name", data.get(current_position).getFriendname());
        // The image extra is the row's relative image path appended to a fixed base address.
        intent.putExtra("image_url", "http://www.clinic-app.example/web/" + data.get(current_position).getImageurl());
        intent.putExtra("remainday", data.get(current_position).getRemainday());
        intent.putExtra("service_status", data.get(current_position).getServicestatus());
        intent.putExtra("apply_id", data.get(current_position).getApplyid());
        startActivity(intent);
    }

    /**
     * load conversations that have messages, sorted by the latest message time
     */
    private ArrayList<EMConversation> loadConversationsWithRecentChat() {
        // Only conversations with at least one message are kept; the hashtable's order is replaced
        // by the sort below.
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        ArrayList<EMConversation> LoadConversationList = new ArrayList<EMConversation>();
        for (EMConversation conversation : conversations.values()) {
            if (conversation.getAllMessages().size() != 0) {
                LoadConversationList.add(conversation);
            }
        }
        sortConversationByLastChatTime(LoadConversationList);
        return LoadConversationList;
    }

    /**
     * Orders contacts newest first by the absolute value of their time. Example: with times 5 and
     * 9, compare(5, 9) returns 1, so 9 comes first; a time of -7 ranks as 7. Ties return 0 and
     * keep input order under Collections.sort. It is static and holds no fragment state.
     */
    public static class TimeComparator implements Comparator<FriendBean> {

        @Override
        public int compare(FriendBean o1, FriendBean o2) {
            long temp_01 = Math.abs(o1.getTime());
            long temp_02 = Math.abs(o2.getTime());
            if (temp_02 == temp_01) {
                return 0;
            } else {
                if (temp_02 > temp_01) {
                    return 1;
                } else {
                    return -1;
                }
            }
        }
    }

    /**
     * refresh data receiver(when receive message)
     */
    public class RefreshDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored; a reload also needs this tab to be visible and the user
            // to be logged in.
            if (REFRESH_DATA_RECEIVED_ACTION.equals(intent.getAction())) {
                if (isForeground) {
                    if (activity.isLogin()) {
                        onRefresh();
                    }
                }
            }
        }
    }

    /**
     * 请求会话相关
     */
    private void checkImConnection() {
        // With a live chat login the chat opens at once. Otherwise the flag defers it to
        // connectImServer's success callback, and a snackbar says the login is in progress.
        if (YYTHXSDKHelper.getInstance().isLogined()) {
            startIntent();
        } else {
            needStartIntent = true;
            connectImServer();
            SnackbarManager.show(
                    Snackbar.with(activity)
                            .text("正在登陆聊天服务器...")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
        }
    }

    /**
     * 环信连接状态监听
     */
    public class MyConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {
            // notifyForRecevingEvents runs on a new thread each time the connection comes up,
            // outside the listener's own call.
            new Thread() {
                @Override
                public void run() {
                    HXSDKHelper.getInstance().notifyForRecevingEvents();
                }
            }.start();
        }

        @Override
        public void onDisconnected(final int error) {
            // -1014: 账号已在其他设备登录
            if (error == -1014) {
                // The alert is built on the UI thread; confirming logs out through AccountUtil,
                // and cancelling only dismisses it.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        new SweetAlertDialog(activity,
                                3)
                                .setTitleText("当前账号已在其他手机登录!")
                                .setContentText("退出当前账号？")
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
                                                AccountUtil.logout(activity);
                                            }
                                        }).show();
                    }
                });
            }
            // Every disconnect code is logged, including the one handled above.
            Logger.e(error + "");
        }
    }

    /**
     * 取消好友申请
     *
     * @param friend_id
     * @param applyid
     */
    private void cancelFriendApply(final int friend_id, int applyid) {
        // The server identifies the application by applyid; friend_id is only used after success,
        // to delete the stored contact row.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", activity.app.userBean.getUserid());
        requestParams.put("phonenumber", activity.app.userBean.getPhonenumber());
        requestParams.put("token", activity.app.userBean.getToken());
        requestParams.put("applyid", applyid);
        // parseResponse returns null, so success depends only on the resultCode in the raw JSON.
        HttpUtil.post(activity, "interf/askdoctor/askdoctor!revokeApply.a", requestParams, new BaseJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                // closeWait runs first on every path, closing the wait dialog opened when the
                // cancel was confirmed.
                activity.closeWait();
                if (!Util.isEmpty(rawJsonResponse)) {
                    int resultCode = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                    if (resultCode == 0) {
                        SnackbarManager.show(
                                Snackbar.with(activity)
                                        .text("撤销成功")
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                        //刷新页面
                        onRefresh();
                        // The stored contact row for this id is deleted once the server accepts
                        // the cancellation.
                        DbFriendsData.removeFriendData(friend_id, activity);
                    } else {
                        SnackbarManager.show(
                                Snackbar.with(activity)
                                        .text(activity.app.constants.netWorkError)
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }
                } else {
                    SnackbarManager.show(
                            Snackbar.with(activity)
                                    .text(activity.app.constants.netWorkError)
                                    .textColor(Color.parseColor("#ffffffff"))
                                    .color(Color.parseColor("#82d997"))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                    .position(Snackbar.SnackbarPosition.BOTTOM)
                                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
                activity.closeWait();
                SnackbarManager.show(
                        Snackbar.with(activity)
                                .text(activity.app.constants.netWorkError)
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }

            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return null;
            }
        });
    }

    /**
     * @param parent
     * @param view
     * @param position
     * @param id
     * @Title:onItemClick
     * @Description:ListView的item点击监听事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of data indices, so position 1 maps to data index 0; both
        // the index and the row are kept for the asynchronous steps that follow.
        current_position = position - 1;
        friendBean = data.get(current_position);
        // Only statuses 1, 2 and 3 lead anywhere; any other status does nothing. Status 1 lets a
        // non-doctor cancel the pending application, 2 opens the chat, and 3 starts card renewal
        // for a non-doctor; a doctor opens the chat for all three.
        int service_status = friendBean.getServicestatus();
        if (service_status == 1) {
            if (isdoctor == 0) {//非医生状态显示
                new SweetAlertDialog(activity, 3)
                        .setTitleText("请注意!")
                        .setContentText("您的申请已经发送到医生的手机，稍后医生将会处理您的请求，如果您需要取消申请，可以点击确定按钮，取消该次申请.")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                // The wait dialog opened here is closed by cancelFriendApply's
                                // callbacks.
                                activity.showWait(true, "正在发送请求,请稍等...");
                                // 取消该次申请
                                cancelFriendApply(friendBean.getId(), friendBean.getApplyid());
                            }
                        }).show();
            } else {
                checkImConnection();
            }
        } else if (service_status == 2) {//可享受医生服务
            checkImConnection();
        } else if (service_status == 3) { // 到期，需重新开通门诊
            if (isdoctor == 0) {//非医生状态显示
                if (activity.isLogin()) {
                    // getValidCards closes this wait dialog and, on success, opens the card dialog
                    // for the tapped doctor.
                    activity.showWait(true, "正在获取您的问医卡...");
                    getValidCards();
                } else {
                    activity.showWarn();
                }
            } else {
                checkImConnection();
            }
        }
    }

    /**
     * 获取问医卡
     */
    private void getValidCards() {
        // Fetches the user's card counts; on resultCode 0 with a parsed object, it stores them in
        // userCardsCategoryBean and opens the card dialog titled with friendBean's name.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", activity.app.userBean.getUserid());
        requestParams.put("phonenumber", activity.app.userBean.getPhonenumber());
        requestParams.put("token", activity.app.userBean.getToken());
        HttpUtil.post(activity, "interf/askdoctor/askdoctor!getValidCardByUserid.a", requestParams, new BaseJsonHttpResponseHandler<UserCardsCategoryBean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserCardsCategoryBean response) {
                activity.closeWait();
                if (!Util.isEmpty(rawJsonResponse)) {
                    int resultCode = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                    // resultCode 0 with no parsable resultObj is reported as a failure, like any
                    // other code.
                    if (response != null && resultCode == 0) {
                        userCardsCategoryBean = response;
                        dialog.setData(friendBean.getFriendname(), userCardsCategoryBean);
                        dialog.show();
                    } else {
                        SnackbarManager.show(
                                Snackbar.with(activity)
                                        .text("获取问医卡失败")
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }
                } else {
                    SnackbarManager.show(
                            Snackbar.with(activity)
                                    .text("获取问医卡失败")
                                    .textColor(Color.parseColor("#ffffffff"))
                                    .color(Color.parseColor("#82d997"))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                    .position(Snackbar.SnackbarPosition.BOTTOM)
                                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UserCardsCategoryBean errorResponse) {
                activity.closeWait();
                SnackbarManager.show(
                        Snackbar.with(activity)
                                .text("获取问医卡失败")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }

            @Override
            protected UserCardsCategoryBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                UserCardsCategoryBean userCardsCategoryBean = null;
                if (!isFailure) {
                    if (!Util.isEmpty(rawJsonData)) {
                        int resultcode = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                        if (resultcode == 0) {
                            // resultObj is read as one object here, not as an array.
                            userCardsCategoryBean = JsonUtil.parserObject(rawJsonData, "resultObj", UserCardsCategoryBean.class);
                        }
                    }
                }
                return userCardsCategoryBean;
            }
        });
    }

    /**
     * @Title:startingGetData
     * @Description:回调接口获得下拉菜单点击数据
     */
    @Override
    public void startingGetData(int position) {
        // position follows the order of products; after either choice, the popup is closed if it
        // is still open.
        switch (position) {
            case 0:
                // Started for a result, so onActivityResult gets the scanned text back under
                // REQUEST_SCAN_CODE.
                startActivityForResult(
                        new Intent(activity, CaptureActivity.class), REQUEST_SCAN_CODE);
                break;
            case 1:
                startActivity(new Intent(activity, NearbyDoctorActivity.class));
                break;
        }
        if (commonListDialog.isShowing()) {
            commonListDialog.dismiss();
        }
    }

    /**
     * @Title:onActivityResult
     * @Description:回调扫描的二维码结果等
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parameter data here is the returned Intent and hides the contact list field of the
        // same name. Only a successful scan reply is processed, and every call still reaches
        // super.onActivityResult.
        if (requestCode == REQUEST_SCAN_CODE
                && resultCode == activity.RESULT_OK) {
            String scan_result = data.getExtras().getString("scan_result");
            if (Util.isEmpty(scan_result)) {
                SnackbarManager.show(
                        Snackbar.with(activity)
                                .text("扫描失败,请重试再试.")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            } else {
                // Text containing "doctorid" is read as a doctor code; any other text is treated
                // as a drug code and queried.
                if (scan_result.contains("doctorid")) {
                    // Example: "doctorid=42" is 11 characters long with '=' at index 8, so the
                    // text after the last '=' is "42" and doctor 42 is opened; "doctorid=" alone
                    // is only 9 characters and gets the format error.
                    if (scan_result.length() > 9 && scan_result.indexOf("=") > 0) {
                        String userid = scan_result.substring(scan_result.lastIndexOf("=") + 1);
                        try {
                            // Integer.valueOf throws NumberFormatException for non-digits, empty
                            // text or values outside the int range, and each of these ends in the
                            // format-error snackbar.
                            int doctorid_id = Integer.valueOf(userid);
                            Intent intent = new Intent(activity, DoctorInfoActivity.class);
                            intent.setAction("com.zs.yytMobile.activity.DoctorInfoActivity");
                            intent.putExtra("doctorid", doctorid_id);
                            startActivity(intent);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            SnackbarManager.show(
                                    Snackbar.with(activity)
                                            .text("二维码格式错误!")
                                            .textColor(Color.parseColor("#ffffffff"))
                                            .color(Color.parseColor("#82d997"))
                                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                            .position(Snackbar.SnackbarPosition.BOTTOM)
                                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                        }
                    } else {
                        SnackbarManager.show(
                                Snackbar.with(activity)
                                        .text("二维码格式错误!")
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }
                } else {
                    // CommonHttpUtil.queryDrug gets the raw scan text; the wait dialog is shown
                    // before the query starts.
                    activity.showWait(true, "正在查询该药品信息");
                    CommonHttpUtil.queryDrug(activity, scan_result);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 使用周卡续期
     */
    @Override
    public void onDialogTopLeftTextViewClick(CustomCardDialog dialog, View clickedView) {
        // The dialog is closed first; renew(1) runs only when the stored week count is above 0 and
        // the user is logged in. userCardsCategoryBean has been filled, because the dialog is only
        // shown after getValidCards or getCard succeeds.
        dialog.dismiss();
        if (userCardsCategoryBean.getWeekcardcnt() > 0) {
            if (activity.isLogin()) {
                activity.showWait(true, "正在处理...");
                renew(1);
            } else {
                activity.showWarn();
            }
        } else {
            SnackbarManager.show(
                    Snackbar.with(activity)
                            .text("您的周卡数量为0,尝试去获取吧...")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
        }
    }

    /**
     * 续费
     *
     * @param card_type 1 周卡, 2 月卡
     */
    private void renew(int card_type) {
        // Besides the credentials, the request names the card type, the user, and the tapped
        // doctor from friendBean as the service to extend.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", activity.app.userBean.getUserid());
        requestParams.put("phonenumber", activity.app.userBean.getPhonenumber());
        requestParams.put("token", activity.app.userBean.getToken());
        requestParams.put("askdoctorcard.cardtype", card_type);
        requestParams.put("askdoctorcard.userid", activity.app.userBean.getUserid());
        requestParams.put("askdoctorcard.doctorid", friendBean.getId());
        HttpUtil.post(activity, "interf/askdoctor/askdoctor!delayDoctorService.a", requestParams, new BaseJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                activity.closeWait();
                if (!Util.isEmpty(rawJsonResponse)) {
                    int resultCode = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                    if (resultCode == 0) {
                        // A successful renewal reloads the list from the server.
                        onRefresh();
                    } else {
                        SnackbarManager.show(
                                Snackbar.with(activity)
                                        .text(activity.app.constants.netWorkError)
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }
                } else {
                    SnackbarManager.show(
                            Snackbar.with(activity)
                                    .text(activity.app.constants.netWorkError)
                                    .textColor(Color.parseColor("#ffffffff"))
                                    .color(Color.parseColor("#82d997"))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                    .position(Snackbar.SnackbarPosition.BOTTOM)
                                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
                activity.closeWait();
                SnackbarManager.show(
                        Snackbar.with(activity)
                                .text(activity.app.constants.netWorkError)
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }

            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Returns null, so success depends only on the resultCode in the raw JSON.
                return null;
            }
        });
    }

    /**
     * 使用月卡续期
     */
    @Override
    public void onDialogTopRightTextViewClick(CustomCardDialog dialog, View clickedView) {
        // Same flow as the week-card handler, but it checks the month count and sends card type 2.
        dialog.dismiss();
        if (userCardsCategoryBean.getMonthcardcnt() > 0) {
            if (activity.isLogin()) {
                activity.showWait(true, "正在处理...");
                renew(2);
            } else {
                activity.showWarn();
            }
        } else {
            SnackbarManager.show(
                    Snackbar.with(activity)
                            .text("您的月卡数量为0,尝试去获取吧...")
                            .textColor(Color.parseColor("#ffffffff"))
                            .color(Color.parseColor("#82d997"))
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .position(Snackbar.SnackbarPosition.BOTTOM)
                            .backgroundDrawable(R.drawable.shape_green_none_corners_border));
        }
    }

    /**
     * 领取问医卡
     */
    @Override
    public void onDialogBottomLeftTextViewClick(CustomCardDialog dialog, View clickedView) {
        // The wait dialog opened here is closed in getCard's callbacks.
        dialog.dismiss();
        activity.showWait(true, "正在获取问医卡...");
        getCard();
    }

    /**
     * 领取问医卡
     */
    private void getCard() {
        // On success it adds one to the local week or month count for the returned card type, 1 or
        // 2, and reopens the card dialog with the new counts without asking the server again; any
        // other type changes no count.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", activity.app.userBean.getUserid());
        requestParams.put("phonenumber", activity.app.userBean.getPhonenumber());
        requestParams.put("token", activity.app.userBean.getToken());
        HttpUtil.post(activity, "interf/askdoctor/askdoctor!largessDoctorCardActivity.a", requestParams, new BaseJsonHttpResponseHandler<CardInfoBean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CardInfoBean response) {
                activity.closeWait();
                if (!Util.isEmpty(rawJsonResponse)) {
                    int resultCode = JsonUtil.getNoteInt(rawJsonResponse, "resultCode");
                    // The increments change userCardsCategoryBean in place, so the renewal
                    // handlers see the new counts straight away.
                    if (response != null && resultCode == 0) {
                        int card_type = response.getCardtype();
                        if (card_type == 1) {
                            userCardsCategoryBean.setWeekcardcnt(userCardsCategoryBean.getWeekcardcnt() + 1);
                        } else if (card_type == 2) {
                            userCardsCategoryBean.setMonthcardcnt(userCardsCategoryBean.getMonthcardcnt() + 1);
                        }
                        SnackbarManager.show(
                                Snackbar.with(activity)
                                        .text("获取问医卡成功")
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                        // friendBean still refers to the row tapped before the card dialog was
                        // first opened.
                        dialog.setData(friendBean.getFriendname(), userCardsCategoryBean);
                        dialog.show();
                    } else if (resultCode == 0) {
                        // resultCode 0 without a parsed card is reported as a failure.
                        SnackbarManager.show(
                                Snackbar.with(activity)
                                        .text("获取问医卡失败")
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    } else if (resultCode == 26) {
                        // resultCodes 26 and 27 each get their own message; any other code falls
                        // through this chain, and only the wait dialog is closed.
                        SnackbarManager.show(
                                Snackbar.with(activity)
                                        .text("赠送活动已结束")
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    } else if (resultCode == 27) {
                        SnackbarManager.show(
                                Snackbar.with(activity)
                                        .text("已领取了问医卡，请明天再试")
                                        .textColor(Color.parseColor("#ffffffff"))
                                        .color(Color.parseColor("#82d997"))
                                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                        .position(Snackbar.SnackbarPosition.BOTTOM)
                                        .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                    }
                } else {
                    SnackbarManager.show(
                            Snackbar.with(activity)
                                    .text("获取问医卡失败")
                                    .textColor(Color.parseColor("#ffffffff"))
                                    .color(Color.parseColor("#82d997"))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                    .position(Snackbar.SnackbarPosition.BOTTOM)
                                    .backgroundDrawable(R.drawable.shape_green_none_corners_border));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CardInfoBean errorResponse) {
                activity.closeWait();
                SnackbarManager.show(
                        Snackbar.with(activity)
                                .text("获取问医卡失败")
                                .textColor(Color.parseColor("#ffffffff"))
                                .color(Color.parseColor("#82d997"))
                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                .position(Snackbar.SnackbarPosition.BOTTOM)
                                .backgroundDrawable(R.drawable.shape_green_none_corners_border));
            }

            @Override
            protected CardInfoBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Null unless the request succeeded and resultCode is 0; the card object is read
                // from resultObj.
                CardInfoBean cardInfoBean = null;
                if (!isFailure) {
                    if (!Util.isEmpty(rawJsonData)) {
                        int resultcode = JsonUtil.getNoteInt(rawJsonData, "resultCode");
                        if (resultcode == 0) {
                            cardInfoBean = JsonUtil.parserObject(rawJsonData, "resultObj", CardInfoBean.class);
                        }
                    }
                }
                return cardInfoBean;
            }
        });
    }

    /**
     * 跳转到订购问医卡界面
     */
    @Override
    public void onDialogBottomRightTextViewClick(CustomCardDialog dialog, View clickedView) {
        // The dialog is closed, then the web view screen is started with display_type 4 as an
        // extra and no result is awaited.
        dialog.dismiss();
        Intent intent = new Intent(activity, WebViewCommonActivity.class);
        intent.putExtra("display_type", 4);
        startActivity(intent);
    }
}
