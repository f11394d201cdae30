// Stand-in for the Easemob chat SDK (not served): the chat service. It keeps every user's conversations
// in memory in this process, delivers a sent message into the receiver's conversation at once and calls
// the callbacks and the registered listeners on the calling thread.
package com.easemob.chat;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.util.PathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 聊天服务: 登录, 会话, 发消息, 事件
 */
public class EMChatManager {

    private static final EMChatManager instance = new EMChatManager();

    private Context appContext;
    /** 当前登录的用户名, 未登录为 null */
    private String currentUser;
    /** 每个用户名的会话, 键为对方用户名 */
    private final Map<String, Hashtable<String, EMConversation>> conversationsByUser = new HashMap<String, Hashtable<String, EMConversation>>();
    /** 每个用户名在未登录时收到的消息, 登录后作为离线消息通知 */
    private final Map<String, List<EMMessage>> offlineByUser = new HashMap<String, List<EMMessage>>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private final Map<EMEventListener, EMNotifierEvent.Event[]> eventListeners = new LinkedHashMap<EMEventListener, EMNotifierEvent.Event[]>();

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return instance;
    }

    /**
     * 应用启动时调用一次, 文件目录建在 context 的应用目录下
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    synchronized String getCurrentUser() {
        return currentUser;
    }

    /**
     * 登录: 任何用户名都能登录 (替身没有账号库); 之后该用户的会话可用, 连接监听收到 onConnected
     */
    public void login(String username, String password, EMCallBack callBack) {
        // The password argument is ignored, so a wrong password still logs in, whereas the Easemob
        // SDK checks it with its server and reports an error.
        synchronized (this) {
            currentUser = username;
        }
        if (appContext != null) {
            PathUtil.getInstance().initDirs(appContext, username);
        }
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
        callBack.onSuccess();
    }

    public void logout(EMCallBack callBack) {
        synchronized (this) {
            currentUser = null;
        }
        callBack.onSuccess();
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * 注册事件监听, 只收 events 中的事件; 同一监听再次注册时换成新的事件表
     */
    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        eventListeners.put(listener, events);
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        eventListeners.remove(listener);
    }

    /**
     * 应用回到前台. 替身不在后台做任何事, 所以这里没有要恢复的
     */
    public void activityResumed() {
    }

    /**
     * 载入当前用户的所有会话. 替身的会话都在内存, 只通知会话列表已就绪
     */
    public void loadAllConversations() {
        fireEvent(EMNotifierEvent.Event.EventConversationListChanged, null);
    }

    /**
     * 当前用户的所有会话 (副本), 键为对方用户名
     */
    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        return new Hashtable<String, EMConversation>(conversationsOf(currentUser));
    }

    /**
     * 当前用户与 username 的会话, 没有时新建
     */
    public synchronized EMConversation getConversation(String username) {
        return conversationOf(currentUser, username);
    }

    /**
     * 清空当前用户与 username 的会话
     */
    public boolean clearConversation(String username) {
        EMConversation conversation;
        synchronized (this) {
            conversation = conversationsOf(currentUser).remove(username);
        }
        if (conversation == null) {
            return false;
        }
        conversation.clear();
        fireEvent(EMNotifierEvent.Event.EventConversationListChanged, null);
        return true;
    }

    /**
     * 当前用户所有会话的未读消息数之和
     */
    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversationsOf(currentUser).values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /**
     * 发送消息: 存入发送方会话 (还不在时), 标为已发出, 存入接收方会话并计为未读, 然后回调成功.
     * 接收方正登录时收到新消息事件, 否则在其下次登录后作为离线消息通知; 发送方的监听收到送达事件
     */
    public void sendMessage(EMMessage message, EMCallBack callBack) {
        String to = message.getTo();
        String from = message.getFrom();
        EMMessage received = message.copyForReceiver();
        boolean receiverOnline;
        synchronized (this) {
            EMConversation conversation = conversationOf(from, to);
            if (!conversation.containsMessage(message.getMsgId())) {
                conversation.addMessage(message);
            }
            message.status = EMMessage.Status.SUCCESS;
            conversationOf(to, from).receiveMessage(received);
            receiverOnline = to.equals(currentUser);
            if (!receiverOnline) {
                List<EMMessage> offline = offlineByUser.get(to);
                if (offline == null) {
                    offline = new ArrayList<EMMessage>();
                    offlineByUser.put(to, offline);
                }
                offline.add(received);
            }
        }
        callBack.onSuccess();
        if (receiverOnline) {
            fireEvent(EMNotifierEvent.Event.EventNewMessage, received);
        }
        fireEvent(EMNotifierEvent.Event.EventDeliveryAck, message);
    }

    /**
     * 把当前用户离线期间收到的消息作为一个离线消息事件通知出去 (有时)
     */
    public void notifyOfflineMessages() {
        List<EMMessage> offline;
        synchronized (this) {
            offline = offlineByUser.remove(currentUser);
        }
        if (offline != null && !offline.isEmpty()) {
            fireEvent(EMNotifierEvent.Event.EventOfflineMessage, offline);
        }
    }

    private void fireEvent(EMNotifierEvent.Event event, Object data) {
        List<EMEventListener> receivers = new ArrayList<EMEventListener>();
        synchronized (this) {
            for (Map.Entry<EMEventListener, EMNotifierEvent.Event[]> entry : eventListeners.entrySet()) {
                if (entry.getValue() == null || Arrays.asList(entry.getValue()).contains(event)) {
                    receivers.add(entry.getKey());
                }
            }
        }
        for (EMEventListener listener : receivers) {
            listener.onEvent(new EMNotifierEvent(event, data));
        }
    }

    private Hashtable<String, EMConversation> conversationsOf(String user) {
        String key = user == null ? "" : user;
        Hashtable<String, EMConversation> conversations = conversationsByUser.get(key);
        if (conversations == null) {
            conversations = new Hashtable<String, EMConversation>();
            conversationsByUser.put(key, conversations);
        }
        return conversations;
    }

    private EMConversation conversationOf(String user, String username) {
        Hashtable<String, EMConversation> conversations = conversationsOf(user);
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(username, conversation);
        }
        return conversation;
    }
}
