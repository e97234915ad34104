// Stand-in for AndroidSwipeLayout: a row whose surface (last child) is dragged sideways to show the bottom view of that edge.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The bottom views given to addDrag must be direct children. Dragging right shows the Left one,
 * dragging left the Right one; released past half its width the row opens, otherwise it closes.
 */
public class SwipeLayout extends FrameLayout {
    public enum ShowMode {
        LayDown, PullOut
    }

    public enum DragEdge {
        Left, Right
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xVelocity, float yVelocity);
    }

    private final Map<DragEdge, View> mBottomViews = new EnumMap<>(DragEdge.class);
    private final List<SwipeListener> mListeners = new ArrayList<>();
    private final int mTouchSlop;
    private ShowMode mShowMode = ShowMode.PullOut;
    /** How far the surface is moved: right (> 0) shows the Left bottom view, left (< 0) the Right one. */
    private int mOffset;
    private float mDownX;
    private float mDownY;
    private int mDownOffset;
    private boolean mDragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode showMode) {
        mShowMode = showMode;
        applyOffset();
    }

    public void addDrag(DragEdge edge, View bottomView) {
        mBottomViews.put(edge, bottomView);
        requestLayout();
        applyOffset();
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    /**
     * This stub moves the surface to the closed position at once and calls onClose right away,
     * whereas the library's close() animates the surface back by default.
     */
    public void close() {
        if (mOffset != 0) {
            for (SwipeListener listener : listeners()) {
                listener.onStartClose(this);
            }
            settle(false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each bottom view sits at its own edge, whatever gravity the layout gave it.
        for (Map.Entry<DragEdge, View> entry : mBottomViews.entrySet()) {
            View view = entry.getValue();
            int x = entry.getKey() == DragEdge.Left ? getPaddingLeft()
                    : right - left - getPaddingRight() - view.getMeasuredWidth();
            view.layout(x, view.getTop(), x + view.getMeasuredWidth(), view.getBottom());
        }
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return trackDrag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackDrag(event);
        return !mBottomViews.isEmpty() || super.onTouchEvent(event);
    }

    /** Moves the surface, kept within the bottom views' widths. */
    void setOffset(int offset, boolean notify) {
        offset = Math.max(-edgeWidth(DragEdge.Right), Math.min(edgeWidth(DragEdge.Left), offset));
        if (offset == mOffset) {
            return;
        }
        mOffset = offset;
        applyOffset();
        View surface = getSurfaceView();
        if (notify && surface != null) {
            for (SwipeListener listener : listeners()) {
                listener.onUpdate(this, surface.getLeft() + mOffset, surface.getTop());
            }
        }
    }

    private boolean trackDrag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDownOffset = mOffset;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                if (!mDragging && !mBottomViews.isEmpty() && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
                    mDragging = true;
                    mDownX = event.getX();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    boolean opening = mOffset == 0;
                    for (SwipeListener listener : listeners()) {
                        if (opening) {
                            listener.onStartOpen(this);
                        } else {
                            listener.onStartClose(this);
                        }
                    }
                }
                if (mDragging) {
                    setOffset(mDownOffset + (int) (event.getX() - mDownX), true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Velocities are not tracked: only the position decides.
                    for (SwipeListener listener : listeners()) {
                        listener.onHandRelease(this, 0, 0);
                    }
                    int width = edgeWidth(mOffset > 0 ? DragEdge.Left : DragEdge.Right);
                    settle(mOffset != 0 && Math.abs(mOffset) * 2 > width);
                    return true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    private void settle(boolean open) {
        int target = !open ? 0 : mOffset > 0 ? edgeWidth(DragEdge.Left) : -edgeWidth(DragEdge.Right);
        setOffset(target, true);
        for (SwipeListener listener : listeners()) {
            if (open) {
                listener.onOpen(this);
            } else {
                listener.onClose(this);
            }
        }
    }

    private void applyOffset() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        surface.setTranslationX(mOffset);
        for (Map.Entry<DragEdge, View> entry : mBottomViews.entrySet()) {
            boolean left = entry.getKey() == DragEdge.Left;
            View view = entry.getValue();
            view.setVisibility((left ? mOffset > 0 : mOffset < 0) ? VISIBLE : INVISIBLE);
            // PullOut: the bottom view follows the surface's edge; LayDown: it lies still under it.
            view.setTranslationX(mShowMode == ShowMode.LayDown ? 0
                    : left ? mOffset - view.getWidth() : mOffset + view.getWidth());
        }
    }

    private int edgeWidth(DragEdge edge) {
        View view = mBottomViews.get(edge);
        return view == null ? 0 : view.getWidth();
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private List<SwipeListener> listeners() {
        return new ArrayList<>(mListeners);
    }
}
