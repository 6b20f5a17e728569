/*
 * Binds ActivityDto entries to grid cells for a RecyclerView, each with a banner image and a
 * title. Separator lines are shown or hidden by position so the grid has no outer top or left
 * border. A tap on the image opens GoodsListActivity for flags "a1"/"p1" or WebActivity for
 * "a2"/"p2", passing the entry's id, flag and activityId; other flags do nothing.
 */
package com.calrivan.aff.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrivan.aff.GoodsListActivity;
import com.calrivan.aff.R;
import com.calrivan.aff.WebActivity;
import com.calrivan.aff.dto.ActivityDto;
import com.calrivan.aff.lazylist.ImageLoader;

import java.util.List;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.MyViewHolder> {

    private Activity activity;
    public ImageLoader imageLoader;

    public MyRecyclerViewAdapter(Activity a, List<ActivityDto> listData){
        activity=a;
        list = listData;
        // The ImageLoader is built on the application context, while inflating and starting
        // screens use the activity.
        imageLoader= new ImageLoader(activity.getApplicationContext());
    }
    /* 条目点击响应 */
    interface OnRecyclerItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Long-click callback type, stored by setOnItemLongClickListener.
     */
    interface onRecyclerItemLongClickListener {
        void onItemLongClick(View v, int position);
    }
    
    private OnRecyclerItemClickListener mOnItemClickListener;
    private onRecyclerItemLongClickListener mOnItemLongClickListener;
    /* 设置条目点击监听 */
    public void setOnItemClickListener(OnRecyclerItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
    public void setOnItemLongClickListener(onRecyclerItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    /**
     * Kept by reference from the constructor; getItemCount and binding read it directly.
     */
    private List<ActivityDto> list;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.gridview_selection_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, int i) {
        /**
         * 配置布局
         * 前两个隐藏上边线；双数隐藏左边线
         */
        if (i < 2)
            myViewHolder.top_line.setVisibility(View.GONE);
        else
            myViewHolder.top_line.setVisibility(View.VISIBLE);
        // Position 0 hides both lines, position 1 hides only the top line, and position 3 shows
        // both (3 ≥ 2 and odd). Both branches set visibility, so a recycled holder never keeps a
        // stale state.
        if (i % 2 == 0)
            myViewHolder.left_line.setVisibility(View.GONE);
        else
            myViewHolder.left_line.setVisibility(View.VISIBLE);
        // The entry is captured as final so the click listener opens the entry bound at this time.
        final ActivityDto activityDto= list.get(i);
        imageLoader.DisplayImage(activityDto.getBannerUrl(), activity, myViewHolder.img);
        myViewHolder.txt.setText(activityDto.getTitle());

        /**
         * 条目点击事件响应
         */
        
    	myViewHolder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is compared with "x".equals(...), so a null flag matches nothing and
				// the tap is ignored.
				if ("a1".equals(activityDto.getFlag()) || "p1".equals(activityDto.getFlag())) {
					Intent intent = new Intent(v.getContext(), GoodsListActivity.class);
					intent.putExtra("categoryId",activityDto.getId());
					intent.putExtra("flag",activityDto.getFlag());
					intent.putExtra("activityId",activityDto.getActivityId());
					v.getContext().startActivity(intent);
				}else if("a2".equals(activityDto.getFlag()) || "p2".equals(activityDto.getFlag())){
					Intent intent = new Intent(v.getContext(), WebActivity.class);
					intent.putExtra("categoryId",activityDto.getId());
					intent.putExtra("flag",activityDto.getFlag());
					intent.putExtra("activityId",activityDto.getActivityId());
					v.getContext().startActivity(intent);
				}
			}
		});

    }

    /**
     * Holds the title, the two separator views and the image, looked up once per inflated cell.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txt;
        TextView top_line;
        TextView left_line;
        ImageView img;


        public MyViewHolder(View view) {
            super(view);
            txt = (TextView) view.findViewById(R.id.textaaa);
            top_line = (TextView) view.findViewById(R.id.top_line);
            left_line = (TextView) view.findViewById(R.id.left_line);
            img = (ImageView) view.findViewById(R.id.img);
        }
    }
}
