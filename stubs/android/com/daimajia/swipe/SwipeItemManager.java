// Stand-in for AndroidSwipeLayout: keeps track of a list's open rows; in Single mode one opening row closes the others.
package com.daimajia.swipe;

import android.view.View;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class SwipeItemManager {
    private final RecyclerSwipeAdapter<?> mAdapter;
    private Attributes.Mode mMode = Attributes.Mode.Single;
    private final Set<SwipeLayout> mShownLayouts = new HashSet<>();
    /** The position each row was last bound to. */
    private final Map<SwipeLayout, Integer> mPositions = new WeakHashMap<>();

    public SwipeItemManager(RecyclerSwipeAdapter<?> adapter) {
        mAdapter = adapter;
    }

    public void setMode(Attributes.Mode mode) {
        mMode = mode;
    }

    /** A row keeps showing open only when bound again to the same position. */
    public void bindView(View target, int position) {
        SwipeLayout layout = (SwipeLayout) target.findViewById(mAdapter.getSwipeLayoutResourceId(position));
        if (layout == null) {
            throw new IllegalStateException("No SwipeLayout in the bound view");
        }
        Integer oldPosition = mPositions.put(layout, position);
        if (oldPosition == null) {
            layout.addSwipeListener(new ManagerListener());
        }
        if (oldPosition == null || oldPosition != position || !mShownLayouts.contains(layout)) {
            mShownLayouts.remove(layout);
            layout.setOffset(0, false);
        }
    }

    public void removeShownLayouts(SwipeLayout layout) {
        mShownLayouts.remove(layout);
    }

    public void closeAllItems() {
        closeAllExcept(null);
    }

    private void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout shown : new ArrayList<>(mShownLayouts)) {
            if (shown != layout) {
                shown.close();
            }
        }
    }

    private class ManagerListener implements SwipeLayout.SwipeListener {
        @Override
        public void onStartOpen(SwipeLayout layout) {
            if (mMode == Attributes.Mode.Single) {
                closeAllExcept(layout);
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            mShownLayouts.add(layout);
            if (mMode == Attributes.Mode.Single) {
                closeAllExcept(layout);
            }
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
        }

        @Override
        public void onClose(SwipeLayout layout) {
            mShownLayouts.remove(layout);
        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xVelocity, float yVelocity) {
        }
    }
}
