/*
 * Stand-in for xUtils' HttpHandler (thirdpart.xutils.http): one running download, made by
 * HttpUtils.download. It fetches the URL with HttpURLConnection on a background thread and writes
 * the body to the target file (appending to a partial file when resuming and the server answers the
 * range with 206; a 416 answer to the range counts as an already complete file). Its callback hears
 * onStart, onLoading (at most every 200 ms, and once at the end) and then exactly one of onSuccess,
 * onFailure or onCancelled, all on the main looper; getState() follows the same steps. cancel()
 * stops it at once (the connection is closed) unless it has already finished.
 */
package thirdpart.xutils.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import thirdpart.xutils.exception.HttpException;
import thirdpart.xutils.http.callback.RequestCallBack;

public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING,
        STARTED,
        LOADING,
        FAILURE,
        CANCELLED,
        SUCCESS
    }

    /**
     * The progress interval is fixed here and the callback is not asked for one. In xUtils 2 the
     * interval comes from the callback's rate, which defaults to 1000 ms.
     */
    private static final long PROGRESS_INTERVAL = 200;
    private static final int TIMEOUT = 15000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xutils-download");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final File target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final RequestCallBack<T> callBack;
    private volatile State state = State.WAITING;
    private volatile boolean cancelled;
    private volatile boolean running;
    private volatile HttpURLConnection connection;
    /** Set on the main looper once the final callback ran. */
    private boolean finished;

    /** Made by HttpUtils.download; start() queues the download. */
    public HttpHandler(String url, File target, boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callBack = callBack;
    }

    public void start() {
        EXECUTOR.execute(this);
    }

    public State getState() {
        return state;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Stops the download unless it already finished; onCancelled follows on the main looper. */
    public void cancel() {
        if (cancelled || state == State.SUCCESS || state == State.FAILURE) {
            return;
        }
        boolean queued;
        synchronized (this) {
            cancelled = true;
            queued = !running;
        }
        state = State.CANCELLED;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
        if (queued) {
            postCancelled();
        }
    }

    @Override
    public void run() {
        synchronized (this) {
            if (cancelled) {
                return;
            }
            running = true;
        }
        post(State.STARTED, new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long existing = autoResume && target.exists() ? target.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            if (cancelled) {
                throw new IOException("cancelled");
            }
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (existing > 0) {
                conn.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = conn.getResponseCode();
            if (code == 416 && existing > 0) {
                postLoading(existing, existing);
                postSuccess(target, code);
                return;
            }
            if (code >= 300) {
                throw new HttpException(code, conn.getResponseMessage());
            }
            boolean append = existing > 0 && code == 206;
            long current = append ? existing : 0;
            long length = conn.getContentLength();
            long total = length < 0 ? -1 : current + length;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target, append);
            try {
                byte[] buffer = new byte[8192];
                long lastReport = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL) {
                        lastReport = now;
                        postLoading(total, current);
                    }
                }
                out.flush();
            } finally {
                out.close();
                in.close();
            }
            postLoading(total < 0 ? current : total, current);
            postSuccess(renamed(conn), code);
        } catch (HttpException e) {
            if (cancelled) {
                postCancelled();
            } else {
                postFailure(e, e.getMessage());
            }
        } catch (IOException | RuntimeException e) {
            if (cancelled) {
                postCancelled();
            } else {
                postFailure(new HttpException(e), e.getMessage());
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            connection = null;
        }
    }

    /** With autoRename, the file takes the name the server gives in Content-Disposition. */
    private File renamed(HttpURLConnection conn) {
        String disposition = conn.getHeaderField("Content-Disposition");
        if (!autoRename || disposition == null) {
            return target;
        }
        int at = disposition.indexOf("filename=");
        if (at < 0) {
            return target;
        }
        String name = new File(disposition.substring(at + 9).replace("\"", "").trim()).getName();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            return target;
        }
        File renamed = new File(target.getAbsoluteFile().getParentFile(), name);
        return !renamed.exists() && target.renameTo(renamed) ? renamed : target;
    }

    private void postLoading(final long total, final long current) {
        post(State.LOADING, new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void postSuccess(final File file, final int code) {
        post(State.SUCCESS, new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>((T) file, code));
            }
        });
    }

    private void postFailure(final HttpException error, final String msg) {
        post(State.FAILURE, new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private void postCancelled() {
        post(State.CANCELLED, new Runnable() {
            @Override
            public void run() {
                callBack.onCancelled();
            }
        });
    }

    /** Runs a callback on the main looper; nothing runs after the final one, nor other than onCancelled after cancel(). */
    private void post(final State newState, final Runnable call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finished || (cancelled && newState != State.CANCELLED)) {
                    return;
                }
                state = newState;
                finished = newState == State.SUCCESS || newState == State.FAILURE || newState == State.CANCELLED;
                if (callBack != null) {
                    call.run();
                }
            }
        });
    }
}
