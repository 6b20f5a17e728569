/*
 * Shows a two-pane category browser, with first-level categories on the left and the matching
 * second-level categories on the right. onCreate wires the back button, search field and
 * pull-to-refresh, gives both lists vertical layouts, then calls getData, which posts to the
 * category-list endpoint with handlerLeft as the reply target. handlerLeft parses the reply into
 * firstLevelCategory, builds the left adapter and requests the second level for index 0. Each
 * left-row tap marks that row and requests its second level. handlerRight builds the right adapter
 * from the shared firstLevelCategory list and its own reply.
 */
package com.calrivan.aff;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.LeftRecyclerAdapter;
import com.calrivan.aff.adapter.RightRecyclerAdapter;
import com.calrivan.aff.dto.CategoryDto;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.LogUtils;

import java.util.List;

/**
 * Implements OnRefreshListener so the swipe layout can call onRefresh on this activity.
 */
public class AliCategoryActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ImageView iv_back;
    private SwipeRefreshLayout mSwipeLayout;
    private EditText et_search;
    /**
     * Set only by handlerLeft and read by getSecondLevelCategory and handlerRight, so no
     * second-level request can be made before a first-level reply has been parsed.
     */
    private List<CategoryDto> firstLevelCategory;
    private RecyclerView leftRecyclerView;
    private RecyclerView rightRecyclerView;
    private RecyclerView.LayoutManager leftLayoutManager;
    private RecyclerView.LayoutManager rightLayoutManager;

    private LeftRecyclerAdapter leftAdapter;
    private RightRecyclerAdapter rightAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_category);
        LogUtils.d("","AliCategoryActivity");

        setTranslucentStatus();

        iv_back = (ImageView) findViewById(R.id.iv_back);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliCategoryActivity.this.finish();
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        //给mSwipeLayout设置监听器
        //实现接口OnRefreshListener，重写onRefresh方法
        mSwipeLayout.setOnRefreshListener(this);
        //设置进度圈的颜色
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        //设置手指在屏幕下拉多少距离会触发下拉刷新
        mSwipeLayout.setDistanceToTriggerSync(300);
        //设置下拉刷新进度圈的大小
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);

        et_search = findViewById(R.id.et_search);
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SearchActivity.class);
                startActivity(intent);
            }
        });

        leftRecyclerView = findViewById(R.id.rv_sort_left);
        rightRecyclerView = findViewById(R.id.rv_sort_right);

        leftLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        leftRecyclerView.setLayoutManager(leftLayoutManager);

        rightLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rightRecyclerView.setLayoutManager(rightLayoutManager);

        // Runs after both lists have layout managers, because handlerLeft attaches an adapter to
        // leftRecyclerView when the reply arrives.
        getData();

    }

    @Override
    public void onRefresh() {
        // After a 2000 ms delay this re-runs getData. The spinner is turned off in the same
        // runnable that starts the request, not in handlerLeft.
        Handler handler =new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                getData();
                //重新设置加载状态
                mSwipeLayout.setRefreshing(false);
            }
        }, 2000);
    }


    /**
     * Expects msg.obj to be a JSON array string of CategoryDto objects. Every reply, including one
     * from a refresh, replaces firstLevelCategory and builds a new left adapter.
     */
    Handler handlerLeft = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            firstLevelCategory = JSONArray.parseArray(result).toJavaList(CategoryDto.class);
            leftAdapter = new LeftRecyclerAdapter(AliCategoryActivity.this, firstLevelCategory, leftRecyclerView);
            leftAdapter.setItemClickListener(new LeftRecyclerAdapter.LeftListener() {
                @Override
                public void onItemClick(int position) {
                    // The row is marked selected before the right side is requested, so the left
                    // list shows the tapped row while the second level loads.
                    leftAdapter.setSelectedPosition(position);

                    getSecondLevelCategory(position);
                }
            });
            leftRecyclerView.setAdapter(leftAdapter);

            // Loads the first category's children at once. This relies on the reply having at
            // least one entry, because getSecondLevelCategory indexes the list directly.
            getSecondLevelCategory(0);
        }
    };

    void getData() {
        HttpUtil.doJsonPost(handlerLeft, "https://api.shop.example:443/queryCategoryList", "");
    }

    /**
     * Gives the right adapter both the current first-level list and the parsed second-level reply.
     */
    Handler handlerRight = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            List<CategoryDto> categoryDtos = JSONArray.parseArray(result).toJavaList(CategoryDto.class);
            rightAdapter =  new RightRecyclerAdapter(AliCategoryActivity.this, firstLevelCategory, categoryDtos, rightRecyclerView);
            rightRecyclerView.setAdapter(rightAdapter);
        }
    };

    /**
     * position must be a valid index into firstLevelCategory. The whole chosen CategoryDto is
     * serialized as the JSON request body.
     */
    private void getSecondLevelCategory(int position) {
        CategoryDto categoryDto = firstLevelCategory.get(position);

        String url = "https://api.shop.example:443/queryAliCategoryList";
        HttpUtil.doJsonPost(handlerRight, url, JSONObject.toJSONString(categoryDto));
    }

    /**
     * KITKAT is API 19 and KITKAT_WATCH is 20, so only API 19 gets the translucent flag. API 21
     * and up lay content under a transparent status bar, and API 20 gets neither.
     */
    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        }
    }

}
