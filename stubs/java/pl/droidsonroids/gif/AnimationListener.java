// Stand-in for android-gif-drawable (served, but it decodes in native code that does not load on the JVM):
// listener told when a GIF's run ends.
package pl.droidsonroids.gif;

/**
 * GIF 动画一轮播完时的回调
 */
public interface AnimationListener {

    void onAnimationCompleted();
}
