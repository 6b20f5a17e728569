/*
 * Fetches share details for one item from the server and fills the card with the returned picture,
 * title, prices, coupon and link. It then shares that link as a web page to a WeChat chat or
 * Moments. onCreate builds a ShareParamsDto from the intent extras with fallbacks and posts it as
 * JSON through HttpUtil. The handleShare Handler receives the reply on the main thread and stores
 * it in shareDto. share reads shareDto and the loaded item image, so it does nothing before the
 * reply arrives and sends no thumbnail while the image is still missing.
 */
package com.calrivan.aff.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.R;
import com.calrivan.aff.dto.PddShareDto;
import com.calrivan.aff.dto.ShareParamsDto;
import com.calrivan.aff.lazylist.ImageLoader;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.ToastUtil;
import com.calrivan.aff.util.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键分享：按商品取得分享信息（主图、标题、价格、短链接），分享到微信好友或朋友圈。
 */
public class PddWXEntryActivity extends AppCompatActivity {
    private String APP_ID = "YOUR_WX_APP_ID";
    private IWXAPI iwxapi;
    /**
     * Null until a successful reply is parsed, and share checks it before any use.
     */
    private PddShareDto shareDto;
    private ImageView iv_goods;
    private TextView tv_title, tv_discount_price, tv_original_price, tv_coupon, tv_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdd_wx_entry);
        setTranslucentStatus();
        iwxapi = WXAPIFactory.createWXAPI(this, APP_ID, false);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_goods = findViewById(R.id.iv_goods);
        tv_title = findViewById(R.id.tv_title);
        tv_discount_price = findViewById(R.id.tv_discount_price);
        tv_original_price = findViewById(R.id.tv_original_price);
        // OR-ing in the strike-through flag keeps the view's other paint flags while crossing out
        // the original price.
        tv_original_price.setPaintFlags(tv_original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tv_coupon = findViewById(R.id.tv_coupon);
        tv_url = findViewById(R.id.tv_url);
        findViewById(R.id.ll_share_session).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SendMessageToWX.Req.WXSceneSession);
            }
        });
        findViewById(R.id.ll_share_timeline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SendMessageToWX.Req.WXSceneTimeline);
            }
        });

        Intent intent = getIntent();
        ShareParamsDto paramsDto = new ShareParamsDto();
        String userId = intent.getStringExtra("userId");
        // GoodsDetailActivity passes only goodsId: the user comes from the prefs and the supply is pdd.
        if (userId == null) {
            // When nobody is signed in, this sends an empty string rather than null.
            userId = getSharedPreferences("userInfo", MODE_PRIVATE).getString("userId", "");
        }
        String supply = intent.getStringExtra("supply");
        if (TextUtils.isEmpty(supply)) {
            // Example: a missing or empty supply extra both become pdd, and any other value passes
            // through unchanged.
            supply = "pdd";
        }
        String goodsId = intent.getStringExtra("goodsId");
        List<String> objectValueList = new ArrayList<>();
        // The same goodsId fills both the goodsId field and this one-element list, so a missing
        // extra yields a list holding null.
        objectValueList.add(goodsId);
        paramsDto.setUserId(userId);
        paramsDto.setSupply(supply);
        paramsDto.setGoodsId(goodsId);
        paramsDto.setObjectValueList(objectValueList);
        // These three extras are sent as given and are null when absent.
        paramsDto.setPlatform(intent.getStringExtra("platform"));
        paramsDto.setClickUrl(intent.getStringExtra("clickUrl"));
        paramsDto.setCouponShareUrl(intent.getStringExtra("couponShareUrl"));
        // handleShare already exists here because field initialisers run when the activity object
        // is constructed, before onCreate.
        HttpUtil.doJsonPost(handleShare, "https://www.aff-service.example:443/queryGoodsShare/v200", JSONObject.toJSONString(paramsDto));
    }

    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so it binds to the main looper and handleMessage can touch views.
     */
    Handler handleShare = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            // A null body means the request failed or returned a non-2xx status. The screen then
            // stays unfilled and no toast is shown.
            if (json == null) {
                return;
            }
            JSONObject jsonObject = JSONObject.parseObject(json);
            // Either a status field other than 200 or a missing data object counts as failure, and
            // the server's message is toasted.
            if (jsonObject.getIntValue("status") != 200 || jsonObject.getJSONObject("data") == null) {
                ToastUtil.showShort(PddWXEntryActivity.this, jsonObject.getString("message"));
                return;
            }
            // toJavaObject maps the data object's fields onto PddShareDto by name.
            shareDto = jsonObject.getJSONObject("data").toJavaObject(PddShareDto.class);
            new ImageLoader(PddWXEntryActivity.this).DisplayImage(shareDto.getGoodsThumbnailUrl(), PddWXEntryActivity.this, iv_goods);
            tv_title.setText(shareDto.getTitle());
            // The price is concatenated as it comes: a discountPrice of 9.9 shows as 券后价 ¥9.9.
            tv_discount_price.setText("券后价 ¥" + shareDto.getDiscountPrice());
            tv_original_price.setText("¥" + shareDto.getOriginalPrice());
            // Boolean.TRUE.equals treats a null hasCoupon as no coupon. This code only ever makes
            // the coupon view visible and never hides it.
            if (Boolean.TRUE.equals(shareDto.getHasCoupon())) {
                tv_coupon.setText(shareDto.getCouponDiscount() + "元券");
                tv_coupon.setVisibility(View.VISIBLE);
            }
            tv_url.setText(shareDto.getUrl());
        }
    };

    private void share(int scene) {
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.showShort(this, "您还未安装微信客户端");
            return;
        }
        if (shareDto == null) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        // The shared link is the same url shown in tv_url.
        webpage.webpageUrl = shareDto.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareDto.getTitle();
        msg.description = "券后价 ¥" + shareDto.getDiscountPrice();
        Drawable drawable = iv_goods.getDrawable();
        // Without a loaded bitmap, the message still goes out, just without a thumbnail.
        if (drawable instanceof BitmapDrawable) {
            Bitmap thumb = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), 100, 100, true);
            msg.thumbData = Util.bitmapBytes(thumb, 32);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp keeps transaction ids distinct between taps.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        iwxapi.sendReq(req);
    }

    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
