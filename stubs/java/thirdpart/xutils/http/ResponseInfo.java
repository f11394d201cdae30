/*
 * Stand-in for xUtils' ResponseInfo (thirdpart.xutils.http): what a finished request gives back.
 */
package thirdpart.xutils.http;

public final class ResponseInfo<T> {

    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
