// Stand-in for the Easemob chat SDK (not served): text content of a chat message.
package com.easemob.chat;

/**
 * 文字消息内容
 */
public class TextMessageBody extends MessageBody {

    private final String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
