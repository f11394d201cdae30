/*
 * Stand-in for xUtils' DbException (thirdpart.xutils.exception): a failure of DbUtils.
 */
package thirdpart.xutils.exception;

public class DbException extends Exception {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
