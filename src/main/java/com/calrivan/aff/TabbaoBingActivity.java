/*
 * Re-links the user's Taobao account. A tap on the authorize button logs out of Alibc, opens the
 * Alibc login, then loads the authorize page into this screen's WebView. The WebViewClient watches
 * finished pages for a URL carrying access_token, cuts out the token and the Taobao nick, and
 * posts them with the stored userId to the server. The reply arrives on the bingtoken handler.
 * Each step is started only from the previous step's success callback.
 */
package com.calrivan.aff;

import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.util.HttpUtil;

import java.util.HashMap;

/**
 * 淘宝渠道认证：登出后重新授权登录淘宝，在WebView中完成授权，把token提交到服务器绑定。
 */
public class TabbaoBingActivity extends AppCompatActivity {
    private LinearLayout ll_back;
    private Button btn_authorize;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbao_bing);
        setTranslucentStatus();
        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.webView);
        btn_authorize = findViewById(R.id.btn_authorize);
        btn_authorize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shouquan();
            }
        });
    }

    //淘宝登陆：先登出，再授权登录
    public void shouquan() {
        // Logging out first means showLogin below always asks for the account again instead of
        // reusing a session; a failed logout only shows its message and stops here.
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.logout(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String nickname) {
                login(alibcLogin);
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(TabbaoBingActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 授权登录：授权页在本页的WebView中打开，从带access_token的地址中取出token和淘宝昵称提交绑定
     */
    public void login(AlibcLogin alibcLogin) {
        alibcLogin.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String nickname) {
                // JavaScript is switched on for this WebView before openByUrl loads the authorize
                // page into it.
                webView.getSettings().setJavaScriptEnabled(true);
                String reqUrl = "https://oauth.m.taobao.com/authorize?response_type=token&client_id=YOUR_APP_KEY&redirect_uri=http://127.0.0.1:12345/error&view=wap&state=123";
                AlibcTrade.openByUrl(TabbaoBingActivity.this, "", reqUrl, webView, new WebViewClient() {
                    // onPageFinished can run for several pages of the flow, so flag lets only the
                    // first page carrying access_token post a bind request.
                    boolean flag = false;

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (url.contains("access_token") && !flag) {
                            String tempToken = url.substring(url.indexOf("access_token"));
                            // The token is cut between the first '=' and the next '&' after
                            // access_token, e.g. access_token=abc&token_type=... gives abc; the
                            // nick below is cut the same way after taobao_user_nick and is sent
                            // exactly as it appears in the URL.
                            String token = tempToken.split("=")[1].split("&")[0];
                            String tbAccount = tempToken.substring(tempToken.indexOf("taobao_user_nick"));
                            tbAccount = tbAccount.split("=")[1].split("&")[0];
                            // The account to bind is the userId kept in the private userInfo
                            // preferences.
                            String userId = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userId", "");
                            JSONObject json = new JSONObject();
                            json.put("token", token);
                            json.put("tbaccount", tbAccount);
                            json.put("userId", userId);
                            // bingtoken receives the server reply; handleMessage reads the message
                            // obj as the reply JSON text.
                            HttpUtil.doJsonPost(bingtoken, "https://www.aff-service.example:443/exchangeToken/v200", json.toJSONString());
                            flag = true;
                        }
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // A page with a certificate error is not loaded: cancel stops that load.
                        handler.cancel();
                    }
                }, new WebChromeClient(), new AlibcShowParams(), null, new HashMap<String, String>(), new AlibcTradeCallback() {
                    // A successful trade result needs no action here; only failures are shown.
                    @Override
                    public void onTradeSuccess(AlibcTradeResult tradeResult) {
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        Toast.makeText(TabbaoBingActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(TabbaoBingActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Bound to the main looper, since it is created with the activity. A null reply is ignored and
     * any other reply's message is toasted. Only status 200 closes the screen, so a failed bind
     * can be retried.
     */
    Handler bingtoken = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            if (json == null) return;
            JSONObject jsonObject = JSONObject.parseObject(json);
            Toast.makeText(TabbaoBingActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            if (jsonObject.getIntValue("status") == 200) {
                finish();
            }
        }
    };

    protected void setTranslucentStatus() {
        // API 19 alone gets the translucent flag; KITKAT_WATCH is 20, so API 20 changes nothing,
        // and 21 and up lay the content out under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
