/*
 * Splash screen that leads to WelcomeActivity after 2 seconds. If write storage permission is
 * already granted, it also asks for the home image list and schedules the move at once. Otherwise
 * it requests both storage permissions and schedules the same delayed move when the permission
 * result arrives, whatever the user chose, without fetching the image list. The navigation never
 * waits for the image reply.
 */
package com.calrivan.aff;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.calrivan.aff.dto.HomeImageDto;
import com.calrivan.aff.lazylist.ImageLoader;
import com.calrivan.aff.util.HttpUtil;

import java.util.List;

public class Welcome2Activity extends AppCompatActivity {

    private ImageLoader imageLoader;
    private ImageView welcome2;
    private String imgUrl = "";
    /**
     * The same code must come back in onRequestPermissionsResult, or the screen never moves on.
     */
    private static final int REQUEST_PERMISSION_CODE = 1;
    private String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private List<HomeImageDto> homeImageDtoList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome2);
        welcome2 = (ImageView) findViewById(R.id.welcome2);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,//全屏
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int permission = ActivityCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission == PackageManager.PERMISSION_GRANTED) {
            HttpUtil.doJsonPost(handleWelcome, "https://server.example:443/queryHomeImg/v108", "");
            // The delay runs independently of the image request, so a slow reply does not hold the
            // screen.
            handler.sendEmptyMessageDelayed(0, 2000);
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults is not checked, so a refusal still leads on to WelcomeActivity.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            handler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    private Handler handleWelcome = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            if(json != null){
                JSONArray jsonArray = JSONArray.parseArray(json);
                // A body that does not parse as an array gives a null list, which the size check
                // below skips.
                homeImageDtoList = jsonArray == null ? null : jsonArray.toJavaList(HomeImageDto.class);
                if(homeImageDtoList != null && homeImageDtoList.size() >0) {
                    // The loop does not break, so if several entries have id "a1010", the last
                    // one's URL is kept in imgUrl.
                    for (int i = 0; i < homeImageDtoList.size(); i++) {
                        if("a1010".equals(homeImageDtoList.get(i).getImgId())){
                            imgUrl = homeImageDtoList.get(i).getImgUrl();
                        }
                    }
                }
            }
        }
    };

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            getHome();
            super.handleMessage(msg);
        }
    };
    /**
     * finish() removes this screen from the back stack, so back from WelcomeActivity does not
     * return to it.
     */
    public void getHome(){
        startActivity(new Intent(Welcome2Activity.this, WelcomeActivity.class));
        finish();
    }
}
