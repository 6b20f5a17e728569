/*
 * Shows goods grouped by category in swipeable tabs. Startup posts the stored mobile number to
 * fetch the user. A non-null reply becomes userDto and triggers the category request, so the two
 * calls always run in that order. Each category from that reply becomes a CategoryGoodsFragment,
 * given the user's level, the category id and the goods URL. The pager adapter receives the
 * fragments and the categories in matching order, and the tab strip is bound to the pager.
 */
package com.calrivan.aff;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.CategoryGoodsPagerAdapter;
import com.calrivan.aff.dto.NormalCategoryDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PpCategoryActivity extends AppCompatActivity {

    private ImageView iv_back;
    private EditText et_search;
    private MyGridView my_grid_view;
    private SwipeRefreshLayout mSwipeLayout;
    private TabLayout tab_layout;
    private ViewPager view_pager;
    private String mobile;
    /**
     * This activity never requests this URL itself; it is handed to each category fragment.
     */
    private String jdGoodsUrl = "https://www.app-server.example:443/JingDong/getJdGoodsByCategoryId/v200";
    private UserDto userDto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jd_category);
        LogUtils.d("", "JdCategoryActivity");
        this.setTranslucentStatus();
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_search = findViewById(R.id.et_search);
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SearchActivity.class);
                startActivity(intent);
            }
        });

        initSwipeRefreshLayout();

        my_grid_view = findViewById(R.id.my_grid_view);



        tab_layout = findViewById(R.id.tab_layout);
        view_pager = findViewById(R.id.view_pager);
        this.getUserInfo();
    }

    private void getUserInfo() {

        SharedPreferences pref = getSharedPreferences("userInfo", MODE_PRIVATE);
        // An empty string is used when no mobile number is stored, and it is still posted.
        mobile = pref.getString("mobile", "");

        JSONObject params = new JSONObject();
        params.put("mobile", mobile);

        HttpUtil.doJsonPost(handlerUserInfo, "https://www.app-server.example:443/queryUserInfoByMobile/v108", params.toJSONString());
    }


    Handler handlerUserInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String result = (String) msg.obj;
            if (result != null) {
                JSONObject jsonResult = JSONObject.parseObject(result);
                // Any non-null reply, whatever its status, has its whole top-level object mapped
                // onto UserDto before the categories are requested.
                userDto = jsonResult.toJavaObject(UserDto.class);
                getCategory();
            }
        }
    };

    private void getCategory() {
        // The category request sends an empty body.
        HttpUtil.doJsonPost(handlerCategory, "https://www.app-server.example:443/getJdCategory/v200", "");
    }

    Handler handlerCategory = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String result = (String) msg.obj;
            if (result != null) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                int status = jsonObject.getIntValue("status");
                if (status == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    List<NormalCategoryDto> list = jsonArray.toJavaList(NormalCategoryDto.class);
                    List<Fragment> fragmentList = new ArrayList<>();
                    // fragmentList is built in the same order as list, so fragment i belongs to
                    // category i when both go to the adapter.
                    for(int i = 0; i < list.size(); i++)
                    {
                        NormalCategoryDto dto =list.get(i);
                        CategoryGoodsFragment fragment = new CategoryGoodsFragment();
                        JSONObject params = new JSONObject();
                        // The level comes from the userDto that handlerUserInfo set just before it
                        // called getCategory.
                        params.put("level", userDto.getLevel());
                        params.put("cid1", dto.getCategoryId());
                        fragment.setParams(params);
                        fragment.setUrl(jdGoodsUrl);
                        fragmentList.add(fragment);
                    }

                    CategoryGoodsPagerAdapter adapter = new CategoryGoodsPagerAdapter(getSupportFragmentManager());
                    adapter.setFragmentList(fragmentList);
                    adapter.setNormalCategoryDtoList(list);
                    view_pager.setAdapter(adapter);
                    // This is called after setAdapter so the tabs are built from the adapter's
                    // pages.
                    tab_layout.setupWithViewPager(view_pager);
                }
            }
        }
    };

    private void initSwipeRefreshLayout() {
        mSwipeLayout = findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeLayout.setDistanceToTriggerSync(300);
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeLayout.setEnabled(false);
    }

    /**
     * This follows the same API split as the ranking screen, but on API 21 and up it adds
     * LIGHT_STATUS_BAR instead of LAYOUT_STABLE, asking for dark status bar icons over the
     * transparent bar.
     */
    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {//4.4 - 5.0透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//api 21以上的手机处理 透明状态栏
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
