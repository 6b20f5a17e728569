/*
 * Draws the tab titles itself and turns an ACTION_UP into a tab index by dividing the touch x by
 * the tab width. switchFragment hides the fragment shown last and shows or adds the chosen one in
 * a single transaction. currentFragment holds the fragment last switched to. setFragments must be
 * called before any tap, and the fragment list needs at least five entries, one per title.
 */
package com.calrivan.aff.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Bottom tab bar of the main screen: five equal text tabs, the checked one drawn in the accent
 * colour. A tap switches the host's fragments; switchFragment alone does not change
 * currentCheckedIndex, so callers that switch by code set it and call invalidate().
 */
public class BottomBar extends View {
    /**
     * The number of titles matches the five added slots and the fixed division by five below.
     */
    private static final String[] TITLES = {"首页", "订单", "分类", "发圈", "我的"};
    public int currentCheckedIndex = 0;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();
    private FragmentManager fragmentManager;
    private int containerId;
    private List<Fragment> fragmentList;
    private Fragment currentFragment;
    // Marked at commit time, since an add may still be pending when the next tap comes.
    private boolean[] added = new boolean[5];

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        linePaint.setColor(Color.parseColor("#E5E5E5"));
    }

    /**
     * The fragments are added to containerId one by one, the first time each tab is shown.
     */
    public void setFragments(FragmentManager fragmentManager, int containerId, List<Fragment> fragmentList) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.fragmentList = fragmentList;
    }

    public void switchFragment(int index) {
        Fragment fragment = fragmentList.get(index);
        // A tap on the tab already shown makes no transaction.
        if (fragment == currentFragment) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (added[index]) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment);
            added[index] = true;
        }
        transaction.commit();
        currentFragment = fragment;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float tabWidth = getWidth() / 5f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centres the text vertically: ascent is negative, so for a height of 100 with ascent -20
        // and descent 5 the baseline is (100 + 20 - 5) / 2 = 57.5.
        float baseline = (getHeight() - fm.ascent - fm.descent) / 2;
        for (int i = 0; i < TITLES.length; i++) {
            textPaint.setColor(i == currentCheckedIndex ? Color.parseColor("#FF5000") : Color.parseColor("#666666"));
            canvas.drawText(TITLES[i], tabWidth * i + tabWidth / 2, baseline, textPaint);
        }
        canvas.drawLine(0, 0, getWidth(), 0, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Example: with a width of 1000 each tab is 200 wide, so a release at x = 450 picks
            // tab 2.
            int index = (int) (event.getX() / (getWidth() / 5f));
            // Clamps releases past either edge, where x can be negative or at least the width.
            index = Math.max(0, Math.min(4, index));
            switchFragment(index);
            currentCheckedIndex = index;
            invalidate();
            performClick();
        }
        // Returning true for every event, ACTION_DOWN included, is what makes the view receive the
        // later ACTION_UP.
        return true;
    }
}
