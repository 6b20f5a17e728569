/*
 * Shows a help page in a WebView chosen by the "type" extra: the default question page, or the
 * cash-return or promotion rules with a matching title. Going back walks the WebView history first
 * and closes the activity only when none is left; both the back arrow and the hardware back key do
 * this. The close button always finishes at once. Links open inside the WebView, and SSL errors
 * cancel the load.
 */
package com.calrivan.aff;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommonProblemsActivity extends AppCompatActivity {
    private String currentUrl;
    private WebView mWebView;
    private TextView textView;
    private String url="https://www.app-server.example:82/question.html";
    /**
     * Null when the starting intent has no "type" extra; the comparisons below call equals on the
     * constant, so null simply keeps the default page.
     */
    private String type="";
    private LinearLayout tv_close;
    private LinearLayout ll_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problems);
        setTranslucentStatus();
        type =getIntent().getStringExtra("type");
        mWebView = (WebView)findViewById(R.id.web_view);
        textView=(TextView)findViewById(R.id.textView);
        if("returnCashRule".equals(type)){
            textView.setText("返现规则");
            url="https://www.app-server.example:82/cash_rule.html";
        }else if("promotionRule".equals(type)){
            textView.setText("推广规则");
            url="https://www.app-server.example:82/promotion_rule.html";
        }
        tv_close=(LinearLayout)findViewById(R.id.tv_close);
        ll_back=(LinearLayout)findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same history-first rule as the hardware back key.
                back();
            }
        });
        tv_close=(LinearLayout)findViewById(R.id.tv_close);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getData();
    }

    void getData(){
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
        currentUrl = url;
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the default false lets the WebView load every link itself.
                currentUrl = url;
                return super.shouldOverrideUrlLoading(view, url);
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
            result.confirm();
            return true;
        }
    }
    @Override
    protected void onDestroy() {
        mWebView.clearCache(true);
        super.onDestroy();
    }

    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LIGHT_STATUS_BAR asks for dark status-bar icons; API 20 matches neither branch.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Only the back key is handled here; other keys go on to the system.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按返回键时，WebView能回退则回退，否则关闭页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void back(){
        // Each press steps one page back in the WebView history until none is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }
}
