/*
 * Shows goods matching a search keyword from the launching intent, loaded page by page from a
 * remote query endpoint into a scrolling list. onCreate fills one shared search DTO, posts it, and
 * wires the "all", sales, price and coupon controls; each control changes the DTO, resets the page
 * to 1 and posts again. Replies reach handlerGoodsList, which replaces the list, while reaching
 * the list's end calls loadMore, whose reply goes to handlerMore, which appends. A separate role
 * query keyed by the stored mobile number sets isAuthorited, which every new adapter receives and
 * which is also pushed into an adapter that already exists.
 */
package com.calrivan.aff;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.PddGoodsListItemAdapter;
import com.calrivan.aff.component.CustomListView;
import com.calrivan.aff.dto.PddCategoryDto;
import com.calrivan.aff.dto.PddGoodsKeySearchDto;
import com.calrivan.aff.dto.TimeGoodsDto;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PddSearchedCategoryActivity extends AppCompatActivity  implements CustomListView.ILoadMoreListener {
    /**
     * Static, so it is shared by every instance of this activity. onCreate and each filter click
     * set it back to 1, and loadMore advances it.
     */
    private static int pageNo = 1;
    private static int pageSize = 20;

    private CustomListView customListView;
    private LinearLayout ll_sort_all,ll_sort_sale,ll_sort_price,ll_discount_has,ll_back;
    private TextView tv_all,tv_sale,tv_price,tv_discount;
    private ImageView iv_sale,iv_price,iv_count;

    private String feedInfo;

    /**
     * sort_type codes sent to the server: 0 for "all", 5 and 6 for sales descending and ascending,
     * 3 and 4 for price descending and ascending. They are boxed Integers, so they are compared
     * with equals against getSort_type().
     */
    private Integer sort_all = 0, sort_sale_asc=6,sort_sale_desc=5;
    private Integer sort_price_asc=4,sort_price_desc=3;
    /**
     * Values written to with_coupon when the coupon toggle is switched on or off.
     */
    private Boolean discount_has = true,discount_not_has = false;

    private PddGoodsKeySearchDto pddGoodsKeySearchDto = new PddGoodsKeySearchDto();

    List<PddCategoryDto> pddCategoryDtoList;
    RelativeLayout relativeLayout;

    private String optId;
    // 用户的鉴权结果
    private boolean isAuthorited;
    /**
     * Read from the "userInfo" preferences, or an empty string when the key is missing. It is the
     * only parameter of the role query.
     */
    private String mobile;

    /**
     * Backs the adapter. A fresh search replaces it with the reply's items, and each further page
     * is appended to it.
     */
    private List<TimeGoodsDto> list = new ArrayList<>();
    private PddGoodsListItemAdapter goodsdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdd_category);

        setTranslucentStatus();

        LinearLayout ll_grid = findViewById(R.id.grid_layout);
        TextView tv_category = findViewById(R.id.textView8);
        // Only the goods list part of activity_pdd_category is used here, so the grid section is
        // hidden.
        ll_grid.setVisibility(View.GONE);

        customListView = findViewById(R.id.pdd_goods_list);
        ll_sort_all = findViewById(R.id.ll_sort_all);
        ll_sort_sale = findViewById(R.id.ll_sort_sale);
        ll_sort_price = findViewById(R.id.ll_sort_price);
        ll_discount_has = findViewById(R.id.ll_discount_has);

        tv_all = findViewById(R.id.tv_all);
        tv_sale = findViewById(R.id.tv_sale);
        tv_price = findViewById(R.id.tv_price);

        iv_sale = findViewById(R.id.iv_sale);
        iv_price = findViewById(R.id.iv_price);
        iv_count = findViewById(R.id.iv_count);

        tv_discount = findViewById(R.id.tv_discount);

        // "All" starts highlighted to match the sort_type of 0 set before the first request.
        tv_all.setTextColor(getResources().getColor(R.color.pdd_red));

        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        mobile = sharedPreferences.getString("mobile", "");


        ll_sort_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any new sort starts again from page 1, so loadMore then counts up from this
                // fresh search.
                pageNo = 1;
                pddGoodsKeySearchDto.setPage(pageNo);

                pddGoodsKeySearchDto.setSort_type(sort_all);

                tv_price.setTextColor(Color.GRAY);
                iv_price.setImageResource(R.mipmap.sort_default);
                tv_sale.setTextColor(Color.GRAY);
                iv_sale.setImageResource(R.mipmap.sort_default);
                tv_all.setTextColor(getResources().getColor(R.color.pdd_red));
                HttpUtil.doJsonPost(handlerGoodsList, "https://www.shop-api.example:443/queryPddGoods/v108", JSONObject.toJSONString(pddGoodsKeySearchDto));
            }
        });
        ll_sort_sale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageNo = 1;
                pddGoodsKeySearchDto.setPage(pageNo);

                // Tapping sales cycles the order. From "all" or a price order it goes to 6
                // (ascending), then 5, then 6 again. The label turns red in every branch, and only
                // the arrow icon differs.
                if (sort_sale_desc.equals(pddGoodsKeySearchDto.getSort_type())) {
                    //降序后升序
                    pddGoodsKeySearchDto.setSort_type(sort_sale_asc);
                    tv_sale.setTextColor(getResources().getColor(R.color.pdd_red));
                    iv_sale.setImageResource(R.mipmap.sort_asc);
                }else if (sort_sale_asc.equals(pddGoodsKeySearchDto.getSort_type())) {
                    //升序后降序
                    pddGoodsKeySearchDto.setSort_type(sort_sale_desc);
                    tv_sale.setTextColor(getResources().getColor(R.color.pdd_red));
                    iv_sale.setImageResource(R.mipmap.sort_desc);
                }else{
                    //默认设置升序
                    pddGoodsKeySearchDto.setSort_type(sort_sale_asc);
                    tv_sale.setTextColor(getResources().getColor(R.color.pdd_red));
                    iv_sale.setImageResource(R.mipmap.sort_asc);
                }

                // Only one sort control is highlighted at a time, so the price and "all" controls
                // are greyed out.
                tv_price.setTextColor(Color.GRAY);
                iv_price.setImageResource(R.mipmap.sort_default);
                tv_all.setTextColor(Color.GRAY);
                HttpUtil.doJsonPost(handlerGoodsList, "https://www.shop-api.example:443/queryPddGoods/v108", JSONObject.toJSONString(pddGoodsKeySearchDto));
            }
        });
        ll_sort_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageNo = 1;
                pddGoodsKeySearchDto.setPage(pageNo);

                // Same cycle for price: from any non-price order it goes to 4 (ascending), then 3,
                // then 4.
                if (sort_price_desc.equals(pddGoodsKeySearchDto.getSort_type())) {
                    //降序后升序
                    pddGoodsKeySearchDto.setSort_type(sort_price_asc);
                    tv_price.setTextColor(getResources().getColor(R.color.pdd_red));
                    iv_price.setImageResource(R.mipmap.sort_asc);
                }else if (sort_price_asc.equals(pddGoodsKeySearchDto.getSort_type())) {
                    //升序后降序
                    pddGoodsKeySearchDto.setSort_type(sort_price_desc);
                    tv_price.setTextColor(getResources().getColor(R.color.pdd_red));
                    iv_price.setImageResource(R.mipmap.sort_desc);
                }else{
                    //默认设置升序
                    pddGoodsKeySearchDto.setSort_type(sort_price_asc);
                    tv_price.setTextColor(getResources().getColor(R.color.pdd_red));
                    iv_price.setImageResource(R.mipmap.sort_asc);
                }

                tv_sale.setTextColor(Color.GRAY);
                iv_sale.setImageResource(R.mipmap.sort_default);
                tv_all.setTextColor(Color.GRAY);
                HttpUtil.doJsonPost(handlerGoodsList, "https://www.shop-api.example:443/queryPddGoods/v108", JSONObject.toJSONString(pddGoodsKeySearchDto));
            }
        });
        ll_discount_has.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageNo = 1;
                pddGoodsKeySearchDto.setPage(pageNo);

                // Flips with_coupon. It is set to true in onCreate before any click can happen, so
                // it is never null when unboxed here. The current sort_type is kept.
                if (pddGoodsKeySearchDto.getWith_coupon()) {
                    pddGoodsKeySearchDto.setWith_coupon(discount_not_has);
                    iv_count.setImageResource(R.mipmap.off);
                    tv_discount.setText("全部");
                } else {
                    pddGoodsKeySearchDto.setWith_coupon(discount_has);
                    iv_count.setImageResource(R.mipmap.on);
                    tv_discount.setText("含券");
                }
                HttpUtil.doJsonPost(handlerGoodsList, "https://www.shop-api.example:443/queryPddGoods/v108", JSONObject.toJSONString(pddGoodsKeySearchDto));
            }
        });

        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The role query runs alongside the first search, and either reply may come first.
        // handlerAuthority updates an adapter that already exists, and handlerGoodsList passes the
        // current flag to each adapter it builds.
        JSONObject param =  new JSONObject();
        param.put("mobile",mobile);
        LogUtils.d("item", "queryPddGoodsRole-----------"+mobile);
        HttpUtil.doJsonPost(handlerAuthority, "https://www.shop-api.example:443/queryPddGoodsRole/v108", param.toJSONString());

        // The keyword comes from the "feedInfo" extra and stays the same for every request made
        // from this screen.
        feedInfo = getIntent().getStringExtra("feedInfo");
        pageNo = 1;
        pddGoodsKeySearchDto.setPage(pageNo);
        pddGoodsKeySearchDto.setPage_size(pageSize);
        pddGoodsKeySearchDto.setKeyword(feedInfo);

        // Defaults for the first request: page 1 of 20 items, coupon goods only, sort 0.
        pddGoodsKeySearchDto.setWith_coupon(true);
        pddGoodsKeySearchDto.setSort_type(0);
        pddGoodsKeySearchDto.setWith_coupon(true);

        LogUtils.d("item", "search-----------");
        HttpUtil.doJsonPost(handlerGoodsList, "https://www.shop-api.example:443/queryPddGoods/v108", JSONObject.toJSONString(pddGoodsKeySearchDto));

        // The load-more listener is registered only after the first request has been sent.
        customListView.setLoadMoreListener(this);

    }

    @Override
    public void loadMore() {
        // For example, after the first page pageNo goes from 1 to 2, so the request asks for items
        // 21 to 40.
        pageNo++;
        pddGoodsKeySearchDto.setPage(pageNo);
        // 显示下一页数据
        HttpUtil.doJsonPost(handlerMore, "https://www.shop-api.example:443/queryPddGoods/v108", JSONObject.toJSONString(pddGoodsKeySearchDto));
    }

    Handler handlerAuthority = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // msg.obj is expected to hold the JSON response text, and only status 200 is acted on.
            String info = (String) msg.obj;
            JSONObject msgObj = JSONObject.parseObject(info);
            int status = msgObj.getIntValue("status");
            LogUtils.d("item", "handlerAuthority-----------"+"status="+status);

            if (status == 200) {
                // 鉴权结果可以直接获取了
                isAuthorited = msgObj.getBooleanValue("data");
                // Before the first goods reply there is no adapter yet, so the flag is read when
                // that adapter is created.
                if(goodsdapter != null){
                    goodsdapter.setAuthorite(isAuthorited);
                }

            }

            LogUtils.d("item", "isAuthorited-----------"+isAuthorited);
        }
    };

    Handler handlerGoodsList = new Handler(){
        public void handleMessage(Message msg){
            String info = (String) msg.obj;
            JSONObject msgObj = JSONObject.parseObject(info);
            int status = msgObj.getIntValue("status");

            LogUtils.d("item", "status-----------"+status);

            // With any other status the list and adapter stay as they were, and loadComplete is
            // not called.
            if (status == 200) {
                JSONArray jsonArray = JSONArray.parseArray(msgObj.getString("data"));
                LogUtils.d("item", jsonArray.toString());

                list.clear();

                // The reply's items replace the list, so a changed sort or filter shows only the
                // new results.
                list = jsonArray.toJavaList(TimeGoodsDto.class);

                // A new adapter is built for each reply so that it gets the isAuthorited value
                // current at that moment.
                goodsdapter = new PddGoodsListItemAdapter(PddSearchedCategoryActivity.this,list, isAuthorited);
                customListView.setAdapter(goodsdapter);
                customListView.deferNotifyDataSetChanged();
                customListView.loadComplete();
            }
        }
    };

    Handler handlerMore = new Handler() {
        public void handleMessage(Message msg) {
            String info = (String) msg.obj;
            JSONObject msgObj = JSONObject.parseObject(info);
            int status = msgObj.getIntValue("status");
            if (status == 200) {
                JSONArray jsonArray = JSONArray.parseArray(msgObj.getString("data"));
                // The new page is appended, and then an adapter is rebuilt over the whole
                // accumulated list.
                list.addAll(jsonArray.toJavaList(TimeGoodsDto.class));
                goodsdapter = new PddGoodsListItemAdapter(PddSearchedCategoryActivity.this, list, isAuthorited);
                customListView.setAdapter(goodsdapter);
                customListView.deferNotifyDataSetChanged();
                customListView.loadComplete();
                // setAdapter scrolls back to the top, so the list jumps to the end of the previous
                // page. With pageNo 2 and pageSize 20 the selection is (2-1)*20-1 = 19, the last
                // item of page one.
                if(pageNo>1) {
                    customListView.setSelection((pageNo - 1) * pageSize - 1);
                }
            }
        }
    };

    private void getGoods(int position) {
        PddCategoryDto pddCategoryDto = pddCategoryDtoList.get(position);

        pddGoodsKeySearchDto.setPage(pageNo);

        pddGoodsKeySearchDto.setPage(pageNo);
        pddGoodsKeySearchDto.setPage_size(pageSize);

        pddGoodsKeySearchDto.setSort_type(0);
        HttpUtil.doJsonPost(handlerGoodsList, "https://www.shop-api.example:443/queryPddGoods/v108", JSONObject.toJSONString(pddGoodsKeySearchDto));
    }

    /**
     * 设置状态栏透明
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus() {
        // On API 19 only, the translucent status flag is used. On API 21 and above, the layout is
        // drawn under the status bar, which is made transparent. API 20 matches neither branch and
        // is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        }
    }
}
