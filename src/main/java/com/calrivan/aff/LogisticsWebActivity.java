/*
 * Shows one store's order page in a WebView whose address the server chooses. onCreate posts the
 * type extra to the URL query, and handlerWebUrl receives the reply on the main thread. Only after
 * that does loadUrl configure and load the WebView. The back key steps through the WebView history
 * before it leaves the screen.
 */
package com.calrivan.aff;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.dto.WebUrlDto;
import com.calrivan.aff.util.HttpUtil;

import java.util.List;

/**
 * Order page of one store (extra "type": tb_order, jd_order or al_order) in a WebView. The page
 * address comes from /queryWebUrl/v200 and is loaded only when its entry is enabled (flag 1).
 */
public class LogisticsWebActivity extends AppCompatActivity {
    private WebView mWebView;
    private LinearLayout ll_back;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_web);
        setTranslucentStatus();
        mWebView = (WebView) findViewById(R.id.webView);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The body carries only the type extra, so the page the server returns depends on that
        // value alone.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", getIntent().getStringExtra("type"));
        HttpUtil.doJsonPost(handlerWebUrl, "https://www.app-server.example:443/queryWebUrl/v200", jsonObject.toJSONString());
    }

    void loadUrl(String url) {
        WebSettings settings = mWebView.getSettings();
        // Settings are applied before loadUrl, so the first page already runs with JavaScript and
        // DOM storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this WebView instead of a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first returns through pages visited inside the WebView; only on the first page does
        // it close the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Lets the layout draw under the status bar. API 19 gets the translucent flag, and API 21 and
     * later get a transparent bar with fullscreen layout flags. API 20 gets neither.
     */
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
            // msg.obj holds the reply body as a String; a null body leaves the screen blank with
            // its default title.
            String responseResult = (String) msg.obj;
            if (responseResult != null) {
                JSONObject jsonObject = JSONObject.parseObject(responseResult);
                if (jsonObject.getIntValue("status") == 200) {
                    // data is read as a JSON string and parsed a second time into WebUrlDto
                    // entries; at least one entry is expected here.
                    List<WebUrlDto> webUrlDtoList = JSONArray.parseArray(jsonObject.getString("data")).toJavaList(WebUrlDto.class);
                    // Only the first entry is read, as in CollectActivity.
                    WebUrlDto webUrlDto = webUrlDtoList.get(0);
                    // An entry whose flag is not 1 leaves the WebView empty and the title
                    // unchanged.
                    if (webUrlDto.getFlag() == 1) {
                        if (webUrlDto.getViewName() != null) {
                            tv_title.setText(webUrlDto.getViewName());
                        }
                        loadUrl(webUrlDto.getUrl());
                    }
                }
            }
        }
    };
}
