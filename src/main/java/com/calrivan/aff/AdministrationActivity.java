/*
 * Shows four data pages in a swipeable MyViewPager, with a row of indicator images that tracks the
 * selected page. The first page is a Data1Fragment and the other three are Data2Fragment instances
 * built with 2, 3 and 4. On creation it also reads the stored mobile number from the "userInfo"
 * preferences. Listeners register under a string type in a shared map, and dispatchInfo sends a
 * UserDto to every one of them.
 */
package com.calrivan.aff;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrivan.aff.adapter.TabFragmentPagerAdapter;
import com.calrivan.aff.component.MyViewPager;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdministrationActivity extends AppCompatActivity {

    private TabFragmentPagerAdapter adapter;
    private List<ImageView> indicatorList = new ArrayList<ImageView>();
    private MyViewPager myCards;
    private List<Fragment> list;
    private TextView title;
    private Toolbar toolbar;
    private LinearLayout backOff;
    private LinearLayout ll_indicator;
    /**
     * Listeners keyed by type string, so each type holds at most one listener at a time.
     */
    private Map<String, IDataChangeListener> userInfoMap = new HashMap<String, IDataChangeListener>();
    private String mobile;
    private UserDto userDto;
    /**
     * Zero-based index of the most recently selected page, written by MyPagerChangeListener.
     */
    private int currentType;
    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_administration);
        setTranslucentStatus();
        LogUtils.d("", "AdministrationActivity");
        backOff = (LinearLayout) findViewById(R.id.backUser);
        backOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.title);
        ll_indicator = (LinearLayout) findViewById(R.id.ll_indicator);
        myCards = (MyViewPager) findViewById(R.id.myViewPager);
        // List order fixes page indices: index 0 is Data1Fragment, and indices 1 to 3 are
        // Data2Fragment built with index plus one.
        list = new ArrayList<>();
        Fragment data_1_page = new Data1Fragment();
        list.add(data_1_page);
        Fragment data_2_page = Data2Fragment.newInstance(2);
        list.add(data_2_page);
        Fragment data_3_page = Data2Fragment.newInstance(3);
        list.add(data_3_page);
        Fragment data_4_page = Data2Fragment.newInstance(4);
        list.add(data_4_page);
        adapter = new TabFragmentPagerAdapter(this.getSupportFragmentManager(), list);
        myCards.setAdapter(adapter);
        myCards.addOnPageChangeListener(new MyPagerChangeListener());
        // One indicator per page in the same order, so an indicatorList index is also a page
        // index; only the first starts on, matching the initial page 0.
        for (int i = 0; i < list.size(); i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                imageView.setImageResource(R.drawable.data_indicator_on);
            } else {
                imageView.setImageResource(R.drawable.data_indicator_off);
            }
            indicatorList.add(imageView);
            ll_indicator.addView(imageView);
        }
        myCards.setCurrentItem(0);
        SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        // Yields an empty string when no mobile number has been stored.
        mobile = preferences.getString("mobile", "");
    }

    protected void setTranslucentStatus() {
        // API 19 alone gets the translucent-status flag; API 21 and above draw edge to edge under
        // a transparent status bar, while API 20 and anything below 19 keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    // 注册监听事件
    public void registDataListener(IDataChangeListener dataListener, String type){
        // Registering again with the same type replaces the earlier listener.
        userInfoMap.put(type,dataListener);
    }

    // 解除监听
    public void unRegistDataListener(String type){
        // Removing a type that was never registered leaves the map unchanged.
        userInfoMap.remove(type);
    }

    /**
     * A type of 1 sends the dto to onHandleTotalUserInfo on every listener; any other value sends
     * it to onHandleUserInfo instead.
     */
    private void dispatchInfo(UserDto dto, int type){
        if(type == 1){
            for(String key:userInfoMap.keySet()){
                userInfoMap.get(key).onHandleTotalUserInfo(dto);
            }
        }else{
            for(String key:userInfoMap.keySet()){
                userInfoMap.get(key).onHandleUserInfo(dto);
            }
        }
    }

    /**
     * Callbacks that receive user data from dispatchInfo; which one runs depends on the dispatch
     * type.
     */
    public interface IDataChangeListener{
        void onHandleUserInfo(UserDto result);
        void onHandleTotalUserInfo(UserDto result);
    }

    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Stores the new zero-based page index so the activity knows which page is showing.
            currentType = position;
            // Every indicator is reset on each selection, so exactly the one at the selected
            // position shows the on image.
            for (int i = 0; i < indicatorList.size(); i++) {
                ImageView indicator = indicatorList.get(i);
                if (i == position) {
                    indicator.setImageResource(R.drawable.data_indicator_on);
                } else {
                    indicator.setImageResource(R.drawable.data_indicator_off);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
