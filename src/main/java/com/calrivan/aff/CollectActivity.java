/*
 * Shows a web page of saved items in a WebView once the server has supplied its address. onCreate
 * posts a query for the web URL; handlerWebUrl reads the first returned entry and, only when its
 * flag is 1, stores that URL and calls getData, which configures the WebView and loads it. Clicked
 * links go through the WebViewClient: tel: links start a phone call or request the call
 * permission, login pages load normally, and two fixed addresses are blocked with a toast. SSL
 * errors cancel the load, and the WebView cache is cleared on destroy.
 */
package com.calrivan.aff;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.login.LoginService;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.dto.WebUrlDto;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends AppCompatActivity {
    private static final String LOG_TAG = "CollectActivity";
    private WebView mWebView;
    private LinearLayout ll_back;
    private int i = 0;
    private Handler mHandler = new Handler();
    /**
     * Obtained in getData and used by the link handler to let login pages load unchanged.
     */
    private LoginService loginService;
    /**
     * Records the start page and each link followed outside the login flow.
     */
    private String currentUrl;
    /**
     * Default page address, replaced by the server-supplied URL before getData loads it.
     */
    private String url = "https://m.1688.com/page/bookmark.html";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        LogUtils.d("","CollectActivity");
        mWebView = (WebView) findViewById(R.id.webView);

        setTranslucentStatus();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "al_collect ");
        String urlWebUrl = "https://www.app-server.example:443/queryWebUrl/v200";
        // Nothing is loaded until this reply arrives, because getData is called only from
        // handlerWebUrl.
        HttpUtil.doJsonPost(handlerWebUrl, urlWebUrl, jsonObject.toJSONString());

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    void getData() {
        // Must be set before the WebViewClient below can run, because every non-tel link click
        // calls it.
        loginService = MemberSDK.getService(LoginService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allows third-party cookies, which Android 5.0 and later reject in a WebView by
            // default.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
        WebSettings settings = mWebView.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        //5.0以上禁止混合模式加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setSupportZoom(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setDomStorageEnabled(true);
        // The app cache lives in the app's private "cache" directory.
        settings.setAppCachePath(this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setBuiltInZoomControls(true);
        // Page alerts are logged and confirmed at once without showing a dialog.
        MyWebChromeClient webChromeClient = new MyWebChromeClient();
        mWebView.setWebChromeClient(webChromeClient);
        String ua = settings.getUserAgentString();
        Log.i("TAG", "-----------------User Agent:" + ua);
        // "AffApp" is appended directly to the default user agent, with no space in between.
        settings.setUserAgentString(ua + "AffApp");

        currentUrl = url;
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("用户单击超连接", url);
                // A URL with the tel: scheme is a phone link. The text after the last "/" (the
                // whole URL when it has none) is used as the number to call.
                if (url.startsWith("tel:")) { //判断点击的超链接是否是电话号码 如果是电话号码的话直接拨打
                    // lastIndexOf returns -1 when there is no slash, so substring(0) keeps the
                    // whole URL.
                    String mobile = url.substring(url.lastIndexOf("/") + 1);
                    Log.e("mobile----------->", mobile);
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse(mobile);
                    intent.setData(data);
                    // Returning true on both paths stops the WebView from loading the tel: URL
                    // itself; without the permission, request code 1 is used to ask for it.
                    if (ActivityCompat.checkSelfPermission(CollectActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(intent);
                        return true;
                    }
                    ActivityCompat.requestPermissions(CollectActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    return true;
                } else {
                    // Login pages load without changing currentUrl or going through the
                    // blocked-address check.
                    if (loginService.isLoginUrl(url)) {
                        return super.shouldOverrideUrlLoading(view, url);
                    } else {
                        currentUrl = url;
                        // 首页和购物车暂不开放
                        if ("https://m.1688.com/?spm=a26g8.7664815.0.0".equals(url.trim()) || "https://cart2.m.1688.com/page/cart.html?spm=a262ji.12303504.0.0&cartType=consign_purchase_type".equals(url.trim())) {
                            Toast.makeText(CollectActivity.this, "很抱歉，该功能暂未开通！", Toast.LENGTH_LONG).show();
                            return true;
                        }else {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error stops the load instead of proceeding.
                handler.cancel();
            }
        });
        mWebView.loadUrl(url);
    }

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d(LOG_TAG, message);
            result.confirm();
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // Passing true also deletes the cached files on disk.
        mWebView.clearCache(true);
        super.onDestroy();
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

    Handler handlerWebUrl = new Handler() {
        public void handleMessage(Message msg) {
            String responseResult = (String) msg.obj;
            if(responseResult!=null){
                JSONObject jsonObject = JSONObject.parseObject(responseResult);
                if (jsonObject.getIntValue("status") == 200) {
                    JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("data"));
                    // An empty or missing data array leaves the WebView blank.
                    if (jsonArray == null || jsonArray.isEmpty()) {
                        return;
                    }
                    List<WebUrlDto> webUrlDtoList = new ArrayList<>();
                    webUrlDtoList.clear();
                    webUrlDtoList = jsonArray.toJavaList(WebUrlDto.class);
                    // Only the first entry is read; a flag of 1 enables loading and any other
                    // value leaves the page blank.
                    if (webUrlDtoList.get(0).getFlag() == 1) {
                        url = webUrlDtoList.get(0).getUrl();
                        getData();
                    }
                }
            }
        }
    };
}
