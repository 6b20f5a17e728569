/*
 * Backs a ListView of activity sections. Each row shows a title, a banner image loaded by
 * ImageLoader, and a nested two-column RecyclerView of that section's goods driven by a
 * SecondAdapter. Tapping the section header routes by the section's flag: "a1" or "p1" opens
 * GoodsListActivity, and "a2" or "p2" opens WebActivity, each with the category id, flag and
 * activity id. The flag field is shared by all rows and is overwritten on every bind and every
 * tap.
 */
package com.calrivan.aff.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrivan.aff.GoodsListActivity;
import com.calrivan.aff.R;
import com.calrivan.aff.WebActivity;
import com.calrivan.aff.dto.ActivityGoodsDto;
import com.calrivan.aff.dto.ActivityListDto;
import com.calrivan.aff.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FirstAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with its argument, so that argument must be
     * non-null for getCount to work.
     */
    List<ActivityListDto> firstListData = new ArrayList<>();
    Activity activity;
    private String flag;
    public ImageLoader imageLoader;
    public FirstAdapter(Activity activity, List<ActivityListDto> firstListData) {
        this.activity = activity;
        this.firstListData = firstListData;
    }


    @Override
    public int getCount() {
        return firstListData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FirstList holder = null;
        // A new row inflates the layout and sets up the grid layout manager and scroll listener
        // once. Recycled rows get the same holder back through the tag and only rebind data below.
        if (convertView == null) {
            holder = new FirstAdapter.FirstList();
            LayoutInflater inflater = LayoutInflater.from(activity);

            convertView = inflater.inflate(R.layout.home_goods_parent_list, null);

            holder.tv_activity_name = (TextView) convertView.findViewById(R.id.tv_activity_name);
            holder.listView_child = (RecyclerView) convertView.findViewById(R.id.listView_child);
            holder.ll_activity = (RelativeLayout) convertView.findViewById(R.id.ll_activity);
            holder.imageView4=(ImageView)convertView.findViewById(R.id.imageView4);

            // 两列网格布局
            GridLayoutManager linearLayoutManager = new GridLayoutManager(convertView.getContext(), 2);
            linearLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            holder.listView_child.setLayoutManager(linearLayoutManager);
            // The listener only writes a debug log line on each scroll state change.
            holder.listView_child.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    Log.d("listView_child","sss==================================");
                }

            });

            convertView.setTag(holder);
        } else {
            holder = (FirstAdapter.FirstList) convertView.getTag();
        }
        // The listener is set again on every bind because a recycled row may now show a different
        // position, and the new closure captures the current one.
        holder.ll_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is reread for the tapped position because the shared field holds
                // whichever row was bound last. For example, a row whose flag is "a2" opens
                // WebActivity even if the last bound row was "a1".
                flag = firstListData.get(position).getFlag();
                Log.d("AppMonitorDelegate", "flagaaa"+flag);
                // getId must be non-null here, since toString is called on it.
                String categoryId = firstListData.get(position).getId().toString();
                String activityId=firstListData.get(position).getActivityId();
                if("a1".equals(flag) ||"p1".equals(flag)){
                    Intent intent=new Intent(view.getContext(),GoodsListActivity.class);
                    intent.putExtra("categoryId",categoryId);
                    intent.putExtra("flag",flag);
                    intent.putExtra("activityId",activityId);
                    view.getContext().startActivity(intent);
                }else if("a2".equals(flag) || "p2".equals(flag)){
                    Intent intent=new Intent(view.getContext(), WebActivity.class);
                    intent.putExtra("categoryId",categoryId);
                    intent.putExtra("flag",flag);
                    intent.putExtra("activityId",activityId);
                    view.getContext().startActivity(intent);
                }

            }
        });
        imageLoader = new ImageLoader(activity);
        imageLoader.DisplayImage(firstListData.get(position).getImgUrl(), activity, holder.imageView4);
        // The section's flag is handed to the nested goods adapter together with that section's
        // goods list.
        flag = firstListData.get(position).getFlag();
        holder.tv_activity_name.setText(firstListData.get(position).getTitle());
        List<ActivityGoodsDto> goodsList=firstListData.get(position).getGoodsList();
        SecondAdapter adapter = new SecondAdapter(activity,goodsList,flag);
        Log.d("AppMonitorDelegate", "onClick:SecondAdapter "+flag);
        // A fresh SecondAdapter replaces whatever adapter the recycled row's grid held, so each
        // grid shows the goods of the current position.
        holder.listView_child.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        return convertView;
    }

    class FirstList {
        TextView tv_activity_name;
        RecyclerView listView_child;
        RelativeLayout ll_activity;
        ImageView imageView4;

    }

}
