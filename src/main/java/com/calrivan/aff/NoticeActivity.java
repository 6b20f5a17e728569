/*
 * Shows a notice screen: onCreate posts {"appType":"android"} to the notice endpoint, and the
 * handler fills the title and description views from the reply. The back row finishes the
 * activity.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.util.HttpUtil;

public class NoticeActivity extends AppCompatActivity {

    private LinearLayout ll_back;

    private String mobile;
    private Button signout;
    private TextView noticeTitle, noticeDes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        setTranslucentStatus();
        noticeTitle = (TextView)findViewById(R.id.noticeTitle);
        noticeDes = (TextView)findViewById(R.id.noticeDes);

        ll_back = (LinearLayout)findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        JSONObject params = new JSONObject();
        params.put("appType", "android");
        // The reply is delivered to the handler below, which must run after the two TextViews are
        // bound above.
        HttpUtil.doJsonPost(handler, "https://api.goods.example:443/queryNotice/v105", params.toJSONString());
    }

    /**
     * The reply is parsed straight from msg.obj, and "noticeTitle" and "noticeDes" are read as
     * top-level keys rather than from a status/data wrapper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jo = JSONObject.parseObject((String)msg.obj);
            noticeTitle.setText(jo.getString("noticeTitle"));
            noticeDes.setText(jo.getString("noticeDes"));
        }
    };


    /**
     * Same version split as the goods list, but on API 21 and later it uses the layout-stable flag
     * instead of the light-status-bar flag, so status bar icons keep their default light color.
     */
    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            this.getWindow().getDecorView().setSystemUiVisibility(flag);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

}
