/*
 * Shows a sortable, paged goods list under a banner carousel, with an account and channel check
 * before a banner opens an activity page. onCreate parses the banner items from the intent, builds
 * four sort tabs and a scroll listener, and then calls getUserInfo, which either loads the list at
 * once or first fetches the user so their level can go into every list request. getData starts
 * page one and handlerData replaces the adapter; loadMore asks for the next page and handlerMore
 * appends to the same list. A banner whose type ends in "2" goes through login, handleUser
 * (open-step and channel-id checks) and handlerActivityUrl, which opens the link through the
 * Baichuan trade SDK or WebActivity. State shared across these asynchronous steps lives in fields:
 * sort, the paging counters and flags, and webflag, categoryId and clickUrl, which the click
 * stores before its requests go out.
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

public class JhsCategoryActivity extends AppCompatActivity {
    private TabLayout tab_layout;
    private RecyclerView goods_list;
    LinearLayoutManager linearLayoutManager;
    CategoryGoodsRecyclerViewAdapter adapter;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * True from loadMore until handlerMore handles the reply; it keeps the scroll listener from
     * sending a second page request while one is pending.
     */
    private boolean isLoadingMore;
    /**
     * Set by handlerMore when a page comes back empty and cleared by getData, so a new sort or
     * reload can page again.
     */
    private boolean isAllLoad;
    private EditText et_search;
    private ImageView iv_back;
    /**
     * Banner type of the last banner clicked on the link path; handleUser and handlerActivityUrl
     * read it later, so it must be stored before the user request is sent.
     */
    private String webflag;

    private List<TimeGoodsDto> timeGoodsDtoList = new ArrayList<>();
    private String url = "https://api.shop.example:443/JuHuaSuan/queryGoods/v200";
    /**
     * Number of the page last requested; loadMore raises it before sending, and handlerMore lowers
     * it again when the reply fails.
     */
    private int pageNo = 1;
    /**
     * The server's "pageNo" value from the latest list reply, sent back with the next page
     * request; getData sends "" for a new query. Example: page one goes out with pageNo 1 and "",
     * the reply's "pageNo" is stored, and page two goes out with pageNo 2 and that stored value.
     */
    private String pageNoStr = "";
    private int pageSize = 20;

    private static final String SORT_ZONGHE = "0";  //综合0
    private static final String SORT_XIAOLIANG = "2";  //销量2
    private static final String SORT_JIAGE_DESCEND = "5";  //价格递减5
    private static final String SORT_JIAGE_ASCEND = "6";  //价格递增6
    private static final String SORT_YONGJIN = "4";  //佣金4
    /**
     * Sort code sent with both fresh and load-more requests; tab handlers and handlerUserInfo
     * change it.
     */
    private String sort = SORT_ZONGHE;
    private UserDto userDto;
    private String userId;

    /**
     * Cleared on each banner click that takes the link path, then given that banner's id in
     * handleUser, so each click-url request carries exactly one id.
     */
    private List<String> objectValueList = new ArrayList<>();

    private GoodsDetailDto dto = new GoodsDetailDto();

    private String categoryId;
    private String clickUrl;

    private ConvenientBanner banner;
    /**
     * Read once by initBanner and indexed by carousel position in the click listener; left as an
     * empty list when the intent has no "banner" extra.
     */
    List<CategoryBannerDto> bannerImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jhs_category);

        LogUtils.d("", "JhsCategoryActivity");
        setTranslucentStatus();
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
                Intent intent = new Intent(v.getContext(),SearchActivity.class);
                startActivity(intent);
            }
        });

        initSwipeRefreshLayout();

        // The extra is a JSON array of banner items.
        String bannerStr = getIntent().getStringExtra("banner");
        if(bannerStr != null){
            bannerImages = JSONArray.parseArray(bannerStr,CategoryBannerDto.class);
        }

        // Must run after bannerImages is assigned, because setPages is handed the list object held
        // at that moment.
        initBanner();

        tab_layout = findViewById(R.id.tab_layout);
        // The listener identifies tabs by their tags, not their text. The first tab added becomes
        // selected before the listener exists, so no request fires here; the first load comes from
        // getUserInfo.
        tab_layout.addTab(tab_layout.newTab().setText("综合").setTag("zonghe"));
        tab_layout.addTab(tab_layout.newTab().setText("佣金").setTag("yongjin"));
        tab_layout.addTab(tab_layout.newTab().setText("销量").setTag("xiaoliang"));
        // The price tab uses a custom view with a label and an arrow icon showing the current
        // direction.
        TabLayout.Tab tab = tab_layout.newTab().setText("价格").setTag("jiage");
        View custom_tab_sort = LayoutInflater.from(this).inflate(R.layout.sort_category_item,null);
        ((TextView)custom_tab_sort.findViewById(R.id.tv_sort)).setText("价格");
        tab.setCustomView(custom_tab_sort);
        tab_layout.addTab(tab);
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every selection starts paging over from page one through getData.
                if(tab.getTag().equals("zonghe")){
                    sort = SORT_ZONGHE;
                }else if(tab.getTag().equals("yongjin")){
                    sort = SORT_YONGJIN;
                }else if(tab.getTag().equals("xiaoliang")){
                    sort = SORT_XIAOLIANG;
                }else if(tab.getTag().equals("jiage")){
                    // Selecting price always starts with the descending sort, shown by a black
                    // label and a downward arrow.
                    sort = SORT_JIAGE_DESCEND;
                    View customView = tab.getCustomView();
                    ((TextView)customView.findViewById(R.id.tv_sort)).setTextColor(getResources().getColor(R.color.black));
                    ((ImageView)customView.findViewById(R.id.iv_sort)).setImageResource(R.drawable.sort_descend);
                }else{
                    sort = SORT_ZONGHE;
                }

                getData(sort);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Only the price tab changes its look when left: grey label, no arrow. The sort it
                // sets here is replaced when the newly chosen tab runs onTabSelected.
                if(tab.getTag().equals("jiage")){
                    sort = SORT_JIAGE_DESCEND;
                    View customView = tab.getCustomView();
                    ((TextView)customView.findViewById(R.id.tv_sort)).setTextColor(getResources().getColor(R.color.gray));
                    ((ImageView)customView.findViewById(R.id.iv_sort)).setImageResource(R.drawable.sort_none);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping price again toggles direction: "5" becomes "6" (ascending) and anything
                // else becomes "5". Reselecting any other tab does nothing.
                if(tab.getTag().equals("jiage")){
                    if(sort.equals(SORT_JIAGE_ASCEND)){
                        sort = SORT_JIAGE_DESCEND;
                        View customView = tab.getCustomView();
                        ((ImageView)customView.findViewById(R.id.iv_sort)).setImageResource(R.drawable.sort_descend);
                    }else{
                        sort = SORT_JIAGE_ASCEND;
                        View customView = tab.getCustomView();
                        ((ImageView)customView.findViewById(R.id.iv_sort)).setImageResource(R.drawable.sort_ascend);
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
                // Loads the next page when scrolling stops with the last row in view. Example:
                // with 20 rows, last visible position 19 is at least 20 - 1, so loadMore runs
                // unless a page is pending or the list is complete.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                    if(!isLoadingMore && !isAllLoad){
                        if(lastVisiblePosition >= linearLayoutManager.getItemCount() -1){
                            loadMore();
                        }
                    }
                }
            }

        });

        // Runs last, so the list view and its layout manager exist before any reply handler uses
        // them.
        getUserInfo();
    }

    /**
     * With no stored userId the list loads at once without a level; otherwise the user is fetched
     * and handlerUserInfo loads the list.
     */
    private void getUserInfo(){
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = sp.getString("userId","");
        if(userId.isEmpty()){
            getData(sort);
        }else{
            JSONObject params = new JSONObject();
            params.put("userId",userId);
            //post请求
            HttpUtil.doJsonPost(handlerUserInfo,"https://api.shop.example:443/queryUserInfoById/v200",params.toJSONString());
        }
    }
    /**
     * A null or non-200 reply requests the list without the user's level.
     */
    Handler handlerUserInfo = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String resultStr = (String) msg.obj;
            if (resultStr != null) {
                JSONObject responseData = JSONObject.parseObject(resultStr);
                int status = responseData.getIntValue("status");
                if(status != 200){
                    getData(sort);
                    return;
                }
                // On a good reply the user is kept in userDto, so this request and every later one
                // send the user's level.
                JSONObject data = responseData.getJSONObject("data");
                userDto = data.toJavaObject(UserDto.class);
                sort=SORT_ZONGHE;
                getData(sort);
            }else{
                getData(sort);
            }
        }
    };

    /**
     * The parameter shadows the field of the same name; every call here passes the field itself,
     * so both carry the same code. Resetting pageNo, pageNoStr and isAllLoad makes this a fresh
     * query.
     */
    private void getData(String sort){
        pageNo = 1;
        pageNoStr = "";
        isAllLoad = false;
        JSONObject params = new JSONObject();
        if(userDto !=null){
            params.put("level",userDto.getLevel());
        }
        params.put("pageNoStr",pageNoStr);
        params.put("pageNo",pageNo);
        params.put("pageSize",pageSize);
        params.put("sort",sort);
        //post请求
        HttpUtil.doJsonPost(handlerData,url,params.toJSONString());
    }

    private void loadMore(){
        // Set before the request so the scroll listener cannot trigger again until handlerMore
        // runs.
        isLoadingMore=true;
        pageNo = pageNo + 1;
        JSONObject params = new JSONObject();
        if(userDto !=null){
            params.put("level",userDto.getLevel());
        }
        params.put("pageNoStr",pageNoStr);
        params.put("pageNo",pageNo);
        params.put("pageSize",pageSize);
        params.put("sort",sort);
        //post请求
        HttpUtil.doJsonPost(handlerMore,url,params.toJSONString());
    }

    /**
     * Handles replies to getData: it takes the reply's "pageNo" into pageNoStr before checking
     * status, then on 200 replaces the list and builds a new adapter over it.
     */
    Handler handlerData = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String resultStr = (String) msg.obj;
            if (resultStr != null) {
                JSONObject responseData = JSONObject.parseObject(resultStr);
                int status = responseData.getIntValue("status");
                pageNoStr = responseData.getString("pageNo");
                if(status != 200){
                    return;
                }
                JSONArray data = responseData.getJSONArray("data");
                // A reply with no "data" leaves the list empty, and a new adapter is still set, so
                // the old rows disappear.
                timeGoodsDtoList.clear();
                if(data != null){
                    timeGoodsDtoList = data.toJavaList(TimeGoodsDto.class);
                }
                // handlerMore appends to timeGoodsDtoList and calls notifyDataSetChanged on this
                // adapter.
                adapter = new CategoryGoodsRecyclerViewAdapter(JhsCategoryActivity.this,timeGoodsDtoList);
                goods_list.setAdapter(adapter);

            }
        }
    };
    Handler handlerMore = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Cleared first, so every reply, including a null one, lets scrolling trigger the next
            // page; a null or non-200 reply gives pageNo back, so that page is asked for again.
            isLoadingMore=false;
            String resultStr = (String) msg.obj;
            if (resultStr != null) {
                JSONObject responseData = JSONObject.parseObject(resultStr);
                int status = responseData.getIntValue("status");
                pageNoStr = responseData.getString("pageNo");

                if(status != 200){
                    pageNo--;
                    return;
                }
                // "data" is read as a string and parsed again into an array.
                JSONArray data = JSONArray.parseArray(responseData.getString("data"));
                // An empty or missing page marks the list complete until the next query.
                if(data==null ||data.size()==0){
                    isAllLoad=true;
                    return;
                }
                // New rows are appended after the rows already shown, and the adapter is told that
                // its data changed.
                List<TimeGoodsDto> timeGoodsMoreList = data.toJavaList(TimeGoodsDto.class);
                timeGoodsDtoList.addAll(timeGoodsMoreList);
                adapter.notifyDataSetChanged();

            } else {
                pageNo--;
            }
        }
    };

    /**
     * Colours, trigger distance and size are set, but the gesture is switched off below, so
     * pulling the list does not refresh it.
     */
    private void initSwipeRefreshLayout() {
        mSwipeLayout = findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        //设置下拉多少距离时触发事件
        mSwipeLayout.setDistanceToTriggerSync(300);// 下拉多少才加载
        //设置下拉刷新箭头动画大小
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);

        mSwipeLayout.setEnabled(false);

    }

    private void initBanner() {
        banner = findViewById(R.id.banner);
        // The holder creator gives the carousel a new CategoryBannerImageHolderView per page,
        // bound to the items in bannerImages.
        banner.setPages(
                new CBViewHolderCreator<CategoryBannerImageHolderView>() {
                    @Override
                    public CategoryBannerImageHolderView createHolder() {
                        return new CategoryBannerImageHolderView();
                    }
                }, bannerImages);
        banner.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});
        banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        banner.setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);

        banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes bannerImages, the list given to setPages.
                CategoryBannerDto dto = bannerImages.get(position);
                // Banners with a blank or missing type do nothing when tapped.
                if(dto.getType()==null || dto.getType().trim().isEmpty()){
                    return;
                }
                // A type ending in "2", such as "t2" or "p2", takes the activity-link path; any
                // other non-blank type opens NormalGoodsListActivity with the banner id as
                // categoryId.
                if(dto.getType().endsWith("2")){
                    // Kept in fields because handleUser and handlerActivityUrl run later and need
                    // the banner's type, id and web URL.
                    webflag = dto.getType();
                    categoryId=dto.getBannerId();
                    clickUrl = dto.getWebUrl();
                    //获取sharepreference的数据
                    SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    sp.getString("mobile","");
                    String loginUserId = sp.getString("userId","");
                    objectValueList.clear();
                    // Without a stored login the user goes to SigninActivity; nothing else is
                    // requested for this click.
                    if("".equals(loginUserId) || loginUserId == null){
                        //未登录时跳转到登录页
                        Intent intent = new Intent(JhsCategoryActivity.this,SigninActivity.class);
                        startActivity(intent);
                        return;
                    }

                    // 查询用户信息
                    UserDto userRequest = new UserDto();
                    userRequest.setUserId(loginUserId);
                    // The user is fetched again on each click, since handleUser needs the current
                    // open step and channel ids.
                    HttpUtil.doJsonPost(handleUser,"https://api.shop.example:443/queryUserInfoById/v200",JSONObject.toJSONString(userRequest));
                }else{
                    Intent intent = new Intent(JhsCategoryActivity.this, NormalGoodsListActivity.class);
                    intent.putExtra("categoryId",dto.getBannerId());
                    startActivity(intent);
                }


            }
        });

        //开始自动翻页，间隔6秒
        banner.startTurning(6000);
    }
    /**
     * Handles the user reply for a banner click. A null or non-200 reply ends the click silently;
     * otherwise the open step is checked first, then the channel id for webflag, and only then is
     * the click-url request built.
     */
    Handler handleUser = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String resultStr = (String) msg.obj;
            if(resultStr == null){
                return;
            }
            JSONObject responseData = JSONObject.parseObject(resultStr);
            int status = responseData.getIntValue("status");
            if(status != 200){
                return;
            }
            JSONObject data = responseData.getJSONObject("data");
            UserDto dto = data.toJavaObject(UserDto.class);
            //1检查用户基本信息开通状态：首先绑定手机，其次授权微信。
            if(!checkOpenStep(dto)){
                return;
            }
            //2检查用户的渠道ID是否已经设置，如果没有设置，跳转到渠道认证页面。
            if(!checkUserInfo(dto,webflag,"")){
                Intent intent = new Intent(JhsCategoryActivity.this,TabbaoBingActivity.class);
                startActivity(intent);
                Toast.makeText(JhsCategoryActivity.this,"请进行淘宝渠道认证",Toast.LENGTH_SHORT).show();
                return;
            }
            // A new request object for each click, carrying the user's channel ids, the banner id
            // list and the banner type.
            JhsCategoryActivity.this.dto = new GoodsDetailDto();
            JhsCategoryActivity.this.dto.setMediaId(dto.getMediaId());
            JhsCategoryActivity.this.dto.setMediaZoneId(dto.getMediaZoneId());
            JhsCategoryActivity.this.dto.setPddPid(dto.getPddPid());
            JhsCategoryActivity.this.dto.setTbPid(dto.getTbPid());
            JhsCategoryActivity.this.dto.setJdPid(dto.getJdPid());
            objectValueList.add(categoryId);
            JhsCategoryActivity.this.dto.setObjectValueList(objectValueList);
            JhsCategoryActivity.this.dto.setFlag(webflag);
            HttpUtil.doJsonPost(handlerActivityUrl,"https://api.shop.example:443/clickUrl/queryActiveClickUrl/v200",JSONObject.toJSONString(JhsCategoryActivity.this.dto));
        }
    };
    /**
     * Handles the click-url reply. "data" is itself a JSON string, parsed again; a missing or
     * unparsable object ends the click.
     */
    Handler handlerActivityUrl = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String resultStr = (String) msg.obj;
            if(resultStr == null){
                return;
            }
            JSONObject responseData = JSONObject.parseObject(resultStr);
            int status = responseData.getIntValue("status");
            if(status != 200){
                return;
            }
            String result = responseData.getString("data");
            JSONObject jsonObject = JSONObject.parseObject(result);
            if(jsonObject==null){
                return;
            }
            //交互链接
            String activityUrl = jsonObject.getString("link");
            // Only "t2" goes through the SDK, which opens the returned link natively and falls
            // back to an H5 page if the client cannot be opened. Every other flag opens
            // WebActivity with the banner's web URL, and the returned link is not used.
            if("t2".equals(webflag)){// 调用阿里百川SDK
                // 以Native方式打开淘宝客户端
                AlibcShowParams showParams = new AlibcShowParams();
                showParams.setOpenType(OpenType.Native);
                showParams.setClientType("taobao");
                showParams.setBackUrl("alisdk://");
                // 唤起客户端失败时跳转H5
                showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);

                AlibcTaokeParams taokeParams = new AlibcTaokeParams("", "", "");
                taokeParams.setPid("YOUR_TAOKE_PID");
                // 自定义参数
                HashMap<String, String> exParams = new HashMap<>();

                AlibcTrade.openByUrl(JhsCategoryActivity.this, "", activityUrl, null, new WebViewClient(), new WebChromeClient(), showParams,
                        taokeParams, exParams, new AlibcTradeCallback() {
                            @Override
                            public void onTradeSuccess(AlibcTradeResult tradeResult) {
                                AlibcLogger.i("TAG", "request success");
                            }
                            @Override
                            public void onFailure(int code, String msg) {
                                AlibcLogger.e("TAG", "code=" + code + ", msg=" + msg);
                                // Only failure code -1 falls back to WebActivity, with the same
                                // extras as the non-"t2" branch; other codes are only logged.
                                if(code==-1){
                                    Intent intent = new Intent(JhsCategoryActivity.this, WebActivity.class);
                                    intent.putExtra("flag",webflag);
                                    intent.putExtra("activityId",categoryId);
                                    intent.putExtra("clickUrl",clickUrl);
                                    intent.putExtra("title","商品活动");
                                    startActivity(intent);
                                }
                            }
                        });
            }else{
                //其他渠道在内置网页中打开活动页
                Intent intent = new Intent(JhsCategoryActivity.this, WebActivity.class);
                intent.putExtra("flag",webflag);
                intent.putExtra("activityId",categoryId);
                intent.putExtra("clickUrl",clickUrl);
                intent.putExtra("title","商品活动");
                startActivity(intent);
            }

        }
    };
    //用户基本信息：openStep='1'：未绑定手机；openStep='2'：未授权微信。
    private boolean checkOpenStep(UserDto dto){
        // Open step "1" sends the user to BindMobileActivity and "2" to BindingWechatActivity,
        // each with returnFlag "GoodsDetail", and returns false. Any other value, including null,
        // passes.
        if("1".equals(dto.getOpenStep())){
            //需要先绑定手机号
            Intent intent = new Intent();
            intent.putExtra("returnFlag","GoodsDetail");
            intent.setClass(this, BindMobileActivity.class);
            startActivity(intent);
            return false;
        }else if("2".equals(dto.getOpenStep())){
            //需要先微信授权
            Intent intent = new Intent();
            intent.putExtra("returnFlag","GoodsDetail");
            intent.setClass(this, BindingWechatActivity.class);
            startActivity(intent);
            return false;
        }
        return true;
    }
    /**
     * Pairs each banner type with the channel id it needs: "a1"/"a2" need mediaId and mediaZoneId,
     * "p1"/"p2" need pddPid, "t1"/"t2" need tbPid, "j1"/"j2" need jdPid. A null or blank id fails,
     * for example "p2" with pddPid "  ". Any other type passes.
     */
    private boolean checkUserInfo(UserDto dto,String flag,String activityId) {
        if(flag.equals("a1") || flag.equals("a2")){
            if(dto.getMediaId() ==null|| dto.getMediaId().trim().isEmpty() || dto.getMediaZoneId()==null|| dto.getMediaZoneId().trim().isEmpty()){
                return false;
            }
        }else if(flag.equals("p1") || flag.equals("p2")){
            if(dto.getPddPid() ==null|| dto.getPddPid().trim().isEmpty()){
                return false;
            }
        }else if(flag.equals("t1") || flag.equals("t2")){
            if(dto.getTbPid() == null || dto.getTbPid().trim().isEmpty()){
                return false;
            }
        }else if(flag.equals("j1") || flag.equals("j2")){
            if(dto.getJdPid() == null || dto.getJdPid().trim().isEmpty()){
                return false;
            }
        }
        return true;
    }

    protected void setTranslucentStatus() {
        // The first branch covers API 19 only and adds the translucent status flag. The second
        // covers API 21 and up: it lays content under a transparent status bar and asks for dark
        // status icons. API 20 matches neither branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH){
            //4.4
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            //android 5.0以上
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
