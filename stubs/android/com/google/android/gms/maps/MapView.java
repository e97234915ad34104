// Stand-in for Google Maps MapView: no map tiles; draws the marker images, shows the info window as a child view and turns taps and drags into map events.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GoogleMap mMap;
    private View mInfoWindow;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    // Without a renderer there is nothing to start, stop or free in these lifecycle calls.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    /** Drops map-ready calls not yet delivered. */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /** The same map each time, handed over on a later turn of the main loop. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (mMap == null) {
            mMap = new GoogleMap(this);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    /** Redraws the markers and places the info window again. */
    void refresh() {
        invalidate();
        requestLayout();
    }

    /** Shows the window (a child of this view) or, with null, removes the current one. */
    void setInfoWindow(View window) {
        if (mInfoWindow != null) {
            removeView(mInfoWindow);
        }
        mInfoWindow = window;
        if (window != null) {
            addView(window, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mInfoWindow != null && mMap != null && mMap.mInfoWindowMarker != null) {
            Marker marker = mMap.mInfoWindowMarker;
            Point anchor = mMap.getProjection().toScreenLocation(marker.getPosition());
            int width = mInfoWindow.getMeasuredWidth();
            int height = mInfoWindow.getMeasuredHeight();
            int x = anchor.x - width / 2;
            int y = anchor.y - mMap.iconSize(marker)[1] - height;
            mInfoWindow.layout(x, y, x + width, y + height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMap == null) {
            return;
        }
        Projection projection = mMap.getProjection();
        for (Marker marker : mMap.mMarkers) {
            Bitmap bitmap = marker.isVisible() ? mMap.iconBitmap(marker) : null;
            if (bitmap != null) {
                Point anchor = projection.toScreenLocation(marker.getPosition());
                canvas.drawBitmap(bitmap, anchor.x - bitmap.getWidth() / 2f,
                        anchor.y - bitmap.getHeight(), null);
            }
        }
    }

    /** A tap (down and up without moving past the touch slop) or a drag that moves the camera. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMap == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || Math.hypot(event.getX() - mLastX, event.getY() - mLastY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mDragging = true;
                    mMap.panBy(mLastX - event.getX(), mLastY - event.getY());
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    mMap.onTap(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** The info window: one clickable picture-like view, its inner views take no touches. */
    class InfoWindowFrame extends FrameLayout {

        InfoWindowFrame(View content, boolean framed, View.OnClickListener listener) {
            super(MapView.this.getContext());
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            if (framed) {
                int padding = Math.round(8 * getResources().getDisplayMetrics().density);
                setPadding(padding, padding, padding, padding);
                setBackgroundColor(Color.WHITE);
            }
            addView(content);
            setOnClickListener(listener);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return true;
        }
    }
}
