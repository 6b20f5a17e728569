/*
 * Builds a two-tab message centre from a TabLayout bound to a ViewPager. The pager adapter creates
 * each tab's fragment on demand and takes its titles from TITLES, and setupWithViewPager turns
 * those titles into tabs. The push type then decides whether the pager starts on the second tab.
 */
package com.calrivan.aff;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Message centre: system messages (paramFlag "1") and order messages (paramFlag "2") as two tabs.
 * The "type" extra of a push (3 = order) picks the tab shown first.
 */
public class MessageActivity extends AppCompatActivity {
    /**
     * TITLES.length is the page count, so a title added here also needs its own case in getItem.
     */
    private static final String[] TITLES = {"系统消息", "订单消息"};
    private LinearLayout ll_back;
    private TabLayout tab_layout;
    private ViewPager view_pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setTranslucentStatus();
        String type = getIntent().getStringExtra("type");

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        view_pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // Any index other than 0 yields the order fragment. FragmentPagerAdapter keeps the
                // fragments it has created, so this runs once per page.
                return i == 0 ? new MessageSystemFragment() : new MessageOrderFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        // Binding has to follow setAdapter because the tabs are built from the adapter's page
        // titles.
        tab_layout.setupWithViewPager(view_pager);
        // The literal is compared first, so a missing extra simply leaves the first tab selected.
        if ("3".equals(type)) {
            view_pager.setCurrentItem(1);
        }
    }

    /**
     * Uses the same status bar handling as the other screens: the translucent flag on API 19, a
     * transparent bar drawn over on API 21 and later, and no change on API 20.
     */
    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
