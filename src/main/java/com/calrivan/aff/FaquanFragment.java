/*
 * Fills a collapsible header above a tabbed pager of share pages from a single JSON post. getData
 * posts an empty body, and handlerData sets the header image, title and title colour. It also
 * builds one CircleShareFragment per first-level title, passing that title and its second-level
 * titles as JSON strings. The load runs on the first onStart and on pull-to-refresh; the header's
 * collapse offset decides whether pulling is allowed. A one-shot tab request held in MyApplication
 * opens tab 1 or 2, either when the tabs are built or when the fragment is shown again. A two-page
 * first-use guide is built and shown each time the view is created.
 */
package com.calrivan.aff;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.RelativeGuide;
import com.calrivan.aff.adapter.CirclePagerAdapter;
import com.calrivan.aff.dto.CircleDto;
import com.calrivan.aff.dto.CircleFirstTitleDto;
import com.calrivan.aff.util.BitmapUtil;
import com.calrivan.aff.util.HttpUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class FaquanFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private final static String TAG="FaquanFragment";
    /**
     * Endpoint that returns the header settings and the full title list.
     */
    private String url = "https://api.shop-service.example:443/queryAllCircleTitle/v200";
    private AppBarLayout app_bar;
    private CollapsingToolbarLayout collapsing_toolbar;
    private Toolbar toolbar;
    private SimpleDraweeView iv_top_bg;
    private TextView tv_top_title;
    private TabLayout tab_layout;
    private ViewPager view_pager;
    private SwipeRefreshLayout mSwipeLayout;
    private View view;
    private Controller guideController;
    private CircleDto circleDto;
    private List<CircleFirstTitleDto> circleFirstTitleDtoList;
    /**
     * True until the first load is sent; getData clears it, so later onStart calls do not reload
     * and only a pull does.
     */
    private boolean refreshIfNecessity=true;
    private String flag = "0";

    @Override
    public void onStart() {
        super.onStart();
        if(refreshIfNecessity){
            getData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            //相当于Fragment的onPause
            JCVideoPlayer.releaseAllVideos();
        } else {
            //相当于Fragment的onResume
            setTranslucentStatus();
            // This is a one-shot request to open a given tab. It is cleared after use so it
            // applies once. Until the tabs exist it is kept for handlerData to apply.
            if("newHand".equals(MyApplication.myNewHandOrDiTui) && tab_layout.getTabAt(2) != null){
                tab_layout.getTabAt(2).select();
                MyApplication.myNewHandOrDiTui="";
            }else if("diTui".equals(MyApplication.myNewHandOrDiTui) && tab_layout.getTabAt(1) != null){
                tab_layout.getTabAt(1).select();
                MyApplication.myNewHandOrDiTui="";
            }
        }
    }

    void getData(){
        // Cleared before posting, whatever the request's outcome, so a failed load is not retried
        // by onStart.
        refreshIfNecessity=false;
        // The request body is empty.
        HttpUtil.doJsonPost(handlerData,url,"");
    }

    Handler handlerData = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String data = (String) msg.obj;

            // A null response, a status other than 200 or a missing "data" object leaves the
            // current header and pages as they are, and so does a reply after the page was left.
            if (null != data && isAdded()) {
                JSONObject json = JSONObject.parseObject(data);
                if (json.getIntValue("status") != 200) {
                    return;
                } else {
                    JSONObject dataJson = json.getJSONObject("data");
                    if (null == dataJson) {
                        return;
                    }
                    circleDto=dataJson.toJavaObject(CircleDto.class);
                    iv_top_bg.setImageURI(circleDto.getCicleBgUrl());
                    tv_top_title.setText(circleDto.getCircleBgTitle());
                    // The title colour must be a string that Color.parseColor accepts, such as
                    // "#RRGGBB"; it throws otherwise.
                    tv_top_title.setTextColor(Color.parseColor(circleDto.getCircleBgTitleColor()));
                    circleFirstTitleDtoList = circleDto.getCircleTitleEntityList();
                    // One page per first-level title, in list order, so pager position and tab
                    // index i both match circleFirstTitleDtoList entry i.
                    List<Fragment> fragmentList = new ArrayList<>();
                    for(int i=0;i<circleFirstTitleDtoList.size();i++){
                        CircleFirstTitleDto dto=circleFirstTitleDtoList.get(i);
                        CircleShareFragment fragment = new CircleShareFragment();
                        Bundle bundle=new Bundle();
                        // Each page receives its data as JSON strings in its arguments and must
                        // parse them back itself.
                        bundle.putString("firstTitleDto", JSON.toJSONString(dto));
                        bundle.putString("secondTitleDtoList", JSON.toJSONString(dto.getSecondTitles()));
                        fragment.setArguments(bundle);
                        fragmentList.add(fragment);
                    }
                    // The child fragment manager is used because these pages are nested inside
                    // this fragment.
                    CirclePagerAdapter adapter=new CirclePagerAdapter(getChildFragmentManager());
                    adapter.setFragmentList(fragmentList);
                    adapter.setCircleFirstTitleDtoList(circleFirstTitleDtoList);
                    view_pager.setAdapter(adapter);
                    tab_layout.setupWithViewPager(view_pager);
                    // Applies a pending tab request now that the tabs exist, then clears it:
                    // "newHand" opens the third tab and "diTui" the second.
                    if("newHand".equals(MyApplication.myNewHandOrDiTui)){
                        tab_layout.getTabAt(2).select();
                        MyApplication.myNewHandOrDiTui="";
                    }else if("diTui".equals(MyApplication.myNewHandOrDiTui)){
                        tab_layout.getTabAt(1).select();
                        MyApplication.myNewHandOrDiTui="";
                    }
                }
            }

        }
    };

    @Override
    public void onRefresh() {
        // Waits 3000 ms, then posts the load and hides the spinner at once, so the spinner stops
        // when the request is sent, not when the reply arrives.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
                mSwipeLayout.setRefreshing(false);
            }
        }, 3000);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setTranslucentStatus();

        view =inflater.inflate(R.layout.fragment_faquan, container, false);

        app_bar=(AppBarLayout)view.findViewById(R.id.app_bar);
        collapsing_toolbar=(CollapsingToolbarLayout)view.findViewById(R.id.collapsing_toolbar);
        toolbar=(Toolbar)view.findViewById(R.id.toolbar);

        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Pull-to-refresh is allowed only while the app bar is fully expanded, so a
                // downward drag that scrolls the header back open is not taken as a refresh.
                if(verticalOffset == 0)
                {
                    mSwipeLayout.setEnabled(true);
                }
                else
                {
                    mSwipeLayout.setEnabled(false);
                }
                // verticalOffset is 0 when expanded and negative while collapsing. With a 600 px
                // collapsing layout and a 150 px toolbar, offsets at or below -450 give the
                // toolbar its opaque background; above that it stays transparent over the header
                // image.
                if (-verticalOffset >= collapsing_toolbar.getHeight() - toolbar.getHeight()) {
                    toolbar.setBackground(getResources().getDrawable(R.drawable.my_top_bg));
                } else {
                    toolbar.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        tab_layout=(TabLayout)view.findViewById(R.id.tab_layout);
        // A tab that has a custom view gets a filled time badge and white text when selected, and
        // a clear badge with black and gray text when not. Tabs without a custom view are left
        // alone.
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //对选中的Tab执行操作
                View view=tab.getCustomView();
                if(view!=null){
                    LinearLayout linearLayout=(LinearLayout) view.findViewById(R.id.ll_time);
                    TextView tv_time=(TextView)view.findViewById(R.id.tv_time);
                    TextView tv_now=(TextView)view.findViewById(R.id.tv_now);

                    linearLayout.setBackgroundResource(R.drawable.time_bg);
                    tv_time.setTextColor(Color.WHITE);
                    tv_now.setTextColor(Color.WHITE);

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //对未选中的Tab执行操作
                View view=tab.getCustomView();
                if(view!=null){
                    LinearLayout linearLayout=(LinearLayout) view.findViewById(R.id.ll_time);
                    TextView tv_time=(TextView)view.findViewById(R.id.tv_time);
                    TextView tv_now=(TextView)view.findViewById(R.id.tv_now);

                    linearLayout.setBackgroundColor(Color.TRANSPARENT);
                    tv_time.setTextColor(Color.BLACK);
                    tv_now.setTextColor(Color.GRAY);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        iv_top_bg=(SimpleDraweeView)view.findViewById(R.id.iv_top_bg);
        tv_top_title=(TextView)view.findViewById(R.id.tv_top_title);
        view_pager=(ViewPager)view.findViewById(R.id.view_pager);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout.setDistanceToTriggerSync(300);// 具体下拉多少才触发刷新相应
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);

        // The guide is built after tab_layout is found, since its first page highlights that view,
        // and it must be built before show() uses guideController.
        createGuide();
        guideController.show();

        return view;
    }

    private void createGuide(){

        // The second guide page highlights a full-width band from 235 dp to 285 dp below the top
        // of the screen, converted to pixels for this device.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        //RectF为需要高亮显示的区域
        RectF rectF2= new RectF(0, BitmapUtil.dp2px(getContext(),235)
                , screenWidth, BitmapUtil.dp2px(getContext(),285));
        // Two pages shown in order, each with its own hint layout placed relative to its
        // highlight: first the tab strip, then the band.
        guideController = NewbieGuide.with(this)
                .setLabel("guide_faquan")//设置引导层标示区分不同引导层
                .addGuidePage(GuidePage.newInstance()
                                .addHighLight(tab_layout, HighLight.Shape.RECTANGLE, new RelativeGuide(R.layout.guide_circle_tab1_layout, 80))
                )
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(rectF2, HighLight.Shape.RECTANGLE, new RelativeGuide(R.layout.guide_circle_tab2_layout, 80))
                )
                .build();
    }

    /**
     * Changes the host activity's window, which is why it is applied again whenever this fragment
     * is shown. It sets the translucent flag on API 19 and a transparent full-screen layout from
     * API 21, and does nothing on API 20.
     */
    protected void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
