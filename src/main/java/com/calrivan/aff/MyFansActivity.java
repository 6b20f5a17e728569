/*
 * Shows a user's team: a header with team totals and, unless level is "1", the inviter's profile,
 * plus a searchable, paged fan list filtered by a level tab row and ordered by a sort tab row. The
 * level string from the Intent decides which level tabs exist, how tab positions map to request
 * levels, and whether the inviter header is used. Every request goes through HttpUtil.doJsonPost
 * with the one shared params object, so keys set by one request (keyword, sortRule, pageSize)
 * carry into later ones. Each response comes back as a String in a Handler. Control runs onCreate
 * → initView → getData; the team response sets the counts and rebuilds the level tabs; picking a
 * level tab rebuilds the sort tabs, whose selection calls getDataList; scrolling to the bottom
 * calls loadMore, which appends pages.
 */
package com.calrivan.aff;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.FansRecyclerViewAdapter;
import com.calrivan.aff.dto.FansDto;
import com.calrivan.aff.dto.MyTeamFansDataDto;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.LogUtils;
import com.calrivan.aff.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的团队（粉丝）
 */
public class MyFansActivity extends AppCompatActivity {

    private ImageView iv_back;                  //返回按钮
    private TextView tv_total_fans_num;         //总人数
    private TextView tv_today_fans_num;         //团队今日新增
    private TextView tv_yesterday_fans_num;     //团队昨日新增
    private EditText et_search_fans;            //搜索框
    private TextView tv_search;                 //搜索按钮

    private SimpleDraweeView iv_my_invitor_profile;  //我的邀请人的头像
    private TextView tv_my_invitor_nickname;         //我的邀请人的昵称
    private TextView tv_my_invitor_mobile;           //我的邀请人的手机号
    private TextView tv_my_invitor_wechat_num;       //我的邀请人的微信号
    private TextView tv_click_copy;                  //点击复制微信号
    private TabLayout tab_layout;                    //一级目录的tab布局

    private LinearLayout ll_tab_for_all_level;
    private TabLayout tab_layout2;                  //二级tab布局

    private AVLoadingIndicatorView loading;             //正在加载页面
    private SwipeRefreshLayout mSwipeLayout;            //刷新布局
    private RecyclerView fans_list;                     //粉丝列表
    private LinearLayoutManager linearLayoutManager;    //用于设置线性布局
    private FansRecyclerViewAdapter adapter;            //适配器对象
    /**
     * Replaced by a new list on each first-page response and appended to by next-page responses;
     * its size is also the full-page test in the scroll listener.
     */
    private List<FansDto> fansDtoList = new ArrayList<FansDto>();  // 存放粉丝实体类的集合
    private LinearLayout ll_top_info;                   //上面的邀请人信息布局
    private LinearLayout no_content_ground;             //无内容部分

    private String userId;                              //用户id
    /**
     * Team summary endpoint; its response fills the header and the counts shown on the level tabs.
     */
    private String myTeamDataUrl = "https://www.app.example:443/queryMyTeam/v203";  //我的团队
    /**
     * Used by getDataList, doSearch and loadMore alike, so first pages and next pages come from
     * the same endpoint.
     */
    private String urlForOneLevel = "https://www.app.example:443/queryFansBylevel/v201";    //所有的粉丝/合伙人/vip/任意一个等级的信息
    /**
     * 1-based. It is reset to 1 by every level tab, sort tab and search, raised by loadMore, and
     * stepped back when that page fails.
     */
    private int pageNo = 1;                   // 页码定义
    private int pageSize = 20;                // 每页大小定义
    private String keyword = "";              // 搜索关键词
    /**
     * Starts at "0", which getDataList treats as "derive from level". setLevel overwrites it with
     * the level code of the chosen tab.
     */
    private String fanslevel = "0";           // 用户等级, 是tablayout中选中的用户等级，请求时的值
    private String fansType = "";             // 粉丝类型
    /**
     * Decides which tabs exist, how setLevel maps positions, and whether the inviter header is
     * used. Several places call trim() on it, so it must not be null.
     */
    private String level = "";               //登录用户的level，从Intent中获取
    /**
     * Static, so it holds the level of the most recently created instance and can be read without
     * one.
     */
    public static String rootUserLevel="";   //不会改变的登录人的基础userlevel，直接请求到的那个
    public static int fourLevelClickCount=0;
    /**
     * The "0" defaults let the first initTabLayout call, made before the team response arrives,
     * still show "(0)" in each label.
     */
    private String branchOfficeNum = "0";    //联创个数
    private String levelTwoNum = "0";        //运营商个数
    private String levelThreeNum = "0";      //钻石vip个数
    private String levelFourNum = "0";       //白金vip个数
    private String levelFiveNum = "0";       //黄金vip个数
    /**
     * The first sort tab sets this same value again each time the sort tabs are rebuilt.
     */
    String sortRule = "createTimeDesc";      //按注册时间倒序排列

    /**
     * Set by loadMore and cleared when its response is handled. While it is set, the scroll
     * listener does not start another page request.
     */
    private boolean isLoadingMore;  //是否正在加载更多数据
    private View footView; //脚布局,滑动到底部时加载更多需要用到

    /**
     * Shared by every request. put() overwrites a key but never removes one, so a later request
     * also sends whatever keys earlier ones left.
     */
    private JSONObject params = new JSONObject();  //请求参数融合类，最终向服务器端传递的参数String

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById calls read it.
        setContentView(R.layout.activity_my_fans);
        LogUtils.d("", "MyFansActivity");
        setTranslucentStatus();
        initView();
    }

    /**
     * 获取所有我的团队相关的数据
     * userId
     * pageNo
     * pageSize
     */
    private void getData() {
        // handlerMyTeamData does not hide the spinner; the list handlers that follow do.
        loading.show();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("userId", userId);
        // Only these three keys are set here. They stay in params for every later list request.
        HttpUtil.doJsonPost(handlerMyTeamData, myTeamDataUrl, params.toJSONString());
    }

    /**
     * 获取粉丝列表数据
     * userId
     * pageNo
     * pageSize
     * keyword
     * sortRule
     * level
     */
    private void getDataList() {
        loading.show();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("userId", userId);
        // The search box is read on every call, so a tab change keeps filtering by whatever text
        // is in it.
        keyword = et_search_fans.getText().toString().trim();
        params.put("keyword", keyword);
        params.put("sortRule", sortRule);
        // Fallback for when no level tab has set fanslevel. Example: level "2" sends "4". A level
        // with no branch below sends whatever "level" params already held.
        if ("0".equals(fanslevel.trim())) {
            //如果粉丝等级是0，则根据当前用户的level，来确定传递的参数
            if ("1".equals(level.trim())) {
                //联创
                params.put("level", "-1");
            } else if ("-1".equals(level.trim())) {
                //运营商
                params.put("level", "2");
            } else if ("2".equals(level.trim())) {
                //钻石会员
                params.put("level", "4");
            } else if ("3".equals(level.trim())) {
                //白金会员
                params.put("level", "4");
            } else if ("4".equals(level.trim())) {
                //黄金会员
                params.put("level", "4");
            }
        } else {
            params.put("level", fanslevel);
        }
        // The response replaces the whole list in handlerFansForOneLevel.
        HttpUtil.doJsonPost(handlerFansForOneLevel, urlForOneLevel, params.toJSONString());
    }

    /**
     * 获取下一页，只需要这些数据
     * userId
     * pageNo
     * pageSize
     * sortRule
     * level
     */
    private void loadMore() {
        loading.show();
        // Set before the request goes out, so further bottom hits are ignored until
        // handlerFansForOneLevelMore clears it.
        isLoadingMore = true;
        // Example: with pages 1 and 2 shown, pageNo goes from 2 to 3. If that page fails,
        // handlerFansForOneLevelMore steps it back to 2.
        pageNo++;
        params.put("pageNo", pageNo);
        // Only pageNo and level change. keyword, sortRule and pageSize stay as the last first-page
        // request left them, so the next page keeps the same search and order.
        params.put("level", fanslevel);
        HttpUtil.doJsonPost(handlerFansForOneLevelMore, urlForOneLevel, params.toJSONString());

    }

    /**
     * 初始化刷新布局
     */
    private void initSwipeRefreshLayout() {
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout.setDistanceToTriggerSync(300);
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        // Disabled and given no refresh listener, so the pull gesture does nothing. The settings
        // above only apply if it is enabled.
        mSwipeLayout.setEnabled(false);

    }

    /**
     * 沉浸式状态栏
     */
    protected void setTranslucentStatus() {
        // This branch applies only to API 19, since KITKAT_WATCH is 20. API 20 matches neither
        // branch and keeps the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, content is laid out behind the status bar, which is then made
            // transparent.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 设置Level 级别
     */
    private void setLevel(int position) {
        // Maps a level tab position to the level code sent as fanslevel, following the tab order
        // built by initTabLayout. Example: for level "1", position 1 is the tab showing
        // levelTwoNum and gives "2". A position with no branch leaves fanslevel unchanged.
        if ("1".equals(level)) {
            if (0 == position) {
                fanslevel = "-1";
            }else if (1 == position) {
                fanslevel = "2";
            } else if (2 == position) {
                fanslevel = "3";
            } else if (3 == position) {
                fanslevel = "4";
            }else if (4 == position) {
                fanslevel = "5";
            }
        } else if ("-1".equals(level)) {
            // Level "-1" has three tabs (levelTwoNum, levelThreeNum, levelFourNum), so positions 0
            // to 2 give "2", "3" and "4".
            if (0 == position) {
                fanslevel = "2";
            } else if (1 == position) {
                fanslevel = "3";
            } else if (2 == position) {
                fanslevel = "4";
            }
        } else if ("2".equals(level)) {
            // Levels "2", "3" and "4" share a two-tab layout in which the levelFourNum tab comes
            // first, so position 0 gives "4".
            if (0 == position) {
                fanslevel = "4";
            } else if (1 == position) {
                fanslevel = "3";
            }
        } else if ("3".equals(level)) {
            if (0 == position) {
                fanslevel = "4";
            } else if (1 == position) {
                fanslevel = "3";
            }
        } else if ("4".equals(level)) {
            if (0 == position) {
                fanslevel = "4";
            } else if (1 == position) {
                fanslevel = "3";
            }
        }

    }

    /**
     * 填充TabLayout内容
     */
    private void initTabLayout() {
        List<String> list = new ArrayList<>();
        // Each label is a fixed name, a newline, then the count in parentheses. Level "1" gets
        // five tabs, "-1" gets three, and every other value gets two.
        if ("1".equals(level)) {
            list.add("\u8054\u521b\n(" + branchOfficeNum + ")");
        }
        if ("1".equals(level) || "-1".equals(level)) {
            list.add("\u8fd0\u8425\u5546\n(" + levelTwoNum + ")");
        }
        // For these levels the levelFourNum tab is put first; setLevel's mapping of position 0 to
        // "4" depends on this order.
        if ("2".equals(level) || "3".equals(level) || "4".equals(level)) {
            list.add("\u767d\u91d1VIP\n(" + levelFourNum + ")");
            list.add("\u94bb\u77f3VIP\n(" + levelThreeNum + ")");
        } else {
            list.add("\u94bb\u77f3VIP\n(" + levelThreeNum + ")");
            list.add("\u767d\u91d1VIP\n(" + levelFourNum + ")");
        }
        if("1".equals(level)){
            list.add("\u9ec4\u91d1VIP\n(" + levelFiveNum + ")");
        }

        // Called once from initView with the default counts and again after the team response.
        // Clearing first keeps the second call from doubling the tabs.
        tab_layout.removeAllTabs();
        for (int i = 0; i < list.size(); i++) {
            TabLayout.Tab tab = tab_layout.newTab();
            View view = LayoutInflater.from(this).inflate(R.layout.circle_second_tab_item, null);
            TextView titleView = (TextView) view.findViewById(R.id.tv_title);
            //括号里的内容字号缩小
            String text = list.get(i);
            SpannableString ss = new SpannableString(text);
            RelativeSizeSpan proportionSpan = new RelativeSizeSpan(0.8f);
            // Each label contains "\n(", so start and end bracket the count. Example: a label
            // ending in "\n(12)" gets the 0.8 size span over "(12)", with end+1 taking in the
            // closing parenthesis.
            int start = text.indexOf("(");
            int end = text.indexOf(")");
            ss.setSpan(proportionSpan, start, end+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            titleView.setText(ss);
            titleView.setTextSize(12);
            titleView.setTextColor(getResources().getColor(R.color.color_100));
            titleView.setGravity(Gravity.CENTER);
            tab.setCustomView(view);
            tab_layout.addTab(tab);
        }
        // Registered after the tabs are added, so on the first call the auto-selected first tab
        // fires nothing. On the rebuild after the team response, this listener is already set, and
        // the first tab added to the emptied layout is selected, which runs setLevel(0) and loads
        // the list.
        tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView titleView = (TextView) view.findViewById(R.id.tv_title);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                titleView.setTextColor(Color.RED);

                // The level and page are set before initTabLayout2 because building the sort tabs
                // selects the first one, and that selection calls getDataList with these values.
                setLevel(tab.getPosition());
                pageNo=1;
                initTabLayout2();//初始化二级菜单

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView titleView = (TextView) view.findViewById(R.id.tv_title);
                // Restores the look that the tab-building loop gave every tab, so only the
                // selected tab is bold and red.
                titleView.setTextColor(getResources().getColor(R.color.color_100));
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                titleView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * 填充TabLayout2内容
     */
    private void initTabLayout2() {
        List<String> list = new ArrayList<>();
        list.add("\u6ce8\u518c\u65f6\u95f4");
        list.add("\u53d1\u5c55\u4eba\u6570");
        list.add("\u51fa\u5355\u6570\u91cf");
        tab_layout2.removeAllTabs();
        //添加事件对象
        tab_layout2.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView titleView = (TextView) view.findViewById(R.id.tv_title);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                titleView.setTextColor(Color.RED);

                // A new order starts again from the first page; the list handler replaces rather
                // than appends.
                pageNo=1;
                //按不同顺序进行排序         createTimeAsc(注册时间正序),createTimeDesc(注册时间倒序),fansNumAsc(发展人数正序),fansNumDesc(发展人数倒序),orderNumAsc(出单正序),orderNumDesc(出单倒序)
                if (0 == tab.getPosition()) {
                    //注册时间倒序
                    sortRule = "createTimeDesc";
                } else if (1 == tab.getPosition()) {
                    //发展人数倒序
                    sortRule = "fansNumDesc";
                } else if (2 == tab.getPosition()) {
                    //出单数量倒序
                    sortRule = "orderNumDesc";
                }

                // Each sort change reloads page 1 with the current search box text and fanslevel.
                getDataList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView titleView = (TextView) view.findViewById(R.id.tv_title);
                titleView.setTextColor(getResources().getColor(R.color.color_100));
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                titleView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        for (int i = 0; i < list.size(); i++) {
            TabLayout.Tab tab = tab_layout2.newTab();
            View view = LayoutInflater.from(this).inflate(R.layout.circle_second_tab_item, null);
            TextView titleView = (TextView) view.findViewById(R.id.tv_title);
            titleView.setText(list.get(i));
            titleView.setTextSize(14);
            titleView.setTextColor(getResources().getColor(R.color.color_100));
            titleView.setGravity(Gravity.CENTER);
            // The first tab is styled as selected here, matching what onTabSelected applies when
            // that tab is auto-selected.
            if (i == 0) {
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                titleView.setTextColor(Color.RED);
            }
            tab.setCustomView(view);
            tab_layout2.addTab(tab);
        }
    }

    /**
     * 在搜索框里搜索
     */
    private void doSearch() {
        // A search always asks for page 1, and loadMore goes on from there. sortRule and any other
        // key not set here come from whatever params last held.
        pageNo = 1;
        params.put("userId", userId);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        // keyword is set by the search button's click handler just before this call; it is not
        // read from the box here.
        params.put("keyword", keyword);
        params.put("level", fanslevel);
        loading.show();
        HttpUtil.doJsonPost(handlerFansForOneLevel, urlForOneLevel, params.toJSONString());
    }

    /**
     * 初始化视图
     */
    private void initView() {
        Intent intent=getIntent();
        // level and userId come only from the Intent. A null level would fail at the trim() call
        // below.
        level=intent.getStringExtra("level");
        userId = intent.getStringExtra("userId");
        rootUserLevel= level;
        // The footer is created hidden; handlerFansForOneLevelMore hides it again after each page.
        footView = View.inflate(MyFansActivity.this, R.layout.view_foot, null);
        footView.findViewById(R.id.footView).setVisibility(View.GONE);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFansActivity.this.finish();
            }
        });
        initSwipeRefreshLayout(); //控制刷新布局的结构，未开启

        no_content_ground = (LinearLayout) findViewById(R.id.no_content_ground);

        tv_total_fans_num = (TextView) findViewById(R.id.tv_total_fans_num);
        tv_today_fans_num = (TextView) findViewById(R.id.tv_today_fans_num);
        tv_yesterday_fans_num = (TextView) findViewById(R.id.tv_yesterday_fans_num);
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading);
        fans_list = (RecyclerView) findViewById(R.id.fans_list);
        linearLayoutManager = new LinearLayoutManager(this);
        fans_list.setLayoutManager(linearLayoutManager);

        ll_top_info = (LinearLayout) findViewById(R.id.ll_top_info);

        // For level "1" the inviter header is hidden and its views are never looked up, so they
        // stay null. handlerMyTeamData checks the same condition before touching them.
        if ("1".equals(level.trim())) {
            //联创
            ll_top_info.setVisibility(View.GONE);
        } else {
            iv_my_invitor_profile = (SimpleDraweeView) findViewById(R.id.iv_my_invitor_profile);
            tv_my_invitor_nickname = (TextView) findViewById(R.id.tv_my_invitor_nickname);
            tv_my_invitor_mobile = (TextView) findViewById(R.id.tv_my_invitor_num);
            tv_my_invitor_wechat_num = (TextView) findViewById(R.id.tv_my_invitor_wechat_num);
            tv_click_copy = (TextView) findViewById(R.id.tv_click_copy);
            // Stays hidden until handlerMyTeamData finds a usable number from getHigherWXNumber.
            tv_click_copy.setVisibility(View.GONE);
        }
        ll_tab_for_all_level = (LinearLayout) findViewById(R.id.ll_one_level);
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);

        et_search_fans = (EditText) findViewById(R.id.et_search_fans);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed here, before doSearch sends keyword unchanged.
                keyword = et_search_fans.getText().toString().trim();
                doSearch();
            }
        });
        //加载
        getData();
        // This runs before getData's response can be handled, because that response arrives later
        // through a Handler on this thread. The tabs therefore exist at once, showing the default
        // counts.
        initTabLayout();
        tab_layout2 = (TabLayout) findViewById(R.id.tab_layout2);
        fans_list.addView(footView);
        // Loads the next page when scrolling stops with the last item visible, no page request is
        // pending, and the list size is a multiple of 20, the pageSize value.
        fans_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                switch (newState) {
                    //闲置状态
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //拿到最后的索引
                        int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                        //索引从0开始，所以最后一个值是总数-1，此时已滑动到底部
                        if (!isLoadingMore && lastPosition >= (linearLayoutManager.getItemCount() - 1)) {
                            //只有当前数据是整页时才去请求下一页
                            if (fansDtoList.size() % 20 == 0) {
                                // Example: 40 items requests page 3, while 35 items means the last
                                // page was short, so nothing is sent. An empty list also passes,
                                // since -1 >= -1 and 0 % 20 == 0.
                                loadMore();
                            }

                        }
                        break;
                }
            }

        });
    }

    //------------------------------------ 网络请求 Begin-------------------------------------

    /**
     * 获取我的团队数据，主要是 userId
     * pageNo
     * pageSize
     *
     */
    Handler handlerMyTeamData = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the response text from HttpUtil.doJsonPost. A null value is treated as no
            // response and changes nothing.
            String jsonString = (String) msg.obj;
            if (jsonString != null) {
                JSONObject jsonObject = JSONObject.parseObject(jsonString);

                int status = jsonObject.getIntValue("status");
                String message = jsonObject.getString("message");
                // Any status other than 200 shows the server's message and leaves the header and
                // tabs as they were.
                if (status == 200) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Declared final because the copy click listener below reads it after this
                    // method returns.
                    final MyTeamFansDataDto myTeamFansDataDto = data.toJavaObject(MyTeamFansDataDto.class);

                    if (!"1".equals(level.trim())) {
                        //初始化 我的邀请人
                        iv_my_invitor_profile.setImageURI(myTeamFansDataDto.getHigherPortrait());
                        // A number counts as present only if it is non-null, not the text "null",
                        // and not blank after trim. Otherwise a fixed placeholder is shown and the
                        // copy button is hidden.
                        if (myTeamFansDataDto.getHigherWXNumber() != null && !"null".equals(myTeamFansDataDto.getHigherWXNumber().trim()) && !"".equals(myTeamFansDataDto.getHigherWXNumber().trim())) {
                            tv_my_invitor_wechat_num.setText("\u5fae\u4fe1\uff1a" + myTeamFansDataDto.getHigherWXNumber());
                            //显示点击复制按钮
                            tv_click_copy.setVisibility(View.VISIBLE);
                            //点击复制微信号
                            tv_click_copy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClipboardManager mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    String msg = myTeamFansDataDto.getHigherWXNumber();
                                    ClipData myClip = ClipData.newPlainText("tv_my_invitor_wechat_num", msg);
                                    //记录从本地获取的内容
                                    MyApplication.fromLocalCopyContent = myClip.getItemAt(0).getText().toString().trim();
                                    // The trimmed text is stored in MyApplication before the
                                    // clipboard is set.
                                    mClipboard.setPrimaryClip(myClip);
                                    Toast.makeText(MyFansActivity.this, "\u5df2\u590d\u5236\u81f3\u526a\u8d34\u677f", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            tv_my_invitor_wechat_num.setText("\u6682\u65e0\u5fae\u4fe1\u53f7");
                            tv_click_copy.setVisibility(View.GONE);
                        }
                        // The name falls back to a fixed label when null or blank. Unlike the
                        // number checks, the text "null" is shown as it is.
                        if (myTeamFansDataDto.getHigherName() != null && !"".equals(myTeamFansDataDto.getHigherName().trim())) {
                            tv_my_invitor_nickname.setText(myTeamFansDataDto.getHigherName());
                        } else {
                            tv_my_invitor_nickname.setText("\u4e07\u7269\u4f1a\u5458");
                        }
                        if (myTeamFansDataDto.getHigherMobile() != null && !"null".equals(myTeamFansDataDto.getHigherMobile().trim()) && !"".equals(myTeamFansDataDto.getHigherMobile().trim())) {
                            tv_my_invitor_mobile.setText("\u624b\u673a\uff1a" + myTeamFansDataDto.getHigherMobile());
                        } else {
                            tv_my_invitor_mobile.setText("\u6682\u65e0\u624b\u673a\u53f7");
                        }
                    }




                    //总粉丝数，初始化
                    tv_total_fans_num.setText(myTeamFansDataDto.getToatalFans());
                    //团队今日新增，初始化
                    tv_today_fans_num.setText(myTeamFansDataDto.getTodayAddFansNum());
                    //团队昨日新增，初始化
                    tv_yesterday_fans_num.setText(myTeamFansDataDto.getYestodayAddFans());

                    //初始化Tablayout,对应不同的level,tablayout的item也不同
                    branchOfficeNum = myTeamFansDataDto.getBranchOfficeNum();//联创个数
                    levelTwoNum = myTeamFansDataDto.getLevelTwoNum();       //运营商个数
                    levelThreeNum = myTeamFansDataDto.getLevelThreeNum();     //钻石VIP个数
                    levelFourNum = myTeamFansDataDto.getLevelFourNum();      //白金VIP个数
                    levelFiveNum=myTeamFansDataDto.getLevelFiveNum();      //黄金VIP个数
                    // The counts above must be assigned before this call reads them. The rebuild
                    // also auto-selects the first level tab, which loads the first list page.
                    initTabLayout();//初始化tabLayout

                } else {
                    ToastUtil.showShort(MyFansActivity.this, message);
                }
            }
        }
    };
    /**
     * 所有粉丝
     * 获取到我的全部粉丝，
     * 成功后向recyclerview中填充数据，并获取了我的所有粉丝
     * userId
     * pageNo;      // 页码定义
     * pageSize ;   // 每页大小定义
     */
    Handler handlerAllFans = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String jsonString = (String) msg.obj;
            if (jsonString != null) {
                JSONObject jsonObject = JSONObject.parseObject(jsonString);
                int status = jsonObject.getIntValue("status");
                if (status == 200) {
                    JSONArray dataList = jsonObject.getJSONArray("data");
                    // The old list is cleared, then replaced only when data is present, so a
                    // missing array leaves an empty list.
                    if (fansDtoList != null) {
                        fansDtoList.clear();
                    }
                    if (dataList != null) {
                        fansDtoList = dataList.toJavaList(FansDto.class);
                    }
                    // A new adapter is built on each response rather than notifying the old one.
                    adapter = new FansRecyclerViewAdapter(MyFansActivity.this, fansDtoList, level, 1);
                    fans_list.setAdapter(adapter);

                    if (fansDtoList == null || fansDtoList.size() == 0) {
                        no_content_ground.setVisibility(View.VISIBLE);
                    } else {
                        no_content_ground.setVisibility(View.GONE);
                    }
                }

            }
            // Hidden on every path, including a null response.
            loading.hide();
        }
    };

    /**
     * 间接粉丝
     * 获取到我的间接粉丝
     * 成功后向recyclerview中填充数据，并获取了我的间接粉丝
     * userId
     * pageNo
     * pageSize
     */
    Handler handlerIndirectFans = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String jsonString = (String) msg.obj;
            if (jsonString != null) {
                JSONObject jsonObject = JSONObject.parseObject(jsonString);
                int status = jsonObject.getIntValue("status");
                if (status == 200) {

                    JSONArray dataList = jsonObject.getJSONArray("data");
                    // Replaces fansDtoList with the parsed page and binds a new adapter. The empty
                    // view and spinner are left as they were.
                    fansDtoList = dataList.toJavaList(FansDto.class);
                    adapter = new FansRecyclerViewAdapter(MyFansActivity.this, fansDtoList, level, 1);
                    fans_list.setAdapter(adapter);

                }
            }
        }
    };
    /**
     * 某一等级的粉丝
     * 成功后向recyclerview中填充数据
     * userId
     * pageNo
     * pageSize
     * keyWord 昵称或者手机号
     * sortRule createTimeAsc(注册时间正序),createTimeDesc(注册时间倒序),fansNumAsc(发展人数正序),fansNumDesc(发展人数倒序),orderNumAsc(出单正序),orderNumDesc(出单倒序)
     * level 查询的粉丝等级，字符串类型
     */
    Handler handlerFansForOneLevel = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String jsonString = (String) msg.obj;
            if (jsonString != null) {
                final JSONObject jsonObject = JSONObject.parseObject(jsonString);

                int status = jsonObject.getIntValue("status");
                if (status == 200) {
                    JSONArray dataList = jsonObject.getJSONArray("data");
                    // This clears the list object last handed to an adapter before the field is
                    // reassigned. When data is absent, that cleared list is what the else branch
                    // notifies.
                    fansDtoList.clear();
                    if (dataList != null) {
                        fansDtoList = dataList.toJavaList(FansDto.class);
                        // Removes all laid-out child views, including the footView added in
                        // initView, before the new adapter is bound.
                        fans_list.removeAllViewsInLayout();
                        //传递查询数据的level到FansRecyclerViewAdapter中
                        adapter = new FansRecyclerViewAdapter(MyFansActivity.this, fansDtoList, level, 1);
                        adapter.notifyDataSetChanged();
                        fans_list.setAdapter(adapter);

                        if (fansDtoList == null || fansDtoList.size() == 0) {
                            no_content_ground.setVisibility(View.VISIBLE);
                        } else {
                            no_content_ground.setVisibility(View.GONE);
                        }
                    } else {
                        //如果是空的，这里就处理一下
                        fans_list.removeAllViewsInLayout();
                        // adapter stays null until one of the handlers builds one, so this guard
                        // skips notifying when none exists yet.
                        if(adapter!=null){
                            adapter.notifyDataSetChanged();
                        }
                        no_content_ground.setVisibility(View.VISIBLE);
                    }
                }

            }
            // Runs even for a null response or a non-200 status.
            loading.hide();
        }
    };

    /**
     * 某一等级粉丝的下一页
     * 成功后追加到recyclerview的数据中
     * userId
     * pageNo
     * pageSize
     * keyWord 昵称或者手机号
     * sortRule createTimeAsc(注册时间正序),createTimeDesc(注册时间倒序),fansNumAsc(发展人数正序),fansNumDesc(发展人数倒序),orderNumAsc(出单正序),orderNumDesc(出单倒序)
     * level 查询的粉丝等级，字符串类型
     */
    Handler handlerFansForOneLevelMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String jsonString = (String) msg.obj;
            if (jsonString != null) {
                final JSONObject jsonObject = JSONObject.parseObject(jsonString);

                int status = jsonObject.getIntValue("status");
                String message = jsonObject.getString("message");
                if (status == 200) {
                    JSONArray dataList = jsonObject.getJSONArray("data");
                    List<FansDto> fansDtoListMore = null; //下一页的粉丝内容
                    // A null or empty page adds nothing, and pageNo keeps its raised value. If the
                    // list size is still a multiple of 20, the next bottom scroll asks for the
                    // page after.
                    if (dataList != null && dataList.size() != 0) {
                        fansDtoListMore = dataList.toJavaList(FansDto.class);

                        //添加下一页获取到的数据
                        if (fansDtoList != null) {
                            // Rows are appended to fansDtoList and the existing adapter is
                            // notified, rather than a new adapter being built as the first-page
                            // handler does.
                            fansDtoList.addAll(fansDtoListMore);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    //请求完了，footView 隐藏
                    footView.findViewById(R.id.footView).setVisibility(View.GONE);
                } else {
                    // Steps pageNo back so it again names the last page shown, then shows the
                    // server's message.
                    pageNo--;
                    ToastUtil.showShort(MyFansActivity.this, message);
                }

            } else {
                // A null response is rolled back the same way, without a message.
                pageNo--;
            }
            // The flag is cleared on every path so that a failed or empty response does not block
            // later scroll loading. A failed page is asked for again on the next scroll.
            isLoadingMore = false;
            loading.hide();
        }
    };
    /**
     * 下刷内容，进行加载
     */
    Handler handlerMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared first, before any parsing, so it resets even when the response is null or
            // its status is not 200.
            isLoadingMore = false;
            String jsonString = (String) msg.obj;
            if (jsonString != null) {
                JSONObject jsonObject = JSONObject.parseObject(jsonString);

                int status = jsonObject.getIntValue("status");
                if (status == 200) {
                    JSONArray dataList = jsonObject.getJSONArray("data");
                    // Appends the parsed rows when both the list and the data exist, then notifies
                    // the existing adapter in either case.
                    if (fansDtoList != null && dataList != null) {
                        List<FansDto> dtoList = dataList.toJavaList(FansDto.class);
                        fansDtoList.addAll(dtoList);
                    }
                    adapter.notifyDataSetChanged();
                }

            }
            // Hidden on every path, as in the other list handlers.
            loading.hide();
        }
    };
    /**
     * 搜索框内搜索
     */
    Handler handlerSearchFans = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String jsonString = (String) msg.obj;
            if (jsonString != null) {
                JSONObject jsonObject = JSONObject.parseObject(jsonString);
                int status = jsonObject.getIntValue("status");
                if (status == 200) {
                    JSONArray dataList = jsonObject.getJSONArray("data");

                    // Clears and then replaces the list. A missing array leaves the cleared list,
                    // which the size check below turns into the empty view.
                    fansDtoList.clear();  //  清空原来的集合，数据重新添加
                    if (dataList != null) {
                        fansDtoList = dataList.toJavaList(FansDto.class);
                    }
                    adapter = new FansRecyclerViewAdapter(MyFansActivity.this, fansDtoList, level, 1);

                    // The field is reassigned together with the view's layout manager because the
                    // scroll listener reads linearLayoutManager to find the last visible item.
                    linearLayoutManager = new LinearLayoutManager(MyFansActivity.this);
                    fans_list.setLayoutManager(linearLayoutManager);
                    fans_list.setAdapter(adapter);
                    if (fansDtoList.size() == 0) {
                        no_content_ground.setVisibility(View.VISIBLE);
                    } else {
                        no_content_ground.setVisibility(View.GONE);
                    }
                }
            }
            // Hidden whether or not the search returned data.
            loading.hide();
        }
    };

//------------------------------------ 网络请求 End ------------------------------------------
}
