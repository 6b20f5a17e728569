/*
 * Second splash screen: it shows the home image with id "a1010", then opens MainActivity. It also
 * registers the user with JPush push notifications. The image reply decides the timing: when an
 * image URL is found, the image is shown for 2 seconds; otherwise MainActivity opens as soon as
 * the reply arrives. Alias registration runs at the same time and does not affect navigation. A
 * push timeout is retried through mHandler with the stored userId.
 */
package com.calrivan.aff;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONArray;
import com.calrivan.aff.dto.HomeImageDto;
import com.calrivan.aff.jpush.JpushUtil;
import com.calrivan.aff.lazylist.ImageLoader;
import com.calrivan.aff.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WelcomeActivity extends AppCompatActivity {

    private ImageLoader imageLoader;
    private ImageView welcome;
    private String imgUrl = "";
    private static final int REQUEST_PERMISSION_CODE = 1;
    private String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * handleWelcome replaces this list with the parsed reply, which may be null when the body is
     * not a JSON array.
     */
    private List<HomeImageDto> homeImageDtoList = new ArrayList<>();


    // JPush
    private static final int MSG_SET_ALIAS = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        welcome = (ImageView) findViewById(R.id.welcome);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,//全屏
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int permission = ActivityCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // Navigation depends on this reply. If handleWelcome never receives a message, the screen
        // stays open.
        HttpUtil.doJsonPost(handleWelcome, "https://server.example:443/queryHomeImg/v108", "");

        //JPUSH
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        if(sharedPreferences != null){
            String userId = sharedPreferences.getString("userId", "");
            if(userId != null){
                // Sets the userId from "userInfo" as the alias, with a callback that ignores the
                // result. setAlias below then tries the "uid" from another preferences file, so
                // two different aliases may be sent.
                JPushInterface.setAlias(WelcomeActivity.this, userId, new TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {
                    }
                });
            }
        }
        // 极光推送
        setAlias();
    }

    /**
     * Returns early when the stored uid is empty or fails JpushUtil's format check. Otherwise it
     * posts MSG_SET_ALIAS, and mHandler makes the actual JPush call.
     */
    private void setAlias() {

        SharedPreferences prefs = getSharedPreferences("jstyleNews", MODE_PRIVATE);
        String alias = prefs.getString("uid", "");
        if (JpushUtil.isEmpty(alias)) {
            return;
        }
        if (!JpushUtil.isValidTagAndAlias(alias)) {
            return;
        }

        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * Code 0 is success. Code 6002 is treated as a timeout and retried only while the device is
     * connected. Any other code only builds a log string.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    break;

                case 6002:
                    // 超时后60秒重新设置别名
                    if (JpushUtil.isConnected(getApplicationContext())) {
                        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                        if(sharedPreferences != null){
                            String userId = sharedPreferences.getString("userId", "");
                            if(userId != null){
                                // 1000 * 60 = 60000 ms. The retry uses userId from "userInfo", not
                                // the uid that setAlias read, so a failed uid alias is retried
                                // with the userId value.
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, userId), 1000 * 60);
                            }
                        }
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
            }
        }

    };

    /**
     * Sets the alias from msg.obj with null tags. mAliasCallback may post a new message here, so a
     * timeout can repeat the cycle every 60 seconds.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
               case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(getApplicationContext(),(String) msg.obj,null,mAliasCallback);
                    break;
            }
        }
    };

    /**
     * Exactly one navigation happens per reply. A null body, an empty or unparseable list, or no
     * "a1010" entry goes straight to MainActivity. A match shows the image and waits 2 seconds
     * when its URL is non-empty.
     */
    private Handler handleWelcome = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            if(json != null){
                JSONArray jsonArray = JSONArray.parseArray(json);
                homeImageDtoList = jsonArray == null ? null : jsonArray.toJavaList(HomeImageDto.class);
                if(homeImageDtoList != null && homeImageDtoList.size() >0) {
                    for (int i = 0; i < homeImageDtoList.size(); i++) {
                        // The return after a match stops the loop at the first "a1010" entry, so
                        // later entries are never looked at.
                        if("a1010".equals(homeImageDtoList.get(i).getImgId())){
                            imgUrl = homeImageDtoList.get(i).getImgUrl();
                            imageLoader = new ImageLoader(WelcomeActivity.this);
                            imageLoader.DisplayImage(imgUrl, WelcomeActivity.this, welcome);
                            // An entry with an empty URL skips the 2-second wait and opens
                            // MainActivity right away.
                            if(imgUrl != null && !"".equals(imgUrl)){
                                handler.sendEmptyMessageDelayed(0, 2000);
                            }else {
                                getHome();
                            }
                            return;
                        }else if(!"a1010".equals(homeImageDtoList.get(i).getImgId()) && i == homeImageDtoList.size()-1){
                            getHome();
                        }
                    }
                }else{
                    getHome();
                }
            }else {
                getHome();
            }
        }
    };

    /**
     * Fires 2000 ms after a successful image match; the message content is ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            getHome();
            super.handleMessage(msg);
        }
    };
    /**
     * finish() keeps the splash out of the back stack, so back from MainActivity does not return
     * to it.
     */
    public void getHome(){
        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        finish();
    }
}
