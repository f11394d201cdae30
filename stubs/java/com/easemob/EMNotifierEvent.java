// Stand-in for the Easemob chat SDK (not served): a chat event and its data.
package com.easemob;

/**
 * 聊天事件: 事件类型及其数据
 */
public class EMNotifierEvent {

    public enum Event {
        /** 收到新消息, 数据为该消息 */
        EventNewMessage,
        /** 登录后收到离线期间的消息, 数据为这些消息的列表 */
        EventOfflineMessage,
        /** 发出的消息已送达, 数据为该消息 */
        EventDeliveryAck,
        /** 发出的消息已读, 数据为该消息 (收发双方不会同时登录在这个替身里, 所以它不发此事件) */
        EventReadAck,
        /** 会话列表有变化, 无数据 */
        EventConversationListChanged
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
