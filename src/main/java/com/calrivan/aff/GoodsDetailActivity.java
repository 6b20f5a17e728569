/*
 * Shows one product page in a WebView, for a goods id and a flag passed in the Intent. onCreate
 * picks the title and which header button is shown from the flag, starts building dto, and posts
 * the stored mobile number to look up the user. handleUser needs both mediaId and mediaZoneId:
 * without them it opens MainActivity, and with them it completes dto and asks for a link.
 * handlerGoodsDetail passes that link to initWebView, which sets up the WebView and loads it. The
 * back icon and the back key step through WebView history before finishing.
 */
package com.calrivan.aff;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.v4.app.ActivityCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.login.LoginService;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.dto.GoodsDetailDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.wxapi.PddWXEntryActivity;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailActivity extends AppCompatActivity {

    private WebView mWebView;
    /**
     * Starts as the fetched link and follows each http or https navigation.
     */
    private String currentUrl;
    /**
     * Request body built in two steps: the goods id in onCreate, the media ids and flag in
     * handleUser.
     */
    private GoodsDetailDto dto;
    private LoginService loginService;
    private ImageView ll_back;
    private int i=0;
    private TextView tv_close;
    /**
     * Hidden when the flag is "p1".
     */
    private TextView view;
    /**
     * Shown only when the flag is "p1"; it opens PddWXEntryActivity with the same goodsId.
     */
    private LinearLayout share;
    private TextView textView8;
    /**
     * Read from the Intent; handleUser turns null or "" into "a1" before sending.
     */
    String flag="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        setTranslucentStatus();

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Found here but set up only in initWebView, once the link reply arrives.
        mWebView = (WebView) findViewById(R.id.webView);
        textView8 = (TextView) findViewById(R.id.textView8);
        share = (LinearLayout) findViewById(R.id.share);
        view = (TextView) findViewById(R.id.view);
        ll_back = (ImageView) findViewById(R.id.imageView20);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        tv_close =(TextView) findViewById(R.id.tv_close);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Intent intent = getIntent();
        String goodId = intent.getStringExtra("goodsId");
        flag = intent.getStringExtra("flag");
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String goodsId = getIntent().getStringExtra("goodsId");
                Intent intent = new Intent(view.getContext(), PddWXEntryActivity.class);
                intent.putExtra("goodsId",goodsId);
                view.getContext().startActivity(intent);
            }
        });
        Log.e("goodsId",""+goodId);
        // The list holds just the one goods id; a missing extra puts a null entry in it.
        List<String> list = new ArrayList<String>();
        list.add(goodId);
        dto = new GoodsDetailDto();
        dto.setObjectValueList(list);

        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Empty string when no mobile is stored; the lookup body carries only the mobile.
        String mobile = preferences.getString("mobile", "");
        UserDto userDto = new UserDto();
        userDto.setMobile(mobile);
        // Only "p1" takes this branch; any other value, including null, shows the other title and
        // hides the share button.
        if (flag!= null&&flag.equals("p1") ){
            textView8.setText("拼多多商品详情");
            view.setVisibility(View.GONE);
        }else {
            textView8.setText("1688商品详情");
            share.setVisibility(View.GONE);
        }
        HttpUtil.doJsonPost(handleUser,"https://www.api-server.example:443/queryUserInfoByMobile/v108", JSONObject.toJSONString(userDto));
    }
    /**
     * Maps the whole reply straight onto UserDto, with no status check or data unwrapping, unlike
     * handlerGoodsDetail.
     */
    Handler handleUser = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            if (json == null) {
                return;
            }
            JSONObject jsonObject = JSONObject.parseObject(json);

            final UserDto userDto = jsonObject.toJavaObject(UserDto.class);
            String mediaId=userDto.getMediaId();
            String mediaZoneId=userDto.getMediaZoneId();
            // Either media id null or empty sends the user to MainActivity with a toast; this
            // activity is not finished and stays on the stack.
            if (mediaId==null||"".equals(mediaId)||mediaZoneId==null||"".equals(mediaZoneId)){
                Toast toast = Toast.makeText(getApplicationContext(), "请签约，并联系管理员进行后台开通", Toast.LENGTH_SHORT);
                toast.show();
                Intent intent = new Intent(GoodsDetailActivity.this,MainActivity.class);
                startActivity(intent);
            }else {
                dto.setMediaId(mediaId);
                dto.setMediaZoneId(mediaZoneId);
                dto.setPddPid(userDto.getPddPid());
                // Defaults a missing flag so the link request always carries one.
                if (flag==null||"".equals(flag)){
                    flag="a1";
                }
                dto.setFlag(flag);
                Log.e("goodsId",""+dto);
                HttpUtil.doJsonPost(handlerGoodsDetail,"https://www.api-server.example:443/clickUrl/queryActiveClickUrl/v108", JSONObject.toJSONString(dto));
            }
        }
    };
    /**
     * The data field is read as a string and parsed again; only a 200 reply loads the page, so any
     * other status leaves the WebView empty.
     */
    Handler handlerGoodsDetail = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String json = (String) msg.obj;
            if (json == null) {
                return;
            }
            JSONObject parse = JSONObject.parseObject(json);
            int status = parse.getIntValue("status");
            if (status == 200) {
                JSONObject data = JSONObject.parseObject(parse.getString("data"));

                String goodsLink = data.getString("goodsLink");
                initWebView(goodsLink);


            }
        }
    };


    /**
     * Settings and both clients are applied before the first loadUrl, so the first navigation
     * already goes through them.
     */
    private void initWebView(String goodsLink) {
        loginService = MemberSDK.getService(LoginService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies can only be switched on per WebView from API 21.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
        WebSettings webseting = mWebView.getSettings();
        // 关闭密码保存提醒功能
        webseting.setSavePassword(false);
        webseting.setSaveFormData(false);

        // 支持javascript
        //noinspection ConstantConditions
        webseting.setJavaScriptEnabled(true);

        // 禁止http和https混合资源加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, plain-http subresources on an https page are blocked.
            webseting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webseting.setSupportZoom(false);
        webseting.setJavaScriptCanOpenWindowsAutomatically(false);
        // 支持Dom storage 缓存
        //noinspection deprecation
        webseting.setDomStorageEnabled(true);
        // 设置缓存路径
        //noinspection deprecation
        webseting.setAppCachePath(this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());

        // 支持文件读取
        //noinspection deprecation
        webseting.setAllowFileAccess(true);

        // 开启应用程序的缓存
        //noinspection deprecation
        webseting.setAppCacheEnabled(true);
        // 设置缓存模式
        webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webseting.setBuiltInZoomControls(false);

        mWebView.setWebChromeClient(new MyWebChromeClient());

        // Appends a token to the default user agent rather than replacing it.
        webseting.setUserAgentString(webseting.getUserAgentString() + " AffApp");
        currentUrl = goodsLink;

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.e("用户单击超连接",url);
                // Tested before the http check, so only tel: URLs go to the dialer. For "tel:123"
                // there is no slash, so substring(0) keeps "tel:123", and Uri.parse makes a dial
                // URI from it.
                if (url.startsWith("tel:")){
                    //想要拨打电话
                    String mobile=url.substring(url.lastIndexOf("/")+1);
                    Log.e("mobile----------->",mobile);
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse(mobile);
                    intent.setData(data);
                    startActivity(intent);
                    return true;

                }else if (url.startsWith("http://") || url.startsWith("https://")) {
                    currentUrl = url;
                    return super.shouldOverrideUrlLoading(view, url);
                }else{
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this scheme, so the link is dropped.
                    }
                    return true;
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load, so such a page is not shown.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                String functionJs = "";
                functionJs = "javascript:"
                        + "function hideAd() {" + "var adDiv= document.getElementsByClassName('goods-go-to-app');" + "if(adDiv != null){" + "var x; for (x = 0; x < adDiv.length; x++) {" + "adDiv[x].style.display='none';"
                        + "}}";
                functionJs += "var div2= document.getElementsByClassName('goods-top-banner');" + "if(div2 != null){" + "var x; for (x = 0; x < div2.length; x++) {" + "div2[x].style.display='none';"
                        + "}}";

                functionJs += "}";
                Log.v("adJs", functionJs);
                webView.loadUrl(functionJs);
                // Runs in a second loadUrl, after the one that defines hideAd.
                webView.loadUrl("javascript:" + "hideAd();");
            }
        });

        // currentUrl was just set to the fetched link; the two javascript: loads that follow are
        // issued straight after it.
        mWebView.loadUrl(currentUrl);
        mWebView.loadUrl("javascript: " + "function Hidenclass()" + "var a = document.getElementsByClassName('goods-go-to-app');" +
                "a.style.display = 'none' " + "}");
        mWebView.loadUrl("javascript:" + "Hidenclass()");

    }


    @Override
    protected void onDestroy() {
        // Passing true clears the disk cache as well as the memory cache.
        mWebView.clearCache(true);
        super.onDestroy();
    }



    /**
     * On API 19 only, the status bar goes translucent and the content gets bottom padding equal to
     * the navigation bar height; from API 21 content is laid out behind the status bar.
     */
    protected void setTranslucentStatus() {//透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
            contentView.setPadding(0, 0, 0, getNavigationBarHeight());

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Returns the system navigation_bar_height dimension only when the device has neither a
     * hardware menu key nor a back key; otherwise 0.
     */
    public int getNavigationBarHeight() {//底部导航栏高度
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (!hasMenuKey && !hasBackKey) {
            Resources resources = getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            //获取NavigationBar的高度
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through the same history-first rule as the back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            back();
            return true;
        }
        // Only back is consumed here; other keys go on to the system.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps back in page history while there is any, and finishes the activity only from the first
     * page.
     */
    private void back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }
    /**
     * Only from API 23: sets the status bar color and picks dark icons for light colors and light
     * icons for dark ones.
     */
    protected void setStatusBar(@ColorInt int statusColor) {//修改状态栏颜色，支持6.0以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(statusColor);
            //如果亮色，设置状态栏文字为黑色
            if (isLightColor(statusColor)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    private boolean isLightColor(@ColorInt int color) {
        // Luminance runs from 0 to 1: white gives 1.0, which passes the 0.5 test and gets dark
        // icons; black gives 0 and gets light ones.
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    protected @ColorInt int getStatusBarColor() {
        return android.graphics.Color.WHITE;
    }


    /**
     * Confirms every JavaScript alert at once and returns true, so no dialog is shown and the page
     * script goes on.
     */
    final class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            result.confirm();
            return true;
        }
    }
}
