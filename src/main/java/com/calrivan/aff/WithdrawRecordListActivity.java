/*
 * Shows the signed-in user's withdrawal records as a paged list. onCreate reads userId from the
 * "userInfo" preferences into a reusable query object and posts page 1; handlerWithdrawRecordList
 * replaces the list and shows the empty view when no record comes back. When the list asks for
 * more, loadMore waits a second, advances the static pageNo and posts the same query; handlerMore
 * appends the page, or steps pageNo back if the page did not arrive, and in every case ends the
 * list's loading state.
 */
package com.calrivan.aff;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.WithdrawRecordItemAdapter;
import com.calrivan.aff.component.CustomListView;
import com.calrivan.aff.dto.WithdrawRecordDto;
import com.calrivan.aff.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class WithdrawRecordListActivity extends AppCompatActivity implements CustomListView.ILoadMoreListener {
    private LinearLayout withdrawRecordBack;
    private List<WithdrawRecordDto> withdrawRecordDtos = new ArrayList<>();
    private WithdrawRecordDto withdrawRecordDto;
    private CustomListView customListView;
    private ListView listView;
    private WithdrawRecordItemAdapter withdrawRecordItemAdapter;
    /**
     * Static, so the value outlives this activity. onCreate and both exit paths reset it to 1, or
     * the next visit would continue from an old page.
     */
    private static int pageNo = 1;
    /**
     * Records per request; also used to work out where to scroll after a load-more.
     */
    private static int pageSize = 10;
    private LinearLayout no_content_ground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_record_list);
        setTranslucentStatus();
        //点击返回键,关闭页面
        withdrawRecordBack = (LinearLayout) findViewById(R.id.ll_back);
        withdrawRecordBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNo = 1;
                finish();
            }
        });

        customListView = findViewById(R.id.withdraw_record_list);
        customListView.setLoadMoreListener(this);
        no_content_ground = (LinearLayout) findViewById(R.id.no_content_ground);

        SharedPreferences prefer = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
        String userIdString = prefer.getString("userId","");
        // One query object serves every request; only its pageNo changes on load-more.
        withdrawRecordDto = new WithdrawRecordDto();
        withdrawRecordDto.setUserId(userIdString);
        // The first request always asks for page 1, and load-more goes on from it.
        pageNo = 1;
        withdrawRecordDto.setPageNo(1);
        withdrawRecordDto.setPageSize(pageSize);
        flag = getIntent().getStringExtra("flag");
        // The reply goes to handlerWithdrawRecordList, which replaces the list rather than
        // appending.
        HttpUtil.doJsonPost(handlerWithdrawRecordList,"https://www.backend.example:443/queryCashWithDawal/v200", JSONObject.toJSONString(withdrawRecordDto));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        pageNo=1;       //pageNo重置为1,不重置的话,再次查询该列表,pageNo会累加不断增大,由此查询后台数据无数据.
        finish();
    }

    @Override
    public void loadMore() {
        // The request is posted after 1000 ms through a Handler on the calling thread; pageNo
        // rises before the request so the query asks for the next page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNo++;
                withdrawRecordDto.setPageNo(pageNo);
                HttpUtil.doJsonPost(handlerMore,"https://www.backend.example:443/queryCashWithDawal/v200", JSONObject.toJSONString(withdrawRecordDto));
            }
        }, 1000);
    }

    String flag = "";
    Handler handlerWithdrawRecordList = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String resultString = (String) msg.obj;
            if (resultString != null) {
                JSONObject jsonObject = JSONObject.parseObject(resultString);
                int statusInt = jsonObject.getIntValue("status");
                if (statusInt == 200) {
                    String data = jsonObject.getString("data");
                    JSONArray jsonArray = JSONArray.parseArray(data);
                    // The list is rebuilt from this reply alone, so a repeated first load does not
                    // double the records; a new adapter is set each time.
                    withdrawRecordDtos.clear();
                    withdrawRecordDtos = jsonArray.toJavaList(WithdrawRecordDto.class);
                    withdrawRecordItemAdapter = new WithdrawRecordItemAdapter(
                            WithdrawRecordListActivity.this,
                            withdrawRecordDtos);
                    customListView.setAdapter(withdrawRecordItemAdapter);
                    customListView.deferNotifyDataSetChanged();
                    customListView.loadComplete();
                    // An empty first page shows the no-content view; any record hides it.
                    if (jsonArray.size()==0){
                        no_content_ground.setVisibility(View.VISIBLE);
                    }else {
                        no_content_ground.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    Handler handlerMore = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String resultString = (String) msg.obj;
            if (resultString != null) {
                JSONObject jsonObject = JSONObject.parseObject(resultString);
                int statusInt = jsonObject.getIntValue("status");
                if (statusInt == 200) {
                    String data = jsonObject.getString("data");
                    JSONArray jsonArray = JSONArray.parseArray(data);
                    // Appends to the list from earlier loads, then sets a fresh adapter over the
                    // whole list.
                    withdrawRecordDtos.addAll(jsonArray.toJavaList(WithdrawRecordDto.class));
                    withdrawRecordItemAdapter = new WithdrawRecordItemAdapter(
                            WithdrawRecordListActivity.this,
                            withdrawRecordDtos);
                    customListView.setAdapter(withdrawRecordItemAdapter);
                    customListView.deferNotifyDataSetChanged();
                    customListView.loadComplete();
                    // Scrolls to the last record of the earlier pages: with pageNo 3 and pageSize
                    // 10 the selection is (3-1)*10-1 = 19, the tenth record of page 2.
                    if (pageNo > 1) {
                        customListView.setSelection((pageNo-1)* pageSize -1);
                    }
                } else {
                    // A non-200 status undoes the increment from loadMore, so the next load-more
                    // asks for the same page.
                    pageNo--;
                    customListView.loadComplete();
                }
            } else {
                // The page did not come: the next load-more asks for it again.
                pageNo--;
                customListView.loadComplete();
            }
        }
    };

    /**
     * @param color The status bar's color.
     *
     * 调用本方法前必须先调用setContentView, 否则不生效
     */
    protected void setStatusBar(@ColorInt int color) {
        // Acts only on API 23 and up: it swaps the translucent flag for a solid bar of the given
        // colour and asks for dark icons when the colour is light, otherwise clears the UI flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(color);
            if (isLightColor(color)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Light means a luminance of at least 0.5 on the 0 to 1 scale: white gives 1.0 and counts as
     * light, black gives 0 and does not.
     */
    private boolean isLightColor(@ColorInt int color) {
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    /**
     * On API 19 the bar becomes translucent; from API 21 the layout extends under the status bar
     * and asks for dark bar icons, a flag the platform honours from API 23. Unlike setStatusBar,
     * it sets no bar colour.
     */
    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);

        }
    }

    /**
     * 返回值为 @ColorInt
     * @return 状态栏颜色
     */
    @ColorInt
    protected int getStatusBarColor() {
        return Color.WHITE;
    }
}
