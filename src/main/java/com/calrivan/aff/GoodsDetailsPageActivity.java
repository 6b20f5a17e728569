/*
 * Shows one product's details and lets the user buy it, share it or collect it. onCreate posts the
 * product id, the supply code and the stored user fields to the detail endpoint.
 * handlerGoodsDetail then fills in the prices, commission texts, description, image list and
 * banner, and records whether the item is collected. Buy and share taps fetch the user again and
 * pass the result to checkUserInfo, which needs the id that matches the current supply; then they
 * open the share screen, or fetch a click link whose handler opens an installed app, a trade SDK
 * page or WebActivity. Collect taps first send users who are signed out or at openStep "1" or "2"
 * to other screens, then add or remove the item. A scroll listener switches between two toolbars
 * and highlights the tab for the section in view.
 */
package com.calrivan.aff;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.GoodsDetailsAdapter;
import com.calrivan.aff.component.MyScrollView;
import com.calrivan.aff.dto.CollectDeleteDto;
import com.calrivan.aff.dto.GoodsDetailDto;
import com.calrivan.aff.dto.GoodsDetailsPageDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.lazylist.ImageLoader;
import com.calrivan.aff.util.GridLayoutManagerUtil;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.UserUtil;
import com.calrivan.aff.wxapi.BindingWechatActivity;
import com.calrivan.aff.wxapi.PddWXEntryActivity;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.OnItemClickListener;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for its own views and as the banner's item listener. Every network
 * reply comes back through one of the Handler fields below, each tied to one request.
 */
public class GoodsDetailsPageActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {

    /**
     * The scroll fade maps the scroll offset t to (END_ALPHA - START_ALPHA) * t / fadingHeight in
     * integer arithmetic. With fadingHeight 600, t = 120 gives 255 * 120 / 600 = 51.
     */
    private final static int START_ALPHA = 0;
    private final static int END_ALPHA = 255;
    /**
     * Read from the userInfo preferences in onCreate, with an empty string when nothing is stored.
     * The collect tap and the return-cash-rule tap treat null or empty as signed out.
     */
    private String userId;
    private GoodsDetailDto dto;
    private Boolean hasDiscout;
    /**
     * Null until the detail reply arrives, then true or false. changeCollectStatus does nothing
     * while it is null, and the add and remove handlers flip it only on a 200 reply.
     */
    private Boolean isCollected;
    private String level;
    /**
     * Onboarding step read from preferences. The values "1" and "2" send collect taps and
     * return-cash-rule taps to a binding screen before any request is made.
     */
    private String openStep;
    /**
     * Supply code from the launching intent. It picks the icon, the id that checkUserInfo demands
     * and the branch taken in handlerActivityUrl. checkUserInfo and handlerActivityUrl call
     * supply.equals, so they need it to be non-null.
     */
    private String supply;
    private String goodsId;
    private String commissionAmount;
    /**
     * Both links are set by handlerActivityUrl from the click-link reply before it branches on
     * supply. The tb, tm and jd branches open goodsLink; the al and pdd branches open
     * appGoodsLink.
     */
    private String goodsLink;
    private String appGoodsLink;
    private LinearLayout ll_goumai_zhuan;
    private LinearLayout ll_share_zhuan;
    private RelativeLayout youhuiquan;
    private LinearLayout ll_collect;
    private TextView tv_share_zhuan_price;
    private TextView tv_goumaisheng_price;
    private TextView tv_goumaisheng_word;
    private TextView tv_share_zhuan_word;
    private ImageView iv_back_top;
    private View tv_product_baby_line;
    private TextView tv_product_baby;
    private TextView tv_product_detail;
    private TextView tv_goods_buy_number;
    private LinearLayout ll_back_home;
    private RelativeLayout layout_toolbar_hidden;
    private ImageView iv_collect;
    private TextView tv_collect;
    private ConvenientBanner mCarouselBanner;
    private RecyclerView lv_goods_details_picture;
    private LinearLayout ll_product_detail;
    private TextView tv_goods_detail_title;
    private TextView tv_youhuiquan_detail;
    private TextView tv_youhuiquan_use_term;
    private LinearLayout ll_product_baby;
    private GoodsDetailsAdapter goodsDetailsAdapter;
    private RelativeLayout rl_hidden_back;
    private RelativeLayout rl_collect_unsellect;
    private RelativeLayout rl_hidden_collect;
    private RelativeLayout rl_hidden_collect_background;
    public ImageLoader imageLoader;
    private TextView tv_current_price;
    private TextView tv_old_price;
    private LinearLayout ll_goods_title_content;
    private TextView tv_goods_describe;
    private ImageView iv_supply_icon;
    private TextView tv_return_to_cash;
    private ImageView iv_return_to_cash_rule;
    private ImageLoader bannerImageLoader;
    /**
     * Starts as an empty dto, so the share and click-link code can call its getters before any
     * reply. handlerGoodsDetail replaces it with the parsed data object.
     */
    private GoodsDetailsPageDto loadedGoodsDetails = new GoodsDetailsPageDto();
    /**
     * Banner URLs passed to ConvenientBanner.setPages. handlerGoodsDetail reassigns this field
     * just before calling initHomeBanner, which reads it.
     */
    List<String> bannerImages = new ArrayList<>();
    private LinearLayout ll_goods_introduce;
    View view;
    private View view_bottom;
    private MyScrollView myScrollView;
    int vpagerTopDistance;
    private ImageView iv_back;
    /**
     * Holds the single goods id from the intent. The same list is sent as the id list in the
     * detail request and again in the click-link request.
     */
    private List<String> objectValueList=new ArrayList<>();
    private int classifyHeight;
    /**
     * Body of the detail request, filled in onCreate from preferences and intent extras.
     */
    private GoodsDetailsPageDto goodsDetailsPageDto = new GoodsDetailsPageDto();
    private String url = "https://www.goods-api.example:443/queryGoodsDetail/v200";
    private int fadingHeight = 600;
    private List<String> goodsIds = new ArrayList<>();
    /**
     * Body of the remove request. handlerGoodsDetail appends collectDeleteDto on each successful
     * reply, so after the one detail request made in onCreate the list holds one entry.
     */
    private List<CollectDeleteDto> collectList = new ArrayList<>();
    private RelativeLayout layout_toolbar;
    private CollectDeleteDto collectDeleteDto = new CollectDeleteDto();
    private AVLoadingIndicatorView loading;
    private View tv_product_detail_line;

    /**
     * Built while the activity is constructed on the main thread, so it runs there and can touch
     * views. The reply string comes in msg.obj; a null reply is ignored and the page stays
     * unfilled.
     */
    Handler handlerGoodsDetail = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String responseStr = (String) msg.obj;
            if (responseStr != null) {
                JSONObject jsonObject = JSONObject.parseObject(responseStr);
                // getIntValue yields 0 when status is absent, so a reply without a status takes
                // the failure branch below.
                int status = jsonObject.getIntValue("status");
                String message = jsonObject.getString("message");
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                if (status == 200) {
                    Log.i("data---", jsonObject.toJSONString());
                    loadedGoodsDetails = jsonObject1.toJavaObject(GoodsDetailsPageDto.class);
                    tv_goods_buy_number.setText(loadedGoodsDetails.getVolume() + "人购买");
                    tv_goods_detail_title.setText(loadedGoodsDetails.getTitle());
                    tv_return_to_cash.setText(loadedGoodsDetails.getReturnToCash());
                    // Fills the record sent by the remove request, using the supply and goods id
                    // as the server returned them rather than the intent extras.
                    collectDeleteDto.setSupply(loadedGoodsDetails.getSupply());
                    collectDeleteDto.setGoodsId(loadedGoodsDetails.getGoodsId());
                    collectDeleteDto.setUserId(userId);
                    collectList.add(collectDeleteDto);
                    // Boolean.TRUE.equals turns a missing collect flag into false. So isCollected
                    // always leaves its null state here, even when the flag is absent.
                    isCollected = Boolean.TRUE.equals(loadedGoodsDetails.getCollectFlag());
                    hasDiscout = loadedGoodsDetails.getDiscount();
                    // Only the selected look is applied here. When the flag is false (or missing),
                    // the collect views keep their current appearance.
                    if (isCollected) {
                        iv_collect.setImageResource(R.drawable.goods_details_collect_selected);
                        tv_collect.setText("已收藏");
                        tv_collect.setTextColor(0xffff4e00);
                    }
                    // A commission string may hold a label and an amount split at the first comma.
                    // For example "ab,3.20" puts "ab" in the word view and "3.20" in the price
                    // view. Without a comma the whole string becomes the price, and the word view
                    // keeps its layout text. The share commission below is split the same way.
                    String goumaiCommission = loadedGoodsDetails.getCommissionAmount();
                    String zhuanCommission = loadedGoodsDetails.getShareCommision();
                    if (goumaiCommission.contains(",")) {
                        String shengqianCommision = goumaiCommission.substring(goumaiCommission.indexOf(",") + 1);
                        String goumaiWord = goumaiCommission.substring(0, goumaiCommission.indexOf(","));
                        tv_goumaisheng_price.setText(shengqianCommision);
                        tv_goumaisheng_word.setText(goumaiWord);
                    } else {
                        tv_goumaisheng_price.setText(goumaiCommission);
                    }
                    if (zhuanCommission.contains(",")) {
                        String shengqianCommision = zhuanCommission.substring(zhuanCommission.indexOf(",") + 1);
                        String goumaiWord = zhuanCommission.substring(0, zhuanCommission.indexOf(","));
                        tv_share_zhuan_price.setText(shengqianCommision);
                        tv_share_zhuan_word.setText(goumaiWord);
                    } else {
                        tv_share_zhuan_price.setText(zhuanCommission);
                    }

                    // With a coupon, the coupon amount, the discounted price and the use term are
                    // shown, and the reserve price is struck through with a ¥ prefix. Without one,
                    // the reserve price becomes the current price, the term is hidden and the
                    // coupon row shows a fixed notice at 16sp.
                    if (loadedGoodsDetails.getDiscount()) {
                        tv_youhuiquan_detail.setText(loadedGoodsDetails.getCouponAmount() + "元优惠券");
                        tv_current_price.setText(loadedGoodsDetails.getZkFinalPrice());
                        tv_old_price.setText("¥" + loadedGoodsDetails.getReservePrice());
                        // The OR keeps the existing paint flags and adds strike-through.
                        tv_old_price.setPaintFlags(tv_old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        tv_youhuiquan_use_term.setText(loadedGoodsDetails.getUseTerm());
                    } else {
                        tv_youhuiquan_use_term.setVisibility(View.GONE);
                        tv_current_price.setText(loadedGoodsDetails.getReservePrice());
                        tv_youhuiquan_detail.setTextSize(16);
                        tv_youhuiquan_detail.setText("此商品暂时没有优惠券");
                    }

                    // A null description hides its view, and so does one that is empty or only
                    // whitespace after trim.
                    if (loadedGoodsDetails.getDes() == null || "".equals(loadedGoodsDetails.getDes().trim())) {
                        tv_goods_describe.setVisibility(View.GONE);
                    } else {
                        tv_goods_describe.setVisibility(View.VISIBLE);
                        tv_goods_describe.setText(loadedGoodsDetails.getDes());
                    }
                    // This local list shadows the field. goodsItemList feeds the vertical image
                    // list, while the field below gets getBannerList for the carousel.
                    List<String> bannerImages = loadedGoodsDetails.getGoodsItemList();
                    goodsDetailsAdapter = new GoodsDetailsAdapter(GoodsDetailsPageActivity.this, bannerImages);
                    // A span count of 1 makes the grid a single column of images.
                    GridLayoutManagerUtil layoutManager = new GridLayoutManagerUtil(GoodsDetailsPageActivity.this, 1);
                    lv_goods_details_picture.setLayoutManager(layoutManager);
                    GoodsDetailsPageActivity.this.bannerImages = loadedGoodsDetails.getBannerList();
                    lv_goods_details_picture.setAdapter(goodsDetailsAdapter);
                    // Must come after the field assignment above, because initHomeBanner passes
                    // that field to setPages.
                    initHomeBanner();
                } else {
                    Log.i("400", "400商品详情请求失败");
                    // finish() only schedules the close, so the toast that follows still shows the
                    // server message.
                    GoodsDetailsPageActivity.this.finish();
                    Toast.makeText(GoodsDetailsPageActivity.this, message, Toast.LENGTH_SHORT).show();
                }


            }
        }
    };

    /**
     * Handles the reply to the add request. On 200 it shows the selected icon and red text and
     * sets isCollected to true, so the next tap removes the item. Otherwise it shows the message
     * and leaves the state unchanged.
     */
    Handler handlerAddCollect = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String responseStr = (String) msg.obj;
            if (responseStr != null) {
                JSONObject jsonObject = JSONObject.parseObject(responseStr);
                int status = jsonObject.getIntValue("status");
                String message = jsonObject.getString("message");
                if (200 == status) {
                    iv_collect.setImageResource(R.drawable.goods_details_collect_selected);
                    tv_collect.setText("已收藏");
                    tv_collect.setTextColor(0xfffa5252);
                    isCollected = true;
                } else {
                    Toast.makeText(GoodsDetailsPageActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    /**
     * Handles the lookup started from the return-cash-rule icon, routing on the server's record
     * rather than the stored openStep. "1" opens SigninActivity and "2" opens
     * BindingWechatActivity, both with returnFlag GoodsDetail. Level "5" opens
     * InvitePersonActivity, and anything else opens CommonProblemsActivity with type
     * returnCashRule.
     */
    Handler handlerUserInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String responseStr = (String) msg.obj;
            if (responseStr != null) {
                JSONObject jsonObject = JSONObject.parseObject(responseStr);
                int status = jsonObject.getIntValue("status");
                if (status != 200) {
                    return;
                } else {
                    JSONObject dataJo = jsonObject.getJSONObject("data");
                    UserDto dto = dataJo.toJavaObject(UserDto.class);
                    // A non-200 status, a missing user or a null openStep ends the flow silently.
                    if (dto == null || dto.getOpenStep() == null) {
                        return;
                    }
                    if ("1".equals(dto.getOpenStep())) {
                        Intent intent = new Intent();
                        intent.putExtra("returnFlag", "GoodsDetail");
                        intent.setClass(GoodsDetailsPageActivity.this, SigninActivity.class);
                        startActivity(intent);
                    } else if ("2".equals(dto.getOpenStep())) {
                        Intent intent = new Intent();
                        intent.putExtra("returnFlag", "GoodsDetail");
                        intent.setClass(GoodsDetailsPageActivity.this, BindingWechatActivity.class);
                        startActivity(intent);
                    } else if ("5".equals(dto.getLevel())) {
                        Intent intent = new Intent(GoodsDetailsPageActivity.this, InvitePersonActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(GoodsDetailsPageActivity.this, CommonProblemsActivity.class);
                        intent.putExtra("type", "returnCashRule");
                        startActivity(intent);
                    }
                }
            }
        }
    };
    /**
     * Handles the reply to the remove request. On 200 it restores the grey icon and text and sets
     * isCollected to false; otherwise it shows the server message.
     */
    Handler handlerDelCollect = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String responseStr = (String) msg.obj;
            if (responseStr != null) {
                JSONObject jsonObject = JSONObject.parseObject(responseStr);
                int status = jsonObject.getIntValue("status");
                String message = jsonObject.getString("message");
                if (200 == status) {
                    iv_collect.setImageResource(R.drawable.goods_details_collect_unselected);
                    tv_collect.setText("收藏");
                    // 0x8a000000 is black at alpha 0x8a, which is 138 of 255.
                    tv_collect.setTextColor(0x8a000000);
                    isCollected = false;
                } else {
                    Toast.makeText(GoodsDetailsPageActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Handles the lookup made by a collect tap. Only when the server's openStep is neither "1" nor
     * "2" does it go on to changeCollectStatus, which chooses between add and remove.
     */
    Handler handlerUserInfoCollect = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String responseStr = (String) msg.obj;
            if (responseStr != null) {
                JSONObject jsonObject = JSONObject.parseObject(responseStr);
                int status = jsonObject.getIntValue("status");
                if (status != 200) {
                    return;
                } else {
                    JSONObject dataJo = jsonObject.getJSONObject("data");
                    UserDto dto = dataJo.toJavaObject(UserDto.class);
                    if (dto == null || dto.getOpenStep() == null) {
                        return;
                    } else if ("1".equals(dto.getOpenStep())) {
                        Intent intent = new Intent();
                        intent.putExtra("returnFlag", "GoodsDetail");
                        intent.setClass(GoodsDetailsPageActivity.this, BindMobileActivity.class);
                        startActivity(intent);
                    } else if ("2".equals(dto.getOpenStep())) {
                        Intent intent = new Intent();
                        intent.putExtra("returnFlag", "GoodsDetail");
                        intent.setClass(GoodsDetailsPageActivity.this, BindingWechatActivity.class);
                        startActivity(intent);
                    } else {
                        changeCollectStatus();
                    }
                }
            }
        }
    };
    /**
     * Handles the lookup from goodsShare. checkUserInfo must pass for the current supply before
     * PddWXEntryActivity opens with the user id, supply, goods id and the loaded click and coupon
     * share URLs.
     */
    Handler handleShareUser = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String responseStr = (String) msg.obj;
            if (responseStr == null) return;
            JSONObject jsonObject = JSONObject.parseObject(responseStr);
            int status = jsonObject.getIntValue("status");
            if (status != 200) {
                return;
            } else {
                JSONObject dataJo = jsonObject.getJSONObject("data");
                UserDto dto = dataJo.toJavaObject(UserDto.class);
                if (checkUserInfo(dto, supply)) {
                    Intent intent = new Intent(GoodsDetailsPageActivity.this, PddWXEntryActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("supply", supply);
                    intent.putExtra("goodsId", goodsId);
                    intent.putExtra("clickUrl",loadedGoodsDetails.getClickUrl());
                    intent.putExtra("couponShareUrl", loadedGoodsDetails.getCouponShareUrl());
                    startActivity(intent);
                } else {
                    // checkUserInfo fails only for al, pdd, jd, tm and tb, so the final else here
                    // is reached only for tm and tb. That branch opens TabbaoBingActivity.
                    if ("al".equals(supply)) {
                        Toast.makeText(getApplicationContext(), "未签约，请联系管理员进行后台开通！", Toast.LENGTH_SHORT).show();
                    } else if ("pdd".equals(supply)) {
                        Toast.makeText(getApplicationContext(), "未签约，请联系管理员进行后台开通！",Toast.LENGTH_SHORT).show();
                    } else if ("jd".equals(supply)) {
                        Toast.makeText(getApplicationContext(), "未签约，请联系管理员进行后台开通！",Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(GoodsDetailsPageActivity.this, TabbaoBingActivity.class);
                        startActivity(intent);
                        Toast.makeText(getApplicationContext(), "请进行淘宝渠道认证", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };
    /**
     * Handles the lookup from goodsShow. When checkUserInfo passes, it builds the click-link
     * request from the user's ids and the loaded URLs and posts it. handlerActivityUrl opens
     * whatever link comes back.
     */
    Handler handleUser = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String responseStr = (String) msg.obj;
            if (responseStr == null) return;
            JSONObject jsonObject = JSONObject.parseObject(responseStr);
            int status = jsonObject.getIntValue("status");
            if (status != 200) {
                return;
            } else {
                JSONObject dataJo = jsonObject.getJSONObject("data");
                UserDto dto = dataJo.toJavaObject(UserDto.class);
                if (checkUserInfo(dto, supply)) {
                    // The local dto holds the user and shadows the field of the same name. That is
                    // why the request body is written through GoodsDetailsPageActivity.this.dto.
                    GoodsDetailsPageActivity.this.dto = new GoodsDetailDto();
                    GoodsDetailsPageActivity.this.dto.setMediaId(dto.getMediaId());
                    GoodsDetailsPageActivity.this.dto.setMediaZoneId(dto.getMediaZoneId());
                    GoodsDetailsPageActivity.this.dto.setPddPid(dto.getPddPid());
                    GoodsDetailsPageActivity.this.dto.setTbPid(dto.getTbPid());
                    GoodsDetailsPageActivity.this.dto.setJdPid(dto.getJdPid());
                    GoodsDetailsPageActivity.this.dto.setObjectValueList(objectValueList);
                    GoodsDetailsPageActivity.this.dto.setClickUrl(loadedGoodsDetails.getClickUrl());
                    GoodsDetailsPageActivity.this.dto.setCouponShareUrl(loadedGoodsDetails.getCouponShareUrl());
                    // A null or blank supply is left unset on the request body.
                    if (supply != null && !supply.trim().isEmpty()) {
                        GoodsDetailsPageActivity.this.dto.setSupply(supply);
                    }
                    String url = "https://www.goods-api.example:443/clickUrl/queryActiveClickUrl/v200";
                    HttpUtil.doJsonPost(handlerActivityUrl, url, JSONObject.toJSONString(GoodsDetailsPageActivity.this.dto));

                } else {
                    // al, pdd and jd users without ids get the contact-admin toast. tb and tm
                    // users without ids are sent to Taobao binding.
                    if ("al".equals(supply) || "pdd".equals(supply) || "jd".equals(supply)) {
                        Toast.makeText(getApplicationContext(), "未签约，请联系管理员进行后台开通！", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(GoodsDetailsPageActivity.this, TabbaoBingActivity.class);
                        startActivity(intent);
                        Toast.makeText(getApplicationContext(), "请进行淘宝渠道认证", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };
    /**
     * Opens the product for al, pdd, tb/tm or jd. Any other supply, a non-200 status or a missing
     * data object does nothing.
     */
    Handler handlerActivityUrl = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String responseStr = (String) msg.obj;
            if (responseStr == null) return;
            JSONObject jsonObject = JSONObject.parseObject(responseStr);
            int status = jsonObject.getIntValue("status");
            Log.d("handlerActivityUrl","supply: "+supply);
            if (status == 200) {
                // Reading data as a string and parsing it again accepts data sent either as a
                // nested object or as a JSON-encoded string.
                JSONObject dataJo = JSONObject.parseObject(jsonObject.getString("data"));
                if (dataJo == null) return;
                goodsLink = dataJo.getString("link");
                appGoodsLink = dataJo.getString("appLink");
                if (supply.equals("al")) {
                   // When the package named here is installed, the app link opens through an
                   // ACTION_VIEW intent. Otherwise WebActivity opens with the goods id and the
                   // loaded click and coupon URLs.
                   boolean isHasInstalledAlibaba =  checkHasInstalledApp(GoodsDetailsPageActivity.this,"com.alibaba.wireless");
                    if(isHasInstalledAlibaba){
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(appGoodsLink));
                        startActivity(intent);
                    }else {
                        // 跳转
                        Intent intent = new Intent(GoodsDetailsPageActivity.this, WebActivity.class);
                        Log.d("","handleMessage: "+String.valueOf(loadedGoodsDetails));
                        intent.putExtra("supply", supply);
                        intent.putExtra("activityId", loadedGoodsDetails.getGoodsId() + "");
                        intent.putExtra("clickUrl",loadedGoodsDetails.getClickUrl());
                        intent.putExtra("couponShareUrl",loadedGoodsDetails.getCouponShareUrl());
                        intent.putExtra("title", "商品详情");
                        startActivity(intent);
                    }

                } else if (supply.equals("pdd")) {
                    // Same app-or-web choice as the al branch, keyed on a different package name.
                    boolean isHasInstalledPinduoduo = checkHasInstalledApp(GoodsDetailsPageActivity.this,"com.xunmeng.pinduoduo");
                    Log.d("","handleMessage: "+isHasInstalledPinduoduo);
                    if(isHasInstalledPinduoduo){
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(appGoodsLink));
                        startActivity(intent);
                    }else {
                        // 跳转
                        Intent intent = new Intent(GoodsDetailsPageActivity.this, WebActivity.class);
                        Log.d("","handleMessage: "+String.valueOf(loadedGoodsDetails));
                        intent.putExtra("supply", supply);
                        intent.putExtra("activityId", loadedGoodsDetails.getGoodsId() + "");
                        intent.putExtra("clickUrl",loadedGoodsDetails.getClickUrl());
                        intent.putExtra("couponShareUrl",loadedGoodsDetails.getCouponShareUrl());
                        intent.putExtra("title", "商品详情");
                        startActivity(intent);
                    }
                } else if (supply.equals("tb") || supply.equals("tm")) {
                    /**
                     * 组装淘宝客参数
                     */
                    AlibcShowParams alibcShowParams = new AlibcShowParams();
                    // OpenType.Auto lets the SDK choose how to open the page.
                    // AlibcNativeFailModeJumpH5 makes a failed native open fall back to a web
                    // page.
                    alibcShowParams.setOpenType(OpenType.Auto);
                    alibcShowParams.setClientType("taobao");
                    alibcShowParams.setBackUrl("affapp");
                    alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
                    // 设置淘客参数，包括PID
                    AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
                    alibcTaokeParams.setPid("YOUR_TAOKE_PID");
                    Map<String, String> exParams = new HashMap<>();
                    System.out.println("goodsLink="+goodsLink);
                    //商品详情
                    AlibcTrade.openByUrl(GoodsDetailsPageActivity.this, "", goodsLink, null, new WebViewClient(), new WebChromeClient(), alibcShowParams, alibcTaokeParams, exParams, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                            AlibcLogger.i("TAG", "request success");
                        }

                        @Override
                        public void onFailure(int i, String msg) {
                            AlibcLogger.e("TAG", "code=" + i + ", msg=" + msg);
                            if (i == -1) {
                                Toast.makeText(GoodsDetailsPageActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else if (supply.equals("jd")) {
                    // 跳转京东
                    Log.d("KeplerAttachParameter","handleMessage: ."+supply);
                    // Empty attach parameters are passed. The SDK reports status codes to
                    // openAppAction, and only status 3 opens WebActivity as the fallback page;
                    // other codes are ignored.
                    KeplerAttachParameter keplerAttachParameter = new KeplerAttachParameter();
                    OpenAppAction openAppAction = new OpenAppAction() {
                        @Override
                        public void onStatus(int status, String msg) {
                             if(status == 3){
                                 // 跳转
                                 Intent intent = new Intent(GoodsDetailsPageActivity.this, WebActivity.class);
                                 Log.d("","handleMessage: "+String.valueOf(loadedGoodsDetails));
                                 intent.putExtra("supply", supply);
                                 intent.putExtra("activityId", loadedGoodsDetails.getGoodsId() + "");
                                 intent.putExtra("clickUrl",loadedGoodsDetails.getClickUrl());
                                 intent.putExtra("couponShareUrl",loadedGoodsDetails.getCouponShareUrl());
                                 intent.putExtra("title", "商品详情");
                                 startActivity(intent);
                             }
                        }
                    };
                    // Any exception from the SDK call is printed and swallowed, leaving the user
                    // on this page.
                    try{
                        KeplerApiManager.getWebViewService().openAppWebViewPage(GoodsDetailsPageActivity.this, goodsLink, keplerAttachParameter, openAppAction);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * initView must run before the supply icon is set, because it binds iv_supply_icon. The single
     * detail request goes out at the end with the user id, supply, id list, level and the
     * commission amount from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_details_page);
        // The userInfo preferences file supplies the signed-in user's id and openStep. An empty id
        // means no user is stored.
        SharedPreferences preferences = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        openStep = preferences.getString("openStep", "");
        initView();
        Intent intent = getIntent();
        goodsId = intent.getStringExtra("activityId");
        commissionAmount = intent.getStringExtra("commissionAmount");
        // The activityId extra holds the goods id, and it goes into both lists. objectValueList is
        // the one sent to the server.
        objectValueList.add(goodsId);
        goodsIds.add(goodsId);
        supply = intent.getStringExtra("supply");
        // An unknown or missing supply leaves the icon from the layout in place.
        if ("tb".equals(supply)) {
            iv_supply_icon.setImageResource(R.drawable.supply_type_tb);
        } else if ("tm".equals(supply)) {
            iv_supply_icon.setImageResource(R.drawable.supply_type_tm);
        } else if ("jd".equals(supply)) {
            iv_supply_icon.setImageResource(R.drawable.supply_type_jd);
        } else if ("pdd".equals(supply)) {
            iv_supply_icon.setImageResource(R.drawable.supply_type_pdd);
        } else if ("al".equals(supply)) {
            iv_supply_icon.setImageResource(R.drawable.supply_type_al);
        }
        level = preferences.getString("level", "");
        goodsDetailsPageDto.setUserId(userId);
        goodsDetailsPageDto.setSupply(supply);
        goodsDetailsPageDto.setObjectValueList(objectValueList);
        goodsDetailsPageDto.setLevel(level);
        goodsDetailsPageDto.setCommissionAmount(commissionAmount);
        HttpUtil.doJsonPost(handlerGoodsDetail, url, JSONObject.toJSONString(goodsDetailsPageDto));
    }

    /**
     * 设置viewPager轮播
     */
    private void initHomeBanner() {
        // Runs after each successful detail reply and is the only place mCarouselBanner is
        // assigned. It gives each page a new holder, sets a two-state indicator centred
        // horizontally and starts turning pages every 6000 ms. The click listener is this
        // activity, whose onItemClick does nothing.
        mCarouselBanner = (ConvenientBanner) findViewById(R.id.goods_details_banner);
        mCarouselBanner.setPages(new CBViewHolderCreator<LocalImageHolderViewGoodsDetails>() {
            @Override
            public LocalImageHolderViewGoodsDetails createHolder() {
                return new LocalImageHolderViewGoodsDetails();
            }
        }, bannerImages);
        mCarouselBanner.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});
        mCarouselBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        mCarouselBanner.setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
        mCarouselBanner.setOnItemClickListener(this);
        mCarouselBanner.startTurning(6000);
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Status bar flags are applied before any view is bound or given a listener.
        setTranslucentStatus();
        ll_goumai_zhuan = findViewById(R.id.ll_goumai_zhuan);
        ll_goumai_zhuan.setOnClickListener(this);
        ll_share_zhuan = findViewById(R.id.ll_share_zhuan);
        youhuiquan = findViewById(R.id.youhuiquan);
        ll_share_zhuan.setOnClickListener(this);
        youhuiquan.setOnClickListener(this);
        ll_collect = findViewById(R.id.ll_collect);
        ll_collect.setOnClickListener(this);
        iv_collect = findViewById(R.id.iv_collect);
        tv_collect = findViewById(R.id.tv_collect);
        ll_back_home = findViewById(R.id.ll_back_home);
        ll_back_home.setOnClickListener(this);
        layout_toolbar_hidden = findViewById(R.id.layout_toolbar_hidden);
        lv_goods_details_picture = findViewById(R.id.lv_goods_details_picture);
        lv_goods_details_picture.setNestedScrollingEnabled(false);
        tv_goods_detail_title = findViewById(R.id.tv_goods_detail_title);
        tv_current_price = findViewById(R.id.tv_current_price);
        tv_old_price = findViewById(R.id.tv_old_price);
        tv_goods_buy_number = findViewById(R.id.tv_goods_buy_number);
        tv_youhuiquan_detail = findViewById(R.id.tv_youhuiquan_detail);
        tv_youhuiquan_use_term = findViewById(R.id.tv_youhuiquan_use_term);
        tv_share_zhuan_price = findViewById(R.id.tv_share_zhuan_price);
        tv_goumaisheng_price = findViewById(R.id.tv_goumaisheng_price);
        tv_goumaisheng_word = findViewById(R.id.tv_goumaisheng_word);
        tv_share_zhuan_word = findViewById(R.id.tv_share_zhuan_word);
        tv_goods_describe = findViewById(R.id.tv_goods_describe);
        iv_supply_icon = findViewById(R.id.iv_support_icon);
        tv_return_to_cash = findViewById(R.id.tv_return_to_cash);
        ll_goods_introduce = findViewById(R.id.ll_goods_introduce);
        tv_product_baby = findViewById(R.id.tv_product_baby);
        tv_product_baby_line = findViewById(R.id.tv_product_baby_line);
        // Both tab underlines start hidden; the scroll listener shows the one for the section in
        // view.
        tv_product_baby_line.setVisibility(View.GONE);
        tv_product_detail = findViewById(R.id.tv_product_detail);
        tv_product_detail_line = findViewById(R.id.tv_product_detail_line);
        tv_product_detail_line.setVisibility(View.GONE);
        ll_goods_title_content = findViewById(R.id.ll_goods_title_content);
        rl_hidden_back = findViewById(R.id.rl_hidden_back);
        rl_hidden_back.setOnClickListener(this);
        iv_return_to_cash_rule = findViewById(R.id.iv_return_to_cash_rule);
        // With no stored user id, the tap opens SigninActivity. A stored openStep of "1" or "2"
        // opens BindMobileActivity or BindingWechatActivity. Otherwise the user is looked up by id
        // alone, and handlerUserInfo routes on the server's answer.
        iv_return_to_cash_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDto dto = new UserDto();
                dto.setUserId(userId);
                if (userId == null || "".equals(userId)) {
                    Intent intent = new Intent(GoodsDetailsPageActivity.this, SigninActivity.class);
                    startActivity(intent);
                } else {
                    if ("1".equals(openStep)) {
                        Intent intent = new Intent(GoodsDetailsPageActivity.this, BindMobileActivity.class);
                        startActivity(intent);
                    } else if ("2".equals(openStep)) {
                        Intent intent = new Intent(GoodsDetailsPageActivity.this, BindingWechatActivity.class);
                        startActivity(intent);
                    } else {
                        String url = "https://www.goods-api.example:443/queryUserInfoById/v200";
                        HttpUtil.doJsonPost(handlerUserInfo, url, JSONObject.toJSONString(dto));
                    }
                }
            }
        });

        view_bottom = findViewById(R.id.view_bottom);
        //toolbar
        layout_toolbar = findViewById(R.id.layout_toolbar);
        // The solid toolbar starts hidden. The scroll listener shows it from offset 190 down, and
        // shows layout_toolbar_hidden above that.
        layout_toolbar.setVisibility(View.GONE);
        myScrollView = findViewById(R.id.myScrollView);
        myScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onTouchDown() {
            }

            @Override
            public void onTouchUp() {
            }

            @Override
            public void onScrollchanged(int l, int t, int oldl, int oldt) {
                /**
                 * 渐变
                 */
                vpagerTopDistance = view_bottom.getTop() - classifyHeight - layout_toolbar.getHeight();
                if (t >= vpagerTopDistance) {
                    iv_back_top.setVisibility(View.VISIBLE);
                } else {
                    iv_back_top.setVisibility(View.GONE);
                }

                // Below 190 an alpha is computed, but the same branch sets the toolbar to GONE and
                // shows the transparent header. For example, t = 120 gives 51 before the float
                // conversion.
                if (t >= 0 && t < 190) {
                    float fadingAlpha = (END_ALPHA - START_ALPHA) * t / fadingHeight + START_ALPHA;
                    layout_toolbar.setAlpha(fadingAlpha);
                    layout_toolbar.setVisibility(View.GONE);
                    layout_toolbar_hidden.setVisibility(View.VISIBLE);
                } else if (t >= 190) {
                    // mutate() gives the toolbar its own copy of the background drawable, so the
                    // alpha of 229 out of 255 does not change other views that share that
                    // drawable.
                    layout_toolbar.getBackground().mutate().setAlpha(229);
                    layout_toolbar.setVisibility(View.VISIBLE);
                    layout_toolbar_hidden.setVisibility(View.GONE);
                    // The tab switch waits for the banner, which exists only after a detail reply.
                    // For example, a title block of 300 and a banner of 900 put the switch at
                    // 1050. From 1050 on the detail tab is bold and underlined; below it the first
                    // tab is.
                    if (mCarouselBanner != null) {
                        if (t >= ll_goods_title_content.getHeight() + mCarouselBanner.getHeight() - 150) {
                            tv_product_baby.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            tv_product_baby_line.setVisibility(View.GONE);
                            tv_product_detail.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            tv_product_detail_line.setVisibility(View.VISIBLE);
                        } else if (t < ll_goods_title_content.getHeight() + mCarouselBanner.getHeight() - 150) {
                            tv_product_baby.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            tv_product_baby_line.setVisibility(View.VISIBLE);
                            tv_product_detail.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            tv_product_detail_line.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        myScrollView.smoothScrollTo(0,0);
        iv_back_top = findViewById(R.id.iv_back_top);
        iv_back_top.setVisibility(View.GONE);
        iv_back_top.setOnClickListener(this);
        ll_product_detail = findViewById(R.id.ll_product_detail);
        ll_product_baby = findViewById(R.id.ll_product_baby);
        iv_back = findViewById(R.id.iv_back);
        ll_product_baby.setOnClickListener(this);
        ll_product_detail.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // 返回首页
            case R.id.ll_back_home:
                // MainActivity.instance is a static reference. The running MainActivity is closed
                // and a new one started before this page finishes, so this page is not left behind
                // it.
                MainActivity.instance.finish();
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            //只操作收藏，取消收藏，未选中是灰色的，选中是红色的
            case R.id.ll_collect:
                // The checks here match the return-cash-rule icon. The server reply goes to
                // handlerUserInfoCollect, which ends in changeCollectStatus.
                UserDto dto = new UserDto();
                dto.setUserId(userId);
                if (userId == null || "".equals(userId)) {
                    Intent intent1 = new Intent(this, SigninActivity.class);
                    startActivity(intent1);
                } else {
                    if ("1".equals(openStep)) {
                        Intent intent1 = new Intent(this, BindMobileActivity.class);
                        startActivity(intent1);
                    } else if ("2".equals(openStep)) {
                        Intent intent1 = new Intent(this, BindingWechatActivity.class);
                        startActivity(intent1);
                    } else {
                        String url = "https://www.goods-api.example:443/queryUserInfoById/v200";
                        HttpUtil.doJsonPost(handlerUserInfoCollect, url, JSONObject.toJSONString(dto));
                    }
                }
                break;
            case R.id.rl_hidden_back:
                finish();
                break;
            // The purchase commission block and the coupon row both start the buy flow through
            // goodsShow.
            case R.id.ll_goumai_zhuan:
                goodsShow();
                break;
            case R.id.youhuiquan:
                goodsShow();
                break;
            case R.id.ll_share_zhuan:
                goodsShare();
                break;
            case R.id.iv_back_top:
                // Jumps to the top without animation. The scroll listener then hides the
                // back-to-top button and brings back the transparent header.
                myScrollView.scrollTo(0, 0);
                break;
            case R.id.ll_product_detail:
                // Scrolls to 140 above the combined height. That is ten pixels past the 150
                // threshold used in the scroll listener, so the landing offset falls in the range
                // that bolds the detail tab. mCarouselBanner is assigned only by initHomeBanner,
                // after a successful detail response; before one the tap does nothing.
                if (mCarouselBanner != null) {
                    myScrollView.scrollTo(0, ll_goods_title_content.getHeight() + mCarouselBanner.getHeight() - 140);
                }
                break;
            case R.id.ll_product_baby:
                myScrollView.scrollTo(0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Goes on only when UserUtil.checkSignup(this) returns false. It then looks up the user by
     * mobile and id, read fresh from preferences rather than from the fields, and handleShareUser
     * handles the reply.
     */
    public void goodsShare() {
        if (!UserUtil.checkSignup(this)) {
            SharedPreferences preferences = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
            String mobile = preferences.getString("mobile", "");
            String userId = preferences.getString("userId", "");
            UserDto dto = new UserDto();
            dto.setMobile(mobile);
            dto.setUserId(userId);
            String url = "https://www.goods-api.example:443/queryUserInfoById/v200";
            HttpUtil.doJsonPost(handleShareUser, url, JSONObject.toJSONString(dto));
        }
    }

    /**
     * Makes the same lookup as goodsShare, but handleUser handles the reply and goes on to request
     * the click link.
     */
    public void goodsShow() {
        if (!UserUtil.checkSignup(this)) {
            SharedPreferences preferences = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
            String mobile = preferences.getString("mobile", "");
            String userId = preferences.getString("userId", "");
            UserDto dto = new UserDto();
            dto.setMobile(mobile);
            dto.setUserId(userId);
            String url = "https://www.goods-api.example:443/queryUserInfoById/v200";
            HttpUtil.doJsonPost(handleUser, url, JSONObject.toJSONString(dto));
        }
    }

    /**
     * Banner taps are accepted but do nothing.
     */
    @Override
    public void onItemClick(int position) {
    }

    //设置透明状态栏
    protected void setTranslucentStatus() {
        // Only API 19 (KITKAT up to, but not including, KITKAT_WATCH) gets
        // FLAG_TRANSLUCENT_STATUS. API 21 and later lay out under the status bar and ask for the
        // light status bar style. API 20 gets neither.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 检查开通步骤，未完成时跳转到对应页面
     *
     * @param dto
     * @return
     */
    private boolean checkOpenStep(UserDto dto) {
        // Returns false after opening SigninActivity for step "1" or BindingWechatActivity for
        // step "2", both with returnFlag GoodsDetail. Any other step, including null, returns
        // true. dto must be non-null.
        if ("1".equals(dto.getOpenStep())) {
            Intent intent = new Intent();
            intent.putExtra("returnFlag", "GoodsDetail");
            intent.setClass(this, SigninActivity.class);
            startActivity(intent);
            return false;
        }
        if ("2".equals(dto.getOpenStep())) {
            Intent intent = new Intent();
            intent.putExtra("returnFlag", "GoodsDetail");
            intent.setClass(this, BindingWechatActivity.class);
            startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * 判断检查用户信息是否签约
     *
     * @param dto
     * @param supply
     * @return
     */
    private boolean checkUserInfo(UserDto dto, String supply) {
        // Returns false when an id the supply needs is null or blank after trim: al needs mediaId
        // and mediaZoneId, pdd needs pddPid, tb and tm need tbPid, and jd needs jdPid. For
        // example, supply pdd with pddPid "  " fails. Any other supply returns true.
        if (supply.equals("al")) {
            if (dto.getMediaId() == null || dto.getMediaId().trim().isEmpty() ||
                    dto.getMediaZoneId() == null || dto.getMediaZoneId().trim().isEmpty()) {
                return false;
            }
        } else if (supply.equals("pdd")) {
            if (dto.getPddPid() == null || dto.getPddPid().trim().isEmpty()) {
                return false;
            }
        } else if (supply.equals("tm") || supply.equals("tb")) {
            if (dto.getTbPid() == null || dto.getTbPid().trim().isEmpty()) {
                return false;
            }
        } else if (supply.equals("jd")) {
            if (dto.getJdPid() == null || dto.getJdPid().trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }
    /**
     * 改变收藏状态(添加或取消收藏)
     */
    private void changeCollectStatus() {
        // A missing user id sends the user to SigninActivity. Otherwise isCollected chooses the
        // request. An add sends the user, goods id, supply, title, volume and both prices. A
        // remove sends only the collectList wrapper built from the detail reply.
        if (userId == null || "".equals(userId)) {
            Intent intent = new Intent(this, SigninActivity.class);
            startActivity(intent);
        } else {
            // Until a detail has loaded there is nothing known to add or remove.
            if (isCollected == null) {
                return;
            }
            JSONObject param = new JSONObject();
            param.put("userId", userId);
            param.put("goodsId", goodsId);
            param.put("supply", supply);
            // pictUrl is left out when the banner list is null or empty; otherwise it is the first
            // banner image.
            if (loadedGoodsDetails.getBannerList() != null && loadedGoodsDetails.getBannerList().size() != 0) {
                param.put("pictUrl", loadedGoodsDetails.getBannerList().get(0));
            }
            param.put("title", loadedGoodsDetails.getTitle());
            param.put("volume", loadedGoodsDetails.getVolume());
            param.put("reservePrice", loadedGoodsDetails.getReservePrice());
            param.put("zkFinalPrice", loadedGoodsDetails.getZkFinalPrice());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("collectList", collectList);
            if (!isCollected) {
                String url = "https://www.goods-api.example:443/addCollect/v200";
                // 发送添加收藏请求
                HttpUtil.doJsonPost(handlerAddCollect, url, JSONObject.toJSONString(param));
            } else {
                String url = "https://www.goods-api.example:443/removeUserCollect/v200";
                //发送取消收藏请求
                HttpUtil.doJsonPost(handlerDelCollect, url, JSONObject.toJSONString(jsonObject));
            }
        }
    }
    /**
     * 判断第三方平台是否有安装
     * @param mContext
     * @param pkgName
     * @return
     */
    public boolean checkHasInstalledApp(@NonNull Context mContext, String pkgName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed. That
        // exception and any RuntimeException both give false; a normal return gives true.
        boolean has_app = false;
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo(pkgName, PackageManager.GET_GIDS);
            has_app = true;
        } catch (RuntimeException e) {
            has_app = false;
        } catch (PackageManager.NameNotFoundException e) {
            has_app = false;
        }
        return has_app;
    }
}
