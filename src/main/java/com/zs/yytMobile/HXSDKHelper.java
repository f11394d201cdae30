/*
 * Sets up the chat SDK, tracks whether the chat connection is up, and wraps login and logout. The
 * static instance is set by the constructor. onInit must run before the notifier is used, because
 * it creates the HXNotifier and then calls the initEventListener hook, which subclasses override
 * to register their own listeners. The connection listener and a successful logout both write the
 * shared logined flag. HXNotifier counts new messages since the last reset, keeps one notification
 * up to date and plays vibration and a tone.
 */
package com.zs.yytMobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.zs.yytMobile.activity.ChatActivity;
import com.zs.yytMobile.util.Util;

/**
 * 环信聊天帮助类: 初始化聊天服务, 记录登录状态, 登录登出, 新消息提醒.
 * 应用只创建一个 (App.onCreate), 之后用 getInstance 取得
 */
public abstract class HXSDKHelper {

    /**
     * Holds the most recently constructed helper; getInstance returns null until a subclass has
     * been created.
     */
    private static HXSDKHelper me;

    protected Context appContext;
    /** 是否已登录聊天服务器, 由连接监听维护 */
    private boolean logined = false;
    private HXNotifier notifier;

    public HXSDKHelper(Context context) {
        appContext = context.getApplicationContext();
        // The static instance is set in the constructor, so creating a second helper replaces the
        // one getInstance returns.
        me = this;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    /**
     * 初始化聊天服务, 注册连接监听和全局事件监听
     */
    public synchronized void onInit(Context context) {
        // The application context is used so the SDK and notifier do not hold a reference to an
        // activity.
        appContext = context.getApplicationContext();
        EMChatManager.getInstance().init(appContext);
        // The notifier is created before initEventListener runs, so a subclass listener can
        // already call getNotifier.
        notifier = new HXNotifier(appContext);
        // Connecting sets logined to true and any disconnect, whatever its error code, sets it to
        // false; isLogined only reflects the last such event.
        EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {
            @Override
            public void onConnected() {
                logined = true;
            }

            @Override
            public void onDisconnected(int error) {
                logined = false;
            }
        });
        // Called last, after the SDK is initialised and the notifier exists.
        initEventListener();
    }

    /**
     * 注册应用自己的全局事件监听
     */
    protected void initEventListener() {
    }

    public boolean isLogined() {
        return logined;
    }

    /**
     * 登录聊天服务器
     */
    public void login(String username, String password, EMCallBack callBack) {
        EMChatManager.getInstance().login(username, password, callBack);
    }

    /**
     * 登出聊天服务器并清除新消息提醒
     */
    public void logout(final EMCallBack callBack) {
        // The caller's callback is wrapped so that local state is cleared before the caller hears
        // of the result, and a null callback is allowed.
        EMChatManager.getInstance().logout(new EMCallBack() {
            @Override
            public void onSuccess() {
                // Only a successful logout clears the flag and the notification; on error both
                // stay as they were.
                logined = false;
                notifier.reset();
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callBack != null) {
                    callBack.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callBack != null) {
                    callBack.onProgress(progress, status);
                }
            }
        });
    }

    /**
     * 应用已准备好接收事件: 发出离线期间收到的消息
     */
    public void notifyForRecevingEvents() {
        // Offline messages are handed out only when this is called, so the app calls it once its
        // listeners are registered.
        EMChatManager.getInstance().notifyOfflineMessages();
    }

    public HXNotifier getNotifier() {
        return notifier;
    }

    /**
     * 新消息提醒: 通知栏通知, 振动和提示音
     */
    public static class HXNotifier {

        /**
         * Every message notification uses this one ID, so each new notify replaces the previous
         * one, and reset cancels it by the same ID.
         */
        private static final int NOTIFY_ID = 341;
        private static final String CHANNEL_ID = "chat_message";

        private final Context appContext;
        private final NotificationManager notificationManager;
        /** 上次 reset 以来提醒过的消息数 */
        private int notifyNum = 0;

        HXNotifier(Context appContext) {
            this.appContext = appContext;
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        /**
         * 新消息: 在通知栏提醒 (点开进入与发送方的聊天), 并振动和响铃
         */
        public synchronized void onNewMsg(EMMessage message) {
            // The counter grows by one per message until reset; after three messages the text
            // reads "您有3条新消息".
            notifyNum++;
            Intent intent = new Intent(appContext, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("is_notification", true);
            intent.putExtra("friend_id", message.getFrom());
            intent.putExtra("message", message);
            // FLAG_UPDATE_CURRENT replaces the extras of the existing pending intent with the same
            // request code, so tapping opens the chat with the latest sender; FLAG_IMMUTABLE is
            // added only from API 23, where it exists.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 23) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, NOTIFY_ID, intent, flags);

            Notification.Builder builder;
            // From API 26 a notification must belong to a channel; creating a channel that already
            // exists with the same ID does not add a second one.
            if (Build.VERSION.SDK_INT >= 26) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息",
                        NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(appContext, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(appContext);
            }
            // The ticker shows a digest of the latest message, while the content text shows only
            // the count.
            String digest = Util.getMessageDigest(message, appContext);
            builder.setSmallIcon(appContext.getApplicationInfo().icon)
                    .setContentTitle(appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()))
                    .setContentText("您有" + notifyNum + "条新消息")
                    .setTicker(digest)
                    .setWhen(message.getMsgTime())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            // Vibration and tone follow every posted notification, so a batch of messages triggers
            // them once per message.
            notificationManager.notify(NOTIFY_ID, builder.build());
            viberateAndPlayTone(message);
        }

        /**
         * 振动并播放系统提示音 (静音模式下都不做, 振动模式下只振动)
         */
        public void viberateAndPlayTone(EMMessage message) {
            AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audioManager.getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                return;
            }
            Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern is the Vibrator's off/on timing in milliseconds: start at once, vibrate
            // 180, pause 80, vibrate 120; -1 means it does not repeat.
            vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
            // Vibrate mode stops after the vibration; only normal mode also plays the default
            // notification sound, and a missing ringtone is skipped.
            if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                Ringtone ringtone = RingtoneManager.getRingtone(appContext,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                if (ringtone != null) {
                    ringtone.play();
                }
            }
        }

        /**
         * 用户回到应用: 清除通知栏提醒和计数
         */
        public synchronized void reset() {
            // Zeroing the counter makes the next message read as 1 again.
            notifyNum = 0;
            notificationManager.cancel(NOTIFY_ID);
        }
    }
}
