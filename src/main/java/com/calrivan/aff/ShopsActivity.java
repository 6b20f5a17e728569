/*
 * Lists shops twenty at a time from a paged JSON POST, optionally filtered by a companyName passed
 * in the launching intent. onCreate sends the request for the first page, and handlerShopsList
 * replaces the list with that page. Each loadMore call from the custom list view raises the page
 * number, and handlerMore appends the next page. Both handlers rebuild the adapter over the shared
 * list and then call loadComplete. Tapping a row opens ShopDetailActivity with that row's company
 * name and seller id.
 */
package com.calrivan.aff;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.ShopsAdapter;
import com.calrivan.aff.component.CustomListView;
import com.calrivan.aff.dto.SearchShopsParamsDto;
import com.calrivan.aff.dto.ShopDto;
import com.calrivan.aff.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopsActivity extends AppCompatActivity implements CustomListView.ILoadMoreListener {

    private CustomListView shops_view;
    private List<ShopDto> list = new ArrayList<ShopDto>();
    /**
     * Static, so the page counter is shared by every instance of this activity; onCreate resets it
     * to 1 before the first request.
     */
    private static int pageNo = 1;
    private static int pageSize = 20;
    private String companyName;
    private LinearLayout goBack;
    private LinearLayout searchLayout;

    /**
     * One params object is reused for every request; after onCreate only its page number changes.
     */
    private SearchShopsParamsDto searchShopsParamsDto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shops_list);
        setTranslucentStatus();
        shops_view = (CustomListView) findViewById(R.id.shop_list);
        Intent intent = getIntent();
        companyName = intent.getStringExtra("companyName");
        searchShopsParamsDto = new SearchShopsParamsDto();
        pageNo = 1;
        searchShopsParamsDto.setPageNo(pageNo);
        searchShopsParamsDto.setPageSize(pageSize);
        if(companyName!=null){
            searchShopsParamsDto.setCompanyName(companyName);
        }
        HttpUtil.doJsonPost(handlerShopsList, "https://www.shop-api.example:443/QueryAliShop/v108", JSONObject.toJSONString(searchShopsParamsDto));
        shops_view.setLoadMoreListener(this);
        shops_view.setOnItemClickListener(onItemClickListener);

        goBack = (LinearLayout) findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),SearchActivity.class);
                startActivity(i);
            }
        });

    }

    /**
     * Handles the first page; the list is replaced by the page's items rather than added to.
     */
    Handler handlerShopsList = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String result = (String)msg.obj;
            JSONObject obj = JSONObject.parseObject(result);
            if(obj.getIntValue("status") == 200){
                JSONArray dataArray = JSONArray.parseArray(obj.getString("data"));
                list.clear();
                list = dataArray.toJavaList(ShopDto.class);
                ShopsAdapter adapter = new ShopsAdapter(ShopsActivity.this, list);
                shops_view.setAdapter(adapter);
                shops_view.deferNotifyDataSetChanged();
                shops_view.loadComplete();
            }
        }
    };

    Handler handlerMore = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String result = (String)msg.obj;
            JSONObject obj = JSONObject.parseObject(result);
            if(obj.getIntValue("status") == 200){
                JSONArray dataArray = JSONArray.parseArray(obj.getString("data"));
                // Adds the new page to the end of the shared list, which the item click listener
                // indexes into by row position.
                list.addAll(dataArray.toJavaList(ShopDto.class));
                ShopsAdapter adapter = new ShopsAdapter(ShopsActivity.this, list);
                shops_view.setAdapter(adapter);
                shops_view.deferNotifyDataSetChanged();
                shops_view.loadComplete();
                // A new adapter returns the view to the top, so this jumps back to the last row of
                // the earlier pages. For example, with pageNo 3 and pageSize 20, that is row
                // (3-1)*20-1 = 39.
                if(pageNo>1){
                    shops_view.setSelection((pageNo - 1) * pageSize-1);
                }
            }
        }
    };

    @Override
    public void loadMore() {
        // The counter is raised before posting, so the first call requests page 2.
        pageNo++;
        searchShopsParamsDto.setPageNo(pageNo);
        HttpUtil.doJsonPost(handlerMore, "https://www.shop-api.example:443/QueryAliShop/v108", JSONObject.toJSONString(searchShopsParamsDto));
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(ShopsActivity.this, ShopDetailActivity.class);
            // ShopDetailActivity reads these two extras in its onCreate.
            intent.putExtra("companyName", list.get(position).getCompanyName());
            intent.putExtra("sellerId", list.get(position).getSellerId());
            startActivity(intent);
        }
    };


    protected void setTranslucentStatus() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH){
            // 4.4版本将状态栏设置为透明
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // On API 21 and above, the status bar is also made transparent.
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
