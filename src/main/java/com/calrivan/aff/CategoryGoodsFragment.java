/*
 * Shows page after page of goods from a JSON POST endpoint whose address and base body the host
 * sets through setUrl and setParams before the view is created. onCreateView sends page 1, and
 * handlerTimeGoodsList turns the reply into a new list and adapter. An idle scroll that reaches
 * the last row calls loadMore, which raises pageNo and posts again. handlerMore then appends that
 * page or gives pageNo back. pageNo, params and timeGoodsDtoList are shared by these steps, and
 * isLoadingMore keeps a second load-more from starting while one is pending.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.CategoryGoodsRecyclerViewAdapter;
import com.calrivan.aff.dto.TimeGoodsDto;
import com.calrivan.aff.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class CategoryGoodsFragment extends Fragment {

    private String url;
    /**
     * Request body shared with the caller; the fragment overwrites its pageNo and pageSize keys
     * before each post, so it must be set before onCreateView runs.
     */
    private JSONObject params;
    private List<TimeGoodsDto> timeGoodsDtoList = new ArrayList<>();
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * True from loadMore until handlerMore receives any reply, whether it succeeds or not.
     */
    private boolean isLoadingMore;
    LinearLayoutManager linearLayoutManager;
    CategoryGoodsRecyclerViewAdapter adapter;
    private RecyclerView goods_list;

    public CategoryGoodsFragment() {
    }

    /**
     * @param url url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @param params 请求参数
     */
    public void setParams(JSONObject params) {
        this.params = params;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_goods, null);
        goods_list = view.findViewById(R.id.goods_list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        goods_list.setLayoutManager(linearLayoutManager);
        goods_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition(); // 当前可视区域最后一条item位置。
                        // Fires when the last visible row is the last item: with 20 items,
                        // position 19 >= 19. With no rows both sides are -1, so an idle scroll on
                        // an empty list also calls loadMore.
                        if (!isLoadingMore && lastVisibleItemPosition >= linearLayoutManager.getItemCount() - 1) {
                            loadMore();
                        }
                        break;
                }
            }

        });
        // Writes into the caller's params object, so that caller also sees pageNo and pageSize.
        // The first request of each new view asks for page 1 with 20 items.
        pageNo = 1;
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        HttpUtil.doJsonPost(handlerTimeGoodsList, url, params.toJSONString());
        return view;
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; msg.obj carries the reply as
     * a String, and null is handled as no reply.
     */
    Handler handlerTimeGoodsList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String response = (String) msg.obj;
            if (null != response) {
                JSONObject jsonObject = JSONObject.parseObject(response);
                int status = jsonObject.getIntValue("status");
                // Only status 200 updates the list; any other reply leaves the previous contents
                // and adapter in place.
                if (status == 200) {
                    JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("data"));

                    timeGoodsDtoList.clear();
                    // The parsed page replaces the list object rather than refilling it, and a new
                    // adapter is built around the new list each time a first page arrives.
                    timeGoodsDtoList = jsonArray.toJavaList(TimeGoodsDto.class);
                    adapter = new CategoryGoodsRecyclerViewAdapter(getActivity(), timeGoodsDtoList);
                    goods_list.setAdapter(adapter);
                }
            }
        }
    };

    /**
     * 加载更多
     */
    public void loadMore() {
        isLoadingMore = true;
        // pageNo advances when the request is sent, and handlerMore gives it back when the page
        // fails. The first load-more asks for page 2.
        this.pageNo += 1;
        params.put("pageNo", pageNo);
        HttpUtil.doJsonPost(handlerMore, url, params.toJSONString());

    }

    Handler handlerMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared before the reply is checked, so after a failure the next idle scroll can try
            // again.
            isLoadingMore = false;
            String response = (String) msg.obj;
            if (null != response) {
                JSONObject jsonObject = JSONObject.parseObject(response);
                int status = jsonObject.getIntValue("status");
                if (status == 200) {
                    JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("data"));
                    // Appends to timeGoodsDtoList, the list that was handed to the current
                    // adapter, then redraws all rows.
                    timeGoodsDtoList.addAll(jsonArray.toJavaList(TimeGoodsDto.class));
                    adapter.notifyDataSetChanged();
                } else {
                    // Failed page: pageNo drops back, e.g. from 3 to 2, so the next loadMore asks
                    // for page 3 again.
                    pageNo--;
                }
            } else {
                pageNo--;
            }
        }
    };
}
