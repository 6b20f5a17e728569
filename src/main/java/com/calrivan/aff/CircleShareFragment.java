/*
 * Shows a paged list of shares for one first-level circle, optionally narrowed by a second-level
 * circle chosen from tabs. Both title objects arrive as JSON strings in the fragment arguments and
 * are parsed in onCreateView, which builds the tabs and requests page 1. getData resets paging and
 * keeps its request body in params; loadMore reuses params with the next page number once the list
 * is scrolled to its last item. handlerCircleShareList replaces the list and adapter with page 1,
 * while handlerMore appends later pages and sets isAllLoad when a page comes back empty.
 */
package com.calrivan.aff;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.CircleShareRecyclerViewAdapter;
import com.calrivan.aff.dto.CircleFirstTitleDto;
import com.calrivan.aff.dto.CircleSecondTitleDto;
import com.calrivan.aff.dto.CircleShareDto;
import com.calrivan.aff.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class CircleShareFragment extends Fragment {
    private CircleFirstTitleDto circleFirstTitleDto;
    /**
     * Replaced by the parsed argument in onCreateView and may become null there, which is why
     * initTabLayout and getData both check for null.
     */
    private List<CircleSecondTitleDto> circleSecondTitleDtoList = new ArrayList<>();
    private TabLayout tab_layout;
    private View divider;
    private RecyclerView circle_share_list;
    private List<CircleShareDto> circleShareDtoList = new ArrayList<>();
    private CircleShareRecyclerViewAdapter adapter;
    private String url = "https://www.app-server.example:443/queryAllShareByCircleId/v200";
    /**
     * Set while a next-page request is pending, so further idle scroll events do not start a
     * second loadMore; cleared when handlerMore runs.
     */
    private boolean isLoadingMore;
    /**
     * Set once a later page comes back empty; getData resets it so a newly selected tab can page
     * again.
     */
    private boolean isAllLoad;
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Body of the last getData request; loadMore changes only its pageNo, so later pages keep the
     * circle ids of the selected tab.
     */
    private JSONObject params;
    private String flag = "";
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout no_content_ground;
    private String userId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle_share, null);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", "");
        // Expects arguments holding "firstTitleDto" and "secondTitleDtoList" as JSON strings.
        String firstTitleDtoJson = getArguments().getString("firstTitleDto");
        String secondTitleDtoListJson = getArguments().getString("secondTitleDtoList");
        circleFirstTitleDto = JSON.parseObject(firstTitleDtoJson, CircleFirstTitleDto.class);
        circleSecondTitleDtoList = JSON.parseArray(secondTitleDtoListJson, CircleSecondTitleDto.class);
        no_content_ground = view.findViewById(R.id.no_content_ground);
        tab_layout = (TabLayout) view.findViewById(R.id.tab_layout);
        divider = view.findViewById(R.id.divider);
        // Must run before getData, because getData reads the selected tab position to pick
        // circleSecondId.
        initTabLayout();
        circle_share_list = (RecyclerView) view.findViewById(R.id.circle_share_list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        circle_share_list.setLayoutManager(linearLayoutManager);
        circle_share_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//加载更多
                    // The next page is requested only when scrolling stops with the last item
                    // visible (with 20 items, position 19), no request is pending and the end has
                    // not been reached.
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!isLoadingMore && !isAllLoad) {
                        if (lastVisibleItem >= linearLayoutManager.getItemCount() - 1) {
                            loadMore();
                        }
                    }
                }
            }
        });
        getData();
        return view;
    }

    private void initTabLayout() {
        // With no second-level circles the tab strip is hidden and the divider shown instead;
        // getData then sends only circleFirstId.
        if (circleSecondTitleDtoList == null || circleSecondTitleDtoList.size() == 0) {
            tab_layout.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < circleSecondTitleDtoList.size(); i = i + 1) {
                TabLayout.Tab tab = tab_layout.newTab();
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.circle_second_tab_item, null);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_title.setText(circleSecondTitleDtoList.get(i).getCircleName());
                // The listener is added only after all tabs exist, so the first tab's initial
                // selection never reaches onTabSelected and is styled here instead.
                if (i == 0) {
                    tv_title.setTextColor(Color.WHITE);
                    tv_title.setBackgroundResource(R.drawable.message_type_selected);
                }
                tab.setCustomView(view);
                tab_layout.addTab(tab);
            }
            tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    View view = tab.getCustomView();
                    TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                    tv_title.setTextColor(Color.WHITE);
                    tv_title.setBackgroundResource(R.drawable.message_type_selected);
                    // Switching tabs restarts at page 1 for the newly selected second-level
                    // circle.
                    getData();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    View view = tab.getCustomView();
                    TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                    tv_title.setTextColor(getResources().getColor(R.color.gray));
                    tv_title.setBackgroundColor(Color.TRANSPARENT);
                }

                // Reselecting the current tab does not reload.
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    private void getData() {
            // Resetting pageNo and isAllLoad lets a fresh list page again from the start.
            pageNo = 1;
            isAllLoad = false;
            params = new JSONObject();
            params.put("circleFirstId", circleFirstTitleDto.getCircleFirstId());
            if (circleSecondTitleDtoList != null && circleSecondTitleDtoList.size() > 0) {
                // Tabs were added in list order, so the selected tab position indexes
                // circleSecondTitleDtoList directly.
                CircleSecondTitleDto circleSecondTitleDto = circleSecondTitleDtoList.get(tab_layout.getSelectedTabPosition());
                params.put("circleSecondId", circleSecondTitleDto.getCircleSecondId());
            }
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);
            HttpUtil.doJsonPost(handlerCircleShareList, url, params.toJSONString());
    }

    /**
     * Page 1 replaces the whole list and adapter. A null or non-200 response leaves the current
     * list on screen, and a reply after the page was left is dropped.
     */
    Handler handlerCircleShareList = new Handler() {
        public void handleMessage(Message msg) {
            String responseResult = (String) msg.obj;
            if(responseResult!=null && isAdded()){
                JSONObject jsonObject = JSONObject.parseObject(responseResult);
                if (jsonObject.getIntValue("status") == 200) {
                    no_content_ground.setVisibility(View.GONE);
                    JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("data"));
                    circleShareDtoList.clear();
                    // A new list object replaces the old one; the adapter built next holds this
                    // list, which handlerMore later appends to.
                    circleShareDtoList = jsonArray.toJavaList(CircleShareDto.class);
                    adapter = new CircleShareRecyclerViewAdapter(getActivity(), circleShareDtoList, userId);
                    circle_share_list.setAdapter(adapter);
                    // An empty first page sets an empty adapter and shows the no-content view.
                    if (jsonArray.size() == 0) {
                        no_content_ground.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
    };
    public void loadMore() {
            isLoadingMore = true;
            // pageNo advances before the request is sent, e.g. from 1 to 2 on the first call after
            // getData.
            pageNo = pageNo + 1;
            // params is null only if getData has not run, in which case the request carries pageNo
            // alone.
            if (params == null) {
                params = new JSONObject();
            }
            params.put("pageNo", pageNo);
            HttpUtil.doJsonPost(handlerMore, url, params.toJSONString());
    }
    Handler handlerMore = new Handler() {
        public void handleMessage(Message msg) {
            // Cleared on every reply, null or not, so the next idle scroll can request again.
            isLoadingMore = false;
            String responseResult = (String) msg.obj;
            if(responseResult!=null){
                JSONObject jsonObject = JSONObject.parseObject(responseResult);
                JSONArray jsonArray = null;
                if (jsonObject.getIntValue("status") == 200) {
                    jsonArray = JSONArray.parseArray(jsonObject.getString("data"));
                    // An empty or missing data array marks the end; no further pages are requested
                    // until getData resets the flag.
                    if (jsonArray == null || jsonArray.size() == 0) {
                        isAllLoad = true;
                    } else {
                        circleShareDtoList.addAll(jsonArray.toJavaList(CircleShareDto.class));
                        // The adapter holds circleShareDtoList itself, so appending to it and
                        // notifying shows the new rows.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };
}
