// Stand-in for the Easemob chat SDK (not served): the messages exchanged with one user, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 与一个用户的会话. 替身里所有消息都在内存中, 没有另存的历史
 */
public class EMConversation {

    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private int unreadMsgCount;

    EMConversation() {
    }

    /**
     * 会话里的消息, 按时间先后
     */
    public synchronized List<EMMessage> getAllMessages() {
        return messages;
    }

    public synchronized EMMessage getMessage(int position) {
        return messages.get(position);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /**
     * 内存中的消息数
     */
    public synchronized int getMsgCount() {
        return messages.size();
    }

    /**
     * 会话的消息总数; 替身没有另存的历史, 与 getMsgCount 相同
     */
    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    /**
     * 载入 startMsgId 之前、尚不在内存中的至多 pageSize 条消息. 替身的消息都已在内存, 所以返回空表
     */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        return new ArrayList<EMMessage>();
    }

    public synchronized void addMessage(EMMessage message) {
        messages.add(message);
    }

    /**
     * 收到一条消息: 存入并计为未读
     */
    synchronized void receiveMessage(EMMessage message) {
        messages.add(message);
        unreadMsgCount++;
    }

    synchronized boolean containsMessage(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void removeMessage(String msgId) {
        Iterator<EMMessage> iterator = messages.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getMsgId().equals(msgId)) {
                iterator.remove();
            }
        }
    }

    synchronized void clear() {
        messages.clear();
        unreadMsgCount = 0;
    }

    public synchronized int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public synchronized void resetUnreadMsgCount() {
        unreadMsgCount = 0;
    }
}
