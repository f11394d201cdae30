/*
 * Stand-in for the TourGuide library (thirdpart.tourguide): playOn(view) lays a dim overlay with a
 * clear hole over the view on top of the activity's window, and shows the tool tip next to the
 * view, until cleanUp(). Taps inside the hole reach the view itself; other taps go to the overlay
 * (see Overlay).
 */
package thirdpart.tourguide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TourGuide {

    public enum Technique {
        Click
    }

    private final Activity activity;
    private Technique technique = Technique.Click;
    /**
     * Stored but never drawn in this stub, whereas the library shows its animated pointer on the
     * target when one is set.
     */
    private Pointer pointer;
    private ToolTip toolTip;
    private Overlay overlay;
    private GuideLayout guideLayout;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        this.technique = technique;
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        this.pointer = pointer;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        this.overlay = overlay;
        return this;
    }

    public TourGuide playOn(View target) {
        cleanUp();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        guideLayout = new GuideLayout(activity, target);
        decor.addView(guideLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    /** Takes the overlay and the tool tip off the screen. */
    public void cleanUp() {
        if (guideLayout != null) {
            ViewGroup parent = (ViewGroup) guideLayout.getParent();
            if (parent != null) {
                parent.removeView(guideLayout);
            }
            guideLayout = null;
        }
    }

    /** The overlay (drawn) and the tool tip (its only child), placed around the target each layout. */
    private class GuideLayout extends FrameLayout {
        private final View target;
        private final View tip;
        private final Paint paint = new Paint();
        private final Rect hole = new Rect();
        private boolean pressedOutside;

        GuideLayout(Context context, View target) {
            super(context);
            this.target = target;
            setWillNotDraw(false);
            tip = toolTip == null ? null : makeTip(context);
            if (tip != null) {
                addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }

        private View makeTip(Context context) {
            float density = getResources().getDisplayMetrics().density;
            int pad = Math.round(12 * density);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setPadding(pad, pad, pad, pad);
            box.setBackgroundColor(toolTip.backgroundColor);
            if (toolTip.title != null) {
                TextView title = new TextView(context);
                title.setText(toolTip.title);
                title.setTextColor(Color.WHITE);
                title.setTextSize(17);
                title.setGravity(Gravity.CENTER);
                box.addView(title);
            }
            if (toolTip.description != null) {
                TextView description = new TextView(context);
                description.setText(toolTip.description);
                description.setTextColor(Color.WHITE);
                description.setTextSize(14);
                description.setGravity(Gravity.CENTER);
                box.addView(description);
            }
            return box;
        }

        private void findHole() {
            int[] targetAt = new int[2];
            int[] selfAt = new int[2];
            target.getLocationInWindow(targetAt);
            getLocationInWindow(selfAt);
            int left = targetAt[0] - selfAt[0];
            int top = targetAt[1] - selfAt[1];
            hole.set(left, top, left + target.getWidth(), top + target.getHeight());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            findHole();
            if (tip == null) {
                return;
            }
            int w = tip.getMeasuredWidth();
            int h = tip.getMeasuredHeight();
            int gravity = toolTip.gravity;
            int x = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? hole.left - w
                    : (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? hole.right
                    : hole.centerX() - w / 2;
            int y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? hole.top - h
                    : (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? hole.bottom
                    : hole.centerY() - h / 2;
            x = Math.max(0, Math.min(x, getWidth() - w));
            y = Math.max(0, Math.min(y, getHeight() - h));
            tip.layout(x, y, x + w, y + h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            findHole();
            paint.setColor(Color.argb(0x99, 0, 0, 0));
            int w = getWidth();
            int h = getHeight();
            canvas.drawRect(0, 0, w, hole.top, paint);
            canvas.drawRect(0, hole.bottom, w, h, paint);
            canvas.drawRect(0, hole.top, hole.left, hole.bottom, paint);
            canvas.drawRect(hole.right, hole.top, w, hole.bottom, paint);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            findHole();
            boolean inHole = hole.contains((int) ev.getX(), (int) ev.getY());
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                pressedOutside = !inHole;
            }
            if (!pressedOutside) {
                // Not ours: the view under the hole gets the touch.
                return false;
            }
            View.OnClickListener listener = overlay == null ? null : overlay.onClickListener;
            if (listener == null && (overlay == null || !overlay.disableClick)) {
                return false;
            }
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && listener != null && !inHole) {
                listener.onClick(this);
            }
            return true;
        }
    }
}
