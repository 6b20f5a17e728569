/*
 * Shows an about screen with the app version and with a description, WeChat ID and QQ number
 * fetched from the server. onCreate binds the views, sets the version text from package info,
 * posts to the app-info endpoint with handler as the reply target, and wires the back and copy
 * buttons. handler fills the three text views on status 200; otherwise it shows an error toast and
 * closes the screen. Each copy button puts the matching text on the clipboard, records it in
 * MyApplication.fromLocalCopyContent and shows a confirmation toast.
 */
package com.calrivan.aff;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.LogUtils;

/**
 * 关于我们页面
 */
public class AppInfoActivity extends AppCompatActivity {

    private LinearLayout backOff;
    private TextView version;
    private TextView we_chart, we_chart_bottom;
    private TextView qq, qq_bottom;
    private TextView describes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);

        setTranslucentStatus();
        LogUtils.d("","AppInfoActivity");
        version = findViewById(R.id.version);
        // Comes from local package info, so the version shows even if the request below fails.
        version.setText(getVersion());

        describes = findViewById(R.id.describes);
        we_chart = findViewById(R.id.we_chart);
        we_chart_bottom = findViewById(R.id.we_chart_bottom);
        qq = findViewById(R.id.qq);
        qq_bottom = findViewById(R.id.qq_bottom);


        // The copy buttons read the text views at click time, so a tap before this reply arrives
        // copies whatever the views hold at that moment.
        HttpUtil.doJsonPost(handler, "https://api.shop.example:443/queryAppInfo/v108", "");

        backOff = (LinearLayout) findViewById(R.id.backUser);
        backOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });




        we_chart_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("we_chart", we_chart.getText().toString().trim());
                // The trimmed text is kept in MyApplication.fromLocalCopyContent, while the
                // clipboard receives the view's untrimmed text through setText.
                MyApplication.fromLocalCopyContent = clip.getItemAt(0).getText().toString().trim();
                clipboard.setText(we_chart.getText());

                weChat();
            }
        });


        qq_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("qq", qq.getText().toString().trim());
                MyApplication.fromLocalCopyContent = clip.getItemAt(0).getText().toString().trim();
                clipboard.setText(qq.getText());

                qq();
            }
        });
    }

    /**
     * getIntValue gives 0 when "status" is absent, which takes the error branch. The "data" field
     * is read as a string and parsed again into an object.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            JSONObject jsonObject = JSONObject.parseObject(result);
            int status = jsonObject.getIntValue("status");
            if (status == 200) {
                JSONObject data = JSONObject.parseObject(jsonObject.getString("data"));
                describes.setText(data.getString("describes"));
                we_chart.setText(data.getString("weChat"));
                qq.setText(data.getString("qq"));
            } else {
                exception();
                finish();
            }

        }
    };

    /**
     * Joins app_name and versionName with no separator. For example, "X" and "1.2" give "X1.2".
     * Any lookup failure falls back to the version_name_not_found string.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            return getString(R.string.app_name) + version;
        } catch (Exception e) {
            e.printStackTrace();
            return this.getString(R.string.version_name_not_found);
        }
    }

    private void weChat() {
        Toast.makeText(this, "复制微信号成功", Toast.LENGTH_SHORT).show();
    }

    private void qq() {
        Toast.makeText(this, "复制QQ号成功", Toast.LENGTH_SHORT).show();
    }

    private void exception() {
        Toast.makeText(this, "系统发生异常！", Toast.LENGTH_SHORT).show();
    }

    /**
     * API 19 alone gets the translucent flag. API 21 and up lay content under a transparent status
     * bar, and API 20 is left unchanged.
     */
    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        }
    }
}
