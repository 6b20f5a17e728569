/*
 * Builds the account screen. On view creation it reads cached user fields from the "userInfo"
 * preferences, wires click targets to other activities, and hides sections by the cached level. On
 * each start, and after a pull-to-refresh, getData posts three requests whose replies land on
 * separate Handlers that fill in the profile, the profit figures and the activity banner. Tapping
 * a "t2" banner chains two more requests: handleUser checks the user's ids through checkUserInfo,
 * then handlerActivityUrl opens the returned link with the trade SDK, with WebActivity as a
 * fallback. Scrolling shrinks the portrait and the invite-code row.
 */
package com.calrivan.aff;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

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
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.RelativeGuide;
import com.calrivan.aff.component.CustomSwipeToRefresh;
import com.calrivan.aff.dto.ActivityDto;
import com.calrivan.aff.dto.GoodsDetailDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.BitmapUtil;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.ToastUtil;
import com.calrivan.aff.util.Util;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnRefreshListener so the swipe container registered in onCreateView calls onRefresh
 * on a pull gesture.
 */
public class MyFragment_backup extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private TextView my_phone_state;
    private TextView my_wx_state;
    private TextView my_tb_state;
    private CustomSwipeToRefresh mSwipeLayout;
    private NestedScrollView scrollView;
    private LinearLayout ll_admin;
    private LinearLayout ll_app_info;
    private SimpleDraweeView iv_portrait;
    private SimpleDraweeView iv_my_activity;
    private SimpleAdapter adapter;
    private List<Map<String, Object>> dataList;
    private TextView tv_levelname;

    private String mobile;//手机号
    /**
     * Starts as the cached preference value and is overwritten by the profile reply in handler.
     * The value "5" redirects several click targets and hides the invite and income sections.
     */
    private String level;//等级
    private String supply;
    private String clickUrl;
    private String couponShareUrl;
    /**
     * Set from the banner's flag on a "t2" click and read by handleUser when it calls
     * checkUserInfo and fills the click-url request.
     */
    private String webflag;
    /**
     * Banner activity id captured on the same click; handleUser appends it to objectValueList
     * before requesting the click url.
     */
    private String activityId;
    private String title;
    /**
     * Filled by handler only when level is not "5"; tv_name2 copies it and the invite row passes
     * it to ShareActivity, so it is null until the first profile reply.
     */
    private String ownInviteCode;
    /**
     * Passed as inviteCode when the merchant-invite row is tapped.
     */
    private String ownInviteMerchantCode;
    private TextView tv_income;
    private TextView tv_name;
    private TextView tv_name2;
    private TextView tv_name3;
    private TextView tv_withdraw;
    private String userId;
    private String levelName;
    private TextView tv_today_profit;
    private TextView tv_yestoday_profit;
    private TextView tv_this_month_profit;
    private TextView tv_last_month_profit;
    private ImageView iv_setting;
    private LinearLayout ll_valid_taobao;
    private LinearLayout ll_bind_phone;
    private LinearLayout ll_bind_wechat;
    private LinearLayout ll_news;
    private LinearLayout ll_notice;
    private LinearLayout ll_collect;
    private LinearLayout ll_alibaba_cart;
    private LinearLayout ll_explain;
    private LinearLayout ll_setting;
    private LinearLayout inviteLayout;
    private LinearLayout shanginviteLayout;
    private View shanghu_invite_divider;
    private LinearLayout ll_my_order;
    private LinearLayout ll_team_order;
    private LinearLayout ll_my_profit_card;
    private LinearLayout ll_income;
    private LinearLayout ll_my_fans;
    private TextView tv_invite_one;
    private TextView tv_invite_two;
    private TextView administrationLayout;
    /**
     * Built by createGuide and shown once at the end of onCreateView.
     */
    private Controller guideController;
    private LinearLayout ll_tv_name2;
    /**
     * Scroll distance, in pixels from a dimension resource, over which the portrait and the
     * invite-code row shrink.
     */
    private int baseScrollHeight;
    /**
     * Laid-out portrait size captured once after layout; scaling always starts from these values,
     * so repeated scroll events do not compound the shrink.
     */
    private int ivPortraitWidth;
    private int ivPortraitHeight;
    /**
     * First item of the banner reply; stays null until bannerHandler runs, and banner taps do
     * nothing while it is null.
     */
    private ActivityDto bannerDto;

    /**
     * Status bar flags belong to the activity window, so they are reapplied each time this
     * fragment becomes visible again after being hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setTranslucentStatus();
        }
    }

    /**
     * Sends three independent POSTs: profile and profit share one body built from the current
     * mobile and userId, and the banner query asks for the "mine" page. Each reply goes to its own
     * Handler, so they can be applied in any order.
     */
    void getData() {
        JSONObject requestJson = new JSONObject();
        requestJson.put("mobile", mobile);
        requestJson.put("userId", userId);
        HttpUtil.doJsonPost(handler, "https://api.shop.example:443/queryUserInfoByMobile/v108", requestJson.toJSONString());
        HttpUtil.doJsonPost(userProfitHandler, "https://api.shop.example:443/queryUserProfit/v201", requestJson.toJSONString());
        //查询我的页面的活动入口图片
        JSONObject requestJsonImg = new JSONObject();
        requestJsonImg.put("showPage", "mine");
        HttpUtil.doJsonPost(bannerHandler, "https://api.shop.example:443/activity/queryActivityImg/v200", requestJsonImg.toJSONString());
    }

    /**
     * Only sets up views and listeners; data is loaded later by onStart through getData. Every
     * findViewById must run before the listeners or createGuide use those fields; the guide, for
     * example, needs ll_bind_wechat, which is assigned just before it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);

        //使状态栏透明
        setTranslucentStatus();

        // Resource dimension converted to pixels, which matches the pixel scrollY values the
        // scroll listener compares against it.
        baseScrollHeight = getResources().getDimensionPixelSize(R.dimen.my_scroll_base_height);

        // Missing keys become empty strings, so an absent level matches none of the "5", "1" or
        // "-1" checks below.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        mobile = sharedPreferences.getString("mobile", "");
        level = sharedPreferences.getString("level", "");
        userId = sharedPreferences.getString("userId", "");
        levelName = sharedPreferences.getString("levelName", "");

        tv_levelname = view.findViewById(R.id.tv_levelname);
        tv_levelname.setText(levelName);

        iv_portrait = view.findViewById(R.id.iv_portrait);
        // post defers the read until after the view has been laid out, when getWidth and getHeight
        // return real sizes; reading them here directly would give 0.
        iv_portrait.post(new Runnable() {
            @Override
            public void run() {
                ivPortraitWidth = iv_portrait.getWidth();
                ivPortraitHeight = iv_portrait.getHeight();
            }
        });


        tv_income = view.findViewById(R.id.tv_income);


        tv_withdraw = view.findViewById(R.id.tv_withdraw);
        tv_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), WithdrawActivity.class);
                startActivity(intent);
            }
        });
        tv_today_profit = view.findViewById(R.id.tv_today_profit);
        tv_yestoday_profit = view.findViewById(R.id.tv_yestoday_profit);
        tv_this_month_profit = view.findViewById(R.id.tv_this_month_profit);
        tv_last_month_profit = view.findViewById(R.id.tv_last_month_profit);

        ll_team_order = view.findViewById(R.id.ll_team_order);
        ll_my_order = view.findViewById(R.id.ll_my_order);
        // For level "5" this row opens InvitePersonActivity; every other level opens
        // MyOrTeamOrderActivity with orderType "team" and the user id.
        ll_team_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                if ("5".equals(level.trim())) {
                    intent = new Intent(getContext(), InvitePersonActivity.class);
                } else {
                    intent = new Intent(getContext(), MyOrTeamOrderActivity.class);
                    intent.putExtra("orderType", "team");
                    intent.putExtra("userId", userId);
                }
                startActivity(intent);

            }
        });
        // Same split as the team row, but non-"5" levels get orderType "my".
        ll_my_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;

                if ("5".equals(level.trim())) {
                    intent = new Intent(getContext(), InvitePersonActivity.class);
                } else {
                    intent = new Intent(getContext(), MyOrTeamOrderActivity.class);
                    intent.putExtra("orderType", "my");
                    intent.putExtra("userId", userId);
                }
                startActivity(intent);
            }
        });

        iv_my_activity = view.findViewById(R.id.iv_my_activity);
        iv_my_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // No banner yet or a blank flag means no target, so the click does nothing.
                if(bannerDto==null||bannerDto.getFlag()==null||bannerDto.getFlag().trim().isEmpty()){
                    return;
                }
                // Only flags ending in "2" take the remote route, and of those only "t2" does
                // anything. For example, "t2" starts the user lookup, "p2" is ignored, and "t1"
                // opens NormalGoodsListActivity with the activity id passed as categoryId.
                if (bannerDto.getFlag().endsWith("2")) {
                    if ("t2".equals(bannerDto.getFlag())) {
                        webflag = bannerDto.getFlag();
                        //去各个商家官方页面
                        activityId = bannerDto.getActivityId();
                        title = bannerDto.getTitle();
                        // Reads the mobile from preferences again into a local, separate from the
                        // field used by getData.
                        SharedPreferences sharedPreferences = view.getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                        String mobile = sharedPreferences.getString("mobile", "");
                        UserDto requestUserDto = new UserDto();
                        requestUserDto.setMobile(mobile);
                        // Clearing before the request means handleUser's add leaves only this
                        // click's activity id in the list.
                        objectValueList.clear();
                        HttpUtil.doJsonPost(handleUser, "https://api.shop.example:443/queryUserInfoByMobile/v108", JSONObject.toJSONString(requestUserDto));
                    }
                } else {
                    //正常商品展示
                    Intent goodsListIntent = new Intent(getActivity(), NormalGoodsListActivity.class);
                    goodsListIntent.putExtra("categoryId", bannerDto.getActivityId());
                    startActivity(goodsListIntent);
                }
            }
        });


        my_phone_state = view.findViewById(R.id.my_phone_state);
        my_wx_state = view.findViewById(R.id.my_wx_state);
        my_tb_state = view.findViewById(R.id.my_tb_state);

        tv_invite_one = view.findViewById(R.id.tv_invite_one);
        tv_invite_two = view.findViewById(R.id.tv_invite_two);

        mSwipeLayout = (CustomSwipeToRefresh) view.findViewById(R.id.swipe_container);
        // The fragment itself receives the refresh callback, which in turn calls getData.
        mSwipeLayout.setOnRefreshListener(this);
        //设置颜色资源，会在 下拉刷新 时按顺序播放
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // 影响下拉刷新效果
        mSwipeLayout.setDistanceToTriggerSync(300);
        // 影响下拉刷新效果
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);

        scrollView = view.findViewById(R.id.scroll_view);
        // Scroll position drives two independent scales: the portrait size and the invite-code
        // row.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                float radio = 1.f;
                // Portrait scales linearly from 1 at the top to 0.5 at baseScrollHeight and stays
                // at 0.5 beyond it. With baseScrollHeight 200 and scrollY 100, radio = 1 -
                // 0.5*100/200 = 0.75, so a 160 px portrait becomes 120 px wide.
                if (scrollY < baseScrollHeight) {
                    //最小0.5  curScrollY: 0-1
                    radio = 1 - (0.5f * scrollY / baseScrollHeight);
                } else {
                    radio = 0.5f;
                }
                //调整头像
                ViewGroup.LayoutParams layoutParams = iv_portrait.getLayoutParams();
                // Scales the stored original size, not the current one; the int cast truncates, so
                // 161 * 0.75 = 120.75 gives 120.
                layoutParams.width = (int) (ivPortraitWidth * radio);
                layoutParams.height = (int) (ivPortraitHeight * radio);
                iv_portrait.setLayoutParams(layoutParams);

                //文字调整
                float nameScale = 1 - (float) scrollY / baseScrollHeight;
                // nameScale falls from 1 to 0 over the same distance and goes negative past it.
                // With base 200, scrollY 100 gives 0.5, and from scrollY 161 (scale 0.195) the row
                // is hidden instead of drawn tiny or mirrored.
                if (nameScale < 0.2f) {
                    ll_tv_name2.setVisibility(View.INVISIBLE);
                } else {
                    ll_tv_name2.setVisibility(View.VISIBLE);
                    // Reads the latest level, so after the profile reply the invite text is shown
                    // again whenever the row is visible for levels other than "5".
                    if (!"5".equals(level)) {
                        tv_name2.setVisibility(View.VISIBLE);
                    }
                    ll_tv_name2.setScaleX(nameScale);
                    ll_tv_name2.setScaleY(nameScale);
                    // A pivot at 0,0 anchors the shrink at the top-left corner, so the row keeps
                    // its left edge instead of collapsing toward its centre.
                    ll_tv_name2.setPivotX(0);
                    ll_tv_name2.setPivotY(0);
                }

            }
        });

        ll_admin = view.findViewById(R.id.ll_admin);
        // Level "5" opens SettingActivity here; every other level opens ProfitActivity.
        ll_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!"5".equals(level)){
                    Intent intent = new Intent(view.getContext(), ProfitActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(view.getContext(), SettingActivity.class);
                    startActivity(intent);
                }


            }
        });

        ll_my_fans = view.findViewById(R.id.ll_my_fans);
        // Non-"5" levels see MyFansActivity with their level and id; level "5" is sent to
        // InvitePersonActivity instead.
        ll_my_fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!"5".equals(level)){
                    Intent intent = new Intent(view.getContext(), MyFansActivity.class);
                    intent.putExtra("level", level);
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(view.getContext(), InvitePersonActivity.class);
                    startActivity(intent);
                }

            }
        });

        ll_app_info = view.findViewById(R.id.ll_app_info);
        ll_app_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AppInfoActivity.class);
                startActivity(intent);
            }
        });

        tv_name = view.findViewById(R.id.tv_name);
        tv_name2 = view.findViewById(R.id.tv_name2);

        tv_name2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the current ownInviteCode, which may be null if the profile reply has not
                // arrived yet.
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("ownInviteCode", ownInviteCode);
                // The clip's string form is stored in a static application field before the clip
                // is placed on the clipboard.
                MyApplication.fromLocalCopyContent = clipData.toString();
                cmb.setPrimaryClip(clipData);
                ToastUtil.showShort(getContext(), "已复制至剪贴板");
            }
        });
        ll_tv_name2 = view.findViewById(R.id.ll_tv_name2);

        inviteLayout = view.findViewById(R.id.action_invite);
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ShareActivity.class);
                // inviteFlag 1 plus the user's own code mark this as a personal invite, unlike the
                // merchant invite below.
                intent.putExtra("inviteFlag",1);
                intent.putExtra("inviteCode", ownInviteCode);
                startActivity(intent);
            }
        });
        // Visibility set from the cached level is not revisited when handler later updates level,
        // except that handler can hide the invite row again.
        if("5".equals(level)){
            inviteLayout.setVisibility(View.GONE);
        }
        ll_income = view.findViewById(R.id.ll_income);
        ll_my_profit_card = view.findViewById(R.id.ll_my_profit_card);
        if("5".equals(level)){
            ll_income.setVisibility(View.GONE);
            ll_my_profit_card.setVisibility(View.GONE);
        }else if("1".equals(level)||"-1".equals(level)){
            ll_income.setVisibility(View.GONE);
            ll_my_order.setVisibility(View.GONE);
        }


        shanginviteLayout = view.findViewById(R.id.shanghu_invite);
        shanginviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ShareActivity.class);
                // Merchant invite: isInviteMerchant true, with the merchant code instead of the
                // personal one.
                intent.putExtra("isInviteMerchant",true);
                intent.putExtra("inviteCode", ownInviteMerchantCode);
                startActivity(intent);
            }
        });
        shanghu_invite_divider = view.findViewById(R.id.shanghu_invite_divider);
        ll_setting = view.findViewById(R.id.ll_setting);
        ll_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), SettingActivity.class);
                startActivity(intent);
            }
        });
        iv_setting = view.findViewById(R.id.iv_setting);
        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), SettingActivity.class);
                startActivity(intent);
            }
        });

        ll_explain = view.findViewById(R.id.ll_explain);
        ll_explain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ExplainActivity.class);
                startActivity(intent);
            }
        });
        ll_alibaba_cart = view.findViewById(R.id.ll_alibaba_cart);
        ll_alibaba_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), CartActivity.class);
                startActivity(intent);
            }
        });
        ll_collect = view.findViewById(R.id.ll_collect);
        ll_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), GoodsCollectListPageActivity.class);
                startActivity(intent);
            }
        });
        ll_news = view.findViewById(R.id.ll_news);
        ll_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), NewsActivity.class);
                startActivity(intent);
            }
        });
        ll_bind_phone = view.findViewById(R.id.ll_bind_phone);
        // Uses the inflated root view's context; the clicked view parameter is unused.
        ll_bind_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {
                Intent intent = new Intent(view.getContext(), ChangeMobileActivity.class);
                startActivity(intent);
            }
        });
        ll_valid_taobao = view.findViewById(R.id.ll_valid_taobao);
        ll_valid_taobao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {
                // Relies on the labels handler writes: the verified text contains this character
                // and the unverified one does not. Before the first profile reply, the check sees
                // whatever text the layout gives the view.
                if (!my_tb_state.getText().toString().contains("已")) {
                    Intent intent = new Intent(view.getContext(), TabbaoBingActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(view.getContext(), "已认证成功，请尽情使用吧！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ll_bind_wechat = view.findViewById(R.id.ll_bind_wechat);

        // Runs last so the guide's first highlight, ll_bind_wechat, has already been looked up.
        createGuide();
        guideController.show();

        return view;
    }

    /**
     * Holds the activity ids sent in the click-url request; the banner click clears it and
     * handleUser adds one id.
     */
    private List<String> objectValueList = new ArrayList<>();

    /**
     * Replaced with a fresh object each time handleUser passes the id check.
     */
    private GoodsDetailDto dto = new GoodsDetailDto();

    /**
     * Like the other Handlers here, it is created with the no-arg constructor, so it runs on the
     * looper of the thread that constructs the fragment. It parses the user reply, then either
     * routes the user to TabbaoBingActivity or builds the click-url request.
     */
    Handler handleUser = new Handler() {
        public void handleMessage(Message msg) {
            String resultStr = (String) msg.obj;
            if (resultStr == null) {
                return;
            }
            JSONObject rs = JSONObject.parseObject(resultStr);
            UserDto userDto = rs.toJavaObject(UserDto.class);
            // Uses the webflag stored at click time; for "t2" this passes only when the reply has
            // a non-blank tbPid.
            if (!checkUserInfo(userDto,webflag, supply)) {
                //去TB认证
                Intent intent = new Intent(getActivity(),TabbaoBingActivity.class);
                getActivity().startActivity(intent);
                Toast.makeText(getActivity(),"请进行淘宝渠道认证",Toast.LENGTH_SHORT).show();
            } else {
                dto = new GoodsDetailDto();
                dto.setMediaId(userDto.getMediaId());
                dto.setMediaZoneId(userDto.getMediaZoneId());
                dto.setPddPid(userDto.getPddPid());
                dto.setTbPid(userDto.getTbPid());
                dto.setJdPid(userDto.getJdPid());
                // Adds the activity id saved by the banner click, after the click already emptied
                // the list.
                objectValueList.add(activityId);
                dto.setObjectValueList(objectValueList);
                dto.setClickUrl(clickUrl);
                dto.setCouponShareUrl(couponShareUrl);
                // Exactly one of supply or flag is sent: supply when it is non-blank, otherwise
                // the banner flag.
                if (supply != null && !supply.trim().isEmpty()) {
                    dto.setSupply(supply);
                } else {
                    dto.setFlag(webflag);
                }
                HttpUtil.doJsonPost(handlerActivityUrl, "https://api.shop.example:443/clickUrl/queryActiveClickUrl/v200", JSONObject.toJSONString(dto));
            }
        }
    };
    private String goodsLink;
    /**
     * Turns the click-url reply into a trade SDK page open; a non-200 status or missing data
     * leaves the screen unchanged.
     */
    Handler handlerActivityUrl = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result == null) {
                return;
            }
            JSONObject objectJSON = JSONObject.parseObject(result.toString());
            int status = objectJSON.getIntValue("status");
            if(status == 200){
                JSONObject dataObj = JSONObject.parseObject(objectJSON.getString("data"));
                if(dataObj==null){
                    return;
                }
                goodsLink = dataObj.getString("link");
                String title = dataObj.getString("title");
                Map exParams = new HashMap();
                exParams.put("isv_code", "appisvcode");

                // The page object is built from the returned link, but the open call below passes
                // the link directly.
                AlibcDetailPage alibcDetailPage = new AlibcDetailPage(goodsLink);
                // 展示参数的设置
                AlibcShowParams showParams = new AlibcShowParams();
                //以Native的方式打开
                showParams.setOpenType(OpenType.Native);
                // Opens natively through the named client; if that fails, the failure mode below
                // makes the SDK fall back to an H5 page itself.
                showParams.setClientType("taobao");
                showParams.setBackUrl("alisdk://");
                //设置唤起失败后的处理方式
                showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);

                // taokeParams:淘客参数设置
                AlibcTaokeParams taokeParams = new AlibcTaokeParams("", "", "");
                // Commission parameters: the pid plus an extra appkey entry, sent alongside an
                // empty tracking map.
                taokeParams.setPid("YOUR_TAOKE_PID");
                taokeParams.extraParams.put("taokeAppkey","appisvcode");
                Map<String,String> trackParams = new HashMap();
                // The page title is passed as an empty string; results arrive on the callback
                // below.
                AlibcTrade.openByUrl(getActivity(), "", goodsLink, null,
                        new WebViewClient(), new WebChromeClient(), showParams, taokeParams, trackParams, new AlibcTradeCallback() {
                            @Override
                            public void onTradeSuccess(AlibcTradeResult tradeResult) {
                                //打开电商组件成功回调
                                AlibcLogger.i("TAG", "request success");
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                //打开电商组件失败信息回调
                                AlibcLogger.e("TAG", "code=" + code + ", msg=" + msg);
                                // Only code -1 falls back to WebActivity, and that intent is built
                                // from bannerDto's flag, id and web url rather than from
                                // goodsLink.
                                if (code == -1) {
                                    //直接H5打开
                                    Intent goodsListIntent = new Intent(getActivity(), WebActivity.class);
                                    goodsListIntent.putExtra("flag", bannerDto.getFlag());
                                    goodsListIntent.putExtra("activityId",bannerDto.getActivityId());
                                    goodsListIntent.putExtra("clickUrl",bannerDto.getWebUrl());
                                    goodsListIntent.putExtra("title", "商品活动");
                                    startActivity(goodsListIntent);
                                }
                            }
                        });
            }
        };
    };



    /**
     * On status 200, the four profit strings go straight into their TextViews; a missing key
     * yields null, which TextView shows as empty text.
     */
    Handler userProfitHandler = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                JSONObject jsObj = JSONObject.parseObject(result.toString());
                int status = jsObj.getIntValue("status");
                if (status == 200) {
                    String data = jsObj.getString("data");
                    JSONObject jo = JSONObject.parseObject(data);

                    String todayProfit = jo.getString("todayProfit");
                    String yesTodayProfit = jo.getString("yesTodayProfit");
                    String thisMonthProfit = jo.getString("thisMonthProfit");
                    String lastMonthProfit = jo.getString("lastMonthProfit");
                    tv_today_profit.setText(todayProfit);
                    tv_yestoday_profit.setText(yesTodayProfit);
                    tv_this_month_profit.setText(thisMonthProfit);
                    tv_last_month_profit.setText(lastMonthProfit);
                }
            }
        }
    };

    /**
     * Applies the profile reply: portrait, level, nickname, invite code, balance and binding
     * states.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result == null) {
                return;
            }
            JSONObject rs = JSONObject.parseObject(result.toString());
            UserDto userDto = rs.toJavaObject(UserDto.class);
            // Loads the portrait from the returned URI string into the drawee view.
            iv_portrait.setImageURI(userDto.getPortrait());
            // From here on, clicks and scroll handling use the server's level instead of the
            // cached one.
            level = userDto.getLevel();
            if (userDto.getNickname() != null && !"".equals(userDto.getNickname().trim())) {
                tv_name.setText(userDto.getNickname());
            }
            // For level "5", ownInviteCode is not refreshed, so the check below sees its earlier
            // value, which is null on the first load and hides the row.
            if ("5".equals(level)) {
                tv_name2.setVisibility(View.GONE);
                inviteLayout.setVisibility(View.GONE);
            } else {
                ownInviteCode = userDto.getOwnInviteCode();
            }
            if (ownInviteCode == null || "".equals(ownInviteCode)) {
                tv_name2.setVisibility(View.GONE);
                inviteLayout.setVisibility(View.GONE);
            } else {
                String ownInviteCodeStr ="邀请码：" + ownInviteCode + " | 复制";
                tv_name2.setText(ownInviteCodeStr);
            }
            // Enlarges only the digits before the decimal point. For a balance of 12.5, str is
            // "¥12.5", point is 3, and the span covers indices 1 to 3 ("12"). For 100 there is no
            // '.', so the span runs to the end.
            String str ="¥" + userDto.getBalance();
            SpannableString ss = new SpannableString(str);
            //放大整数部分
            int point = str.indexOf('.');
            ss.setSpan(new RelativeSizeSpan(1.5f), 1, point==-1?str.length():point, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_income.setText(ss);
            // The phone label comes from the cached mobile, not from this reply.
            my_phone_state.setText(Util.getMaskMobile(mobile));

            // Only the value 1 counts as bound; any other value shows the unbound text. Taobao
            // uses the same rule below.
            if (userDto.getWxEmpower() == 1) {
                my_wx_state.setText("已绑定");
            } else {
                my_wx_state.setText("未绑定");
            }

            if (userDto.getTbEmpower() == 1) {
                my_tb_state.setText("已认证");
            } else {
                my_tb_state.setText("未认证");
            }
        }
    };

    /**
     * Keeps the first activity of the reply as bannerDto and shows its image; an empty list leaves
     * the previous banner in place.
     */
    Handler bannerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;

            if (result != null) {
                JSONObject jsObj = JSONObject.parseObject(result.toString());
                int status = jsObj.getIntValue("status");
                if (status == 200) {

                    String data = jsObj.getString("data");

                    List<ActivityDto> activityDtoList = JSONArray.parseArray(data).toJavaList(ActivityDto.class);

                    if(activityDtoList!=null &&activityDtoList.size()>0){
                        bannerDto = activityDtoList.get(0);
                        iv_my_activity.setImageURI(bannerDto.getBannerUrl());
                    }

                }
            }

        }
    };

    /**
     * Maps each flag pair to the ids it needs: a1/a2 need mediaId and mediaZoneId, p1/p2 need
     * pddPid, t1/t2 need tbPid, and j1/j2 need jdPid. Blank counts as missing, any other flag
     * passes, and the supply argument is not consulted.
     */
    private boolean checkUserInfo(UserDto userDto, String webflag, String supply) {
        //检查是否绑定正确
        if (webflag.equals("a1") || webflag.equals("a2")) {
            if (userDto.getMediaId() == null || userDto.getMediaId().trim().isEmpty() || userDto.getMediaZoneId() == null || userDto.getMediaZoneId().trim().isEmpty()) {
                return false;
            }
        } else if (webflag.equals("p1") || webflag.equals("p2")) {
            if (userDto.getPddPid() == null || userDto.getPddPid().trim().isEmpty()) {
                return false;
            }
        } else if (webflag.equals("t1") || webflag.equals("t2")) {
            if (userDto.getTbPid() == null || userDto.getTbPid().trim().isEmpty()) {
                return false;
            }
        } else if (webflag.equals("j1") || webflag.equals("j2")) {
            if (userDto.getJdPid() == null || userDto.getJdPid().trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a two-page guide shown in order: first a rectangle around the WeChat-binding row,
     * then a circle over a strip at the screen bottom, each with its layout placed above.
     */
    private void createGuide() {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // The strip spans the second fifth of the screen width, up to a height of dp2px(50) from
        // the bottom. On a 1080 x 1920 screen, x runs from 216 to 432 and y from 1920 - dp2px(50)
        // to 1920.
        RectF bottomRect = new RectF(screenWidth/5f, screenHeight-BitmapUtil.dp2px(getContext(),50f), 2*screenWidth/5f, screenHeight);

        guideController = NewbieGuide.with(this)
                .setLabel("guide_my")
                .addGuidePage(GuidePage.newInstance()
                    .addHighLight(ll_bind_wechat, HighLight.Shape.RECTANGLE,
                            new RelativeGuide(R.layout.guide_my_wechat_layout,
                                    Gravity.TOP))
                )
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(bottomRect, HighLight.Shape.CIRCLE,
                                new RelativeGuide(R.layout.guide_my_logistics_layout,
                                        Gravity.TOP))
                )
                    .build();
    }

    /**
     * Reloads every time the fragment starts, so returning from another activity, such as Withdraw
     * or Settings, refreshes the figures.
     */
    @Override
    public void onStart() {
        super.onStart();
        getData();
    }

    /**
     * Waits 2000 ms, then reissues getData and stops the spinner immediately, so the spinner ends
     * when the requests are sent, not when the replies arrive.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
                mSwipeLayout.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * API 19 only gets the translucent-status flag; API 20 matches neither branch and is left
     * unchanged; API 21 and above get a transparent status bar.
     */
    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getActivity().getWindow().getDecorView();
            // Lays content out behind the status bar and keeps the insets stable, so the header
            // can draw under the now transparent bar.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);

        }
    }
}
