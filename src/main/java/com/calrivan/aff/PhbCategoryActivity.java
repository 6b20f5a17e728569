/*
 * Shows a ranked goods list: the first three items of the first page go in a three-column grid at
 * the top, and the rest go in a vertical list that grows page by page as the user scrolls to its
 * end. Startup reads a stored user id. If one is stored, the user record is fetched first so that
 * every goods request can carry the user's level; if not, the first page is loaded right away
 * without a level. Each network reply arrives as a string in msg.obj on a Handler created with the
 * activity. The paging fields pageNo, pageNoStr, isLoadingMore and isAllLoad are shared between
 * the scroll listener, loadMore and handlerMore.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.PhbGoodsRecyclerViewAdapter;
import com.calrivan.aff.adapter.PhbTopGoodsRecyclerViewAdapter;
import com.calrivan.aff.dto.TimeGoodsDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PhbCategoryActivity extends AppCompatActivity {

    private ImageView iv_back;
    private EditText et_search;
    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView top_goods_list;
    private RecyclerView goods_list;
    private List<TimeGoodsDto> timeGoodsDtoList = new ArrayList<>();
    private List<TimeGoodsDto> topGoodsList = new ArrayList<>();
    /**
     * One endpoint serves both the first page and later pages; the requests differ only in pageNo,
     * pageNoStr and whether they reset paging.
     */
    private String url = "https://www.app-server.example:443/PaiHangBang/queryGoods/v200";
    /**
     * This is a 1-based counter. getData sets it to 1, and loadMore increments it before sending,
     * so the first scroll-triggered request asks for page 2.
     */
    private int pageNo = 1;
    /**
     * Each response returns this value as "pageNo", and it is sent back unchanged with the next
     * loadMore; getData resets it to empty for a fresh first page.
     */
    private String pageNoStr = "";
    private int pageSize = 20;
    private PhbGoodsRecyclerViewAdapter adapter;
    //true表示已经到最后一页, 不需要再加载更多了
    private boolean isAllLoad;
    //true表示正在加载更多, 不要再发送请求
    private boolean isLoadingMore;
    private LinearLayoutManager linearLayoutManager;
    /**
     * This is set by handlerUserInfo. While it is null, requests omit "level".
     */
    private UserDto userDto;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phb_category);
        LogUtils.d("", "PhbCategoryActivity");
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

        top_goods_list = findViewById(R.id.top_goods_list);
        // With three columns, the at most three top items fill a single row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        top_goods_list.setLayoutManager(layoutManager);

        goods_list = findViewById(R.id.goods_list);

        linearLayoutManager = new LinearLayoutManager(this);
        goods_list.setLayoutManager(linearLayoutManager);
        goods_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The end check runs once per stop rather than on every scrolled pixel.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //判断是否滚动到底部
                    int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                    // The check skips the load while a page request is outstanding or after an
                    // empty page has marked the end, so the same page is not requested twice.
                    if (isLoadingMore || isAllLoad) {
                        return;
                    }
                    // For example, a 20-item first page leaves 17 list items at positions 0 to 16.
                    // Stopping with position 16 visible gives 16 >= 17 - 1, which triggers
                    // loadMore.
                    if (lastPosition >= linearLayoutManager.getItemCount() - 1) {
                        loadMore();
                    }
                }
            }
        });
        this.getUserInfo();
    }

    private void getUserInfo() {
        SharedPreferences pref = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = pref.getString("userId", "");
        // With no stored id, the user lookup is skipped and the first page is requested without
        // "level".
        if (userId.isEmpty()) {
            getData();
        } else {
            JSONObject params = new JSONObject();
            params.put("userId", userId);
            HttpUtil.doJsonPost(handlerUserInfo, "https://www.app-server.example:443/queryUserInfoById/v200", params.toJSONString());
        }
    }


    /**
     * Paging is reset here, so the request always asks for page 1 with an empty pageNoStr; any
     * reload starts over.
     */
    private void getData() {
        JSONObject params = new JSONObject();
        pageNoStr = "";
        pageNo = 1;
        params.put("pageNoStr", pageNoStr);
        params.put("pageNo", pageNo);
        if (userDto != null) {
            params.put("level", userDto.getLevel());
        }
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        HttpUtil.doJsonPost(handlerData, url, params.toJSONString());
    }

    private void loadMore() {
        // The flag is set before the request so that scroll stops during the wait are ignored.
        // handlerMore clears it.
        isLoadingMore = true;
        pageNo++;
        JSONObject params = new JSONObject();
        if (userDto != null) {
            params.put("level", userDto.getLevel());
        }
        params.put("pageNoStr", pageNoStr);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        HttpUtil.doJsonPost(handlerMore, url, params.toJSONString());
    }

    Handler handlerUserInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String result = (String) msg.obj;
            // On a null result or a non-200 status, userDto stays unset and getData is not called
            // from here.
            if (result != null) {
                JSONObject jsonResult = JSONObject.parseObject(result);
                int status = jsonResult.getIntValue("status");
                if (status != 200) {
                    return;
                }
                JSONObject jsonData = jsonResult.getJSONObject("data");
                // The user record is read from the "data" object, not from the top level of the
                // reply.
                userDto = jsonData.toJavaObject(UserDto.class);
                getData();
            }
        }
    };

    Handler handlerData = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String result = (String) msg.obj;
            if (result != null) {
                JSONObject jsonResult = JSONObject.parseObject(result);
                int status = jsonResult.getIntValue("status");
                // pageNoStr is stored before the status check, so even a non-200 reply updates the
                // value sent with the next loadMore.
                pageNoStr = jsonResult.getString("pageNo");
                if (status == 200) {
                    JSONArray jsonArray = jsonResult.getJSONArray("data");
                    // The list object that the previous adapter held is emptied, and then the
                    // field is pointed at the newly parsed list.
                    timeGoodsDtoList.clear();
                    timeGoodsDtoList = jsonArray.toJavaList(TimeGoodsDto.class);
                    // 前三个商品单独展示在顶部
                    int topCount = Math.min(3, timeGoodsDtoList.size());
                    // topGoodsList is appended to here and is not cleared in this handler.
                    topGoodsList.addAll(timeGoodsDtoList.subList(0, topCount));
                    PhbTopGoodsRecyclerViewAdapter topGoodsRecyclerViewAdapter = new PhbTopGoodsRecyclerViewAdapter(PhbCategoryActivity.this, topGoodsList);
                    top_goods_list.setAdapter(topGoodsRecyclerViewAdapter);
                    // The list adapter gets the items from index topCount onward. handlerMore
                    // later appends to this same list object, so the adapter sees new pages after
                    // notifyDataSetChanged.
                    timeGoodsDtoList = timeGoodsDtoList.subList(topCount, timeGoodsDtoList.size());
                    adapter = new PhbGoodsRecyclerViewAdapter(PhbCategoryActivity.this, timeGoodsDtoList);
                    goods_list.setAdapter(adapter);
                }
            }
        }
    };

    Handler handlerMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The flag is cleared before anything else, so any reply, even a null or non-200 one,
            // reopens the scroll trigger.
            isLoadingMore = false;
            String result = (String) msg.obj;
            if (result != null) {
                JSONObject jsonResult = JSONObject.parseObject(result);
                int status = jsonResult.getIntValue("status");
                pageNoStr = jsonResult.getString("pageNo");
                if (status == 200) {
                    // A missing or empty "data" array counts as the end of the data. It sets
                    // isAllLoad, which blocks every later scroll load for this activity.
                    JSONArray jsonArray = JSONArray.parseArray(jsonResult.getString("data"));
                    if (jsonArray == null || jsonArray.size() == 0) {
                        isAllLoad = true;
                        return;
                    }
                    timeGoodsDtoList.addAll(jsonArray.toJavaList(TimeGoodsDto.class));
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * The colours, trigger distance and size are set, but the layout is disabled, so a pull
     * gesture starts no refresh here.
     */
    private void initSwipeRefreshLayout() {
        mSwipeLayout = findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeLayout.setDistanceToTriggerSync(300);
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeLayout.setEnabled(false);
    }

    protected void setTranslucentStatus() {
        // KITKAT is API 19 and KITKAT_WATCH is API 20, so only API 19 takes this branch. API 21
        // and up take the next branch, and API 20 takes neither.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {//4.4 - 5.0透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//api 21以上的手机处理 透明状态栏
            View decorView = getWindow().getDecorView();
            // The content is laid out under the status bar so the transparent colour shows the
            // activity behind it; LAYOUT_STABLE keeps the insets fixed as the system bars change.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
