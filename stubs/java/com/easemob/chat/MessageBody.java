// Stand-in for the Easemob chat SDK (not served): the content of a chat message.
package com.easemob.chat;

import java.io.Serializable;

/**
 * 消息内容的基类, 按消息类型取其子类
 */
public abstract class MessageBody implements Serializable {
}
