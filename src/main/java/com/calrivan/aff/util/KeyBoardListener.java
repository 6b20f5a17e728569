/*
 * Watches every global layout pass of the activity's content view. When the visible window bottom
 * changes, it sets the view's height to that bottom or back to match-parent. getInstance and then
 * init must run after setContentView, because init takes the first child of the content frame.
 * Only the last bottom seen is kept, so layout passes with an unchanged bottom do nothing.
 */
package com.calrivan.aff.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Resizes the content view to the area left by the soft keyboard, which adjustResize does not do
 * under a translucent status bar.
 */
public class KeyBoardListener {
    private Activity activity;
    private View content;
    /**
     * Starts at 0, so the first layout pass always runs the resize branch.
     */
    private int usableHeightPrevious;

    private KeyBoardListener(Activity activity) {
        this.activity = activity;
    }

    public static KeyBoardListener getInstance(Activity activity) {
        return new KeyBoardListener(activity);
    }

    public void init() {
        FrameLayout contentFrame = (FrameLayout) activity.findViewById(android.R.id.content);
        content = contentFrame.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        // r.bottom is the lowest visible y of the window, and it moves up while the keyboard is
        // shown.
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious) {
            int fullHeight = content.getRootView().getHeight();
            ViewGroup.LayoutParams params = content.getLayoutParams();
            // More than a quarter of the screen hidden means the keyboard is showing.
            if (fullHeight - usableHeightNow > fullHeight / 4) {
                // Example: with a root height of 1920 and a visible bottom of 1100, 820 is hidden,
                // which is more than 480, so the view shrinks to 1100. A bottom of 1800 hides only
                // 120 and restores MATCH_PARENT.
                params.height = usableHeightNow;
            } else {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            // requestLayout causes another layout pass and so another callback. Recording
            // usableHeightPrevious makes that pass a no-op instead of a repeat resize.
            content.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
