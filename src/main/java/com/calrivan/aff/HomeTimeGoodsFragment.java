/*
 * Shows the goods of one time-limited activity as a paged RecyclerView. The query arrives as JSON
 * in the fragment arguments and is parsed into a TimeGoodsParamsDto, and page 1 is posted when the
 * view is created. handlerTimeGoodsList builds a new adapter from that reply. Stopping a scroll on
 * the last item calls loadMore, which posts the next page to handlerMore. isLoadingMore keeps the
 * scroll listener from asking again while that page is pending, and pageNo steps back when the
 * page fails.
 */
package com.calrivan.aff;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.TimeGoodsRecyclerViewAdapter;
import com.calrivan.aff.dto.TimeGoodsDto;
import com.calrivan.aff.dto.TimeGoodsParamsDto;
import com.calrivan.aff.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeTimeGoodsFragment extends Fragment {


    private RecyclerView time_goods_list;
    private List<TimeGoodsDto>  timeGoodsDtoList = new ArrayList<TimeGoodsDto>();
    private String url = "https://www.shop.example:443/getTimeActivityGoods";
    private TimeGoodsParamsDto paramsDto = new TimeGoodsParamsDto();
    LinearLayoutManager linearLayoutManager;
    TimeGoodsRecyclerViewAdapter adapter;

    private int pageNo = 1;
    private int pageSize = 20;
    private boolean isLoadingMore;
    private boolean started;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_time_goods, null);

        // Arguments must be set with a "params" JSON string and a "started" flag; if
        // getArguments() returned null, this line would throw.
        String paramsJson = getArguments().getString("params");
        started = getArguments().getBoolean("started");

        // Replaces the DTO from the field initializer, which is why the page fields are set below,
        // after parsing.
        paramsDto = JSON.parseObject(paramsJson, TimeGoodsParamsDto.class);

        time_goods_list = (RecyclerView)view.findViewById(R.id.time_goods_list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        time_goods_list.setLayoutManager(linearLayoutManager);

        time_goods_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                // Checked only when scrolling stops. For example, with 20 items the last index is
                // 19; once item 19 is visible, 19 >= 20 - 1 holds and the next page is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();

                    // 判断是否滚动到底部
                    if (!isLoadingMore&&lastItemPosition >= linearLayoutManager.getItemCount() - 1) {
                        //加载更多功能的代码
                        loadMore();
                    }
                }

            }
        });

        // Every newly created view starts over at page 1, even if the fragment had paged further
        // before.
        pageNo = 1;
        paramsDto.setPageNo(pageNo);
        paramsDto.setPageSize(pageSize);

        HttpUtil.doJsonPost(handlerTimeGoodsList, url, JSONObject.toJSONString(paramsDto));

        return view;
    }

    /**
     * Handles the first-page reply. Status 200 builds a new list and a new adapter that carries
     * the started flag; a null reply or any other status leaves the list as it was.
     */
    Handler handlerTimeGoodsList = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String respData = (String)msg.obj;
            if(null != respData) {
                JSONObject jsonObject = JSONObject.parseObject(respData);
                int status = jsonObject.getIntValue("status");
                if (status == 200) {
                    String data = jsonObject.getString("data");
                    JSONArray jsonArray = JSONArray.parseArray(data);
                    timeGoodsDtoList.clear();
                    timeGoodsDtoList = jsonArray.toJavaList(TimeGoodsDto.class);
                    adapter = new TimeGoodsRecyclerViewAdapter(getActivity(), timeGoodsDtoList);
                    adapter.setStarted(started);
                    time_goods_list.setAdapter(adapter);
                }
            }

        }
    };

    /*
    加载更多
     */
    public void loadMore(){
        // Set before the request, so scrolls that stop at the bottom in the meantime do not send
        // another request.
        isLoadingMore = true;
        pageNo++;
        paramsDto.setPageNo(pageNo);
        HttpUtil.doJsonPost(handlerMore, url, JSONObject.toJSONString(paramsDto));
    }

    Handler handlerMore = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Cleared on every response, including null or failed ones, so the next scroll to the
            // bottom can ask again. A failed page is given back, so that page is asked for again.
            isLoadingMore = false;
            String respData = (String)msg.obj;
            if(null != respData) {
                JSONObject jsonObject = JSONObject.parseObject(respData);
                int status = jsonObject.getIntValue("status");
                if (status == 200) {
                    String data = jsonObject.getString("data");
                    JSONArray jsonArray = JSONArray.parseArray(data);
                    //加载到List，刷新RecyclerView
                    timeGoodsDtoList.addAll(jsonArray.toJavaList(TimeGoodsDto.class));
                    // Notifies the adapter built in handlerTimeGoodsList, which was given this
                    // same list object.
                    adapter.notifyDataSetChanged();
                } else {
                    pageNo--;
                }
            } else {
                pageNo--;
            }

        }
    };
}
