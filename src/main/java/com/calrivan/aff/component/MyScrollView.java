/*
 * Forwards scroll changes after ScrollView has handled them, and touch down and up before, leaving
 * scrolling unchanged. Without a listener it acts as a plain ScrollView.
 */
package com.calrivan.aff.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports touch down/up and every scroll change to its listener.
 */
public class MyScrollView extends ScrollView {
    private OnScrollListener onScrollListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // l and t are the new horizontal and vertical offsets, oldl and oldt the previous
            // ones.
            onScrollListener.onScrollchanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onScrollListener != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                onScrollListener.onTouchDown();
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                onScrollListener.onTouchUp();
            }
        }
        // The event always goes on to ScrollView, so reporting a touch never stops the scroll.
        return super.onTouchEvent(ev);
    }

    public interface OnScrollListener {
        void onTouchDown();

        void onTouchUp();

        void onScrollchanged(int l, int t, int oldl, int oldt);
    }
}
