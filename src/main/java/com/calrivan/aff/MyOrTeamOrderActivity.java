/*
 * Shows a paged list of orders for the signed-in user or for their team. The list is filtered by
 * source, chosen from four tabs, and by status, chosen from five text tabs, and can be narrowed to
 * a date period passed in by the caller. onCreate reads the "orderType" and "time" extras.
 * initView then loads user data from preferences, picks the my or team endpoint and fills the
 * shared params object, and initTabLayout builds the source tabs and issues the first query. Every
 * request posts params as JSON through HttpUtil: handlerGoodsList replaces the list with page 1,
 * and handlerMore appends the later pages that the list's load-more callback asks for.
 */
package com.calrivan.aff;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.OrderItemAdapter;
import com.calrivan.aff.component.CustomListView;
import com.calrivan.aff.dto.OrderDto;
import com.calrivan.aff.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the list's load-more listener, registered at the end of initView, so CustomListView
 * can call loadMore to fetch the next page.
 */
public class MyOrTeamOrderActivity extends AppCompatActivity implements CustomListView.ILoadMoreListener{
	private ImageView iv_back;
	private TabLayout tab_layout;
	private CustomListView customListView;
	private OrderItemAdapter orderItemAdapter;
	private TextView tv_my_order_title,tv_team_order_title;
	/**
	 * orderType is the "my" or "team" value handed to OrderItemAdapter, while orderType2 is the
	 * raw extra whose my/team prefix also picks the endpoint in initView.
	 */
	private String orderType = "my", orderType2 = "";//传入的值如myTb等，用于tab定位
	private LinearLayout all,ll_paid,ll_received,ll_settled,ll_invalid;
	private TextView all_order,tv_paid_order,tv_received_order,tv_settled_order,tv_invalid_order;
	private View line_all_order,line_paid_order,line_received_order,line_settled_order,line_invalid_order;
	private OrderDto orderDto;
	/**
	 * Request body reused by every call, so keys written once (userId, supply, pageNo, pageSize,
	 * orderState, searchDate) persist between queries, and changing one filter keeps the others.
	 */
	private JSONObject params= new JSONObject();
	/**
	 * pageNo counts from 1 and every fresh query resets it to 1; pageSize is sent to the server
	 * and also sets the scroll position after a page is appended.
	 */
	private int pageNo=1,pageSize =20;
	/**
	 * Rows behind the adapter; a fresh query replaces the list and load-more appends to it.
	 */
	private List<OrderDto> orderDtoList= new ArrayList<>();
	private String mobile;
	private TextView tv_order_type_name;//标题
	/**
	 * Status filter sent as orderState: 0 paid, 1 received, 2 settled, 3 invalid; the all-orders
	 * view sends an empty string instead.
	 */
	private int orderState=0;//默认
	private String supply = "tb";//订单来源(tb:淘宝,jd:京东,al:1688,pdd拼多多)

	/**
	 * Endpoint for the next request; initView and the my/team title clicks switch it between the
	 * personal and team order queries.
	 */
	private String url = "https://www.shop.example:443/queryMyOrder/v201";
	private String userId = "";
	private String level = "";
	/**
	 * Set to a code from "1" to "4" from the time extra; for any other value it stays empty and is
	 * not sent.
	 */
	private String searchDate = "";
	private String time = "";
	private LinearLayout no_content_ground;

	private LinearLayout ll_my_or_team_order;
	private Toolbar topView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_or_team_order);
		setTranslucentStatus();
		// The extras must be read before initView, which uses orderType2 and time to pick the
		// endpoint and the period filter.
		Intent intent = getIntent();
		orderType2 = intent.getStringExtra("orderType");
		time = intent.getStringExtra("time");
		// initView has to run before initTabLayout, because it finds tab_layout and the status
		// views that initQuery restyles and fills the params that the first query sends.
		initView();
		initTabLayout();
		// Tab positions follow the title order in initTabLayout, and setSupply maps 0, 1, 2, 3 to
		// tb, jd, pdd, al. Selecting any tab but the first fires onTabSelected, which sets supply
		// and queries; for the tb types the first tab is already selected and was queried inside
		// initTabLayout.
		if("myTb".equals(orderType2) || "teamTb".equals(orderType2)){
			tab_layout.getTabAt(0).select();
		}else if("myPdd".equals(orderType2) || "teamPdd".equals(orderType2)){
			tab_layout.getTabAt(2).select();
		}else if("myJd".equals(orderType2) || "teamJd".equals(orderType2)){
			tab_layout.getTabAt(1).select();
		}else if("myAl".equals(orderType2) || "teamAl".equals(orderType2)){
			tab_layout.getTabAt(3).select();
		}else{
			// Any other value, null included, queries with the default supply that initView put
			// into params.
			initQuery();
		}

		tabClickListener();
	}

	/**
	 * Waits 1000 ms on a Handler made on the calling thread, then bumps pageNo and posts the same
	 * params for the next page, with handlerMore taking the reply; right after a fresh query the
	 * first call asks for page 2.
	 */
	@Override
	public void loadMore() {
		// 延迟1秒后加载
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				//加载下一页订单
				pageNo++;
				params.put("pageNo", pageNo);
				HttpUtil.doJsonPost(handlerMore, url, JSONObject.toJSONString(params));
			}
		}, 1000);
	}


	//加载更多订单
	Handler handlerMore = new Handler() {
		// Expects msg.obj to hold the response body as a string; a null body or a status other
		// than 200 leaves the list unchanged.
		public void handleMessage(Message msg) {
			String string = (String) msg.obj;
			if (string != null) {
				JSONObject jsonObject = JSONObject.parseObject(string);
				if (jsonObject.getIntValue("status") == 200) {
					JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("data"));
					// A missing "data" field gives a null array and adds no rows.
					if (jsonArray != null) {
						orderDtoList.addAll(jsonArray.toJavaList(OrderDto.class));
					}
					// A new adapter is set over the whole grown list, so the view is laid out
					// again from the top and has to be scrolled back below.
					orderItemAdapter = new OrderItemAdapter(MyOrTeamOrderActivity.this, orderDtoList,orderType);
					customListView.setAdapter(orderItemAdapter);
					customListView.deferNotifyDataSetChanged();
					customListView.loadComplete();
					if (pageNo > 1) {
						// Brings the last row of the earlier pages into view: with pageNo 2 and
						// pageSize 20 the position is (2 - 1) * 20 - 1 = 19, the 20th row.
						customListView.setSelection((pageNo - 1) * pageSize - 1);
					}
				}
			}
		}
	};

	//沉浸式状态栏
	protected void setTranslucentStatus() {
		// KITKAT_WATCH is the level right after KITKAT, so the first branch covers only API 19;
		// API 20 matches neither branch, and 21 and above use the decor view flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
			//半透明
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			View decorView = window.getDecorView();
			//内容延伸到状态栏，状态栏使用深色图标
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			// The light-status-bar flag takes effect only from API 23; on 21 and 22 only the
			// layout-fullscreen part applies.
			decorView.setSystemUiVisibility(option);
		}
	}

	/**
	 * Maps the selected source tab to the supply code sent to the server, so the positions must
	 * stay in step with titleList in initTabLayout; with no tab selected (position -1) supply
	 * keeps its previous value.
	 */
	private void setSupply() {
		if(tab_layout.getSelectedTabPosition() == 0){
			supply = "tb";
		}else if(tab_layout.getSelectedTabPosition() == 1){
			supply = "jd";
		}else if(tab_layout.getSelectedTabPosition() == 2){
			supply = "pdd";
		}else if(tab_layout.getSelectedTabPosition() == 3){
			supply = "al";
		}
		params.put("supply",supply);
	}

	/**
	 * Builds the four source tabs, each with its own custom view, and styles the first as selected
	 * when the caller gave no type, "my", or a tb type. The selection listener is attached only
	 * after all tabs are added, so the automatic selection of the first added tab never reaches
	 * it; the query for that case is issued inside the loop instead.
	 */
	private void initTabLayout(){
		List<String> titleList = new ArrayList<>();
		titleList.add("淘宝");
		titleList.add("京东");
		titleList.add("拼多多");
		titleList.add("1688");
		// Clearing first means that running this again does not duplicate the tabs.
		tab_layout.removeAllTabs();

		for(int i=0;i<titleList.size();i++){
			TabLayout.Tab tab = tab_layout.newTab();
			View view = LayoutInflater.from(this).inflate(R.layout.circle_second_tab_item,null);
			TextView textView = (TextView) view.findViewById(R.id.tv_title);
			textView.setText(titleList.get(i));

			if(i==0 && (orderType2 == null || "".equals(orderType2) || "myTb".equals(orderType2) || "teamTb".equals(orderType2) || "my".equals(orderType2))){
				textView.setTextColor(Color.WHITE);
				textView.setBackgroundResource(R.drawable.message_type_selected);
				// Runs before any listener exists, with params still holding the default supply
				// "tb" from initView.
				initQuery();
			}

			tab.setCustomView(view);
			tab_layout.addTab(tab);
		}

		tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Highlights the newly chosen tab, then switches supply and queries again from
				// page 1 with the status filter reset to all orders.
				TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_title);
				textView.setTextColor(Color.WHITE);
				textView.setBackgroundResource(R.drawable.message_type_selected);

				setSupply();
				initQuery();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				// Returns the previous tab to gray text on a transparent background.
				TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_title);
				textView.setTextColor(getResources().getColor(R.color.gray));
				textView.setBackgroundColor(Color.TRANSPARENT);
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	//tab点击监听
	private void tabClickListener() {

		//全部tab点击事件
		all.setOnClickListener(new View.OnClickListener() {
			// Each status tab restarts at page 1, shows itself in red with its underline and grays
			// the others before posting; handlerGoodsList then replaces the list.
			@Override
			public void onClick(View v) {
				pageNo=1;
				orderDto.setPageNo(pageNo);
				orderDto.setSettleState(null);

				all_order.setTextColor(Color.parseColor("#FF4236"));
				tv_paid_order.setTextColor(Color.GRAY);
				tv_received_order.setTextColor(Color.GRAY);
				tv_settled_order.setTextColor(Color.GRAY);
				tv_invalid_order.setTextColor(Color.GRAY);

				line_all_order.setVisibility(View.VISIBLE);
				line_paid_order.setVisibility(View.GONE);
				line_received_order.setVisibility(View.GONE);
				line_settled_order.setVisibility(View.GONE);
				line_invalid_order.setVisibility(View.GONE);


				// An empty string asks for every status, the same as initQuery.
				params.put("orderState", "");
				params.put("pageNo", pageNo);
				HttpUtil.doJsonPost(handlerGoodsList, url, JSONObject.toJSONString(params));
			}
		});
		//已付款订单
		ll_paid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageNo=1;
				orderDto.setPageNo(pageNo);
				orderDto.setSettleState(1);

				all_order.setTextColor(Color.GRAY);
				tv_paid_order.setTextColor(Color.parseColor("#FF4236"));
				tv_received_order.setTextColor(Color.GRAY);
				tv_settled_order.setTextColor(Color.GRAY);
				tv_invalid_order.setTextColor(Color.GRAY);

				line_all_order.setVisibility(View.GONE);
				line_paid_order.setVisibility(View.VISIBLE);
				line_received_order.setVisibility(View.GONE);
				line_settled_order.setVisibility(View.GONE);
				line_invalid_order.setVisibility(View.GONE);

				orderState = 0;
				params.put("orderState", orderState);
				params.put("pageNo", pageNo);
				HttpUtil.doJsonPost(handlerGoodsList, url, JSONObject.toJSONString(params));
			}
		});

		//已收货点击事件
		ll_received.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageNo=1;
				orderDto.setPageNo(pageNo);
				orderDto.setSettleState(0);

				all_order.setTextColor(Color.GRAY);
				tv_paid_order.setTextColor(Color.GRAY);
				tv_received_order.setTextColor(Color.parseColor("#FF4236"));
				tv_settled_order.setTextColor(Color.GRAY);
				tv_invalid_order.setTextColor(Color.GRAY);

				line_all_order.setVisibility(View.GONE);
				line_paid_order.setVisibility(View.GONE);
				line_received_order.setVisibility(View.VISIBLE);
				line_settled_order.setVisibility(View.GONE);
				line_invalid_order.setVisibility(View.GONE);
				orderState = 1;
				params.put("orderState", orderState);
				params.put("pageNo", pageNo);
				HttpUtil.doJsonPost(handlerGoodsList, url, JSONObject.toJSONString(params));
			}
		});

		//已结算tab
		ll_settled.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageNo=1;
				orderDto.setPageNo(pageNo);
				orderDto.setSettleState(2);

				all_order.setTextColor(Color.GRAY);
				tv_paid_order.setTextColor(Color.GRAY);
				tv_received_order.setTextColor(Color.GRAY);
				tv_settled_order.setTextColor(Color.parseColor("#FF4236"));
				tv_invalid_order.setTextColor(Color.GRAY);

				line_all_order.setVisibility(View.GONE);
				line_paid_order.setVisibility(View.GONE);
				line_received_order.setVisibility(View.GONE);
				line_settled_order.setVisibility(View.VISIBLE);
				line_invalid_order.setVisibility(View.GONE);
				orderState = 2;
				params.put("orderState", orderState);
				params.put("pageNo", pageNo);
				HttpUtil.doJsonPost(handlerGoodsList, url, JSONObject.toJSONString(params));

			}
		});

		//失效tab
		ll_invalid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageNo=1;
				orderDto.setPageNo(pageNo);
				orderDto.setSettleState(2);

				all_order.setTextColor(Color.GRAY);
				tv_paid_order.setTextColor(Color.GRAY);
				tv_received_order.setTextColor(Color.GRAY);
				tv_settled_order.setTextColor(Color.GRAY);
				tv_invalid_order.setTextColor(Color.parseColor("#FF4236"));

				line_all_order.setVisibility(View.GONE);
				line_paid_order.setVisibility(View.GONE);
				line_received_order.setVisibility(View.GONE);
				line_settled_order.setVisibility(View.GONE);
				line_invalid_order.setVisibility(View.VISIBLE);
				orderState=3;
				params.put("orderState", orderState);
				params.put("pageNo", pageNo);
				HttpUtil.doJsonPost(handlerGoodsList, url, JSONObject.toJSONString(params));

			}
		});

	}
	//查询
	private void initQuery() {
		// Resets to page 1 and to the all-orders status look, then posts with the current supply
		// and endpoint. It runs on start, on a source tab change and on a my/team switch.
		pageNo = 1;
		all_order.setTextColor(Color.parseColor("#FF4236"));
		tv_paid_order.setTextColor(Color.GRAY);
		tv_received_order.setTextColor(Color.GRAY);
		tv_settled_order.setTextColor(Color.GRAY);
		tv_invalid_order.setTextColor(Color.GRAY);

		line_all_order.setVisibility(View.VISIBLE);
		line_paid_order.setVisibility(View.GONE);
		line_received_order.setVisibility(View.GONE);
		line_settled_order.setVisibility(View.GONE);
		line_invalid_order.setVisibility(View.GONE);
		params.put("pageNo", pageNo);
		// Replaces the numeric default 0 set in initView, so a fresh query covers all statuses.
		params.put("orderState", "");
		HttpUtil.doJsonPost(handlerGoodsList, url, JSONObject.toJSONString(params));
	}


	//获取订单列表
	Handler handlerGoodsList = new Handler() {
		// Handles the reply to any fresh query; a null body or a status other than 200 is ignored.
		public void handleMessage(Message msg) {
			String string = (String) msg.obj;
			if (string != null) {
				JSONObject jsonObject = JSONObject.parseObject(string);
				if (jsonObject.getIntValue("status") == 200) {
					JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("data"));
					orderDtoList.clear();
					// A missing data field gives an empty list, so later load-more replies still
					// have a list to append to.
					orderDtoList = jsonArray == null ? new ArrayList<OrderDto>() : jsonArray.toJavaList(OrderDto.class);
					orderItemAdapter = new OrderItemAdapter(MyOrTeamOrderActivity.this, orderDtoList,orderType);

					customListView.setAdapter(orderItemAdapter);
					customListView.deferNotifyDataSetChanged();
					customListView.loadComplete();
					// The empty-state view is hidden first and shown again only when the page has
					// no rows.
					no_content_ground.setVisibility(View.GONE);
					if (jsonArray == null || jsonArray.size() == 0) {
						no_content_ground.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};




	/**
	 * Reads user data from the userInfo preferences, finds the views, chooses the order endpoint
	 * and fills the initial request params.
	 */
	private void initView() {

		SharedPreferences spf = getSharedPreferences("userInfo", MODE_PRIVATE);
		mobile = spf.getString("mobile", "");
		level = spf.getString("level", "");
		userId = spf.getString("userId", "");

		no_content_ground = (LinearLayout) findViewById(R.id.no_content_ground);
		topView = (Toolbar) findViewById(R.id.toolbar);
		customListView = (CustomListView) findViewById(R.id.order_list);
		tv_my_order_title = (TextView) findViewById(R.id.tv_my_order_title);
		tv_team_order_title = (TextView) findViewById(R.id.tv_team_order_title);
		ll_my_or_team_order = (LinearLayout) findViewById(R.id.ll_my_or_team_order);
		// A level of "1" always gets the team endpoint and has the my/team switch hidden. Any
		// other level, including a missing one read as empty, can switch, and starts on team only
		// for the team order types.
		if(!"1".equals(level.trim())) {
			if("teamTb".equals(orderType2) || "teamPdd".equals(orderType2) || "teamJd".equals(orderType2) || "teamAl".equals(orderType2)){
				orderType = "team";
				url = "https://www.shop.example:443/queryMyTeamOrder/v201";
				tv_my_order_title.setTextColor(0xFF222222);
				tv_team_order_title.setTextColor(0xFFFF3333);
			}else{
				orderType = "my";
				url = "https://www.shop.example:443/queryMyOrder/v201";
				tv_my_order_title.setTextColor(0xFFFF3333);
				tv_team_order_title.setTextColor(0xFF222222);
			}

			// Switching between my and team changes the endpoint and the adapter's orderType but
			// keeps the current supply and date filter in params.
			tv_my_order_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					tv_my_order_title.setTextColor(0xFFFF3333);
					tv_team_order_title.setTextColor(0xFF222222);
					url = "https://www.shop.example:443/queryMyOrder/v201";
					orderType = "my";
					initQuery();
				}
			});

			tv_team_order_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					tv_team_order_title.setTextColor(0xFFFF3333);
					tv_my_order_title.setTextColor(0xFF222222);
					url = "https://www.shop.example:443/queryMyTeamOrder/v201";
					orderType = "team";
					initQuery();
				}
			});
		} else{
			url = "https://www.shop.example:443/queryMyTeamOrder/v201";
			orderType = "team";
			ll_my_or_team_order.setVisibility(View.GONE);
		}
		tv_order_type_name = (TextView) findViewById(R.id.tv_order_type_name);
		// The time extra sets both the title text and the searchDate code: today 1, yesterday 2,
		// this month 3, last month 4.
		if("today".equals(time)){
			tv_order_type_name.setText("今日订单");
			searchDate = "1";
		}else if("yesterday".equals(time)){
			tv_order_type_name.setText("昨日订单");
			searchDate = "2";
		}else if("thisMonth".equals(time)){
			tv_order_type_name.setText("本月订单");
			searchDate = "3";
		}else if("lastMonth".equals(time)){
			tv_order_type_name.setText("上月订单");
			searchDate = "4";
		}

		// Initial params; the orderState of 0 here becomes an empty string once initQuery runs.
		params.put("userId", userId);
		params.put("supply",supply);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		params.put("orderState", orderState);//默认
		// searchDate is sent only when the time extra matched one of the four periods.
		if(searchDate != null && ! "".equals(searchDate)){
			params.put("searchDate",searchDate);
		}

		tab_layout = (TabLayout) findViewById(R.id.tab_layout);
		all = (LinearLayout) findViewById(R.id.all);
		all_order = (TextView) findViewById(R.id.all_order);
		line_all_order = findViewById(R.id.line_all_order);

		ll_paid = (LinearLayout) findViewById(R.id.ll_paid);
		tv_paid_order = (TextView) findViewById(R.id.tv_paid_order);
		line_paid_order = findViewById(R.id.line_paid_order);

		ll_received = (LinearLayout) findViewById(R.id.ll_received);
		tv_received_order = (TextView) findViewById(R.id.tv_received_order);
		line_received_order = findViewById(R.id.line_received_order);

		ll_settled = (LinearLayout) findViewById(R.id.ll_settled);
		tv_settled_order = (TextView) findViewById(R.id.tv_settled_order);
		line_settled_order = findViewById(R.id.line_settled_order);

		ll_invalid = (LinearLayout) findViewById(R.id.ll_invalid);
		tv_invalid_order = (TextView) findViewById(R.id.tv_invalid_order);
		line_invalid_order = findViewById(R.id.line_invalid_order);

		ll_invalid = (LinearLayout) findViewById(R.id.ll_invalid);
		tv_invalid_order = (TextView) findViewById(R.id.tv_invalid_order);
		line_invalid_order = findViewById(R.id.line_invalid_order);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// orderDto holds the mobile, page number and page size, and the status clicks also update
		// its page and settle state.
		orderDto = new OrderDto();
		orderDto.setMobile(mobile);
		orderDto.setPageNo(1);
		orderDto.setPageSize(pageSize);

		// Registers this activity so CustomListView calls loadMore for further pages.
		customListView.setLoadMoreListener(this);

	}
}
