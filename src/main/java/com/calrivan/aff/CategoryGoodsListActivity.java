/*
 * Lists the goods of one category, given by the intent extras scid, cid and scname, sorted by the
 * tab the user picks and paged by scrolling. onCreate builds the UI and ends with getUserInfo.
 * That method calls getData either at once or after the user info reply, and adds the user's level
 * when that reply succeeds. getData starts a new query with a fresh params object, and handlerData
 * replaces the list. loadMore reuses that params object with the next pageNo and the pageNoStr
 * from the last reply, and handlerMore appends the page or sets isAllLoad.
 */
package com.calrivan.aff;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.CategoryGoodsRecyclerViewAdapter;
import com.calrivan.aff.dto.TimeGoodsDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryGoodsListActivity extends AppCompatActivity {
    private ImageView iv_back;
    private EditText et_search;
    private SwipeRefreshLayout mSwipeLayout;//刷新布局
    private TabLayout tab_layout;
    private String scid;
    private String cid;
    private String scname;
    private List<TimeGoodsDto> timeGoodsDtoList = new ArrayList<>();
    LinearLayoutManager linearLayoutManager;
    CategoryGoodsRecyclerViewAdapter adapter;
    private RecyclerView goods_list;
    private String url = "https://api.shop.example:443/queryGoodsByCategoryId/v206";
    private int pageNo = 1;
    private int pageSize = 20;
    private boolean isLoadingMore;
    /**
     * Sort code sent with every query; it holds one of the SORT_ constants below and is set by the
     * tab callbacks and handlerUserInfo.
     */
    private String sort = "0";
    private static final String SORT_ZONGHE = "0";
    private static final String SORT_JIAGE_DESCEND = "5";
    private static final String SORT_JIAGE_ASCEND = "6";
    private static final String SORT_YONGJIN = "4";
    private static final String SORT_XIAOLIANG = "2";
    /**
     * Body of the current query, rebuilt by getData and extended in place by loadMore.
     */
    JSONObject params;
    private String userId; // 用户ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_goods_list);
        LogUtils.d("", "CategoryGoodsListActivity");
        setTranslucentStatus();
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_search = findViewById(R.id.et_search);
        // Tapping the field opens SearchActivity instead of searching here.
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SearchActivity.class);
                startActivity(intent);
            }
        });
        initSwipeRefreshLayout();

        Intent intent = getIntent();
        scid = intent.getStringExtra("scid");
        cid = intent.getStringExtra("cid");
        scname = intent.getStringExtra("scname");

        tab_layout = findViewById(R.id.tab_layout);
        tab_layout.addTab(tab_layout
                .newTab()
                .setText("综合")
                .setTag("zonghe"));
        tab_layout.addTab(tab_layout
                .newTab()
                .setText("佣金")
                .setTag("yongjin"));
        tab_layout.addTab(tab_layout
                .newTab()
                .setText("销量")
                .setTag("xiaoliang"));
        // The price tab gets a custom view holding a text and an arrow image, which the callbacks
        // below recolour and swap.
        TabLayout.Tab tab = tab_layout
                .newTab()
                .setText("价格")
                .setTag("jiage");
        View view = LayoutInflater.from(this).inflate(R.layout.sort_category_item, null);
        TextView tv_sort = view.findViewById(R.id.tv_sort);
        tv_sort.setText("价格");
        tab.setCustomView(view);
        tab_layout.addTab(tab);

        // Registered after all tabs are added, so the automatic selection of the first tab (综合)
        // when it joins the empty layout does not call getData; the first load comes from
        // getUserInfo instead.
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every newly selected tab restarts at page 1 and forgets the pageNoStr from the
                // last reply.
                pageNo = 1;
                pageNoStr = "1";
                if (tab.getTag().equals("zonghe")) {
                    sort = SORT_ZONGHE;
                } else if (tab.getTag().equals("yongjin")) {
                    sort = SORT_YONGJIN;
                } else if (tab.getTag().equals("xiaoliang")) {
                    sort = SORT_XIAOLIANG;
                } else if (tab.getTag().equals("jiage")) {
                    // Selecting the price tab always starts with the descending order.
                    sort = SORT_JIAGE_DESCEND;
                    View customView = tab.getCustomView();
                    TextView tv_sort = customView.findViewById(R.id.tv_sort);
                    ImageView iv_sort = customView.findViewById(R.id.iv_sort);
                    tv_sort.setTextColor(getResources().getColor(R.color.black));
                    iv_sort.setImageResource(R.drawable.sort_descend);
                } else {
                    sort = SORT_ZONGHE;
                }
                getData(sort);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Only the price tab has a custom view; it is greyed out and its arrow cleared
                // when another tab takes over.
                if (tab.getTag().equals("jiage")) {
                    pageNo = 1;
                    pageNoStr = "1";
                    sort = SORT_JIAGE_DESCEND;
                    View customView = tab.getCustomView();
                    TextView tv_sort = customView.findViewById(R.id.tv_sort);
                    ImageView iv_sort = customView.findViewById(R.id.iv_sort);
                    tv_sort.setTextColor(getResources().getColor(R.color.gray));
                    iv_sort.setImageResource(R.drawable.sort_none);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Only the price tab reloads on reselection, so only it restarts the paging.
                if (tab.getTag().equals("jiage")) {
                    pageNo = 1;
                    pageNoStr = "1";
                    // Toggles direction: the first reselect after selection turns
                    // SORT_JIAGE_DESCEND into SORT_JIAGE_ASCEND, and the next one turns it back.
                    if (sort.equals(SORT_JIAGE_ASCEND)) {
                        sort = SORT_JIAGE_DESCEND;
                        ImageView iv_sort = tab.getCustomView().findViewById(R.id.iv_sort);
                        iv_sort.setImageResource(R.drawable.sort_descend);
                    } else {
                        sort = SORT_JIAGE_ASCEND;
                        ImageView iv_sort = tab.getCustomView().findViewById(R.id.iv_sort);
                        iv_sort.setImageResource(R.drawable.sort_ascend);
                    }
                    getData(sort);
                }
            }
        });

        goods_list = findViewById(R.id.goods_list);
        linearLayoutManager = new LinearLayoutManager(this);
        goods_list.setLayoutManager(linearLayoutManager);
        goods_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition(); // 当前可视区域最后一条item位置。
                        // isAllLoad, set when a later page comes back empty, stops further
                        // load-more requests until the next query.
                        if (!isLoadingMore && !isAllLoad && lastVisibleItemPosition >= linearLayoutManager.getItemCount() - 1) {
                            loadMore();
                        }
                        break;
                }
            }

        });
        // Runs last, after the tabs and list exist, because every path through it ends in getData,
        // whose reply sets the adapter on goods_list.
        getUserInfo();
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Reads the id stored under userId in the private userInfo preferences; a missing key
        // gives an empty string.
        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = sp.getString("userId", "");
        // With no stored userId the list loads without a level. Otherwise the user info response
        // triggers getData, with the level only when it succeeds.
        if (userId.isEmpty()) {
            getData(sort);
        } else {
            JSONObject params = new JSONObject();
            params.put("userId", userId);
            HttpUtil.doJsonPost(handlerUserInfo, "https://api.shop.example:443/queryUserInfoById/v200", params.toJSONString());
        }
    }

    private void initBanner() {
    }

    /**
     * Every reply ends in getData; only a status-200 reply sets userDto, and that path also forces
     * the sort back to SORT_ZONGHE.
     */
    Handler handlerUserInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String response = (String) msg.obj;
            if (null == response) {
                getData(sort);
                return;
            }
            JSONObject responseObj = JSONObject.parseObject(response);
            if (responseObj.getIntValue("status") != 200) {
                getData(sort);
                return;
            }
            JSONObject jsonData = responseObj.getJSONObject("data");
            userDto = jsonData.toJavaObject(UserDto.class);
            sort = SORT_ZONGHE;
            getData(sort);
        }
    };
    private UserDto userDto;
    /**
     * The pageNo value from the most recent page reply, echoed back as pageNoStr on the next
     * load-more request.
     */
    private String pageNoStr;

    /**
     * 获取数据
     */
    private void getData(String sort) {
        // A new query may have more pages again, so the end-of-list flag is cleared.
        isAllLoad = false;
        params = new JSONObject();
        // level is sent only once handlerUserInfo has filled userDto; before that, or with no
        // stored user, the query has no level.
        if (null != userDto) {
            params.put("level", userDto.getLevel());
        }
        params.put("scid", scid);
        // Uses the field pageNo, which the tab callbacks reset to 1; the sort argument shadows the
        // field of the same name.
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("sort", sort);
        params.put("cid", cid);
        params.put("scname", scname);
        HttpUtil.doJsonPost(handlerData, url, params.toJSONString());
    }

    Handler handlerData = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String response = (String) msg.obj;
            if (null != response) {
                JSONObject jsonObject = JSONObject.parseObject(response);
                int status = jsonObject.getIntValue("status");
                if (status == 200) {
                    // Stored for loadMore; a first-page reply sets it even when its data is empty.
                    pageNoStr = jsonObject.getString("pageNo");
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // The old list is emptied, then replaced by the parsed page when data exists;
                    // with no data the emptied list goes to a new adapter, so the screen shows no
                    // goods.
                    timeGoodsDtoList.clear();
                    if (jsonArray != null) {
                        timeGoodsDtoList = jsonArray.toJavaList(TimeGoodsDto.class);
                    }
                    adapter = new CategoryGoodsRecyclerViewAdapter(CategoryGoodsListActivity.this, timeGoodsDtoList);
                    goods_list.setAdapter(adapter);
                }
            }
        }
    };

    /**
     * 加载更多
     */
    private void loadMore() {
        isLoadingMore = true;
        this.pageNo += 1;
        // params must already hold the query from getData; only pageNo and pageNoStr change, so
        // scid, cid, sort and level stay those of the current query. After page 1, this asks for
        // page 2.
        params.put("pageNo", pageNo);
        params.put("pageNoStr", pageNoStr);
        HttpUtil.doJsonPost(handlerMore, url, params.toJSONString());

    }

    Handler handlerMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared on every reply so that a failed page can be tried again on the next idle
            // scroll.
            isLoadingMore = false;
            String response = (String) msg.obj;
            if (null != response) {
                JSONObject jsonObject = JSONObject.parseObject(response);
                int status = jsonObject.getIntValue("status");
                if (status == 200) {
                    pageNoStr = jsonObject.getString("pageNo");
                    JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("data"));
                    // An empty or missing page ends paging for this query; pageNo is not rolled
                    // back, and the flag stays set until getData clears it.
                    if (jsonArray == null || jsonArray.size() == 0) {
                        isAllLoad = true;
                        return;
                    }
                    timeGoodsDtoList.addAll(jsonArray.toJavaList(TimeGoodsDto.class));
                    adapter.notifyDataSetChanged();
                } else {
                    // Failed page: pageNo drops back, e.g. from 4 to 3, so the next attempt asks
                    // for page 4 again.
                    pageNo--;
                }
            } else {
                pageNo--;
            }
        }
    };
    private boolean isAllLoad;

    /**
     * 刷新布局初始化
     */
    private void initSwipeRefreshLayout() {
        // Colours, trigger distance and size are applied, but the layout is disabled below, so
        // pull-to-refresh never starts.
        mSwipeLayout = findViewById(R.id.swipe_container);
        // 设置刷新控件颜色
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // 设置下拉刷新的按钮的高度
        mSwipeLayout.setDistanceToTriggerSync(300);
        // 设置刷新的样式（默认：DEFAULT，进度条：LARGE）
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeLayout.setEnabled(false);// 不需要刷新
    }

    /**
     * 沉浸式状态栏
     */
    protected void setTranslucentStatus() {
        // Only API 19 (KITKAT up to, but not including, KITKAT_WATCH) gets the translucent flag;
        // from API 21 the bar is made transparent with content drawn behind it; API 20 is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置状态栏为透明
            Window window = getWindow();
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR asks for dark status bar icons, which the platform
            // honours from API 23.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
