/*
 * Shows a product or campaign link inside the app for one platform, picked by the `flag` and
 * `supply` extras. onCreate reads the extras and posts the stored mobile number to the user-info
 * endpoint. handleUser checks that the returned user has the ids that platform needs, then posts a
 * request for the click URL. handlerActivityUrl either hands the link to the Alibc trade SDK or
 * loads it in the WebView that initWebView configures. The calls must happen in that order,
 * because the second request is sent only from handleUser, and goodsLink stays null until the
 * second reply arrives.
 */
package com.calrivan.aff;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.auth.third.login.LoginService;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.dto.GoodsDetailDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.KeyBoardListener;
import com.calrivan.aff.util.UserUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebActivity extends AppCompatActivity {

    private WebView mWebView;
    private LoginService loginService;
    private String title;
    private String flag;
    private String supply;
    private LinearLayout share;
    /**
     * Set only inside initWebView, just before the first load of the resolved link.
     */
    private String currentUrl;
    private String activityId;
    private String clickUrl;
    private String couponShareUrl;
    /**
     * Always a one-element list holding the activityId extra, which may be null; it is sent as
     * objectValueList in the click-URL request.
     */
    private List<String> objectValueList;
    /**
     * Set by handlerActivityUrl from the reply's "link" field. The refresh button reloads it only
     * once it is non-empty, so a tap before the reply arrives just spins the icon.
     */
    private String goodsLink;
    /**
     * Request body for the click-URL query, rebuilt in handleUser each time a user-info reply
     * arrives.
     */
    private GoodsDetailDto dto;
    private AVLoadingIndicatorView loading;
    private TextView textView1;
    private TextView tv_close;
    private ImageView ll_back;
    private ImageView iv_refresh;
    private String goodUrl = "https://mobile.yangkeduo.com/duo_coupon_landing.html?goods_id=3607807075&pid=YOUR_PDD_PID&cpsSign=YOUR_CPS_SIGN&duoduo_type=2";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setTranslucentStatus();
        mWebView = (WebView) findViewById(R.id.webView);
        //判断用户是否注销
        if(UserUtil.checkSignup(this)){
            finish();
            return;
        }

        loading = (AVLoadingIndicatorView) findViewById(R.id.loading);
        textView1 = (TextView) findViewById(R.id.textView1);
        tv_close = ((TextView) findViewById(R.id.tv_close));
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            finish();
            }
        });
        KeyBoardListener.getInstance(WebActivity.this)
                .init();
        ll_back = (ImageView) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        flag = intent.getStringExtra("flag");
        // flag and supply are forced to non-null here because checkUserInfo and handlerActivityUrl
        // call equals on them directly, and a missing extra would throw there.
        if(flag ==null){
            flag = "";
        }


        supply = intent.getStringExtra("supply");
        if(supply == null){
            supply = "";
        }


        activityId = intent.getStringExtra("activityId");
        objectValueList = new ArrayList<>();
        objectValueList.add(activityId);
        clickUrl = intent.getStringExtra("clickUrl");
        couponShareUrl = intent.getStringExtra("couponShareUrl");
        if (title != null) {
            textView1.setText(title);
        }


        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String mobile = sharedPreferences.getString("mobile", "");
        UserDto userDto = new UserDto();
        userDto.setMobile(mobile);
        // The reply comes back through handleUser, which is where the rest of the loading starts.
        HttpUtil.doJsonPost(handleUser, "https://server.example:443/queryUserInfoByMobile/v108", JSONObject.toJSONString(userDto));
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(goodsLink != null && !"".equals(goodsLink)){
                    mWebView.loadUrl(goodsLink);
                }
                // Spins the icon once from 0 to 359 degrees over 1000 ms, around a pivot at 43% of
                // the width and 48% of the height. The spin runs whether or not a reload happened.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.43f,Animation.RELATIVE_TO_SELF, 0.48f);
                rotateAnimation.setDuration(1000L);
                iv_refresh.startAnimation(rotateAnimation);
            }
        });
    }
    /**
     * A null reply, for example from a failed request, leaves the screen as it is: no redirect, no
     * second request.
     */
    Handler handleUser = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String dtoStr = (String) msg.obj;
            if (dtoStr == null) {
                return;
            }
            JSONObject jsonObject = JSONObject.parseObject(dtoStr);
            UserDto dto = jsonObject.toJavaObject(UserDto.class);

            // If the user lacks the platform's ids, the user is sent to TabbaoBingActivity with a
            // prompt and this screen closes, so the click-URL request is never made.
            boolean flagUse = checkUserInfo(dto, flag, supply);
            if(!flagUse){
                Intent intent = new Intent(WebActivity.this, TabbaoBingActivity.class);
                startActivity(intent);
                Toast.makeText(getApplicationContext(), "请进行淘宝渠道认证", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            WebActivity.this.dto = new GoodsDetailDto();
            WebActivity.this.dto.setMediaId(dto.getMediaId());
            WebActivity.this.dto.setMediaZoneId(dto.getMediaZoneId());
            WebActivity.this.dto.setPddPid(dto.getPddPid());
            WebActivity.this.dto.setTbPid(dto.getTbPid());
            WebActivity.this.dto.setJdPid(dto.getJdPid());
            WebActivity.this.dto.setObjectValueList(objectValueList);
            WebActivity.this.dto.setClickUrl(clickUrl);
            WebActivity.this.dto.setCouponShareUrl(couponShareUrl);
            // Only one of supply and flag is put in the request: supply when it is non-blank,
            // otherwise flag, even if flag is empty.
            if(WebActivity.this.supply != null && !WebActivity.this.supply.trim().isEmpty()){
                WebActivity.this.dto.setSupply(WebActivity.this.supply);
            }else{
                WebActivity.this.dto.setFlag(flag);
            }
            String paramsDto = JSONObject.toJSONString(WebActivity.this.dto);
            HttpUtil.doJsonPost(handlerActivityUrl, "https://server.example:443/clickUrl/queryActiveClickUrl/v200", paramsDto);
        }
    };
    /**
     * The first group that matches decides which ids are required, so the order of the branches
     * matters. With flag "" and supply "pdd", only the first two tests are evaluated and only
     * pddPid must be non-blank. With flag "a1" and supply "pdd", only the media ids are checked. A
     * combination that matches no group returns true without checking anything.
     */
    private boolean checkUserInfo(UserDto userDto, String flag, String supply){
        if(flag.equals("a1") || flag.equals("a2") || supply.equals("al")){
            if(userDto.getMediaId() == null || userDto.getMediaId().trim().isEmpty() || userDto.getMediaZoneId() == null || userDto.getMediaZoneId().trim().isEmpty()){
                return false;
            }
        }else if(flag.equals("p1") || flag.equals("p2") || supply.equals("pdd")){
            if(userDto.getPddPid() == null || userDto.getPddPid().trim().isEmpty()){
                return false;
            }
        }else if(flag.equals("t1") || flag.equals("t2") || supply.equals("tb") || supply.equals("tm")){
            if(userDto.getTbPid() == null || userDto.getTbPid().trim().isEmpty()){
                return false;
            }
        }else if(flag.equals("j1") || flag.equals("j2") || supply.equals("jd")){
            if(userDto.getJdPid() == null || userDto.getJdPid().trim().isEmpty()){
                return false;
            }
        }
        return true;
    }
    Handler handlerActivityUrl = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String dtoStr = (String) msg.obj;
            if (dtoStr == null) {
                return;
            }
            JSONObject object = JSONObject.parseObject(dtoStr);
            // Any status other than 200 is ignored, so the page stays blank with no message.
            int status = object.getIntValue("status");
            if(status == 200){
                String dtoConent = object.getString("data");
                JSONObject dto = JSONObject.parseObject(dtoConent);
                if(dto == null){
                    return;
                }
                goodsLink = dto.getString("link");
                // Only flag "t2" goes through the SDK; flag "t1" with an empty supply falls to the
                // WebView branch. The SDK path does not show the loading indicator or change the
                // title.
                if(WebActivity.this.supply.equals("tb") || WebActivity.this.supply.equals("tm") || WebActivity.this.flag.equals("t2")){
                    openByUrl(goodsLink, mWebView);
                }else{
                    String title = dto.getString("title");
                    initWebView(goodsLink);
                    loading.show();
                    // The title from the reply replaces the one taken from the intent only when
                    // the reply has one.
                    if (title != null) {
                        textView1.setText(title);
                    }
                }
            }
        }
    };

    /**
     * Opens the link through the Alibc trade SDK with native open type for the "taobao" client,
     * the fixed back URL and pid, and empty tracking parameters. The SDK is given this activity's
     * WebView and fresh default clients. A failure is logged, and only code -1 also shows its
     * message as a toast.
     */
    private void openByUrl(String url, WebView webView) {
        AlibcShowParams alibcShowParams = new AlibcShowParams();
        alibcShowParams.setOpenType(OpenType.Native);
        alibcShowParams.setClientType("taobao");
        alibcShowParams.setBackUrl("alisdk://");
        AlibcTaokeParams taokeParams = new AlibcTaokeParams("", "", "");
        taokeParams.setPid("YOUR_TAOBAO_PID");
        Map<String, String> trackParams = new HashMap<String, String>();
        AlibcTrade.openByUrl(WebActivity.this, "", url, webView
                , new WebViewClient(), new WebChromeClient(), alibcShowParams, taokeParams,
                trackParams, new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(AlibcTradeResult tradeResult) {
                        AlibcLogger.i("WebViewActivity","request success");
                    }
                    @Override
                    public void onFailure(int code, String msg) {
                        AlibcLogger.e("WebViewActivity", "code=" + code + ", msg=" + msg);
                        if (code == -1) {
                            Toast.makeText(WebActivity.this,msg,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Must run before the link is loaded: it sets cookies, settings and both clients on mWebView,
     * and it ends by loading the URL.
     */
    private void initWebView(String url) {
        AlibcLogin.getInstance();

        // Android 5.0以上允许第三方Cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }

        WebSettings settings = mWebView.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        //禁止混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setSupportZoom(false);
        //不允许js自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setBuiltInZoomControls(false);
        mWebView.setWebChromeClient(new MyWebChromeClient());

        //设置 UA
        settings.setUserAgentString(settings.getUserAgentString() + " AffApp");


        currentUrl = url;
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("用户单击超连接", url);
                if (url.startsWith("tel:")) {
                    String mobile = url.substring(url.lastIndexOf("/") + 1);
                    Log.e("mobile----------->", mobile);
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse(mobile);
                    intent.setData(data);
                    startActivity(intent);
                    return true;
                }
                // 拦截到未安装APP的自定义协议后，会执行下面的代码块
                try {
                    // Any scheme other than http or https is passed to another app as a browsable
                    // VIEW intent, with component and selector cleared. If no app can take it,
                    // startActivity throws; the exception is swallowed and true is still returned,
                    // so the WebView never tries to load that scheme itself.
                    if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
                // http and https links fall through to the default handling, so the WebView loads
                // them itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the indicator that handlerActivityUrl showed before the load.
                loading.hide();
                // Builds a script that defines hideAd: it hides every element with the first two
                // class names and removes those with the third. The definition has to be loaded
                // before the second loadUrl calls it. Pages without these classes are left
                // unchanged, because the loops run zero times.
                String jsHide = "javascript:function hideAd() {";
                String src = "var adDiv= document.getElementsByClassName('goods-go-to-app');if(adDiv != null){var x; for (x = 0; x < adDiv.length; x++) {adDiv[x].style.display='none';}}";
                String src2 = "var div2= document.getElementsByClassName('goods-top-banner');if(div2 != null){var x; for (x = 0; x < div2.length; x++) {div2[x].style.display='none';}}";
                String src3 = "var div3= document.getElementsByClassName('alert-app-download-head');if(div3 != null){var x; for (x = 0; x < div3.length; x++) {div3[x].remove();}}";
                String jsFooter = "}";
                jsHide = jsHide + src + src2 + src3 +jsFooter;
                Log.v("adJs", jsHide);
                view.loadUrl(jsHide);
                view.loadUrl("javascript:hideAd();");
            }

            //SSL证书
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load, and no prompt is shown.
                handler.cancel();
            }
        });

        mWebView.loadUrl(currentUrl);

    }

    /**
     * Confirms every JavaScript alert at once without showing it. Returning true tells the WebView
     * the alert was handled, so no default dialog appears.
     */
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }
    }


    @Override
    protected void onDestroy() {
        // Passing true also deletes the cache files on disk, not only the in-memory cache.
        mWebView.clearCache(true);
        super.onDestroy();
    }

    /**
     * 使状态栏透明
     */
    protected void setTranslucentStatus() {
        // The translucent flag is applied only on API 19, since KITKAT_WATCH is 20. API 20 matches
        // neither branch and keeps the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //21表示5.0
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         // Back is consumed here so it moves through the page history first; other keys keep the
         // default behaviour.
         switch (keyCode) {
             case KeyEvent.KEYCODE_BACK:
              back();
              return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by the hardware back key and the back icon: it steps back in the WebView history and
     * closes the screen only when there is no history left.
     */
    private void back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

}
