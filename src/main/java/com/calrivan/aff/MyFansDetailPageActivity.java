/*
 * Shows a paged, sortable, filterable list of fans fetched as JSON from a remote endpoint.
 * onCreate reads the stored user level and the intent's currentLevel, then initView reads userId,
 * wires the widgets and sends the first query. A tab choice sets sortRule and calls initQuery,
 * which rewrites the shared params body and restarts at page 1; a spinner choice sets fansLevel
 * for the next query, and the search button resends the body with a new keyword. Three handlers
 * take the replies: two replace the list and build a new adapter, while handlerMore appends the
 * page a scroll to the bottom asked for.
 */
package com.calrivan.aff;

import android.annotation.TargetApi;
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.FansRecyclerViewAdapter;
import com.calrivan.aff.dto.FansDto;
import com.calrivan.aff.util.HttpUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class MyFansDetailPageActivity extends AppCompatActivity {
    /**
     * One request body shared by every call: each method overwrites only the keys it sets, so
     * keyword, level and sortRule from an earlier query stay in later loadMore and search
     * requests.
     */
    private JSONObject params = new JSONObject();
    private String url = "https://www.fans-service.example:443/queryFansBylevel/v201";
    private String searchUrl = "https://www.fans-service.example:443/queryUserByMobileAndName/v200";
    /**
     * Holds the rows shown; handlerFans and handlerSearchFans replace this reference with the
     * parsed list and give it to a new adapter, and handlerMore appends to that same list.
     */
    private List<FansDto> fansDtoList = new ArrayList<>();
    /**
     * Set from the intent in initView; stays -1 when the extra is missing and is sent as userId in
     * every query.
     */
    private int userId = -1;
    private RecyclerView fans_list;
    private FansRecyclerViewAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * True from loadMore until handlerMore runs, so the scroll listener sends one page request at
     * a time.
     */
    private boolean isLoadingMore;
    private EditText et_search_fans;
    private TextView tv_search;
    private LinearLayout no_content_ground;
    /**
     * Page last requested; initQuery, doSearch and tab selection set it to 1, loadMore raises it
     * by one and handlerMore lowers it again when the request fails.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    private String mobile;
    private String level;
    private String currentLevel;
    /**
     * Empty means every level; otherwise it holds the level code picked in the spinner and is sent
     * as level.
     */
    private String fansLevel = "";
    /**
     * One of createTimeDesc, fansNumDesc or orderNumDesc, chosen by tab position 0, 1 or 2.
     */
    String sortRule = "createTimeDesc";
    private String keyword = "";
    private LinearLayout ll_back;
    private AVLoadingIndicatorView loading;
    private TabLayout tab_layout;
    private AppCompatSpinner spinner_fans_select;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans_detail_page);
        SharedPreferences userInfoSpres = MyFansDetailPageActivity.this.getSharedPreferences("userInfo", MODE_PRIVATE);
        mobile = userInfoSpres.getString("mobile", "");
        level = userInfoSpres.getString("level", "");
        // A value of -1 adds an extra entry to the spinner, see initSpinner.
        currentLevel = getIntent().getStringExtra("currentLevel");
        initView();
    }

    //设置透明状态栏
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setTranslucentStatus() {
        // Only API 19 uses the translucent flag; API 20 matches neither branch, and API 21 and up
        // lay the content under a transparent status bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.x以上
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Receives the loadMore reply as response text in msg.obj; null is handled as a failed
     * request.
     */
    Handler handlerMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reset before parsing so the next scroll to the bottom can request again, even when
            // this response was null or failed; then it asks for the same page.
            isLoadingMore = false;
            String resStr = (String) msg.obj;
            if (resStr != null) {
                JSONObject resObj = JSONObject.parseObject(resStr);
                if (resObj.getIntValue("status") == 200) {
                    JSONArray dataArr = resObj.getJSONArray("data");
                    if (dataArr != null && fansDtoList != null) {
                        // Appends to the list the adapter was built with, so notifyDataSetChanged
                        // shows the new rows; a 200 reply with no data keeps pageNo raised, so the
                        // next scroll asks for the page after it.
                        fansDtoList.addAll(dataArr.toJavaList(FansDto.class));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Example: loadMore raised pageNo from 1 to 2; a non-200 status brings it back
                    // to 1, so the next loadMore sends 2 again.
                    pageNo--;
                }
            } else {
                pageNo--;
            }
            loading.hide();
        }
    };

    /**
     * Called by the scroll listener once the last row is visible and no page request is in flight.
     */
    private void loadMore() {
        loading.show();
        isLoadingMore = true;
        pageNo++;
        // Only pageNo changes here, so the next page follows the sort, level and keyword of the
        // last initQuery or doSearch.
        params.put("pageNo", pageNo);
        HttpUtil.doJsonPost(handlerMore, url, params.toJSONString());
    }

    /**
     * Receives the initQuery reply; on status 200 it replaces the list and builds a new adapter,
     * otherwise the rows shown stay as they were.
     */
    Handler handlerFans = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String resStr = (String) msg.obj;
            if (resStr != null) {
                JSONObject resObj = JSONObject.parseObject(resStr);
                if (resObj.getIntValue("status") == 200) {
                    JSONArray dataArr = resObj.getJSONArray("data");
                    // Cleared first so that, when data is null, the new adapter gets an empty list
                    // and the empty view appears instead of old rows.
                    fansDtoList.clear();

                    if (dataArr != null) {
                        fansDtoList = dataArr.toJavaList(FansDto.class);
                    }
                    // hiddenPhone is 0 only when the stored level is "4"; any other level,
                    // including the empty default, gives 1.
                    int hiddenPhone = !"4".equals(level) ? 1 : 0;

                    adapter = new FansRecyclerViewAdapter(MyFansDetailPageActivity.this, fansDtoList, level, hiddenPhone);
                    // A fresh layout manager goes into the field because the scroll listener reads
                    // linearLayoutManager to find the last visible row.
                    linearLayoutManager = new LinearLayoutManager(MyFansDetailPageActivity.this);
                    fans_list.setLayoutManager(linearLayoutManager);
                    fans_list.setAdapter(adapter);
                    if (fansDtoList.size() == 0) {
                        no_content_ground.setVisibility(View.VISIBLE);
                    } else {
                        no_content_ground.setVisibility(View.GONE);
                    }
                }
            }
            loading.hide();
        }
    };

    /**
     * Handles the doSearch reply the same way handlerFans does: the result replaces the list
     * rather than adding to it.
     */
    Handler handlerSearchFans = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String resStr = (String) msg.obj;
            if (resStr != null) {
                JSONObject resObj = JSONObject.parseObject(resStr);
                if (resObj.getIntValue("status") == 200) {
                    JSONArray dataArr = resObj.getJSONArray("data");
                    fansDtoList.clear();

                    if (dataArr != null) {
                        fansDtoList = dataArr.toJavaList(FansDto.class);
                    }
                    int hiddenPhone = !"4".equals(level) ? 1 : 0;

                    adapter = new FansRecyclerViewAdapter(MyFansDetailPageActivity.this, fansDtoList, level, hiddenPhone);
                    linearLayoutManager = new LinearLayoutManager(MyFansDetailPageActivity.this);
                    fans_list.setLayoutManager(linearLayoutManager);
                    fans_list.setAdapter(adapter);
                    if (fansDtoList.size() == 0) {
                        no_content_ground.setVisibility(View.VISIBLE);
                    } else {
                        no_content_ground.setVisibility(View.GONE);
                    }
                }
            }
            loading.hide();
        }
    };


    private void initQuery() {
        // Every new query restarts from page 1, so the next loadMore asks for page 2.
        pageNo = 1;
        params.put("userId", userId);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("sortRule", sortRule);
        params.put("keyword", keyword);
        // The level key is removed when all levels are chosen, since params is reused and would
        // still carry the last level. Example: picking 钻石 and then 全部 sends level 3, then no level
        // at all.
        if (!fansLevel.equals("")) {
            params.put("level", fansLevel);
        } else {
            params.remove("level");
        }
        loading.show();
        HttpUtil.doJsonPost(handlerFans, url, params.toJSONString());
    }

    private void doSearch() {
        // The search starts at page 1, so a later loadMore asks for page 2 of its results.
        pageNo = 1;
        params.put("pageNo", pageNo);
        // Only pageNo and keyword change, so the search keeps the userId, sort and level of the
        // last initQuery.
        params.put("keyword", keyword);
        loading.show();
        HttpUtil.doJsonPost(handlerSearchFans, url, params.toJSONString());
    }

    private void initTabLayout() {
        List<String> arrayList = new ArrayList<>();
        arrayList.add("注册时间");
        arrayList.add("发展人数");
        arrayList.add("出单数量");
        // initTabLayout runs again on every spinner selection, so old tabs are dropped before the
        // three are re-added, and the listener set below replaces the one set before.
        tab_layout.removeAllTabs();
        for (int i = 0; i < arrayList.size(); i++) {
            TabLayout.Tab tab = tab_layout.newTab();
            View customVew = LayoutInflater.from(this).inflate(R.layout.circle_second_tab_item, null);
            TextView title = (TextView) customVew.findViewById(R.id.tv_title);
            title.setText(arrayList.get(i));
            title.setTextSize(14);
            title.setTextColor(getResources().getColor(R.color.color_100));
            title.setGravity(Gravity.CENTER);
            // The tab listener is attached only after the tabs are added, so the first tab is
            // given the selected look here by hand.
            if (i == 0) {
                title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                title.setTextColor(Color.RED);
            }
            tab.setCustomView(customVew);
            tab_layout.addTab(tab);
        }
        tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                TextView title = (TextView) customView.findViewById(R.id.tv_title);
                title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                title.setTextColor(Color.RED);
                // initQuery also resets pageNo and sends pageSize, so a new sort always starts
                // from the first 20 rows.
                pageNo = 1;
                pageSize = 20;
                if (tab_layout.getSelectedTabPosition() == 0) {
                    sortRule = "createTimeDesc";
                } else if (tab_layout.getSelectedTabPosition() == 1) {
                    sortRule = "fansNumDesc";
                } else if (tab_layout.getSelectedTabPosition() == 2) {
                    sortRule = "orderNumDesc";
                }
                // Sends the fansLevel the spinner last set together with the new sortRule.
                initQuery();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                TextView title = (TextView) customView.findViewById(R.id.tv_title);
                // Undoes the bold red look onTabSelected gave this tab.
                title.setTextColor(getResources().getColor(R.color.color_100));
                title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                title.setBackgroundColor(Color.TRANSPARENT);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initSpinner() {
        List<String> arrayList = new ArrayList<>();
        arrayList.add("全部");
        // 运营商 is only listed when currentLevel is -1, which shifts each later position by one;
        // onItemSelected maps positions with the same test.
        if ("-1".equals(currentLevel)) {
            arrayList.add("运营商");
        }
        arrayList.add("钻石");
        arrayList.add("白金");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, arrayList);
        adapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        spinner_fans_select.setAdapter(adapter);
        spinner_fans_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example with currentLevel -1: position 1 (运营商) gives 2, 2 (钻石) gives 3, 3 (白金)
                // gives 4; otherwise position 1 (钻石) gives 3 and 2 (白金) gives 4.
                if ("-1".equals(currentLevel.trim())) {
                    if (position == 0) {
                        fansLevel = "";
                    } else if (position == 1) {
                        fansLevel = "2";
                    } else if (position == 2) {
                        fansLevel = "3";
                    } else if (position == 3) {
                        fansLevel = "4";
                    }
                } else {
                    if (position == 0) {
                        fansLevel = "";
                    } else if (position == 1) {
                        fansLevel = "3";
                    } else if (position == 2) {
                        fansLevel = "4";
                    }
                }
                // fansLevel takes effect only when initQuery runs again; rebuilding the tabs does
                // not send a request itself.
                initTabLayout();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
//        init默认选择第一个
        spinner_fans_select.setSelection(0);
    }

    private void initView() {
        setTranslucentStatus();

        Intent intent = getIntent();
        // Read before initQuery below, so the first request already carries the id.
        userId = intent.getIntExtra("userId", -1);
        no_content_ground = findViewById(R.id.no_content_ground);
        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFansDetailPageActivity.this.finish();
                // Lowers a static counter in MyFansActivity each time this page is left through
                // this back button.
                MyFansActivity.fourLevelClickCount--;
            }
        });
        et_search_fans = findViewById(R.id.et_search_fans);
        tv_search = findViewById(R.id.tv_search);
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed text; an empty box sends an empty keyword, the same as the default.
                keyword = et_search_fans.getText().toString().trim();
                doSearch();
            }
        });

        fans_list = findViewById(R.id.fans_list);
        loading = findViewById(R.id.loading);
        fans_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Example: with 20 rows, stopping at last visible index 19 meets 19 >= 20 - 1,
                    // so page 2 is requested.
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!isLoadingMore) {
                        if (lastVisibleItem >= linearLayoutManager.getItemCount() - 1) {
                            loadMore();
                        }
                    }
                }
            }

        });

        tab_layout = findViewById(R.id.tab_layout);
        spinner_fans_select = findViewById(R.id.spinner_fans_select);
        // The spinner and tabs are set up before initQuery sends the first request with page 1,
        // createTimeDesc and the starting fansLevel.
        initSpinner();
        initTabLayout();
        initQuery();
    }
}
