/*
 * Shows a paged, sortable goods list filtered by the categoryId, supply and keyword extras of the
 * launching Intent. On start, getUserInfo reads the saved userId and mobile; with a userId it
 * first posts to the user-info endpoint, and handlerUserInfo stores the user level before
 * requesting page 1; without one, page 1 is requested at once. Selecting or reselecting a tab sets
 * the sort code and calls getData, which resets paging and builds the params object kept in a
 * field. Scrolling to the last item calls loadMore, which reuses those params with only pageNo
 * changed and appends the reply in handlerMore. loadMore depends on getData having built params
 * and on handlerData having set the adapter.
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

public class NormalGoodsListActivity extends AppCompatActivity {
    private ImageView iv_back;
    private EditText et_search;
    private String categoryId;
    private String supply;
    private String keyword;


    /**
     * Shared list: handlerData replaces it and hands it to a new adapter, and handlerMore appends
     * to that same instance so notifyDataSetChanged can show the new rows.
     */
    private List<TimeGoodsDto> timeGoodsDtoList = new ArrayList<>();
    private UserDto userDto;
    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView goods_list;
    CategoryGoodsRecyclerViewAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    JSONObject params;
    private String userId, mobile;
    private TabLayout tab_layout;
    private String url="https://api.goods.example:443/offer/queryGoods/v200";
    /**
     * getData resets pageNo to 1, loadMore increments it, and handlerMore decrements it when a
     * page request fails.
     */
    private int pageNo=1, pageSize = 20;
    private String sort="0";
    /**
     * Each code is sent as the "sort" request field; the price tab switches between the codes "5"
     * and "6".
     */
    private static final String SORT_ZONGHE="0", SORT_YONGJIN="4", SORT_XIAOLIANG="2", SORT_JIAGE_ASCEND="6", SORT_JIAGE_DESCEND="5";
    /**
     * True from loadMore until handlerMore runs, so a second page request is not sent while one is
     * in flight.
     */
    private boolean isLoadingMore;
    /**
     * Set when a page comes back empty and cleared by getData, so a new sort or reload can page
     * again.
     */
    private boolean isAllLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_goods_list);
        LogUtils.d("","NormalGoodsListActivity");
        setTranslucentStatus();
        iv_back=(ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SearchActivity.class);
                startActivity(intent);
            }
        });
        initSwipeRefreshLayout();//下拉手势
        Intent intent = getIntent();
        categoryId = intent.getStringExtra("categoryId");
        supply = intent.getStringExtra("supply");
        keyword = intent.getStringExtra("keyword");//搜索关键词
        // The hint shows the keyword only when it has non-blank text, but getData sends any
        // non-null keyword, blank ones included.
        if(keyword != null && !keyword.trim().isEmpty()){
            et_search.setHint(keyword);
        }


        tab_layout = (TabLayout)findViewById(R.id.tab_layout);
        tab_layout.addTab(tab_layout.newTab().setText("综合").setTag("zonghe"));
        tab_layout.addTab(tab_layout.newTab().setText("佣金").setTag("yongjin"));
        tab_layout.addTab(tab_layout.newTab().setText("销量").setTag("xiaoliang"));
        // The price tab gets a custom view holding the text and a sort arrow, so the arrow can be
        // swapped when the order flips.
        TabLayout.Tab tab = tab_layout.newTab().setText("价格").setTag("jiage");
        View view = LayoutInflater.from(NormalGoodsListActivity.this).inflate(R.layout.sort_category_item, null);
        ((TextView)view.findViewById(R.id.tv_sort)).setText("价格");
        tab.setCustomView(view);
        tab_layout.addTab(tab);
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {//切换当前tab
                View customView = null;
                // Each of the four tabs added above has a string tag, so getTag() is non-null
                // here; the final else falls back to the SORT_ZONGHE code.
                if(tab.getTag().equals("zonghe")){
                    sort = SORT_ZONGHE;
                }else if(tab.getTag().equals("yongjin")){
                    sort = SORT_YONGJIN;
                } else  if(tab.getTag().equals("xiaoliang")){
                    sort = SORT_XIAOLIANG;
                } else  if(tab.getTag().equals("jiage")){
                    // Selecting the price tab always starts in descending order, with black text
                    // and the descend arrow.
                    sort = SORT_JIAGE_DESCEND;
                    customView = tab.getCustomView();
                    ((TextView)customView.findViewById(R.id.tv_sort)).setTextColor(getResources().getColor(R.color.black));
                    ((ImageView)customView.findViewById(R.id.iv_sort)).setImageResource(R.drawable.sort_descend);
                } else {
                    sort = SORT_ZONGHE;
                }
                // Any tab switch reloads from page 1 with the new sort.
                getData(sort);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {//从选中切换为不选中
                //恢复不带箭头的样式，否则一直有箭头
                if(tab.getTag().equals("jiage")){//价格
                    sort = SORT_JIAGE_DESCEND;
                    View customView = tab.getCustomView();
                    ((TextView)customView.findViewById(R.id.tv_sort)).setTextColor(getResources().getColor(R.color.gray));
                    ((ImageView)customView.findViewById(R.id.iv_sort)).setImageResource(R.drawable.sort_none);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {//选中点击，改正排序
                if(tab.getTag().equals("jiage")){//价格
                    // Tapping the price tab again toggles the order: the first selection sends
                    // "5", a reselect sends "6", and the next reselect sends "5" again.
                    if(sort.equals(SORT_JIAGE_ASCEND)) {//升序
                        sort = SORT_JIAGE_DESCEND;
                        ((ImageView)tab.getCustomView().findViewById(R.id.iv_sort)).setImageResource(R.drawable.sort_descend);
                    }else {
                        sort = SORT_JIAGE_ASCEND;
                        ((ImageView)tab.getCustomView().findViewById(R.id.iv_sort)).setImageResource(R.drawable.sort_ascend);
                    }
                    getData(sort);
                }
            }
        });

        goods_list = (RecyclerView)findViewById(R.id.goods_list);
        linearLayoutManager = new LinearLayoutManager(this);
        goods_list.setLayoutManager(linearLayoutManager);
        goods_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Paging is checked only once scrolling stops, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // With 20 items, the last visible position 19 is at least 20 - 1, so the next
                    // page is requested.
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!isLoadingMore && !isAllLoad) {
                        //当目前显示的最后一个Item等于总数-1时自动加载下一页
                        if (lastVisibleItem >= linearLayoutManager.getItemCount() - 1) {
                            //加载下一页
                            loadMore();
                        }
                    }
                }
            }
        });
        getUserInfo();
    }


    /**
     * The "userInfo" preferences fall back to empty strings, so a signed-out user gets the goods
     * list straight away, without a level.
     */
    private void getUserInfo(){
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", "");
        mobile = sharedPreferences.getString("mobile", "");
        if(userId == null || "".equals(userId)){
            getData(sort);
        }else{
            JSONObject params = new JSONObject();
            params.put("mobile", mobile);
            params.put("userId", userId);
            // The reply goes to handlerUserInfo, which calls getData whether or not the lookup
            // succeeds.
            HttpUtil.doJsonPost(handlerUserInfo, "https://api.goods.example:443/queryUserInfoById/v200", params.toJSONString());
        }
    }

    private void getData(String sort){
        // A new query always starts from the first page and re-enables paging.
        pageNo = 1;
        isAllLoad = false;
        // A fresh object is kept in the field so that loadMore sends the same filters and sort as
        // this first page.
        params = new JSONObject();
        // The level is sent only once handlerUserInfo has stored a user; without one the request
        // has no level field.
        if(userDto != null){//用户等级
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
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("sort",sort);
        HttpUtil.doJsonPost(handlerData, url, params.toJSONString());
    }

    /**
     * The shared params are changed in place; after a first load, pageNo 1 becomes 2 and only that
     * field differs from the first request.
     */
    private void loadMore(){
        this.isLoadingMore = true;
        pageNo++;
        params.put("pageNo", pageNo);
        HttpUtil.doJsonPost(handlerMore, url, params.toJSONString());
    }

    Handler handlerUserInfo = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String str = (String)msg.obj;
            if(str != null){
                JSONObject jsonResult = JSONObject.parseObject(str);
                Integer status = jsonResult.getIntValue("status");
                // Only user info with status 200 sets the level; getIntValue gives 0 when "status"
                // is absent. The goods list is requested after any reply.
                if(status == 200){// 取用户信息后加载商品列表
                    JSONObject jsonData = jsonResult.getJSONObject("data");
                    userDto = jsonData.toJavaObject(UserDto.class);
                }
            }
            getData(sort);
        }
    };

    /**
     * Only a status-200 reply changes the list; a null or failed reply leaves the current rows on
     * screen.
     */
    Handler handlerData = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String str = (String)msg.obj;
            if(str != null){
                JSONObject jsonResult = JSONObject.parseObject(str);
                Integer status = jsonResult.getIntValue("status");
                if(status == 200){
                    JSONArray jsonData = jsonResult.getJSONArray("data");
                    // The old list is cleared first, so if "data" is missing the new adapter is
                    // given an empty list.
                    timeGoodsDtoList.clear();
                    if(jsonData != null) {
                        // The new list comes from the reply, and the adapter built on the next
                        // line holds it.
                        timeGoodsDtoList = jsonData.toJavaList(TimeGoodsDto.class);
                    }
                    adapter = new CategoryGoodsRecyclerViewAdapter(NormalGoodsListActivity.this, timeGoodsDtoList);
                    goods_list.setAdapter(adapter);
                }
            }
        }
    };

    Handler handlerMore = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Cleared before parsing, so an error or empty response still lets the next scroll try
            // again; a failed page is given back and asked for again.
            isLoadingMore = false;
            String str = (String)msg.obj;
            if(str != null){
                JSONObject jsonResult = JSONObject.parseObject(str);
                Integer status = jsonResult.getIntValue("status");
                if(status == 200){
                    // 取下一页数据并更新列表UI.
                    JSONArray jsonData = JSONArray.parseArray(jsonResult.getString("data"));
                    // An empty page ends paging; pageNo stays on that empty page until getData
                    // resets it.
                    if(jsonData == null || jsonData.size() == 0){//到底部
                        isAllLoad = true;
                        return;
                    }
                    // Rows are appended to the list the adapter already holds, so no new adapter
                    // is needed.
                    timeGoodsDtoList.addAll(jsonData.toJavaList(TimeGoodsDto.class));
                    adapter.notifyDataSetChanged();
                }else{
                    // For example, if page 3 fails, pageNo falls back to 2, and the next idle
                    // scroll at the bottom asks for page 3 again.
                    pageNo--;
                }
            }else{
                pageNo--;
            }
        }
    };

    /**
     * Sets up the refresh spinner's colors and size but disables the pull gesture, so lists are
     * loaded only by tabs and scrolling.
     */
    private void initSwipeRefreshLayout() {
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // The pull distance needed to trigger a refresh is set to 300.
        mSwipeLayout.setDistanceToTriggerSync(300);// in dips
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeLayout.setEnabled(false);
    }

    private void initBanner(){

    }
    /**
     * On API 19 only, the status bar is made translucent. On API 21 and later, content is laid out
     * under a transparent status bar with the light-status-bar flag, which only has an effect from
     * API 23. API 20 gets neither branch.
     */
    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            this.getWindow().getDecorView().setSystemUiVisibility(flag);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

}
