/*
 * Stand-in for xUtils' HttpException (thirdpart.xutils.exception): a failed request, with the HTTP
 * status code when the server answered (0 otherwise).
 */
package thirdpart.xutils.exception;

public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable throwable) {
        super(throwable);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
