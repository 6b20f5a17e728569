/*
 * Builds the home screen: carousel, category grid, four promo sections, time-slot goods tabs and a
 * search bar, each filled by its own asynchronous POST whose reply reaches a main-thread Handler
 * as a String in msg.obj. On first start the stored user id is looked up, and every outcome of
 * that lookup ends in getData, which sends all section requests at once. The version reply chooses
 * between an update dialog and the newbie guide, and the guide leads on to the once-a-day ad
 * dialog. Carousel, promo and ad taps all pass through handleBannerClick, which stores the tap in
 * fields that later handlers read.
 */
package com.calrivan.aff;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.listener.OnPageChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.RelativeGuide;
import com.calrivan.aff.adapter.HomeGoodsRecyclerViewAdapter;
import com.calrivan.aff.adapter.HomeGoodsRecyclerViewAdapter2;
import com.calrivan.aff.adapter.MenuAdapter;
import com.calrivan.aff.adapter.MyRecyclerViewAdapter;
import com.calrivan.aff.adapter.TimeGoodsPagerAdapter;
import com.calrivan.aff.component.CustomSwipeToRefresh;
import com.calrivan.aff.dto.ActivityDto;
import com.calrivan.aff.dto.ActivityGoodsDto;
import com.calrivan.aff.dto.ActivityListDto;
import com.calrivan.aff.dto.ActivityListMoreDto;
import com.calrivan.aff.dto.GoodsDetailDto;
import com.calrivan.aff.dto.HomeImageDto;
import com.calrivan.aff.dto.HomeMenuDto;
import com.calrivan.aff.dto.NewsDto;
import com.calrivan.aff.dto.TimeActivityDto;
import com.calrivan.aff.dto.TimeGoodsDto;
import com.calrivan.aff.dto.TimeGoodsParamsDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.lazylist.ImageLoader;
import com.calrivan.aff.util.AppUpdateUtil;
import com.calrivan.aff.util.BitmapUtil;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.ToastUtil;
import com.calrivan.aff.util.Util;
import com.calrivan.aff.wxapi.BindingWechatActivity;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.OnItemClickListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as the pull-to-refresh listener for mSwipeLayout and as the item-click listener for the
 * carousel, so those widgets call onRefresh and onItemClick directly.
 */
public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        OnItemClickListener {

    private static final String TAG = HomeFragment.class.getSimpleName();

    private SimpleAdapter adapter;
    private List<Map<String, Object>> dataList;
    private List<Map<String, Object>> selectionList;
    private CustomSwipeToRefresh mSwipeLayout;
    /**
     * Message codes read by the scrolling Handler: SCROLLING_REFRESH repaints the bar colors and
     * PULL_UP requests the next page.
     */
    private final int SCROLLING_REFRESH = 100;
    private final int PULL_UP = 200;
    /**
     * Position counter for mHandler; it is taken modulo the size of mAdvertisements on each use,
     * so the pick wraps around the list.
     */
    private int mSwitcherCount = 0;
    private ConvenientBanner mCarouselBanner;

    /**
     * Message code that mHandler both handles and reposts to itself.
     */
    private final int HOME_AD_RESULT = 8;
    private List<NewsDto> mAdvertisements;

    //点击的活动的id
    private String activityId = "";
    private String clickUrl;
    private TextView tv;
    private String categoryId;
    private String webflag;
    private TextView tv_bottm_out;
    private Toolbar toolbar;
    private CoordinatorLayout coordinator_layout;
    private AppBarLayout appBarLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RecyclerView recycler_view_home2;
    private RecyclerView recycler_view_home3;
    private RecyclerView recycler_view_home4;
    private EditText et_search;
    private LinearLayout ll_tool;
    private LinearLayout rl_search,ll_search_type;
    private ImageView iv_search_type, iv_search,iv_home1;
    private LinearLayout ll_message;
    private MyGridView menuView;
    private List<HomeImageDto> homeImageDtoList;
    private String homeImageUrl;
    /**
     * Created in onCreateView; loadImageRunnable and handlerActivity each replace it with a new
     * instance before they use it.
     */
    public ImageLoader imageLoader;

    boolean flag = true;
    private String versionUrl;
    private String versionSize;
    private String versionName;
    private String versionDes;
    /**
     * Filled from the version reply; versionCode is compared with the installed value to decide
     * whether the update dialog appears.
     */
    private Integer versionCode;
    private String imgUrl;
    private String mobile;

    /**
     * Each holds the first entry of one home_N reply; the click listeners in onCreateView read
     * them and do nothing while they are still null.
     */
    ActivityDto activityDto1;
    ActivityDto activityDto2;
    private TextView tv_home4;
    private TextView tv_home4_more;
    ActivityDto activityDto3;
    ActivityDto activityDto4;
    /**
     * First entry of the ad reply; showAdDialog draws its banner and the dialog's tap handler
     * routes it like a carousel tap.
     */
    ActivityDto activityDtoAd;
    private SimpleDraweeView iv_home2;
    private SimpleDraweeView iv_home3;

    /**
     * Both heights are cached on the first non-zero read in refreshColor; zero means the view has
     * not been measured yet, so the next call reads it again.
     */
    private int mCarouselBannerHeight = 0;
    private int mToolbarHeight = 0;

    /**
     * Counts the color repaints run by the scrolling Handler; rescheduling stops once it reaches
     * 30.
     */
    private int count = 0;
    private boolean isLoading = false;
    /**
     * pageNo is the last page merged: loadMore asks for pageNo + 1, the reply handler advances it,
     * and getData resets it to 1.
     */
    private int pageNo = 1;
    private final int pageSize = 20;
    /**
     * Goods from later pages are appended to the goods list of this list's first entry; getData
     * empties it.
     */
    List<ActivityListDto> activityListDtoList = new ArrayList<>();
    private String imgId = "";
    private String imgflag = "";
    private String kuaibaoUrl = "";
    private String zhaomuUrl = "";
    private String kuaibaoActivityId = "";

    /**
     * True while the ad dialog is open, so a second ad reply does not stack another dialog on top.
     */
    private boolean isAdDialogShow = false;
    /**
     * This same list object is handed to the carousel in initHomeBanner; handlerBanner must change
     * its contents in place rather than assign a new list, or the carousel keeps showing the old
     * one.
     */
    List<ActivityDto> bannerImages = new ArrayList<>();

    // 控制onStart时是否需要刷新数据
    private boolean refreshIfNecessity = true;

    /**
     * Window status-bar settings apply to the whole activity, so they are applied again each time
     * this fragment becomes visible after being hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setTranslucentStatus();
        }
    }

    /**
     * Runs the user lookup only while refreshIfNecessity is true. It starts true and getUserInfo
     * clears it, so the first start loads the screen and later starts leave the data as it is
     * unless the flag is set again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (refreshIfNecessity) {
            getUserInfo();
        }



    }

    /**
     * 查询用户信息
     */
    private void getUserInfo() {
        // Cleared before the request goes out, so an onStart that arrives while the reply is
        // pending does not send a second lookup. An empty stored id means no signed-in user and
        // the sections load straight away without level or pid; otherwise handlerUserInfo decides.
        refreshIfNecessity = false;
        SharedPreferences spref = getActivity().getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);
        userId = spref.getString("userId", "");
        if (userId.isEmpty()) {
            getData();
        } else {
            JSONObject requestObj = new JSONObject();
            requestObj.put("userId", userId);
            HttpUtil.doJsonPost(handlerUserInfo, "https://api.shop.example:443/queryUserInfoById/v200", requestObj.toJSONString());
        }

    }

    //通过userId查询用户资料
    Handler handlerUserInfo = new Handler() {

        // Every branch ends in getData, so the home sections load once per lookup whatever the
        // reply. Only the branch with data sets userDto first, and that is what makes getData add
        // level and pid to its requests.
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                JSONObject resultJson = JSONObject.parseObject(result);
                int status = resultJson.getIntValue("status");
                // A failed lookup loads the home sections as for a signed-out user.
                if (200 != status) {
                    getData();
                    return;
                }
                JSONObject dataObj = resultJson.getJSONObject("data");
                if (dataObj != null) {
                    userDto = dataObj.toJavaObject(UserDto.class);
                    // Registers the push alias as the user's id; the callback ignores the result.
                    JPushInterface.setAlias(getActivity(), userDto.getUserId(), new TagAliasCallback() {
                        @Override
                        public void gotResult(int responseCode, String setAlias, Set<String> tag) {

                        }
                    });
                    getData();
                } else {// 清空本地用户信息
                    // A stored id with no data behind it: the whole userInfo file is cleared,
                    // including the adTimes value that getAd reads, so the ad may show again that
                    // day.
                    SharedPreferences spref = getActivity().getSharedPreferences(
                            "userInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = spref.edit();
                    editor.clear();
                    editor.commit();
                    getData();
                }
            } else {
                getData();
            }
        }
    };

    /**
     * Resets paging and sends every home request at once; replies return in any order to their own
     * handlers, and each handler fills one section only.
     */
    void getData() {
        pageNo = 1;
        refreshIfNecessity = false;
        activityListDtoList.clear();
        JSONObject requestObj = new JSONObject();
        // One request object is reused: only showPage changes between the five activity-image
        // calls, and toJSONString serializes it at each call, so each body carries its own page
        // name plus the same level and pid.
        requestObj.put("showPage", "home_banner");
        if (userDto != null) {
            requestObj.put("level", userDto.getLevel());
            requestObj.put("pid", userDto.getTbPid());
        }
        HttpUtil.doJsonPost(handlerBanner, "https://api.shop.example:443/activity/queryActivityImg/v200", requestObj.toJSONString());
        // The category grid request and the home-image request send an empty body.
        HttpUtil.doJsonPost(handlerMenu, "https://api.shop.example:443/queryHomeCategory/V200", "");
        requestObj.put("showPage", "home_1");
        HttpUtil.doJsonPost(handlerHome1, "https://api.shop.example:443/activity/queryActivityImg/v200", requestObj.toJSONString());
        requestObj.put("showPage", "home_2");
        HttpUtil.doJsonPost(handlerHome2, "https://api.shop.example:443/activity/queryActivityImg/v200", requestObj.toJSONString());
        requestObj.put("showPage", "home_3");
        HttpUtil.doJsonPost(handlerHome3, "https://api.shop.example:443/activity/queryActivityImg/v200", requestObj.toJSONString());
        requestObj.put("showPage", "home_4");
        HttpUtil.doJsonPost(handlerHome4, "https://api.shop.example:443/activity/queryActivityImg/v200", requestObj.toJSONString());
        HttpUtil.doJsonPost(handlerHomeImage, "https://api.shop.example:443/queryHomeImg/v108", "");
        HttpUtil.doJsonPost(handlerTimeActivity, "https://api.shop.example:443/getTimeActivity", "");
        // A separate object keeps the version request free of showPage, level and pid.
        JSONObject requestObj1 = new JSONObject();
        requestObj1.put("appType", "android");
        HttpUtil.doJsonPost(handlerAppVersion, "https://api.shop.example:443/getAppCurrentVersion/v105", requestObj1.toJSONString());
    }

    /**
     * Waits 3000 ms, then resends every request and hides the spinner at once, so the spinner
     * disappears when the requests are sent, not when their replies arrive.
     */
    @Override
    public void onRefresh() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
                mSwipeLayout.setRefreshing(false);
            }
        }, 3000);
    }

    View view;

    /**
     * Looks up the views and wires their listeners; request handlers reached through getData write
     * into these fields, and the fragment lifecycle runs onCreateView before onStart triggers
     * getData.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageLoader = new ImageLoader(getActivity());
        view = inflater.inflate(R.layout.fragment_home, container,
                false);
        coordinator_layout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Pull-to-refresh is enabled only with the app bar fully expanded at offset 0, so
                // the swipe gesture does not compete with collapsing the bar. Once the bar has
                // scrolled up by at least the toolbar height the toolbar gets its drawable
                // background, e.g. toolbar 56 px and offset -60 gives 60 >= 56.
                if (verticalOffset == 0) {
                    mSwipeLayout.setEnabled(true);
                } else {
                    mSwipeLayout.setEnabled(false);
                }
                //当滑到顶端出现toolbar
                if (-verticalOffset >= toolbar.getHeight()){
                    toolbar.setBackground(getResources().getDrawable(R.drawable.my_top_bg));
                } else {
                    toolbar.setBackgroundColor(0);
                }

            }
        });


        // The behavior is read inside post, after the view is attached and its CoordinatorLayout
        // params hold their behavior; a null behavior is skipped. canDrag returning true lets the
        // app bar be dragged by touch in every state.
        appBarLayout.post(new Runnable() {
            @Override
            public void run() {
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
                AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
                if (behavior != null) {
                    behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                        @Override
                        public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                            return true;
                        }
                    });
                }
            }
        });
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Styles the tab's custom view as active; a tab without a custom view yet is left
            // alone, which is why handlerTimeActivity styles the current slot itself.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View convertView = tab.getCustomView();
                if (convertView != null) {
                    LinearLayout ll_time = (LinearLayout) convertView.findViewById(R.id.ll_time);
                    TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    TextView tv_now = (TextView) convertView.findViewById(R.id.tv_now);
                    ll_time.setBackgroundResource(R.drawable.time_bg);
                    tv_time.setTextColor(Color.WHITE);
                    tv_now.setTextColor(Color.WHITE);
                }
            }

            // Undoes the active look: transparent background, black time text and gray status
            // text.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View convertView = tab.getCustomView();
                if (convertView != null) {
                    LinearLayout ll_time = (LinearLayout) convertView.findViewById(R.id.ll_time);
                    TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    TextView tv_now = (TextView) convertView.findViewById(R.id.tv_now);
                    ll_time.setBackgroundColor(Color.TRANSPARENT);
                    tv_time.setTextColor(Color.BLACK);
                    tv_now.setTextColor(Color.GRAY);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        ll_tool = (LinearLayout) view.findViewById(R.id.ll_tool);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        rl_search = (LinearLayout) view.findViewById(R.id.rl_search);
        iv_search_type = (ImageView) view.findViewById(R.id.iv_search_type);
        iv_search = (ImageView) view.findViewById(R.id.iv_search);
        ll_search_type = (LinearLayout) view.findViewById(R.id.ll_search_type);
        ll_search_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        ll_message = (LinearLayout) view.findViewById(R.id.ll_message);
        ll_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), MessageActivity.class);
                startActivity(intent);
            }
        });
        tv_bottm_out = (TextView) view.findViewById(R.id.tv_bottm_out);
        // The carousel is bound to bannerImages here, before any banner reply can arrive.
        initHomeBanner(view);
        setTranslucentStatus();

        mSwipeLayout = (CustomSwipeToRefresh) view
                .findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        // 顶部刷新的样式
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        //设置刷新图标出现的高度,可参看SwipeRefreshLayout源码
        mSwipeLayout.setDistanceToTriggerSync(200);
        //设置刷新图标样式,默认DEFAULT,也可以设置LARGE 详细可以查看SwipeRefreshLayout源码
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        et_search = (EditText) view.findViewById(R.id.et_search);
        // Tapping the search field opens SearchActivity instead of editing in place.
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(),SearchActivity.class);
                startActivity(intent);
            }
        });

        menuView = (MyGridView) view.findViewById(R.id.bottomGrid);

        String[] keyMenuList = new String[] { "img", "text"};
        int[] valueMenuIDs = new int[] { R.id.img,
                R.id.text};

        // 首页
        recycler_view_home2 = (RecyclerView) view.findViewById(R.id.recycler_view_home2);
        recycler_view_home3 = (RecyclerView) view.findViewById(R.id.recycler_view_home3);
        recycler_view_home4 = (RecyclerView) view.findViewById(R.id.recycler_view_home4);
        iv_home1 = (ImageView)view.findViewById(R.id.iv_home1);
        iv_home2 = (SimpleDraweeView) view.findViewById(R.id.iv_home2);
        iv_home3 = (SimpleDraweeView) view.findViewById(R.id.iv_home3);
        tv_home4 = (TextView) view.findViewById(R.id.tv_home4);
        tv_home4_more = (TextView) view.findViewById(R.id.tv_home4_more);

        // Each promo tap waits for its section reply to store the activity, then goes through
        // handleBannerClick like a carousel tap.
        iv_home1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activityDto1 == null){
                    return;
                }
                handleBannerClick(activityDto1.getFlag(), activityDto1.getActivityId(), activityDto1.getWebUrl());
            }
        });
        iv_home2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activityDto2 == null){
                    return;
                }
                handleBannerClick(activityDto2.getFlag(), activityDto2.getActivityId(), activityDto2.getWebUrl());
            }
        });
        iv_home3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activityDto3 == null){
                    return;
                }
                handleBannerClick(activityDto3.getFlag(), activityDto3.getActivityId(), activityDto3.getWebUrl());
            }
        });
        // Section four is opened from its more label rather than from an image.
        tv_home4_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activityDto4 == null){
                    return;
                }
                handleBannerClick(activityDto4.getFlag(), activityDto4.getActivityId(), activityDto4.getWebUrl());
            }
        });
        initView(view);
        // 2.设置布局管理器
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // Each promo grid gets its own three-column manager, because one LayoutManager cannot be
        // attached to two RecyclerViews.
        recycler_view_home2.setLayoutManager(layoutManager);

        // 2.设置布局管理器
        GridLayoutManager layoutManager3 = new GridLayoutManager(view.getContext(), 3);
        layoutManager3.setOrientation(GridLayoutManager.VERTICAL);
        recycler_view_home3.setLayoutManager(layoutManager3);


        GridLayoutManager layoutManager4 = new GridLayoutManager(view.getContext(), 3);
        layoutManager4.setOrientation(GridLayoutManager.VERTICAL);
        recycler_view_home4.setLayoutManager(layoutManager4);

        // The guide is only built here; handlerAppVersion shows it, so guideController must exist
        // before the version reply arrives.
        createGuide();

        // The clipboard is checked once each time the view is created.
        clipDialog();
        return view;
    }

    private Controller guideController;

    /**
     * Defines five guide pages in order: message button, search bar, category grid, a fixed top
     * band and a fixed bottom circle; the last two highlight screen rectangles rather than views.
     */
    private void createGuide() {
        //添加遮罩页
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // The top band spans the full width from 70 dp to 120 dp down; the bottom area covers the
        // fourth fifth of the width over the last 50 dp of the screen, e.g. a width of 1080 px
        // gives x from 648 to 864.
        int hight = dm.heightPixels;
        //顶部虚拟背景
        RectF topRectF = new RectF(0, BitmapUtil.dp2px(getContext(), 70), width, BitmapUtil.dp2px(getContext(), 120));
        //底部转圈圈背景
        RectF bottomRectF = new RectF(width / 5f * 3, hight - BitmapUtil.dp2px(getContext(), 50), width / 5f * 4, hight);

        // The label is the same string as the key handlerAppVersion reads from the NewbieGuide
        // preferences as the guide's shown count.
        guideController = NewbieGuide.with(this)
                .setLabel("guide_home")
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(ll_message, HighLight.Shape.CIRCLE,  new RelativeGuide(R.layout.guide_home_message_layout, Gravity.LEFT)))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(rl_search, HighLight.Shape.RECTANGLE,  new RelativeGuide(R.layout.guide_home_search_layout, Gravity.BOTTOM)))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(menuView, HighLight.Shape.RECTANGLE, new RelativeGuide(R.layout.guide_home_category_layout, Gravity.BOTTOM)))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(topRectF, HighLight.Shape.RECTANGLE, new RelativeGuide(R.layout.guide_home_time_tab_layout, Gravity.BOTTOM)))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(bottomRectF, HighLight.Shape.CIRCLE, new RelativeGuide(R.layout.guide_home_circle_layout, Gravity.TOP)))

                .setOnPageChangedListener(new OnPageChangedListener() {
                    @Override
                    public void onPageChanged(int page) {
                        // Page index 3 is the fourth page, the top-band one; the app bar collapses
                        // with animation while it shows, and onRemoved expands it again.
                        if (page == 3) {
                            appBarLayout.setExpanded(false, true);
                        }
                    }
                })
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onShowed(Controller controller) {

                    }

                    @Override
                    public void onRemoved(Controller controller) {
                        appBarLayout.setExpanded(true, true);

                        // guideRemoved lets only the first removal request the ad, so a guide
                        // removed again later in this fragment does not repeat it.
                        if (!guideRemoved) {
                            getAd();
                        }

                        guideRemoved = true;
                    }
                })
                .build();
    }

    /**
     * False until the guide has been removed once.
     */
    private boolean guideRemoved;

    /**
     * Requests the ad at most once per day: showAdDialog stores today's MMdd string as adTimes,
     * and if the stored value equals today's string the request is skipped, so any later call on
     * the day the dialog appeared returns here.
     */
    private void getAd() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
        SharedPreferences spref = getActivity().getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);
        if (spref != null) {
            String saveDate = spref.getString("adTimes", "");
            if (saveDate != null && sdf.format(new Date()).equals(saveDate)) {
                return;
            }
        }

        JSONObject requestObj = new JSONObject();
        // The ad request carries no level or pid, unlike the home sections.
        requestObj.put("showPage", "ad");
        HttpUtil.doJsonPost(handlerAd, "https://api.shop.example:443/activity/queryActivityImg/v200", requestObj.toJSONString());

    }

    Handler handlerAppVersion = new Handler() {

        // Version fields are read at the top level, with no status check. The update dialog and
        // the guide exclude each other: a newer server versionCode shows the update dialog,
        // otherwise the guide is shown and, when the stored shown count is above zero, the ad is
        // requested at once instead of waiting for the guide's first removal.
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                JSONObject resultJson = JSONObject.parseObject(result);
                // Integer.parseInt throws NumberFormatException on a missing or non-numeric
                // versionCode, and this line sits outside the try below.
                versionCode = Integer.parseInt(resultJson
                        .getString("versionCode"));
                versionName = resultJson.getString("versionName");
                versionDes = resultJson.getString("versionDes");
                versionUrl = resultJson.getString("versionUrl");
                versionSize = resultJson.getString("versionSize");
                imgUrl = resultJson.getString("imgUrl");



                boolean isShow = false;
                // An exception thrown before isShow is set, such as a null installed value on
                // unboxing, leaves isShow false and falls through to the guide.
                try {
                    Integer versionCodeNew = AppUpdateUtil
                            .getVersionName(getActivity());
                    if (versionCode > versionCodeNew) {
                        isShow = true;
                        AppUpdateUtil.showUpdateDialog(getActivity(),
                                versionUrl, versionName, versionSize, versionDes,
                                imgUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!isShow) {
                    //如果不是更新则显示引导页

                    SharedPreferences spref = getContext().getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
                    int guideShowCount = spref.getInt("guide_home", 0);

                    // show is called whatever the count; getAd is called here only when the count
                    // is positive, since with a zero count the guide's first removal calls it
                    // instead.
                    if (guideController != null) {
                        guideController.show();
                    }

                    if (guideShowCount > 0) {
                        getAd();
                    }
                }
            }
        }
    };

    Handler handlerAd = new Handler() {

        // Uses only the first ad entry. The dialog is skipped while another ad dialog or the
        // app-wide clipboard dialog is open, so the two popups do not stack; a skipped ad is not
        // retried by this handler.
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                JSONObject resultJson = JSONObject.parseObject(result);
                int status = resultJson.getIntValue("status");
                if (200 != status) {
                    return;
                }
                List<ActivityDto> activityDtoList = resultJson.getJSONArray(
                        "data").toJavaList(ActivityDto.class);
                if (activityDtoList != null && activityDtoList.size() > 0) {
                    activityDtoAd = activityDtoList.get(0);
                } else {
                    return;
                }
                if (activityDtoAd == null){
                    return;
                }

                if (!isAdDialogShow && !MyApplication.isClipboardDialogShow) {
                    showAdDialog();
                }
            }
        }
    };

    Handler handlerHomeImage = new Handler() {

        // This reply is a bare JSON array with no status envelope. The first entry whose imgId is
        // a1008 supplies the URL and its bitmap is fetched on a new thread, since getBitmap
        // fetches from the network and Android forbids network work on the main thread. With no
        // match the grid background stays as it is.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            JSONArray jsonArray = JSONArray.parseArray(result);
            if (jsonArray == null) {
                return;
            }
            homeImageDtoList = jsonArray.toJavaList(HomeImageDto.class);
            if (homeImageDtoList == null || homeImageDtoList.size() <= 0) {
                return;
            }
            for (int i=0;i<homeImageDtoList.size();i++){
                if ("a1008".equals(homeImageDtoList.get(i).getImgId())){
                    homeImageUrl = homeImageDtoList.get(i).getImgUrl();
                    Log.d(TAG, "freshHomeImage find url=" + homeImageUrl);
                    Thread t1 = new Thread(loadImageRunnable);
                    t1.start();
                    return;
                }
            }
        }

    };
    /**
     * Runs on the worker thread and passes its result back through freshImageHandler, because
     * views may only be changed on the main thread; msg.obj stays null when no bitmap was loaded,
     * which tells the handler to use the fallback color.
     */
    private Runnable loadImageRunnable = new Runnable() {
        @Override
        public void run() {
            imageLoader = new ImageLoader(getActivity());
            //从网络获取图片
            Bitmap mBitmap = imageLoader.getBitmap(homeImageUrl);

            Message msg = freshImageHandler.obtainMessage();
            msg.what = 1;

            if (mBitmap != null) {
                msg.obj = new BitmapDrawable(mBitmap);
            }
            //将图片的bitmap对象发送给主线程
            freshImageHandler.sendMessage(msg);
        }
    };

    /**
     * what == 1 marks an image result. The fallback color needs getResources, which needs the
     * fragment attached, hence the isAdded check; setting a ready drawable needs no resources.
     */
    Handler freshImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if(msg.what==1){
                if (msg.obj != null) {
                    menuView.setBackground((Drawable)msg.obj);
                } else {
                    if (isAdded()){
                        menuView.setBackgroundColor(getResources().getColor(R.color.topbar_color_txt));
                    }
                }
            }
        }
    };

    Handler handlerMenu = new Handler() {

        // Binds the category grid to the data array as given; a null reply or a non-200 status
        // leaves the previous grid in place.
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result == null) {
                return;
            }
            JSONObject resultJson = JSONObject.parseObject(result);
            int status = resultJson.getIntValue("status");
            if (200 != status) {
                return;
            }
            List<HomeMenuDto> homeMenuDtoList = resultJson.getJSONArray(
                    "data").toJavaList(HomeMenuDto.class);
            MenuAdapter adapter = new MenuAdapter(getActivity(), homeMenuDtoList);
            menuView.setAdapter(adapter);
        }
    };

    Handler handlerHome1 = new Handler() {

        // Keeps the first entry of the home_1 reply and loads its banner into iv_home1 through
        // ImageLoader; an empty data array keeps the previous activityDto1.
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                JSONObject resultJson = JSONObject.parseObject(result);
                int status = resultJson.getIntValue("status");
                if (200 != status) {
                    return;
                }

                List<ActivityDto> activituDtoList = resultJson.getJSONArray(
                        "data").toJavaList(ActivityDto.class);
                if (activituDtoList != null && activituDtoList.size() > 0) {
                    activityDto1 = activituDtoList.get(0);
                } else {
                    return;
                }
                if (activityDto1 == null){
                    return;
                }
                String bannerUrl = activityDto1.getBannerUrl();
                imageLoader.DisplayImage(bannerUrl, getActivity(), iv_home1);
            }
        }
    };

    Handler handlerHome2 = new Handler() {

        // Same first-entry rule as section one; the image loads into the drawee view by URI, and
        // the goods grid is replaced only when the entry carries a goods list.
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                JSONObject resultJson = JSONObject.parseObject(result);
                int status = resultJson.getIntValue("status");
                if (200 != status) {
                    return;
                }

                List<ActivityDto> activituDtoList = resultJson.getJSONArray(
                        "data").toJavaList(ActivityDto.class);
                if (activituDtoList != null && activituDtoList.size() > 0) {
                    activityDto2 = activituDtoList.get(0);
                } else {
                    return;
                }
                if (activityDto2 == null){
                    return;
                }
                String bannerUrl = activityDto2.getBannerUrl();
                iv_home2.setImageURI(bannerUrl);

                List<TimeGoodsDto> goodsList = activityDto2.getHomeGoodsDtoList();
                if (goodsList == null){
                    return;
                }
                // 1.设置适配器
                HomeGoodsRecyclerViewAdapter adapter = new HomeGoodsRecyclerViewAdapter(getActivity(), goodsList);
                recycler_view_home2.setAdapter(adapter);
            }
        }
    };

    Handler handlerHome3 = new Handler() {

        // Mirrors handlerHome2 for section three, writing activityDto3, iv_home3 and
        // recycler_view_home3.
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                JSONObject resultJson = JSONObject.parseObject(result);
                int status = resultJson.getIntValue("status");
                if (200 != status) {
                    return;
                }

                List<ActivityDto> activituDtoList = resultJson.getJSONArray(
                        "data").toJavaList(ActivityDto.class);
                if (activituDtoList != null && activituDtoList.size() > 0) {
                    activityDto3 = activituDtoList.get(0);
                } else {
                    return;
                }
                if (activityDto3 == null){
                    return;
                }
                String bannerUrl = activityDto3.getBannerUrl();
                iv_home3.setImageURI(bannerUrl);

                List<TimeGoodsDto> goodsList = activityDto3.getHomeGoodsDtoList();
                if (goodsList == null){
                    return;
                }
                // 1.设置适配器
                HomeGoodsRecyclerViewAdapter adapter = new HomeGoodsRecyclerViewAdapter(getActivity(), goodsList);
                recycler_view_home3.setAdapter(adapter);
            }
        }
    };
    Handler handlerHome4 = new Handler() {

        // Section four shows the entry's title instead of an image and uses the second goods
        // adapter for its grid.
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                JSONObject resultJson = JSONObject.parseObject(result);
                int status = resultJson.getIntValue("status");
                if (200 != status) {
                    return;
                }

                List<ActivityDto> activituDtoList = resultJson.getJSONArray(
                        "data").toJavaList(ActivityDto.class);
                if (activituDtoList != null && activituDtoList.size() > 0) {
                    activityDto4 = activituDtoList.get(0);
                } else {
                    return;
                }
                if (activityDto4 == null){
                    return;
                }
                String title = activityDto4.getTitle();
                tv_home4.setText(title);

                List<TimeGoodsDto> goodsList = activityDto4.getHomeGoodsDtoList();
                if (goodsList == null){
                    return;
                }
                // 1.设置适配器
                HomeGoodsRecyclerViewAdapter2 adapter = new HomeGoodsRecyclerViewAdapter2(getActivity(), goodsList);
                recycler_view_home4.setAdapter(adapter);
            }
        }
    };

    /**
     * Rotates through mAdvertisements: each HOME_AD_RESULT message picks index mSwitcherCount
     * modulo the list size, then posts the next one 8000 ms later, so once started it keeps
     * running. With 3 entries and mSwitcherCount 4 the pick is index 1. The list must be non-null
     * and non-empty, or the lookup throws.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HOME_AD_RESULT) {
                @SuppressWarnings("unused")
                NewsDto news = mAdvertisements.get(mSwitcherCount
                        % mAdvertisements.size());

                mSwitcherCount++;
                mHandler.sendEmptyMessageDelayed(HOME_AD_RESULT, 8000);
            }
        }
    };

    Handler handlerBanner = new Handler() {

        // On status 200 refills the carousel's list in place and tells the carousel to redraw; any
        // other status keeps the current items.
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                JSONObject resultJson = JSONObject.parseObject(result);
                int status = resultJson.getIntValue("status");
                if (200 == status) {
                    JSONArray jsonArray = JSONArray.parseArray(resultJson.getString("data"));
                    List<ActivityDto> activityDtoList = jsonArray.toJavaList(ActivityDto.class);
                    bannerImages.clear();
                    bannerImages.addAll(activityDtoList);
                    mCarouselBanner.notifyDataSetChanged();
                }
            }
        }
    };

    Handler handlerActivity = new Handler() {

        // Reads imgUrl and activityList at the top level of the reply, with no status check, and
        // shows them in iv_home2 and recycler_view_home2 through MyRecyclerViewAdapter.
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            imageLoader = new ImageLoader(getActivity());
            if (result != null) {
                JSONObject resultJson = JSONObject.parseObject(result);
                String imgUrl = resultJson.getString("imgUrl");
                JSONArray jsonArray = JSONArray.parseArray(resultJson.getString("activityList"));
                imageLoader.DisplayImage(imgUrl, getActivity(), iv_home2);
                List<ActivityDto> activityDtoList = jsonArray.toJavaList(ActivityDto.class);
                // 1.设置适配器
                MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(getActivity(), activityDtoList);
                recycler_view_home2.setAdapter(adapter);
            }
        }
    };

    Handler handlerTimeActivity = new Handler() {

        // Builds one HomeTimeGoodsFragment and one tab per time slot. The started argument is true
        // for every current slot and for all slots before the first current one, false for the
        // rest: slots past, past, now, later give true, true, true, false, and with no current
        // slot every one is true.
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                List<Fragment> mFragmentList = new ArrayList<>();

                JSONObject resultJson = JSONObject.parseObject(result);
                int status = resultJson.getIntValue("status");
                if (200 == status) {
                    JSONArray jsonArray = JSONArray.parseArray(resultJson.getString("data"));
                    List<TimeActivityDto> timeActivityDtoList = jsonArray.toJavaList(TimeActivityDto.class);

                    boolean isStarted = false;
                    for (int i = 0; i < timeActivityDtoList.size(); ++i){
                        TimeActivityDto timeActivityDto = timeActivityDtoList.get(i);
                        HomeTimeGoodsFragment fragment = new HomeTimeGoodsFragment();
                        TimeGoodsParamsDto timeGoodsParamsDto = new TimeGoodsParamsDto();
                        timeGoodsParamsDto.setActivityId(timeActivityDto.getActivityId());
                        timeGoodsParamsDto.setType(timeActivityDto.getType());
                        if (userDto != null) {
                            // level is sent as an int, so a non-numeric level throws
                            // NumberFormatException here.
                            timeGoodsParamsDto.setLevel(Integer.parseInt(userDto.getLevel()));
                            timeGoodsParamsDto.setPid(userDto.getTbPid());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("params", JSONObject.toJSONString(timeGoodsParamsDto));
                        //设置是否要开始获取数据
                        if (timeActivityDto.isNow()){
                            bundle.putBoolean("started", true);
                            isStarted = true;
                        } else {
                            if (isStarted) {
                                bundle.putBoolean("started", false);
                            } else {
                                bundle.putBoolean("started", true);
                            }
                        }
                        fragment.setArguments(bundle);
                        mFragmentList.add(fragment);
                    }

                    // 1.设置适配器
                    TimeGoodsPagerAdapter adapter = new TimeGoodsPagerAdapter(getChildFragmentManager());
                    adapter.setFragmentList(mFragmentList);
                    adapter.setTimeActivityDtoList(timeActivityDtoList);
                    viewPager.setAdapter(adapter);
                    // setupWithViewPager rebuilds the tabs from the adapter, so it must run before
                    // the custom views below are attached; afterwards getTabAt(i) matches list
                    // index i.
                    tabLayout.setupWithViewPager(viewPager);

                    // isFirst turns true at the current slot: slots before it get the
                    // already-started label, the current one the in-progress label and active
                    // styling, and slots after it the upcoming label.
                    boolean isFirst = false;
                    for (int i = 0; i < timeActivityDtoList.size(); i++){
                        TimeActivityDto timeActivityDto = timeActivityDtoList.get(i);

                        TabLayout.Tab tabAt = tabLayout.getTabAt(i);

                        View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.home_time_item, null);
                        LinearLayout ll_time = (LinearLayout)convertView.findViewById(R.id.ll_time);
                        TextView tv_time = (TextView)convertView.findViewById(R.id.tv_time);
                        tv_time.setText(timeActivityDto.getTime());
                        TextView tv_now = (TextView)convertView.findViewById(R.id.tv_now);
                        if (timeActivityDto.isNow()){
                            tv_now.setText("抢购中");
                            isFirst = true;

                            ll_time.setBackgroundResource(R.drawable.time_bg);
                            tv_time.setTextColor(Color.WHITE);
                            tv_now.setTextColor(Color.WHITE);

                            // select runs before setCustomView, so the selection listener finds no
                            // custom view yet; the styling just above gives the current tab its
                            // active look instead.
                            tabAt.select();
                        } else if (isFirst){
                            tv_now.setText("即将开场");
                        } else {
                            tv_now.setText("已开抢");
                        }
                        tabAt.setCustomView(convertView);
                    }

                }
            }
        }

    };

    /**
     * Holds the category id of the tap being resolved; handleBannerClick clears it and handleUser
     * adds one id, so each request carries one id.
     */
    private List<String> objectValueList= new ArrayList<String>();
    /**
     * Rebuilt by handleUser for each click-url request.
     */
    private GoodsDetailDto dto = new GoodsDetailDto();
    Handler handleUser = new Handler() {

        // Resolves a tap whose flag ends in 2 for a signed-in user: an unfinished open step
        // redirects and stops, a missing pid for the tapped flag opens TabbaoBingActivity with a
        // toast, and otherwise the user's media and pid fields plus the stored categoryId and
        // webflag are posted to the click-url endpoint.
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result == null) {
                return;
            }
            JSONObject resultJson = JSONObject.parseObject(result);
            int status = resultJson.getIntValue("status");
            if(200 != status){
                return;
            }
            // This local userDto shadows the field, so the fragment's stored user is not changed
            // by this reply.
            UserDto userDto = resultJson.getJSONObject("data").toJavaObject(UserDto.class);
            //判断指向步骤是否到达个人中心
            if(!checkOpenStep(userDto)){
                return;
            }
            boolean isBinding = checkUserInfo(userDto, webflag, "");
            if (!isBinding) {
                Intent intent = new Intent(getActivity(), TabbaoBingActivity.class);
                getActivity().startActivity(intent);
                Toast.makeText(getActivity(), "请进行淘宝渠道认证", Toast.LENGTH_SHORT).show();

            } else {// 查询活动对应的链接，然后跳转到该链接上
                dto = new GoodsDetailDto();
                dto.setMediaId(userDto.getMediaId());
                dto.setMediaZoneId(userDto.getMediaZoneId());
                dto.setPddPid(userDto.getPddPid());
                dto.setTbPid(userDto.getTbPid());
                dto.setJdPid(userDto.getJdPid());
                objectValueList.add(categoryId);
                dto.setObjectValueList(objectValueList);
                dto.setFlag(webflag);
                HttpUtil.doJsonPost(handlerActivityUrl,
                        "https://api.shop.example:443/clickUrl/queryActiveClickUrl/v200",
                        JSONObject.toJSONString(dto));
            }


        }
    };

    Handler handlerActivityUrl = new Handler() {

        // The data field is itself a JSON string, parsed a second time to read link. Only the t2
        // flag opens that link through AlibcTrade, natively with the H5 page as fallback when the
        // native open fails; every other flag opens WebActivity, which receives the tapped item's
        // flag, id and clickUrl rather than the link returned here.
        @Override
        public void handleMessage(Message msg) {
            String result = (String)msg.obj;
            if (result == null) {
                return;
            }
            JSONObject resultJson = JSONObject.parseObject(result);
            int status = resultJson.getIntValue("status");
            if(200 != status){
                return;
            }
            String info = resultJson.getString("data");
            JSONObject jsonObject = JSONObject.parseObject(info);
            if (jsonObject == null){
                return;
            }
            String activityUrl = jsonObject.getString("link");

            if ("t2".equals(webflag)){
                AlibcDetailPage alibcBasePage = new AlibcDetailPage(activityUrl);
                AlibcShowParams alibcShowParams = new AlibcShowParams();
                // 设置页面打开方式
                alibcShowParams.setOpenType(OpenType.Native);
                alibcShowParams.setClientType("taobao");
                alibcShowParams.setBackUrl("alisdk://");
                alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
                AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
                alibcTaokeParams.setPid("YOUR_TAOBAO_PID");
                Map<String, String> trackParam = new HashMap<>();
                AlibcTrade.openByUrl(getActivity(), "", activityUrl, null, new WebViewClient(), new WebChromeClient(), alibcShowParams, alibcTaokeParams, trackParam, new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(AlibcTradeResult tradeResult) {
                        AlibcLogger.i("TAG", "request success");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        AlibcLogger.e("TAG", "code=" + code + ", msg=" + msg);
                        // Only failure code -1 falls back to WebActivity with the same extras as
                        // the non-t2 path; other codes are only logged. The context comes from the
                        // fragment's root view, which onCreateView sets.
                        if (-1 == code) {
                            Intent intent = new Intent(view.getContext(), WebActivity.class);
                            intent.putExtra("flag", webflag);
                            intent.putExtra("activityId", categoryId);
                            intent.putExtra("clickUrl", clickUrl);
                            intent.putExtra("title", "商品活动");
                            view.getContext().startActivity(intent);
                        }
                    }
                });



            } else {
                Intent intent = new Intent(view.getContext(), WebActivity.class);
                intent.putExtra("flag", webflag);
                intent.putExtra("activityId", categoryId);
                intent.putExtra("clickUrl", clickUrl);
                intent.putExtra("title", "商品活动");
                view.getContext().startActivity(intent);
            }
        }
    };

    private void initView(View view) {
    }

    /**
     * position indexes bannerImages, the list the carousel was given, so it matches the item
     * drawn.
     */
    @Override
    public void onItemClick(int position) {
        ActivityDto activityDto = bannerImages.get(position);
        handleBannerClick(activityDto.getFlag(), activityDto.getActivityId(), activityDto.getWebUrl());
    }

    private String userId;
    /**
     * Set from the lookup reply in handlerUserInfo; while it is null, section requests go without
     * level and pid, and time-slot fragments get neither.
     */
    private UserDto userDto;
    /**
     * Offers the app-wide clipboard dialog for plain text whose first item is longer than 5 and
     * shorter than 100 characters and is not accepted by Util.isNumber. The length is measured on
     * the untrimmed text, so a 5-character clip is skipped and so is a 100-character one.
     */
    public void clipDialog(){
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        // A missing clip or a non-plain-text clip ends the check before getPrimaryClip is read.
        if(!cmb.hasPrimaryClip()){
            return;
        }
        if (!(cmb.getPrimaryClipDescription().hasMimeType
                (ClipDescription.MIMETYPE_TEXT_PLAIN))){ //此处是TEXT文本信息
            return;
        }
        ClipData cdText = cmb.getPrimaryClip();
        ClipData.Item item = cdText.getItemAt(0);

        // This compares the trimmed item text, the form in which the app's own copies store
        // MyApplication.fromLocalCopyContent, so those copies are skipped.
        String clipboardContent = String.valueOf(item.getText()).trim();

        if (clipboardContent.equals(MyApplication.fromLocalCopyContent)) {
            return;
        }

        if (item.getText() != null && item.getText().toString().length() > 5 && item.getText().toString().length() < 100){
            //识别是否是数字
            if (Util.isNumber(item.getText().toString())){
                return;
            }
            ((MyApplication)getActivity().getApplication()).showClipboardDialog(item.getText().toString());
        }



    }

    /**
     * Only API 19, from KITKAT up to before KITKAT_WATCH, gets the translucent-status flag; API 21
     * and up lay content under the status bar and make it transparent; API 20 gets neither.
     */
    protected void setTranslucentStatus() {
        //第一个if是给4.4版本处理的，使状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上需要清除和添加相关的属性才能改变
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Binds the carousel to bannerImages, so later banner replies only refill that list; each page
     * view comes from LocalImageHolderView, pages turn every 6000 ms, and taps come back to
     * onItemClick.
     */
    private void initHomeBanner(View view) {
        mCarouselBanner = (ConvenientBanner) view.findViewById(R.id.carousel_banner);
        //设置轮播图
        mCarouselBanner.setPages(
                new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        return new LocalImageHolderView();
                    }
                }, bannerImages);
        int[] indicatorIds = new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused};
        mCarouselBanner.setPageIndicator(indicatorIds);
        //设置指示器的方向
        mCarouselBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        mCarouselBanner.setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
        mCarouselBanner.setOnItemClickListener(this);
        mCarouselBanner.startTurning(6000);
    }

    /**
     * Shared entry for carousel, promo and ad taps; a null or blank flag does nothing. Flag, id
     * and URL are stored in fields before any request because the handlers read them later, so a
     * second tap before the reply overwrites them. Flags ending in 2, such as t2, go through the
     * user lookup; any other flag, such as t1, opens NormalGoodsListActivity with the id as
     * categoryId.
     */
    private void handleBannerClick(String flag, String activityId, String clickUrl) {
        if (flag == null || flag.trim().isEmpty()) {
            return;
        }
        webflag = flag;
        categoryId = activityId;
        this.clickUrl = clickUrl;
        if (webflag.endsWith("2")) {
            SharedPreferences spref = getActivity().getSharedPreferences("userInfo",
                    Context.MODE_PRIVATE);
            String mobile = spref.getString("mobile", "");
            String userId = spref.getString("userId", "");
            objectValueList.clear();
            // Without a stored user id the tap opens SigninActivity instead of the lookup.
            if (!"".equals(userId) && userId != null) {
                UserDto userDto = new UserDto();
                userDto.setUserId(userId);
                HttpUtil.doJsonPost(handleUser, "https://api.shop.example:443/queryUserInfoById/v200", JSONObject.toJSONString(userDto));
            } else {
                Intent intent = new Intent(view.getContext(),SigninActivity.class);
                view.getContext().startActivity(intent);
            }

        } else {
            Intent intent = new Intent(view.getContext(), NormalGoodsListActivity.class);
            intent.putExtra("categoryId", activityId);
            view.getContext().startActivity(intent);
        }
    }
    /**
     * 判断指向步骤是否到达个人中心
     */
    private boolean checkOpenStep(UserDto dto) {
        // Returns false after starting the screen for an unfinished open step: 1 goes to
        // SigninActivity and 2 to BindingWechatActivity, both with returnFlag GoodsDetail. Any
        // other value, null included, returns true.
        if ("1".equals(dto.getOpenStep())) {
            Intent intent = new Intent();
            intent.putExtra("returnFlag", "GoodsDetail");
            intent.setClass(getActivity(), SigninActivity.class);
            getActivity().startActivity(intent);
            return false;
        }
        if ("2".equals(dto.getOpenStep())) {
            Intent intent = new Intent();
            intent.putExtra("returnFlag", "GoodsDetail");
            intent.setClass(getActivity(), BindingWechatActivity.class);
            getActivity().startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * 判断用户信息是否完整
     *
     * @param dto
     *            用户信息
     */
    private boolean checkUserInfo(UserDto dto, String flag, String supply) {
        // The flag pair picks the required fields: a1/a2 need media id and media zone id, p1/p2
        // PddPid, t1/t2 TbPid, j1/j2 JdPid; a null or blank field fails, and any other flag
        // passes. flag must be non-null, which handleBannerClick ensures before webflag reaches
        // here.
        if (flag.equals("a1") || flag.equals("a2")) {
            // 媒体id 或 媒体位
            if (dto.getMediaId() == null
                    || dto.getMediaId().trim().isEmpty()
                    || dto.getMediaZoneId() == null
                    || dto.getMediaZoneId().trim().isEmpty()) {
                return false;
            }
            return true;
        }
        if (flag.equals("p1") || flag.equals("p2")) {
            // 拼多多pid
            if (dto.getPddPid() == null || dto.getPddPid().trim().isEmpty()) {
                return false;
            }
            return true;
        }
        if (flag.equals("t1") || flag.equals("t2")) {
            // 淘宝pid
            if (dto.getTbPid() == null || dto.getTbPid().trim().isEmpty()) {
                return false;
            }
            return true;
        }
        if (flag.equals("j1") || flag.equals("j2")) {
            if (dto.getJdPid() == null || dto.getJdPid().trim().isEmpty()) {
                return false;
            }
            return true;
        }
        return true;
    }


    /**
     * Writes today's MMdd to adTimes before showing, so getAd skips the request for the rest of
     * the day even if the dialog is never tapped. setCancelable(false) blocks back and outside
     * touches; only the image or the close button cancels it, and both clear isAdDialogShow.
     */
    private void showAdDialog(){

        SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        editor.putString("adTimes", sdf.format(new Date()));
        editor.commit();

        isAdDialogShow = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View layout = layoutInflater.inflate(R.layout.dialog_ad, null);
        SimpleDraweeView iv_bg = (SimpleDraweeView) layout.findViewById(R.id.iv_bg);
        ImageView iv_close = (ImageView) layout.findViewById(R.id.iv_close);
        iv_bg.setImageURI(activityDtoAd.getBannerUrl());

        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // setContentView on the window after show replaces the content the AlertDialog installs
        // while showing, leaving only the ad layout on a transparent background.
        alertDialog.show();
        alertDialog.getWindow().setContentView(layout);

        iv_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                isAdDialogShow = false;

                // Cancels first, then routes the ad like a banner tap.
                handleBannerClick(activityDtoAd.getFlag(), activityDtoAd.getActivityId(), activityDtoAd.getWebUrl());
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                isAdDialogShow = false;
            }
        });

    }

    /**
     * Derives a fade ratio from how far the category grid has risen past the carousel: left is the
     * carousel height minus the grid's screen y. Above the toolbar height is fully opaque, below
     * 20 px fully clear, otherwise left over toolbar height; e.g. carousel 500, grid at y 420 and
     * toolbar 160 give left 80 and ratio 0.5.
     */
    private void refreshColor() {
        if (mCarouselBannerHeight == 0) {
            mCarouselBannerHeight = mCarouselBanner.getHeight();
        }
        if (mToolbarHeight == 0) {
            mToolbarHeight = toolbar.getHeight();
        }
        int[] location = new int[2];
        menuView.getLocationOnScreen(location);

        int left = mCarouselBannerHeight - location[1];
        Log.d(TAG, "mToolbarHeight  " + mToolbarHeight + "  Y   " + location[1] + "  left " + (mCarouselBannerHeight - location[1]));

        if (left > mToolbarHeight) {
            //向上滑动出现了全白色
            setFullChange();

        } else if (left < 20) {
            //向下拖动导致的全透明
            setNoChange();

        } else {
            //滑动过中
            setChanging((float)left / mToolbarHeight);
        }
    }

    //滑动过中
    private void setChanging(float ratio) {


        // Applies one ratio to toolbar, search border, hint and status bar so they fade together,
        // with the dark search icon and the search-type icon visible.
        Log.d(TAG, "setHalfChange  " + ratio);

        setToolbarBackground(ratio);
        setShapeColor(ratio);
        setEditTextHintColor(ratio);
        setStatusBarColor(ratio);
        iv_search.setImageResource(R.mipmap.search);
        iv_search_type.setVisibility(View.VISIBLE);
    }

    //滑动过后完全不透明
    private void setFullChange() {

        // Fully opaque end state: ratio 1 everywhere and the search-type icon hidden.
        Log.d(TAG, "setFullChange");

        setToolbarBackground(1);
        setShapeColor(1);
        setEditTextHintColor(1);
        setStatusBarColor(1);
        iv_search.setImageResource(R.mipmap.search);
        iv_search_type.setVisibility(View.GONE);
    }

    //向下拉动全部为透明
    private void setNoChange() {
        // Fully clear end state: ratio 0 everywhere, the white search icon and the search-type
        // icon visible.
        Log.d(TAG, "setNoChange");

        setToolbarBackground(0);
        setShapeColor(0);
        setEditTextHintColor(0);
        setStatusBarColor(0);
        iv_search.setImageResource(R.mipmap.search_white);
        iv_search_type.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the search box a 1 px black border whose alpha steps with ratio in bands of 0.1, e.g.
     * 0.55 falls in the 0.5 band; below 0.1 the border turns white. The search box background must
     * be a GradientDrawable or the cast throws.
     */
    private void setShapeColor(float ratio) {

        GradientDrawable drawable = (GradientDrawable) rl_search.getBackground();
        if (ratio >= 0.9) {
            //透明度90%
            drawable.setStroke(1, Color.parseColor("#FF000000"));
        } else if (ratio >= 0.8) {
            //透明度80%
            drawable.setStroke(1, Color.parseColor("#E5000000"));

        } else if (ratio >= 0.7) {
            //透明度70%
            drawable.setStroke(1, Color.parseColor("#CC000000"));
        }else if (ratio >= 0.6) {
            //透明度60%
            drawable.setStroke(1, Color.parseColor("#B2000000"));
        }else if (ratio >= 0.5) {
            //透明度50%
            drawable.setStroke(1, Color.parseColor("#7F000000"));
        }else if (ratio >= 0.4) {
            //透明度40%
            drawable.setStroke(1, Color.parseColor("#66000000"));
        }else if (ratio >= 0.3) {
            //透明度30%
            drawable.setStroke(1, Color.parseColor("#4C000000"));
        }else if (ratio >= 0.2) {
            //透明度20%
            drawable.setStroke(1, Color.parseColor("#33000000"));
        }else if (ratio >= 0.1) {
            //透明度10%
            drawable.setStroke(1, Color.parseColor("#19000000"));
        }else if (ratio < 0.1) {
            //透明度0
            drawable.setStroke(1, Color.parseColor("#FFFFFFFF"));
        } else {
            drawable.setStroke(1, 0);
        }
    }

    /**
     * Same bands for the hint color: dark gray from 0.7 up, black with stepped alpha below that,
     * and white under 0.1.
     */
    private void setEditTextHintColor(float ratio) {
        int color = 0;

        if (ratio >= 0.9) {
            //透明度90%
            color = Color.DKGRAY;
        } else if (ratio >= 0.8) {
            //透明度80%
            color = Color.DKGRAY;

        } else if (ratio >= 0.7) {
            //透明度70%
            color = Color.DKGRAY;
        }else if (ratio >= 0.6) {
            //透明度60%
            color = Color.parseColor("#B2000000");
        }else if (ratio >= 0.5) {
            //透明度50%
            color = Color.parseColor("#7F000000");
        }else if (ratio >= 0.4) {
            //透明度40%
            color = Color.parseColor("#66000000");
        }else if (ratio >= 0.3) {
            //透明度30%
            color = Color.parseColor("#4C000000");
        }else if (ratio >= 0.2) {
            //透明度20%
            color = Color.parseColor("#33000000");
        }else if (ratio >= 0.1) {
            //透明度10%
            color = Color.parseColor("#19000000");
        }else if (ratio < 0.1) {
            //透明度0
            color = Color.parseColor("#FFFFFFFF");
        }

        et_search.setHintTextColor(color);

    }

    /**
     * White toolbar background with alpha stepped by the same bands, fully clear below 0.1 and
     * opaque from 0.9.
     */
    private void setToolbarBackground(float ratio) {

        int colorStr = 0;

        if (ratio >= 0.9) {
            //透明度90%
            colorStr = Color.parseColor("#FFFFFFFF");
        } else if (ratio >= 0.8) {
            //透明度80%
            colorStr = Color.parseColor("#E5FFFFFF");

        } else if (ratio >= 0.7) {
            //透明度70%
            colorStr = Color.parseColor("#CCFFFFFF");
        }else if (ratio >= 0.6) {
            //透明度60%
            colorStr = Color.parseColor("#B2FFFFFF");
        }else if (ratio >= 0.5) {
            //透明度50%
            colorStr = Color.parseColor("#7FFFFFFF");
        }else if (ratio >= 0.4) {
            //透明度40%
            colorStr = Color.parseColor("#66FFFFFF");
        }else if (ratio >= 0.3) {
            //透明度30%
            colorStr = Color.parseColor("#4CFFFFFF");
        }else if (ratio >= 0.2) {
            //透明度20%
            colorStr = Color.parseColor("#33FFFFFF");
        }else if (ratio >= 0.1) {
            //透明度10%
            colorStr = Color.parseColor("#19FFFFFF");
        }else if (ratio < 0.1) {
            //透明度0
            colorStr = Color.parseColor("#00FFFFFF");
        }




        toolbar.setBackgroundColor(colorStr);
    }

    /**
     * Black status-bar tint whose alpha rises with the ratio but stays translucent even in the top
     * band; Window.setStatusBarColor exists from API 21.
     */
    private void setStatusBarColor(float ratio) {

        int colorStr = 0;

        if (ratio >= 0.9) {
            //透明度90%
            colorStr = Color.parseColor("#7F000000");
        } else if (ratio >= 0.8) {
            //透明度80%
            colorStr = Color.parseColor("#65000000");

        } else if (ratio >= 0.7) {
            //透明度70%
            colorStr = Color.parseColor("#59000000");
        }else if (ratio >= 0.6) {
            //透明度60%
            colorStr = Color.parseColor("#4C000000");
        }else if (ratio >= 0.5) {
            //透明度50%
            colorStr = Color.parseColor("#40000000");
        }else if (ratio >= 0.4) {
            //透明度40%
            colorStr = Color.parseColor("#32000000");
        }else if (ratio >= 0.3) {
            //透明度30%
            colorStr = Color.parseColor("#26000000");
        }else if (ratio >= 0.2) {
            //透明度20%
            colorStr = Color.parseColor("#19000000");
        }else if (ratio >= 0.1) {
            //透明度10%
            colorStr = Color.parseColor("#0D000000");
        }else if (ratio < 0.1) {
            //透明度0
            colorStr = Color.parseColor("#00000000");
        }

        getActivity().getWindow().setStatusBarColor(colorStr);
    }

    /**
     * Marks a load in flight and asks for the page after pageNo at 20 items per page; pageNo
     * itself only advances in the reply handler.
     */
    private void loadMore() {
        isLoading = true;

        ActivityListMoreDto dto = new ActivityListMoreDto();
        dto.setPageNo(pageNo + 1);
        dto.setPageSize(pageSize);
        HttpUtil.doJsonPost(loadMore, "https://api.shop.example:443/activityList",
                JSONObject.toJSONString(dto));
    }

    /**
     * Overrides dispatchMessage, so both codes are handled before the default dispatch.
     * SCROLLING_REFRESH repaints and reposts itself every 30 ms while count is below 30, giving up
     * to 30 repaints over about 900 ms; PULL_UP starts a page load.
     */
    private Handler scrolling = new Handler() {//通过Handler更新那个淡入淡出动画的透明度

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case SCROLLING_REFRESH://当处于滚动过程时
                    if (count++ < 30) {
                        refreshColor();
                        Message message = scrolling.obtainMessage(SCROLLING_REFRESH);
                        //每隔30毫秒更新一次
                        scrolling.sendMessageDelayed(message, 30);
                    }
                    break;
                case PULL_UP:
                    loadMore();
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    private float startY = 0;


    /**
     * The reply is a bare array; pageNo advances first, then the goods of the reply's first entry
     * are appended to the goods list of the first stored entry, and an empty goods list shows the
     * all-loaded toast. The stored list must already hold an entry whenever the reply has one, or
     * the append has no target.
     */
    private Handler loadMore = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            pageNo++;
            JSONArray jsonArray = JSONArray.parseArray(result);
            List<ActivityGoodsDto> goodsDetailDtoList = null;
            if (activityListDtoList.size() > 0) {
                goodsDetailDtoList = activityListDtoList.get(0).getGoodsList();
            }
            List<ActivityListDto> activityListDtoCur = jsonArray.toJavaList(ActivityListDto.class);
            if (activityListDtoCur.size() > 0) {
                goodsDetailDtoList.addAll(activityListDtoCur.get(0).getGoodsList());
                if (activityListDtoCur.get(0).getGoodsList().size() == 0)
                    ToastUtil.showShort(getActivity(), "已经全部加载完毕了");
            }

            afterLoad();
        }
    };


    /**
     * Clears the in-flight flag so another page can be requested.
     */
    private void afterLoad() {
        isLoading = false;
    }

}
