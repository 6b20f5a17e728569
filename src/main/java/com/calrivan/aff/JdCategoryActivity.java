/*
 * Shows a category page with a banner, a row of category tabs, a row of sort tabs and a paged
 * goods list. Startup calls getUserInfo, which may fetch the user so userDto is set, and then
 * getCategory. handlerCategory adds one category tab per entry, and adding the first tab selects
 * it, which calls getData with the current sort. getData resets paging and builds params, and
 * handlerData replaces the list and adapter; scrolling to the end calls loadMore, which reuses
 * params with the next pageNo and appends the results through handlerMore. pageNo, params, sort,
 * isLoadingMore and isAllLoad are shared by these steps, which all run on the main thread.
 */
package com.calrivan.aff;

import android.content.Context;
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
import com.calrivan.aff.dto.CategoryBannerDto;
import com.calrivan.aff.dto.NormalCategoryDto;
import com.calrivan.aff.dto.TimeGoodsDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.LogUtils;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class JdCategoryActivity extends AppCompatActivity {

    /**
     * Values sent as the sort request field; sort holds the one in use and starts as SORT_ZONGHE,
     * which matches the first sort tab.
     */
    private static final String SORT_XIAOLIANG = "2";
    private static final String SORT_YONGJIN = "4";
    private static final String SORT_ZONGHE = "0";
    private static final String SORT_JIAGE_DESCEND = "5";
    private static final String SORT_JIAGE_ASCEND = "6";
    private RecyclerView goods_list;
    private EditText et_search;
    private ImageView iv_back;
    private TabLayout tab_layout;
    private TabLayout tab_layout2;
    private LinearLayoutManager linearLayoutManager;
    private CategoryGoodsRecyclerViewAdapter adapter;
    private SwipeRefreshLayout mSwipeLayout;
    private ConvenientBanner banner;
    /**
     * Category entries in the same order as the tabs of tab_layout, so a tab position is also an
     * index into this list.
     */
    private List<NormalCategoryDto> normalCategoryDtoList = new ArrayList<>();
    /**
     * Goods shown in the list; handlerData replaces it and handlerMore appends to it.
     */
    private List<TimeGoodsDto> timeGoodsDtoList = new ArrayList<>();
    private List<CategoryBannerDto> bannerImages = new ArrayList<>();
    /**
     * Request body of the latest getData; loadMore changes only pageNo in it, so later pages keep
     * the same category, sort and level.
     */
    private JSONObject params;
    private String jdGoodsUrl = "https://www.shop-api.example:443/JingDong/getJdGoodsByCategoryId/v200";
    private String userId;
    private UserDto userDto;
    /**
     * Page of the last request; getData resets it to 1 and loadMore adds one.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * isLoadingMore blocks a second loadMore while one is pending; isAllLoad stops loading after
     * an empty page until getData starts a new query.
     */
    private boolean isLoadingMore;
    private boolean isAllLoad;
    private String sort = SORT_ZONGHE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jd_category);
        LogUtils.d("", "JdCategoryActivity");
        setTranslucentStatus();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), SearchActivity.class);
                startActivity(intent);
            }
        });

        initSwipeRefreshLayout();

        // Optional JSON array of banner entries passed by the caller; without it the banner gets
        // an empty list.
        String banner = getIntent().getStringExtra("banner");
        if (banner != null) {
            bannerImages = JSONArray.parseArray(banner, CategoryBannerDto.class);
        }
        // Must follow the parse above, because the banner pages and click lookups both use
        // bannerImages.
        initBanner();
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        initTabLayout();
        tab_layout2 = (TabLayout) findViewById(R.id.tab_layout2);
        initTabLayout2();
        goods_list = (RecyclerView) findViewById(R.id.goods_list);
        linearLayoutManager = new LinearLayoutManager(this);
        goods_list.setLayoutManager(linearLayoutManager);
        goods_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Loads the next page only once scrolling stops on the last item; for example,
                    // with 20 items a last visible position of 19 satisfies 19 >= 19 and calls
                    // loadMore.
                    if (!isLoadingMore && !isAllLoad && lastVisibleItem >= linearLayoutManager.getItemCount() - 1) {
                        loadMore();
                    }
                }
            }
        });
        // Called last, so both tab rows and the list already exist before any reply adds tabs or
        // sets an adapter.
        getUserInfo();

    }

    /**
     * 根据本地存储userId判断用户level
     */
    private void getUserInfo() {
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", "");
        // No stored userId means no user lookup: categories load at once and userDto stays null.
        if(userId.isEmpty()) {
            getCategory();
        } else {
            JSONObject param = new JSONObject();
            param.put("userId", userId);
            // Categories are requested only after this reply, so userDto is already set when the
            // first category tab triggers getData.
            HttpUtil.doJsonPost(handlerUserInfo, "https://www.shop-api.example:443/queryUserInfoById/v200", param.toJSONString());
        }
    }

    /**
     * 获取用户信息后查询category
     */
    Handler handlerUserInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String response = (String) msg.obj;
            // On a null reply or a non-200 status, categories are requested without the user, so
            // goods queries carry no level.
            if (response != null) {
                JSONObject responses = JSONObject.parseObject(response);
                int status = responses.getIntValue("status");
                if (status == 200) {
                    JSONObject userDtojSONObject = responses.getJSONObject("data");
                    // From now on getData adds this user's level to every goods query.
                    userDto = userDtojSONObject.toJavaObject(UserDto.class);
                } else {
                    getCategory();
                    return;
                }
            } else {
                getCategory();
                return;
            }
            getCategory();
        }
    };

    private void getCategory() {
        // Posted with an empty request body.
        HttpUtil.doJsonPost(handlerCategory, "https://www.shop-api.example:443/getJdCategory/v200", "");
    }
    Handler handlerCategory = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String response = (String) msg.obj;
            // On a null reply or a non-200 status no tabs are added, so no goods query ever runs.
            if (response != null) {
                JSONObject responses = JSONObject.parseObject(response);
                int status = responses.getIntValue("status");
                if (status == 200) {
                    JSONArray categorys = responses.getJSONArray("data");
                    normalCategoryDtoList = categorys.toJavaList(NormalCategoryDto.class);
                    // Tabs are appended in list order, which keeps tab positions equal to list
                    // indexes; adding the first tab to the empty layout selects it and so calls
                    // getData.
                    for (int i = 0; i < normalCategoryDtoList.size(); i++) {
                        TabLayout.Tab tab = tab_layout.newTab().setText(normalCategoryDtoList.get(i).getCategoryName());
                        tab_layout.addTab(tab);
                    }
                }
            }
        }
    };

    /**
     * 根据用户 其他筛选条件查询商品
     *
     * @param sort 排序方式
     */
    private void getData(String sort) {
        // Relies on the tab position matching the list index. A sort tap before any category tab
        // exists sends nothing; the first category tab then queries with that sort.
        if (tab_layout.getSelectedTabPosition() == -1) {
            return;
        }
        NormalCategoryDto normalCategoryDto = normalCategoryDtoList.get(tab_layout.getSelectedTabPosition());
        // 新的查询从第一页开始
        pageNo = 1;
        // Clearing isAllLoad lets a new category or sort page again after an earlier query ran
        // out.
        isAllLoad = false;
        params = new JSONObject();
        // Anonymous users and failed lookups send no level field.
        if(userDto != null) {
            params.put("level", userDto.getLevel());
        }
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("sort", sort);
        params.put("cid1", normalCategoryDto.getCategoryId());
        HttpUtil.doJsonPost(handlerData, jdGoodsUrl, params.toJSONString());
    }

    /**
     * 加载更多
     */
    public void loadMore() {
        // Set before posting so the scroll listener cannot start another page; handlerMore clears
        // it. This method uses params from the last getData, so getData must have run first.
        isLoadingMore = true;
        // Example: after getData has loaded page 1, the first call asks for page 2; handlerMore
        // takes the number back if that request fails.
        pageNo += 1;
        params.put("pageNo", pageNo);
        HttpUtil.doJsonPost(handlerMore, jdGoodsUrl, params.toJSONString());
    }

    Handler handlerData = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String response = (String) msg.obj;
            if (response != null) {
                JSONObject responses = JSONObject.parseObject(response);
                int status = responses.getIntValue("status");
                if (status == 200) {
                    JSONArray goods = JSONArray.parseArray(responses.getString("data"));
                    // Clears the old list and then replaces the field with the new page; a new
                    // adapter is built around that list.
                    timeGoodsDtoList.clear();
                    timeGoodsDtoList = goods.toJavaList(TimeGoodsDto.class);
                    adapter = new CategoryGoodsRecyclerViewAdapter(JdCategoryActivity.this, timeGoodsDtoList);
                    goods_list.setAdapter(adapter);
                }
            }
        }
    };

    Handler handlerMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reset before parsing, so a failed page does not block later loads; its page number is
            // given back so the next load asks for it again.
            isLoadingMore = false;
            String response = (String) msg.obj;
            if (response != null) {
                JSONObject responses = JSONObject.parseObject(response);
                int status = responses.getIntValue("status");
                if (status == 200) {
                    JSONArray goods = JSONArray.parseArray(responses.getString("data"));
                    // An empty page marks the end; pageNo keeps the empty page's number, but no
                    // further load runs until getData resets it.
                    if (goods == null || goods.size() == 0) {
                        isAllLoad = true;
                        return;
                    }
                    // Appends to the list handed to the current adapter in handlerData, then tells
                    // the adapter to redraw.
                    timeGoodsDtoList.addAll(goods.toJavaList(TimeGoodsDto.class));
                    adapter.notifyDataSetChanged();
                } else {
                    pageNo--;
                }
            } else {
                pageNo--;
            }
        }
    };

    private void initSwipeRefreshLayout() {
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout.setDistanceToTriggerSync(300);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        // The layout is styled but disabled, so pulling down never starts a refresh.
        mSwipeLayout.setEnabled(false);// 关闭下拉刷新
    }

    private void initBanner() {
        banner = (ConvenientBanner) findViewById(R.id.banner);
        // Pages come from bannerImages, with one CategoryBannerImageHolderView per entry.
        banner.setPages(new CBViewHolderCreator<CategoryBannerImageHolderView>() {
            @Override
            public CategoryBannerImageHolderView createHolder() {
                return new CategoryBannerImageHolderView();
            }
        }, bannerImages)
                //设置两个点图片作为切换指示器，不设置则没有指示器
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                        //设置指示器的方向（左、中、右）
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);

        banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes bannerImages, the same list passed to setPages.
                CategoryBannerDto categoryBannerDto = bannerImages.get(position);
                // A null or blank type makes the tap do nothing.
                if (categoryBannerDto.getType() == null || categoryBannerDto.getType().trim().isEmpty()) {
                    return;
                }
                // Types ending in 2 open WebActivity with the entry's type, id and URL; any other
                // type opens NormalGoodsListActivity with the bannerId as categoryId.
                if (categoryBannerDto.getType().endsWith("2")) {
                    Intent toWeb = new Intent(JdCategoryActivity.this, WebActivity.class);
                    toWeb.putExtra("flag", categoryBannerDto.getType());
                    toWeb.putExtra("activityId", categoryBannerDto.getBannerId());
                    toWeb.putExtra("clickUrl", categoryBannerDto.getWebUrl());
                    toWeb.putExtra("title", "商品活动");
                    startActivity(toWeb);
                } else {
                    Intent intent = new Intent(JdCategoryActivity.this, NormalGoodsListActivity.class);
                    intent.putExtra("categoryId", categoryBannerDto.getBannerId());
                    startActivity(intent);
                }
            }
        });
        //设置自动切换（同时设置了切换时间间隔）
        banner.startTurning(6000);
    }

    private void initTabLayout() {
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Each category selection queries with the current sort; tapping the selected category
            // again does nothing.
            public void onTabSelected(TabLayout.Tab tab) {
                getData(sort);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab arg0) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab arg0) {
            }
        });
    }

    private void initTabLayout2() {
        // Tabs are added before the listener, so the first one, zonghe, becomes selected without
        // firing a query.
        tab_layout2.addTab(tab_layout2.newTab().setText("综合").setTag("zonghe"));
        tab_layout2.addTab(tab_layout2.newTab().setText("佣金").setTag("yongjin"));
        tab_layout2.addTab(tab_layout2.newTab().setText("销量").setTag("xiaoliang"));
        TabLayout.Tab jiage = tab_layout2.newTab().setText("价格").setTag("jiage");
        // The price tab uses a custom view whose text color and sort icon the listener updates.
        View view = LayoutInflater.from(this).inflate(R.layout.sort_category_item, null);
        TextView tvSort = (TextView) view.findViewById(R.id.tv_sort);
        tvSort.setText("价格");
        jiage.setCustomView(view);
        tab_layout2.addTab(jiage);
        tab_layout2.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                // Maps the tab tag to a sort value and then fetches again; the final else is
                // reached only by a tag other than the four added above.
                if(tab.getTag().equals("zonghe")) {
                    sort = SORT_ZONGHE;
                } else if(tab.getTag().equals("yongjin")) {
                    sort = SORT_YONGJIN;
                } else if(tab.getTag().equals("xiaoliang")) {
                    sort = SORT_XIAOLIANG;
                } else if(tab.getTag().equals("jiage")){
                    // Selecting the price tab always starts with descending order, black text and
                    // the descend icon.
                    sort = SORT_JIAGE_DESCEND;
                    View view = tab.getCustomView();
                    TextView sort = (TextView) view.findViewById(R.id.tv_sort);
                    sort.setTextColor(getResources().getColor(R.color.black));
                    ImageView sort_image = (ImageView) view.findViewById(R.id.iv_sort);
                    sort_image.setImageResource(R.drawable.sort_descend);
                } else {
                    sort = SORT_ZONGHE;
                }
                getData(sort);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Resets the price tab to gray text with no icon when another tab is picked;
                // TabLayout calls this before the new tab's onTabSelected, which then sets sort.
                if(tab.getTag().equals("jiage")) {
                    sort = SORT_JIAGE_DESCEND;
                    View view = tab.getCustomView();
                    TextView sort = (TextView) view.findViewById(R.id.tv_sort);
                    sort.setTextColor(getResources().getColor(R.color.gray));
                    ImageView sort_image = (ImageView) view.findViewById(R.id.iv_sort);
                    sort_image.setImageResource(R.drawable.sort_none);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Only the price tab reacts to a second tap: it switches between
                // SORT_JIAGE_DESCEND and SORT_JIAGE_ASCEND and fetches again. Example: selecting
                // gives descending, the next tap gives ascending, and the tap after that gives
                // descending again.
                if(tab.getTag().equals("jiage")) {
                    if (sort.equals(SORT_JIAGE_ASCEND)) {
                        sort = SORT_JIAGE_DESCEND;
                        View view = tab.getCustomView();
                        ImageView sort_image = (ImageView) view.findViewById(R.id.iv_sort);
                        sort_image.setImageResource(R.drawable.sort_descend);
                    } else {
                        sort = SORT_JIAGE_ASCEND;
                        View view = tab.getCustomView();
                        ImageView sort_image = (ImageView) view.findViewById(R.id.iv_sort);
                        sort_image.setImageResource(R.drawable.sort_ascend);
                    }
                    getData(sort);
                }
            }
        });
    }

    protected void setTranslucentStatus() {
        // Only API 19 sets the translucent status flag, and API 20 matches neither branch; API 21
        // and later lay out under a transparent status bar and also request a light status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            window.setAttributes(winParams);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
