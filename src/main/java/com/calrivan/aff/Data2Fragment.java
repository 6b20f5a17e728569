/*
 * Shows an earnings dashboard for one of three order sources, chosen by an integer flag passed
 * through newInstance. onCreateView reads flag from the arguments and the user's mobile, level and
 * userId from the "userInfo" preferences, then binds views in initView. For flags 2 to 4 it posts
 * the mobile number as JSON to the matching endpoint, with handlerTeamData as the reply target.
 * The handler parses the reply and fills the income, month, settlement and daily order views.
 * Level "1" or "-1" gets only the combined daily rows; any other level gets team rows plus its own
 * rows. Three clickable layouts open order lists or earnings details and pass the flag as a
 * String.
 */
package com.calrivan.aff;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.dto.TeamDataPddDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.HttpUtil;

public class Data2Fragment extends Fragment {

	public static final String TAG = "sfy";
	private static final String PDD_URL = "https://api.example:443/queryPDDTeamData/v200";
	private static final String TB_URL = "https://api.example:443/queryTBTeamData/v200";
	private static final String JD_URL = "https://api.example:443/queryJDTeamData/v200";
	/**
	 * Values 2, 3 and 4 each select an endpoint, an icon and a set of titles. Any other value
	 * leaves the layout defaults in place and sends no request.
	 */
	private int flag;
	private LinearLayout incomeLayout;
	private LinearLayout my_order;
	private LinearLayout personalTitleBack3;
	private LinearLayout ll_my_title_watch_all;
	private TextView tv_order;
	private TextView tv_income;
	private TextView thisMonthTitle;
	private TextView lastMonthTitle;
	private TextView lastMonthDay;
	private ProgressBar pb_this_month;
	private ProgressBar pb_last_month;
	private TextView tv_this_month;
	private TextView tv_last_month;
	private ProgressBar pb_today_orders;
	private ProgressBar pb_today_commission;
	private ProgressBar pb_yesterday_orders;
	private ProgressBar pb_yesterday_commission;
	private ProgressBar pb_my_today_orders;
	private ProgressBar pb_my_today_commission;
	private ProgressBar pb_my_yesterday_orders;
	private ProgressBar pb_my_yesterday_commission;
	private TextView tv_today_orders;
	private TextView tv_today_commission;
	private TextView tv_yesterday_orders;
	private TextView tv_yesterday_commission;
	private TextView tv_my_today_orders;
	private TextView tv_my_today_commission;
	private TextView tv_my_yesterday_orders;
	private TextView tv_my_yesterday_commission;
	private ImageView iv_supply_type;
	private TextView tv_income_title;
	private TextView tv_order_title;
	private TextView tv_my_order_title;
	
	/**
	 * Carries only the mobile number, and its JSON form is the whole request body.
	 */
	private UserDto userDto;
	private String mobile;
	/**
	 * Compared against "1" and "-1" both in initView and in the handler, so those two checks must
	 * stay in step.
	 */
	private String level;
	private String userId;
	public static Fragment newInstance(int flag){
		Data2Fragment fragment = new Data2Fragment();
		Bundle bundle =  new Bundle();
		bundle.putInt("flag", flag);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.d(TAG, "Data2Fragment on create view ... ");
		View view = inflater.inflate(R.layout.data2_layout, null);
		flag = this.getArguments().getInt("flag");
		// Missing keys read back as empty strings. An empty level matches neither "1" nor "-1", so
		// such a user gets the team-and-own layout.
		SharedPreferences preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		mobile = preferences.getString("mobile", "");
		level = preferences.getString("level", "");
		userId = preferences.getString("userId", "");
		// Has to run after flag and level are read, because initView uses both to pick the titles
		// and to hide my_order.
		initView(view);

		userDto = new UserDto();
		userDto.setMobile(mobile);
		String url = null;
		if(flag == 2){
			url = PDD_URL;
		}else if(flag == 3){
			url = TB_URL;
		}else if(flag == 4){
			url = JD_URL;
		}else{
			// Unknown flags return before any request, so handlerTeamData never fires for them.
			return view;
		}

		// The call starts the request and returns at once. Its outcome later reaches
		// handlerTeamData, which treats msg.obj as the response text.
		HttpUtil.doJsonPost(handlerTeamData, url, JSONObject.toJSONString(userDto));
		return view;
	}

	private void initView(View view) {

		personalTitleBack3 = (LinearLayout) view.findViewById(R.id.personalTitleBack3);
		// Opens the team order list. The flag is sent as a String, for example 4 becomes "4",
		// together with userId.
		personalTitleBack3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), OrderListActivity.class);
				intent.putExtra("flag", "" + flag);
				intent.putExtra("orderType", "team");
				intent.putExtra("userId", userId);
				startActivity(intent);
			}
		});

		ll_my_title_watch_all = (LinearLayout) view.findViewById(R.id.ll_my_title_watch_all);
		// Same target as the team list, with orderType "my" instead of "team".
		ll_my_title_watch_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), OrderListActivity.class);
				intent.putExtra("flag", "" + flag);
				intent.putExtra("orderType", "my");
				intent.putExtra("userId", userId);
				startActivity(intent);
			}
		});


		my_order = (LinearLayout) view.findViewById(R.id.my_order);
		// Levels "1" and "-1" never see the own-orders block. The handler matches this by filling
		// only the combined rows for those levels.
		if("1".equals(level) || "-1".equals(level)){
			my_order.setVisibility(View.GONE);
		}



		incomeLayout = (LinearLayout) view.findViewById(R.id.incomeLayout);
		incomeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), EarningDetailsActivity.class);
				// The current flag goes as a String, so 3 is sent as "3".
				intent.putExtra("flag", "" + flag);
				startActivity(intent);
			}
		});


		iv_supply_type = (ImageView) view.findViewById(R.id.iv_supply_type);
		tv_income_title = (TextView) view.findViewById(R.id.tv_income_title);
		tv_income = (TextView) view.findViewById(R.id.tv_income);
		tv_order = (TextView) view.findViewById(R.id.tv_order);
		lastMonthTitle = (TextView) view.findViewById(R.id.lastMonthTitle);
		lastMonthDay = (TextView) view.findViewById(R.id.lastMonthDay);
		thisMonthTitle = (TextView) view.findViewById(R.id.thisMonthTitle);
		pb_last_month = (ProgressBar) view.findViewById(R.id.pb_last_month);
		pb_this_month = (ProgressBar) view.findViewById(R.id.pb_this_month);
		tv_last_month = (TextView) view.findViewById(R.id.tv_last_month);
		tv_this_month = (TextView) view.findViewById(R.id.tv_this_month);

		tv_order_title = (TextView) view.findViewById(R.id.tv_order_title);
		pb_today_orders = (ProgressBar) view.findViewById(R.id.pb_today_orders);
		pb_today_commission = (ProgressBar) view.findViewById(R.id.pb_today_commission);
		pb_yesterday_orders = (ProgressBar) view.findViewById(R.id.pb_yesterday_orders);
		pb_yesterday_commission = (ProgressBar) view.findViewById(R.id.pb_yesterday_commission);
		tv_today_orders = (TextView) view.findViewById(R.id.tv_today_orders);
		tv_today_commission = (TextView) view.findViewById(R.id.tv_today_commission);
		tv_yesterday_orders = (TextView) view.findViewById(R.id.tv_yesterday_orders);
		tv_yesterday_commission = (TextView) view.findViewById(R.id.tv_yesterday_commission);

		ll_my_title_watch_all = (LinearLayout) view.findViewById(R.id.ll_my_title_watch_all);

		tv_my_order_title = (TextView) view.findViewById(R.id.tv_my_order_title);
		pb_my_today_orders = (ProgressBar) view.findViewById(R.id.pb_my_today_orders);
		pb_my_today_commission = (ProgressBar) view.findViewById(R.id.pb_my_today_commission);
		pb_my_yesterday_orders = (ProgressBar) view.findViewById(R.id.pb_my_yesterday_orders);
		pb_my_yesterday_commission = (ProgressBar) view.findViewById(R.id.pb_my_yesterday_commission);
		tv_my_today_orders = (TextView) view.findViewById(R.id.tv_my_today_orders);
		tv_my_today_commission = (TextView) view.findViewById(R.id.tv_my_today_commission);
		tv_my_yesterday_orders = (TextView) view.findViewById(R.id.tv_my_yesterday_orders);
		tv_my_yesterday_commission = (TextView) view.findViewById(R.id.tv_my_yesterday_commission);

		// Picks the source icon and the three titles for the current flag. Any other flag keeps
		// whatever the layout defines.
		if(flag == 2){
			iv_supply_type.setImageResource(R.drawable.supply_type_pdd);
			tv_income_title.setText("拼多多预估收入");
			tv_order_title.setText("团队拼多多订单详情");
			tv_my_order_title.setText("我的拼多多订单详情");
		}else if(flag == 3){
			iv_supply_type.setImageResource(R.drawable.supply_type_tb);
			tv_income_title.setText("淘宝预估收入");
			tv_order_title.setText("团队淘宝订单详情");
			tv_my_order_title.setText("我的淘宝订单详情");
		}else if(flag == 4){
			iv_supply_type.setImageResource(R.drawable.supply_type_jd);
			tv_income_title.setText("京东预估收入");
			tv_order_title.setText("团队京东订单详情");
			tv_my_order_title.setText("我的京东订单详情");
		}

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "Data2Fragment onCreate ... ");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "Data2Fragment onResume ... ");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.d(TAG, "Data2Fragment setUserVisibleHint ... isVisibleToUser=" + isVisibleToUser);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "Data2Fragment onPause ... ");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "Data2Fragment onStart ... ");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "Data2Fragment onStop ... ");
	}

	@Override
	public void onDestroy() {
		((AdministrationActivity)getActivity()).unRegistDataListener("Data1Fragment");
		super.onDestroy();
		Log.d(TAG, "Data1Fragment" + " onDestroy ... ");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.d(TAG, "Data2Fragment onHiddenChanged ... hidden=" + hidden);
	}


	/**
	 * Built without a Looper argument, the Handler binds to the Looper of the thread that
	 * constructs the fragment. The view updates below therefore run on that thread.
	 */
	Handler handlerTeamData = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String data = (String) msg.obj;
			// A null body ends processing and leaves every view as it was.
			if (data == null) {
				return;
			}

			JSONObject jsonFull = JSONObject.parseObject(data);
			// getIntValue yields 0 when "status" is absent, so a reply without a status is dropped
			// just like an error status.
			if (jsonFull.getIntValue("status") != 200) {
				return;
			}

			JSONObject jsonData = jsonFull.getJSONObject("data");
			if (jsonData == null) {
				return;
			}

			// Maps the "data" object onto TeamDataPddDto by its property names. That same DTO is
			// used for all three flags.
			TeamDataPddDto teamDataPddDto = jsonData.toJavaObject(TeamDataPddDto.class);
			// Each getter result is turned into a string and given a unit suffix, so a null field
			// shows up as "null" plus the suffix.
			tv_income.setText(teamDataPddDto.getTotalPayment() + "元");
			tv_order.setText(teamDataPddDto.getTotalOrders() + "单");

			lastMonthTitle.setText(teamDataPddDto.getLastMonth() + "月份预估收入");
			thisMonthTitle.setText(teamDataPddDto.getThisMonth() + "月份预估收入");

			// last month's income is settled on the 25th
			int day = Integer.parseInt(teamDataPddDto.getDay());
			if(day < 25){
				lastMonthDay.setText((25 - day) + "天后结算");
			}else{
				lastMonthDay.setText("已结算");
			}

			// The month fractions are scaled by 100 and truncated by the int cast, so 0.456
			// becomes progress 45 and 1.0 becomes 100.
			pb_last_month.setProgress((int) (teamDataPddDto.getLastMonthPro() * 100) );
			pb_this_month.setProgress((int) (teamDataPddDto.getThisMonthPro() * 100));
			tv_last_month.setText("预估收入¥" + teamDataPddDto.getLastMonthIncome());
			tv_this_month.setText("预估收入¥" + teamDataPddDto.getThisMonthIncome());


			// Users at these levels see only the combined rows. The orders bar and the commission
			// bar share one fraction, todayPro or yestodayPro, so both show the same length.
			if("-1".equals(level) || "1".equals(level)){
				pb_today_orders.setProgress((int) (teamDataPddDto.getTodayPro() * 100));
				pb_today_commission.setProgress((int) (teamDataPddDto.getTodayPro() * 100));
				pb_yesterday_orders.setProgress((int) (teamDataPddDto.getYestodayPro() * 100));
				pb_yesterday_commission.setProgress((int) (teamDataPddDto.getYestodayPro() * 100));

				tv_today_orders.setText(teamDataPddDto.getTodayPayOrders() + "（笔）");
				tv_today_commission.setText("¥" + teamDataPddDto.getTodayCommission() + "（元）");
				tv_yesterday_orders.setText(teamDataPddDto.getYestodayPayOrders() + "（笔）");
				tv_yesterday_commission.setText("¥" + teamDataPddDto.getYestodayCommission() + "（元）");
			}else{
				// For every other level the upper rows show team figures. As above, each pair of
				// bars shares one fraction.
				pb_today_orders.setProgress((int) (teamDataPddDto.getTodayTeamPro() * 100));
				pb_today_commission.setProgress((int) (teamDataPddDto.getTodayTeamPro() * 100));
				pb_yesterday_orders.setProgress((int) (teamDataPddDto.getYestodayTeamPro() * 100));
				pb_yesterday_commission.setProgress((int) (teamDataPddDto.getYestodayTeamPro() * 100));

				tv_today_orders.setText(teamDataPddDto.getTodayTeamPayOrders() + "（笔）");
				tv_today_commission.setText("¥" + teamDataPddDto.getTodayTeamCommission() + "（元）");
				tv_yesterday_orders.setText(teamDataPddDto.getYestodayTeamPayOrders() + "（笔）");
				tv_yesterday_commission.setText("¥" + teamDataPddDto.getYestodayTeamCommission() + "（元）");


				// Own figures go into the my_order block. That block stays visible only for levels
				// other than "1" and "-1", which is why it is filled only in this branch.
				pb_my_today_orders.setProgress((int) (teamDataPddDto.getTodayMyPro() * 100));
				pb_my_today_commission.setProgress((int) (teamDataPddDto.getTodayMyPro() * 100));
				pb_my_yesterday_orders.setProgress((int) (teamDataPddDto.getYestodayMyPro() * 100));
				pb_my_yesterday_commission.setProgress((int) (teamDataPddDto.getYestodayMyPro() * 100));

				tv_my_today_orders.setText(teamDataPddDto.getTodayMyPayOrders() + "（笔）");
				tv_my_today_commission.setText("¥" + teamDataPddDto.getTodayMyCommission() + "（元）");
				tv_my_yesterday_orders.setText(teamDataPddDto.getYestodayMyPayOrders() + "（笔）");
				tv_my_yesterday_commission.setText("¥" + teamDataPddDto.getYestodayMyCommission() + "（元）");
			}



		}
	};


}
