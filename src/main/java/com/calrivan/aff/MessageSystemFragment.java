/*
 * Shows a paged message list the same way as the order list, but the request has paramFlag "1" and
 * no user id. onCreateView posts page 1 to getMessage, and handlerMessageList replaces the list
 * with the reply. loadMore bumps pageNo on the same request, and handlerMore appends the next
 * page. messageDto and pageNo are set up in onCreateView and reused by loadMore, so loadMore
 * depends on onCreateView having run.
 */
package com.calrivan.aff;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.MessageItemAdapter;
import com.calrivan.aff.component.CustomListView;
import com.calrivan.aff.dto.MessageDto;
import com.calrivan.aff.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageSystemFragment extends Fragment implements CustomListView.ILoadMoreListener {
    private List<MessageDto> messageDtoList = new ArrayList<>();
    private MessageItemAdapter itemAdapter;

    private CustomListView message_list;
    private MessageDto messageDto;

    private int pageNo = 1;
    private int pageSize = 20;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_system, null);
        message_list = (CustomListView) view.findViewById(R.id.message_list);
        message_list.setLoadMoreListener(this);

        SharedPreferences userInfoSP = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userInfoSP.getString("mobile", "");

        // The request carries only paramFlag and paging values; the userInfo preferences are
        // opened, but nothing from them is put into it.
        messageDto = new MessageDto();
        messageDto.setParamFlag("1");
        messageDto.setPageNo(pageNo);
        messageDto.setPageSize(pageSize);

        HttpUtil.doJsonPost(handlerMessageList, "https://www.backend.example:443/getMessage", JSONObject.toJSONString(messageDto));

        return view;
    }

    @Override
    public void loadMore() {
        // pageNo moves ahead before the reply arrives and is not moved back when the reply is null
        // or has a status other than 200.
        pageNo = pageNo + 1;

        messageDto.setPageNo(pageNo);
        HttpUtil.doJsonPost(handlerMore, "https://www.backend.example:443/getMessage", JSONObject.toJSONString(messageDto));
    }

    /**
     * Handlers built with the no-argument constructor deliver on the looper of the thread that
     * created this fragment; msg.obj carries the reply text.
     */
    Handler handlerMessageList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                //解析数据
                JSONObject jsonObject = JSONObject.parseObject(result);
                int status = jsonObject.getIntValue("status");
                if (status == 200) {
                    JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("data"));
                    // clear empties the list object still held by the previous adapter; the field
                    // then points at the newly parsed list.
                    messageDtoList.clear();
                    messageDtoList = jsonArray.toJavaList(MessageDto.class);

                    itemAdapter = new MessageItemAdapter(getActivity(), messageDtoList);
                    message_list.setAdapter(itemAdapter);
                    message_list.deferNotifyDataSetChanged();

                    message_list.loadComplete();
                }
            }
        }
    };

    Handler handlerMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                //解析数据
                JSONObject jsonObject = JSONObject.parseObject(result);
                int status = jsonObject.getIntValue("status");
                if (status == 200) {
                    JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("data"));
                    // Pages build up in the one list, so page 3 lands after pages 1 and 2.
                    messageDtoList.addAll(jsonArray.toJavaList(MessageDto.class));

                    itemAdapter = new MessageItemAdapter(getActivity(), messageDtoList);
                    message_list.setAdapter(itemAdapter);
                    message_list.deferNotifyDataSetChanged();

                    message_list.loadComplete();
                    // With pageNo 3 and pageSize 20, row (3-1)*20-1 = 39, the last row of page 2,
                    // is selected after the adapter is replaced, which keeps that row in view.
                    if (pageNo > 1) {
                        message_list.setSelection((pageNo -1) * pageSize - 1);
                    }
                }

            }
        }
    };
}
