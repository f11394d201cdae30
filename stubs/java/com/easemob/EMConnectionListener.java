// Stand-in for the Easemob chat SDK (not served): listener of the chat server connection.
package com.easemob;

/**
 * 聊天服务器连接状态监听
 */
public interface EMConnectionListener {

    void onConnected();

    /**
     * @param error 断开原因, -1014 为账号已在其他设备登录
     */
    void onDisconnected(int error);
}
