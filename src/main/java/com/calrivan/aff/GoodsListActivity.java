/*
 * Shows a paged list of goods fetched by JSON POST, with sorting on three fields and a price-range
 * filter. One SearchGoodsParamsDto holds the whole query: category and feedInfo from the launching
 * Intent, page number, sort key and price bounds. Every request serializes that DTO whole, so sort
 * and filter carry into later pages. A fresh query (first load, sort click, filter search) resets
 * the page to 1 and goes to handlerGoodsList, which replaces the shown list. CustomListView's
 * load-more callback raises the page and goes to handlerMore, which appends; both handlers rebuild
 * the adapter and call loadComplete.
 */
package com.calrivan.aff;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.SecondAdapter;
import com.calrivan.aff.component.CustomListView;
import com.calrivan.aff.dto.SearchGoodsParamsDto;
import com.calrivan.aff.dto.TimeGoodsDto;
import com.calrivan.aff.lazylist.LazyAdapter;
import com.calrivan.aff.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表
 */
public class GoodsListActivity extends AppCompatActivity implements CustomListView.ILoadMoreListener{

    private String categoryId;
    private String feedInfo;
    private LinearLayout goBack;
    private CustomListView customListView;
    /**
     * Goods currently shown. handlerGoodsList swaps in a freshly parsed list, handlerMore appends
     * to it, and each new LazyAdapter is built on it.
     */
    private List<TimeGoodsDto> list = new ArrayList<>();
    /**
     * Built once in onCreate. Sort clicks, the filter and loadMore change it in place, so any
     * field an action does not touch keeps its last value.
     */
    private SearchGoodsParamsDto searchGoodsParamsDto;
    private LinearLayout ll_sort_sale;
    private LinearLayout ll_sort_price;
    private LinearLayout ll_sort_count;
    private ImageView iv_sale,iv_price,iv_count;
    private TextView tv_sale,tv_price,tv_count,tv_section;
    /**
     * Sort keys are sent as sortField in the form field^direction. Each column's click handler
     * compares the DTO's current key with its own pair to choose the next state.
     */
    private String sort_sale_asc="saleQuantity^asc";
    private String sort_sale_desc="saleQuantity^desc";

    private String sort_price_asc="price^asc";
    private String sort_price_desc="price^desc";

    private String sort_count_asc="tkCnt^asc";
    private String sort_count_desc="tkCnt^desc";
    private String sortField;
    /**
     * One endpoint serves first load, sorting, filtering and paging; only the DTO contents and the
     * handler that gets the reply differ.
     */
    private String url = "https://www.shop.example:443/offer/queryOfferList/v200";
    /**
     * The 1-based page last requested. Every fresh query resets it to 1 and loadMore raises it by
     * one; handlerMore uses it to find where the previous page ended.
     */
    private int pageNo = 1;
    /**
     * Items per page, sent in the DTO and used by handlerMore to turn a page number into a list
     * position.
     */
    private static int pageSize = 20;
    /**
     * Price-range popup, built on first use by showBtDeviceView and then reused, so the bounds
     * typed earlier stay in its fields.
     */
    private PopupWindow sectionView;
    private EditText et_low,et_high;
    private Button btn_reset,btn_search;
    private LinearLayout ll_sort_section;

    private String filterMinPrice;
    private String filterMaxPrice;
    /**
     * Intent extra that is passed unchanged to every LazyAdapter the handlers build.
     */
    private String flag;
    private SecondAdapter secondAdapter;

    private LinearLayout searchLayout;
    private TextView textView8;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        setTranslucentStatus();

        customListView = (CustomListView)this.findViewById(R.id.iv_goods_list);

        textView8 = (TextView)this.findViewById(R.id.textView8);

        Intent intent = getIntent();
        categoryId = intent.getStringExtra("categoryId");

        feedInfo = intent.getStringExtra("feedInfo");
        flag = intent.getStringExtra("flag");
        // A null flag and "a1" both select the second title; only a non-null value other than "a1"
        // selects the first.
        if(null!=flag&&!flag.equals("a1")){
            textView8.setText("拼多多");
        }else{
            textView8.setText("1688商品");
        }
        searchGoodsParamsDto = new SearchGoodsParamsDto();
        // Category and feedInfo are set only when the Intent carried them; otherwise those DTO
        // fields stay as the new DTO has them.
        if(null!= categoryId) {
            searchGoodsParamsDto.setCategoryId(categoryId);
        }

        // The first request asks for page 1.
        pageNo = 1;
        searchGoodsParamsDto.setPageNo(pageNo);
        searchGoodsParamsDto.setPageSize(pageSize);

        if(feedInfo != null){
            searchGoodsParamsDto.setFeedInfo(feedInfo);
        }

        // Lets CustomListView call loadMore when it needs the next page.
        customListView.setLoadMoreListener(this);

        // The first page is requested before the sort and filter views are bound; its reply goes
        // to handlerGoodsList and replaces the list.
        HttpUtil.doJsonPost(handlerGoodsList, url, JSONObject.toJSONString(searchGoodsParamsDto));
        goBack = (LinearLayout)this.findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ll_sort_sale = (LinearLayout) findViewById(R.id.ll_sort_sale);
        ll_sort_price = (LinearLayout) findViewById(R.id.ll_sort_price);
        ll_sort_count = (LinearLayout) findViewById(R.id.ll_sort_count);
        tv_section = (TextView) findViewById(R.id.tv_section);
        ll_sort_section = (LinearLayout)findViewById(R.id.ll_sort_section);
        ll_sort_section.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showBtDeviceView();
            }
        });
        tv_sale = (TextView)findViewById(R.id.tv_sale);
        tv_price = (TextView)findViewById(R.id.tv_price);
        tv_count = (TextView)findViewById(R.id.tv_count);

        iv_sale = (ImageView) findViewById(R.id.iv_sale);
        iv_price = (ImageView)findViewById(R.id.iv_price);
        iv_count = (ImageView)findViewById(R.id.iv_count);
        ll_sort_sale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 按照销量排序
                pageNo=1;
                // A new sort order starts the list over from page 1.
                searchGoodsParamsDto.setPageNo(pageNo);

                // Each click moves this column through a cycle: desc becomes asc, asc becomes no
                // sort (null), and anything else, including another column's key, becomes desc.
                // For example, with price^asc active, a click here takes the else branch and sends
                // saleQuantity^desc.
                if (sort_sale_desc.equals(searchGoodsParamsDto.getSortField()) ) {
                    searchGoodsParamsDto.setSortField(sort_sale_asc);
                    tv_sale.setTextColor(getResources().getColor(R.color.colorPrimary));
                    iv_sale.setImageResource(R.mipmap.sort_desc);
                }else if(sort_sale_asc.equals(searchGoodsParamsDto.getSortField())){//是正序
                    searchGoodsParamsDto.setSortField(null);
                    tv_sale.setTextColor(Color.GRAY);
                    iv_sale.setImageResource(R.mipmap.sort_default);
                }else {
                    searchGoodsParamsDto.setSortField(sort_sale_desc);
                    tv_sale.setTextColor(getResources().getColor(R.color.colorPrimary));
                    iv_sale.setImageResource(R.mipmap.sort_asc);
                }
                // Only one column is active at a time, so the other two labels turn gray and their
                // arrows go back to the default icon.
                tv_price.setTextColor(Color.GRAY);
                iv_price.setImageResource(R.mipmap.sort_default);
                tv_count.setTextColor(Color.GRAY);
                iv_count.setImageResource(R.mipmap.sort_default);

                // The reply goes to handlerGoodsList, so it replaces the list instead of
                // appending.
                HttpUtil.doJsonPost(handlerGoodsList, url, JSONObject.toJSONString(searchGoodsParamsDto));
            }
        });

        ll_sort_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 按照价格排序
                pageNo=1;
                searchGoodsParamsDto.setPageNo(pageNo);

                // Same three-step cycle as the sales column: price^desc, then price^asc, then no
                // sort, then price^desc again.
                if (sort_price_desc.equals(searchGoodsParamsDto.getSortField()) ) {
                    searchGoodsParamsDto.setSortField(sort_price_asc);
                    tv_price.setTextColor(getResources().getColor(R.color.colorPrimary));
                    iv_price.setImageResource(R.mipmap.sort_desc);
                }else if(sort_price_asc.equals(searchGoodsParamsDto.getSortField())){//是正序
                    searchGoodsParamsDto.setSortField(null);
                    tv_price.setTextColor(Color.GRAY);
                    iv_price.setImageResource(R.mipmap.sort_default);
                }else {
                    searchGoodsParamsDto.setSortField(sort_price_desc);
                    tv_price.setTextColor(getResources().getColor(R.color.colorPrimary));
                    iv_price.setImageResource(R.mipmap.sort_asc);
                }

                tv_sale.setTextColor(Color.GRAY);
                iv_sale.setImageResource(R.mipmap.sort_default);
                tv_count.setTextColor(Color.GRAY);
                iv_count.setImageResource(R.mipmap.sort_default);

                HttpUtil.doJsonPost(handlerGoodsList, url, JSONObject.toJSONString(searchGoodsParamsDto));
            }
        });

        ll_sort_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageNo=1;
                searchGoodsParamsDto.setPageNo(pageNo);

                // Same cycle, using the tkCnt keys.
                if (sort_count_desc.equals(searchGoodsParamsDto.getSortField()) ) {
                    searchGoodsParamsDto.setSortField(sort_count_asc);
                    tv_count.setTextColor(getResources().getColor(R.color.colorPrimary));
                    iv_count.setImageResource(R.mipmap.sort_desc);
                }else if(sort_count_asc.equals(searchGoodsParamsDto.getSortField())){//是正序
                    searchGoodsParamsDto.setSortField(null);
                    tv_count.setTextColor(Color.GRAY);
                    iv_count.setImageResource(R.mipmap.sort_default);
                }else {
                    searchGoodsParamsDto.setSortField(sort_count_desc);
                    tv_count.setTextColor(getResources().getColor(R.color.colorPrimary));
                    iv_count.setImageResource(R.mipmap.sort_asc);
                }

                tv_price.setTextColor(Color.GRAY);
                iv_price.setImageResource(R.mipmap.sort_default);
                tv_sale.setTextColor(Color.GRAY);
                iv_sale.setImageResource(R.mipmap.sort_default);


                HttpUtil.doJsonPost(handlerGoodsList, url, JSONObject.toJSONString(searchGoodsParamsDto));
            }
        });
        searchLayout = (LinearLayout)findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens SearchActivity with no extras; the current category, sort and filter are
                // not passed on.
                Intent intent = new Intent(getApplicationContext(),SearchActivity.class);


                startActivity(intent);
            }
        });
    }

    /**
     * Handles replies to fresh queries. msg.obj is read as JSON text, and null is dropped. A
     * status of 200 turns the data array into the new list, builds a new LazyAdapter on it and
     * calls loadComplete; any other status leaves the screen as it was. Because no Looper argument
     * is given, the handler is bound to the thread that constructs the activity.
     */
    Handler handlerGoodsList = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String json = (String)msg.obj;
            if(json == null){
                return;
            }
            JSONObject jsonObject = JSONObject.parseObject(json);
            if(jsonObject.getIntValue("status") == 200){
                String data = jsonObject.getString("data");
                JSONArray jsonArray = JSONArray.parseArray(data);
                list.clear();
                list = jsonArray.toJavaList(TimeGoodsDto.class);

                    LazyAdapter goodsListAdapter = new LazyAdapter(GoodsListActivity.this,list,flag);
                    customListView.setAdapter(goodsListAdapter);
                customListView.deferNotifyDataSetChanged();
                customListView.loadComplete();
            }
        }
    };

    /**
     * Handles load-more replies with the same null and status checks as handlerGoodsList, but adds
     * the parsed page to the end of the current list.
     */
    Handler handlerMore = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String json = (String)msg.obj;
            if(json == null){
                return;
            }
            JSONObject jsonObject = JSONObject.parseObject(json);
            if(jsonObject.getIntValue("status") == 200){
                String data = jsonObject.getString("data");
                JSONArray jsonArray = JSONArray.parseArray(data);
                //加到商品List里
                list.addAll(jsonArray.toJavaList(TimeGoodsDto.class));

                    // Setting a new adapter returns the list to the top, which is why the position
                    // is restored below.
                    LazyAdapter goodsListAdapter = new LazyAdapter(GoodsListActivity.this,list,flag);
                    customListView.setAdapter(goodsListAdapter);
                customListView.deferNotifyDataSetChanged();
                customListView.loadComplete();
                //回到加载更多前的位置
                if (pageNo>1){
                    // Jumps to the last item of the previous page. With pageNo 3 and pageSize 20,
                    // the position is (3-1)*20-1 = 39, the 40th item.
                    customListView.setSelection((pageNo-1)*pageSize-1);
                }
            }
        }
    };

    /*
     * 加载更多
     */
    @Override
    public void loadMore() {
        // Runs when CustomListView asks for the next page. The sort and price filter stay in the
        // DTO, so this page follows the same query, and handlerMore appends the reply.
        pageNo++;
        searchGoodsParamsDto.setPageNo(pageNo);
        HttpUtil.doJsonPost(handlerMore, url, JSONObject.toJSONString(searchGoodsParamsDto));
    }

    protected void setTranslucentStatus() {
        // Only API 19 matches this branch (from KITKAT up to but not including KITKAT_WATCH); API
        // 20 matches neither branch and keeps the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // From API 21 the layout extends behind the status bar. The bar colour is set to
            // 0x000000, whose alpha byte is zero, so the bar is fully transparent.
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(0x000000);
        }
    }
    /*
    PopupWindow
     */
    private void showBtDeviceView() {

        Log.d("sfy", "showBtDeviceView...");
        // The popup is built only once; later calls reuse the same window, fields and listeners.
        if (sectionView == null) {

            LayoutInflater _LayoutInflater=LayoutInflater.from(GoodsListActivity.this);
            View view =_LayoutInflater.inflate(R.layout.price_section_layout, null,false);
            btn_reset = (Button) view.findViewById(R.id.btn_reset);
            et_low = (EditText)view.findViewById(R.id.et_low);
            et_high = (EditText)view.findViewById(R.id.et_high);

            // Reset only clears both fields. The DTO keeps its old bounds, and no request is sent
            // until search is pressed.
            btn_reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    et_low.setText("");
                    et_high.setText("");
                }
            });

            btn_search =(Button) view.findViewById(R.id.btn_search);
            btn_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Bounds are sent as trimmed text with no numeric check, so an empty field is
                    // sent as an empty string rather than null.
                    filterMinPrice = et_low.getText().toString().trim();
                    filterMaxPrice = et_high.getText().toString().trim();

                    // The label is highlighted when at least one bound is non-empty; for example,
                    // low "10" with high "" still highlights it.
                    if((null!=filterMinPrice&&!"".equals(filterMinPrice))||(null!=filterMaxPrice&&!"".equals(filterMaxPrice))){
                        tv_section.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }else {
                        tv_section.setTextColor(Color.GRAY);
                    }
                    searchGoodsParamsDto.setFilterMinPrice(filterMinPrice);
                    searchGoodsParamsDto.setFilterMaxPrice(filterMaxPrice);
                    // 新的筛选从第一页开始
                    pageNo=1;
                    searchGoodsParamsDto.setPageNo(pageNo);

                    HttpUtil.doJsonPost(handlerGoodsList, url, JSONObject.toJSONString(searchGoodsParamsDto));
                    sectionView.dismiss();
                }
            });

            et_high = (EditText)view.findViewById(R.id.et_high);
            et_low = (EditText)view.findViewById(R.id.et_low);

            // 600 by 300 pixels; the last argument true makes the popup focusable, so its
            // EditTexts can take keyboard input.
            sectionView = new PopupWindow(view, 600,300,true);
            sectionView.setOnDismissListener(_DissMissListener);
        }
        sectionView.setBackgroundDrawable(new ColorDrawable(0));
        sectionView.setOutsideTouchable(false);
        sectionView.setTouchable(true);
        // Anchored to the window's top-right corner, 20 px in from the right edge and 330 px down.
        sectionView.showAtLocation(ll_sort_section, Gravity.RIGHT|Gravity.TOP,20,330);
    }

    /**
     * Only logs when the popup closes; no state depends on it.
     */
    private PopupWindow.OnDismissListener _DissMissListener=new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            Log.d("sfy", "sectionView onDismiss..");

        }
    };
}
