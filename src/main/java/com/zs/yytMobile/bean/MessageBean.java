/*
 * Holds one chat message: the friend's id and avatar URL, a message type code, the content, a time
 * string and a received flag, plus int constants that name the type codes. Nothing links msgtype
 * to those constants at runtime. The setter stores any int, and callers compare it against
 * MSG_RECIEVE through MSG_AUDIO themselves.
 */
package com.zs.yytMobile.bean;

public class MessageBean {
    /**
     * The codes run from 1 to 6 and match the list in the msgtype comment. They are compile-time
     * constants that get inlined into the classes using them, so changing a value means
     * recompiling those classes.
     */
    public final static int MSG_RECIEVE=1;//收到消息
    public final static int MSG_SEND=2;//发送消息
    public final static int MSG_TIME=3;//消息时间
    public final static int MSG_TEXT=4;//文本
    public final static int MSG_IMAGE=5;//图片
    public final static int MSG_AUDIO=6;//音频
    private int msgid;
    private int friendid;//好友ID
    private String friendurl;//头像图片地址
    private int msgtype;//消息类型1收到 2发送 3消息时间 4文本 5图片 6音频
    private String content;//内容
    /**
     * Kept as a String, so nothing here parses it or checks its format.
     */
    private String time; //时间
    /**
     * An int rather than a boolean, so any value can be stored, not just 0 or 1.
     */
    private int isRecieveMsg;//是否已经接收
    @Override
    public String toString() {
        return "MessageBean{" +
                "msgid=" + msgid +
                ", friendid=" + friendid +
                ", friendurl='" + friendurl + '\'' +
                ", msgtype=" + msgtype +
                ", content='" + content + '\'' +
                ", time='" + time + '\'' +
                ", isRecieveMsg=" + isRecieveMsg +
                '}';
    }

    public int getMsgid() {
        return msgid;
    }

    public void setMsgid(int msgid) {
        this.msgid = msgid;
    }

    public int getFriendid() {
        return friendid;
    }

    public void setFriendid(int friendid) {
        this.friendid = friendid;
    }

    public String getFriendurl() {
        return friendurl;
    }

    public void setFriendurl(String friendurl) {
        this.friendurl = friendurl;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getIsRecieveMsg() {
        return isRecieveMsg;
    }

    public void setIsRecieveMsg(int isRecieveMsg) {
        this.isRecieveMsg = isRecieveMsg;
    }
}
