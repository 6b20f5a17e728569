/*
 * Shows a product list with a banner carousel and four sort tabs, loading pages of goods from a
 * JSON endpoint and appending more when the list is scrolled to its end. Every network call goes
 * through HttpUtil.doJsonPost with a Handler field, whose handleMessage receives the reply string
 * as msg.obj, so each step continues in the next handler rather than returning a value. Shared
 * fields carry state between those steps: sort, pageNo and pageNoStr drive paging, userDto adds a
 * level to list requests, and webflag, categoryId and clickUrl hold a clicked banner's values
 * until the link reply opens a page. A banner click either opens another list screen or runs a
 * chain of user lookup, account checks and link lookup before opening the link.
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
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.CategoryGoodsRecyclerViewAdapter;
import com.calrivan.aff.dto.CategoryBannerDto;
import com.calrivan.aff.dto.GoodsDetailDto;
import com.calrivan.aff.dto.TimeGoodsDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.LogUtils;
import com.calrivan.aff.wxapi.BindingWechatActivity;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TqgCategoryActivity extends AppCompatActivity {

    /**
     * Values sent as the request's sort field. Selecting a tab picks one of them, and only the
     * price tab switches between the last two.
     */
    private static final String SORT_ZONGHE = "0";//综合
    private static final String SORT_XIAOLIANG = "2";//销量从高到低
    private static final String SORT_YONGJIN="4";
    private static final String SORT_JIAGE_DESCEND="5";//价格从高到低
    private static final String SORT_JIAGE_ASCEND="6";//价格从低到高

    private ImageView iv_back;
    private EditText et_search;
    private SwipeRefreshLayout mSwipeLayout;
    private ConvenientBanner banner;
    private TabLayout tab_layout;
    private RecyclerView goods_list;

    private List<TimeGoodsDto> timeGoodsDtoList=new ArrayList<>();
    /**
     * Endpoint used by both the first-page request and loadMore; the two requests differ only in
     * the page fields and sort.
     */
    private String url="https://www.api-host.example:443/TaoQiangGou/queryGoods/v200";
    /**
     * Page index sent with each list request: getData resets it to 1, loadMore adds one before
     * sending, and handlerMore takes it back on failure.
     */
    private int pageNo=1;
    /**
     * Holds the pageNo value from the latest list reply, kept as a string and sent back as
     * pageNoStr on the next request. It starts empty for the first page.
     */
    private String pageNoStr="";
    private int pageSize=20;
    private String sort=SORT_ZONGHE;
    private String userId;
    private UserDto userDto;
    /**
     * Filled with the clicked banner id in handleUser and sent as objectValueList. It is cleared
     * on each banner click that reaches the user lookup.
     */
    private List<String> objectValueList = new ArrayList<String>();
    private GoodsDetailDto dto = new GoodsDetailDto();
    /**
     * categoryId, webflag and clickUrl are set by a banner click and read later by handleUser and
     * handlerActivityUrl. A second click before those replies arrive replaces what they read.
     */
    private String categoryId;
    private String webflag;
    private String clickUrl;
    CategoryGoodsRecyclerViewAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    List<CategoryBannerDto> bannerImages=new ArrayList<>();
    /**
     * Set while a next-page request is out, so further idle scrolls don't send another one;
     * handlerMore clears it.
     */
    private boolean isLoadingMore;
    /**
     * Set when a next-page reply has no items and cleared only by getData, so a new sort or the
     * first load allows paging again.
     */
    private boolean isAllLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tqg_category);
        LogUtils.d("","TqgCategoryActivity");
        setTranslucentStatus();
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_search=findViewById(R.id.et_search);
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(v.getContext(), SearchActivity.class);
                startActivity(intent);
            }
        });
        initSwipeRefreshLayout();

        // The banner list arrives as a JSON array in the launching intent's banner extra; without
        // it the carousel is built over an empty list. It must be parsed before initBanner, which
        // hands this list to the banner.
        String json=getIntent().getStringExtra("banner");
        if(json!=null){
            bannerImages=JSONArray.parseArray(json, CategoryBannerDto.class);
        }
        initBanner();

        tab_layout = findViewById(R.id.tab_layout);
        tab_layout.addTab(tab_layout.newTab().setText("综合").setTag("zonghe"));
        tab_layout.addTab(tab_layout.newTab().setText("佣金").setTag("yongjin"));
        tab_layout.addTab(tab_layout.newTab().setText("销量").setTag("xiaoliang"));
        TabLayout.Tab tab= tab_layout.newTab().setText("价格").setTag("jiage");
        View v = LayoutInflater.from(this).inflate(R.layout.sort_category_item, null);
        ((TextView)v.findViewById(R.id.tv_sort)).setText("价格");
        tab.setCustomView(v);
        tab_layout.addTab(tab);

        // The tabs are added before this listener is attached, so selecting the first tab on add
        // fires no request; the first list request comes from getUserInfo. Each branch relies on
        // the string tag set above, so every tab needs a non-null tag.
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getTag().equals("zonghe")) {
                    sort=SORT_ZONGHE;
                } else if (tab.getTag().equals("yongjin")) {
                    sort=SORT_YONGJIN;
                } else if (tab.getTag().equals("xiaoliang")) {
                    sort=SORT_XIAOLIANG;
                } else if(tab.getTag().equals("jiage")){
                    sort=SORT_JIAGE_DESCEND;
                    View v = tab.getCustomView();
                    ((TextView)v.findViewById(R.id.tv_sort)).setTextColor(getResources().getColor(R.color.black));
                    ((ImageView)v.findViewById(R.id.iv_sort)).setImageResource(R.drawable.sort_descend);
                }else{
                    sort=SORT_ZONGHE;
                }
                getData(sort);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Leaving the price tab greys its custom view and resets sort to descending. The
                // tab being chosen sets its own sort in onTabSelected.
                if(tab.getTag().equals("jiage")){
                    sort=SORT_JIAGE_DESCEND;
                    View v = tab.getCustomView();
                    ((TextView)v.findViewById(R.id.tv_sort)).setTextColor(getResources().getColor(R.color.gray));
                    ((ImageView)v.findViewById(R.id.iv_sort)).setImageResource(R.drawable.sort_none);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Only the price tab reacts to a second tap. It swaps between ascending and
                // descending and reloads page one, e.g. descending becomes ascending with the
                // ascend icon. Tapping any other selected tab again sends nothing.
                if(tab.getTag().equals("jiage")){
                    if(sort.equals(SORT_JIAGE_ASCEND)){
                        sort=SORT_JIAGE_DESCEND;
                        View v = tab.getCustomView();
                        ((ImageView)v.findViewById(R.id.iv_sort)).setImageResource(R.drawable.sort_descend);
                    }else{
                        sort=SORT_JIAGE_ASCEND;
                        View v = tab.getCustomView();
                        ((ImageView)v.findViewById(R.id.iv_sort)).setImageResource(R.drawable.sort_ascend);
                    }
                    getData(sort);
                }
            }
        });

        goods_list=findViewById(R.id.goods_list);
        linearLayoutManager=new LinearLayoutManager(this);
        goods_list.setLayoutManager(linearLayoutManager);
        goods_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Paging is checked only when scrolling stops. With 20 items the last position is
                // 19; once it is visible, 19 >= 20 - 1 holds and loadMore asks for page 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!isLoadingMore && !isAllLoad && lastVisibleItem >= linearLayoutManager.getItemCount() - 1) {
                        loadMore();
                    }
                }
            }

        });

        getUserInfo();
    }

    private void getUserInfo() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", "");
        // Without a stored user the list loads at once and no level is sent. Otherwise the first
        // list request waits for the user-info reply, and a null or non-200 reply starts it
        // without a level.
        if(userId.isEmpty()) {
            getData(sort);
            return;
        }
        JSONObject obj = new JSONObject();
        obj.put("userId", userId);
        HttpUtil.doJsonPost(handlerUserInfo, "https://www.api-host.example:443/queryUserInfoById/v200", obj.toJSONString());

    }
    /**
     * Created with no Looper argument, this handler binds to the thread that builds the activity,
     * which is the main thread, so all these handlers can update views.
     */
    Handler handlerUserInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String responseStr = (String) msg.obj;

            if (responseStr != null) {

                JSONObject jsonObject = JSONObject.parseObject(responseStr);
                int status = jsonObject.getIntValue("status");
                if (status != 200) {
                    getData(sort);
                    return;
                }
                // A 200 reply stores the user so that getData and loadMore send its level. sort is
                // set back to the first tab's value before loading.
                jsonObject = jsonObject.getJSONObject("data");
                userDto = jsonObject.toJavaObject(UserDto.class);
                sort=SORT_ZONGHE;
                getData(sort);

            } else {
                getData(sort);
            }

        }
    };
    /*
       排序方式 0综合   2销量从高到低   4佣金从高到低   5价格从高到低  6价格从低到高
     */
    private void getData(String sort) {
        // Every call restarts paging from page one with an empty cursor and allows loading more
        // again. isLoadingMore is left unchanged, so a next-page request still outstanding clears
        // it when its reply arrives. The sort parameter shadows the field, and every caller passes
        // the field itself.
        pageNo=1;
        pageNoStr="";
        isAllLoad = false;
        JSONObject obj = new JSONObject();
        if(userDto!=null){
            obj.put("level", userDto.getLevel());
        }
        obj.put("pageNoStr", pageNoStr);
        obj.put("pageNo", pageNo);
        obj.put("pageSize", pageSize);
        obj.put("sort", sort);
        HttpUtil.doJsonPost(handlerData, url, obj.toJSONString());
    }

    Handler handlerData=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String responseStr = (String)msg.obj;
            if (responseStr != null) {
                JSONObject jsonObject = JSONObject.parseObject(responseStr);
                int status = jsonObject.getIntValue("status");

                // The cursor is stored before the status check, so even a non-200 reply changes
                // what loadMore sends next.
                pageNoStr=jsonObject.getString("pageNo");

                if (status != 200) {

                    return;
                }
                JSONArray goodslist = jsonObject.getJSONArray("data");
                // The old list is emptied and replaced, and a new adapter is built over the new
                // list, so a first-page load swaps the whole list instead of appending. A reply
                // with no data array leaves an adapter over an empty list.
                timeGoodsDtoList.clear();
                if (goodslist != null) {
                    timeGoodsDtoList = goodslist.toJavaList(TimeGoodsDto.class);
                }

                adapter=new CategoryGoodsRecyclerViewAdapter(TqgCategoryActivity.this,timeGoodsDtoList);
                goods_list.setAdapter(adapter);
            }
        }
    };

    /**
     * Asks for the page after pageNo with the current sort and the last server cursor. For
     * example, pageNo 1 becomes 2 and is sent with the pageNoStr taken from the first-page reply.
     */
    private void loadMore(){
        isLoadingMore = true;
        pageNo = pageNo + 1;
        JSONObject obj = new JSONObject();
        if(userDto!=null){
            obj.put("level", userDto.getLevel());
        }
        obj.put("pageNoStr", pageNoStr);
        obj.put("pageNo", pageNo);
        obj.put("pageSize", pageSize);
        obj.put("sort", sort);
        HttpUtil.doJsonPost(handlerMore, url, obj.toJSONString());
    }
    Handler handlerMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This is cleared before any check, so a null, non-200 or empty reply still lets the
            // next idle scroll ask again. A null or non-200 reply gives pageNo back, so that page
            // is asked for again.
            isLoadingMore = false;
            String responseStr = (String) msg.obj;

            if (responseStr != null) {
            JSONObject jsonObject=JSONObject.parseObject(responseStr);
            int status = jsonObject.getIntValue("status");
                pageNoStr=jsonObject.getString("pageNo");
                if(status!=200){
                    pageNo--;
                    return;
                }
                // The data field is read as a string and parsed again. A missing or empty array
                // marks the end of the list, so later idle scrolls stop calling loadMore.
                JSONArray goodlist = JSONArray.parseArray(jsonObject.getString("data"));

                if (goodlist == null || goodlist.size()==0) {
                    isAllLoad = true;
                    return;
                }
                List<TimeGoodsDto> timeGoodsMoreList = goodlist.toJavaList(TimeGoodsDto.class);
                // New items are appended to the field list that handlerData built the adapter
                // with, and then the adapter is told to redraw.
                timeGoodsDtoList.addAll(timeGoodsMoreList);
                adapter.notifyDataSetChanged();

            } else {
                pageNo--;
            }
        }

    };

    private void initSwipeRefreshLayout() {
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeLayout.setDistanceToTriggerSync(300);
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        // Pull-to-refresh is disabled, so the colours, the 300 px trigger distance and the size
        // have no effect while this stays false.
        mSwipeLayout.setEnabled(false);
    }

    private void initBanner(){
        banner=findViewById(R.id.banner);
        //设置图片
        banner.setPages(new CBViewHolderCreator<CategoryBannerImageHolderView>() {
            @Override
            public CategoryBannerImageHolderView createHolder() {
                return new CategoryBannerImageHolderView();
            }
        }, bannerImages)
                //设置指示器
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                //设置指示器的方向
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                //此方法可设置切换图片时的动画效果
                .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
        // A click on a banner whose type is null or blank does nothing. A type ending in 2 starts
        // the link flow; any other type opens NormalGoodsListActivity for the banner's id.
        banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                CategoryBannerDto dto=bannerImages.get(position);
                if(dto.getType()==null||dto.getType().trim().isEmpty()){

                    return;
                }
                if(dto.getType().endsWith("2")){
                    webflag=dto.getType();
                    categoryId=dto.getBannerId();
                    clickUrl=dto.getWebUrl();
                    SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    sharedPreferences.getString("mobile","");
                    String userId=sharedPreferences.getString("userId", "");
                    objectValueList.clear();
                    // Without a stored user id the user is sent to sign in and no lookup is made,
                    // so the banner must be clicked again after signing in.
                    if (userId==null||"".equals(userId)) {
                        Intent intent = new Intent(TqgCategoryActivity.this, SigninActivity.class);
                        startActivity(intent);
                        return;
                    }
                    UserDto user=new UserDto();
                    user.setUserId(userId);
                    // The user record is fetched again on each click instead of reusing userDto,
                    // and handleUser continues the flow with it.
                    HttpUtil.doJsonPost(handleUser,"https://www.api-host.example:443/queryUserInfoById/v200", JSONObject.toJSONString(user));
                }else{
                    Intent intent=new Intent(TqgCategoryActivity.this,NormalGoodsListActivity.class);
                    intent.putExtra("categoryId",dto.getBannerId());
                    startActivity(intent);
                }
            }
        });
        //设置轮播时间
        banner.startTurning(6000);

    }
    Handler handleUser = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String responseStr = (String) msg.obj;
            if (responseStr == null) {
                return;
            }
            JSONObject jsonObject = JSONObject.parseObject(responseStr);
            int status = jsonObject.getIntValue("status");
            if (status != 200) {
                return;
            }
            JSONObject obj = jsonObject.getJSONObject("data");
            UserDto user = obj.toJavaObject(UserDto.class);
            // Account setup is checked first: when checkOpenStep sends the user to a binding
            // screen, no link is requested.
            if (!checkOpenStep(user))
                return;
            // checkUserInfo never reads the empty third argument. When the channel id needed for
            // webflag is present, the request carries all of the user's channel ids, the clicked
            // banner id and the flag.
            if(checkUserInfo(user,webflag,"")){
                dto = new GoodsDetailDto();
                dto.setMediaId(user.getMediaId());
                dto.setMediaZoneId(user.getMediaZoneId());
                dto.setPddPid(user.getPddPid());
                dto.setTbPid(user.getTbPid());
                dto.setJdPid(user.getJdPid());
                objectValueList.add(categoryId);

                dto.setObjectValueList(objectValueList);
                dto.setFlag(webflag);
                HttpUtil.doJsonPost(handlerActivityUrl, "https://www.api-host.example:443/clickUrl/queryActiveClickUrl/v200", JSONObject.toJSONString(dto));
            }else{
                // A missing channel id opens TabbaoBingActivity with a short toast instead of
                // requesting the link.
                Intent intent = new Intent(TqgCategoryActivity.this, TabbaoBingActivity.class);
                startActivity(intent);
                Toast.makeText(TqgCategoryActivity.this, "请进行淘宝渠道认证", Toast.LENGTH_SHORT).show();
            }
        }
    };

    Handler handlerActivityUrl = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String responseStr = (String) msg.obj;
            if (responseStr == null) {
                return;
            }
            JSONObject jsonObject = JSONObject.parseObject(responseStr);
            int status = jsonObject.getIntValue("status");

            // Only a 200 reply with a data object opens anything; any other reply ends the flow
            // with no message.
            if (status == 200) {
                JSONObject data = JSONObject.parseObject(jsonObject.getString("data"));
                if(data==null){
                    return;
                }

                String link = data.getString("link");
                // Only the t2 flag uses the returned link, opening it through the Alibc trade SDK
                // with native open type and an H5 fallback if the native open fails. Every other
                // flag opens WebActivity with the banner's own clickUrl and id, and the link goes
                // unused.
                if ("t2".equals(webflag)) {
                    // 提供给三方传递配置参数
                    AlibcShowParams alibcShowParams = new AlibcShowParams();
                    alibcShowParams.setOpenType(OpenType.Native);
                    alibcShowParams.setClientType("taobao");
                    alibcShowParams.setBackUrl("alisdk://");
                    alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);

                    // 提供给三方传递自定义参数
                    AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
                    alibcTaokeParams.setPid("YOUR_TAOBAO_PID");


                    HashMap<String, String> trackParams = new HashMap<>();
                    AlibcTrade.openByUrl(TqgCategoryActivity.this, "", link, null, new WebViewClient(), new WebChromeClient(), alibcShowParams, alibcTaokeParams, trackParams, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                            AlibcLogger.i("TAG","request success");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            AlibcLogger.e("TAG","code=" + code + ", msg=" + msg);
                            // Failure code -1 opens the same WebActivity page as the non-t2
                            // branch; any other failure code is only logged.
                            if (code == -1) {
                                Intent intent = new Intent(TqgCategoryActivity.this, WebActivity.class);
                                intent.putExtra("flag", webflag);
                                intent.putExtra("activityId", categoryId);
                                intent.putExtra("clickUrl", clickUrl);
                                intent.putExtra("title", "商品活动");
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(TqgCategoryActivity.this, WebActivity.class);
                    intent.putExtra("flag", webflag);
                    intent.putExtra("activityId", categoryId);
                    intent.putExtra("clickUrl", clickUrl);
                    intent.putExtra("title", "商品活动");
                    startActivity(intent);
                }
            }

        }
    };
    /**
     * Returns false after opening BindMobileActivity when openStep is "1", or
     * BindingWechatActivity when it is "2", both with returnFlag GoodsDetail. Any other value,
     * null included, returns true and lets the caller go on.
     */
    private boolean checkOpenStep(UserDto userDto) {

        if ("1".equals(userDto.getOpenStep())) {
            Intent intent = new Intent();
            intent.putExtra("returnFlag", "GoodsDetail");
            intent.setClass(TqgCategoryActivity.this, BindMobileActivity.class);
            startActivity(intent);
            return false;
        }
        if ("2".equals(userDto.getOpenStep())) {
            Intent intent = new Intent();
            intent.putExtra("returnFlag", "GoodsDetail");
            intent.setClass(TqgCategoryActivity.this, BindingWechatActivity.class);
            startActivity(intent);
            return false;

        }
        return true;
    }
    /**
     * On API 19 alone (KITKAT_WATCH is 20) the translucent-status flag is added. From API 21 the
     * layout extends under the status bar, the light status bar style is requested and the bar
     * colour is set to transparent. API 20 and versions below 19 are left unchanged.
     */
    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
    /**
     * Maps the flag to the channel id it needs: a1/a2 need both getMediaId and getMediaZoneId,
     * p1/p2 need getPddPid, t1/t2 need getTbPid, and j1/j2 need getJdPid. An id that is null or
     * only spaces fails the check. Any other flag passes, e.g. "x2" returns true with no check.
     * flag must be non-null; here it is a banner type already checked to be non-blank.
     */
    private boolean checkUserInfo(UserDto userDto, String flag, String authType) {
        if (flag.equals("a1") || flag.equals("a2")) {

            if (userDto.getMediaId() == null || userDto.getMediaId().trim().isEmpty() || userDto.getMediaZoneId() == null || userDto.getMediaZoneId().trim().isEmpty()) {
                return false;
            }
            return true;
        }
        if (flag.equals("p1") || flag.equals("p2")) {
            if (userDto.getPddPid() == null || userDto.getPddPid().trim().isEmpty()) {
                return false;
            }
            return true;
        }

        if (flag.equals("t1") || flag.equals("t2")) {
            if (userDto.getTbPid() == null || userDto.getTbPid().trim().isEmpty()) {
                return false;
            }
            return true;
        }

        if (flag.equals("j1") || flag.equals("j2")) {
            if (userDto.getJdPid() == null || userDto.getJdPid().trim().isEmpty()) {
                return false;
            }
            return true;
        }
        return true;
    }

}
