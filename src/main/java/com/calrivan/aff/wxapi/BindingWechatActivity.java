/*
 * A screen that starts WeChat login authorisation for binding. It registers the app id with the
 * WeChat API, and its button sends a SendAuth request with user-info scope; this class does not
 * handle the reply. Without WeChat installed, it shows a toast and leaves through goBack, whose
 * target depends on the returnFlag extra read in onCreate. The status bar is made transparent so
 * the layout draws beneath it.
 */
package com.calrivan.aff.wxapi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calrivan.aff.MainActivity;
import com.calrivan.aff.R;
import com.calrivan.aff.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信授权：通过微信登录授权绑定微信。
 */
public class BindingWechatActivity extends AppCompatActivity {
    /**
     * Used both to create the API object and to register it, so the two always match.
     */
    private String APP_ID = "YOUR_WX_APP_ID";
    private IWXAPI iwxapi;
    /**
     * Read once in onCreate. It is null when the caller passed no extra, and goBack treats null
     * like any value other than GoodsDetail.
     */
    private String returnFlag;
    private LinearLayout ll_back;
    private Button btn_wechat_auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_wechat);
        setTranslucentStatus();
        returnFlag = getIntent().getStringExtra("returnFlag");
        iwxapi = WXAPIFactory.createWXAPI(this, APP_ID, false);
        // registerApp links this app id with the WeChat client before any request is sent.
        iwxapi.registerApp(APP_ID);
        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_wechat_auth = findViewById(R.id.btn_wechat_auth);
        btn_wechat_auth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!iwxapi.isWXAppInstalled()) {
                    ToastUtil.showShort(BindingWechatActivity.this, "您还未安装微信客户端");
                    goBack();
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The state value is echoed back in the authorisation reply, so whoever handles
                // the reply can tell a binding request apart from other logins.
                req.state = "binding_wechat";
                iwxapi.sendReq(req);
            }
        });
    }

    /**
     * "GoodsDetail" callers get the previous screen back; every other case starts MainActivity.
     */
    private void goBack() {
        if (returnFlag != null && returnFlag.equals("GoodsDetail")) {
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK drops every activity in the task, leaving
            // MainActivity as the only screen. finish still closes this one explicitly.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    protected void setTranslucentStatus() {
        // KitKat up to but not including KitKat Watch is API 19 alone, where the translucent flag
        // is the only option. From Lollipop on, the layout is drawn under a fully transparent bar.
        // API 20 and anything below 19 keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
