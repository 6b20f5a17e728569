/*
 * Shows the signed-in user's saved goods as a paged list that can be reloaded and pruned. initView
 * wires the views and a scroll listener, then posts a user-info request (which fills userDto for
 * later pages) and the first-page request. Replies come back as JSON strings with status, message
 * and data fields, through Handlers created on the main thread: handlerData replaces the list and
 * adapter, and handlerMore appends pages. pageNo, isLoadingMore and isAllLoad are shared by the
 * scroll listener, loadMore and the handlers. A delete takes the adapter's selection, confirms it
 * in an overlay, posts it, and on success reloads from page 1.
 */
package com.calrivan.aff;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.CollectGoodsListAdapter;
import com.calrivan.aff.dto.CollectDeleteDto;
import com.calrivan.aff.dto.CollectGoodsDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.HttpUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class GoodsCollectListPageActivity extends AppCompatActivity implements View.OnClickListener {
    //用户收藏商品列表
    private RecyclerView rv_collect_goods_list;

    /**
     * Overlay shown by getData and hidden by handlerData on a 200 reply.
     */
    private RelativeLayout rv_loading;
    //收藏商品列表适配器
    CollectGoodsListAdapter collectGoodsListAdapter;
    /**
     * ll_global_delete is the confirm overlay; the cancel and sure buttons inside it both hide it
     * again.
     */
    private LinearLayout ll_global_delete, ll_cancel_delete, ll_sure_delete;
    /**
     * Replaced by the adapter's selection when delete is tapped; each entry gets userId written
     * into it just before the delete request.
     */
    List<CollectDeleteDto> collectDeleteDtoList = new ArrayList<>();
    //下拉刷新控件
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Kept as a field so the scroll listener can read the last visible position and the item
     * count.
     */
    private LinearLayoutManager linearLayoutManager;

    //返回图标
    private ImageView ll_back;

    //收藏商品列表
    List<CollectGoodsDto> collectGoodsDtoList = new ArrayList<>();

    //用户id
    String userId;

    //用户信息
    UserDto userDto;

    //收藏商品列表固定api
    private String url = "https://www.api-server.example:443/queryUserCollect/v200";

    //当前页
    private int pageNo = 1;
    //每页数量
    private int pageSize = 20;

    //是否正在加载更多
    private boolean isLoadingMore;
    //是否加载完毕
    private boolean isAllLoad;
    //加载旋转框
    private AVLoadingIndicatorView loading;

    //文本：删除此收藏吗
    private TextView tv_delete_collect_warn, tv_delete_collect;

    //无结果
    private LinearLayout no_content_ground;

    /**
     * Runs on the main thread. Only a 200 reply sets userDto; otherwise userDto stays null and
     * loadMore sends no pid or level. A null reply is ignored.
     */
    Handler handlerUserInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            if (null != json) {
                JSONObject object = JSONObject.parseObject(json);
                if (object.getIntValue("status") == 200) {
                    JSONObject data = object.getJSONObject("data");
                    userDto = data.toJavaObject(UserDto.class);
                }
            }
        }
    };

    Handler handlerMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared first, whatever the reply, so a later scroll to the end can ask again.
            isLoadingMore = false;
            String json = (String) msg.obj;
            if ( json != null ) {
                JSONObject object = JSONObject.parseObject(json);
                if ( object.getIntValue("status") == 200 ) {
                    String data = object.getString("data");
                    JSONArray result = JSONArray.parseArray(data);
                    // A missing or empty array means the end; isAllLoad then blocks loadMore until
                    // getData resets it.
                    if (null == result || result.size() == 0) {
                        isAllLoad = true;
                    } else {
                        // Appends to the list field that was handed to the current adapter in
                        // handlerData, then redraws.
                        collectGoodsDtoList.addAll(result.toJavaList(CollectGoodsDto.class));
                        collectGoodsListAdapter.notifyDataSetChanged();
                    }

                } else {
                    // Failure rolls the page back: loadMore moved pageNo from 1 to 2, this returns
                    // it to 1, and the next scroll to the end asks for page 2 again.
                    pageNo--;
                }

            } else {
                pageNo--;
            }
        }
    };

    /**
     * Handles the first-page reply, which replaces everything currently shown.
     */
    Handler handlerData = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            if ( json != null ) {
                //展示数据时直接返回数据到前台的data（jsonArray）
                JSONObject jsonObject = JSONObject.parseObject(json);
                int status = jsonObject.getIntValue("status");
                String msg1= jsonObject.getString("message");
                if ( status == 200 ) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    // The current list is emptied and the existing adapter told before the field
                    // is pointed at the freshly parsed list.
                    collectGoodsDtoList.clear();
                    if (collectGoodsListAdapter != null) {
                        collectGoodsListAdapter.notifyDataSetChanged();
                    }
                    collectGoodsDtoList = data.toJavaList(CollectGoodsDto.class);
                    // An empty page makes no new adapter, so the old one stays attached and the
                    // no-content view is shown.
                    if (collectGoodsDtoList != null && collectGoodsDtoList.size() > 0) {
                        no_content_ground.setVisibility(View.GONE);
                        collectGoodsListAdapter = new CollectGoodsListAdapter(GoodsCollectListPageActivity.this, collectGoodsDtoList);
                        rv_collect_goods_list.setAdapter(collectGoodsListAdapter);
                    } else {
                        no_content_ground.setVisibility(View.VISIBLE);
                    }
                    // The spinner and overlay are hidden only on this 200 path; the other branch
                    // shows the server message.
                    loading.hide();
                    rv_loading.setVisibility(View.GONE);

                } else {
                    Toast.makeText(GoodsCollectListPageActivity.this, msg1, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * On 200 the list is fetched again from page 1, so removed goods disappear and paging
     * restarts; otherwise the server message is shown.
     */
    Handler handlerDelCollect = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String json = (String) msg.obj;
            if ( json != null ) {
                JSONObject parse = JSONObject.parseObject(json);
                int status = parse.getIntValue("status");
                String message = parse.getString("message");
                if(200 == status){
                    getData();
                } else {
                    Toast.makeText(GoodsCollectListPageActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_collect_list_page);
        initView();
    }

    /**
     * userId comes from the "userInfo" preferences, or "" when absent; an empty id sends nothing
     * and only logs, but getData and loadMore still send that empty id.
     */
    private void getUserInfo() {
        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        if (!userId.isEmpty()) {
            JSONObject requestJson = new JSONObject();
            requestJson.put("userId",userId);
            String reqJson = requestJson.toJSONString();
            HttpUtil.doJsonPost(handlerUserInfo, "https://www.api-server.example:443/queryUserInfoById/v200", reqJson);
        } else {
            Log.e("userId:", "userId参数获取失败");
        }
    }

    /**
     * @des   加载更多
     */
    private void loadMore() {
        // Set before the request so idle-scroll events while waiting do not start a second page;
        // pageNo is raised before sending and handlerMore lowers it on failure.
        isLoadingMore = true;
        pageNo++;
        JSONObject data = new JSONObject();
        data.put("userId", userId);
        // pid and level go out only once handlerUserInfo has filled userDto; the first page never
        // carries them.
        if (userDto != null) {
            data.put("pid", userDto.getTbPid());
            data.put("level", userDto.getLevel());
        }
        data.put("pageNo", pageNo);
        data.put("pageSize", pageSize);
        HttpUtil.doJsonPost(handlerMore, url, data.toJSONString());
    }

    private void initSwipeRefreshLayout() {
        mSwipeLayout = findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout.setDistanceToTriggerSync(300);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);// 设置圆圈的大小
        // Pull-to-refresh is disabled, so the list reloads only through getData from initView and
        // after a delete.
        mSwipeLayout.setEnabled(false);
    }

    private void getData() {
        loading.show();
        // Always page 1, so paging starts again from it.
        pageNo = 1;
        // Cleared so that paging past page 1 works again after a reload.
        isAllLoad = false;
        JSONObject data = new JSONObject();
        data.put("userId", userId);
        // Sent as the literal 1, which matches the pageNo just reset.
        data.put("pageNo", 1);
        data.put("pageSize", pageSize);
        rv_loading.setVisibility(View.VISIBLE);
        HttpUtil.doJsonPost(handlerData,url,data.toJSONString());
    }

    /**
     * Sends the whole selection as "collectList"; the caller must have stamped userId into each
     * entry first.
     */
    private void deleteCollect() {
        JSONObject requestJson = new JSONObject();
        requestJson.put("collectList", collectDeleteDtoList);
        String reqJson = JSONObject.toJSONString(requestJson);
        HttpUtil.doJsonPost(handlerDelCollect,"https://www.api-server.example:443/removeUserCollect/v200", reqJson);
    }

    /**
     * getUserInfo runs before getData because getData sends the userId that getUserInfo reads.
     */
    private void initView() {
        setTranslucentStatus();
        loading = findViewById(R.id.loading);
        rv_loading = findViewById(R.id.rv_loading);
        ll_cancel_delete = findViewById(R.id.ll_cancel_delete);
        ll_cancel_delete.setOnClickListener(this);
        ll_sure_delete = findViewById(R.id.ll_sure_delete);
        ll_sure_delete.setOnClickListener(this);
        ll_global_delete = findViewById(R.id.ll_global);
        tv_delete_collect_warn = findViewById(R.id.tv_delete_collect_warn);

        no_content_ground = findViewById(R.id.no_content_ground);

        rv_collect_goods_list = findViewById(R.id.rv_collect_goods_list);
        rv_collect_goods_list.setOnClickListener(this);

        tv_delete_collect = findViewById(R.id.tv_delete_collect);
        tv_delete_collect.setOnClickListener(this);
        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);

        linearLayoutManager = new LinearLayoutManager(this);

        rv_collect_goods_list.setLayoutManager(linearLayoutManager);
        rv_collect_goods_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Checks only when scrolling settles. With 20 rows, a last visible position of 19
                // meets 19 >= 20 - 1 and page 2 is requested, unless a load is running or all
                // pages are in.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                    if (!isLoadingMore && !isAllLoad) {
                        if (lastPosition >= linearLayoutManager.getItemCount() - 1) {
                            loadMore();
                        }
                    }
                }
            }
        });
        //获取用户信息
        getUserInfo();
        //初始化下拉刷新布局
        initSwipeRefreshLayout();
        //获取收藏商品数据
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_delete_collect:
                // A null adapter means no non-empty first page has arrived yet.
                if (collectGoodsListAdapter != null) {
                    this.collectDeleteDtoList = collectGoodsListAdapter.getCollectDeleteDtoList();
                    // With, say, 3 goods selected the overlay asks about 3 goods; with none, only
                    // a toast appears.
                    if (collectDeleteDtoList == null || collectDeleteDtoList.size() <= 0) {
                        Toast.makeText(this, "请选择要删除的商品", Toast.LENGTH_SHORT).show();
                    } else {
                        ll_global_delete.setVisibility(View.VISIBLE);
                        tv_delete_collect_warn.setText("确定要删除这" + collectDeleteDtoList.size() + "件宝贝吗？");
                    }
                } else {
                    Toast.makeText(this, "您还没有收藏商品呀", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_cancel_delete:
                ll_global_delete.setVisibility(View.GONE);
                break;
            case R.id.ll_sure_delete:
                // The overlay closes at once; the list changes only when handlerDelCollect reloads
                // it.
                for (int i = 0; i < collectDeleteDtoList.size(); i++) {
                    CollectDeleteDto dto = collectDeleteDtoList.get(i);
                    dto.setUserId(userId);
                }
                deleteCollect();
                ll_global_delete.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * On API 19 only (20 is excluded) the status bar goes translucent; from API 21 content is laid
     * out behind it, and the light-status-bar flag takes effect only from API 23.
     */
    protected void setTranslucentStatus() {//透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
