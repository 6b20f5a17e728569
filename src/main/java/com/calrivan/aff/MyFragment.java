/*
 * Builds the account page: it reads cached user fields from the "userInfo" preferences, inflates
 * the layout and wires click handlers, most of which start other activities chosen by the user's
 * level. On every onStart and pull-to-refresh it posts three JSON requests, and their replies
 * arrive on separate Handler fields that fill the profile, profit and banner views. A banner
 * flagged "t2" chains handleUser, which checks the user's channel ids, into handlerActivityUrl,
 * which opens the returned link through AlibcTrade. Taobao binding runs logout, login, a hidden
 * authorize page in webView1 that is read back through a JavaScript bridge, a second authorize
 * request, and webView2, which extracts the token and posts it to the server, whose answer goes to
 * bingtoken.
 */
package com.calrivan.aff;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.http.SslError;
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
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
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
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.RelativeGuide;
import com.calrivan.aff.component.BottomBar;
import com.calrivan.aff.component.CustomSwipeToRefresh;
import com.calrivan.aff.dto.ActivityDto;
import com.calrivan.aff.dto.GoodsDetailDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.BitmapUtil;
import com.calrivan.aff.util.HttpUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements OnRefreshListener so that mSwipeLayout can call onRefresh directly on this fragment
 * when the user pulls down.
 */
public class MyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SimpleDraweeView iv_portrait;
    private TextView tv_name;
    private TextView tv_name2;
    private TextView tv_name3;
    private TextView tv_levelname;
    private ImageView iv_message;
    private TextView tv_total_economical;
    private TextView tv_today_profit;
    private TextView tv_yestoday_profit;
    private TextView tv_last_month_profit;
    private TextView tv_income;
    private TextView tv_withdraw_amount;
    private LinearLayout tv_withdraw;
    private LinearLayout ll_today_profit;
    private LinearLayout ll_yestoday_profit;
    private LinearLayout ll_last_month_profit;
    private LinearLayout ll_my_order;
    private LinearLayout ll_promotion_rule;
    private LinearLayout ll_profit_form;
    private LinearLayout ll_common_problem;
    private LinearLayout ll_my_invitor_num;
    private TextView my_invite_person_code;
    private LinearLayout ll_ditui_wuliao;
    private List<Map<String, Object>> dataList;
    private LinearLayout ll_admin;
    private LinearLayout ll_my_fans;
    private LinearLayout ll_bind_phone;
    private LinearLayout ll_app_info;
    private LinearLayout ll_tv_name2;
    private LinearLayout ll_setting;
    private ImageView iv_setting;
    private LinearLayout ll_collect;
    private LinearLayout ll_notice;
    private LinearLayout new_hand_teaching;
    private LinearLayout ll_valid_taobao;
    /**
     * Filled from preferences in onCreateView. level and levelName are later overwritten by the
     * profile reply in handler, and click listeners read level when the click happens, so they
     * follow the newest value.
     */
    private String userId;
    private String mobile;
    private String level;
    private String levelName;
    private String ownInviteCode;
    private String ownInviteMerchantCode;
    /**
     * First entry of the banner list from bannerHandler. It stays null until that reply arrives,
     * which is why the banner click and the native-open fallback depend on it.
     */
    private ActivityDto bannerDto;
    private SimpleAdapter adapter;
    private SimpleDraweeView iv_my_activity;
    private CustomSwipeToRefresh mSwipeLayout;
    private LinearLayout inviteLayout;
    private LinearLayout ll_income;
    private NestedScrollView scrollView;
    /**
     * Captured once after the first layout pass by the post in onCreateView. They stay zero until
     * then, so a scroll event that comes earlier would size the portrait to zero.
     */
    private int ivPortraitWidth,ivPortraitHeight;
    /**
     * Scroll distance over which the portrait shrinks to half size and the name block fades. It is
     * read from a dimension resource in onCreateView.
     */
    private int baseScrollHeight;
    private TextView administrationLayout;
    private TextView my_tb_state;
    /**
     * Copied into the request dto by handleUser together with couponShareUrl.
     */
    private String clickUrl;
    private String couponShareUrl;


    /**
     * webflag holds the flag of the banner last tapped. It picks the id check in checkUserInfo
     * and, when supply is blank, is sent as the request flag.
     */
    private String webflag,supply;
    /**
     * webView1 hosts the authorize pages and the JavaScript bridge. webView2 loads the final
     * redirect whose URL carries access_token.
     */
    private WebView webView1;
    WebView webView2=null;
    private String goodsLink;
    private String activityId;
    private String title;
    private GoodsDetailDto dto = new GoodsDetailDto();
    /**
     * Cleared on each banner click before the user lookup, then handleUser adds that banner's
     * activity id, so each click-url request normally carries a single id.
     */
    private List<String> objectValueList = new ArrayList<>();
    /**
     * Read from the static MainActivity.bottomBar when the fragment object is built. The tutorial
     * and material rows use it to switch tabs.
     */
    private BottomBar bottomBar = MainActivity.bottomBar;
    private TextView tv_invite_one, tv_invite_two;//邀请码



    /**
     * Fragments switched by show or hide do not go through onCreateView again, so the transparent
     * status bar is applied again whenever this page becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setTranslucentStatus();
        }
    }

    /**
     * Sends three independent requests. Profile and profit share one body made of mobile and
     * userId, while the banner query only names the page, and each reply goes to its own Handler.
     */
    void getData() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mobile", mobile);
        jsonObject.put("userId", userId);
        String url = "https://www.aff-service.example:443/queryUserInfoById/v200";
        HttpUtil.doJsonPost(handler, url, jsonObject.toJSONString());
        //查询收益
        String profitUrl = "https://www.aff-service.example:443/queryUserProfit/v201";
        HttpUtil.doJsonPost(userProfitHandler, profitUrl, jsonObject.toJSONString());
        //查询我的页资讯
        JSONObject activityJson = new JSONObject();
        activityJson.put("showPage", "mine");
        String activityUrl = "https://www.aff-service.example:443/activity/queryActivityImg/v200";
        HttpUtil.doJsonPost(bannerHandler, activityUrl, activityJson.toJSONString());

    }

    /**
     * Receives the server's answer to the token exchange posted from webView2's chrome client. It
     * blanks both web views, then shows the server message on success and on failure alike.
     */
    Handler bingtoken = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            if (json == null) return;
            webView2.clearView();
            webView1.clearView();
            JSONObject jsonObject = JSONObject.parseObject(json);
            int status = jsonObject.getIntValue("status");
            if (status == 200) {
                Toast.makeText(getActivity(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                getActivity();

            }else{
                Toast.makeText(getActivity(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Handles the reply to the lookup by mobile, and parses the whole reply object, not a data
     * field, into UserDto. When the id required by the banner flag is missing, it opens
     * TabbaoBingActivity; otherwise it builds a fresh GoodsDetailDto and requests the click URL.
     */
    Handler handleUser = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            if (json == null) return;
            JSONObject jsonObject = JSONObject.parseObject(json);
            UserDto userDto = jsonObject.toJavaObject(UserDto.class);
            boolean checkuser = checkUserInfo(userDto,webflag,supply);
            if (!checkuser){
                Intent intent = new Intent(getActivity(), TabbaoBingActivity.class);
                getActivity().startActivity(intent);
                Toast.makeText(getActivity(), "请进行淘宝渠道认证", Toast.LENGTH_SHORT).show();
            }else {
                dto = new GoodsDetailDto();
                dto.setMediaId(userDto.getMediaId());
                dto.setMediaZoneId(userDto.getMediaZoneId());
                dto.setPddPid(userDto.getPddPid());
                dto.setTbPid(userDto.getTbPid());
                dto.setJdPid(userDto.getJdPid());
                objectValueList.add(activityId);
                dto.setObjectValueList(objectValueList);
                dto.setClickUrl(clickUrl);
                dto.setCouponShareUrl(couponShareUrl);
                // The request carries either supply or the banner flag, never both: a null or
                // blank supply means webflag is sent instead.
                if (supply==null||supply.trim().isEmpty()){
                    dto.setFlag(webflag);
                }else {
                    dto.setSupply(supply);
                }
                String url = "https://www.aff-service.example:443/clickUrl/queryActiveClickUrl/v200";
                HttpUtil.doJsonPost(handlerActivityUrl, url, JSONObject.toJSONString(dto));
            }
        }
    };

    /**
     * Takes data.link from the reply and asks AlibcTrade to open it in the Taobao client. The fail
     * mode set below falls back to a web page when the native open fails.
     */
    Handler handlerActivityUrl = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String jsonData = (String) msg.obj;
            if (jsonData == null) {
                return;
            }
            JSONObject jsonObject = JSONObject.parseObject(jsonData);
            int status = jsonObject.getIntValue("status");
            if (status == 200) {
                String data = jsonObject.getString("data");
                JSONObject jsonData1 = JSONObject.parseObject(data);
                if (jsonData1 == null) {
                    return;
                }
                goodsLink = jsonData1.getString("link");
                String goodsTitle = jsonData1.getString("title");
                AlibcShowParams alibcShowParams = new AlibcShowParams();
                alibcShowParams.setOpenType(OpenType.Native);
                alibcShowParams.setClientType("taobao");
                alibcShowParams.setBackUrl("alisdk://");
                alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
                // The taoke params are built with empty values and then given only a pid.
                AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
                alibcTaokeParams.setPid("YOUR_TAOKE_PID");
                Map<String, String> exParams = new HashMap<>();
                AlibcTrade.openByUrl(getActivity(), "", goodsLink, null, new WebViewClient(), new WebChromeClient(), alibcShowParams, alibcTaokeParams, exParams, new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(AlibcTradeResult tradeResult) {
                        //打开商品详情页成功回调
                        AlibcLogger.i("TAG", "request success");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        //打开目标页面失败
                        AlibcLogger.e("TAG", "code=" + code + ", msg=" + msg);
                        // On error code -1 the banner's own web URL is opened in WebActivity
                        // instead. That uses bannerDto, which was set by the time the banner could
                        // be tapped.
                        if (code == -1) {
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            intent.putExtra("flag", bannerDto.getFlag());
                            intent.putExtra("activityId", bannerDto.getActivityId());
                            intent.putExtra("clickUrl", bannerDto.getWebUrl());
                            intent.putExtra("title", "商品活动");
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    };


    //收益查询回调
    Handler userProfitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String jsonData = (String) msg.obj;
            if (jsonData == null) {
                return;
            }
            JSONObject jsonObject = JSONObject.parseObject(jsonData);
            int status = jsonObject.getIntValue("status");
            if (status == 200) {
                String userProfitInfo = jsonObject.getString("data");
                JSONObject jsonObject1 = JSONObject.parseObject(userProfitInfo);
                String todayProfit = jsonObject1.getString("todayProfit");
                String yesTodayProfit = jsonObject1.getString("yesTodayProfit");
                String thisMonthProfit = jsonObject1.getString("thisMonthProfit");
                String lastMonthProfit = jsonObject1.getString("lastMonthProfit");
                tv_today_profit.setText(todayProfit);
                tv_yestoday_profit.setText(yesTodayProfit);
                tv_last_month_profit.setText(lastMonthProfit);
            }
        }
    };
    //个人信息handler
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String jsonData = (String) msg.obj;
            if(jsonData==null)return;
            JSONObject jsonObject = JSONObject.parseObject(jsonData);
            int status = jsonObject.getIntValue("status");
            if (status != 200) return;
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            UserDto userDto = jsonObject1.toJavaObject(UserDto.class);
            iv_portrait.setImageURI(userDto.getPortrait());
            tv_total_economical.setText(userDto.getTotalEconomical());
            if (userDto.getNickname() != null && !"".equals(userDto.getNickname().trim())) {
                tv_name.setText(userDto.getNickname());
            }

            level = userDto.getLevel();
            levelName = userDto.getLevelName();

            // For level "5" the own-code line and invite button are hidden and ownInviteCode keeps
            // its previous value. Any other level takes the code from the reply.
            if("5".equals(level)){
                tv_name2.setVisibility(View.GONE);
                inviteLayout.setVisibility(View.GONE);
            }else{
                ownInviteCode = userDto.getOwnInviteCode();
            }


            if(!"5".equals(level))my_invite_person_code.setText(userDto.getInviteCode());
            if("5".equals(level)){
                inviteLayout.setVisibility(View.GONE);
            }else{
                inviteLayout.setVisibility(View.VISIBLE);
                inviteLayout.setOnClickListener(new View.OnClickListener() {//分享
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), ShareActivity.class);
                        intent.putExtra("inviteFlag",1);
                        intent.putExtra("inviteCode",ownInviteCode);

                        startActivity(intent);
                    }
                });
            }
            // The level name is shown for every level except "1". For "1" the visibility set in
            // onCreateView from the cached name stays as it was.
            if(!"1".equals(level)){
                tv_levelname.setVisibility(View.VISIBLE);
                tv_levelname.setText(userDto.getLevelName());
            }
            // Withdrawal is offered only when level is neither "1" nor "5". This repeats the
            // onCreateView check with the server's level.
            if(!"1".equals(level)&&!"5".equals(level)){
                tv_withdraw.setVisibility(View.VISIBLE);
                tv_withdraw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), WithdrawActivity.class);
                        startActivity(intent);
                    }
                });
            }else{
                    tv_withdraw.setVisibility(View.GONE);

            }

            //我的邀请人数监听
            if("1".equals(level)||"-1".equals(level)){
                ll_my_invitor_num.setVisibility(View.GONE);
            }else{
                ll_my_invitor_num.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!"5".equals(level)){
                            Toast.makeText(getContext(),"您已经有邀请人了",Toast.LENGTH_SHORT).show();
                        }else{
                            Intent intent = new Intent(v.getContext(), InvitePersonActivity.class);
                            startActivity(intent);
                        }

                    }
                });
            }

            //邀请人的邀请码
            if(userDto.getInviteCode()!=null&&!"".equals(userDto.getInviteCode().trim())){
                my_invite_person_code.setTextColor(Color.parseColor("#CACACA"));
                my_invite_person_code.setText(userDto.getInviteCode());
            }

            //自己的邀请码，有的话显示，没有的话隐藏
            if(ownInviteCode!=null&&!"".equals(ownInviteCode)){
                String tv_name2String="邀请码："+ownInviteCode+" | 复制";
                tv_name2.setText(tv_name2String);
            }else{
                tv_name2.setVisibility(View.GONE);
                inviteLayout.setVisibility(View.GONE);
            }


            //总收益
            String tv_income_str = "¥"+userDto.getTotalEarn();
            SpannableString spannableString_tv_income_str = new SpannableString(tv_income_str);
            RelativeSizeSpan sizeSpan_tv_income_str = new RelativeSizeSpan(1.4f);
            int firstIndexOf_tv_income_str;
            int pointIndexOf_tv_income_str = tv_income_str.indexOf('.');
            if(pointIndexOf_tv_income_str==-1){
                firstIndexOf_tv_income_str = tv_income_str.length();
            }else{
                firstIndexOf_tv_income_str = pointIndexOf_tv_income_str;
            }
            // The span starts at index 1 so that the currency sign keeps its normal size.
            spannableString_tv_income_str.setSpan(sizeSpan_tv_income_str, 1, firstIndexOf_tv_income_str,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_income.setText(spannableString_tv_income_str);

            tv_withdraw_amount.setText("¥" + userDto.getBalance());
            //淘宝授权状态
            if(userDto.getTbEmpower()==1){
                my_tb_state.setText("已认证");
            }else {
                my_tb_state.setText("未认证");
            }
        }
    };

    //banner handler
    Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String jsonData = (String) msg.obj;
            if (jsonData != null) {
                JSONObject jsonObject = JSONObject.parseObject(jsonData);
                int status = jsonObject.getIntValue("status");
                if (status == 200) {
                    String data = jsonObject.getString("data");
                    List<ActivityDto> activityDtoList = JSONArray.parseArray(data).toJavaList(ActivityDto.class);
                    if (activityDtoList != null && activityDtoList.size() > 0) {
                        bannerDto = activityDtoList.get(0);
                        iv_my_activity.setImageURI(bannerDto.getBannerUrl());
                    }
                }
            }
        }
    };

    /**
     * Built by createGuide and shown at the end of onCreateView.
     */
    private Controller guideController;

    /**
     * Preference values are read first because the initial visibility of the level name, withdraw
     * and invite views depends on them. The profile reply may change them afterwards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_my, container, false);
        //沉浸式状态栏
        setTranslucentStatus();
        baseScrollHeight = getResources().getDimensionPixelSize(R.dimen.my_scroll_base_height);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        mobile = sharedPreferences.getString("mobile", "");
        level = sharedPreferences.getString("level", "");
        userId = sharedPreferences.getString("userId", "");
        levelName = sharedPreferences.getString("levelName", "");

        webView1=(WebView) rootView.findViewById(R.id.webView1);
        webView2=(WebView) rootView.findViewById(R.id.webView2);
        //等级
        tv_levelname = rootView.findViewById(R.id.tv_levelname);
        if (levelName != null && !"".equals(levelName.trim())) {
            tv_levelname.setText(levelName);
            tv_levelname.setVisibility(View.VISIBLE);
        }else{
            tv_levelname.setVisibility(View.GONE);
        }

        iv_message = rootView.findViewById(R.id.iv_message);
        iv_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), MessageActivity.class);
                startActivity(intent);
            }
        });
        iv_portrait = rootView.findViewById(R.id.iv_portrait);
        // Width and height are zero before layout, so reading them is deferred until after the
        // view has been measured.
        iv_portrait.post(new Runnable() {
            @Override
            public void run() {
                ivPortraitWidth = iv_portrait.getWidth();
                ivPortraitHeight = iv_portrait.getHeight();
            }
        });
        tv_withdraw_amount = rootView.findViewById(R.id.tv_withdraw_amount);
        tv_income = rootView.findViewById(R.id.tv_income);
        tv_total_economical = rootView.findViewById(R.id.tv_total_economical);
        tv_withdraw = rootView.findViewById(R.id.tv_withdraw);

        // The initial withdraw state comes from the cached level. handler applies the same rule
        // again once the server's level arrives.
        if("1".equals(level)||"5".equals(level)){
            tv_withdraw.setVisibility(View.GONE);
        }else{
            tv_withdraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(v.getContext(), WithdrawActivity.class);
                    startActivity(intent);
                }
            });
        }
        tv_today_profit = rootView.findViewById(R.id.tv_today_profit);
        ll_today_profit = rootView.findViewById(R.id.ll_today_profit);
        // The three profit rows open the order list for the matching period ("today", "yesterday"
        // or "lastMonth"), except at level "5", where they lead to InvitePersonActivity.
        ll_today_profit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if("5".equals(level)){
                    Intent intent = new Intent(v.getContext(), InvitePersonActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getContext(), MyOrTeamOrderActivity.class);
                    intent.putExtra("time", "today");
                    startActivity(intent);
                }

            }
        });
        tv_yestoday_profit = rootView.findViewById(R.id.tv_yestoday_profit);
        ll_yestoday_profit = rootView.findViewById(R.id.ll_yestoday_profit);
        ll_yestoday_profit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("5".equals(level)){
                    Intent intent = new Intent(v.getContext(), InvitePersonActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getContext(), MyOrTeamOrderActivity.class);
                    intent.putExtra("time", "yesterday");
                    startActivity(intent);
                }
            }
        });
        tv_last_month_profit = rootView.findViewById(R.id.tv_last_month_profit);
        ll_last_month_profit = rootView.findViewById(R.id.ll_last_month_profit);
        ll_last_month_profit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!"5".equals(level)){
                    Intent intent = new Intent(getContext(), MyOrTeamOrderActivity.class);
                    intent.putExtra("time", "lastMonth");
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(v.getContext(), InvitePersonActivity.class);
                    startActivity(intent);
                }
            }
        });
        ll_my_order = rootView.findViewById(R.id.ll_my_order);
        ll_my_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Level "5" is again routed to InvitePersonActivity; every other level sees its
                // own orders, filtered by userId.
                if("5".equals(level.trim())){
                    intent = new Intent(getContext(), InvitePersonActivity.class);
                }else{
                    intent = new Intent(getContext(), MyOrTeamOrderActivity.class);
                    intent.putExtra("orderType", "my");
                    intent.putExtra("userId", userId);
                }
                startActivity(intent);

            }
        });
        ll_promotion_rule = rootView.findViewById(R.id.ll_promotion_rule);
        ll_promotion_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CommonProblemsActivity.class);
                intent.putExtra("type", "promotionRule");
                startActivity(intent);
            }
        });
        ll_profit_form = rootView.findViewById(R.id.ll_profit_form);
        ll_profit_form.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!"5".equals(level)){
                    Intent intent = new Intent(v.getContext(), ProfitActivity.class);
                    // Passes the balance exactly as displayed, currency sign included, as set by
                    // handler from getBalance.
                    intent.putExtra("withdrawAmount", tv_withdraw_amount.getText().toString());
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(v.getContext(), InvitePersonActivity.class);
                    startActivity(intent);
                }
            }
        });
        ll_common_problem = rootView.findViewById(R.id.ll_common_problem);
        ll_common_problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CommonProblemsActivity.class);
                startActivity(intent);
            }
        });
        new_hand_teaching = rootView.findViewById(R.id.new_hand_teaching);
        new_hand_teaching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row and the material row below both switch the bottom bar to tab index 3
                // and redraw it. The section to show is left in the static
                // MyApplication.myNewHandOrDiTui.
                bottomBar.switchFragment(3);
                bottomBar.currentCheckedIndex = 3;
                bottomBar.invalidate();
                MyApplication.myNewHandOrDiTui = "newHand";
            }
        });
        ll_ditui_wuliao = rootView.findViewById(R.id.ll_ditui_wuliao);
        ll_ditui_wuliao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBar.switchFragment(3);
                bottomBar.currentCheckedIndex = 3;
                bottomBar.invalidate();
                MyApplication.myNewHandOrDiTui = "diTui";
            }
        });

        ll_my_invitor_num = rootView.findViewById(R.id.ll_my_invitor_num);
        my_invite_person_code = rootView.findViewById(R.id.my_invite_person_code);
        iv_my_activity = rootView.findViewById(R.id.iv_my_activity);
        iv_my_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a banner has loaded and has a non-blank flag.
                if(bannerDto == null || bannerDto.getFlag() == null || bannerDto.getFlag().trim().isEmpty()){
                    return;
                }
                // Flags ending in "2" take the click-URL path, but only "t2" acts; other such
                // flags do nothing. Flags not ending in "2" open a goods list whose categoryId is
                // the banner's activity id.
                if (bannerDto.getFlag().endsWith("2")) {
                    if("t2".equals(bannerDto.getFlag())){//淘宝
                            webflag = bannerDto.getFlag();
                            activityId = bannerDto.getActivityId();
                            title = bannerDto.getTitle();
                            SharedPreferences userInfo = v.getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                            String mobile = userInfo.getString("mobile", "");
                            UserDto userDto = new UserDto();
                            userDto.setMobile(mobile);
                            // The list is cleared before the request so that handleUser adds only
                            // this banner's id.
                            objectValueList.clear();
                            // The mobile is read fresh from preferences for this lookup, and the
                            // reply lands in handleUser.
                            HttpUtil.doJsonPost(handleUser, "https://www.aff-service.example:443/queryUserInfoByMobile/v108", JSONObject.toJSONString(userDto));
                    }
                } else {
                    Intent intent = new Intent(getActivity(), NormalGoodsListActivity.class);
                    intent.putExtra("categoryId", bannerDto.getActivityId());
                    startActivity(intent);
                }
            }
        });

        my_tb_state = (TextView) rootView.findViewById(R.id.my_tb_state);

        tv_invite_one = (TextView) rootView.findViewById(R.id.tv_invite_one);
        tv_invite_two = rootView.findViewById(R.id.tv_invite_two);

        mSwipeLayout = rootView.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);

        // Configure the refreshing colors
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // 滑动的距离，高于所有之后，触发刷新事件
        mSwipeLayout.setDistanceToTriggerSync(300);
        // 设置进度圈大小
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);

        scrollView = rootView.findViewById(R.id.scroll_view);
        // The portrait scale is 1 - 0.5 * scrollY / baseScrollHeight, with a floor of 0.5. Example
        // with a base of 200: scrollY 100 gives 0.75, and 200 or more gives 0.5. The name scale 1
        // - scrollY / base has no floor, and below 0.2, past 80% of the base, the block is hidden.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 头像随滚动缩小，最小为原尺寸的一半
                float radio = scrollY >= baseScrollHeight ? 0.5f : 1 - 0.5f * scrollY / baseScrollHeight;
                final ViewGroup.LayoutParams layoutParams = iv_portrait.getLayoutParams();
                layoutParams.width = (int) (ivPortraitWidth * radio);
                layoutParams.height = (int) (ivPortraitHeight * radio);
                iv_portrait.setLayoutParams(layoutParams);
                float alphaRadio = 1 - (float) scrollY / baseScrollHeight;
                if (alphaRadio < 0.2f) {
                    ll_tv_name2.setVisibility(View.INVISIBLE);
                } else {
                    ll_tv_name2.setVisibility(View.VISIBLE);
                    // Level "5" keeps tv_name2 hidden when the block reappears. The pivot at the
                    // top-left corner makes the block shrink toward that corner.
                    if(!"5".equals(level))tv_name2.setVisibility(View.VISIBLE);
                    ll_tv_name2.setScaleX(alphaRadio);
                    ll_tv_name2.setScaleY(alphaRadio);
                    ll_tv_name2.setPivotX(0);
                    ll_tv_name2.setPivotY(0);
                }
            }
        });

        ll_admin = rootView.findViewById(R.id.ll_admin);
        // Same routing as the profit-form row: ProfitActivity with the displayed balance, or
        // InvitePersonActivity for level "5".
        ll_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(!"5".equals(level)){
                    Intent intent = new Intent(v.getContext(), ProfitActivity.class);
                    intent.putExtra("withdrawAmount", tv_withdraw_amount.getText().toString());
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(v.getContext(), InvitePersonActivity.class);
                    startActivity(intent);
                }
            }
        });

        ll_my_fans = rootView.findViewById(R.id.ll_my_fans);
        ll_my_fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("5".equals(level)){
                    Intent intent = new Intent(v.getContext(), InvitePersonActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(v.getContext(), MyFansActivity.class);
                    intent.putExtra("level", level);
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                }

            }
        });
        ll_app_info = rootView.findViewById(R.id.ll_app_info);
        ll_app_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AppInfoActivity.class);
                startActivity(intent);
            }
        });

        //用户名
        tv_name = rootView.findViewById(R.id.tv_name);
        //二级标题，邀请码
        tv_name2 = rootView.findViewById(R.id.tv_name2);
        // Copies the current ownInviteCode, which may still be unset if the profile reply has not
        // arrived. A trimmed copy of the text is also kept in the static
        // MyApplication.fromLocalCopyContent.
        tv_name2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //邀请码复制
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("ownInviteCode", ownInviteCode);
                MyApplication.fromLocalCopyContent = clipData.getItemAt(0).getText().toString().trim();
                cm.setPrimaryClip(clipData);
                Toast.makeText(getContext(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
            }
        });

        ll_tv_name2 = rootView.findViewById(R.id.ll_tv_name2);
        inviteLayout = rootView.findViewById(R.id.action_invite);
        // The initial state comes from the cached level. handler may later hide the button or
        // attach a new listener with the server's values.
        if("5".equals(level))inviteLayout.setVisibility(View.GONE);
        else{
            inviteLayout.setVisibility(View.VISIBLE);
            inviteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), ShareActivity.class);
                    intent.putExtra("inviteFlag",1);
                    intent.putExtra("inviteCode",ownInviteCode);

                    startActivity(intent);
                }
            });
        }

        ll_income = rootView.findViewById(R.id.ll_income);

        ll_setting = rootView.findViewById(R.id.ll_setting);
        ll_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SettingActivity.class);
                startActivity(intent);
            }
        });
        iv_setting = rootView.findViewById(R.id.iv_setting);
        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SettingActivity.class);
                startActivity(intent);
            }
        });
        ll_collect = rootView.findViewById(R.id.ll_collect);
        ll_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), GoodsCollectListPageActivity.class);
                startActivity(intent);
            }
        });
        //绑定淘宝
        ll_valid_taobao = rootView.findViewById(R.id.ll_valid_taobao);
        // The decision rests on the status text set by handler, so before the profile reply
        // arrives it depends on the layout's default text. An unauthorized user starts the binding
        // flow.
        ll_valid_taobao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String str = my_tb_state.getText().toString();
                if (str.contains("已")){
                    Toast.makeText(getContext(),"已认证成功，请尽情使用吧！",Toast.LENGTH_SHORT).show();
                }else {
                    shouquan(v);

                }

            }
        });

        // The guide is built and shown each time the view is created.
        createGuide();
        guideController.show();

        return rootView;
    }
    //淘宝登陆
    public void shouquan(View view){
        logout(view, AlibcLogin.getInstance());
    }

    /**
     * 登出
     */
    public void logout(View view,AlibcLogin alibcLogin) {
        alibcLogin.logout(new AlibcLoginCallback() {

            @Override
            public void onSuccess(int loginResult, String openId, String nickname) {
                login(view,alibcLogin);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * 授权登录
     */
    public void login(final View view,final AlibcLogin alibcLogin) {
        // On login success it enables JavaScript on webView1, exposes the bridge as HTMLOUT and
        // loads the code-type authorize page hidden. The blocking dialog it shows is closed only
        // in callChangeOauth.
        alibcLogin.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String nickname) {
                // Oauth过程


                WebSettings setting = webView1.getSettings();
                setting.setJavaScriptEnabled(true);
                webView1.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
                String reqUrl = "https://oauth.m.taobao.com/authorize?response_type=code&client_id=YOUR_APP_KEY&redirect_uri=http://127.0.0.1:12345/error&view=wap&state=123";
                openByUrl(reqUrl, webView1);
                showDialog();

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    ProgressDialog progressdialog = null;
    /**
     * The dialog cannot be dismissed by the user. It closes only when callChangeOauth cancels it,
     * either when an access_token URL loads or when opening fails.
     */
    public void showDialog(){
        progressdialog = new ProgressDialog(getActivity());
        progressdialog.setTitle("授权中");
        progressdialog.setMessage("请稍等...");
        progressdialog.setCancelable(false);
        progressdialog.show();
    }
    /**
     * openByUrl
     *
     * @param url
     */
    public void openByUrl(String url, final WebView webView) {

        webView.setVisibility(View.INVISIBLE);

        AlibcShowParams showParams = new AlibcShowParams();
        showParams.setOpenType(OpenType.Native);
        showParams.setClientType("taobao");
        showParams.setBackUrl("alisdk://");
        Map<String, String> exParams = new HashMap<>();

        AlibcTrade.openByUrl(getActivity(), "", url, webView, new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, String url) {
                // 如果是重定向的链接 区分到access_token
                webView1.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                view.setVisibility(View.INVISIBLE);

                // Here the token segment is only measured and logged; nothing is stored.
                if (url.contains("?code=")) {
                    int startIndex = url.indexOf("access_token");
                    int endIndex = url.indexOf("&token_type");
                    if (startIndex >= 0 && endIndex > startIndex) {
                        String tempToken = url.substring(startIndex, endIndex);
                        System.out.println("access_token length " + tempToken.length());
                    }
                }
                // Installs fresh clients on webView2 after each page webView1 finishes. Redirects
                // stay inside webView2, and SSL errors cancel the load.
                webView2.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        System.out.println("ok" + (url != null && url.contains("access_token") ? "" : url));
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        handler.cancel();
                    }
                });

                webView2.setWebChromeClient(new WebChromeClient() {
                    // flag belongs to one client instance, and a new instance replaces it on each
                    // webView1 page finish.
                    boolean flag = false;
                    @Override
                    public void onProgressChanged(final WebView view, int newProgress) {
                        String url = view.getUrl();
                        // Example: the URL
                        // "...access_token=abc&token_type=x&taobao_user_nick=nk&..." gives token
                        // "abc" (the second "=" piece is "abc&token_type", cut at "&") and account
                        // "nk". The nick must appear after access_token in the URL.
                        if (url.contains("access_token") && !flag) {
                            view.setVisibility(View.INVISIBLE);
                            int startIndex = url.indexOf("access_token");
                            String tempToken = url.substring(startIndex, url.length());
                            final String token = tempToken.split("=")[1].split("&")[0];
                            int index = tempToken.indexOf("taobao_user_nick");
                            String tbAccount = tempToken.substring(index, tempToken.length());
                            tbAccount = tbAccount.split("=")[1].split("&")[0];
                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                            String userId = sharedPreferences.getString("userId", "");
                            JSONObject json = new JSONObject();

                            json.put("token",token);
                            json.put("tbaccount",tbAccount);
                            json.put("userId",userId);

                            // Posts the token, the Taobao account and the cached userId. The
                            // answer arrives in bingtoken.
                            HttpUtil.doJsonPost(bingtoken, "https://www.aff-service.example:443/exchangeToken/v200", json.toJSONString());
                            flag = true;
                        }
                    }
                });
            }

            @Override
            public void onReceivedSslError(final WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        }, new WebChromeClient(), null, null, exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult tradeResult) {
            }

            @Override
            public void onFailure(int code, String msg) {
                AlibcLogger.e("WebViewActivity", "code=" + code + ", msg=" + msg);   //错误码
                if (code == -1) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    class MyJavaScriptInterface {

        @JavascriptInterface
        public void processHTML(String html) {
            // 拼凑reqUrl 登录oauth
            String track_id = null;
            String agreementsign = null;
            String _tb_token_ = null;
            String state = null;

            // Collects every hidden input tag from the page, each as the full matched text.
            List<String> contents = getContent(html, "<input type=\"hidden\"", ">");
            for (int i=0;i<contents.size();i++){
                String line = contents.get(i);
                // The tags are tested in order, and the first name found wins for each tag. The
                // value is cut as follows: for `value="T1" id="x">` the text after the first quote
                // up to "id" is `T1" `, and up to the next quote it is T1. This requires value to
                // come before id.
                if (line.indexOf("track_id")>0){
                    line = line.substring(line.indexOf("value"),line.length());
                    line = line.substring(line.indexOf("\"")+1,line.indexOf("id"));
                    track_id = line.substring(0,line.indexOf("\""));
                } else if (line.indexOf("agreementsign")>0){
                    line = line.substring(line.indexOf("value"),line.length());
                    line = line.substring(line.indexOf("\"")+1,line.indexOf("id"));
                    agreementsign = line.substring(0,line.indexOf("\""));

                }else if(line.indexOf("_tb_token_")>0){
                    line = line.substring(line.indexOf("value"),line.length());
                    line = line.substring(line.indexOf("\"")+1,line.indexOf("id"));
                    _tb_token_ = line.substring(0,line.indexOf("\""));

                }else if(line.indexOf("state")>0){
                    line = line.substring(line.indexOf("value"),line.length());
                    line = line.substring(line.indexOf("\"")+1,line.indexOf("id"));
                     state = line.substring(0,line.indexOf("\""));

                }
            }
            // Builds the token-type authorize request from the collected fields. A field that was
            // not found is appended as the text "null".
            StringBuffer reqUrl = new StringBuffer();
            reqUrl.append("https://oauth.m.taobao.com/authorize?");
            reqUrl.append("track_id="+track_id);
            reqUrl.append("&response_type=token");
            reqUrl.append("&client_id=YOUR_APP_KEY");
            reqUrl.append("&state="+state);
            reqUrl.append("&view=wap");
            reqUrl.append("&agreement=");
            reqUrl.append("&agreementsign="+agreementsign);
            reqUrl.append("&_tb_token_="+_tb_token_);

            System.out.println("reqUrl"+reqUrl);
            callChangeOauth(reqUrl.toString(),webView1);


        }

        /**
         * Runs on the UI thread because processHTML is called off it and the web views must be
         * driven from it. An access_token URL cancels the dialog and is reloaded in webView2,
         * where the chrome client extracts the token.
         */
        private void callChangeOauth(final String url, final WebView webView) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("reqUrl"+url);
                    AlibcShowParams showParams = new AlibcShowParams();
                    showParams.setOpenType(OpenType.Native);
                    AlibcTrade.openByUrl(getActivity(), "", url, webView,new WebViewClient(){

                        @Override
                        public void onPageFinished(WebView view, String urls) {
                            System.out.println("urlurl2" + (urls.contains("access_token") ? "" : urls));
                            if (urls.contains("access_token")){
                                progressdialog.cancel();
                                webView2.loadUrl(urls);
                            }


                        }

                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                            handler.cancel();
                        }

                    }, new WebChromeClient(), showParams, null, null, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult tradeResult) {

                            webView.setVisibility(View.INVISIBLE);
                            System.out.println("tradeResult"+tradeResult.payResult);

                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            progressdialog.cancel();
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
        /**
         * The non-greedy group with DOTALL ends each match at the first endTag, even across lines.
         * startTag is used as a regular expression without escaping. It returns an empty list when
         * nothing matches.
         */
        public List<String> getContent(String html, String startTag, String endTag) {
            List<String> allContentData = new ArrayList<String>();
            Pattern p = Pattern.compile(startTag + "(.*?)" + endTag, Pattern.DOTALL);
            Matcher m = p.matcher(html);
            while (m.find()) {
                allContentData.add(m.group());
            }

            return allContentData;
        }
    }


    /**
     * Each flag pair requires the matching channel id to be non-blank; any other flag passes. In
     * the banner path webflag is "t2", so only tbPid is checked.
     */
    private boolean checkUserInfo(UserDto dto, String flag, String supply) {
        if (flag.equals("a1") || flag.equals("a2")){
            if (dto.getMediaId()==null||dto.getMediaId().trim().isEmpty()||
                    dto.getMediaZoneId()==null||dto.getMediaZoneId().trim().isEmpty()) return  false;
        } else if (flag.equals("p1") || flag.equals("p2")){
            if (dto.getPddPid()==null||dto.getPddPid().trim().isEmpty()) return false;
        }else if (flag.equals("t1") || flag.equals("t2")){
            if (dto.getTbPid()==null||dto.getTbPid().trim().isEmpty()) return false;
        }else if (flag.equals("j1") || flag.equals("j2")){
            if (dto.getJdPid()==null||dto.getJdPid().trim().isEmpty()) return false;
        }
        return true;
    }

    /**
     * The highlight covers the second of five equal bottom-bar slots, running up from the bottom
     * of the screen by dp2px(50). Example: a width of 1080 gives left 216 and right 432.
     */
    private void createGuide() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int windowWidth = dm.widthPixels;
        int windowHeight = dm.heightPixels;
        float buttomBarWidth = windowWidth / 5.0f;
        final RectF rectF = new RectF(buttomBarWidth,windowHeight- BitmapUtil.dp2px(getContext(),50f), buttomBarWidth*2, windowHeight);
        GuidePage guidePage = GuidePage.newInstance()
                .addHighLight(rectF, HighLight.Shape.CIRCLE,
                        new RelativeGuide(R.layout.guide_my_logistics_layout, Gravity.TOP));
        guideController = NewbieGuide.with(this)
                .setLabel("guide_my")
                .addGuidePage(guidePage)
                .build();
    }

    /**
     * Reloads every time the fragment starts, so returning from another activity shows fresh
     * figures.
     */
    @Override
    public void onStart() {
        super.onStart();
        getData();
    }

    /**
     * Waits 2000 ms, then re-sends the requests and stops the spinner at once, without waiting for
     * the replies.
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
     * On API 19 only, the translucent flag is set. From API 21, content is laid out under a
     * transparent status bar. API 20 matches neither branch.
     */
    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getActivity().getWindow().getDecorView().setSystemUiVisibility
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);

        }
    }
}
