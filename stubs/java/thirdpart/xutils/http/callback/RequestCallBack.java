/*
 * Stand-in for xUtils' RequestCallBack (thirdpart.xutils.http.callback): what a request reports,
 * always on the main looper. The user tag is any object the caller wants to keep with it.
 */
package thirdpart.xutils.http.callback;

import thirdpart.xutils.exception.HttpException;
import thirdpart.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    private Object userTag;

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }

    public void onStart() {
    }

    public void onCancelled() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
