/*
 * Shows a user's order list and settled-income summary for one of four order sources, chosen by
 * the "flag" extra of the launching intent. Three radio buttons pick the success, cancel or refund
 * tab; each click sets currentUrl and orderState, then queryOrderList posts a JSON body through
 * HttpUtil, and a Handler resets the adapter and fills it with page 1. Pull-to-refresh reloads
 * page 1 of the current tab, and load-more requests pageNo + 1, advancing pageNo only when rows
 * come back. Flags "1" and "2" expect a bare JSON array or object, while "3" and "4" expect a
 * {status, data} wrapper, which is why each kind of request has two handler variants. The first
 * onResume clicks the default tab and queries the summary.
 */
package com.calrivan.aff;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.EarningDetailsAdapter;
import com.calrivan.aff.dto.OrderListDto;
import com.calrivan.aff.dto.OrderParamsDto;
import com.calrivan.aff.dto.SettledDetailDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.LogUtils;
import com.calrivan.aff.util.ToastUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class EarningDetailsActivity extends AppCompatActivity {
	private RefreshLayout refreshLayout;
	private RecyclerView rvOrderList;
	private EarningDetailsAdapter mEarningDetailsAdapter;
	/**
	 * Read from the "userInfo" preferences in onCreate, defaulting to an empty string; it is the
	 * only user key sent in every request body.
	 */
	private String mobile;
	private String userId;
	/**
	 * Index order matters: entry 0 is the success button, which onResume clicks to select the
	 * default tab.
	 */
	private List<RadioButton> checkBoxes = new ArrayList<>();
	private LinearLayout no_content_ground;
	private TextView tvSuccessCommission;
	private TextView successIncome;
	private TextView tvSuccess;
	private TextView tvCancel;
	private TextView tvRefund;
	/**
	 * One listener instance is shared by all three buttons, so it restyles the whole group on
	 * every click.
	 */
	private CheckBoxOnClick checkBoxOnClick = new CheckBoxOnClick();

	private LinearLayout ll_back;
	private RelativeLayout ll_top;
	

	/**
	 * Replaced in onCreate by the intent extra; it selects the endpoints, the response handlers
	 * and the header background. Only "1" to "4" send any request.
	 */
	private String flag="";

	/**
	 * Number of the last page shown. queryOrderList resets it to 1, and it grows only when a
	 * load-more page returns rows. For example, after page 1, load-more asks for page 2; if rows
	 * arrive, pageNo becomes 2 and the next load-more asks for 3.
	 */
	private int pageNo = 1;
	/**
	 * Sent as the page size with every list request, both in getRequestParam and getRequestParam1.
	 */
	private final int pageSize = 20;
	/**
	 * One-shot guard, so returning to this activity does not re-select the first tab and reload
	 * the lists.
	 */
	private boolean refreshIfNecessary = true;
	/**
	 * 当前接口。每次点击标签时address地址变化，都需要刷新查询刷新列表，使用一个currentUrl
	 * 表示当前的地址，点击标签更新这个地址，方便用统一的方法查询列表
	 */
	private String currentUrl = null;
	/**当前标签状态，每次刷新列表时首先reset一下adapter，再获取新数据填充adapter*/
	private EarningDetailsAdapter.OrderState orderState = EarningDetailsAdapter.OrderState.STATE_SUCCESS;

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earning_details);
		LogUtils.d("","EarningDetailsActivity");
		setTranslucentStatus();

		SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		mobile = preferences.getString("mobile", "");
		userId = preferences.getString("userId", "");
		no_content_ground= findViewById(R.id.no_content_ground);

		// Must run before onResume, which calls performClick on checkBoxes.get(0).
		initRadioButton();
		initRecyclerView();
		initSettledDetail();
		initSmartRefreshLayout();

		ll_top = findViewById(R.id.ll_top);
		ll_back = findViewById(R.id.ll_back);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent =getIntent();
		// The header gets the shape_administration background for flag "1" and the gradient
		// background for every other value.
		flag = intent.getStringExtra("flag");//获取Intent 中的数据
		if(flag.equals("1")){
			ll_top.setBackground(getResources().getDrawable(R.drawable.shape_administration));
		} else {
			ll_top.setBackground(getResources().getDrawable(R.drawable.pdd_shape_gradient));
		}
	}

	/**
	 * performClick goes through CheckBoxOnClick, which sets currentUrl and orderState and loads
	 * page 1, while querySettledDetail fills the summary figures in a separate request.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (refreshIfNecessary) {
			refreshIfNecessary = false;
			checkBoxes.get(0).performClick(); // 默认选中已结算总收入
			querySettledDetail();
		}
	}

	/**
	 * Builds a body carrying only the mobile number; it is used by every summary query.
	 */
	private UserDto getUserMobile() {
		UserDto userDto = new UserDto();
		userDto.setMobile(mobile);
		return userDto;
	}

	/**
	 * The buttons are added in success, cancel, refund order, and this order fixes their indexes
	 * in checkBoxes.
	 */
	private void initRadioButton() {
		RadioButton cbSuccess = findViewById(R.id.cb_success);
		cbSuccess.setOnClickListener(checkBoxOnClick);
		checkBoxes.add(cbSuccess);

		RadioButton cbCancel = findViewById(R.id.cb_cancel);
		cbCancel.setOnClickListener(checkBoxOnClick);
		checkBoxes.add(cbCancel);

		RadioButton cbRefund = findViewById(R.id.cb_refund);
		cbRefund.setOnClickListener(checkBoxOnClick);
		checkBoxes.add(cbRefund);
	}

	private void initRecyclerView() {
		rvOrderList = findViewById(R.id.rv_order_list);
		mEarningDetailsAdapter = new EarningDetailsAdapter(this);
		rvOrderList.setLayoutManager(new LinearLayoutManager(this));
		rvOrderList.setAdapter(mEarningDetailsAdapter);
	}

	private void initSettledDetail() {
		tvSuccessCommission = findViewById(R.id.tv_success_commission);
		successIncome = findViewById(R.id.success_income);
		tvSuccess = findViewById(R.id.tv_success);
		tvCancel = findViewById(R.id.tv_cancel);
		tvRefund = findViewById(R.id.tv_refund);
	}

	/**
	 * Refresh reloads page 1 of the current tab and load-more fetches the next page. Every
	 * response handler ends with finishRefresh or finishLoadMore so that the indicator stops.
	 */
	private void initSmartRefreshLayout() {
		refreshLayout = findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh( RefreshLayout refreshLayout1) {
				queryOrderList();
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore( RefreshLayout refreshLayout1) {
				loadMore();
			}
		});
	}

	/**
	 * The first branch matches API 19 only, since KITKAT_WATCH is 20, and sets a translucent
	 * status bar. API 21 and above lays content out under a transparent status bar. API 20 gets
	 * neither.
	 */
	protected void setTranslucentStatus() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}

	}

	/**
	 * Restyles the group first, then chooses the endpoint from flag and the clicked button's id
	 * and reloads the list from page 1.
	 */
	class CheckBoxOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The clicked button is checked and drawn blue with white text, and every other button
			// is drawn with the transparent background and the list title colour.
			for (int i = 0; i < checkBoxes.size(); i++) {
				if (checkBoxes.get(i) != v) {

					checkBoxes.get(i).setBackground(getResources().getDrawable(R.drawable.shape_transparency_button));
					checkBoxes.get(i).setTextColor(getResources().getColor(R.color.list_item_title_txt_color_1));
				} else {
					checkBoxes.get(i).setChecked(true);

					checkBoxes.get(i).setBackground(getResources().getDrawable(R.drawable.shape_blue_button));
					checkBoxes.get(i).setTextColor(getResources().getColor(R.color.white));
				}
			}

			if(flag.equals("1")){ //查询订单列表
				// For flags "1" and "2", each tab has its own endpoint, and the body from
				// getRequestParam carries no tab state.
				switch (v.getId()) {
					case R.id.cb_success:
						currentUrl = "https://api.shop-backend.example:443/queryAllSuccessOrder/v105";
						orderState = EarningDetailsAdapter.OrderState.STATE_SUCCESS;
						queryOrderList();
						Log.d("setChecked","cb_success ");
						break;
					case R.id.cb_cancel:
						currentUrl = "https://api.shop-backend.example:443/queryAllCancelOrder/v105";
						orderState = EarningDetailsAdapter.OrderState.STATE_CANCEL;
						queryOrderList();
						Log.d("setChecked","cb_cancel ");
						break;
					case R.id.cb_refund:
						currentUrl = "https://api.shop-backend.example:443/queryAllRefundOrder/v105";
						orderState = EarningDetailsAdapter.OrderState.STATE_REFUND;
						queryOrderList();
						Log.d("setChecked","cb_refund ");
						break;
				}
			}else if(flag.equals("2")){ //查询拼多多订单列表
				switch (v.getId()) {
					case R.id.cb_success:
						currentUrl = "https://api.shop-backend.example:443/queryPddSuccessList";
						orderState = EarningDetailsAdapter.OrderState.STATE_SUCCESS;
						queryOrderList();
						Log.d("setChecked","cb_success ");
						break;
					case R.id.cb_cancel:
						currentUrl = "https://api.shop-backend.example:443/queryPddCancelList";
						orderState = EarningDetailsAdapter.OrderState.STATE_CANCEL;
						queryOrderList();
						Log.d("setChecked","cb_cancel ");
						break;
					case R.id.cb_refund:
						currentUrl = "https://api.shop-backend.example:443/queryPddRefundList";
						orderState = EarningDetailsAdapter.OrderState.STATE_REFUND;
						queryOrderList();
						Log.d("setChecked","cb_refund ");
						break;
				}
			}else if(flag.equals("3")){ //查询淘宝新订单列表
				// For flags "3" and "4", all three tabs post to the same endpoint. The tab is told
				// apart only by orderState, whose ordinal goes out as settleState through
				// getRequestParam1.
				switch (v.getId()) {
					case R.id.cb_success:
						currentUrl = "https://api.shop-backend.example:443/taobao/querySettleOrderList/v200";
						orderState = EarningDetailsAdapter.OrderState.STATE_SUCCESS;
						queryOrderList();
						Log.d("setChecked","cb_success ");
						break;
					case R.id.cb_cancel:
						currentUrl = "https://api.shop-backend.example:443/taobao/querySettleOrderList/v200";
						orderState = EarningDetailsAdapter.OrderState.STATE_CANCEL;
						queryOrderList();
						Log.d("setChecked","cb_cancel ");
						break;
					case R.id.cb_refund:
						currentUrl = "https://api.shop-backend.example:443/taobao/querySettleOrderList/v200";
						orderState = EarningDetailsAdapter.OrderState.STATE_REFUND;
						queryOrderList();
						Log.d("setChecked","cb_refund ");
						break;
				}
			} else if(flag.equals("4")){ //查询京东订单列表
				switch (v.getId()) {
					case R.id.cb_success:
						currentUrl = "https://api.shop-backend.example:443/JingDong/querySettleOrderList/v200";
						orderState = EarningDetailsAdapter.OrderState.STATE_SUCCESS;
						queryOrderList();
						Log.d("setChecked","cb_success ");
						break;
					case R.id.cb_cancel:
						currentUrl = "https://api.shop-backend.example:443/JingDong/querySettleOrderList/v200";
						orderState = EarningDetailsAdapter.OrderState.STATE_CANCEL;
						queryOrderList();
						Log.d("setChecked","cb_cancel ");
						break;
					case R.id.cb_refund:
						currentUrl = "https://api.shop-backend.example:443/JingDong/querySettleOrderList/v200";
						orderState = EarningDetailsAdapter.OrderState.STATE_REFUND;
						queryOrderList();
						Log.d("setChecked","cb_refund ");
						break;
				}
			}

		}
	}

	/**
	 * Handles page 1 for flags "1" and "2", where the body is a bare JSON array. reset runs before
	 * the body is read, so a null body leaves the tab empty, ends the refresh and leaves the
	 * empty-state view as it was.
	 */
	private Handler orderListHandler = new Handler() {
		@Override
		public void handleMessage( Message msg) {
			mEarningDetailsAdapter.reset(orderState);
			String obj = (String) msg.obj;
			if (obj == null) {
				afterRefresh();
				return;
			}
			JSONArray arr = JSONArray.parseArray(obj);
			mEarningDetailsAdapter.setData(arr.toJavaList(OrderListDto.class));
			afterRefresh();
			// An empty array shows the empty-state view, and any rows hide it.
			if(arr.size() == 0){
				no_content_ground.setVisibility(View.VISIBLE);
			}else{
				no_content_ground.setVisibility(View.GONE);
			}

		}
	};

	/**
	 * The response for flags "3" and "4" is wrapped as {status, data}. reset runs first, so a null
	 * body or a status other than 200 leaves the list empty and only ends the refresh.
	 */
	private Handler orderListHandler1 = new Handler() {
		@Override
		public void handleMessage( Message msg) {
			mEarningDetailsAdapter.reset(orderState);
			String obj = (String) msg.obj;
			if (obj == null) {
				afterRefresh();
				return;
			}
			JSONObject jo = JSONObject.parseObject(obj);
			if (jo.getIntValue("status") != 200) {
				afterRefresh();
				return;
			}
			// A missing "data" field is treated as an empty page, so the list stays empty and the
			// empty-state view is shown.
			JSONArray arr = jo.getJSONArray("data");
			List<OrderListDto> orderList = new ArrayList<>();
			if (arr != null) {
				orderList = arr.toJavaList(OrderListDto.class);
			}
			mEarningDetailsAdapter.setData(orderList);
			afterRefresh();
			if(orderList.size() == 0){
				no_content_ground.setVisibility(View.VISIBLE);
			}else{
				no_content_ground.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Handles later pages for flags "1" and "2". It does not call reset, so rows already shown are
	 * not cleared first. pageNo advances only on a non-empty page, so an empty or null response is
	 * asked for again with the same number on the next load-more.
	 */
	private Handler loadMoreHandler = new Handler() {
		@Override
		public void handleMessage( Message msg) {
			String obj = (String) msg.obj;
			if (obj == null) {
				afterLoadMore();
				return;
			}
			JSONArray arr = JSONArray.parseArray(obj);
			List<OrderListDto> orderList = arr.toJavaList(OrderListDto.class);
			if (orderList.size() > 0) {
				pageNo++;
				mEarningDetailsAdapter.setData(orderList);
			} else {
				// An empty page means the server has no more rows, and the toast tells the user
				// that everything has been loaded.
				ToastUtil.showShort(EarningDetailsActivity.this,
						"已经全部加载完毕了");
			}
			afterLoadMore();
		}
	};

	/**
	 * Same paging rules as loadMoreHandler, for the {status, data} wrapper. A status other than
	 * 200 ends the load-more without changing pageNo or the list.
	 */
	private Handler loadMoreHandler1 = new Handler() {
		@Override
		public void handleMessage( Message msg) {
			String obj = (String) msg.obj;
			if (obj == null) {
				afterLoadMore();
				return;
			}
			JSONObject jo = JSONObject.parseObject(obj);
			if (jo.getIntValue("status") != 200) {
				afterLoadMore();
				return;
			}
			JSONArray arr = jo.getJSONArray("data");
			List<OrderListDto> orderList = new ArrayList<>();
			if (arr != null) {
				orderList = arr.toJavaList(OrderListDto.class);
			}
			if (orderList.size() > 0) {
				pageNo++;
				mEarningDetailsAdapter.setData(orderList);
			} else {
				ToastUtil.showShort(EarningDetailsActivity.this,
						"已经全部加载完毕了");
			}
			afterLoadMore();
		}
	};

	/**
	 * Only pageNo is reset, because pageSize is fixed.
	 */
	private void resetPageInfo() {
		pageNo = 1;
	}

	/**
	 * Needs currentUrl to have been set by a tab click first; the default click in onResume sees
	 * to that. The handler is chosen by flag to match the response shape. For flags "3" and "4",
	 * settleState is orderState.ordinal(), so reordering the OrderState constants would change the
	 * value the server receives.
	 */
	private void queryOrderList() {
		resetPageInfo();
		if(flag.equals("1")){ //查询订单列表
			HttpUtil.doJsonPost(orderListHandler, currentUrl,
					JSONObject.toJSONString(getRequestParam(pageNo)));
		}else if(flag.equals("2")){  //查询拼多多订单列表
			HttpUtil.doJsonPost(orderListHandler, currentUrl,
					JSONObject.toJSONString(getRequestParam(pageNo)));
		}else if(flag.equals("3")||flag.equals("4")){ //查询淘宝新订单列表,查询京东订单列表
			HttpUtil.doJsonPost(orderListHandler1, currentUrl,
					JSONObject.toJSONString(getRequestParam1(pageNo, orderState.ordinal())));
		}
	}

	/**
	 * Every path of both page-1 handlers calls this, including null and non-200 responses.
	 */
	private void afterRefresh() {
		refreshLayout.finishRefresh();
	}

	/**
	 * Requests pageNo + 1 without changing pageNo; the handler raises it once rows arrive.
	 */
	private void loadMore() {
		if(flag.equals("1")){ //查询订单列表
			HttpUtil.doJsonPost(loadMoreHandler, currentUrl,
					JSONObject.toJSONString(getRequestParam(pageNo + 1)));
		}else if(flag.equals("2")){ //查询拼多多订单列表
			HttpUtil.doJsonPost(loadMoreHandler, currentUrl,
					JSONObject.toJSONString(getRequestParam(pageNo + 1)));
		}else if(flag.equals("3")||flag.equals("4")){ //查询淘宝新订单列表,查询京东订单列表
			HttpUtil.doJsonPost(loadMoreHandler1, currentUrl,
					JSONObject.toJSONString(getRequestParam1(pageNo + 1, orderState.ordinal())));
		}
	}

	/**
	 * Every path of both load-more handlers calls this, so the load-more indicator always stops.
	 */
	private void afterLoadMore() {
		refreshLayout.finishLoadMore();
	}

	/**
	 * Body for flags "1" and "2": mobile, page number and the fixed page size of 20.
	 */
	private UserDto getRequestParam(int pageNo) {
		UserDto userDto = new UserDto();
		userDto.setMobile(mobile);
		userDto.setPageNo(pageNo);
		userDto.setPageSize(pageSize);
		return userDto;
	}

	/**
	 * Body for flags "3" and "4": the same fields plus settleState, the tab's OrderState ordinal.
	 */
	private OrderParamsDto getRequestParam1(int pageNo, int settleState) {
		OrderParamsDto orderParamsDto = new OrderParamsDto();
		orderParamsDto.setMobile(mobile);
		orderParamsDto.setSettleState(settleState);
		orderParamsDto.setPageNo(pageNo);
		orderParamsDto.setPageSize(pageSize);
		return orderParamsDto;
	}

	/**
	 * Summary response for flags "1" and "2": the body itself maps to SettledDetailDto. The month
	 * label is the settle month followed by a fixed suffix, and the amounts are written as
	 * returned. A null body leaves the previous text.
	 */
	private Handler settledDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String obj = (String) msg.obj;
			if (obj == null) {
				return;
			}
			JSONObject jo = JSONObject.parseObject(obj);
			SettledDetailDto settledDetailDto = jo.toJavaObject(SettledDetailDto.class);
			if (settledDetailDto != null) {
				successIncome.setText(settledDetailDto.getSettleMonth() + "月份结算收入:");
				tvSuccessCommission.setText(settledDetailDto.getSuccessCommission());
				if(tvSuccess!=null){
					tvSuccess.setText(settledDetailDto.getSuccessTradeAmount());
				}else{
					tvSuccess.setText("0");
				}
				if(tvCancel!=null){
					tvCancel.setText(settledDetailDto.getCancelTradeAmount());
				}else{
					tvCancel.setText("0");
				}
				if(tvRefund!=null){
					tvRefund.setText(settledDetailDto.getRefundTradeAmount());
				}else{
					tvRefund.setText("0");
				}
			}
		}
	};

	/**
	 * Summary response for flags "3" and "4": the DTO sits under "data". A null body, a status
	 * other than 200 or a missing "data" leaves the views unchanged.
	 */
	private Handler settledDetailHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String obj = (String) msg.obj;
			if (obj == null) {
				return;
			}
			JSONObject jo = JSONObject.parseObject(obj);
			if (jo.getIntValue("status") != 200) {
				return;
			}
			JSONObject jo1 = jo.getJSONObject("data");
			if (jo1 != null) {
				SettledDetailDto settledDetailDto = jo1.toJavaObject(SettledDetailDto.class);
				if (settledDetailDto != null) {
					successIncome.setText(settledDetailDto.getSettleMonth() + "月份结算收入:");
					tvSuccessCommission.setText(settledDetailDto.getSuccessCommission());
					tvSuccess.setText(settledDetailDto.getSuccessTradeAmount());
					tvCancel.setText(settledDetailDto.getCancelTradeAmount());
					tvRefund.setText(settledDetailDto.getRefundTradeAmount());
				}
			}
		}
	};

	/**
	 * Each flag has its own summary endpoint, and all of them take the mobile-only body. Flags "1"
	 * and "2" use the plain handler, flags "3" and "4" use the wrapper handler, and any other flag
	 * sends nothing.
	 */
	private void querySettledDetail() {
		if(flag.equals("1")) {
			HttpUtil.doJsonPost(settledDetailHandler, "https://api.shop-backend.example:443/querySettledDetail/v105",
					JSONObject.toJSONString(getUserMobile()));
		} else if(flag.equals("2")){
			HttpUtil.doJsonPost(settledDetailHandler, "https://api.shop-backend.example:443/queryPddSettlementAmount",
					JSONObject.toJSONString(getUserMobile()));
		} else if(flag.equals("3")){
			HttpUtil.doJsonPost(settledDetailHandler1, "https://api.shop-backend.example:443/taobao/queryTBSettlementAmount/v200",
					JSONObject.toJSONString(getUserMobile()));
		} else if(flag.equals("4")){
			HttpUtil.doJsonPost(settledDetailHandler1, "https://api.shop-backend.example:443/JingDong/queryJDSettlementAmount/v200",
					JSONObject.toJSONString(getUserMobile()));
		}
	}

}
