/*
 * Drives a period selector in which each selected tab sends one query, and each successful reply
 * replaces the single fragment in fl_profit. getData records the period in the time field before
 * it posts. handlerProfit copies that field into the fragment's arguments along with the raw data
 * JSON, so the fragment learns which period it shows.
 */
package com.calrivan.aff;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.fragment.ProfitFragment;
import com.calrivan.aff.util.HttpUtil;

/**
 * Profit report: the withdrawable amount passed in "withdrawAmount", and one ProfitFragment for
 * the period of the selected tab (today, yesterday, this month, last month). Each tab asks the
 * server for that period's ProfitDto; the "time" value is the one MyOrTeamOrderActivity reads.
 */
public class ProfitActivity extends AppCompatActivity {
    private static final String[] TITLES = {"今日", "昨日", "本月", "上月"};
    /**
     * TIMES[i] becomes the tag of the tab titled TITLES[i], so both arrays must keep the same
     * length and order.
     */
    private static final String[] TIMES = {"today", "yesterday", "thisMonth", "lastMonth"};
    private LinearLayout ll_back;
    private TextView tv_withdraw_amount;
    private TabLayout tab_layout;
    private String userId;
    private String time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit);
        setTranslucentStatus();
        SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = userInfo.getString("userId", "");

        tv_withdraw_amount = (TextView) findViewById(R.id.tv_withdraw_amount);
        tv_withdraw_amount.setText(getIntent().getStringExtra("withdrawAmount"));
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        for (int i = 0; i < TITLES.length; i++) {
            // The tag holds the period value that the listener reads back with getTag.
            tab_layout.addTab(tab_layout.newTab().setText(TITLES[i]).setTag(TIMES[i]));
        }
        // Reselecting the current tab does nothing, so the same period is not queried twice in a
        // row.
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                getData((String) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first tab is selected before the listener is added, so its query is sent here.
        getData(TIMES[0]);
    }

    void getData(String time) {
        // Stored before posting so that handlerProfit can pass the period on together with the
        // reply.
        this.time = time;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", userId);
        jsonObject.put("time", time);
        // userId is read once in onCreate; if it was never saved, it is sent as an empty string.
        HttpUtil.doJsonPost(handlerProfit, "https://www.aff-service.example:443/queryProfitDetail/v201", jsonObject.toJSONString());
    }

    Handler handlerProfit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            // A null body or a status other than 200 leaves the previous period's fragment on
            // screen.
            if (result == null) {
                return;
            }
            JSONObject jsonObject = JSONObject.parseObject(result);
            if (jsonObject.getIntValue("status") != 200) {
                return;
            }
            Bundle bundle = new Bundle();
            // The data value is passed on unparsed, as a JSON string.
            bundle.putString("profitDto", jsonObject.getString("data"));
            bundle.putString("time", time);
            ProfitFragment fragment = new ProfitFragment();
            fragment.setArguments(bundle);
            // The reply may come after the state is saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_profit, fragment).commitAllowingStateLoss();
        }
    };

    /**
     * Status bar: the translucent flag on API 19, and a transparent bar with content drawn beneath
     * on API 21 and later.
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
