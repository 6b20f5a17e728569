/*
 * Shows a category strip and a goods list: on create it requests the category list, and that reply
 * picks the first category and fires the first goods query. Every goods query serializes one
 * shared search object (category, page, page size, sort type, coupon filter) to JSON and posts it.
 * A first-page reply replaces the list through handlerGoodsList, while load-more replies are
 * appended through handlerMore. Sort headers and the coupon toggle change that object and re-query
 * from page one. Tapping a category resets sort and page but keeps the coupon filter.
 */
package com.calrivan.aff;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.PddCategoryItemAdapter;
import com.calrivan.aff.adapter.PddGoodsListItemAdapter;
import com.calrivan.aff.component.CustomListView;
import com.calrivan.aff.dto.PddCategoryDto;
import com.calrivan.aff.dto.PddGoodsSearchDto;
import com.calrivan.aff.dto.TimeGoodsDto;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the list's load-more listener; each goods handler calls loadComplete after installing
 * its rows.
 */
public class PddCategoryActivity extends AppCompatActivity implements CustomListView.ILoadMoreListener{

    GridView gridView;
    PddCategoryItemAdapter adapter;
    private LinearLayout ll_back;
    private LinearLayout ll_sort_all;
    private LinearLayout ll_sort_sale;
    private LinearLayout ll_sort_price;
    private LinearLayout ll_discount_has;
    private TextView tv_price;
    private TextView tv_sale;
    private TextView tv_all;
    private TextView tv_discount;
    private ImageView iv_price;
    private ImageView iv_sale;
    private ImageView iv_count;
    private String mobile;
    private CustomListView customListView ;

    /**
     * Static, so every instance of this screen shares one counter; each re-query sets it back to 1
     * and loadMore increments it.
     */
    private static int pageNo =1;
    /**
     * Rows per page; handlerMore also uses it to work out where to scroll after appending.
     */
    private static int pageSize =20;
    private String optId;
    /**
     * Codes sent as sort_type: 0 is the default order, 3/4 are price descending/ascending and 5/6
     * are sales descending/ascending, as the header clicks pair them with their arrow icons.
     */
    private Integer sort_all =0 ;
    private Integer sort_sale_asc =6 ;
    private Integer sort_sale_desc =5 ;
    private Integer sort_price_asc =4 ;
    private Integer sort_price_desc =3 ;
    /**
     * Values written to with_coupon by the coupon toggle.
     */
    private Boolean discount_has =true ;
    private Boolean discount_not_has =false ;
    /**
     * The single mutable query shared by all clicks and by loadMore; handlerPddCategory replaces
     * it with a fresh instance once categories arrive.
     */
    private PddGoodsSearchDto pddGoodsSearchDto = new PddGoodsSearchDto();
    private LinearLayout searchLayout;

    /**
     * Rows shown in the goods list: replaced on a fresh query and appended to on load-more.
     */
    private List<TimeGoodsDto> list = new ArrayList<>();
    private PddGoodsListItemAdapter goodsdapter;

    List<PddCategoryDto> pddCategoryDtoList;
    private String pddGoodsUrl = "https://www.shop-api.example:443/queryPddGoods/v200";

    RelativeLayout relativeLayout;

    /**
     * Passed into each new goods adapter; set from the reply in handlerAuthority.
     */
    private boolean isAuthorited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdd_category);
        //这两个功能仅在Android4.4及以上版本支持。
        LogUtils.d("","PddCategoryActivity");
        setTranslucentStatus();
        gridView = (GridView) findViewById(R.id.grid);
        customListView = (CustomListView)findViewById(R.id.pdd_goods_list);
        ll_sort_all = (LinearLayout)findViewById(R.id.ll_sort_all);
        ll_sort_sale = (LinearLayout)findViewById(R.id.ll_sort_sale);
        ll_sort_price = (LinearLayout)findViewById(R.id.ll_sort_price);
        ll_discount_has = (LinearLayout)findViewById(R.id.ll_discount_has);
        tv_all = (TextView)findViewById(R.id.tv_all);
        tv_sale = (TextView)findViewById(R.id.tv_sale);
        tv_price = (TextView)findViewById(R.id.tv_price);
        iv_sale = (ImageView)findViewById(R.id.iv_sale);
        iv_price = (ImageView)findViewById(R.id.iv_price);
        iv_count = (ImageView)findViewById(R.id.iv_count);
        tv_discount = (TextView)findViewById(R.id.tv_discount);
        searchLayout =(LinearLayout)findViewById(R.id.search_layout) ;
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),SearchActivity.class);
                intent.setAction("pdd");
                startActivity(intent);
            }
        });


        // Starts with the default-order header highlighted, matching sort_type 0 in the first
        // goods query.
        tv_all.setTextColor(getResources().getColor(R.color.pdd_red));
        SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
        mobile =  userInfo.getString("mobile", "");
        ll_sort_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every header action resets to page 1, so its reply replaces the list instead of
                // appending; opt_id and with_coupon are left as they are.
                pageNo=1;
                pddGoodsSearchDto.setPage(pageNo);
                pddGoodsSearchDto.setSort_type(sort_all);
                tv_price.setTextColor(Color.GRAY);
                iv_price.setImageResource(R.mipmap.sort_default);
                tv_sale.setTextColor(Color.GRAY);
                iv_sale.setImageResource(R.mipmap.sort_default);
                tv_all.setTextColor(getResources().getColor(R.color.pdd_red));

                HttpUtil.doJsonPost(handlerGoodsList,pddGoodsUrl, JSONObject.toJSONString(pddGoodsSearchDto));

            }
        });


        ll_sort_sale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pageNo=1;
                pddGoodsSearchDto.setPage(pageNo);
                // Sales sort cycles: from any other sort the first tap gives ascending (6), the
                // next gives descending (5), then ascending again, and the arrow icon follows the
                // chosen direction.
                if(sort_sale_desc.equals(pddGoodsSearchDto.getSort_type())){//点击时若是降序，则改为升序
                    pddGoodsSearchDto.setSort_type(sort_sale_asc);
                    tv_sale.setTextColor(getResources().getColor(R.color.pdd_red));
                    iv_sale.setImageResource(R.mipmap.sort_asc);
                }else if(sort_sale_asc.equals(pddGoodsSearchDto.getSort_type())){//点击时若是升序，则改为降序
                    pddGoodsSearchDto.setSort_type(sort_sale_desc);
                    tv_sale.setTextColor(getResources().getColor(R.color.pdd_red));
                    iv_sale.setImageResource(R.mipmap.sort_desc);
                }else{
                    pddGoodsSearchDto.setSort_type(sort_sale_asc);
                    tv_sale.setTextColor(getResources().getColor(R.color.pdd_red));
                    iv_sale.setImageResource(R.mipmap.sort_asc);
                }
                // Only one sort header is highlighted at a time, so the price and default headers
                // are greyed.
                tv_price.setTextColor(Color.GRAY);
                iv_price.setImageResource(R.mipmap.sort_default);
                tv_all.setTextColor(Color.GRAY);

                HttpUtil.doJsonPost(handlerGoodsList,pddGoodsUrl, JSONObject.toJSONString(pddGoodsSearchDto));




            }
        });
        ll_sort_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pageNo=1;
                pddGoodsSearchDto.setPage(pageNo);
                // Same cycle as the sales header, using price codes: any other sort goes to 4
                // (ascending), 4 goes to 3 (descending), and 3 goes back to 4.
                if(sort_price_desc.equals(pddGoodsSearchDto.getSort_type())){
                    pddGoodsSearchDto.setSort_type(sort_price_asc);
                    tv_price.setTextColor(getResources().getColor(R.color.pdd_red));
                    iv_price.setImageResource(R.mipmap.sort_asc);
                }else if(sort_price_asc.equals(pddGoodsSearchDto.getSort_type())){
                    pddGoodsSearchDto.setSort_type(sort_price_desc);
                    tv_price.setTextColor(getResources().getColor(R.color.pdd_red));
                    iv_price.setImageResource(R.mipmap.sort_desc);
                }else{
                    pddGoodsSearchDto.setSort_type(sort_price_asc);
                    tv_price.setTextColor(getResources().getColor(R.color.pdd_red));
                    iv_price.setImageResource(R.mipmap.sort_asc);
                }
                // Greys the sales and default headers so only price stays highlighted.
                tv_sale.setTextColor(Color.GRAY);
                iv_sale.setImageResource(R.mipmap.sort_default);
                tv_all.setTextColor(Color.GRAY);


                HttpUtil.doJsonPost(handlerGoodsList,pddGoodsUrl, JSONObject.toJSONString(pddGoodsSearchDto));

            }
        });


        ll_discount_has.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pageNo=1;
                pddGoodsSearchDto.setPage(pageNo);

                // Flips the coupon filter together with its switch icon and label; the current
                // sort and category are kept in the query.
                if(pddGoodsSearchDto.getWith_coupon()){
                    pddGoodsSearchDto.setWith_coupon(discount_not_has);
                    iv_count.setImageResource(R.mipmap.off);
                    tv_discount.setText("全部");

                }else{
                    pddGoodsSearchDto.setWith_coupon(discount_has);
                    iv_count.setImageResource(R.mipmap.on);
                    tv_discount.setText("含券");

                }
                HttpUtil.doJsonPost(handlerGoodsList,pddGoodsUrl, JSONObject.toJSONString(pddGoodsSearchDto));
            }
        });

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        JSONObject param = new JSONObject();
        param.put("mobile", mobile);
        pageNo=1;
        // The category request carries an empty body. Its reply drives handlerPddCategory, which
        // then sends the first goods query, so the goods list waits for the categories.
        HttpUtil.doJsonPost(handlerPddCategory,"https://www.shop-api.example:443/queryPddCategory/v108",  "");
        // Registered last, so load-more can only fire once the views above are bound.
        customListView.setLoadMoreListener(this);

    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity, the main
     * thread, so its UI work in handleMessage runs there.
     */
    Handler handlerPddCategory = new Handler(){


        @Override
        public void handleMessage(Message msg) {
            String result =(String) msg.obj;
            if(result!=null){
                // This reply is parsed as a bare JSON array of categories, unlike the goods
                // replies, which are wrapped in status and data.
                JSONArray pddCategoryDtoListArray = JSONArray.parseArray(result);
                pddCategoryDtoList =pddCategoryDtoListArray.toJavaList(PddCategoryDto.class);

                // The first category becomes the initial selection for the goods query.
                optId = pddCategoryDtoList.get(0).getOptId();

                setGridView();
            }
            // A fresh query object drops any sort or coupon state set by header taps before the
            // categories arrived.
            pddGoodsSearchDto = new PddGoodsSearchDto();
            if(pddGoodsSearchDto==null){
                pddGoodsSearchDto.setOpt_id("12");
            }else{
                pddGoodsSearchDto.setOpt_id(optId);
            }
            // Initial query: page 1, default sort 0, coupon goods only.
            pddGoodsSearchDto.setPage(1);
            pddGoodsSearchDto.setPage_size(pageSize);
            pddGoodsSearchDto.setSort_type(0);
            pddGoodsSearchDto.setWith_coupon(true);
            HttpUtil.doJsonPost(handlerGoodsList,pddGoodsUrl, JSONObject.toJSONString(pddGoodsSearchDto));



        }
    };

    /**
     * Handles a first-page reply and acts only on status 200; the data field holds the goods
     * array.
     */
    Handler handlerGoodsList = new Handler(){
@Override
public void handleMessage(Message msg) {
        String result=(String) msg.obj;
        JSONObject jsonObject = JSONObject.parseObject(result);
        if(jsonObject.getIntValue("status") == 200){
        JSONArray jsonArray =JSONArray.parseArray(jsonObject.getString("data"));
        list.clear();
        // Builds a new list and a new adapter each time, so the view shows only this page.
        list =jsonArray.toJavaList(TimeGoodsDto.class);
        goodsdapter =new PddGoodsListItemAdapter(PddCategoryActivity.this,list,isAuthorited);
        customListView.setAdapter(goodsdapter);
        customListView.deferNotifyDataSetChanged();
        // Ends the list's loading state once the rows are installed.
        customListView.loadComplete();
        }
        }
        };

    @Override
    public void loadMore() {
        // Advances the shared page before posting, so the request asks for the next page; its
        // reply goes to handlerMore, which appends.
        pageNo++;
        pddGoodsSearchDto.setPage(pageNo);
        HttpUtil.doJsonPost(handlerMore,pddGoodsUrl, JSONObject.toJSONString(pddGoodsSearchDto));

    }

    Handler handlerMore = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            String result=(String) msg.obj;
            JSONObject jsonObject = JSONObject.parseObject(result);
            if(jsonObject.getIntValue("status") == 200){
                JSONArray jsonArray =JSONArray.parseArray(jsonObject.getString("data"));
                // Appends to the rows already shown, and the adapter is rebuilt over the combined
                // list.
                list.addAll(jsonArray.toJavaList(TimeGoodsDto.class));
                goodsdapter = new PddGoodsListItemAdapter(PddCategoryActivity.this,list,isAuthorited);
                customListView.setAdapter(goodsdapter);
                customListView.deferNotifyDataSetChanged();
                customListView.loadComplete();
                // Scrolls to the last row of the earlier pages: with pageNo 3 and pageSize 20 the
                // position is (3-1)*20-1 = 39, the final row of page two.
                if(pageNo>1){
                    customListView.setSelection((pageNo-1)*pageSize-1);
                }
            }
        }
    };

    /**
     * Reads a status/data reply whose data is a boolean. On status 200 it stores the flag and
     * pushes it into the current goods adapter, if one exists; adapters built later receive it
     * through their constructor.
     */
    Handler handlerAuthority = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result=(String) msg.obj;
            JSONObject jsonObject = JSONObject.parseObject(result);
            if(jsonObject.getIntValue("status") == 200){
                isAuthorited = jsonObject.getBooleanValue("data");
                if(goodsdapter!=null){
                    goodsdapter.setAuthorite(isAuthorited);
                }
            }
            LogUtils.d("item","isAuthorited-----------"+isAuthorited);
        }
    };



    /**
     * Sizes the category strip so every category gets its own column in one row: the grid is
     * size*71 dp wide, converted with the display density, and each column is 70 dp. For 10
     * categories at density 2.0 the grid is 10*71*2 = 1420 px wide with 140 px columns.
     */
    private void setGridView() {
        // 一、获取分类的数据
        int size = pddCategoryDtoList.size();

        //二、测量分类数据，修改gridView 控件的宽高
        int length = 70;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int gridviewWidth = (int) (size * 71 * density);
        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(gridviewWidth,LinearLayout.LayoutParams.MATCH_PARENT);
        // 设置GridView的宽度和列的数量
        gridView.setLayoutParams(params);
        //每一个的宽度
        gridView.setColumnWidth((int) (length * density));
        //设置横向间距
        gridView.setHorizontalSpacing(3);
        // NO_STRETCH keeps columns at the set width instead of spreading them across the grid
        // width.
        gridView.setStretchMode(GridView.NO_STRETCH);
        //设置个数
        gridView.setNumColumns(size);

        //三、gridview 显示设置
        adapter = new PddCategoryItemAdapter(this,pddCategoryDtoList);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Marks the tapped category in the adapter and redraws the strip so the selection
                // shows.
                adapter.setSelectedPosition(i);
                adapter.notifyDataSetChanged();
                tv_price.setTextColor(Color.GRAY);
                iv_price.setImageResource(R.mipmap.sort_default);
                tv_sale.setTextColor(Color.GRAY);
                iv_sale.setImageResource(R.mipmap.sort_default);
                tv_all.setTextColor(getResources().getColor(R.color.pdd_red));

                pageNo=1;
                Log.e("onItemClick", pddCategoryDtoList.get(i).getOptId());

                PddCategoryDto pddCategoryDto = pddCategoryDtoList.get(i);
                // Switches category and restores page 1 and default sort, matching the header
                // reset above; with_coupon is kept from the previous query.
                pddGoodsSearchDto.setOpt_id(pddCategoryDto.getOptId());
                pddGoodsSearchDto.setPage(1);
                pddGoodsSearchDto.setPage_size(pageSize);
                pddGoodsSearchDto.setSort_type(0);
                HttpUtil.doJsonPost(handlerGoodsList,pddGoodsUrl, JSONObject.toJSONString(pddGoodsSearchDto));

            }
        });
        gridView.setAdapter(adapter);

    }

    /**
     * Builds a query for the category at position using the current pageNo and default sort, and
     * posts it so the reply replaces the list.
     */
    private void getGoods(int position) {

        PddCategoryDto pddCategoryDto = pddCategoryDtoList.get(position);
        pddGoodsSearchDto.setPage(pageNo);
        pddGoodsSearchDto.setOpt_id(pddCategoryDto.getOptId());
        pddGoodsSearchDto.setPage(pageNo);
        pddGoodsSearchDto.setPage_size(pageSize);
        pddGoodsSearchDto.setSort_type(0);
        HttpUtil.doJsonPost(handlerGoodsList,pddGoodsUrl, JSONObject.toJSONString(pddGoodsSearchDto));

    }


    /**
     * On API 19 it sets the translucent status flag. On API 21 and later it lets the layout extend
     * under the status bar and makes the bar transparent. API 20 and anything below 19 are left
     * unchanged.
     */
    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }

    }
}
