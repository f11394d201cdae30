// Stand-in for the Easemob chat SDK (not served): callback of an asynchronous chat call.
package com.easemob;

/**
 * 聊天调用的结果回调
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
