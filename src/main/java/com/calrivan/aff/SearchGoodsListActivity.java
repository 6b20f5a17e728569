/*
 * Shows a product search result list where the user can switch supplier and sort order, and loads
 * further pages from a query endpoint as the list is scrolled. onCreate reads category, supplier
 * and keyword from the launching intent and wires the tabs and scrolling. getUserInfo then either
 * queries at once or first fetches the user's level through handlerUserInfo. getData builds the
 * shared params object and resets paging, and handlerData replaces the list and adapter. loadMore
 * reuses those same params with the next page number, and handlerMore appends to the list the
 * adapter already holds. The page counters, the sort field and the loading flags are shared by the
 * listeners and handlers.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.CategoryGoodsRecyclerViewAdapter;
import com.calrivan.aff.dto.TimeGoodsDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchGoodsListActivity extends AppCompatActivity implements View.OnClickListener{

    private String categoryId;//分类id
    /**
     * Supplier code sent as "supply". It comes from the intent and is replaced by onClick with one
     * of four codes.
     */
    private String supply;
    private String keyword;
    private String userId;
    private String mobile;
    private UserDto userDto;


    private RecyclerView goods_list;
    LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Request body of the current query. getData builds it and loadMore reuses it, overwriting
     * only its two page fields, so loadMore needs getData to have run first.
     */
    JSONObject params;
    private boolean isLoadingMore;//是否正在加载商品,防止重复加载
    private boolean isAllLoad;//是否全部加载完毕
    CategoryGoodsRecyclerViewAdapter adapter;
    private List<TimeGoodsDto> timeGoodsDtoList = new ArrayList<>();
    private String url = "https://www.shop-api.example:443/offer/queryGoods/v200";
    /**
     * One-based page counter. getData resets it to 1, loadMore increments it, and handlerMore
     * decrements it when a page fails.
     */
    private int pageNo = 1;
    /**
     * Paging token read from the "pageNo" field of each reply and sent back with the next page
     * request. It is empty for the first page.
     */
    private String pageNoStr="";
    private int pageSize = 20;
    /**
     * Sort code sent with each query. The tab listener keeps it in step with the selected tab.
     */
    private String sort = "0";//初始为综合排序
    private static final String SORT_ZONGHE = "0";
    private static final String SORT_YONGJIN = "4";//佣金比率，从高到低
    private static final String SORT_XIAOLIANG = "2";//销量排序
    private static final String SORT_JIAGE_DESCEND = "5";//价格从高到低排序
    private static final String SORT_JIAGE_ASCEND = "6";//价格从低到高排序

    private ImageView iv_back;
    private EditText et_search;

    private TabLayout tab_layout;

    private LinearLayout ll_taobao;
    private LinearLayout ll_jingdong;
    private LinearLayout ll_pinduoduo;
    private LinearLayout ll_alibaba;
    private TextView tv_taobao;
    private TextView tv_jingdong;
    private TextView tv_pinduoduo;
    private TextView tv_alibaba;
    private View v_taobao_line;
    private View v_jingdong_line;
    private View v_pinduoduo_line;
    private View v_alibaba_line;

    private LinearLayout no_content_ground;

    @Override
    protected void onCreate(Bundle savedState){
        super.onCreate(savedState);
        setContentView(R.layout.activity_search_result_page);
        LogUtils.d("","SearchGoodsListActivity");
        setTranslucentStatus();
        initLayout();
        initSwipeRefreshLayout();//初始化下拉刷新     搜索结果页不需要下拉刷新，已禁用
        Intent intent = getIntent();
        categoryId = intent.getStringExtra("categoryId");
        supply = intent.getStringExtra("supply");
        keyword = intent.getStringExtra("keyword");
        // The keyword is shown only as a hint, so the field stays empty; tapping it opens the
        // search screen instead.
        if(keyword != null && !keyword.trim().isEmpty()){
            et_search.setHint(keyword);
        }
        initTabLayout();
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getTag().equals("zonghe")){
                    sort = SORT_ZONGHE;//综合
                }else if(tab.getTag().equals("yongjin")){
                    sort = SORT_YONGJIN;//从高到低
                }else if(tab.getTag().equals("xiaoliang")){
                    sort = SORT_XIAOLIANG;
                }else if(tab.getTag().equals("jiage")){
                    // Coming to the price tab from another tab always starts with high-to-low. The
                    // tab's label turns black and the descending icon is shown.
                    sort = SORT_JIAGE_DESCEND;//现在默认按从高到低排
                    View view = tab.getCustomView();
                    TextView tv_sort = view.findViewById(R.id.tv_sort);
                    tv_sort.setTextColor(getResources().getColor(R.color.black));
                    ImageView iv_sort = view.findViewById(R.id.iv_sort);
                    iv_sort.setImageResource(R.drawable.sort_descend);
                }else{
                    sort = SORT_ZONGHE;
                }
                getData(sort);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Leaving the price tab turns its label gray and removes its arrow, so only the
                // selected tab looks active.
                if(tab.getTag().equals("jiage")){
                    sort = SORT_JIAGE_DESCEND;//恢复默认
                    View view = tab.getCustomView();
                    TextView tv_sort = view.findViewById(R.id.tv_sort);
                    tv_sort.setTextColor(getResources().getColor(R.color.gray));
                    ImageView iv_sort = view.findViewById(R.id.iv_sort);
                    iv_sort.setImageResource(R.drawable.sort_none);
                }
            }

            //对价格进行重复切换，返回对应的  从高到低；从低到高
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the already selected price tab flips between the two price codes and
                // reloads. For example, the first tap selects "5" (high-to-low), a second tap
                // gives "6" (low-to-high) and a third gives "5" again. Reselecting any other tab
                // does nothing.
                if(tab.getTag().equals("jiage")){
                    if(sort.equals(SORT_JIAGE_ASCEND)){
                        sort = SORT_JIAGE_DESCEND;
                        ImageView imageView = tab.getCustomView().findViewById(R.id.iv_sort);
                        imageView.setImageResource(R.drawable.sort_descend);
                    }else {
                        sort = SORT_JIAGE_ASCEND;
                        ImageView imageView = tab.getCustomView().findViewById(R.id.iv_sort);
                        imageView.setImageResource(R.drawable.sort_ascend);
                    }
                    getData(sort);
                }
            }
        });
        goods_list = (RecyclerView)findViewById(R.id.goods_list);
        linearLayoutManager = new LinearLayoutManager(this);
        goods_list.setLayoutManager(linearLayoutManager);
        goods_list.addOnScrollListener(new RecyclerView.OnScrollListener() {  //添加滚动监听
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                //滑动停止的情况下判断 最后一个item、正在加载的标志、是否加载完毕的标志
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    // Loads the next page only when scrolling has stopped, no page request is in
                    // flight, the last page has not been reached and the last item is on screen.
                    // Example: with 20 items loaded, a last visible position of 19 meets 19 >= 20
                    // - 1 and requests page 2.
                    if(!isLoadingMore && !isAllLoad && lastVisibleItem >= totalItemCount - 1){
                        loadMore();
                    }
                }
            }
        });
        // Called after every view is found and every listener is set, so the first query's reply
        // finds the list and empty-state view ready.
        getUserInfo();
    }

    /**
     * Reads the stored user id. With no id, the first query goes out without a level. Otherwise it
     * waits for the user info reply, and handlerUserInfo then issues the first query.
     */
    private void getUserInfo() {
        //获取用户信息
        SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId=preferences.getString("userId", "");
        if(userId.isEmpty()) {
            getData(sort);
        }else {//级别判断权限
            JSONObject params = new JSONObject();
            params.put("userId", userId);
            String url = "https://www.shop-api.example:443/queryUserInfoById/v200";
            HttpUtil.doJsonPost(handlerUserInfo, url, params.toJSONString());
        }
    }

    /**
     * Runs on the main thread. Only a status of 200 fills userDto; any reply starts the first
     * query, without a level when the user is unknown.
     */
    Handler handlerUserInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String jsonString = (String)msg.obj;
            if(jsonString != null) {
                JSONObject obj = JSONObject.parseObject(jsonString);
                int status = obj.getIntValue("status");
                if(status == 200){
                    JSONObject data = obj.getJSONObject("data");
                    if(data != null){
                        userDto = data.toJavaObject(UserDto.class);
                    }
                }
            }
            getData(sort);
        }
    };

    /**
     * Starts a new query from page one. It clears the paging token and the end flag, and rebuilds
     * params from scratch so no field of the previous query remains. Level, category, supplier and
     * keyword are sent only when set; page number, page size, token and sort are always sent.
     */
    private void getData(String sort) {
        params = new JSONObject();
        pageNo = 1;
        pageNoStr="";
        isAllLoad = false;//新的查询需重新允许加载更多
        if(userDto!=null){
            params.put("level", userDto.getLevel());
        }
        if(categoryId != null){
            params.put("categoryId", categoryId);
        }
        if(supply != null){
            params.put("supply", supply);
        }
        if(keyword != null){
            params.put("keyword", keyword);
        }
        params.put("pageNoStr", pageNoStr);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("sort",sort);
        // The reply is handled by handlerData, which swaps in the new list.
        HttpUtil.doJsonPost(handlerData, this.url, params.toJSONString());
    }


    /**
     * Handles a first-page reply. The paging token is stored whatever the status. On 200 the list
     * is replaced with the reply's items, and a new adapter is built over that same list, which
     * later appends in handlerMore rely on. Any other status shows the server message and keeps
     * the current list, and a null reply changes nothing.
     */
    Handler handlerData = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String jsonString = (String)msg.obj;
            if(jsonString != null) {
                JSONObject obj = JSONObject.parseObject(jsonString);
                int status = obj.getIntValue("status");
                String message = obj.getString("message");
                pageNoStr = obj.getString("pageNo");
                if(status == 200){
                    JSONArray jsarr = obj.getJSONArray("data");
                    // The old list is emptied first. If "data" is present the field then points to
                    // a new list; if not, the cleared list stays and the empty-state view is
                    // shown.
                    timeGoodsDtoList.clear();
                    if(jsarr != null){
                        timeGoodsDtoList = jsarr.toJavaList(TimeGoodsDto.class);
                    }
                    //无数据时
                    if(timeGoodsDtoList.size() == 0){
                        no_content_ground.setVisibility(View.VISIBLE);
                    }else {
                        no_content_ground.setVisibility(View.GONE);
                    }
                    adapter = new CategoryGoodsRecyclerViewAdapter(SearchGoodsListActivity.this, timeGoodsDtoList);
                    goods_list.setAdapter(adapter);
                }else {
                    Toast.makeText(SearchGoodsListActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Asks for the next page using the current query's params. The flag set here blocks further
     * scroll triggers until handlerMore clears it.
     */
    private void loadMore() {
        isLoadingMore = true;
        pageNo++;
        params.put("pageNoStr", pageNoStr);
        params.put("pageNo", pageNo);
        HttpUtil.doJsonPost(handlerMore, this.url, params.toJSONString());
    }

    Handler handlerMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared first, and a bad or failed reply gives its page back, so the next scroll asks
            // for that page again.
            isLoadingMore = false;
            String jsonString = (String)msg.obj;
            if(jsonString != null){
                JSONObject obj = JSONObject.parseObject(jsonString);
                int status = obj.getIntValue("status");
                pageNoStr = obj.getString("pageNo");
                if(status == 200) {
                    String data = obj.getString("data");
                    JSONArray jsarr = JSONArray.parseArray(data);
                    // An empty or missing array marks the end, which stops scroll loading until
                    // getData starts a new query. A non-empty page is added to the list the
                    // adapter was built over, so a full refresh of the adapter is enough to show
                    // it.
                    if(jsarr != null && jsarr.size() != 0){
                        List<TimeGoodsDto> moreGoodsList = jsarr.toJavaList(TimeGoodsDto.class);
                        timeGoodsDtoList.addAll(moreGoodsList);
                        adapter.notifyDataSetChanged();
                    }else {
                        isAllLoad = true;
                    }
                }else {
                    pageNo--;
                }
            }else {
                pageNo--;
            }
        }
    };

    //初始化下拉刷新控件
    private void initSwipeRefreshLayout() {
        mSwipeLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout.setDistanceToTriggerSync(300);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeLayout.setEnabled(false);
    }

    /**
     * Removes existing tabs first, so calling this again on a supplier change leaves exactly four
     * tabs with no price arrow. The price tab uses an inflated custom view whose tv_sort and
     * iv_sort the tab listener recolors; the other three are plain text tabs.
     */
    private void initTabLayout() {
        tab_layout = findViewById(R.id.tab_layout);
        tab_layout.removeAllTabs();
        tab_layout.addTab(tab_layout.newTab().setText("综合").setTag("zonghe"));
        tab_layout.addTab(tab_layout.newTab().setText("佣金").setTag("yongjin"));
        tab_layout.addTab(tab_layout.newTab().setText("销量").setTag("xiaoliang"));
        TabLayout.Tab tab = tab_layout.newTab().setText("价格").setTag("jiage");
        View view = LayoutInflater.from(this).inflate(R.layout.sort_category_item,null);
        TextView textView = view.findViewById(R.id.tv_sort);
        textView.setText("价格");
        tab.setCustomView(view);
        tab_layout.addTab(tab);
    }

    //透明状态栏
    protected void setTranslucentStatus() {
        // On API 19 only the translucent flag is set. On API 21 and later the layout extends under
        // a transparent status bar and the light status bar flag is requested. API 20 matches
        // neither branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Finds the views and sets their listeners; all four supplier areas route to onClick. The
     * first supplier area starts highlighted whatever supplier the intent named.
     */
    private void initLayout() {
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
                // Opens the search screen on top of this one; no editing happens here.
                Intent intent = new Intent(v.getContext(), SearchActivity.class);
                startActivity(intent);
            }
        });

        ll_taobao = findViewById(R.id.ll_taobao);
        ll_taobao.setOnClickListener(this);
        ll_jingdong = findViewById(R.id.ll_jingdong);
        ll_jingdong.setOnClickListener(this);
        ll_pinduoduo = findViewById(R.id.ll_pingduoduo);
        ll_pinduoduo.setOnClickListener(this);
        ll_alibaba = findViewById(R.id.ll_alibaba);
        ll_alibaba.setOnClickListener(this);
        tv_taobao = findViewById(R.id.tv_taobao);
        tv_jingdong = findViewById(R.id.tv_jingdong);
        tv_pinduoduo = findViewById(R.id.tv_pinduoduo);
        tv_alibaba = findViewById(R.id.tv_alibaba);
        v_taobao_line = findViewById(R.id.v_taobao_line);
        v_jingdong_line = findViewById(R.id.v_jingdong_line);
        v_pinduoduo_line = findViewById(R.id.v_pinduoduo_line);
        v_alibaba_line = findViewById(R.id.v_alibaba_line);
        v_taobao_line.setVisibility(View.VISIBLE);
        tv_taobao.setTextColor(0xFFF53415);
        v_jingdong_line.setVisibility(View.GONE);
        v_pinduoduo_line.setVisibility(View.GONE);
        v_alibaba_line.setVisibility(View.GONE);

        no_content_ground = findViewById(R.id.no_content_ground);
    }

    @Override
    public void onClick(View view) {
        // Each supplier case sets its code and shows only its own underline. It colors its own
        // label 0xFFF53415 and the others 0x8A000000. It then rebuilds the tabs so no earlier
        // price direction shows, and queries from page one in default order. Clicks on any other
        // view are ignored.
        switch (view.getId()){
            case R.id.ll_alibaba:
                supply = "al";
                v_jingdong_line.setVisibility(View.GONE);
                v_taobao_line.setVisibility(View.GONE);
                v_pinduoduo_line.setVisibility(View.GONE);
                v_alibaba_line.setVisibility(View.VISIBLE);
                tv_taobao.setTextColor(0x8A000000);
                tv_jingdong.setTextColor(0x8A000000);
                tv_pinduoduo.setTextColor(0x8A000000);
                tv_alibaba.setTextColor(0xFFF53415);
                initTabLayout();//重置，防止有之前按过的顺序
                getData(SORT_ZONGHE);
                break;
            case R.id.ll_jingdong:
                supply = "jd";
                v_jingdong_line.setVisibility(View.VISIBLE);
                v_taobao_line.setVisibility(View.GONE);
                v_pinduoduo_line.setVisibility(View.GONE);
                v_alibaba_line.setVisibility(View.GONE);
                tv_taobao.setTextColor(0x8A000000);
                tv_jingdong.setTextColor(0xFFF53415);
                tv_pinduoduo.setTextColor(0x8A000000);
                tv_alibaba.setTextColor(0x8A000000);
                initTabLayout();
                getData(SORT_ZONGHE);
                break;
            case R.id.ll_pingduoduo:
                supply = "pdd";
                v_jingdong_line.setVisibility(View.GONE);
                v_taobao_line.setVisibility(View.GONE);
                v_pinduoduo_line.setVisibility(View.VISIBLE);
                v_alibaba_line.setVisibility(View.GONE);
                tv_taobao.setTextColor(0x8A000000);
                tv_jingdong.setTextColor(0x8A000000);
                tv_pinduoduo.setTextColor(0xFFF53415);
                tv_alibaba.setTextColor(0x8A000000);
                initTabLayout();
                getData(SORT_ZONGHE);
                break;
            case R.id.ll_taobao:
                supply = "tb";
                v_taobao_line.setVisibility(View.VISIBLE);
                v_jingdong_line.setVisibility(View.GONE);
                v_pinduoduo_line.setVisibility(View.GONE);
                v_alibaba_line.setVisibility(View.GONE);
                tv_taobao.setTextColor(0xFFF53415);
                tv_jingdong.setTextColor(0x8A000000);
                tv_pinduoduo.setTextColor(0x8A000000);
                tv_alibaba.setTextColor(0x8A000000);
                initTabLayout();
                getData(SORT_ZONGHE);
                break;
            default:break;
        }
    }
}
