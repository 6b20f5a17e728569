/*
 * Shows a paged list of orders from one of four back ends, chosen by the "flag" extra, and filters
 * it with four settlement tabs. onCreate builds a shared OrderDto from the stored mobile number
 * and orderType, wires the tabs and sends the first request. Each tab click resets paging to page
 * 1, and its reply goes to handlerGoodsList, which replaces the list. loadMore moves to the next
 * page, and handlerMore appends that page. Flags "1" and "2" send orderDto itself as the body,
 * while "3" and "4" build one in getRequestParam, so the tab state is kept both in orderDto and in
 * the settleState field.
 */
package com.calrivan.aff;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.OrderItemAdapter;
import com.calrivan.aff.component.CustomListView;
import com.calrivan.aff.dto.OrderDto;
import com.calrivan.aff.dto.PddOrderDto;
import com.calrivan.aff.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Order list screen for one of four order sources, chosen by the "flag" extra, with "all",
 * "success", "ing" and "fail" tabs and paging on scroll. The "orderType" extra, "my" or "team",
 * picks the user's own orders or those of their team.
 */
public class OrderListActivity extends AppCompatActivity implements CustomListView.ILoadMoreListener{

    private Toolbar topView;
    private LinearLayout ll_back;
    private List<OrderDto> orderDtoList = new ArrayList<>();
    private ListView listView;
    private LinearLayout no_content_ground;
    private OrderItemAdapter orderItemAdapter;
    /**
     * Current page, counted from 1. Each tab resets it to 1 and loadMore increments it; it feeds
     * both orderDto and getRequestParam.
     */
    private int pageNo = 1;
    /**
     * Sent with every request; handlerMore also uses it to work out the scroll position after
     * appending.
     */
    private int pageSize = 20;
    private String mobile;
    /**
     * Request body for flags "1" and "2". Tabs and loadMore change it in place, so its page,
     * settleState and status carry over from one request to the next.
     */
    private OrderDto orderDto;
    /**
     * Selects the back end: "1" to "4" each pick an endpoint, and any other string matches no
     * branch, so no request is sent.
     */
    String flag = "";
    private String orderType;
    View view;
    private LinearLayout all;
    private TextView all_order;
    private LinearLayout success;
    private TextView success_order;
    private LinearLayout ing;
    private TextView ing_order;
    private LinearLayout fail;
    private TextView fail_order;
    private CustomListView customListView;
    /**
     * Tab filter for flags "3" and "4": -1 for the all tab, 1 for success, 0 for ing and 2 for
     * fail. A value of -1 makes getRequestParam leave the key out.
     */
    private int settleState = -1;
    private PddOrderDto pddOrderDto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        setTranslucentStatus();
        topView = (Toolbar) findViewById(R.id.toolbar);
        customListView = (CustomListView) findViewById(R.id.order_list);
        no_content_ground = (LinearLayout) findViewById(R.id.no_content_ground);
        // Both extras are read before the toolbar background is chosen and before any request is
        // built from them.
        flag = getIntent().getStringExtra("flag");
        orderType = getIntent().getStringExtra("orderType");
        // Flag "1" gets the shape_administration background, and every other value, a missing
        // extra included, gets the gradient drawable.
        if("1".equals(flag)){
            topView.setBackground(getResources().getDrawable(R.drawable.shape_administration));
        }else{
            topView.setBackground(getResources().getDrawable(R.drawable.pdd_shape_gradient));
        }
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initView binds the tab views, so it has to run before the tab listeners are attached and
        // before all_order is coloured.
        initView(view);
        customListView.setLoadMoreListener(this);
        // The all tab starts highlighted to match the initial request, which is sent with
        // settleState -1 and no filter.
        all_order.setTextColor(Color.parseColor("#f57225"));
        // Read from the "userInfo" preferences; if no mobile is stored, an empty string goes into
        // every request.
        mobile = getSharedPreferences("userInfo", MODE_PRIVATE).getString("mobile", "");
        orderDto = new OrderDto();
        orderDto.setMobile(mobile);
        orderDto.setOrderType(orderType);
        orderDto.setPageNo(1);
        orderDto.setPageSize(pageSize);
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to page 1 so that the reply, routed to handlerGoodsList, replaces the list
                // instead of extending it. A null settleState is left out of the body, because
                // fastjson skips null fields by default.
                pageNo = 1;
                orderDto.setPageNo(1);
                orderDto.setSettleState(null);
                all_order.setTextColor(Color.parseColor("#f57225"));
                success_order.setTextColor(Color.GRAY);
                ing_order.setTextColor(Color.GRAY);
                fail_order.setTextColor(Color.GRAY);
                settleState = -1;
                if(flag.equals("1")){
                    HttpUtil.doJsonPost(handlerGoodsList, "https://www.orders.example:443/queryOrderById", JSONObject.toJSONString(orderDto));
                } else if(flag.equals("2")){
                    // Flag "2" also sets a status per tab: -2 for all, 5 for success, 1 for ing
                    // and 4 for fail.
                    orderDto.setStatus(-2);
                    HttpUtil.doJsonPost(handlerGoodsList, "https://www.orders.example:443/queryPddTradeList", JSONObject.toJSONString(orderDto));
                } else if(flag.equals("3")){
                    // Flags "3" and "4" get a fresh body built from pageNo and settleState, not
                    // from orderDto.
                    HttpUtil.doJsonPost(handlerGoodsList, "https://www.orders.example:443/taobao/queryTBOrderById/v200", getRequestParam(pageNo, settleState).toJSONString());
                } else if(flag.equals("4")){
                    HttpUtil.doJsonPost(handlerGoodsList, "https://www.orders.example:443/JingDong/queryJDOrderById/v200", getRequestParam(pageNo, settleState).toJSONString());
                }
            }
        });
        success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNo = 1;
                orderDto.setPageNo(1);
                // The success tab writes 1 to orderDto and to the settleState field, so both
                // request styles stay in step.
                orderDto.setSettleState(1);
                all_order.setTextColor(Color.GRAY);
                success_order.setTextColor(Color.parseColor("#f57225"));
                ing_order.setTextColor(Color.GRAY);
                fail_order.setTextColor(Color.GRAY);
                settleState = 1;
                if(flag.equals("1")){
                    HttpUtil.doJsonPost(handlerGoodsList, "https://www.orders.example:443/queryOrderById", JSONObject.toJSONString(orderDto));
                } else if(flag.equals("2")){
                    // This status stays in orderDto until another tab changes it, so later
                    // loadMore pages reuse it.
                    orderDto.setStatus(5);
                    HttpUtil.doJsonPost(handlerGoodsList, "https://www.orders.example:443/queryPddTradeList", JSONObject.toJSONString(orderDto));
                } else if(flag.equals("3")){
                    HttpUtil.doJsonPost(handlerGoodsList, "https://www.orders.example:443/taobao/queryTBOrderById/v200", getRequestParam(pageNo, settleState).toJSONString());
                } else if(flag.equals("4")){
                    HttpUtil.doJsonPost(handlerGoodsList, "https://www.orders.example:443/JingDong/queryJDOrderById/v200", getRequestParam(pageNo, settleState).toJSONString());
                }
            }
        });
        ing.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
                pageNo = 1;
                orderDto.setPageNo(1);
                // The ing tab uses settleState 0; getRequestParam still sends it, because only -1
                // is left out.
                orderDto.setSettleState(0);
                all_order.setTextColor(Color.GRAY);
                success_order.setTextColor(Color.GRAY);
                ing_order.setTextColor(Color.parseColor("#f57225"));
                fail_order.setTextColor(Color.GRAY);
                settleState = 0;
                if(flag.equals("1")){
                    HttpUtil.doJsonPost(handlerGoodsList, "https://www.orders.example:443/queryOrderById", JSONObject.toJSONString(orderDto));
                } else if(flag.equals("2")){
                    orderDto.setStatus(1);
                    HttpUtil.doJsonPost(handlerGoodsList, "https://www.orders.example:443/queryPddTradeList", JSONObject.toJSONString(orderDto));
                } else if(flag.equals("3")){
                    HttpUtil.doJsonPost(handlerGoodsList, "https://www.orders.example:443/taobao/queryTBOrderById/v200", getRequestParam(pageNo, settleState).toJSONString());
                } else if(flag.equals("4")){
                    HttpUtil.doJsonPost(handlerGoodsList, "https://www.orders.example:443/JingDong/queryJDOrderById/v200", getRequestParam(pageNo, settleState).toJSONString());
                }
            }
        });
        fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNo = 1;
                orderDto.setPageNo(1);
                // The fail tab uses settleState 2, in orderDto and in the field alike.
                orderDto.setSettleState(2);
                all_order.setTextColor(Color.GRAY);
                success_order.setTextColor(Color.GRAY);
                ing_order.setTextColor(Color.GRAY);
                fail_order.setTextColor(Color.parseColor("#f57225"));
                settleState = 2;
                if(flag.equals("1")){
                    HttpUtil.doJsonPost(handlerGoodsList, "https://www.orders.example:443/queryOrderById", JSONObject.toJSONString(orderDto));
                } else if(flag.equals("2")){
                    orderDto.setStatus(4);
                    HttpUtil.doJsonPost(handlerGoodsList, "https://www.orders.example:443/queryPddTradeList", JSONObject.toJSONString(orderDto));
                } else if(flag.equals("3")){
                    HttpUtil.doJsonPost(handlerGoodsList, "https://www.orders.example:443/taobao/queryTBOrderById/v200", getRequestParam(pageNo, settleState).toJSONString());
                } else if(flag.equals("4")){
                    HttpUtil.doJsonPost(handlerGoodsList, "https://www.orders.example:443/JingDong/queryJDOrderById/v200", getRequestParam(pageNo, settleState).toJSONString());
                }
            }
        });
        // The first load matches a click on the all tab: settleState -1 and, for flag "2", status
        // -2, with the reply going to handlerGoodsList.
        settleState = -1;
        if(flag.equals("1")){
            HttpUtil.doJsonPost(handlerGoodsList, "https://www.orders.example:443/queryOrderById", JSONObject.toJSONString(orderDto));
        } else if(flag.equals("2")){
            orderDto.setStatus(-2);
            HttpUtil.doJsonPost(handlerGoodsList, "https://www.orders.example:443/queryPddTradeList", JSONObject.toJSONString(orderDto));
        } else if(flag.equals("3")){
            HttpUtil.doJsonPost(handlerGoodsList, "https://www.orders.example:443/taobao/queryTBOrderById/v200", getRequestParam(pageNo, settleState).toJSONString());
        }  else if(flag.equals("4")){
            HttpUtil.doJsonPost(handlerGoodsList, "https://www.orders.example:443/JingDong/queryJDOrderById/v200", getRequestParam(pageNo, settleState).toJSONString());
        }
    }

    @Override
    public void loadMore() {
        // Waits 1000 ms before asking for the next page. The Handler is bound to the Looper of the
        // thread that calls loadMore.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page goes up before the request: after the first page, the first call asks
                // for page 2. Nothing here lowers it again; only a tab click resets it to 1.
                pageNo++;
                orderDto.setPageNo(pageNo);
                if(flag.equals("1")){
                    HttpUtil.doJsonPost(handlerMore, "https://www.orders.example:443/queryOrderById", JSONObject.toJSONString(orderDto));
                } else if(flag.equals("2")){
                    // No status is set here, so the one left by the last tab or by the first load
                    // applies to every further page.
                    HttpUtil.doJsonPost(handlerMore, "https://www.orders.example:443/queryPddTradeList", JSONObject.toJSONString(orderDto));
                } else if(flag.equals("3")){
                    HttpUtil.doJsonPost(handlerMore, "https://www.orders.example:443/taobao/queryTBOrderById/v200", getRequestParam(pageNo, settleState).toJSONString());
                } else if(flag.equals("4")){
                    HttpUtil.doJsonPost(handlerMore, "https://www.orders.example:443/JingDong/queryJDOrderById/v200", getRequestParam(pageNo, settleState).toJSONString());
                }
            }
        }, 1000);
    }

    /**
     * Looks up the four tab containers and their labels in the activity layout. The argument is
     * not read.
     */
    private void initView(View view) {
        all = (LinearLayout) findViewById(R.id.all);
        all_order = (TextView) findViewById(R.id.all_order);
        success = (LinearLayout) findViewById(R.id.success);
        success_order = (TextView) findViewById(R.id.success_order);
        ing = (LinearLayout) findViewById(R.id.ing);
        ing_order = (TextView) findViewById(R.id.ing_order);
        fail = (LinearLayout) findViewById(R.id.fail);
        fail_order = (TextView) findViewById(R.id.fail_order);
    }

    /**
     * Receives first-page replies as JSON strings in msg.obj. Only status 200 changes the screen;
     * a null result or any other status leaves the current list as it is.
     */
    Handler handlerGoodsList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                // getIntValue yields 0 when "status" is missing, so such a reply is treated like a
                // failure and ignored.
                int status = jsonObject.getIntValue("status");
                if (status == 200) {
                    JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("data"));
                    orderDtoList.clear();
                    // The parsed page becomes the new list object; handlerMore later appends its
                    // pages to this object.
                    orderDtoList = jsonArray.toJavaList(OrderDto.class);
                    // A new adapter over the new list is installed on every first-page reply.
                    orderItemAdapter = new OrderItemAdapter(OrderListActivity.this, orderDtoList, orderType);
                    customListView.setAdapter(orderItemAdapter);
                    customListView.deferNotifyDataSetChanged();
                    customListView.loadComplete(); //数据加载完毕
                    // The placeholder is shown only when the reply holds zero rows and is hidden
                    // otherwise.
                    if (jsonArray.size() == 0) {
                        no_content_ground.setVisibility(View.VISIBLE);
                    } else {
                        no_content_ground.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
    /**
     * Receives next-page replies and appends their rows to the rows already shown, so earlier
     * pages stay in the list.
     */
    Handler handlerMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                int status = jsonObject.getIntValue("status");
                if (status == 200) {
                    JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("data"));
                    orderDtoList.addAll(jsonArray.toJavaList(OrderDto.class));
                    // Setting a new adapter sends a ListView back to the top, which is why the
                    // selection is restored below.
                    orderItemAdapter = new OrderItemAdapter(OrderListActivity.this, orderDtoList, orderType);
                    customListView.setAdapter(orderItemAdapter);
                    customListView.deferNotifyDataSetChanged();
                    customListView.loadComplete(); //数据加载完毕
                    // Scrolls to the last row of the earlier pages. For example, with pageNo 3 and
                    // pageSize 20 the position is (3 - 1) * 20 - 1 = 39, the 40th row.
                    if (pageNo > 1) {
                        customListView.setSelection((pageNo - 1) * pageSize - 1);
                    }
                }
            }
        }
    };

    /**
     * Request body for flags "3" and "4". It carries mobile, orderType, the given page, pageSize, and
     * settleState only when a tab other than "all" is active.
     */
    private JSONObject getRequestParam(int page, int state){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mobile", mobile);
        jsonObject.put("orderType", orderType);
        jsonObject.put("pageNo", page);
        jsonObject.put("pageSize", pageSize);
        // Only -1, the all tab, drops the key; 0 from the ing tab is a real filter and is sent.
        if(state != -1){
            jsonObject.put("settleState", state);
        }
        return jsonObject;
    }

    /**
     * 设置透明状态栏
     */
    protected void setTranslucentStatus() {
        // API 19 alone takes the translucent-flag branch, and API 21 and later take the second
        // branch. API 20 and anything below 19 match neither branch and change nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets the content draw under the status
            // bar while keeping its insets stable; the status bar colour is then made transparent.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
