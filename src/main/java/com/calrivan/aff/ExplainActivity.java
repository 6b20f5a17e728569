/*
 * Shows a set of guide images. onCreate posts an empty body to the guide-image endpoint and binds
 * nine ImageViews. The Handler parses the reply as a JSON array of HomeImageDto and, for each
 * entry whose image id equals one of nine fixed ids, loads that entry's URL into the matching
 * ImageView. The request is sent before the views are looked up, so the handler relies on the
 * response arriving after onCreate has assigned them.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.calrivan.aff.dto.HomeImageDto;
import com.calrivan.aff.lazylist.ImageLoader;
import com.calrivan.aff.util.HttpUtil;

import java.util.List;

public class ExplainActivity extends AppCompatActivity{

    private LinearLayout  ll_back;
    /**
     * Each view is the target for exactly one image id in handleMessage, and a view whose id never
     * appears in the response is left as the layout defines it.
     */
    private ImageView denglu,zhuce,shouye_fenlei,xuanhuo_one,shangpin_list,shangpin_detail,jinhuo,sousuo,shangpin_list_qujian;
    private List<HomeImageDto> homeImageDtoList;
    /**
     * Holds only the URL of the most recently matched entry and is overwritten on each match.
     */
    private String imgUrl="";                                  //图片路径
    /**
     * Replaced by a fresh ImageLoader for every matched entry, so this field ends up holding the
     * last one created.
     */
    private ImageLoader imageLoader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain);
        setTranslucentStatus();
        ll_back= (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Posts an empty string as the body, and the JSON array reply is handled by handler below.
        HttpUtil.doJsonPost(handler, "https://www.app-server.example:443/queryGuideImg/v108", "");

        denglu = (ImageView)findViewById(R.id.denglu);
        zhuce =  (ImageView)findViewById(R.id.zhuce);
        shouye_fenlei =  (ImageView)findViewById(R.id.shouye_fenlei);
        xuanhuo_one =  (ImageView)findViewById(R.id.xuanhuo_one);
        shangpin_list =  (ImageView)findViewById(R.id.shangpin_list);
        shangpin_detail =  (ImageView)findViewById(R.id.shangpin_detail);
        jinhuo =  (ImageView)findViewById(R.id.jinhuo);
        sousuo =  (ImageView)findViewById(R.id.sousuo);
        shangpin_list_qujian = (ImageView)findViewById(R.id.shangpin_list_qujian);
    }

    protected void setTranslucentStatus() {
        // Same version split as the status-bar setup on the edit screen: API 19 uses the
        // translucent flag, and API 21 and up draw under a transparent status bar with
        // LAYOUT_STABLE. API 20 changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /* 获取图片 */
    Handler handler = new Handler() {
        // Expects msg.obj to be a JSON array string that maps element by element onto
        // HomeImageDto.
        public void handleMessage(Message msg) {
            String imgData = (String)msg.obj;
            // A null reply skips all work, and an empty array yields an empty list that the size
            // check also skips.
            if(imgData!=null){
                JSONArray jsonArray = JSONArray.parseArray(imgData);
                homeImageDtoList = jsonArray.toJavaList(HomeImageDto.class);
                if(homeImageDtoList!=null&&homeImageDtoList.size()>0){
                    // Each entry is compared with all nine ids, and ids outside the set are
                    // ignored. For example, an entry with id "b1004" loads its imgUrl into
                    // shouye_fenlei. If an id appears twice, a second load is issued into the same
                    // view.
                    for(int i=0;i<homeImageDtoList.size();i++){
                        if("b1001".equals(homeImageDtoList.get(i).getImgId())){
                            imgUrl = homeImageDtoList.get(i).getImgUrl();
                            // A new ImageLoader bound to this activity is built for each match
                            // before DisplayImage is called with the URL and target view.
                            imageLoader = new ImageLoader(ExplainActivity.this);
                            imageLoader.DisplayImage(imgUrl, ExplainActivity.this, denglu);
                        }
                        if("b1002".equals(homeImageDtoList.get(i).getImgId())){
                            imgUrl = homeImageDtoList.get(i).getImgUrl();
                            imageLoader = new ImageLoader(ExplainActivity.this);
                            imageLoader.DisplayImage(imgUrl, ExplainActivity.this, zhuce);
                        }
                        if("b1004".equals(homeImageDtoList.get(i).getImgId())){
                            imgUrl = homeImageDtoList.get(i).getImgUrl();
                            imageLoader = new ImageLoader(ExplainActivity.this);
                            imageLoader.DisplayImage(imgUrl, ExplainActivity.this, shouye_fenlei);
                        }
                        if("b1005".equals(homeImageDtoList.get(i).getImgId())){
                            imgUrl = homeImageDtoList.get(i).getImgUrl();
                            imageLoader = new ImageLoader(ExplainActivity.this);
                            imageLoader.DisplayImage(imgUrl, ExplainActivity.this, xuanhuo_one);
                        }
                        if("b1006".equals(homeImageDtoList.get(i).getImgId())){
                            imgUrl = homeImageDtoList.get(i).getImgUrl();
                            imageLoader = new ImageLoader(ExplainActivity.this);
                            imageLoader.DisplayImage(imgUrl, ExplainActivity.this, shangpin_list);
                        }
                        if("b1007".equals(homeImageDtoList.get(i).getImgId())){
                            imgUrl = homeImageDtoList.get(i).getImgUrl();
                            imageLoader = new ImageLoader(ExplainActivity.this);
                            imageLoader.DisplayImage(imgUrl, ExplainActivity.this, shangpin_detail);
                        }
                        if("b1008".equals(homeImageDtoList.get(i).getImgId())){
                            imgUrl = homeImageDtoList.get(i).getImgUrl();
                            imageLoader = new ImageLoader(ExplainActivity.this);
                            imageLoader.DisplayImage(imgUrl, ExplainActivity.this, jinhuo);
                        }
                        if("b1009".equals(homeImageDtoList.get(i).getImgId())){
                            imgUrl = homeImageDtoList.get(i).getImgUrl();
                            imageLoader = new ImageLoader(ExplainActivity.this);
                            imageLoader.DisplayImage(imgUrl, ExplainActivity.this, sousuo);
                        }
                        if("b1010".equals(homeImageDtoList.get(i).getImgId())){
                            imgUrl = homeImageDtoList.get(i).getImgUrl();
                            imageLoader = new ImageLoader(ExplainActivity.this);
                            imageLoader.DisplayImage(imgUrl, ExplainActivity.this, shangpin_list_qujian);
                        }
                    }
                }
            }
        }
    };

}
