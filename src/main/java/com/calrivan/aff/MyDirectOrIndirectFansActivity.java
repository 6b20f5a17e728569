/*
 * Lists a user's direct or indirect fans, with search and paging on scroll. onCreate calls
 * initView, which reads userId and fansType from the Intent, picks the endpoint, wires the back,
 * search and scroll listeners, and sends the first page through initQuery. handlerFans and
 * handlerSearchFans replace the list and build the adapter and layout manager, while handlerMore
 * appends a page. params and pageNo are shared by all three requests, so whatever the last search
 * set is what later scrolling pages on. isLoadingMore keeps a second page request from starting
 * while one is pending.
 */
package com.calrivan.aff;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.FansRecyclerViewAdapter;
import com.calrivan.aff.dto.FansDto;
import com.calrivan.aff.util.HttpUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class MyDirectOrIndirectFansActivity extends AppCompatActivity {
    private RecyclerView fans_list;
    private FansRecyclerViewAdapter adapter;
    private LinearLayout no_content_ground;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Set by loadMore and cleared by handlerMore, so scrolling does not request the next page
     * while one is pending.
     */
    private boolean isLoadingMore;

    private AVLoadingIndicatorView loading;

    private LinearLayout ll_back;
    private TextView tv_title;

    private EditText et_search_fans;
    private TextView tv_search;

    private LinearLayout ll_search;
    private JSONObject params;
    /**
     * Used as-is only when fansType is neither "direct" nor "indirect"; otherwise initView
     * replaces it.
     */
    private String url = "https://www.backend.example:443/queryDirectlyFans/v200";

    private List<FansDto> fansDtoList = new ArrayList<>();
    private String userId = "";

    private int pageNo = 1;
    private int pageSize = 20;

    String fansType = "";
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans_detail_page);

        initView();

    }

    /**
     * On API 19 the window gets a translucent status bar; on API 21 and later, content is laid out
     * behind a transparent status bar. API 20 (KITKAT_WATCH) and anything below 19 match neither
     * branch and stay unchanged.
     */
    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void loadMore() {
        // The spinner is hidden again at the end of handlerMore, whatever the reply.
        loading.show();

        // Blocks the scroll listener from calling loadMore again until handlerMore runs.
        isLoadingMore = true;

        // params is shared with initQuery and a search, so the advanced pageNo and any keyword
        // stay in it.
        pageNo = pageNo + 1;
        params.put("pageNo", pageNo);

        HttpUtil.doJsonPost(handlerMore, url, params.toJSONString());
    }

    private void initQuery() {
        // At this point params still holds pageNo 1, as set in initView.
        loading.show();

        HttpUtil.doJsonPost(handlerFans, url, params.toJSONString());
    }

    /**
     * Search sends its own request with pageNo 1 and the keyword. The click handler makes these
     * params and pageNo the ones loadMore pages on, so later pages keep the keyword.
     */
    private void doSearch(JSONObject searchParams) {
        HttpUtil.doJsonPost(handlerSearchFans, url, searchParams.toJSONString());
    }

    private void initView() {
        setTranslucentStatus();

        Intent intent = this.getIntent();
        // Either extra may be null; a null fansType matches neither title check below, so the
        // title and the default url stay.
        userId = intent.getStringExtra("userId");
        fansType = intent.getStringExtra("fansType");

        // Filled before the views are looked up; it is what initQuery and loadMore send until a
        // search replaces it.
        params = new JSONObject();
        params.put("userId", userId);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);

        no_content_ground = (LinearLayout) findViewById(R.id.no_content_ground);

        ll_back = (LinearLayout) findViewById(R.id.ll_back);

        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_title = (TextView) findViewById(R.id.tv_title);
        if ("direct".equals(fansType)) {
            tv_title.setText("直属粉丝");
            url = "https://www.backend.example:443/queryDirectlyFans/v201";
        }
        if ("indirect".equals(fansType)) {
            tv_title.setText("间接粉丝");
            url = "https://www.backend.example:443/queryInDirectlyFans/v201";
        }

        et_search_fans = (EditText) findViewById(R.id.et_search_fans);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // trim drops surrounding spaces, so input of only spaces counts as empty and shows
                // the toast without sending a request.
                keyword = et_search_fans.getText().toString().trim();
                if (keyword != null && !"".equals(keyword)) {
                    JSONObject jsonParams = new JSONObject();
                    jsonParams.put("userId", userId);
                    jsonParams.put("pageNo", 1);
                    jsonParams.put("pageSize", pageSize);
                    jsonParams.put("keyword", keyword);

                    // doSearch does not show the spinner itself, so it is shown here;
                    // handlerSearchFans hides it.
                    loading.show();
                    pageNo = 1;
                    params = jsonParams;
                    doSearch(jsonParams);
                } else {
                    Toast.makeText(MyDirectOrIndirectFansActivity.this, "请输入手机号或昵称", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_search = (LinearLayout) findViewById(R.id.ll_search);

        fans_list = (RecyclerView) findViewById(R.id.fans_list);

        loading = (AVLoadingIndicatorView) findViewById(R.id.loading);

        fans_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only checked once scrolling stops. With 20 items the bottom counts as reached
                // when the last visible position is 19 or more, read from the layout manager that
                // handlerFans or handlerSearchFans last set.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //判断是否滚动到底部
                    boolean isBottom = linearLayoutManager.findLastVisibleItemPosition() >= linearLayoutManager.getItemCount() - 1;
                    if (isLoadingMore == false && isBottom) {
                        loadMore();
                    }
                }
            }
        });

        // The first request goes out only after every listener is in place.
        initQuery();
    }

    Handler handlerMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This is cleared before parsing, so a null or failed reply still allows the next
            // scroll to request that page again.
            isLoadingMore = false;

            // A null reply and a non-200 status both step pageNo back below.
            String result = (String) msg.obj;
            if (result != null) {
                //解析母接口数据
                JSONObject jsonObject = JSONObject.parseObject(result);
                int status = jsonObject.getIntValue("status");
                if (status == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (fansDtoList != null && jsonArray != null) {
                        // fansDtoList is the same list object the current adapter was given, so
                        // appending to it and notifying the adapter shows the new rows below the
                        // old ones.
                        fansDtoList.addAll(jsonArray.toJavaList(FansDto.class));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Steps back the page that loadMore advanced, so the next scroll asks for it
                    // again: a failed request for page 3 leaves pageNo at 2, and the next loadMore
                    // sends 3.
                    pageNo--;
                }
            } else {
                // The same step back when no reply text arrived at all.
                pageNo--;
            }

            loading.hide();
        }
    };

    Handler handlerFans = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null reply leaves the list, adapter and empty view exactly as they were.
            String result = (String) msg.obj;
            if (result != null) {
                //解析母接口数据
                JSONObject jsonObject = JSONObject.parseObject(result);
                int status = jsonObject.getIntValue("status");
                if (status == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    // When data is missing, the list stays empty after this, and the empty view is
                    // shown below.
                    fansDtoList.clear();

                    if (jsonArray != null) {
                        fansDtoList = jsonArray.toJavaList(FansDto.class);
                    }

                    // A new adapter and layout manager are built on every successful reply; the
                    // scroll listener reads whichever layout manager was set last.
                    adapter = new FansRecyclerViewAdapter(MyDirectOrIndirectFansActivity.this, fansDtoList, "", 1);
                    linearLayoutManager = new LinearLayoutManager(MyDirectOrIndirectFansActivity.this);

                    fans_list.setLayoutManager(linearLayoutManager);
                    fans_list.setAdapter(adapter);

                    // The empty view replaces the list area only when zero fans came back.
                    if (fansDtoList.size() == 0) { // 没有粉丝
                        no_content_ground.setVisibility(View.VISIBLE);
                    } else {
                        no_content_ground.setVisibility(View.GONE);
                    }
                }
            }
            // The spinner is hidden whatever the reply, including a null text or a failed status.
            loading.hide();
        }
    };

    /**
     * Replaces the list with the search results the same way handlerFans does. The click handler
     * has already reset pageNo to 1 and put the keyword into params, so scrolling to the end then
     * asks for page 2 of the same search.
     */
    Handler handlerSearchFans = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                //解析母接口数据
                JSONObject jsonObject = JSONObject.parseObject(result);
                int status = jsonObject.getIntValue("status");
                if (status == 200) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    fansDtoList.clear();

                    if (jsonArray != null) {
                        fansDtoList = jsonArray.toJavaList(FansDto.class);
                    }

                    adapter = new FansRecyclerViewAdapter(MyDirectOrIndirectFansActivity.this, fansDtoList, "", 1);
                    linearLayoutManager = new LinearLayoutManager(MyDirectOrIndirectFansActivity.this);

                    fans_list.setLayoutManager(linearLayoutManager);
                    fans_list.setAdapter(adapter);

                    if (fansDtoList.size() == 0) { // 没有粉丝
                        no_content_ground.setVisibility(View.VISIBLE);
                    } else {
                        no_content_ground.setVisibility(View.GONE);
                    }
                }
            }
            // Runs for every reply, so the spinner shown by the search click never stays up.
            loading.hide();

        }

    };
}
