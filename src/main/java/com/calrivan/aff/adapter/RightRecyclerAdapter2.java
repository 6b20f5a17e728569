/*
 * Lists SubCategoryDto entries as one image-and-name row each, in smallSortList order.
 * onBindViewHolder loads the entry's picture through ImageLoader, sets its name and installs a
 * click handler. That handler opens CategoryGoodsListActivity for the sub-category.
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

import com.calrivan.aff.CategoryGoodsListActivity;
import com.calrivan.aff.R;
import com.calrivan.aff.dto.SubCategoryDto;
import com.calrivan.aff.lazylist.ImageLoader;

import java.util.List;

public class RightRecyclerAdapter2 extends RecyclerView.Adapter<RightRecyclerAdapter2.ViewHolder> {
    private Activity activity;
    private List<SubCategoryDto> smallSortList;
    private RightListener listener;

    public ImageLoader imageLoader;

    public RightRecyclerAdapter2(Activity activity, List<SubCategoryDto> smallSortList) {
        this.activity = activity;
        this.smallSortList = smallSortList;
        // One ImageLoader is shared by every row this adapter binds.
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    /**
     * 单个item点击事件接口
     */
    public interface RightListener {
        void onItemClick(int position);
    }

    /**
     * 设置监听事件
     */
    public void setItemClickListener(RightListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.right_recycler_item2, parent, false);
        return new ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SubCategoryDto dto = smallSortList.get(position);
        // DisplayImage is handed the recycled holder's ImageView, so the picture for the current
        // entry is requested on every bind.
        imageLoader.DisplayImage(dto.getScpic(), activity, holder.iv_small);
        holder.tv_small.setText(dto.getScname());
        // The handler captures this bind's dto, and rebinding a recycled holder replaces it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), CategoryGoodsListActivity.class);
                // Both the scid and cid extras carry getScid(), and scname passes the sub-category
                // name to the next screen.
                intent.putExtra("scid", dto.getScid());
                intent.putExtra("cid", dto.getScid());
                intent.putExtra("scname", dto.getScname());
                view.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return smallSortList.size();
    }

    /**
     * Looks up the icon and label once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_small;
        TextView tv_small;

        public ViewHolder(View itemView, final RightListener listener) {
            super(itemView);
            iv_small = (ImageView) itemView.findViewById(R.id.iv_small);
            tv_small = (TextView) itemView.findViewById(R.id.tv_small);
        }
    }

}
