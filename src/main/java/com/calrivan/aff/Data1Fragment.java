/*
 * Shows a user's team sales and commission figures on a support-library Fragment. onCreateView
 * reads mobile, level and userId from the "userInfo" preferences, binds the views through
 * initView, then posts the mobile number as JSON with HttpUtil.doJsonPost, handing over
 * handlerTeamData, whose Message obj is read as the response string. The handler parses that reply
 * into a TeamDataAliDto and fills the month, today and yesterday rows. The level value read at
 * start shapes both steps: "1" or "-1" hides the personal block and fills the top rows from the
 * plain fields, and any other value fills them from the team fields and also fills the personal
 * block.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.dto.TeamDataAliDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.util.HttpUtil;

import java.text.DecimalFormat;

public class Data1Fragment extends Fragment {
    /**
     * Log tag shared by every log call in this class.
     */
    public static final String TAG = "sfy";

    /**
     * Filled only by handlerTeamData. The month titles come in start/end pairs, one pair for each
     * of the four month slots.
     */
    private TextView tv_income,tv_order,firstStartMonthTitle,firstEndMonthTitle,secondStartMonthTitle,secondEndMonthTitle,
            thirdStartMonthTitle,thirdEndMonthTitle,fourthStartMonthTitle,fourthEndMonthTitle,tv_first_month,tv_second_month,
            tv_third_month,tv_fourth_month,tv_today_orders,tv_today_commission,tv_yesterday_orders,tv_yesterday_commission,
            tv_my_order_title,tv_my_today_orders,tv_my_today_commission,tv_my_yesterday_orders,tv_my_yesterday_commission,
            tv_order_title;
    private ProgressBar pb_first_month,pb_second_month,pb_third_month,pb_fourth_month,pb_today_orders,pb_today_commission,
            pb_yesterday_orders,pb_yesterday_commission,pb_my_today_orders,pb_my_today_commission,pb_my_yesterday_orders,
            pb_my_yesterday_commission;

    /**
     * Wired in initView: three of these open other screens on click, and my_order wraps the
     * personal rows that are hidden for levels "1" and "-1".
     */
    private LinearLayout personalTitleBack3,ll_my_title_watch_all,my_order,incomeLayout;

    private UserDto userDto;

    /**
     * Read once per onCreateView and empty when the preference key is missing. level picks the
     * display branch, and userId is passed to the order list screens.
     */
    private String mobile,level,userId;

    /**
     * Pattern gives at least one integer digit and exactly two decimals, e.g. 5 formats as "5.00"
     * and 0.5 as "0.50".
     */
    public static final DecimalFormat df = new DecimalFormat("######0.00");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "Data1Fragment on create view ... ");

        // With a null root, the layout's own root layout_ attributes have no parent to build
        // LayoutParams against.
        View view = inflater.inflate(R.layout.data1_layout, null);

        // Preferences must be read before initView, because initView checks level to decide
        // whether my_order is shown.
        SharedPreferences sharedPreferences =getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        mobile = sharedPreferences.getString("mobile", "");
        level = sharedPreferences.getString("level", "");
        userId = (sharedPreferences.getString("userId", ""));

        initView(view);

        // Only the mobile field is set on the request body, and fastjson serializes the DTO to the
        // JSON string sent.
        userDto = new UserDto();
        userDto.setMobile(mobile);
        HttpUtil.doJsonPost(handlerTeamData, "https://api.example:443/query1688TeamData/v200", JSONObject.toJSONString(userDto));

        return view;
    }

    private void initView(View view) {

        incomeLayout = (LinearLayout) view.findViewById(R.id.incomeLayout);
        // Opens the earnings detail screen with flag "1".
        incomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //我的收益
                Intent intent = new Intent(getActivity(), EarningDetailsActivity.class);
                intent.putExtra("flag", "1");
                startActivity(intent);
            }
        });
        tv_income = (TextView) view.findViewById(R.id.tv_income);
        tv_order = (TextView) view.findViewById(R.id.tv_order);
        firstStartMonthTitle = (TextView) view.findViewById(R.id.firstStartMonthTitle);
        firstEndMonthTitle = (TextView) view.findViewById(R.id.firstEndMonthTitle);
        secondStartMonthTitle = (TextView) view.findViewById(R.id.secondStartMonthTitle);
        secondEndMonthTitle = (TextView) view.findViewById(R.id.secondEndMonthTitle);
        thirdStartMonthTitle = (TextView) view.findViewById(R.id.thirdStartMonthTitle);
        thirdEndMonthTitle = (TextView) view.findViewById(R.id.thirdEndMonthTitle);
        fourthStartMonthTitle = (TextView) view.findViewById(R.id.fourthStartMonthTitle);
        fourthEndMonthTitle = (TextView) view.findViewById(R.id.fourthEndMonthTitle);

        pb_first_month = (ProgressBar) view.findViewById(R.id.pb_first_month);
        pb_second_month = (ProgressBar) view.findViewById(R.id.pb_second_month);
        pb_third_month = (ProgressBar) view.findViewById(R.id.pb_third_month);
        pb_fourth_month = (ProgressBar) view.findViewById(R.id.pb_fourth_month);
        tv_first_month = (TextView) view.findViewById(R.id.tv_first_month);
        tv_second_month = (TextView) view.findViewById(R.id.tv_second_month);
        tv_third_month = (TextView) view.findViewById(R.id.tv_third_month);
        tv_fourth_month = (TextView) view.findViewById(R.id.tv_fourth_month);
        pb_today_orders = (ProgressBar) view.findViewById(R.id.pb_today_orders);
        pb_today_commission = (ProgressBar) view.findViewById(R.id.pb_today_commission);
        pb_yesterday_orders = (ProgressBar) view.findViewById(R.id.pb_yesterday_orders);
        pb_yesterday_commission = (ProgressBar) view.findViewById(R.id.pb_yesterday_commission);
        tv_today_orders = (TextView) view.findViewById(R.id.tv_today_orders);
        tv_today_commission = (TextView) view.findViewById(R.id.tv_today_commission);
        tv_yesterday_orders = (TextView) view.findViewById(R.id.tv_yesterday_orders);
        tv_yesterday_commission = (TextView) view.findViewById(R.id.tv_yesterday_commission);

        my_order = (LinearLayout) view.findViewById(R.id.my_order);
        // An empty level (key absent) matches neither value, so the personal block stays visible
        // in that case.
        if("1".equals(level) || "-1".equals(level)){
            my_order.setVisibility(View.GONE);
        }
        tv_my_order_title = (TextView) view.findViewById(R.id.tv_my_order_title);
        pb_my_today_orders = (ProgressBar) view.findViewById(R.id.pb_my_today_orders);
        pb_my_today_commission = (ProgressBar) view.findViewById(R.id.pb_my_today_commission);
        pb_my_yesterday_orders = (ProgressBar) view.findViewById(R.id.pb_my_yesterday_orders);
        pb_my_yesterday_commission = (ProgressBar) view.findViewById(R.id.pb_my_yesterday_commission);
        tv_my_today_orders = (TextView) view.findViewById(R.id.tv_my_today_orders);
        tv_my_today_commission = (TextView) view.findViewById(R.id.tv_my_today_commission);
        tv_my_yesterday_orders = (TextView) view.findViewById(R.id.tv_my_yesterday_orders);
        tv_my_yesterday_commission = (TextView) view.findViewById(R.id.tv_my_yesterday_commission);

        tv_order_title = (TextView) view.findViewById(R.id.tv_order_title);

        personalTitleBack3 = (LinearLayout) view.findViewById(R.id.personalTitleBack3);
        // Opens the order list with orderType "team" and the stored userId.
        personalTitleBack3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到团队订单页面
                Intent intent = new Intent(getActivity(), OrderListActivity.class);
                intent.putExtra("orderType", "team");
                intent.putExtra("userId", userId);
                intent.putExtra("flag", "1");
                startActivity(intent);
            }
        });

        ll_my_title_watch_all = (LinearLayout) view.findViewById(R.id.ll_my_title_watch_all);
        // Same screen as the team list but with orderType "my"; the rest of the extras match.
        ll_my_title_watch_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到我的订单页面
                Intent intent = new Intent(getActivity(), OrderListActivity.class);
                intent.putExtra("orderType", "my");
                intent.putExtra("userId", userId);
                intent.putExtra("flag", "1");
                startActivity(intent);
            }
        });

    }


    /**
     * Built by a field initializer with the no-argument constructor, so it is bound to the Looper
     * of the thread that constructs the fragment, and handleMessage runs there where touching the
     * views is allowed.
     */
    Handler handlerTeamData = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null reply returns at once, leaving every view with its layout defaults.
            String response = (String) msg.obj;
            if (response == null) {
                return;
            }
            JSONObject responseJsonObject = JSONObject.parseObject(response);
            // getIntValue yields 0 when "status" is missing, so a reply without it also fails the
            // 200 check and nothing is shown.
            int status = responseJsonObject.getIntValue("status");
            if (status != 200) {
                return;
            }
            JSONObject dtoJsonObject = responseJsonObject.getJSONObject("data");
            if (dtoJsonObject == null) {
                return;
            }

            // fastjson maps the "data" object's keys onto TeamDataAliDto properties by name.
            TeamDataAliDto teamDataDto = dtoJsonObject.toJavaObject(TeamDataAliDto.class);
            tv_income.setText(teamDataDto.getTotalPayment()+"元");
            tv_order.setText(teamDataDto.getTotalOrders()+"单");

            firstStartMonthTitle.setText(teamDataDto.getFirstMonthBegin()+"月份/");
            // Settlement falls on the 15th, matching the other slots' "月15日结算" text. For example
            // firstDay 9 gives 15-9 = 6 and shows "6天后结算", while firstDay 15 or later shows "已结算".
            if (teamDataDto.getFirstDay()<15){
                int daysLeft = 15-teamDataDto.getFirstDay();
                firstEndMonthTitle.setText(daysLeft+"天后结算");
            }else{
                firstEndMonthTitle.setText("已结算");
            }

            secondStartMonthTitle.setText(teamDataDto.getSecondMonthBegin()+"月份/");
            secondEndMonthTitle.setText(teamDataDto.getSecondMonthEnd()+"月15日结算");

            thirdStartMonthTitle.setText(teamDataDto.getThirdMonthBegin()+"月份/");
            thirdEndMonthTitle.setText(teamDataDto.getThirdMonthEnd()+"月15日结算");

            fourthStartMonthTitle.setText(teamDataDto.getForthMonthBegin()+"月份/");
            fourthEndMonthTitle.setText(teamDataDto.getForthMonthEnd()+"月15日结算");

            // Each Pro value is a fraction scaled to the ProgressBar's default range of 0 to 100.
            // The int cast truncates, so 0.456 becomes 45.
            pb_first_month.setProgress((int) (teamDataDto.getFirstMonthPro()*100));
            pb_second_month.setProgress((int) (teamDataDto.getSecondMonthPro()*100));
            pb_third_month.setProgress((int) (teamDataDto.getThirdMonthPro()*100));
            pb_fourth_month.setProgress((int) (teamDataDto.getForthMonthPro()*100));

            // Amount strings are appended as the DTO holds them; df is not applied here.
            tv_first_month.setText("预估收入¥"+teamDataDto.getFirstMonthAmountS());
            tv_second_month.setText("预估收入¥"+teamDataDto.getSecondMonthAmountS());
            tv_third_month.setText("预估收入¥"+teamDataDto.getThirdMonthAmountS());
            tv_fourth_month.setText("预估收入¥"+teamDataDto.getForthMonthAmountS());

            // Same level test as in initView, so the personal rows are written only when my_order
            // is visible. Order and commission bars in one row share a single Pro value.
            if ("-1".equals(level) || "1".equals(level)) {
                pb_today_orders.setProgress((int) (teamDataDto.getTodayPro()*100));
                pb_today_commission.setProgress((int) (teamDataDto.getTodayPro()*100));
                pb_yesterday_orders.setProgress((int) (teamDataDto.getYestodayPro()*100));
                pb_yesterday_commission.setProgress((int) (teamDataDto.getYestodayPro()*100));

                tv_today_orders.setText(teamDataDto.getTodayPayOrders()+"（笔）");
                tv_today_commission.setText("¥"+teamDataDto.getTodayCommission()+"（元）");
                tv_yesterday_orders.setText(teamDataDto.getYestodayPayOrders()+"（笔）");
                tv_yesterday_commission.setText("¥"+teamDataDto.getYestodayCommission()+"（元）");
            }else {
                // For other levels the top rows show team figures rather than the plain
                // today/yesterday fields.
                pb_today_orders.setProgress((int) (teamDataDto.getTodayTeamPro()*100));
                pb_today_commission.setProgress((int) (teamDataDto.getTodayTeamPro()*100));
                pb_yesterday_orders.setProgress((int) (teamDataDto.getYestodayTeamPro()*100));
                pb_yesterday_commission.setProgress((int) (teamDataDto.getYestodayTeamPro()*100));

                tv_today_orders.setText(teamDataDto.getTodayTeamPayOrders()+"（笔）");
                tv_today_commission.setText("¥"+teamDataDto.getTodayTeamCommission()+"（元）");
                tv_yesterday_orders.setText(teamDataDto.getYestodayTeamPayOrders()+"（笔）");
                tv_yesterday_commission.setText("¥"+teamDataDto.getYestodayTeamCommission()+"（元）");

                // Personal figures go into the my_order block.
                pb_my_today_orders.setProgress((int) (teamDataDto.getTodayMyPro()*100));
                pb_my_today_commission.setProgress((int) (teamDataDto.getTodayMyPro()*100));
                pb_my_yesterday_orders.setProgress((int) (teamDataDto.getYestodayMyPro()*100));
                pb_my_yesterday_commission.setProgress((int) (teamDataDto.getYestodayMyPro()*100));

                tv_my_today_orders.setText(teamDataDto.getTodayMyPayOrders()+"（笔）");
                tv_my_today_commission.setText("¥"+teamDataDto.getTodayMyCommission()+"（元）");
                tv_my_yesterday_orders.setText(teamDataDto.getYestodayMyPayOrders()+"（笔）");
                tv_my_yesterday_commission.setText("¥"+teamDataDto.getYestodayMyCommission()+"（元）");
            }
        }
    };

    /**
     * This and the lifecycle overrides below only call super and log. None of them reloads data,
     * so the request runs only when onCreateView builds a view.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Data1Fragment onCreate ... ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "Data1Fragment onResume ... ");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "Data1Fragment setUserVisibleHint ... isVisibleToUser=" + isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "Data1Fragment onPause ... ");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "Data1Fragment onStart ... ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "Data1Fragment onStop ... ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Data1Fragment onDestroy ... ");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "Data1Fragment onHiddenChanged ... hidden=" + hidden);
    }

}
