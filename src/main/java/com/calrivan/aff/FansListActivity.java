/*
 * Shows the signed-in user's fans as a paged list. Each list request posts a FansSortParamsDto as
 * JSON to one of two list endpoints, chosen by the "flag" intent extra. onCreate builds the shared
 * request object and wires two sort headers; onResume, a sort click and loadMore each change its
 * page number or sort field and post it again. Replies come back through Handlers: handleUser
 * replaces the list, handlerMore appends a page, and handlerUserInfo, fed by the user lookup made
 * in onStart, decides whether the sort bar is shown.
 */
package com.calrivan.aff;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.FansAdapter;
import com.calrivan.aff.component.CustomListView;
import com.calrivan.aff.dto.FansDetailDto;
import com.calrivan.aff.dto.FansSortParamsDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FansListActivity extends AppCompatActivity implements CustomListView.ILoadMoreListener {

    private Toolbar topView;
    private LinearLayout ll_back;
    private LinearLayout ll_sort;
    private CustomListView listView;
    private LinearLayout ll_sort_sale;
    private LinearLayout ll_sort_price;
    private LinearLayout ll_sort_count;
    private ImageView iv_sale;
    private ImageView iv_price;
    private ImageView iv_count;
    private TextView tv_sale;
    private TextView tv_price;
    private TextView tv_count;

    /**
     * Sort values sent as sortField, each a field name and a direction joined by '^'. Only one is
     * active at a time, because the request holds a single sortField.
     */
    private final String totalFans_asc="totalFans^asc";
    private final String totalFans_desc="totalFans^desc";
    private final String totleFansTradeAmount_asc="totleFansTradeAmount^asc";
    private final String totleFansTradeAmount_desc="totleFansTradeAmount^desc";
    private final String totleFansCommission_asc="totleFansCommission^asc";
    private final String totleFansCommission_desc="totleFansCommission^desc";

    /**
     * The one request object reused by every list call; whatever page number, sort field and
     * mobile number it holds is what the next post sends.
     */
    private FansSortParamsDto mFansSortParamsDto;
    /**
     * Static, so the current page is shared by every instance of this activity. It is set back to
     * 1 before each call that should return the first page.
     */
    private static int pageNo=1;
    private static int pageSize=20;
    /**
     * Chooses the backend and header style: "0" selects the first list endpoint and the
     * administration toolbar shape, and any other value selects the second endpoint and the
     * gradient shape.
     */
    private String flag ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_list);
        setTranslucentStatus();
        topView=(Toolbar)findViewById(R.id.toolbar);
        ll_back=(LinearLayout)findViewById(R.id.ll_back);
        ll_sort=(LinearLayout)findViewById(R.id.ll_sort);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The mobile number identifies the user to the server; it is the empty string when nothing
        // is stored under "mobile".
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo",MODE_PRIVATE);
        String mobile=sharedPreferences.getString("mobile", "");

        // Callers must pass the "flag" extra; getStringExtra returns null when it is absent, and
        // the call on that result would then throw.
        flag= getIntent().getStringExtra("flag").toString();

        if(flag.equals("0")){
            topView.setBackground(getResources().getDrawable(R.drawable.shape_administration));
        }else{
            topView.setBackground(getResources().getDrawable(R.drawable.pdd_shape_gradient));
        }

        // Page number and size are set now and no sort field is set, so the first request carries
        // only paging and the mobile number.
        mFansSortParamsDto=new FansSortParamsDto();
        mFansSortParamsDto.setPageNo(pageNo);
        mFansSortParamsDto.setPageSize(pageSize);
        mFansSortParamsDto.setMobile(mobile);

        listView=(CustomListView) findViewById(R.id.lv_fans);
        listView.setLoadMoreListener(this);
        
        ll_sort_sale=(LinearLayout)findViewById(R.id.ll_sort_sale);
        ll_sort_price=(LinearLayout)findViewById(R.id.ll_sort_price);
        ll_sort_count=(LinearLayout)findViewById(R.id.ll_sort_count);

        tv_sale=(TextView)findViewById(R.id.tv_sale);
        tv_price=(TextView)findViewById(R.id.tv_price);
        iv_sale=(ImageView)findViewById(R.id.iv_sale);
        iv_price=(ImageView)findViewById(R.id.iv_price);
        ll_sort_sale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A sort change restarts at page 1, because the reply goes to handleUser, which
                // replaces the shown rows instead of appending to them.
                pageNo=1;
                mFansSortParamsDto.setPageNo(pageNo);
                // Each click moves this column one step through descending, ascending and off.
                // From any other state, including the other column being active, it starts at
                // descending. For example, with totleFansTradeAmount_desc set, a click here takes
                // the else branch and sets totalFans_desc.
                if(totalFans_desc.equals(mFansSortParamsDto.getSortField())){
                    mFansSortParamsDto.setSortField(totalFans_asc);
                    tv_sale.setTextColor(getResources().getColor(R.color.colorPrimary));
                    iv_sale.setImageResource(R.mipmap.sort_desc);

                }else if(totalFans_asc.equals(mFansSortParamsDto.getSortField())){
                    mFansSortParamsDto.setSortField(null);
                    tv_sale.setTextColor(Color.GRAY);
                    iv_sale.setImageResource(R.mipmap.sort_default);
                }else{
                    mFansSortParamsDto.setSortField(totalFans_desc);
                    tv_sale.setTextColor(getResources().getColor(R.color.colorPrimary));
                    iv_sale.setImageResource(R.mipmap.sort_asc);
                }
                // The other column is only redrawn as inactive here; its value in sortField was
                // already overwritten above.
                tv_price.setTextColor(Color.GRAY);
                iv_price.setImageResource(R.mipmap.sort_default);

                if(flag.equals("0")){
                    HttpUtil.doJsonPost(handleUser, "https://api.shop-service.example:443/queryListFansInfo/v103", JSONObject.toJSONString(mFansSortParamsDto));
                }else{
                    HttpUtil.doJsonPost(handleUser, "https://api.shop-service.example:443/queryPddAllFans", JSONObject.toJSONString(mFansSortParamsDto));
                }

            }
        });
        ll_sort_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageNo=1;
                mFansSortParamsDto.setPageNo(pageNo);
                // Same three-step cycle as the first header, applied to the trade amount field.
                if(totleFansTradeAmount_desc.equals(mFansSortParamsDto.getSortField())){
                    mFansSortParamsDto.setSortField(totleFansTradeAmount_asc);
                    tv_price.setTextColor(getResources().getColor(R.color.colorPrimary));
                    iv_price.setImageResource(R.mipmap.sort_desc);

                }else if(totleFansTradeAmount_asc.equals(mFansSortParamsDto.getSortField())){
                    mFansSortParamsDto.setSortField(null);
                    tv_price.setTextColor(Color.GRAY);
                    iv_price.setImageResource(R.mipmap.sort_default);
                }else{
                    mFansSortParamsDto.setSortField(totleFansTradeAmount_desc);
                    tv_price.setTextColor(getResources().getColor(R.color.colorPrimary));
                    iv_price.setImageResource(R.mipmap.sort_asc);
                }
                tv_sale.setTextColor(Color.GRAY);
                iv_sale.setImageResource(R.mipmap.sort_default);

                if(flag.equals("0")){
                    HttpUtil.doJsonPost(handleUser, "https://api.shop-service.example:443/queryListFansInfo/v103", JSONObject.toJSONString(mFansSortParamsDto));
                }else{
                    HttpUtil.doJsonPost(handleUser, "https://api.shop-service.example:443/queryPddAllFans", JSONObject.toJSONString(mFansSortParamsDto));
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Looks up the user's level on every start, so the sort bar's visibility is checked again
        // each time the activity comes back into view.
        getUserData();

    }

    /**
     * On API 19 only the translucent status flag is set; from API 21 the content is laid out
     * behind a transparent status bar. API 20 matches neither branch and keeps the default.
     */
    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void loadMore() {
        // Moves to the next page before posting; the reply goes to handlerMore, which appends
        // instead of replacing.
        pageNo++;
        mFansSortParamsDto.setPageNo(pageNo);
        if(flag.equals("0")){
            HttpUtil.doJsonPost(handlerMore, "https://api.shop-service.example:443/queryListFansInfo/v103", JSONObject.toJSONString(mFansSortParamsDto));
        }else{
            HttpUtil.doJsonPost(handlerMore, "https://api.shop-service.example:443/queryPddAllFans", JSONObject.toJSONString(mFansSortParamsDto));
        }


    }

    Handler handleUser=new Handler(){
        @Override
        public void handleMessage(Message msg) {

            String data = (String) msg.obj;

            // msg.obj is parsed as a JSON array of fan records and mapped to FansDetailDto.
            JSONArray array = JSONArray.parseArray(data);
            fansDetailDtoList.clear();
            fansDetailDtoList = array.toJavaList(FansDetailDto.class);
            // A new adapter is built on each reply, so the view shows exactly the rows just
            // fetched.
            FansAdapter mFansAdapter =new FansAdapter(FansListActivity.this,fansDetailDtoList);
            listView.setAdapter(mFansAdapter);
            listView.deferNotifyDataSetChanged();
            listView.loadComplete();
        }
    };
    Handler handlerMore=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String data = (String) msg.obj;
            JSONArray array = JSONArray.parseArray(data);
            // Each reply is one page, mapped the same way as in handleUser.
            List<FansDetailDto> mlist = array.toJavaList(FansDetailDto.class);
            // An empty page ends paging with a short toast saying this is the last page;
            // loadComplete runs in both branches.
            if(mlist.size()>0) {
                fansDetailDtoList.addAll(mlist);
                // The whole accumulated list goes into a fresh adapter; the selection below then
                // moves to where the previous page ended.
                FansAdapter mFansAdapter = new FansAdapter(FansListActivity.this, fansDetailDtoList);
                listView.setAdapter(mFansAdapter);
                listView.deferNotifyDataSetChanged();
                if (pageNo > 1) {
                    // With pageSize 20 and pageNo 2 this selects index 19, the last row of the
                    // first page.
                    listView.setSelection((pageNo - 1) * pageSize-1);
                }
            }else{
                ToastUtil.showShort(FansListActivity.this,"已经是最后一页了");
            }
            listView.loadComplete();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads page 1 with the current sort field. Resume follows onCreate on first
        // launch, so this call is also the initial load.
        pageNo = 1;
        mFansSortParamsDto.setPageNo(pageNo);
        if(flag.equals("0")){
            HttpUtil.doJsonPost(handleUser, "https://api.shop-service.example:443/queryListFansInfo/v103", JSONObject.toJSONString(mFansSortParamsDto));
        }else{
            HttpUtil.doJsonPost(handleUser, "https://api.shop-service.example:443/queryPddAllFans", JSONObject.toJSONString(mFansSortParamsDto));
        }
    }

    /**
     * Holds every row shown: handleUser swaps it for a new list and handlerMore appends to it. A
     * FansAdapter is rebuilt on it after each change.
     */
    List<FansDetailDto> fansDetailDtoList=new ArrayList<>();

    private void getUserData(){
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo",MODE_PRIVATE);
        String mobile=sharedPreferences.getString("mobile", "");

        // The lookup request carries only the mobile number read from the same preferences file.
        UserDto mUserDto=new UserDto();

        mUserDto.setMobile(mobile);

        HttpUtil.doJsonPost(handlerUserInfo, "https://api.shop-service.example:443/queryUserInfoByMobile", JSONObject.toJSONString(mUserDto));
    }

    Handler handlerUserInfo = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String result = (String) msg.obj;
            // The reply is parsed as a single user object; its level string decides whether the
            // sort bar appears.
            UserDto mUserDto = JSONObject.parseObject(result).toJavaObject(UserDto.class);

            Log.d("getLevel","getLevel   "+mUserDto.getLevel());
            // sorting is shown to every level except 3 and 4
            if (!"4".equals(mUserDto.getLevel())&&!"3".equals(mUserDto.getLevel())) {
                // Nothing in this class hides the bar again, so once shown it stays visible for
                // the life of the activity.
                ll_sort.setVisibility(View.VISIBLE);
            }
        }
    };
}
