/*
 * Shows an order screen with four store entries and routes each tap to a different action. Taobao
 * and 1688 taps start LogisticsWebActivity at once with a type extra, and a Pinduoduo tap only
 * shows a toast. A JD tap posts its type to a URL query endpoint, and handlerWebUrl receives the
 * reply and opens the returned url through the Kepler web view. order_type is shared state: each
 * click writes it, and the handler and the Kepler callback read it later, so the value at reply
 * time decides what opens. setTranslucentStatus runs on create and again each time the fragment is
 * shown.
 */
package com.calrivan.aff.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.auth.third.login.LoginService;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.LogisticsWebActivity;
import com.calrivan.aff.R;
import com.calrivan.aff.dto.WebUrlDto;
import com.calrivan.aff.util.HttpUtil;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogisticsFragment extends Fragment {
    private TabLayout tab_layout;
    private LinearLayout order_tb, order_jd, order_al, order_pdd, linear_supply;
    /**
     * Last url taken from a server reply. It starts empty and is overwritten only when the first
     * reply entry has flag 1.
     */
    private String url = "";
    private String currentUrl;
    private View view;
    private LinearLayout info;
    private String des;
    /**
     * JSON body for the JD request. getUrlData replaces it with a new object on every call, so the
     * body never holds a key from an earlier call.
     */
    private JSONObject params;
    private LoginService loginService;
    private List<WebUrlDto> webUrlDtoArrayList = new ArrayList<>();
    /**
     * Read when a reply or Kepler status arrives, not when the request is sent. Tapping JD and
     * then 1688 before the reply lands therefore sends the handler into its final else branch with
     * "al_order".
     */
    private String order_type;
    private WebView mWebView;
    @Override
    public void onHiddenChanged(boolean hidden) {
        // A fragment shown again by a transaction gets no new onCreateView, so the status bar
        // styling is reapplied here whenever hidden turns false.
        super.onHiddenChanged(hidden);
        if(!hidden){
            setTranslucentStatus();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent and returned, so the fragment manager attaches
        // it to the container.
        View view = inflater.inflate(R.layout.fragment_logistics,null);
        setTranslucentStatus();
        order_tb = (LinearLayout) view.findViewById(R.id.order_tb);
        order_jd = (LinearLayout) view.findViewById(R.id.order_jd);
        order_al= (LinearLayout) view.findViewById(R.id.order_al);
        order_pdd= (LinearLayout) view.findViewById(R.id.order_pdd);
        mWebView = (WebView) view.findViewById(R.id.webView);
        linear_supply = (LinearLayout)view.findViewById(R.id.linear_supply);
        // Only attaches click listeners; no request is sent until the JD entry is tapped.
        getUrlData();
        return view;
    }

    protected void setTranslucentStatus() {
        // API 19 alone gets the translucent flag, and API 21 and up get a fullscreen layout with a
        // transparent status bar; API 20 matches neither branch and is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT< Build.VERSION_CODES.KITKAT_WATCH){
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             // The light status bar flag only takes effect from API 23, so on 21 and 22 only the
             // fullscreen layout and the transparent colour apply.
             getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
             getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void getUrlData(){
        params = new JSONObject();
        order_tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            order_type = "tb_order";

                AlibcMyOrdersPage alibcMyOrdersPage = new AlibcMyOrdersPage(0, true);
                AlibcShowParams alibcShowParams = new AlibcShowParams();
                alibcShowParams.setOpenType(OpenType.Native);
                alibcShowParams.setClientType("taobao");
                alibcShowParams.setBackUrl("alisdk://");
                alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
                AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
                alibcTaokeParams.setExtraParams(new HashMap<String, String>());
                alibcTaokeParams.extraParams.put("taokeAppkey", "appisvcode");
                Map<String, String> exParams = new HashMap<>();
                // LogisticsWebActivity receives only the "tb_order" type extra from this click.
                Intent intent = new Intent(getActivity(), LogisticsWebActivity.class);
                intent.putExtra("type", order_type);
                startActivity(intent);
            }
        });
        order_jd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order_type = "jd_order";
                // The body sent is {"type":"jd_order"}, and this is the only click that issues a
                // request.
                params.put("type", order_type);
                // handlerWebUrl is passed so the reply comes back as a Message; handleMessage
                // reads msg.obj as the response string.
                HttpUtil.doJsonPost(handlerWebUrl, "https://www.shop.example:443/queryWebUrl/v200", params.toJSONString());
            }
        });
        order_al.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order_type = "al_order";
                // 1688 needs no server lookup and opens with "al_order" straight away.
                Intent intent = new Intent(getActivity(), LogisticsWebActivity.class);
                intent.putExtra("type", order_type);
                startActivity(intent);
            }
        });
        order_pdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order_type = "pdd_order";
                // Pinduoduo orders start no activity and no request here; the user only sees a
                // short toast.
                Toast.makeText(getContext(),"请移至拼多多App内查看",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initTabLayout() {
        List<String> listTabTitle = new ArrayList<>();
        listTabTitle.add("淘宝/天猫");
        listTabTitle.add("京东");
        listTabTitle.add("1688");
        listTabTitle.add("拼多多");

        for (int i = 0; i < listTabTitle.size(); i++) {
            TabLayout.Tab tab = tab_layout.newTab();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.circle_second_tab_item, null);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_title.setText(listTabTitle.get(i));
            // The first tab is styled as selected by hand because the listener is added after the
            // tabs, so it never reports that tab's initial selection.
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
                // Reselecting a tab rewires the four click listeners and replaces params with an
                // empty object.
                getUrlData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                // An unselected tab goes back to gray text on a transparent background, undoing
                // what onTabSelected set.
                tv_title.setTextColor(getResources().getColor(R.color.gray));
                tv_title.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Confirms every JavaScript alert without showing a dialog; returning true tells the WebView
     * the alert is already handled.
     */
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }
    }

    /**
     * The no-argument Handler binds to the creating thread's Looper. msg.obj must be a JSON string
     * whose "status" is 200 and whose "data" array holds at least one entry to open a page; only
     * the first entry is read.
     */
    Handler handlerWebUrl = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null obj, meaning no response string, ends handling with nothing opened.
            String result = (String) msg.obj;
            if (result != null) {
                JSONObject object = JSONObject.parseObject(result);
                // Any status other than 200 is ignored, and url and the list stay as they were.
                if (object.getIntValue("status") == 200) {
                    JSONArray array = JSONArray.parseArray(object.getString("data"));
                    // The field is then replaced by the parsed list, so it holds only the latest
                    // reply's entries.
                    webUrlDtoArrayList.clear();
                    webUrlDtoArrayList = array.toJavaList(WebUrlDto.class);

                    // An empty list or a flag other than 1 leaves url unchanged and opens nothing.
                    if (webUrlDtoArrayList.size() > 0 && webUrlDtoArrayList.get(0).getFlag() == 1) {
                        url = webUrlDtoArrayList.get(0).getUrl();
                        // For "jd_order" the url opens inside the Kepler web view, not in
                        // LogisticsWebActivity.
                        if("jd_order".equals(order_type)){
                            KeplerAttachParameter keplerAttachParameter = new KeplerAttachParameter();

                            OpenAppAction openAppAction = new OpenAppAction() {
                                @Override
                                public void onStatus(int i, String s) {
                                    // Only status 3 starts LogisticsWebActivity, carrying
                                    // order_type as read at callback time; every other status is
                                    // ignored.
                                    if (i == 3) {
                                        Intent intent = new Intent(getActivity(), LogisticsWebActivity.class);
                                        intent.putExtra("type", order_type);
                                        startActivity(intent);
                                    }
                                }
                            };

                            // Any exception from the Kepler call is printed and swallowed, so the
                            // tap ends with nothing opened and no message shown.
                            try {
                                KeplerApiManager.getWebViewService().openAppWebViewPage(getActivity(),
                                        url,
                                        keplerAttachParameter,
                                        openAppAction);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else if("tb_order".equals(order_type)){
                            HashMap<String, String> exParams = new HashMap<>();
                            // The intent carries only the type; the fetched url stays in the url
                            // field and is not passed on.
                            Intent intent = new Intent(getActivity(), LogisticsWebActivity.class);
                            intent.putExtra("type", order_type);
                            startActivity(intent);
                        }else {
                            // This branch is reached when order_type changed to "al_order" or
                            // "pdd_order" between the JD tap and the reply.
                            Intent intent = new Intent(getActivity(), LogisticsWebActivity.class);
                            intent.putExtra("type", order_type);
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    };
}
