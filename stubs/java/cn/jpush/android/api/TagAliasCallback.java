// Stand-in for the JPush push service client (its Android SDK is not served): result of setting alias and tags.
package cn.jpush.android.api;

import java.util.Set;

/**
 * 设置别名和标签的结果回调, code 0 为成功
 */
public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
