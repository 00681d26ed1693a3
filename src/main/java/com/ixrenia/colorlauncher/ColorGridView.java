/*
 * A GridView that reports to one GridReadyListener after every layout pass and every window focus
 * change, passing true only for the focus case. setGridReadyListener must be called before the
 * first layout or focus change, because both overrides call the listener directly.
 */
package com.ixrenia.colorlauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ColorGridView extends GridView {
    private GridReadyListener mListener;

    public ColorGridView(Context context) {
        super(context, null);
    }

    public ColorGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridReadyListener(GridReadyListener listener) {
        mListener = listener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        mListener.onGridUpdated(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mListener.onGridUpdated(false);
    }    

    public interface GridReadyListener {
        void onGridUpdated(boolean dueToWindowFocus);
    }
}
