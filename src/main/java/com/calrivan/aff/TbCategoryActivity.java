/*
 * Shows the goods of one activity, whose id and flag come from the launching Intent, below an
 * optional banner carousel. On start it reads the stored user id. If there is one, it fetches the
 * profile first so the goods query can carry the user's pid and level. Each network reply arrives
 * on one of the Handler fields, which parses the JSON and then fills the list, appends a page or
 * moves a chain forward. Tapping a banner whose type ends in "2" runs a chain: user lookup, step
 * and channel checks, click-url query, then an open through the trade SDK or WebActivity.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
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

/***
 * 类目入口通用代码
 */
public class TbCategoryActivity extends AppCompatActivity {
    // Banner 通知图片
    private ConvenientBanner banner;
    private ImageView iv_back;
    private EditText et_search;
    /**
     * Sort codes for the goods query; of these, only SORT_ZONGHE is assigned in the shown code,
     * just before the first page is requested.
     */
    private static final String SORT_ZONGHE = "0";
    private static final String SORT_XIAOLIANG = "2";
    private static final String SORT_YONGJIN = "4";
    private static final String SORT_JIAGE_DESCEND = "5";
    private static final String SORT_JIAGE_ASCEND = "6";
    CategoryGoodsRecyclerViewAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * activityId and flag are read once from the Intent in onCreate and are sent with every
     * first-page and next-page request.
     */
    private String activityId;
    private String flag;
    /**
     * Goods on screen: the first-page reply replaces it with the parsed list and each later page
     * is appended to it.
     */
    private List<TimeGoodsDto> timeGoodsDtoList = new ArrayList<TimeGoodsDto>();
    private String url = "https://api.shop.example:443/taobao/queryGoodsById";
    private RecyclerView goods_list;
    /**
     * Page counter starting at 1; loadMore raises it before each next-page request, and every
     * request asks for pageSize items.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    private String sort = "0";
    private UserDto userDto;
    private String userId;

    /**
     * Ids sent with the click-url query: cleared on every banner tap, then given the tapped
     * banner's id once the user passes both checks.
     */
    private List<String> objectValueList = new ArrayList<>();
    /**
     * Request body for the click-url query, rebuilt in handleUser from the freshly fetched
     * profile.
     */
    private GoodsDetailDto dto = new GoodsDetailDto();
    private String categoryId;
    private List<CategoryBannerDto> bannerImages = new ArrayList<>();
    /**
     * clickUrl, webflag and categoryId hold the last tapped banner, and handleUser and
     * handlerActivityUrl read them later.
     */
    private String clickUrl;
    private String webflag;

    /**
     * isAllLoad turns true once a page comes back empty and stops further paging; isLoadingMore is
     * true while a next-page request is outstanding.
     */
    private boolean isAllLoad;
    private boolean isLoadingMore;

    /**
     * Reply to getUserInfo. Every branch ends in getData, so the first page loads even when the
     * profile lookup fails; userDto is set only on status 200.
     */
    Handler handlerUserInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result=(String)msg.obj;
            if(result!=null) {
                JSONObject data=JSONObject.parseObject(result);

                int status=data.getIntValue("status");
                //如果status不等200，就说明没找到用户信息，如果找到了，就会有status=200的参数传过来
                if(status != 200){
                    getData(sort);
                    return;
                }
                JSONObject jsonObject=data.getJSONObject("data");
                userDto=jsonObject.toJavaObject(UserDto.class);
                sort=SORT_ZONGHE;
                getData(sort);
            }else {
                getData(sort);
            }
        }
    };

    /**
     * First-page reply: on status 200 it builds a new adapter around the parsed list. Any other
     * outcome leaves the list empty.
     */
    Handler handlerData = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result=(String)msg.obj;
            if(result!=null) {
                 JSONObject data=JSONObject.parseObject(result);

                int status=data.getIntValue("status");
                if(status == 200){

                    JSONArray jsonArray=data.getJSONArray("data");
                    timeGoodsDtoList.clear();
                    timeGoodsDtoList = jsonArray.toJavaList(TimeGoodsDto.class);
                    adapter=new CategoryGoodsRecyclerViewAdapter(TbCategoryActivity.this,timeGoodsDtoList);
                    goods_list.setAdapter(adapter);
                }
            }
        }
    };

    /**
     * Next-page reply. isLoadingMore is cleared before anything else, so a null or failed reply
     * still lets the next scroll request a page.
     */
    Handler handlerMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isLoadingMore=false;
            String result=(String)msg.obj;
            if(result!=null) {
                JSONObject data=JSONObject.parseObject(result);
                int status=data.getIntValue("status");
                if(status == 200){
                    JSONArray jsonArray=JSONArray.parseArray(data.getString("data"));
                    // An empty or missing page marks the end. Example: with 40 goods and pageSize
                    // 20, pages 1 and 2 are full, page 3 is empty, and isAllLoad becomes true.
                    if (jsonArray == null || jsonArray.size() == 0) {
                        isAllLoad=true;
                        return;
                    }
                    // New rows are appended to the shown list and the existing adapter is told to
                    // redraw.
                    timeGoodsDtoList.addAll(jsonArray.toJavaList(TimeGoodsDto.class));
                    adapter.notifyDataSetChanged();
                }

            }
        }
    };

    /**
     * Reply to the user lookup that a banner tap starts; a null reply or a non-200 status ends the
     * chain with no message.
     */
    Handler handleUser = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result=(String)msg.obj;
            if(result==null) {
                return;
            }
            JSONObject data=JSONObject.parseObject(result);

            int status=data.getIntValue("status");
            //如果status不等200，就说明没找到用户信息，如果找到了，就会有status=200的参数传过来
            if (status != 200) {
                return;
            }
            JSONObject jsonObject=data.getJSONObject("data");
            UserDto dto = jsonObject.toJavaObject(UserDto.class);
            // checkOpenStep returns false after opening a binding screen. Only a user with no
            // pending step reaches the channel check for the banner's flag.
            if(!checkOpenStep(dto)) return ;
            if(!checkUserInfo(dto,webflag, "")) {
                //引导绑定淘宝账号
                Intent intent = new Intent(TbCategoryActivity.this,TabbaoBingActivity.class);
                startActivity(intent);
                Toast.makeText(TbCategoryActivity.this, "请进行淘宝渠道认证", Toast.LENGTH_SHORT).show();
            }else {
                // The new body copies only the media and pid fields from the fetched profile, plus
                // the banner's id and flag, and is posted to the click-url service.
                TbCategoryActivity.this.dto=new GoodsDetailDto();
                TbCategoryActivity.this.dto.setMediaId(dto.getMediaId());
                TbCategoryActivity.this.dto.setMediaZoneId(dto.getMediaZoneId());
                TbCategoryActivity.this.dto.setPddPid(dto.getPddPid());
                TbCategoryActivity.this.dto.setTbPid(dto.getTbPid());
                TbCategoryActivity.this.dto.setJdPid(dto.getJdPid());
                objectValueList.add(categoryId);
                TbCategoryActivity.this.dto.setObjectValueList(objectValueList);
                TbCategoryActivity.this.dto.setFlag(TbCategoryActivity.this.webflag);
                HttpUtil.doJsonPost(handlerActivityUrl, "https://api.shop.example:443/clickUrl/queryActiveClickUrl/v200", JSONObject.toJSONString(TbCategoryActivity.this.dto));
            }
        }
    };

    /**
     * Reply to the click-url query. It needs status 200 and a non-null data object; otherwise
     * nothing happens.
     */
    Handler handlerActivityUrl = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result=(String)msg.obj;
            if(result==null) {
                return;
            }
            JSONObject data=JSONObject.parseObject(result);
            int status=data.getIntValue("status");
            if(status == 200){
                JSONObject jData=JSONObject.parseObject(data.getString("data"));
                if(jData==null) return ;
                String link = jData.getString("link");
                // Only flag "t2" goes through the trade SDK. Every other flag opens WebActivity
                // straight away.
                if("t2".equals(TbCategoryActivity.this.webflag)) {
                    AlibcShowParams alibcShowParams = new AlibcShowParams();
                    alibcShowParams.setOpenType(OpenType.Native);
                    alibcShowParams.setClientType("taobao");
                    alibcShowParams.setBackUrl("alisdk://");
                    // If the native app cannot be opened, the SDK is told to fall back to an H5
                    // page.
                    alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
                    AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
                    alibcTaokeParams.setPid("YOUR_TAOKE_PID");
                    HashMap<String, String> trackParams = new HashMap<String, String>();
                    AlibcTrade.openByUrl(TbCategoryActivity.this,"",link,null,new WebViewClient(), new WebChromeClient(),alibcShowParams,alibcTaokeParams,trackParams, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult tradeResult) {
                            //打开电商组件，用户操作中成功信息回调。tradeResult：成功信息（结果类型：加购成功；支付成功；支付结果未知；） 除了加购成功，其他成功均有交易信息
                            AlibcLogger.i("TAG", "request success");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            //当 code == -1 时，表示淘宝唤端失败，改为打开H5页面
                            AlibcLogger.e("TAG", "code=" + code + ", msg=" + msg);
                            if (code == -1) {
                                //页面跳转
                                Intent intent = new Intent(TbCategoryActivity.this, WebActivity.class);
                                // Extras come from the fields stored when the banner was tapped.
                                intent.putExtra("flag", webflag);
                                intent.putExtra("activityId", categoryId);
                                intent.putExtra("clickUrl",clickUrl); //缺省为某个商品链接地址
                                intent.putExtra("title","商品活动");
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    //页面跳转
                    Intent intent = new Intent(TbCategoryActivity.this, WebActivity.class);
                    // Same extras as the SDK failure branch above.
                    intent.putExtra("flag", webflag);
                    intent.putExtra("activityId", categoryId);
                    intent.putExtra("clickUrl",clickUrl); //缺省为某个商品链接地址
                    intent.putExtra("title","商品活动");
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Wires the views, reads the Intent extras and builds the banner before the list. getUserInfo
     * then starts the network chain that loads the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tb_category);
        LogUtils.d("","TbCategoryActivity");
        setTranslucentStatus();

        iv_back=findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                finish();
            }
        });

        et_search=findViewById(R.id.et_search);
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SearchActivity.class);
                startActivity(intent);
            }
        });

        //初始化刷新机制
        initSwipeRefreshLayout();

        Intent intent = getIntent();
        activityId = intent.getStringExtra("activityId");
        flag = intent.getStringExtra("flag");
        //如果传入了Banner图片，就显示出来
        String banner = intent.getStringExtra("banner");
        // Without a banner extra, bannerImages stays an empty list and the carousel gets no pages.
        if(banner!=null) {
            bannerImages = JSONArray.parseArray(banner, CategoryBannerDto.class);
        }
        initBanner();

        goods_list=findViewById(R.id.goods_list);
        linearLayoutManager=new LinearLayoutManager(this);
        goods_list.setLayoutManager(linearLayoutManager);
        // Paging is driven only by scroll state changes, so the first page is never extended until
        // the user scrolls.
        goods_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                //newState取值：
                // RecyclerView.SCROLL_STATE_IDLE表示RecyclerView变为静止状态（没有滚动，也没有惯性）；
                // RecyclerView.SCROLL_STATE_DRAGGING表示RecyclerView被用户拖动滚动；
                // RecyclerView.SCROLL_STATE_SETTLING表示RecyclerView依赖惯性进行的滚动
                if(newState == RecyclerView.SCROLL_STATE_IDLE){ //停止滚动
                    int lastVisibleItemPosition=linearLayoutManager.findLastVisibleItemPosition();
                    // The next page is requested only after the list comes to rest with its last
                    // item visible. For example, with 20 items loaded, position 19 being visible
                    // triggers loading the next page.
                    if(!isLoadingMore && !isAllLoad && lastVisibleItemPosition >=linearLayoutManager.getItemCount()-1) { //滚动到列表底了
                        //加载下一页
                         loadMore();
                    }
                }

            }
        });
        getUserInfo();

    }

    /**
     * An empty stored userId means not logged in, so goods are queried at once. Otherwise the
     * profile reply in handlerUserInfo calls getData.
     */
    private void getUserInfo() { // 获取用户信息
        SharedPreferences read = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
        userId=read.getString("userId", "");
        if(userId.isEmpty()) {
            //未登录直接查询商品
            getData(sort);
        } else {
            //刷新信息
            JSONObject param=new JSONObject();
            param.put("userId", userId);
            HttpUtil.doJsonPost(handlerUserInfo, "https://api.shop.example:443/queryUserInfoById/v200", param.toJSONString());
        }
    }

    /**
     * pid and level are added only when userDto was loaded, so a logged-out user's query goes
     * without them. pageNo is sent as it stands, 1 at start.
     */
    private void getData(String sort) {
        JSONObject param=new JSONObject();
        param.put("flag",flag);
        if(userDto!=null) {
            param.put("pid",userDto.getTbPid());
            param.put("level",userDto.getLevel());
        }
        param.put("activityId",activityId);
        param.put("pageNo",pageNo);
        param.put("pageSize",pageSize);
        HttpUtil.doJsonPost(handlerData, url, param.toJSONString());
    }

    /**
     * The flag is raised before the request is sent, so repeated idle scroll events cannot request
     * the same page twice. pageNo advances first: the second call sends page 2.
     */
    private void loadMore() {
        isLoadingMore=true;
        pageNo+=1;
        JSONObject param=new JSONObject();
        param.put("flag",flag);
        if(userDto!=null) {
            param.put("pid",userDto.getTbPid());
            param.put("level",userDto.getLevel());
        }
        param.put("activityId",activityId);
        param.put("pageNo",pageNo);
        param.put("pageSize",pageSize);
        HttpUtil.doJsonPost(handlerMore, url, param.toJSONString());
    }

    /**
     * Sets colours, trigger distance and size, but the layout ends up disabled, so a pull gesture
     * starts no refresh.
     */
    private void initSwipeRefreshLayout() {
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        //加载进度的圆圈的颜色
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        //触发刷新的下拉距离
        mSwipeLayout.setDistanceToTriggerSync(300);
        //加载圆圈的大小
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeLayout.setEnabled(false);
    }

    /***
     * 在进行图片切换以及点击某个图片进行跳转
     */
    private void initBanner() {
        //获取页面控件
        banner = (ConvenientBanner) findViewById(R.id.banner);
        //设置图片加载数据
        banner.setPages(new CBViewHolderCreator<CategoryBannerImageHolderView>() {
            @Override
            public CategoryBannerImageHolderView createHolder() {
                return new CategoryBannerImageHolderView();
            }
        }, bannerImages)//第一个参数为网络图片集合
                //设置两个点图片,非必须
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                //设置指示器的方向 居中对齐 ，CENTER_HORIZONTAL  居右对齐 ，ALIGN_PARENT_RIGHT
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        //设置翻页的效果
        banner.setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
        //设置点击监听事件，setOnItemClickListener
        banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes bannerImages, the same list handed to setPages.
                CategoryBannerDto banner = bannerImages.get(position);
                // A banner with a null or blank type does nothing when tapped.
                if(banner.getType()==null || banner.getType().trim().isEmpty()) return ;
                // Types ending in "2", such as "t2" or "p2", go through login and channel checks;
                // any other type opens NormalGoodsListActivity for the banner's id.
                if(banner.getType().endsWith("2")) { //跳轉到H5
                    TbCategoryActivity.this.webflag=banner.getType();
                    categoryId=banner.getBannerId();
                    TbCategoryActivity.this.clickUrl=banner.getWebUrl();
                    SharedPreferences read = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
                    read.getString("mobile", "");
                    String userId=read.getString("userId", "");
                    objectValueList.clear();
                    // With no stored userId the user is sent to sign in; the banner fields set
                    // above stay in place.
                    if(userId==null || "".equals(userId)) { //跳转到登录页面
                        Intent intent = new Intent(TbCategoryActivity.this, SigninActivity.class);
                        startActivity(intent);
                    } else { // 查询是否满足条件
                        // The lookup body carries only the user id.
                        UserDto dto=new UserDto();
                        dto.setUserId(userId);
                        HttpUtil.doJsonPost(handleUser, "https://api.shop.example:443/queryUserInfoById/v200", JSONObject.toJSONString(dto));
                    }
                } else { //a1-1
                    Intent intent = new Intent(TbCategoryActivity.this, NormalGoodsListActivity.class);
                    intent.putExtra("categoryId",banner.getBannerId()); //给指定的ID
                    startActivity(intent);
                }
            }
        });
        //自动翻页，间隔6秒
         banner.startTurning(6000);
    }

    /**
     * 根据每个用户的信息，与接入的渠道进行检查是否相匹配
     * @param dto
     * @param flag
     * @return
     */
    private boolean checkUserInfo(UserDto dto, String flag, String goodsUrl) {
        // a1/a2 need both media id and media zone id, p1/p2 the pdd pid, t1/t2 the tb pid, and
        // j1/j2 the jd pid. Any other flag passes. A null flag would throw NullPointerException
        // here, but the banner path only reaches this with a non-blank type.
        if(flag.equals("a1") || flag.equals("a2")) {
            if(dto.getMediaId()==null || dto.getMediaId().trim().isEmpty() ||
                    dto.getMediaZoneId()==null || dto.getMediaZoneId().trim().isEmpty()) return false;
        } else if(flag.equals("p1") || flag.equals("p2")) { // 2.pdd
            if(dto.getPddPid()==null || dto.getPddPid().trim().isEmpty()) return false;
        } else if(flag.equals("t1") || flag.equals("t2")) { // 1.tb
            if(dto.getTbPid()==null || dto.getTbPid().trim().isEmpty() ) return false;
        } else if(flag.equals("j1") || flag.equals("j2")) { // 3.jd
            if(dto.getJdPid()==null || dto.getJdPid().trim().isEmpty() ) return false;
        }
        return true;
    }

    /**
     * 如果openStep表明还需要绑定手机号，就直接跳转到绑定的页面上
     * @param dto
     * @return
     */
    private boolean checkOpenStep(UserDto dto) {
        // Step "1" opens BindMobileActivity and step "2" opens BindingWechatActivity, both with
        // returnFlag "GoodsDetail". Any other value, null included, lets the caller go on.
        if("1".equals(dto.getOpenStep())) {
            Intent intent=new Intent();
            intent.putExtra("returnFlag","GoodsDetail");
            intent.setClass(this, BindMobileActivity.class);
            startActivity(intent);
            return false;
        } else if("2".equals(dto.getOpenStep())) { //绑定微信页面
            Intent intent=new Intent();
            intent.putExtra("returnFlag","GoodsDetail");
            intent.setClass(this,BindingWechatActivity.class);
            startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * On API 19 only (KITKAT up to but not including KITKAT_WATCH), it sets the translucent status
     * flag. From API 21, content is drawn under a transparent status bar with light-status-bar
     * icons. API 20 gets no change.
     */
    protected void setTranslucentStatus() {
        //判断当前系统的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
