// Stand-in for android-gif-drawable (served, but it decodes in native code that does not load on the JVM):
// shows the GIF's first frame, decoded by BitmapFactory, and plays a run of fixed length that ends with
// the AnimationListener calls.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示 GIF 的第一帧; start 后播放一轮 (RUN_MILLIS 毫秒, pause 时计时暂停), 播完时通知监听
 */
public class GifDrawable extends BitmapDrawable {

    /** 一轮的时长(毫秒) */
    private static final long RUN_MILLIS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new ArrayList<AnimationListener>();
    private boolean running;
    /**
     * Unlike android-gif-drawable, which plays a GIF's frames at their own delays and loops as the
     * file says, this stub plays one run of RUN_MILLIS whatever the file holds.
     */
    private long remaining = RUN_MILLIS;
    private long startedAt;

    private final Runnable endOfRun = new Runnable() {
        @Override
        public void run() {
            running = false;
            remaining = RUN_MILLIS;
            for (AnimationListener listener : new ArrayList<AnimationListener>(listeners)) {
                listener.onAnimationCompleted();
            }
        }
    };

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, decodeFirstFrame(res, id));
    }

    public GifDrawable(File file) throws IOException {
        super(decodeFirstFrame(file));
    }

    private static Bitmap decodeFirstFrame(File file) throws IOException {
        // BitmapFactory also decodes PNG and JPEG, so this stub takes files that the library
        // rejects as not GIF.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException(file + " is not an image");
        }
        return bitmap;
    }

    private static Bitmap decodeFirstFrame(Resources res, int id) throws IOException {
        InputStream in = res.openRawResource(id);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("resource " + id + " is not an image");
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public boolean isPlaying() {
        return running;
    }

    public void start() {
        if (!running) {
            running = true;
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(endOfRun, remaining);
        }
    }

    public void pause() {
        if (running) {
            handler.removeCallbacks(endOfRun);
            remaining = Math.max(0, remaining - (SystemClock.uptimeMillis() - startedAt));
            running = false;
        }
    }

    public void stop() {
        handler.removeCallbacks(endOfRun);
        running = false;
        remaining = RUN_MILLIS;
    }
}
