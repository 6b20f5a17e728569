/*
 * Checks the app's start into MainActivity against the backend's seed data: Home's tabs and first
 * menu come from backend.data, and its picture must really load under native graphics. Another
 * test starts with the homeImages data removed and only requires that startApp still returns. The
 * last test taps the bottom bar from index 4 down to 0 and checks each time that exactly one
 * fragment is not hidden and that its class is the one at that index of TAB_TYPES.
 */
package com.calrivan.aff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.calrivan.aff.component.BottomBar;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Real graphics, under which the host marks windows visible, so pictures load as on a device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void startOpensHomeFilledFromTheBackend() {
        MainActivity main = startApp();
        View home = main.findViewById(R.id.fl_container);
        // The tabs arrive from a load, so the count is polled first; checking straight away could
        // see zero tabs.
        waitFor(() -> ((TabLayout) home.findViewById(R.id.tab_layout)).getTabCount() > 0);
        SimpleDraweeView picture = (SimpleDraweeView) home.findViewById(R.id.iv_home2);
        waitFor(() -> picture.getHierarchy().hasImage());
        assertTrue(picture.getHierarchy().hasImage());
        // The name of the backend's first menu must be found somewhere in Home.
        assertNotNull(findText(home, backend.data.getJSONArray("menus").getJSONObject(0).getString("name")));
        // There is one tab for each timeActivities entry.
        assertEquals(backend.data.getJSONArray("timeActivities").size(),
                ((TabLayout) home.findViewById(R.id.tab_layout)).getTabCount());
    }

    @Test
    public void startGoesHomeWhenTheHomeImagesCannotBeRead() {
        without("homeImages", () -> assertNotNull(startApp()));
    }

    @Test
    public void eachTabShowsItsFragment() {
        // All three guides are marked seen before the start, so the taps below reach the tabs.
        guidesSeen("guide_home", "guide_faquan", "guide_my");
        MainActivity main = startApp();
        BottomBar bar = MainActivity.bottomBar;
        for (int i = 4; i >= 0; i--) {
            tapBar(i);
            assertEquals(i, bar.currentCheckedIndex);
            int shown = 0;
            // Earlier fragments stay in the manager, hidden, so counting the ones not hidden
            // proves that one tab shows at a time.
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (!fragment.isHidden()) {
                    shown++;
                    assertEquals(TAB_TYPES[i], fragment.getClass());
                }
            }
            assertEquals(1, shown);
        }
    }

    /**
     * The order follows the bottom bar: TAB_TYPES[i] is the fragment for bar index i.
     */
    private static final Class<?>[] TAB_TYPES = {HomeFragment.class,
            com.calrivan.aff.fragment.LogisticsFragment.class, CategorySubFragment.class,
            FaquanFragment.class, MyFragment.class};
}
