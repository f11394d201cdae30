// Stand-in for the Easemob chat SDK (not served): listener of chat events.
package com.easemob;

/**
 * 聊天事件监听, 注册时给出关心的事件
 */
public interface EMEventListener {

    void onEvent(EMNotifierEvent event);
}
