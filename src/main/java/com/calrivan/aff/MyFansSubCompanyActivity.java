/*
 * Shows a paged list of fans for one of two sources, chosen by whether the launching Intent
 * carries a "userId" extra. In direct mode the user is first looked up by the stored mobile
 * number, and then page 1 is fetched along with header statistics. In indirect mode the header is
 * hidden and page 1 for the given id is fetched at once. Each first-page handler builds a new
 * adapter over the returned list. Scrolling to the end calls loadMore, which reuses the shared
 * params with a higher pageNo and appends rows through the two more-handlers. pageNo and
 * isLoadingMore are the shared state that tracks the next page and blocks a second page request
 * while one is pending.
 */
package com.calrivan.aff;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.FansRecyclerViewAdapter;
import com.calrivan.aff.dto.FansDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.dto.UserFansDto;
import com.calrivan.aff.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class MyFansSubCompanyActivity extends AppCompatActivity {
    private String mobile;
    /**
     * Starts empty and is replaced by each first-page handler with the list parsed from the reply;
     * the more-handlers append to whichever list is current, which is the one the current adapter
     * was built with.
     */
    private List<FansDto> fansDtoList = new ArrayList<>();
    private UserDto userDto;
    private SwipeRefreshLayout mSwipeLayout;
    private FansRecyclerViewAdapter adapter;
    private ImageView iv_back;
    private RecyclerView fans_list;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Set by loadMore and cleared only by the two more-handlers; the scroll listener skips
     * loadMore while it is true, and first-page requests never set it.
     */
    private boolean isLoadingMore;
    private TabLayout tab_layout;

    private String url = "https://api.example:443/queryDirectlyFans/v200";
    private String indirectlyUrl = "https://api.example:443/queryInDirectlyFans/v200";

    /**
     * One-based page index sent with every request; loadMore raises it before sending and the
     * more-handlers lower it on failure, while getData sends its current value without resetting
     * it.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    private String level = "";
    private String flag = "";
    private TextView tv_today_fans;
    private TextView tv_yestoday_fans;
    private TextView tv_week_fans;
    private TextView tv_month_fans;
    private TextView tv_total_fan_count;
    private ProgressBar pb_today_fans;
    private ProgressBar pb_yestoday_fans;
    private ProgressBar pb_week_fans;
    private ProgressBar pb_month_fans;
    private LinearLayout ll_top_info;
    private TextView tv_title;
    /**
     * Null until getData runs; afterwards loadMore reuses this object and overwrites only pageNo.
     */
    private JSONObject params;
    private String userId;
    /**
     * Fixed in initView from the Intent; it picks the endpoint, the source of userId and which
     * handlers receive replies.
     */
    private boolean isIndirectlyFans;

    /**
     * Handles extra pages in indirect mode, where "data" is a bare array. isLoadingMore is cleared
     * first, so any reply, even null or non-200, lets the next page be requested; after those two
     * it is the same page again. An empty or missing array adds nothing, but pageNo has already
     * moved on, so the next scroll to the end asks for the page after it.
     */
    Handler handlerIndirectlyMore = new Handler() {
        public void handleMessage(Message msg) {
            isLoadingMore = false;
            String result = (String) msg.obj;
            if (result != null) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                int status = jsonObject.getIntValue("status");
                if (status == 200) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    if (data != null && data.size() != 0) {
                        List<FansDto> userList = data.toJavaList(FansDto.class);
                        if (fansDtoList != null) {
                            fansDtoList.addAll(userList);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    pageNo--;
                }
            } else {
                pageNo--;
            }
        }
    };

    /**
     * Reuses the params built by getData, so userId and pageSize carry over and only pageNo
     * changes; before getData has run there is nothing to page. With pageSize 20, the first call
     * asks for page 2, rows 21 to 40.
     */
    private void loadMore() {
        if (params == null) {
            return;
        }
        isLoadingMore = true;
        pageNo++;
        params.put("pageNo", pageNo);
        if (isIndirectlyFans)
            HttpUtil.doJsonPost(handlerIndirectlyMore, indirectlyUrl, params.toJSONString());
        else
            HttpUtil.doJsonPost(handlerMore, url, params.toJSONString());

    }

    /**
     * Handles extra pages in direct mode, where rows sit in data.userList. They are appended to
     * the same list the current adapter holds, so notifyDataSetChanged shows them. After a null or
     * non-200 reply the next scroll asks for the same page again.
     */
    Handler handlerMore = new Handler() {
        public void handleMessage(Message msg) {
            isLoadingMore = false;
            String result = (String) msg.obj;
            if (result != null) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                int status = jsonObject.getIntValue("status");
                if (status == 200 && jsonObject.getJSONObject("data") != null) {
                    UserFansDto userFansDto = jsonObject.getJSONObject("data").toJavaObject(UserFansDto.class);
                    if (fansDtoList != null && userFansDto.getUserList() != null) {
                        fansDtoList.addAll(userFansDto.getUserList());
                    }
                    adapter.notifyDataSetChanged();
                } else if (status != 200) {
                    pageNo--;
                }
            } else {
                pageNo--;
            }
        }
    };

    /**
     * Builds fresh params on each call. In direct mode it reads userDto, so it must run after
     * handlerUserInfo has filled it; indirect mode uses the userId taken from the Intent.
     */
    private void getData() {
        params = new JSONObject();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        if (isIndirectlyFans) {
            params.put("userId", userId);
            HttpUtil.doJsonPost(handlerIndirectFans, indirectlyUrl, params.toJSONString());
        } else {
            params.put("userId", userDto.getId());
            HttpUtil.doJsonPost(handlerFans, url, params.toJSONString());
        }

    }

    /**
     * First page in direct mode, where data is an object holding the header counts and userList;
     * any reply other than status 200 leaves the screen unchanged.
     */
    Handler handlerFans = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                int status = jsonObject.getIntValue("status");
                if (status == 200) {
                    UserFansDto userFansDto = jsonObject.getJSONObject("data").toJavaObject(UserFansDto.class);
                    updateUserFansInfo(userFansDto);
                    // Empties the old list object before the field is pointed at the reply's list;
                    // the old adapter stays attached until setAdapter swaps in the new one built
                    // over the new list.
                    fansDtoList.clear();
                    fansDtoList = userFansDto.getUserList();
                    adapter = new FansRecyclerViewAdapter(MyFansSubCompanyActivity.this, fansDtoList, level, 1);
                    fans_list.setAdapter(adapter);
                }
            }
        }
    };

    /**
     * Turns each growth ratio into a whole-number progress by multiplying by 100 and truncating,
     * so 0.256 gives 25.6 and then 25; each count label wraps its number, e.g. 12 becomes
     * 新增粉丝（12人）.
     */
    private void updateUserFansInfo(UserFansDto userFansDto) {
        tv_total_fan_count.setText(userFansDto.getTotalFans() + "人");

        pb_today_fans.setProgress((int) (userFansDto.getTodayAddPro() * 100.0));
        pb_yestoday_fans.setProgress((int) (userFansDto.getYesAddPro() * 100.0));
        pb_week_fans.setProgress((int) (userFansDto.getWeekAddPro() * 100.0));
        pb_month_fans.setProgress((int) (userFansDto.getMonthAddPro() * 100.0));

        tv_today_fans.setText("新增粉丝（" + userFansDto.getTodayAddFansNum() + "人）");
        tv_yestoday_fans.setText("新增粉丝（" + userFansDto.getYestodayAddFans() + "人）");
        tv_week_fans.setText("新增粉丝（" + userFansDto.getWeekAddFans() + "人）");
        tv_month_fans.setText("新增粉丝（" + userFansDto.getMonthAddFans() + "人）");
    }


    /**
     * First page in indirect mode, where data is a bare array of rows; no header figures are
     * updated here, since ll_top_info is hidden in this mode.
     */
    Handler handlerIndirectFans = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                int status = jsonObject.getIntValue("status");
                if (status == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    fansDtoList = jsonArray.toJavaList(FansDto.class);
                    adapter = new FansRecyclerViewAdapter(MyFansSubCompanyActivity.this, fansDtoList, level, 1);
                    fans_list.setAdapter(adapter);
                }
            }
        }
    };


    /**
     * Maps the whole reply object, not a data field, to UserDto, with no status check, and then
     * calls getData, so the direct-mode first page always waits for this lookup.
     */
    Handler handlerUserInfo = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                userDto = jsonObject.toJavaObject(UserDto.class);
                getData();
            }
        }
    };

    /**
     * Reads the mobile number from the private "userInfo" preferences and posts it; the reply
     * arrives in handlerUserInfo.
     */
    private void getUserInfo() {
        SharedPreferences pref = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        mobile = pref.getString("mobile", "");
        JSONObject json = new JSONObject();
        json.put("mobile", mobile);
        HttpUtil.doJsonPost(handlerUserInfo, "https://api.example:443/queryUserInfoByMobile/v108", json.toJSONString());
    }


    /**
     * The refresh layout is styled but then disabled, so the pull-down gesture never fires; the
     * list is filled only by getData and loadMore.
     */
    private void initSwipeRefreshLayout() {
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout.setDistanceToTriggerSync(300);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeLayout.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans_sub_company);
        initView();
    }

    protected void setTranslucentStatus() {
        // API 19 gets the translucent status-bar flag, and API 21 and above lay content under a
        // transparent status bar; API 20 and anything below 19 match neither branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void initQuery() {
    }

    /**
     * Builds three custom-view tabs, styles the first one as selected and sets flag to "1";
     * removeAllTabs clears any earlier tabs before they are added.
     */
    private void initTabLayout() {
        List<String> data = new ArrayList<String>();
        data.add("市代");
        data.add("县代");
        data.add("地推");
        tab_layout.removeAllTabs();
        for (int i = 0; i < data.size(); i++) {
            TabLayout.Tab tab = tab_layout.newTab();
            View view = LayoutInflater.from(this).inflate(R.layout.circle_second_tab_item, null);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_title.setText(data.get(i));
            tv_title.setTextColor(getResources().getColor(R.color.color_100));
            if (i == 0) {
                tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv_title.setBackgroundResource(R.drawable.message_type_selected);
                tv_title.setTextColor(Color.WHITE);
                flag = "1";
            }
            tab.setCustomView(view);
            tab_layout.addTab(tab);
        }
        // On a tab change the newly selected tab is restyled and initQuery is called, but
        // initQuery has an empty body, so switching tabs changes only how the tabs look.
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView tv_title = (TextView) tab.getCustomView().findViewById(R.id.tv_title);
                tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv_title.setTextColor(Color.WHITE);
                tv_title.setBackgroundResource(R.drawable.message_type_selected);
                initQuery();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tv_title = (TextView) tab.getCustomView().findViewById(R.id.tv_title);
                tv_title.setTextColor(getResources().getColor(R.color.color_100));
                tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_title.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initView() {
        setTranslucentStatus();
        Intent intent = getIntent();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        initSwipeRefreshLayout();
        ll_top_info = (LinearLayout) findViewById(R.id.ll_top_info);
        tv_total_fan_count = (TextView) findViewById(R.id.tv_total_fan_count);

        pb_today_fans = (ProgressBar) findViewById(R.id.pb_today_fans);
        tv_today_fans = (TextView) findViewById(R.id.tv_today_fans);

        pb_yestoday_fans = (ProgressBar) findViewById(R.id.pb_yestoday_fans);
        tv_yestoday_fans = (TextView) findViewById(R.id.tv_yestoday_fans);

        pb_week_fans = (ProgressBar) findViewById(R.id.pb_week_fans);
        tv_week_fans = (TextView) findViewById(R.id.tv_week_fans);

        pb_month_fans = (ProgressBar) findViewById(R.id.pb_month_fans);
        tv_month_fans = (TextView) findViewById(R.id.tv_month_fans);

        fans_list = (RecyclerView) findViewById(R.id.fans_list);
        linearLayoutManager = new LinearLayoutManager(this);
        fans_list.setLayoutManager(linearLayoutManager); // 给RecyclerView设置一个LayoutManager

        // The check runs only when scrolling stops; with 20 rows loaded, itemCount is 20, so
        // position 19 must be visible before loadMore fires.
        fans_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {// 在滑动完成后，拿到当前的布局管理器，然后得出当前可见的position，取出列表中最后一条数据的position，和当前可见的最后的一条做比较
                    // 判断所有条目是否显示
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();// 查找最后一个可见的item
                    // While a page request is pending, further idle events are ignored, so the
                    // same page is not requested twice.
                    if (!isLoadingMore)
                        // 当显示的是最后一个的时候就加载更多
                        if (lastVisibleItem >= linearLayoutManager.getItemCount() - 1)
                            loadMore();
                }

            }
        });

        // The presence of the extra selects indirect mode, where getData can run at once because
        // the id comes from the Intent; direct mode must fetch userDto first.
        if (intent.hasExtra("userId")) {
            userId = intent.getStringExtra("userId");
            isIndirectlyFans = true;
            tv_title.setText("团队成员");

            ll_top_info.setVisibility(View.GONE);
            getData();
        } else {
            isIndirectlyFans = false;
            getUserInfo();
        }

    }
}
