/*
 * Shows a profit summary for one period: onCreateView reads a JSON string under "profitDto" and a
 * "time" string from the fragment arguments, turns the JSON into a ProfitDto, then calls initView.
 * initView binds the views, fills in the total, the personal card and the team section from that
 * ProfitDto, and registers this fragment as click listener on the order rows. onClick turns a
 * tapped row into an orderType key and opens MyOrTeamOrderActivity with that key and the same
 * time. profitDto and time must be set before initView runs and before any click, since both read
 * them.
 */
package com.calrivan.aff.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.MyOrTeamOrderActivity;
import com.calrivan.aff.R;
import com.calrivan.aff.dto.ProfitDto;

public class ProfitFragment extends Fragment implements View.OnClickListener {

    private LinearLayout  my_profit_card;
    private TextView tv_income;
    private TextView mytbProfit, mypddProfit, myjdProfit, myalProfit;
    private TextView tb_order_nums, pdd_order_nums, jd_order_nums, al_order_nums;
    private LinearLayout ll_this;
    private TextView tv_this;
    private LinearLayout ll_last;
    private TextView tv_last;
    private TextView tv_zhuan;
    private TextView teamtbProfit, teampddProfit, teamjdProfit, teamalProfit;
    private TextView team_tb_num, team_pdd_num, team_jd_num, team_al_num;

    private ImageView left;
    private TextView tv_yes;
    private LinearLayout ll_yes;
    private TextView tv_today;
    private LinearLayout ll_today;

    /**
     * Each platform row, personal and team alike, has two clickable layouts, the plain id and the
     * one ending in 2, and onClick maps both ids of a pair to the same orderType.
     */
    private LinearLayout ll_my_tb_order,ll_my_tb_order2;

    private LinearLayout ll_my_pdd_order,ll_my_pdd_order2;
    private LinearLayout ll_my_jd_order,ll_my_jd_order2;
    private LinearLayout ll_my_al_order,ll_my_al_order2;
    private LinearLayout ll_team_tb_order, ll_team_tb_order2,ll_team_pdd_order,ll_team_pdd_order2;
    private LinearLayout ll_team_jd_order,ll_team_jd_order2,ll_team_al_order,ll_team_al_order2;
    /**
     * Period value from the "time" argument, forwarded unchanged as the "time" extra on every
     * order-list launch; it is null if the argument was not supplied.
     */
    private String time;
    /**
     * Parsed profit data read by initView; set to a blank ProfitDto when the JSON text parses to
     * null.
     */
    private ProfitDto profitDto;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profit,null);
        // Both values come from the arguments Bundle, where a missing key gives null; the parse
        // below and the time extra both pass that null through.
        String data = getArguments().getString("profitDto");
        time = getArguments().getString("time");
        // When parseObject yields null, a default ProfitDto is used so initView can call its
        // getters without a null check; the view is inflated first, but initView runs only after
        // profitDto exists.
        JSONObject jsonObject = JSONObject.parseObject(data);
        if (jsonObject == null) {
            profitDto = new ProfitDto();
        } else {
            profitDto = jsonObject.toJavaObject(ProfitDto.class);
        }
        initView(view);
        return view;
    }

    /**
     * Looks up the views by id and attaches this fragment as click listener to all sixteen order
     * layouts (four platforms, two layouts each, for both the personal and the team rows). It then
     * copies the ProfitDto values into the text views.
     */
    void initView(View v) {
        my_profit_card = v.findViewById(R.id.my_profit_card);

        mytbProfit = v.findViewById(R.id.mytbProfit);
        mypddProfit = v.findViewById(R.id.mypddProfit);
        myjdProfit = v.findViewById(R.id.myjdProfit);
        myalProfit = v.findViewById(R.id.myalProfit);

        tb_order_nums = v.findViewById(R.id.tb_order_nums);
        pdd_order_nums = v.findViewById(R.id.pdd_order_nums);
        jd_order_nums = v.findViewById(R.id.jd_order_nums);
        al_order_nums = v.findViewById(R.id.al_order_nums);

        teamtbProfit = v.findViewById(R.id.teamtbProfit);
        teampddProfit = v.findViewById(R.id.teampddProfit);
        teamjdProfit = v.findViewById(R.id.teamjdProfit);
        teamalProfit = v.findViewById(R.id.teamalProfit);

        team_tb_num = v.findViewById(R.id.team_tb_num);
        team_pdd_num = v.findViewById(R.id.team_pdd_num);
        team_jd_num = v.findViewById(R.id.team_jd_num);
        team_al_num = v.findViewById(R.id.team_al_num);

        tv_income = v.findViewById(R.id.tv_income);

        ll_my_tb_order = v.findViewById(R.id.ll_my_tb_order);
        ll_my_tb_order.setOnClickListener(this);
        ll_my_tb_order2 = v.findViewById(R.id.ll_my_tb_order2);
        ll_my_tb_order2.setOnClickListener(this);

        ll_my_pdd_order = v.findViewById(R.id.ll_my_pdd_order);
        ll_my_pdd_order.setOnClickListener(this);
        ll_my_pdd_order2 = v.findViewById(R.id.ll_my_pdd_order2);
        ll_my_pdd_order2.setOnClickListener(this);

        ll_my_jd_order = v.findViewById(R.id.ll_my_jd_order);
        ll_my_jd_order.setOnClickListener(this);
        ll_my_jd_order2 = v.findViewById(R.id.ll_my_jd_order2);
        ll_my_jd_order2.setOnClickListener(this);

        ll_my_al_order = v.findViewById(R.id.ll_my_al_order);
        ll_my_al_order.setOnClickListener(this);
        ll_my_al_order2 = v.findViewById(R.id.ll_my_al_order2);
        ll_my_al_order2.setOnClickListener(this);

        ll_team_tb_order = v.findViewById(R.id.ll_team_tb_order);
        ll_team_tb_order.setOnClickListener(this);
        ll_team_tb_order2 = v.findViewById(R.id.ll_team_tb_order2);
        ll_team_tb_order2.setOnClickListener(this);

        ll_team_pdd_order = v.findViewById(R.id.ll_team_pdd_order);
        ll_team_pdd_order.setOnClickListener(this);
        ll_team_pdd_order2 = v.findViewById(R.id.ll_team_pdd_order2);
        ll_team_pdd_order2.setOnClickListener(this);

        ll_team_jd_order = v.findViewById(R.id.ll_team_jd_order);
        ll_team_jd_order.setOnClickListener(this);
        ll_team_jd_order2 = v.findViewById(R.id.ll_team_jd_order2);
        ll_team_jd_order2.setOnClickListener(this);

        ll_team_al_order = v.findViewById(R.id.ll_team_al_order);
        ll_team_al_order.setOnClickListener(this);
        ll_team_al_order2 = v.findViewById(R.id.ll_team_al_order2);
        ll_team_al_order2.setOnClickListener(this);

        // The total income text is shown whatever the personal-profit flag says.
        tv_income.setText(profitDto.getProfit());

        // Only isMyProfit decides the layout: when it is false the personal card is gone and its
        // text views keep their layout defaults, while the team figures below are filled in either
        // case.
        boolean myProfit = profitDto.isMyProfit();
        profitDto.isTeamProfit();

        // Hide the personal card when there is no personal profit
        if (!myProfit) {
            my_profit_card.setVisibility(View.GONE);
        } else {
            mytbProfit.setText(profitDto.getTbMyProfit());
            mypddProfit.setText(profitDto.getPddMyProfit());
            myjdProfit.setText(profitDto.getJdMyProfit());
            myalProfit.setText(profitDto.getAlMyProfit());

            // Concatenating with "" hands setText a String, so the value is shown as text; a bare
            // int would instead be taken as a string resource id. For example, an order count of 7
            // becomes "7".
            tb_order_nums.setText(""+profitDto.getTbMyOrders());
            pdd_order_nums.setText(""+profitDto.getPddMyOrders());
            jd_order_nums.setText(""+profitDto.getJdMyOrders());
            al_order_nums.setText(""+profitDto.getAlMyOrders());
        }

        // Team profits and counts are written unconditionally; a null profit string from a getter
        // leaves that TextView empty.
        teamtbProfit.setText(profitDto.getTbTeamProfit());
        teampddProfit.setText(profitDto.getPddTeamProfit());
        teamjdProfit.setText(profitDto.getJdTeamProfit());
        teamalProfit.setText(profitDto.getAlTeamProfit());

        team_tb_num.setText(""+profitDto.getTbTeamOrders());
        team_pdd_num.setText(""+profitDto.getPddTeamOrders());
        team_jd_num.setText(""+profitDto.getJdTeamOrders());
        team_al_num.setText(""+profitDto.getAlTeamOrders());
    }

    /**
     * Tests the clicked id against each row's pair of layouts in turn and builds the orderType
     * from scope plus platform, e.g. tapping ll_team_jd_order2 sends "teamJd" and ll_my_tb_order
     * sends "myTb". Ids outside these sixteen do nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_my_tb_order || view.getId() == R.id.ll_my_tb_order2) {
            Intent intent = new Intent(getContext(), MyOrTeamOrderActivity.class);
            intent.putExtra("orderType","myTb");
            // Every branch passes the same time value this fragment received.
            intent.putExtra("time",time);
            startActivity(intent);
        } else if (view.getId() == R.id.ll_my_pdd_order || view.getId() == R.id.ll_my_pdd_order2) {
            Intent intent = new Intent(getContext(), MyOrTeamOrderActivity.class);
            intent.putExtra("orderType","myPdd");
            intent.putExtra("time",time);
            startActivity(intent);
        } else if (view.getId() == R.id.ll_my_jd_order || view.getId() == R.id.ll_my_jd_order2) {
            Intent intent = new Intent(getContext(), MyOrTeamOrderActivity.class);
            intent.putExtra("orderType","myJd");
            intent.putExtra("time",time);
            startActivity(intent);
        } else if (view.getId() == R.id.ll_my_al_order || view.getId() == R.id.ll_my_al_order2) {
            Intent intent = new Intent(getContext(), MyOrTeamOrderActivity.class);
            intent.putExtra("orderType","myAl");
            intent.putExtra("time",time);
            startActivity(intent);
        } else if (view.getId() == R.id.ll_team_tb_order || view.getId() == R.id.ll_team_tb_order2) {
            Intent intent = new Intent(getContext(), MyOrTeamOrderActivity.class);
            intent.putExtra("orderType","teamTb");
            intent.putExtra("time",time);
            startActivity(intent);
        } else if (view.getId() == R.id.ll_team_pdd_order || view.getId() == R.id.ll_team_pdd_order2) {
            Intent intent = new Intent(getContext(), MyOrTeamOrderActivity.class);
            intent.putExtra("orderType","teamPdd");
            intent.putExtra("time",time);
            startActivity(intent);
        } else if (view.getId() == R.id.ll_team_jd_order || view.getId() == R.id.ll_team_jd_order2) {
            Intent intent = new Intent(getContext(), MyOrTeamOrderActivity.class);
            intent.putExtra("orderType","teamJd");
            intent.putExtra("time",time);
            startActivity(intent);
        } else if (view.getId() == R.id.ll_team_al_order || view.getId() == R.id.ll_team_al_order2) {
            Intent intent = new Intent(getContext(), MyOrTeamOrderActivity.class);
            intent.putExtra("orderType","teamAl");
            intent.putExtra("time",time);
            startActivity(intent);
        }
    }
}
