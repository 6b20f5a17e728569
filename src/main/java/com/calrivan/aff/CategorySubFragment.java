/*
 * Shows a two-pane category browser: a vertical list of first-level categories on the left, and on
 * the right a picture and a three-column grid of the selected category's subcategories.
 * onCreateView inflates the layout and sets refreshIfNecessary, and the following onStart posts
 * the category request once. handlerLeft stores the parsed list, builds the left adapter and shows
 * the first entry. Tapping a left item marks it selected and calls getSecondLevelCategory, which
 * swaps in a new right adapter for that entry.
 */
package com.calrivan.aff;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.LeftRecyclerAdapter2;
import com.calrivan.aff.adapter.RightRecyclerAdapter2;
import com.calrivan.aff.dto.CategoryDto2;
import com.calrivan.aff.dto.SubCategoryDto;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.LogUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class CategorySubFragment extends Fragment {

    private RecyclerView leftRecyclerView;
    private RecyclerView.LayoutManager leftLayoutManager;
    private LeftRecyclerAdapter2 leftAdapter;

    private RecyclerView rightRecyclerView;
    private GridLayoutManager rightLayoutManager;
    private RightRecyclerAdapter2 rightAdapter;
    private SimpleDraweeView iv_category_image;
    /**
     * The inflated root kept from onCreateView; handlerLeft takes its adapter context from it.
     */
    View view;

    public CategorySubFragment() {
    }

    /**
     * Whether the category list still has to be loaded on the next onStart().
     */
    private boolean refreshIfNecessary = true;

    /**
     * 获取一级或二级分类列表
     */
    void getData() {
        // Posts an empty body; the reply goes to handlerLeft.
        HttpUtil.doJsonPost(handlerLeft, "https://api.shop.example:443/queryTaobaoCategory/v206", "");
    }

    Handler handlerLeft = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String response = (String) msg.obj;
            // A missing or non-200 reply leaves both lists empty, and because onStart has already
            // cleared refreshIfNecessary, no new request is made until the view is created again.
            if (null == response) {
                return;
            }

            JSONObject responseObj = JSONObject.parseObject(response);
            if (responseObj.getIntValue("status") != 200) {
                return;
            }

            JSONArray jsonArray = responseObj.getJSONArray("data");
            List<CategoryDto2> firstLevelCategory = jsonArray.toJavaList(CategoryDto2.class);
            // Kept in a field because getSecondLevelCategory looks entries up by position later,
            // long after this reply.
            CategorySubFragment.this.firstLevelCategory = firstLevelCategory;
            leftAdapter = new LeftRecyclerAdapter2(view.getContext(), firstLevelCategory, leftRecyclerView);
            // The click both updates the selection highlight in the left adapter and rebuilds the
            // right pane for that position.
            leftAdapter.setItemClickListener(new LeftRecyclerAdapter2.LeftListener() {
                @Override
                public void onItemClick(int position) {
                    leftAdapter.setSelectedPosition(position);
                    getSecondLevelCategory(position);
                }
            });
            leftRecyclerView.setAdapter(leftAdapter);
            getSecondLevelCategory(0);//默認第一個數據
        }
    };
    private List<CategoryDto2> firstLevelCategory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_category_sub, container, false);
        LogUtils.d("", "CategorySubFragment");
        initView(view);
        // A new view has empty lists, so the next onStart loads the categories into it.
        refreshIfNecessary = true;
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The list is fetched once per view; returning to this screen keeps the already loaded
        // categories.
        if (refreshIfNecessary) {
            getData();
            // Only attempt refresh during first onStart() after onCreateView().
            refreshIfNecessary = false;
        }
    }


    /**
     * position indexes firstLevelCategory in the order the left adapter shows it; the entry's cpic
     * fills the picture and its subcategories become a new right adapter, e.g. 7 subcategories
     * fill the 3-column grid as rows of 3, 3 and 1.
     */
    private void getSecondLevelCategory(int position) {
        iv_category_image.setImageURI(firstLevelCategory.get(position).getCpic());
        List<SubCategoryDto> subcategories = firstLevelCategory.get(position).getSubcategories();
        rightAdapter = new RightRecyclerAdapter2(getActivity(), subcategories);
        rightRecyclerView.setAdapter(rightAdapter);
    }


    private void initView(View view) {
        iv_category_image = view.findViewById(R.id.iv_category_image);
        leftRecyclerView = view.findViewById(R.id.rv_sort_left);
        rightRecyclerView = view.findViewById(R.id.rv_sort_right);

        leftLayoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        leftRecyclerView.setLayoutManager(leftLayoutManager);

        // 3 columns; setOrientation below keeps the grid scrolling vertically.
        rightLayoutManager = new GridLayoutManager(view.getContext(), 3);
        rightLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rightRecyclerView.setLayoutManager(rightLayoutManager);
    }

    /**
     * 沉浸式状态栏
     */
    protected void setTranslucentStatus() {
        // On API 19 only, the host activity's window gets the translucent flag; from API 21 its
        // status bar turns transparent with the layout drawn beneath it, and LAYOUT_STABLE keeps
        // the insets reported to views steady when system bars show or hide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置状态栏为透明
            Window window = getActivity().getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
