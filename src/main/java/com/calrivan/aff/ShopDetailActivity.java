/*
 * Shows a shop's page inside a WebView after two chained JSON POSTs. onCreate reads the seller id
 * from the launching intent and the mobile number saved in the "userInfo" preferences, then asks
 * the server for that user's record. handleUser needs both media ids in the reply before it asks
 * for the shop link, and handlerShopDetail loads the returned shopLink through initWebView. The
 * WebView is configured only at that point, so it stays blank until both replies succeed. The
 * on-screen back button and the hardware Back key both call back(), which steps through web
 * history before closing the activity.
 */
package com.calrivan.aff;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.dto.ShopDetailDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailActivity extends AppCompatActivity {

    private WebView mWebView;
    private LoginService loginService;
    private LinearLayout ll_back;
    private String companyName;
    private String sellerId;
    /**
     * Request body for the shop link lookup; onCreate fills in the seller id list, and handleUser
     * adds the media ids before the body is posted.
     */
    private ShopDetailDto dto;
    /**
     * Latest URL the WebView was told to load; initWebView sets it, and so does each navigation
     * that is not turned into a dial.
     */
    private String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        setTranslucentStatus();
        mWebView = (WebView) findViewById(R.id.webView);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        Intent intent = getIntent();
        companyName = intent.getStringExtra("companyName");
        sellerId = intent.getStringExtra("sellerId");
        // The seller id is sent as a one-element list; if the extra is missing, the list holds a
        // single null.
        List<String> list = new ArrayList<>();
        list.add(sellerId);
        dto = new ShopDetailDto();
        dto.setObjectValueList(list);


        // Reads the mobile number saved under "userInfo"; an empty string is sent when none is
        // stored.
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String mobile = sharedPreferences.getString("mobile","");
        UserDto user = new UserDto();
        user.setMobile(mobile);
        HttpUtil.doJsonPost(handleUser, "https://www.shop-api.example:443/queryUserInfoByMobile/v108", JSONObject.toJSONString(user));

    }
    /**
     * Receives the user lookup reply in msg.obj; a null reply is dropped and nothing else happens,
     * so the page stays blank.
     */
    Handler handleUser = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String result = (String)msg.obj;
            if(result == null){
                return;
            }
            JSONObject obj = JSONObject.parseObject(result);
            UserDto userDto = obj.toJavaObject(UserDto.class);

            // Both media ids must be non-null and non-empty. For example, a present mediaId with
            // an empty mediaZoneId takes the else branch, which shows a toast asking the user to
            // sign up and contact an administrator, then opens MainActivity.
            if((userDto.getMediaId()!=null&&!"".equals(userDto.getMediaId()))&&(userDto.getMediaZoneId()!=null&&!"".equals(userDto.getMediaZoneId()))){
                dto.setMediaId(userDto.getMediaId());
                dto.setMediaZoneId(userDto.getMediaZoneId());
                HttpUtil.doJsonPost(handlerShopDetail,"https://www.shop-api.example:443/clickUrl/queryShopClickUrl/v108", JSONObject.toJSONString(dto));
            }else{
                Toast.makeText(getApplicationContext(),"请签约，并联系管理员进行后台开通",Toast.LENGTH_SHORT).show();
                Intent i = new Intent(ShopDetailActivity.this, MainActivity.class);
                startActivity(i);
            }
        }
    };
    /**
     * Acts only on a status of 200; the data field is parsed again as its own JSON object, and its
     * shopLink becomes the first page loaded.
     */
    Handler handlerShopDetail = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String result = (String)msg.obj;
            if(result == null){
                return;
            }
            JSONObject obj = JSONObject.parseObject(result);
            if(obj.getIntValue("status") == 200){
                JSONObject dataObj = JSONObject.parseObject(obj.getString("data"));
                String url = dataObj.getString("shopLink");
                initWebView(url);
            }
        }
    };

    /**
     * Sets up cookies, settings and both clients before the single loadUrl at the end, so the
     * first page already runs with them.
     */
    private void initWebView(String url){
        loginService = MemberSDK.getService(LoginService.class);

        // 5.0及以上开启第三方Cookie
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Lets pages in this WebView set and read cookies from other domains, which the
            // platform refuses by default from API 21.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setSaveFormData(false);
        //设置WebView支持JavaScript
        mWebView.getSettings().setJavaScriptEnabled(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Pages served over HTTPS will not load HTTP subresources.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 禁止缩放
        mWebView.getSettings().setSupportZoom(false);
        // 禁止JS打开新页面
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        // 开启DomStorage缓存
        mWebView.getSettings().setDomStorageEnabled(true);
        // 设置AppCache缓存路径
        mWebView.getSettings().setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());

        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //缩放操作
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // 设置UA
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + " AffApp");
        currentUrl = url;
        //设置Web视图
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 用户单击超连接调用手机电话功能
                Log.e("用户单击超连接",url);
                // Any URL that contains "tel" anywhere is checked, using only the text after the
                // last slash. For "tel:4001234", lastIndexOf returns -1, so the whole string is
                // kept, and the tel scheme opens the dialer with that number. For ".../hotel", the
                // tail "hotel" has no scheme, so the URL falls through and loads normally.
                if(url.contains("tel")){

                    String mobile = url.substring(url.lastIndexOf("/")+1);
                    Log.e("mobile----------->",mobile);
                    Uri data = Uri.parse(mobile);
                    if("tel".equalsIgnoreCase(data.getScheme())){
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(data);
                        startActivity(intent);
                        return true;
                    }
                }
                currentUrl = url;
                // Returning false through super lets the WebView load the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                handler.cancel();//证书错误时中止加载
            }
        });
        //加载url
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Clears the WebView cache, including disk files, before the activity is torn down.
        mWebView.clearCache(true);
        super.onDestroy();
    }

    protected void setTranslucentStatus() {
        // Only API 19 gets the translucent flag; API 21 and above lay content out under the status
        // bar instead, and API 20 gets neither.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT_WATCH){
            // 4.4版本将状态栏设置为透明
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history first and leaves only when there is no earlier page. Other
        // keys go on to the system.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirms every alert at once and returns true, so no dialog appears and the page's
            // script continues as if OK had been pressed.
            result.confirm();
            return true;
        }
    }

    /**
     * Before the shop link arrives the WebView has no history, so at that stage this simply
     * finishes the activity.
     */
    private void back(){
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }
}
