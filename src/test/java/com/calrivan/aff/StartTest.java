package com.calrivan.aff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.calrivan.aff.component.BottomBar;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startOpensHomeFilledFromTheBackend() {
        MainActivity main = startApp();
        View home = main.findViewById(R.id.fl_container);
        waitFor(() -> ((TabLayout) home.findViewById(R.id.tab_layout)).getTabCount() > 0);
        ConvenientBanner<?> banner = (ConvenientBanner<?>) home.findViewById(R.id.carousel_banner);
        assertTrue(banner.getChildCount() > 0);
        assertNotNull(findText(home, backend.data.getJSONArray("menus").getJSONObject(0).getString("name")));
        assertEquals(backend.data.getJSONArray("timeActivities").size(),
                ((TabLayout) home.findViewById(R.id.tab_layout)).getTabCount());
    }

    @Test
    public void eachTabShowsItsFragment() {
        guidesSeen("guide_home", "guide_faquan", "guide_my");
        MainActivity main = startApp();
        BottomBar bar = MainActivity.bottomBar;
        for (int i = 4; i >= 0; i--) {
            float x = bar.getWidth() / 5f * i + bar.getWidth() / 10f;
            long now = SystemClock.uptimeMillis();
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
            settle();
            assertEquals(i, bar.currentCheckedIndex);
            int shown = 0;
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (!fragment.isHidden()) {
                    shown++;
                    assertEquals(TAB_TYPES[i], fragment.getClass());
                }
            }
            assertEquals(1, shown);
        }
    }

    private static final Class<?>[] TAB_TYPES = {HomeFragment.class,
            com.calrivan.aff.fragment.LogisticsFragment.class, CategorySubFragment.class,
            FaquanFragment.class, MyFragment.class};
}
