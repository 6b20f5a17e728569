/*
 * Shows a paged list of messages. onCreateView builds a MessageDto request with paramFlag "2", the
 * stored userId and page 1, then posts it. The reply lands in handlerMessageList, which replaces
 * the list and adapter. When the list asks for more, loadMore advances pageNo on the same
 * MessageDto and posts again, and handlerMore appends that reply. The request object, pageNo and
 * messageDtoList are shared across these steps, so onCreateView must run before loadMore.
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

public class MessageOrderFragment extends Fragment implements CustomListView.ILoadMoreListener {
    /**
     * The list the current adapter was given; handlerMore appends to it in place.
     */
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

        //页面初始化的时候userId
        SharedPreferences userInfoSP = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userInfoSP.getString("mobile", "");
        // Read from the "userInfo" preferences; when it is absent the default "" goes into the
        // request.
        String userId = userInfoSP.getString("userId", "");

        messageDto = new MessageDto();
        messageDto.setParamFlag("2");
        messageDto.setPageNo(pageNo);
        messageDto.setPageSize(pageSize);
        messageDto.setUserId(userId);

        HttpUtil.doJsonPost(handlerMessageList, "https://www.backend.example:443/getMessage", JSONObject.toJSONString(messageDto));

        return view;
    }

    @Override
    public void loadMore() {
        // pageNo moves ahead before any reply arrives, and nothing moves it back when the reply is
        // null or has a status other than 200.
        pageNo = pageNo + 1;

        messageDto.setPageNo(pageNo);
        HttpUtil.doJsonPost(handlerMore, "https://www.backend.example:443/getMessage", JSONObject.toJSONString(messageDto));
    }

    /**
     * A Handler made with the no-argument constructor delivers on the looper of the thread that
     * created this fragment. msg.obj carries the reply text, and a null text or a status other
     * than 200 leaves the list untouched.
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
                    // Clearing first also empties the old list object the previous adapter holds,
                    // before the field points at the freshly parsed list.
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
                    // Appends in place, so rows from earlier pages stay ahead of the new ones.
                    messageDtoList.addAll(jsonArray.toJavaList(MessageDto.class));

                    itemAdapter = new MessageItemAdapter(getActivity(), messageDtoList);
                    message_list.setAdapter(itemAdapter);
                    message_list.deferNotifyDataSetChanged();

                    message_list.loadComplete();

                    // After the adapter is replaced, this selects the last row of the previous
                    // page: with pageNo 2 and pageSize 20 that is (2-1)*20-1 = 19.
                    if (pageNo > 1) {
                        message_list.setSelection((pageNo -1) * pageSize - 1);
                    }
                }

            }
        }
    };
}
