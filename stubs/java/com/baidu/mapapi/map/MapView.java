/*
 * Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map). The real view renders map tiles
 * natively; this plain view (a FrameLayout) fills a flat background, draws the markers' icons and
 * the "you are here" dot where they fall around the centre, pans the centre with a finger drag,
 * reports touches to the BaiduMap's touch listener, turns a tap on a marker into a marker click and
 * holds the shown info window as a child view.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private View infoWindowView;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xEE, 0xEA, 0xDF));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** This plain view has no zoom buttons to show or hide. */
    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    /**
     * Does nothing here; the SDK's MapView pauses its rendering here.
     */
    public void onPause() {
    }

    /**
     * Only clears the overlays and info window; the SDK's MapView also frees its native map engine
     * here.
     */
    public void onDestroy() {
        map.clear();
    }

    void refresh() {
        requestLayout();
        invalidate();
    }

    void showInfoWindow(final InfoWindow window) {
        if (infoWindowView != null) {
            removeView(infoWindowView);
            infoWindowView = null;
        }
        if (window == null) {
            return;
        }
        if (window.view != null) {
            infoWindowView = window.view;
            if (infoWindowView.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) infoWindowView.getParent()).removeView(infoWindowView);
            }
        } else {
            ImageView image = new ImageView(getContext());
            image.setImageBitmap(window.bitmapDescriptor == null ? null : window.bitmapDescriptor.getBitmap());
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (window.listener != null) {
                        window.listener.onInfoWindowClick();
                    }
                }
            });
            infoWindowView = image;
        }
        addView(infoWindowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The info window stands over its point, its bottom edge moved by the window's y offset.
        InfoWindow window = map.infoWindow;
        if (infoWindowView != null && window != null && window.position != null) {
            Point p = map.getProjection().toScreenLocation(window.position);
            int w = infoWindowView.getMeasuredWidth();
            int h = infoWindowView.getMeasuredHeight();
            int x = p.x - w / 2;
            int y = p.y - h + window.yOffset;
            infoWindowView.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : markersByZIndex()) {
            Rect r = iconRect(marker);
            Bitmap icon = marker.icon == null ? null : marker.icon.getBitmap();
            if (icon != null && !icon.isRecycled()) {
                canvas.drawBitmap(icon, null, r, paint);
            } else {
                paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
                canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2f, paint);
            }
        }
        MyLocationData data = map.myLocationData;
        if (map.myLocationEnabled && data != null) {
            Point p = map.getProjection().toScreenLocation(new com.baidu.mapapi.model.LatLng(data.latitude, data.longitude));
            float density = getResources().getDisplayMetrics().density;
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 9 * density, paint);
            paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
            canvas.drawCircle(p.x, p.y, 7 * density, paint);
        }
    }

    /**
     * Only a one-finger drag pans and a tap picks a marker; unlike the SDK's map, pinch,
     * double-tap and rotate gestures neither zoom nor turn the map, and UiSettings is never read.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // The map follows the finger: the centre moves against the drag.
                    Point centre = map.getMapStatus().targetScreen;
                    Point moved = new Point(centre.x - Math.round(event.getX() - lastX), centre.y - Math.round(event.getY() - lastY));
                    map.target = map.getProjection().fromScreenLocation(moved);
                    lastX = event.getX();
                    lastY = event.getY();
                    refresh();
                }
                break;
            default:
                break;
        }
        if (map.onMapTouchListener != null) {
            map.onMapTouchListener.onTouch(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !dragging) {
            List<Marker> markers = markersByZIndex();
            for (int i = markers.size() - 1; i >= 0; i--) {
                if (iconRect(markers.get(i)).contains((int) event.getX(), (int) event.getY())) {
                    map.performMarkerClick(markers.get(i));
                    break;
                }
            }
        }
        return true;
    }

    private List<Marker> markersByZIndex() {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        Collections.sort(markers, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
            }
        });
        return markers;
    }

    /** Where a marker's icon is drawn: its bottom centre on the marker's point. */
    private Rect iconRect(Marker marker) {
        Point p = map.getProjection().toScreenLocation(marker.getPosition());
        Bitmap icon = marker.icon == null ? null : marker.icon.getBitmap();
        int w, h;
        if (icon != null && !icon.isRecycled()) {
            w = icon.getWidth();
            h = icon.getHeight();
        } else {
            w = h = Math.round(16 * getResources().getDisplayMetrics().density);
        }
        return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
    }
}
