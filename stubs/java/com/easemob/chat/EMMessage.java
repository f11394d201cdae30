// Stand-in for the Easemob chat SDK (not served): one chat message, kept in memory by EMChatManager.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 聊天消息. 可放进 Intent (Parcelable), 内容随之复制
 */
public class EMMessage implements Parcelable {

    /**
     * This stub has only four message types, while the Easemob SDK's Type also has LOCATION, FILE
     * and CMD.
     */
    public enum Type {
        TXT, IMAGE, VIDEO, VOICE
    }

    public enum Direct {
        /** 本机用户发出 */
        SEND,
        /** 本机用户收到 */
        RECEIVE
    }

    public enum Status {
        /** 新建, 尚未发送 */
        CREATE,
        /** 发送中 */
        INPROGRESS,
        /** 已发出 */
        SUCCESS,
        /** 发送失败 */
        FAIL
    }

    private static final AtomicLong lastId = new AtomicLong();

    public Direct direct;
    public Status status;
    private String msgId;
    private Type type;
    private String from;
    private String to;
    private long msgTime;
    private MessageBody body;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        this.status = Status.CREATE;
        this.msgTime = System.currentTimeMillis();
        this.msgId = newMsgId(msgTime);
    }

    /**
     * 新建一条由当前登录用户发出的消息, 接收方用 setReceipt 设置
     */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMChatManager.getInstance().getCurrentUser();
        return message;
    }

    /**
     * 送达接收方时, 在接收方会话里存的那一份
     */
    EMMessage copyForReceiver() {
        EMMessage copy = new EMMessage(type, Direct.RECEIVE);
        copy.msgId = msgId;
        copy.msgTime = msgTime;
        copy.from = from;
        copy.to = to;
        copy.body = body;
        copy.status = Status.SUCCESS;
        return copy;
    }

    // 毫秒时间加序号, 同一毫秒内也不重复
    private static String newMsgId(long time) {
        long id = time * 1000;
        while (true) {
            long last = lastId.get();
            long next = Math.max(id, last + 1);
            if (lastId.compareAndSet(last, next)) {
                return String.valueOf(next);
            }
        }
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(type.name());
        dest.writeString(direct.name());
        dest.writeString(status.name());
        dest.writeString(from);
        dest.writeString(to);
        dest.writeLong(msgTime);
        dest.writeSerializable(body);
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel source) {
            String msgId = source.readString();
            EMMessage message = new EMMessage(Type.valueOf(source.readString()),
                    Direct.valueOf(source.readString()));
            message.msgId = msgId;
            message.status = Status.valueOf(source.readString());
            message.from = source.readString();
            message.to = source.readString();
            message.msgTime = source.readLong();
            message.body = (MessageBody) source.readSerializable();
            return message;
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
