/*
 * A LinearLayout that inflates the search bar layout into itself and, on each measure pass,
 * compares the height it is offered with the height it was last laid out at. It reports the change
 * to a single registered listener as the keyboard being shown or hidden.
 */
package be.jaltetec.collecto.ui.customLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import be.jaltetec.collecto.R;

public class LinearLayoutSearchBarCustom extends LinearLayout {

    public interface KeyboardStateChange {
        void onKeyboardShow(boolean isShown, int height);
    }

    /**
     * Holds at most one listener, and a later setter call replaces it. While it is null, height
     * changes are measured but not reported.
     */
    private KeyboardStateChange mListener;

    public void setKeyboardStateChangeInterface(KeyboardStateChange listener) {
        mListener = listener;
    }

    public LinearLayoutSearchBarCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with this view as its parent and attached to it, so its views
        // become direct children of this LinearLayout.
        inflater.inflate(R.layout.fragment_search_bar, this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shrinking height counts as shown; growth counts as hidden; an unchanged height tells
        // nothing. Example: laid out at 1200 px, offered 800 px gives (true, -400). Offered 1200 px
        // again gives no call.
        int proposedHeight = MeasureSpec.getSize(heightMeasureSpec);
        // getHeight() is 0 before the first layout. So the first measure with any positive height
        // reports hidden, with the full height as diff.
        int actualHeight = getHeight();
        int diff = proposedHeight - actualHeight;
        if (actualHeight > proposedHeight) {
            if (mListener != null) {
                mListener.onKeyboardShow(true, diff);
            }
        } else if (actualHeight < proposedHeight) {
            if (mListener != null) {
                mListener.onKeyboardShow(false, diff);
            }
        }
        // The super call runs in every case, so measuring is unchanged and the listener only
        // observes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
