// Stand-in for android-gif-drawable (served, but it decodes in native code that does not load on the JVM):
// an ImageView that shows a GIF's first frame.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示 GIF 的 ImageView; 平台把 GIF 资源解码为其第一帧
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
