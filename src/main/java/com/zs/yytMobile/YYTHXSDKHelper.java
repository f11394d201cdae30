/*
 * Extends the chat helper with a list of the app's currently shown activities and registers a
 * listener for new and offline messages. Activities register themselves through pushActivity and
 * popActivity. The listener raises notifications only while that list is empty, leaving foreground
 * handling to the screens. The list is shared between the SDK callback and the activity calls, so
 * every access holds this object's lock.
 */
package com.zs.yytMobile;

import android.app.Activity;
import android.content.Context;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 本应用的环信帮助类: 记录正在显示的界面; 没有界面显示时 (应用在后台), 新消息由这里提醒
 */
public class YYTHXSDKHelper extends HXSDKHelper {

    /** 正在显示的界面, 在 onResume 加入, onStop 移除 */
    private final List<Activity> activityList = new ArrayList<Activity>();

    public YYTHXSDKHelper(Context context) {
        super(context);
    }

    @Override
    protected void initEventListener() {
        // Registered only for new-message and offline-message events, so the default branch below
        // does nothing for those.
        EMChatManager.getInstance().registerEventListener(new EMEventListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onEvent(EMNotifierEvent event) {
                // 有界面显示时由界面自己处理
                if (hasForegroundActivities()) {
                    return;
                }
                // The event data is one EMMessage for a new message and a list of them for offline
                // messages, hence the two casts.
                switch (event.getEvent()) {
                    case EventNewMessage:
                        getNotifier().onNewMsg((EMMessage) event.getData());
                        break;
                    case EventOfflineMessage:
                        // Each offline message goes through onNewMsg separately, so four offline
                        // messages raise the count by four and vibrate four times.
                        for (EMMessage message : (List<EMMessage>) event.getData()) {
                            getNotifier().onNewMsg(message);
                        }
                        break;
                    default:
                        break;
                }
            }
        }, new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage,
                EMNotifierEvent.Event.EventOfflineMessage});
    }

    /**
     * Synchronised because the SDK callback reads the list that activities change through
     * pushActivity and popActivity.
     */
    private synchronized boolean hasForegroundActivities() {
        return !activityList.isEmpty();
    }

    /**
     * An activity already in the list is not added twice, so one popActivity call always removes
     * it completely.
     */
    public synchronized void pushActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
        }
    }

    /**
     * Removing an activity that is not in the list leaves it unchanged.
     */
    public synchronized void popActivity(Activity activity) {
        activityList.remove(activity);
    }
}
