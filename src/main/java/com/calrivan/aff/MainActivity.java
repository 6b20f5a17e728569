/*
 * Hosts the app's five main tabs. onCreate publishes itself and the bottom bar in static fields
 * for other screens, hands the fragment list to BottomBar, and opens tab 0.
 */
package com.calrivan.aff;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.calrivan.aff.component.BottomBar;
import com.calrivan.aff.fragment.LogisticsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: five tab fragments above the bottom bar, switched with show/hide so each tab
 * gets onHiddenChanged when it comes back.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Static handle that other screens use; sign-out, for example, finishes it. It points at the
     * last instance created.
     */
    public static MainActivity instance;
    public static BottomBar bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        // Set before the fragments are built: MyFragment reads MainActivity.bottomBar in its
        // field initialiser.
        bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        // List order is tab order, so index 0 is HomeFragment, the tab that switchFragment(0)
        // shows first.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new HomeFragment());
        fragmentList.add(new LogisticsFragment());
        fragmentList.add(new CategorySubFragment());
        fragmentList.add(new FaquanFragment());
        fragmentList.add(new MyFragment());
        bottomBar.setFragments(getSupportFragmentManager(), R.id.fl_container, fragmentList);
        bottomBar.switchFragment(0);
    }
}
